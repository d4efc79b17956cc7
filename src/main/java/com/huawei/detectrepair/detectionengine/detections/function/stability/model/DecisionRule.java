/*
 * Holds one decision rule: a logic string plus time, scatter and unused-time rule lists.
 * RuleDataUtils copies values from the first element of each list into a FaultToleranceData and
 * skips any list that is null or empty.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Decision Rule Class
 */
public class DecisionRule {

    private static final int DEFAULT_LIST_SIZE = 10;

    private String mLogic;
    private List<ScatterRule> mScatterRuleList;
    private List<UnUsedTime> mUnUsedTimes;
    /**
     * Only this list starts non-null (empty, capacity 10); the scatter and unused-time lists stay
     * null until their setters run.
     */
    private List<TimeRule> mTimeRuleList = new ArrayList<>(DEFAULT_LIST_SIZE);

    public void setLogic(String logic) {
        mLogic = logic;
    }

    public String getLogic() {
        return mLogic;
    }

    public void setScatterRule(List<ScatterRule> scatterRules) {
        mScatterRuleList = scatterRules;
    }

    public void setTimeRuleList(List<TimeRule> timeRuleList) {
        mTimeRuleList = timeRuleList;
    }

    public List<TimeRule> getTimeRuleList() {
        return mTimeRuleList;
    }

    public List<ScatterRule> getScatterRuleList() {
        return mScatterRuleList;
    }

    public void setUnUsedTime(List<UnUsedTime> unUsedTime) {
        mUnUsedTimes = unUsedTime;
    }

    public List<UnUsedTime> getUnUsedTime() {
        return mUnUsedTimes;
    }
}
