/*
 * Checks what the debug build does, through Robolectric. Each test either builds a Host, which
 * means a fresh install and fresh server data, and drives the app, or calls a helper directly. It
 * then reads what reached ShadowLog or the screen. The log checks go by tag, so they depend on the
 * exact tags the app writes under.
 */
package com.gallatia.support;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatia.support.activity.SettingsActivity;
import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.util.FlurryAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Your device's debug row, screen views, logging, Flurry and Stetho in the debug build (a debuggable manifest, run by its own surefire execution). */
@RunWith(RobolectricTestRunner.class)
public class DebugBuildTest {

    @Test
    public void errorsGoToLogcatAndStethoIsOn() {
        // Built first, because its constructor copies the server data again, and the next line
        // deletes one file from that copy.
        Host host = new Host();
        // With the first device's manual gone the download cannot succeed, so an entry under the
        // GallatiaGetManualContents tag is expected.
        new File(Host.serverData(), "manuals/1-en.json").delete();
        AppStart.chooseFirstDevice();
        host.launch(SplashActivity.class);

        assertFalse(ShadowLog.getLogsForTag("GallatiaGetManualContents").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        // get(0) requires the Stetho message to be the first SupportApp entry, not merely one of
        // them.
        assertEquals("Stetho enabled", ShadowLog.getLogsForTag("SupportApp").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());
    }

    @Test
    public void yourDeviceShowsTheDebugRow() {
        Host host = new Host();
        HomeTest.openFromHome(host, 4);
        SettingsActivity settings = host.top(SettingsActivity.class);
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // performItemClick only fires the click listener; settle then runs whatever the click
        // posted before the detail list is read.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        host.settle();

        ListView details = (ListView) settings.findViewById(R.id.device_detail_list);
        // 17 rows, with the debug row last at position 16. The row view is asked of the adapter
        // directly, so it need not be laid out on screen.
        assertEquals(17, details.getCount());
        View last = details.getAdapter().getView(16, null, details);
        assertEquals("Debug info", ((TextView) last.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void flurryCallsOnlyReachLogcat() {
        // No Host is built here: the call needs only the static analytics helper. The asserts
        // expect its message under its own tag and nothing under the library's tag.
        FlurryAnalytics.logEvent(FlurryAnalytics.EVENT_LOCATION_SAVED);

        assertEquals("logEvent - Location saved", ShadowLog.getLogsForTag("FlurryAnalytics").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
    }
}
