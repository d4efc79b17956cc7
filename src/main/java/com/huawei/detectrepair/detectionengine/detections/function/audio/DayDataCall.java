package com.huawei.detectrepair.detectionengine.detections.function.audio;

/**
 * day data call
 *
 */
public class DayDataCall {
    /**
     * Starts at 0 and only increases through addCount, with no setter or reset.
     */
    private int mCount;
    private String mDate;

    /**
     * get count
     *
     * @return count num
     */
    public int getCount() {
        return mCount;
    }

    public void addCount() {
        this.mCount++;
    }

    /**
     * set day
     *
     * @param date date
     */
    public void setDate(String date) {
        this.mDate = date;
    }

    /**
     * get day
     *
     * @return day
     */
    public String getDate() {
        return mDate;
    }
}
