/*
 * Scans codes with HMS Scan Kit in two ways: a full-screen scan activity whose result arrives
 * under request code 801, or an XScanView embedded at the top or bottom of the activity's root
 * container. startScan checks a feature flag and asks for permissions, then onCameraPermission
 * picks the mode from the options. The embedded view is driven by action commands (status, light,
 * pause, resume, remove), shares the scanView and paused fields with its result callback, and gets
 * activity lifecycle events forwarded while it exists. decodeBitmap decodes a still image the same
 * way.
 */
package com.lt.plugin.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.IScan;
import com.lt.plugin.PluginHelper;
import com.lt.plugin.PluginUtils;

import api.ActivityLifecycleListener;
import api.NextHandler;
import api.ValueCallback;

public class Scan implements IScan, ActivityLifecycleListener {

    /**
     * Records a pause asked for by the caller, so the automatic resume after a result does not
     * override it.
     */
    private boolean paused;
    private XScanView scanView = null;

    /**
     * Reports the first code of each result, then pauses scanning and resumes after a delay so the
     * same code is not reported over and over.
     */
    private class ScanResultCallback implements OnResultCallback {
        private final ValueCallback<String> callback;
        private final int delayMillis;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable resumeScanRunnable = new Runnable() {
            @Override
            public void run() {
                if (scanView == null) {
                    return;
                }
                if (!paused) {
                    scanView.resumeScan();
                }
            }
        };

        ScanResultCallback(ValueCallback<String> cb, int delay) {
            callback = cb;
            // Delays under 200 ms become 1000; e.g. 0 or 150 gives 1000, while 500 stays 500.
            delayMillis = delay < 200 ? 1000 : delay;
        }

        @Override
        public void onResult(HmsScan[] hmsScans) {
            if (hmsScans == null || hmsScans.length <= 0) {
                return;
            }
            if (callback != null) {
                callback.onValue(hmsScans[0].originalValue);
            }
            // 暂停扫描,延时后再继续
            scanView.pauseScan();
            // The resume runnable checks for a removed view and for a caller pause before
            // resuming.
            handler.postDelayed(resumeScanRunnable, delayMillis);
        }
    }

    private void handleCommand(final ActivityBase act, final ScanOptions scanCmd, final ValueCallback<String> cb) {
        // An empty action starts the embedded view, or only swaps its callback and interval if it
        // already exists.
        if (TextUtils.isEmpty(scanCmd.action)) {
            ViewGroup rootView = act.getRootContainer();
            if (rootView == null) {
                return;
            }

            if (scanView == null) {
                //未开始扫描
                boolean isTop = !"bottom".equals(scanCmd.position);
                DisplayMetrics metrics = act.getResources().getDisplayMetrics();

                // Height is given in dp; e.g. 200 dp at density 2 gives 399 px. Top mode covers
                // rows 0 to 399; bottom mode on a 2000 px screen covers 1601 to 2000.
                int height = PluginUtils.dpToPx(act, scanCmd.height) - 1;
                int bottom = height;
                int top = 0;
                if (!isTop) {
                    bottom = metrics.heightPixels;
                    top = bottom - height;
                }
                Rect rect = new Rect(0, top, metrics.widthPixels, bottom);
                scanView = new XScanView(act, rect);
                scanView.setId(PluginHelper.generateViewId());
                paused = false;

                // Registered so that activity start, pause, resume, stop and destroy reach the
                // view.
                act.addLifecycleListener(this);
                ViewGroup.LayoutParams scanLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Index 0 places the camera view behind the other children.
                rootView.addView(scanView, 0, scanLayoutParams);
                // Shifts the other children out of the scan area: a top view gives them a top
                // margin of its height, a bottom view a bottom margin.
                setMargins(rootView, isTop ? height : 0, isTop ? 0 : height);
                // The view is added to a running activity, so it is started and resumed here
                // instead of waiting for lifecycle callbacks.
                scanView.onStart();
                scanView.onResume();
            }
            scanView.setResultCallback(new ScanResultCallback(cb, scanCmd.interval));
            return;
        }

        // Commands sent before a view exists are ignored, and the callback is not called.
        if (scanView == null) {
            return;
        }
        switch (scanCmd.action) {
            case "status": {
                if (cb != null) {
                    // Replies JSON with "scanning" (true unless paused) and "light".
                    cb.onValue(PluginUtils.toJson(PluginUtils.newMap(2).put("scanning", !paused).put("light", scanView.isLightOn()).build()));
                }
            }
            break;
            case "light": {
                scanView.toggleLight();
            }
            break;
            case "pause": {
                paused = true;
                scanView.pauseScan();
            }
            break;
            case "resume": {
                paused = false;
                scanView.resumeScan();
            }
            break;
            case "remove": {
                // Teardown stops and destroys the view, unregisters the listener, removes the
                // view, then resets margins; without a root container nothing changes and the view
                // stays.
                ViewGroup rootView = act.getRootContainer();
                if (rootView != null) {
                    scanView.onStop();
                    scanView.onDestroy();
                    act.removeLifecycleListener(this);
                    rootView.removeView(scanView);
                    scanView = null;
                    setMargins(rootView, 0, 0);
                }
            }
            break;
        }
    }

    private void startScanActivity(ActivityBase act, ValueCallback<String> cb, NextHandler<ActivityBase, ValueCallback<String>> next) {
        // The listener is set before the activity starts so the result is delivered;
        // onScanActivityResult clears it.
        act.setActivityResultListener((requestCode, resultCode, data) -> onScanActivityResult(act, cb, requestCode, resultCode, data));
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(8191).create();
        ScanUtil.startScan(act, 801, options);
    }

    private static void onScanActivityResult(final ActivityBase activity, final ValueCallback<String> cb, int requestCode, int resultCode, Intent data) {
        // Other request codes leave the listener in place for the scan result still to come.
        if (requestCode != 801) {
            return;
        }
        activity.setActivityResultListener(null);

        if (cb == null) {
            return;
        }
        String result = null;
        if (resultCode == Activity.RESULT_OK) {
            HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
            if (hmsScan != null) {
                result = hmsScan.originalValue;
            }
        }
        // A cancelled scan or an empty result gives "", so the callback always gets a non-null
        // string.
        if (result == null) {
            result = "";
        }
        cb.onValue(result);
    }

    private void setMargins(ViewGroup rootView, int topMargin, int bottomMargin) {
        for (int i = 0, n = rootView.getChildCount(); i < n; i++) {
            View child = rootView.getChildAt(i);
            // The scan view itself keeps its layout; only children with margin layout params are
            // shifted.
            if (child instanceof XScanView) {
                continue;
            }
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = topMargin;
                marginLayoutParams.bottomMargin = bottomMargin;
                child.setLayoutParams(marginLayoutParams);
            }
        }
    }

    private void onCameraPermission(
            ActivityBase activity, ScanOptions scanCmd, ValueCallback<String> callbackContext, NextHandler<ActivityBase, ValueCallback<String>> next,
            boolean allGranted) {
        // Checks the camera permission directly rather than allGranted, so a refused storage
        // permission does not block scanning.
        if (activity.hasPermission("android.permission.CAMERA")) {
            // && binds tighter than ||: no options, or an empty action with height 0 or less,
            // opens the full-screen activity; e.g. empty action with height 200 embeds the view.
            if (scanCmd == null || TextUtils.isEmpty(scanCmd.action) && scanCmd.height <= 0) {
                startScanActivity(activity, callbackContext, next);
            } else {
                handleCommand(activity, scanCmd, callbackContext);
            }
        } else {
            // Without camera access the user sees a toast and the callback gets "".
            PluginUtils.showToast(activity, ScanResourceIds.cameraDeniedText);
            if (callbackContext != null) {
                callbackContext.onValue("");
            }
        }
    }

    @Override
    public void stop(ActivityBase activity) {
        if (scanView != null) {
            scanView.onStop();
        }
    }

    @Override
    public void destroy(ActivityBase activity) {
        if (scanView != null) {
            scanView.onDestroy();
        }
    }

    @Override
    public void resume(ActivityBase activity) {
        if (scanView != null) {
            scanView.onResume();
        }
    }

    @Override
    public void pause(ActivityBase activity) {
        if (scanView != null) {
            scanView.onPause();
        }
    }

    @Override
    public void startScan(ActivityBase activity, ScanOptions scanCmd, ValueCallback<String> callbackContext, NextHandler<ActivityBase, ValueCallback<String>> next) {
        if (!PluginHelper.isFeatureEnabled(8)) {
            // When the feature check fails, a notice is shown and no callback is made.
            PluginUtils.showFeatureUnavailable(activity, "", "scan");
            return;
        }
        String[] permissions = null;
        // Storage permission is requested too only when the config resource is true.
        if (activity.getResources().getBoolean(ScanConfig.requestStoragePermission)) {
            permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            permissions = new String[]{"android.permission.CAMERA"};
        }
        activity.requestPermissionsWithCallback(granted -> onCameraPermission(activity, scanCmd, callbackContext, next, granted), 0, permissions);
    }

    @Override
    public void start(ActivityBase activity) {
        if (scanView != null) {
            scanView.onStart();
        }
    }

    @Override
    public String decodeBitmap(Context context, Bitmap bitmap) {
        // Returns "" when the feature is off or nothing decodes; otherwise it returns the first
        // result's original value.
        if (!PluginHelper.isFeatureEnabled(8)) {
            PluginUtils.showFeatureUnavailable(context, "", "scan");
            return "";
        }
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(8191)
                .create();
        HmsScan[] results = ScanUtil.decodeWithBitmap(context, bitmap, options);
        if (results != null && results.length > 0) {
            return results[0].originalValue;
        }
        return "";
    }
}
