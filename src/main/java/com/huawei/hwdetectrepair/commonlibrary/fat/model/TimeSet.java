package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * A time window of an alarm rule: its period in days and the alarm count that fires it.
 */
public class TimeSet {
    private int mThreshold;
    private int mPeriod;
    private DateUtil.TimeType mTimeType;

    public int getThreshold() {
        return mThreshold;
    }

    public void setThreshold(int threshold) {
        mThreshold = threshold;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public DateUtil.TimeType getTimeType() {
        return mTimeType;
    }

    public void setTimeType(DateUtil.TimeType timeType) {
        mTimeType = timeType;
    }

    /**
     * A window is usable with a positive threshold and period.
     */
    public boolean checkUseful() {
        // Zero or negative values, including the int defaults, make the window unusable; threshold
        // 3 with period 0 gives false.
        return mThreshold > 0 && mPeriod > 0;
    }
}
