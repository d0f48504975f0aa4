/*
 * Stand-in for the Flurry analytics SDK, which is not served here. Written from the calls that
 * FlurryUtils makes: each call is written to android.util.Log under the tag FlurryAgent, so a run
 * can read the events. Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.i(TAG, (timed ? "timed event " : "event ") + event + " " + params);
    }

    public static void endTimedEvent(String event) {
        Log.i(TAG, "end timed event " + event);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session " + context.getClass().getSimpleName());
    }

}
