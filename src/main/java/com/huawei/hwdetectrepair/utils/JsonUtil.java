/*
 * Parses a JSON launch configuration into a map holding at most a "package" and an "activity"
 * entry, choosing among fallback candidates by what is installed. parseJson reads the required
 * package and activity strings. parseExtraPackage then builds the candidate package list, and
 * parseExtraActivity pairs activities with that list by index, so the package step must run first.
 * Installation is checked by scanning installed packages, and activity presence by resolving an
 * explicit intent through PackageManager.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * resolve json utility class
 */
public class JsonUtil {
    private static final int MAP_SIZE = 10;

    private static final int DEFAULT_SIZE = 10;

    private static final String TAG = "JsonUtil";

    private JsonUtil() {
    }

    /**
     * Parsing the JSON
     *
     * @param json configuration file string
     * @return hashMap
     */
    public static Map<String, String> parseJson(String json) {
        Map<String, String> hashMap = new HashMap<>(MAP_SIZE);
        // Null or empty input gives an empty map rather than null.
        if (null == json || 0 == json.length()) {
            Log.e(TAG, "json is null");
            return hashMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws if either key is missing; this is caught below and leaves the map
            // empty.
            String packageStr = jsonObject.getString("package");
            String activityStr = jsonObject.getString("activity");
            List<String> listExtraPackage = new ArrayList<>(DEFAULT_SIZE);
            List<String> listExtraActivity = new ArrayList<>(DEFAULT_SIZE);

            if (jsonObject.has("extra_package")) {
                parseExtraPackage(hashMap, jsonObject, packageStr, listExtraPackage);
            } else {
                hashMap.put("package", packageStr);
            }
            if (jsonObject.has("extra_activity")) {
                parseExtraActivity(hashMap, jsonObject, activityStr, listExtraPackage, listExtraActivity);
            } else {
                hashMap.put("activity", activityStr);
            }
        } catch (JSONException exp) {
            // An error raised inside the activity helper can leave a package already in the map
            // with no activity entry.
            Log.e(TAG, "json error !!");
        }
        return hashMap;
    }

    private static void parseExtraActivity(Map<String, String> hashMap, JSONObject jsonObject, String activityStr,
                                           List<String> listExtraPackage, List<String> listExtraActivity)
        throws JSONException {
        String activityStr1;
        JSONArray extraActivity = jsonObject.getJSONArray("extra_activity");
        // An empty candidate package list also falls back to the plain activity; this happens when
        // extra_package was absent or empty.
        if (null == extraActivity || 0 == extraActivity.length() || listExtraPackage.isEmpty()) {
            hashMap.put("activity", activityStr);
        } else {
            listExtraActivity.add(activityStr);
            for (int i = 0, len = extraActivity.length(); i < len; i++) {

                activityStr1 = extraActivity.getString(i);
                listExtraActivity.add(activityStr1);
            }
            // Activities are paired with packages by index
            for (int i = 0, len = Math.min(listExtraActivity.size(), listExtraPackage.size()); i < len; i++) {
                Context context = BaseApplication.getAppContext();
                String name = listExtraPackage.get(i);
                // Later matches overwrite earlier ones, so the last index whose package is
                // installed and whose activity resolves wins. If none qualifies, no activity entry
                // is written at all.
                if (isAvilible(context, name) && isActivityExist(context, name, listExtraActivity.get(i))) {
                    hashMap.put("activity", listExtraActivity.get(i));
                }
            }
        }
    }

    private static void parseExtraPackage(Map<String, String> hashMap, JSONObject jsonObject, String packageStr,
                                          List<String> listExtraPackage) throws JSONException {
        String packageStr1;
        JSONArray extraPackage = jsonObject.getJSONArray("extra_package");
        if (null == extraPackage || 0 == extraPackage.length()) {
            hashMap.put("package", packageStr);
        } else {
            // The main package goes at index 0, ahead of the extras. For example, package a with
            // extra_package [b, c] gives [a, b, c]. If a and c are installed the map holds c, and
            // if none is installed it holds no package entry.
            listExtraPackage.add(packageStr);
            for (int i = 0, len = extraPackage.length(); i < len; i++) {
                packageStr1 = extraPackage.getString(i);
                listExtraPackage.add(packageStr1);
            }
            for (int i = 0, len = listExtraPackage.size(); i < len; i++) {
                Context context = BaseApplication.getAppContext();
                if (isAvilible(context, listExtraPackage.get(i))) {
                    hashMap.put("package", listExtraPackage.get(i));
                }
            }
        }
    }

    /**
     * Compares case-insensitively against every installed package, so each call fetches the full
     * package list.
     */
    private static boolean isAvilible(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (int i = 0, len = packageInfoList.size(); i < len; i++) {
            PackageInfo packageInfo = packageInfoList.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an explicit intent for the package and activity class. The activity counts as present
     * when NullUtil.isNull does not flag the MATCH_DEFAULT_ONLY query result.
     */
    private static boolean isActivityExist(Context context, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        List<ResolveInfo> info = queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY, context);
        return !NullUtil.isNull(info);
    }

    private static List<ResolveInfo> queryIntentActivities(Intent intent, int flags, Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(intent, flags);
    }
}
