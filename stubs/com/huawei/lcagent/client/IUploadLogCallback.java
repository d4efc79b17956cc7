package com.huawei.lcagent.client;

import android.os.RemoteException;

/**
 * Stand-in for the log agent client's upload callback: the hiview upload callback
 * (android.os.IUploadLogCallback) under the client's lower-case method names.
 */
public interface IUploadLogCallback extends android.os.IUploadLogCallback {
    void onProgress(int progress) throws RemoteException;

    void onComplete(boolean hasErr) throws RemoteException;

    @Override
    default void OnProgress(int progress) throws RemoteException {
        onProgress(progress);
    }

    @Override
    default void OnComplete(boolean hasErr) throws RemoteException {
        onComplete(hasErr);
    }

    /**
     * Local side: the hiview callback's binder.
     */
    abstract class Stub extends android.os.IUploadLogCallback.Stub implements IUploadLogCallback {
    }
}
