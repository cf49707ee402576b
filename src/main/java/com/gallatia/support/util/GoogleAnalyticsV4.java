/*
 * Wraps the Google Analytics singleton and one tracker configured from the global_tracker XML
 * resource. The constructor applies the user's opt-out choice. When the build disables analytics,
 * it switches on dry run so that hits are built but never sent. setAppOptOut can change the
 * opt-out later, and logScreenView sends one screen-view hit.
 */
package com.gallatia.support.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gallatia.support.BuildConstants;
import com.gallatia.support.R;

/**
 * Wrapper for GoogleAnalytics so that the dependency on libraries for Google is only here
 */
public class GoogleAnalyticsV4
{
    private static final String TAG = "GoogleAnalyticsV4";

    private GoogleAnalytics instance;
    private Tracker tracker;

    public GoogleAnalyticsV4(Context context, boolean analyticsOptOut)
    {
        instance = GoogleAnalytics.getInstance(context);

        // The tracker is created once here and reused for every screen view.
        tracker = instance.newTracker(R.xml.global_tracker);
        instance.setAppOptOut(analyticsOptOut);

        if (!BuildConstants.isAnalyticsEnabled())
        {
            // Prevents sending data and logs at the most verbose level
            instance.setDryRun(true);
            instance.getLogger().setLogLevel(0);
        }

        // Logger.I output appears only in debug builds, because INFO is below the Crashlytics
        // threshold.
        Logger.I(TAG, "setDryRun: " + instance.isDryRunEnabled() + ", setLogLevel: " + instance.getLogger().getLogLevel());
    }

    public void setAppOptOut(boolean analyticsOptOut)
    {
        Logger.I(TAG, "setAppOptOut " + analyticsOptOut);
        // Opt-out is set on the shared GoogleAnalytics instance, so it covers every tracker it has
        // created, not only this one.
        instance.setAppOptOut(analyticsOptOut);
    }

    private Tracker getTracker()
    {
        return tracker;
    }

    public void logScreenView(String screenName)
    {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
        // The screen name is cleared after sending, so later hits from this shared tracker do not
        // carry it.
        t.setScreenName(null);
    }
}
