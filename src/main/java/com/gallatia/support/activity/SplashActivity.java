/*
 * Launch screen that starts the version check service with the installed versionName. It then
 * opens Home if a device was chosen before, or Welcome otherwise, and finishes itself either way.
 * A failed package lookup is only logged, and routing still happens.
 */
package com.gallatia.support.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.service.VersionCheckService;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_splash);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        // get only the version number for the version check.
        try {
            PackageManager pm = getPackageManager();
            // The flags value 0 requests only the basic package info, which includes versionName.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            performVersionCheck(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The default is false, so a fresh install, with nothing stored, goes to Welcome.
        if (SupportApp.getInstance().getFromSharedPrefs("hasChosenDevice", false) == true) {
            goToHome();
        } else {
            // This stores true under "tracking_prefrences" each time the user is routed to
            // Welcome.
            SupportApp.getInstance().saveInSharedPrefs("tracking_prefrences", true);
            goToWelcome();
        }
    }

    private void goToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the splash screen from the task, so back from Home does not return to
        // it.
        this.finish();
    }

    private void goToWelcome() {
        startActivity(new Intent(this, WelcomeActivity.class));
        this.finish();
    }

    private void performVersionCheck(String strVersion) {
        // The flag is stored before startService is called.
        SupportApp.getInstance().saveInSharedPrefs("listenToVersionCheckIntent", true);
        Intent vcIntent = new Intent(this, VersionCheckService.class);
        vcIntent.putExtra("version_name", strVersion);
        startService(vcIntent);
    }

}
