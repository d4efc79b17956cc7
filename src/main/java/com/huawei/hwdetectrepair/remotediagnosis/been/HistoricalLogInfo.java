package com.huawei.hwdetectrepair.remotediagnosis.been;

/**
 * One row of the historical log list: a collected log file with its size, feedback state
 * ("success" or "pending") and date. Rows of type 1 are the section headers of the list.
 */
public class HistoricalLogInfo {
    /**
     * Row type of a log file.
     */
    public static final int TYPE_ITEM = 0;

    private int mType = TYPE_ITEM;

    private String mFileName = "";

    private String mSize = "";

    private String mState = "";

    private String mDate = "";

    public HistoricalLogInfo() {
    }

    public HistoricalLogInfo(int type, String state) {
        mType = type;
        mState = state;
    }

    public int getType() {
        return mType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }
}
