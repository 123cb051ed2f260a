/*
 * Stand-in for the analytics service's game agent, which is not served here: it sends nothing
 * and logs one line a call with what it was given.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    /**
     * Keeps no state, so calls made before init log the same.
     */
    public static void init(Context context) {
        Log.i(TAG, "init " + context);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map + " " + context);
    }
}
