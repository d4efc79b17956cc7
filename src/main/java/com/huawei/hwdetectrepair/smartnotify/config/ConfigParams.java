/*
 * Shared constants for fetching the notification config: the remote file id and request paths,
 * HTTP-style result codes, JSON response keys, local file names and folders, and request parameter
 * names.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

public class ConfigParams {

    /**
     * File id sent to the server to pick the fault tree config; ConfigUpdateJobService passes it
     * to NotifyConfigUpdate.updateConfig.
     */
    public static final String FAULT_TREE_CONFIG_FILE_ID = "smFat";
    public static final String CONFIG_METHOD = "/servicesupport/updateserver/data/com.huawei.hwdetectrepair_SmartNotifyModule_notifyConfig";
    public static final String TEST_CONFIG_METHOD = "/idap/getLatestVersion";
    public static final String TYPE_GET = "GET";
    public static final String TYPE_POST = "POST";
    public static final String DETECT_OPERATE = "1";

    /**
     * Codes follow HTTP status meanings: 200 success, 304 already latest, 400 bad parameters, 404
     * missing, 500 server error, 503 throttled.
     */
    public static final int RESULTCODE_SUCCESS = 200;
    public static final int RESULTCODE_NO_EXIST = 404;
    public static final int RESULTCODE_PARAM_FAULT = 400;
    public static final int RESULTCODE_SERVER_ERROR = 500;
    public static final int RESULTCODE_LATEST = 304;
    public static final int RESULTCODE_SERVER_FLOW_CONTROL = 503;

    /**
     * Key names read from the server's JSON reply: status code, file version and the download
     * address.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_FILE_VER = "ver";
    public static final String KEY_DOWNLOADURL = "downloadUrl";
    public static final String FAIL = "Fail";
    /**
     * ConfigUpdateJobService stores the downloaded zip under this name inside the app files dir
     * plus CONFIG_FILE_PATH.
     */
    public static final String CONFIG_FILE_NAME = "NotifyConfig.zip";
    public static final String CONFIG_FILE_PATH = "/smartnotify_faulttree";
    public static final String OTHER_CONFIG_FILE_PATH = "/config";
    public static final String NOTIFY_WHITELIST_FILE_NAME = "631.xml";
    public static final String NOTIFY_THRESHOLD_FILE_NAME = "632.xml";
    public static final String NOTIFY_XIAO_YI_FILE_NAME = "PushXiaoYi_whitelist.xml";
    public static final String NOTIFY_RULE_FILE_NAME = "NotifyRules.xml";
    public static final String NOTIFY_XIAO_YI_OVERSEA_FILE_NAME = "PushXiaoYi_oversea_whitelist.xml";
    public static final String NOTIFY_RULE_OVERSEA_FILE_NAME = "NotifyRules_oversea.xml";

    // parameter
    public static final String KEY_APP_ID = "appID";
    public static final String KEY_TIMESTAME = "timestamp";
    public static final String KEY_FILE_ID = "fileId";
    public static final String KEY_VER = "ver";
    public static final String KEY_EMUI_VERSION = "emui_version";
    public static final String KEY_PRODUCT_TYPE = "product_type";
    public static final String KEY_SIGNATURE = "signature";

    /**
     * Separators for building parameters as key=value pairs joined by &.
     */
    public static final String EQUAL = "=";
    public static final String AND = "&";
    public static final String WHITE_LIST_FAULT_ID_TAG = "FaultId";
    public static final String WHILTE_LIST_GPS_TAG = "gps_notify_white_list";

    private ConfigParams() {
    }
}
