/*
 * Receives progress values during a log capture, then the file path, file name and integer result
 * when it ends.
 */
package com.huawei.hwdetectrepair.remotediagnosis.hiview;

import android.os.RemoteException;

/**
 * 捕获日志回调
 */
public interface CaptureLogCallback {
    void onProgress(int data) throws RemoteException;

    void onComplete(String filePath, String fileName, int result) throws RemoteException;
}
