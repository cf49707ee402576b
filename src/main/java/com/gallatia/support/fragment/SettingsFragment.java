/*
 * Lists four settings entries and passes a tapped entry to
 * SettingsActivity.onSettingsMenuItemClicked. createMenu builds the entries, each pairing a
 * numeric id with its label. The click handler reads the entry back from the adapter by position.
 */
package com.gallatia.support.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallatia.support.R;
import com.gallatia.support.activity.SettingsActivity;
import com.gallatia.support.bo.menu.SettingsMenuItem;
import com.gallatia.support.view.adapter.SettingsMenuListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ListFragment implements AdapterView.OnItemClickListener {

    public static SettingsFragment newInstance(Bundle args) {
        SettingsFragment fr = new SettingsFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ListFragment's getListView expects this custom layout to contain a ListView with the id
        // android.R.id.list.
        return inflater.inflate(R.layout.fg_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SettingsMenuListAdapter adapter = new SettingsMenuListAdapter(getActivity(), createMenu());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    private List<SettingsMenuItem> createMenu() {
        final List<SettingsMenuItem> menuList = new ArrayList<>();
        // Each item carries its numeric id (200, 202, 203, 204) to SettingsActivity, and the order
        // of these calls is the display order.
        menuList.add(new SettingsMenuItem(200, getString(R.string.settings_menu_item_device)));
        menuList.add(new SettingsMenuItem(202, getString(R.string.settings_menu_item_content_update)));
        menuList.add(new SettingsMenuItem(203, getString(R.string.settings_menu_item_analytics)));
        menuList.add(new SettingsMenuItem(204, getString(R.string.settings_menu_item_tos)));
        return menuList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item through the adapter makes the entry match the tapped position. The cast
        // below requires the host to be a SettingsActivity.
        final SettingsMenuListAdapter adapter = (SettingsMenuListAdapter) parent.getAdapter();
        final SettingsMenuItem item = adapter.getItem(position);
        ((SettingsActivity) getActivity()).onSettingsMenuItemClicked(item);
    }
}
