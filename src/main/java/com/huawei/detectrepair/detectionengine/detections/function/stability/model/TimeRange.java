/*
 * Counts how many timestamps fall in an age window measured in days before now. RulesCheck resets
 * the count, feeds in each timestamp and then reads the total.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

/**
 * 时间范围
 */
public class TimeRange {
    private int mBeginTime;

    private int mEndTime;

    private int mCount;

    /**
     * Constructor
     *
     * @param begTime beginTime
     * @param edTime endTime
     */
    public TimeRange(int begTime, int edTime) {
        mBeginTime = begTime;
        mEndTime = edTime;
        mCount = 0;
    }

    public int getBeginTime() {
        return mBeginTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * set day duration
     *
     * @param millionSeconds millionSeconds
     */
    public void setDayDuration(long millionSeconds) {
        // Age is measured against the clock at call time, so the same timestamp can land in a
        // different window on a later call; future timestamps give negative ages.
        long diffMillionSeconds = System.currentTimeMillis() - millionSeconds;

        double diffDay = diffMillionSeconds / (60 * 60 * 1000 * 24.0);

        // The window is (begin, end]: a timestamp 36 hours old is 1.5 days, so it counts in (1, 3]
        // but not in (0, 1].
        if ((diffDay > mBeginTime) && (diffDay <= mEndTime)) {
            mCount++;
        }
    }

    public void resetCounts() {
        mCount = 0;
    }
}
