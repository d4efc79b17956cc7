/*
 * Static helpers for the crash rule checks. They build a crash bean from an event's JSON
 * parameters, reduce process names to package names, merge beans by app name while counting
 * occurrences, and drop beans below an occurrence limit. They also tell whether an installed
 * WebView package is enabled and re-enable the components listed in GSF_ARRAY. No state is kept
 * between calls.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * AppCrash auxiliary methods.
 */
public class AppCrashHelper {

    /**
     * Key of the app type.
     */
    public static final String APP_TYPE = "APPTYPE";

    private static final String COLON = ":";
    public static final String PNAME = "PNAME";
    public static final String PKG_NAME = "pkgName";
    public static final String FG = "FG";
    public static final String F1NAME = "F1NAME";
    public static final String F2NAME = "F2NAME";
    public static final String F3NAME = "F3NAME";
    public static final String TIMES = "Times";
    public static final String CONDITION = "condition";
    public static final String F_NAME_RELATIONSHIP = "FNameRelationship";

    private static final String HUAWEI_WEBVIEW_PACKAGE_NAME = "com.huawei.webview";
    private static final String APP_VERSION = "APPVERSION";
    /**
     * New beans start at one occurrence. A limit of one or less turns off screening in
     * screenOutGreaterThreeTimes.
     */
    private static final int TIME_DEFAULT = 1;
    private static final String TAG = "AppCrashHelper";
    private static final String COMPONENTNAMES_GOOGLESETTINGSPROVIDER =
        "com.google.android.gsf.settings.GoogleSettingsProvider";
    private static final String COMPONENTNAMES_GSERVICESPROVIDER =
        "com.google.android.gsf.gservices.GservicesProvider";
    private static final String COMPONENTNAMES_GCMINTENTSERVICE =
        "com.google.android.gsf.subscribedfeeds.GCMIntentService";
    private static final String COMPONENTNAMES_SUBSCRIBEDFEEDSPROVIDER =
        "com.google.android.gsf.subscribedfeeds.SubscribedFeedsProvider";
    private static final String WEBVIEW_PACKAGE_NAME = "com.google.android.webview";

    /**
     * Component classes inside the com.google.android.gsf package that gsfCheckDetectionAndRepair
     * forces to enabled.
     */
    private static final String[] GSF_ARRAY = {
        COMPONENTNAMES_GOOGLESETTINGSPROVIDER,
        COMPONENTNAMES_GSERVICESPROVIDER,
        COMPONENTNAMES_GCMINTENTSERVICE,
        COMPONENTNAMES_SUBSCRIBEDFEEDSPROVIDER,
    };

    /**
     * Only static members, so no instances are needed.
     */
    private AppCrashHelper() {
    }

    /**
     * Screen out the occurrence times fault event.
     *
     * @param appCrashBeans  Input app crash  BEAN
     * @param limit   The occurrence time limit.
     */
    public static void screenOutGreaterThreeTimes(List<AppCrashBean> appCrashBeans, int limit) {
        // A null list or a limit of TIME_DEFAULT or less leaves the list unchanged.
        if (NullUtil.isNull(appCrashBeans) || limit <= TIME_DEFAULT) {
            return;
        }
        // Walking backwards means removing an index never shifts entries not yet visited. With
        // limit 3, counts [5, 2, 3] become [5, 3].
        for (int index = appCrashBeans.size() - 1; index >= 0; index--) {
            if (appCrashBeans.get(index).getOccurredTimes() < limit) {
                appCrashBeans.remove(index);
            }
        }
    }

    /**
     * Obtains an AppCrashBean entry from the event monitoring result.
     *
     * @param context context information
     * @param monitorType monitor type
     * @param faultId fault id
     * @param event event
     * @return AppCrashBeans
     */
    public static AppCrashBean getAppCrashBean(Context context, String monitorType, String faultId, Event event) {
        // Any null argument gives null rather than a partial bean.
        if (NullUtil.isNull(context) || NullUtil.isNull(monitorType)
            || NullUtil.isNull(faultId) || NullUtil.isNull(event)) {
            return null;
        }

        // Events without parameter JSON produce no bean.
        JSONObject json = event.getParamJson().orElse(null);
        if (NullUtil.isNull(json)) {
            return null;
        }

        String packageName = getPkgNameFromEvent(json, monitorType);
        String appName = Utils.getProgramNameByPackageName(context, packageName);
        AppCrashBean appCrashBean = new AppCrashBean(monitorType, faultId);
        appCrashBean.setTitle(packageName);
        appCrashBean.setAppName(appName);
        // org.json's optString returns an empty string when APPVERSION is absent, so the version
        // is never null.
        appCrashBean.setAppVersion(json.optString(APP_VERSION));
        appCrashBean.setOccurredTimes(TIME_DEFAULT);
        return appCrashBean;
    }

    private static String getPkgNameFromEvent(JSONObject json, String monitorType) {
        // Monitor type 847001085 takes the process name from F1NAME. Every other type uses PNAME.
        if ("847001085".equals(monitorType)) {
            return getPackageNameByProcessName(json.optString(F1NAME));
        }
        return getPackageNameByProcessName(json.optString(PNAME));
    }

    /**
     * Translates the package title information from the event information.
     *
     * @param processName event information
     * @return Title information of the package
     */
    public static String getPackageNameByProcessName(String processName) {
        if (NullUtil.isNull(processName)) {
            return "";
        }
        // A name without a colon is already a package name and is returned as it is.
        if (!processName.contains(COLON)) {
            return processName;
        }

        // Keeps the part before the first colon: "com.x.mail:remote" gives "com.x.mail". A name
        // that starts with a colon, such as ":svc", gives an empty string.
        String[] split = processName.split(COLON);
        if (split.length > 0 && !NullUtil.isNull(split[0])) {
            return split[0];
        }
        return "";
    }

    /**
     * add an app crash bean.
     *
     * @param appCrashBeans app crash bean list
     * to add appCrashBean
     * @param appCrashBean app crash bean to add
     */
    public static void addAppCrashBean(List<AppCrashBean> appCrashBeans, AppCrashBean appCrashBean) {
        // A bean without an app name is ignored, because merging is keyed on the name.
        if (appCrashBeans == null || NullUtil.isNull(appCrashBean) || appCrashBean.getAppName() == null) {
            return;
        }
        boolean isAddToList = true;
        // The first bean with the same app name gets one more occurrence, and the new bean is
        // dropped along with its own fault ID and title. Two crashes of "Mail" leave one bean with
        // a count of 2.
        for (AppCrashBean list : appCrashBeans) {
            if (!NullUtil.isNull(list) && appCrashBean.getAppName().equals(list.getAppName())) {
                list.setOccurredTimes(list.getOccurredTimes() + 1);
                isAddToList = false;
                break;
            }
        }
        if (isAddToList) {
            appCrashBeans.add(appCrashBean);
        }
    }

    /**
     * Check the webView status.
     *
     * @param context context information
     * @return boolean
     */
    public static boolean webViewIsEnabled(Context context) {
        // WEBVIEW_PACKAGE_NAME is checked first, and HUAWEI_WEBVIEW_PACKAGE_NAME only when that
        // one is not installed. The first installed package's enabled flag decides, and with
        // neither installed the result is false.
        if (Utils.isAppInstalled(context, WEBVIEW_PACKAGE_NAME)) {
            return webviewIsOn(context, WEBVIEW_PACKAGE_NAME);
        } else if (Utils.isAppInstalled(context, HUAWEI_WEBVIEW_PACKAGE_NAME)) {
            return webviewIsOn(context, HUAWEI_WEBVIEW_PACKAGE_NAME);
        } else {
            return false;
        }
    }

    private static boolean webviewIsOn(Context context, String packageName) {
        if (NullUtil.isNull(context) || NullUtil.isNull(packageName)) {
            return false;
        }
        ApplicationInfo applicationInfo;
        boolean isOn = false;
        PackageManager manager = context.getPackageManager();
        try {
            // The enabled flag comes from the package's ApplicationInfo. A package that cannot be
            // found is logged and reported as not on.
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                applicationInfo = packageInfo.applicationInfo;
                isOn = applicationInfo.enabled;
            }
            return isOn;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, " webview NameNotFoundException");
        }
        return isOn;
    }

    /**
     * GSF detection and repair.
     */
    public static void gsfCheckDetectionAndRepair(Context context) {
        try {
            // Any component whose setting is not explicitly ENABLED, including the default state,
            // is set to ENABLED with DONT_KILL_APP.
            for (String className : GSF_ARRAY) {
                ComponentName componentName = new ComponentName("com.google.android.gsf", className);
                PackageManager pm = context.getPackageManager();
                int enabledSetting = pm.getComponentEnabledSetting(componentName);
                if (enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unknown component");
        }
    }
}
