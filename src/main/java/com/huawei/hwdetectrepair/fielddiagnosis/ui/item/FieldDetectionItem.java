package com.huawei.hwdetectrepair.fielddiagnosis.ui.item;

/**
 * One row of the detection list. Status values are not contiguous: -1 and 0 to 3 cover normal
 * progress, 5 and 6 cover permission states, and no value 4 is defined here. Only the status can
 * change after construction.
 */
public class FieldDetectionItem {
    /**
     * Detection item status: detected failed
     */
    public static final int STAT_FAILED = 3;

    /**
     * Detection item status: detection succeed
     */
    public static final int STAT_SUCCEED = 2;

    /**
     * Detection item status: checking
     */
    public static final int STAT_DETECTING = 1;

    /**
     * Detection item status: not start detection
     */
    public static final int STAT_IDLE = 0;

    /**
     * Detection item status: unavailable
     */
    public static final int STAT_DETECT_NA = -1;

    /**
     * Detection item status: unauthorized
     */
    public static final int STAT_UNAUTHORIZED = 5;

    /**
     * Detection item status: ungranted
     */
    public static final int STAT_UNGRANTED = 6;

    private static final String STR_NAME = "mName : ";
    private static final String STR_STATUS = "mStatus : ";

    private String mDetectName;

    private String mTitleName;

    /**
     * The loader sets this to 1 for "mmi" tasks, and for charging when it is promoted, otherwise
     * 0.
     */
    private int mType;

    /**
     * Detection item detection status
     */
    private int mDetectStatus;

    /**
     * construction function
     *
     * @param detectName detection task name
     * @param titleName displayed title
     * @param status initial detection status
     * @param type item type
     */
    public FieldDetectionItem(String detectName, String titleName, int status, int type) {
        mDetectName = detectName;
        mTitleName = titleName;
        mDetectStatus = status;
        mType = type;
    }

    public String getTitleName() {
        return mTitleName;
    }

    public String getDetectName() {
        return mDetectName;
    }

    public int getDetectStatus() {
        return mDetectStatus;
    }

    public void setDetectStatus(int status) {
        mDetectStatus = status;
    }

    public int getType() {
        return mType;
    }

    /**
     * Logs only the task name and the status, never the title or the type.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(STR_NAME).append(mDetectName).append(", ");
        buffer.append(STR_STATUS).append(mDetectStatus);
        return buffer.toString();
    }
}
