/*
 * Checks the running app version against a remote update service and broadcasts the result within
 * the app. The version name comes from the intent. AflUpdateChecker returns a status whose state,
 * action and message are sent as one local broadcast. If the check throws, the error is logged and
 * no broadcast is sent.
 */
package com.gallatia.support.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.afrogleap.android.rest.RestException;
import com.afrogleap.android.util.AflUpdateChecker;
import com.afrogleap.android.util.AflUpdateStatus;

import org.json.JSONException;

public class VersionCheckService extends IntentService
{
    private static final String TAG = "VersionCheckService";

    // Intent constants
    public static final String EXTRA_VERSION_NAME = "version_name";

    public VersionCheckService()
    {
        super("VersionCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // May be null when the caller doesn't set EXTRA_VERSION_NAME; it is passed to check
        // unchanged.
        String versionName = intent.getStringExtra(EXTRA_VERSION_NAME);

        AflUpdateStatus afSupportAppStatus;

        try
        {
            afSupportAppStatus = new AflUpdateChecker(getBaseContext(),
                    "YOUR_APP_ID",
                    "YOUR_APP_SECRET",
                    "com.gallatia.supportapp.android").check(versionName);
        }
        catch (PackageManager.NameNotFoundException | RestException | JSONException ex)
        {
            // Any of the three exceptions ends the task without a broadcast, so receivers hear
            // nothing from a failed check.
            Log.e(TAG,ex.getMessage(),ex);
            stopSelf();
            return;
        }

        // Receivers registered for "version_checker_result" read the state, action and message
        // from three separate extras.
        Intent statusIntent = new Intent("version_checker_result");
        statusIntent.putExtra("version_checker_result_extra",afSupportAppStatus.getState());
        statusIntent.putExtra("version_checker_action_extra",afSupportAppStatus.getAction());
        statusIntent.putExtra("version_checker_message_extra",afSupportAppStatus.getMessage());

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(statusIntent);

        // stopSelf() without a start id asks for the whole service to stop, not only for the
        // current start request.
        stopSelf();
    }
}
