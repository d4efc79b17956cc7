/*
 * Accumulates the result of one repair task: its id, name and status string, two counters and a
 * list of RepairItem entries. RepairTaskImpl keeps one instance per task and appends a RepairItem
 * on each fillRepairResult call, so the list grows with repeated repairs. The string fields start
 * empty, and the list starts empty with room for eight entries.
 */
package com.huawei.diagnosis.pluginsdk;

import java.util.ArrayList;
import java.util.List;

public class RepairResult {
    /**
     * 结果列表初始化容量
     */
    private static final int INIT_CAPACITY = 8;

    /**
     * 故障修复结果总ID
     */
    private String mTaskId = "";

    /**
     * 故障修复任务名称
     */
    private String mTaskName = "";

    /**
     * 故障修复任务结果
     */
    private String mStatus = "";

    /**
     * 修复项次数
     */
    private int mRepairTimes = 0;

    /**
     * 修复项失败次数
     */
    private int mFailTimes = 0;

    /**
     * 修复项列表
     */
    private List<RepairItem> mRepairItems = new ArrayList<>(INIT_CAPACITY);

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String taskName) {
        this.mTaskName = taskName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * Returns the live list, not a copy; callers such as RepairTaskImpl add to it directly.
     */
    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    public void setRepairItems(List<RepairItem> repairItems) {
        this.mRepairItems = repairItems;
    }

    public int getRepairTimes() {
        return mRepairTimes;
    }

    public void setRepairTimes(int repairTimes) {
        this.mRepairTimes = repairTimes;
    }

    public int getFailTimes() {
        return mFailTimes;
    }

    public void setFailTimes(int failTimes) {
        this.mFailTimes = failTimes;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    @Override
    public String toString() {
        // RepairItem has no toString of its own, so each list entry prints as the default class
        // name and hash.
        return "RepairResult{"
                + "mTaskId='" + mTaskId + '\''
                + ", mTaskName='" + mTaskName + '\''
                + ", mStatus='" + mStatus + '\''
                + ", mRepairTimes=" + mRepairTimes
                + ", mFailTimes=" + mFailTimes
                + ", mRepairItems=" + mRepairItems
                + '}';
    }
}
