/*
 * Decides whether a stability fault should be uploaded by scoring its occurrence timestamps
 * against configured rules. runHungWeightResult looks up the FaultToleranceData for the record's
 * event type and passes either each ANR app group or the record's single time list through
 * toleranceRatingAlgorithm. It then stores the upload flag, suggestion id and attribute on the
 * record, while the scoring stores the score and count. Scoring first checks how recent the last
 * fault is, then the scatter rules that set the record's continuity flag, and only then computes
 * weighted rates with getHungWeight.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.CommonAlgorithm;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.DecisionRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultToleranceData;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RuleDataUtils;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.ScatterRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRange;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.TimeRule;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Anr/SysCrash/VM崩溃等稳定性解决能力算法
 *
 */
public class FaultToleranceRatingAlgorithm {
    private static final String TAG = "FaultToleranceRatingAlgorithm";

    /**
     * Operator names read from rule data; a name that is not listed makes checkLogic return false.
     */
    private static final String GT = "gt";
    private static final String GE = "ge";
    private static final String LT = "lt";
    private static final String LE = "le";
    private static final String EQ = "eq";
    private static final String NE = "ne";
    private static final int SCALE_ROUND = 2;
    /**
     * Offset from the end of the list to the second-to-last timestamp.
     */
    private static final int LAST_SECOND_INDEX = 2;

    /**
     * Value written back to the record's attribute: "0" becomes "1", and any other value passes
     * through unchanged.
     */
    private String mAttribute;
    /**
     * built-in #TimeRange List
     */
    private List<TimeRange> mTimeRangeList;

    /**
     * 构造函数
     */
    public FaultToleranceRatingAlgorithm() {
        this(Collections.emptyList());
    }

    /**
     * 构造函数
     *
     * @param timeRangeList List<TimeRange>
     */
    public FaultToleranceRatingAlgorithm(List<TimeRange> timeRangeList) {
        mTimeRangeList = timeRangeList;
    }

    /**
     * 按逻辑符比较源数据与阈值
     *
     * @param logicSource 参与逻辑判断的源数据
     * @param thresHold 参与逻辑判断的阈值数据
     * @param checkLogic 参与判断的逻辑符
     * @return 对应的逻辑符的判断结果
     */
    private boolean checkLogic(double logicSource, int thresHold, String checkLogic) {
        boolean checkResult = false;

        switch (checkLogic) {
            case GT:
                checkResult = logicSource > thresHold;
                break;
            case GE:
                checkResult = logicSource >= thresHold;
                break;
            case LT:
                checkResult = logicSource < thresHold;
                break;
            case LE:
                checkResult = logicSource <= thresHold;
                break;
            case EQ:
                checkResult = logicSource == thresHold;
                break;
            case NE:
                checkResult = logicSource != thresHold;
                break;
            default:
                return checkResult;
        }
        return checkResult;
    }

    /**
     * 容忍度判定
     *
     * @param faultToleranceData FaultToleranceData
     * @param faultRecord FaultRecord
     * @param timeList List<Long>
     * @param ruleDataUtils RuleDataUtils
     * @return 稳定性事件是否需要上传
     */
    private boolean toleranceRatingAlgorithm(FaultToleranceData faultToleranceData,
        FaultRecord faultRecord, List<Long> timeList, RuleDataUtils ruleDataUtils) {
        // A null or empty list, or no rule data for this event type, means no upload.
        if (NullUtil.isNull(timeList) || faultToleranceData == null) {
            Log.e(TAG, "fault not occurrence");
            return false;
        }
        // Ranges are filled before sorting, so they see the timestamps in their original order.
        initFaultTimeRange(timeList);
        // Sorts in place, reordering the caller's list; everything below needs index 0 to be the
        // earliest fault and the last index the latest.
        Collections.sort(timeList);
        int occurrenceDays = faultToleranceData.getTimeRuleEndtime();
        boolean isPassTime = checkTimeRule(timeList, occurrenceDays,
                ruleDataUtils.getDecisionRule());
        if (!isPassTime) {
            return false;
        }
        // Sets the record's continuity flag; the weight scoring below runs only when the flag is
        // true.
        checkDecisionRule(ruleDataUtils.getDecisionRule(), timeList, faultRecord);
        // *****最小使用时长规则判定*****

        if (faultRecord.isContinuity()) {
            // 阈值
            int thresholdTime = faultToleranceData.getUnusedTimeThreshold();
            // 最早故障点至今的时长
            long nowTime = System.currentTimeMillis() - timeList.get(0);
            Log.i(TAG, " thresholdTime: " + thresholdTime + " defaultTime: " + occurrenceDays);
            // 逻辑符
            String logic = faultToleranceData.getUnusedTimeLogic();
            // Start of the rule window, occurrenceDays before now; with 7 days, only faults newer
            // than now minus 604,800,000 ms are counted.
            long defaultTimeStamp = System.currentTimeMillis()
                    - occurrenceDays * 1000L * 60L * 60L * 24L;
            int occurrenceCount = 0;
            for (Long time : timeList) {
                if (time > defaultTimeStamp) {
                    occurrenceCount++;
                }
            }
            long endTime = timeList.get(timeList.size() - 1);
            // The first score uses the faults inside the window, spread over the span from the
            // window start to the latest fault.
            long timeOut = endTime - defaultTimeStamp;
            int baseTime = faultToleranceData.getBaseTime();
            double firstResult = getHungWeight(baseTime, occurrenceCount, timeOut);
            // If the first score passes, it is stored with the total fault count, not the windowed
            // count, and the result is upload.
            if (checkLogic(firstResult, thresholdTime, logic)) {
                Log.i(TAG, "firstResult: " + firstResult + " logic: " + logic);
                faultRecord.setResult(firstResult);
                faultRecord.setCount(timeList.size());
                return true;
            }
            // The second score uses all faults over the span from the earliest fault to now; it is
            // stored on the record even if it fails.
            double secondResult = getHungWeight(baseTime, timeList.size(), nowTime);
            Log.i(TAG, "secondResult: " + secondResult + " logic: " + logic);
            faultRecord.setResult(secondResult);
            if (checkLogic(secondResult, thresholdTime, logic)) {
                faultRecord.setCount(timeList.size());
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 判定结果
     *
     * @param ruleDataUtils 校验规则数据布局
     * @param faultRecord 故障记录信息
     * @param suggestionId 记录所有相关套餐信息的集合
     */
    public void runHungWeightResult(RuleDataUtils ruleDataUtils, FaultRecord faultRecord,
            List<String> suggestionId) {
        if (NullUtil.isNull(faultRecord) || NullUtil.isNull(ruleDataUtils)) {
            Log.e(TAG, "faultRecord /ruleDataUtils is null or empty");
            return;
        }
        boolean needUploadFlag = false;
        FaultToleranceData faultToleranceData =
                ruleDataUtils.getFaultCheckRule(faultRecord.getEventType()).orElse(null);
        List<Long> timeList;
        if (faultRecord.isAnr()) {
            Log.i(TAG, "isAnr");
            Map<String, FaultRecord.AnrFaultInfo> anrFaultRecordMap = faultRecord.getAnrFaultRecordMap();
            // Each ANR app group is scored on its own and the first passing group decides; the
            // record's score and count come from the last group evaluated.
            for (Map.Entry<String, FaultRecord.AnrFaultInfo> entry : anrFaultRecordMap.entrySet()) {
                timeList = entry.getValue().getTimeList();
                needUploadFlag = toleranceRatingAlgorithm(faultToleranceData, faultRecord, timeList,
                    ruleDataUtils);
                if (needUploadFlag) {
                    break;
                }
            }
            // The groups are cleared after scoring so they are not carried into the next
            // evaluation of this record.
            anrFaultRecordMap.clear();
        } else {
            timeList = faultRecord.getTimeList();
            needUploadFlag = toleranceRatingAlgorithm(faultToleranceData, faultRecord, timeList,
                ruleDataUtils);
        }
        Log.i(TAG, "fault upload: " + needUploadFlag);
        // Only the first suggestion id is kept.
        if (!NullUtil.isNull(suggestionId)) {
            faultRecord.setSuggestionId(suggestionId.get(0));
        }
        // The record's attribute must be non-null here, because setAttribute calls equals on it.
        setAttribute(faultRecord.getAttribute());
        faultRecord.setAttribute(mAttribute);
        faultRecord.setUpload(needUploadFlag);
    }

    /**
     * 计算结果，并根据时间粒度计算
     *
     * @param dataValue 基准时间
     * @param parameter 故障次数
     * @param timeOut 故障统计时长(毫秒)
     * @return 结果
     */
    public double getHungWeight(int dataValue, int parameter, long timeOut) {
        if (timeOut == 0) {
            Log.e(TAG, "fault duration is 0");
            return 0;
        }
        // Example: dataValue 1, parameter 3 and timeOut 5,400,000 ms give 1.50 hours, rounded up
        // to 2; then 2160 / 120 = 18.00, and 18.00 × 60 = 1080.
        double time = Math.ceil(getHours(timeOut));
        double result = 0;
        if (time == 0) {
            // When the hours round up to 0, the divisor is 60 alone.
            result = BigDecimalUtils.divideBigDecimal(
                    dataValue * parameter * 720, 60.0, SCALE_ROUND);
        } else {
            result = BigDecimalUtils.divideBigDecimal(
                    dataValue * parameter * 720, time * 60.0, SCALE_ROUND);
        }
        // Multiplying by 60 undoes the 60 in the divisor up to rounding, giving about dataValue ×
        // parameter × 720 / hours.
        return result * 60.0;
    }

    /**
     * 小时统计每小时故障的间隔(小时)
     *
     * @param timeOut 故障间隔
     * @return (小时)
     */
    private static double getHours(long timeOut) {
        // Converts milliseconds to hours at two decimals, e.g. 5,400,000 ms becomes 1.50.
        return BigDecimalUtils.divideBigDecimal(timeOut, 3.6E06, SCALE_ROUND);
    }

    /**
     * 设置最终上传包attribute值
     *
     * @param mmsAttribute 服务器读取点击行为标签
     */
    private void setAttribute(String mmsAttribute) {
        if (mmsAttribute.equals("0")) {
            mAttribute = "1";
        } else {
            mAttribute = mmsAttribute;
        }
    }

    /**
     * 错误套餐事件处理 时间规则
     *
     * @param timeList 需要参与时间处理的时间戳List
     * @param ruleDay 对应的套餐中的需要的时间天数
     * @param decisionRule 对应的套餐中的需要检查的策略Pojo类
     * @return 对应套餐逻辑符判定结果
     */
    private boolean checkTimeRule(List<Long> timeList, int ruleDay, DecisionRule decisionRule) {
        List<TimeRule> timeRuleList = decisionRule.getTimeRuleList();
        // Only the first TimeRule is used, so the list must not be empty.
        TimeRule timeRule = timeRuleList.get(0);

        long recentTimestamp = timeList.get(timeList.size() - 1);

        int dayDiff = getDayDiff(System.currentTimeMillis(), recentTimestamp);
        // The rule's day count is the left operand and the day difference the right: ruleDay 7
        // with "ge" and a last fault 2.3 days ago, rounded up to 3, passes.
        return checkLogic(ruleDay, dayDiff, timeRule.getLogic());
    }

    private int getDayDiff(long startTime, long endTime) {
        double dayDiff = DateUtil.getDayDiff(startTime, endTime);
        return (int) Math.ceil(dayDiff);
    }

    /**
     * 错误套餐事件处理 逻辑规则
     *
     * @param decisionRule 对应的套餐中的需要检查的策略Pojo类
     * @param timeList 需要参与时间处理的时间戳List
     * @param faultRecord 故障记录信息
     */
    private void checkDecisionRule(DecisionRule decisionRule, List<Long> timeList,
        FaultRecord faultRecord) {
        boolean decisionCheckResult = false;
        List<ScatterRule> scatterRuleList = decisionRule.getScatterRuleList();
        // With no scatter rules the record counts as continuous.
        if (scatterRuleList.isEmpty()) {
            faultRecord.setContinuity(true);
            return;
        }
        Log.i(TAG, "timeRule check ok, goto check scatterRule");
        // 需要命中全部判定规则
        for (ScatterRule scatterRule : scatterRuleList) {
            if (checkScatterRule(scatterRule, timeList)) {
                decisionCheckResult = true;
            } else {
                decisionCheckResult = false;
                break;
            }
        }
        faultRecord.setContinuity(decisionCheckResult);
    }

    private boolean checkScatterRule(ScatterRule scatterRule, List<Long> timeList) {
        int step = 0;
        int count;
        if (timeList.size() > 1) {
            // n-(n-1)
            step = scatterRule
                    .getHungSteps(getHours(timeList.get(timeList.size() - 1) - timeList.get(timeList.size() -
                            LAST_SECOND_INDEX)));
        } else if (timeList.size() == 1) {
            // A single fault uses the milliseconds elapsed since it as the step, cast to int.
            step = (int) (System.currentTimeMillis() - timeList.get(0));
        } else {
            return false;
        }
        count = CommonAlgorithm.getContinuityScatterCount(timeList.get(0), timeList, step);
        Log.i(TAG, "count: " + count + "  step: " + step);
        // The count that CommonAlgorithm derives from the earliest fault and the step is compared
        // against the rule's threshold.
        return checkLogic(count, scatterRule.getThreshold(), scatterRule.getLogic());
    }

    /**
     * The no-argument constructor gives an empty range list, so there is nothing to count.
     */
    private void initFaultTimeRange(List<Long> timeList) {
        clear();
        for (Long time : timeList) {
            for (TimeRange timeRange : mTimeRangeList) {
                timeRange.setDayDuration(time);
            }
        }
    }
    /**
     * Resets every range's counts so each evaluated list, including each ANR group, starts
     * counting from zero.
     */
    private void clear() {
        for (TimeRange timeRange : mTimeRangeList) {
            timeRange.resetCounts();
        }
    }
}
