/*
 * Scores one fault record from its timestamps and the device's latest update and reset times.
 * initWeightAlgorithm must run first: it clears the per-record state, sorts the timestamps, counts
 * them, derives a fault density from the earliest one, and picks a fault level and level weight
 * through RulesCheck, writing the level back to the record. runWeightResult then reads that state,
 * adjusts the attribute, and stores weight × density × level weight × attribute on the record
 * along with the repaired flag and advice. Each instance holds state for one record at a time, so
 * the two calls for a record must not be interleaved with another record's.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.stability.model.CommonAlgorithm;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultConfig;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.FaultLevelRule;
import com.huawei.detectrepair.detectionengine.detections.function.stability.model.RulesCheck;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * weight algorithm class
 */
public class WeightAlgorithm {
    private static final String TAG = "weightAlgorithm";

    /**
     * Supplies the day differences used for staleness checks and the final weight product.
     */
    private CommonAlgorithm mComAlgorithm = new CommonAlgorithm();
    /**
     * Update and reset times in milliseconds; both being 0 switches density and level to a
     * fixed-window branch that ignores them.
     */
    private long mUpdateTime;
    private long mResetTime;
    /**
     * Per-record state written by initWeightAlgorithm and read by runWeightResult; clear() resets
     * all of it except mAttribute, which runWeightResult sets anew each time.
     */
    private int mFaultLevel;
    private double mLevelWeight;
    private double mFaultDensity;
    private int mFaultCount;
    private String mAttribute;
    private boolean mIsRepairedFlag;

    public WeightAlgorithm(long updateTime, long resetTime) {
        mUpdateTime = updateTime;
        mResetTime = resetTime;
    }

    /**
     * init weight algorithm result
     *
     * @param faultRecord fault data
     * @param rulesCheck  rule check
     */
    public void initWeightAlgorithm(FaultRecord faultRecord, RulesCheck rulesCheck) {
        if (faultRecord == null || rulesCheck == null) {
            Log.e(TAG, "faultRecord /rulesCheck is null or empty");
            return;
        }
        // Clearing before the empty-list check means a record without timestamps keeps level,
        // density, count and repaired flag at zero rather than the previous record's values.
        clear();
        List<Long> timeStampList = faultRecord.getTimeList();
        if (timeStampList == null || timeStampList.isEmpty()) {
            Log.e(TAG, "no fault match, timeStampList is null or empty");
            return;
        }

        // sorting is required, the first timeStamp is used to calculate fault density
        Collections.sort(timeStampList);

        // Must be set before getFaultDensity, which multiplies by this count.
        mFaultCount = timeStampList.size();

        mFaultDensity = getFaultDensity(timeStampList.get(0));

        // get fault-level
        mFaultLevel = getFaultLevel(timeStampList, rulesCheck, faultRecord);
        // The record's fault type is overwritten even when the level comes back as 0.
        faultRecord.setFaultType(mFaultLevel);
    }

    /**
     * run weight result and set relate data
     *
     * @param faultRecord fault data
     * @param advice      advice id
     */
    public void runWeightResult(FaultRecord faultRecord, List<String> advice) {
        if (faultRecord == null || advice == null) {
            Log.e(TAG, "faultRecord /adviceId is null or empty");
            return;
        }

        // setAttribute reads mFaultLevel, so this depends on initWeightAlgorithm having run for
        // the same record.
        setAttribute(faultRecord.getAttribute());

        try {
            // Example: weight 2.0, density 100, level weight 0.5, attribute "1" gives 100.0;
            // attribute "-1" makes it negative and "0" makes it 0. A null or non-numeric attribute
            // throws here, and then none of the record's fields below are set.
            double result = mComAlgorithm.getWeightProduct(
                    faultRecord.getWeight(),
                    mFaultDensity,
                    mLevelWeight,
                    Integer.parseInt(mAttribute));

            faultRecord.setAttribute(mAttribute);
            faultRecord.setResult(result);
            faultRecord.setRepairedFlag(mIsRepairedFlag);
            faultRecord.setSuggestionId(advice);
            Log.i(TAG, "EventID:" + faultRecord.getEventId() + " , FaultID:" + faultRecord.getFaultId()
                    + " ,faultLevel:" + faultRecord.getFaultType()
                    + " ,mAttribute: " + mAttribute
                    + " , faultTimes:" + faultRecord.getCount()
                    + " ,result: " + result);
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    public String getAttribute() {
        return mAttribute;
    }

    public void setAttribute(String mAttribute) {

        // The parameter shadows the field, so both checks use the argument; an unsure "0"
        // attribute becomes software "1" only when the level is 0.
        if ((!TextUtils.isEmpty(mAttribute)) && (mAttribute.equals(FaultConfig.UNSURE)) && mFaultLevel == 0) {
            this.mAttribute = FaultConfig.SOFTWARE;
        } else {
            this.mAttribute = mAttribute;
        }
    }

    /**
     * Returns 0 and leaves mLevelWeight at 0 when the faults are stale, already covered by an
     * update or reset, or match no rule; otherwise level and weight come from the matched rule.
     */
    private int getFaultLevel(List<Long> timeStampList, RulesCheck rulesCheck, FaultRecord faultRecord) {
        Optional<FaultLevelRule> currentFaultLevelRule;

        // get final fault time-stamp
        long finalFaultTime = timeStampList.get(timeStampList.size() - 1);

        // if no update-time and no reset-time, faults older than 180 days are ignored
        if (mUpdateTime == 0L && mResetTime == 0L) {
            // Example: with no update or reset, a latest fault 200 days ago exceeds 180 and yields
            // level 0.
            if (mComAlgorithm.getCurrentDayDiff(finalFaultTime) > FaultConfig.SIX_MONTH) {
                return 0;
            }
        } else {
            // first judge whether it is a hardware error, if the phone is restored to factory settings,
            // the hardware error will not be repaired
            if (faultRecord.isHardwareFault()) {
                Log.i(TAG, "hardware fault,can't be recovering by reset or update");
            } else {
                // get latest update or reset timeStamp
                long latestUpdateTime = (mUpdateTime > mResetTime) ? mUpdateTime : mResetTime;

                // Example: an update 100 days ago with the last fault before it marks the record
                // repaired at level 0; an update 10 days ago with the last fault before it gives
                // level 0 without the flag; a fault after the update falls through to the rules
                // check.
                if (mComAlgorithm.getCurrentDayDiff(latestUpdateTime) >= FaultConfig.THREE_MONTH
                        && finalFaultTime <= latestUpdateTime) {
                    // over three months
                    mIsRepairedFlag = true;
                    return 0;
                } else if (mComAlgorithm.getCurrentDayDiff(latestUpdateTime) < FaultConfig.THREE_MONTH
                        && finalFaultTime <= latestUpdateTime) {
                    // the last problem was before mUpdateTime. It is not included in the algorithm
                    return 0;
                } else {
                    Log.i(TAG, "nothing to do !");
                }
            }
        }

        // The rules check receives the whole sorted list, not just faults after the update.
        currentFaultLevelRule = rulesCheck.checkFaultLevelRule(timeStampList);
        FaultLevelRule faultLevelRule = currentFaultLevelRule.orElse(null);
        if (faultLevelRule == null) {
            Log.e(TAG, "No faultLevel match, rules check fail!");
            return 0;
        }
        mLevelWeight = faultLevelRule.getFaultLevelWeight();
        return faultLevelRule.getFaultLevel();
    }

    /**
     * Returns faults per thousand time units. With an update or reset, the window runs from the
     * earlier of the first fault and the latest update or reset until now, in hours (3,600,000 ms
     * each): 5 faults over 2.5 hours rounds up to 3, giving 5 × 1000 / 3 ≈ 1666.7. Without either,
     * 90 is the divisor: 5 × 1000 / 90 ≈ 55.6.
     */
    private double getFaultDensity(long firstTimeStamp) {
        double time;
        long currentTimeMillis = System.currentTimeMillis();
        // if no update time and no reset time, use a fixed time of 90
        if (mUpdateTime == 0L && mResetTime == 0L) {
            time = FaultConfig.THREE_MONTH;
        } else {
            long latestUpdateTime = (mUpdateTime > mResetTime) ? mUpdateTime : mResetTime;
            long validTimeStamp = (latestUpdateTime > firstTimeStamp) ? firstTimeStamp : latestUpdateTime;
            time = (currentTimeMillis - validTimeStamp) / (double) (FaultConfig.MINUTE * FaultConfig.MINUTE
                    * FaultConfig.MILLISECOND);
        }
        double resultTime = Math.ceil(time);
        double faultDensity = 0.0;
        // A window that rounds to 0 would divide by zero, so density stays 0.0.
        if (resultTime != 0) {
            faultDensity = mFaultCount * FaultConfig.THOUSAND_HOUR / resultTime;
        }
        return faultDensity;
    }

    public void setCount(int count) {
        mFaultCount = count;
    }

    private void clear() {
        mFaultLevel = 0;
        mLevelWeight = 0.0;
        mFaultDensity = 0.0;
        mFaultCount = 0;
        mIsRepairedFlag = false;
    }
}
