package com.huawei.hwdetectrepair.detectrepairlib.common;

/**
 * Specific detection execution result listener
 *
 */
public interface DetectResultListener {
    /**
     * Detection fragment result callback
     *
     * @param name   当前的检测项键值 Current detection item key value
     * @param result Detection result
     * @param content Specific detection content
     */
    void onDetectFragmentResult(String name, ResultRecord result, String content);
}
