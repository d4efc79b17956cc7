/*
 * Describes one fault level rule: an alarm id, a level number, a level weight, a default flag, and
 * decision rules. Level and weight are parsed from strings. WeightAlgorithm takes both from
 * whichever rule RulesCheck matches. RuleDataUtils skips rules flagged default and reads the
 * single decision rule of those whose alarm id appears among a config entry's ids.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * fault level rule class
 */
public class FaultLevelRule {
    private static final String TAG = "FaultLevelRule";
    private static final int DEFAULT_LIST_SIZE = 10;
    private static final int DEFAULT_VALUE = 0;

    /**
     * Starts as an empty list and can be replaced wholesale; it is separate from mDecisionRule,
     * which is the one RuleDataUtils reads.
     */
    private List<DecisionRule> mDecisionRuleList = new ArrayList<>(DEFAULT_LIST_SIZE);
    private DecisionRule mDecisionRule;
    private String mId;
    private boolean mIsDefaultFlag = false;
    private int mFaultLevel;
    private double mFaultLevelWeight;

    /**
     * A null string sets 0; an unparsable one is only logged and keeps the previous value (0.0 on
     * a new object): "1.5" gives 1.5, then "x" keeps 1.5.
     */
    public void setFaultLevelWeight(String faultLevelWeight) {
        if (NullUtil.isNull(faultLevelWeight)) {
            mFaultLevelWeight = DEFAULT_VALUE;
        } else {
            try {
                mFaultLevelWeight = Double.parseDouble(faultLevelWeight);
            } catch (NumberFormatException numberFormatException) {
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    /**
     * Same parsing rules as the weight: null gives 0, "3" gives 3, and a later "x" keeps 3.
     */
    public void setFaultLevel(String faultLevel) {
        if (NullUtil.isNull(faultLevel)) {
            mFaultLevel = DEFAULT_VALUE;
        } else {
            try {
                mFaultLevel = Integer.parseInt(faultLevel);
            } catch (NumberFormatException numberFormatException) {
                Log.e(TAG, "NumberFormatException");
            }
        }
    }

    public void setDecisionRuleList(List<DecisionRule> decisionRuleList) {
        mDecisionRuleList = decisionRuleList;
    }

    public void setDecisionRule(DecisionRule decisionRule) {
        mDecisionRule = decisionRule;
    }

    public void setDefaultFlag(boolean isDefaultFlag) {
        mIsDefaultFlag = isDefaultFlag;
    }

    /**
     * Stored as mId and read back through getAlarmId.
     */
    public void setAlarmId(String alarmId) {
        mId = alarmId;
    }

    public boolean isDefaultFlag() {
        return mIsDefaultFlag;
    }

    public int getFaultLevel() {
        return mFaultLevel;
    }

    public double getFaultLevelWeight() {
        return mFaultLevelWeight;
    }

    public List<DecisionRule> getDecisionRuleList() {
        return mDecisionRuleList;
    }

    public DecisionRule getDecisionRule() {
        return mDecisionRule;
    }

    public String getAlarmId() {
        return mId;
    }
}
