/*
 * Builds up a single DetectionResult created in the constructor. Each add method creates a
 * ResultItem from a fault id, a repair suggestion id and a level, and may fill in extra parameters
 * or placeholder RepairItem entries. The item is appended only if the list does not already
 * contain an equal item, and ResultItem.equals compares only the fault id and the joined fault
 * extras. The counter methods read and rewrite the fail and test counts of the same result.
 */
package com.huawei.diagnosis.pluginsdk;

import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

/**
 * 检测结果存储东西
 *
 */
public class ResultSaver {
    private static final String EMPTY_STRING = "";

    /**
     * Set once in the constructor and never reassigned in this class; getDetectionResult hands out
     * this same object.
     */
    private DetectionResult mDetectionResult;

    /**
     * 构造方法，用于初始化检测结果
     */
    public ResultSaver() {
        mDetectionResult = new DetectionResult();
    }

    /**
     * 方法用于设置任务名称.
     *
     * @param taskName 字符串类型，表示任务名称.
     */
    public void setTaskName(String taskName) {
        mDetectionResult.setTaskName(taskName);
    }


    /**
     * 方法用于获取检测结果.
     *
     * @return 检测结果.
     */
    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    /**
     * 方法用于向检测结果中添加一个修复项.
     *
     * @param faultId     字符串类型，表示故障ID.
     * @param repairId    字符串类型，表示修复ID.
     * @param level       整型，表示等级.
     * @param repairItems 一个字符串列表，表示修复项.
     */
    public void addRepairResultItem(String faultId, String repairId, int level, List<String> repairItems) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem resultItem = new ResultItem();
        resultItem.setFaultDescriptionId(faultId);
        resultItem.setRepairSuggestionId(repairId);
        resultItem.setLevel(level);
        // Each repair id becomes a RepairItem with an empty result, in list order; ids [r1, r2]
        // give two items.
        if (!NullUtil.isNull(repairItems)) {
            for (String repairItem : repairItems) {
                RepairItem tempRepairItem = new RepairItem();
                tempRepairItem.setRepairId(repairItem);
                tempRepairItem.setRepairResult(EMPTY_STRING);
                resultItem.getRepairItems().add(tempRepairItem);
            }
        }
        // The duplicate check ignores repairId, level and repair items. Adding fault F1 with
        // repair R1 and then F1 with R2, neither with extras, keeps only the first item.
        if (!mDetectionResult.getResultItems().contains(resultItem)) {
            mDetectionResult.getResultItems().add(resultItem);
        }
    }

    /**
     * 方法用于向检测结果中添加一个项.
     *
     * @param item 类型为{@link ResultItem}，表示要添加的项.
     */
    public void addResultItem(ResultItem item) {
        if (mDetectionResult == null) {
            return;
        }
        // An item equal to one already present is dropped, even if its suggestion or repair items
        // differ.
        if (!mDetectionResult.getResultItems().contains(item)) {
            mDetectionResult.getResultItems().add(item);
        }
    }

    /**
     * 方法用于生成一个故障建议.
     *
     * @param faultId 字符串类型，表示故障ID.
     * @param repId   字符串类型，表示修复ID.
     * @param level   整型，表示等级.
     * @return 类型为{@link ResultItem}，表示生成的故障建议.
     */
    public ResultItem generateFaultAdvice(String faultId, String repId, int level) {
        // Only builds the item; unlike addFaultAdvice, it does not add it, so the caller must pass
        // it to addResultItem or keep it.
        ResultItem resultItem = new ResultItem();
        resultItem.setLevel(level);
        resultItem.setFaultDescriptionId(faultId);
        resultItem.setRepairSuggestionId(repId);
        return resultItem;
    }

    /**
     * 方法用于向检测结果中添加一个故障建议.
     *
     * @param faultId 字符串类型，表示故障ID.
     * @param repId   字符串类型，表示修复ID.
     * @param level   整型，表示等级.
     */
    public void addFaultAdvice(String faultId, String repId, int level) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem resultItem = new ResultItem();
        resultItem.setLevel(level);
        resultItem.setFaultDescriptionId(faultId);
        resultItem.setRepairSuggestionId(repId);
        // The new item has no extras, so it is dropped when an item with the same fault id and no
        // fault extras is already present.
        if (!mDetectionResult.getResultItems().contains(resultItem)) {
            mDetectionResult.getResultItems().add(resultItem);
        }
    }

    /**
     * 方法用于向检测结果中添加一个带有故障额外参数的故障建议.
     *
     * @param faultId              字符串类型，表示故障ID.
     * @param repId                字符串类型，表示修复ID.
     * @param level                整型，表示等级.
     * @param faultAdditionalParam 一个字符串列表，表示故障额外参数.
     * @param repairAdditionalParam 一个字符串列表，表示修复额外参数.
     */
    public void addFaultAdviceWithFaultExtra(
            String faultId,
            String repId,
            int level,
            List<String> faultAdditionalParam,
            List<String> repairAdditionalParam) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem resultItem = new ResultItem();
        resultItem.setLevel(level);
        resultItem.setFaultDescriptionId(faultId);
        resultItem.setRepairSuggestionId(repId);
        // The fault extras take part in the duplicate check, so the same fault id with different
        // extras, such as ["x"] and ["y"], gives two items; the repair extras do not. Lists that
        // NullUtil.isNull reports as null are left unset.
        if (!NullUtil.isNull(faultAdditionalParam)) {
            resultItem.setFaultDescriptionExtraParam(faultAdditionalParam);
        }
        if (!NullUtil.isNull(repairAdditionalParam)) {
            resultItem.setRepairSuggestionExtraParam(repairAdditionalParam);
        }
        if (!mDetectionResult.getResultItems().contains(resultItem)) {
            mDetectionResult.getResultItems().add(resultItem);
        }
    }

    /**
     * 方法用于向检测结果中添加一个带有故障额外参数和修复ID的故障建议.
     *
     * @param faultId              字符串类型，表示故障ID.
     * @param repId                字符串类型，表示修复ID.
     * @param level                整型，表示等级.
     * @param faultAdditionalParam 一个字符串列表，表示故障额外参数.
     * @param repairItems          一个字符串列表，表示修复项.
     */
    public void addFaultAdviceWithFaultExtraAndRepairId(
            String faultId, String repId, int level,
            List<String> faultAdditionalParam, List<String> repairItems) {
        if (mDetectionResult == null) {
            return;
        }
        ResultItem resultItem = new ResultItem();
        resultItem.setFaultDescriptionId(faultId);
        resultItem.setRepairSuggestionId(repId);
        resultItem.setLevel(level);
        // Combines the two paths above: the fault extras join the duplicate key, and the repair
        // ids become placeholder items that the key ignores.
        if (!NullUtil.isNull(faultAdditionalParam)) {
            resultItem.setFaultDescriptionExtraParam(faultAdditionalParam);
        }
        if (!NullUtil.isNull(repairItems)) {
            for (String repairItem : repairItems) {
                RepairItem tempRepairItem = new RepairItem();
                tempRepairItem.setRepairId(repairItem);
                tempRepairItem.setRepairResult(EMPTY_STRING);
                resultItem.getRepairItems().add(tempRepairItem);
            }
        }
        if (!mDetectionResult.getResultItems().contains(resultItem)) {
            mDetectionResult.getResultItems().add(resultItem);
        }
    }

    /**
     * 方法用于向检测结果中添加一个图表节点数据.
     *
     * @param node 类型为{@link IxmlNodeData}的节点数据.
     */
    public void addChart(IxmlNodeData node) {
        // Appends without any duplicate check, so the same node can appear twice.
        mDetectionResult.getDetectionCharts().add(node);
    }

    /**
     * 方法用于增加失败次数1次.
     */
    public void failedCountPlusOne() {
        // Reads the current fail count and stores it plus one, so 2 becomes 3.
        int count = mDetectionResult.getFailTimes();
        mDetectionResult.setFailTimes(count + 1);
    }

    /**
     * 方法用于增加测试次数1次.
     */
    public void totalTestCountPlusOne() {
        int count = mDetectionResult.getTestTimes();
        // Does the same read-and-store step for the test count, separately from the fail count.
        mDetectionResult.setTestTimes(count + 1);
    }

    /**
     * 方法用于设置失败次数.
     *
     * @param failTimes 整型，表示失败次数.
     */
    public void setFailTimes(int failTimes) {
        // Overwrites the counter outright, discarding any increments made so far.
        mDetectionResult.setFailTimes(failTimes);
    }

    /**
     * 方法用于设置测试次数.
     *
     * @param testTimes 整型，表示测试次数.
     */
    public void setTestTimes(int testTimes) {
        mDetectionResult.setTestTimes(testTimes);
    }
}
