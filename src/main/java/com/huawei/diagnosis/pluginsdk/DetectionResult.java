/*
 * Serializable summary of one detection item: task name, status, run and failure counts, extra
 * text, result items, fault-tree results and chart data. saveFaultTreeResultItems turns the
 * fault-tree results into INFO-level result items with their repair entries and appends them to
 * the same list the getter returns. Equality and hash code depend on the task name alone, so two
 * results for one task match in lists and sets whatever their other contents.
 */
package com.huawei.diagnosis.pluginsdk;

import com.huawei.faulttreeengine.FaultTreeResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 描述一个检测项的总结果
 *
 */
@SuppressWarnings("checkstyle:HiddenField")
public class DetectionResult implements Serializable {
    private static final int INIT_CAPACITY = 8;
    private String mTaskName = "";
    private String mStatus = "";
    private int mTestTimes = 0;
    private int mFailTimes = 0;
    private String mExtraString = "";
    /**
     * Getters return these live lists rather than copies, so callers that add to them change this
     * result.
     */
    private List<ResultItem> mResultItems = new ArrayList<>(INIT_CAPACITY);
    private List<FaultTreeResult> mFaultTreeResults = new ArrayList<>(INIT_CAPACITY);
    private boolean mIsShowFaultTreeDetails;
    /**
     * 存放硬件检测图表信息
     */
    private List<IxmlNodeData> mDetectionCharts = new ArrayList<>(INIT_CAPACITY);

    public DetectionResult() {
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setTaskName(String taskName) {
        mTaskName = taskName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public int getTestTimes() {
        return mTestTimes;
    }

    public void setTestTimes(int testTimes) {
        mTestTimes = testTimes;
    }

    public int getFailTimes() {
        return mFailTimes;
    }

    public void setFailTimes(int failTimes) {
        mFailTimes = failTimes;
    }

    public String getExtraString() {
        return mExtraString;
    }

    public void setExtraString(String extraString) {
        mExtraString = extraString;
    }

    public List<ResultItem> getResultItems() {
        return mResultItems;
    }

    public void setResultItems(List<ResultItem> resultItems) {
        mResultItems = resultItems;
    }

    public List<FaultTreeResult> getFaultTreeResults() {
        return mFaultTreeResults;
    }

    public void setFaultTreeResults(List<FaultTreeResult> faultTreeResults) {
        mFaultTreeResults = faultTreeResults;
    }

    public void setIsShowFaultTreeDetails(boolean isShow) {
        mIsShowFaultTreeDetails = isShow;
    }

    public boolean isShowFaultTreeDetails() {
        return mIsShowFaultTreeDetails;
    }

    /**
     * getDetectionCharts
     *
     * @return List
     */
    public List<IxmlNodeData> getDetectionCharts() {
        return mDetectionCharts;
    }

    /**
     * saveFaultTreeResultItems
     */
    public void saveFaultTreeResultItems() {
        List<FaultTreeResult> faultTreeResults = getFaultTreeResults();
        // Stops early when NullUtil.isNull flags the list, leaving the result items untouched.
        if (NullUtil.isNull(faultTreeResults)) {
            return;
        }
        for (FaultTreeResult faultTreeResult : faultTreeResults) {
            List<FaultTreeResult.RootCauseResult> rootCauseResultList = faultTreeResult.getRootCauseResultList();
            // Each root cause becomes one ResultItem. For example, a tree with two root causes,
            // the first with suggestions [s1, s2] and repairs [r1], yields two INFO items, the
            // first carrying suggestion s1 and one RepairItem r1.
            for (FaultTreeResult.RootCauseResult rootCauseResult : rootCauseResultList) {
                ResultItem resultItem = new ResultItem();
                resultItem.setLevel(Constants.LVL_INFO);
                resultItem.setFaultDescriptionId(rootCauseResult.getFaultId());
                List<String> suggestions = rootCauseResult.getSuggestionIds();
                if (!NullUtil.isNull(suggestions)) {
                    resultItem.setRepairSuggestionId(suggestions.get(0)); // 只需要显示第一个修复建议
                }
                // contains uses ResultItem.equals, so an item equal to one already present is not
                // added a second time.
                if (!getResultItems().contains(resultItem)) {
                    getResultItems().add(resultItem);
                }

                // A root cause without repair ids leaves its item with no added RepairItem
                // entries.
                List<String> repairItems = rootCauseResult.getRepairIds();
                if (NullUtil.isNull(repairItems)) {
                    continue;
                }
                for (String repairId : repairItems) {
                    RepairItem repairItem = new RepairItem();
                    repairItem.setRepairId(repairId);
                    resultItem.getRepairItems().add(repairItem);
                }
            }
        }
    }

    /**
     * 设置硬件检测图表
     *
     * @param detectionCharts 存放图表信息
     */
    public void setDetectionCharts(List<IxmlNodeData> detectionCharts) {
        mDetectionCharts = detectionCharts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test keeps subclasses from comparing equal to a plain DetectionResult.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!(o instanceof DetectionResult)) {
            return false;
        }
        DetectionResult that = (DetectionResult) o;
        return mTaskName.equals(that.mTaskName);
    }

    @Override
    public int hashCode() {

        // Hashes only the task name to stay consistent with equals.
        return Objects.hash(mTaskName);
    }
}
