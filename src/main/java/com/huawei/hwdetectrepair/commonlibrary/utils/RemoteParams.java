/*
 * Holds the intent action strings and the result file names and paths shared by the remote
 * diagnosis, feedback-log, privacy and repair flows, as constants only.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;

/**
 * RemoteParams,including parameters which using by remote.
 *
 */
public class RemoteParams {
    public static final String INPUT_VERFIY_ACTION = "com.huawei.hwdetectrepair.INPUT_VERFIY";

    public static final String PRIVACY_POLICY_ACTION = "com.huawei.hwdetectrepair.PRIVACY_POLICY";

    public static final String FEEDBACK_LOG_ACTION = "com.huawei.hwdetectrepair.REMOTE_FEEDBACKLOG";

    public static final String CLOSE_FEEDBACK_LOG_ACTION = "com.huawei.hwdetectrepair.CLOSE_REMOTE_DIAGNOSIS_LOG";

    /**
     * Unlike the other actions, this one carries no package prefix.
     */
    public static final String CLOSE_FEEDBACK_ACTIVITY_ACTION = "CLOSE_REMOTE_DIAGNOSIS_LOG";

    public static final String REMOTE_DIAGNOSE_ACTION = "com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS";

    public static final String DIA_TEST_RESULT_FILE_NAME = "diagnosis_detect_result.xml";

    /**
     * Joins the default log directory, the separator and the file name into the full path of the
     * diagnosis result file.
     */
    public static final String RESULT_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + DIA_TEST_RESULT_FILE_NAME;

    public static final String REPAIR_ACTION = "com.huawei.hwdetectrepair.REPAIR_REMOTE_REPAIR";

    /**
     * Only the file name is defined for this result; no full path constant is built for it here.
     */
    public static final String REMOTE_REPAIR_TEST_RESULT_FILE_NAME = "remote_repair_result.xml";

    public static final String SELF_DETECTION_REPAIR_RESULT_FILE_NAME = "self_detection_repair_result.xml";

    public static final String SELF_DETECTION_REPAIR_FILE_PATH = Constants.DEFAULT_LOG_FILE_DIR + Constants.SEPARATOR + SELF_DETECTION_REPAIR_RESULT_FILE_NAME;

    /**
     * The private constructor keeps the class from being instantiated, so only its constants are
     * used.
     */
    private RemoteParams() {

    }
}
