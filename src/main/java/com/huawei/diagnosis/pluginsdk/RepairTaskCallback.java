package com.huawei.diagnosis.pluginsdk;

/**
 * Adds repair completion to the generic task callbacks. taskId is the repair id set in
 * RepairTask.init.
 */
public interface RepairTaskCallback extends TaskCallback {
    /**
     * 修复完成回调方法
     *
     * @param taskId       任务的唯一标识符
     * @param repairResult 修复的结果
     */
    void onRepairComplete(String taskId, RepairResult repairResult);
}
