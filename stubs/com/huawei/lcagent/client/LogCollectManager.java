package com.huawei.lcagent.client;

import android.content.Context;
import android.os.IHiview;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * Stand-in for the log agent's client library of older devices. The agent serves the same calls as
 * the hiview service, so each call is handed on to the "hiview" binder service (android.os.IHiview);
 * where that service is not registered, each call fails with -1.
 */
public class LogCollectManager {
    private static final String SERVICE_HIVIEW = "hiview";

    private static final int RESULT_FAIL = -1;

    public LogCollectManager(Context context) {
    }

    public int postRemoteDebugCmd(String command) throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.PostRemoteDebugCmd(command);
    }

    public int captureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.CaptureRemoteDebugLog(callback);
    }

    public int uploadLogFile(String fileName, int module, int mode, IUploadLogCallback callback)
        throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.UploadLogFile(fileName, module, mode, callback);
    }

    public int cancelRdebugProcess() throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.CancelRdebugProcess();
    }

    public long getValueByType(int type) throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.GetValueByType(type);
    }

    public int getMaxSizeOfLogFile() throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.GetMaxSizeOfLogFile();
    }

    public int closeRemoteDebug(int flag) throws RemoteException {
        IHiview service = service();
        return service == null ? RESULT_FAIL : service.CloseRemoteDebug(flag);
    }

    private static IHiview service() {
        return IHiview.Stub.asInterface(ServiceManager.checkService(SERVICE_HIVIEW));
    }
}
