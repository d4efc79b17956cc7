/*
 * Plain holder for one day's screen-off current figures, filled through setters rather than from a
 * cursor. Fields never set stay 0 or null. The date is written with setDate and read with
 * getDateDay.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * 每日灭屏电流结果
 */
public class DailySleepCurrentResult {
    // 灭屏期间最小电流
    private int mMinCurrent;

    // 灭屏期间平均电流
    private int mAverageCurrent;

    // 日期
    private String mDateDay;

    // 设置灭屏期间最小电流
    public void setMinCurrent(int current) {
        mMinCurrent = current;
    }

    // 获取灭屏期间最小电流
    public int getMinCurrent() {
        return mMinCurrent;
    }

    // 设置灭屏期间平均电流
    public void setAverageCurrent(int current) {
        mAverageCurrent = current;
    }

    // 获取灭屏期间平均电流
    public int getAverageCurrent() {
        return mAverageCurrent;
    }

    // 设置日期
    public void setDate(String dateDay) {
        mDateDay = dateDay;
    }

    // 获取日期
    public String getDateDay() {
        return mDateDay;
    }
}
