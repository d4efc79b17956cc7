/*
 * Integer codes and keys shared by the detection screens. The DETECT_STATE values are the same
 * numbers that CombineBaseFragment.onStateChanged switches on, from -2 for force fail to 3 for
 * fail. The DETECT_RESULT_1 to 7 codes are what CommonStyleBaseFragment passes to its view for
 * each answer button. HALF scales the screen height when the top frame is sized. Result and state
 * codes share values (both defaults are -1), so keep each to its own field.
 */
package com.huawei.diagnosis.ui.constant;

/**
 * detect use constants
 * <p>
 */
public final class DetectConstants {
    /**
     * DETECT_STATE_UNDETECT
     */
    public static final int DETECT_STATE_UNDETECT = -1;

    /**
     * DETECT_STATE_READY
     */
    public static final int DETECT_STATE_READY = 0;

    /**
     * DETECT_STATE_DOING
     */
    public static final int DETECT_STATE_DOING = 1;

    /**
     * DETECT_STATE_SUCCESS
     */
    public static final int DETECT_STATE_SUCCESS = 2;

    /**
     * DETECT_STATE_FORCE_FAIL
     */
    public static final int DETECT_STATE_FORCE_FAIL = -2;

    /**
     * DETECT_RESULT_DEFAULT
     */
    public static final int DETECT_RESULT_DEFAULT = -1;

    /**
     * DETECT_RESULT_1
     */
    public static final int DETECT_RESULT_1 = 1;

    /**
     * DETECT_RESULT_2
     */
    public static final int DETECT_RESULT_2 = 2;

    /**
     * DETECT_RESULT_3
     */
    public static final int DETECT_RESULT_3 = 3;

    /**
     * DETECT_RESULT_4
     */
    public static final int DETECT_RESULT_4 = 4;

    /**
     * DETECT_RESULT_5
     */
    public static final int DETECT_RESULT_5 = 5;

    /**
     * DETECT_RESULT_6
     */
    public static final int DETECT_RESULT_6 = 6;

    /**
     * DETECT_RESULT_7
     */
    public static final int DETECT_RESULT_7 = 7;

    /**
     * RESULT_CANCEL
     */
    public static final int RESULT_CANCEL = -3;

    /**
     * detect state fail
     */
    public static final int DETECT_STATE_FAIL = 3;

    /**
     * collection initial size
     */
    public static final int COLLECTION_DEFAULT_SIZE = 10;

    /**
     * half value
     */
    public static final float HALF = 0.5f;

    /**
     * detect mode key
     */
    public static final String DETECT_MODE = "DETECT_MODE";

    /**
     * detect mode is quick
     */
    public static final String DETECT_MODE_QUICK = "QUICK";

    /**
     * The private constructor stops the holder from being instantiated, so it is used only through
     * its static members.
     */
    private DetectConstants() {
    }
}
