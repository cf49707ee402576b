package com.gallatia.support;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.afrogleap.commons.api.pojo.Etag;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gallatia.support.bo.Device;
import com.gallatia.support.util.GoogleAnalyticsV4;
import com.gallatia.support.util.SecurePreferences;

import io.fabric.sdk.android.Fabric;

import java.io.File;

/**
 * Application singleton that owns the encrypted preferences and the analytics object, and listens
 * to its own preference changes to forward the tracking setting.
 */
public final class SupportApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	static SupportApp instance;
    private static final String TAG = "SupportApp";

	private SecurePreferences securePreferences;
	private GoogleAnalyticsV4 googleAnalyticsInstance;

	public static SupportApp getInstance(){
		return instance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        BuildConstants.initDynamicVariables(this);
		// instance is set only after initDynamicVariables, so that call must not use
		// getInstance(). It must be set before initAnalytics and getSharedPreferences, which both
		// read instance.
		instance = this;
		getContentResolver();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		initAnalytics();
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this, true);

        //  if production build return
        if (!BuildConstants.isDebugMessage())
            return;

        Log.d(TAG, "Stetho enabled");
        // Stetho is only reached in debug builds. Anything placed after the early return above
        // does not run in production.
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(this))
                        .build());
	}

	/** @return the version code of the installed app */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e.getMessage(), e);
		}
	}

	private void initAnalytics(){
		Fabric.with(this, new Crashlytics());
		// The key and default must match the ones in onSharedPreferenceChanged, or the startup
		// value and later changes would disagree.
		googleAnalyticsInstance = new GoogleAnalyticsV4(instance, !getFromSharedPrefs("tracking_prefrences", true));
	}

	public GoogleAnalyticsV4 getGoogleAnalytics(){
		return googleAnalyticsInstance;
	}
	public void saveEtag(Etag etag) {
		// A null etag is ignored, so the previously stored value stays.
		if (etag != null)
			saveInSharedPrefs(etag.getName(), etag.getKey());

	}

	/**
	 * The parts are joined with no separator, so ("a","bc") and ("ab","c") both map to key "abc".
	 * This key must equal the name given to saveEtag. A missing value comes back as "".
	 */
	public Etag getEtag(String...name){
		StringBuilder builder = new StringBuilder();
		for (String someName : name) {
			builder.append(someName);
		}
		return new Etag(builder.toString(), getFromSharedPrefs(builder.toString()));
	}

	public String getFilePath(String string){
		return getImageFolderPath() + "/" + string;
	}

	public String getImageFolderPath(){
		// removeImageCache rebuilds this same path from internalStoragePath() and "images", so
		// both must change together.
		return internalStoragePath() + "/images";
	}

	public String internalStoragePath(){
		return Environment.getDataDirectory() + "/data/" + getApplicationContext().getPackageName() + "/files";
	}

	public String externalStoragePath(){
		return getExternalFilesDir(null).toString();
	}

	/**
	 * Saves the device as mydevice (id, family, model and the device as JSON)
	 * @param device The device that need to be saved
	 */
	public void saveDeviceInSharedPrefs(Device device) {
		SecurePreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt("deviceId", device.getId());
		editor.putString("deviceFamily", device.getFamily());
		editor.putString("deviceModel", device.getModel());

		Gson gson = new Gson();
		String deviceJson = gson.toJson(device, Device.class);
		editor.putString("deviceGson", deviceJson);

		editor.apply();
	}

	public void removeDeviceManualConfiguration() {
		SecurePreferences.Editor editor = getSharedPreferences().edit();
		editor.remove("deviceId");
		editor.remove("deviceFamily");
		editor.remove("deviceModel");
		editor.remove("deviceGson");

		editor.remove("sectionMyDeviceUUID");
		editor.remove("sectionMyDeviceTitle");

		editor.remove("sectionUserGuideUUID");
		editor.remove("sectionUserGuideTitle");

		editor.remove("sectionTroubleshootUUID");
		editor.remove("sectionTroubleshootTitle");

		editor.apply();
	}

	/**
	 * Returns the device name or, if no name is stored, the given fallback
     * @param ifNullReturn returning value if do not get any name for device
	 * @return The device name (family model)
	 */
	public String getDeviceName(@Nullable String ifNullReturn) {
		// With no device stored this yields " " (length 1), which the check below treats as empty.
		// With only a family "X" stored it yields "X " and is returned as is.
		String returnString = getSharedPreferences().getString("deviceFamily", "") + " " + getSharedPreferences().getString("deviceModel", "");
		if (returnString.length() <= 1) {
			returnString = ifNullReturn;
		}
		return returnString;
	}

	/**
	 * returns the device from sharedprefs
	 * @return the stored device, or a new empty device if none is stored
	 */
	public Device getMyDeviceFromSharedPrefs() {
		Device device;
		String json = getSharedPreferences().getString("deviceGson", "");
		// An empty string means no device was saved, or it was cleared by
		// removeDeviceManualConfiguration. An empty Device is returned, never null.
		if (json.length() == 0) {
			device = new Device();
		} else {
			Gson gson = new Gson();
			device = gson.fromJson(json, Device.class);
		}
		return device;
	}

	/**
	 * Saves a String in the shared preferences
	 * @param key as String
	 * @param string as String
	 */
	public void saveInSharedPrefs(String key, String string){
		getSharedPreferences().edit().putString(key, string).apply();
	}

	/**
	 * Saves a boolean in the shared preferences
	 * @param key as String
	 * @param bool as boolean
	 */
	public void saveInSharedPrefs(String key, boolean bool) {
		getSharedPreferences().edit().putBoolean(key, bool).apply();
	}

	/**
	 * Saves a int in the shared preferences
	 * @param key as String
	 * @param integer as int
	 */
	public void saveInSharedPrefs(String key, int integer){
		// This setter and removeFromSharedPrefs use commit(), while the String and boolean setters
		// use apply().
		getSharedPreferences().edit().putInt(key, integer).commit();
	}

	/**
	 * Returns the value of the key if available or the default value if not available
	 * @param key as string
	 * @param defaultValue as string
	 * @return String
	 */
	public String getFromSharedPrefs(String key, String defaultValue){
		return getSharedPreferences().getString(key, defaultValue);
	}

	public String getFromSharedPrefs(String key){
		return getSharedPreferences().getString(key, "");
	}

	/**
	 * Returns the value of the key if available or the default value if not available
	 * @param key as string
	 * @param defaultValue as int
	 * @return int
	 */
	public int getFromSharedPrefs(String key, int defaultValue){
		return getSharedPreferences().getInt(key, defaultValue);
	}

	public boolean getFromSharedPrefs(String key, boolean defaultValue) {
		return getSharedPreferences().getBoolean(key, defaultValue);
	}

    /**
     * Get value from SharedPrefs then delete value from SharedPrefs
     * @param key name of value as String
     * @param defaultValue default value if no value pair to key
     * @return the stored value or the default value
     */
    public int getAndDeleteFromSharedPrefs(String key, int defaultValue){
        // The value is read before removal. If the key is missing, the default is returned and the
        // remove still runs.
        int tempValue = getSharedPreferences().getInt(key, defaultValue);
        removeFromSharedPrefs(key);
        return tempValue;
    }

	/**
	 * Remove a value from the sharedprefs
	 * @param key as String
	 */
	public void removeFromSharedPrefs(String key){
		getSharedPreferences().edit().remove(key).commit();
	}

	/**
	 * Returns the secure and shared instance
     * @return secure/shared instance
	 */
	public SecurePreferences getSharedPreferences() {
		// Created on first use from instance, so calls made before onCreate sets instance get no
		// usable context. Library logging follows the debug flag.
		if (securePreferences == null) {
			securePreferences = new SecurePreferences(instance);
			SecurePreferences.setLoggingEnabled(BuildConstants.isDebugMessage());
		}
		return securePreferences;
	}

	public boolean doesImageExists(String name){
		File f = new File(getFilePath(name));
		if (f.exists())
			return true;
		return false;
	}

	public void removeImageCache(){
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		// Only direct entries of the images folder are deleted. A failure on one entry is logged
		// and the loop moves on to the next.
		File dir = new File(internalStoragePath(), "images");
		if (dir.exists() && dir.isDirectory()) {
			final String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				try {
					new File(dir, children[i]).delete();
				} catch (Exception e) {
                    Log.e("SupportApp", e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Gets called when someone changed something in the settings
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "tracking_prefrences":
                Log.i(TAG, "Tracking Preferences changed");
                // The value is read back with the same default true used at startup, rather than
                // from the sharedPreferences argument.
                getGoogleAnalytics().setAppOptOut(!getFromSharedPrefs("tracking_prefrences", true));
                break;
            default:
                break;
		}
	}
}
