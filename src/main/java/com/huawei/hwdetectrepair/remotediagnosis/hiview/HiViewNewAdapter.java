/*
 * Implements HiView by forwarding each call to the IHiview binder looked up under the name
 * "hiview". The lookup happens once, at construction, and is never retried. If no binder was found
 * then, every method returns -1 without reaching the service. Capture and upload wrap the caller's
 * callback in a binder stub that relays progress and completion back to it.
 */
package com.huawei.hwdetectrepair.remotediagnosis.hiview;

import android.os.ICaptureLogCallback;
import android.os.IHiview;
import android.os.IUploadLogCallback;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * 新版本hiview的适配器
 */
class HiViewNewAdapter implements HiView {
    private static final String TAG = "HiViewNewAdapter";
    private static final String HI_VIEW = "hiview";
    /**
     * Returned by every call when no hiview binder was found.
     */
    private static final int RESULT_FAIL = -1;

    private IHiview mHiView;

    HiViewNewAdapter() {
        // The lookup result may be null, and every method below tests for that before calling.
        mHiView = IHiview.Stub.asInterface(ServiceManagerEx.checkService(HI_VIEW));
    }

    @Override
    public int captureRemoteDebugLog(CaptureLogCallback callback) throws RemoteException {
        Log.d(TAG, "captureRemoteDebugLog");
        // This stub translates the binder's capitalised OnProgress and OnComplete into the
        // app-level callback. It is built even when mHiView is null, in which case it is never
        // registered.
        ICaptureLogCallback clientCallback = new ICaptureLogCallback.Stub() {
            @Override
            public void OnProgress(int data) throws RemoteException {
                callback.onProgress(data);
            }

            @Override
            public void OnComplete(String filePath, String filename, int result) throws RemoteException {
                callback.onComplete(filePath, filename, result);
            }
        };
        // With no binder, the caller gets RESULT_FAIL and its callback is never invoked.
        return mHiView != null ? mHiView.CaptureRemoteDebugLog(clientCallback) : RESULT_FAIL;
    }

    @Override
    public int uploadLogFile(String fileName, int type, int option, UploadLogCallback callback)
        throws RemoteException {
        Log.d(TAG, "uploadLogFile");
        IUploadLogCallback clientCallback = new IUploadLogCallback.Stub() {
            @Override
            public void OnProgress(int data) throws RemoteException {
                callback.onProgress(data);
            }

            @Override
            public void OnComplete(boolean isPackageSuccess) throws RemoteException {
                callback.onComplete(isPackageSuccess);
            }
        };
        // The file name, type and option pass through unchanged. A missing binder yields -1 and no
        // onComplete call.
        return mHiView != null ? mHiView.UploadLogFile(fileName, type, option, clientCallback) : RESULT_FAIL;
    }

    @Override
    public int cancelRdebugProcess() throws RemoteException {
        Log.d(TAG, "cancelRdebugProcess");
        return mHiView != null ? mHiView.CancelRdebugProcess() : RESULT_FAIL;
    }

    @Override
    public int postRemoteDebugCmd(String msg) throws RemoteException {
        // The rewritten message, not the original, is both logged and sent to the service.
        String replaceMessage = Utils.replaceTransactionId(msg);
        Log.d(TAG, "postRemoteDebugCmd. msg: " + replaceMessage);
        return mHiView != null ? mHiView.PostRemoteDebugCmd(replaceMessage) : RESULT_FAIL;
    }

    @Override
    public long getValueByType(int dataType) throws RemoteException {
        Log.d(TAG, "getValueByType. dataType: " + dataType);
        // Here the int -1 widens to -1L, so callers of this long-valued method see the same
        // failure value.
        return mHiView != null ? mHiView.GetValueByType(dataType) : RESULT_FAIL;
    }

    @Override
    public int getMaxSizeOfLogFile() throws RemoteException {
        Log.d(TAG, "getMaxSizeOfLogFile");
        return mHiView != null ? mHiView.GetMaxSizeOfLogFile() : RESULT_FAIL;
    }

    @Override
    public int closeRemoteDebug(int type) throws RemoteException {
        Log.d(TAG, "closeRemoteDebug");
        return mHiView != null ? mHiView.CloseRemoteDebug(type) : RESULT_FAIL;
    }
}
