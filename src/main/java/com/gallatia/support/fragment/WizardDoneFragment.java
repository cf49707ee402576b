/*
 * Runs the last setup screen. It pre-fills contact fields from shared preferences and shows the
 * progress of a manual download reported by local broadcasts. When the start button is tapped it
 * saves the fields and asks WizardActivity to go home. The broadcast receiver is registered in
 * onViewCreated and unregistered in onDestroyView, so status updates only touch the views while
 * they exist. Both calls use the LocalBroadcastManager of the application context so that they act
 * on the same registration.
 */
package com.gallatia.support.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.activity.WizardActivity;
import com.gallatia.support.service.DownloadManualService.DOWNLOAD_STATUS;
import com.gallatia.support.util.Logger;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class WizardDoneFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = "WizardDoneFragment";

    /**
     * Download widgets are bound in onViewCreated and read by the receiver; a status that arrives
     * before binding would find them null.
     */
    TextView mDownloadStatusText;
    View mDownloadIndicator;
    SmoothProgressBar mProgressBar;

    /**
     * Bound by setHCPInformation; saveHCPInformation reads them, so it must only run after the
     * view has been created.
     */
    EditText mEditTextName;
    EditText mEditTextPhone;
    EditText mEditTextEmail;


    /**
     * With null, no arguments are set at all, leaving getArguments() null.
     */
    public static WizardDoneFragment newInstance(@Nullable Bundle args) {
        WizardDoneFragment wizardDoneFragment = new WizardDoneFragment();
        if (args != null) {
            wizardDoneFragment.setArguments(args);
        }
        return wizardDoneFragment;
    }

    /**
     * Saves the current text of each field, empty strings included, replacing whatever was stored
     * before.
     */
    private void saveHCPInformation() {
        SupportApp.getInstance().saveInSharedPrefs("hcpName", mEditTextName.getText().toString());
        SupportApp.getInstance().saveInSharedPrefs("hcpPhone", mEditTextPhone.getText().toString());
        SupportApp.getInstance().saveInSharedPrefs("hcpEmail", mEditTextEmail.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fg_wizard_done, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportApp.getInstance().getGoogleAnalytics().logScreenView("Setup - download personal guide");


        // Runs first so the fields show previously saved values before the user can edit them.
        setHCPInformation(view);

        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.downloadProgress);
        mDownloadIndicator = view.findViewById(R.id.downloadIndicator);
        mDownloadStatusText = (TextView) view.findViewById(R.id.downloadStatusText);

        view.findViewById(R.id.getStarted).setOnClickListener(this);

        // Registration is matched by the unregister in onDestroyView; dropping either would leave
        // a receiver holding this fragment's views.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(mDownloadStatusBroadcastReceiver,
                        new IntentFilter("manual_download_status"));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(mDownloadStatusBroadcastReceiver);

        super.onDestroyView();
    }

    private BroadcastReceiver mDownloadStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "manual_download_status" action is handled; its int extra picks a
            // DOWNLOAD_STATUS case, and any code with no matching case changes nothing.
            if (intent.getAction().equals("manual_download_status")) {
                final int updateStatus = intent.getExtras().getInt("manual_download_status_extra");
                switch (updateStatus) {
                    case DOWNLOAD_STATUS.START:
                        logResult("Donwload started (code#" + updateStatus + ")");
                        mDownloadIndicator.setVisibility(View.VISIBLE);
                        mProgressBar.setIndeterminate(true);
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    // Same visible state as START, but nothing is logged.
                    case DOWNLOAD_STATUS.BEFORE_START:
                        mDownloadIndicator.setVisibility(View.VISIBLE);
                        mProgressBar.setIndeterminate(true);
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case DOWNLOAD_STATUS.DOWNLOADING_DATA:
                        logResult("Donwloading text (code#" + updateStatus + ")");
                        mDownloadStatusText.setText(getString(R.string.download_status_text));
                        mDownloadIndicator.setVisibility(View.VISIBLE);
                        break;
                    case DOWNLOAD_STATUS.DOWNLOADING_IMAGES:
                        logResult("Donwloading images (code#" + updateStatus + ")");
                        mDownloadStatusText.setText(getString(R.string.download_status_images));
                        mDownloadIndicator.setVisibility(View.VISIBLE);
                        break;
                    case DOWNLOAD_STATUS.DOWNLOADING_IMAGES_PROGRESS:
                        // image x of y: switch the progress bar to determinate mode
                        int currentImage = intent.getExtras().getInt("manual_image_current_download_extra");
                        int numberOfImages = intent.getExtras().getInt("manual_image_total_download_extra");
                        // The format receives the current index first and then the total, for
                        // example 3 and 10 for the third of ten images. The bar then gets max 10
                        // and progress 3.
                        String msg = String.format(getString(R.string.download_status_image_x_of_x), currentImage, numberOfImages);
                        mDownloadStatusText.setText(msg);
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setMax(numberOfImages);
                        mProgressBar.setProgress(currentImage);
                        break;
                    case DOWNLOAD_STATUS.FINISHING:
                        logResult("Donwload Finishing (code#" + updateStatus + ")");
                        break;
                    case DOWNLOAD_STATUS.DONE:
                        // The completion flag is persisted before the views are updated, so it is
                        // saved even if the user leaves right after.
                        SupportApp.getInstance().saveInSharedPrefs("hasContentDownloaded", true);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        logResult("Donwload DONE (code#" + updateStatus + ")");
                        mDownloadStatusText.setText(getString(R.string.download_status_completed));
                        break;
                    // Both failure codes share one handling: a failed message, and the bar hidden.
                    case DOWNLOAD_STATUS.FAILED:
                    case DOWNLOAD_STATUS.FAILED_NO_NETWORK:
                        logResult("Donwload ERRROR (code#" + updateStatus + ")");
                        mDownloadStatusText.setText(getString(R.string.download_status_failed));
                        mProgressBar.setVisibility(View.INVISIBLE);
                        break;
                }
            }

        }

        // Sends a debug log entry with the text under the key "message".
        private void logResult(String txt){
            Logger.D(LOG_TAG, "BroadcastReceiver", Pair.create("message", (Object) txt));
        }
    };

    /**
     * Reads each saved value by the same key saveHCPInformation writes, so edits made here come
     * back on the next visit.
     */
    private void setHCPInformation(View parent) {
        mEditTextName = (EditText) parent.findViewById(R.id.txt_name_hcp);
        mEditTextPhone = (EditText) parent.findViewById(R.id.txt_phone);
        mEditTextEmail = (EditText) parent.findViewById(R.id.text_email);
        mEditTextName.setText(SupportApp.getInstance().getFromSharedPrefs("hcpName"));
        mEditTextPhone.setText(SupportApp.getInstance().getFromSharedPrefs("hcpPhone"));
        mEditTextEmail.setText(SupportApp.getInstance().getFromSharedPrefs("hcpEmail"));
    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled; it saves the fields before navigating, and the cast
        // assumes the host is WizardActivity.
        switch (v.getId()) {
            case R.id.getStarted:
                saveHCPInformation();
                ((WizardActivity) getActivity()).goToHome();
                break;
        }
    }
}
