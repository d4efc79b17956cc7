/*
 * Collects shared string constants used as keys and names; the class holds no logic and cannot be
 * instantiated.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

/**
 *  记录常值字段
 */
public class VariableParams {
    /**
     * 保存测试类型
     */
    public static final String START_TYPE = "start_type";

    /**
     * 线下反馈遥测数据次数
     */
    public static final String TIMES_SHARENAME = "diagonsistimes";

    /**
     * 热线工单发送诊断日志标记次数
     */
    public static final String TIMES_VERTIFY = "vertifycount";

    /**
     * 热线工单发送诊断日志标记时间
     */
    public static final String TIME_VERTIFY = "vertifytime";

    /**
     * 线下反馈遥测数据时间
     */
    public static final String TIME_DIAGONSIS = "remotetiems";

    /**
     * The string value differs from the constant's name, so refer to the constant rather than
     * retyping a key from its name.
     */
    public static final String DATA_DIAGONSIS_DATE = "remotedata";

    /**
     * 网络异常
     */
    public static final String STAT_NET_ERROR = "NetError";

    /**
     * Analyze data item in return json
     */
    public static final String KEY_JSON = "JSON";

    /**
     * Field-name constants listed after KEY_JSON; their values are the exact lower-case field
     * strings.
     */
    public static final String JSON_KEY_STATUS = "status";

    public static final String JSON_KEY_TIMEOUT = "timeout";

    public static final String JSON_KEY_TYPE = "type";

    public static final String JSON_KEY_EXTRA = "extra";

    public static final String JSON_KEY_DETECT_SCENE = "detectscene";

    public static final String JSON_KEY_TRANSACTIONID = "transactionid";

    public static final String VERIFY_CODE = "verify_code";

    /**
     * 配置文件中单出测试项id
     */
    public static final String OPEN_SWITCH_RESULT_ID = "openSwitchResultId";

    public static final String LOCAL_SHARE_NAME = "feedback";

    public static final String LOCAL_ID = "transactionId";

    public static final String LOCAL_CLOSE_FEEDBACK = "closewithoutnet";

    /**
     * AutoTest
     */
    public static final String SINGLE_APP_INFO = "SingleAppInfo";

    /**
     * Key names for a single app's details, listed after SINGLE_APP_INFO.
     */
    public static final String SINGLE_APP_NAME = "singleAppName";

    public static final String SINGLE_APP_PACKAGE = "singleAppPackage";

    public static final String APP_NEW_VERSION = "appNewVer";

    /**
     * The private constructor blocks instantiation; every member is a static constant.
     */
    private VariableParams() {
    }
}
