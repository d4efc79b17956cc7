package com.huawei.hwdetectrepair.remotediagnosis.hiview;

import android.os.RemoteException;

/**
 * hiview接口
 */
public interface HiView {
    /**
     * 捕捉日志
     *
     * @param callback callback
     * @return int
     * @throws RemoteException RemoteException
     */
    int captureRemoteDebugLog(CaptureLogCallback callback) throws RemoteException;

    /**
     * 上传日志
     *
     * @param transaction transaction
     * @param height height
     * @param height1 height1
     * @param callback callback
     * @return int
     * @throws RemoteException RemoteException
     */
    int uploadLogFile(String transaction, int height, int height1, UploadLogCallback callback)
        throws RemoteException;

    /**
     * Asks the service to cancel the running remote debug process and returns its result code.
     */
    int cancelRdebugProcess() throws RemoteException;

    /**
     * post远程调试命令
     *
     * @param fileName fileName
     * @return int
     * @throws RemoteException RemoteException
     */
    int postRemoteDebugCmd(String fileName) throws RemoteException;

    /**
     * 根据type获取数值
     *
     * @param dataType type
     * @return long
     * @throws RemoteException RemoteException
     */
    long getValueByType(int dataType) throws RemoteException;

    /**
     * 关闭远程调试命令
     *
     * @param type type
     * @return int
     * @throws RemoteException RemoteException
     */
     int closeRemoteDebug(int type) throws RemoteException;

    /**
     * Returns the log file size limit reported by the service.
     */
    int getMaxSizeOfLogFile() throws RemoteException;
}
