package com.gallatia.support.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gallatia.support.R;

import java.util.List;

/**
 * Rows of "Your device": a feature's label above its value.
 */
public class YourDeviceAdapter extends ArrayAdapter<YourDeviceAdapter.DeviceSpec> {

    public static class DeviceSpec {
        private final String label;
        private final String value;

        public DeviceSpec(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    public YourDeviceAdapter(Context context, List<DeviceSpec> specs) {
        super(context, R.layout.list_device_spec, specs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.list_device_spec, parent, false);
        DeviceSpec spec = getItem(position);
        ((TextView) row.findViewById(R.id.label)).setText(spec.label);
        ((TextView) row.findViewById(R.id.value)).setText(spec.value);
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
