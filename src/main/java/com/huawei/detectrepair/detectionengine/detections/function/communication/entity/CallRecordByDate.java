/*
 * Holds the calls recorded for one date, split into dropped calls and normal calls. Callers append
 * to either list through the add methods and read the live lists back through the getters.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.entity;

import com.huawei.detectrepair.detectionengine.detections.function.communication.CallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for CallRecord data
 */
public class CallRecordByDate {
    private String mDate;
    private List<CallRecord> mCallDropList;
    private List<CallRecord> mCallNormalList;

    public CallRecordByDate() {
        mCallDropList = new ArrayList<>(8);
        mCallNormalList = new ArrayList<>(8);
    }

    public String getDate() {
        return mDate;
    }

    public List<CallRecord> getCallDropList() {
        return mCallDropList;
    }

    public List<CallRecord> getCallNormalList() {
        return mCallNormalList;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    /**
     * Appends without any check, so adding the same record twice stores it twice.
     */
    public void addCallDrop(CallRecord call) {
        mCallDropList.add(call);
    }

    public void addCallNormal(CallRecord call) {
        mCallNormalList.add(call);
    }
}
