/*
 * Static helpers that answer a plug-in call through its ResultCallback, with value replies always
 * under code 0, and test the app's feature bits.
 */
package com.lt.plugin;

import android.view.View;

import api.ResultCallback;

public final class PluginHelper {
    /** The features this app is built with, one bit each: scan (8). */
    private static final int ENABLED_FEATURES = 8;

    public static boolean isFeatureEnabled(int feature) {
        // Every bit of feature must be set: 8 gives true, 12 gives false, and 0 gives true.
        return (ENABLED_FEATURES & feature) == feature;
    }

    public static void reply(int code, String message, ResultCallback callback) {
        callback.onResult(code, message);
    }

    public static void replyString(String value, ResultCallback callback) {
        callback.onResult(0, value);
    }

    public static void replyBoolean(boolean value, ResultCallback callback) {
        callback.onResult(0, value);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
