package com.huawei.hwdetectrepair.remotediagnosis.utils;

/**
 * test view listener of wireless test
 */
public interface IWirelessTestView {
    /**
     * Called once per finished automatic item, except the dmd item.
     */
    void updateDetectProcess(String taskName);

    /**
     * Called when the task list is used up, or for a single dmd task.
     */
    void onDetectFinished();
}
