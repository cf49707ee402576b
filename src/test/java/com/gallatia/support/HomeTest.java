/*
 * Checks Home after a launch through the splash screen: the title, the status line, which of the
 * five menu rows are enabled, and the device picture. Each test runs with the served manual or
 * picture left in place, removed or moved away. openFromHome and width are shared with the other
 * screen tests. Whether closing Home early leaves a receiver behind is checked by reading
 * LocalBroadcastManager's receiver map directly.
 */
package com.gallatia.support;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatia.support.activity.ContactActivity;
import com.gallatia.support.activity.HomeActivity;
import com.gallatia.support.activity.MyDeviceActivity;
import com.gallatia.support.activity.SettingsActivity;
import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.activity.TroubleshootActivity;
import com.gallatia.support.activity.UserguideActivity;
import com.gallatia.support.bo.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home, with the chosen device's guide served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final Host host = new Host();
    private HomeActivity home;

    private HomeActivity launch() {
        AppStart.chooseFirstDevice();
        // launch returns whatever is on top after settling; the cast fails unless splash has moved
        // on to Home.
        home = (HomeActivity) host.launch(SplashActivity.class);
        return home;
    }

    private ListView menu() {
        return (ListView) home.findViewById(R.id.menuList);
    }

    private String status() {
        return ((TextView) home.findViewById(R.id.statusText)).getText().toString();
    }

    /** Starts the app with the first prepacked device chosen and taps a row of Home's menu. */
    static void openFromHome(Host host, int row) {
        AppStart.chooseFirstDevice();
        ListView menu = (ListView) host.launch(SplashActivity.class).findViewById(R.id.menuList);
        menu.performItemClick(menu.getChildAt(row), row, row);
        host.settle();
    }

    static int width(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Returns -1 when the view shows something other than a bitmap, so a missing picture fails
        // the width assertion instead of throwing.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void firstLaunchDownloadsTheGuideAndEnablesTheSections() {
        launch();

        assertEquals("Avera Mini", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("Ready to go", status());
        String[] titles = {"My device", "User guide", "Troubleshooting", "Contact", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            MenuItem item = (MenuItem) menu().getItemAtPosition(i);
            assertEquals(titles[i], item.getTitle());
            assertTrue(menu().getAdapter().isEnabled(i));
        }
        assertEquals(300, width((ImageView) home.findViewById(R.id.deviceImage)));
        host.snap("home");
    }

    @Test
    public void sectionRowsStayDisabledUntilContentIsThere() {
        new File(Host.serverData(), "manuals/1-en.json").delete();
        launch();

        // Without the manual, rows 0 to 2, the guide sections, stay disabled, while rows 3 and 4,
        // Contact and Settings, stay enabled.
        for (int i = 0; i < 3; i++) {
            assertFalse(menu().getAdapter().isEnabled(i));
        }
        assertTrue(menu().getAdapter().isEnabled(3) && menu().getAdapter().isEnabled(4));
    }

    @Test
    public void aFailedDownloadShowsTheErrorLineAndRetryDownloadsAgain() throws Exception {
        File manual = new File(Host.serverData(), "manuals/1-en.json");
        File aside = new File(Host.serverData(), "aside.json");
        // The manual is moved aside rather than deleted so the test can put it back before
        // pressing retry.
        assertTrue(manual.renameTo(aside));
        launch();

        assertEquals("Something went wrong", status());
        // Compares the resolved red colour resource with the status text colour, so the error line
        // must be red.
        assertEquals(home.getResources().getColor(R.color.red), ((TextView) home.findViewById(R.id.statusText)).getCurrentTextColor());
        View retry = home.findViewById(R.id.actionText);
        assertEquals(View.VISIBLE, retry.getVisibility());
        host.snap("home-download-failed");

        assertTrue(aside.renameTo(manual));
        retry.performClick();
        host.settle();
        assertEquals("Ready to go", status());
        assertTrue(menu().getAdapter().isEnabled(0));
    }

    @Test
    public void homeClosedBeforeItsResultsArriveLeavesNoReceiverBehind() throws ReflectiveOperationException {
        AppStart.chooseFirstDevice();
        // Set before Home is built, so this covers a start-up with that preference true.
        SupportApp.getInstance().saveInSharedPrefs("listenToVersionCheckIntent", true);
        // Home is built and destroyed by Robolectric directly, not through Host, so nothing
        // settles and no result can arrive before destroy.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();

        // mReceivers is private and read by reflection; an empty map means destroy unregistered
        // every receiver Home had registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertTrue(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(SupportApp.getInstance()))).isEmpty());
    }

    @Test
    public void thePictureIsTheFallbackUntilTheDevicePictureIsThere() {
        // Deleting the device picture from the served media makes Home show the 120-wide fallback.
        new File(Host.serverData(), "media/avera_mini.png").delete();
        launch();
        assertEquals(120, width((ImageView) home.findViewById(R.id.deviceImage)));
    }

    @Test
    public void eachRowOpensItsScreen() {
        launch();
        Class<?>[] screens = {MyDeviceActivity.class, UserguideActivity.class, TroubleshootActivity.class,
                ContactActivity.class, SettingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // After each row, back returns to Home, so menu() and getChildAt read Home's list
            // again for the next row.
            menu().performItemClick(menu().getChildAt(i), i, i);
            host.settle();
            // asSubclass turns Class<?> into the type top() accepts; top throws if another screen
            // is on top.
            host.top(screens[i].asSubclass(android.app.Activity.class));
            host.back();
            host.top(HomeActivity.class);
        }
    }
}
