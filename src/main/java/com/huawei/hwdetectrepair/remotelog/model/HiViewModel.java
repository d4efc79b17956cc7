package com.huawei.hwdetectrepair.remotelog.model;

import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.callback.CollectCallback;
import com.huawei.hwdetectrepair.remotelog.callback.MultiCollectCallback;

import java.util.List;
import java.util.Map;

/**
 * Log collection operations
 */
public interface HiViewModel {
    /**
     * Open the log switch function
     *
     * @param transactionId The task id,
     * the format is: type + mid + "_" + eventType + "_" + time
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int openLogSwitch(String transactionId);

    /**
     * Collect log function
     *
     * @param callback Monitoring result callback
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int collectLog(CollectCallback callback);

    /**
     * Upload log function
     *
     * @param sendTime The upload time includes the data type to be retrieved,
     *                 the log storage period, and the current time.
     *                 the format is: type + ","dataInterval"_" + current time
     * @param type The transmission method
     * @param callback Monitoring result callback
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int uploadLog(String sendTime, int type, CollectCallback callback);

    /**
     * Close log switch
     *
     * @param transType The transmission method
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int closeLogSwitch(int transType);

    /**
     * cancel the task of uploading log
     *
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int cancelUploadLog();

    /**
     * get multi log information
     *
     * @param type transmission type,0_wifi,1_Bluetooth
     * @return Returns multi log information
     */
    long getLogAttributes(int type);

        /**
         * Open multi logs function
         *
         * @param deviceInfos The information of other terminal devices
         * @param transactionId The task id,
         * the format is: type + mid + "_" + eventType + "_" + time
         * @param type The transmission method
         * @param callback Monitoring result callback
         * @return the result:
         *         REMOTE_ERROR:remote exception
         *         SERVER_ERROR:server operate failed
         *         DEVICE_ERROR:terminal operate failed
         *         ERROR_NETWORK_DISCONNECT:Network is not connected
         *         SUCCESS:success
         */
    int openMultiSwitch(
            List<DeviceInfo> deviceInfos,
            String transactionId,
            int type,
            MultiCollectCallback callback);

    /**
     * collet multi logs function
     *
     * @param deviceInfos The information of other terminal devices
     * @param type Transmission type
     * @param callback Callback
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int colletMultiLog(List<DeviceInfo> deviceInfos, int type, MultiCollectCallback callback);

    /**
     * upload multi logs function
     *
     * @param logsMap parameters to be uploaded by logging
     * @param modeType multi upload type
     * @param transType The transmission method
     * @param callback Monitoring result callback
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int uploadMultiLog(Map<String, String> logsMap, int modeType, int transType, MultiCollectCallback callback);

    /**
     * close multi switch
     *
     * @param deviceInfos The information of other terminal devices
     * @param type Transmission type
     * @param callback Callback
     * @return the result:
     *         REMOTE_ERROR:remote exception
     *         SERVER_ERROR:server operate failed
     *         DEVICE_ERROR:terminal operate failed
     *         ERROR_NETWORK_DISCONNECT:Network is not connected
     *         SUCCESS:success
     */
    int closeMultiSwitch(List<DeviceInfo> deviceInfos, int type, MultiCollectCallback callback);

    /**
     * cancel multi uploading task
     *
     * @param deviceInfos The information of other terminal devices
     */
    void cancelMultiTask(List<DeviceInfo> deviceInfos);

    /**
     * finish all tasks when model shutdown,include cancel multi collect log task
     */
    void finishTask();
}
