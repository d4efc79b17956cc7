package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis;

/**
 * 本类用于存储组合诊断的静态常量
 */
public class CombinedDiagnosisConst {
    /**
     * bluetooth problem string
     */
    public static final String BT_PHONE_PROBLEM_STR = "phone";
    /**
     * bluetooth problem string
     */
    public static final String BT_EARPHONE_PROBLEM_STR = "earphone";
    /**
     * bluetooth problem string
     */
    public static final String BT_BOTH_PROBLEM_STR = "both";
    /**
     * bluetooth problem string
     */
    public static final String BT_UNBOUND_PROBLEM_STR = "unbound";
    /**
     * bluetooth problem string
     */
    public static final String BT_NON_FAIL_PROBLRM_STR = "non-fail";

    /**
     * init size
     */
    public static final int INIT_SIZE_8 = 8;
    /**
     * monitor 7 days
     */
    public static final int MONITOR_7_DAYS = 7;

    /**
     * all result
     */
    public enum AllResult {
        /**
         * Phone hardware fault events
         */
        PHONE_HARDWARE,
        /**
         * Earphone hardware fault events
         */
        EARPHONE_HARDWARE,
        /**
         * Phone software fault events
         */
        PHONE_SOFTWARE,
        /**
         * Earphone software fault events
         */
        EARPHONE_SOFTWARE,
        /**
         * Phone and Earphone hardware fault events
         */
        BOTH_HARDWARE,
        /**
         * Phone and Earphone software fault events
         */
        BOTH_SOFTWARE,
        /**
         * Unbind headphones and mobile phones
         */
        UNBOUND,
        /**
         * Normal data or The data is invalid
         */
        NON_FAIL
    }
}
