package com.gallatia.support;

import android.database.Cursor;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.bo.Device;
import com.gallatia.support.db.SupportAppContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches SplashActivity as the phone's launcher would, lets the app settle and saves
 * a PNG of the screen it reaches. Run by the README's start command (-Dtest=AppStart);
 * -Dstart.chosenDevice=true first stores the first prepacked device as the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        if (Boolean.getBoolean("start.chosenDevice")) {
            chooseFirstDevice();
        }
        Host host = new Host();
        host.launch(SplashActivity.class);
        System.out.println("Activities launched: " + host.launched);
        String screen = host.top().getClass().getSimpleName();
        System.out.println("Screen reached: " + screen + " -> " + host.snap(screen));
    }

    static void chooseFirstDevice() {
        try (Cursor cursor = SupportApp.getInstance().getContentResolver().query(
                SupportAppContentProvider.DevicesContract.CONTENT_URI, null, null, null, "device_id")) {
            cursor.moveToFirst();
            SupportApp.getInstance().saveDeviceInSharedPrefs(new Device(cursor));
        }
        SupportApp.getInstance().saveInSharedPrefs("hasChosenDevice", true);
    }
}
