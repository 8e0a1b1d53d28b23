/*
 * Serves the preset array to a grid as TextView cells. setPresets and setSelectedColor both
 * trigger a redraw, so the strip shows the new list or selection at once.
 */
package app.grid;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.customviews.ftextview.TextRange;

/**
 * The text effect presets of the editor's colour strip: each cell shows the preset's name in its
 * colour (text is the name, start the effect id, end the colour). The cell of the selected colour
 * is framed.
 */
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private TextRange[] presets = new TextRange[0];
    /**
     * Compared as an exact int, alpha included; it starts at 0, so any preset whose colour int is
     * 0 shows as selected until a colour is set.
     */
    private int selectedColor;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setPresets(TextRange[] presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return presets.length;
    }

    @Override
    public Object getItem(int position) {
        return presets[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is a TextView. Every property is set again below,
        // so nothing from an earlier row remains.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        TextRange preset = presets[position];
        cell.setText(preset.text);
        cell.setTextColor(preset.end);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Padding is given in pixels, so cells look smaller on dense screens.
        cell.setPadding(8, 24, 8, 24);
        // Light colours get a dark cell, dark ones a light cell, so every name stays readable.
        boolean light = Color.red(preset.end) + Color.green(preset.end) + Color.blue(preset.end) > 384;
        // Selection wins over brightness, and every preset that shares the selected colour is
        // framed.
        cell.setBackgroundColor(preset.end == selectedColor ? Color.GRAY : light ? Color.DKGRAY : Color.WHITE);
        return cell;
    }
}
