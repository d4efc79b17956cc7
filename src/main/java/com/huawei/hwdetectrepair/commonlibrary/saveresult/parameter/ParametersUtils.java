package com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlParseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * define all parameter Control class
 */
public class ParametersUtils {
    private static final String TAG = "TestParameters";

    private static final String APP_NAME = "hwdetectrepair";

    private static final int DEFAULT_LIST_SIZE = 10;

    private static final int SIZE_EXTRA = 2;

    /**
     * Compared case-sensitively, so "True" or "TRUE" in the XML reads as false.
     */
    private static final String TRUE_STR = "true";

    /**
     * Keyed by itemKeyName. Each value map holds itemKeyName and, depending on its source,
     * propName, switchOrPara and paraValue. paraValue is a Boolean for switches, a String for
     * paras and an Integer for thresholds. None of the static collections here is synchronized.
     */
    private static Map<String, Map<String, Object>> sTestItemsMap = new HashMap<>(DEFAULT_LIST_SIZE);

    /**
     * Keyed by insertion index from 0 to size() - 1 with no gaps. addInfoItem appends at size()
     * and relies on that; only clearInfoItemsMap resets it.
     */
    private static Map<Integer, Map<String, String>> sInfoItemsMap = new HashMap<>(
        DEFAULT_LIST_SIZE);

    /**
     * Rebuilt in place by initResultItemArray, and getResultItemArray hands out this same list.
     */
    private static ArrayList<String> sResultItemArrays = new ArrayList<>(DEFAULT_LIST_SIZE);

    /**
     * The directory fields start empty. initLogFileDir fills only those still empty, so the first
     * value set wins.
     */
    private static String sFaultTreeDir = "";

    private static String sConfigFileDir = "";

    private static String sDatabaseDir = "";

    private static String sLogFileDir = "";

    private static String sSharedPrefDir = "";

    /**
     * Derived from the log dir on every initLogFileDir call.
     */
    private static String sRemoteResultPath = "";
    private static String sRemoteRepairResultPath = "";

    /**
     * Evaluated when the class is first loaded, so BaseApplication must already hold its
     * application context by then.
     */
    private static String sAppDirectory = CommonUtils
            .getAppDataDir(BaseApplication.getAppContext());

    private static final String SHARD_DIR = "/shared_prefs";

    private static final String FILE_DIR = "/files";

    /**
     * Matched as a substring anywhere in the log dir path, not as a whole path segment.
     */
    private static final String FILE_STR = "files";

    private static final String DB_DIR = "/databases";

    private static final String FAT_DIR = "/faulttree";

    private static final String CONFIG_DIR = "/config";

    private static final String AUDIO_RECORD_DIR = "audio";

    private static final String DEFAULT_XML = "default.xml";

    /**
     * Read from the log dir by loadSharedPreferences and deleted after a successful load.
     */
    public static final String TEST_ITEM_CONFIG_FILE = "ddt_test_config.xml";

    public static final String FAULT_TREE_FILE = "FaultTree.zip";

    public static final String OTHER_CONFIG_FILE = "OtherConfig.zip";

    public static final String SELF_TEST_RESULT_FILE_NAME = "self_test_result.xml";

    public static final String DDT_TEST_RESULT_FILE_NAME = "ddt_test_result.xml";

    public static final String DDT_TEST_RESULT_XML_TAG = "result";

    public static final String DDT_TEST_RESULT_TYPE = "type";

    public static final String DDT_TEST_RESULT_ITEM = "item";

    public static final String DDT_TEST_RESULT_NODE = "node";

    public static final String DDT_TEST_RESULT_NAME = "name";

    public static final String DDT_TEST_RESULT_VALUE = "value";

    public static final String DDT_TEST_RESULT_CALIBRATION = "CalibrationAllResult";

    public static final String DDT_TEST_RESULT_FAULT = "fault";

    public static final String DDT_TEST_RESULT_FAULTID = "faultid";

    public static final String DDT_TEST_RESULT_FAULTPARA = "faultpara";

    public static final String DDT_TEST_RESULT_REPAIR = "repair";

    public static final String DDT_TEST_RESULT_REPAIRID = "repairid";

    public static final String DDT_TEST_RESULT_CODE = "code";

    public static final String DDT_TEST_RESULT_OCCUR_TIMES = "occurTimes";

    public static final String DDT_TEST_RESULT_OCCUR_TIMESTAMP = "occurTimeStamp";

    /**
     * Test item
     */
    public static final String DDT_TEST_ITEM = "testItem";

    /**
     * id tag
     */
    public static final String DDT_TEST_RESULT_ID = "id";

    /**
     * testmode tag
     */
    public static final String DDT_TEST_RESULT_TEST_MODE = "testMode";

    public static final String DDT_TEST_RESULT_REPAIR_MODE = "repairMode";

    /**
     * total ram size
     */
    public static final String DDT_TEST_RESULT_TOTAL_RAM = "TotalRamSize";

    /**
     * total rom size
     */
    public static final String DDT_TEST_RESULT_TOTAL_ROM = "TotalRomSize";

    /**
     * lcd and touch panel sn
     */
    public static final String DDT_TEST_RESULT_TPLCD_SN = "TpLcdSN";

    /**
     * board sn
     */
    public static final String DDT_TEST_RESULT_BOARD_SN = "BoardSN";

    /**
     * battery sn
     */
    public static final String DDT_TEST_RESULT_BATTERY_SN = "BatterySN";

    /**
     * rootStatus
     */
    public static final String DDT_TEST_RESULT_ROOTSTATUS = "RootStatus";

    /**
     * product name
     */
    public static final String DDT_TEST_RESULT_PRODUCT_NAME = "productName";

    public static final String DDT_TEST_RESULT_LOCK_DETECT_CONFIG = "lockDetectConfig";

    /**
     * board name
     */
    public static final String DDT_TEST_RESULT_BOARD_NAME = "boardName";

    /**
     * app version
     */
    public static final String DDT_TEST_RESULT_APP_VERSION = "appVersion";

    /**
     * build number
     */
    public static final String DDT_TEST_RESULT_BUILD_NUM = "buildNumber";

    /**
     * ui version
     */
    public static final String DDT_TEST_RESULT_UI_VERSION = "uiVersion";

    /**
     * fault tree version
     */
    public static final String DDT_TEST_RESULT_FAULT_TREE_VERSION = "faultTreeVersion";

    /**
     * test duration time
     */
    public static final String DDT_TEST_RESULT_DURATION_TIME = "testDurationTime";

    /**
     * node of fault tree
     */
    public static final String DDT_TEST_RESULT_TREE_ID = "treeId";

    /**
     * result of detect
     */
    public static final String DDT_TEST_RESULT_RESULT = "result";

    /**
     * errno
     */
    public static final String DDT_TEST_RESULT_REPAIR_ERRNO = "errno";

    /**
     * repair result
     */
    public static final String DDT_TEST_RESULT_REPAIR_RESULT = "repairresult";

    /**
     * repair success string
     */
    public static final String DDT_TEST_RESULT_REPAIR_SUCC = "succ";

    /**
     * repair fail string
     */
    public static final String DDT_TEST_RESULT_REPAIR_FAIL = "fail";

    /**
     * repair unsupported string
     */
    public static final String DDT_TEST_RESULT_REPAIR_UNSUPPORT = "unsupport";

    /**
     * repair advice string
     */
    public static final String DDT_TEST_RESULT_ADVICE = "advice";

    public static final String DDT_TEST_RESULT_ADV_STRING = "repairAdv";

    /**
     * repair advice id string
     */
    public static final String DDT_TEST_RESULT_ADVICEID = "adviceid";

    /**
     * repair advice param string
     */
    public static final String DDT_TEST_RESULT_ADVICEPARA = "advicepara";

    /**
     * repair level string
     */
    public static final String DDT_TEST_RESULT_LEVEL = "level";

    /**
     * chart data string
     */
    public static final String DDT_TEST_RESULT_CHART_DATA = "chartData";

    /**
     * sn info
     */
    public static final String DDT_TEST_RESULT_SN_INFO = "snInfo";

    /**
     * fail test times string
     */
    public static final String DDT_TEST_RESULT_FAIL_TIMES = "failTimes";

    /**
     * total tested times string
     */
    public static final String DDT_TEST_RESULT_TOTAL_TIMES = "totalTimes";

    /**
     * total test time string
     */
    public static final String DDT_TEST_RESULT_TOTAL_TIME = "totalTime";

    public static final String DDT_TEST_RESULT_FAULTTREE_DETAILS = "faultTreeDetails";

    /**
     * extra string
     */
    public static final String DDT_TEST_RESULT_EXTRA_STRING = "extraString";

    /**
     * platform string
     */
    public static final String DDT_TEST_RESULT_PLATFORM = "platform";

    /**
     * country string
     */
    public static final String DDT_TEST_RESULT_COUNTRY = "country";

    /**
     * fault tree string
     */
    public static final String DDT_TEST_RESULT_FAULTTREES = "faultTrees";

    /**
     * detect type
     */
    public static final String DDT_TEST_RESULT_DETECT_TYPE = "detectType";

    /**
     * profile usage
     */
    public static final String DDT_TEST_RESULT_PROFILE_USAGE = "profile_usage";

    public static final String PREF_DDT_ADV_STRING = "ddt_adv_string";

    public static final String PREF_DDT_EXTRA_STRING = "ddt_extra_string";

    public static final String PREF_DDT_FAIL_TIMES = "ddt_fail_times";

    public static final String PREF_DDT_TEST_DURATION = "ddt_test_duration";

    public static final String PREF_DDT_TEST_ENDING_TIME = "ddt_test_end_time";

    public static final String PREF_DDT_TEST_STARTING_TIME = "ddt_test_start_time";

    public static final String PREF_DDT_TEST_TIMES = "ddt_test_times";

    // cs layer
    /**
     * MODEM PA TEST SWITCH
     */
    public static final String MODEM_PA_TEST_SWITCH = "modemPaTestSwitch";

    /**
     * CPU TEST SWITCH
     */
    public static final String CPU_TEST_SWITCH = "cpuTestSwitch";

    /**
     * DDR TEST SWITCH
     */
    public static final String DDR_TEST_SWITCH = "ddrTestSwitch";

    /**
     * L4 SIM CARD TEST SWITCH
     */
    public static final String SIM_TEST_SWITCH = "simTestSwitch";

    /**
     * CALL TEST SWITCH
     */
    public static final String CALL_TEST_SWITCH = "callTestSwitch";

    /**
     * SIGNAL TEST SWITCH
     */
    public static final String SIGNAL_TEST_SWITCH = "signalTestSwitch";

    /**
     * RTC TEST SWITCH
     */
    public static final String RTC_TEST_SWITCH = "rtcTestSwitch";

    /**
     * PMU TEST SWITCH
     */
    public static final String PMU_TEST_SWITCH = "pmuTestSwitch";

    /**
     * SMS FEM SWITCH
     */
    public static final String SMS_FEM_TEST_SWITCH = "SMSCheckSwitch";

    /**
     * WIFI FEM TEST SWITCH
     */
    public static final String WIFI_FEM_TEST_SWITCH = "wifiFemTestSwitch";

    /**
     * BLUETOOTH TEST SWITCH
     */
    public static final String BT_TEST_SWITCH = "btTestSwitch";

    /**
     * WLAN TEST SWITCH
     */
    public static final String WIFI_TEST_SWITCH = "wifiTestSwitch";

    /**
     * GPS TEST SWITCH
     */
    public static final String GPS_TEST_SWITCH = "gpsTestSwitch";

    /**
     * SUB SIM CARD TEST SWITCH
     */
    public static final String SUB_SIM_TEST_SWITCH = "subSimTestSwitch";

    /**
     * ESIM CARD TEST SWITCH
     */
    public static final String ESIM_CARD_TEST_SWITCH = "esimCardTestSwitch";

    /**
     * NFC test SWITCH
     */
    public static final String NFC_TEST_SWITCH = "nfcTestSwitch";

    /**
     * fingerprint sensor test SWITCH
     */
    public static final String FINGER_PRINT_SENSOR_TEST_SWITCH = "fingerPrintSensorTestSwitch";

    /**
     * light sensor test SWITCH
     */
    public static final String ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH = "environmentLightSensorTestSwitch";

    /**
     * compass sensor test SWITCH
     */
    public static final String COMPASS_SENSOR_TEST_SWITCH = "compassSensorTestSwitch";

    /**
     * gravity sensor test SWITCH
     */
    public static final String GRAVITY_SENSOR_TEST_SWITCH = "gravitySensorTestSwitch";

    /**
     * APPROACH SENSOR TEST SWITCH
     */
    public static final String APPROACH_SENSOR_TEST_SWITCH = "approachSensorTestSwitch";

    /**
     * GYROSCOPE SENSOR TEST SWITCH
     */
    public static final String GYROSCOPE_SENSOR_TEST_SWITCH = "gyroscopeSensorTestSwitch";

    /**
     * HALL_SENSOR_TEST_SWITCH
     */
    public static final String HALL_SENSOR_TEST_SWITCH = "hallSensorTestSwitch";

    /**
     * FLASHLIGHT TEST SWITCH
     */
    public static final String FLASH_LIGHT_TEST_SWITCH = "flashLightTestSwitch";

    /**
     * AUDIO CODEC(SPEAKER) TEST SWITCH
     */
    public static final String SPEAKER_TEST_SWITCH = "speakerTestSwitch";

    /**
     * AUDIO CODEC(RECEIVER) TEST SWITCH
     */
    public static final String RECEIVER_TEST_SWITCH = "receiverTestSwitch";

    /**
     * AUDIO CODEC(HEADSET MIC) TEST SWITCH
     */
    public static final String HEADSET_TEST_SWITCH = "headsetTestSwitch";

    /**
     * AUDIO CODEC(SUB MIC) TEST SWITCH
     */
    public static final String SUB_MIC_TEST_SWITCH = "subMicTestSwitch";

    /**
     * AUDIO CODEC(MAIN MIC) TEST SWITCH
     */
    public static final String MAIN_MIC_TEST_SWITCH = "mainMicTestSwitch";

    /**
     * AUDIO CODEC FM TEST SWITCH
     */
    public static final String FM_TEST_SWITCH = "fmTestSwitch";

    /**
     * AUDIO CODEC(ULTRA SOUND) TEST SWITCH
     */
    public static final String ULTRA_SOUND_TEST_SWITCH = "ultraSoundTestSwitch";

    /**
     * AUDIO CODEC HDMI TEST SWITCH
     */
    public static final String HDMI_TEST_SWITCH = "hdmiTestSwitch";

    /**
     * EMMC TEST SWITCH
     */
    public static final String EMMC_TEST_SWITCH = "emmcTestSwitch";

    /**
     * MICROSD CARD TEST SWITCH
     */
    public static final String SD_TEST_SWITCH = "sdTestSwitch";

    /**
     * IMAGE STICKING TEST SWITCH
     */
    public static final String IMAGE_STICKING_TEST_SWITCH = "imageStickingTestSwitch";

    /**
     * OTG TEST SWITCH
     */
    public static final String OTG_TEST_SWITCH = "otgTestSwitch";

    /**
     * PCBASecurityChip Test item
     */
    public static final String PCBA_CHIP_TEST_SWITCH = "pcbaChipTestSwitch";

    /**
     * vibrator TEST SWITCH
     */
    public static final String VIBRATOR_TEST_SWITCH = "vibratorTestSwitch";

    /**
     * FRONT CAMERA TEST SWITCH
     */
    public static final String FRONT_CAMERA_TEST_SWITCH = "frontCameraTestSwitch";

    /**
     * OIS CAMERAL TEST SWITCH
     */
    public static final String REAR_CAMERA_OIS_TEST_SWITCH = "rearCameraOisTestSwitch";

    /**
     * AWB CAMERAL TEST SWITCH
     */
    public static final String REAR_CAMERA_AWB_TEST_SWITCH = "rearCameraAWBTestSwitch";

    /**
     * USER REAR CAMERAL TEST SWITCH
     */
    public static final String REAR_CAMERA_TEST_SWITCH = "rearCameraTestSwitch";

    /**
     * TP TEST SWITCH
     */
    public static final String TP_TEST_SWITCH = "tpTestSwitch";

    /**
     * TP CAPACITANCE TEST SWITCH
     */
    public static final String TP_CAPACITANCE_TEST_SWITCH = "tp_capacitance";

    /**
     * COULOMB TEST SWITCH
     */
    public static final String COULOMB_TEST_SWITCH = "coulombTestSwitch";

    /**
     * PHONE TEST PACKET TEST SWITCH
     */
    public static final String PACKET_TEST_SWITCH = "packetTestSwitch";

    /**
     * BATTERY TEST SWITCH
     */
    public static final String BATTERY_TEST_SWITCH = "batteryTestSwitch";

    /**
     * CHARGING TEST SWITCH
     */
    public static final String CHARGING_TEST_SWITCH = "chargingTestSwitch";

    /**
     * CHARGE MONITOR SWITCH
     */
    public static final String CHARGE_MONITOR_SWITCH = "chargeMonitorSwitch";

    /**
     * AUDIO LINK TEST SWITCH
     */
    public static final String CALL_AUDIO_CHECK_SWITCH = "callAudioTestSwitch";

    /**
     * CONSUMPTION TEST SWITCH
     */
    public static final String CONSUMP_CHECK_SWITCH = "consumptionCheckSwitch";

    /**
     * APPLICATION TEST SWITCH
     */
    public static final String APPLICATION_CHECK_SWITCH = "thirdPartyAppCheckSwitch";

    /**
     * UPDATE TEST SWITCH
     */
    public static final String UPDATE_CHECK_SWITCH = "updateCheckSwitch";

    /**
     * RELIABILITY ENHANCED CHECK TEST SWITCH
     */
    public static final String RELIABILITY_ENHANCED_CHECK_SWITCH = "reliabilityEnhancedCheckSwitch";

    /**
     * TEMPERATURE CHECK TEST SWITCH
     */
    public static final String TEMPER_CHECK_SWITCH = "temperatureCheckSwitch";

    /**
     * APPCRASH CHECK TEST SWITCH
     */
    public static final String APP_CRASH_CHECK_SWITCH = "AppCrashCheckSwitch";

    /**
     * STABILITY CHECK TEST SWITCH
     */
    public static final String STABI_CHECK_SWITCH = "stabilityCheckSwitch";

    /**
     * BSD CHECK TEST SWITCH
     */
    public static final String BSD_CHECK_SWITCH = "bsdCheckSwitch";

    /**
     * ABROAD USE CHECK TEST SWITCH
     */
    public static final String ABROAD_CHECK_SWITCH = "abroadUseCheckSwitch";

    /**
     * BRIGHT CHANGE CHECK TEST SWITCH
     */
    public static final String BRIGHT_CHANGE_CHECK_SWITCH = "brightChangeCheckSwitch";

    /**
     * BATTERY COVER TEST SWITCH
     */
    public static final String BT_BATTERY_COVER_TEST_SWITCH = "batteryCoverTestSwitch";

    /**
     * DSM CHECK TEST SWITCH
     */
    public static final String DSM_CHECK_SWITCH = "dsmCheckSwitch";

    /**
     * KNOWN FAULT CHECK TEST SWITCH
     */
    public static final String KNOWN_FAULT_TEST_SWITCH = "KnownFaultCheckSwitch";

    /**
     * contact Fem Test Switch
     */
    public static final String CONTACT_FEM_TEST_SWITCH = "contactFemTestSwitch";

    /**
     * contact protect Test Switch
     */
    public static final String CONTACT_SAVE_ERROR_TEST_SWITCH = "contactSaveErrorTestSwitch";

    /**
     * JANK CHECK TEST SWITCH
     */
    public static final String JANK_CHECK_SWITCH = "jankCheckSwitch";

    /**
     * LCD_DROP_CHCK TEST SWITCH
     */
    public static final String LCD_DROP_CHECK_SWITCH = "lcdDropCheckSwitch";

    /**
     * Wechat black screen CHCK TEST SWITCH
     */
    public static final String WECHAT_BLACKSCREEN_SWITCH = "WechatBlackScreenTestSwitch";

    /**
     * network of call audio TEST SWITCH
     */
    public static final String NETWORK_CALL_AND_AUDIO_CHECK_SWITCH = "networkOfCallTestSwitch";

    /**
     * install Application failed TEST SWITCH
     */
    public static final String APPLICATION_INSTALL_FAILED_SWITCH = "ApplicationInstallFailedTestSwitch";

    /**
     * single Application CHECK TEST SWITCH
     */
    public static final String SINGLE_APP_CHECK_SWITCH = "SingleAppCheckSwitch";

    /**
     * known fault check item
     */
    public static final String KNOWN_FAULT_CHECK = "KnownFault";

    /**
     * picture lost TEST SWITCH
     */
    public static final String PICTURE_LOST_TEST_SWITCH = "PictureLostCheckSwitch";

    /**
     * picture lost check item
     */
    public static final String PICTURE_LOST_CHECK = "PictureLost";

    /**
     * headset mic TEST SWITCH
     */
    public static final String AUDIO_EARPHONE_SWITCH = "MMIHeadsetMicTestSwitch";

    // cs end

    // cs mnt layer
    /**
     * MMI LED TEST SWITCH
     */
    public static final String MMI_LED_TEST_SWITCH = "MMILedTestSwitch";

    /**
     * MMI LCD DISPLAY TEST SWITCH
     */
    public static final String MMI_LCDDISPLAY_TEST_SWITCH = "MMILCDDisplayTestSwitch";

    /**
     * MMI SPEAKER TEST SWITCH
     */
    public static final String MMI_SPEAKER_TEST_SWITCH = "MMISpeakerTestSwitch";

    /**
     * MMI SUBMICLOOP TEST SWITCH
     */
    public static final String MMI_SUBMICLOOP_TEST_SWITCH = "MMISubMicLoopTestSwitch";

    /**
     * MMI MICLOOP TEST SWITCH
     */
    public static final String MMI_MICLOOP_TEST_SWITCH = "MMIMicLoopTestSwitch";

    /**
     * MMI MICLOOP2 TEST SWITCH
     */
    public static final String MMI_MICLOOP2_TEST_SWITCH = "MMIMicLoop2TestSwitch";

    /**
     * MMI SUBMICLOOP2 TEST SWITCH
     */
    public static final String MMI_SUBMICLOOP2_TEST_SWITCH = "MMISubMicLoop2TestSwitch";

    /**
     * MMI RECEIVER TEST SWITCH
     */
    public static final String MMI_RECEIVER_TEST_SWITCH = "MMIReceiverTestSwitch";

    /**
     * MMI TP TEST SWITCH
     */
    public static final String MMI_TP_TEST_SWITCH = "MMITPTestSwitch";

    /**
     * MMI KEY TEST SWITCH
     */
    public static final String MMI_KEYPAD_TEST_SWITCH = "MMIKeypadTestSwitch";

    /**
     * MMI FLASHLIGHT TEST SWITCH
     */
    public static final String MMI_FLASHLIGHT_TEST_SWITCH = "MMIFlashLightTestSwitch";

    /**
     * MMI VIBRATOR TEST SWITCH
     */
    public static final String MMI_VIBRATOR_TEST_SWITCH = "MMIVibratorTestSwitch";

    /**
     * MMI LCD BACKLIGHT TEST SWITCH
     */
    public static final String MMI_LCDBACKLIGHT_TEST_SWITCH = "MMILCDBackLightTestSwitch";

    /**
     * SHAFT FPC TEST SWITCH
     */
    public static final String SHAFT_FPC_DETECTION_SWITCH = "ShaftFpcTestSwitch";

    /**
     * RD FRONT CAMERA TESTSWITCH
     */
    public static final String RD_FRONTCAMERA_SWITCH = "RDFrontCameraSwitch";

    /**
     * RD REAT CAMERA TESTSWITCH
     */
    public static final String RD_REATCAMERA_SWITCH = "RDRearCameraSwitch";

    /**
     * RD FLASH LIGHT TESTSWITCH
     */
    public static final String RD_FLASHLIGHT_SWITCH = "RDFlashlightSwitch";

    /**
     * RD FINGER TOUCH TESTSWITCH
     */
    public static final String RD_FINGERTOUCH_SWITCH = "RDFingerTouchSwitch";

    /**
     * RD VIBRATOR TESTSWITCH
     */
    public static final String RD_VIBRATOR_SWITCH = "RDVibratorSwitch";

    /**
     * PEN DETECTION SWITCH
     */
    public static final String PEN_DETECTION = "PenDetectionSwitch";

    public static final String HALL_VALUE = "hall_value";

    // cs mnt end

    public static final String SPECIAL_FINGER_TOUCH_TEST_SWITCH = "specialFingerTouchTestSwitch";

    /**
     * LCD BACKLIGHT TEST SWITCH
     */
    public static final String LCD_BACKLIGHT_TEST_SWITCH = "lcdBacklightTestSwitch";

    /**
     * LCD VSP VOLTAGES TEST SWITCH
     */
    public static final String LCD_VSP_TEST_SWITCH = "lcdVspTestSwitch";

    /**
     * LCD GRAM TEST SWITCH
     */
    public static final String LCD_GRAM_TEST_SWITCH = "lcdGramTestSwitch";

    /**
     * FAKE TP SWITCH
     */
    public static final String FAKE_TP_TEST_SWITCH = "faketpTestSwitch";

    /**
     * image sticking detection item
     */
    public static final String IMAGE_STICKING = "image_sticking";

    /**
     * STORAGE AGING SWITCH
     */
    public static final String STORAGE_AGING = "storage_aging";

    /**
     * STORAGE SPACE SWITCH
     */
    public static final String STORAGE_SPACE = "storage_space";

    /**
     * shaft fpc detection item
     */
    public static final String SHAFT_FPC_DETECTION = "shaft_fpc";

    /**
     * network call and audio check item
     */
    public static final String NETWORKCALL_AND_AUDIO_CHECK = "networkOfCall";

    /**
     * PEN DETECTION
     */
    public static final String PREF_PEN_DETECTION = "pen_detection";

    /**
     * CONTACT DETECTION
     */
    public static final String CONTACT_DETECTION = "ContactDetection";

    /**
     * CONTACT SAVE ERROR DETECTION
     */
    public static final String CONTACT_SAVE_ERROR_DETECTION = "CONTACT_SAVE_ERROR";

    /**
     * lcd drop Detection
     */
    public static final String PREF_LCD_DROP_CHECK = "LcdDropDetection";

    /**
     * abroad Detection
     */
    public static final String PREF_ABROAD_CHECK = "AbroadDetection";

    /**
     * bright change Detection
     */
    public static final String PREF_BRIGHT_CHANGE_CHECK = "BrightChange";

    /**
     * call audio Detection
     */
    public static final String PREF_CALL_AUDIO_CHECK = "callAudio";

    /**
     * bt battery cover Detection
     */
    public static final String PREF_BT_BATTERY_COVER = "battery_cover";

    /**
     * Single App Detection
     */
    public static final String SINGLE_APP_DETECTION = "SingleAppDetection";

    /**
     * esim Detection
     */
    public static final String ESIM_DETECTION = "EsimTest";

    /**
     * sms Detection
     */
    public static final String SMS_DETECTION = "SMSDetection";

    /**
     * original brightness value
     */
    public static final String PREF_BRIGHTNESS_ORIGINAL_VALUE = "brightness_original_value";

    /**
     * PREF_WIFI_ORIGINAL_STATUS
     */
    public static final String PREF_WIFI_ORIGINAL_STATUS = "wifi_original_status";

    /**
     * PREF_BT_ORIGINAL_STATUS
     */
    public static final String PREF_BT_ORIGINAL_STATUS = "bt_original_status";

    /**
     * PREF_GPS_ORIGINAL_STATUS status
     */
    public static final String PREF_GPS_ORIGINAL_STATUS = "gps_original_status";

    /**
     * PREF_DUMP_LOG_ORIGINAL_STATUS
     */
    public static final String PREF_DUMP_LOG_ORIGINAL_STATUS = "logcat_original_status";

    /**
     * PREF_NFC_ORIGINAL_STATUS status
     */
    public static final String PREF_NFC_ORIGINAL_STATUS = "nfc_original_status";

    /**
     * PREF_AIRPLANE_ORIGINAL_STATUS status
     */
    public static final String PREF_AIRPLANE_ORIGINAL_STATUS = "airplane_original_status";

    /**
     * storage test item: the module name its detection saves under
     */
    public static final String PREF_SD = "storage";

    /**
     * PREF_LCD_DISPLAY
     */
    public static final String PREF_LCD_DISPLAY = "lcd_display";

    /**
     * PREF_SMART_NETWORK_ORIGINAL_STATUS
     */
    public static final String PREF_SMART_NETWORK_ORIGINAL_STATUS = "smart_network_original_status";

    /**
     * PREF_AUTOBRIGHTNESS_ORIGINAL_STATUS
     */
    public static final String PREF_AUTOBRIGHTNESS_ORIGINAL_STATUS = "autobrightness_original_status";

    /**
     * TEST_FINISH_FLAG
     */
    public static final String PREF_TEST_FINISH_FLAG = "test_finish_flag";

    /**
     * INDEX_TEST_ITEM
     */
    public static final String PREF_INDEX_TEST_ITEM = "index_test_item";

    /**
     * Item key name of xml
     */
    public static final String ITEM_KEY_NAME = "itemKeyName";

    /**
     * Prop name of xml
     */
    public static final String ITEM_PROP_NAME = "propName";

    /**
     * Switch or para attribute of xml
     */
    public static final String ITEM_SWITCH_OR_PARA = "switchOrPara";

    /**
     * Para value name of xml
     */
    public static final String ITEM_PARA_VALUE = "paraValue";

    /**
     * if fixed "fixed"
     */
    public static final String IS_FIXED = "fixed";

    /**
     * if switch "switch"
     */
    public static final String IS_SWITCH = "switch";

    /**
     * if para "para"
     */
    public static final String IS_PARA = "para";

    /**
     * key : extra
     */
    public static final String KEY_EXTRA = "extra";

    /**
     * : division extra
     */
    public static final String COLON = ":";

    /**
     * current shared preferences xml file
     */
    public static final String CURRENT_PREFERENCE = "current_preferences";

    /**
     * display after touch
     */
    public static final String PREF_FINGER_TOUCH = "finger_touch";

    /**
     * 按下，手动操作
     */
    public static final String PREF_FINGER_TOUCH_INTERACTION = "finger_touch_interaction";

    /**
     * display after flash light
     */
    public static final String PREF_FLASH_LIGHT = "flashlight";

    /**
     * 按下，手动操作
     */
    public static final String PREF_FLASH_LIGHT_INTERACTION = "flash_light_interaction";

    /**
     * display after vibrator
     */
    public static final String PREF_VIBRATOR = "vibrator";

    /**
     * 按下，手动操作
     */
    public static final String PREF_VIBRATOR_INTERACTION = "vibrator_interaction";

    /**
     * display after front_camera detect
     */
    public static final String PREF_FRONT_CAMERA = "front_camera";

    /**
     * 按下，手动操作
     */
    public static final String PREF_FRONT_CAMERA_INTERACTION = "front_camera_interaction";

    /**
     * display after rear_camera detect
     */
    public static final String PREF_REAR_CAMERA = "rear_camera";

    /**
     * 按下，手动操作
     */
    public static final String PREF_REAR_CAMERA_INTERACTION = "rear_camera_interaction";

    /**
     * coulomb test item
     */
    public static final String PREF_COULOMB = "coulomb";

    /**
     * display after tp click and separate
     */
    public static final String PREF_TP = "tp";

    /**
     * display after security chip test click and separate
     */
    public static final String PREF_SECURITY_CHIP = "Security_chip_test";

    public static final String SECURITY_DETECTION = "security_check";

    /**
     * display after special finger touch test click and separate
     */
    public static final String PREF_SPECIAL_FINGER_TOUCH = "special_finger_touch";

    /**
     * display after nfc test click and separate
     */
    public static final String PREF_NFC = "nfc";

    /**
     * display after gravity sensor test click and separate
     */
    public static final String PREF_GRAVITY = "gravity_sensor";

    /**
     * gravity_sensor name
     */
    public static final String PREF_GRAVITY_TEST = "gravity";

    /**
     * display after compass sensor test click and separate
     */
    public static final String PREF_COMPASS = "compass_sensor";

    /**
     * display after environment light sensor test click and separate
     */
    public static final String PREF_ENVIRONMENT_LIGHT = "light_sensor";

    /**
     * light sensor name
     */
    public static final String PREF_LIGHT_TEST = "light";

    /**
     * display after approach sensor test click and separate
     */
    public static final String PREF_APPROACH = "proximity_sensor";

    /**
     * sensor name
     */
    public static final String PREF_PROXIMITY_TEST = "proximity";

    /**
     * hall sensor test item
     */
    public static final String PREF_HALL = "hall";

    /**
     * display after finger print sensor test click and separate
     */
    public static final String PREF_FINGER_PRINT = "finger_print";

    /**
     * finger print
     */
    public static final String PREF_FINGER_PRINT_INTERACTION = "finger_print_interaction";

    /**
     * display after gyroscope sensor test click and separate
     */
    public static final String PREF_GYROSCOPE = "gyroscope_sensor";

    /**
     * display after led test click and separate
     */
    public static final String PREF_LED = "led";

    /**
     * display after receiver test click and separate
     */
    public static final String PREF_RECEIVER = "receiver";

    /**
     * display after speaker test click and separate
     */
    public static final String PREF_SPEAKER = "speaker";

    /**
     * display after main mic test click and separate
     */
    public static final String PREF_MAIN_MIC = "main_mic";

    /**
     * display after sub mic test click and separate
     */
    public static final String PREF_SUB_MIC = "sub_mic";

    /**
     * display after microphone2 test
     */
    public static final String PREF_MAIN_MIC_2 = "main_mic_2";

    /**
     * display after microphone2 test
     */
    public static final String PREF_SUB_MIC_2 = "sub_mic_2";

    /**
     * display after ultra sound test click and separate
     */
    public static final String PREF_ULTRA_SOUND = "ultra_sound";

    /**
     * microphone test item
     */
    public static final String PREF_MICROPHONE = "micro_phone";

    /**
     * display after main sim card test click and separate
     */
    public static final String PREF_MAIN_SIM = "main_sim";

    /**
     * display after subsidiary sim card test click and separate
     */
    public static final String PREF_SUB_SIM = "sub_sim";

    /**
     * sim test item
     */
    public static final String PREF_SIM_TEST = "sim";

    /**
     * signal test item
     */
    public static final String PREF_SIGNAL_TEST = "SignalTest";

    /**
     * gprs test item
     */
    public static final String PREF_GPRS_TEST = "gprs";

    /**
     * net connect test item
     */
    public static final String PREF_NET_CONNECT_TEST = "networkConnect";

    /**
     * app network test item
     */
    public static final String PREF_APP_NET_TEST = "appNetwork";

    /**
     * background network test item
     */
    public static final String PREF_BACKGROUND_NET_TEST = "backgroundNetwork";

    /**
     * call test item
     */
    public static final String PREF_CALL_TEST = "call";

    /**
     * CallTest test item
     */
    public static final String PREF_CALL_TEST_ITEM = "CallTest";

    /**
     * packet test item
     */
    public static final String PREF_PACKET_TEST = "PacketTest";

    /**
     * network signal test item
     */
    public static final String PREF_NETWORK_SIGNAL_TEST = "networkSignal";

    /**
     * historyCall test item
     */
    public static final String PREF_HISTORY_CALL_TEST = "historyCall";

    /**
     * realtimeCall test item
     */
    public static final String PREF_REAL_TIME_CALL_TEST = "realtimeCall";

    public static final String PREF_CALL_SET_TEST = "callSet";

    public static final String PREF_NET_SET_TEST = "netSet";

    public static final String PREF_APN_CONFIG_TEST = "apnConfig";

    /**
     * phoneSignal test item
     */
    public static final String PREF_PHONE_SIGNAL_TEST = "phoneSignal";

    /**
     * sim card file test item
     */
    public static final String PREF_SIM_FILE_TEST = "simFile";

    /**
     * sim card state test item
     */
    public static final String PREF_SIM_STATE_TEST = "simState";

    /**
     * sim card abrasion test item
     */
    public static final String PREF_SIM_ABRASION_TEST = "simAbrasion";

    /**
     * sim card aging test item
     */
    public static final String PREF_SIM_AGING_TEST = "simAging";

    /**
     * rfHardware test item
     */
    public static final String PREF_RF_HARD_TEST = "rfHardware";

    /**
     * display after reliability enhanced test click and separate
     */
    public static final String PREF_RELIABILITY_ENHANCED_CHECK = "reliability_enhanced";

    /**
     * display after jank test click and separate
     */
    public static final String PREF_JANK_CHECK = "performance";

    /**
     * display after bluetooth test click and separate
     */
    public static final String PREF_BLUETOOTH_TEST = "bluetooth";

    /**
     * display after bt test click and separate
     */
    public static final String PREF_BT = "bt";

    /**
     * display after battery test click and separate
     */
    public static final String PREF_BATTERY_TEST = "battery";

    /**
     * display after battery test click and separate
     */
    public static final String PREF_BATTERY = "battery_health_status";

    /**
     * display after volume test click and separate
     */
    public static final String PREF_VOLUME_TEST = "volume";

    /**
     * display after charging test click and separate
     */
    public static final String PREF_CHARGING_TEST = "charging";

    /**
     * display after charge monitor test
     */
    public static final String PREF_CHARGING_CHECK = "charging_exception";

    /**
     *  Charging mmi test
     */
    public static final String PREF_CHARGING_MMI_TEST = "charging_mmi";

    /**
     * display after GPS test click and separate
     */
    public static final String PREF_GPS = "gps";

    /**
     * display after wifi test click and separate
     */
    public static final String PREF_WIFI = "wifi";

    /**
     * display after keypad test click and separate
     */
    public static final String PREF_KEYPAD = "keypad";

    /**
     * display after flash light test click and separate
     */
    public static final String PREF_FLASH_LIGHT_TEST = "flash_light";

    /**
     * consumption check item
     */
    public static final String PREF_CONSUMP_CHECK = "consumption";

    public static final String PREF_APP_CHECK = "ThirdPartyApp";

    public static final String PREF_UPDATE_TEST = "upgrade";

    public static final String PREF_TEMPER_CHECK = "temperature";

    public static final String PREF_APP_CRASH_CHECK = "AppCrash";

    public static final String PREF_STABI_CHECK = "LogDiagnostic";

    public static final String PREF_ROOT_CHECK = "RootStatus";

    public static final String BT_COMBINED_DIAGNOSIS = "bt_combined_diagnosis";

    public static final String WECHAT_BLACK_SCREEN = "Wechat_BlackScreen";

    public static final String APPLICATION_INSTALL_FAILED = "Application_InstallFailed";

    public static final String COMMUNICATION_LINK_WHITEBOX = "communication_whitebox";

    public static final String AUDIO_LINK_WHITEBOX = "audio_whitebox";

    public static final String EARPHONE_DETECTION = "earphone";

    public static final String PROP_NETWORK_SWITCH = "smart_network_switching";

    public static final String SMART_SMS_DETECTION = "SMART_SMS";

    public static final String SMART_SMS_FEM_TEST_SWITCH = "SmartSMSCheckSwitch";

    public static final String BOARD_SERIAL_NUMBER = "BoardSN_Detection";

    public static final String BATTERY_SERIAL_NUMBER = "BatterySN_Detection";

    public static final String SCREEN_SERIAL_NUMBER = "ScreenSN_Detection";

    private ParametersUtils() {}

    /**
     * set shared preferences dir
     *
     * @param path
     */
    private static void setSharedPrefDir(String path) {
        sSharedPrefDir = path;
    }

    /***
     * get file dir
     *
     * @return path string of xml file dir
     */
    public static String getSharedPrefDir() {
        return sSharedPrefDir;
    }

    private static void setLogFileDir(String path) {
        sLogFileDir = path;
    }

    /**
     * get store log file dir
     *
     * @return path
     */
    public static String getLogFileDir() {
        return sLogFileDir;
    }

    /**
     * @param path fault tree dir
     */
    public static void setFaultTreeDir(String path) {
        // Public, so a value set here before initLogFileDir is kept, since that method only fills
        // empty directories.
        sFaultTreeDir = path;
    }

    /**
     * get the fault tree dir
     *
     * @return fault tree dir
     */
    public static String getFaultTreeDir() {
        return sFaultTreeDir;
    }

    /**
     * @param path is app config file dir
     */
    public static void setConfigFileDir(String path) {
        sConfigFileDir = path;
    }

    /**
     * @return app config file dir
     */
    public static String getConfigFileDir() {
        return sConfigFileDir;
    }

    /**
     * @param path set database dir
     */
    private static void setDatabaseDir(String path) {
        sDatabaseDir = path;
    }

    /**
     * @return get database dir
     */
    public static String getDatabaseDir() {
        return sDatabaseDir;
    }

    /**
     * Null names are skipped. Duplicates are not filtered, so a name appears once for every true
     * call.
     */
    private static void buildArray(boolean cond, String name) {
        if (name != null) {
            if (cond) {
                sResultItemArrays.add(name);
            }
        }
    }

    /**
     * Init Result Item Array List.
     */
    public static void initResultItemArray() {
        // Cleared first so that repeated builds do not pile up entries. List order follows the
        // call order below, so moving a call moves the item. The switches are read from
        // sTestItemsMap, so this must run after loadSharedPreferences; before that every switch
        // reads false and only RootStatus is listed. Items such as tp, speaker, the mics and the
        // receiver are listed when either the normal or the MMI switch is on.
        sResultItemArrays.clear();
        buildArray(isItemValueOk(NFC_TEST_SWITCH), PREF_NFC);
        buildArray(isItemValueOk(COULOMB_TEST_SWITCH), PREF_COULOMB);
        // tp
        buildArray(isItemValueOk(TP_TEST_SWITCH) || isItemValueOk(MMI_TP_TEST_SWITCH), PREF_TP);
        buildArray(isItemValueOk(SPECIAL_FINGER_TOUCH_TEST_SWITCH), PREF_SPECIAL_FINGER_TOUCH);
        // Sensor
        buildArray(isItemValueOk(GRAVITY_SENSOR_TEST_SWITCH), PREF_GRAVITY);
        buildArray(isItemValueOk(COMPASS_SENSOR_TEST_SWITCH), PREF_COMPASS);
        buildArray(isItemValueOk(ENVIRONMENT_LIGHT_SENSOR_TEST_SWITCH), PREF_ENVIRONMENT_LIGHT);
        buildArray(isItemValueOk(APPROACH_SENSOR_TEST_SWITCH), PREF_APPROACH);
        buildArray(isItemValueOk(FINGER_PRINT_SENSOR_TEST_SWITCH), PREF_FINGER_PRINT);
        buildArray(isItemValueOk(GYROSCOPE_SENSOR_TEST_SWITCH), PREF_GYROSCOPE);
        buildArray(isItemValueOk(MMI_LED_TEST_SWITCH), PREF_LED);
        buildArray(isItemValueOk(REAR_CAMERA_TEST_SWITCH), PREF_REAR_CAMERA);
        buildArray(isItemValueOk(FRONT_CAMERA_TEST_SWITCH), PREF_FRONT_CAMERA);
        buildArray(isItemValueOk(BT_TEST_SWITCH), PREF_BT);
        buildArray(isItemValueOk(WIFI_TEST_SWITCH), PREF_WIFI);
        buildArray(isItemValueOk(GPS_TEST_SWITCH), PREF_GPS);
        buildArray(isItemValueOk(SD_TEST_SWITCH), PREF_SD);
        buildArray(isItemValueOk(UPDATE_CHECK_SWITCH), PREF_UPDATE_TEST);
        // Listed regardless of any switch.
        buildArray(true, PREF_ROOT_CHECK);
        buildArray(isItemValueOk(APPLICATION_CHECK_SWITCH), PREF_APP_CHECK);
        buildArray(isItemValueOk(KNOWN_FAULT_TEST_SWITCH), KNOWN_FAULT_CHECK);
        buildArray(isItemValueOk(PICTURE_LOST_TEST_SWITCH), PICTURE_LOST_CHECK);
        buildArray(isItemValueOk(APP_CRASH_CHECK_SWITCH), PREF_APP_CRASH_CHECK);
        buildArray(isItemValueOk(PEN_DETECTION), PREF_PEN_DETECTION);
        initResultSecondPart();
        initResultThirdPart();
    }

    private static void initResultSecondPart() {
        // audio
        buildArray(isItemValueOk(SPEAKER_TEST_SWITCH) || isItemValueOk(MMI_SPEAKER_TEST_SWITCH),
                PREF_SPEAKER);
        buildArray(isItemValueOk(ULTRA_SOUND_TEST_SWITCH), PREF_ULTRA_SOUND);
        buildArray(
                isItemValueOk(MAIN_MIC_TEST_SWITCH) || isItemValueOk(MMI_MICLOOP_TEST_SWITCH),
                PREF_MAIN_MIC);
        buildArray(
                isItemValueOk(RECEIVER_TEST_SWITCH) || isItemValueOk(MMI_RECEIVER_TEST_SWITCH),
                PREF_RECEIVER);
        buildArray(isItemValueOk(SUB_MIC_TEST_SWITCH)
                || isItemValueOk(MMI_SUBMICLOOP_TEST_SWITCH), PREF_SUB_MIC);
        buildArray(isItemValueOk(MMI_MICLOOP2_TEST_SWITCH), PREF_MAIN_MIC_2);
        buildArray(isItemValueOk(MMI_SUBMICLOOP2_TEST_SWITCH), PREF_SUB_MIC_2);

        buildArray(isItemValueOk(SIM_TEST_SWITCH), PREF_MAIN_SIM);
        buildArray(isItemValueOk(SUB_SIM_TEST_SWITCH), PREF_SUB_SIM);

        buildArray(isItemValueOk(BATTERY_TEST_SWITCH), PREF_BATTERY);

        buildArray(isItemValueOk(HALL_SENSOR_TEST_SWITCH), PREF_HALL);

        buildArray(isItemValueOk(MMI_KEYPAD_TEST_SWITCH), PREF_KEYPAD);

        buildArray(isItemValueOk(CONSUMP_CHECK_SWITCH), PREF_CONSUMP_CHECK);

        buildArray(isItemValueOk(TEMPER_CHECK_SWITCH), PREF_TEMPER_CHECK);

        buildArray(isItemValueOk(STABI_CHECK_SWITCH), PREF_STABI_CHECK);

        buildArray(isItemValueOk(RELIABILITY_ENHANCED_CHECK_SWITCH),
                PREF_RELIABILITY_ENHANCED_CHECK);

        buildArray(isItemValueOk(JANK_CHECK_SWITCH), PREF_JANK_CHECK);

        buildArray(isItemValueOk(PCBA_CHIP_TEST_SWITCH), PREF_SECURITY_CHIP);

        buildArray(isItemValueOk(CHARGE_MONITOR_SWITCH), PREF_CHARGING_CHECK);
        buildArray(isItemValueOk(CALL_TEST_SWITCH), PREF_CALL_TEST_ITEM);
        buildArray(isItemValueOk(SIGNAL_TEST_SWITCH), PREF_SIGNAL_TEST);
        buildArray(isItemValueOk(PACKET_TEST_SWITCH), PREF_PACKET_TEST);

        buildArray(isItemValueOk(MMI_LCDDISPLAY_TEST_SWITCH), PREF_LCD_DISPLAY);

    }

    private static void initResultThirdPart() {
        buildArray(isItemValueOk(MMI_FLASHLIGHT_TEST_SWITCH), PREF_FLASH_LIGHT);
        buildArray(isItemValueOk(NETWORK_CALL_AND_AUDIO_CHECK_SWITCH), NETWORKCALL_AND_AUDIO_CHECK);
        buildArray(isItemValueOk(MMI_VIBRATOR_TEST_SWITCH), PREF_VIBRATOR);
        buildArray(isItemValueOk(RD_FINGERTOUCH_SWITCH), PREF_FINGER_TOUCH_INTERACTION);
        buildArray(isItemValueOk(RD_FLASHLIGHT_SWITCH), PREF_FLASH_LIGHT_INTERACTION);
        buildArray(isItemValueOk(RD_VIBRATOR_SWITCH), PREF_VIBRATOR_INTERACTION);
        buildArray(isItemValueOk(RD_REATCAMERA_SWITCH), PREF_REAR_CAMERA_INTERACTION);
        buildArray(isItemValueOk(RD_FRONTCAMERA_SWITCH), PREF_FRONT_CAMERA_INTERACTION);

        buildArray(isItemValueOk(CONTACT_FEM_TEST_SWITCH), CONTACT_DETECTION);
        buildArray(isItemValueOk(CONTACT_SAVE_ERROR_TEST_SWITCH), CONTACT_SAVE_ERROR_DETECTION);
        buildArray(isItemValueOk(ABROAD_CHECK_SWITCH), PREF_ABROAD_CHECK);
        buildArray(isItemValueOk(LCD_DROP_CHECK_SWITCH), PREF_LCD_DROP_CHECK);
        buildArray(isItemValueOk(BRIGHT_CHANGE_CHECK_SWITCH), PREF_BRIGHT_CHANGE_CHECK);
        buildArray(isItemValueOk(CALL_AUDIO_CHECK_SWITCH), PREF_CALL_AUDIO_CHECK);

        buildArray(isItemValueOk(SINGLE_APP_CHECK_SWITCH), SINGLE_APP_DETECTION);

        buildArray(isItemValueOk(ESIM_CARD_TEST_SWITCH), ESIM_DETECTION);

        buildArray(isItemValueOk(SMS_FEM_TEST_SWITCH), SMS_DETECTION);

        buildArray(isItemValueOk(SMART_SMS_FEM_TEST_SWITCH), SMART_SMS_DETECTION);

        buildArray(isItemValueOk(AUDIO_EARPHONE_SWITCH), EARPHONE_DETECTION);

        buildArray(isItemValueOk(WECHAT_BLACKSCREEN_SWITCH), WECHAT_BLACK_SCREEN);

        buildArray(isItemValueOk(BT_BATTERY_COVER_TEST_SWITCH), PREF_BT_BATTERY_COVER);

        buildArray(isItemValueOk(APPLICATION_INSTALL_FAILED_SWITCH),
                APPLICATION_INSTALL_FAILED);

        // The switch key and the result name are the same string here, so the entry appears only
        // when the loaded XML defines a Boolean item under that key.
        buildArray(isItemValueOk(STORAGE_AGING), STORAGE_AGING);
        buildArray(isItemValueOk(STORAGE_SPACE), STORAGE_SPACE);
        buildArray(isItemValueOk(TP_CAPACITANCE_TEST_SWITCH), TP_CAPACITANCE_TEST_SWITCH);
        buildArray(isItemValueOk(COMMUNICATION_LINK_WHITEBOX), COMMUNICATION_LINK_WHITEBOX);
        buildArray(isItemValueOk(AUDIO_LINK_WHITEBOX), AUDIO_LINK_WHITEBOX);

        buildArray(isItemValueOk(BOARD_SERIAL_NUMBER), BOARD_SERIAL_NUMBER);
        buildArray(isItemValueOk(BATTERY_SERIAL_NUMBER), BATTERY_SERIAL_NUMBER);
        buildArray(isItemValueOk(SCREEN_SERIAL_NUMBER), SCREEN_SERIAL_NUMBER);

        buildArray(isItemValueOk(SECURITY_DETECTION), SECURITY_DETECTION);

        buildArray(isItemValueOk(IMAGE_STICKING_TEST_SWITCH), IMAGE_STICKING);

        buildArray(isItemValueOk(SHAFT_FPC_DETECTION_SWITCH), SHAFT_FPC_DETECTION);

        buildArray(isItemValueOk(BT_COMBINED_DIAGNOSIS), BT_COMBINED_DIAGNOSIS);
    }

    /**
     * @return string array of all test item to result display
     */
    public static ArrayList<String> getResultItemArray() {
        // Returns the live list, not a copy. The next initResultItemArray clears and refills the
        // list that callers hold.
        return sResultItemArrays;
    }

    /**
     * the function is to load data thresholdValue,switch,prop from XML to the
     * test item map.
     *
     * @param context : content of this app
     */
    public static void loadSharedPreferences(Context context) {
        if (context == null) {
            Log.w(TAG, "loadSharedPreferences error");
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref == null) {
            Log.w(TAG, "ERROR CODE : TESTPARA_APP_PREF_LOAD_PREFS_NULL");
            return;
        }
        // Cleared before any asset is opened, so a failure below leaves the map empty rather than
        // holding the previous load.
        sTestItemsMap.clear();
        InputStream defaultInput = null;
        InputStream refXmlInput = null;
        FileInputStream inputStream = null;
        // prop name xml from assets
        InputStream inputStream2 = null;
        try {
            // Without PropName.xml nothing is parsed and the map stays empty.
            inputStream2 = context.getResources().getAssets().open("PropName.xml");
        } catch (IOException ioException) {
            Log.e(TAG, "prop xml file open failed. IOException");
            return;
        }
        // optional test item config file in the log dir
        File testConfigFile = new File(getLogFileDir() + Constants.SEPARATOR + TEST_ITEM_CONFIG_FILE);
        // The test config file is optional. When it is absent or cannot be opened, null is passed
        // in its place. getLogFileDir is empty until initLogFileDir has run, so this path only
        // points into the log dir after that.
        if (testConfigFile.exists()) {
            try {
                inputStream = new FileInputStream(testConfigFile);
            } catch (FileNotFoundException ioException) {
                Log.e(TAG, "config xml file not found.");
                inputStream = null;
            }
        }
        try {
            // If default.xml fails to open, the reference XML is not tried and both stay null. If
            // only the reference XML fails, default.xml is still passed.
            defaultInput = context.getResources().getAssets().open(DEFAULT_XML);
            refXmlInput = context.getResources().getAssets().open(CommonUtils.getRefxmlName());
        } catch (IOException ioException) {
            Log.e(TAG, CommonUtils.getRefxmlName() + " can not find");
        }
        // parse the configFile, defaultConf, refConf and propName
        try {
            XmlParseHelper.parseTestParaXml(inputStream, defaultInput, refXmlInput, inputStream2,
                    context);
        } finally {
            // All four streams are closed whether parsing returns or throws.
            FileUtil.closeStream(refXmlInput);
            FileUtil.closeStream(defaultInput);
            FileUtil.closeStream(inputStream);
            FileUtil.closeStream(inputStream2);
        }
        // Runs only when parsing returned normally. An exception skips the deletion and leaves the
        // file for the next load; otherwise the file applies to a single load.
        File configFile = new File(getLogFileDir() + Constants.SEPARATOR + TEST_ITEM_CONFIG_FILE);
        Utils.deleteFiles(configFile);
    }

    /**
     * set a threshold item from xml node
     *
     * @param element : xml node thresholdValue node
     */
    public static void setThresholdItem(Element element) {
        if (element == null) {
            return;
        }
        String itemKeyName = element.getAttribute(ITEM_KEY_NAME);
        Map<String, Object> thresholdInformMap = new HashMap<>(DEFAULT_LIST_SIZE);
        int thresholdValue = 0;
        try {
            // A missing or non-numeric paraValue is logged and stored as 0: "15" gives 15, "abc"
            // or "" gives 0.
            thresholdValue = Integer.parseInt(element.getAttribute(ITEM_PARA_VALUE));
        } catch (NumberFormatException e) {
            Log.e(TAG, "thresholdValue parse error. NumberFormatException");
        }
        thresholdInformMap.put(ITEM_KEY_NAME, itemKeyName);
        thresholdInformMap.put(ITEM_PARA_VALUE, thresholdValue);
        // Replaces any existing entry for the key with a new map, dropping a propName set by
        // setPropItem. The value is an Integer, so isItemValueOk reads it as false.
        setTestItem(itemKeyName, thresholdInformMap);
    }

    /**
     * set data according to config xml file
     *
     * @param element : xml element of configFile or defaultXml file
     */
    public static void setItem(Element element) {
        if (element == null) {
            return;
        }
        String itemKeyName = element.getAttribute(ITEM_KEY_NAME);
        // Only keys that already exist, created by setPropItem or setThresholdItem, are updated.
        // Unknown keys in the XML are ignored.
        if (!getTestItem().containsKey(itemKeyName)) {
            return;
        }
        Map<String, Object> thresholdInformMap = getTestItem().get(itemKeyName);
        // The first element seen for an item fixes its type. A later element with the same type
        // logs and then overwrites the value. One with a different type is ignored.
        if (!thresholdInformMap.containsKey(ITEM_SWITCH_OR_PARA)) {
            thresholdInformMap.put(ITEM_SWITCH_OR_PARA, element.getAttribute(ITEM_SWITCH_OR_PARA));
        } else if (element.getAttribute(ITEM_SWITCH_OR_PARA)
                .equals(thresholdInformMap.get(ITEM_SWITCH_OR_PARA))) {
            Log.e(TAG, "item element error");
        } else {
            return;
        }
        // A switch is true only for exactly "true". Any other text, including a missing attribute,
        // stores false.
        if (IS_SWITCH.equals(element.getAttribute(ITEM_SWITCH_OR_PARA))) {
            thresholdInformMap.put(ITEM_PARA_VALUE, TRUE_STR.equals(element
                    .getAttribute(ITEM_PARA_VALUE)));
        } else if (IS_PARA.equals(element.getAttribute(ITEM_SWITCH_OR_PARA))) {
            // Para values are kept as the raw String and are not parsed.
            thresholdInformMap.put(ITEM_PARA_VALUE, element.getAttribute(ITEM_PARA_VALUE));
        } else {
            // With an unknown type the value is left unchanged, though the type was already
            // recorded if this was the first element.
            Log.e(TAG, "xml paraValue set is illegal");
        }
        // The key and map object are the ones already stored, since the map above was taken from
        // this same key and changed in place.
        sTestItemsMap.put(element.getAttribute(ITEM_KEY_NAME), thresholdInformMap);
    }

    /**
     * update switches and paras of the test items from the given element list
     *
     * @param eles : put switch element list
     */
    public static void changeItem(NodeList eles) {
        // Only items whose propName is not "fixed" and that hold both switchOrPara and paraValue
        // are changed. Every entry must carry itemKeyName, since toString is called on it
        // without a check. The puts further down reuse keys already present, so the map is
        // not structurally changed during this iteration. That holds as long as each stored
        // itemKeyName equals its map key, which setPropItem, setThresholdItem and setItem all
        // keep.
        for (Map.Entry<String, Map<String, Object>> entry : getTestItem().entrySet()) {
            Map<String, Object> map = entry.getValue();
            String itemName = map.get(ITEM_KEY_NAME).toString();
            if (!IS_FIXED.equals(map.get(ITEM_PROP_NAME))
                    && map.containsKey(ITEM_SWITCH_OR_PARA) && map.containsKey(ITEM_PARA_VALUE)) {
                changeEveryItem(eles, map, itemName);
            }
        }
    }

    private static void changeEveryItem(NodeList eles, Map<String, Object> map, String itemName) {
        if (map == null) {
            return;
        }
        String switchOrPara = map.get(ITEM_SWITCH_OR_PARA).toString();
        String item = map.get(ITEM_PARA_VALUE).toString();
        // A switch that is already off is never touched. The list can only turn switches off or
        // leave them on, never turn one on. Example: on in default.xml and absent from the list
        // gives off; off in default.xml and "true" in the list stays off.
        if (IS_SWITCH.equals(switchOrPara)) {
            if (TRUE_STR.equals(item)) {
                itemSwitch(eles, map, itemName);
            }
        } else {
            // Anything that is not "switch" is handled as a para, including unrecognised types.
            itemNotSwitch(eles, map, itemName);
        }
    }

    private static void itemSwitch(NodeList eles, Map<String, Object> map, String itemName) {
        // With no list, the switch keeps its current value, which is on at this point.
        if (eles == null) {
            Log.w(TAG, "item switch error list is empty");
            return;
        }
        // Reset to false first, so a switch that the list does not name with paraValue "true" ends
        // up off, and one that it does name stays on.
        map.put(ITEM_PARA_VALUE, false);
        int itemLength = eles.getLength();
        for (int i = 0; i < itemLength; i++) {
            // The list must hold only Element nodes; any other node type throws ClassCastException
            // on this cast.
            Element element = (Element) eles.item(i);
            element.getAttribute(ITEM_SWITCH_OR_PARA);
            if (element.getAttribute(ITEM_KEY_NAME).equals(itemName)
                    && TRUE_STR.equals(element.getAttribute(ITEM_PARA_VALUE))) {
                map.put(ITEM_PARA_VALUE, true);
                sTestItemsMap.put(itemName, map);
                // Only the first matching element counts, and only its extra attribute is saved.
                saveSingleAppDetectionInfo(itemName, element);
                break;
            }
        }
    }

    private static void itemNotSwitch(NodeList eles, Map<String, Object> map, String itemName) {
        // eles must be non-null here; changeEveryItem passes it straight through for para items.
        int itemLength = eles.getLength();
        for (int i = 0; i < itemLength; i++) {
            Element element = (Element) eles.item(i);
            if (IS_PARA.equals(element.getAttribute(ITEM_SWITCH_OR_PARA))
                    && element.getAttribute(ITEM_KEY_NAME).equals(itemName)) {
                // Only elements typed "para" with the same key match, and only the first one is
                // used. A para with no matching element keeps its current value.
                map.put(ITEM_PARA_VALUE, element.getAttribute(ITEM_PARA_VALUE));
                sTestItemsMap.put(itemName, map);
                break;
            }
        }
    }

    /**
     * Save Single App InFo
     */
    private static void saveSingleAppDetectionInfo(String itemName, Element itemElement) {
        // Only the single-app switch carries app info in its extra attribute.
        if (itemName.equals(SINGLE_APP_CHECK_SWITCH)) {
            // Cleared before parsing, so a malformed extra leaves no earlier app behind.
            Utils.clearPreference(BaseApplication.getAppContext(), "SingleAppInfo");
            String extras = itemElement.getAttribute(KEY_EXTRA);
            // Expects "name:package", and String.split drops trailing empty strings.
            // "Mail:com.example.mail" saves name "Mail" and package "com.example.mail". "Mail:"
            // yields one part and saves nothing. ":pkg" yields two parts and saves an empty name.
            // "a:b:c" yields three parts and saves nothing.
            if (extras != null && 2 == extras.split(COLON).length) {
                String appName = extras.split(COLON)[0];
                String appPackage = extras.split(COLON)[1];
                Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "SingleAppInfo",
                        "singleAppName", appName);
                Utils.setPreferenceStringValue(BaseApplication.getAppContext(), "SingleAppInfo",
                        "singleAppPackage", appPackage);
            }
        }
    }

    /**
     * set props according to config xml
     *
     * @param element : prop node of propName xml
     */
    public static void setPropItem(Element element) {
        if (element == null) {
            Log.w(TAG, "setPropItem input is null");
            return;
        }
        String itemKeyName = element.getAttribute(ITEM_KEY_NAME);
        Map<String, Object> thresholdInformMap = new HashMap<>(DEFAULT_LIST_SIZE);
        thresholdInformMap.put(ITEM_KEY_NAME, element.getAttribute(ITEM_KEY_NAME));
        thresholdInformMap.put(ITEM_PROP_NAME, element.getAttribute(ITEM_PROP_NAME));
        // Replaces whatever entry the key had, dropping any switchOrPara or paraValue stored
        // earlier. setItem only affects a key after this, since it ignores unknown keys.
        setTestItem(itemKeyName, thresholdInformMap);
    }

    /***
     * @return Map of all data of threshold,switch,props
     */
    public static Map<String, Map<String, Object>> getTestItem() {
        // Returns the live map. Changes made through it affect every reader.
        return sTestItemsMap;
    }

    /**
     * put an item map into the test item map
     *
     * @param keyName item key name
     * @param thresholdInformMap user add map to task map
     */
    public static void setTestItem(String keyName, Map<String, Object> thresholdInformMap) {
        sTestItemsMap.put(keyName, thresholdInformMap);
    }

    /**
     * set item value in the map
     *
     * @param detectItemName specify the item need saved
     * @param isItemValueOk specify the item set true or false
     * @return boolean
     */
    public static boolean setItemValueBool(String detectItemName, boolean isItemValueOk) {
        // The item must exist. A missing key leaves valueMap null, and the put throws
        // NullPointerException.
        Map<String, Object> valueMap = sTestItemsMap.get(detectItemName);
        valueMap.put(ITEM_PARA_VALUE, isItemValueOk);
        // Reads the value back through isItemValueOk. Having just stored a Boolean, this returns
        // true whenever the method completes.
        return (isItemValueOk == isItemValueOk(detectItemName));
    }

    /**
     * check whether the boolean value of the item is true
     *
     * @param detectItemName detect item name
     * @return boolean
     */
    public static boolean isItemValueOk(String detectItemName) {
        Map<String, Object> valueMap = sTestItemsMap.get(detectItemName);
        if (NullUtil.isNull(valueMap)) {
            return false;
        }
        Object isItemValueObject = valueMap.get(ITEM_PARA_VALUE);
        if (isItemValueObject == null) {
            return false;
        }
        // Only a Boolean paraValue counts. A para String, even "true", and a threshold Integer
        // read as false.
        if (isItemValueObject instanceof Boolean) {
            return (boolean) isItemValueObject;
        } else {
            return false;
        }
    }

    /**
     * Add information item to infoItemsMap
     *
     * @param map information detect to add item map
     */
    public static void addInfoItem(Map<String, String> map) {
        if (map == null) {
            Log.w(TAG, "addInfoItem input is null");
            return;
        }
        int location = 0;
        // The literal equals ITEM_KEY_NAME. Maps without it are ignored entirely.
        if (!map.containsKey("itemKeyName")) {
            return;
        }
        // Linear scan over the index keys 0 to size() - 1. The new record merges into the first
        // record with the same itemKeyName and code. A new map without a code never merges and is
        // always appended, and neither does a stored record without a code.
        for (location = 0; location < sInfoItemsMap.size(); location++) {
            try {
                Map<String, String> tmpMap = sInfoItemsMap.get(location);
                String code = map.get(DDT_TEST_RESULT_CODE);
                if ((!(tmpMap.get(ITEM_KEY_NAME) == null)) && (!(code == null))
                        && tmpMap.containsKey(DDT_TEST_RESULT_CODE) &&
                        (tmpMap.get(ITEM_KEY_NAME).equals(map.get(ITEM_KEY_NAME)))
                        && tmpMap.get(DDT_TEST_RESULT_CODE).equals(code)) {
                    // occurTimes are summed as ints: stored "2" plus new "3" gives "5". Totals
                    // past Integer.MAX_VALUE wrap negative.
                    tmpMap.put(
                            DDT_TEST_RESULT_OCCUR_TIMES,
                            String.valueOf(Integer.parseInt(tmpMap.get(DDT_TEST_RESULT_OCCUR_TIMES))
                                    + Integer.parseInt(map.get(DDT_TEST_RESULT_OCCUR_TIMES))));
                    // The timestamp becomes the newest call's value, even when that value is null.
                    tmpMap.put(DDT_TEST_RESULT_OCCUR_TIMESTAMP, map
                            .get(DDT_TEST_RESULT_OCCUR_TIMESTAMP));
                    break;
                }
            } catch (NumberFormatException e) {
                // A non-numeric or missing occurTimes on either side ends the scan with location
                // below size(). Integer.parseInt(null) also throws NumberFormatException. In that
                // case the new record is dropped, not appended.
                Log.e(TAG, "NumberFormatException");
                break;
            }
        }
        // Reached with location equal to size() only when no record matched and nothing threw.
        if ((location == sInfoItemsMap.size())) {
            Map<String, String> tmpMap = new HashMap<>(DEFAULT_LIST_SIZE);
            // Copied so that later changes to the caller's map do not alter the stored record.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                tmpMap.put(entry.getKey(), entry.getValue());
            }
            // Appended at the next index, keeping the keys contiguous from 0.
            sInfoItemsMap.put(sInfoItemsMap.size(), tmpMap);
        }
    }

    /**
     * This function should be invoked while one test is done.
     */
    public static void clearInfoItemsMap() {
        // Index keys restart at 0 for the next addInfoItem.
        sInfoItemsMap.clear();
    }

    /**
     * This function should be invoked while one test is done.
     */
    public static void clearTestItemMap() {
        // Afterwards every isItemValueOk reads false and setItemValueBool throws until the items
        // are loaded again.
        sTestItemsMap.clear();
    }

    /**
     * @return all information detect collected
     */
    public static Map<Integer, Map<String, String>> getInfoItemsMap() {
        return sInfoItemsMap;
    }

    /**
     * Get dir and filePath Value
     *
     * @param context app context
     */
    public static void initLogFileDir(Context context) {
        if (context == null) {
            Log.e(TAG, "ERROR CODE : CONTEXT_NULL");
            return;
        }
        // Built from sAppDirectory, which was fixed at class load, not from the context passed in
        // here.
        if (sSharedPrefDir.isEmpty()) {
            setSharedPrefDir(sAppDirectory + SHARD_DIR);
        }
        if (sLogFileDir.isEmpty()) {
            // Prefers the canonical files dir of the context, falling back to the app data dir
            // plus "/files".
            File fileDir = context.getApplicationContext().getFilesDir();

            if (fileDir != null) {
                setLogFileDir(FileUtil.getCanonicalPath(fileDir));
            } else {
                setLogFileDir(sAppDirectory + FILE_DIR);
            }
        }

        // On IOException the field stays empty, so the next call tries again.
        if (sDatabaseDir.isEmpty()) {
            try {
                setDatabaseDir((context.getDataDir().getCanonicalPath() + DB_DIR));
            } catch (IOException exp) {
                Log.e(TAG, "DatabaseDir error");
            }
        }
        // Unlike the other directories, this one is built from the passed context's app data dir.
        if (sFaultTreeDir.isEmpty()) {
            String dir = CommonUtils.getAppDataDir(context);
            setFaultTreeDir(dir + FAT_DIR);
        }
        String packageName = context.getApplicationContext().getPackageName();
        if (sConfigFileDir.isEmpty()) {
            // The package name is appended directly to sAppDirectory, with no separator added
            // here.
            setConfigFileDir(sAppDirectory + packageName + CONFIG_DIR);
        }
        // Must follow the log dir setup, since both paths derive from sLogFileDir. Unlike the
        // directory fields, these are recomputed on every call.
        setRemoteDiagFilePath();
        setRemoteRepairResultPath();
        // Deletes the audio directory under the log dir on every call, so recordings do not
        // survive a re-init.
        clearAudioRecordingFile();
    }

    private static void clearAudioRecordingFile() {
        String audioFile = getLogFileDir() + Constants.SEPARATOR + AUDIO_RECORD_DIR;
        FileUtils.deleteDirOrFile(new File(audioFile));
    }

    private static void setRemoteDiagFilePath() {
        // Every occurrence of "files" in the log dir path is replaced, not just the last segment:
        // "/data/user/0/app.pkg/files" becomes "/data/user/0/app.pkg/hwdetectrepair".
        String remoteDir = sLogFileDir.replace(FILE_STR, APP_NAME);
        sRemoteResultPath = remoteDir + Constants.SEPARATOR + "diagnosis_detect_result.xml";
        try {
            File remoteDiagDir = new File(remoteDir).getCanonicalFile();
            if (!remoteDiagDir.exists()) {
                // Only the directory is created here. The xml file itself is not written.
                remoteDiagDir.mkdirs();
            }
        } catch (IOException e) {
            Log.e(TAG, "sRemoteResultPath create dirs exception");
        }
    }

    private static void setRemoteRepairResultPath() {
        // Same derivation as the diagnosis result path, so both result files share one directory.
        String remoteDir = sLogFileDir.replace(FILE_STR, APP_NAME);
        sRemoteRepairResultPath = remoteDir + Constants.SEPARATOR + "remote_repair_result.xml";
        try {
            File remoteDiagDir = new File(remoteDir).getCanonicalFile();
            if (!remoteDiagDir.exists()) {
                remoteDiagDir.mkdirs();
            }
        } catch (IOException e) {
            Log.e(TAG, "sRemoteRepairResultPath create dirs exception");
        }
    }

    /**
     * @return remote diag xml result file
     */
    public static String getRemoteResultFilePath() {
        // xml file of remote detect result
        return sRemoteResultPath;
    }


    public static String getRemoteRepairResultPath() {
        return sRemoteRepairResultPath;
    }
}
