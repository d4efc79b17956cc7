/*
 * Gathers the shared constant values for the detect-and-repair app in one static holder. The
 * groups are ADB socket command strings, result and test-state codes, file and directory paths,
 * timeouts, broadcast actions, intent and preference keys, audio parameter strings and checkpoint
 * names. Most fields are compile-time constants, so other classes copy them in at build time. Two
 * directory paths are computed from the application context when the class is first loaded. A
 * static block fills two name lists. The one method builds a fresh Intent from values that
 * ServicePackageUtil supplies.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("PMD.ExcessiveImports")
public class Constants {
    /**
     * Computed at run time from this class's own package, so it holds
     * "com.huawei.hwdetectrepair.commonlibrary.saveresult" and not the shorter PACKAGE_NAME.
     * Because it is not a compile-time constant, readers pick it up through the field rather than
     * an inlined copy.
     */
    public static final String DDT_PACKAGE_NAME = Constants.class.getPackage().getName();

    /**
     * DEFAULT_ENCODING_TYPE
     */
    public static final String DEFAULT_ENCODING_TYPE = "UTF-8";

    /**
     * ADB_SERVER_PORT
     */
    public static final int ADB_SERVER_PORT = 7100;

    /**
     * ADB socket 命令
     */
    public static final String ADB_SOCKET_CMD_PREFIX_STRING = "DDT^";

    /**
     * Reply marker strings. The literal text is the value, so both ends must use exactly these
     * strings, including the surrounding dots.
     */
    public static final String ADB_SOCKET_CMD_OK_STRING = "..OK..";

    public static final String ADB_SOCKET_CMD_OK_SPAKE2 = "..OK_SPAKE2..";

    public static final String ADB_SOCKET_CMD_FAIL_STRING = "..FAIL..";

    /**
     * Command names for the ADB socket exchange. Each constant's name does not always match its
     * text: ADB_SOCKET_CMD_REQ_GET_HIVIEW_LOG is "REQ_PHONE_LOG" and
     * ADB_SOCKET_CMD_REQ_RESTART_MODE is "REQ_RESTART_DEVICE". Match on the value, not the name.
     */
    public static final String ADB_SOCKET_CMD_CREATE_CONNECTION_STRING = "REQ_CREATE_CONNECT";

    public static final String ADB_SOCKET_CMD_REQ_CLIENT_VERIFY = "REQ_CLIENT_VERIFY";

    public static final String ADB_SOCKET_CMD_REQ_DELETE_LOG = "REQ_DELETE_LOG";

    public static final String ADB_SOCKET_CMD_REQ_FINISH_TEST = "REQ_FINISH_TEST";

    public static final String ADB_SOCKET_CMD_REQ_GET_HIVIEW_LOG = "REQ_PHONE_LOG";

    public static final String ADB_SOCKET_CMD_REQ_LOG_FILE_STRING = "REQ_LOG_FILE";

    public static final String ADB_SOCKET_CMD_REQ_MODULE_FILE = "REQ_MODULE_FILE";

    public static final String ADB_SOCKET_CMD_REQ_NEED_CLEAR_ESIM_DATA = "REQ_NEED_CLEAR_ESIM_DATA";

    public static final String ADB_SOCKET_CMD_REQ_PHONE_INFO = "REQ_PHONE_INFO";

    public static final String ADB_SOCKET_CMD_REQ_PLATFORM_NAME = "REQ_PLATFORM_NAME";

    public static final String ADB_SOCKET_CMD_REQ_PRODUCT_NAME = "REQ_PRODUCT_NAME";

    public static final String ADB_SOCKET_CMD_REQ_RESTART_MODE = "REQ_RESTART_DEVICE";

    public static final String ADB_SOCKET_CMD_REQ_RESULT_CAMERA_OTP = "REQ_RESULT_CAMERA_OTP";

    public static final String ADB_SOCKET_CMD_REQ_RESULT_FILE_STRING = "REQ_RESULT_FILE";

    public static final String ADB_SOCKET_CMD_REQ_SEND_CAMERA_OTP_IDS = "REQ_SEND_CAMERA_OTP_IDS";

    public static final String ADB_SOCKET_CMD_REQ_SEND_CONFIG_FILE_STRING = "REQ_SEND_CONFIG_FILE";

    public static final String ADB_SOCKET_CMD_REQ_SEND_FAULT_TREE_FILE = "REQ_SEND_FAULT_TREE_FILE";

    public static final String ADB_SOCKET_CMD_REQ_SEND_TEST_MODE = "REQ_SEND_TESTMODE";

    public static final String ADB_SOCKET_CMD_REQ_SEND_WIFI_AP_INFO = "REQ_SEND_WIFI_AP_INFO";

    public static final String ADB_SOCKET_CMD_REQ_START_TEST_STRING = "REQ_START_TEST";

    public static final String ADB_SOCKET_CMD_REQ_TEST_FINISH_STRING = "REQ_TEST_FINISH";

    /**
     * 4194304 equals 4 × 1024 × 1024.
     */
    public static final int MAX_RESPONSE_MSG_SIZE = 4194304;

    /**
     * 默认的结果文件所在的路径
     */
    public static final String DEFAULT_LOG_FILE_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + File.separator + "hwdetectrepair";

    /**
     * LOG_TEMP_DIR
     */
    public static final String LOG_TEMP_DIR = File.separator + "logtemp";

    /**
     * Same as File.separator, which is "/" on Android. FILES_PATH and SHARGED_PREFS_FILES_PATH
     * write the slash literally instead.
     */
    public static final String SEPARATOR = File.separator;

    public static final String FILES_PATH = "/files";

    /**
     * The same folder name also appears literally at the end of REPAIR_DB_RECORD_PATH, so a change
     * here must be made there too.
     */
    public static final String DB_DIR_NAME = "databases_repair";

    /*
     * fail
     */
    public static final int FAIL = 1;

    /*
     * 成功
     */
    public static final int PASS = 0;

    /**
     * sn的长度
     */
    public static final int SN_LENGTH = 16;

    /**
     * 项目完成状态定义
     */
    public static final int TEST_DONE = 0;

    /**
     * Completion-state codes. These share numbers with other groups: TEST_DONE and PASS are both
     * 0, and TEST_UNDONE and FAIL are both 1. A bare int cannot tell the groups apart, so callers
     * must know which group a value comes from.
     */
    public static final int TEST_UNDONE = 1;

    /**
     * Negative state codes (-2, -3, -4) sit apart from the non-negative ones (0, 1, 2, 5). A new
     * code must not reuse any of them, including -1, which NA and FUNCTION_RETURN_DEFAULT already
     * use.
     */
    public static final int TEST_RESULT_REFERENCED_ONLY = -2;

    public static final int NFF = -3;

    public static final int UNSURE = -4;

    /**
     * 连接到未经过鉴权的去测设备
     */
    public static final int UNAUTHORIZED = 5;

    /**
     * 测试项目为“没有检测到”
     */
    public static final int UNDETECTED = 2;

    /**
     * 文件传输时服务端代表服务健在，传输文件
     */
    public static final int SERVICE_MSG_SEND_RESULT_FILE = 0;

    /**
     *文件传输时服务端代表服务健在，传输待测项
     */
    public static final int SERVICE_MSG_SEND_TESTING_ITEM = 1;
    /**
     *最大支持传输文件
     */
    public static final long MAX_FILE_SIZE = 50 * 1024 * 1024;

    /**
     * ADB缓存文件最大文件数
     */
    public static final int MAX_CACHE_FILE_COUNT = 5;

    /**
     * ADB缓存文件最大文件大小
     */
    public static final int CACHE_FILE_MAX_SIZE = 10 * 1024;

    /**
     * mic ID 默认MIC
     */
    public static final int MIC_ID_DEFAULT = -1;

    /**
     * mic ID 主 MIC
     */
    public static final int MAIN_MIC = 0;

    /**
     * mic ID 副 MIC
     */
    public static final int AUXILIARY_MIC = 2;

    /**
     * mic ID 主从 MIC
     */
    public static final int SLAVE_MAIN_MIC = 1;

    /**
     * mic ID 主从副 MIC
     */
    public static final int SLAVE_AUXILIARY_MIC = 3;

    /**
     * DDT的父进程发送的广播PERMISSION
     */
    public static final String BROADCAST_PERMISSION = "com.huawei.ddtTest.permission.MY_BROADCAST";

    /**
     * A separate permission string from BROADCAST_PERMISSION. The two are not interchangeable,
     * because a broadcast guarded by one is not delivered to a receiver that holds only the other.
     */
    public static final String LOCAL_BROAD_CAST_PERMISSION = "com.huawei.hwdetectrepair.BROADCAST_ACCESS";

    /**
     * DDT key for PACKAGE_NAME
     */
    public static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";

    /**
     * fclassName固定头部
     */
    public static final String APP = "APP";

    /*
     * emmc联机报错固定代码
     */
    public static final String APP_ERROR_CODE = "ERROR CODE : ";

    /**
     * 设备信息配置文件默认的存放路径
     */
    public static final String SHARGED_PREFS_FILES_PATH =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/shared_prefs";

    /**
     * app类型
     */
    public static final int HW_DETECT_REPAIR = 2;

    /**
     * Speaker counts. Compare them with the condition flags below: FOUR_SPEAKER_CONDITION is 2
     * while FOUR_SPEAKER_COUNT is 4, so a count must not be passed where a condition is expected.
     */
    public static final int ONE_SPEAKER_COUNT = 1;

    public static final int TWO_SPEAKER_COUNT = 2;

    public static final int FOUR_SPEAKER_COUNT = 4;

    /**
     * 1个喇叭的标志
     */
    public static final int DEFAULT_SPEAKER_CONDITION = 1;

    /**
     * 4个喇叭的标志
     */
    public static final int FOUR_SPEAKER_CONDITION = 2;

    /**
     * 判断某个元素或集合是否存在
     */
    public static final int NA = -1;

    /**
     * Platform name strings. PlatformEnum has MTK, HISI and UNKNOWN with the same spelling but
     * uses QCOMM, so PlatformEnum.valueOf(PLATFORM_QUALCOMM) throws IllegalArgumentException.
     */
    public static final String PLATFORM_MTK = "MTK";

    public static final String PLATFORM_HISI = "HISI";

    public static final String PLATFORM_QUALCOMM = "QUALCOMM";

    public static final String PLATFORM_UNKNOWN = "UNKNOWN";

    /**
     * EMPTY_STRING is a zero-length string. NULL below is the four-letter text "null", which is
     * what String.valueOf gives for a null object, and not a null reference.
     */
    public static final String EMPTY_STRING = "";

    public static final String NULL = "null";

    /**
     * Android API levels compared against Build.VERSION.SDK_INT. Android itself defines 21 as
     * Lollipop, 23 as Marshmallow, 24 as Nougat, 28 as Pie and 31 as Android 12.
     */
    public static final int BUILD_VESION_L = 21;

    public static final int BUILD_VESION_M = 23;

    public static final int BUILD_VESION_N = 24;

    /**
     * api26 即为android8.0
     */
    public static final int BUILD_VESION_O = 26;

    public static final int BUILD_VESION_P = 28;

    /**
     * api29 即为android10
     */
    public static final int BUILD_VESION_Q = 29;

    public static final int BUILD_VERSION_S = 31;

    /**
     * A double so it can be compared directly with a parsed fractional version number such as 8.1.
     */
    public static final double EMUI_VERSION_8_DOUBLE = 8.0;

    /**
     * Values 0 and 1 follow the airplane-mode on and off convention used by Android settings.
     */
    public static final int SET_AIRPLANE_MODE_OFF = 0;

    public static final int SET_AIRPLANE_MODE_ON = 1;

    public static final int NEGATIVE_COMMON_INT_VALUE_IN_DEFAULT = -1;

    /**
     * Holds the same literal as PKG_OF_LAUNCHER. Both names refer to one package, so editing only
     * one would make them disagree.
     */
    public static final String LAUNCHER_APP_PKG = "com.huawei.android.launcher";

    public static final String PKG_OF_LAUNCHER = "com.huawei.android.launcher";

    /**
     * A fixed absolute path that writes PACKAGE_NAME and DB_DIR_NAME out in full. It does not
     * follow the context-derived data directory that DEFAULT_LOG_FILE_DIR uses.
     */
    public static final String REPAIR_DB_RECORD_PATH = "/data/data/com.huawei.hwdetectrepair/databases_repair";

    /**
     * DDT的Activity开启的标志
     */
    public static final String COMPONENT_NAME = "component_name";

    /**
     * DDT的Activity开启的标志
     */
    public static final String PREFERENCE_COMPONENT_NAMES = "component_names";

    /**
     * 返回防呆后的结果
     */
    public static final int SMALL_SCREEN_TEST_FINISH = 2;

    /**
     * 告知手机上次结果传输成功
     */
    public static final int SMALL_SCREEN_TEST_COMPLETE = 3;

    /**
     * 界面的位置信息
     */
    public static final String PICTURE_LOCATION_NAME = "PictureLocation";

    /**
     * Pairs with FUNCTION_RETURN_DEFAULT (-1) as function return codes. Zero is left unused by
     * this pair, which keeps it apart from PASS and TEST_DONE only if callers check the exact
     * value.
     */
    public static final int FUNCTION_TRUE = 1;

    /**
     * 函数返回默认值
     */
    public static final int FUNCTION_RETURN_DEFAULT = -1;

    /**
     * Durations in milliseconds, meant for Handler delays, timeouts and similar calls.
     */
    public static final long TIME_TEN_SECOND = 10000;

    public static final long TIME_TWENTY_SECOND = 20000;

    /**
     * 频繁点击按钮超时时长
     */
    public static final long TIME_TWO_HUNDRED_MILLISECOND = 200;

    /**
     * 启动运行超时的等待时间
     */
    public static final long TIME_FOUR_HUNDRED_MILLISECOND = 400;

    /**
     * 启动运行超时的等待时间
     */
    public static final long TIME_FIVE_SECOND = 5000;

    /**
     * 保存结果时长时间
     */
    public static final int TIME_SEVEN_DAY = 7;

    /**
     * A count of days, not milliseconds. Convert in long arithmetic: 30 × 24 × 3600 × 1000 =
     * 2,592,000,000, which is larger than Integer.MAX_VALUE (2,147,483,647) and would wrap if
     * computed as int. The seven-day count is 604,800,000 ms and still fits in an int.
     */
    public static final int TIME_THIRTY_DAY = 30;

    /**
     * 播放声音的时间
     */
    public static final long TIME_THREE_SECOND = 3 * 1000;

    /**
     * The remaining durations are also in milliseconds. TIME_TWO_SECOND and TIME_FIFTEEN_SECOND
     * are written as products so the second count can be read directly.
     */
    public static final long TIME_HALF_SECOND = 500;

    public static final long TIME_TWO_SECOND = 2 * 1000;

    public static final long TIME_TEN_MILLISECOND = 10;

    public static final long TIME_ONE_SECOND = 1000;

    public static final long TIME_FIFTEEN_SECOND = 15 * 1000;

    public static final long TIME_ONE_MINUTE = 60 * 1000;

    public static final long TIME_NINETY_SECOND = 90 * 1000;

    public static final long TIME_SEVENTY_SECOND = 70 * 1000;

    public static final int SIMLIST_TOTLE_LENGTH = 2;

    public static final int HOURS_IN_DAY = 24;

    /**
     * Factor between seconds and milliseconds. For example, 90 seconds × 1000 = 90000, the value
     * of TIME_NINETY_SECOND.
     */
    public static final int RATIO_SECOND_TO_MILLS = 1000;

    public static final int WAIT_BATTERYSAVE_BROADCAST = 1000;

    public static final long VALUE_VERSION_CODE = 100005600;

    public static final String STRING_M = "M";

    public static final String STRING_ZIP = ".zip";

    public static final String JOINT_MARK = "-";

    /**
     * Keys for Intent extras and Bundle entries. The literal text must match on both the writing
     * and the reading side, including the spelling "detctFlag" of DETECT_FLAG.
     */
    public static final String INTERACTION_DETECTION_LIST = "interactionList";

    public static final String INTERACTION_DETECTION_INDEX = "interactionIndex";

    public static final String DETECT_FLAG = "detctFlag";

    public static final String DETECT_CLASS = "detectClass";

    public static final String INTERACTION_DETECTION_BUNDLE = "interactionBundle";

    public static final String DISPLAY_DETECTION_RESULT = "displayDetectionResult";

    public static final String DETECTION_NAME = "DETECTION_NAME";

    public static final String DETECTION_STATE = "DETECTION_STATE";

    public static final String DETECTION_TRANSACTION = "transaction";

    /**
     * Both directories end with "/", so a file name can be appended directly without adding a
     * separator.
     */
    public static final String FIELD_DETECT_LOG_ZIP_DIR = "/data/log/remote_debug/fielddetect/";

    public static final String FIELD_DETECT_LOG_ZIP_TOSERVER_DIR = "/data/log/remote_debug/hwdetectrepair/";

    /**
     * Task and feature identifiers compared as plain text. TASK_SIM is lowercase "sim" while SIM
     * is "SIM", and String.equals treats these as different.
     */
    public static final String SIM = "SIM";

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    public static final String CALL = "call";

    public static final String BLUETOOTH = "bluetooth";

    public static final String WIFI = "wifi";

    public static final String VERSION = "version";

    public static final String ON = "ON";

    public static final String OFF = "OFF";

    public static final String AUTO_AUDIO = "AutoAudio";

    public static final String TASK_NETWORK_SIGNAL = "networkSignal";

    public static final String TASK_COMMUNICATION = "communication";

    public static final String TASK_SIM = "sim";

    public static final String FLASH_LIGHT = "flashlight";

    public static final String ULTRA_SOUND = "ultra_sound";

    public static final String GRAVITY = "gravity";

    public static final String SYSTEM_PERFORMANCE = "system_performance";

    public static final String CHARGE = "charge";

    /**
     * Starting sizes for collections and string builders. They only set initial capacity, so a
     * list or builder still grows past these values when needed.
     */
    public static final int DEFAULT_INTERACTION_LIST_SIZE = 5;

    public static final int COLLECTION_DEFAULT_CAPACITY = 10;

    public static final int INIT_LIST_SIZE = 10;

    public static final int XML_STRING_CAPACITY = 1000;

    /**
     * 枚举默认索引
     */
    public static final int ENUM_DEFAULT_INDEX_ZERO = 0;

    public static final int ENUM_DEFAULT_INDEX_FIRST = 1;

    public static final int ENUM_DEFAULT_INDEX_SECOND = 2;

    public static final int ENUM_DEFAULT_INDEX_THIRD = 3;

    public static final int ENUM_DEFAULT_INDEX_FOURTH = 4;

    public static final int ENUM_DEFAULT_INDEX_FIFTH = 5;

    public static final int ENUM_DEFAULT_INDEX_SIXTH = 6;

    public static final int ENUM_DEFAULT_INDEX_SEVENTH = 7;

    public static final int ENUM_DEFAULT_INDEX_EIGHTH = 8;

    public static final int ENUM_DEFAULT_INDEX_NINTH = 9;

    // checkpoints
    public static final String LOAD_SPEAKER_NAME = "loud_speaker";

    public static final String REAR_CAMERA_NAME = "rear_camera";

    public static final String FRONT_CAMERA_NAME = "front_camera";

    public static final String FINGER_PRINT_NAME = "finger_print";

    public static final String FINGER_TOUCH_NAME = "finger_touch";

    public static final String GPS_NAME = "gps_mmi";

    public static final String TELEPHONE_RECEIVER_NAME = "telephone_receiver";

    public static final String MICRO_PHONE_NAME = "micro_phone";

    public static final String INDICATOR_LED_NAME = "indicator_led";

    public static final String VIBRATOR_NAME = "vibrator";

    public static final String KEYBOARD_NAME = "keyboard";

    public static final String LIGHT_MMI_NAME = "light_mmi";

    public static final String LIGHT_NAME = "light";

    public static final String PROXIMITY_MMI_NAME = "proximity_mmi";

    public static final String PROXIMITY_NAME = "proximity";

    public static final String FLASH_LIGHT_NAME = "flash_light";

    public static final String HALL_NAME = "hall";

    public static final String LCD_DISPLAY_NAME = "lcd_display";

    public static final String NFC_NAME = "nfc";

    /**
     * System setting and preference keys. The text has to match the stored key exactly, or lookups
     * return the default value.
     */
    public static final String PAD_COLLABORATION = "hw_mc.multiscreen.padcollaboration.autolocation";

    public static final String USER_CLICK_CLOSE_TIMES = "FoldScreen_Tip_Record_X";

    public static final String COUNTRY_KEY = "countryCode";

    public static final String LANGUAGE_KEY = "langCode";

    public static final String SHREDPREFERENCES_NAME = "languageConfig";

    public static final String LTA_COMPRESS_FINISH = "ltaCompressFinish";

    public static final String MAX_FILE_SIZE_BYTES = "maxFileSizeBytes";

    public static final String FONT_FAMILY_MEDIUM = "sans-serif-medium";

    public static final String TP_RANGE_CAPACITANCE_FILE = "tp_range_content.txt";

    public static final String TP_RANGE_RAW_DATA_FILE = "tp_range_raw_data.txt";

    //跳转到上报日志的action
    public static final String UPLOAD_LOG_INTENT = "com.huawei.lcagent.SUBUSER_UPLOAD_LOG";

    public static final String LOG_COLLECT_SERVICE = "com.huawei.lcagent.service.LogCollectService";

    public static final String FIELD_DIAGOSIS_LOG_GOT_ACTION = "com.huawei.hwdetectrepair.HIVIEW_LOG_GOT";

    /**
     * 接收DDT广播的action
     */
    public static final String ACTION_TURN_ON_FLIGHTMODE = "com.huawei.hwdetectrepair.TURN_ON_FLIGHTMODE";

    public static final String ACTION_TURN_OFF_FLIGHTMODE = "com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE";

    public static final String ACTION_LCD_TP_PMU_CURRENT_TEST = "com.huawei.hwdetectrepair.LCD_TP_TEST";

    public static final String ACTION_INSTRUMENTS_CURRENT_TEST = "com.huawei.hwdetectrepair.INSTRUMENTS_CURRENT_TEST";

    public static final String ACTION_RTC_I2C_XSENSOR_TEST = "com.huawei.hwdetectrepair.RTC_I2C_XSENSOR_TEST";

    public static final String ACTION_TEMPERATURE_CHECK_TEST =
            "com.huawei.hwdetectrepair.TEMPERATURE_CHECK_TEST";

    public static final String ACTION_STABILITY_CHECK_TEST = "com.huawei.hwdetectrepair.STABILITY_CHECK_TEST";

    public static final String ACTION_SIM_TEST = "com.huawei.hwdetectrepair.SD_SIM_TEST";

    public static final String ACTION_BT_WIFI_GPS_CPU_DDR_EMMC_TEST =
            "com.huawei.hwdetectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST";

    public static final String ACTION_PA_FUNCTION_TEST =
            "com.huawei.hwdetectrepair.PA_WIFIFEM_FUNCTION_TEST";

    public static final String ACTION_BSD_CHECK_TEST = "com.huawei.hwdetectrepair.BSD_CHECK_TEST";

    public static final String ACTION_CONSUMPTION_CHECK_TEST =
            "com.huawei.hwdetectrepair.CONSUMPTION_CHECK_TEST";

    public static final String ACTION_JANK_CHECK_TEST = "com.huawei.hwdetectrepair.JANK_CHECK_TEST";

    public static final String FIELD_FINISH_PIN_ACTIVITY_ACTION =
            "com.huawei.hwdetectrepair.FINISH_PIN_ACTIVITY";

    public static final String ACTION_FILL_APK_CHECK = "com.huawei.hwdetectrepair.FILL_APK_CHECK";

    /**
     * Key used to restore the hall-sensor state after a test.
     */
    public static final String RESTORE_HALL_ACTION = "restoreHallAction";

    /**
     * 上报File类型
     */
    public static final String UPLOADFILETYPE = "uploadFileType";

    /**
     * 上报时的文件路径
     */
    public static final String FILE_PATH = "filePath";

    /**
     * 上报时的文件名
     */
    public static final String UPLOADFILENAME = "uploadFileName";

    /**
     * 上报时间
     */
    public static final String UPLOADTIME = "uploadTime";

    /**
     * Key for the metric identifier, with the two identifier values 401 and 402 below.
     */
    public static final String METRIC_ID = "metricId";

    public static final int METRICID_ONE = 401;

    public static final int METRICID_TWO = 402;

    //语音播报
    public static final String PACKAGE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback";

    public static final String PACKAGE_NAME_BJBYHD_SCREENREADER = "com.bjbyhd.screenreader_huawei";

    public static final String PACKAGE_NAME_GSF = "com.google.android.gsf";

    /**
     * 语音播报服务类
     */
    public static final String SERVICE_NAME_GOOGLE_TALKBACK = "com.google.android.marvin.talkback.TalkBackService";

    public static final String SERVICE_NAME_BJBYHD_SCREENREADER =
            "com.bjbyhd.screenreader_huawei.ScreenReaderService";

    /**
     * Action string for starting the camera test.
     */
    public static final String ACTION_CAMERA_TEST = "com.huawei.hwdetectrepair.CAMERA_TEST";

    public static final int REPAIR_ITEM_SIZE_ONE = 1;

    public static final int REPAIR_TYPE_NUM = 3;

    public static final String PACKAGENAME_WECHAT = "com.tencent.mm";

    public static final String HUAWEI_CONTACT_PACKAGE_NAME = "com.huawei.contacts";

    public static final String HIVIEW = "com.huawei.hiview";

    /**
     * Counts of detection and log types.
     */
    public static final int DETECT_TYPE_NUM_GLOBAL = 9;

    public static final int DETECT_TYPE_NUM = 1;

    public static final int OPEN_LOG_TYPE_NUM = 2;

    public static final String DETECTION_EXTRA_MESSAGE = "detectionExtraMessage";

    public static final String DETECTION_FINISH_FLAG = "finishFlag";

    public static final int DIATEST_UPLOAD_SCHEDULE = 8;

    public static final String DETECTION_TOTAL_LENGTH = "totalLength";

    /**
     * Activity 请求码与结果码
     */
    public static final int SELF_DETECTION_ACTIVITY_REQUEST_CODE = 11;

    public static final int SELF_DETECTION_ACTIVITY_RESULT_CODE = 12;

    public static final int SELF_RESTART_DETECTION_ACTIVITY_REQUEST_CODE = 13;

    public static final int SELF_RESTART_DETECTION_ACTIVITY_RESULT_CODE = 14;

    public static final int START_CALIBRATION_REQUEST_CODE = 818005070;

    /**
     * Each cache directory is paired with a file-name prefix. A cache file name is the prefix
     * followed by a suffix, stored under the matching directory.
     */
    public static final String SMART_NOTIFY_RESULT_CACHE_PATH = "/smartnotify";

    public static final String SMART_NOTIFY_UPLOAD_CACHE_FILE_NAME_NODE = "smartnotify_upload_cache_";

    /**
     * Self Service Data
     */
    public static final String SELF_SERVICE_UPLOAD_CACHE_FILE_NAME_NODE = "selfservice_upload_cache_";

    public static final String SELF_SERVICE_RESULT_CACHE_PATH = "/selfservice";

    /**
     * constants for SELF_SERVICE
     */
    public static final int MIN_TOTAL_RATE = 80;

    public static final int MIN_1103BUCK_COUNT = 3;

    public static final int MIN_1103HALT_COUNT = 10;

    public static final int MIN_FEM_ERR_COUNT = 15;

    public static final int MIN_PCIELINKFAIL_COUNT = 12;

    public static final int MIN_DSM_DOWNFAIL_COUNT = 4;

    /**
     * 智能通知服务Id
     */
    public static final int SMART_NOTIFY_JOB_ID = -100000;

    /**
     * 智能通知服务间隔
     */
    public static final long SMART_NOTIFY_INTERVAL = 12 * 60 * TIME_ONE_MINUTE;

    /**
     * 自助服务Id
     */
    public static final int SELF_SERVICE_JOB_ID = 0;

    /**
     * 自助服务间隔
     */
    public static final long SELF_SERVICE_INTERVAL = 21600000L;

    /**
     * Intent 的 Action
     */
    public static final String CAPTRURE_LOG_INTENT = "com.huawei.lcagent.SUBUSER_CAPTURE_LOG";

    /**
     * Tag string sent with the capture-log intent.
     */
    public static final String INTENT_TAG = "uploadHis";

    public static final String CAMERA_SINGLE_STREAM = "CameraSingleStream";

    public static final int CAM_OTP_CONFIG = 818006003;

    /**
     * Initial size for camera lists. Like the other capacities, it does not limit how many entries
     * a list can hold.
     */
    public static final int CAMERA_DEFAULT_LIST_SIZE = 30;

    /**
     * Keys and type names for camera descriptions. The type names are matched as exact,
     * case-sensitive text.
     */
    public static final String CAMERA_ID = "CameraId";

    public static final String CAMERA_TYPE_NAME = "CameraTypeName";

    public static final String CAMERA_MASK_ID = "MaskId";

    public static final String CAMERA_TYPE_OF_WIDE = "Wide";

    public static final String CAMERA_TYPE_OF_MAIN = "Main";

    public static final String CAMERA_TYPE_OF_TELE = "Tele";

    public static final String CAMERA_TYPE_OF_MONOCHROME = "Monochrome";

    public static final String CAMERA_TYPE_OF_DEPTH = "Depth";

    public static final String CAMERA_TYPE_OF_THREE_DIMENSIONAL = "3D";

    public static final String CAMERA_TYPE_OF_MICRO = "Micro";

    /**
     * Connection-type codes. A Wi-Fi dongle is 0 and plain Wi-Fi is 1.
     */
    public static final int FIELDDETECT_CONNECT_TYPE_WIFIDONGLE = 0;

    public static final int FIELDDETECT_CONNECT_TYPE_WIFI = 1;

    /**
     * The ENABLED string is the EXTRA key followed by "=true". The pairs for the error mic and the
     * dual mic must be edited together.
     */
    public static final String ERROR_MIC_EXTRA = "huawei_error_mic_exist";

    public static final String ERROR_MIC_ENABLED = "huawei_error_mic_exist=true";

    /**
     * Speaker position indices from 0 to 3: main left, main right, secondary left, secondary
     * right.
     */
    public static final int MAIN_SPEAKER_LEFT = 0;

    public static final int MAIN_SPEAKER_RIGHT = 1;

    public static final int SEC_SPEAKER_LEFT = 2;

    public static final int SEC_SPEAKER_RIGHT = 3;

    public static final String DUAL_MIC_EXTRA = "dualmic_enabled";

    public static final String DUAL_MIC_ENABLED = "dualmic_enabled=true";

    /**
     * Audio parameter strings in key=value form. Several pairs are joined with ";" as in
     * "mmi_test=on;input_device=mainmic". PARAMETERS_AUDIO_OFF sets mmi_test back to off.
     */
    public static final String PARAMETER_DUAL_MIC = "dualmic_type=dualMic";

    public static final String PARAMETER_MASTER_MIC = "dualmic_type=masterMic";

    public static final String PARAMETER_SECOND_MIC = "dualmic_type=secondMic";

    /**
     * Input-device strings for the four microphones. Their order matches the mic ID constants
     * above: mainmic is 0, mainmic2 is 1, submic is 2 and submic2 is 3.
     */
    public static final String PARAMETERS_INPUT_MAIN_MIC = "mmi_test=on;input_device=mainmic";

    public static final String PARAMETERS_INPUT_AUXILIARY_MIC = "mmi_test=on;input_device=submic";

    public static final String PARAMETERS_INPUT_SLAVE_MAIN_MIC = "mmi_test=on;input_device=mainmic2";

    public static final String PARAMETERS_INPUT_SLAVE_AUXILIARY_MIC = "mmi_test=on;input_device=submic2";

    public static final String PARAMETERS_OUTPUT_SPEAKER = "mmi_test=on;output_device=speaker";

    public static final String PARAMETERS_AUDIO_OFF = "mmi_test=off";

    public static final String PUSH_CONNECT_PKG = "com.huawei.phoneservice";

    /**
     * 需人工交互的检测项名称
     */
    public static final List<String> MANUAL_ITEM_NAMES = new ArrayList<>();

    /**
     * A mutable list that holds three package names after the static block runs.
     * COLLECTION_DEFAULT_CAPACITY only sets its starting capacity.
     */
    public static List<String> SPECIAL_PACKAGE = new ArrayList<>(COLLECTION_DEFAULT_CAPACITY);

    static {
        // Static initializers run in source order. Both lists are declared above this block, so
        // they already exist when it fills them. Moving the block above those declarations would
        // not compile.
        SPECIAL_PACKAGE.add(PACKAGE_NAME);
        SPECIAL_PACKAGE.add(PUSH_CONNECT_PKG);
        SPECIAL_PACKAGE.add(LAUNCHER_APP_PKG);
        // Adds 36 names in order, each one distinct. A mix of constants and literals such as
        // "lcd_touch" and the pen items. A name is treated as manual only if it is added here with
        // exactly this text.
        MANUAL_ITEM_NAMES.add(LOAD_SPEAKER_NAME);
        MANUAL_ITEM_NAMES.add(ULTRA_SOUND);
        MANUAL_ITEM_NAMES.add("special_finger_touch");
        MANUAL_ITEM_NAMES.add(TELEPHONE_RECEIVER_NAME);
        MANUAL_ITEM_NAMES.add(MICRO_PHONE_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_TOUCH_NAME);
        MANUAL_ITEM_NAMES.add(FLASH_LIGHT_NAME);
        MANUAL_ITEM_NAMES.add(VIBRATOR_NAME);
        MANUAL_ITEM_NAMES.add(FRONT_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(REAR_CAMERA_NAME);
        MANUAL_ITEM_NAMES.add(PICTURE_LOCATION_NAME);
        MANUAL_ITEM_NAMES.add(GPS_NAME);
        MANUAL_ITEM_NAMES.add(FINGER_PRINT_NAME);
        MANUAL_ITEM_NAMES.add(PROXIMITY_MMI_NAME);
        MANUAL_ITEM_NAMES.add(LIGHT_MMI_NAME);
        MANUAL_ITEM_NAMES.add(HALL_NAME);
        MANUAL_ITEM_NAMES.add(KEYBOARD_NAME);
        MANUAL_ITEM_NAMES.add(LCD_DISPLAY_NAME);
        MANUAL_ITEM_NAMES.add("lcd_touch");
        MANUAL_ITEM_NAMES.add(NFC_NAME);
        MANUAL_ITEM_NAMES.add(INDICATOR_LED_NAME);
        MANUAL_ITEM_NAMES.add("battery_cover");
        MANUAL_ITEM_NAMES.add("charging");
        MANUAL_ITEM_NAMES.add("earphone");
        MANUAL_ITEM_NAMES.add("PictureDamaged");
        MANUAL_ITEM_NAMES.add("GalleryDelete");
        MANUAL_ITEM_NAMES.add("PictureIncrease");
        MANUAL_ITEM_NAMES.add("VideoPlay");
        MANUAL_ITEM_NAMES.add("image_sticking");
        MANUAL_ITEM_NAMES.add("shaft_fpc");
        MANUAL_ITEM_NAMES.add("pen_detection");
        MANUAL_ITEM_NAMES.add("pen_bluetooth");
        MANUAL_ITEM_NAMES.add("pen_write");
        MANUAL_ITEM_NAMES.add("pen_charging");
        MANUAL_ITEM_NAMES.add("pen_touch");
        MANUAL_ITEM_NAMES.add("pen_accelerate");
    }

    /**
     * A private constructor, so the class holds only static members and cannot be instantiated.
     */
    private Constants() {}

    /**
     * 构造跳转到更多服务的Intent
     */
    public static Intent formMoreServiceIntent() {
        // Each call builds a new Intent. Its action and target package come from
        // ServicePackageUtil at call time, so the caller gets a separate object it can change and
        // start.
        Intent intent = new Intent();
        intent.setAction(ServicePackageUtil.getMoreServiceAction());
        intent.setPackage(ServicePackageUtil.getPackageName());
        return intent;
    }

    /**
     * Color codes from 0 to 3, all distinct. GREEN is 0, RED is 1, PURPLE is 2 and YELLOW is 3,
     * which is not the order they are listed in.
     */
    public static class Color {
        public static final int GREEN = 0;
        public static final int PURPLE = 2;
        public static final int RED = 1;
        public static final int YELLOW = 3;
    }

    /**
     * Ordinals follow declaration order, starting with HISIK3V3PLUS at 0. Inserting or reordering
     * values shifts the ordinal of every later value. Java's valueOf needs the exact,
     * case-sensitive name.
     */
    public enum PlatformEnum {
        HISIK3V3PLUS,
        HISIK3V3,
        HISIV8R2,
        QCOMM8909,
        QCOMM8916,
        QCOMM8939,
        HISIK3V5,
        HISIK3V6,
        HISIK3V7,
        QCOMM,
        HISI,
        MTK,
        UNKNOWN
    }
}
