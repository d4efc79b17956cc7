/*
 * Holds the records and count for one hour bar, plus a ranking list that a RankCreator fills on
 * demand. makeRankList and serial both delegate to static hooks shared by every HourData. Each
 * does nothing, or returns null, until its setter has run.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.serial.SerialWriterInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: The hourly data dto that applies to draw bar graph.
 */
public class HourData extends SerializableChartData {
    private static final int CAPACITY_SIZE = 50;

    /**
     * -1 marks an hour not yet assigned; DayData sets 1 to 24.
     */
    private int mHour = -1; // hour
    private int mCount; // The number of records in this hour
    private List<RankInfo> mRankList;
    private List<TimingRecord> mRecordList;
    /**
     * Static, so one creator serves all instances; makeRankList does nothing while it is null.
     */
    private static RankCreator sCreator;
    private static SerialWriterInterface sWriter;

    /**
     * Constructor.
     *
     * @param context context.
     */
    public HourData(Context context) {
        super(context);
        mRankList = new ArrayList<>(CAPACITY_SIZE);
        mRecordList = new ArrayList<>(CAPACITY_SIZE);
    }

    public static void setCreator(RankCreator creator) {
        sCreator = creator;
    }

    public List<TimingRecord> getRecordList() {
        return mRecordList;
    }

    public Integer getHour() {
        return mHour;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public List<RankInfo> getRankList() {
        return mRankList;
    }

    /**
     * DayData.addData calls this alongside adding the record, so the count tracks the record list
     * size unless setCount overrides it.
     */
    public void incCount() {
        mCount += 1;
    }

    public void makeRankList() {
        if (sCreator != null) {
            sCreator.create(this);
        }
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
