package com.huawei.diagnosis.remote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.diagnosis.connection.ConnectionThread;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.remoterepair.repairutil.ThreadUtil;

/**
 * Sends the content in UploadInfo to its URL through a ConnectionThread handed to
 * ThreadUtil.execute. The server's reply is forwarded to the caller's UploadCallBack.
 */
public class ResultUploadTask {

    private static final String TAG = "ResultUploadTask";

    private static final int DETECT_TYPE = 0;

    private static final int REPAIR_TYPE = 1;

    private UploadInfo mUploadInfo;

    private UploadCallBack mCallback;

    /**
     * constructor of ResultUploadTask
     *
     * @param info     info
     * @param callback callback
     */
    public ResultUploadTask(UploadInfo info, UploadCallBack callback) {
        this.mUploadInfo = info;
        this.mCallback = callback;
    }

    /**
     * isUploadParamValid
     *
     * @param context  context
     * @param type   type
     * @param info     info
     * @param callback callback
     * @return boolean
     */
    public static boolean isUploadParamValid(Context context, int type,
                                             UploadInfo info, UploadCallBack callback) {
        // Checks context, callback, type, then info, and stops at the first failure. Only 0
        // (detect) and 1 (repair) are accepted as the type, and the type is checked but never
        // stored.
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        if (callback == null) {
            Log.e(TAG, "callBack is null");
            return false;
        }

        if (type != REPAIR_TYPE && type != DETECT_TYPE) {
            Log.e(TAG, "taskType invalid, scene : " + type);
            return false;
        }

        if (!isUploadInfoValid(info)) {
            Log.e(TAG, "url is empty");
            return false;
        }
        return true;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so both the URL and the content must be non-null and
     * non-blank.
     */
    private static boolean isUploadInfoValid(UploadInfo info) {
        if (info == null) {
            Log.e(TAG, "uploadInfo is null");
            return false;
        }
        if (TextUtils.isEmpty(info.getUploadUrl())) {
            Log.e(TAG, "uploadUrl is null");
            return false;
        }
        if (TextUtils.isEmpty(info.getContent())) {
            Log.e(TAG, "content is null");
            return false;
        }
        return true;
    }

    /**
     * start upload
     *
     * @return int
     */
    public int startUpload() {
        // mUploadInfo is dereferenced directly, so validate it with isUploadParamValid first. The
        // method returns 0 as soon as the thread is handed off, so the return value says nothing
        // about the upload's outcome.
        ConnectionThread connectionThread = new ConnectionThread(mUploadInfo.getUploadUrl(),
            mUploadInfo.getContent(), new UploadResultCallback());
        ThreadUtil.execute(connectionThread);
        return 0;
    }

    /**
     * UploadResultCallback
     */
    private class UploadResultCallback implements ConnectorCallback {
        /**
         * onServerResponse
         *
         * @param result result    void
         */
        @Override
        public void onServerResponse(String result) {
            Log.i(TAG, "onServerResponse");
            // The result string is passed through unchanged. mCallback is dereferenced without a
            // check.
            mCallback.onServerResponse(result);
        }
    }
}
