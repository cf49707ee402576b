/*
 * Checks the device table that the content provider fills from the app's own data. Before any
 * activity is launched it holds six devices with their features. Launching Splash raises the count
 * to seven. Running the database upgrade brings it back to six and clears the etag kept for the
 * device list.
 */
package com.gallatia.support;

import android.database.sqlite.SQLiteOpenHelper;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.bo.Device;
import com.gallatia.support.db.SupportAppContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The devices that come with the app. */
@RunWith(RobolectricTestRunner.class)
public class PrepackedDevicesTest {

    @Test
    public void firstCreationFillsTheDevicesFromTheRawFile() {
        // Nothing has been launched yet, so these six rows come only from the data the app ships
        // with.
        assertEquals(6, DeviceListRefreshTest.devices());
        android.database.Cursor c = SupportApp.getInstance().getContentResolver().query(
                SupportAppContentProvider.DevicesContract.CONTENT_URI, null, "device_id = ?", new String[]{"5"}, null);
        c.moveToFirst();
        // Device reads the cursor's current row, so moveToFirst must come first. The cursor is
        // closed once that row has been read.
        Device plus = new Device(c);
        c.close();
        assertEquals("Avera Plus", plus.getFamily() + " " + plus.getModel());
        assertEquals(Device.FEATURES.EARPIECE.CUSTOM, plus.getFeatureEarpiece());
        assertEquals(Device.FEATURES.BATTERY_DOOR.SECURED, plus.getFeatureSecuredBatteryDoor());
    }

    @Test
    public void upgradeReloadsThemAndForgetsTheListsEtag() {
        // Launching Splash is what adds the seventh device, so the upgrade can be seen to drop it.
        new Host().launch(SplashActivity.class);
        assertEquals(7, DeviceListRefreshTest.devices());

        SupportAppContentProvider provider = (SupportAppContentProvider) SupportApp.getInstance().getContentResolver()
                .acquireContentProviderClient(SupportAppContentProvider.AUTHORITY).getLocalContentProvider();
        SQLiteOpenHelper helper = provider.openHelper(SupportApp.getInstance());
        // onUpgrade is called directly from version 1 to 2 on the live database. The count then
        // falls from 7 to 6, which shows the table is refilled with only the shipped devices.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);

        assertEquals(6, DeviceListRefreshTest.devices());
        assertEquals("", SupportApp.getInstance().getEtag("get_devices_cache").getKey());
    }
}
