package com.huawei.hwdetectrepair.remotelog.model;

import com.huawei.hwdetectrepair.remotelog.bean.LogInfo;
import com.huawei.hwdetectrepair.remotelog.callback.WebCallback;

import java.util.List;

/**
 * Notifications to the log server
 */
public interface WebModel {
    /**
     * whether web server is connected
     *
     * @return true:connected, false:unconnected
     */
    boolean isWebConnected();

    /**
     * Notify the server that the log switch is turned on
     *
     * @param transactionId The task id,
     * the format is: type + mid + "_" + eventType + "_" + time
     * @param result The result of the log switch, 0 and -10 are reported as given,
     * other values are reported as failure
     * @param reason The reason of the log switch,0,1,2,3,4 correspond to error info
     * @param callback Monitoring result callback
     */
    void notifyOpenResult(String transactionId, int result, int reason, WebCallback callback);

    /**
     * Notify the server that the log acquisition operation is completed
     *
     * @param transactionId The task id
     * @param result The result of log information acquisition,1:success
     * other value means fail
     * @param reason The reason of log information acquisition failure
     * ,0,1,2 correspond to error info
     */
    void notifyCollectResult(String transactionId, int result, int reason);

    /**
     * Notify the server that log upload is started
     *
     * @param transactionId The task id
     * @param type Transmission type,0: wifi,1: bluetooth
     */
    void notifyUploadStart(String transactionId, int type);

    /**
     * Notify the server that the log upload is complete
     *
     * @param transactionId The task id
     * @param datas the name of uploading file
     * @param result the result of the log upload,1:success
     * other value means fail
     * @param reason the failed reason of Uploading files
     *               0: zip file error
     *               1: file link failed
     *               2: transport failed
     */
    void notifyUploadResult(String transactionId, String datas, int result, int reason);

    /**
     * Notify the server that the multi log upload is complete
     *
     * @param transactionId The task id
     * @param strLists the multi uploading file information
     * @param result the result of the log upload
     * @param reason the failed reason of Uploading files
     */
    void notifyMultiUploadResult(String transactionId, List<LogInfo> strLists, int result, int reason);

    /**
     * Notify the server that the log switch is turned off
     *
     * @param transactionId The task id
     */
    void notifySwitchClose(String transactionId);

    /**
     * Check if files exist in files directory
     *
     * @param fileName The file name
     * @return true: exists
     *         false: not exists
     */
    boolean isFileArrived(String fileName);

    /**
     * Finish the tasks of the server connection
     */
    void finishTask();
}
