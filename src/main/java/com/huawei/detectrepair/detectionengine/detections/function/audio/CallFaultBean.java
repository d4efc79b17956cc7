package com.huawei.detectrepair.detectionengine.detections.function.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * call fault bean
 *
 */
public class CallFaultBean {
    private static final int DEFAULT_CAPACITY = 7;
    /**
     * Starts at 0 and only grows through addCauseCount, with no setter or reset.
     */
    private int mTotalCauseCount;
    private String mEventCauseId;
    /**
     * The capacity of 7 only presizes the list and does not limit it.
     */
    private List<String> mDeviceIds = new ArrayList<>(DEFAULT_CAPACITY);

    /**
     * get event cause id
     *
     * @return event cause id
     */
    public String getEventCauseId() {
        return mEventCauseId;
    }

    /**
     * set event cause id
     *
     * @param eventCauseId event cause id
     */
    public void setEventCauseId(String eventCauseId) {
        this.mEventCauseId = eventCauseId;
    }

    /**
     * get total cause count
     *
     * @return total cause count
     */
    public int getTotalCauseCount() {
        return mTotalCauseCount;
    }


    /**
     * add one to total cause count
     */
    public void addCauseCount() {
        this.mTotalCauseCount++;
    }

    /**
     * get device ids
     *
     * @return device ids
     */
    public List<String> getDeviceIds() {
        // Returns the live list, so callers add device ids through it and those changes show in
        // this bean.
        return mDeviceIds;
    }
}
