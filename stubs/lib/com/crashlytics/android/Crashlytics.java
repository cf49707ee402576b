/* Stand-in for Crashlytics (not served): writes what it would report to logcat, tag "Crashlytics". */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String message) {
        Log.println(priority, TAG, tag + ": " + message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal: " + throwable.getMessage(), throwable);
    }
}
