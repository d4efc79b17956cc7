package com.huawei.hwdetectrepair.remotelog.callback;

/**
 * 单机日志收集回调
 */
public interface CollectCallback {
    /**
     * 收集进度回调
     *
     * @param progress 收集进度
     */
    void onCaptureProgress(int progress);

    /**
     * 收集完成回调
     *
     * @param deviceNumber 设备号
     * @param transactionId 事务id
     * @param ret 日志收集结果
     */
    void onCaptureComplete(String deviceNumber, String transactionId, int ret);

    /**
     * 上传进度回调
     *
     * @param progress 上传进度
     */
    void onUploadProgress(int progress);

    /**
     * 上传完成回调
     *
     * @param serverRsp 上传结果
     */
    void onUploadComplete(boolean serverRsp);
}
