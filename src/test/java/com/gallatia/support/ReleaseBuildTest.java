/*
 * Runs the app as a release build and checks what it emits. A failing request ends up in
 * Crashlytics as a non-fatal message and not in logcat. Nothing is logged under SupportApp.
 * Analytics is enabled and uses the plain http API URL. FlurryAnalytics calls reach FlurryAgent
 * and log nothing of their own.
 */
package com.gallatia.support;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.util.FlurryAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging, screen views, Flurry and Stetho in the release build (the app is not debuggable). */
@RunWith(RobolectricTestRunner.class)
public class ReleaseBuildTest {

    @Test
    public void errorsGoToCrashReportsAndNothingToLogcat() {
        Host host = new Host();
        // Deleting the served manual 1-en.json makes the manual contents request fail during the
        // launch. That failure is the error this test follows.
        new File(Host.serverData(), "manuals/1-en.json").delete();
        AppStart.chooseFirstDevice();
        host.launch(SplashActivity.class);

        assertTrue(ShadowLog.getLogsForTag("GallatiaGetManualContents").isEmpty());
        // The error must appear only as a Crashlytics entry that starts with the request's tag.
        // Nothing may be logged under that tag itself.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.msg.startsWith("non-fatal: GallatiaGetManualContents - ")));
        // isDebugMessage is false, which is why the request's own log tag stays empty.
        assertFalse(BuildConstants.isDebugMessage());
    }

    @Test
    public void stethoStaysOffAndAnalyticsSends() {
        assertTrue(ShadowLog.getLogsForTag("SupportApp").isEmpty());
        assertTrue(BuildConstants.isAnalyticsEnabled());
        assertEquals("http://api.gallatia.example", BuildConstants.getRemoteApiUrl());
    }

    @Test
    public void flurryCallsReachFlurry() {
        FlurryAnalytics.startSession(SupportApp.getInstance());
        FlurryAnalytics.logEventWithParams(FlurryAnalytics.EVENT_PAGEVIEW + "Home", Collections.singletonMap("Name", "Home"));
        FlurryAnalytics.stopSession(SupportApp.getInstance());

        // Three FlurryAgent entries come out, one for each call in order: start, event, stop.
        // Entry 1 is the event, with "Home" added to EVENT_PAGEVIEW and the params map printed as
        // {Name=Home}.
        assertEquals(3, ShadowLog.getLogsForTag("FlurryAgent").size());
        assertEquals("logEvent Viewed page Home {Name=Home}", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("FlurryAnalytics").isEmpty());
    }
}
