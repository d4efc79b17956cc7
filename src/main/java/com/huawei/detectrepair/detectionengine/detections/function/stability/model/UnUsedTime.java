/*
 * Plain holder of a threshold, a high threshold, a logic string and a base time; nothing in it
 * interprets or compares them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 未使用的时间
 */
public class UnUsedTime {
    private static final String TAG = "UnUsedTime";

    private static final int DEFAULT_VALUE = 0;

    private int mThreshold;

    private int mHighThreshold;

    private String mLogic;

    private int mBaseTime;

    public void setThreshold(String threshold) {
        // Unlike ScatterRule and TimeRule, a parse failure here resets the value to 0 instead of
        // keeping the earlier one.
        try {
            mThreshold = Integer.parseInt(threshold);
        } catch (NumberFormatException e) {
            mThreshold = DEFAULT_VALUE;
            Log.e(TAG, "NumberFormatException");
        }
    }

    public void setLogic(String logic) {
        mLogic = logic;
    }

    /**
     * The base time is stored as given, with no parsing or range check.
     */
    public void setBaseTime(int baseTime) {
        mBaseTime = baseTime;
    }

    public void setHighThreshold(String highThreshold) {
        // Same rule as setThreshold: text that is not a number sets the high threshold to 0.
        try {
            mHighThreshold = Integer.parseInt(highThreshold);
        } catch (NumberFormatException e) {
            mHighThreshold = DEFAULT_VALUE;
            Log.e(TAG, "NumberFormatException");
        }
    }

    public int getThreshold() {
        return mThreshold;
    }

    public String getLogic() {
        return mLogic;
    }

    public int getBaseTime() {
        return mBaseTime;
    }

    public int getHighThreshold() {
        return mHighThreshold;
    }
}
