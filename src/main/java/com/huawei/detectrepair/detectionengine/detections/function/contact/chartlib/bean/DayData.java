/*
 * Holds one day's records for a 24-bar hourly chart. The constructor builds one HourData per hour,
 * and addData files each TimingRecord under its hour, raising both that hour's count and the day
 * total. The label and flag fields are plain values that a writer reads. serial delegates to the
 * writer installed by setWriter, which every DayData shares. DaySerialWriter walks the hour list
 * by position and serializes each non-empty hour through HourData's own writer.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: The daily data dto that uses to draw day bar graph.
 */
public class DayData extends SerializableChartData {
    /**
     * Number of hour slots, also used as the list's initial capacity.
     */
    private static final int CAPACITY_SIZE = 24;
    /**
     * Static, so one writer serves every DayData in the process; it stays null until setWriter
     * runs.
     */
    private static SerialWriterInterface sWriter;

    private String mDate; // Corresponding date
    /**
     * Only addData raises it here, or setCount overwrites it, so it equals the sum of the hour
     * counts unless setCount is used.
     */
    private int mCount; // The total number of records on that day
    private List<HourData> mHourDataList; // A list of per-hour data items
    private String mTitle;
    private String mHorizontalLabel;
    private String mLabel;
    private int mStandLine; // Position of the middle line
    private String mHorizontalTitle;
    private boolean mIsRoundFlag;
    private String mVerticalTitle;
    private String mSubTitle;
    private boolean mIsTips;
    private String mType;
    private String mLegend;
    private String mData;

    public DayData(Context context) {
        super(context);
        mHourDataList = new ArrayList<>(CAPACITY_SIZE);
        // Hours are numbered 1 to 24, not 0 to 23, and stored in order so index i holds hour i +
        // 1. DaySerialWriter relies on that when it reads position index - 1 and relabels hour 24
        // as 0.
        for (int i = 1; i <= CAPACITY_SIZE; i++) {
            final HourData hourData = new HourData(context);
            hourData.setHour(i);
            mHourDataList.add(hourData);
        }
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getHorizontalLabel() {
        return mHorizontalLabel;
    }

    public void setHorizontalLabel(String horizontalLabel) {
        mHorizontalLabel = horizontalLabel;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getStandLine() {
        return mStandLine;
    }

    public void setStandLine(int standLine) {
        mStandLine = standLine;
    }

    public String getHorizontalTitle() {
        return mHorizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle) {
        mHorizontalTitle = horizontalTitle;
    }

    public boolean isRoundFlag() {
        return mIsRoundFlag;
    }

    public void setRoundFlag(boolean roundFlag) {
        mIsRoundFlag = roundFlag;
    }

    public String getVerticalTitle() {
        return mVerticalTitle;
    }

    public void setVerticalTitle(String verticalTitle) {
        mVerticalTitle = verticalTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    /**
     * Returns the live list, so changes made by the caller affect this day.
     */
    public List<HourData> getHourDataList() {
        return mHourDataList;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public boolean isTips() {
        return mIsTips;
    }

    public void setTips(boolean tips) {
        mIsTips = tips;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getLegend() {
        return mLegend;
    }

    public void setLegend(String legend) {
        mLegend = legend;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    private void incCount() {
        mCount += 1;
    }

    /**
     * Adds a record to the matching hour and counts it.
     *
     * @param hour hour
     * @param record log information
     */
    public void addData(int hour, TimingRecord record) {
        // Linear scan over the 24 slots. The hour must be 1 to 24; any other value, for example 0,
        // matches no slot and the record is dropped without counting. getHour is boxed, but
        // comparing it with an int unboxes it, so the test is numeric.
        for (HourData data : mHourDataList) {
            if (data.getHour() == hour) {
                data.incCount();
                data.getRecordList().add(record);
                // The day total rises with each hour count, e.g. two records at hour 9 and one at
                // hour 14 give hour counts 2 and 1 and a day count of 3.
                incCount();
                return;
            }
        }
    }

    @Override
    public Object serial() {
        // With no writer installed there is nothing to serialize into, so callers get null.
        if (sWriter == null) {
            return null;
        }
        return sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}
