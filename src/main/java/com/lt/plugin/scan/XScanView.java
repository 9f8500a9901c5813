/*
 * Wraps the scan camera view, sized and placed by the given rectangle, and relays the host's
 * lifecycle to it: start and resume open it, while pause, stop and destroy close it. Scanning can
 * be paused without closing the camera, and the light toggled.
 */
package com.lt.plugin.scan;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.huawei.hms.hmsscankit.OnResultCallback;

import camera.ScanCamera;

/** Shows the camera's scan area at the given rectangle and reports the codes that it sees. */
public class XScanView extends FrameLayout {
    private final ScanCamera camera;

    public XScanView(Activity activity, Rect rect) {
        super(activity);
        camera = new ScanCamera(activity);
        // Width and height come from the rectangle; its left and top become margins inside this
        // layout.
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        addView(camera, params);
    }

    public void setResultCallback(OnResultCallback callback) {
        camera.setResultCallback(callback);
    }

    public void onStart() {
        camera.open();
    }

    public void onResume() {
        camera.open();
    }

    public void onPause() {
        camera.close();
    }

    public void onStop() {
        camera.close();
    }

    public void onDestroy() {
        camera.close();
        // The light is switched off as well, so isLightOn reads false after destroy.
        camera.setLight(false);
    }

    public void pauseScan() {
        camera.setPaused(true);
    }

    public void resumeScan() {
        camera.setPaused(false);
    }

    public void toggleLight() {
        camera.setLight(!camera.isLightOn());
    }

    public boolean isLightOn() {
        return camera.isLightOn();
    }
}
