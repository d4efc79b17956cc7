/*
 * Callbacks for the start of a detection test and its outcome.
 */
package com.huawei.diagnosis.pluginsdk;

public interface TaskListenerInterface {
    //检测开始回调给上一层
    void onTestBegin(String taskName);

    //检测完成回调给上一层
    void onTestComplete(boolean successiOrNot);
}
