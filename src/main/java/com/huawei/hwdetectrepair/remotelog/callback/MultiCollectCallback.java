package com.huawei.hwdetectrepair.remotelog.callback;

import java.util.Map;

/**
 * MultiCollectCallback
 */
public interface MultiCollectCallback {
    /**
     * 批量日志收集回调
     *
     * @param retMap msg 返回的信息
     */
    void onOpenComplete(Map<String, Integer> retMap);

    /**
     * 日志获取结果
     *
     * @param retMap 对应的retMap
     */
    void onCollectComplete(Map<String, Integer> retMap);

    /**
     * 一台设备收集日志结果
     *
     * @param deviceNumber 设备号
     * @param transactionId 事务id
     * @param ret 获取日志结果
     * @param filePath 日志文件路径
     */
    void onDeviceCollectComplete(String deviceNumber, String transactionId, int ret, String filePath,
        int status);

    /**
     * 上传完成回调
     */
    void onUploadComplete(Map<String, Integer> retMap);

    /**
     * 上传日志状态回调
     */
    void onDeviceUploadComplete(String deviceNumber, int size);

    /**
     * 批量收集日志关闭结果回调
     *
     * @param retMap 对应的retMap
     */
    void onCloseComplete(Map<String, Integer> retMap);
}
