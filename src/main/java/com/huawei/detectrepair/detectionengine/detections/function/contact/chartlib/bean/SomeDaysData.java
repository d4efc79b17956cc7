/*
 * Holds an ordered list of DayData for a multi-day chart, together with the chart's labels and
 * flags. initData seeds one DayData per day, each dated through DateUtil, and findByDayStr looks a
 * day up by its date string. serial hands the whole object to the writer set by setWriter.
 * SomeDaysDataSerialWriter uses that writer to turn each day into one x-axis point and each
 * non-empty day into a sub-chart. addData creates the list lazily, so it stays null until the
 * first day is added.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Description: Multi-day data DTO objects that are used to draw multi-day line charts.
 */
public class SomeDaysData extends SerializableChartData {
    /**
     * Initial capacity only; the list grows past 50 entries as needed.
     */
    private static final int CAPACITY_SIZE = 50;
    /**
     * Static and shared by every instance; serial returns null until it is set.
     */
    private static SerialWriterInterface sWriter;

    /**
     * Null until addData or initData runs, so getDayDataList can return null.
     */
    private List<DayData> mDayDataList;
    private String mTitle;
    private String mHorizontalLabel;
    private String mLabel;
    private int mStandLine; // Position of the midline.
    private boolean mIsRoundFlag;
    private String mVerticalTitle;
    private String mSubTitle;
    private boolean mIsTips;
    private String mType;
    private String mLegend;
    private String mHorizontalTitle;

    public SomeDaysData(Context context) {
        super(context);
    }

    /**
     * Initialize multi-day data DTO objects.
     *
     * @param number The number of days to initialize
     */
    public void initData(int number) {
        // i runs from number - 1 down to 0, so for number 3 the days are created with the
        // arguments 2, 1, 0 and appended in that order. A number of 0 or less adds nothing.
        // Entries are appended, not replaced, so a second call adds a second set of dates.
        for (int i = number - 1; i >= 0; i--) {
            final DayData dayData = new DayData(mContext);
            String daysAgo = DateUtil.getDaysAgo(i, "yyyy/MM/dd");
            // Dates use the pattern yyyy/MM/dd, and findByDayStr matches by exact string equality,
            // so lookups must use the same format.
            dayData.setDate(daysAgo);
            addData(dayData);
        }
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

    public List<DayData> getDayDataList() {
        return mDayDataList;
    }

    public String getHorizontalTitle() {
        return mHorizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle) {
        mHorizontalTitle = horizontalTitle;
    }

    /**
     * Find the corresponding daily data DTO according to the date string.
     *
     * @param day Date string.
     * @return Daily data DTO,
     * {@link Optional#empty()} when not found.
     */
    public Optional<DayData> findByDayStr(String day) {
        // Guards both the null list that exists before any day is added and the empty list.
        if (mDayDataList == null || mDayDataList.isEmpty()) {
            return Optional.empty();
        }
        // day must be non-null, since equals is called on it. When dates are duplicated, the
        // earliest entry in the list wins.
        for (DayData dayData : mDayDataList) {
            if (day.equals(dayData.getDate())) {
                return Optional.of(dayData);
            }
        }
        return Optional.empty();
    }

    public void addData(DayData dayData) {
        if (mDayDataList == null) {
            // Lazy creation: the list exists only once a day is added.
            mDayDataList = new ArrayList<>(CAPACITY_SIZE);
        }
        mDayDataList.add(dayData);
    }

    @Override
    public Object serial() {
        if (sWriter == null) {
            return null;
        }
        return sWriter.serial(this);
    }

    public static void setWriter(SerialWriterInterface writer) {
        sWriter = writer;
    }
}
