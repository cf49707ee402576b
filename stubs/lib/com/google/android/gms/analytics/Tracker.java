/*
 * Stand-in for Google Analytics (not served): logs each hit it would send under the tag
 * "GoogleAnalytics", and sends nothing while the app is opted out or in dry run.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    static final String TAG = "GoogleAnalytics";

    private final GoogleAnalytics analytics;
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut() || analytics.isDryRunEnabled()) {
            return;
        }
        Log.i(TAG, "send " + hit.get("&t") + ": " + screenName);
    }
}
