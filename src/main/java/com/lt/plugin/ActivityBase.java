/*
 * Hosts plug-ins on one screen whose whole content is a FrameLayout made in onCreate. Lifecycle
 * listeners hear of each start, resume, pause, stop and destroy. A permission request answers at
 * once when every permission is already granted; otherwise its callback waits under its request
 * code until onRequestPermissionsResult takes it out and calls it once. A single
 * ActivityResultListener sees every activity result.
 */
package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import api.ActivityLifecycleListener;
import api.ActivityResultListener;
import api.ValueCallback;
import api.ValueCallback2;

/**
 * The app's screen that plug-ins run on: a root container for their views, lifecycle listeners,
 * runtime permissions with callbacks and a listener for activity results.
 */
public class ActivityBase extends Activity {
    /**
     * Used by every requestPermissionsForResult call; a pending request under the same code, from
     * either request method, has its callback replaced.
     */
    private static final int REQUEST_FOR_RESULT = 1;

    private FrameLayout rootContainer;
    private final List<ActivityLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Pending callbacks keyed by request code, kept from the request until its answer.
     */
    private final SparseArray<ValueCallback2<Boolean, Boolean>> permissionCallbacks = new SparseArray<>();
    private ActivityResultListener activityResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootContainer = new FrameLayout(this);
        setContentView(rootContainer);
    }

    public ViewGroup getRootContainer() {
        return rootContainer;
    }

    public void addLifecycleListener(ActivityLifecycleListener listener) {
        // Compared with equals, so adding the same listener twice still calls it once per event.
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(ActivityLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loops over a copy so a listener may add or remove listeners while being notified without
        // a ConcurrentModificationException.
        for (ActivityLifecycleListener l : new ArrayList<>(lifecycleListeners)) l.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLifecycleListener l : new ArrayList<>(lifecycleListeners)) l.resume(this);
    }

    @Override
    protected void onPause() {
        // Listeners hear of pause, stop and destroy before the activity's own step, and of start
        // and resume after it.
        for (ActivityLifecycleListener l : new ArrayList<>(lifecycleListeners)) l.pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (ActivityLifecycleListener l : new ArrayList<>(lifecycleListeners)) l.stop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (ActivityLifecycleListener l : new ArrayList<>(lifecycleListeners)) l.destroy(this);
        super.onDestroy();
    }

    public boolean hasPermission(String permission) {
        return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Answers whether all the permissions are granted. */
    public void requestPermissionsWithCallback(ValueCallback<Boolean> callback, int requestCode, String... permissions) {
        requestPermissions(requestCode, (granted, refusedForGood) -> callback.onValue(granted), permissions);
    }

    /** Answers whether all are granted, and whether a refusal is final (no rationale would be shown). */
    public void requestPermissionsForResult(ValueCallback2<Boolean, Boolean> callback, String[] permissions) {
        requestPermissions(REQUEST_FOR_RESULT, callback, permissions);
    }

    private void requestPermissions(int requestCode, ValueCallback2<Boolean, Boolean> callback, String[] permissions) {
        // ANDs each check: two permissions with one missing give false; an empty array leaves true
        // and so answers at once without any prompt.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= hasPermission(permission);
        }
        if (granted) {
            callback.onValue(true, false);
            return;
        }
        // Stored before asking so the answer can find it; a pending callback with the same code is
        // overwritten and never called.
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ValueCallback2<Boolean, Boolean> callback = permissionCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removed first so each callback runs at most once.
        permissionCallbacks.remove(requestCode);
        // An empty result, as when the request is interrupted, counts as not granted and not
        // refused for good.
        boolean granted = grantResults.length > 0;
        boolean refusedForGood = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A denied permission whose rationale would not be shown marks the refusal final:
                // results [GRANTED, DENIED] with no rationale give (false, true).
                refusedForGood |= !shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        callback.onValue(granted, refusedForGood);
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, so the listener must pick out its own.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
