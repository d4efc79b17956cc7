/*
 * Describes one time condition for RulesCheck: a day window whose begin and end must equal a
 * configured TimeRange's bounds, a threshold, and an operator string such as "ge".
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 时间规则
 */
public class TimeRule {
    private static final String TAG = TimeRule.class.getSimpleName();

    private int mBegin;

    private int mEnd;

    private int mThreshold;

    private String mLogic;

    /**
     * set duration
     *
     * @param begin startTime
     * @param end endTime
     */
    public void setDuration(int begin, int end) {
        // Nothing checks begin against end here; RulesCheck matches both exactly against a
        // TimeRange.
        mBegin = begin;
        mEnd = end;
    }

    /**
     * set threshold
     *
     * @param val threshold
     */
    public void setThreshold(String val) {
        // On a parse failure the earlier threshold stays, which is 0 if none was ever set.
        try {
            mThreshold = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * set Logic
     *
     * @param logic logic
     */
    public void setLogic(String logic) {
        mLogic = logic;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public String getLogic() {
        return mLogic;
    }

    public int getBegin() {
        return mBegin;
    }

    public int getEnd() {
        return mEnd;
    }
}
