package com.gallatia.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Build-dependent switches, read once from the application context: a debuggable app logs and
 * talks in debug mode and sends no analytics.
 */
public final class BuildConstants {

    private static boolean debugMessage;
    private static boolean debugCommunication;
    private static boolean analyticsEnabled = true;
    private static String remoteApiUrl;

    private BuildConstants() {
    }

    public static void initDynamicVariables(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debugMessage = debuggable;
        debugCommunication = debuggable;
        analyticsEnabled = !debuggable;
        remoteApiUrl = context.getString(R.string.remote_api_url);
    }

    public static boolean isDebugMessage() {
        return debugMessage;
    }

    public static boolean isDebugCommunication() {
        return debugCommunication;
    }

    public static boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public static String getRemoteApiUrl() {
        return remoteApiUrl;
    }
}
