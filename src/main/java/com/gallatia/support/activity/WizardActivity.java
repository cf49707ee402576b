/*
 * Runs a step-by-step device selection wizard. Each answered step writes one feature value into a
 * Device, advances a progress bar and pushes a Bundle for the next step onto a stack that back
 * navigation pops. After the last step, the answers become one SQL query against the devices table
 * through the content provider. A match is saved, its image is fetched through a RoboSpice
 * manager, a manual download service is started and a done screen is shown; no match restarts the
 * wizard. The Device, the step stack and whether a download was started survive recreation through
 * the saved instance state.
 */
package com.gallatia.support.activity;

import android.animation.Animator;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.bo.Device;
import com.gallatia.support.bo.Image;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.fragment.WizardDoneFragment;
import com.gallatia.support.fragment.WizardStepFragment;
import com.gallatia.support.service.DownloadManualService;
import com.gallatia.support.service.request.GallatiaGetManualImages;
import com.gallatia.support.service.spice.AFLResizerRetroFitSpiceService;
import com.gallatia.support.util.Converter;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.listener.SimpleAnimationListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Stack;

public class WizardActivity extends BaseActivity {
    private static final String LOG_TAG = "WizardActivity";
    /**
     * Read and written only through setDetailSwitchState and getDetailSwitchState, so it is state
     * the activity holds for other code.
     */
    private boolean mDetailSwitchState;
    /**
     * One Bundle per shown step, with the top being the step on screen; onBackPressed never pops
     * the bottom entry because it requires more than one element.
     */
    private Stack<Bundle> mFragmentStack = new Stack<Bundle>();
    /**
     * Its max is the number of steps; progress equal to max is what the close button and back
     * treat as a finished wizard.
     */
    private SmoothProgressBar mProgressBar;
    /**
     * Answers collected so far; startWizard replaces it with a fresh Device on every start and
     * restart.
     */
    private Device mDevice;
    /**
     * Started in onStart and stopped in onStop, so requests such as the manual image fetch run
     * only while the activity is started.
     */
    private SpiceManager mSpiceManager = new SpiceManager(AFLResizerRetroFitSpiceService.class);
    /**
     * Non-null marks that a manual download was started; onBackPressed uses it to decide whether
     * leaving a step must cancel that download.
     */
    private Intent mDownloadManualIntent;
    private boolean mIsOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wizard);
        initializeToolbar(getString(R.string.title_wizard));
        // A launch intent without extras counts as not being an overlay.
        mIsOverlay = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA.OPEN_AS_OVERLAY, false);
        if (mIsOverlay) {
            View btnClose = findViewById(R.id.ic_close);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mProgressBar is assigned further down, but it is set before any click can
                    // arrive. A full bar means a device was chosen, so closing goes home instead
                    // of cancelling.
                    if (mProgressBar.getProgress() == mProgressBar.getMax()) {
                        goToHome();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                        // Must follow finish so the overlay exits by sliding down over the screen
                        // below.
                        overridePendingTransition(R.anim.stay_there, R.anim.slide_out_down);
                    }
                }
            });
        }
        // From Lollipop on, real elevation replaces the drawn shadow view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.shadow).setVisibility(View.GONE);
            findViewById(R.id.progressLayout).setElevation(Converter.dpToPx(10));
        }
        mProgressBar = (SmoothProgressBar) findViewById(R.id.wizard_progress);
        // With max equal to the step count, the progress of ordinal plus one that setValue sets
        // fills the bar after the step with the highest ordinal.
        mProgressBar.setMax(WizardStepFragment.Step.values().length);
        // Must run after mProgressBar is found and its max set, because startWizard sets its
        // progress. A recreated wizard already holds its restored step, so it only gets its
        // answers and stack back.
        if (savedInstanceState == null) {
            startWizard(false);
        } else {
            // Keys here must match those written in onSaveInstanceState; Gson rebuilds the Device
            // from its JSON form.
            mDevice = new Gson().fromJson(savedInstanceState.getString("wizard_device"), Device.class);
            mFragmentStack.addAll(savedInstanceState.<Bundle>getParcelableArrayList("wizard_steps"));
            // Only a bare marker intent is rebuilt, which is enough for cancelDownloadIntent to
            // stop the service by its class.
            if (savedInstanceState.getBoolean("wizard_downloading")) {
                mDownloadManualIntent = new Intent(this, DownloadManualService.class);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("wizard_device", new Gson().toJson(mDevice));
        outState.putParcelableArrayList("wizard_steps", new ArrayList<Bundle>(mFragmentStack));
        outState.putBoolean("wizard_downloading", mDownloadManualIntent != null);
    }

    /**
     * Resets the answers, stack and progress, then shows step 0 with a single stack entry. A
     * restart replaces the current fragment with a backward slide; a first start adds the fragment
     * to the empty container through onNextStep without animation.
     */
    public void startWizard(boolean isRestart) {
        mDevice = new Device();
        mFragmentStack = new Stack<Bundle>();
        mProgressBar.setProgress(0);
        Bundle bundle = new Bundle();
        // Step 0 carries only its step number because no answers exist yet.
        bundle.putInt(WizardStepFragment.EXTRA.STEP_NUMBER, 0);
        if (isRestart) {
            mFragmentStack.push(bundle);
            doFragmentTransaction(WizardStepFragment.newInstance(bundle), false);
        } else {
            onNextStep(bundle, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // There are three cases: a finished overlay goes home, a deeper step goes back one step,
        // and otherwise the default back runs.
        if (mIsOverlay && mProgressBar.getProgress() == mProgressBar.getMax()) {
            goToHome();
        } else if (mFragmentStack.size() > 1) {
            // Going back means the selection can change, so a download started by finishUpWizard
            // is stopped and the chosen-device flag cleared.
            if (mDownloadManualIntent != null) {
                cancelDownloadIntent();
            }
            mFragmentStack.pop();
            // The new top is the previous step. Its stored step number becomes the progress, so
            // returning to the step with ordinal 3 shows progress 3, and its fragment is rebuilt
            // from the bundle holding the earlier answers.
            Bundle bundle = mFragmentStack.lastElement();
            mProgressBar.setProgress(bundle.getInt(WizardStepFragment.EXTRA.STEP_NUMBER));
            doFragmentTransaction(WizardStepFragment.newInstance(bundle), false);

            // Undoes the slide-down and fade from finishUpWizard by moving back by the current
            // offset and restoring alpha. After a normal step-to-step back the offset is already
            // 0, so nothing visibly moves.
            findViewById(R.id.progressLayout).animate()
                    .translationYBy(-findViewById(R.id.progressLayout).getTranslationY())
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The layout was set to GONE when the hide animation ended, so it is
                            // made visible before it fades in.
                            findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            // Only the first step remains, so the default back closes the wizard.
            super.onBackPressed();
            if (mIsOverlay) {
                overridePendingTransition(R.anim.stay_there, R.anim.slide_out_down);
            }
        }
    }

    @Override
    protected void onStop() {
        // Any exception from stopping the manager is only logged so that super.onStop still runs.
        try {
            mSpiceManager.shouldStop();
        } catch (Exception e) {
            Logger.W(LOG_TAG, e.getMessage(), e);
        }
        super.onStop();
    }

    /**
     * replaceCurrent swaps the visible fragment with a forward slide; otherwise the fragment is
     * added to the container with no animation.
     */
    public void loadFragment(Fragment fragment, boolean replaceCurrent) {
        if (replaceCurrent) {
            doFragmentTransaction(fragment, true);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * forward slides the new fragment in from the right, and backward from the left. The
     * transaction is not put on the fragment back stack because back is handled through
     * mFragmentStack.
     */
    private void doFragmentTransaction(Fragment fragment, boolean forward) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (forward) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        ft.replace(R.id.fragment_container, fragment, "fragment");
        ft.commit();
    }

    private void onNextStep(Bundle bundle, boolean replaceCurrent) {
        // Pushed before loading so the stack top always matches the step on screen.
        mFragmentStack.push(bundle);
        loadFragment(WizardStepFragment.newInstance(bundle), replaceCurrent);
    }

    /**
     * Builds the arguments for the step with the given ordinal, holding every answer given before
     * it. For VOLUME_CONTROL_FUNCTION it adds the earpiece answer, family, model and type; a step
     * reaching default, such as TYPE, gets only its step number.
     */
    private Bundle getWizardBundle(int nr) {
        Bundle bundle = new Bundle();
        WizardStepFragment.Step step = WizardStepFragment.Step.getStepFromOrdinal(nr);
        // cases fall through so the bundle carries every choice made in earlier steps
        switch (step) {
            case MINICONTROL_FUNCTION:
                bundle.putInt(WizardStepFragment.EXTRA.MINI_CONTROL, mDevice.getFeatureMiniControl());
            case MINICONTROL:
                bundle.putInt(WizardStepFragment.EXTRA.PUSH_LONG, mDevice.getFeaturePushLong());
            case LONG_PRESS_FUNCTION:
                bundle.putInt(WizardStepFragment.EXTRA.PUSH_SHORT, mDevice.getFeaturePushShort());
            case SHORT_PRESS_FUNCTION:
                bundle.putInt(WizardStepFragment.EXTRA.BATTERY_DOOR, mDevice.getFeatureSecuredBatteryDoor());
            case BATTERY_DOOR:
                bundle.putInt(WizardStepFragment.EXTRA.LIGHT_INDICATOR, mDevice.getFeatureLightIndicator());
            case LIGHT_INDICATOR:
                bundle.putInt(WizardStepFragment.EXTRA.TRANSPARENT_BUTTON, mDevice.getFeatureTransparentPushButton());
            case TRANSPARENT_PUSH_BUTTON:
                bundle.putInt(WizardStepFragment.EXTRA.PUSH_BUTTON, mDevice.getFeaturePushButton());
            case PUSH_BUTTON:
                bundle.putInt(WizardStepFragment.EXTRA.VOLUME_CONTROL_BUTTON, mDevice.getFeatureVolumeControl());
            case VOLUME_CONTROL:
                bundle.putInt(WizardStepFragment.EXTRA.WAX_PROTECTION, mDevice.getFeatureWaxProtection());
            case WAX_PROTECTION:
                bundle.putInt(WizardStepFragment.EXTRA.MICROPHONE_PROTECTION, mDevice.getFeatureMicrophoneProtection());
            case MICROPHONE:
                bundle.putInt(WizardStepFragment.EXTRA.BATTERY_SIZE, mDevice.getFeatureBatterySize());
            case BATTERY_SIZE:
                bundle.putInt(WizardStepFragment.EXTRA.VOLUME_CONTROL_FUNCTION, mDevice.getFeatureVolumeFunction());
            case VOLUME_CONTROL_FUNCTION:
                bundle.putInt(WizardStepFragment.EXTRA.EARPIECE, mDevice.getFeatureEarpiece());
            case EARPIECE:
                bundle.putString(WizardStepFragment.EXTRA.FAMILY_NAME, mDevice.getFamily());
                bundle.putString(WizardStepFragment.EXTRA.MODEL_NAME, mDevice.getModel());
            case DEVICE:
                bundle.putInt(WizardStepFragment.EXTRA.TYPE_ID,
                        mDevice.getFeatureType());
            default:
                break;
        }
        // Added after the switch so that every bundle carries its step number, including those
        // whose step reaches default.
        bundle.putInt(WizardStepFragment.EXTRA.STEP_NUMBER, step.ordinal());
        return bundle;
    }

    public void setDetailSwitchState(boolean isChecked) {
        mDetailSwitchState = isChecked;
    }

    public boolean getDetailSwitchState() {
        return mDetailSwitchState;
    }

    /**
     * Stores the answer for a step. Every step except DEVICE parses the value as an integer, and a
     * non-numeric value makes Integer.valueOf throw NumberFormatException. DEVICE expects family
     * and model split on a literal pipe, so "A|B" gives family A and model B.
     */
    public void setValue(int stepNumber, String value, boolean toNext) {
        WizardStepFragment.Step step = WizardStepFragment.Step.getStepFromOrdinal(stepNumber);
        Logger.D(LOG_TAG, "setValue", new Pair<String, Object>(step.name(), step.ordinal()), new Pair<String, Object>("value", value));
        switch (step) {
            case MINICONTROL_FUNCTION:
                mDevice.setFeatureMiniControlFunction(Integer.valueOf(value));
                break;
            case MINICONTROL:
                mDevice.setFeatureMiniControl(Integer.valueOf(value));
                break;
            case LONG_PRESS_FUNCTION:
                mDevice.setFeaturePushLong(Integer.valueOf(value));
                break;
            case SHORT_PRESS_FUNCTION:
                mDevice.setFeaturePushShort(Integer.valueOf(value));
                break;
            case BATTERY_DOOR:
                mDevice.setFeatureSecuredBatteryDoor(Integer.valueOf(value));
                break;
            case LIGHT_INDICATOR:
                mDevice.setFeatureLightIndicator(Integer.valueOf(value));
                break;
            case TRANSPARENT_PUSH_BUTTON:
                mDevice.setFeatureTransparentPushButton(Integer.valueOf(value));
                break;
            case PUSH_BUTTON:
                mDevice.setFeaturePushButton(Integer.valueOf(value));
                break;
            case VOLUME_CONTROL:
                mDevice.setFeatureVolumeControl(Integer.valueOf(value));
                break;
            case WAX_PROTECTION:
                mDevice.setFeatureWaxProtection(Integer.valueOf(value));
                break;
            case MICROPHONE:
                mDevice.setFeatureMicrophoneProtection(Integer.valueOf(value));
                break;
            case BATTERY_SIZE:
                mDevice.setFeatureBatterySize(Integer.valueOf(value));
                break;
            case VOLUME_CONTROL_FUNCTION:
                mDevice.setFeatureVolumeFunction(Integer.valueOf(value));
                break;
            case EARPIECE:
                mDevice.setFeatureEarpiece(Integer.valueOf(value));
                break;
            case DEVICE:
                String[] values = value.split("\\|");
                mDevice.setFamily(values[0]);
                mDevice.setModel(values[1]);
                break;
            case TYPE:
                mDevice.setFeatureType(Integer.valueOf(value));
                break;
            default:
                break;
        }
        // Runs even when toNext is false; answering the step with ordinal 2 sets progress 3.
        mProgressBar.setProgress(step.ordinal() + 1);
        // With toNext false the answer is stored and the same step stays on screen.
        if (toNext) {
            if (step.hasNext()) {
                // The next step's bundle is built from all answers so far and shown with a forward
                // slide that replaces the current fragment.
                onNextStep(getWizardBundle(step.getNext().ordinal()), true);
            } else {
                // The done screen has no bundle of its own, so the answered step is pushed once
                // more: back from the done screen pops that copy and shows this step again.
                mFragmentStack.push(mFragmentStack.peek());
                finishUpWizard();
            }
        }
    }

    /**
     * Looks up the one device row matching every collected answer. Integer features are appended
     * directly into the WHERE clause. Family and model are compared against the column expression
     * family, space, model, with the combined value escaped by sqlEscapeString. The whole
     * statement is passed as the selection of a query on the raw-query URI.
     */
    public void finishUpWizard() {
        String type = " WHERE feature_type = " + mDevice.getFeatureType();
        String model = " AND ( family || \" \" || model ) = " + DatabaseUtils.sqlEscapeString(mDevice.getFamily() + " " + mDevice.getModel());
        String earpiece = " AND feature_earpiece  = " + mDevice.getFeatureEarpiece();
        String volumeControlFunction = " AND feature_volume_function = " + mDevice.getFeatureVolumeFunction();
        String batterySize = " AND feature_battery_size = " + mDevice.getFeatureBatterySize();
        String microphoneProtection = " AND feature_microphone_protection = " + mDevice.getFeatureMicrophoneProtection();
        String waxProtection = " AND feature_wax_protection = " + mDevice.getFeatureWaxProtection();
        String volumeControl = " AND feature_volume_control = " + mDevice.getFeatureVolumeControl();
        String pushButton = " AND feature_push_button = " + mDevice.getFeaturePushButton();
        String transparentPushButton = " AND feature_transparent_push_button = " + mDevice.getFeatureTransparentPushButton();
        String lightIndicator = " AND feature_light_indicator = " + mDevice.getFeatureLightIndicator();
        String secureBatteryDoor = " AND feature_secured_battery_door = " + mDevice.getFeatureSecuredBatteryDoor();
        String pushShort = " AND feature_push_short = " + mDevice.getFeaturePushShort();
        String pushLong = " AND feature_push_long = " + mDevice.getFeaturePushLong();
        String miniControlButton = " AND feature_mini_control = " + mDevice.getFeatureMiniControl();
        String miniControlFunction = " AND feature_mini_control_function = " + mDevice.getFeatureMiniControlFunction();
        Cursor c = getContentResolver().query(
                SupportAppContentProvider.CONTENT_URI_RAW_QUERY,
                null, "SELECT * FROM devices" + type + model + earpiece + volumeControlFunction + batterySize + microphoneProtection + waxProtection + volumeControl + pushButton + transparentPushButton + lightIndicator + secureBatteryDoor + pushShort + pushLong + miniControlButton + miniControlFunction, null,
                null);
        // When several rows match, only the first is used.
        if (c.getCount() > 0) {
            c.moveToFirst();
            Device device = new Device(c);
            Logger.D(LOG_TAG, "downloading for: " + device.toString());
            c.close();
            SupportApp.getInstance().saveDeviceInSharedPrefs(device);
            // The image cache is cleared before the new device's image is requested, so the
            // fetched file replaces whatever was cached before.
            SupportApp.getInstance().removeImageCache();
            mSpiceManager.execute(new GallatiaGetManualImages(new Image("myDevice_afl.png", device.getImageUrl())),
                    device.getImageUrl(), -1L, null);
            // Stores the intent in mDownloadManualIntent, which lets back from the done screen
            // stop the download.
            startContentDownload(device.getId());

            // Slides the progress layout down 75dp while fading it out and sets it to GONE at the
            // end; onBackPressed reverses this.
            findViewById(R.id.progressLayout).animate()
                    .translationYBy(Converter.dpToPx(75))
                    .alpha(0.0f)
                    .setDuration(500)
                    .setListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            findViewById(R.id.progressLayout).setVisibility(View.GONE);
                        }
                    }).start();
            // The done screen gets null arguments and replaces the answered step with a forward
            // slide.
            loadFragment(WizardDoneFragment.newInstance(null), true);
        } else {
            c.close();
            Logger.E(LOG_TAG, "finishUpWizard - No result found for device selection", new Pair<String, Object>("Device", mDevice.toString()));
            Toast toast = Toast.makeText(this, "Something went wrong in the selection process", Toast.LENGTH_LONG);
            toast.show();
            toast.show();
            // With no matching row the collected answers are discarded and step 0 replaces the
            // current screen.
            startWizard(true);
        }
    }

    /**
     * Clears the chosen-device flag and the stored manual configuration. It then stops
     * DownloadManualService by its class with a fresh intent and clears the marker, so later back
     * presses skip this step.
     */
    private void cancelDownloadIntent() {
        SupportApp.getInstance().saveInSharedPrefs("hasChosenDevice", false);
        SupportApp.getInstance().removeDeviceManualConfiguration();
        if (mDownloadManualIntent != null) {
            mDownloadManualIntent = new Intent(this, DownloadManualService.class);
            stopService(mDownloadManualIntent);
            mDownloadManualIntent = null;
        }
    }

    /**
     * Marks a device as chosen with content not yet downloaded, then starts the manual download
     * service with the device id passed as a string.
     */
    private void startContentDownload(int deviceId) {
        SupportApp.getInstance().saveInSharedPrefs("hasChosenDevice", true);
        SupportApp.getInstance().saveInSharedPrefs("hasContentDownloaded", false);
        mDownloadManualIntent = new Intent(this, DownloadManualService.class);
        mDownloadManualIntent.putExtra("activity_name", "WizardActivity");
        mDownloadManualIntent.putExtra("download_manual", true);
        mDownloadManualIntent.putExtra("extra_device_id", String.valueOf(deviceId));
        startService(mDownloadManualIntent);
    }

    /**
     * NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in the task, so back from
     * home cannot return to the wizard.
     */
    public void goToHome() {
        Intent intent = new Intent(WizardActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * OPEN_AS_OVERLAY is the launch extra that shows the close button and makes leaving slide the
     * wizard down.
     */
    public static final class EXTRA {
        public static String OPEN_AS_OVERLAY = "OPEN_AS_OVERLAY";
    }
}
