/*
 * Adapts a list of Category objects to rows of package_list_data, showing each category's name in
 * the row's textView. The list is kept as it was passed, so changes a caller makes to it appear
 * once the adapter is notified. getItem and getItemId both work by row position.
 */
package com.bralebex.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.data.bean.Category;

import java.util.List;

/**
 * Package list of the channel grid: one row with the name of each category.
 */
public class ListViewAdapter extends BaseAdapter {
    private final List<Category> categoryList;
    private final Context context;

    public ListViewAdapter(List<Category> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context = context;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Category getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, not the category's own id field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new layout, and
        // the name is set either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.package_list_data, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView)).setText(getItem(position).getCategoryName());
        return convertView;
    }
}
