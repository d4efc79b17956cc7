/*
 * Picks a fault level rule for a list of fault timestamps. checkFaultLevelRule first resets and
 * refills the per-range counts held on the shared TimeRange objects. It then walks the fault level
 * rules in order and tests each non-default rule's decision rules. A decision rule holds when
 * every time rule's range count and every scatter rule's scatter count pass their comparisons. The
 * first matching non-default rule wins; otherwise the last default-flagged rule seen is returned.
 * Counts live on the TimeRange instances, so calls that share those ranges must not overlap.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

/**
 * 故障等级校验规则
 */
public class RulesCheck {
    /**
     * eq
     */
    private static final String EQ = "eq";
    /**
     * ne
     */
    private static final String NE = "ne";
    /**
     * le
     */
    private static final String LE = "le";
    /**
     * ge
     */
    private static final String GE = "ge";
    /**
     * lt
     */
    private static final String LT = "lt";
    /**
     * gt
     */
    private static final String GT = "gt";
    /**
     * or
     */
    private static final String OR = "or";
    /**
     * not
     */
    private static final String NOT = "not";

    protected static final String TAG = "RulesCheck";

    /**
     * Rules are tried in list order, and null entries are skipped.
     */
    private List<FaultLevelRule> mFaultLevelRuleList;

    /**
     * Ranges whose counts are rewritten on every checkFaultLevelRule call; getFaultTimes finds one
     * by its exact begin and end.
     */
    private List<TimeRange> mTimeRangeList;

    /**
     * Constructor
     *
     * @param faultLevelRuleList FaultLevelRules
     * @param timeRanges TimeRanges
     */
    public RulesCheck(List<FaultLevelRule> faultLevelRuleList, List<TimeRange> timeRanges) {
        this.mFaultLevelRuleList = faultLevelRuleList;
        this.mTimeRangeList = timeRanges;
    }

    /**
     * check fault level rule
     *
     * @param faultTimerList fault timer list
     * @return fault level rule
     */
    public Optional<FaultLevelRule> checkFaultLevelRule(List<Long> faultTimerList) {
        // Returning here leaves the counts from the previous call on the ranges untouched.
        if ((faultTimerList == null) || faultTimerList.isEmpty()) {
            Log.e(TAG, "fault timestamp list is null or empty");
            return Optional.empty();
        }

        // Must run before any rule is tested, because checkTimeRule reads the counts this fills
        // in.
        initFaultTimeRange(faultTimerList);
        FaultLevelRule defaultRule = null;
        for (FaultLevelRule rule : mFaultLevelRuleList) {
            if (rule == null) {
                continue;
            }

            // A default rule does not stop the scan and its decision rules are never evaluated; if
            // several are flagged, the last one wins.
            if (rule.isDefaultFlag()) {
                defaultRule = rule;
            } else if (isInternalsForReturn(rule.getDecisionRuleList(), faultTimerList)) {
                return Optional.of(rule);
            }
        }
        // Example: rules [A default, B not matching] give A; with no default and no match the
        // result is empty.
        return Optional.ofNullable(defaultRule);
    }

    /**
     * Decision rules are OR-combined: an "or" rule fires when it holds, a "not" rule fires when it
     * fails, and any other logic is ignored. An empty list gives false.
     */
    private boolean isInternalsForReturn(List<DecisionRule> decisionRuleList, List<Long> faultTimerList) {
        for (DecisionRule dRule : decisionRuleList) {
            if (dRule == null) {
                continue;
            }

            switch (dRule.getLogic()) {
                case OR:
                    if (checkDecisionRule(dRule, faultTimerList)) {
                        return true;
                    }
                    break;
                case NOT:
                    if (!checkDecisionRule(dRule, faultTimerList)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Every timestamp is offered to every range, so one timestamp can count in several overlapping
     * ranges. Example: three timestamps each two days old give (0,7] and (1,3] a count of 3 each.
     */
    private void initFaultTimeRange(List<Long> faultTimestamps) {
        clear();

        if (faultTimestamps == null) {
            return;
        }
        for (long timestamp : faultTimestamps) {
            for (TimeRange r : mTimeRangeList) {
                r.setDayDuration(timestamp);
            }
        }
    }

    /**
     * Gives 0 when no range matches, so a time rule naming an unconfigured window compares 0
     * against its threshold.
     */
    private int getFaultTimes(int beginTime, int endTime) {
        if (mTimeRangeList != null) {
            for (TimeRange r : mTimeRangeList) {
                if ((r != null) && r.getBeginTime() == beginTime && r.getEndTime() == endTime) {
                    return r.getCount();
                }
            }
        }
        return 0;
    }

    private boolean checkDecisionRule(DecisionRule decisionRule, List<Long> faultTimerList) {
        // All time rules must pass; with an empty time rule list the flag stays false, so the
        // decision rule fails whatever its scatter rules say.
        boolean timeRuleOkFlag = false;
        for (TimeRule tRule : decisionRule.getTimeRuleList()) {
            if (!checkTimeRule(tRule)) {
                timeRuleOkFlag = false;
                break;
            }
            timeRuleOkFlag = true;
        }

        if (timeRuleOkFlag) {
            List<ScatterRule> scatterRuleList = decisionRule.getScatterRuleList();
            // With no scatter rules, the time rules alone decide.
            if (scatterRuleList.isEmpty()) {
                return true;
            } else {
                Log.i(TAG, "timeRule check ok, goto check scatterRule");
                return isScatterRuleFlag(scatterRuleList, faultTimerList);
            }
        }

        return false;
    }

    private boolean isScatterRuleFlag(List<ScatterRule> scatterRuleList, List<Long> faultTimerList) {
        // Every scatter rule must pass, and the first failure ends the loop.
        boolean isScatterRuleFlag = true;
        for (ScatterRule scatterRule : scatterRuleList) {
            if (!checkScatterRule(scatterRule, faultTimerList)) {
                isScatterRuleFlag = false;
                break;
            }
        }
        return isScatterRuleFlag;
    }

    private boolean checkScatterRule(ScatterRule scatterRule, List<Long> faultTimerList) {
        // The first timestamp is passed as the starting value, and the iterator covers the whole
        // list in the order the caller supplied.
        ListIterator<Long> it = faultTimerList.listIterator();

        int newScatterCount =
                CommonAlgorithm.getScatterCount(faultTimerList.get(0), it, scatterRule.getStep());
        return checkLogic(newScatterCount, scatterRule.getThreshold(), scatterRule.getLogic());
    }

    private boolean checkTimeRule(TimeRule timeRule) {
        return checkLogic(getFaultTimes(timeRule.getBegin(), timeRule.getEnd()), timeRule.getThreshold(),
                timeRule.getLogic());
    }

    /**
     * Example: count 3, threshold 2, "ge" gives true. An unrecognised operator gives false, so
     * such a rule never passes and, under "not", always fires.
     */
    private boolean checkLogic(int faultTimes, int thresHold, String logic) {
        switch (logic) {
            case LE:
                return faultTimes <= thresHold;
            case GE:
                return faultTimes >= thresHold;
            case EQ:
                return faultTimes == thresHold;
            case NE:
                return faultTimes != thresHold;
            case LT:
                return faultTimes < thresHold;
            case GT:
                return faultTimes > thresHold;
            default:
                break;
        }
        return false;
    }

    private void clear() {
        // Resets counts to 0 so an earlier call's timestamps are not added to this one's.
        if (mTimeRangeList == null) {
            return;
        }
        for (TimeRange r : mTimeRangeList) {
            r.resetCounts();
        }
    }
}
