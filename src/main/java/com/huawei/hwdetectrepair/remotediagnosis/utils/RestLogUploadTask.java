/*
 * Pairs one historical log record with an upload callback, so a caller can hand getLogInfo() and
 * getCallback() to an uploader and learn the outcome through setOnCompleteListener. The callback
 * only logs progress values; on completion it logs the result and passes the boolean to whichever
 * listener is set at that moment. The listener is read when completion arrives, so it can be set
 * after construction but is only notified if set before the upload finishes.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.huawei.hwdetectrepair.remotediagnosis.hiview.UploadLogCallback;

/**
 * Upload log task packaging
 *
 */
public class RestLogUploadTask {
    private static final String TAG = "RestLogUploadTask";

    /**
     * log upload completion listener
     *
     */
    public interface UploadedDoneListener {
        void onUploadedComplete(boolean result);
    }

    private UploadLogCallback mCallback;
    private HistoricalLogInfo mLogInfo;

    private UploadedDoneListener mListener;

    public RestLogUploadTask(HistoricalLogInfo logInfo) {
        mLogInfo = logInfo;
        // The callback is built once per task, so every getCallback() call returns this same
        // instance.
        mCallback = new UploadLogCallback() {
            @Override
            public void onProgress(int progress) throws RemoteException {
                Log.i(TAG, "rest log upload progress:" + progress);
            }

            @Override
            public void onComplete(boolean result) throws RemoteException {
                Log.i(TAG, "onComplete : " + result);
                // With no listener set, the completion result is only written to the log.
                if (mListener != null) {
                    mListener.onUploadedComplete(result);
                }
            }
        };
    }

    public HistoricalLogInfo getLogInfo() {
        return mLogInfo;
    }

    public UploadLogCallback getCallback() {
        return mCallback;
    }

    /**
     * setting log upload completion listener
     *
     * @param listener listener
     */
    public void setOnCompleteListener(UploadedDoneListener listener) {
        mListener = listener;
    }
}
