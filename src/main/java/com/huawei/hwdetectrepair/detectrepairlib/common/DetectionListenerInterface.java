package com.huawei.hwdetectrepair.detectrepairlib.common;

/**
 * UI执行状态变换监听
 *
 */
public interface DetectionListenerInterface {

    /**
     * Execute the detection result call back and update the UI
     *
     * @param task   检测项 task name
     * @param result 执行结果 result
     */
    void onDetectionComplete(String task, ResultRecord result);

    /**
     * 检测项执行中UI状态更新
     *
     * @param task 要检测的项 task name
     */
    void onDetectionBegin(String task);

    /**
     * Immediately run the complete monitor, change the interface button status
     */
    void onFinished();

}
