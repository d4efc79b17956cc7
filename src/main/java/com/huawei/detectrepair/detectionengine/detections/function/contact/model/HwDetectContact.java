package com.huawei.detectrepair.detectionengine.detections.function.contact.model;

import com.huawei.detectrepair.detectionengine.detections.function.contact.chartlib.bean.TimingRecord;

/**
 * A contact deletion record. Its time on the timeline is the deletion time rather than any time
 * kept by the base record.
 */
public class HwDetectContact extends TimingRecord {
    private long mDeleteTime;
    private String mDeletePackage;
    private int mAction;
    private int mSync1;

    /**
     * Action
     *
     * @return int
     */
    public int getmAction() {
        return mAction;
    }

    /**
     * setAction
     *
     * @param action action
     */
    public void setmAction(int action) {
        this.mAction = action;
    }

    /**
     * getDeleteTime
     *
     * @return long
     */
    public long getmDeleteTime() {
        return mDeleteTime;
    }

    /**
     * setDeleteTime
     *
     * @param deleteTime delete time
     */
    public void setmDeleteTime(long deleteTime) {
        this.mDeleteTime = deleteTime;
    }

    /**
     * getSync1
     *
     * @return int
     */
    public int getmSync1() {
        return mSync1;
    }

    /**
     * setSync1
     *
     * @param sync1 sync1
     */
    public void setmSync1(int sync1) {
        this.mSync1 = sync1;
    }

    /**
     * getDeletePackage
     *
     * @return String
     */
    public String getmDeletePackage() {
        return mDeletePackage;
    }

    /**
     * setDeletePackage
     *
     * @param deletePackage delete package
     */
    public void setmDeletePackage(String deletePackage) {
        this.mDeletePackage = deletePackage;
    }

    /**
     * Returns mDeleteTime, so anything that reads getTime from this record sees when the contact
     * was deleted. Setting only the base time has no effect here.
     */
    @Override
    public long getTime() {
        return getmDeleteTime();
    }
}
