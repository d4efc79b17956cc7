/*
 * Builds a FaultToleranceData for a configuration id. The constructor caches the config map and
 * fault level rule list from FaultRuleData. getFaultCheckRule looks up the id, stores its base
 * time and id array in fields, then scans the non-default fault level rules whose alarm id is
 * among those ids and builds tolerance data from each one's decision rule. The private helpers
 * read those fields rather than taking parameters, so the values persist between calls. Any
 * missing map, entry or rule list gives an empty Optional.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * get rule data class
 */
public class RuleDataUtils {
    private static final String TAG = "RuleDataUtils";
    private Map<String, CommonConfigData> mCommonConfigDataMap;
    private List<FaultLevelRule> mFaultLevelRuleList;
    private DecisionRule mDecisionRule;
    private FaultRuleData mFaultRuleData;
    private String[] mNames;
    private int mBaseTime;

    public RuleDataUtils(FaultRuleData faultRuleData) {
        mFaultRuleData = faultRuleData;
        // With no rule data, the map and list stay null, so every getFaultCheckRule call returns
        // empty.
        if (NullUtil.isNull(mFaultRuleData)) {
            Log.e(TAG, "mFaultRuleData is null");
            return;
        }
        mCommonConfigDataMap = mFaultRuleData.getConfigMap();
        mFaultLevelRuleList = mFaultRuleData.getFaultLevelRuleList();
    }

    /**
     * get fault check rule
     *
     * @param id config id
     * @return fault data bean
     */
    public Optional<FaultToleranceData> getFaultCheckRule(String id) {
        if (NullUtil.isNull(mCommonConfigDataMap)) {
            Log.e(TAG, "mCommonConfigDataMap is null or empty");
            return Optional.empty();
        }
        CommonConfigData commonConfigData = mCommonConfigDataMap.get(id);

        if (NullUtil.isNull(commonConfigData)) {
            Log.e(TAG, "commonConfigData list is null or empty");
            return Optional.empty();
        }

        // Must be set before setFaultCheckRule, which copies mBaseTime into each result.
        mBaseTime = commonConfigData.getmBaseTime();
        mNames = commonConfigData.getConfigId();

        if (NullUtil.isNull(mFaultLevelRuleList)) {
            Log.e(TAG, "mFaultLevelRuleList list is null or empty");
            return Optional.empty();
        }

        FaultToleranceData faultToleranceData = null;
        // Each match overwrites the result, even with null when its decision rule is null, so only
        // the last match counts. Example: ids {"A","B"} with rules A then B returns data built
        // from B, and mDecisionRule is left as B's.
        for (FaultLevelRule faultLevelRule : mFaultLevelRuleList) {
            if (faultLevelRule.isDefaultFlag()) {
                continue;
            }
            String alarmId = faultLevelRule.getAlarmId();
            if (Arrays.asList(mNames).contains(alarmId)) {
                mDecisionRule = faultLevelRule.getDecisionRule();
                faultToleranceData = setFaultCheckRule().orElse(null);

            }
        }
        return Optional.ofNullable(faultToleranceData);
    }

    /**
     * Each part reads only the first element of its list; a null or empty list per NullUtil leaves
     * those fields at defaults while the others are still filled.
     */
    private Optional<FaultToleranceData> setFaultCheckRule() {
        if (mDecisionRule == null) {
            Log.e(TAG, "decisionRule list is null or empty");
            return Optional.empty();
        }
        FaultToleranceData ftData = new FaultToleranceData();
        ftData.setBaseTime(mBaseTime);
        setTimeRule(mDecisionRule.getTimeRuleList(), ftData);
        setScatterRule(mDecisionRule.getScatterRuleList(), ftData);
        setUnUsedTime(mDecisionRule.getUnUsedTime(), ftData);
        return Optional.of(ftData);
    }

    private void setTimeRule(List<TimeRule> timeRuleList, FaultToleranceData ftData) {
        if (NullUtil.isNull(timeRuleList)) {
            Log.e(TAG, "timeRuleList list is null or empty");
            return;
        }
        TimeRule timeRule = timeRuleList.get(0);
        ftData.setTimeRuleBeginTime(timeRule.getBegin());
        ftData.setTimeRuleEndtime(timeRule.getEnd());
        ftData.setTimeRuleThreshold(timeRule.getThreshold());
        ftData.setTimeRuleLogic(timeRule.getLogic());
    }

    private void setScatterRule(List<ScatterRule> scatterRuleList, FaultToleranceData ftData) {
        if (NullUtil.isNull(scatterRuleList)) {
            Log.e(TAG, "scatterRuleList list is null or empty");
            return;
        }
        ScatterRule scatterRule = scatterRuleList.get(0);
        ftData.setHungStep(scatterRule.getHungSteps(0.0));
        ftData.setScatterRuleThreshold(scatterRule.getThreshold());
        ftData.setScatterRuleLogic(scatterRule.getLogic());
    }

    private void setUnUsedTime(List<UnUsedTime> unUsedTimeList, FaultToleranceData ftData) {
        if (NullUtil.isNull(unUsedTimeList)) {
            Log.e(TAG, "unUsedTime list is null or empty");
            return;
        }
        UnUsedTime unUsedTime = unUsedTimeList.get(0);
        ftData.setUnusedTimeThreshold(unUsedTime.getThreshold());
        ftData.setUnusedTimeHighThreshold(unUsedTime.getHighThreshold());
        ftData.setUnusedTimeLogic(unUsedTime.getLogic());
    }

    /**
     * Returns the decision rule of the last matching rule from the most recent getFaultCheckRule
     * call, or null if none has matched yet.
     */
    public DecisionRule getDecisionRule() {
        return mDecisionRule;
    }
}
