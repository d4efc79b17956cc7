package com.huawei.hwdetectrepair.remotelog.manager;

import android.os.ICaptureDistributedLogCallback;
import android.os.ICaptureLogCallback;
import android.os.IDistributedLogCallback;
import android.os.IHiview;
import android.os.IUploadDistributedLogCallback;
import android.os.IUploadLogCallback;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.remotelog.callback.CollectCallback;
import com.huawei.hwdetectrepair.remotelog.callback.MultiCollectCallback;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remote log operation manager
 *
 */
public class LogCollectManager {
    private static final String TAG = "LogCollectManager";

    private static final int DEFAULT_SIZE = 4;

    private static final String STRING_HIVIEW = "hiview";

    // Operation failed error
    private static final int NULL_ERROR = -100;

    // default return value
    private static final int DEFAULT_VALUE = -1;

    private static final long EMPTY_TIME = 0;

    private static final String EMPTY_STRING = "";

    private static final int LOG_ATTR_REMAIN_TIME = 1;

    private static final int LOG_ATTR_MAX_SIZE = 2;

    // local single collection type, 1:remote
    private static final int TYPE_REMOTE_LOG = 1;

    // remote type
    private static final int REMOTE_TYPE = 1;

    // expected number of parts in a "key;code" result entry
    private static final int OPEN_RESULT_LENGTH = 2;

    private static final String SEMICOLON = ";";

    private IHiview mHiview;

    private CollectCallback mCollectCallback;

    private MultiCollectCallback mMultiCollectCallback;

    /**
     * Only OPEN and CLOSE are dispatched by mDistributedLogCallback; this must be set before the
     * matching remote call so that its completion goes to the right handler.
     */
    private TaskRecord.LogTask mCurrent = TaskRecord.LogTask.OPEN;

    public LogCollectManager() {
        // The service handle is looked up only once. If it is null here, every operation below
        // returns its error value without retrying the lookup.
        mHiview = IHiview.Stub.asInterface(ServiceManagerEx.checkService(STRING_HIVIEW));
        if (mHiview == null) {
            Log.e(TAG, "HiView is null");
        }
    }

    /**
     * Get log capture progress
     */
    private ICaptureLogCallback mCaptureLogCallback = new ICaptureLogCallback.Stub() {
        // Capture and upload share mCollectCallback, so progress goes only to the listener from
        // the most recent collectLog or uploadLog call. With no listener set, events are dropped.
        @Override
        public void OnProgress(int progress) {
            if (mCollectCallback != null) {
                mCollectCallback.onCaptureProgress(progress);
            }
        }

        @Override
        public void OnComplete(String logType, String hash, int result) {
            if (mCollectCallback != null) {
                mCollectCallback.onCaptureComplete(logType, hash, result);
            }
        }
    };

    /**
     * Log upload progress
     */
    private IUploadLogCallback mUploadLogCallback = new IUploadLogCallback.Stub() {
        @Override
        public void OnProgress(int progress) {
            if (mCollectCallback != null) {
                mCollectCallback.onUploadProgress(progress);
            }
        }

        @Override
        public void OnComplete(boolean result) {
            if (mCollectCallback != null) {
                mCollectCallback.onUploadComplete(result);
            }
        }
    };

    /**
     * Remote callback after completion of opening or closing operation
     */
    private IDistributedLogCallback mDistributedLogCallback = new IDistributedLogCallback.Stub() {
        // Open, close and cancel all share this one callback, so the result is routed by mCurrent
        // as it stands when the service answers.
        @Override
        public void OnComplete(List<String> results) throws RemoteException {
            if (mMultiCollectCallback == null) {
                return;
            }
            switch (mCurrent) {
                case OPEN:
                    mMultiCollectCallback.onOpenComplete(getResultMap(results));
                    break;
                case CLOSE:
                    mMultiCollectCallback.onCloseComplete(getResultMap(results));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Remote log callback after capturing
     */
    private ICaptureDistributedLogCallback mCaptureDistributedLogCallback =
            new ICaptureDistributedLogCallback.Stub() {
        @Override
        public void OnComplete(List<String> results) throws RemoteException {
            if (mMultiCollectCallback != null) {
                mMultiCollectCallback.onCollectComplete(getResultMap(results));
            }
        }

        @Override
        public void OnDeviceComplete(String deviceName, String deviceId, int status, String hash, int result)
                throws RemoteException {
            if (mMultiCollectCallback != null) {
                mMultiCollectCallback.onDeviceCollectComplete(deviceName, deviceId, status, hash, result);
            }
        }
    };

    /**
     * Remote log upload callback after uploading
     */
    private IUploadDistributedLogCallback mUploadDistributedLogCallback =
            new IUploadDistributedLogCallback.Stub() {
        @Override
        public void OnComplete(List<String> results) throws RemoteException {
            if (mMultiCollectCallback != null) {
                mMultiCollectCallback.onUploadComplete(getResultMap(results));
            }
        }

        @Override
        public void OnDeviceComplete(String deviceName, int result) throws RemoteException {
            if (mMultiCollectCallback != null) {
                mMultiCollectCallback.onDeviceUploadComplete(deviceName, result);
            }
        }
    };

    /**
     * Return multiple dropped results and corresponding error codes
     *
     * @param results multiple dropped results
     * @return Map containing error code
     */
    private Map<String, Integer> getResultMap(List<String> results) {
        // Never returns null; a null or empty list gives an empty map.
        Map<String, Integer> resultMap = new HashMap<>(DEFAULT_SIZE);
        if (results == null || results.isEmpty()) {
            return resultMap;
        }
        for (String result : results) {
            if (TextUtils.isEmpty(result)) {
                continue;
            }
            // String.split drops trailing empty parts, so "dev1;" yields one part and is skipped.
            String[] sResult = result.split(SEMICOLON);
            if (sResult.length != OPEN_RESULT_LENGTH) {
                continue;
            }
            try {
                int code = Integer.parseInt(sResult[1]);
                resultMap.put(sResult[0], code);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse int error: " + sResult[1]);
            }
        }
        return resultMap;
    }

    /**
     * Check if it supports multi-machine log fetching
     *
     * @return true-yes, false-no
     */
    public static boolean isSupportMultiLog() {
        // Static, so it does its own lookup rather than using an instance's handle.
        IHiview hiview = IHiview.Stub.asInterface(ServiceManagerEx.checkService(STRING_HIVIEW));
        if (hiview == null) {
            Log.e(TAG, "HiView is null");
            return false;
        }
        try {
            // Any non-null device info, even an empty string, counts as support.
            return hiview.GetDistributedDeviceInfo() != null;
        } catch (RemoteException e) {
            Log.e(TAG, "get devices error");
            return false;
        }
    }

    /**
     * Open the switch for collecting remote log
     *
     * @param params Switch parameters
     * @return The operation result, NULL_ERROR if the service or parameters are missing
     */
    public int openLogSwitch(String params) {
        // Single-device operations report NULL_ERROR both when the service is missing and when the
        // remote call throws.
        int ret = NULL_ERROR;
        if (mHiview == null || TextUtils.isEmpty(params)) {
            return ret;
        }
        try {
            // The transaction id is replaced in the command before posting. Empty params are
            // rejected before this point.
            String cmd = Utils.replaceTransactionId(params);
            ret = mHiview.PostRemoteDebugCmd(cmd);
        } catch (RemoteException e) {
            Log.e(TAG, "post remote cmd error");
        }
        return ret;
    }

    /**
     * Collect remote logs
     *
     * @param callback Collect the progress and final result callback of the log
     * @return The operation result
     */
    public int collectLog(CollectCallback callback) {
        if (mHiview == null) {
            return NULL_ERROR;
        }
        mCollectCallback = callback;
        int ret = NULL_ERROR;
        try {
            ret = mHiview.CaptureRemoteDebugLog(mCaptureLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "capture remote log error");
        }
        return ret;
    }

    /**
     * Upload log file
     *
     * @param hash  Unique tag after log collection
     * @param type  Log upload type
     * @param callback Collect the progress and final result callback of the log
     * @return The operation result
     */
    public int uploadLog(String hash, int type, CollectCallback callback) {
        if (mHiview == null) {
            return NULL_ERROR;
        }
        mCollectCallback = callback;
        int ret = NULL_ERROR;
        try {
            // The collection type is always TYPE_REMOTE_LOG; the caller's type is passed only as
            // the upload type.
            ret = mHiview.UploadLogFile(hash, TYPE_REMOTE_LOG, type, mUploadLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "upload log file error");
        }
        return ret;
    }

    /**
     * Close the log switch operation
     *
     * @param type Log switch type
     * @return The operation result
     */
    public int closeLogSwitch(int type) {
        if (mHiview == null) {
            return NULL_ERROR;
        }
        int ret = NULL_ERROR;
        try {
            ret = mHiview.CloseRemoteDebug(type);
        } catch (RemoteException e) {
            Log.e(TAG, "close log switch error");
        }
        return ret;
    }

    /**
     * Cancel operation
     *
     * @return The operation result
     */
    public int cancelUploadLog() {
        if (mHiview == null) {
            return NULL_ERROR;
        }
        int ret = NULL_ERROR;
        try {
            ret = mHiview.CancelRdebugProcess();
        } catch (RemoteException e) {
            Log.e(TAG, "cancel upload error");
        }
        return ret;
    }

    /**
     * Get a log attribute: the remaining time or the maximum log file size
     *
     * @param type attribute type
     * @return corresponding attribute value
     */
    public long getLogAttributes(int type) {
        if (mHiview == null) {
            return EMPTY_TIME;
        }
        // Zero is returned for an unknown type, a missing service or a remote error, so callers
        // cannot tell these cases from a real zero.
        long result = 0;
        try {
            if (type == LOG_ATTR_REMAIN_TIME) {
                // Only LOG_ATTR_REMAIN_TIME is forwarded to GetValueByType; the maximum size has
                // its own call.
                result = mHiview.GetValueByType(type);
            } else if (type == LOG_ATTR_MAX_SIZE) {
                result = mHiview.GetMaxSizeOfLogFile();
            } else {
                Log.w(TAG, "other type: " + type);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "get log attr error");
        }
        return result;
    }

    /**
     * Get connected remote devices
     *
     * @return string containing device information
     */
    public String getConnectedDevice() {
        if (mHiview == null) {
            return EMPTY_STRING;
        }
        try {
            // The service's value is returned unchanged, so a null result reaches the caller
            // instead of EMPTY_STRING.
            return mHiview.GetDistributedDeviceInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "get connected devices error");
            return EMPTY_STRING;
        }
    }

    /**
     * Open log switch
     *
     * @param devices    Selected device
     * @param cmdCommand Initiative instruction
     * @param type       Initiative type
     * @param callback   Callback after completion
     * @return Log switch result, DEFAULT_VALUE if the service is missing
     */
    public int openMultiSwitch(List<String> devices, String cmdCommand, int type, MultiCollectCallback callback) {
        // Multi-device operations use DEFAULT_VALUE rather than NULL_ERROR for a missing service
        // or a remote error.
        int ret = DEFAULT_VALUE;
        if (mHiview == null) {
            return ret;
        }
        // Replaces any earlier listener, so results of a still-running multi-device operation go
        // to this callback.
        mMultiCollectCallback = callback;
        String cmd = Utils.replaceTransactionId(cmdCommand);
        try {
            mCurrent = TaskRecord.LogTask.OPEN;
            ret = mHiview.PostDistributedDeviceDebugCmd(devices, cmd, type, mDistributedLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "open multi switch error");
        }
        return ret;
    }

    /**
     * Collect remote logs
     *
     * @param devices  Selected device
     * @param level    Log level
     * @param callback Callback after completion
     * @return Log collection result, DEFAULT_VALUE if the service is missing
     */
    public int collectMultiLog(List<String> devices, int level, MultiCollectCallback callback) {
        int ret = DEFAULT_VALUE;
        if (mHiview == null) {
            return ret;
        }
        mMultiCollectCallback = callback;
        try {
            ret = mHiview.CaptureDistributeDeviceDebugLog(devices, level, mCaptureDistributedLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "collect multi log error");
        }
        return ret;
    }

    /**
     * Upload log
     *
     * @param hash     Unique tag after log collection
     * @param level    Log level
     * @param logId    Log id
     * @param callback Callback after completion
     * @return Log upload result, DEFAULT_VALUE if the service is missing
     */
    public int uploadMultiLog(String hash, int level, int logId, MultiCollectCallback callback) {
        int ret = DEFAULT_VALUE;
        if (mHiview == null) {
            return ret;
        }
        mMultiCollectCallback = callback;
        try {
            // As with uploadLog, the collection type is fixed to TYPE_REMOTE_LOG.
            ret = mHiview.UploadDistributedLogFile(hash, TYPE_REMOTE_LOG, level,
                    logId, mUploadDistributedLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "upload multi log error");
        }
        return ret;
    }

    /**
     * Close log switch
     *
     * @param devices  Selected device
     * @param type     Initiative type
     * @param callback Callback after completion
     * @return Close log switch result, DEFAULT_VALUE if the service is missing
     */
    public int closeMultiSwitch(List<String> devices, int type, MultiCollectCallback callback) {
        int ret = DEFAULT_VALUE;
        if (mHiview == null) {
            return ret;
        }
        mMultiCollectCallback = callback;
        try {
            mCurrent = TaskRecord.LogTask.CLOSE;
            ret = mHiview.CloseDistributedRemoteDebug(devices, type, mDistributedLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "close multi switch error");
        }
        return ret;
    }

    /**
     * Cancel multi machine related initiative
     *
     * @param deviceIds Selected device id
     */
    public void cancelMultiTask(List<String> deviceIds) {
        if (mHiview == null) {
            return;
        }
        try {
            // mCurrent is not changed here, so cancel results are reported through onOpenComplete
            // or onCloseComplete, whichever of those two operations last ran.
            mHiview.CancelDistributedRdebugProcess(deviceIds, mDistributedLogCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "cancel multi task error");
        }
    }
}
