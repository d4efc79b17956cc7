/*
 * Holds one chart entry: the value plotted as bar height, the hour and date texts shown as labels,
 * and a time converted to epoch milliseconds.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public class HourData {
    private String mData;
    private String mHourLabel;
    private String mHour;
    /**
     * Sets the bar height; HistogramView caps it and shows a value of 100 as 100%.
     */
    private int mNum;
    /**
     * Stays 0 until setTimeStamp is called.
     */
    private long mTimeStamp = 0L;
    private float mTotalScreenOn;
    private LocalDateTime mLocalDateTime;

    public float getTotalScreenOn() {
        return mTotalScreenOn;
    }

    public void setTotalScreenOn(float totalScreenOn) {
        this.mTotalScreenOn = totalScreenOn;
    }

    public String getData() {
        return mData;
    }

    public void setData(String date) {
        this.mData = date;
    }

    public String getHour() {
        return mHour;
    }

    public void setHour(String time) {
        this.mHour = time;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Uses the system's zone offset read at call time for the conversion; a null argument throws
     * NullPointerException when toInstant is called.
     */
    public void setTimeStamp(LocalDateTime localDateTime) {
        ZoneOffset currentOffSet = OffsetDateTime.now().getOffset();
        this.mLocalDateTime = localDateTime;
        this.mTimeStamp = mLocalDateTime.toInstant(currentOffSet).toEpochMilli();
    }

    public String getHourLabel() {
        return mHourLabel;
    }

    public void setHourLabel(String hourLabel) {
        this.mHourLabel = hourLabel;
    }

    public LocalDateTime getLocalDateTime() {
        return mLocalDateTime;
    }
}
