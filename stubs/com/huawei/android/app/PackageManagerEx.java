package com.huawei.android.app;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor framework's per-app display settings (notch use and aspect ratio) and
 * vendor feature query. The display settings are kept by a device's package service only: reads
 * answer "not set" (-1) and writes fail. A vendor feature is a system feature of the package
 * manager, so that query is handed on to it.
 */
public class PackageManagerEx {
    private static final String TAG = "PackageManagerEx";

    private static final int NOT_SET = -1;

    private PackageManagerEx() {
    }

    public static int getAppUseNotchMode(String packageName) {
        return NOT_SET;
    }

    public static void setAppUseNotchMode(String packageName, int mode) {
        Log.w(TAG, "setAppUseNotchMode not available");
    }

    public static float getApplicationMaxAspectRatio(String packageName) {
        return NOT_SET;
    }

    public static boolean setApplicationMaxAspectRatio(String packageName, float aspectRatio) {
        Log.w(TAG, "setApplicationMaxAspectRatio not available");
        return false;
    }

    public static float getApplicationAspectRatio(String packageName, String mode) {
        return NOT_SET;
    }

    public static boolean setApplicationAspectRatio(String packageName, String mode, float aspectRatio) {
        Log.w(TAG, "setApplicationAspectRatio not available");
        return false;
    }

    public static boolean hasHwSystemFeature(String feature) {
        Context context = ActivityThread.currentApplication();
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }
}
