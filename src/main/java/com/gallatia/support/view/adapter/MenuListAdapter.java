package com.gallatia.support.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.bo.menu.MenuItem;

import java.util.List;

/**
 * Rows of the home menu: icon and title. A disabled item is dimmed and cannot be clicked.
 */
public class MenuListAdapter extends ArrayAdapter<MenuItem> {

    private static final float DISABLED_ALPHA = 0.4f;

    public MenuListAdapter(Context context, List<MenuItem> items) {
        super(context, R.layout.list_menu_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_menu_item, parent, false);
        MenuItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getIconResId());
        ((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
        row.setAlpha(item.isEnabled() ? 1f : DISABLED_ALPHA);
        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    public void enableAllItems() {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setEnabled(true);
        }
        notifyDataSetChanged();
    }
}
