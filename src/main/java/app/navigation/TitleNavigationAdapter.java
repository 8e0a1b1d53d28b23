/*
 * Turns a list of NavigationItem entries into rows showing each title. The same row layout serves
 * both the closed view and the drop-down list, and the list is held by reference rather than
 * copied.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.NavigationItem;

import java.util.ArrayList;

import mbc.tools.finance.greetingcardsgallery.R;

public class TitleNavigationAdapter extends BaseAdapter {
	
    private Context context;
    private ArrayList<NavigationItem> items;
     
    /**
     * Each getView or getDropDownView call overwrites this, so it only refers to the most recently
     * bound row.
     */
    private TextView titleView;
 
    public TitleNavigationAdapter(Context context, ArrayList<NavigationItem> items){
        this.items = items;
        this.context = context;
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Object getItem(int index) {
        return items.get(index);
    }
 
    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return index;
    }
     
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
         
        // A recycled row is reused as it is; only its title text is reset below.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_title_navigation, null);
        }
 
        titleView = (TextView) convertView.findViewById(R.id.txtTitle);
        titleView.setText(items.get(index).getTitle());
             
       return convertView;
    }
     
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Works the same as getView, so the open list rows look like the selected row.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_item_title_navigation, null);
        }
 
        titleView = (TextView) convertView.findViewById(R.id.txtTitle);
        titleView.setText(items.get(position).getTitle());
 
       return convertView;
    }
 
}
