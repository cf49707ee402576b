/*
 * Shows a switch that controls the shared preference "tracking_prefrences", plus a button that
 * opens the terms screen. The switch is inverted relative to the stored value: checked means the
 * preference is false, and onCheckedChanged writes the negation back on every change. Taps on the
 * surrounding layout or on the status text flip the switch, which goes through the same listener,
 * so the text and the preference stay in step.
 */
package com.gallatia.support.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.activity.TosDetailActivity;

public class ConfigureAnalyticsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private View analyticsSwitchLayout;
    private SwitchCompat analyticsSwitch;
    private TextView switchStatusText;

    public static ConfigureAnalyticsFragment newInstance(Bundle args) {
        ConfigureAnalyticsFragment fr = new ConfigureAnalyticsFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fg_config_analytics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        analyticsSwitchLayout = view.findViewById(R.id.analyticsSwitchLayout);
        analyticsSwitch = (SwitchCompat) view.findViewById(R.id.analitycsSwitch);
        switchStatusText = (TextView) view.findViewById(R.id.status_txt);

        analyticsSwitch.setOnCheckedChangeListener(this);
        analyticsSwitchLayout.setOnClickListener(this);
        switchStatusText.setOnClickListener(this);
        view.findViewById(R.id.view_privacy_policy_btn).setOnClickListener(this);

        // Show on status by default
        switchStatusText.setText(getString(R.string.analytics_switch_text, getString(R.string.btn_on)));
        // The listener is already attached, so onCheckedChanged fires only if this changes the
        // state. With the default of true the switch stays unchecked, no callback fires, and the
        // "on" text set above remains.
        analyticsSwitch.setChecked(!SupportApp.getInstance().getFromSharedPrefs("tracking_prefrences", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Update switchStatusText
        switchStatusText.setText(getString(R.string.analytics_switch_text, (isChecked ? getString(R.string.btn_off) : getString(R.string.btn_on))));
        SupportApp.getInstance().saveInSharedPrefs("tracking_prefrences", !isChecked);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.analyticsSwitchLayout:
            case R.id.status_txt:
                // Toggling through setChecked keeps onCheckedChanged as the single place that
                // writes both the status text and the preference.
                analyticsSwitch.setChecked(!analyticsSwitch.isChecked());
                break;
            case R.id.view_privacy_policy_btn:
                showTos();
                break;
        }
    }

    private void showTos() {
        final Intent viewTos = new Intent(getActivity(), TosDetailActivity.class);
        viewTos.putExtra("tos_type_id", 33);
        startActivity(viewTos);
        // The slide-in animation is applied right after startActivity so that it replaces the
        // default transition for this launch.
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_there);
    }
}
