package com.huawei.hwdetectrepair.remotediagnosis.utils;

/**
 * Interface of finish execute.
 */
public interface IFinishExecuteTask {
    /**
     * finish execute
     */
    void finishExecute();
}
