/*
 * Holds the string constants the remote-log code shares for talking to the server. These are the
 * request paths under /faultcheck for opening and closing remote logging, checking whether logs
 * arrived, and reporting upload success, upload type and capture results. It also holds the JSON
 * field names read from replies and two status values.
 */
package com.huawei.hwdetectrepair.remotelog.params;

/**
 * 接口相关入参
 *
 */
public class ConnectionParams {
    /**
     * 打开远程日志方法
     */
    public static final String METHOD_SET_OPEN_SWITCH = "/faultcheck/setOpenSwitchSucc";

    /**
     * 关闭远程日志方法
     */
    public static final String METHOD_SET_CLOSE_SWITCH = "/faultcheck/closeOpenSwitchTask";

    /**
     * 查询日志是否到达服务器
     */
    public static final String METHOD_CHECK_ARRIVED = "/faultcheck/queryLogIsArrived";

    /**
     * 上报日志上传成功
     */
    public static final String METHOD_UPLOAD_LOG_SUCC = "/faultcheck/uploadOpenSwitchLogSucc";

    /**
     * 上报日志上传类型
     */
    public static final String METHOD_FEEDBACK_LOG_TYPE = "/faultcheck/setUploadType";

    /**
     * 上报日志抓取动作是否成功
     */
    public static final String METHOD_CATCH_LOG_SUCC = "/faultcheck/setCatchLogSucc";

    /**
     * 当前手机异常断网
     */
    public static final String STAT_NET_ERROR = "NetError";

    /**
     * 手动退出,关闭远程日志模式
     */
    public static final String OUT_BY_USER = "-3";

    /**
     * 错误码字段
     */
    public static final String KEY_RESULT = "result";

    /**
     * 错误原因字段
     */
    public static final String KEY_REASON = "reason";

    /**
     * 返回字段的事务id字段名
     */
    public static final String KEY_TRANS_ID = "transactionid";

    /**
     * 文件名字段名
     */
    public static final String KEY_FILE_NAME = "filename";

    /**
     * 检测APP日志类型
     */
    public static final String KEY_MODE_TYPE = "modeType";

    /**
     * Private so the class serves only as a holder of static constants and is never instantiated.
     */
    private ConnectionParams() {
    }
}
