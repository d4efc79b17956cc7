/*
 * Carries a flattened view of one decision rule, filled by RuleDataUtils from a configuration
 * entry's base time and the first time, scatter and unused-time rules. Fields whose rule list was
 * null or empty keep their defaults, 0 for ints and null for strings.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

/**
 * fault tolerance data class
 */
public class FaultToleranceData {
    /**
     * Base time from CommonConfigData, which defaults to 50 when its text was missing or invalid.
     */
    private int mBaseTime;
    /**
     * Begin, end, threshold and logic copied from the first TimeRule.
     */
    private int mTimeRuleBeginTime;
    private int mTimeRuleEndtime;
    private int mTimeRuleThreshold;
    private String mTimeRuleLogic;

    /**
     * Copied from the first ScatterRule; the hung step is the value its getHungSteps returns for
     * 0.0.
     */
    private int mHungStep;
    private int mScatterRuleThreshold;
    private String mScatterRuleLogic;

    /**
     * Threshold, high threshold and logic copied from the first UnUsedTime.
     */
    private int mUnusedTimeThreshold;
    private int mUnusedTimeHighThreshold;
    private String mUnusedTimeLogic;

    public void setBaseTime(int baseTime) {
        mBaseTime = baseTime;
    }

    public int getBaseTime() {
        return mBaseTime;
    }

    public void setTimeRuleBeginTime(int timeRuleBeginTime) {
        mTimeRuleBeginTime = timeRuleBeginTime;
    }

    public int getTimeRuleBeginTime() {
        return mTimeRuleBeginTime;
    }

    public void setTimeRuleEndtime(int timeRuleEndtime) {
        mTimeRuleEndtime = timeRuleEndtime;
    }

    public int getTimeRuleEndtime() {
        return mTimeRuleEndtime;
    }

    public void setTimeRuleThreshold(int timeRuleThreshold) {
        mTimeRuleThreshold = timeRuleThreshold;
    }

    public int getTimeRuleThreshold() {
        return mTimeRuleThreshold;
    }

    public void setTimeRuleLogic(String timeRuleLogic) {
        mTimeRuleLogic = timeRuleLogic;
    }

    public String getTimeRuleLogic() {
        return mTimeRuleLogic;
    }

    public void setHungStep(int hungStep) {
        mHungStep = hungStep;
    }

    public int getHungStep() {
        return mHungStep;
    }

    public void setScatterRuleThreshold(int scatterRuleThreshold) {
        mScatterRuleThreshold = scatterRuleThreshold;
    }

    public int getScatterRuleThreshold() {
        return mScatterRuleThreshold;
    }

    public void setScatterRuleLogic(String scatterRuleLogic) {
        mScatterRuleLogic = scatterRuleLogic;
    }

    public String getScatterRuleLogic() {
        return mScatterRuleLogic;
    }

    public void setUnusedTimeThreshold(int unusedTimeThreshold) {
        mUnusedTimeThreshold = unusedTimeThreshold;
    }

    public int getUnusedTimeThreshold() {
        return mUnusedTimeThreshold;
    }

    public void setUnusedTimeHighThreshold(int unusedTimeHighThreshold) {
        mUnusedTimeHighThreshold = unusedTimeHighThreshold;
    }

    public int getUnusedTimeHighThreshold() {
        return mUnusedTimeHighThreshold;
    }

    public void setUnusedTimeLogic(String unusedTimeLogic) {
        mUnusedTimeLogic = unusedTimeLogic;
    }

    public String getUnusedTimeLogic() {
        return mUnusedTimeLogic;
    }

}
