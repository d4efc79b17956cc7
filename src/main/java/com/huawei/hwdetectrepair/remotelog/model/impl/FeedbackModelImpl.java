/*
 * Routes log-collection calls to a LogCollectManager and log-server notifications to a
 * WebConnectManager, both built once in the constructor and held for the object's life.
 * Multi-device calls turn the DeviceInfo list into a list of device ids first and return -10 at
 * once for a null or empty list. Each notify method returns silently when the server link is down
 * or the transaction id is missing, otherwise fills a string map and posts it to a fixed server
 * path. The bundle queries go through a content provider call and fall back to false or 0.
 * finishTask only finishes the web manager.
 */
package com.huawei.hwdetectrepair.remotelog.model.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.bean.LogInfo;
import com.huawei.hwdetectrepair.remotelog.callback.CollectCallback;
import com.huawei.hwdetectrepair.remotelog.callback.MultiCollectCallback;
import com.huawei.hwdetectrepair.remotelog.callback.WebCallback;
import com.huawei.hwdetectrepair.remotelog.manager.LogCollectManager;
import com.huawei.hwdetectrepair.remotelog.manager.WebConnectManager;
import com.huawei.hwdetectrepair.remotelog.model.FeedbackModel;
import com.huawei.hwdetectrepair.remotelog.utils.DeviceInfoUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of FeedbackModel
 */
public class FeedbackModelImpl implements FeedbackModel {
    private static final String TAG = "FeedbackModel";

    /**
     * Sent as the modeType parameter by notifyMultiUploadResult to mark a multi-device upload
     * report.
     */
    private static final String TYPE_MULTI = "2";

    private static final String JSON_KEY_DEVICES = "devices";

    /**
     * JSON key for the device name inside each entry of the devices array built by
     * getLogListString.
     */
    private static final String JSON_KEY_DEVICE_NAME = "deviceVer";

    private static final String JSON_KEY_DEVICE_TYPE = "device";

    private static final String JSON_KEY_FILE_SIZE = "fileSize";

    private static final String JSON_KEY_UUID = "uuid";

    /**
     * Key for the file name in the upload JSON handed to the manager; it differs in case from
     * JSON_KEY_FILE_NAME, which is used in the server report.
     */
    private static final String JSON_KEY_LOG_NAME = "FileName";

    private static final String JSON_KEY_FILE_NAME = "filename";

    /**
     * Authority queried by isNeedInstallHiViewTunnel and getHiViewTunnelBundleSize; the two PARA_
     * constants are the method names passed to ContentResolver.call and the other two are the keys
     * read back from the returned Bundle.
     */
    private static final String DOWNLOAD_HIVIEWTUNNEL_URI = "content://com.huawei.hiview.ue.InterActionProvider";

    private static final String PARA_HIVIEWTUNNEL_BUNDLE = "isNeedInstallBundleApk";

    private static final String IS_NEED_INSTALL_HIVIEWTUNNEL = "IS_NEED_INSTALL";

    private static final String PARA_HIVIEWTUNNEL_SIZE = "getBundleFeatureSize";

    private static final String HIVIEWTUNNEL_SIZE = "BUNDLE_FEATURE_SIZE";

    /**
     * Returned by the multi-device methods when their input list or map is null or empty, so
     * callers get this value without the manager being called.
     */
    private static final int FAIL_DEFAULT = -10;

    /**
     * Shares the value -10 with FAIL_DEFAULT; in notifyOpenResult it is one of the two results
     * passed through unchanged.
     */
    private static final int OPEN_RESULT_BETA_PHONE = -10;

    private static final int OPEN_RESULT_SUCCESS = 0;

    private static final int OPEN_RESULT_FAIL = 1;

    private static final int UPLOAD_RESULT_FAIL = 0;

    private static final int COLLECT_RESULT_FAIL = 0;

    private static final int INITIAL_CAPACITY_FOUR = 4;

    /**
     * Only an initial capacity for the id list; lists with more devices still grow.
     */
    private static final int DEFAULT_SIZE = 4;

    private static final int INITIAL_CAPACITY_TWO = 2;

    /**
     * Used for the network checks and to reach the ContentResolver; the same context is given to
     * the WebConnectManager.
     */
    private Context mContext;
    private LogCollectManager mLogCollectManager;
    private WebConnectManager mWebConnectManager;

    /**
     * This is construction
     *
     * @param context Context
     */
    public FeedbackModelImpl(Context context) {
        mContext = context;
        mLogCollectManager = new LogCollectManager();
        mWebConnectManager = new WebConnectManager(context);
    }

    @Override
    public int openLogSwitch(String transactionId) {
        return mLogCollectManager.openLogSwitch(transactionId);
    }

    @Override
    public int collectLog(CollectCallback callback) {
        // A null callback is forwarded as null; both branches hand the manager the same value.
        if (callback == null) {
            return mLogCollectManager.collectLog(null);
        }
        return mLogCollectManager.collectLog(callback);
    }

    @Override
    public int uploadLog(String sendTime, int type, CollectCallback callback) {
        if (callback == null) {
            return mLogCollectManager.uploadLog(sendTime, type, null);
        }
        return mLogCollectManager.uploadLog(sendTime, type, callback);
    }

    @Override
    public int closeLogSwitch(int transType) {
        return mLogCollectManager.closeLogSwitch(transType);
    }

    @Override
    public int cancelUploadLog() {
        return mLogCollectManager.cancelUploadLog();
    }

    @Override
    public long getLogAttributes(int type) {
        return mLogCollectManager.getLogAttributes(type);
    }

    @Override
    public int openMultiSwitch(
            List<DeviceInfo> deviceInfos,
            String transactionId,
            int type,
            MultiCollectCallback callback) {
        // The guard comes before getUuidList, which would iterate the list; the same check guards
        // colletMultiLog, closeMultiSwitch and cancelMultiTask.
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            return FAIL_DEFAULT;
        }
        return mLogCollectManager.openMultiSwitch(getUuidList(deviceInfos), transactionId, type, callback);
    }

    @Override
    public int colletMultiLog(List<DeviceInfo> deviceInfos, int type, MultiCollectCallback callback) {
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            return FAIL_DEFAULT;
        }
        return mLogCollectManager.collectMultiLog(getUuidList(deviceInfos), type, callback);
    }

    @Override
    public int uploadMultiLog(
            Map<String, String> logsMap, int modeType, int transType,
            MultiCollectCallback callback) {
        if (logsMap == null || logsMap.isEmpty()) {
            Log.d(TAG, "uploadMultiLog logsMap is null or empty");
            return FAIL_DEFAULT;
        }
        // The map is serialised by getUploadLogsJson, so the manager receives a JSON array string
        // rather than the map.
        return mLogCollectManager.uploadMultiLog(getUploadLogsJson(logsMap), modeType, transType, callback);
    }

    @Override
    public int closeMultiSwitch(List<DeviceInfo> deviceInfos, int type,
            MultiCollectCallback callback) {
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            return FAIL_DEFAULT;
        }
        return mLogCollectManager.closeMultiSwitch(getUuidList(deviceInfos), type, callback);
    }

    @Override
    public void cancelMultiTask(List<DeviceInfo> deviceInfos) {
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            return;
        }
        mLogCollectManager.cancelMultiTask(getUuidList(deviceInfos));
    }

    @Override
    public boolean isWebConnected() {
        return mWebConnectManager.isConnected();
    }

    @Override
    public void notifyOpenResult(String transactionId, int result, int reason,
            WebCallback callback) {
        // Nothing is sent and the callback is never invoked when the server is not connected or
        // the id is null or empty.
        if (!mWebConnectManager.isConnected() || TextUtils.isEmpty(transactionId)) {
            return;
        }

        Map<String, String> paras = new HashMap<>(INITIAL_CAPACITY_FOUR);
        paras.put("transactionid", transactionId);
        // Only 0 and -10 are reported as given; any other result, for example 3, is sent as "1".
        if (result == OPEN_RESULT_BETA_PHONE || result == OPEN_RESULT_SUCCESS) {
            paras.put("result", String.valueOf(result));
        } else {
            paras.put("result", String.valueOf(OPEN_RESULT_FAIL));
        }
        paras.put("reason", String.valueOf(reason));

        // The null check sits inside the lambda so a caller may pass no callback and the request
        // is still sent.
        mWebConnectManager.connectLogServer("/faultcheck/setOpenSwitchSucc", paras,
                response -> {
                    if (callback != null) {
                        callback.onServerResponse(response);
                    }
                });
    }

    @Override
    public void notifyCollectResult(String transactionId, int result, int reason) {
        // Unlike the other notify methods this checks only for null, so an empty transaction id is
        // still sent.
        if (!mWebConnectManager.isConnected() || transactionId == null) {
            return;
        }
        Map<String, String> paras = new HashMap<>(INITIAL_CAPACITY_FOUR);
        paras.put("transactionid", transactionId);
        paras.put("result", String.valueOf(result));
        // The reason is added only on failure (result 0); a result of 1 sends just transactionid
        // and result.
        if (result == COLLECT_RESULT_FAIL) {
            paras.put("reason", String.valueOf(reason));
        }
        mWebConnectManager.connectLogServer("/faultcheck/setCatchLogSucc", paras, null);
    }

    @Override
    public void notifyUploadStart(String transactionId, int type) {
        if (!mWebConnectManager.isConnected() || TextUtils.isEmpty(transactionId)) {
            return;
        }
        Map<String, String> paras = new HashMap<>(INITIAL_CAPACITY_FOUR);
        paras.put("transactionid", transactionId);
        // The transmission type is sent under the key "result", not under a separate type key.
        paras.put("result", String.valueOf(type));
        mWebConnectManager.connectLogServer("/faultcheck/setUploadType", paras, null);
    }

    @Override
    public void notifyUploadResult(String transactionId, String datas, int result, int reason) {
        // An empty file name also suppresses the report, since the filename parameter is built
        // from it.
        if (!mWebConnectManager.isConnected() || TextUtils.isEmpty(transactionId)
                || TextUtils.isEmpty(datas)) {
            return;
        }
        Map<String, String> paras = new HashMap<>(INITIAL_CAPACITY_FOUR);
        paras.put("result", String.valueOf(result));
        if (result == UPLOAD_RESULT_FAIL) {
            paras.put("reason", String.valueOf(reason));
        }
        paras.put("transactionid", transactionId);
        // URL-safe Base64 without line breaks or padding, so "ab" is sent as "YWI" instead of
        // "YWI=".
        byte[] encodeUTF8DataStrings = Base64.encode(
                datas.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        paras.put("filename", new String(encodeUTF8DataStrings, StandardCharsets.UTF_8));
        mWebConnectManager.connectLogServer("/faultcheck/uploadOpenSwitchLogSucc", paras, null);
    }

    @Override
    public void notifyMultiUploadResult(String transactionId, List<LogInfo> strLists, int result, int reason) {
        // Returns before any request when the log list is empty; the list is then serialised by
        // getLogListString and Base64 encoded the same way as in notifyUploadResult.
        if (!mWebConnectManager.isConnected() || TextUtils.isEmpty(transactionId)
                || strLists.isEmpty()) {
            return;
        }
        Map<String, String> paras = new HashMap<>(INITIAL_CAPACITY_FOUR);
        paras.put("transactionid", transactionId);
        paras.put("result", String.valueOf(result));
        if (result == UPLOAD_RESULT_FAIL) {
            paras.put("reason", String.valueOf(reason));
        }
        paras.put("modeType", TYPE_MULTI);

        byte[] encodeDataStrings = Base64.encode(
                getLogListString(strLists).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        paras.put("filename", new String(encodeDataStrings, StandardCharsets.UTF_8));
        mWebConnectManager.connectLogServer("/faultcheck/uploadOpenSwitchLogSucc", paras, null);
    }

    /**
     * Builds a JSON array with one object per LogInfo, each holding filename, fileSize and a
     * one-element devices array of device type and name, in list order.
     */
    private String getLogListString(List<LogInfo> strLists) {
        JSONArray yearJsonArray = new JSONArray();
        for (LogInfo data : strLists) {
            JSONObject logObject = new JSONObject();
            try {
                logObject.put(JSON_KEY_FILE_NAME, data.getFileName());
                logObject.put(JSON_KEY_FILE_SIZE, data.getFileSizeString());
                DeviceInfo deviceInfo = data.getDeviceInfo();
                JSONObject deviceObject = new JSONObject();
                deviceObject.put(JSON_KEY_DEVICE_TYPE,
                        DeviceInfoUtils.getDeviceStringType(deviceInfo.getDeviceType()));

                // The device name is written only when the device id is "0"; any other id, for
                // example "7", gets an empty name.
                if ("0".equals(deviceInfo.getDeviceId())) {
                    deviceObject.put(JSON_KEY_DEVICE_NAME, deviceInfo.getDeviceName());
                } else {
                    deviceObject.put(JSON_KEY_DEVICE_NAME, "");
                }
                JSONArray deviceArray = new JSONArray();
                deviceArray.put(deviceObject);
                logObject.put(JSON_KEY_DEVICES, deviceArray);
            } catch (JSONException e) {
                // The object is still appended after a failed put, so the array may hold a partly
                // filled entry rather than skipping it.
                Log.w(TAG, "getLogListString error");
            }
            yearJsonArray.put(logObject);
        }
        return yearJsonArray.toString();
    }

    @Override
    public void notifySwitchClose(String transactionId) {
        if (!mWebConnectManager.isConnected() || TextUtils.isEmpty(transactionId)) {
            return;
        }
        Map<String, String> paras = new HashMap<>(INITIAL_CAPACITY_TWO);
        paras.put("transactionid", transactionId);
        // The close notice always carries reason "-3"; the map holds just two entries, hence the
        // capacity of two.
        paras.put("reason", "-3");
        mWebConnectManager.connectLogServer("/faultcheck/closeOpenSwitchTask", paras, null);
    }

    @Override
    public boolean isFileArrived(String fileName) {
        return false;
    }

    @Override
    public boolean isNetworkConnected() {
        return Utils.isNetworkConnected(mContext);
    }

    @Override
    public int getNetType() {
        return Utils.getNetType(mContext);
    }

    @Override
    public boolean isRepairMode() {
        return FeedbackLogUtils.isRepairMode();
    }

    @Override
    public boolean isNeedInstallHiViewTunnel() {
        Uri uri;
        try {
            uri = Uri.parse(DOWNLOAD_HIVIEWTUNNEL_URI);
            // ContentResolver.call may return null when the provider gives no Bundle; that case
            // falls through to false below.
            Bundle inputBundle = mContext.getContentResolver().
                    call(uri, PARA_HIVIEWTUNNEL_BUNDLE, null, null);
            if (inputBundle != null) {
                // A Bundle without the key also yields false.
                return inputBundle.getBoolean(IS_NEED_INSTALL_HIVIEWTUNNEL, false);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException err) {
            Log.e(TAG, "install hiviewtunnel error");
            return false;
        }
        return false;
    }

    @Override
    public int getHiViewTunnelBundleSize() {
        Uri uri;
        try {
            uri = Uri.parse(DOWNLOAD_HIVIEWTUNNEL_URI);
            Bundle inputBundle = mContext.getContentResolver().
                    call(uri, PARA_HIVIEWTUNNEL_SIZE, null, null);
            if (inputBundle != null) {
                // A missing key yields 0, the same value returned on error or a null Bundle, so 0
                // cannot tell absence from failure.
                return inputBundle.getInt(HIVIEWTUNNEL_SIZE, 0);
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException err) {
            Log.e(TAG, "get hiviewtunnel size error");
            return 0;
        }
        return 0;
    }

    @Override
    public void finishTask() {
        // Only the server-side tasks are finished here; no call is made on the LogCollectManager.
        mWebConnectManager.finishTask();
    }

    /**
     * Keeps the input order and any duplicate ids, so two DeviceInfo objects with id "5" give
     * ["5", "5"].
     */
    private List<String> getUuidList(List<DeviceInfo> deviceInfos) {
        List<String> uuidInfos = new ArrayList<>(DEFAULT_SIZE);
        for (DeviceInfo info : deviceInfos) {
            uuidInfos.add(info.getDeviceId());
        }
        return uuidInfos;
    }

    /**
     * Each map entry becomes one object, so {"d1" -> "a.zip"} gives an array with one object whose
     * uuid is "d1" and FileName is "a.zip"; entries follow the map's iteration order.
     */
    private String getUploadLogsJson(Map<String, String> logsMap) {
        JSONArray yearJsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : logsMap.entrySet()) {
            String uuid = entry.getKey();
            String fileName = entry.getValue();
            try {
                JSONObject aLogJsonObject = new JSONObject();
                aLogJsonObject.put(JSON_KEY_UUID, uuid);
                aLogJsonObject.put(JSON_KEY_LOG_NAME, fileName);
                yearJsonArray.put(aLogJsonObject);
            } catch (JSONException e) {
                // An entry whose put fails is logged and left out of the array, while the other
                // entries are kept.
                Log.e(TAG, "put uuid or fileName error");
            }
        }

        return yearJsonArray.toString();
    }
}
