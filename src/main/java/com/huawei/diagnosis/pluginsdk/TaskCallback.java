package com.huawei.diagnosis.pluginsdk;

/**
 * taskId is an int in onTaskDone but a String in the failure and timeout callbacks.
 */
public interface TaskCallback {
    /**
     * 任务完成状态
     *
     * @param taskId 任务ID
     */
    void onTaskDone(int taskId);

    /**
     * 任务执行超时时的回调方法
     *
     * @param taskId 指定完成超时任务的ID
     */
    void onTimeOut(String taskId);

    /**
     * 任务执行失败的回调参数
     *
     * @param taskId 指定执行失败任务的ID
     */
    void onFail(String taskId);
}
