/*
 * Drives Settings from Home through a Host and checks each of its pages. It covers the menu rows
 * and their titles, going back, keeping the page when the activity is recreated, the stored
 * device's feature list, and changing the device through the wizard. It also covers the content
 * update status messages, the analytics switch, and the privacy and terms texts. Every test calls
 * openSettings first, directly or through changeDevice or runUpdate. This sets the settings field
 * before any helper reads views from it.
 */
package com.gallatia.support;

import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatia.support.activity.HomeActivity;
import com.gallatia.support.activity.SettingsActivity;
import com.gallatia.support.activity.TosDetailActivity;
import com.gallatia.support.activity.WizardActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings and its pages, opened from Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();
    /**
     * openSettings sets this field, and it is replaced after a recreate. Helpers look up views
     * only through this field.
     */
    private SettingsActivity settings;

    private void openSettings() {
        // Home item 4 is the one that opens Settings. The activity then on top is kept in the
        // field.
        HomeTest.openFromHome(host, 4);
        settings = host.top(SettingsActivity.class);
    }

    private void openRow(int row) {
        ListView menu = (ListView) settings.findViewById(android.R.id.list);
        // The row's position is also passed as its id. getChildAt returns only views that are laid
        // out, so row must be one of the visible rows.
        menu.performItemClick(menu.getChildAt(row), row, row);
        // settle is called so that the page opened by the click is in place before callers read
        // the title or its views.
        host.settle();
    }

    private String title() {
        return text(settings.findViewById(R.id.toolbarTitle));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private List<String> deviceRows() {
        ListView rows = (ListView) settings.findViewById(R.id.device_detail_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row view comes straight from the adapter, not from the ListView's children.
            // This way rows outside the visible area are counted too.
            View row = rows.getAdapter().getView(i, null, rows);
            // Each row is joined as label=value, for example Device=Avera, to match the expected
            // strings.
            shown.add(text(row.findViewById(R.id.label)) + "=" + text(row.findViewById(R.id.value)));
        }
        return shown;
    }

    @Test
    public void eachRowOpensItsPageAndBackReturnsToTheMenuThenHome() {
        openSettings();
        assertEquals("Settings", title());
        host.snap("settings");
        // Titles are in row order, so pages[i] is the title that row i opens.
        String[] pages = {"Your device", "Content update", "Privacy and analytics", "Terms of use"};
        for (int i = 0; i < pages.length; i++) {
            openRow(i);
            assertEquals(pages[i], title());
            host.snap("settings-" + i);
            host.back();
            // Back from a page returns to the menu inside the same SettingsActivity, so the field
            // still points at it.
            assertEquals("Settings", title());
        }
        // A further back, from the menu, leaves Settings and goes to Home.
        host.back();
        host.top(HomeActivity.class);
    }

    @Test
    public void turningThePhoneKeepsTheOpenPageAndItsTitle() {
        openSettings();
        openRow(3);
        // recreate returns the new instance. It must replace the field, or later reads would go to
        // the old activity.
        settings = (SettingsActivity) host.recreate();
        // Exactly one fragment remains, so the restored page is not stacked on top of a second
        // copy.
        assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
        assertEquals("Terms of use", title());
        host.back();
        assertEquals("Settings", title());
    }

    @Test
    public void yourDeviceListsTheStoredDevicesFeatures() {
        openSettings();
        openRow(0);
        List<String> rows = deviceRows();
        // The stored device shows sixteen feature rows, and only some of them are checked by their
        // content.
        assertEquals(16, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("Device=Avera", "Model=Mini", "Earpiece=Dome",
                "Battery size=Size 312", "Microphone protection=Microphone guard", "Short press=Changes the program")));
        // The device table still holds 7 rows after this page is shown.
        assertEquals(7, DeviceListRefreshTest.devices());
    }

    private WizardActivity changeDevice() {
        openSettings();
        openRow(0);
        settings.findViewById(R.id.change_device_btn).performClick();
        host.settle();
        WizardActivity wizard = host.top(WizardActivity.class);
        // The close icon is shown when the wizard is opened from Settings, and the tests below use
        // it to leave the wizard early.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ic_close).getVisibility());
        return wizard;
    }

    @Test
    public void changeDeviceClosedBeforeTheEndKeepsTheDevice() {
        WizardActivity wizard = changeDevice();
        // Only one choice is made here, so the wizard is closed before it finishes.
        WizardTest.choose(host, wizard, "In the ear");
        wizard.findViewById(R.id.ic_close).performClick();
        host.settle();

        host.top(SettingsActivity.class);
        assertEquals("Your device", title());
        // The stored device still has id 1 after the wizard is closed early.
        assertEquals(1, SupportApp.getInstance().getMyDeviceFromSharedPrefs().getId());
    }

    @Test
    public void changeDeviceFinishedOpensHomeForTheNewDevice() {
        WizardActivity wizard = changeDevice();
        WizardTest.choose(host, wizard, "In the ear");
        WizardTest.choose(host, wizard, "Corda Max");
        // getStarted sits in the wizard's current fragment, so it is looked up through the
        // fragment in fragment_container.
        wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.getStarted).performClick();
        host.settle();

        HomeActivity home = host.top(HomeActivity.class);
        // Finishing the wizard leaves Home as the only activity, so Settings is no longer behind
        // it.
        assertEquals(1, host.activities().size());
        assertEquals("Corda Max", text(home.findViewById(R.id.toolbarTitle)));
        // By the time Home opens, the new device's section id and the content downloaded flag are
        // both stored.
        assertEquals("d7-mydevice", SupportApp.getInstance().getFromSharedPrefs("sectionMyDeviceUUID"));
        assertTrue(SupportApp.getInstance().getFromSharedPrefs("hasContentDownloaded", false));
    }

    /** Runs an update from the Content update row, after the server's data was changed. */
    private List<String> runUpdate(Runnable serverChange) {
        openSettings();
        openRow(1);
        // The server data is changed after the page opens and before the check is clicked, so only
        // the check sees the change.
        serverChange.run();
        TextView status = (TextView) settings.findViewById(R.id.status_txt);
        final List<String> shown = new ArrayList<>();
        // The watcher is attached before the click, so every status the check passes through gets
        // recorded.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A text is added only when it differs from the last one recorded. For example,
                // Checking, Checking, Up to date gives two entries.
                if (shown.isEmpty() || !shown.get(shown.size() - 1).contentEquals(s)) {
                    shown.add(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        settings.findViewById(R.id.check_update_layout).performClick();
        // settle lets the check reach its final status before the list is returned.
        host.settle();
        return shown;
    }

    private boolean statusIcon() {
        return settings.findViewById(R.id.status_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void contentUpdateOfAnUnchangedGuideIsUpToDate() {
        // With the server unchanged, the check goes straight to up to date, with no download step.
        assertEquals(Arrays.asList("Checking for updates…", "Your guide is up to date"), runUpdate(() -> { }));
        assertTrue(statusIcon());
    }

    @Test
    public void contentUpdateOfAChangedGuideDownloadsIt() {
        File manual = new File(Host.serverData(), "manuals/1-en.json");
        assertEquals(Arrays.asList("Checking for updates…", "Downloading the update…", "Your guide is up to date"), runUpdate(() -> {
            try {
                // Changing one phrase in the served manual makes its content differ, so the update
                // downloads it before reporting up to date.
                FileUtils.writeStringToFile(manual, FileUtils.readFileToString(manual, StandardCharsets.UTF_8)
                        .replace("Wipe the hearing aid", "Wipe the hearing aid gently"), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A Runnable cannot throw a checked exception, so the IOException is wrapped.
                throw new java.io.UncheckedIOException(e);
            }
        }));
    }

    @Test
    public void contentUpdateShowsTheErrorWhenTheServerFails() {
        // Once the manual is deleted from the server, the check ends on the error text.
        assertEquals(Arrays.asList("Checking for updates…", "Something went wrong"),
                runUpdate(() -> new File(Host.serverData(), "manuals/1-en.json").delete()));
        // The status icon is shown for the error as well as for the up to date result.
        assertTrue(statusIcon());
    }

    @Test
    public void analyticsSwitchStoresTheChoiceAndScreenViewsFollowIt() {
        openSettings();
        openRow(2);
        SwitchCompat doNotTrack = (SwitchCompat) settings.findViewById(R.id.analitycsSwitch);
        // When the switch is unchecked, usage data is shared, as the status text shows.
        assertFalse(doNotTrack.isChecked());
        assertEquals("Share usage data: on", text(settings.findViewById(R.id.status_txt)));

        // One click stores tracking as false and opts the app out of Google Analytics.
        doNotTrack.performClick();
        assertFalse(SupportApp.getInstance().getFromSharedPrefs("tracking_prefrences", true));
        assertTrue(GoogleAnalytics.getInstance(settings).getAppOptOut());
        assertEquals("Share usage data: off", text(settings.findViewById(R.id.status_txt)));
        // The logs are cleared so that only what happens when leaving the page is checked. No
        // screen view may be sent while the app is opted out.
        ShadowLog.clear();
        host.back();
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());

        openRow(2);
        ((SwitchCompat) settings.findViewById(R.id.analitycsSwitch)).performClick();
        assertTrue(SupportApp.getInstance().getFromSharedPrefs("tracking_prefrences", false));
        assertFalse(GoogleAnalytics.getInstance(settings).getAppOptOut());
        host.back();
        // With tracking on again, leaving the page sends the Settings screen view.
        assertEquals("send screenview: Settings", ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg);
    }

    @Test
    public void privacyPolicyButtonAndTermsRowShowTheirTexts() {
        openSettings();
        openRow(2);
        settings.findViewById(R.id.view_privacy_policy_btn).performClick();
        host.settle();
        TosDetailActivity privacy = host.top(TosDetailActivity.class);
        // The privacy page is opened with tos_type_id 33. The 0 is only the fallback used if the
        // extra is absent.
        assertEquals(33, privacy.getIntent().getIntExtra("tos_type_id", 0));
        // After recreation the privacy page still holds exactly one fragment.
        assertEquals(1, ((TosDetailActivity) host.recreate()).getSupportFragmentManager().getFragments().size());
        host.back();

        // The first back closes the privacy page. The second back leaves the privacy row for the
        // menu, so row 3 can then be opened.
        host.back();
        openRow(3);
        assertTrue(text(settings.findViewById(R.id.text)).startsWith("These terms of use"));
    }
}
