/*
 * Answers yes/no questions that a detection flow asks about the device. It checks whether listed
 * apps and the app store were installed and used in the foreground recently, whether the network
 * is roaming or reachable, whether the system was upgraded within thirty days, whether an app has
 * a launcher icon, and whether components or automatic start management are in an expected state.
 * The usage checks share one path: getUsageStatList queries usage buckets and mergeByPackage sums
 * them per package. checkComponetEnabled persists the components it matched to shared preferences,
 * overwriting the earlier list on each call.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.FileParse;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AutomaticManagerUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GoogleDetectionUtils
 *
 */
public class GoogleDetectionUtils {
    private static final String TAG = "GoogleDetectionUtils";

    /**
     * 检测所需的json参数key
     */
    public static final String JSON_GOOGLE_APPS = "google_apps"; // app列表，检测此列表中的app
    public static final String JSON_URL = "url"; // 检测用的url，逐个尝试
    public static final String JSON_TEST_URLS = "test_urls"; // 检测用的url，逐个尝试
    public static final String JSON_GOOGLE_APP_STORE = "play_store_pkg"; // googleplay的包名
    public static final String JSON_USE_MINUTES = "use_minutes"; // 存储后台使用时，最少达到的前台使用分钟数
    public static final String JSON_DURATION_DAYS = "duration_days"; // 需要检测的天数，前多少天

    /**
     * Used as both the connect and the read timeout, so a single URL probe can block for up to
     * about ten seconds.
     */
    private static final int REQUEST_TIMEOUT = 5000;
    private static final long THIRTY_DAYS_MILLISECOND = 30 * 24 * 60 * 60 * 1000L;
    private static final long ONE_DAYS_MILLISECOND = 24 * 60 * 60 * 1000L;
    private static final long ONE_MINUTES_MILLISECOND = 60 * 1000L;
    private static final int DEFAULT_LIST_SIZE = 64;

    private GoogleDetectionUtils() {
    }

    /**
     * Queries the buckets that best fit the last duration days up to now (daily ones while the
     * system still keeps them), merged per package; empty when the usage stats service cannot be
     * obtained.
     */
    private static Optional<List<UsageStats>> getUsageStatList(Context context, int duration) {
        UsageStatsManager usageStatsManager = Utils.safeTypeConvert(
                context.getSystemService(Context.USAGE_STATS_SERVICE), UsageStatsManager.class)
                .orElse(null);
        if (usageStatsManager != null) {
            // The cast to long before multiplying keeps large day counts from overflowing int. For
            // example, duration 7 goes back 7 × 86,400,000 = 604,800,000 ms.
            long startTime = System.currentTimeMillis() - ((long) duration * ONE_DAYS_MILLISECOND);
            return Optional.of(mergeByPackage(usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                startTime, System.currentTimeMillis())));
        } else {
            return Optional.empty();
        }
    }

    /**
     * INTERVAL_BEST can return several buckets for one package, so a per-bucket foreground time
     * could miss the threshold even when the total meets it. Later buckets are folded into the
     * first one seen through UsageStats.add, so bucket values are mutated in place. For example,
     * buckets of 4 and 7 minutes merge into 11 minutes, which passes useMinutes 10. Entries with a
     * null package name are dropped, so callers receive only named packages.
     */
    private static List<UsageStats> mergeByPackage(List<UsageStats> stats) {
        Map<String, UsageStats> merged = new HashMap<>();
        for (UsageStats item : stats) {
            if (item == null || item.getPackageName() == null) {
                continue;
            }
            UsageStats existing = merged.get(item.getPackageName());
            if (existing == null) {
                merged.put(item.getPackageName(), item);
            } else {
                existing.add(item);
            }
        }
        return new ArrayList<>(merged.values());
    }

    /**
     * isGoogleAppStoreUsedRecently
     **/
    public static boolean isGoogleAppStoreUsedRecently(Context context, List<String> googleApps,
        String playStorePkg, int durationDays, int useMinutes) {
        if (NullUtil.isNull(context) || NullUtil.isNull(googleApps) || NullUtil.isNull(playStorePkg)) {
            Log.e(TAG, "any argument is not valid.");
            return false;
        }

        boolean googleAppUsed = false;
        boolean playStoreUsed = false;
        // durationDays sets the look-back window and useMinutes sets the minimum summed foreground
        // time. The loop stops early once both flags are set.
        Optional<List<UsageStats>> usageStatsList = getUsageStatList(context, durationDays);
        if (!usageStatsList.isPresent()) {
            return false;
        }
        List<UsageStats> list = usageStatsList.get();
        if (NullUtil.isNull(list)) {
            return false;
        }
        for (UsageStats pkgStats : list) {
            if (googleAppUsed && playStoreUsed) {
                break;
            }
            if (pkgStats == null) {
                continue;
            }
            String topActivityPkg = pkgStats.getPackageName();
            if (NullUtil.isNull(topActivityPkg)) {
                continue;
            }
            // foregroundMillis is compared with useMinutes * 60,000, so useMinutes 10 needs at least
            // 600,000 ms in the foreground.
            long foregroundMillis = pkgStats.getTotalTimeInForeground();
            // 需同时满足下面条件a、b：
            // a) 谷歌APP列表中任意一个已安装，且前台使用时长不少于useMinutes分钟
            // b) 谷歌商店已安装，且前台使用时长不少于useMinutes分钟
            if (!googleAppUsed && googleApps.contains(topActivityPkg) && Utils.isAppInstalled(context,
                    topActivityPkg) && foregroundMillis >= useMinutes * ONE_MINUTES_MILLISECOND) {
                googleAppUsed = true;
            }
            // This is checked independently of the Google-app test, so one package can satisfy
            // both if playStorePkg is also in googleApps.
            if (!playStoreUsed && topActivityPkg.equals(playStorePkg) &&
                Utils.isAppInstalled(context, topActivityPkg)
                && foregroundMillis >= useMinutes * ONE_MINUTES_MILLISECOND) {
                playStoreUsed = true;
            }
        }
        // This is true only when both conditions held for installed packages in the window.
        // Missing context, list, store name or usage service all give false.
        return googleAppUsed & playStoreUsed;
    }

    /**
     * isAppUsedRecently：检测列表中是否有应用已安装且最近被使用
     */
    public static boolean isAppUsedRecently(Context context, List<String> pkgList, int durationDays, int useMinutes) {
        if (NullUtil.isNull(context) || NullUtil.isNull(pkgList)) {
            Log.e(TAG, "context or pkgList is null");
            return false;
        }
        Optional<List<UsageStats>> usageStatsList = getUsageStatList(context, durationDays);
        if (!usageStatsList.isPresent()) {
            return false;
        }
        List<UsageStats> list = usageStatsList.get();
        if (NullUtil.isNull(list)) {
            return false;
        }
        for (UsageStats pkgStats : list) {
            if (pkgStats == null) {
                continue;
            }
            String topActivityPkg = pkgStats.getPackageName();
            // The package name needs no null check here because mergeByPackage already skipped
            // unnamed entries. The method returns on the first installed listed package whose
            // summed foreground time reaches useMinutes minutes.
            long foregroundMillis = pkgStats.getTotalTimeInForeground();
            if (pkgList.contains(topActivityPkg) && Utils.isAppInstalled(context, topActivityPkg) &&
                foregroundMillis >= useMinutes * ONE_MINUTES_MILLISECOND) {
                return true;
            }
        }
        return false;
    }

    /**
     * isAbroad：网络是否处于漫游状态
     */
    public static boolean isAbroad(Context context) {
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null");
            return false;
        }
        // The method returns false, meaning not roaming, when the context is null or the telephony
        // service cannot be obtained.
        TelephonyManager telephonyManager = Utils.safeTypeConvert(
                context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class).orElse(null);
        if (telephonyManager != null) {
            return telephonyManager.isNetworkRoaming();
        }
        return false;
    }

    /**
     * isNetworkAvailable：测试url中任意一个可达即认为网络可用
     */
    public static boolean isNetworkAvailable(List<String> testUrlList) {
        if (NullUtil.isNull(testUrlList)) {
            Log.e(TAG, "testUrlList is null");
            return false;
        }
        // URLs are probed in list order and the first reachable one ends the loop. An empty list
        // returns false. Each probe does blocking network I/O, so this should not run on the main
        // thread.
        for (String url : testUrlList) {
            if (isCanReachUrl(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isUpgradedRecently：是否最近刚升级过
     */
    public static boolean isUpgradedRecently() {
        // The log parse runs before reading the update time. The result is true when the current
        // time is at most 2,592,000,000 ms (30 days) after that time. An update time in the future
        // gives a negative difference and also counts as recent.
        new FileParse().parseLogService();
        long lastModifyTime = FileParse.getUpdateTime();
        long current = System.currentTimeMillis();
        return current - lastModifyTime <= THIRTY_DAYS_MILLISECOND;
    }

    /**
     * isAppIconExist
     * 判断该app是否在系统里有对外暴露的icon在桌面
     */
    public static boolean isAppIconExist(Context context, String pkg) {
        // A null context or an unavailable launcher service reports true, so the caller treats the
        // app as having an icon when it cannot tell.
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context is null");
            return true;
        }
        LauncherApps launcherApps = Utils.safeTypeConvert(context.getSystemService(Context.LAUNCHER_APPS_SERVICE),
                LauncherApps.class).orElse(null);
        if (launcherApps != null) {
            // The lookup covers only the current user's launcher activities for pkg. An empty or
            // null list means no icon.
            List<LauncherActivityInfo> list = launcherApps.getActivityList(pkg,
                    android.os.Process.myUserHandle());
            return !NullUtil.isNull(list);
        }
        return true;
    }

    /**
     * Opens a GET to urlString and reports reachability only on HTTP 204. A 200 or a redirect
     * counts as unreachable. Non-HTTP URL schemes, malformed URLs and I/O errors return false. The
     * finally block disconnects whenever a connection object was created.
     */
    public static boolean isCanReachUrl(String urlString) {
        HttpURLConnection conn = null;
        if (TextUtils.isEmpty(urlString)) {
            Log.e(TAG, "url is empty");
            return false;
        }
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            if (urlConnection instanceof HttpURLConnection) {
                conn = (HttpURLConnection) urlConnection;
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(REQUEST_TIMEOUT);
                conn.setReadTimeout(REQUEST_TIMEOUT);
                conn.setDoInput(true);
                conn.connect();
                // 只有返回204才认为可达
                return conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
            } else {
                return false;
            }
        } catch (MalformedURLException e1) {
            Log.e(TAG, "isCanReachUrl MalformedURLException：");
            return false;
        } catch (ProtocolException e2) {
            Log.e(TAG, "isCanReachUrl ProtocolException：");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "isCanReachUrl IOException：");
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /*-------------------------------组件相关----------------------------------*/
    private static final String JSON_COMPONENTNAME = "componentName";
    /**
     * Key of the array of component objects inside the rule JSON. Each element is read with the
     * JSON_COMPONENTNAME key.
     */
    private static final String JSON_COMPONENTNAMES = "componentNames";

    /**
     * 自动启动项相关Key
     */
    public static final String JSON_PKG_NAME = "pkgName";
    public static final String JSON_CONDITION = "condition";
    public static final String JSON_HISTORY = "history";

    /**
     * 检测开关是否打开
     */
    public static boolean checkComponetEnabled(Context context,JSONObject object) {
        if(NullUtil.isNull(context) || NullUtil.isNull(object)){
            Log.e(TAG,"context or object is null");
            return false;
        }
        String packageName = object.optString(JSON_PKG_NAME);
        boolean condition = object.optBoolean(JSON_CONDITION);
        JSONArray componentArray = object.optJSONArray(JSON_COMPONENTNAMES);
        if(NullUtil.isNull(componentArray)){
            Log.e(TAG, "json component name is null");
            return false;
        }
        int size = componentArray.length();
        boolean state = false;
        // DEFAULT_LIST_SIZE only sets the initial capacity; the list grows past 64 if needed.
        List<String> enabledComponent = new ArrayList<>(DEFAULT_LIST_SIZE);
        for(int i = 0; i < size; i++){
            JSONObject componentObj = componentArray.optJSONObject(i);;
            String componentName = componentObj.optString(JSON_COMPONENTNAME);
            if (condition == isComponentEnabled(context, packageName, componentName)) {
                Log.d(TAG, "component name : " + componentName);
                enabledComponent.add(componentName);
                state = true;
            }
        }
        addComponentToShared(context, enabledComponent);
        return state;
    }

    /**
     * Both the default state (0) and explicitly enabled (1) are at or below
     * COMPONENT_ENABLED_STATE_ENABLED, so they count as enabled. Disabled states do not. An
     * unknown package or component raises IllegalArgumentException and is treated as not enabled.
     */
    private static boolean isComponentEnabled(Context context, String packageName, String componentName) {
        try {
            ComponentName componentNameClass = new ComponentName(packageName, componentName);
            int componentType = context.getPackageManager().getComponentEnabledSetting(componentNameClass);
            if (componentType <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unknown component:" + componentName);
        }
        return false;
    }

    private static void addComponentToShared(Context context, List<String> componentList) {
        // The names are stored as a JSON array string under "component_name" in the private
        // "component_names" file. commit writes synchronously, so the value is saved before the
        // check returns. An empty list stores "[]".
        SharedPreferences appSp = context.getSharedPreferences("component_names", Context.MODE_PRIVATE);
        Editor edit = appSp.edit();
        JSONArray array = new JSONArray();
        if (!NullUtil.isNull(componentList)) {
            int size = componentList.size();
            for (int i = 0; i < size; i++) {
                array.put(componentList.get(i));
            }
            edit.putString("component_name", array.toString());
            edit.commit();
        }
    }

    /**
     * 检测应用自动管理是否被关闭
     */
    public static boolean checkAutomaticStartManager(String pkgName,boolean condition){
        if(TextUtils.isEmpty(pkgName)){
            Log.e(TAG,"pkgName is empty");
            return false;
        }
        // Only EMUI versions from 8.1 up to but not including 9.0 are checked. Any other version
        // returns false whatever condition is.
        double curEmuiVersion = CommonUtils.getEmuiVersion();
        if(curEmuiVersion < 8.1 ||
            curEmuiVersion >= 9.0){
            Log.e(TAG,"version lower or above");
            return false;
        }
        // Returns true when the package's automatic start management state equals the expected
        // condition.
        return condition == AutomaticManagerUtils.isAutomaticStartManager(pkgName);
    }
}
