/*
 * Reads version data for installed packages from the Android PackageManager, returning 0 or null
 * instead of throwing when the package is not found. Both code-version helpers share a single
 * lookup method.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;

public class AppPackageUtils {

    private static final String TAG = "AppPackageUtils";

    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private AppPackageUtils() {
    }

    /**
     * get APP VersionCode
     *
     * @param context        context
     * @param appPackageName appPackageName
     * @return int
     */
    public static int getPackageVersionCode(Context context, String appPackageName) {
        // Stays 0 if the package is not installed, so a missing package looks the same as version
        // code 0.
        int packageVersionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 0 asks for no extra package details.
            packageVersionCode = packageManager.getPackageInfo(appPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "packageVersionCode exception");
        }

        return packageVersionCode;
    }

    /**
     * get APP versioncode
     *
     * @param context context
     * @return String
     */
    public static String packageVersionCode(Context context) {
        // Uses the caller's own package, so version code 57 becomes "57".
        return String.valueOf(getPackageVersionCode(context, context.getPackageName()));
    }

    /**
     * get package versionName
     *
     * @param context context
     * @return String
     */
    public static String packageVersionName(Context context) {
        String packageVersionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageVersionName = packageManager.getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "packageVersionName exception");
        }

        // Null here means the lookup failed, so callers must handle null.
        return packageVersionName;
    }
}
