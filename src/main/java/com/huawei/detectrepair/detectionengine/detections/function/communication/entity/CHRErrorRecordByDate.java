/*
 * Groups CHR slow-internet error records that share one start date into four time-of-day slots
 * (morning, noon, afternoon, evening). Each slot keeps the first start time and record given to
 * it. Each record that fills a slot is also appended to a list, so the list holds at most four
 * records, in the order the slots were first filled.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.entity;

import android.util.Pair;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrErrorRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for CHR data:
 * get the error record with same start date
 */
public class CHRErrorRecordByDate {
    /**
     * Count stored by the caller through setCount; the slot setters never change it.
     */
    private int mCount;
    private String mDate;
    private List<ChrErrorRecord> mSlowInternetList;
    /**
     * Each slot pairs the record's start-time string with the record, and stays null until its
     * setter is first called.
     */
    private Pair<String, ChrErrorRecord> mSlowInternetMorning;
    private Pair<String, ChrErrorRecord> mSlowInternetNoon;
    private Pair<String, ChrErrorRecord> mSlowInternetAfternoon;
    private Pair<String, ChrErrorRecord> mSlowInternetEvening;

    public CHRErrorRecordByDate() {
        mSlowInternetList = new ArrayList<>(8);
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    /**
     * First write wins: once isNull reports the slot as set, later calls are ignored and the
     * record is not added to the list again. The same rule holds for the noon, afternoon and
     * evening setters.
     */
    public void setSlowInternetMorning(String startTime, ChrErrorRecord slowInternet) {
        if (NullUtil.isNull(mSlowInternetMorning)) {
            mSlowInternetMorning = new Pair<>(startTime, slowInternet);
            mSlowInternetList.add(slowInternet);
        }
    }

    public void setSlowInternetNoon(String startTime, ChrErrorRecord slowInternet) {
        if (NullUtil.isNull(mSlowInternetNoon)) {
            mSlowInternetNoon = new Pair<>(startTime, slowInternet);
            mSlowInternetList.add(slowInternet);
        }
    }

    public void setSlowInternetAfternoon(String startTime, ChrErrorRecord slowInternet) {
        if (NullUtil.isNull(mSlowInternetAfternoon)) {
            mSlowInternetAfternoon = new Pair<>(startTime, slowInternet);
            mSlowInternetList.add(slowInternet);
        }
    }

    public void setSlowInternetEvening(String startTime, ChrErrorRecord slowInternet) {
        if (NullUtil.isNull(mSlowInternetEvening)) {
            mSlowInternetEvening = new Pair<>(startTime, slowInternet);
            mSlowInternetList.add(slowInternet);
        }
    }

    /**
     * Returns the live internal list, so changes made by callers show up in this object.
     */
    public List<ChrErrorRecord> getSlowInternetList() {
        return mSlowInternetList;
    }
}
