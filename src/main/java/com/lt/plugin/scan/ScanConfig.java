package com.lt.plugin.scan;

import com.lt.plugin.R;

/**
 * Holds resource ids, not values; read them through Resources.
 */
public final class ScanConfig {
    /** Bool resource: whether a scan also asks for the storage permission. */
    public static final int requestStoragePermission = R.bool.scan_request_storage_permission;
}
