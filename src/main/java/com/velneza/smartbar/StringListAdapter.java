/*
 * Adapts a list of strings to ListRowView rows, reusing a recycled row when the list provides one
 * and setting only its label text.
 */
package com.velneza.smartbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is held by reference, not copied, so changes to it show up after
     * notifyDataSetChanged; each element must be a CharSequence.
     */
    ArrayList items;    
    
    public StringListAdapter (Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from this adapter, which holds as long as the
        // list view uses only this adapter.
        ListRowView row = (ListRowView) convertView;
        if (row == null) {
            row = new ListRowView(context);
        }
        
        row.label.setText((CharSequence) items.get(position));
        return row;
    }

}
