/*
 * Lists the installed non-system apps (every one, or only the configured package), joins their
 * package names and version names with device details into JSON, and sends it Base64-encoded to a
 * server path. The response callback turns the returned data entries into fault and advice pairs.
 * startDetection runs the query only when a network is connected, then hands the outcome to the
 * result saver chosen by the detect flag. The callback and the save methods share mResult and
 * mThirdAppResults, where -1 means no network or a failed response, 0 no fault and 1 faults found.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detect the third-party app of the mobile phone as the basis for device detection by requesting server interface.
 */
public class KnownFaultDetection {
    private static final String TAG = KnownFaultDetection.class.getSimpleName();
    private static final String TYPE_QUERY_THIRD_PARTY = "1";
    private static final String PROP_RO_PRODUCT_MODEL = "ro.product.model";
    private static final int THIRDA_PPR_RESULT_LIST_SIZE = 10;
    private static final int PARAMS_MAP_SIZE = 1;
    private static final String SPLIT = ",";
    private static final String VALUE_REMOTE = "remote";
    private static final String VALUE_SELF = "self";
    private static final String VALUE_FIELD = "field";

    private static final String KEY_APPVERSION_NAME = "appVer";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_PRODUCT_VERSION = "productVer";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_TYPE = "type";
    private static final String KEY_HARDWARE = "hardware";
    private static final String KEY_EMUI_VER = "emuiVer";
    private static final String KEY_SCENES = "scenes";
    private static final String KEY_FAULTID = "faultid";
    private static final String KEY_ADVICEID = "adviceid";

    private Context mContext;
    private int mDetectFlag;
    private String mModule;
    private HttpsNetworkConnector mNetworkConnector;
    private String mSingleAppPackage;
    /**
     * Filled only by parseDataResult and emptied on a network failure; addFaultToXml writes each
     * entry as a fault.
     */
    private List<AppResult> mThirdAppResults = new ArrayList<>(THIRDA_PPR_RESULT_LIST_SIZE);
    /**
     * Starts at 0, so a run whose query never gets a response or reply keeps 0 and is saved as "no
     * fault".
     */
    private int mResult;

    public KnownFaultDetection(Context context, int detectFlag, String module, String packageName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mSingleAppPackage = packageName;
        if (null == mNetworkConnector) {
            mNetworkConnector = new HttpsNetworkConnector(context);
        }
    }

    /**
     * Start the third party detection module.
     *
     * @return int
     */
    public int startDetection() {
        if (Utils.isNetworkConnected(mContext)) {
            getKnowFaultCheckResult();
        } else {
            Log.i(TAG, "No network!");
            mResult = -1;
        }
        // mModule must be non-null here. The single-app path records only faults and never the
        // pass or fail state of the test item.
        if (mModule.equals("SingleAppDetection")) {
            saveResultForSingleAppDetection();
        } else {
            saveResult();
        }
        return mResult;
    }

    private void getKnowFaultCheckResult() {
        try {
            Map<String, String> paramsMap = new HashMap<>(PARAMS_MAP_SIZE);
            String thirdAppInfo = getThirdAppInfo();
            // Empty means no PackageManager or no matching third-party app; nothing is sent and
            // mResult keeps its current value.
            if (NullUtil.isNull(thirdAppInfo)) {
                Log.i(TAG, "result is null");
                return;
            }
            // URL-safe, one line and no '=' padding, so the two bytes "ab" encode to "YWI" rather
            // than "YWI=".
            byte[] result = Base64.encode(thirdAppInfo.getBytes("utf-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            paramsMap.put("content", new String(result, "UTF-8"));
            // The save step in startDetection reads mResult and mThirdAppResults as the
            // ResponseCallBack of this call leaves them.
            mNetworkConnector.syncUpload("/thirdData/getThirdData", paramsMap, new ResponseCallBack());
        } catch (SocketTimeoutException | UnsupportedEncodingException unused) {
            Log.e(TAG, "Socket Timeout Exception or UnsupportedEncodingException");
        }
    }

    /**
     * Get information about third-party applications.
     *
     * @return string
     */
    public String getThirdAppInfo() {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "packageManager is null");
            return "";
        }
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<PackageInfo> installedMarketApkList = new ArrayList<>(THIRDA_PPR_RESULT_LIST_SIZE);
        for (final PackageInfo info : packageInfos) {
            // Apps whose flags have the FLAG_SYSTEM bit are skipped, so only user-installed
            // packages are reported.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            // A null or empty mSingleAppPackage selects every third-party app; otherwise only an
            // exact package-name match is kept.
            if (NullUtil.isNull(mSingleAppPackage) || mSingleAppPackage.equals(info.packageName)) {
                installedMarketApkList.add(info);
            }
        }
        return convertDataToJson(installedMarketApkList);
    }

    private String convertDataToJson(List<PackageInfo> packageInfos) {
        String versionString = "";
        if (packageInfos != null && packageInfos.size() > 0) {
            StringBuilder packageBuilder = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
            StringBuilder versionBuilder = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
            String packageString = "";
            for (PackageInfo info : packageInfos) {
                // Both builders grow across the loop, so after the last pass each string holds
                // every value, and the two lists line up by position, e.g. packages "a,b" with
                // versions "1.0,2.1".
                packageString = spliceString(packageBuilder, info.packageName);
                versionString = spliceString(versionBuilder, info.versionName);
            }
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_APPVERSION_NAME, versionString);
                json.put(KEY_PACKAGE_NAME, packageString);
                json.put(KEY_PRODUCT_VERSION, DeviceInfo.getSystemVersion());
                json.put(KEY_PRODUCT, getProductModel());
                json.put(KEY_TYPE, TYPE_QUERY_THIRD_PARTY);
                json.put(KEY_HARDWARE, PlatformUtils.getChipInfo());
                int version;
                // The OS version is cast to int and sent as a decimal string under the emuiVer
                // key.
                if (CommonUtils.isHarmonyOs()) {
                    version = (int) CommonUtils.getHarmonyOsVersion(false);
                } else {
                    version = (int) CommonUtils.getEmuiPropertyVersion(false);
                }
                json.put(KEY_EMUI_VER, String.valueOf(version));
                // The detection mode is local detection, remote detection, background field detection
                if (mDetectFlag == 1) {
                    json.put(KEY_SCENES, VALUE_REMOTE);
                } else if (mDetectFlag == 2) {
                    json.put(KEY_SCENES, VALUE_FIELD);
                } else if (mDetectFlag == 0) {
                    json.put(KEY_SCENES, VALUE_SELF);
                } else {
                    Log.e(TAG, "mDetectFlag error");
                }
            } catch (JSONException e) {
                Log.e(TAG, "getThirdAppInfo: JSONException");
            }
            return json.toString();
        }
        Log.i(TAG, "No third-party applications");
        return "";
    }

    private class ResponseCallBack implements HttpCallBack {
        @Override
        public void succ(final String json) {
            // An empty body leaves both the result code and the fault list as they were.
            if (TextUtils.isEmpty(json)) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                String resultCode = jsonObject.getString("status");
                // The status is compared ignoring case; a missing status key throws and is only
                // logged, so mResult is not set.
                if ("Succ".equalsIgnoreCase(resultCode)) {
                    parseDataResult(jsonObject);
                } else {
                    mResult = -1;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Json parsing exception");
            }
        }

        @Override
        public void fail(final NetError netError) {
            // Clearing here stops faults from an earlier response being saved after this failure.
            mThirdAppResults.clear();
            mResult = -1;
            Log.i(TAG, "network exception");
        }
    }

    /**
     * Adds a comma before every value but the first and returns the whole text so far, e.g.
     * appending "b" to "a" gives "a,b".
     */
    private String spliceString(StringBuilder builder, String value) {
        if (builder.length() > 0) {
            builder.append(SPLIT).append(value);
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    private void parseDataResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // An empty data array means no fault; the list is not cleared on this path.
            if (jsonArray == null || jsonArray.length() == 0) {
                Log.i(TAG, "No fault");
                return;
            }

            // The current detection has a fault. First clear the old fault, and then save the new fault information.
            mThirdAppResults.clear();
            int jsonArrayLen = jsonArray.length();
            // If an entry lacks faultid or adviceid, getString throws and the loop stops; entries
            // already added stay in the list. Each entry is given level 1.
            for (int i = 0; i < jsonArrayLen; i++) {
                JSONObject resultObj = jsonArray.getJSONObject(i);
                String faultId = resultObj.getString(KEY_FAULTID);
                String adviceId = resultObj.getString(KEY_ADVICEID);
                AppResult cloudResult = new AppResult(faultId, adviceId, 1);
                mThirdAppResults.add(cloudResult);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseResult: JSONException");
        }
    }

    private void saveResult() {
        // A failed or offline run saves -1 for the module and writes no faults.
        if (mResult == -1) {
            Log.i(TAG, "network response failed");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                    mResult);
            return;
        }

        // No stored fault means a pass, so the item result becomes 0.
        if (null == mThirdAppResults || mThirdAppResults.size() <= 0) {
            mResult = 0;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule,
                    mResult);
            return;
        }

        // The item result is written before the individual faults are added.
        mResult = 1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        addFaultToXml();
    }

    /**
     * Unlike saveResult, this never writes the item result; it only sets mResult and adds any
     * faults.
     */
    private void saveResultForSingleAppDetection() {
        if (mResult == -1) {
            return;
        }

        if (null == mThirdAppResults || mThirdAppResults.size() <= 0) {
            mResult = 0;
            return;
        }

        mResult = 1;
        addFaultToXml();
    }

    private void addFaultToXml() {
        for (AppResult result : mThirdAppResults) {
            String faultId = result.getFaultId();
            String adviceId = result.getAdviceId();
            List<String> extras = result.getFaultExtras();
            int level = result.getLevel();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule, faultId,
                    adviceId, level);
            // Extra descriptions are written only when the entry carries some; the fault and
            // advice are written for every entry.
            if (!NullUtil.isNull(extras)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                        faultId, extras, level);
            }
        }
    }

    private String getProductModel() {
        // Reads the device model from the ro.product.model system property.
        return SystemPropertiesEx.get(PROP_RO_PRODUCT_MODEL);
    }

    /**
     * Meaningful after startDetection, which sets the final code through the save step.
     */
    public int getResult() {
        return mResult;
    }
}
