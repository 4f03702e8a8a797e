/*
 * A list adapter that always shows one disabled row. getView reuses or inflates a TextView row,
 * sets the light typeface and fills it with the string that getItem reads from resources.
 */
package com.torredex.bod.ui.hearts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.Typefaces;

/**
 * The favorites list while no band is hearted: a single row saying so, which cannot be tapped.
 */
public class EmptyHeartListAdapter extends BaseAdapter {

    private final Context context;

    public EmptyHeartListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With a count of 1, position is always 0 and getItem ignores it.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(R.string.no_favorites);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling the only row keeps the list from treating it as tappable or showing it as
        // selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects the root of heart_empty_item to be a TextView; a recycled row is reused
        // as it is.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(R.layout.heart_empty_item, parent, false);
        }
        // Set on every bind, not only on inflate, so reused rows get the font too.
        row.setTypeface(Typefaces.light(context));
        row.setText((String) getItem(position));
        return row;
    }
}
