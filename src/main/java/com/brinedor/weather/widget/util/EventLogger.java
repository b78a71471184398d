/*
 * Sends events to the Android log at info level under one tag; the category form joins its parts
 * with slashes, so a, b and c give "a / b / c".
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Writes the app's events to the Android log; analytics is a service that is not rebuilt here.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logCategoryEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
