/*
 * Carries the outcome of one repair step: an id, a description, a result string, an error number
 * and three associated-item lists kept as plain strings. RepairTaskImpl fills it from a parsed
 * status, and ResultSaver creates placeholders that have only an id and an empty result. No setter
 * checks its input.
 */
package com.huawei.diagnosis.pluginsdk;

/*
 * 修复项
 *
 */

public class RepairItem {
    private String mRepairId = "";
    private String mRepairDescription = "";
    // 修复结果说明
    private String mRepairResult = "";
    private String mErrorNo = "";
    /**
     * Unlike the fields above and mAssociatedItems, these three start null, so their getters
     * return null until a setter runs. RepairTaskImpl sets them only for statuses that contain the
     * associated-item key.
     */
    private String mSuccessAssociatedItems;
    private String mFailAssociatedItems;
    private String mUnsupportAssociatedItems;
    private String mAssociatedItems = "";

    public String getRepairDescription() {
        return mRepairDescription;
    }

    public void setRepairDescription(String repairDescription) {
        this.mRepairDescription = repairDescription;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String repairId) {
        this.mRepairId = repairId;
    }

    public String getRepairResult() {
        return mRepairResult;
    }

    public void setRepairResult(String repairResult) {
        this.mRepairResult = repairResult;
    }

    public String getErrorNo() {
        return mErrorNo;
    }

    public void setErrorNo(String errorNo) {
        this.mErrorNo = errorNo;
    }

    public String getSuccessAssociatedItems() {
        return mSuccessAssociatedItems;
    }

    public void setSuccessAssociatedItems(String SuccessAssociatedItems) {
        this.mSuccessAssociatedItems = SuccessAssociatedItems;
    }

    public String getFailAssociatedItems() {
        return mFailAssociatedItems;
    }

    public void setFailAssociatedItems(String FailAssociatedItems) {
        this.mFailAssociatedItems = FailAssociatedItems;
    }

    public String getUnsupportAssociatedItems() {
        return mUnsupportAssociatedItems;
    }

    public void setUnsupportAssociatedItems(String UnsupportAssociatedItems) {
        this.mUnsupportAssociatedItems = UnsupportAssociatedItems;
    }

    public String getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(String AssociatedItems) {
        this.mAssociatedItems = AssociatedItems;
    }
}
