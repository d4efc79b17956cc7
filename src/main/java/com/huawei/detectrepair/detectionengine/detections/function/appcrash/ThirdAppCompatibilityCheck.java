/*
 * Checks whether user-installed apps, or one chosen package, are marked incompatible by a remote
 * service, and turns the answer into AppResult entries for a detection task. startDetection binds
 * ConnectionService, and once it connects getThirdAppCheckResult sends the package and version
 * lists. The first callback keeps only apps whose installed version still matches the reply. If
 * any remain, mIsCompatible becomes false and a second, signed request goes to the app store,
 * whose callback fills mThirdAppResults. The maps built while collecting apps are shared with both
 * callbacks, and the completed paths end in setTestOver, which unbinds the service and notifies
 * the listener.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppResult;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.HashMapSerializable;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAppCompatibilityCheck {
    private static final String TAG = ThirdAppCompatibilityCheck.class.getSimpleName();

    private static final String APP_STORE_SPID = "rom_00001";

    private static final String EXTERNAL_API_METHOD = "hiapp.external.adaptCheck";

    private static final int NUMBER_APP_SIZE = 16;

    private static final int EMUI_VERSION_P = 9;

    private static final int THIRD_APP_CLIENT = 2;

    private static final String REPAIR_APPGALLERY_SEARCH = "REPAIR_APPGALLERY_SEARCH";

    private static final String APP_VER = "appVer";

    private static final String PACKAGE_NAME = "packageName";

    private static final String EMPTY_STRING = "";

    private static final String SINGLE_QUOTE = "'";

    private static final String LEFT_PARENTHESES = "(";

    private static final String RIGHT_PARENTHESES = ")";

    private static final String PRODUCT_VER = "productVer";

    private static final String ANDROID_VER = "androidVer";

    private static final String IS_COMPATIBILITY = "isCompatibility";

    private static final String RESULT = "result";

    private static final String IS_OPEN = "isOpen";

    private static final String RTN_CODE = "rtnCode";

    private static final String IS_ADAPT = "isAdapt";

    private static final String IS_FOUND = "isFound";

    private static final String PKG_NAME = "pkgName";

    private static final String VERSION = "version";

    private static final String VERSION_CODE = "versionCode";

    private static final String FALSE = "false";

    private static final String UTF_8 = "UTF-8";

    private static final String APP_DATA = "appData";

    private Context mContext;

    private TaskListenerInterface mListener;

    /**
     * Starts true and is set false only when the compatibility reply names at least one installed
     * app at its current version; read through getCompatibility.
     */
    private boolean mIsCompatible = true;

    /**
     * Results handed out by getThirdAppUpdateResult. It is cleared on a failed or empty
     * compatibility reply and on an unparsable app store reply, so an empty list after the app
     * store step is reported as not completed.
     */
    private List<AppResult> mThirdAppResults = new ArrayList<>(NUMBER_APP_SIZE);

    /**
     * Filled by joinAppCompatibilityJson and keyed by package name; parseJson reads it to send
     * each incompatible app's version code to the app store.
     */
    private Map<String, Long> mVersionCodeMap;

    /**
     * Maps package name to the user-visible label, so results list app labels rather than package
     * names.
     */
    private Map<String, String> mPkgNames;

    /**
     * Labels of apps found incompatible by parseJson; addIncompatibleThirdApp uses them as the
     * fallback result when the app store gives no usable answer.
     */
    private List<String> mIncompatibleThirdApps = new ArrayList<>(NUMBER_APP_SIZE);

    /**
     * When null or empty, every non-system app is checked; otherwise only the app with this
     * package name.
     */
    private String mSingleAppPackage;

    /**
     * Set only after the binder connects; both server requests go through it.
     */
    private ConnectionService.ServerConnector mServerService = null;

    /**
     * Binding is asynchronous, so the check starts from onServiceConnected rather than from
     * startDetection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.w(TAG, "connect service");
            // If the binder is not a ServerConnector, the field becomes null.
            mServerService = Utils.safeTypeConvert(binder, ConnectionService.ServerConnector.class).orElse(null);
            getThirdAppCheckResult();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "disconnect service");
            mServerService = null;
        }
    };

    public ThirdAppCompatibilityCheck(Context context, String singleAppPkg) {
        mContext = context;
        mSingleAppPackage = singleAppPkg;
    }

    /**
     * Stores the listener before binding because every later outcome is reported through it;
     * results arrive asynchronously, not on return.
     */
    public void startDetection(TaskListenerInterface listener) {
        mListener = listener;
        initService();
    }

    /**
     * With a null context nothing is bound and the listener is never called; bind failures are
     * only logged, which also leaves the listener uncalled.
     */
    private void initService() {
        if (mContext != null) {
            try {
                Intent bindServiceIntent = new Intent(mContext, ConnectionService.class);
                mContext.bindService(bindServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    /**
     * Collects the apps to check, fills mVersionCodeMap and mPkgNames, and builds the request
     * JSON. It returns the empty string after ending the test itself: with false if the package
     * list is null, and with true if no app matches.
     */
    private String joinAppCompatibilityJson() {
        List<PackageInfo> allApps = new ArrayList<>(NUMBER_APP_SIZE);
        List<PackageInfo> infoList = mContext.getPackageManager().getInstalledPackages(0);
        if (infoList == null) {
            setTestOver(false);
            return EMPTY_STRING;
        }

        for (PackageInfo info : infoList) {
            // Keeps only apps without FLAG_SYSTEM set.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                if (NullUtil.isNull(mSingleAppPackage) || mSingleAppPackage.equals(info.packageName)) {
                    allApps.add(info);
                }
            }
        }
        // Nothing to check counts as a completed test with no fault.
        if (allApps.isEmpty()) {
            setTestOver(true);
            return EMPTY_STRING;
        }

        StringBuilder packages = new StringBuilder(NUMBER_APP_SIZE);
        StringBuilder versions = new StringBuilder(NUMBER_APP_SIZE);
        mVersionCodeMap = new HashMap<>(NUMBER_APP_SIZE);
        mPkgNames = new HashMap<>(NUMBER_APP_SIZE);

        for (PackageInfo info : allApps) {
            // Both lists are built in the same loop, so the n-th version name belongs to the n-th
            // package; each entry is wrapped in single quotes, and each list is wrapped in
            // parentheses later.
            Utils.appendMethod(packages, SINGLE_QUOTE + info.packageName + SINGLE_QUOTE);
            Utils.appendMethod(versions, SINGLE_QUOTE + info.versionName + SINGLE_QUOTE);

            // From version 9 on, the long version code is read; earlier versions use the int
            // versionCode field.
            if (CommonUtils.getEmuiVersion() >= EMUI_VERSION_P) {
                mVersionCodeMap.put(info.packageName, info.getLongVersionCode());
            } else {
                mVersionCodeMap.put(info.packageName, Long.valueOf(info.versionCode));
            }
            mPkgNames.put(info.packageName, info.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
        }
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put(APP_VER, LEFT_PARENTHESES + versions.toString() + RIGHT_PARENTHESES);
            params.put(PACKAGE_NAME, LEFT_PARENTHESES + packages.toString() + RIGHT_PARENTHESES);
            params.put(PRODUCT_VER, DeviceInfo.getSystemVersionDefaultNull());
            params.put(ANDROID_VER, Utils.getAndroidVersionNum());
        } catch (JSONException e) {
            Log.e(TAG, "joinAppCompatibilityJson json error");
        }
        return params.toString();
    }

    /**
     * Runs on service connection. The parameter JSON is sent Base64-encoded under the key
     * "content", and the reply arrives in ThirdAppCompatibilityServerCallback.
     */
    private void getThirdAppCheckResult() {
        try {
            String paramString = joinAppCompatibilityJson();
            // Empty means joinAppCompatibilityJson already ended the test, so no request is sent.
            if (EMPTY_STRING.equals(paramString)) {
                return;
            }
            // URL-safe alphabet, no '=' padding and no line breaks, so the content is one unbroken
            // string.
            byte[] result = Base64.encode(paramString.getBytes(UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String content = new String(result, UTF_8);
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            mServerService.checkThirdAppCompatibility(bundle, new ThirdAppCompatibilityServerCallback());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : utf-8");
        }
    }

    /**
     * A missing reply or one without "Succ" anywhere in it ends the test as not completed.
     * Otherwise only apps incompatible at their installed version go on to the app store query,
     * and an empty list ends the test as completed.
     */
    private class ThirdAppCompatibilityServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            if (response == null || !response.contains("Succ")) {
                Log.i(TAG, "ThirdAppCompatibilityServerCallback response not succ");
                mThirdAppResults.clear();
                setTestOver(false);
                return;
            }
            JSONArray params = getIncompatibleAppParam(response);
            if (params.length() > 0) {
                Log.i(TAG, "ThirdAppCompatibilityServerCallback has incompatible apps : " + params.length());
                mIsCompatible = false;
                queryInformationFromAppStore(params.toString());
            } else {
                mThirdAppResults.clear();
                setTestOver(true);
            }
        }
    }

    /**
     * Returns an empty array, not null, when the reply is not valid JSON, has no "data" array, or
     * an item fails to parse. In the last case, labels added before the failure stay in
     * mIncompatibleThirdApps.
     */
    private JSONArray getIncompatibleAppParam(String response) {
        JSONArray incompatibleApps = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray data = jsonObject.optJSONArray("data");
            incompatibleApps = parseJson(data);
        } catch (JSONException e) {
            Log.e(TAG, "getIncompatibleAppParam JSONException!!");
        } catch (ClassCastException e) {
            Log.e(TAG, "getIncompatibleAppParam ClassCastException!!");
        }
        return incompatibleApps;
    }

    /**
     * Keeps entries marked incompatible whose appVer equals the version name now installed, so
     * apps updated since the request are dropped. Each kept entry adds its label to
     * mIncompatibleThirdApps and yields pkgName, version and versionCode for the app store.
     */
    private JSONArray parseJson(JSONArray data) throws JSONException, ClassCastException {
        JSONArray incompatibleApps = new JSONArray();
        if (data == null) {
            return incompatibleApps;
        }
        int len = data.length();
        for(int i = 0; i < len; i++) {
            JSONObject dataObject = Utils.safeTypeConvert(data.get(i), JSONObject.class).orElse(null);
            // Items that are not objects and entries whose isCompatibility is not "false" are
            // skipped.
            if ((dataObject == null) || !FALSE.equals(dataObject.optString(IS_COMPATIBILITY))) {
                continue;
            }
            String packageName = dataObject.optString(PACKAGE_NAME);
            String appVersion = dataObject.optString(APP_VER);
            String version = Utils.getAppCurrentVersionName(mContext, packageName);
            // For example, if the server reports "3.0" but "3.1" is installed, the app is skipped.
            if (!NullUtil.isNull(version) && version.equals(appVersion)) {
                JSONObject object = new JSONObject();
                mIncompatibleThirdApps.add(mPkgNames.get(packageName));
                long versionCode = mVersionCodeMap.get(packageName);
                object.put(PKG_NAME, packageName);
                object.put(VERSION, appVersion);
                object.put(VERSION_CODE, versionCode);
                incompatibleApps.put(object);
            }
        }
        return incompatibleApps;
    }

    /**
     * Builds the app store request from a fixed spId, method and client version, plus a time
     * stamp, device details and a salt, then derives nspKey over those arguments. The arguments
     * travel as a serializable map under APP_DATA, and the reply comes to AppStoreServerCallback.
     */
    private void queryInformationFromAppStore(String apps) {
        String spId = APP_STORE_SPID;
        String ts = Utils.getTimeStamp();
        String androidVer = Utils.getAndroidVersionNum();
        String emuiApiLevel = String.valueOf(Utils.getEmuiApiLevel());
        String phoneType = Utils.getPhoneType();
        String salt = Utils.getSalt();
        Map<String, String> args = new HashMap<>(NUMBER_APP_SIZE);
        args.put("apps", apps);
        args.put("spId", spId);
        args.put("ts", ts);
        args.put("method", EXTERNAL_API_METHOD);
        args.put("androidVer", androidVer);
        args.put("emuiApiLevel", emuiApiLevel);
        args.put("phoneType", phoneType);
        args.put("salt", salt);
        args.put("clientVer", String.valueOf(THIRD_APP_CLIENT));
        // nspKey is computed before it is added, so it covers only the other arguments; an
        // argument added after this line would not be covered.
        String nspKey = Utils.getNspKey(args, mContext);
        args.put("nspKey", nspKey);
        Bundle bundle = new Bundle();
        bundle.putSerializable(APP_DATA, new HashMapSerializable(args));
        mServerService.checkAppStore(bundle, new AppStoreServerCallback());
    }

    /**
     * Parses the app store reply, then ends the test: completed if at least one AppResult was
     * produced, otherwise not completed. Without a listener the results are kept, but nothing is
     * reported and the service stays bound.
     */
    private class AppStoreServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            parseAppStoreResult(response);
            if (mListener == null) {
                return;
            }
            if (mThirdAppResults.isEmpty()) {
                Log.i(TAG, "AppStoreServerCallback appresult empty");
                setTestOver(false);
            } else {
                setTestOver(true);
            }
        }
    }

    /**
     * An empty reply, one without "result", or one that is not both open and successful falls back
     * to the labels from parseJson. A valid reply is split by saveThirdAppDetectionResult, and a
     * JSON error clears all results.
     */
    private void parseAppStoreResult(String appResult) {
        if (TextUtils.isEmpty(appResult)) {
            addIncompatibleThirdApp();
            return;
        }
        try {
            JSONObject object = new JSONObject(appResult);
            if (object.has(RESULT)) {
                int isOpen = object.getInt(IS_OPEN);
                int rtnCode = object.getInt(RTN_CODE);
                JSONArray results = object.getJSONArray(RESULT);
                // Only isOpen 1 with rtnCode 0 counts as success, so isOpen 1 with rtnCode 5 is an
                // error; a missing isOpen or rtnCode throws JSONException instead.
                boolean isResultError = !(isOpen == 1 && rtnCode == 0);
                if (results == null || isResultError) {
                    addIncompatibleThirdApp();
                    Log.i(TAG, "parseAppStoreResult isResultError, isResultError : " + isResultError);
                    return;
                }
                saveThirdAppDetectionResult(results);
            } else {
                addIncompatibleThirdApp();
                Log.i(TAG, "parseAppStoreResult app store response has no result");
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseAppStoreResult JSONException");
            mThirdAppResults.clear();
        }
    }

    /**
     * Sorts apps into two groups: isFound and isAdapt both 1, and all others. It adds one
     * AppResult for each non-empty group, with the joined labels as fault extra, and the first
     * group also gets the REPAIR_APPGALLERY_SEARCH repair id. A JSON error inside the loop means
     * neither group is added.
     */
    private void saveThirdAppDetectionResult(JSONArray results) {
        List<String> compatibleApps = new ArrayList<>(NUMBER_APP_SIZE);
        List<String> unknownApps = new ArrayList<>(NUMBER_APP_SIZE);
        StringBuilder compatibleAppNames = new StringBuilder(NUMBER_APP_SIZE);
        StringBuilder unknownAppNames = new StringBuilder(NUMBER_APP_SIZE);
        try {
            int len = results.length();
            for (int i = 0; i < len; i++) {
                JSONObject resultChild = results.getJSONObject(i);
                String pkgName = resultChild.getString(PKG_NAME);
                int isFound = resultChild.getInt(IS_FOUND);
                int isAdapt = resultChild.getInt(IS_ADAPT);
                if ((isFound == 1) && (isAdapt == 1)) {
                    compatibleApps.add(mPkgNames.get(pkgName));
                } else {
                    unknownApps.add(mPkgNames.get(pkgName));
                }
            }
            if (compatibleApps.size() > 0) {
                AppResult unknownAppResult = new AppResult("847001021", "547001021", 1);
                unknownAppResult.setRepairId(REPAIR_APPGALLERY_SEARCH);

                for (String pkg : compatibleApps) {
                    Utils.appendMethod(compatibleAppNames, pkg);
                }
                unknownAppResult.addFaultExtra(compatibleAppNames.toString());
                mThirdAppResults.add(unknownAppResult);
            }
            if (unknownApps.size() > 0) {
                AppResult incompatibleAppResult = new AppResult("847001022", "547001022", 1);
                for (String pkg : unknownApps) {
                    Utils.appendMethod(unknownAppNames, pkg);
                }
                incompatibleAppResult.addFaultExtra(unknownAppNames.toString());
                mThirdAppResults.add(incompatibleAppResult);
            }
        } catch (JSONException e) {
            Log.e(TAG, "saveThirdAppDetectionResult JSONException");
        }
    }

    /**
     * Adds one AppResult listing every label in mIncompatibleThirdApps, or nothing if that list is
     * empty.
     */
    private void addIncompatibleThirdApp() {
        if (mIncompatibleThirdApps.size() > 0) {
            AppResult incompatibleAppResult = new AppResult("847001022", "547001022", 1);
            StringBuilder incompatibleAppNames = new StringBuilder(NUMBER_APP_SIZE);
            for (String pkg : mIncompatibleThirdApps) {
                Utils.appendMethod(incompatibleAppNames, pkg);
            }
            incompatibleAppResult.addFaultExtra(incompatibleAppNames.toString());
            mThirdAppResults.add(incompatibleAppResult);
        }
    }

    public boolean getCompatibility() {
        return mIsCompatible;
    }

    /**
     * Returns the live list, not a copy, so read it after the listener has been called.
     */
    public List<AppResult> getThirdAppUpdateResult() {
        return mThirdAppResults;
    }

    /**
     * Unbinds at most once, because mServiceConnection is nulled afterwards; a later call only
     * notifies the listener again.
     */
    private void setTestOver(boolean isCompleted) {
        if (mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mServiceConnection = null;
        }
        if (mListener != null) {
            mListener.onTestComplete(isCompleted);
        }
    }
}
