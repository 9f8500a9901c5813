package com.lt.plugin.scan;

public final class ScanResourceIds {
    /**
     * Raw resource id passed to showToast when the camera permission is missing.
     */
    public static final int scanLayoutId;

    static {
        scanLayoutId = 2131820895;
    }
}
