package com.huawei.hwdetectrepair.remotediagnosis.utils;

/**
 * Callback with no arguments or result; it only signals that a task has ended.
 */
public interface FinishExecuteTaskInterface {
    /**
     * Called when the task has finished executing
     */
    void finishExecute();

}
