package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import api.NextHandler;
import api.ValueCallback;

public interface IScan {
    void startScan(ActivityBase activity, ScanOptions options, ValueCallback<String> callback, NextHandler<ActivityBase, ValueCallback<String>> next);

    /** The value of a code in the bitmap, "" where there is none. */
    String decodeBitmap(Context context, Bitmap bitmap);

    /** A startScan call's JSON: no action starts a scan; height (dp) > 0 embeds it; interval in ms. */
    class ScanOptions {
        /**
         * The tests use light, pause, resume, status and remove.
         */
        public String action;
        /**
         * 'bottom' docks the view at the bottom; otherwise it sits at the top.
         */
        public String position;
        public int height;
        public int interval;
    }
}
