package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Third Party Util
 *
 */
public class ThirdPartyUtil {
    /**
     * No extra PackageInfo fields are requested. The lookup only needs to succeed or throw.
     */
    private static final int FLAGS = 0;
    private static final String TAG = "ThirdPartyUtil";

    private ThirdPartyUtil() {
    }

    /**
     * check Whether The Pkg has Been Installed
     *
     * @param context context
     * @param targetPkgName target Pkg Name
     * @return true if Installed , false if not
     */
    public static boolean isPkgInstalled(Context context, String targetPkgName) {
        if (context != null && !TextUtils.isEmpty(targetPkgName)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(targetPkgName, FLAGS);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "NameNotFoundException while check if package is installed.");
            }
            return packageInfo != null;
        }
        return false;
    }

    /**
     * Get App's Label Name By Package Name
     *
     * @param context context
     * @param targetPkgName pkg name
     * @return application's label name or "" if not found
     */
    public static String getAppNameByPkgName(Context context, String targetPkgName) {
        // Returned unchanged when the context is null, the name is empty or the package is not
        // installed.
        String appName = "";
        if (context != null && !TextUtils.isEmpty(targetPkgName)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(targetPkgName, FLAGS);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "NameNotFoundException while get app's label name by package name.");
            }
            if (packageInfo != null) {
                appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            }
        }
        return appName;
    }

}
