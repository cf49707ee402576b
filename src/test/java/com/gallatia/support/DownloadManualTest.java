/*
 * Runs manual download and update end to end. Each test launches the app with the first device
 * chosen and records the download service's status broadcasts through DownloadStatuses. It then
 * checks the status sequence, the page count and the saved files or preferences. Failure cases
 * come from editing or deleting the served manual JSON under Host.serverData() before a launch.
 */
package com.gallatia.support;

import android.database.Cursor;

import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.db.SupportAppContentProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The manual download and update that Home asks DownloadManualService for. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManualTest {

    private final Host host = new Host();
    /**
     * Created in launchWithDevice, after Host's constructor has reset the broadcast manager, so
     * the receiver registers on the same instance the app then uses.
     */
    private DownloadStatuses statuses;

    private void launchWithDevice() {
        AppStart.chooseFirstDevice();
        // Registered before the launch so that no broadcast of the first run is missed.
        statuses = new DownloadStatuses();
        host.launch(SplashActivity.class);
    }

    private static File image(String name) {
        return new File(SupportApp.getInstance().getImageFolderPath(), name);
    }

    static int pages() {
        try (Cursor c = SupportApp.getInstance().getContentResolver().query(
                SupportAppContentProvider.PagesContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstLaunchDownloadsPagesSectionsAndImages() throws IOException {
        launchWithDevice();

        // The 26:x/y entries count images 1 to 8 of 8. sequence() has already dropped repeated
        // statuses and -1.
        assertEquals("10,20,25,26:1/8,26:2/8,26:3/8,26:4/8,26:5/8,26:6/8,26:7/8,26:8/8,30,50", statuses.sequence());
        assertEquals(18, pages());
        assertEquals("d1-mydevice", SupportApp.getInstance().getFromSharedPrefs("sectionMyDeviceUUID"));
        assertEquals("User guide", SupportApp.getInstance().getFromSharedPrefs("sectionUserGuideTitle"));
        assertEquals("d1-trouble", SupportApp.getInstance().getFromSharedPrefs("sectionTroubleshootUUID"));
        BufferedImage picture = ImageIO.read(image("ug_insert.png"));
        assertEquals(300, picture.getWidth());
        assertEquals(300, picture.getHeight());
    }

    @Test
    public void updateOfAnUnchangedManualIsUpToDate() {
        launchWithDevice();
        // The list is cleared rather than a new recorder made, because the existing receiver stays
        // registered and records the second launch.
        statuses.seen.clear();

        host.launch(SplashActivity.class);
        assertEquals("12,48", statuses.sequence());
    }

    @Test
    public void updateOfAChangedManualDownloadsItAgain() throws IOException {
        launchWithDevice();
        // Swapping one image name makes the served manual differ and points it at an image that is
        // then deleted locally, so the update must fetch that image again.
        editManual(json -> json.replace("md_overview.png", "md_button.png"));
        assertTrue(image("md_button.png").delete());
        statuses.seen.clear();

        host.launch(SplashActivity.class);
        assertEquals("12,22,48", statuses.sequence());
        assertTrue(image("md_button.png").exists());
    }

    /** Changes the served manual of the first device. */
    static void editManual(java.util.function.UnaryOperator<String> change) throws IOException {
        // The first device's served manual. change receives the whole JSON text and returns the
        // text to write back, read and written as UTF-8.
        File manual = new File(Host.serverData(), "manuals/1-en.json");
        FileUtils.writeStringToFile(manual, change.apply(FileUtils.readFileToString(manual, StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
    }

    @Test
    public void aManualWithoutItsImageListFailsBothDownloadAndUpdate() throws IOException {
        // Cuts the JSON at its images key and closes the object, which drops the image list and
        // everything after it.
        editManual(json -> json.substring(0, json.indexOf(",\"images\"")) + "}");
        launchWithDevice();
        assertEquals("10,20,66", statuses.sequence());

        // Set by hand so that the next launch takes the update path, whose sequence starts at 12,
        // even though the download failed.
        SupportApp.getInstance().saveInSharedPrefs("hasContentDownloaded", true);
        // Changes the text so the update sees a different manual; the image list is still missing.
        editManual(json -> json.replace("Overview", "Front"));
        statuses.seen.clear();
        host.launch(SplashActivity.class);
        assertEquals("12,67", statuses.sequence());
    }

    @Test
    public void pagesWithoutButtonsAreStored() throws IOException {
        editManual(json -> json.replace(",\"buttons\":[]", ""));
        launchWithDevice();
        assertTrue(statuses.sequence().endsWith(",30,50"));
        assertEquals(18, pages());
    }

    @Test
    public void anImageThatCannotBeSavedFailsTheDownload() {
        // A directory sitting where ug_insert.png should go makes writing that image fail. The
        // sequence shows the failure after the sixth of eight images.
        assertTrue(image("ug_insert.png").mkdirs());
        launchWithDevice();
        assertTrue(statuses.sequence(), statuses.sequence().endsWith(",26:6/8,66"));
        assertFalse(SupportApp.getInstance().getFromSharedPrefs("hasContentDownloaded", false));
    }

    @Test
    public void anUnknownDeviceFailsBothDownloadAndUpdate() {
        new File(Host.serverData(), "manuals/1-en.json").delete();
        launchWithDevice();
        assertEquals("10,20,66", statuses.sequence());
        assertFalse(SupportApp.getInstance().getFromSharedPrefs("hasContentDownloaded", false));

        SupportApp.getInstance().saveInSharedPrefs("hasContentDownloaded", true);
        statuses.seen.clear();
        host.launch(SplashActivity.class);
        assertEquals("12,67", statuses.sequence());
    }
}
