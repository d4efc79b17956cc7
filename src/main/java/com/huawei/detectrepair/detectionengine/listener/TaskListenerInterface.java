package com.huawei.detectrepair.detectionengine.listener;

/**
 * task listener
 *
 */
public interface TaskListenerInterface
{
    /**
     * when test start invoke this method
     *
     * @param isSequential Whether the task is sequential
     */
    void onTestBegin(String isSequential);

    /**
     * when test complete invoke this method
     *
     * @param isPass test result
     */
    void onTestComplete(boolean isPass);
}
