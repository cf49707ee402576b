/*
 * Shows the saved device's specifications in a list, with a button that opens the wizard to change
 * the device. The rows are built once in onViewCreated from the device stored in shared
 * preferences; each row pairs a label string with that device's value for one feature. A RoboSpice
 * manager tied to onStart and onStop runs a device-list request when the view is created, but the
 * rows shown here are not built from its result. The wizard is launched for a result, and its
 * result code decides whether the hosting activity finishes.
 */
package com.gallatia.support.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.octo.android.robospice.SpiceManager;
import com.gallatia.support.BuildConstants;
import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.activity.BaseActivity;
import com.gallatia.support.activity.WizardActivity;
import com.gallatia.support.bo.Device;
import com.gallatia.support.service.request.GallatiaGetDevices;
import com.gallatia.support.service.spice.AFLGoogleHttpClientSpiceService;
import com.gallatia.support.view.adapter.YourDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceOverviewFragment extends Fragment {

    /**
     * Request code that marks results from the wizard launched by goToWizardFlow; onActivityResult
     * passes any other code to super.
     */
    private static final int CHANGE_DEVICE_FLOW = 23048;
    /**
     * Tied to the fragment's visible lifetime by start in onStart and shouldStop in onStop.
     */
    private SpiceManager gallatiaSpiceManager = new SpiceManager(AFLGoogleHttpClientSpiceService.class);

    public static DeviceOverviewFragment newInstance(Bundle args) {
        DeviceOverviewFragment fr = new DeviceOverviewFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fg_device_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The device-list request below passes no listener, so nothing in this fragment reacts to
        // its response.
        super.onViewCreated(view, savedInstanceState);
        // Get the list of Devices from the Web
        gallatiaSpiceManager.execute(new GallatiaGetDevices(), null);

        final ListView listView = (ListView) view.findViewById(R.id.device_detail_list);
        // The adapter gets the list once, so the rows do not change if the saved device changes
        // while this view exists.
        listView.setAdapter(new YourDeviceAdapter(getActivity(), makeList()));
        view.findViewById(R.id.change_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWizardFlow();
            }
        });
    }

    /**
     * Builds sixteen label-value rows in a fixed display order, plus a seventeenth debug row when
     * BuildConstants.isDebugMessage() is true. It expects a device to be saved in shared
     * preferences, because every row reads from it. It also uses the activity as context, so it
     * must run while the fragment is attached.
     */
    private List<YourDeviceAdapter.DeviceSpec> makeList() {
        final Device device = SupportApp.getInstance().getMyDeviceFromSharedPrefs();
        final List<YourDeviceAdapter.DeviceSpec> list = new ArrayList<>();
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_device), device.getFamily()));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_model), device.getModel()));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_earpiece), device.getFeatureEarpieceName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_volume_control), device.getFeatureVolumeFunctionName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_battery_size), device.getFeatureBatterySizeName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_microphone_protection), device.getFeatureMicrophoneProtectionName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_wax_protection), device.getFeatureWaxProtectionName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_volume_control_button), device.getFeatureVolumeControlName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_push_button), device.getFeaturePushButtonName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_transparent_button), device.getFeatureTransparentPushButtonName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_light_indicator), device.getFeatureLightIndicatorName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_secure_battery_door), device.getFeatureSecuredBatteryDoorName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_short_press), device.getFeaturePushShortName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_long_press), device.getFeaturePushLongName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_minicontrol), device.getFeatureMiniControlName(getActivity())));
        list.add(new YourDeviceAdapter.DeviceSpec(getString(R.string.your_device_minicontrol_funtion), device.getFeatureMiniControlFunctionName(getActivity())));
        if (BuildConstants.isDebugMessage()) {
            list.add(new YourDeviceAdapter.DeviceSpec("Debug info", device.toString(false)));
        }
        return list;
    }

    private void goToWizardFlow() {
        final Intent intent = new Intent(getActivity(), WizardActivity.class);
        intent.putExtra(WizardActivity.EXTRA.OPEN_AS_OVERLAY, true);
        // Calling startActivityForResult on the fragment rather than the activity routes the
        // wizard's result to this fragment's onActivityResult.
        startActivityForResult(intent, CHANGE_DEVICE_FLOW);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay_there);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_FINISH_PREVIOUS closes only the hosting activity. RESULT_FINISH_ALL also sets
        // that code as the host's own result before closing it. Any other result code for this
        // request leaves the screen open.
        if (requestCode == CHANGE_DEVICE_FLOW) {
            if (resultCode == BaseActivity.RESULT_FINISH_PREVIOUS) {
                getActivity().finish();
            } else if (resultCode == BaseActivity.RESULT_FINISH_ALL) {
                // Pass the result on to the hosting activity before finishing
                getActivity().setResult(BaseActivity.RESULT_FINISH_ALL);
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        gallatiaSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        gallatiaSpiceManager.shouldStop();
        super.onStop();
    }
}
