/*
 * Integer codes for a record's detection status, from -1 for undetected to 5 for unsupported.
 * Codes 0 to 3 use the same numbers as the DetectConstants states, while 4 and 5 have no matching
 * state there.
 */
package com.huawei.diagnosis.ui.constant;

/**
 * record constants
 * <p>
 */
public class RecordStatus {
    /**
     * STAT_UNDETECT
     */
    public static final int STAT_UNDETECT = -1;
    /**
     * STAT_IDLE
     */
    public static final int STAT_IDLE = 0;
    /**
     * STAT_DETECTING
     */
    public static final int STAT_DETECTING = 1;
    /**
     * STAT_SUCCEED
     */
    public static final int STAT_SUCCEED = 2;
    /**
     * STAT_FAILED
     */
    public static final int STAT_FAILED = 3;

    /**
     * STAT_UNCOMPLETED
     */
    public static final int STAT_UNCOMPLETED = 4;

    /**
     * STAT_UNSUPPORT
     */
    public static final int STAT_UNSUPPORT = 5;

    private RecordStatus() {
    }
}
