package com.gallatia.support.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.bo.menu.SettingsMenuItem;

import java.util.List;

/**
 * Rows of the settings menu, one title each.
 */
public class SettingsMenuListAdapter extends ArrayAdapter<SettingsMenuItem> {

    public SettingsMenuListAdapter(Context context, List<SettingsMenuItem> items) {
        super(context, R.layout.list_settings_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_settings_item, parent, false));
        row.setText(getItem(position).getTitle());
        return row;
    }
}
