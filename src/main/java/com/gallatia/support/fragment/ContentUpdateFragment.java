/*
 * Drives a single status row for content updates from broadcasts sent by DownloadManualService. On
 * resume it registers a local receiver for "manual_download_status" and then asks the service for
 * its status; a tap on the row starts an update check. The receiver maps each listed broadcast
 * status onto one of four UI states: checking, downloading, up to date, or error. Each state sets
 * the progress indicator, the status icon, the row's clickability and its text. The row is made
 * unclickable while checking or downloading and clickable again once it is up to date or has
 * failed.
 */
package com.gallatia.support.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.service.DownloadManualService;
import com.gallatia.support.service.DownloadManualService.DOWNLOAD_STATUS;

public class ContentUpdateFragment extends Fragment implements View.OnClickListener {

    /**
     * These are local button states passed to setButtonText. They are separate from the
     * DOWNLOAD_STATUS codes the service broadcasts, and the receiver translates between the two.
     */
    private static final int DOWNLOAD_STATUS_UNCHECKED = 1001;
    private static final int DOWNLOAD_STATUS_CHECKING = 1011;
    private static final int DOWNLOAD_STATUS_UPTODATE = 1021;
    private static final int DOWNLOAD_STATUS_UPDATE_AVAILABLE = 1031;
    private static final int DOWNLOAD_STATUS_DOWNLOADING = 1040;
    private static final int DOWNLOAD_STATUS_UPDATE_DOWNLOADING = 1041;
    private static final int DOWNLOAD_STATUS_ERROR = 1060;
    private static final String TAG = "ContentUpdateFragment";
    private View checkUpdateLayout;
    private View downloadIndicator;

    public static ContentUpdateFragment newInstance(Bundle args) {
        ContentUpdateFragment fr = new ContentUpdateFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fg_content_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkUpdateLayout = view.findViewById(R.id.check_update_layout);
        checkUpdateLayout.setOnClickListener(this);
    }

    /**
     * Receives broadcasts only while the fragment is resumed, because it is registered in onResume
     * and removed in onPause.
     */
    private BroadcastReceiver downloadStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("manual_download_status")) {
                int status = intent.getExtras().getInt("manual_download_status_extra");
                // START and the data or image download statuses show the plain downloading text,
                // while DOWNLOADING_UPDATE shows the update variant. DONE and UP_TO_DATE both end
                // in the up-to-date state, and every failure, with or without network, ends in the
                // error state. Any unlisted status leaves the UI unchanged.
                switch (status) {
                    case DOWNLOAD_STATUS.START:
                    case DOWNLOAD_STATUS.DOWNLOADING_DATA:
                    case DOWNLOAD_STATUS.DOWNLOADING_IMAGES:
                    case DOWNLOAD_STATUS.DOWNLOADING_IMAGES_PROGRESS:
                        isDownloading(false);
                        break;
                    case DOWNLOAD_STATUS.CHECKING_FOR_UPDATE:
                        startContentCheck();
                        break;
                    case DOWNLOAD_STATUS.DOWNLOADING_UPDATE:
                        isDownloading(true);
                        break;
                    case DOWNLOAD_STATUS.UP_TO_DATE:
                    case DOWNLOAD_STATUS.DONE:
                        contentUpToDate();
                        break;
                    case DOWNLOAD_STATUS.FAILED:
                    case DOWNLOAD_STATUS.UPDATE_FAILED:
                    case DOWNLOAD_STATUS.FAILED_NO_NETWORK:
                    case DOWNLOAD_STATUS.UPDATE_FAILED_NO_NETWORK:
                        error();
                        break;
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the broadcastListener
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadStatusBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register for status update message
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadStatusBroadcastReceiver, new IntentFilter("manual_download_status"));
        // Runs only after the receiver is registered, so the status the service broadcasts in
        // reply is caught.
        fetchStatus();
    }

    /**
     * Asks the download service for its current status;
     * the service broadcasts the status back.
     */
    private void fetchStatus() {
        // The request goes out as a started-service intent, so the answer arrives only through the
        // broadcast receiver, not as a return value.
        final Intent downloadManualIntent = new Intent(getActivity(), DownloadManualService.class);
        downloadManualIntent.putExtra("activity_name", TAG);
        downloadManualIntent.putExtra("get_status", true);
        getActivity().startService(downloadManualIntent);
    }

    /**
     * Starts the download service so that it can check
     * if there are any new updates
     */
    private void checkForUpdates() {
        // The UI switches to the checking state before the service starts, so the row is locked
        // without waiting for the first broadcast.
        startContentCheck();
        final Intent downloadManualIntent = new Intent(getActivity(), DownloadManualService.class);
        downloadManualIntent.putExtra("activity_name", TAG);
        downloadManualIntent.putExtra("update_contents", true);
        // Get the device id
        downloadManualIntent.putExtra("extra_device_id", SupportApp.getInstance().getFromSharedPrefs("deviceId"));
        getActivity().startService(downloadManualIntent);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_update_layout) {
            checkForUpdates();
        }
    }

    /**
     * Maps a local button state to its string and writes it into status_txt inside the row. An
     * unknown state returns early and leaves the current text.
     */
    private void setButtonText(int buttonState) {
        String text;
        switch (buttonState) {
            case DOWNLOAD_STATUS_UNCHECKED:
                text = getString(R.string.download_button_status_check_for_update);
                break;
            case DOWNLOAD_STATUS_CHECKING:
                text = getString(R.string.download_button_status_checking_in_progress);
                break;
            case DOWNLOAD_STATUS_UPTODATE:
                text = getString(R.string.download_button_status_uptodate);
                break;
            case DOWNLOAD_STATUS_UPDATE_AVAILABLE:
                text = getString(R.string.download_button_status_update_available);
                break;
            case DOWNLOAD_STATUS_DOWNLOADING:
                text = getString(R.string.download_button_status_downloading);
                break;
            case DOWNLOAD_STATUS_UPDATE_DOWNLOADING:
                text = getString(R.string.download_button_status_downloading_update);
                break;
            case DOWNLOAD_STATUS_ERROR:
                text = getString(R.string.download_status_went_wrong);
                break;
            default:
                return;
        }
        // The status view is looked up inside checkUpdateLayout on every call rather than cached
        // in a field.
        final TextView statusText = (TextView) checkUpdateLayout.findViewById(R.id.status_txt);
        statusText.setText(text);
    }

    private void startContentCheck() {
        // Disabling clicks keeps a second tap from starting another check while this one runs;
        // contentUpToDate and error enable clicks again.
        checkUpdateLayout.setClickable(false);
        checkUpdateLayout.findViewById(R.id.update_checker_indicator).setVisibility(View.VISIBLE);
        checkUpdateLayout.findViewById(R.id.status_icon).setVisibility(View.GONE);
        setButtonText(DOWNLOAD_STATUS_CHECKING);
    }

    /**
     * Hides both the spinner and the icon during a download, leaving only the text. For example, a
     * DOWNLOADING_UPDATE broadcast calls this with true and shows the downloading-update string.
     */
    private void isDownloading(boolean isUpdate) {
        checkUpdateLayout.findViewById(R.id.update_checker_indicator).setVisibility(View.GONE);
        checkUpdateLayout.findViewById(R.id.status_icon).setVisibility(View.GONE);
        checkUpdateLayout.setClickable(false);
        setButtonText(isUpdate ? DOWNLOAD_STATUS_UPDATE_DOWNLOADING : DOWNLOAD_STATUS_DOWNLOADING);
    }

    private void contentUpToDate() {
        checkUpdateLayout.findViewById(R.id.update_checker_indicator).setVisibility(View.GONE);
        ((ImageView) checkUpdateLayout.findViewById(R.id.status_icon)).setImageResource(R.drawable.dl_done_check);
        // The icon resource is swapped just before the icon is shown, so the shared status_icon
        // view shows the check mark here and the error mark in error().
        checkUpdateLayout.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
        checkUpdateLayout.setClickable(true);
        setButtonText(DOWNLOAD_STATUS_UPTODATE);
    }

    private void error() {
        checkUpdateLayout.findViewById(R.id.update_checker_indicator).setVisibility(View.GONE);
        ((ImageView) checkUpdateLayout.findViewById(R.id.status_icon)).setImageResource(R.drawable.dl_error);
        checkUpdateLayout.findViewById(R.id.status_icon).setVisibility(View.VISIBLE);
        checkUpdateLayout.setClickable(true);
        setButtonText(DOWNLOAD_STATUS_ERROR);
    }
}
