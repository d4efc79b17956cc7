package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity;

/**
 * A Bluetooth device class (major class and sub class) that counts as an earphone.
 */
public class BtDeviceClassEntity {
    /**
     * Both default to 0 until the setters are called, and no range is checked.
     */
    int mMajorClass;
    int mSubClass;

    public int getMajorClass() {
        return mMajorClass;
    }

    public void setMajorClass(int majorClass) {
        this.mMajorClass = majorClass;
    }

    public int getSubClass() {
        return mSubClass;
    }

    public void setSubClass(int subClass) {
        this.mSubClass = subClass;
    }
}
