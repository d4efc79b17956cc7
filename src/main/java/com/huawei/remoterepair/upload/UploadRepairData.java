/*
 * Uploads the result of a remote repair run. startUploadData stores timing and transaction data,
 * reads detect type, fault code and handle type from JSON, and binds ConnectionService. When the
 * binder arrives, uploadData writes the result XML file. For detect type 3 it then commits the
 * result through the connector if the network is up, or caches the parameters and unbinds if it is
 * down. The server callback unbinds after any response, and closeServer also clears the
 * RepairResultSaver result map.
 */
package com.huawei.remoterepair.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRepairData {
    private static final String TAG = "UploadRepairData";

    private Context mContext;
    /**
     * Parsed from "detect_type". It keeps its earlier value, 0 on a new object, when the field is
     * missing or not a number. In that case uploadData writes the file but neither commits nor
     * caches.
     */
    private int mDetectType;
    private long mRepairTotalTime;
    /**
     * Set only in onServiceConnected and cleared on disconnect or after a successful unbind.
     * closeServer unbinds only while it is non-null.
     */
    private ConnectionService.ServerConnector mConnector;
    private String mTransactionId;
    private String mStartTime;
    private String mRemoteRepairResultPath;
    private String mEndTime;
    private String mFaultCode;
    private String mHandleType;

    /**
     * The log directory is initialised only when no result path exists yet. The path read
     * afterwards is kept for this object's life and used for both the XML file and the upload.
     */
    public UploadRepairData(Context context) {
        mContext = context;

        if (TextUtils.isEmpty(ParametersUtils.getRemoteRepairResultPath())) {
            ParametersUtils.initLogFileDir(mContext);
        }
        mRemoteRepairResultPath = ParametersUtils.getRemoteRepairResultPath();
    }

    /**
     * 连接后台
     *
     * @param transactionId 交易号
     * @param jsonData      json信息
     */
    public synchronized void startUploadData(String startTime, long totalTime, String transactionId, String jsonData) {
        Log.i(TAG, "initService");
        // With no context nothing is stored and nothing is bound.
        if (mContext == null) {
            return;
        }
        mTransactionId = transactionId;
        mStartTime = startTime;
        mRepairTotalTime = totalTime;
        // Parsed before binding, because onServiceConnected runs later and uploadData depends on
        // mDetectType and mFaultCode already being set.
        initJsonUploadData(jsonData);
        Intent intent = new Intent(mContext, ConnectionService.class);
        intent.putExtra("detection_type", 3);
        // BIND_AUTO_CREATE starts the service if needed. The upload continues in
        // onServiceConnected, not here.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.w(TAG, "connect service");
            // Only a ServerConnector binder starts the upload. Any other binder leaves mConnector
            // unchanged and nothing is sent.
            if (iBinder instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) iBinder;
                uploadData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "disconnect service");
            // After this, commitResult logs that the connector is null instead of committing.
            mConnector = null;
        }
    };

    /**
     * 上传数据
     */
    private void uploadData() {
        // Stamped when the binder arrives. initCommitParams reads it as the close time, so it must
        // be set before any params are built.
        mEndTime = DateUtil.getCurrentDateString();
        RepairResultSaver.getInstance().setDetectType(mDetectType);
        // The XML file is written first because the commit and cache params both point at
        // remote_repair_result.xml in mRemoteRepairResultPath.
        RepairResultSaver.getInstance().saveResultXmlFile(mContext, mRemoteRepairResultPath,
                Utils.getPreferenceLongValue(mContext, "current_preferences", "ddt_test_duration"),
                mRepairTotalTime, DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
        Log.i(TAG, "uploadData..");
        // Any other detect type stops after the file is written.
        if (mDetectType == 3) {
            if (Utils.isNetworkConnected(mContext)) {
                // 网络连接已链接
                commitResult();
            } else {
                // For this one fault code nothing is cached offline, but the service is still
                // unbound below.
                if (!"804004001".equals(mFaultCode)) {
                    CommitDetectResultParams commitDetectResultParams = initCommitParams();
                    // Total time is added only to the cached params. The params built in
                    // commitResult do not set it.
                    commitDetectResultParams.setTotalTime(mRepairTotalTime);
                    RepairResultSaver.getInstance().saveResultCache(commitDetectResultParams, mRemoteRepairResultPath,
                            Utils.getPreferenceLongValue(mContext, "current_preferences", "ddt_test_duration"),
                            mContext, DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE);
                }
                closeServer();
            }
        }
    }

    /**
     * 上传结果
     */
    private void commitResult() {
        // The network is checked again here. If it is now down, the service is unbound and nothing
        // is committed or cached.
        if (Utils.isNetworkConnected(mContext)) {
            if (mDetectType == 3) {
                if (mConnector != null) {
                    CommitDetectResultParams commitDetectResultParams = initCommitParams();
                    // The reply arrives later in RepairServerCallback, which unbinds the service.
                    mConnector.commitDetectResult(commitDetectResultParams, new RepairServerCallback());
                } else {
                    Log.e(TAG, "mConnector is null");
                }
            }
        } else {
            closeServer();
            Log.i(TAG, "commitResult: NetworkConnected is false");
        }
    }

    /**
     * 上传结果返回结果处理
     */
    protected class RepairServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String msg) {
            Log.i(TAG, "commit repair Result callback : " + msg);
            // A reply counts as success only if it contains "Succ". A null reply or any other text
            // is logged as a failure. Either way the service is unbound and nothing is retried.
            if (msg == null || !msg.contains("Succ")) {
                Log.e(TAG, "commit Result fail");
            } else {
                Log.i(TAG, "commit data response:  " + msg);
            }
            closeServer();
        }
    }

    /**
     * 关闭后台服务
     */
    private void closeServer() {
        if (mConnector != null && mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
                // The connector is nulled after a successful unbind so a second closeServer call does
                // not unbind again. Unbinding an unregistered connection throws
                // IllegalArgumentException, which is caught below.
                mConnector = null;
                Log.i(TAG, "closeServer");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "ConnectionService unregistered");
            }
        }
        // The result map is cleared even when no unbind happened.
        RepairResultSaver.getInstance().clearResultMap();
    }

    /**
     * A null or empty string gives an empty object. For example,
     * {"detect_type":"3","faultCode":"x"} yields type 3, fault code "x" and handle type "", since
     * optString returns "" for a missing key. An empty object makes parseInt("") throw, so the two
     * fields below keep their earlier values.
     */
    private void initJsonUploadData(String jsonData) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(jsonData)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(jsonData);
            }
            // optString also turns a numeric JSON value such as 3 into "3", so both number and
            // string forms parse.
            mDetectType = Integer.parseInt((jsonObject.optString("detect_type")));
            mFaultCode = jsonObject.optString("faultCode");
            mHandleType = jsonObject.optString("handleType");
        } catch (JSONException e) {
            Log.e(TAG, "jsonException");
        } catch (NumberFormatException e) {
            Log.e(TAG, "numberFormatException");
        }
    }

    /**
     * Reads the stored transaction, start time, end time, fault code and handle type. Type and
     * operate are always "2" and detect type is always 3. The file name must match the one written
     * by saveResultXmlFile.
     */
    private CommitDetectResultParams initCommitParams() {
        CommitDetectResultParams commitDetectResultParams = new CommitDetectResultParams(mTransactionId);
        commitDetectResultParams.setStartTime(mStartTime);
        commitDetectResultParams.setCloseTime(mEndTime);
        commitDetectResultParams.setFileName("remote_repair_result.xml");
        commitDetectResultParams.setUploadFilePath(mRemoteRepairResultPath);
        commitDetectResultParams.setType("2");
        commitDetectResultParams.setDetectType(3);
        commitDetectResultParams.setOperate("2");
        commitDetectResultParams.setFaultCode(mFaultCode);
        commitDetectResultParams.setHandleType(mHandleType);
        return commitDetectResultParams;
    }
}
