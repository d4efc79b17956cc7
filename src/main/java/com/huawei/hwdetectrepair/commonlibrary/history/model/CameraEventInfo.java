/*
 * A plain holder of two counts, dump and ANR, each zero until set and never checked for sign or
 * range.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

/**
 * Camera faults counted from hiview: dumps and ANRs.
 */
public class CameraEventInfo {
    private int mErrDumpCount;
    private int mErrAnrCount;

    public int getErrDumpCount() {
        return mErrDumpCount;
    }

    public void setErrDumpCount(int errDumpCount) {
        mErrDumpCount = errDumpCount;
    }

    public int getErrAnrCount() {
        return mErrAnrCount;
    }

    public void setErrAnrCount(int errAnrCount) {
        mErrAnrCount = errAnrCount;
    }
}
