/*
 * Decides, from a JSON rule text whose "Apps" array lists packages with version constraints,
 * whether an installed app fails one of three checks: a named permission, a notification channel's
 * importance, or the system-alert-window app op. It also lists an app's matching notification
 * channels and builds crash beans. Each public check parses the rule, picks the entry for the
 * package, and runs the shared version gate in checkVersionNameAndCode. It returns false when no
 * entry matches, the gate skips the app or the JSON is malformed. Otherwise it returns true when
 * the permission or setting is missing. No state is held; every member is static.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * check permission
 *
 */
public class PermissionHelper {
    /**
     * Public keys of the maps that getChannel returns, so callers read each channel's id and name
     * with them.
     */
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";

    // json key
    private static final String JSON_CONDITION_KEY = "condition";
    private static final String JSON_OPERATOR_KEY = "operator";
    private static final String JSON_PACKAGE_NAME_KEY = "pkgName";
    private static final String JSON_VERSION_NAME_KEY = "versionName";
    private static final String JSON_VERSION_CODE_KEY = "versionCode";
    private static final String JSON_APP_KEY = "Apps";
    private static final String JSON_CHANNEL_ID_KEY = "channel_id";
    /**
     * Read from the top-level object, not from an entry: one permission name applies to whichever
     * app entry matches.
     */
    private static final String JSON_PERMISSION_KEY = "permission";

    // result, which compare version
    private static final int HIGHER_VERSION = 1;
    /**
     * Expected results of CompareVersionUtil.compareVersion; isSatisfyVersionName matches them
     * exactly, so any other value satisfies no operator.
     */
    private static final int EQUAL_VERSION = 0;
    private static final int LOWER_VERSION = -1;
    /**
     * Only a sizing hint for the channel list and for each per-channel map.
     */
    private static final int INIT_ARRAY_CAPACITY = 3;
    private static final String TAG;
    /**
     * Operator codes read from an entry's "operator" field, with the installed app on the left:
     * greater-or-equal, greater, less-or-equal, less, equal; any other string fails both version
     * comparisons.
     */
    private static final String GE_OPERATOR = "ge";
    private static final String GT_OPERATOR = "gt";
    private static final String LE_OPERATOR = "le";
    private static final String LT_OPERATOR = "lt";
    private static final String EQ_OPERATOR = "eq";

    static {
        TAG = "PermissionHelper";
    }

    private PermissionHelper() {
    }

    /**
     * permissionType: ordinary
     *
     * @param versionMess String
     * @param context Context
     * @param packageName String
     * @return boolean
     */
    public static boolean isMeetOrdinaryPermissions(String versionMess, Context context, String packageName) {
        // Stays true only when an entry for the package exists, passes the version gate and the
        // package lacks the permission; every other path returns false.
        boolean isRefused = true;
        try {
            JSONObject jsonObject = new JSONObject(versionMess);
            // The "Apps" value is taken as text and reparsed as an array; a missing key throws
            // JSONException and the method returns false.
            String apps = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(apps);
            String operator = "";
            String packageNameBySap = "";
            String versionNameBySap = "";
            String versionCodeBySap = "";
            // No break: if several entries name the package, the last one's fields win. Every
            // entry needs pkgName, and a matching one also operator, versionName and versionCode,
            // or JSONException ends the check.
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject appJsonObject = jsonArray.getJSONObject(index);
                String tartgetPackageName = appJsonObject.getString(JSON_PACKAGE_NAME_KEY);
                if (packageName.equals(tartgetPackageName)) {
                    operator = appJsonObject.getString(JSON_OPERATOR_KEY);
                    versionNameBySap = appJsonObject.getString(JSON_VERSION_NAME_KEY);
                    versionCodeBySap = appJsonObject.getString(JSON_VERSION_CODE_KEY);
                    packageNameBySap = appJsonObject.getString(JSON_PACKAGE_NAME_KEY);
                }
            }
            // Still empty when no entry matched, so packages absent from the rule are never
            // reported.
            if (!packageName.equals(packageNameBySap)) {
                return false;
            }
            // true means the installed version is missing or outside the entry's range, so the app
            // is skipped.
            if (checkVersionNameAndCode(context, packageName, operator, versionNameBySap, versionCodeBySap)) {
                return false;
            }
            // Example: the package is not granted the named permission, so checkPermission gives
            // PERMISSION_DENIED, hasPermision is false and the result is true.
            isRefused = !hasPermision(jsonObject.getString(JSON_PERMISSION_KEY), context, packageName);
        } catch (JSONException jsonExceptione) {
            Log.e(TAG, "isMeetOrdinaryPermissions JSONException");
            return false;
        }
        return isRefused;
    }

    private static boolean hasPermision(String permission, Context context, String pkg) {
        // Checks the grant for the given package, not for this app.
        return context.getPackageManager().checkPermission(permission, pkg) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * permissionType: banner
     *
     * @param versionMess String
     * @param context Context
     * @param packageName String
     * @param checkChannel String
     * @return boolean
     */
    public static boolean isMeetBannerPermissions(
            String versionMess, Context context,
            String packageName, String checkChannel) {
        boolean isRefused = true;
        try {
            JSONObject jsonObject = new JSONObject(versionMess);
            String apps = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(apps);
            String channel = "";
            String operator = "";
            String packageNameBySap = "";
            String versionNameBySap = "";
            String versionCodeBySap = "";
            String condition = "";
            // Matches on package and channel id together and stops at the first hit; every entry,
            // matching or not, must carry pkgName and channel_id.
            for (int index = 0, jsonArrayLength = jsonArray.length(); index < jsonArrayLength; index++) {
                JSONObject jsonObjectArray = jsonArray.getJSONObject(index);
                String tartgetPackageName = jsonObjectArray.getString(JSON_PACKAGE_NAME_KEY);
                String channelId = jsonObjectArray.getString(JSON_CHANNEL_ID_KEY);
                if (packageName.equals(tartgetPackageName) && checkChannel.equals(channelId)) {
                    channel = jsonObjectArray.getString(JSON_CHANNEL_ID_KEY);
                    operator = jsonObjectArray.getString(JSON_OPERATOR_KEY);
                    packageNameBySap = jsonObjectArray.getString(JSON_PACKAGE_NAME_KEY);
                    versionNameBySap = jsonObjectArray.getString(JSON_VERSION_NAME_KEY);
                    versionCodeBySap = jsonObjectArray.getString(JSON_VERSION_CODE_KEY);
                    condition = jsonObjectArray.getString(JSON_CONDITION_KEY);
                    break;
                }
            }
            // Empty when no entry matched both the package and the requested channel.
            if (NullUtil.isNull(channel)) {
                return false;
            }
            if (!packageName.equals(packageNameBySap)) {
                return false;
            }
            if (checkVersionNameAndCode(context, packageName, operator, versionNameBySap, versionCodeBySap)) {
                return false;
            }
            // condition is parsed as a notification importance; a non-numeric value ends in
            // NumberFormatException and false. Example: condition "0" and a channel whose
            // importance is 0 make hasBannerPermision true, so the result is false.
            isRefused = !hasBannerPermision(context, Integer.parseInt(condition), packageName, channel);
        } catch (JSONException jsonException) {
            Log.e(TAG, "isMeetBannerPermissions JSONException");
            return false;
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "isMeetBannerPermissions NumberFormatException");
            return false;
        }
        return isRefused;
    }

    /**
     * True when the package has a channel with the given id whose importance equals condition
     * exactly.
     */
    private static boolean hasBannerPermision(Context context, int condition, String packageName, String channel) {
        PackageManager packageManager = context.getPackageManager();
        try {
            double emuiVersionDouble = CommonUtils.getEmuiVersion();
            // When CommonUtils.getEmuiVersion() is below 9.0 no channel is inspected and the check
            // counts as met, so isMeetBannerPermissions returns false.
            if (emuiVersionDouble < 9.0) {
                return true;
            }

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // The cast through raw List lets the result be iterated as NotificationChannel
            // whatever its declared element type; an element of another type would throw
            // ClassCastException in the loop.
            List<NotificationChannel> notificationChannelList = (List<NotificationChannel>) (List) HwNotificationManagerEx
                    .getNotificationManager()
                    .getNotificationChannelsForPackage(packageName, applicationInfo.uid, false);
            // Id and importance must both match; the right channel with another importance counts
            // as not met.
            for (NotificationChannel notificationChannel : notificationChannelList) {
                if (notificationChannel.getId().equals(channel)
                        && notificationChannel.getImportance() == condition) {
                    return true;
                }
            }
            return false;
        } catch (RemoteException remoteException) {
            Log.e(TAG, "RemoteException");
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "NameNotFoundException");
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Log.e(TAG, "NoClassDefFoundError");
        }
        // Reached only after a caught failure, including a missing HwNotificationManagerEx class
        // at run time; false here makes isMeetBannerPermissions return true.
        return false;
    }

    /**
     * permissionType: upper
     *
     * @param versionMess String
     * @param context Context
     * @param packageName String
     * @return boolean
     */
    public static boolean isMeetUpperLevelPermissions(String versionMess, Context context, String packageName) {
        String operator = "";
        String packageNameBySap = "";
        String versionNameBySap = "";
        String versionCodeBySap = "";
        boolean isPermitted = false;
        try {
            JSONObject jsonObject = new JSONObject(versionMess);
            String apps = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(apps);
            // Last matching entry wins, as in isMeetOrdinaryPermissions.
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                JSONObject appJsonObject = jsonArray.getJSONObject(index);
                String targetPkgName = appJsonObject.getString(JSON_PACKAGE_NAME_KEY);
                if (packageName.equals(targetPkgName)) {
                    packageNameBySap = appJsonObject.getString(JSON_PACKAGE_NAME_KEY);
                    operator = appJsonObject.getString(JSON_OPERATOR_KEY);
                    versionNameBySap = appJsonObject.getString(JSON_VERSION_NAME_KEY);
                    versionCodeBySap = appJsonObject.getString(JSON_VERSION_CODE_KEY);
                }
            }
            if (!packageName.equals(packageNameBySap)) {
                return false;
            }
            if (checkVersionNameAndCode(context, packageName, operator, versionNameBySap, versionCodeBySap)) {
                return false;
            }
            isPermitted = hasUpperLevelPermission(context, packageName);
        } catch (JSONException jsonException) {
            Log.e(TAG, "isMeetUpperLevelPermissions JSONException");
            return false;
        }
        // isPermitted says whether the overlay op is allowed, so the result is true when it is
        // not.
        return !isPermitted;
    }

    /**
     * Returns true when the app must be skipped: its installed version name is null per NullUtil
     * (getAppVersionNameByPackage returns an empty string for an uninstalled package), or the
     * rule's version fails the operator. With no operator, or with neither version given, there is
     * no constraint and it returns false.
     */
    private static boolean checkVersionNameAndCode(
            Context context, String packageName, String operator, String versionNameBySap, String versionCodeBySap) {
        String appVersionName = getAppVersionNameByPackage(context, packageName);
        if (NullUtil.isNull(appVersionName)) {
            return true;
        }
        if (NullUtil.isNull(operator)) {
            return false;
        }
        if (NullUtil.isNull(versionNameBySap) && NullUtil.isNull(versionCodeBySap)) {
            return false;
        }
        // A numeric version code decides alone and the version name is never consulted. Example:
        // installed code 120, rule "gt" 120, so isSatisfyVersionCode is false and the app is
        // skipped.
        if (!NullUtil.isNull(versionCodeBySap)) {
            int appVersionCode = getAppVersionCodeByPackage(context, packageName);
            try {
                return !isSatisfyVersionCode(appVersionCode, Integer.parseInt(versionCodeBySap), operator);
            } catch (NumberFormatException exception) {
                Log.e(TAG, "NumberFormatException");
            }
        }
        // falls back to the version name when no valid version code is given
        if (!NullUtil.isNull(versionNameBySap)) {
            // Example: rule "le" with a versionName; if compareVersion returns 1 for the installed
            // name, "le" fails and the app is skipped.
            if (!isSatisfyVersionName(appVersionName, versionNameBySap, operator)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasUpperLevelPermission(Context context, String packageName) {
        try {
            AppOpsManager manager = (AppOpsManager) (context.getSystemService(Context.APP_OPS_SERVICE));
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            int uid = applicationInfo.uid;
            // noteOpNoThrow returns the op mode for that uid and package instead of throwing, and
            // also records the op as noted. Only MODE_ALLOWED counts, so MODE_DEFAULT,
            // MODE_IGNORED and MODE_ERRORED all give false.
            int alertWindow = manager.noteOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uid, packageName);
            return alertWindow == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "NameNotFoundException");
        }
        // Reached when the package is not found; isMeetUpperLevelPermissions turns this false into
        // true.
        return false;
    }

    /**
     * True when appVersionCode stands in the operator's relation to sapVersionCode. Example: app
     * 150 against rule 100 holds for "ge" and fails for "lt"; an unknown operator returns false.
     */
    private static boolean isSatisfyVersionCode(int appVersionCode, int sapVersionCode, String operator) {
        boolean isSatifyVersionCode = true;
        switch (operator) {
            case LE_OPERATOR:
                if (appVersionCode > sapVersionCode) {
                    isSatifyVersionCode = false;
                }
                break;
            case LT_OPERATOR:
                if (appVersionCode >= sapVersionCode) {
                    isSatifyVersionCode = false;
                }
                break;
            case EQ_OPERATOR:
                if (appVersionCode != sapVersionCode) {
                    isSatifyVersionCode = false;
                }
                break;
            case GT_OPERATOR:
                if (appVersionCode <= sapVersionCode) {
                    isSatifyVersionCode = false;
                }
                break;
            case GE_OPERATOR:
                if (appVersionCode < sapVersionCode) {
                    isSatifyVersionCode = false;
                }
                break;
            default:
                return false;
        }
        return isSatifyVersionCode;
    }

    /**
     * Same relations as isSatisfyVersionCode, but applied to the compareVersion result for the two
     * names. Example: "ge" holds for 1 or 0, and "lt" only for -1.
     */
    private static boolean isSatisfyVersionName(String appVersionName, String sapVersionName, String operator) {
        boolean isSatisfyVersionName = false;
        int compareVersionresult = CompareVersionUtil.compareVersion(appVersionName, sapVersionName);
        switch (operator) {
            case LE_OPERATOR:
                if (compareVersionresult == LOWER_VERSION || compareVersionresult == EQUAL_VERSION) {
                    isSatisfyVersionName = true;
                }
                break;
            case LT_OPERATOR:
                if (compareVersionresult == LOWER_VERSION) {
                    isSatisfyVersionName = true;
                }
                break;
            case EQ_OPERATOR:
                if (compareVersionresult == EQUAL_VERSION) {
                    isSatisfyVersionName = true;
                }
                break;
            case GT_OPERATOR:
                if (compareVersionresult == HIGHER_VERSION) {
                    isSatisfyVersionName = true;
                }
                break;
            case GE_OPERATOR:
                if (compareVersionresult == HIGHER_VERSION || compareVersionresult == EQUAL_VERSION) {
                    isSatisfyVersionName = true;
                }
                break;
            default:
                return false;
        }
        return isSatisfyVersionName;
    }
    /**
     * Returns 0 when the package is missing; callers reach it only after the version-name guard in
     * checkVersionNameAndCode.
     */
    private static int getAppVersionCodeByPackage(Context context, String packageName) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "version code can not find app package name or app already uninstall");
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the package is missing; an installed package without a version
     * name yields null.
     */
    private static String getAppVersionNameByPackage(Context context, String packageName) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "version name can not find app package name or app already uninstall");
        }
        return versionName;
    }

    /**
     * Builds an AppCrashBean from sym and platform and adds the app name looked up for defaultPkg;
     * the versionCode argument is stored as the bean's title.
     */
    public static AppCrashBean getFaultBean(Context mContext, String sym, String platform,
                                            String defaultPkg, String versionCode) {
        String appName = Utils.getProgramNameByPackageName(mContext, defaultPkg);
        AppCrashBean appCrashBean = new AppCrashBean(sym, platform);
        appCrashBean.setAppName(appName);
        appCrashBean.setTitle(versionCode);
        appCrashBean.setPackageName(defaultPkg);
        return appCrashBean;
    }

    /**
     * Get channelId and channelName of the package's notification channels listed in the json
     * @param context Context
     * @param channels string
     * @param defaultPkg string
     * @return List<HashMap<String, String>>
     */
    public static List<HashMap<String, String>> getChannel(Context context, String channels, String defaultPkg) {
        // Malformed JSON gives an empty list; a JSONException partway through keeps the channels
        // gathered before it.
        List<HashMap<String, String>> list = new ArrayList<>(INIT_ARRAY_CAPACITY);
        try {
            JSONObject jsonObject = new JSONObject(channels);
            String apps = jsonObject.getString(JSON_APP_KEY);
            JSONArray jsonArray = new JSONArray(apps);
            // Every entry needs pkgName and channel_id even when it names another package; each
            // matching entry queries the channels again, so repeated entries add repeated maps.
            for (int index = 0, jsonArrayLength = jsonArray.length(); index < jsonArrayLength; index++) {
                JSONObject jsonObjectArray = jsonArray.getJSONObject(index);
                String pkg = jsonObjectArray.getString(JSON_PACKAGE_NAME_KEY);
                String channTemp = jsonObjectArray.getString(JSON_CHANNEL_ID_KEY);
                if (defaultPkg.equals(pkg)) {
                    addChannel(context, defaultPkg, channTemp, list);
                }
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "getChannel JSONException");
        }
        return list;
    }

    private static void addChannel(
            Context context, String defaultPkg, String channTemp, List<HashMap<String, String>> list) {
        PackageManager packageManager = context.getPackageManager();
        try {
            double emuiVersionDouble = CommonUtils.getEmuiVersion();
            // Below 9.0 nothing is added, so getChannel returns an empty list.
            if (emuiVersionDouble < 9.0) {
                return;
            }

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(defaultPkg, 0);
            List<NotificationChannel> notificationChannelList = (List<NotificationChannel>) (List) HwNotificationManagerEx
                    .getNotificationManager()
                    .getNotificationChannelsForPackage(defaultPkg, applicationInfo.uid, false);
            for (NotificationChannel notificationChannel : notificationChannelList) {
                // Each map pairs the configured id with the channel's current display name.
                if (notificationChannel.getId().equals(channTemp)) {
                    HashMap<String, String> map = new HashMap<>(INIT_ARRAY_CAPACITY);
                    map.put(CHANNEL_ID, channTemp);
                    map.put(CHANNEL_NAME, notificationChannel.getName().toString());
                    list.add(map);
                }
            }
        } catch (RemoteException remoteException) {
            // After any caught failure this entry adds nothing and getChannel goes on with the
            // next one.
            Log.e(TAG, "addChannel RemoteException");
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "addChannel NameNotFoundException");
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Log.e(TAG, "addChannel NoClassDefFoundError");
        }
    }
}
