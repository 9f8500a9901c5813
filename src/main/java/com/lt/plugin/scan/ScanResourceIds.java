package com.lt.plugin.scan;

import com.lt.plugin.R;

public final class ScanResourceIds {
    /**
     * String resource id passed to showToast when the camera permission is missing.
     */
    public static final int cameraDeniedText = R.string.scan_camera_denied;
}
