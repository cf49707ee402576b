/*
 * Drives the My device, user guide and troubleshooting screens. Each test opens a Home menu row
 * through HomeTest.openFromHome, then taps rows, buttons or links, settling after each so that
 * started activities and posted work run. It checks titles, selections and pictures. Pictures are
 * compared by width or by centre pixel, which is why the class needs native graphics, and snap
 * saves screenshots along the way. Views inside the steps pager are reached through the fragment
 * tag its adapter computes.
 */
package com.gallatia.support;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatia.support.activity.ContactActivity;
import com.gallatia.support.activity.MyDeviceActivity;
import com.gallatia.support.activity.TroubleshootActivity;
import com.gallatia.support.activity.TroubleshootContentActivity;
import com.gallatia.support.activity.UserGuideContentActivity;
import com.gallatia.support.activity.UserguideActivity;
import com.gallatia.support.view.ProgressWheel;
import com.gallatia.support.view.adapter.UserGuidePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** My device, the user guide and troubleshooting with their downloaded pictures, opened from Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

    private final Host host = new Host();

    /**
     * Row numbers follow Home's menu: 0 is My device, 1 User guide, 2 Troubleshooting.
     */
    private void open(int row) {
        HomeTest.openFromHome(host, row);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the pixel in the middle of the shown bitmap, so it only works when the drawable is a
     * BitmapDrawable. It is used to tell two pictures apart.
     */
    private static int centre(ImageView image) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void clickRow(ListView list, int row) {
        // getChildAt only returns laid-out rows, so only visible rows can be tapped. The row index
        // is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        host.settle();
    }

    @Test
    public void myDeviceChecksTheTappedRowAndShowsItsPicture() {
        open(0);
        MyDeviceActivity myDevice = host.top(MyDeviceActivity.class);
        ListView rows = (ListView) myDevice.findViewById(R.id.radioList);
        ImageView picture = (ImageView) myDevice.findViewById(R.id.deviceImage);
        assertEquals(3, rows.getCount());
        assertEquals("Avera Mini seen from the side", text(rows.getChildAt(0).findViewById(R.id.title)));
        // The first row starts out checked before any tap.
        assertEquals(0, rows.getCheckedItemPosition());
        int first = centre(picture);
        host.snap("my-device");

        clickRow(rows, 1);
        assertEquals(1, rows.getCheckedItemPosition());
        // A different centre pixel shows the picture followed the checked row. This relies on the
        // two pictures differing at their centres.
        assertNotEquals(first, centre(picture));
    }

    @Test
    public void aChapterPagesThroughItsStepsAndTheWheelPlaysThemByItself() {
        open(1);
        UserguideActivity guide = host.top(UserguideActivity.class);
        ListView chapters = (ListView) guide.findViewById(android.R.id.list);
        assertEquals("Changing the battery", text(chapters.getChildAt(0)));
        assertEquals("Cleaning", text(chapters.getChildAt(1)));
        host.snap("user-guide");
        clickRow(chapters, 0);

        final UserGuideContentActivity steps = host.top(UserGuideContentActivity.class);
        final ViewPager pager = (ViewPager) steps.findViewById(R.id.viewPager);
        assertEquals("Changing the battery", text(steps.findViewById(R.id.toolbarTitle)));
        assertEquals("Step 1 of 3", text(steps.findViewById(R.id.stepsText)));
        host.snap("user-guide-step-1");
        steps.findViewById(R.id.nextButton).performClick();
        host.settle();
        assertEquals("Step 2 of 3", text(steps.findViewById(R.id.stepsText)));
        // Next then prev brings the pager back to page 0, so the auto play below starts from the
        // first step.
        steps.findViewById(R.id.prevButton).performClick();
        host.settle();
        assertEquals(0, pager.getCurrentItem());

        // Tapping page 0's wheel starts auto play. settleUntil keeps time passing, for up to 10 s,
        // until the pager reaches page 2, and then until the app is quiet.
        wheel(steps, 0).performClick();
        host.settleUntil(() -> pager.getCurrentItem() == 2, 10_000);
        assertEquals("Step 3 of 3", text(steps.findViewById(R.id.stepsText)));
        // Reaching page 2 by itself, and finding that page's wheel hidden, shows the play ran
        // through both steps.
        assertEquals(View.GONE, wheel(steps, 2).getVisibility());
    }

    @Test
    public void prevOrNextStopsTheAutoPlay() {
        open(1);
        clickRow((ListView) host.top().findViewById(android.R.id.list), 0);
        UserGuideContentActivity steps = host.top(UserGuideContentActivity.class);

        wheel(steps, 0).performClick();
        // Next is pressed straight after play starts; page 1's wheel at progress 0 then shows that
        // play did not carry on there.
        steps.findViewById(R.id.nextButton).performClick();
        host.settle();
        // A second settle leaves time for any play step still due, yet the pager must stay on page
        // 1.
        host.settle();
        assertEquals(1, ((ViewPager) steps.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(0, wheel(steps, 1).getProgress());
    }

    private static View page(UserGuideContentActivity steps, int page) {
        // Fragments are found by the tag the adapter builds from the pager id and page index, so a
        // page's view exists only once the pager has created that page.
        UserGuidePagerAdapter adapter = (UserGuidePagerAdapter) ((ViewPager) steps.findViewById(R.id.viewPager)).getAdapter();
        return steps.getSupportFragmentManager().findFragmentByTag(adapter.getFragmentName(R.id.viewPager, page)).getView();
    }

    private static ProgressWheel wheel(UserGuideContentActivity steps, int page) {
        return (ProgressWheel) page(steps, page).findViewById(R.id.autoProgress);
    }

    @Test
    public void stepPicturesComeFromTheDownloadedFilesOrTheFallback() {
        open(1);
        // ug_open.png is deleted after Home has opened, so step 0 shows the 120-wide fallback
        // while step 1 keeps its downloaded 300-wide file.
        new File(SupportApp.getInstance().getImageFolderPath(), "ug_open.png").delete();
        clickRow((ListView) host.top().findViewById(android.R.id.list), 0);
        UserGuideContentActivity steps = host.top(UserGuideContentActivity.class);

        assertEquals(120, HomeTest.width(image(steps, 0)));
        assertEquals(300, HomeTest.width(image(steps, 1)));
    }

    private static ImageView image(UserGuideContentActivity steps, int page) {
        return (ImageView) page(steps, page).findViewById(R.id.image);
    }

    @Test
    public void troubleshootingLinksOpenTheChapterTheStepsChapterOrContact() {
        open(2);
        TroubleshootActivity problems = host.top(TroubleshootActivity.class);
        ListView list = (ListView) problems.findViewById(android.R.id.list);
        assertEquals("No sound", text(list.getChildAt(0)));
        assertEquals("Whistling", text(list.getChildAt(1)));
        host.snap("troubleshooting");
        clickRow(list, 0);

        TroubleshootContentActivity solutions = host.top(TroubleshootContentActivity.class);
        RecyclerView rows = (RecyclerView) solutions.findViewById(android.R.id.list);
        // Three solution rows; rows 0 and 1 link to chapters and row 2 leads to contact.
        assertEquals(3, rows.getAdapter().getItemCount());
        host.snap("troubleshooting-no-sound");
        assertEquals("Problem persists?", text(row(rows, 2).findViewById(R.id.title)));

        link(rows, 0);
        UserGuideContentActivity chapter = host.top(UserGuideContentActivity.class);
        assertEquals("Changing the battery", text(chapter.findViewById(R.id.toolbarTitle)));
        // A chapter opened from a link carries the overlay extra set to true.
        assertTrue(chapter.getIntent().getBooleanExtra("open_as_overlay_extra", false));
        // Back returns to the solutions list, so each link is tapped on the same list.
        host.back();
        link(rows, 1);
        assertEquals("Cleaning", text(host.top(UserGuideContentActivity.class).findViewById(R.id.toolbarTitle)));
        host.back();
        link(rows, 2);
        // top(ContactActivity.class) throws unless contact is on top, so this call is itself the
        // assertion.
        host.top(ContactActivity.class);
        host.snap("contact");
    }

    @Test
    public void aLinkToAPageTheGuideNoLongerHasShowsAMessage() throws IOException {
        // Renames the page id the first link points at, so the guide no longer contains the page
        // that link names.
        DownloadManualTest.editManual(json -> json.replace("\"page_id\":\"d1-ug-battery\"", "\"page_id\":\"d1-ug-gone\""));
        open(2);
        clickRow((ListView) host.top().findViewById(android.R.id.list), 0);

        link((RecyclerView) host.top(TroubleshootContentActivity.class).findViewById(android.R.id.list), 0);
        // The solutions screen is still on top, so the link opened nothing and only showed the
        // toast.
        host.top(TroubleshootContentActivity.class);
        assertEquals("This content page could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only bound rows can be used.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the link button of a solution row (the divider comes first). */
    private void link(RecyclerView rows, int position) {
        ((ViewGroup) row(rows, position).findViewById(R.id.buttonContainer)).getChildAt(1).performClick();
        // settle runs the activity start that the click requested.
        host.settle();
    }
}
