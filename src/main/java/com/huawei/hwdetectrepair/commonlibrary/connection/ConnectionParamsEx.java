/*
 * Shared constants for server communication: request paths, mostly slash-led paths under
 * /faultcheck in the METHOD_ fields, key names in the KEY_ fields, integer result and error codes,
 * and small string option values. The private constructor keeps the class from being instantiated,
 * and every member is static final and read directly. Keys are case-sensitive strings, so near
 * twins such as KEY_SN "sn" and KEY_SN_NEW "Sn" are different keys and never read each other's
 * value.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

/**
 * 地址等连接信息
 *
 */
public class ConnectionParamsEx {
    // 私有的构造函数
    private ConnectionParamsEx() {

    }
    // 远程检测方法
    public static final String METHOD_GET_TASK = "/faultcheck/getTask";

    // 远线维修方法
    public static final String METHOD_SET_REPAIR = "/faultcheck/setRepairStatus";

    // 远程检测结果取消方法
    public static final String METHOD_SET_CANCEL = "/faultcheck/setRepairCancelStatus";

    // 远程检测结果上传方法
    public static final String METHOD_SET_DETECTION_RESULT = "/faultcheck/setDetectionResult";
    // 远程检测结果上传方法，用于温馨提示
    public static final String METHOD_SET_DETECTION_RESULT_REMIND = "/faultcheck/setRemindDetectionResult";

    // 远程报修结果上传方法
    public static final String METHOD_SET_REPAIR_RESULT = "/faultcheck/setRepairResult";

    // 自拨号检测结果上传
    public static final String METHOD_SET_CHECK_RESULT = "/faultcheck/setFaultCheckResult";

    // 自拨号结果取消
    public static final String METHOD_SET_FAULT_CHECK_CANCEL = "/faultcheck/setFaultCheckCancelStatus";

    // 自拨号随路结果上传
    public static final String METHOD_SET_CHECK_SCHEDULE_RESULT = "/faultcheck/setFaultCheckSchedule";

    // 自拨号老化结果上传
    public static final String METHOD_SET_SECRET = "/faultcheck/setFaultCheckSecretStatus";

    // 温馨检测接口
    public static final String METHOD_GET_DETECTION_BY_CODE_REMIND= "/faultcheck/getRemindDetectionByCode";

    // 自拨号检测接口
    public static final String METHOD_GET_DETECTION_BY_CODE = "/faultcheck/getDetectionByCode";

    // 维修国内取消，需要上报状态和回答的数据
    public static final String OUT_BY_USER = "-3";

    public static final String APP_DATA_SERVER_METHOD = "ccpcmd/services/dispatch/secured/CCPC/EN/ccpc/queryAppUpgradeV2/1";

    /**
     * Start types are strings, so compare them with equals rather than ==; START_TYPE_SMS further
     * down continues the sequence with "3".
     */
    public static final String START_TYPE_MANUAL = "1";
    public static final String START_TYPE_INQUIRE_SN = "2";
    /**
     * These reuse the texts "1" and "2" of the start types, so a bare value doesn't tell which
     * field it came from.
     */
    public static final String DETECT_OPERATE = "1";
    public static final String REPAIR_OPERATE = "2";

    // 接口返回码
    public static final int RESULT_CODE_NO_EXIST = 100001;
    /**
     * Result codes are ints, kept apart from the HTTP_ERROR_ values 1 to 3 declared further down,
     * so the two sets can't collide.
     */
    public static final int RESULT_CODE_PARAM_FAULT = 100002;

    // erecovery自拨号key值
    /**
     * IP并发
     */
    public static final int RESULT_CODE_BUSY = 100004;
    /**
     * 商家id
     */
    public static final String KEY_SPID = "spId";
    /**
     * nsp密钥
     */
    public static final String KEY_NSP_KEY = "nspKey";
    /**
     * erecovery广播接收地址
     */
    public static final String KEY_URL = "url";
    /**
     * 查询来源
     */
    public static final String KEY_TYPE = "type";
    /**
     * 销售商标签
     */
    public static final String KEY_OFFERING_CODE = "offeringCode";
    /**
     * 随机数
     */
    public static final String KEY_SALT = "salt";
    /**
     * nsp密钥类型
     */
    public static final String KEY_KEY_TYPE = "keyType";
    /**
     * 时间戳
     */
    public static final String KEY_TIME_STAMP = "ts";
    /**
     * 数字签名
     */
    public static final String KEY_SIGNATURE = "signature";
    /**
     * 版本
     */
    public static final String KEY_VERSION = "Version";

    // 远程工程师检测接口参数
    public static final String KEY_SN_NEW = "Sn";
    /**
     * These remote engineer keys are capitalised, as in "DetectionDate" and "TransactionId"; since
     * keys are case-sensitive they don't match lower-case ones such as KEY_TRANS_ID
     * "transactionid".
     */
    public static final String KEY_DETECTION_START_DATE = "DetectionDate";
    public static final String KEY_DETECTION_END_DATE = "DetCloseDate";
    public static final String KEY_DETECT_RESULT = "DetResults";
    public static final String KEY_TAG_NEW = "tag";
    public static final String KEY_USERADVICE_NEW = "UserAdvice";
    public static final String KEY_TRANSACTION_ID = "TransactionId";
    public static final String KEY_CREATE_DATE = "CreateDate";
    public static final String KEY_PRODUCT = "Product";

    // 获取故障树接口参数
    public static final String METHOD_GET_CHECK_URL = "/faultcheck/checkURL";
    public static final String METHOD_SET_OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";

    public static final String METHOD_CATCH_LOG_SUCC = "/faultcheck/setCatchLogSucc";

    public static final String METHOD_UPLOAD_LOG_SUCC = "/faultcheck/uploadOpenSwitchLogSucc";

    public static final String METHOD_GET_OPEN_TASK_STATUS = "/faultcheck/getOpenSwitchTaskStatus";

    public static final String METHOD_SET_CLOSE_SWITCH = "/faultcheck/closeOpenSwitchTask";
    public static final String METHOD_SET_EWP_DEVICE_STATUS = "/faultcheck/setEwpDeviceStatus";
    // 反馈日志类型
    public static final String METHOD_FEEDBACK_LOG_TYPE = "/faultcheck/setUploadType";
    /**
     * Status texts are capitalised "Succ" and "Fail"; they differ from APP_UPDATE_SUCCESS, which
     * is lower-case "success".
     */
    public static final String STAT_SUCC = "Succ";
    public static final String STAT_FAIL ="Fail";

    //  接口参数
    public static final String KEY_RESULT= "result";
    /**
     * Snake-case keys here sit beside camel-case twins further down, for example KEY_ERROR_CODE
     * "error_code" versus KEY_ERRORCODE "errorCode"; use the spelling the message actually
     * carries, since the two never match.
     */
    public static final String KEY_TRANS_ID = "transactionid";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";

    // sn操作成功
    public static final String APP_UPDATE_SUCCESS="success";
    public static final String KEY_APP_UPDATE_SUCCESS = "responseDesc";
    // 获取版本信息的KEY值
    public static final String KEY_DEVICE_MODEL="deviceModel";
    public static final String KEY_AVAILABLESPACE="availableSpace";
    /**
     * These texts, "langCode" and "countryCode", equal the preference keys BaseActivity reads for
     * the saved language.
     */
    public static final String KEY_LANGUAGE_CODE="langCode";
    public static final String COUNTRY_CODE="countryCode";
    public static final String KEY_LOCALE = "locale";
    /**
     * This path sits under /thirdData rather than under /faultcheck like the other slash-led
     * METHOD_ paths.
     */
    public static final String METHOD_GET_THIRD_DATA = "/thirdData/getThirdData";
    public static final String KEY_RESPONSE_DATA="responseData";
    public static final String KEY_PHONE_TYPE="phoneType";
    public static final String KEY_EMUI_VERSION="emuiVersion";
    public static final String KEY_APK_VERSION = "apkVer";
    public static final String KEY_THIRD_APP_CLIENT = "clientVer";
    public static final String KEY_EMUI_API_LEVEL="emuiApiLevel";
    public static final String KEY_ANDROID_VERSION="androidVersion";
    public static final String KEY_STATUS="status";
    /**
     * KEY_STATUS and KEY_SUCCESS hold the same text "status", so both address the same field.
     */
    public static final String KEY_SUCCESS="status";
    public static final String KEY_REASON="reason";
    // ReplaceSinglePages中添加key值
    public static final String KEY_SN = "sn";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_CPU="cpu";
    public static final String KEY_RAM="ram";
    public static final String KEY_TRAFFICSTATS="totalFlow";
    public static final String KEY_TEMPERATURE="phoneTemperature";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_VER= "ver";

    public static final String KEY_REPAIR_START_DATE = "RepairDate";
    public static final String KEY_REPAIR_END_DATE = "RepCloseDate";
    public static final String KEY_REPAIR_RESULT = "RepairResults";
    public static final String KEY_OPERATE = "operate";
    public static final String KEY_FILE_PATH = "FILE_PATH";
    public static final String KEY_FILE_NAME = "filename";
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_CUR_APK_VERSION = "curApkVersion";
    public static final String KEY_CUR_APK_VERSION_MARK = "curApkVersionMark";
    public static final String KEY_TARGET_APK_VERSION_MARK = "targetApkVersionMark";
    public static final String KEY_RESULT_FILE_NAME = "result_filename";
    public static final String KEY_RESULT_CONTENT = "result_content";
    public static final String KEY_HANDLE_TYPE = "handleType";
    public static final String KEY_FAULT_CODE = "faultCode";
    public static final String KEY_TOTAL_TIME = "totalTime";

    public static final String KEY_NOTIFICATION_STATE = "notificationState";

    /**
     * SIGNATURE holds the same text as KEY_SIGNATURE, while TIMESTAMP differs from KEY_TIME_STAMP
     * ("ts"), so pick the constant whose text the target request expects.
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String SIGNATURE = "signature";

    // 首页环境检测 error
    public static final String KEY_ERROR = "error";

    public static final int HTTP_ERROR_URL = 1;
    public static final int HTTP_ERROR_IO = 2;
    public static final int HTTP_ERROR_CON_NET_FAIL = 3;
    // 0表示不走热修复框架上传日志，1表示走热修复上传
    public static final int UPLOAD_HIVIEW_LOG = 1;

    /**
     * Kept as the string "900001" rather than a number, so it needs no conversion where a string
     * parameter is built.
     */
    public static final String DEFAULT_APP_ID = "900001";
    // 版本检测接口
    public static final String KEY_METHOD = "method";
    public static final String KEY_DATA = "data";

    // 自拨号返回结果集
    public static final String KEY_CONTENT = "content";

    // 查询最新包信息
    public static final String KEY_APP_VERSION = "androidVer";


    /**
     * Shares the text "2" with START_TYPE_INQUIRE_SN, so read such values only together with the
     * key they came from.
     */
    public static final String TYPE_SMART_NOTIFICATION = "2";

    public static final String START_TYPE_SMS = "3";

    /**
     * HTTP method names, upper-case as HTTP requires.
     */
    public static final String TYPE_GET = "GET";

    public static final String TYPE_POST = "POST";

    /**
     * Same text "ver" as KEY_VER.
     */
    public static final String KEY_FILE_VER = "ver";

    public static final String KEY_FILE_ID = "fileId";

    // GSTP party临时需求
    public static final String DETE_SCHEDULE ="schedule";
    // 新增判断label
    public static final String KEY_FIELD_DIAGNOSE = "field_diagnose";

    // 远线检测接口 供货
    public static final String KEY_OPEN_STATE = "OPEN";
    // 远线检测接口
    public static final String KEY_FIELD_REPAIR = "field_diagnose";

    // 检测任务状态（执行中、完成、断开连接）
    public static final String KEY_DETECT_TYPE = "detect_type";

    /**
     * "detection_type" differs from KEY_DETECT_TYPE's "detect_type", so these two keys don't refer
     * to the same value.
     */
    public static final String EXTRA_DETECTION_TYPE = "detection_type";

    // 边充边玩检测方式 label
    public static final String KEY_APP_TYPE = "appType";

    // 拨打服务商  接口上去key
    public static final String KEY_ADAPT_DEVICE = "adaptDevice";
    public static final String KEY_APP_UPGRADE = "appUpgrade";
    public static final String KEY_APP_ID = "appID";
    /**
     * Case matters here: this key is "spid" while KEY_SPID is "spId", and KEY_APP_ID ends in
     * upper-case "ID".
     */
    public static final String KEY_SPID_AOGW = "spid";
    public static final String VALUE_SPID_AOGW = "rom_000001";
    /**
     * A dotted service name rather than a slash-led path like the METHOD_ values above.
     */
    public static final String METHOD_APP_STORE_AOGW = "openservice.external.queryAppInfoByPkg";
    public static final String KEY_APPS = "apps";
    public static final String KEY_IS_APP_NEW_VERSION = "isAppNewVer";
    public static final String KEY_DOWNLOAD_URL = "downloadUrl";
}
