/*
 * Checks the device-table refresh that runs at app start. It counts rows through the content
 * provider and reads the etag stored for the device cache. The Host field gives each test a fresh
 * install holding 6 prepacked devices, plus a fresh copy of the server data whose list has 7.
 */
package com.gallatia.support;

import android.database.Cursor;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.db.SupportAppContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The device list refresh that the welcome pages run. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListRefreshTest {

    private final Host host = new Host();

    /**
     * Counts rows with a plain provider query; try-with-resources closes the cursor even when
     * getCount throws.
     */
    static int devices() {
        try (Cursor c = SupportApp.getInstance().getContentResolver().query(
                SupportAppContentProvider.DevicesContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private String etag() {
        return SupportApp.getInstance().getEtag("get_devices_cache").getKey();
    }

    @Test
    public void welcomeReplacesThePrepackedListWithTheServersAndStoresItsEtag() {
        assertEquals(6, devices());
        host.launch(SplashActivity.class);

        assertEquals(7, devices());
        assertFalse(etag().isEmpty());
    }

    @Test
    public void anUnchangedListAnswers304AndKeepsTheTable() {
        host.launch(SplashActivity.class);
        String etag = etag();
        // Device 7 is deleted only locally. If the second launch replaced the table, the count
        // would be back at 7, so 6 shows that the unchanged-list path left the table alone.
        SupportApp.getInstance().getContentResolver().delete(SupportAppContentProvider.DevicesContract.CONTENT_URI,
                "device_id = ?", new String[]{"7"});

        host.launch(SplashActivity.class);
        assertEquals(6, devices());
        assertEquals(etag, etag());
    }

    @Test
    public void aChangedListReplacesTheTable() throws Exception {
        host.launch(SplashActivity.class);
        String etag = etag();
        java.io.File list = new java.io.File(Host.serverData(), "devices.json");
        // Overwrites the served list with the prepacked raw file, so the server now sends a
        // different list. The test then expects 6 rows and an etag unlike the first one.
        org.apache.commons.io.FileUtils.copyFile(new java.io.File("src/main/res/raw/devices.json"), list);

        host.launch(SplashActivity.class);
        assertEquals(6, devices());
        assertFalse(etag.equals(etag()));
    }
}
