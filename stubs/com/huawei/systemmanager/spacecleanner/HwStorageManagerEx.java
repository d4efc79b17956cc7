package com.huawei.systemmanager.spacecleanner;

import android.content.Context;

/**
 * Stand-in for the system-manager SDK's storage defragmenter. Defragmenting the flash is a device
 * service: the fragmentation level is unknown (-1) and a clean is refused as unsupported (-10, the
 * code callers test for).
 */
public class HwStorageManagerEx {
    private static final int LEVEL_UNKNOWN = -1;

    private static final int RESULT_UNSUPPORTED = -10;

    public HwStorageManagerEx(Context context) {
    }

    public int getNotificationLevel() {
        return LEVEL_UNKNOWN;
    }

    public int startClean() {
        return RESULT_UNSUPPORTED;
    }
}
