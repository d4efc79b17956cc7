/*
 * A plain holder of a capacity share as a double and a list of points, one per day. The list
 * starts empty, and the getter hands out the live list, so callers add to it directly, while
 * setChartInfoList replaces the reference.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery capacity history from hiview: the share of records below the capacity threshold and
 * the capacity per day.
 */
public class BatteryInfo {
    private double mFccPercent;
    private List<BatteryChartInfo> mChartInfoList = new ArrayList<>();

    public double getFccPercent() {
        return mFccPercent;
    }

    public void setFccPercent(double fccPercent) {
        mFccPercent = fccPercent;
    }

    public List<BatteryChartInfo> getChartInfoList() {
        return mChartInfoList;
    }

    public void setChartInfoList(List<BatteryChartInfo> chartInfoList) {
        mChartInfoList = chartInfoList;
    }

    /**
     * The capacity of one day.
     */
    public static class BatteryChartInfo {
        /**
         * Each field stays null or zero until set, the date is kept as given without parsing, and
         * nothing checks the range of the numbers.
         */
        private String mDate;
        private int mCyclesNum;
        private double mCapacityRetentionPerc;

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            mDate = date;
        }

        public int getCyclesNum() {
            return mCyclesNum;
        }

        public void setCyclesNum(int cyclesNum) {
            mCyclesNum = cyclesNum;
        }

        public double getCapacityRetentionPerc() {
            return mCapacityRetentionPerc;
        }

        public void setCapacityRetentionPerc(double capacityRetentionPerc) {
            mCapacityRetentionPerc = capacityRetentionPerc;
        }
    }
}
