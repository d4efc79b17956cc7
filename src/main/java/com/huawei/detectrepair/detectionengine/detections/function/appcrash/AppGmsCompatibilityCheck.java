/*
 * Decides whether installed third-party apps with recorded crash data for one fixed GMS fault id
 * are incompatible with the device, by asking a remote server. startDetection first walks the
 * "Application" fault tree with a custom rule validator installed, and the validator fills
 * mAppCrashInitList from the database as a side effect. If the GMS install state matches the
 * configured one and a network is present, the app list is turned into JSON, Base64-encoded and
 * sent with syncUpload, and ResponseCallBack writes the server's answer into mThirdAppGmsResults
 * or sets mResult to -1. dealDetectResult then turns whatever state the callback has left into 0,
 * 1 or -1.
 */
package com.huawei.detectrepair.detectionengine.detections.function.appcrash;

import android.content.Context;
import android.util.Base64;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.rulecheck.CommonRuleCheck;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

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
 * Judge whether the application is compatible with GMS service
 */
public class AppGmsCompatibilityCheck {
    /**
     * APP-GMS Compatibility ID
     */
    public static final String FAULT_ID_APP_GMS = "847001054";

    private static final String TAG = "AppGmsCompatibilityCheck";

    /**
     * Sent unchanged as the "type" field of the request JSON.
     */
    private static final String TYPE_QUERY_THIRD_PARTY = "4";

    private static final String KEY_PRODUCT = "product";

    private static final String KEY_FAULTID = "faultid";

    private static final String KEY_ADVICEID = "adviceid";

    private static final String KEY_PACKAGE_NAME = "packageName";

    private static final String KEY_APPVERSION_NAME = "appVer";

    private static final String KEY_PRODUCT_VERSION = "productVer";

    private static final String KEY_TYPE = "type";

    private static final String KEY_SCENES = "scenes";

    private static final String VALUE_REMOTE = "remote";

    private static final String VALUE_SELF = "self";

    private static final String VALUE_FIELD = "field";

    private static final String SPLIT = ",";

    /**
     * Only an initial capacity for the request parameter map, which holds the single "content"
     * entry.
     */
    private static final int PARAMS_MAP_SIZE = 1;

    /**
     * Used only as an initial capacity for the result list and the string builders, so it does not
     * limit how many apps are handled.
     */
    private static final int THIRDA_PPR_RESULT_LIST_SIZE = 10;

    private static final String TREE_TAG = "Application";

    private FaultTreeInstance mFtInstance;

    // Save the third-party application compatibility check results
    private List<AppCrashBean> mThirdAppGmsResults;

    // Detection result
    private int mResult;

    // Detection Scenario (Remote 1, On-site 2, and self-service 0)
    private int mDetectFlag;

    private Context mContext;

    private UserDefinedInfo mUserDefinedInfo;

    private CommonRuleCheck mCommonRuleCheck;

    private List<AppCrashBean> mAppCrashInitList;

    // Detect a single APP
    private String mSingleAppPackage;

    private HttpsNetworkConnector mNetworkConnector;

    private InterfaceRuleValidator mInterfaceRuleValidator;

    /**
     * Constructor
     *
     * @param context context
     * @param detectFlag detectFlag
     * @param ftInstance ftInstance
     * @param singleAppPackage singleAppPackage
     */
    public AppGmsCompatibilityCheck(Context context, int detectFlag, FaultTreeInstance ftInstance,
        String singleAppPackage) {
        mContext = context;
        mDetectFlag = detectFlag;
        mFtInstance = ftInstance;
        mSingleAppPackage = singleAppPackage;
        // Filled by parseDataResult, cleared by the fail callback, and read by dealDetectResult
        // and getAppGmsResults.
        mThirdAppGmsResults = new ArrayList<>(THIRDA_PPR_RESULT_LIST_SIZE);
        mUserDefinedInfo = UserDefinedInfo.getInstance();
        mCommonRuleCheck = new CommonRuleCheck(mContext, mUserDefinedInfo);
        if (mNetworkConnector == null) {
            mNetworkConnector = new HttpsNetworkConnector(context);
        }
        // Handles only the three-argument form, and only for FAULT_ID_APP_GMS: it reloads
        // mAppCrashInitList for that tree and advice id and reports the fault when at least one
        // bean came back.
        mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String treeName, String faultId, String adviceId) {
                if (FAULT_ID_APP_GMS.equals(faultId)) {
                    Log.d(TAG, "faultID 847001054.");
                    // Each matching call overwrites the list, so only the last tree node with this
                    // fault id decides what startDetection sends.
                    mAppCrashInitList = getAppCrashBeanFromDb(treeName, faultId, adviceId);
                    return !NullUtil.isNull(mAppCrashInitList);
                }
                return false;
            }

            @Override
            public boolean validateFault(String faultId) {
                // The single-argument form never reports a fault.
                return false;
            }
        };
    }

    /**
     * Get GmsApp data from the database
     *
     * @param treeName Fault tree name
     * @param faultId GMS App fault ID
     * @param adviceId GMS App advice ID
     * @return List<AppCrashBean> Data in the database
     */
    public List<AppCrashBean> getAppCrashBeanFromDb(String treeName, String faultId, String adviceId) {
        // Delegates to CommonRuleCheck with the same tree, fault and advice ids.
        return mCommonRuleCheck.getAppCrashBeanList(treeName, faultId, adviceId);
    }

    /**
     * Start detection
     *
     * @return detect result
     */
    public int startDetection() {
        Log.i(TAG, "startDetection");
        // The tree walk runs for remote (1) and on-site (2) detection, or outside final test. In
        // self-service final test it is skipped, so a fresh instance keeps a null
        // mAppCrashInitList and returns 0 at the null check below.
        if (mDetectFlag == 1 || mDetectFlag == 2 || !DetectHelper.isFinalTest()) {
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            // Removes the validator again so later tree walks on the shared instance do not use
            // it.
            mFtInstance.setInterfaceRuleValidator(null);
        }
        boolean isInstall = Utils.isGmsInstalled(mContext, mUserDefinedInfo.getGmsPkgName());
        Log.d(TAG, "isInstall:" + isInstall);
        // When the real GMS install state differs from the configured expectation, the check
        // reports 0 without contacting the server.
        if (isInstall != mUserDefinedInfo.isConfigGmsInstall()) {
            Log.d(TAG, "gms is installed.");
            mResult = 0;
            return 0;
        }
        if (NullUtil.isNull(mAppCrashInitList)) {
            Log.e(TAG, "appcrash data is null.");
            mResult = 0;
            return 0;
        }
        // Check the network. If the network is connected, connect to the server
        if (Utils.isNetworkConnected(mContext)) {
            // Writes mResult and mThirdAppGmsResults through the callback or the exception
            // handler.
            getAppGmsCompatibilityResult(mAppCrashInitList);
        } else {
            // A missing network gives -1, which dealDetectResult keeps.
            mResult = -1;
            Log.i(TAG, "No network!");
        }
        // Process detection result
        dealDetectResult();
        return mResult;
    }

    /**
     * Obtain the third-party application compatibility status from the server
     *
     * @param thirdAppGmsResults thirdAppGmsResults
     */
    private void getAppGmsCompatibilityResult(List<AppCrashBean> thirdAppGmsResults) {
        try {
            Map<String, String> paramsMap = new HashMap<>(PARAMS_MAP_SIZE);
            String jsonParams = convertDataToJson(thirdAppGmsResults);
            if (NullUtil.isNull(jsonParams)) {
                Log.i(TAG, "result is null");
                return;
            }
            // Encodes the UTF-8 JSON bytes as URL-safe Base64 with no line breaks and no trailing
            // padding, and sends it as the "content" parameter.
            byte[] resultCode = Base64.encode(jsonParams.getBytes("utf-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            paramsMap.put("content", new String(resultCode, "UTF-8"));
            mNetworkConnector.syncUpload("/thirdData/getThirdData", paramsMap, new ResponseCallBack());
        } catch (SocketTimeoutException | UnsupportedEncodingException exception) {
            // A timeout or encoding failure marks the detection as failed, and dealDetectResult
            // keeps this value.
            mResult = -1;
            Log.e(TAG, "Socket Timeout Exception or UnsupportedEncodingException");
        }
    }

    /**
     * Builds a single JSON object, not an array. For example, two beans with titles "a" and "b"
     * and versions "1.0" and "2.0" give packageName "a,b" and appVer "1.0,2.0", plus productVer,
     * product, type "4" and the scene. A null or empty list returns "", and the caller then sends
     * nothing.
     */
    private String convertDataToJson(List<AppCrashBean> thirdAppGmsResults) {
        String packages = "";
        String appVersions = "";
        if (NullUtil.isNull(thirdAppGmsResults)) {
            Log.i(TAG, "No third-party applications");
            return "";
        }
        StringBuilder packageNameBuild = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
        StringBuilder appversionBuild = new StringBuilder(THIRDA_PPR_RESULT_LIST_SIZE);
        // Each call returns the whole builder so far, so after the loop both strings hold the full
        // comma-joined lists in matching order.
        for (AppCrashBean appCrashBean : thirdAppGmsResults) {
            packages = spliceString(packageNameBuild, appCrashBean.getTitle());
            appVersions = spliceString(appversionBuild, appCrashBean.getAppVersion());
        }
        JSONObject jsonArray = new JSONObject();
        try {
            jsonArray.put(KEY_APPVERSION_NAME, appVersions);
            jsonArray.put(KEY_PACKAGE_NAME, packages);
            jsonArray.put(KEY_PRODUCT_VERSION, DeviceInfo.getSystemVersion());
            jsonArray.put(KEY_PRODUCT, Utils.getPhoneType());
            jsonArray.put(KEY_TYPE, TYPE_QUERY_THIRD_PARTY);
            // Maps the detect flag to the scene name; any other flag only logs, and the "scenes"
            // key is left out.
            if (mDetectFlag == 1) {
                jsonArray.put(KEY_SCENES, VALUE_REMOTE);
            } else if (mDetectFlag == 2) {
                jsonArray.put(KEY_SCENES, VALUE_FIELD);
            } else if (mDetectFlag == 0) {
                jsonArray.put(KEY_SCENES, VALUE_SELF);
            } else {
                Log.e(TAG, "mDetectFlag error");
            }
        } catch (JSONException exception) {
            // On a put failure, the fields added so far are still returned.
            Log.e(TAG, "getThirdAppInfo: JSONException");
        }
        return jsonArray.toString();
    }

    /*
     * {
     * "data": [
     * {
     * "faultid": "847001054",
     * "adviceid": "...",
     * "packageName": "com.example.first"
     * },
     * {
     * "faultid": "847001054",
     * "adviceid": "...",
     * "packageName": "com.example.second"
     * }
     * ],
     * "status": "Succ"}
     */
    private void parseDataResult(JSONObject jsonObject) {
        // Reads the "data" array of a successful response, in the form shown above. A missing
        // "data" key makes getJSONArray throw, which is caught below.
        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }
        try {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            // An empty array returns early without clearing, so the result list keeps its previous
            // contents, which is empty on a fresh instance.
            if (dataArray == null || dataArray.length() == 0) {
                Log.i(TAG, "No fault");
                return;
            }
            // Cleared before refilling so that a repeated response replaces earlier entries and
            // does not add to them.
            mThirdAppGmsResults.clear();
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject resultJsonObj = dataArray.getJSONObject(i);
                String faultId = resultJsonObj.getString(KEY_FAULTID);
                String adviceid = resultJsonObj.getString(KEY_ADVICEID);
                String packageName = resultJsonObj.getString(KEY_PACKAGE_NAME);
                String appName = Utils.getProgramNameByPackageName(mContext, packageName);
                // With no single-app package set, every entry is kept; otherwise only the entry
                // whose package name equals it exactly.
                if (NullUtil.isNull(mSingleAppPackage) || mSingleAppPackage.equals(packageName)) {
                    AppCrashBean appCrashBean = new AppCrashBean(faultId, adviceid);
                    appCrashBean.setAppName(appName);
                    // The package name is stored as the title, the same field convertDataToJson
                    // reads as the package name.
                    appCrashBean.setTitle(packageName);
                    mThirdAppGmsResults.add(appCrashBean);
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "parseResult: JSONException");
        }
    }

    private void dealDetectResult() {
        Log.i(TAG, "saveResult");
        // -1 set by the callback, the upload timeout or no network is kept as the final result.
        if (mResult == -1) {
            Log.i(TAG, "network response failed");
            return;
        }
        // A successful exchange gives 1 when at least one incompatible app was returned and 0 when
        // none were.
        if (NullUtil.isNull(mThirdAppGmsResults)) {
            mResult = 0;
        } else {
            mResult = 1;
        }
    }

    /**
     * Appends the value to the builder, adding a comma first when the builder is not empty. For
     * example, "a" and then "b" gives "a,b". It returns the builder's current contents.
     */
    private String spliceString(StringBuilder builder, String packageName) {
        if (builder.length() > 0) {
            builder.append(SPLIT).append(packageName);
        } else {
            builder.append(packageName);
        }
        return builder.toString();
    }

    /**
     * Returns the live list, not a copy, so callers see later changes.
     */
    List<AppCrashBean> getAppGmsResults() {
        return mThirdAppGmsResults;
    }

    /**
     * Response Callback
     */
    private class ResponseCallBack implements HttpCallBack {
        /**
         * An empty body or a JSON error only logs and leaves mResult unchanged. Any status other
         * than "Succ", compared without regard to case, marks the detection as failed.
         */
        @Override
        public void succ(String str) {
            if (NullUtil.isNull(str)) {
                Log.e(TAG, "receive empty message from server...");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(str);
                String status = jsonObject.getString("status");
                if ("Succ".equalsIgnoreCase(status)) { // Request succeeded
                    parseDataResult(jsonObject);
                } else {
                    // Request failed
                    mResult = -1;
                }
            } catch (JSONException jsonException) {
                Log.e(TAG, "Json parsing exception");
            }
        }

        @Override
        public void fail(NetError netError) {
            // Clears any results parsed earlier so that a network failure reports no apps,
            // together with -1.
            mThirdAppGmsResults.clear();
            mResult = -1;
            Log.i(TAG, "network exception");
        }
    }
}
