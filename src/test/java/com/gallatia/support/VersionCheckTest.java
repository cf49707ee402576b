/*
 * Checks the version check that Splash starts and that Welcome answers with an AlertDialog.
 * versions() rewrites the served version.json with new minimum and latest versions. A raised
 * minimum gives a dialog with no negative button, and its OK finishes Welcome without sending any
 * intent. A raised latest shows the negative button as well, and its OK opens the store listing.
 * Unchanged versions, or a deleted version file, show no dialog.
 */
package com.gallatia.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.activity.WelcomeActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The version check that Splash starts, answered on the next screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private final Host host = new Host();

    /**
     * The replacements match only "minimum": "1.0.0" and "latest": "1.0.0" with exactly that
     * spacing. After one rewrite to other values, a second call would find nothing to replace.
     */
    private void versions(String minimum, String latest) throws IOException {
        File file = new File(Host.serverData(), "version.json");
        String json = FileUtils.readFileToString(file, StandardCharsets.UTF_8)
                .replace("\"minimum\": \"1.0.0\"", "\"minimum\": \"" + minimum + "\"")
                .replace("\"latest\": \"1.0.0\"", "\"latest\": \"" + latest + "\"");
        FileUtils.writeStringToFile(file, json, StandardCharsets.UTF_8);
    }

    private AlertDialog dialog(WelcomeActivity welcome) {
        // The dialog is found through its fragment tag. A null result means no dialog fragment was
        // added.
        DialogFragment fragment = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("AlertDialog");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void requiredUpdateAsksToUpdateAndOkClosesTheScreen() throws IOException {
        versions("2.0.0", "2.0.0");
        // On a first launch Splash routes to Welcome, so the launched screen is cast to
        // WelcomeActivity.
        WelcomeActivity welcome = (WelcomeActivity) host.launch(SplashActivity.class);

        AlertDialog dialog = dialog(welcome);
        assertEquals("This version of the app is no longer supported. Please update it.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A required update shows no negative button, so the user can only accept.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(welcome.isFinishing());
        // OK on a required update only finishes Welcome and sends no intent outside the app.
        assertTrue(host.externalIntents.isEmpty());
    }

    @Test
    public void optionalUpdateOkOpensTheStoreLink() throws IOException {
        versions("1.0.0", "1.1.0");
        WelcomeActivity welcome = (WelcomeActivity) host.launch(SplashActivity.class);

        AlertDialog dialog = dialog(welcome);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent store = host.externalIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // OK on an optional update sends a VIEW intent for the app's store page.
        assertEquals("market://details?id=com.gallatia.support", store.getDataString());
    }

    @Test
    public void upToDateOrFailedCheckShowsNothing() throws IOException {
        WelcomeActivity welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        assertNull(dialog(welcome));

        // After version.json is deleted, the second launch's check fails, and still no dialog is
        // shown.
        new File(Host.serverData(), "version.json").delete();
        welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        assertNull(dialog(welcome));
    }
}
