/*
 * Holds the sample text, size, alignment and font list that the editor sets, and renders one
 * preview cell per font. The setters do not notify observers, so the caller must refresh the list
 * after changing them.
 */
package app.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.util.fonts.FontLoader;

/**
 * The editor's font chooser: each cell shows the text being edited in one of the bundled fonts,
 * with the text's size and alignment. An empty font name stands for the default typeface.
 */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private String[] fonts = new String[0];
    private String text = "";
    private float textSize = 20;
    /**
     * Starts at 0, which Gravity treats as no gravity, so cells keep the default placement until a
     * gravity is set.
     */
    private int gravity;

    public FontAdapter(Context context) {
        this.context = context;
    }

    public void setFonts(String[] fonts) {
        this.fonts = fonts;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setText(text);
        // The size is taken in raw pixels, not sp, so it ignores the user's font scale.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cell.setGravity(gravity);
        cell.setPadding(8, 16, 8, 16);
        // Each call loads the font from assets again; an empty name skips the load.
        cell.setTypeface(fonts[position].isEmpty() ? Typeface.DEFAULT : FontLoader.load(context, fonts[position]));
        return cell;
    }
}
