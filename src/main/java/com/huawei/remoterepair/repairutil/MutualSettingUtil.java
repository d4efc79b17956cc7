package com.huawei.remoterepair.repairutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.parsetask.RepairRemoteParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the interactive ("mutual") repairs, which open a system page for the user: which
 * pages exist, which packages may be opened, and the power-saving flag of the one-key saving item.
 */
public final class MutualSettingUtil {
    private static final String TAG = "MutualSettingUtil";

    private static final String DOT = ".";

    private static final String APP_GALLERY_REPAIR = "APPGALLERY";

    /**
     * Type of the item that updates or installs each associated app from the app store.
     */
    private static final int TYPE_MUTUAL_LEVEL = 67;

    private static final int MIN_PACKAGE_SEGMENTS = 3;

    /**
     * The set grows through addToWhiteList, so every access synchronizes on it.
     */
    private static final Set<String> WHITE_LIST = new HashSet<>(Arrays.asList("com.android.settings",
        "com.huawei.appmarket", "com.android.gallery3d", "com.huawei.parentcontrol", "com.huawei.systemmanager",
        "com.huawei.android.hwouc", "com.huawei.dsdscardmanager", "com.android.contacts", "com.android.mms"));

    private MutualSettingUtil() {
    }

    /**
     * Whether the activity named by its class name is installed.
     *
     * @param context the context
     * @param className the class name of the activity
     * @return true when it can be started
     */
    public static boolean checkApplication(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        Intent intent = new Intent();
        // The package is guessed from the class name. A wrong guess makes the lookup fail, and the
        // result is false.
        intent.setComponent(new ComponentName(getPackageName(className), className));
        return isActivityExist(context, intent);
    }

    /**
     * The package of an activity class: the longest installed prefix of its name, else its
     * first three parts.
     *
     * @param className the class name of the activity
     * @return the package name
     */
    public static String getPackageName(String className) {
        if (TextUtils.isEmpty(className)) {
            return "";
        }
        // The dot is escaped because split takes a regex.
        String[] parts = className.split("\\" + DOT);
        Context context = BaseApplication.getAppContext();
        // Prefixes are tried from the longest, all parts but the last, down to three parts.
        // Example: "com.a.b.c.Main" tries "com.a.b.c", then "com.a.b". Without an app context, no
        // prefix is tried.
        for (int end = parts.length - 1; end >= MIN_PACKAGE_SEGMENTS && context != null; end--) {
            String prefix = String.join(DOT, Arrays.copyOfRange(parts, 0, end));
            try {
                context.getPackageManager().getPackageInfo(prefix, 0);
                return prefix;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "not a package: " + prefix);
            }
        }
        // If no prefix is installed, the first three parts are used. A name with fewer than three
        // parts is returned whole, so "a.B" stays "a.B".
        return String.join(DOT, Arrays.copyOfRange(parts, 0, Math.min(MIN_PACKAGE_SEGMENTS, parts.length)));
    }

    /**
     * Whether the item lists apps that may not be installed (the app store repairs).
     *
     * @param repairField the repair id
     * @return true for app store repairs
     */
    public static boolean isShowNoInstallAppRepair(String repairField) {
        // This is a case-sensitive substring match, so any repair id containing "APPGALLERY"
        // counts.
        return repairField != null && repairField.contains(APP_GALLERY_REPAIR);
    }

    /**
     * Same as {@link #isShowNoInstallAppRepair(String)} for an item.
     *
     * @param data the item
     * @return true for app store repairs
     */
    public static boolean isShowNoInstallAppRepair(RemoteRepairData data) {
        return data != null && isShowNoInstallAppRepair(data.getRepairId());
    }

    /**
     * Whether the item's manual repair goes app by app.
     *
     * @param data the item
     * @return true when each associated app has its own step
     */
    public static boolean isMutualLevelRepair(RemoteRepairData data) {
        return data != null && data.getType() == TYPE_MUTUAL_LEVEL;
    }

    /**
     * Whether a page may be opened in this package.
     *
     * @param packageName the package
     * @return true when it is on the white list
     */
    public static boolean isMeetWhiteList(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        synchronized (WHITE_LIST) {
            // The contact package is asked for on every call, not stored, so it follows
            // ContactRepairUtil's current answer.
            return WHITE_LIST.contains(packageName)
                || packageName.equals(ContactRepairUtil.getContactPkgName());
        }
    }

    /**
     * Lets pages of the package be opened.
     *
     * @param context the context
     * @param packageName the package
     */
    public static void addToWhiteList(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (WHITE_LIST) {
            // Additions last for the life of the process; nothing removes them.
            WHITE_LIST.add(packageName);
        }
    }

    /**
     * Whether an activity answers the intent.
     *
     * @param context the context
     * @param intent the intent
     * @return true when one does
     */
    public static boolean isActivityExist(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
        // startActivity needs for implicit intents.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    /**
     * Notes that the user went to turn power saving on from the repair list.
     *
     * @param context the context
     */
    public static void setPowerSavingEnabled(Context context) {
        setPowerSaving(context, 1);
    }

    /**
     * Clears the note when a detection screen starts.
     *
     * @param context the context
     */
    public static void setPowerSavingDisabled(Context context) {
        setPowerSaving(context, 0);
    }

    private static void setPowerSaving(Context context, int value) {
        if (context == null) {
            return;
        }
        // This is a global system setting, so the value outlives the process until
        // setPowerSavingDisabled writes 0.
        Settings.System.putInt(context.getContentResolver(),
            RepairRemoteParams.KEY_DETECT_REPAIR_POWER_SAVING_ENABLED, value);
    }
}
