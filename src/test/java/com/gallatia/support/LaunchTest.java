/*
 * Launches Splash through a Host and checks where it routes. With nothing stored it lands on
 * Welcome with tracking allowed, and once hasChosenDevice is stored it lands on Home. In both
 * cases only that one activity is left.
 */
package com.gallatia.support;

import com.gallatia.support.activity.HomeActivity;
import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Launch and route. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchOpensWelcomeAndAllowsTracking() {
        Host host = new Host();
        host.launch(SplashActivity.class);

        host.top(WelcomeActivity.class);
        // A count of one means Splash is not left on the stack under Welcome.
        assertEquals(1, host.activities().size());
        assertTrue(SupportApp.getInstance().getFromSharedPrefs("tracking_prefrences", false));
    }

    @Test
    public void launchAfterChoosingADeviceOpensHome() {
        // The flag must be stored before the launch so that Splash's routing sees it.
        SupportApp.getInstance().saveInSharedPrefs("hasChosenDevice", true);
        Host host = new Host();
        host.launch(SplashActivity.class);

        host.top(HomeActivity.class);
        assertEquals(1, host.activities().size());
    }
}
