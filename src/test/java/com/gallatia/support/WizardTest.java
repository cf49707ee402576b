/*
 * Walks the device wizard with Robolectric. The openWizard method gets past the welcome pages
 * (skip, tick the terms, start) and keeps the WizardActivity. After that, tests pick rows by their
 * text and check the step's question, its rows, the progress bar, shared preferences and the done
 * page. The current step is whichever fragment sits in fragment_container, so the helpers look it
 * up afresh on each call instead of keeping views. Row 0 of each step's list is a header, so rows
 * and choose shift every position by one. Some tests first rewrite or replace devices.json in
 * Host.serverData(), which changes the steps that appear.
 */
package com.gallatia.support;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallatia.support.activity.HomeActivity;
import com.gallatia.support.activity.SplashActivity;
import com.gallatia.support.activity.WelcomeActivity;
import com.gallatia.support.activity.WizardActivity;
import com.gallatia.support.bo.Device;
import com.gallatia.support.fragment.WizardDoneFragment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device wizard and its done page, reached from the welcome pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WizardTest {

    private final Host host = new Host();
    private WizardActivity wizard;

    /**
     * Repeats the welcome flow. The terms checkbox must be ticked before start is enabled, or the
     * wizard never opens.
     */
    private void openWizard() {
        WelcomeActivity welcome = (WelcomeActivity) host.launch(SplashActivity.class);
        welcome.findViewById(R.id.skipButton).performClick();
        host.settle();
        welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2")
                .getView().findViewById(R.id.tosCheckbox).performClick();
        welcome.findViewById(R.id.startButton).performClick();
        host.settle();
        wizard = host.top(WizardActivity.class);
    }

    private View page() {
        return page(wizard);
    }

    private static View page(WizardActivity wizard) {
        // Each answer replaces the fragment here, and back brings an earlier one back, so this is
        // looked up on every call.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private RecyclerView list() {
        return (RecyclerView) page().findViewById(R.id.recyclerView);
    }

    private String question() {
        return ((TextView) page().findViewById(R.id.title)).getText().toString();
    }

    private List<String> rows() {
        return rows(wizard);
    }

    /** The rows the current step shows, below its header. */
    private static List<String> rows(WizardActivity wizard) {
        RecyclerView list = (RecyclerView) page(wizard).findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header row at position 0. findViewHolderForAdapterPosition only
        // returns holders for rows that are laid out, so this relies on every row of a step being
        // bound.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    private void choose(String row) {
        choose(host, wizard, row);
    }

    /** Taps the row of the current step that shows this text. */
    static void choose(Host host, WizardActivity wizard, String row) {
        // indexOf gives -1 for a missing text, which becomes 0, so the assertion below holds
        // exactly when the row exists. For example, with rows [Behind the ear, In the ear], "In
        // the ear" is index 1 and adapter position 2.
        int position = rows(wizard).indexOf(row) + 1;
        assertTrue(row + " not in " + rows(wizard), position > 0);
        RecyclerView list = (RecyclerView) page(wizard).findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    private int progress() {
        return ((ProgressBar) wizard.findViewById(R.id.wizard_progress)).getProgress();
    }

    @Test
    public void walkThroughTheWizardToHome() {
        // Stored before the wizard opens, so the done page's name field starts filled (checked
        // further down).
        SupportApp.getInstance().saveInSharedPrefs("hcpName", "Dr. Ear");
        openWizard();
        // Collects the question of each step that showed a list. It is only printed, never
        // asserted.
        List<String> shown = new ArrayList<>();

        shown.add(question());
        assertEquals(Arrays.asList("Behind the ear", "In the ear"), rows());
        host.snap("wizard-1-type");
        choose("Behind the ear");
        shown.add(question());
        assertEquals(Arrays.asList("Avera Mini", "Avera Plus"), rows());
        host.snap("wizard-2-device");
        choose("Avera Mini");
        shown.add(question());
        assertEquals(Arrays.asList("Dome", "Slim tip"), rows());
        host.snap("wizard-3-earpiece");
        choose("Dome");
        shown.add(question());
        ((SwitchCompat) page().findViewById(R.id.detailSwitch)).setChecked(true);
        host.settle();
        assertEquals(Arrays.asList("No volume function: the volume changes by itself",
                "Volume function: you change the volume yourself"), rows());
        host.snap("wizard-4-volume-function-detailed");
        choose("Volume function: you change the volume yourself");
        shown.add(question());
        // Only four rows have been tapped, yet progress reads 5. In the back test, two taps give
        // 2, so one step here was passed without a tap.
        assertEquals(5, progress());
        assertEquals(Arrays.asList("Microphone guard", "Microphone grid", "I don't know / skip"), rows());
        host.snap("wizard-6-microphone");
        choose("Microphone guard");
        System.out.println("Steps that showed a list: " + shown);

        // The last answer swaps the steps for the done page.
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WizardDoneFragment);
        Device device = SupportApp.getInstance().getMyDeviceFromSharedPrefs();
        // The chosen device is stored both as an object and as the deviceId string "1", and its
        // picture is saved under myDevice_afl.png.
        assertEquals(1, device.getId());
        assertEquals("1", SupportApp.getInstance().getFromSharedPrefs("deviceId"));
        assertTrue(SupportApp.getInstance().doesImageExists("myDevice_afl.png"));
        assertEquals("Your guide is downloaded", ((TextView) page().findViewById(R.id.downloadStatusText)).getText().toString());
        EditText name = (EditText) page().findViewById(R.id.txt_name_hcp);
        assertEquals("Dr. Ear", name.getText().toString());
        // The edited name is only stored on getStarted, which the check of "Dr. Hear" below relies
        // on.
        name.setText("Dr. Hear");
        host.snap("wizard-done");

        page().findViewById(R.id.getStarted).performClick();
        host.settle();
        host.top(HomeActivity.class);
        // The wizard finishes, leaving HomeActivity as the only activity.
        assertEquals(1, host.activities().size());
        assertEquals("Dr. Hear", SupportApp.getInstance().getFromSharedPrefs("hcpName"));
        assertTrue(SupportApp.getInstance().getFromSharedPrefs("hasContentDownloaded", false));
    }

    @Test
    public void detailSwitchShowsTheStepsTextAndPicture() {
        openWizard();
        choose("Behind the ear");
        choose("Avera Mini");
        choose("Dome");
        ((SwitchCompat) page().findViewById(R.id.detailSwitch)).setChecked(true);
        host.settle();

        // Position 0 is the header. With the switch on, its text container shows the volume step's
        // detailed text as its first child, and its image container holds one picture.
        View header = list().findViewHolderForAdapterPosition(0).itemView;
        ViewGroup text = (ViewGroup) header.findViewById(R.id.textContainer);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(wizard.getString(R.string.volume_detailed_information), ((TextView) text.getChildAt(0)).getText().toString());
        assertEquals(1, ((ViewGroup) header.findViewById(R.id.imageContainer)).getChildCount());
    }

    @Test
    public void backReturnsToThePreviousStepAndItsProgress() {
        openWizard();
        choose("Behind the ear");
        choose("Avera Mini");
        // Two answers give progress 2 on the earpiece step. Back returns to the device step at 1,
        // with the same rows as before.
        assertEquals(2, progress());

        host.back();
        assertEquals(wizard.getString(R.string.wizard_step_device), question());
        assertEquals(1, progress());
        assertEquals(Arrays.asList("Avera Mini", "Avera Plus"), rows());
    }

    @Test
    public void backFromTheDonePageReturnsToTheLastStep() throws IOException {
        File devices = new File(Host.serverData(), "devices.json");
        String json = FileUtils.readFileToString(devices, StandardCharsets.UTF_8);
        String first = json.split("\n")[1];
        // Inserts a copy of that device right after it, with id 8 and featureMiniControlFunction
        // 1. The two devices then differ only there, which brings in the mini-control step whose
        // rows are checked below.
        FileUtils.writeStringToFile(devices, json.replace(first, first + "\n" + first.replace("\"id\": 1,", "\"id\": 8,")
                .replace("\"featureMiniControlFunction\": 0", "\"featureMiniControlFunction\": 1")), StandardCharsets.UTF_8);
        openWizard();
        choose("Behind the ear");
        choose("Avera Mini");
        choose("Dome");
        choose("Volume function");
        choose("Microphone guard");
        choose("Not used");
        // "Not used" picked the original device, whose featureMiniControlFunction is 0, so the id
        // is 1.
        assertEquals(1, SupportApp.getInstance().getMyDeviceFromSharedPrefs().getId());

        host.back();
        assertEquals(wizard.getString(R.string.wizard_step_mini_control_function), question());
        assertEquals(Arrays.asList("Not used", "Volume", "I don't know / skip"), rows());
        // Going back from the done page also undoes the choice. Default false means the key must
        // be absent or false.
        assertFalse(SupportApp.getInstance().getFromSharedPrefs("hasChosenDevice", false));
    }

    @Test
    public void turningThePhoneKeepsTheStepAndTheAnswersGiven() {
        openWizard();
        choose("Behind the ear");
        choose("Avera Mini");

        wizard = (WizardActivity) host.recreate();
        // Exactly one fragment after recreation, so the current step was not added a second time.
        assertEquals(1, wizard.getSupportFragmentManager().getFragments().size());
        assertEquals(wizard.getString(R.string.wizard_step_earpiece), question());
        choose("Dome");
        choose("Volume function");
        choose("Microphone guard");
        // The answers given before the recreation still count, since they lead to device 1.
        assertEquals(1, SupportApp.getInstance().getMyDeviceFromSharedPrefs().getId());
    }

    @Test
    public void skipRowThatMatchesNoDeviceRestartsTheWizard() {
        openWizard();
        choose("Behind the ear");
        choose("Avera Mini");
        choose("Dome");
        choose("Volume function");

        // At the microphone step, no device matches skip. The wizard shows a toast and restarts at
        // the type step with progress 0.
        choose("I don't know / skip");
        assertEquals("Something went wrong in the selection process", ShadowToast.getTextOfLatestToast());
        assertEquals(wizard.getString(R.string.wizard_step_type), question());
        assertEquals(0, progress());
        assertEquals(Arrays.asList("Behind the ear", "In the ear"), rows());
    }

    @Test
    public void singleOptionStepsAreAnsweredByThemselves() throws IOException {
        // Serves the app's bundled device list instead. With that list, every step after "In the
        // ear" has a single option and answers itself, so the done page comes at once, with device
        // 6 and progress 16.
        FileUtils.copyFile(new File("src/main/res/raw/devices.json"), new File(Host.serverData(), "devices.json"));
        openWizard();

        choose("In the ear");
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WizardDoneFragment);
        assertEquals(6, SupportApp.getInstance().getMyDeviceFromSharedPrefs().getId());
        assertEquals(16, progress());
    }

    @Test
    public void backWhileTheNextStepsAnswerThemselvesStaysOnThePreviousStep() throws IOException {
        FileUtils.copyFile(new File("src/main/res/raw/devices.json"), new File(Host.serverData(), "devices.json"));
        openWizard();

        // Taps without settling, unlike choose, so the back press below arrives while the
        // following steps are still answering themselves. The wizard must stay on the type step
        // with nothing chosen.
        list().findViewHolderForAdapterPosition(rows().indexOf("In the ear") + 1).itemView.performClick();
        wizard.onBackPressed();
        host.settle();
        assertEquals(wizard.getString(R.string.wizard_step_type), question());
        assertEquals(0, progress());
        assertFalse(SupportApp.getInstance().getFromSharedPrefs("hasChosenDevice", false));
    }
}
