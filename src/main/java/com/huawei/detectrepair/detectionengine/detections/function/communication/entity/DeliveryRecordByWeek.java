package com.huawei.detectrepair.detectionengine.detections.function.communication.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity class for the no-delivery (voice not heard) white box:
 * the audio errors found in the week that ends at the end time
 */
public class DeliveryRecordByWeek {
    private String mEndTime;
    private List<String> mErrorList;

    public DeliveryRecordByWeek() {
        // The capacity of 8 only presizes the list; more errors still fit. The list is never null.
        mErrorList = new ArrayList<>(8);
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public List<String> getErrorList() {
        // Returns the live list, so changes made by a caller change this record.
        return mErrorList;
    }

    /**
     * Adds the code of an audio error found in this week.
     *
     * @param error error code such as "mic_block"
     */
    public void addError(String error) {
        mErrorList.add(error);
    }
}
