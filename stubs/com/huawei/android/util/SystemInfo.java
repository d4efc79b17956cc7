package com.huawei.android.util;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the vendor framework's SystemInfo: the device's RAM, in KB, from the framework's
 * ActivityManager memory information.
 */
public class SystemInfo {
    private static final long BYTES_PER_KB = 1024L;

    private SystemInfo() {
    }

    public static String getDeviceRam() {
        Context context = ActivityThread.currentApplication();
        ActivityManager manager = context == null ? null : context.getSystemService(ActivityManager.class);
        if (manager == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return String.valueOf(info.totalMem / BYTES_PER_KB);
    }
}
