/*
 * Implements HiView on top of a LogCollectManager created once per adapter from the given context.
 * Every method logs its name and delegates directly, with no null check or fallback value. Results
 * and any RemoteException therefore come straight from the manager. Capture and upload wrap the
 * caller's callback in lcagent client stubs that forward progress and completion unchanged.
 */
package com.huawei.hwdetectrepair.remotediagnosis.hiview;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.lcagent.client.ICaptureLogCallback;
import com.huawei.lcagent.client.IUploadLogCallback;
import com.huawei.lcagent.client.LogCollectManager;

/**
 * 老版本hiview适配器
 */
class HiViewOldAdapter implements HiView {
    private static final String TAG = "HiViewOldAdapter";
    private LogCollectManager mManager;

    HiViewOldAdapter(Context context) {
        // The context is used only here. The same manager serves every later call on this adapter.
        mManager = new LogCollectManager(context);
    }

    @Override
    public int postRemoteDebugCmd(String msg) throws RemoteException {
        // The manager receives the rewritten message, so the log line and the service see
        // identical text.
        String replaceMessage = Utils.replaceTransactionId(msg);
        Log.d(TAG, "postRemoteDebugCmd. msg: " + replaceMessage);
        return mManager.postRemoteDebugCmd(replaceMessage);
    }

    @Override
    public int cancelRdebugProcess() throws RemoteException {
        Log.d(TAG, "cancelRdebugProcess");
        return mManager.cancelRdebugProcess();
    }

    @Override
    public long getValueByType(int dataType) throws RemoteException {
        Log.d(TAG, "getValueByType. dataType: " + dataType);
        return mManager.getValueByType(dataType);
    }

    @Override
    public int captureRemoteDebugLog(CaptureLogCallback callback) throws RemoteException {
        Log.d(TAG, "captureRemoteDebugLog");
        // These method names are lower-case, matching the lcagent client interface rather than the
        // IHiview binder.
        ICaptureLogCallback clientCallback = new ICaptureLogCallback.Stub() {
            @Override
            public void onProgress(int data) throws RemoteException {
                callback.onProgress(data);
            }

            @Override
            public void onComplete(String filePath, String filename, int result) throws RemoteException {
                callback.onComplete(filePath, filename, result);
            }
        };
        return mManager.captureRemoteDebugLog(clientCallback);
    }

    @Override
    public int uploadLogFile(String fileName, int type, int option, UploadLogCallback callback) throws RemoteException {
        Log.d(TAG, "uploadLogFile");
        // On completion only a boolean reaches the caller. The type and option integers go to the
        // manager untouched.
        IUploadLogCallback clientCallback = new IUploadLogCallback.Stub() {
            @Override
            public void onProgress(int data) throws RemoteException {
                callback.onProgress(data);
            }

            @Override
            public void onComplete(boolean isPackageSuccess) throws RemoteException {
                callback.onComplete(isPackageSuccess);
            }
        };
        return mManager.uploadLogFile(fileName, type, option, clientCallback);
    }

    @Override
    public int getMaxSizeOfLogFile() throws RemoteException {
        Log.d(TAG, "getMaxSizeOfLogFile");
        return mManager.getMaxSizeOfLogFile();
    }

    @Override
    public int closeRemoteDebug(int type) throws RemoteException {
        Log.d(TAG, "closeRemoteDebug");
        return mManager.closeRemoteDebug(type);
    }
}
