package com.huawei.hwdetectrepair.taskmanager.repair.listener;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

/**
 * IRepairListener
 *
 */
public interface IRepairListener {
    /**
     * onRepairComplete
     *
     * @param repairData repair result
     */
    void onRepairComplete(RemoteRepairData repairData);

    /**
     * onFinished
     */
    void onFinished();
}
