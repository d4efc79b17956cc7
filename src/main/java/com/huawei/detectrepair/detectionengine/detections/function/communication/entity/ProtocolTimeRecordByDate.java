/*
 * Holds the protocol-time records for one date. Records are appended in arrival order and read
 * back as the live internal list.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.entity;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ProtocolTimeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for ProtocolTime data
 */
public class ProtocolTimeRecordByDate {
    private String mDate;
    private List<ProtocolTimeRecord> mProtocolTimeList;

    public ProtocolTimeRecordByDate() {
        mProtocolTimeList = new ArrayList<>(8);
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public List<ProtocolTimeRecord> getProtocolTimeList() {
        return mProtocolTimeList;
    }

    /**
     * Appends with no duplicate or null check; callers get this same list from
     * getProtocolTimeList.
     */
    public void addProtocolTimeList(ProtocolTimeRecord protocolTime) {
        mProtocolTimeList.add(protocolTime);
    }
}
