/*
 * Receives upload progress values, then a single success flag when the upload ends.
 */
package com.huawei.hwdetectrepair.remotediagnosis.hiview;

import android.os.RemoteException;

/**
 * 上传日志回调
 */
public interface UploadLogCallback {
    void onProgress(int data) throws RemoteException;

    void onComplete(boolean isSuccess) throws RemoteException;
}
