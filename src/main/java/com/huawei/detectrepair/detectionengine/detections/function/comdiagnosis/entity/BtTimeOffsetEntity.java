/*
 * Pairs a supported-device string with a long offset; both fields are package-private, so code in
 * the same package can read or write them without the accessors.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity;

public class BtTimeOffsetEntity {
    String mSupportDevice;
    long mOffset;

    public String getSupportDevice() {
        return mSupportDevice;
    }

    public void setSupportDevice(String supportDevice) {
        this.mSupportDevice = supportDevice;
    }

    public long getOffset() {
        return mOffset;
    }

    public void setOffset(long offset) {
        this.mOffset = offset;
    }
}
