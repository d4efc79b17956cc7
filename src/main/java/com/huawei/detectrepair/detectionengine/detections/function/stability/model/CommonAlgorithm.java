package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.List;
import java.util.ListIterator;

/**
 * common algorithm class
 */
public class CommonAlgorithm {
    protected static final String TAG = "CommonAlgorithm";
    private static final int DEFAULT_DAY_DIFF = 3;
    private static final String LOG_IT_IS_NULL = "time iterator is null";


    public int getCurrentDayDiff(long timeStamp) {
        // Day difference between now and timeStamp, computed by DateUtil.
        return (int) DateUtil.getDayDiff(System.currentTimeMillis(), timeStamp);
    }

    /**
     * recursive algorithm for deduce fault times
     *
     * @param timeIterator timeStamp list iterator
     * @return fault deduce fault times
     */
    public int deduceTime(ListIterator<Long> timeIterator) {
        if (timeIterator == null) {
            Log.e(TAG, LOG_IT_IS_NULL);
            return 0;
        }

        int deduceTimeResult;
        // An empty iterator makes next() throw NoSuchElementException.
        long commonTimeStamp = timeIterator.next();
        while (timeIterator.hasNext()) {
            long nextTimeStamp = timeIterator.next();
            // A gap of more than 3 days from the anchor starts a new group. Stepping back makes
            // the recursive call use that timestamp as its anchor. Example: days 0, 1 and 5 give
            // 2.
            if (DateUtil.getDayDiff(commonTimeStamp, nextTimeStamp) > DEFAULT_DAY_DIFF) {
                if (timeIterator.hasPrevious()) {
                    timeIterator.previous();
                    // Recursion depth grows with the number of groups.
                    deduceTimeResult = deduceTime(timeIterator) + 1;
                    return deduceTimeResult;
                } else {
                    Log.i(TAG, "noting to do !");
                }
            }
        }
        return 1;
    }

    /**
     * count the groups of timestamps that are more than dayThreshold days apart
     *
     * @param commonTimeStamp common time
     * @param timeIterator    time stamp iterator
     * @param dayThreshold    day threshold
     * @return scatter count
     */
    public static int getScatterCount(Long commonTimeStamp, ListIterator<Long> timeIterator, int dayThreshold) {
        if (timeIterator == null) {
            Log.e(TAG, LOG_IT_IS_NULL);
            return 0;
        }

        while (timeIterator.hasNext()) {
            long nextTimeStamp = timeIterator.next();
            if (DateUtil.getDayDiff(nextTimeStamp, commonTimeStamp) > dayThreshold) {
                if (timeIterator.hasPrevious()) {
                    // previous() returns the timestamp just read, so it becomes the new anchor.
                    // The next loop reads it again with a difference of 0.
                    return getScatterCount(timeIterator.previous(), timeIterator, dayThreshold) + 1;
                } else {
                    Log.i(TAG, "noting to do !");
                }
            }
        }
        return 1;
    }

    /**
     * get continuity scatter count
     *
     * @param lastTimeStamp last timestamp
     * @param timeStatmpList timestamp list
     * @param spacing interval in hours
     * @return continuity scatter count
     */
    public static int getContinuityScatterCount(Long lastTimeStamp, List<Long> timeStatmpList, int spacing) {
        if (timeStatmpList == null) {
            Log.e(TAG, LOG_IT_IS_NULL);
            return 0;
        }
        int resultCount = 0;
        for (Long timeStamp : timeStatmpList) {
            // Counts each timestamp at least spacing hours after the last counted one. Example:
            // start 0h, list 0h, 5h, 12h, spacing 6 gives 1, plus 1 is 2.
            if (getHourDiff(timeStamp, lastTimeStamp) >= spacing) {
                resultCount++;
                lastTimeStamp = timeStamp;
            }
        }
        // The extra 1 counts the starting timestamp, so an empty list gives 1.
        return ++resultCount;
    }

    private static int getHourDiff(long nowTimeStamp, long lastTimeStamp) {
        // Integer division truncates, so 5h59m counts as 5.
        return (int) ((nowTimeStamp - lastTimeStamp) / (1000 * 60 * 60));
    }

    public double getWeightProduct(double weight, double faultDensity, double faultLevelWeight, int attribute) {
        // Any zero factor gives 0, and an attribute of -1 gives a negative result.
        return weight * faultDensity * faultLevelWeight * attribute;
    }
}
