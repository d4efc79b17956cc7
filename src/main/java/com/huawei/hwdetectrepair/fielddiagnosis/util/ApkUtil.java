/*
 * Decides whether the app should remove itself once detection is done, and if so asks the platform
 * package installer to uninstall it. A preinstalled copy in any of three places cancels the
 * uninstall: /system/app/HwDetectRepair/HwDetectRepair.apk, the same path under /data/hw_init, or
 * a matching folder found by walking /cust/hw. The /cust/hw walk runs once per process and its
 * answer is cached in two static flags. Uninstall is also skipped while the PIN dialog flag in
 * TestUtils is set.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.VersionedPackage;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.File;

/**
 * Uninstalls the app after detection unless it is present as a system apk.
 *
 */
public class ApkUtil {
    private static final String TAG = "ApkUtil";

    private static final String APK_NAME = "HwDetectRepair.apk";

    private static final String APP_DIR_NAME = "app";

    private static final String DETECTRPEIAR_DIR_NAME = "HwDetectRepair";

    private static final String NORMAL_DIR_NAME = "normal";

    /**
     * With "/" as the separator this is "/system/app/HwDetectRepair", and the apk is looked up
     * inside it by file name.
     */
    private static final String SYSTEM_DIR = File.separator + "system" + File.separator + APP_DIR_NAME
            + File.separator + DETECTRPEIAR_DIR_NAME;

    /**
     * Used only as a prefix to SYSTEM_DIR, giving "/data/hw_init/system/app/HwDetectRepair".
     */
    private static final String NXT_SYSTEM_DIR = File.separator + "data" + File.separator + "hw_init";

    private static final String EML_SYSTEM_DIR = File.separator + "cust" + File.separator + "hw" + File.separator;

    /**
     * Set after the first /cust/hw check even when the directory is absent, so a missing directory
     * is never checked again.
     */
    private static boolean sIsEmlFindSystemApk = false;

    /**
     * Cached answer of the /cust/hw walk; stays false when the directory did not exist.
     */
    private static boolean sHadEmlSystemApk = false;

    private ApkUtil() {
    }

    /**
     * uninstallApkFinishDetection
     *
     * @param context Context
     */
    public static void uninstallApkFinishDetection(Context context) {
        // A null context and a preinstalled copy both end here, and the preinstall check runs
        // before the PIN dialog check.
        if (context == null || !isNeedUninstallApk()) {
            Log.e(TAG, "no uninstall");
            return;
        }

        if (TestUtils.isPinDialogActivityRunning()) {
            Log.i(TAG, "PinDialogActivityRunning. Do not uninstall");
            return;
        }

        unInstallApk(context);
    }

    /**
     * Status is reported through an IntentSender taken from a PendingIntent over an empty Intent
     * with flags 0; no result is read back here.
     */
    private static void unInstallApk(Context context) {
        Log.i(TAG, "delete apk start");
        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller;
        try {
            packageInstaller = pm.getPackageInstaller();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            IntentSender sender = PendingIntent.getActivity(
                    context, 0, new Intent(),
                    0).getIntentSender();
            // The version code is turned into text and parsed back to int, so a
            // NumberFormatException is caught alongside the lookup failure.
            VersionedPackage packageObj = new VersionedPackage(
                    context.getPackageName(),
                    Integer.parseInt(pInfo.versionCode + ""));
            packageInstaller.uninstall(packageObj, sender);
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception");
        } catch (PackageManager.NameNotFoundException e) {
            // When the app's own package info cannot be found, uninstall is requested by package
            // name alone, without a version.
            pm.getPackageInstaller().uninstall(
                    context.getPackageName(),
                    PendingIntent
                            .getActivity(context, 0, new Intent(), 0)
                            .getIntentSender());
            Log.e(TAG, "uninstall apk error");
        }
        Log.i(TAG, "delete apk over");
    }

    /**
     * check if phone needs to uninstall apk
     *
     * @return boolean
     */
    public static boolean isNeedUninstallApk() {
        return !hadSystemApk();
    }

    /**
     * check if phone had system apk
     *
     * @return boolean
     */
    private static boolean hadSystemApk() {
        // The two fixed paths are tested first, so the directory walk under /cust/hw only runs
        // when neither apk file exists.
        if ((new File(SYSTEM_DIR, APK_NAME)).exists()) {
            return true;
        } else if ((new File(NXT_SYSTEM_DIR + SYSTEM_DIR, APK_NAME)).exists()) {
            return true;
        }
        return emlHadSystemApk();
    }

    /**
     * find system only if eml have system apk
     *
     * @return eml have system apk
     */
    private static boolean emlHadSystemApk() {
        // Returns the cached result, so later calls do no file I/O.
        if (sIsEmlFindSystemApk) {
            return sHadEmlSystemApk;
        }
        File hwDir = new File(EML_SYSTEM_DIR);
        if (hwDir.exists()) {
            sHadEmlSystemApk = findSystemApk(hwDir);
        } else {
            Log.w(TAG, "not found hwDir");
        }
        sIsEmlFindSystemApk = true;
        return sHadEmlSystemApk;
    }

    /**
     * listFiles returns null when the path is not a directory or cannot be read, and that counts
     * as "not found".
     */
    private static boolean findSystemApk(File hwDir) {
        File[] files = hwDir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (findAppDir(file)) {
                return true;
            }
        }
        return false;
    }

    private static boolean findAppDir(File file) {
        // Substring match: any entry whose name contains "normal", such as "abnormal", is skipped
        // with its whole subtree.
        if (file.getName().contains(NORMAL_DIR_NAME)) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        for (File file1 : files) {
            // Also a substring match, so "app", "priv-app" and "preapp" are all searched.
            if (file1.getName().contains(APP_DIR_NAME)) {
                if (findHwDetectRepairDir(file1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean findHwDetectRepairDir(File appDir) {
        File[] files = appDir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // Any entry, file or directory, whose name contains "HwDetectRepair" counts; for
            // example /cust/hw/eu/app/HwDetectRepair returns true without checking for an apk
            // inside it.
            if (file.getName().contains(DETECTRPEIAR_DIR_NAME)) {
                return true;
            }
        }
        return false;
    }
}
