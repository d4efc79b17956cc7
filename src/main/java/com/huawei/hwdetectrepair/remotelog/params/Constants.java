/*
 * Gathers the remote-log feature's constants in one holder that cannot be instantiated:
 * SharedPreferences file and key names, JSON keys for device and log lists, a log's database
 * status codes, timeouts and layout values. The status codes are numbered 1 waiting, 2 waiting in
 * background, 3 in transit, 4 failed, 5 succeeded and 6 file deleted. Timeouts are in
 * milliseconds: 3 s is 3000, 70 s is 70000 and 90 s is 90000. MAX_FILE_BYTES works out to 256 ×
 * 1024 × 1024 = 268,435,456 bytes per upload.
 */
package com.huawei.hwdetectrepair.remotelog.params;

import java.io.File;

/**
 * KEY_TRANSACTION_ID is "transactionid" while SP_KEY_TRANSACTION_ID is "transactionId".
 * SharedPreferences and JSON keys are case-sensitive, so the two name different entries and are
 * not interchangeable. LOG_TEMP_DIR has File.separator on both sides, so it can be appended
 * straight to a base directory path to give a path ending in "/logtemp/".
 */
public class Constants {
    /**
     * 单次最多上传256M的日志文件
     */
    public static final long MAX_FILE_BYTES = 256L * 1024L * 1024L;

    /**
     * SP名称
     */
    public static final String LOG_SP_NAME = "feedback";

    /**
     * SP键值:是否下次不再弹出无网络弹窗
     */
    public static final String SP_KEY_CLOSE_FEEDBACK = "closewithoutnet";

    /**
     * SP键值:远程日志事务ID
     */
    public static final String SP_KEY_TRANSACTION_ID = "transactionId";

    /**
     * SP键值:远程日志序列化的设备信息，JSON格式
     */
    public static final String SP_KEY_DEVICE_INFOS = "deviceInfos";

    /**
     * SP准备日志的结束时间
     */
    public static final String SP_KEY_END_TIME = "endTime";

    /**
     * UUID SELF
     */
    public static final String UUID_SELF = "0";

    /**
     * KEY 事务ID
     */
    public static final String KEY_TRANSACTION_ID = "transactionid";

    /**
     * KEY 设备ID
     */
    public static final String KEY_DEVICE_ID = "deviceId";

    /**
     * KEY 日志列表
     */
    public static final String KEY_LOG_LIST = "log_list";

    /**
     * KEY 文件名
     */
    public static final String KEY_FILA_NAME = "fileName";

    /**
     * KEY 文件大小
     */
    public static final String KEY_FILE_SIZE = "fileSize";

    /**
     * KEY OPEN远程日志结果
     */
    public static final String KEY_OPEN = "OPEN";

    /**
     * KEY json结果
     */
    public static final String KEY_JSON = "JSON";

    /**
     * KEY timeout字段
     */
    public static final String KEY_TIME_OUT = "timeout";

    /**
     * 直接上传模式
     */
    public static final String DIRECT_UPLOAD = "directUpload";

    /**
     * .zip
     */
    public static final String STRING_ZIP = ".zip";

    /**
     * intent传输tag 传递日志实体类
     */
    public static final String INTENT_TAG = "uploadHis";

    /**
     * 日志相关数据库状态,1:等待上传
     */
    public static final int LOG_WAIT_UPLOAD = 1;

    /**
     * 日志相关数据库状态,2:切到后台，等待上传
     */
    public static final int LOG_WAIT_UPLOAD_BACKGROUND = 2;

    /**
     * 日志相关数据库状态,3:手机已到达服务器，传输中
     */
    public static final int LOG_ARRIVED_TRANSIT = 3;

    /**
     * 日志相关数据库状态,4:上传失败
     */
    public static final int LOG_UPLOAD_FAIL = 4;

    /**
     * 日志相关数据库状态,5:上传成功
     */
    public static final int LOG_UPLOAD_SUCCESS = 5;

    /**
     * 日志相关数据库状态,6:文件被删除
     */
    public static final int LOG_FILE_DELETED = 6;

    /**
     * 设备类型列表
     */
    public static final String KEY_DEVICE_TYPE_LIST = "typeList";

    /**
     * 设备uuid列表
     */
    public static final String KEY_DEVICE_UUID_LIST = "uuidList";

    /**
     * 设备类型未知
     */
    public static final int DEVICE_TYPE_UNKNOWN = -1;

    /**
     * 日志相关文件夹路径
     */
    public static final String LOG_TEMP_DIR = File.separator + "logtemp" + File.separator;

    /**
     * 任务标志
     */
    public static final String KEY_TASK_FLAG = "taskFlag";

    /**
     * 单选
     */
    public static final int FLAG_SINGLE = 1;

    /**
     * 多选
     */
    public static final int FLAG_MULTI = 2;

    /**
     * 上传日志，等待时间短
     */
    public static final long TIME_THREE_SECOND = 1000L * 3L;

    /**
     * 上传日志，等待时间，严格限制
     */
    public static final long TIME_SEVENTY_SECOND = 1000L * 70L;

    /**
     * 收集日志，等待时间，严格限制
     */
    public static final long TIME_NINETY_SECOND = 1000L * 90L;

    /**
     * 多语言相关XML
     */
    public static final String SHREDPREFERENCES_NAME = "languageConfig";

    /**
     * 文件目录路径
     */
    public static final String FILES_PATH = "/files";

    /**
     * 棋盘布局类型：内容区域
     */
    public static final int COLUMN_LAYOUT_TYPE_CONTENT = 0;

    /**
     * 棋盘布局类型：按钮区域
     */
    public static final int COLUMN_LAYOUT_TYPE_BUTTON = 1;

    /**
     * 棋盘布局类型：卡片区域
     */
    public static final int COLUMN_LAYOUT_TYPE_CARD = 3;

    /**
     * 中等字重字体
     */
    public static final String FONT_FAMILY_MEDIUM = "sans-serif-medium";

    /**
     * 语言代号
     */
    public static final String LANGUAGE_KEY = "langCode";

    /**
     * Private constructor keeps the holder from being instantiated; every member is static.
     */
    private Constants() {
    }
}
