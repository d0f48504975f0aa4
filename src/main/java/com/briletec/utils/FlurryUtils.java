/*
 * Thin wrapper over the Flurry analytics agent. Events are logged with a map built from
 * alternating key/value strings. startSession opens a session and starts a timed event named after
 * the activity's simple class name. endSession ends that same event before closing the session, so
 * both must be called with the same activity class.
 */
package com.briletec.utils;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryUtils {

	private static final String API_KEY = "YOUR_FLURRY_API_KEY";
	
	public static void init(Context context) {
		FlurryAgent.init(context, API_KEY);
	}
	
	public static void logFlurryEvent(String event) {
		logFlurryEvent(event, false);
	}
	
	public static void logFlurryEvent(String event, String... params) {
		logFlurryEvent(event, false, params);
	}
	
	// params are alternating key/value pairs; a trailing unpaired key is ignored
	public static void logFlurryEvent(String event, boolean timed, String... params) {
		Map<String, String> paramsMap = new HashMap<String, String>();
        // Five params give two iterations, pairing (0,1) and (2,3). A repeated key keeps its last
        // value.
        for (int i = 0; i < params.length / 2; i++) {
        	paramsMap.put(params[i * 2], params[i * 2 + 1]);
        }
        FlurryAgent.logEvent(event, paramsMap, timed);
	}

    public static void startSession(Activity activity, String... params) {
		FlurryAgent.onStartSession(activity);
        logFlurryEvent(activity.getClass().getSimpleName(), true, params);
	}
	
	public static void endSession(Activity activity) {
        // The timed event is ended before the session closes so its duration is recorded within
        // the session.
        endTimedEvent(activity.getClass().getSimpleName());
        FlurryAgent.onEndSession(activity);
	}

    public static void endTimedEvent(String event) {
        FlurryAgent.endTimedEvent(event);
    }

}
