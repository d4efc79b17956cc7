/*
 * A plain holder for the jank report, with scalar counts and ratios plus nested statistics per app
 * and per day and hour. HandleJankInfo sets the access flag, the start counts, the threshold,
 * three of the ratios and the top-app list, and the other fields stay at their defaults until
 * their setters are called. Every collection starts empty, and its getter returns the live object,
 * so callers add to it directly, while each setter replaces the reference.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performance (jank) history: app starts, jank and game frames from the jank database, the share
 * of jank events with each system cause, and the start-app threshold of this device.
 */
public class JankInfo {
    /**
     * Defaults to false. HandleJankInfo copies it from ObtainJank first, yet still fills the
     * counts when it is false.
     */
    private boolean mJankDbAccessible;
    /**
     * The sum of section totals over START_APP records, next to the sum of abnormal sections in
     * the field below. For example, records with totals 10 and 5 and abnormal counts 1 and 2 give
     * 15 and 3.
     */
    private int mStartAppCount;
    private int mStartAppAbnormalCount;
    /**
     * Copied from HandleJankThreshold; nothing in this class compares it with the start counts.
     */
    private double mThresholdStartAppRatio;
    /**
     * The share of jank events whose limitFrequency is above zero; for example, 2 of 8 events
     * gives 0.25. It stays 0.0 for an empty event list, because HandleJankInfo returns before
     * dividing.
     */
    private double mLimitFreqAllRatio;
    /**
     * The critical and minor splits of limit frequency, and all the low-storage and
     * low-work-resource ratios, are not written by HandleJankInfo and stay 0.0 until their setters
     * are called.
     */
    private double mLimitFreqCriticalRatio;
    private double mLimitFreqMinorRatio;
    private double mLowFreeStorageAllRatio;
    private double mLowFreeStorageCriticalRatio;
    private double mLowFreeStorageMinorRatio;
    private double mLowWorkResourceAllRatio;
    private double mLowWorkResourceCriticalRatio;
    private double mLowWorkResourceMinorRatio;
    /**
     * The share of events whose perfBugSettings is above zero, computed the same way as the
     * limit-frequency share.
     */
    private double mPerfBugSettingsRatio;
    /**
     * The share of events whose systemTempH is above zero, set through setSystemHallRatio.
     */
    private double mSystemHallRatio;
    /**
     * HandleJankInfo fills this with at most three package names, the one with the most jank
     * first. Counts are summed per package, with each event counted as at least 1, so counts 0, 4
     * and 2 for one app add up to 1 + 4 + 2 = 7. Ties come out in no fixed order because they come
     * from a HashMap, and a second run adds names without clearing the list.
     */
    private List<String> mTop3AppList = new ArrayList<>();
    /**
     * Statistics per app for starts, jank frames and game frames, each list empty until filled.
     */
    private List<AppStatistic> mStartAppList = new ArrayList<>();
    private List<AppStatistic> mJankFrameAppList = new ArrayList<>();
    private List<AppStatistic> mGameFrameAppList = new ArrayList<>();
    /**
     * Each chart map is keyed by a day string, each day holds a map keyed by an hour string, and
     * each hour holds a map from app to count. All three charts share this shape.
     */
    private Map<String, StartAppChartByDay> mStartAppChartByDayMap = new HashMap<>();
    private Map<String, JankFrameChartByDay> mJankFrameChartByDayMap = new HashMap<>();
    private Map<String, GameFrameChartByDay> mGameFrameChartByDayMap = new HashMap<>();

    public boolean isJankDbAccessible() {
        return mJankDbAccessible;
    }

    public void setJankDbAccessible(boolean value) {
        mJankDbAccessible = value;
    }

    public int getStartAppCount() {
        return mStartAppCount;
    }

    public void setStartAppCount(int value) {
        mStartAppCount = value;
    }

    public int getStartAppAbnormalCount() {
        return mStartAppAbnormalCount;
    }

    public void setStartAppAbnormalCount(int value) {
        mStartAppAbnormalCount = value;
    }

    public double getThresholdStartAppRatio() {
        return mThresholdStartAppRatio;
    }

    public void setThresholdStartAppRatio(double value) {
        mThresholdStartAppRatio = value;
    }

    public double getLimitFreqAllRatio() {
        return mLimitFreqAllRatio;
    }

    public void setLimitFreqAllRatio(double value) {
        mLimitFreqAllRatio = value;
    }

    public double getLimitFreqCriticalRatio() {
        return mLimitFreqCriticalRatio;
    }

    public void setLimitFreqCriticalRatio(double value) {
        mLimitFreqCriticalRatio = value;
    }

    public double getLimitFreqMinorRatio() {
        return mLimitFreqMinorRatio;
    }

    public void setLimitFreqMinorRatio(double value) {
        mLimitFreqMinorRatio = value;
    }

    public double getLowFreeStorageAllRatio() {
        return mLowFreeStorageAllRatio;
    }

    public void setLowFreeStorageAllRatio(double value) {
        mLowFreeStorageAllRatio = value;
    }

    public double getLowFreeStorageCriticalRatio() {
        return mLowFreeStorageCriticalRatio;
    }

    public void setLowFreeStorageCriticalRatio(double value) {
        mLowFreeStorageCriticalRatio = value;
    }

    public double getLowFreeStorageMinorRatio() {
        return mLowFreeStorageMinorRatio;
    }

    public void setLowFreeStorageMinorRatio(double value) {
        mLowFreeStorageMinorRatio = value;
    }

    public double getLowWorkResourceAllRatio() {
        return mLowWorkResourceAllRatio;
    }

    public void setLowWorkResourceAllRatio(double value) {
        mLowWorkResourceAllRatio = value;
    }

    public double getLowWorkResourceCriticalRatio() {
        return mLowWorkResourceCriticalRatio;
    }

    public void setLowWorkResourceCriticalRatio(double value) {
        mLowWorkResourceCriticalRatio = value;
    }

    public double getLowWorkResourceMinorRatio() {
        return mLowWorkResourceMinorRatio;
    }

    public void setLowWorkResourceMinorRatio(double value) {
        mLowWorkResourceMinorRatio = value;
    }

    public double getPerfBugSettingsRatio() {
        return mPerfBugSettingsRatio;
    }

    public void setPerfBugSettingsRatio(double value) {
        mPerfBugSettingsRatio = value;
    }

    public double getSystemHallRatio() {
        return mSystemHallRatio;
    }

    public void setSystemHallRatio(double value) {
        mSystemHallRatio = value;
    }

    public List<String> getTop3AppList() {
        return mTop3AppList;
    }

    public void setTop3AppList(List<String> value) {
        mTop3AppList = value;
    }

    public List<AppStatistic> getStartAppList() {
        return mStartAppList;
    }

    public void setStartAppList(List<AppStatistic> value) {
        mStartAppList = value;
    }

    public List<AppStatistic> getJankFrameAppList() {
        return mJankFrameAppList;
    }

    public void setJankFrameAppList(List<AppStatistic> value) {
        mJankFrameAppList = value;
    }

    public List<AppStatistic> getGameFrameAppList() {
        return mGameFrameAppList;
    }

    public void setGameFrameAppList(List<AppStatistic> value) {
        mGameFrameAppList = value;
    }

    public Map<String, StartAppChartByDay> getStartAppChartByDayMap() {
        return mStartAppChartByDayMap;
    }

    public void setStartAppChartByDayMap(Map<String, StartAppChartByDay> value) {
        mStartAppChartByDayMap = value;
    }

    public Map<String, JankFrameChartByDay> getJankFrameChartByDayMap() {
        return mJankFrameChartByDayMap;
    }

    public void setJankFrameChartByDayMap(Map<String, JankFrameChartByDay> value) {
        mJankFrameChartByDayMap = value;
    }

    public Map<String, GameFrameChartByDay> getGameFrameChartByDayMap() {
        return mGameFrameChartByDayMap;
    }

    public void setGameFrameChartByDayMap(Map<String, GameFrameChartByDay> value) {
        mGameFrameChartByDayMap = value;
    }

    /**
     * One app's starts or jank frames: how many, their total time, and the worst one.
     */
    public static class AppStatistic {
        private String mAppName;
        /**
         * No field here is derived from another: nothing checks the total against the count, or
         * keeps mMaxStartTime at or below mStartTimeTotal.
         */
        private long mStartNumberCount;
        private long mStartTimeTotal;
        private long mMaxStartTime;
        /**
         * Kept as given, with no format check.
         */
        private String mMaxOccurTime;

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String value) {
            mAppName = value;
        }

        public long getStartNumberCount() {
            return mStartNumberCount;
        }

        public void setStartNumberCount(long value) {
            mStartNumberCount = value;
        }

        public long getStartTimeTotal() {
            return mStartTimeTotal;
        }

        public void setStartTimeTotal(long value) {
            mStartTimeTotal = value;
        }

        public long getMaxStartTime() {
            return mMaxStartTime;
        }

        public void setMaxStartTime(long value) {
            mMaxStartTime = value;
        }

        public String getMaxOccurTime() {
            return mMaxOccurTime;
        }

        public void setMaxOccurTime(String value) {
            mMaxOccurTime = value;
        }
    }

    /**
     * The app starts of one day, and per hour.
     */
    public static class StartAppChartByDay {
        /**
         * The day count is stored apart from the hour map, and setStartAppCount does not sum the
         * hours, so callers must keep the two in step.
         */
        private int mStartAppCount;
        private Map<String, StartAppChartByHour> mStartAppChartByHourMap = new HashMap<>();

        public int getStartAppCount() {
            return mStartAppCount;
        }

        public void setStartAppCount(int value) {
            mStartAppCount = value;
        }

        public Map<String, StartAppChartByHour> getStartAppChartByHourMap() {
            return mStartAppChartByHourMap;
        }

        public void setStartAppChartByHourMap(Map<String, StartAppChartByHour> value) {
            mStartAppChartByHourMap = value;
        }
    }

    /**
     * The app starts of one hour, and per app.
     */
    public static class StartAppChartByHour {
        private int mStartAppCount;
        /**
         * A plain HashMap from app to count, with no size limit and no order kept here.
         */
        private Map<String, Integer> mTopAppsMap = new HashMap<>();

        public int getStartAppCount() {
            return mStartAppCount;
        }

        public void setStartAppCount(int value) {
            mStartAppCount = value;
        }

        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }

        public void setTopAppsMap(Map<String, Integer> value) {
            mTopAppsMap = value;
        }
    }

    /**
     * The jank frames of one day, and per hour.
     */
    public static class JankFrameChartByDay {
        /**
         * As with starts, the day count of jank frames is set on its own and is not summed from
         * the hour map.
         */
        private int mJankFrameCount;
        private Map<String, JankFrameChartByHour> mJankFrameChartByHourMap = new HashMap<>();

        public int getJankFrameCount() {
            return mJankFrameCount;
        }

        public void setJankFrameCount(int value) {
            mJankFrameCount = value;
        }

        public Map<String, JankFrameChartByHour> getJankFrameChartByHourMap() {
            return mJankFrameChartByHourMap;
        }

        public void setJankFrameChartByHourMap(Map<String, JankFrameChartByHour> value) {
            mJankFrameChartByHourMap = value;
        }
    }

    /**
     * The jank frames of one hour, and per app.
     */
    public static class JankFrameChartByHour {
        private int mJankFrameCount;
        /**
         * Same shape as the hour map for starts: app to count, with no order kept.
         */
        private Map<String, Integer> mTopAppsMap = new HashMap<>();

        public int getJankFrameCount() {
            return mJankFrameCount;
        }

        public void setJankFrameCount(int value) {
            mJankFrameCount = value;
        }

        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }

        public void setTopAppsMap(Map<String, Integer> value) {
            mTopAppsMap = value;
        }
    }

    /**
     * The game frame drops of one day, and per hour.
     */
    public static class GameFrameChartByDay {
        /**
         * The day count of game frames, set on its own like the other day counts.
         */
        private int mGameFrameCount;
        private Map<String, GameFrameChartByHour> mGameFrameChartByHourMap = new HashMap<>();

        public int getGameFrameCount() {
            return mGameFrameCount;
        }

        public void setGameFrameCount(int value) {
            mGameFrameCount = value;
        }

        public Map<String, GameFrameChartByHour> getGameFrameChartByHourMap() {
            return mGameFrameChartByHourMap;
        }

        public void setGameFrameChartByHourMap(Map<String, GameFrameChartByHour> value) {
            mGameFrameChartByHourMap = value;
        }
    }

    /**
     * The game frame drops of one hour, and per app.
     */
    public static class GameFrameChartByHour {
        private int mGameFrameCount;
        /**
         * getTopAppsMap returns this live map, and setTopAppsMap replaces it, so a reference taken
         * before that call no longer reflects this object.
         */
        private Map<String, Integer> mTopAppsMap = new HashMap<>();

        public int getGameFrameCount() {
            return mGameFrameCount;
        }

        public void setGameFrameCount(int value) {
            mGameFrameCount = value;
        }

        public Map<String, Integer> getTopAppsMap() {
            return mTopAppsMap;
        }

        public void setTopAppsMap(Map<String, Integer> value) {
            mTopAppsMap = value;
        }
    }
}
