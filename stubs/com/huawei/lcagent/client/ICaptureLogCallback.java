package com.huawei.lcagent.client;

import android.os.RemoteException;

/**
 * Stand-in for the log agent client's capture callback: the hiview capture callback
 * (android.os.ICaptureLogCallback) under the client's lower-case method names.
 */
public interface ICaptureLogCallback extends android.os.ICaptureLogCallback {
    void onProgress(int progress) throws RemoteException;

    void onComplete(String filePath, String fileName, int result) throws RemoteException;

    @Override
    default void OnProgress(int progress) throws RemoteException {
        onProgress(progress);
    }

    @Override
    default void OnComplete(String filePath, String fileName, int result) throws RemoteException {
        onComplete(filePath, fileName, result);
    }

    /**
     * Local side: the hiview callback's binder.
     */
    abstract class Stub extends android.os.ICaptureLogCallback.Stub implements ICaptureLogCallback {
    }
}
