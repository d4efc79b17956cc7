package com.huawei.hwdetectrepair.taskmanager.repair.listener;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * repair listener
 *
 */
public interface RepairListener {
    /**
     * onStart
     *
     * @param repairDataList item list
     */
    void onStart(List<RemoteRepairData> repairDataList);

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
