package com.gallatia.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/** Records the download service's status broadcasts; 26 is written as "26:x/y". */
final class DownloadStatuses extends BroadcastReceiver {

    final List<String> seen = new ArrayList<>();

    DownloadStatuses() {
        LocalBroadcastManager.getInstance(SupportApp.getInstance())
                .registerReceiver(this, new IntentFilter("manual_download_status"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra("manual_download_status_extra", 0);
        seen.add(status == 26 ? "26:" + intent.getIntExtra("manual_image_current_download_extra", 0) + "/"
                + intent.getIntExtra("manual_image_total_download_extra", 0) : String.valueOf(status));
    }

    /**
     * The statuses seen. Each start request makes the service re-broadcast its current status,
     * so a repeat of the status just seen, and the -1 of a service that ran no task yet, are left
     * out.
     */
    String sequence() {
        List<String> real = new ArrayList<>();
        for (String status : seen) {
            if (!status.equals("-1") && (real.isEmpty() || !real.get(real.size() - 1).equals(status))) {
                real.add(status);
            }
        }
        return String.join(",", real);
    }
}
