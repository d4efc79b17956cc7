/*
 * Checks whether one installed app is older than the version an app store reports for it, and
 * records a fault when it is. startDetection passes the package to the store query. On a non-empty
 * reply, checkAppInfo reads the store version and name from JSON and looks up the local version.
 * checkVersion then compares the two and writes description, advice and repair entries to the
 * result saver chosen by the detect flag. getResult reports -1 when the query, the parsing or
 * either version fails, and 0 once a comparison has run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.diagnosis.connection.NetError;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从AppGallery检测应用版本信息
 */
public class AppBasicInfoDetection {
    private static final String TAG = "AppBasicInfoDetection";
    private static final String FAULT_ID_APP_VERSION = "847001032";
    private static final String ADVICE_ID_APP_VERSION = "547001032";
    private static final int INITIAL_LIST_SIZE = 3;
    private static final String REPAIR_ID = "REPAIR_APPGALLERY_SEARCH";
    private static final String NAME = "name";
    private static final String VERSION = "version";
    private static final int LOWER_VERSION = -1;
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_DONE = 0;
    private static final int ACTION_SINGLE_APP = 3;

    /**
     * Repair id attached to the recorded fault. setRepairId must run before startDetection for a
     * new value to take effect.
     */
    private String mRepairId = REPAIR_ID;
    private int mDetectFlag;
    private String mSingleAppPackage;
    private String mSingleAppName;
    private int mResult;
    private Context mContext;
    private String mModule;
    private String mLocalAppVersionName;
    private String mStoreAppVersionName;

    public AppBasicInfoDetection(Context context, int detectFlag, String module, String singleAppPkg, String singleAppName) {
        mContext = context;
        mDetectFlag = detectFlag;
        mModule = module;
        mSingleAppPackage = singleAppPkg;
        mSingleAppName = singleAppName;
    }

    public void setRepairId(String id) {
        mRepairId = id;
    }

    public void startDetection() {
        queryInfoFromAppStore(mSingleAppPackage);
    }

    /**
     * 根据包名从AppGallery查询应用信息
     *
     * @param pk 应用包名
     */
    private void queryInfoFromAppStore(String pk) {
        // Both callbacks only set mResult or hand the reply to checkAppInfo. Whether getResult
        // holds the outcome after this returns depends on when the utility invokes them.
        AppStoreInfoUtils.syncQueryInfoFromAppStore(mContext, pk, new HttpCallBack() {
            @Override
            public void succ(String response) {
                if (!TextUtils.isEmpty(response)) {
                    checkAppInfo(response);
                } else {
                    Log.e(TAG, "response is null");
                    mResult = RESULT_FAILED;
                }
            }

            @Override
            public void fail(NetError error) {
                Log.e(TAG, "netError");
                mResult = RESULT_FAILED;
            }
        });
    }

    /**
     * 解析并比较本地版本号和AppGallery提供的版本号信息
     *
     * @param data AppGallery返回的应用信息
     */
    private void checkAppInfo(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string when the key is absent, and the check below treats
            // that as a failure.
            mStoreAppVersionName = jsonObject.optString(VERSION);
            // A name passed to the constructor takes precedence; the store name is used only when
            // none was given.
            if (TextUtils.isEmpty(mSingleAppName)) {
                mSingleAppName = jsonObject.optString(NAME);
            }
            Log.i(TAG, "mStoreAppVersionName:" + mStoreAppVersionName);
            mLocalAppVersionName = getLocalAppVersionName(mContext, mSingleAppPackage);

            // A store version equal to the literal text "null" is rejected like an empty one.
            if (NullUtil.isNull(mLocalAppVersionName) || NullUtil.isNull(mStoreAppVersionName)
                    || "null".equals(mStoreAppVersionName)) {
                mResult = RESULT_FAILED;
            } else {
                checkVersion();
                // The result is 0 whether or not the local version turned out older.
                mResult = RESULT_DONE;
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            mResult = RESULT_FAILED;
        }
    }

    /**
     * 比较本地版本号和AppGallery提供的版本号
     */
    private void checkVersion() {
        int ret = CompareVersionUtil.compareVersion(mLocalAppVersionName, mStoreAppVersionName);
        // Only -1 counts as older; equal or newer local versions pass without any entry.
        if (ret == LOWER_VERSION) {
            // The fault parameters are name, local version and store version, in that order, for
            // example an app at 1.0.2 when the store offers 1.1.0.
            List<String> params = new ArrayList<>(INITIAL_LIST_SIZE);
            params.add(mSingleAppName);
            params.add(mLocalAppVersionName);
            params.add(mStoreAppVersionName);
            // All three entries share one fault id, so the advice and the repair, with an empty
            // extra string, are tied to this fault.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(mModule,
                    FAULT_ID_APP_VERSION, params, ACTION_SINGLE_APP);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                    FAULT_ID_APP_VERSION, ADVICE_ID_APP_VERSION, ACTION_SINGLE_APP);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(
                    mModule, FAULT_ID_APP_VERSION, mRepairId, "", ACTION_SINGLE_APP);
        } else {
            Log.i(TAG, "checkVersion pass");
        }
    }

    public int getResult() {
        return mResult;
    }

    /**
     * 获取单个应用版本信息
     *
     * @param context 上下文
     * @param pkg 应用包名
     * @return 本地版本名，获取失败时为空字符串
     */
    private String getLocalAppVersionName(Context context, String pkg) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests basic package info only. versionName itself can be null, which the
            // null check in checkAppInfo catches.
            pi = pm.getPackageInfo(pkg, 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        // An empty string for a package that is not installed makes checkAppInfo record a failure.
        return "";
    }

}
