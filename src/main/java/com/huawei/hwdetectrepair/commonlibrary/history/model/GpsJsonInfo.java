/*
 * A holder with the totals and support flag as plain fields and a live list of points that callers
 * add to. The nested point class keeps its date never null and cuts the month and day out of it by
 * fixed positions. Its ordering uses only the date, while its equality also compares the signal
 * value.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS use statistics: how often and on how many days it was used, the best signal (CN0) and the
 * signal per day.
 */
public class GpsJsonInfo {
    private boolean mIsSupport;
    private int mUseTotalTimes;
    private int mUseTotalDays;
    private int mMaxCn0;
    private List<GpsChartInfo> mChartInfoList = new ArrayList<>();

    public boolean isSupport() {
        return mIsSupport;
    }

    public void setSupport(boolean isSupport) {
        mIsSupport = isSupport;
    }

    public int getUseTotalTimes() {
        return mUseTotalTimes;
    }

    public void setUseTotalTimes(int useTotalTimes) {
        mUseTotalTimes = useTotalTimes;
    }

    public int getUseTotalDays() {
        return mUseTotalDays;
    }

    public void setUseTotalDays(int useTotalDays) {
        mUseTotalDays = useTotalDays;
    }

    public int getMaxCn0() {
        return mMaxCn0;
    }

    public void setMaxCn0(int maxCn0) {
        mMaxCn0 = maxCn0;
    }

    public List<GpsChartInfo> getChartInfoList() {
        return mChartInfoList;
    }

    public void setChartInfoList(List<GpsChartInfo> chartInfoList) {
        mChartInfoList = chartInfoList;
    }

    /**
     * The best signal of one day ("yyyy-MM-dd"); points sort by date.
     */
    public static class GpsChartInfo implements Comparable<GpsChartInfo> {
        private static final int MONTH_START = 5;
        private static final int MONTH_END = 7;
        private static final int DAY_START = 8;
        private static final int DAY_END = 10;

        /**
         * The date starts empty and setDate turns null into an empty string, so compareTo, equals
         * and hashCode need no null checks.
         */
        private String mDate = "";
        private int mMaxCn0;

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            mDate = date == null ? "" : date;
        }

        public int getMaxCn0() {
            return mMaxCn0;
        }

        public void setMaxCn0(int maxCn0) {
            mMaxCn0 = maxCn0;
        }

        /**
         * For the pattern "yyyy-MM-dd", characters 5 and 6 are MM and characters 8 and 9 are dd. A
         * string shorter than 7 characters gives an empty month, and one shorter than 10 gives an
         * empty day.
         */
        public String getMonth() {
            return mDate.length() >= MONTH_END ? mDate.substring(MONTH_START, MONTH_END) : "";
        }

        public String getDay() {
            return mDate.length() >= DAY_END ? mDate.substring(DAY_START, DAY_END) : "";
        }

        /**
         * A plain string comparison, which orders "yyyy-MM-dd" strings in time order because the
         * year comes first and every field is zero-padded.
         */
        @Override
        public int compareTo(GpsChartInfo other) {
            return mDate.compareTo(other.mDate);
        }

        /**
         * Two points with the same date but different maxCn0 compare as 0 here, yet equals still
         * tells them apart.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof GpsChartInfo && mDate.equals(((GpsChartInfo) obj).mDate)
                    && mMaxCn0 == ((GpsChartInfo) obj).mMaxCn0;
        }

        @Override
        public int hashCode() {
            // Combines the date hash and maxCn0 with the multiplier 31, using the same two fields
            // that equals compares, so equal points hash alike.
            return mDate.hashCode() * 31 + mMaxCn0;
        }
    }
}
