/*
 * Routes analytics calls either to the Flurry agent or, when the build is configured for debug
 * communication, only to Logcat. Each static method checks BuildConstants.isDebugCommunication()
 * on every call, so nothing reaches Flurry in that mode. Sessions are opened and closed per
 * Context through startSession and stopSession. The constants at the end supply the event names
 * and parameter keys that callers pass to logEvent and logEventWithParams.
 */
package com.gallatia.support.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.gallatia.support.BuildConstants;

import java.util.Map;

public final class FlurryAnalytics {

	private static final String TAG = "FlurryAnalytics";

	private static final String FLURRY_APP_ID = "";

	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private FlurryAnalytics(){}

	@NonNull
	public static void startSession(Context context) {
		if (BuildConstants.isDebugCommunication()) {
			Log.d(TAG, "onStartSession - " + context.getClass().getSimpleName());
		} else {
			// The session is tied to the given Context and is ended by the matching stopSession
			// call with that same Context.
			FlurryAgent.onStartSession(context, FLURRY_APP_ID);
		}
	}

	@NonNull
	public static void stopSession(Context context) {
		if (BuildConstants.isDebugCommunication()) {
			Log.d(TAG, "onEndSession - " + context.getClass().getSimpleName());
		} else {
			FlurryAgent.onEndSession(context);
		}
	}

	@NonNull
	public static void logEvent(String event) {
		if (BuildConstants.isDebugCommunication()) {
			Log.d(TAG, "logEvent - " + event);
		} else {
			FlurryAgent.logEvent(event);
		}
	}

	@NonNull
	public static void logEventWithParams(String event, Map<String,String> params) {
		if (BuildConstants.isDebugCommunication()) {
			// In debug mode the parameter map is only printed through its toString output.
			Log.d(TAG, "logEventWithParams - " + event + " params:" +params.toString());
		} else {
			FlurryAgent.logEvent(event, params);
		}
	}

	@NonNull
	public static void setVersionName(String versionName) {
		if (BuildConstants.isDebugCommunication()) {
			Log.d(TAG, "setVersionName - " + versionName);
		} else {
			FlurryAgent.setVersionName(versionName);
		}
	}

	// Event parameters (are Map<String,String>)
	public static final String LOCATION_NAME = "Name";
	/**
	 * Parameter keys pair with string values in the map passed to logEventWithParams.
	 */
	public static final String TRANSPORTMODE  = "Transportmode";

	// Events
	public static final String EVENT_LOCATION_SAVED = "Location saved";
	public static final String EVENT_MAX_SAVED = "Max saved reached";
	public static final String EVENT_CHOSEN_TRANSPORTMODE = "Chosen transportmode";
	/**
	 * The trailing space is part of the event name string.
	 */
	public static final String EVENT_PAGEVIEW = "Viewed page ";
}
