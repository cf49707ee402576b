/*
 * Runs one page of a device setup wizard, showing the options for the current question as a list
 * and passing the chosen value to the hosting WizardActivity. Each Step constant holds an SQL
 * template, a view type, a title and an optional skip row. onCreate starts a loader keyed by the
 * step's ordinal, and onCreateLoader fills that step's template with the answers of all earlier
 * steps, read from the fragment's argument bundle. onLoadFinished then takes one of three paths:
 * it lists the options, or it answers a one-option step itself and loads the next step in the same
 * fragment, or it restarts the wizard when there are no rows. Answers chosen automatically are
 * written back into the argument bundle so that later queries can read them. The detail switch
 * state is read from and written to the activity, and on API 21+ the header's elevation follows
 * the list's scroll distance.
 */
package com.gallatia.support.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatia.support.R;
import com.gallatia.support.SupportApp;
import com.gallatia.support.activity.WizardActivity;
import com.gallatia.support.bo.Device;
import com.gallatia.support.bo.wizard.WizardStep;
import com.gallatia.support.db.SupportAppContentProvider;
import com.gallatia.support.db.util.LazyCursorWrapper;
import com.gallatia.support.db.util.LazyWrappedCursorLoader;
import com.gallatia.support.util.Converter;
import com.gallatia.support.util.Logger;
import com.gallatia.support.view.EmptyRecyclerView;
import com.gallatia.support.view.adapter.WizardRecycleViewAdapter;
import com.gallatia.support.view.recyclerview.DividerItemDecoration;
import com.gallatia.support.view.recyclerview.ItemClickSupport;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * One object acts as the detail switch listener, the loader callbacks and the row click listener,
 * so every user action and every query result ends in a method of this class.
 */
public class WizardStepFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<LazyCursorWrapper>, ItemClickSupport.OnItemClickListener {

    private static String LOG_TAG = "WizardStepFragment";

    /**
     * Zero serves two roles: it stands for "no string resource" in detailInfoResId, and it is the
     * fallback of getIntFromArguments, so a bundle without STEP_NUMBER opens the TYPE step.
     */
    private static final int DEFAULT_VALUE = 0;
    public static final int NO_RESOURCE = DEFAULT_VALUE;
    /**
     * With the detail switch on, an image-row step shows each option's picture, and a
     * detail-header step shows its detail text and a picture above the options.
     */
    public static final int VIEWTYPE_IMAGE_ROWS = 1;
    public static final int VIEWTYPE_DETAIL_HEADER = 2;

    private static final boolean SHOW_VALUES = false;

    /**
     * When true, a step whose query returns exactly one row is answered without showing it; when
     * false, a single row falls through to the error branch in onLoadFinished.
     */
    private static final boolean SKIPPING_ENABLED = true;
    /**
     * onLoadFinished lists the options only when the row count is greater than this value, which
     * means two or more rows; exactly one row is the auto-select case.
     */
    private int SKIP_THRESHOLD() {
        return 1;
    }

    /**
     * Declaration order is part of the logic. The ordinal is the loader id, the STEP_NUMBER value,
     * the index passed to setValue and to the Device name lookups, and the source of getNext. Each
     * step's query also filters on the answers of every step before it, so reordering or inserting
     * constants changes which arguments each query needs.
     */
    public enum Step {
        /**
         * The five-argument form used here creates no skip row; the trailing DEFAULT_VALUE fills
         * the detail text slot.
         */
        TYPE("Setup - device type",
                QUERY.STEP1,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_type, DEFAULT_VALUE),
        DEVICE("Setup - device list",
                QUERY.STEP2,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_device, DEFAULT_VALUE),
        EARPIECE("Setup - earpiece selection",
                QUERY.STEP3,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_earpiece, DEFAULT_VALUE),
        /**
         * This step has detail text but, with five arguments, no skip row.
         */
        VOLUME_CONTROL_FUNCTION("Setup - volume control function selection",
                QUERY.STEP4,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_volume_control_function, R.string.volume_detailed_information),
        BATTERY_SIZE("Setup - battery size selection",
                QUERY.STEP5,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_battery_size, DEFAULT_VALUE),
        /**
         * The sixth argument selects the skip-row constructor; clicking the skip row passes 2 as
         * this step's value.
         */
        MICROPHONE("Setup - microphone selection",
                QUERY.STEP6,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_microphone_protection, DEFAULT_VALUE, 2),
        WAX_PROTECTION("Setup - wax protection selection",
                QUERY.STEP7,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_wax_protection, DEFAULT_VALUE),
        VOLUME_CONTROL("Setup - volume control selection",
                QUERY.STEP8,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_volume_control, DEFAULT_VALUE),
        PUSH_BUTTON("Setup - push button selection",
                QUERY.STEP9,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_push_button, DEFAULT_VALUE),
        /**
         * The six arguments here are a title, a detail resource of 0 and a skip value of 0, so
         * this step gets a skip row but no detail text.
         */
        TRANSPARENT_PUSH_BUTTON("Setup - transparent push button selection",
                QUERY.STEP10,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_transparent_push_button, DEFAULT_VALUE, 0),
        /**
         * With six arguments, the trailing DEFAULT_VALUE is a skip value of 0, not a resource id,
         * so this step shows a skip row.
         */
        LIGHT_INDICATOR("Setup - light indicator selection",
                QUERY.STEP11,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_light_indicator, R.string.light_indicator_detailed_information, DEFAULT_VALUE),
        /**
         * The skip row passes 0 as the battery door value.
         */
        BATTERY_DOOR("Setup - battery door selection",
                QUERY.STEP12,
                VIEWTYPE_IMAGE_ROWS, R.string.wizard_step_battery_door, DEFAULT_VALUE, 0),
        /**
         * The trailing DEFAULT_VALUE is the skip value; the same six-argument pattern applies to
         * LONG_PRESS_FUNCTION and MINICONTROL_FUNCTION.
         */
        SHORT_PRESS_FUNCTION("Setup - short press selection",
                QUERY.STEP13,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_function_short_press, R.string.function_short_press_detailed_information, DEFAULT_VALUE),
        LONG_PRESS_FUNCTION("Setup - long press selection",
                QUERY.STEP14,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_function_long_press, R.string.function_long_press_detailed_information, DEFAULT_VALUE),
        /**
         * With only five arguments, this detail-header step has no skip row, unlike the steps
         * around it.
         */
        MINICONTROL("Setup - minicontrol selection",
                QUERY.STEP15,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_mini_control, R.string.mini_control_detailed_information),
        MINICONTROL_FUNCTION("Setup - minicontrol function selection",
                QUERY.STEP16,
                VIEWTYPE_DETAIL_HEADER, R.string.wizard_step_mini_control_function, R.string.mini_control_function_detailed_information, DEFAULT_VALUE);


        /**
         * Sent as the screen name when the option list is shown; steps that are answered
         * automatically log nothing.
         */
        protected final String analyticsTitle;
        /**
         * A String.format template with positional %n$s slots, filled in by onCreateLoader.
         */
        protected final String query;
        public final @StringRes int titleResId;
        public final @StringRes int detailInfoResId;
        /**
         * Holds VIEWTYPE_IMAGE_ROWS or VIEWTYPE_DETAIL_HEADER.
         */
        public final int type;
        public final boolean hasSkipButton;
        /**
         * Set to -1 when hasSkipButton is false; it is read only when hasSkipButton is true.
         */
        public final int skipButtonValue;


        /**
         * Builds a step with no skip row.
         */
        Step(String analyticsTitle, String query, int viewType, @StringRes int titleResId, @StringRes int detailInfoResId) {
            this.analyticsTitle = analyticsTitle;
            this.query = query;
            this.titleResId = titleResId;
            this.detailInfoResId = detailInfoResId;
            this.type = viewType;
            this.hasSkipButton = false;
            this.skipButtonValue = -1;
        }

        /**
         * Builds a step whose list ends with a skip row carrying skipButtonValue.
         */
        Step(String analyticsTitle, String query, int viewType, @StringRes int titleResId, @StringRes int detailInfoResId, int skipButtonValue) {
            this.analyticsTitle = analyticsTitle;
            this.query = query;
            this.titleResId = titleResId;
            this.detailInfoResId = detailInfoResId;
            this.type = viewType;
            this.hasSkipButton = true;
            this.skipButtonValue = skipButtonValue;
        }

        /**
         * No bounds check is made, so callers must test hasNext first; on MINICONTROL_FUNCTION
         * this would throw ArrayIndexOutOfBoundsException.
         */
        public Step getNext() {
            return values()[this.ordinal() + 1];
        }

        /**
         * False only for the last constant, MINICONTROL_FUNCTION.
         */
        public boolean hasNext() {
            return this.ordinal() + 1 < values().length;
        }

        /**
         * The ordinal must lie between 0 and 15; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Step getStepFromOrdinal(int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * In every template after STEP1, %1$s is the type id, %2$s the family and %3$s the model. From
     * %4$s on come the earlier feature answers in step order. Numeric slots sit unquoted in the
     * SQL, while family and model are joined inside one quoted string and compared against family
     * || " " || model. Each query groups by value, so each distinct option appears once.
     */
    private static final class QUERY {
        /**
         * These are the column aliases that onLoadFinished reads by name. STEP2 is the only query
         * that also returns row_title, and its value has the form family|model, which the
         * auto-select branch splits on the pipe.
         */
        static final class FIELD {
            static final String VALUE = "value";
            static final String IMAGE_URL = "image_url";
            static final String ROW_TITLE = "row_title";
        }
        private static final String GROUP_AND_ORDER_BY_VALUE = "GROUP BY value ORDER BY value ";

        // STEP 1
        // TYPE is aggregated from DEVICES
        static final String STEP1 = "SELECT feature_type AS value, feature_type_image AS image_url FROM devices GROUP BY value ORDER BY value ";

        // STEP 2
        // DEVICE is aggregated from DEVICES, per TYPE
        static final String STEP2 = "SELECT ( family || \"|\" || model ) AS value , image_url, ( family || \" \" || model ) AS row_title FROM devices WHERE feature_type = %1$s GROUP BY value ORDER BY device_id ";

        // STEP 3
        // EARPIECE is aggregated from DEVICES, per TYPE and per DEVICE
        static final String STEP3 = "SELECT feature_earpiece AS value, feature_earpiece_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s' GROUP BY value ORDER BY value ";

        // STEP 4
        //VOLUME_FUNCTION is aggregated from DEVICES, per TYPE, per DEVICE and per EARPIECE
        static final String STEP4 = "SELECT feature_volume_function AS value, feature_volume_function_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece = %4$s GROUP BY value ORDER BY value ";


        // STEP 5
        // BATTERY_SIZE is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE and per VOLUME FUNCTION
        static final String STEP5 = "SELECT feature_battery_size AS value, feature_battery_size_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s GROUP BY value ORDER BY value ";


        // STEP 6
        // MICROPHONE is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE, per VOLUME FUNCTION
        //  and per BATTERY SIZE
        static final String STEP6 = "SELECT feature_microphone_protection AS value, feature_microphone_protection_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s GROUP BY value ORDER BY value ";

        // STEP 7
        // WAX_PROTECTION is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE, per VOLUME FUNCTION
        //  and per BATTERY SIZE and per MICROPHONE PROTECTION
        static final String STEP7 = "SELECT feature_wax_protection AS value, feature_wax_protection_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s GROUP BY value ORDER BY value ";

        // STEP 8
        // VOLUME_CONTROL is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE, per VOLUME FUNCTION
        //  and per BATTERY SIZE, per MICROPHONE PROTECTION and per WAX PROTECTION
        static final String STEP8 = "SELECT feature_volume_control AS value, feature_volume_control_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s GROUP BY value ORDER BY value ";

        // STEP 9
        // PUSH_BUTTON is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE, per VOLUME FUNCTION
        //  and per BATTERY SIZE, per MICROPHONE PROTECTION, per WAX PROTECTION and per VOLUME CONTROL
        static final String STEP9 = "SELECT feature_push_button AS value, feature_push_button_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s GROUP BY value ORDER BY value ";

        // STEP 10
        // TRANSPARENT_PUSH_BUTTON is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE, per VOLUME FUNCTION
        //  and per BATTERY SIZE, per MICROPHONE PROTECTION, per WAX PROTECTION, per VOLUME CONTROL and per PUSH BUTTON
        static final String STEP10 = "SELECT feature_transparent_push_button AS value, feature_transparent_push_button_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s  AND feature_push_button = %10$s GROUP BY value ORDER BY value ";

        // STEP 11
        // LIGHT_INDICATOR is aggregated from DEVICES, per TYPE, per DEVICE, per EARPIECE, per VOLUME FUNCTION
        //  and per BATTERY SIZE, per MICROPHONE PROTECTION, per WAX PROTECTION, per VOLUME CONTROL, per PUSH BUTTON
        //  and per TRANSPARENT PUSH BUTTON
        static final String STEP11 = "SELECT feature_light_indicator AS value, feature_light_indicator_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s AND feature_push_button = %10$s AND feature_transparent_push_button = %11$s GROUP BY value ORDER BY value ";

        // STEP 12
        static final String STEP12 = "SELECT feature_secured_battery_door AS value, feature_secured_battery_door_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s AND feature_push_button = %10$s AND feature_transparent_push_button = %11$s AND feature_light_indicator = %12$s GROUP BY value ORDER BY value ";

        // STEP 13
        static final String STEP13 = "SELECT feature_push_short AS value, feature_push_short_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s AND feature_push_button = %10$s AND feature_transparent_push_button = %11$s AND feature_light_indicator = %12$s AND feature_secured_battery_door = %13$s GROUP BY value ORDER BY value ";

        // STEP 14
        static final String STEP14 = "SELECT feature_push_long AS value, feature_push_long_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s AND feature_push_button = %10$s AND feature_transparent_push_button = %11$s AND feature_light_indicator = %12$s AND feature_secured_battery_door = %13$s AND feature_push_short = %14$s GROUP BY value ORDER BY value ";

        // STEP 15
        static final String STEP15 = "SELECT feature_mini_control AS value, feature_mini_control_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s AND feature_push_button = %10$s AND feature_transparent_push_button = %11$s AND feature_light_indicator = %12$s AND feature_secured_battery_door = %13$s AND feature_push_short = %14$s AND feature_push_long = %15$s GROUP BY value ORDER BY value ";

        // STEP 16
        static final String STEP16 = "SELECT feature_mini_control_function AS value, feature_mini_control_function_image AS image_url FROM devices WHERE feature_type = %1$s AND ( family || \" \" || model ) = '%2$s %3$s'  AND feature_earpiece  = %4$s  AND feature_volume_function = %5$s AND feature_battery_size = %6$s AND feature_microphone_protection = %7$s AND feature_wax_protection = %8$s AND feature_volume_control = %9$s AND feature_push_button = %10$s AND feature_transparent_push_button = %11$s AND feature_light_indicator = %12$s AND feature_secured_battery_door = %13$s AND feature_push_short = %14$s AND feature_push_long = %15$s AND feature_mini_control = %16$s GROUP BY value ORDER BY value ";
    }

    /**
     * These are the keys of the fragment's argument bundle. FAMILY_NAME and MODEL_NAME hold
     * strings; every other key, STEP_NUMBER included, holds an int.
     */
    public final static class EXTRA {
        public static String STEP_NUMBER = "STEP_NUMBER";
        public static String TYPE_ID = "TYPE_ID";
        public static String FAMILY_NAME = "FAMILY_NAME";
        public static String MODEL_NAME = "MODEL_NAME";
        public static String EARPIECE = "EARPIECE";
        public static String VOLUME_CONTROL_FUNCTION = "VOLUME_CONTROL_FUNCTION";
        public static String BATTERY_SIZE = "BATTERY_SIZE";
        public static String MICROPHONE_PROTECTION = "MICROPHONE_PROTECTION";
        public static String WAX_PROTECTION = "WAX_PROTECTION";
        public static String VOLUME_CONTROL_BUTTON = "VOLUME_CONTROL_BUTTON";
        public static String PUSH_BUTTON = "PUSH_BUTTON";
        public static String TRANSPARENT_BUTTON = "TRANSPARENT_BUTTON";
        public static String LIGHT_INDICATOR = "LIGHT_INDICATOR";
        public static String BATTERY_DOOR = "BATTERY_DOOR";
        public static String PUSH_SHORT = "PUSH_SHORT";
        public static String PUSH_LONG = "PUSH_LONG";
        public static String MINI_CONTROL = "MINI_CONTROL";
        public static String MINI_CONTROL_FUNCTION = "MINI_CONTROL_FUNCTION";
    }

    /**
     * The running sum of vertical scroll dy since the view was created or the detail switch was
     * last turned off. It can become negative after scrolling back up, and setElevationOffset
     * clamps it.
     */
    private int mScrollOffset;

    private EmptyRecyclerView mRecyclerView;
    /**
     * Starts at STEP_NUMBER, then moves forward each time onLoadFinished answers a one-option
     * step, so it can end up past the step this fragment was created for.
     */
    private Step mCurrentStep;
    private TextView mTitleText;
    /**
     * The header view whose elevation follows scrolling and drops when the detail switch is turned
     * off.
     */
    private View mContainer;

    /**
     * Takes the caller's bundle as the fragment's arguments; those arguments then serve as the
     * only store for earlier answers.
     */
    public static WizardStepFragment newInstance(@Nullable Bundle args) {
        WizardStepFragment fragment = new WizardStepFragment();
        // Replacing null here lets the argument helpers call getArguments() without a null check;
        // the bundle must be writable, since auto-selected steps put their values into it.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing STEP_NUMBER gives 0, which is TYPE.
        mCurrentStep = Step.getStepFromOrdinal(getIntFromArguments(EXTRA.STEP_NUMBER));
        Logger.D(LOG_TAG, "onCreate for wizardstep " + mCurrentStep.name());

        // The fragment's own LoaderManager delivers only while this step is shown and drops its
        // loaders when the step is left. Because initLoader reuses a live loader with the same id,
        // onLoadFinished destroys each loader when done.
        getLoaderManager().initLoader(mCurrentStep.ordinal(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fg_wizard_step, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.D(LOG_TAG, "onViewCreated for wizardstep " + mCurrentStep.name() + " #" + mCurrentStep.ordinal());

        mContainer = view.findViewById(R.id.header);

        // fill in title
        mTitleText = (TextView) view.findViewById(R.id.title);
        setStepTitle(getString(mCurrentStep.titleResId));

        // detail setting
        SwitchCompat detailSwitch = (SwitchCompat) view.findViewById(R.id.detailSwitch);
        // The switch is set before its listener is attached, so this initial state does not
        // trigger onCheckedChanged. It comes from the activity, or is false when the host is not a
        // WizardActivity.
        detailSwitch.setChecked(isDetailSwitchEnabled());
        detailSwitch.setOnCheckedChangeListener(this);

        // recycler view
        mRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        // Options are shown as a vertical list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The loading view stays visible until onLoadFinished shows a list. During auto-selected
        // steps it stays up while the next step's loader runs.
        mRecyclerView.setLoadingVisibility(View.VISIBLE);

        // add scroll movement listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View shadow = view.findViewById(R.id.shadow);
            shadow.setVisibility(View.GONE);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is positive when scrolling down the list, so the sum grows as content
                    // moves up.
                    mScrollOffset += dy;
                    setElevationOffset(mScrollOffset);
                }
            });
        }
        // Row taps are routed to onItemClick.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.list_divider), DividerItemDecoration.VERTICAL));
    }

    private void setElevationOffset(int offset) {
        // Capped so elevation stops growing after 240 px of scroll. Scrolling back up past the
        // last reset counts as no scroll.
        if (offset > 240) {
            offset = 240;
        } else if (offset < 0) {
            offset = 0;
        }
        // offset / 48 is integer division, so elevation rises in whole steps every 48 px. An
        // offset of 0 to 47 gives 0.2, 100 gives 2.2, and the 240 cap gives 5.2. These dp values
        // are converted to pixels for setElevation.
        float elevation = 0.2f + (offset / 48);

        // Call only on API 21+; both callers sit behind the LOLLIPOP check. The translationZ left
        // by switching the detail off is cleared, so the header's z is this elevation again.
        mContainer.setTranslationZ(0);
        mContainer.setElevation(Converter.dpToPx(elevation));
    }

    /**
     * Used at view creation and again when a list finishes loading, because auto-selected steps
     * can change which step is being shown.
     */
    public void setStepTitle(String title) {
        mTitleText.setText(title);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Position 0 is never taken as a choice; only taps on later rows pass a value on.
        if (position != 0) {
            WizardRecycleViewAdapter adapter = (WizardRecycleViewAdapter) parent.getAdapter();
            WizardStep.ChoiceItem item = adapter.getItem(position);
            if (getActivity() instanceof WizardActivity) {
                Logger.D(LOG_TAG, "onItemClick", new Pair<String, Object>("position", position), new Pair<String, Object>("value", item.getValue()));
                ((WizardActivity) getActivity()).setValue(mCurrentStep.ordinal(), item.getValue(), true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The activity keeps the state, and the next step's switch is set from
        // getDetailSwitchState in onViewCreated.
        if (getActivity() instanceof WizardActivity) {
            ((WizardActivity) getActivity()).setDetailSwitchState(isChecked);
        }

        WizardRecycleViewAdapter adapter = (WizardRecycleViewAdapter) mRecyclerView.getAdapter();
        // The adapter is null until the first list of this fragment has loaded.
        if (adapter != null) {
            adapter.onDetailChanged(isChecked);
        }
        // Turning the switch off resets the scroll sum and, over 500 ms, lowers the header's z by
        // its current elevation, which brings it to zero. Turning the switch on leaves the header
        // as it is.
        if (!isChecked) {
            mScrollOffset = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mContainer.animate().zBy(-mContainer.getElevation()).setDuration(500).start();
            }
        }
    }

    @Override
    public Loader<LazyCursorWrapper> onCreateLoader(int id, Bundle args) {
        // The id is the step ordinal given to initLoader, either in onCreate or in onLoadFinished
        // after an auto-select.
        Step step = Step.values()[id];
        Logger.D(LOG_TAG, "onCreateLoader for step " + step.name() + " #" + step.ordinal());
        String query = null;
        // Each case adds values with addFirst, last placeholder first, so the deque runs from %1$s
        // upward. For EARPIECE, adding model, then family, then type gives [type, family, model],
        // which maps to %1$s, %2$s and %3$s. A missing int becomes "-1" and a missing string
        // becomes "X".
        ArrayDeque<String> values = new ArrayDeque<>();
        switch (step) {
            // STEP1 has no placeholders, so formatting it with no values leaves the SQL unchanged.
            case TYPE:  // get types
                break;
            // This sets only %1$s. If TYPE was auto-selected earlier, its id is already in the
            // arguments.
            case DEVICE: // get devices of selected type
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case EARPIECE:  // get earpieces of this family
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case VOLUME_CONTROL_FUNCTION:
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case BATTERY_SIZE:
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case MICROPHONE:
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case WAX_PROTECTION:
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case VOLUME_CONTROL:
                // This value fills %8$s. The rest of the chain follows the same rule: each step
                // adds the answer of the step just before it in front of the previous step's list.
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION));
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case PUSH_BUTTON:
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case TRANSPARENT_PUSH_BUTTON:
                // For TRANSPARENT_PUSH_BUTTON, the deque ends up with ten values, matching %1$s to
                // %10$s in STEP10.
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case LIGHT_INDICATOR:
                values.addFirst(getIntAsStringFromArguments(EXTRA.TRANSPARENT_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON)); // %9$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case BATTERY_DOOR:
                values.addFirst(getIntAsStringFromArguments(EXTRA.LIGHT_INDICATOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.TRANSPARENT_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON)); // %9$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case SHORT_PRESS_FUNCTION:
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_DOOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.LIGHT_INDICATOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.TRANSPARENT_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON)); // %9$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case LONG_PRESS_FUNCTION:
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_SHORT));
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_DOOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.LIGHT_INDICATOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.TRANSPARENT_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON)); // %9$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case MINICONTROL:
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_LONG));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_SHORT));
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_DOOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.LIGHT_INDICATOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.TRANSPARENT_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON)); // %9$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
            case MINICONTROL_FUNCTION:
                // This is the longest chain: sixteen values for %1$s to %16$s. MINI_CONTROL is
                // last because it is the answer of the step just before MINICONTROL_FUNCTION.
                values.addFirst(getIntAsStringFromArguments(EXTRA.MINI_CONTROL));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_LONG));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_SHORT));
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_DOOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.LIGHT_INDICATOR));
                values.addFirst(getIntAsStringFromArguments(EXTRA.TRANSPARENT_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.PUSH_BUTTON));
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_BUTTON)); // %9$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.WAX_PROTECTION)); // %8$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.MICROPHONE_PROTECTION)); // %7$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.BATTERY_SIZE)); // %6$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.VOLUME_CONTROL_FUNCTION)); // %5$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.EARPIECE)); // %4$s
                values.addFirst(getStringFromArguments(EXTRA.MODEL_NAME)); // %3$s
                values.addFirst(getStringFromArguments(EXTRA.FAMILY_NAME)); // %2$s
                values.addFirst(getIntAsStringFromArguments(EXTRA.TYPE_ID));
                break;
        }

        // Each %n$s takes the n-th format argument, so the order built above must match the
        // template exactly. Extra arguments would be ignored, but missing ones would make
        // String.format throw.
        query = String.format(step.query, Converter.toPrimitiveStringArray(values));
        Logger.D(LOG_TAG, "Now Querying { " + query + " }");
        // The finished SQL goes to the content provider's raw-query URI, with no projection and no
        // separate arguments.
        return new LazyWrappedCursorLoader(getActivity(), SupportAppContentProvider.CONTENT_URI_RAW_QUERY, null, query, null, null);
    }

    @Override
    public void onLoadFinished(Loader<LazyCursorWrapper> loader, LazyCursorWrapper cursor) {
        // After auto-selection this step can differ from STEP_NUMBER, but it always equals
        // mCurrentStep.
        Step step = Step.values()[loader.getId()];
        Logger.D(LOG_TAG, "onLoadFinished for step " + step.name() + " #" + step.ordinal());
        ArrayList<WizardStep.ChoiceItem> data = new ArrayList<>();
        // Two or more rows show the list, exactly one row is answered automatically, and zero rows
        // restart the wizard.
        if (cursor.getCount() > SKIP_THRESHOLD()) {
            String value, imgUrl, rowTitle, detailedTitle;
            while (cursor.moveToNext()) {
                // Columns are read by alias name; the names must match QUERY.FIELD.
                value = cursor.getString(QUERY.FIELD.VALUE);
                imgUrl = cursor.getString(QUERY.FIELD.IMAGE_URL);
                // Device rows carry their own display title. For every other step, the value must
                // be an integer string, because Integer.valueOf is applied to it; a non-numeric or
                // null value throws NumberFormatException.
                if (step == Step.DEVICE) {
                    rowTitle = cursor.getString(QUERY.FIELD.ROW_TITLE);
                    data.add(new WizardStep.ChoiceItem(rowTitle, imgUrl, value));
                } else {
                    rowTitle = Device.getFeatureName(getContext(), step.ordinal(), Integer.valueOf(value));
                    detailedTitle = Device.getFeatureNameDetailed(getContext(), step.ordinal(), Integer.valueOf(value));
                    data.add(new WizardStep.ChoiceItem(rowTitle, detailedTitle, imgUrl, value));
                }
            }

            // Skip button
            if (step.hasSkipButton && cursor.getCount() > 1) {
                rowTitle = getActivity().getString(R.string.btn_skip);
                data.add(new WizardStep.ChoiceItem(rowTitle, "", step.skipButtonValue));
            }

            // The title is set again here because mCurrentStep may have moved past the step that
            // was titled in onViewCreated.
            setStepTitle(getString(mCurrentStep.titleResId));
            // A screen view is logged only for steps the user actually sees.
            SupportApp.getInstance().getGoogleAnalytics().logScreenView(step.analyticsTitle);

            mRecyclerView.setLoadingVisibility(View.GONE);
            // A new adapter is built on each load, starting with the switch state held by the
            // activity. It holds values copied out of the cursor, not the cursor itself.
            mRecyclerView.setAdapter(new WizardRecycleViewAdapter(new WizardStep(step, data), isDetailSwitchEnabled()));
        } else if (cursor.getCount() == 1 && SKIPPING_ENABLED){
            Logger.I(LOG_TAG, "Skipping step " + step.name() + "#" + step.ordinal());
            cursor.moveToFirst();
            String value = cursor.getString(QUERY.FIELD.VALUE);
            switch(step) {
                case TYPE:
                    putInToArguments(EXTRA.TYPE_ID, Integer.valueOf(value));
                    break;
                case EARPIECE:
                    putInToArguments(EXTRA.EARPIECE, Integer.valueOf(value));
                    break;
                case VOLUME_CONTROL_FUNCTION:
                    putInToArguments(EXTRA.VOLUME_CONTROL_FUNCTION, Integer.valueOf(value));
                    break;
                case BATTERY_SIZE:
                    putInToArguments(EXTRA.BATTERY_SIZE, Integer.valueOf(value));
                    break;
                case MICROPHONE:
                    putInToArguments(EXTRA.MICROPHONE_PROTECTION, Integer.valueOf(value));
                    break;
                case WAX_PROTECTION:
                    putInToArguments(EXTRA.WAX_PROTECTION, Integer.valueOf(value));
                    break;
                case VOLUME_CONTROL:
                    putInToArguments(EXTRA.VOLUME_CONTROL_BUTTON, Integer.valueOf(value));
                    break;
                case PUSH_BUTTON:
                    putInToArguments(EXTRA.PUSH_BUTTON, Integer.valueOf(value));
                    break;
                case TRANSPARENT_PUSH_BUTTON:
                    putInToArguments(EXTRA.TRANSPARENT_BUTTON, Integer.valueOf(value));
                    break;
                case LIGHT_INDICATOR:
                    putInToArguments(EXTRA.LIGHT_INDICATOR, Integer.valueOf(value));
                    break;
                case BATTERY_DOOR:
                    putInToArguments(EXTRA.BATTERY_DOOR, Integer.valueOf(value));
                    break;
                case SHORT_PRESS_FUNCTION:
                    putInToArguments(EXTRA.PUSH_SHORT, Integer.valueOf(value));
                    break;
                case LONG_PRESS_FUNCTION:
                    putInToArguments(EXTRA.PUSH_LONG, Integer.valueOf(value));
                    break;
                case MINICONTROL:
                    putInToArguments(EXTRA.MINI_CONTROL, Integer.valueOf(value));
                    break;
                case MINICONTROL_FUNCTION:
                    putInToArguments(EXTRA.MINI_CONTROL_FUNCTION, Integer.valueOf(value));
                    break;
                // A device value has the form family|model, as built by STEP2. For example, "A|B"
                // stores FAMILY_NAME "A" and MODEL_NAME "B". The regex escapes the pipe because
                // split takes a pattern.
                case DEVICE:
                    String[] values = value.split("\\|");

                    putInToArguments(EXTRA.FAMILY_NAME, values[0]);
                    putInToArguments(EXTRA.MODEL_NAME, values[1]);
                    break;
                // Every one of the sixteen constants has a case above, so this branch is reached
                // only if a step is added without one. It returns before destroyLoader runs.
                default:
                    Logger.W(LOG_TAG, "unknown step in, please check out what went wrong, this should not be tiggered");
                    return;
            }

            ((WizardActivity) getActivity()).setValue(step.ordinal(), value, false);

            // launch next step
            if (step.hasNext()) {
                // The same fragment moves on to the next step. Its loader has a new id, so
                // initLoader starts a fresh query that now sees the value just stored in the
                // arguments.
                mCurrentStep = step.getNext();
                getLoaderManager().initLoader(mCurrentStep.ordinal(), null, this);
            } else { // end of the list
                // The Handler belongs to the main thread's looper, so finishUpWizard runs on a
                // later pass, after this callback and destroyLoader have returned.
                new FinishUpHandler((WizardActivity) getActivity()).sendEmptyMessage(FinishUpHandler.FINISH_UP);
            }
        } else {
            // Reached with zero rows, or with one row when skipping is disabled.
            Toast toast = Toast.makeText(getContext(), "Something went wrong in the selection process", Toast.LENGTH_LONG);
            toast.show();
            toast.show();
            // The log includes the whole argument bundle, so it shows which earlier answers led to
            // an empty result.
            Logger.E(LOG_TAG, "No data for step " + step.name() + "(" + step.ordinal() + ") " + getArguments().toString());
            new FinishUpHandler((WizardActivity) getActivity()).sendEmptyMessage(FinishUpHandler.RESTART);

        }
        // In the auto-select branch the next loader has already started under a different id, so
        // only the finished loader is dropped.
        getLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Handler that restarts or finishes the wizard
     */
    private class FinishUpHandler extends Handler {

        /**
         * These are the two message codes handleMessage acts on; any other code does nothing.
         */
        static final int RESTART = 0;
        static final int FINISH_UP = 2;

        /**
         * Holds the activity that was current when the message was sent, so the call happens even
         * if the fragment has been detached by the time the message runs.
         */
        final WizardActivity parentActivity;

        public FinishUpHandler(WizardActivity activity) {
            this.parentActivity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            // RESTART calls startWizard(true), and FINISH_UP calls finishUpWizard.
            if (msg.what == RESTART) {
                parentActivity.startWizard(true);
            } else if (msg.what == FINISH_UP) {
                parentActivity.finishUpWizard();
            }
        }
    }

    /**
     * Nothing needs releasing here, because the adapter keeps only values copied from the cursor.
     */
    @Override
    public void onLoaderReset(Loader<LazyCursorWrapper> loader) {

    }

    private String getStringFromArguments(String ext) {
        // A missing family or model becomes "X" inside the quoted comparison of the SQL.
        return getArguments().getString(ext, "X");
    }

    private int getIntFromArguments(String ext) {
        // Used only for STEP_NUMBER, where a missing key gives 0, which is TYPE.
        return getArguments().getInt(ext, DEFAULT_VALUE);
    }

    private String getIntAsStringFromArguments(String ext) {
        // A missing answer becomes the string "-1" and is placed unquoted into the SQL.
        return String.valueOf(getArguments().getInt(ext, -1));
    }

    /**
     * Writes into the same bundle the getters read. Fragment arguments are kept when a fragment is
     * recreated, so automatic answers stay with it.
     */
    private void putInToArguments(String id, String value) {
        Logger.D(LOG_TAG, "putInToArguments", new Pair<String, Object>(id, value));
        getArguments().putString(id, value);
    }

    /**
     * The int form is used for every feature answer and for TYPE_ID; the getters read these keys
     * with getInt.
     */
    private void putInToArguments(String id, int value) {
        Logger.D(LOG_TAG, "putInToArguments", new Pair<String, Object>(id, value));
        getArguments().putInt(id, value);
    }

    /**
     * Returns false when the host is not a WizardActivity, so the switch then starts off and
     * adapters start without detail.
     */
    private boolean isDetailSwitchEnabled() {
        if (getActivity() instanceof WizardActivity) {
            Logger.D(LOG_TAG, "getDetailSwitchState from getActivity");
            return ((WizardActivity) getActivity()).getDetailSwitchState();
        } else {
            Logger.D(LOG_TAG, "getActivity not instance of WizardActivity");
            return false;
        }
    }
}
