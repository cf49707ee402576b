package com.gallatia.support.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatia.support.R;

/**
 * Shows the terms of use for type 22 and the privacy text for any other type.
 */
public class TosTextFragment extends Fragment {

    public static TosTextFragment newInstance(Bundle args) {
        TosTextFragment fr = new TosTextFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fg_tos_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int type = getArguments().getInt("tos_text_type_id", 22);
        ((TextView) view.findViewById(R.id.text)).setText(type == 22 ? R.string.tos_text : R.string.privacy_text);
    }
}
