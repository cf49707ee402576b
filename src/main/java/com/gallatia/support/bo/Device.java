/*
 * Holds one device-model record: local and CMS ids, family, model, an image string, fifteen coded
 * feature values each paired with an image string, and created/updated strings. It converts the
 * record between three forms: a database row read through LazyCursorWrapper, ContentValues written
 * back under the same column names, and JSON through the Gson @SerializedName keys. Feature values
 * are small ints grouped in the nested FEATURES classes. Static lookups turn a code into a
 * localized string resource and return the empty string for any code they do not list, and the
 * instance name methods pass the device's own field to them. getFeatureName and
 * getFeatureNameDetailed pick the lookup from a WizardStepFragment.Step resolved from an ordinal,
 * so a code can be labeled for a wizard question without holding a Device.
 */
package com.gallatia.support.bo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.gallatia.support.R;
import com.gallatia.support.db.util.LazyCursorWrapper;
import com.gallatia.support.fragment.WizardStepFragment;
import com.gallatia.support.util.Logger;

import java.util.ArrayList;

/**
 * Mutable bean with a public no-argument constructor and a plain setter for every field, so Gson,
 * the cursor constructor or callers can fill it one field at a time. Setters store what they are
 * given and perform no range checks on the feature codes.
 */
public class Device {

    /**
     * Local device id.
     */
    private int id;

    /**
     * CMS id of the device
     */
    @SerializedName("cms_id")
    private String cmsId;

    private String family;

    /**
     * Stored under the "model" column and, with no annotation, matched in JSON by its field name
     * like family.
     */
    private String model;

    /**
     * JSON names this value "image" while the database column is "image_url". The two names are
     * mapped separately, here and in the cursor constructor and toContentValues, so renaming one
     * side touches only that side.
     */
    @SerializedName("image")
    private String imageUrl;

    // Features
    private int featureType;
    /**
     * Image string paired with featureType. Each feature below repeats this int-plus-string
     * pattern: the int holds a code from the matching FEATURES class, and the string is loaded,
     * saved and logged beside it but never read by the name lookups.
     */
    private String featureTypeImage;

    /**
     * Holds an EARPIECE code from 0 (GENERIC) to 4 (CUSTOM). getFeatureEarpieceName names all five
     * and returns empty text for anything else, such as 5 or -1.
     */
    private int featureEarpiece;
    private String featureEarpieceImage;

    /**
     * Holds a VOLUME_FUNCTION code, 0 (DISABLED) or 1 (ENABLED). It is labeled by the
     * volume-function lookups, not by the volume-control ones, which read featureVolumeControl.
     */
    private int featureVolumeFunction;
    private String featureVolumeFunctionImage;

    /**
     * Holds a BATTERY_SIZE position code from 0 to 3, not the battery size number. For example, a
     * 312 battery is stored as 1 and "none" as 3.
     */
    private int featureBatterySize;
    private String featureBatterySizeImage;

    /**
     * Holds a MICROPHONE_PROTECTION code from 0 (MIC_GUARD) to 3 (NONE). It is answered by the
     * MICROPHONE wizard step.
     */
    private int featureMicrophoneProtection;
    private String featureMicrophoneProtectionImage;

    /**
     * Holds a WAX_PROTECTION code from 0 (SMART_GUARD) to 3 (NONE), where 2 is OTHER.
     */
    private int featureWaxProtection;
    private String featureWaxProtectionImage;

    /**
     * Holds a VOLUME_CONTROLE code, 0 or 1, which getFeatureVolumeControlName maps to the no and
     * yes strings.
     */
    private int featureVolumeControl;
    private String featureVolumeControlImage;

    /**
     * Holds a PUSH_BUTTON code from 0 to 2. NO_PUSH_BUTTON (0) and NONE (2) are separate codes
     * with separate strings.
     */
    private int featurePushButton;
    private String featurePushButtonImage;

    /**
     * Holds a TRANSPARENT_BUTTONS code: 0 is grey, 1 is transparent and 2 is none.
     */
    private int featureTransparentPushButton;
    private String featureTransparentPushButtonImage;

    /**
     * Holds a LIGHT_INDICATOR code, 0 (no indicator) or 1 (indicator). This is one of the seven
     * features with a detailed label.
     */
    private int featureLightIndicator;
    private String featureLightIndicatorImage;

    /**
     * Despite its name, this holds a BATTERY_DOOR code from 0 to 2 (standard, secured or none),
     * not a yes/no flag. For example, 1 maps to the battery_door_secure string.
     */
    private int featureSecuredBatteryDoor;
    private String featureSecuredBatteryDoorImage;

    /**
     * Holds a PUSH_SHORT code from 0 to 2. It has short and detailed labels, and the detailed one
     * is reached only through the static lookup or getFeatureNameDetailed.
     */
    private int featurePushShort;
    private String featurePushShortImage;

    /**
     * Holds a PUSH_LONG code from 0 to 2. It is labeled by getFeaturePushLongName and
     * getFeaturePushLongNameDetail.
     */
    private int featurePushLong;
    private String featurePushLongImage;

    /**
     * Holds a MINICONTROL code, 0 (none) or 1 (present).
     */
    private int featureMiniControl;
    private String featureMiniControlImage;

    /**
     * Holds a MINICONTROL_FUNCITON code from 0 to 2. The group's class name is used exactly as
     * spelled in the lookups that read it.
     */
    private int featureMiniControlFunction;
    private String featureMiniControlFunctionImage;

    /**
     * JSON key "created_at" but database column "created". The value is kept as an opaque string
     * and never parsed here.
     */
    @SerializedName("created_at")
    private String created;

    /**
     * JSON key "updated_at" but database column "updated". Like created, it is stored and logged
     * as given.
     */
    @SerializedName("updated_at")
    private String updated;

    /**
     * Its value 0 equals NOT_AVAILABLE and the first option of every feature group. Comparing a
     * feature code with it therefore cannot tell a skipped question from the first answer.
     */
    @Deprecated
    public static final int SKIP_QUESTION = 0;

    /**
     * Each nested class is one feature's code set, numbered upward from NOT_AVAILABLE in
     * declaration order. They are compile-time constants, so they serve as switch case labels, and
     * other classes that use them get the value inlined, taking a changed number only when they
     * are recompiled.
     */
    public static final class FEATURES {

        /**
         * Equals the first option of every group below, for example BEHIND_EAR, GENERIC, SIZE_10
         * and SMART_GUARD. A feature field left at 0 therefore always reads as that group's first
         * option, since no group has a separate not-available code.
         */
        public static final int NOT_AVAILABLE = 0;

        /**
         * Codes for featureType: BEHIND_EAR is 0 and IN_EAR is 0 + 1 = 1. getFeatureTypeName and
         * getFeatureTypeNameDetail map only these two values.
         */
        public static final class TYPE {
            public static final int BEHIND_EAR = NOT_AVAILABLE;
            public static final int IN_EAR     = NOT_AVAILABLE + 1;
        }

        /**
         * Codes for featureEarpiece run 0 to 4. For example, CSHELL is NOT_AVAILABLE + 3 = 3,
         * which selects earpiece_type_cshell.
         */
        public static final class EARPIECE {
            public static final int GENERIC    = NOT_AVAILABLE;
            public static final int DOME       = NOT_AVAILABLE + 1;
            public static final int SLIMTIP    = NOT_AVAILABLE + 2;
            public static final int CSHELL     = NOT_AVAILABLE + 3;
            public static final int CUSTOM     = NOT_AVAILABLE + 4;
        }

        /**
         * Codes for featureVolumeFunction. DISABLED (0) and ENABLED (1) each have a short and a
         * detailed string.
         */
        public static final class VOLUME_FUNCTION {
            public static final int DISABLED = NOT_AVAILABLE;
            public static final int ENABLED  = NOT_AVAILABLE + 1;
        }

        /**
         * The constant names carry the battery label while the stored value is the position.
         * SIZE_10 is 0, SIZE_312 is 1, SIZE_13 is 2 and NONE is 3.
         */
        public static final class BATTERY_SIZE {
            public static final int SIZE_10  = NOT_AVAILABLE;
            public static final int SIZE_312 = NOT_AVAILABLE + 1;
            public static final int SIZE_13  = NOT_AVAILABLE + 2;
            public static final int NONE     = NOT_AVAILABLE + 3;
        }

        /**
         * Codes for featureMicrophoneProtection, 0 to 3. NONE (3) has its own
         * microphone_protection_none string.
         */
        public static final class MICROPHONE_PROTECTION {
            public static final int MIC_GUARD   = NOT_AVAILABLE;
            public static final int MIC_GRID    = NOT_AVAILABLE + 1;
            public static final int INTEGRATED  = NOT_AVAILABLE + 2;
            public static final int NONE        = NOT_AVAILABLE + 3;
        }

        /**
         * Codes for featureWaxProtection, 0 to 3. OTHER (2) and NONE (3) are distinct answers.
         */
        public static final class WAX_PROTECTION {
            public static final int SMART_GUARD = NOT_AVAILABLE;
            public static final int CERUSTOP    = NOT_AVAILABLE + 1;
            public static final int OTHER       = NOT_AVAILABLE + 2;
            public static final int NONE        = NOT_AVAILABLE + 3;
        }

        /**
         * VOLUME_FUNCTION here is a plain int (1) inside VOLUME_CONTROLE and is unrelated to the
         * FEATURES.VOLUME_FUNCTION class above, although both sit under FEATURES.
         */
        public static final class VOLUME_CONTROLE {
            public static final int NO_VOLUME_CONTROL = NOT_AVAILABLE;
            public static final int VOLUME_FUNCTION   = NOT_AVAILABLE + 1;
        }

        /**
         * Within this class the simple name PUSH_BUTTON refers to the constant 1, which shadows
         * the enclosing class name, so outside code reaches it as
         * FEATURES.PUSH_BUTTON.PUSH_BUTTON.
         */
        public static final class PUSH_BUTTON {
            public static final int NO_PUSH_BUTTON = NOT_AVAILABLE;
            public static final int PUSH_BUTTON    = NOT_AVAILABLE + 1;
            public static final int NONE           = NOT_AVAILABLE + 2;
        }

        /**
         * Codes for featureTransparentPushButton: 0 is grey, 1 is transparent and 2 is none. The
         * lookup switches on these names under the class name TRANSPARENT_BUTTONS.
         */
        public static final class TRANSPARENT_BUTTONS {
            public static final int GREY_PUSH_BUTTON        = NOT_AVAILABLE;
            public static final int TRANSPARENT_PUSH_BUTTON = NOT_AVAILABLE + 1;
            public static final int NONE                    = NOT_AVAILABLE + 2;
        }

        /**
         * Codes for featureLightIndicator. NO_INDICATOR (0) and LIGHT_INDICATOR (1) each have
         * short and detailed strings.
         */
        public static final class LIGHT_INDICATOR {
            public static final int NO_INDICATOR  = NOT_AVAILABLE;
            public static final int LIGHT_INDICATOR = NOT_AVAILABLE + 1;
        }

        /**
         * Codes for featureSecuredBatteryDoor. STANDARD (0), SECURED (1) and NONE (2) map to
         * battery_door_standard, battery_door_secure and battery_door_none.
         */
        public static final class BATTERY_DOOR {
            public static final int STANDARD = NOT_AVAILABLE;
            public static final int SECURED  = NOT_AVAILABLE + 1;
            public static final int NONE     = NOT_AVAILABLE + 2;
        }

        /**
         * Codes for featurePushShort. 1 maps to a controls-volume string and 2 to a
         * changes-program string.
         */
        public static final class PUSH_SHORT {
            public static final int DISABLED      = NOT_AVAILABLE;
            public static final int CONTROLS_VOLUME = NOT_AVAILABLE + 1;
            public static final int CHANGES_PROGRAMS = NOT_AVAILABLE + 2;
        }

        /**
         * Codes for featurePushLong. 1 maps to function_long_press_attenuates_microphones and 2 to
         * function_long_press_changes_program.
         */
        public static final class PUSH_LONG {
            public static final int DISABLED           = NOT_AVAILABLE;
            public static final int ATTENUATES_HEARING_IAD_MIC = NOT_AVAILABLE + 1;
            public static final int JUMPS_TO_A_SPECIFIC_PROGRAM = NOT_AVAILABLE + 2;
        }

        /**
         * Codes for featureMiniControl: 0 is none and 1 is present, mapped to mini_control_no and
         * mini_control_yes.
         */
        public static final class MINICONTROL {
            public static final int NO_MINICONTROL = NOT_AVAILABLE;
            public static final int MINICONTROL    = NOT_AVAILABLE + 1;
        }

        /**
         * Codes for featureMiniControlFunction, 0 to 2. The lookups refer to this class by this
         * exact spelling, so renaming it means editing those switch labels too.
         */
        public static final class MINICONTROL_FUNCITON {
            public static final int DISABLED = NOT_AVAILABLE;
            public static final int VOLUME_FUNCTION = NOT_AVAILABLE + 1;
            public static final int PROGRAMS = NOT_AVAILABLE + 2;
        }

    }


    /**
     * Leaves every int at 0 and every String at null. Gson calls this constructor when building a
     * Device, so keys absent from the JSON keep these defaults, and a missing feature code reads
     * as its group's first option.
     */
    public Device() {
    }


    /**
     * Fills all thirty-seven fields from the cursor through column names. Those names must match
     * the keys in toContentValues so that a device saved from those values reads back with the
     * same field values.
     */
    public Device(@NonNull Cursor cursor) {

        // Every read below goes through this wrapper by column name, not by index. These names and
        // the keys in toContentValues together define the columns this class expects.
        LazyCursorWrapper lazy = new LazyCursorWrapper(cursor);

        // "device_id" fills the local id, which is separate from the CMS id read on the next line.
        this.id = lazy.getInt("device_id");
        this.cmsId = lazy.getString("cms_id");
        this.family = lazy.getString("family");
        this.model = lazy.getString("model");
        // The column is "image_url" although the JSON key for the same field is "image".
        this.imageUrl = lazy.getString("image_url");

        // Features are read as an int code followed by its image string, in the same order as
        // toContentValues and toString(true), which keeps the three lists easy to compare when a
        // feature is added.
        this.featureType = lazy.getInt("feature_type");
        this.featureTypeImage = lazy.getString("feature_type_image");

        this.featureEarpiece = lazy.getInt("feature_earpiece");
        this.featureEarpieceImage = lazy.getString("feature_earpiece_image");

        this.featureVolumeFunction = lazy.getInt("feature_volume_function");
        this.featureVolumeFunctionImage = lazy.getString("feature_volume_function_image");

        this.featureBatterySize = lazy.getInt("feature_battery_size");
        this.featureBatterySizeImage = lazy.getString("feature_battery_size_image");

        this.featureMicrophoneProtection = lazy.getInt("feature_microphone_protection");
        this.featureMicrophoneProtectionImage = lazy.getString("feature_microphone_protection_image");

        this.featureWaxProtection = lazy.getInt("feature_wax_protection");
        this.featureWaxProtectionImage = lazy.getString("feature_wax_protection_image");

        this.featureVolumeControl = lazy.getInt("feature_volume_control");
        this.featureVolumeControlImage = lazy.getString("feature_volume_control_image");

        this.featurePushButton = lazy.getInt("feature_push_button");
        this.featurePushButtonImage = lazy.getString("feature_push_button_image");

        this.featureTransparentPushButton = lazy.getInt("feature_transparent_push_button");
        this.featureTransparentPushButtonImage = lazy.getString("feature_transparent_push_button_image");

        this.featureLightIndicator = lazy.getInt("feature_light_indicator");
        this.featureLightIndicatorImage = lazy.getString("feature_light_indicator_image");

        this.featureSecuredBatteryDoor = lazy.getInt("feature_secured_battery_door");
        this.featureSecuredBatteryDoorImage = lazy.getString("feature_secured_battery_door_image");

        this.featurePushShort = lazy.getInt("feature_push_short");
        this.featurePushShortImage = lazy.getString("feature_push_short_image");

        this.featurePushLong = lazy.getInt("feature_push_long");
        this.featurePushLongImage = lazy.getString("feature_push_long_image");

        this.featureMiniControl = lazy.getInt("feature_mini_control");
        this.featureMiniControlImage = lazy.getString("feature_mini_control_image");

        this.featureMiniControlFunction = lazy.getInt("feature_mini_control_function");
        this.featureMiniControlFunctionImage = lazy.getString("feature_mini_control_function_image");

        // The timestamps come from "created" and "updated", without the "_at" suffix their JSON
        // keys use.
        this.created = lazy.getString("created");
        this.updated = lazy.getString("updated");
    }

    /**
     * Sets the local id that toContentValues writes as device_id. Nothing here ties it to cmsId.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Any string, including null, is accepted. toContentValues writes a null as a null cms_id
     * value.
     */
    public void setCmsId(String cmsId) {
        this.cmsId = cmsId;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The value set here is written to image_url and appears in toString only when image URLs are
     * included.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Feature setters accept any int. An out-of-range value such as 9 is stored, saved and logged,
     * and the name lookups later turn it into empty text.
     */
    public void setFeatureType(int featureType) {
        this.featureType = featureType;
    }

    public void setFeatureTypeImage(String featureTypeImage) {
        this.featureTypeImage = featureTypeImage;
    }

    public void setFeatureEarpiece(int featureEarpiece) {
        this.featureEarpiece = featureEarpiece;
    }

    public void setFeatureEarpieceImage(String featureEarpieceImage) {
        this.featureEarpieceImage = featureEarpieceImage;
    }

    public void setFeatureVolumeFunction(int featureVolumeFunction) {
        this.featureVolumeFunction = featureVolumeFunction;
    }

    public void setFeatureVolumeFunctionImage(String featureVolumeFunctionImage) {
        this.featureVolumeFunctionImage = featureVolumeFunctionImage;
    }

    /**
     * Expects a BATTERY_SIZE position code. Passing the printed size, such as 312, matches no case
     * and yields empty text from the battery lookups.
     */
    public void setFeatureBatterySize(int featureBatterySize) {
        this.featureBatterySize = featureBatterySize;
    }

    public void setFeatureBatterySizeImage(String featureBatterySizeImage) {
        this.featureBatterySizeImage = featureBatterySizeImage;
    }

    public void setFeatureMicrophoneProtection(int featureMicrophoneProtection) {
        this.featureMicrophoneProtection = featureMicrophoneProtection;
    }

    public void setFeatureMicrophoneProtectionImage(String featureMicrophoneProtectionImage) {
        this.featureMicrophoneProtectionImage = featureMicrophoneProtectionImage;
    }

    public void setFeatureWaxProtection(int featureWaxProtection) {
        this.featureWaxProtection = featureWaxProtection;
    }

    public void setFeatureWaxProtectionImage(String featureWaxProtectionImage) {
        this.featureWaxProtectionImage = featureWaxProtectionImage;
    }

    public void setFeatureVolumeControl(int featureVolumeControl) {
        this.featureVolumeControl = featureVolumeControl;
    }

    public void setFeatureVolumeControlImage(String featureVolumeControlImage) {
        this.featureVolumeControlImage = featureVolumeControlImage;
    }

    public void setFeaturePushButton(int featurePushButton) {
        this.featurePushButton = featurePushButton;
    }

    public void setFeaturePushButtonImage(String featurePushButtonImage) {
        this.featurePushButtonImage = featurePushButtonImage;
    }

    public void setFeatureTransparentPushButton(int featureTransparentPushButton) {
        this.featureTransparentPushButton = featureTransparentPushButton;
    }

    public void setFeatureTransparentPushButtonImage(String featureTransparentPushButtonImage) {
        this.featureTransparentPushButtonImage = featureTransparentPushButtonImage;
    }

    public void setFeatureLightIndicator(int featureLightIndicator) {
        this.featureLightIndicator = featureLightIndicator;
    }

    public void setFeatureLightIndicatorImage(String featureLightIndicatorImage) {
        this.featureLightIndicatorImage = featureLightIndicatorImage;
    }

    /**
     * Takes a BATTERY_DOOR code from 0 to 2, not a boolean-style flag, despite the setter's name.
     */
    public void setFeatureSecuredBatteryDoor(int featureSecuredBatteryDoor) {
        this.featureSecuredBatteryDoor = featureSecuredBatteryDoor;
    }

    public void setFeatureSecuredBatteryDoorImage(String featureSecuredBatteryDoorImage) {
        this.featureSecuredBatteryDoorImage = featureSecuredBatteryDoorImage;
    }

    public void setFeaturePushShort(int featurePushShort) {
        this.featurePushShort = featurePushShort;
    }

    public void setFeaturePushShortImage(String featurePushShortImage) {
        this.featurePushShortImage = featurePushShortImage;
    }

    public void setFeaturePushLong(int featurePushLong) {
        this.featurePushLong = featurePushLong;
    }

    public void setFeaturePushLongImage(String featurePushLongImage) {
        this.featurePushLongImage = featurePushLongImage;
    }

    public void setFeatureMiniControl(int featureMiniControl) {
        this.featureMiniControl = featureMiniControl;
    }

    public void setFeatureMiniControlImage(String featureMiniControlImage) {
        this.featureMiniControlImage = featureMiniControlImage;
    }

    public void setFeatureMiniControlFunction(int featureMiniControlFunction) {
        this.featureMiniControlFunction = featureMiniControlFunction;
    }

    public void setFeatureMiniControlFunctionImage(String featureMiniControlFunctionImage) {
        this.featureMiniControlFunctionImage = featureMiniControlFunctionImage;
    }

    /**
     * Stored as given. The value is written to the created column and never interpreted here.
     */
    public void setCreated(String created) {
        this.created = created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Returns the local id. It is 0 until set or loaded, since int defaults to 0.
     */
    public int getId() {
        return id;
    }

    /**
     * May be null for a device built with the no-argument constructor and never given a CMS id.
     */
    public String getCmsId() {
        return cmsId;
    }

    public String getFamily() {
        return family;
    }

    public String getModel() {
        return model;
    }

    /**
     * Returns whatever came from the JSON "image" key or the image_url column. No URL format is
     * checked.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The feature getters return raw codes. The instance name methods below read through these
     * getters rather than the fields directly.
     */
    public int getFeatureType() {
        return featureType;
    }

    public String getFeatureTypeImage() {
        return featureTypeImage;
    }

    public int getFeatureEarpiece() {
        return featureEarpiece;
    }

    public String getFeatureEarpieceImage() {
        return featureEarpieceImage;
    }

    public int getFeatureVolumeFunction() {
        return featureVolumeFunction;
    }

    public String getFeatureVolumeFunctionImage() {
        return featureVolumeFunctionImage;
    }

    public int getFeatureBatterySize() {
        return featureBatterySize;
    }

    public String getFeatureBatterySizeImage() {
        return featureBatterySizeImage;
    }

    public int getFeatureMicrophoneProtection() {
        return featureMicrophoneProtection;
    }

    public String getFeatureMicrophoneProtectionImage() {
        return featureMicrophoneProtectionImage;
    }

    public int getFeatureWaxProtection() {
        return featureWaxProtection;
    }

    public String getFeatureWaxProtectionImage() {
        return featureWaxProtectionImage;
    }

    public int getFeatureVolumeControl() {
        return featureVolumeControl;
    }

    public String getFeatureVolumeControlImage() {
        return featureVolumeControlImage;
    }

    public int getFeaturePushButton() {
        return featurePushButton;
    }

    public String getFeaturePushButtonImage() {
        return featurePushButtonImage;
    }

    public int getFeatureTransparentPushButton() {
        return featureTransparentPushButton;
    }

    public String getFeatureTransparentPushButtonImage() {
        return featureTransparentPushButtonImage;
    }

    public int getFeatureLightIndicator() {
        return featureLightIndicator;
    }

    public String getFeatureLightIndicatorImage() {
        return featureLightIndicatorImage;
    }

    /**
     * Returns the BATTERY_DOOR code that getFeatureSecuredBatteryDoorName turns into text.
     */
    public int getFeatureSecuredBatteryDoor() {
        return featureSecuredBatteryDoor;
    }

    public String getFeatureSecuredBatteryDoorImage() {
        return featureSecuredBatteryDoorImage;
    }

    public int getFeaturePushShort() {
        return featurePushShort;
    }

    public String getFeaturePushShortImage() {
        return featurePushShortImage;
    }

    public int getFeaturePushLong() {
        return featurePushLong;
    }

    public String getFeaturePushLongImage() {
        return featurePushLongImage;
    }

    public int getFeatureMiniControl() {
        return featureMiniControl;
    }

    public String getFeatureMiniControlImage() {
        return featureMiniControlImage;
    }

    public int getFeatureMiniControlFunction() {
        return featureMiniControlFunction;
    }

    public String getFeatureMiniControlFunctionImage() {
        return featureMiniControlFunctionImage;
    }

    /**
     * Returns the created string as stored, in whatever format the source supplied.
     */
    public String getCreated() {
        return created;
    }

    /**
     * Returns the updated string as stored, with no parsing or comparison with created.
     */
    public String getUpdated() {
        return updated;
    }

    /**
     * Returns a user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureTypeName(@NonNull Context context) {
        // With featureType 1 (IN_EAR) this returns the device_type_in_ear string, and with 2 it
        // returns empty text because no case matches.
        return getFeatureTypeName(context, getFeatureType());
    }

    /**
     * Returns a more detailed user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureTypeNameDetail(@NonNull Context context) {
        // With featureType 0 this returns device_type_behind_ear_detailed. That is also the result
        // for a device whose type was never set, since 0 is BEHIND_EAR.
        return getFeatureTypeNameDetail(context, getFeatureType());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureEarpieceName(@NonNull Context context) {
        // With earpiece code 3 (CSHELL) this returns the earpiece_type_cshell string, and with 5
        // or higher it returns empty text.
        return getFeatureEarpieceName(context, getFeatureEarpiece());
    }

    /**
     * Returns a user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureVolumeFunctionName(@NonNull Context context) {
        // With code 1 this returns volume_feature_enabled. Only 0 and 1 produce text.
        return getFeatureVolumeFunctionName(context, getFeatureVolumeFunction());
    }

    /**
     * Returns a more detailed user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureVolumeFunctionNameDetail(@NonNull Context context) {
        // With code 0 this returns volume_feature_disabled_detailed, the longer counterpart of the
        // short disabled string.
        return getFeatureVolumeFunctionNameDetail(context, getFeatureVolumeFunction());
    }

    /**
     * Returns a user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureBatterySizeName(@NonNull Context context) {
        // With code 1 this returns battery_size_312. The stored int is the position in
        // BATTERY_SIZE, not the printed size.
        return getFeatureBatterySizeName(context, getFeatureBatterySize());
    }

    /**
     * Returns a more detailed user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureBatterySizeNameDetail(@NonNull Context context) {
        // With codes 0 to 2 this returns the *_detailed battery strings. NONE (3) returns the same
        // battery_none text as the short form.
        return getFeatureBatterySizeNameDetail(context, getFeatureBatterySize());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureMicrophoneProtectionName(@NonNull Context context) {
        // With code 2 (INTEGRATED) this returns microphone_protection_integrated.
        return getFeatureMicrophoneProtectionName(context, getFeatureMicrophoneProtection());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureWaxProtectionName(@NonNull Context context) {
        // With code 1 (CERUSTOP) this returns wax_protection_cerustop, and with 4 it returns empty
        // text.
        return getFeatureWaxProtectionName(context, getFeatureWaxProtection());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureVolumeControlName(@NonNull Context context) {
        // With code 1 this returns volume_control_yes and with 0 volume_control_no. The code comes
        // from featureVolumeControl, not featureVolumeFunction.
        return getFeatureVolumeControlName(context, getFeatureVolumeControl());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeaturePushButtonName(@NonNull Context context) {
        // With code 2 (NONE) this returns push_button_none, which differs from code 0's
        // push_button_no.
        return getFeaturePushButtonName(context, getFeaturePushButton());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureTransparentPushButtonName(@NonNull Context context) {
        // With code 0 this returns transparent_push_button_grey.
        return getFeatureTransparentPushButtonName(context, getFeatureTransparentPushButton());
    }

    /**
     * Returns a user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureLightIndicatorName(@NonNull Context context) {
        // With code 1 this returns light_indicator_yes.
        return getFeatureLightIndicatorName(context, getFeatureLightIndicator());
    }

    /**
     * Returns a more detailed user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    public String getFeatureLightIndicatorNameDetail(@NonNull Context context) {
        // With code 0 this returns light_indicator_no_detailed.
        return getFeatureLightIndicatorNameDetail(context, getFeatureLightIndicator());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureSecuredBatteryDoorName(@NonNull Context context) {
        // With code 1 (SECURED) this returns battery_door_secure.
        return getFeatureSecuredBatteryDoorName(context, getFeatureSecuredBatteryDoor());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeaturePushShortName(@NonNull Context context) {
        // With code 2 this returns function_short_press_changes_program.
        return getFeaturePushShortName(context, getFeaturePushShort());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeaturePushLongName(@NonNull Context context) {
        // With code 1 this returns function_long_press_attenuates_microphones.
        return getFeaturePushLongName(context, getFeaturePushLong());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureMiniControlName(@NonNull Context context) {
        // With code 1 this returns mini_control_yes.
        return getFeatureMiniControlName(context, getFeatureMiniControl());
    }

    /**
     * @see getFeatureTypeName
     */
    public String getFeatureMiniControlFunctionName(@NonNull Context context) {
        // With code 1 this returns mini_control_function_volume.
        return getFeatureMiniControlFunctionName(context, getFeatureMiniControlFunction());
    }

    /**
     * Returns a user friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    @SuppressWarnings("ResourcesFieldIdentifierConflictsDetector")
    public static String getFeatureName(@NonNull Context context, int questionStep, int feature){

        // Stays unassigned until one branch of the switch sets it. Because every branch, the
        // default included, assigns a value, the compiler accepts the return below.
        String featureName;
        // questionStep is an ordinal that the Step class maps to a constant, and each case ties
        // one wizard step to one feature lookup. For example, step TYPE with feature 0 yields the
        // behind-ear string, and step EARPIECE with feature 0 yields earpiece_type_generic.
        switch (WizardStepFragment.Step.getStepFromOrdinal(questionStep)) {
            case TYPE:
                featureName = getFeatureTypeName(context, feature);
                break;
            case EARPIECE:
                featureName = getFeatureEarpieceName(context, feature);
                break;
            // VOLUME_CONTROL_FUNCTION is answered by the volume-function lookup, while
            // VOLUME_CONTROL two cases below uses the volume-control lookup. The two steps read
            // different code sets even though both concern volume.
            case VOLUME_CONTROL_FUNCTION:
                featureName = getFeatureVolumeFunctionName(context, feature);
                break;
            case BATTERY_SIZE:
                featureName = getFeatureBatterySizeName(context, feature);
                break;
            // The MICROPHONE step maps to the microphone-protection codes: MIC_GUARD, MIC_GRID,
            // INTEGRATED and NONE.
            case MICROPHONE:
                featureName = getFeatureMicrophoneProtectionName(context, feature);
                break;
            case WAX_PROTECTION:
                featureName = getFeatureWaxProtectionName(context, feature);
                break;
            case VOLUME_CONTROL:
                featureName = getFeatureVolumeControlName(context, feature);
                break;
            case PUSH_BUTTON:
                featureName = getFeaturePushButtonName(context, feature);
                break;
            case TRANSPARENT_PUSH_BUTTON:
                featureName = getFeatureTransparentPushButtonName(context, feature);
                break;
            case LIGHT_INDICATOR:
                featureName = getFeatureLightIndicatorName(context, feature);
                break;
            // The BATTERY_DOOR step uses the lookup named for the secured battery door, which
            // reads BATTERY_DOOR codes 0 to 2.
            case BATTERY_DOOR:
                featureName = getFeatureSecuredBatteryDoorName(context, feature);
                break;
            case SHORT_PRESS_FUNCTION:
                featureName = getFeaturePushShortName(context, feature);
                break;
            case LONG_PRESS_FUNCTION:
                featureName = getFeaturePushLongName(context, feature);
                break;
            case MINICONTROL:
                featureName = getFeatureMiniControlName(context, feature);
                break;
            case MINICONTROL_FUNCTION:
                featureName = getFeatureMiniControlFunctionName(context, feature);
                break;
            // Any Step constant not listed above yields empty text, which is indistinguishable
            // from an unknown feature code on a listed step.
            default:
                featureName = "";
                break;
        }

        return featureName;
    }

    /**
     * Returns a more detailed friendly (i18n text based) name for the feature
     * (or the empty string if index is out of range).
     *
     * @param context the context to get strings
     * @return the user friendly name of the feature
     */
    @SuppressWarnings("ResourcesFieldIdentifierConflictsDetector")
    public static String getFeatureNameDetailed(@NonNull Context context, int questionStep, int feature){

        String featureName;
        // Only seven steps have a detailed lookup. Each case passes the same feature code to the
        // matching ...NameDetail method, and all other steps use the default branch.
        switch (WizardStepFragment.Step.getStepFromOrdinal(questionStep)) {
            case TYPE:
                featureName = getFeatureTypeNameDetail(context, feature);
                break;
            case VOLUME_CONTROL_FUNCTION:
                featureName = getFeatureVolumeFunctionNameDetail(context, feature);
                break;
            case BATTERY_SIZE:
                featureName = getFeatureBatterySizeNameDetail(context, feature);
                break;
            case LIGHT_INDICATOR:
                featureName = getFeatureLightIndicatorNameDetail(context, feature);
                break;
            case SHORT_PRESS_FUNCTION:
                featureName = getFeaturePushShortNameDetail(context, feature);
                break;
            case LONG_PRESS_FUNCTION:
                featureName = getFeaturePushLongNameDetail(context, feature);
                break;
            // The mini-control-function detail gives a longer string only for VOLUME_FUNCTION (1).
            // For codes 0 and 2 it returns the same strings as the short lookup.
            case MINICONTROL_FUNCTION:
                featureName = getFeatureMiniControlFunctionNameDetail(context, feature);
                break;
            // Every step without a detailed variant, such as EARPIECE or WAX_PROTECTION, gets its
            // short text here.
            default:
                // Calls getFeatureName with the same arguments, so the ordinal is resolved again
                // and that method's switch chooses the lookup. A step unknown to both switches
                // ends as empty text.
                featureName = getFeatureName(context, questionStep, feature);
                break;
        }

        return featureName;
    }

    /**
     * The case labels are compile-time constants from FEATURES. Two labels with equal values in
     * one switch would not compile, so codes within a group must stay distinct.
     */
    public static String getFeatureTypeName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.TYPE.BEHIND_EAR:
                featureName = context.getString(R.string.device_type_behind_ear);
                break;
            case FEATURES.TYPE.IN_EAR:
                featureName = context.getString(R.string.device_type_in_ear);
                break;
            // Negative or too-large codes land here and produce empty text rather than an
            // exception, so callers see a blank label.
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Same two cases as getFeatureTypeName, reading the *_detailed resources instead.
     */
    public static String getFeatureTypeNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.TYPE.BEHIND_EAR:
                featureName = context.getString(R.string.device_type_behind_ear_detailed);
                break;
            case FEATURES.TYPE.IN_EAR:
                featureName = context.getString(R.string.device_type_in_ear_detailed);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Covers all five EARPIECE codes. For example, 4 gives earpiece_type_custom and 5 gives empty
     * text.
     */
    public static String getFeatureEarpieceName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.EARPIECE.GENERIC:
                featureName = context.getString(R.string.earpiece_type_generic);
                break;
            case FEATURES.EARPIECE.DOME:
                featureName = context.getString(R.string.earpiece_type_dome);
                break;
            case FEATURES.EARPIECE.SLIMTIP:
                featureName = context.getString(R.string.earpiece_type_slimtip);
                break;
            case FEATURES.EARPIECE.CSHELL:
                featureName = context.getString(R.string.earpiece_type_cshell);
                break;
            case FEATURES.EARPIECE.CUSTOM:
                featureName = context.getString(R.string.earpiece_type_custom);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Only DISABLED (0) and ENABLED (1) are named, and any other int gives empty text.
     */
    public static String getFeatureVolumeFunctionName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.VOLUME_FUNCTION.DISABLED:
                featureName = context.getString(R.string.volume_feature_disabled);
                break;
            case FEATURES.VOLUME_FUNCTION.ENABLED:
                featureName = context.getString(R.string.volume_feature_enabled);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Mirrors getFeatureVolumeFunctionName with the *_detailed resources.
     */
    public static String getFeatureVolumeFunctionNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature) {
            case FEATURES.VOLUME_FUNCTION.DISABLED:
                featureName = context.getString(R.string.volume_feature_disabled_detailed);
                break;
            case FEATURES.VOLUME_FUNCTION.ENABLED:
                featureName = context.getString(R.string.volume_feature_enabled_detailed);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Maps positions 0 to 3 to their battery strings. For example, 2 (SIZE_13) gives
     * battery_size_13.
     */
    public static String getFeatureBatterySizeName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.BATTERY_SIZE.SIZE_10:
                featureName = context.getString(R.string.battery_size_10);
                break;
            case FEATURES.BATTERY_SIZE.SIZE_312:
                featureName = context.getString(R.string.battery_size_312);
                break;
            case FEATURES.BATTERY_SIZE.SIZE_13:
                featureName = context.getString(R.string.battery_size_13);
                break;
            case FEATURES.BATTERY_SIZE.NONE:
                featureName = context.getString(R.string.battery_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Same cases as getFeatureBatterySizeName. The three sizes use *_detailed resources, while
     * NONE reuses the short battery_none resource.
     */
    public static String getFeatureBatterySizeNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.BATTERY_SIZE.SIZE_10:
                featureName = context.getString(R.string.battery_size_10_detailed);
                break;
            case FEATURES.BATTERY_SIZE.SIZE_312:
                featureName = context.getString(R.string.battery_size_312_detailed);
                break;
            case FEATURES.BATTERY_SIZE.SIZE_13:
                featureName = context.getString(R.string.battery_size_13_detailed);
                break;
            case FEATURES.BATTERY_SIZE.NONE:
                featureName = context.getString(R.string.battery_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Four cases, 0 to 3. For example, 1 (MIC_GRID) gives microphone_protection_grid.
     */
    public static String getFeatureMicrophoneProtectionName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.MICROPHONE_PROTECTION.MIC_GUARD:
                featureName = context.getString(R.string.microphone_protection_guard);
                break;
            case FEATURES.MICROPHONE_PROTECTION.MIC_GRID:
                featureName = context.getString(R.string.microphone_protection_grid);
                break;
            case FEATURES.MICROPHONE_PROTECTION.INTEGRATED:
                featureName = context.getString(R.string.microphone_protection_integrated);
                break;
            case FEATURES.MICROPHONE_PROTECTION.NONE:
                featureName = context.getString(R.string.microphone_protection_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Four cases, 0 to 3. For example, 3 (NONE) gives wax_protection_none.
     */
    public static String getFeatureWaxProtectionName(@NonNull Context context, int feature)  {
        String featureName;
        switch (feature) {
            case FEATURES.WAX_PROTECTION.SMART_GUARD:
                featureName = context.getString(R.string.wax_protection_smartguard);
                break;
            case FEATURES.WAX_PROTECTION.CERUSTOP:
                featureName = context.getString(R.string.wax_protection_cerustop);
                break;
            case FEATURES.WAX_PROTECTION.OTHER:
                featureName = context.getString(R.string.wax_protection_other);
                break;
            case FEATURES.WAX_PROTECTION.NONE:
                featureName = context.getString(R.string.wax_protection_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Reads VOLUME_CONTROLE codes. 0 gives volume_control_no and 1 gives volume_control_yes.
     */
    public static String getFeatureVolumeControlName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.VOLUME_CONTROLE.NO_VOLUME_CONTROL:
                featureName = context.getString(R.string.volume_control_no);
                break;
            case FEATURES.VOLUME_CONTROLE.VOLUME_FUNCTION:
                featureName = context.getString(R.string.volume_control_yes);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Three cases. For example, 1 gives push_button_yes, and 0 and 2 give two different "no
     * button" strings.
     */
    public static String getFeaturePushButtonName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.PUSH_BUTTON.NO_PUSH_BUTTON:
                featureName = context.getString(R.string.push_button_no);
                break;
            case FEATURES.PUSH_BUTTON.PUSH_BUTTON:
                featureName = context.getString(R.string.push_button_yes);
                break;
            case FEATURES.PUSH_BUTTON.NONE:
                featureName = context.getString(R.string.push_button_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Three cases keyed by TRANSPARENT_BUTTONS. For example, 2 gives transparent_push_none.
     */
    public static String getFeatureTransparentPushButtonName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.TRANSPARENT_BUTTONS.GREY_PUSH_BUTTON:
                featureName = context.getString(R.string.transparent_push_button_grey);
                break;
            case FEATURES.TRANSPARENT_BUTTONS.TRANSPARENT_PUSH_BUTTON:
                featureName = context.getString(R.string.transparent_push_button);
                break;
            case FEATURES.TRANSPARENT_BUTTONS.NONE:
                featureName = context.getString(R.string.transparent_push_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Two cases: 0 gives light_indicator_no and 1 gives light_indicator_yes.
     */
    public static String getFeatureLightIndicatorName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.LIGHT_INDICATOR.NO_INDICATOR:
                featureName = context.getString(R.string.light_indicator_no);
                break;
            case FEATURES.LIGHT_INDICATOR.LIGHT_INDICATOR:
                featureName = context.getString(R.string.light_indicator_yes);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Mirrors getFeatureLightIndicatorName with the *_detailed resources.
     */
    public static String getFeatureLightIndicatorNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature) {
            case FEATURES.LIGHT_INDICATOR.NO_INDICATOR:
                featureName = context.getString(R.string.light_indicator_no_detailed);
                break;
            case FEATURES.LIGHT_INDICATOR.LIGHT_INDICATOR:
                featureName = context.getString(R.string.light_indicator_yes_detailed);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Three BATTERY_DOOR cases. 0 gives battery_door_standard, 1 battery_door_secure and 2
     * battery_door_none.
     */
    public static String getFeatureSecuredBatteryDoorName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.BATTERY_DOOR.STANDARD:
                featureName = context.getString(R.string.battery_door_standard);
                break;
            case FEATURES.BATTERY_DOOR.SECURED:
                featureName = context.getString(R.string.battery_door_secure);
                break;
            case FEATURES.BATTERY_DOOR.NONE:
                featureName = context.getString(R.string.battery_door_none);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Three PUSH_SHORT cases. For example, 1 gives function_short_press_controls_volume.
     */
    public static String getFeaturePushShortName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.PUSH_SHORT.DISABLED:
                featureName = context.getString(R.string.function_short_press_disabled);
                break;
            case FEATURES.PUSH_SHORT.CONTROLS_VOLUME:
                featureName = context.getString(R.string.function_short_press_controls_volume);
                break;
            case FEATURES.PUSH_SHORT.CHANGES_PROGRAMS:
                featureName = context.getString(R.string.function_short_press_changes_program);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Same three cases as the short form, using the *_detailed resources for each.
     */
    public static String getFeaturePushShortNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature) {
            case FEATURES.PUSH_SHORT.DISABLED:
                featureName = context.getString(R.string.function_short_press_disabled_detailed);
                break;
            case FEATURES.PUSH_SHORT.CONTROLS_VOLUME:
                featureName = context.getString(R.string.function_short_press_controls_volume_detailed);
                break;
            case FEATURES.PUSH_SHORT.CHANGES_PROGRAMS:
                featureName = context.getString(R.string.function_short_press_changes_program_detailed);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Three PUSH_LONG cases. For example, 2 gives function_long_press_changes_program.
     */
    public static String getFeaturePushLongName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.PUSH_LONG.DISABLED:
                featureName = context.getString(R.string.function_long_press_disabled);
                break;
            case FEATURES.PUSH_LONG.ATTENUATES_HEARING_IAD_MIC:
                featureName = context.getString(R.string.function_long_press_attenuates_microphones);
                break;
            case FEATURES.PUSH_LONG.JUMPS_TO_A_SPECIFIC_PROGRAM:
                featureName = context.getString(R.string.function_long_press_changes_program);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Same three cases as the short form, using the *_detailed resources for each.
     */
    public static String getFeaturePushLongNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature) {
            case FEATURES.PUSH_LONG.DISABLED:
                featureName = context.getString(R.string.function_long_press_disabled_detailed);
                break;
            case FEATURES.PUSH_LONG.ATTENUATES_HEARING_IAD_MIC:
                featureName = context.getString(R.string.function_long_press_attenuates_microphones_detailed);
                break;
            case FEATURES.PUSH_LONG.JUMPS_TO_A_SPECIFIC_PROGRAM:
                featureName = context.getString(R.string.function_long_press_changes_program_detailed);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Two cases: 0 gives mini_control_no and 1 gives mini_control_yes.
     */
    public static String getFeatureMiniControlName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.MINICONTROL.NO_MINICONTROL:
                featureName = context.getString(R.string.mini_control_no);
                break;
            case FEATURES.MINICONTROL.MINICONTROL:
                featureName = context.getString(R.string.mini_control_yes);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Three cases. For example, 2 (PROGRAMS) gives mini_control_function_changes_program.
     */
    public static String getFeatureMiniControlFunctionName(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature){
            case FEATURES.MINICONTROL_FUNCITON.DISABLED:
                featureName = context.getString(R.string.mini_control_function_disabled);
                break;
            case FEATURES.MINICONTROL_FUNCITON.VOLUME_FUNCTION:
                featureName = context.getString(R.string.mini_control_function_volume);
                break;
            case FEATURES.MINICONTROL_FUNCITON.PROGRAMS:
                featureName = context.getString(R.string.mini_control_function_changes_program);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Only VOLUME_FUNCTION uses a *_detailed resource. The other two cases return the same strings
     * as getFeatureMiniControlFunctionName.
     */
    public static String getFeatureMiniControlFunctionNameDetail(@NonNull Context context, int feature)  {
        String featureName;
        switch(feature) {
            case FEATURES.MINICONTROL_FUNCITON.DISABLED:
                // DISABLED reuses the short mini_control_function_disabled resource.
                featureName = context.getString(R.string.mini_control_function_disabled);
                break;
            case FEATURES.MINICONTROL_FUNCITON.VOLUME_FUNCTION:
                featureName = context.getString(R.string.mini_control_function_volume_detailed);
                break;
            case FEATURES.MINICONTROL_FUNCITON.PROGRAMS:
                // PROGRAMS reuses the short mini_control_function_changes_program resource.
                featureName = context.getString(R.string.mini_control_function_changes_program);
                break;
            default:
                featureName = "";
        }
        return featureName;
    }

    /**
     * Builds one row under the same column names the cursor constructor reads. Int fields are
     * boxed into Integer values, and a null String is kept as a null entry, which becomes a NULL
     * column value when the map is inserted.
     */
    public ContentValues toContentValues() {

        // A new map on each call, so callers may add or remove keys without affecting this device
        // or a later call.
        ContentValues values = new ContentValues();

        // device_id is always present, even when it is 0 on a device that was never given an id,
        // so writing this map stores that 0 explicitly.
        values.put("device_id", id);
        values.put("cms_id", cmsId);
        values.put("family", family);
        values.put("model", model);
        values.put("image_url", imageUrl);

        // Feature pairs follow, in the same order as the cursor constructor, with the int code
        // first and then its image string.
        values.put("feature_type", featureType);
        values.put("feature_type_image", featureTypeImage);

        values.put("feature_earpiece", featureEarpiece);
        values.put("feature_earpiece_image", featureEarpieceImage);

        values.put("feature_volume_function", featureVolumeFunction);
        values.put("feature_volume_function_image", featureVolumeFunctionImage);

        values.put("feature_battery_size", featureBatterySize);
        values.put("feature_battery_size_image", featureBatterySizeImage);

        values.put("feature_microphone_protection", featureMicrophoneProtection);
        values.put("feature_microphone_protection_image", featureMicrophoneProtectionImage);

        values.put("feature_wax_protection", featureWaxProtection);
        values.put("feature_wax_protection_image", featureWaxProtectionImage);

        values.put("feature_volume_control", featureVolumeControl);
        values.put("feature_volume_control_image", featureVolumeControlImage);

        values.put("feature_push_button", featurePushButton);
        values.put("feature_push_button_image", featurePushButtonImage);

        values.put("feature_transparent_push_button", featureTransparentPushButton);
        values.put("feature_transparent_push_button_image", featureTransparentPushButtonImage);

        values.put("feature_light_indicator", featureLightIndicator);
        values.put("feature_light_indicator_image", featureLightIndicatorImage);

        values.put("feature_secured_battery_door", featureSecuredBatteryDoor);
        values.put("feature_secured_battery_door_image", featureSecuredBatteryDoorImage);

        values.put("feature_push_short", featurePushShort);
        values.put("feature_push_short_image", featurePushShortImage);

        values.put("feature_push_long", featurePushLong);
        values.put("feature_push_long_image", featurePushLongImage);

        values.put("feature_mini_control", featureMiniControl);
        values.put("feature_mini_control_image", featureMiniControlImage);

        values.put("feature_mini_control_function", featureMiniControlFunction);
        values.put("feature_mini_control_function_image", featureMiniControlFunctionImage);

        // The timestamp keys are "created" and "updated", matching the cursor constructor rather
        // than the JSON "_at" keys.
        values.put("created", created);
        values.put("updated", updated);

        return values;

    }

    @Override
    public String toString() {
        // The no-argument form includes imageUrl and all fifteen ...Image strings, as if
        // toString(true) were called.
        return toString(true);
    }

    public String toString(boolean includeImageUrls) {

        // When includeImageUrls is false, imageUrl and every ...Image field are left out, leaving
        // the ids, family, model, the fifteen codes and both timestamps. The label "Device" and
        // the true flag are the same in both branches, so only the list of name/value pairs
        // differs.
        return !includeImageUrls ? Logger.toValuesString("Device", true,
                new Pair<>("id", id),
                new Pair<>("cmsId", cmsId),
                new Pair<>("family", family),
                new Pair<>("model", model),
                new Pair<>("featureType", featureType),
                new Pair<>("featureEarpiece", featureEarpiece),
                new Pair<>("featureVolumeFunction", featureVolumeFunction),
                new Pair<>("featureBatterySize", featureBatterySize),
                new Pair<>("featureMicrophoneProtection", featureMicrophoneProtection),
                new Pair<>("featureWaxProtection", featureWaxProtection),
                new Pair<>("featureVolumeControl", featureVolumeControl),
                new Pair<>("featurePushButton", featurePushButton),
                new Pair<>("featureTransparentPushButton", featureTransparentPushButton),
                new Pair<>("featureLightIndicator", featureLightIndicator),
                new Pair<>("featureSecuredBatteryDoor", featureSecuredBatteryDoor),
                new Pair<>("featurePushShort", featurePushShort),
                new Pair<>("featurePushLong", featurePushLong),
                new Pair<>("featureMiniControl", featureMiniControl),
                new Pair<>("featureMiniControlFunction", featureMiniControlFunction),
                new Pair<>("created", created),
                new Pair<>("updated", updated)
        ) : Logger.toValuesString("Device", true,
                new Pair<>("id", id),
                new Pair<>("cmsId", cmsId),
                new Pair<>("family", family),
                new Pair<>("model", model),
                new Pair<>("imageUrl", imageUrl),
                new Pair<>("featureType", featureType),
                new Pair<>("featureTypeImage", featureTypeImage),
                new Pair<>("featureEarpiece", featureEarpiece),
                new Pair<>("featureEarpieceImage", featureEarpieceImage),
                new Pair<>("featureVolumeFunction", featureVolumeFunction),
                new Pair<>("featureVolumeFunctionImage", featureVolumeFunctionImage),
                new Pair<>("featureBatterySize", featureBatterySize),
                new Pair<>("featureBatterySizeImage", featureBatterySizeImage),
                new Pair<>("featureMicrophoneProtection", featureMicrophoneProtection),
                new Pair<>("featureMicrophoneProtectionImage", featureMicrophoneProtectionImage),
                new Pair<>("featureWaxProtection", featureWaxProtection),
                new Pair<>("featureWaxProtectionImage", featureWaxProtectionImage),
                new Pair<>("featureVolumeControl", featureVolumeControl),
                new Pair<>("featureVolumeControlImage", featureVolumeControlImage),
                new Pair<>("featurePushButton", featurePushButton),
                new Pair<>("featurePushButtonImage", featurePushButtonImage),
                new Pair<>("featureTransparentPushButton", featureTransparentPushButton),
                new Pair<>("featureTransparentPushButtonImage", featureTransparentPushButtonImage),
                new Pair<>("featureLightIndicator", featureLightIndicator),
                new Pair<>("featureLightIndicatorImage", featureLightIndicatorImage),
                new Pair<>("featureSecuredBatteryDoor", featureSecuredBatteryDoor),
                new Pair<>("featureSecuredBatteryDoorImage", featureSecuredBatteryDoorImage),
                new Pair<>("featurePushShort", featurePushShort),
                new Pair<>("featurePushShortImage", featurePushShortImage),
                new Pair<>("featurePushLong", featurePushLong),
                new Pair<>("featurePushLongImage", featurePushLongImage),
                new Pair<>("featureMiniControl", featureMiniControl),
                new Pair<>("featureMiniControlImage", featureMiniControlImage),
                new Pair<>("featureMiniControlFunction", featureMiniControlFunction),
                new Pair<>("featureMiniControlFunctionImage", featureMiniControlFunctionImage),
                new Pair<>("created", created),
                new Pair<>("updated", updated)
        );
    }


    /**
     * An ArrayList with Device fixed as its element type in the superclass. That type argument can
     * be read back at runtime through getGenericSuperclass, which a plain ArrayList<Device>
     * instance does not allow.
     */
    public static class DeviceList extends ArrayList<Device> {

    }

}
