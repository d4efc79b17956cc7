/*
 * Builds one detection record from a date, module name, error code, occurrence count and
 * description, plus any extra labelled lines, and appends it as text to ddt_module_info.txt under
 * the shared log directory. The constructors funnel into init, which splits the timestamp into
 * date and time and stores each present field in mBasicInfoMap under its bracketed label;
 * addUniqInfo fills mSpecialInfoMap. The static save methods then open the file in append mode,
 * write the seven basic labels in a fixed order followed by the extra lines and a blank separator,
 * and close the writers. Nothing reaches the file until save is called.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detection module info, appended to the module info log file.
 *
 */
public class ModuleInfo {
    private static final String TAG = "ModuleInfoWriter";

    public static final String MODULE_INFO_FILE_NAME = "ddt_module_info.txt";

    public static final String HW_NOERROR = "";

    /**
     * The error codes from here to LEAK_CURRENT are plain strings stored as given. init drops only
     * a null or empty error number and does not check it against this list.
     */
    public static final String HW_NOISE = "HW_NOISE";

    public static final String HW_FAIL = "HW_FAIL";

    public static final String OUT_OF_RANGE = "OUT_OF_RANGE";

    public static final String USE_SHORT = "USE_SHORT";

    public static final String HISEE_FAIL = "HISEE_FAIL";

    public static final String NOT_EXISTS = "NOT_EXISTS";

    public static final String PREVIEW_FAIL = "PREVIEW_FAIL";

    public static final String CAPTURE_FAIL = "CAPTURE_FAIL";

    public static final String CAPCITY_RANGE_FAIL = "CAPCITY_RANGE_FAIL";

    public static final String HW_LOW_VOICE = "HW_LOW_VOICE";

    public static final String HW_NO_VOICE = "HW_NO_VOICE";

    public static final String REG_FAIL = "REG_FAIL";

    public static final String OPEN_FAIL = "OPEN_FAIL";

    public static final String VIB_ALWAYS_ON = "VIB_ALWAYS_ON";

    public static final String VIB_NOISE = "VIB_NOISE";

    public static final String VIB_WEAK = "VIB_WEAK";

    public static final String DATA_SERVICE_INVALID = "DATA_SERVICE_INVALID";

    public static final String CALL_MO_FAIL = "CALL_MO_FAIL";

    public static final String MANUAL_TEST_NFF = "MANUAL_TEST_NFF";

    public static final String NET_PROBLEM = "NET_PROBLEM";

    public static final String PHONE_PROBLEM = "PHONE_PROBLEM";

    public static final String EXCEPTION_ONEDAY = "EXCEPTION_ONEDAY";

    public static final String EXCEPION_WHIN24 = "EXCEPION_WHIN24";

    public static final String LONG_SCREENON = "LONG_SCREENON";

    public static final String INFO = "INFO";

    public static final String TIME_OUT = "TIME_OUT";

    public static final String BATTERY = "BATTERY";

    public static final String CAPACITY_FAIL = "CAPACITY_FAIL";

    public static final String LEAK_CURRENT = "LEAK_CURRENT";

    /**
     * These seven bracketed labels serve twice: as keys in mBasicInfoMap and as the literal prefix
     * of each line that save writes, so changing one changes both the lookup and the file text.
     */
    public static final String BASIC_DATE = "[Date]:";

    public static final String BASIC_TIME = "[Time]:";

    public static final String BASIC_MODULE = "[Module]:";

    public static final String BASIC_ERROR_NO = "[Error no]:";

    public static final String BASIC_TIMES = "[Occurred Times]:";

    public static final String BASIC_DESCRIPTION = "[Description]:";

    public static final String BASIC_REPAIR_ADVICE = "[Repair Advice]:";

    /**
     * Labels from here to TP_BLOCK_COUNTS follow the same bracket-and-colon form. When one is
     * passed as a key to addUniqInfo, save writes the key immediately followed by its value, so
     * the key itself becomes the line prefix.
     */
    public static final String LCD_RESOLUTION = "[LCD Resolution]:";

    public static final String BATTERY_DESIGN_CAPACITY = "[Design Capacity]:";

    public static final String BATTERY_FULL_CHARGE_CAPACITY = "[Full Charge Capacity]:";

    public static final String BATTERY_CHARGE_COUNT = "[Charge Count]:";

    public static final String CAPACITY_HEALTH_PERCENTAGE = "[BatterySOH]:";

    public static final String TEMPERATURE_STAND_TEMP = "[Standard Temp]:";

    public static final String TEMPERATURE_MAX_TEMP = "[Max Temp]:";

    public static final String EMMC_CAPACITY = "[Capacity]:";

    public static final String EMMC_FREE_CAPACITY = "[Free Capacity]:";

    public static final String EMMC_AVAILABLE_CAPACITY = "[Available Capacity]:";

    public static final String CONSUMPTION_USE_TIME = "[Used Time]:";

    public static final String CONSUMPTION_SCREEN_ON_BATIO = "[Screen On Battery Ratio]:";

    public static final String CONSUMPTION_SCREEN_OFF_BATIO = "[Screen Off Battery Ratio]:";

    public static final String CONSUMPTION_SCREEN_OFF_TIME = "[Screen Off Time]:";

    public static final String SENSOR_VALUES = "[Values]:";

    public static final String TP_BLOCK_COUNTS = "[TP Block Counts]:";

    /**
     * Module names from here on are plain strings, and many repeat DetectionParameters values as
     * separate literals. PICTURE_DAMAGED and TABLET_PEN_MODULE_NAME are bound to those constants
     * directly.
     */
    public static final String BATTERY_MODULE_NAME = "battery_health_status";

    public static final String EMMC_MODULE_NAME = "emmc";

    public static final String DISPLAY_SETTINGS_MODULE_NAME = "ColorSettings";

    public static final String TEMPERATURE_MODULE_NAME = "temperature";

    public static final String CONSUMPTION_MODULE_NAME = "consumption";

    public static final String AUDIO_SETTING_MODULE_NAME = "AudioSetting";

    public static final String CHARGE_MODULE_NAME = "charging_exception";

    public static final String MAIN_MIC_MODULE_NAME = "main_mic";

    public static final String MAIN_MIC2_MODULE_NAME = "main_mic_2";

    public static final String SUB_MIC_MODULE_NAME = "sub_mic";

    public static final String SUB_MIC2_MODULE_NAME = "sub_mic_2";

    public static final String MICROPHONE_MODULE_NAME = "micro_phone";

    public static final String ULTRA_SOUND = "ultra_sound";

    public static final String RELIABILITY_ENHANCED_MODULE_NAME = "reliability_enhanced";

    public static final String STABILITY_MODULE_NAME = "LogDiagnostic";

    public static final String KEYPAD_MODULE_NAME = "keypad";

    public static final String LIGHT_MODULE_NAME = "light_sensor";

    public static final String INCOMING_NOT_SHOW_MODULE_NAME = "INCOMING_NOT_SHOWING";

    public static final String APP_MODULE_NAME = "ThirdPartyApp";

    public static final String APPROACH_MODULE_NAME = "proximity_sensor";

    public static final String ROOT_MODULE_NAME = "RootStatus";

    public static final String BT_MODULE_NAME = "bt";

    public static final String FLASH_LIGHT_MODULE_NAME = "flashlight";

    public static final String HALL_MODULE_NAME = "hall";

    public static final String GRAVITY_MODULE_NAME = "gravity_sensor";

    public static final String WIFI_MODULE_NAME = "wifi";

    public static final String GPS_MODULE_NAME = "gps";

    public static final String TP_MODULE_NAME = "tp";

    public static final String SPEAKER_MODULE_NAME = "speaker";

    public static final String VIBRATOR_MODULE_NAME = "vibrator";

    public static final String NFC_MODULE_NAME = "nfc";

    public static final String LCD_DISPLAY_MODULE_NAME = "lcd_display";

    public static final String JANK_MODULE_NAME = "performance";

    public static final String FRONT_CAMERA_MODULE_NAME = "front_camera";

    public static final String REAR_CAMERA_MODULE_NAME = "rear_camera";

    public static final String FINGERPRINT_MODULE_NAME = "finger_print";

    /** Communication **/
    public static final String CALL_TEST_MODULE_NAME = "CallTest";

    public static final String MAIN_SIM_MODULE_NAME = "main_sim";

    public static final String SUB_SIM_MODULE_NAME = "sub_sim";

    public static final String LED_MODULE_NAME = "led";

    public static final String SD_MODULE_NAME = "sd";

    public static final String UPGRADE_MODULE_NAME = "upgrade";

    public static final String MISSEDCALL_MODULE_NAME = "MISSEDCALL_NOTIFICATION";

    public static final String CONTACT_MODULE_NAME = "ContactDetection";

    public static final String MEMORANDUM_NAME = "MemorandumDetection";

    public static final String CLOUD_CONTACTS_ERROR_MODULE_NAME = "CLOUD_CONTACTS_ERROR";

    public static final String RECEIVER_MODULE_NAME = "receiver";

    public static final String PICTURE_DAMAGED = DetectionParameters.PREF_PICTURE_DAMAGED;

    public static final String VIDEO_PLAY = "VideoPlay";

    public static final String TABLET_PEN_MODULE_NAME = DetectionParameters.PEN_DETECTION;

    /**
     * Length of the yyyy-MM-dd date part. init takes characters 0 to 9 as the date and skips the
     * separator at index 10.
     */
    public static final int NUMBER_TIME_LENGTH = 10;

    /**
     * Length of a full yyyy-MM-dd HH:mm:ss stamp. The time is taken from index 11 up to 19, so
     * anything after the seconds is dropped.
     */
    public static final int NUMBER_DATE_LENGTH = 19;

    /**
     * Initial capacity of both per-record maps.
     */
    private static final int DEFAULT_SIZE = 128;

    /**
     * These four file handles are static and are reassigned on every save call; save closes the
     * writers in its finally block.
     */
    private static File sLogFile;

    private static File sFileDirectory;

    private static FileWriter sFileWriter;

    private static BufferedWriter sBufferWriter;

    /**
     * Basic fields keyed by the BASIC_ labels. Only init writes to this map, and a label that was
     * never set reads back as an empty string.
     */
    private Map<String, String> mBasicInfoMap = new HashMap<String, String>(DEFAULT_SIZE);

    /**
     * Extra lines added through addUniqInfo. As a HashMap it keeps no insertion order, so save
     * writes these lines in whatever order the map iterates.
     */
    private Map<String, String> mSpecialInfoMap = new HashMap<String, String>(DEFAULT_SIZE);

    /**
     * ModuleInfo Constructor
     */
    public ModuleInfo() {
    }

    /**
     * ModuleInfo Constructor
     *
     * @param date    The date
     * @param module  The module
     * @param errorNo The error number
     */
    public ModuleInfo(String date, String module, String errorNo) {
        // Delegates to init with no count or description, so those two labels are written with
        // empty values.
        init(date, module, errorNo, null, null);
    }

    /**
     * ModuleInfo Constructor
     *
     * @param date     The date
     * @param module   The module
     * @param errorNo  The error number
     * @param times    The occurred times
     */
    public ModuleInfo(String date, String module, String errorNo, String times) {
        // Same as the constructor above but with the occurrence count, so only the description
        // stays unset.
        init(date, module, errorNo, times, null);
    }

    /**
     * ModuleInfo Constructor
     *
     * @param date        The date
     * @param module      The module
     * @param errorNo     The error number
     * @param times       The occurred times
     * @param description The description
     */
    public ModuleInfo(String date, String module, String errorNo, String times,
                      String description) {
        init(date, module, errorNo, times, description);
    }

    /**
     * Fills mBasicInfoMap from whichever arguments are present. A null or empty date is replaced
     * by the current time in yyyy-MM-dd HH:mm:ss form.
     */
    private void init(String date, String module, String errorNo, String times, String description) {
        if (date == null || date.isEmpty()) {
            date = DateUtil.dateLng2Str(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        // Only a date of at least 19 characters is split. A full stamp yields its first 10
        // characters as the date and characters 11 to 18 as the time; a shorter non-empty date
        // leaves both labels unset rather than storing a partial value.
        if (date != null && date.length() >= NUMBER_DATE_LENGTH) {
            mBasicInfoMap.put(BASIC_DATE, date.substring(0, NUMBER_TIME_LENGTH));
            mBasicInfoMap.put(BASIC_TIME, date.substring(NUMBER_TIME_LENGTH + 1, NUMBER_DATE_LENGTH));
        }
        if (module != null) {
            mBasicInfoMap.put(BASIC_MODULE, module);
        }
        // Unlike the other fields, an empty error number is skipped as well as a null one.
        if (errorNo != null && !errorNo.equals("")) {
            mBasicInfoMap.put(BASIC_ERROR_NO, errorNo);
        }
        if (times != null) {
            mBasicInfoMap.put(BASIC_TIMES, times);
        }
        if (description != null) {
            mBasicInfoMap.put(BASIC_DESCRIPTION, description);
        }
    }

    /**
     * Get the basic info
     *
     * @param key The key
     * @return The basic info
     */
    public String getBasicInfo(String key) {
        // An absent label gives an empty string, so save writes the bare label instead of the text
        // null.
        if (mBasicInfoMap.containsKey(key)) {
            return mBasicInfoMap.get(key);
        } else {
            return "";
        }
    }

    /**
     * Add the unique info
     *
     * @param key The key
     * @param value The value
     */
    public void addUniqInfo(String key, String value) {
        // A repeated key replaces the earlier value, and the key is written verbatim at the start
        // of the line.
        mSpecialInfoMap.put(key, value);
    }

    /**
     * Save the module info
     *
     * @param info The module info
     */
    public static void save(ModuleInfo info) {
        // A null record is ignored and nothing is written.
        if (info == null) {
            return;
        }
        sFileDirectory = new File(DetectionParameters.LOG_FILE_DIR);
        // mkdir creates only the last directory level. If it fails, for example because the parent
        // is missing, save returns silently without writing.
        if (!sFileDirectory.exists()) {
            if (!sFileDirectory.mkdir()) {
                return;
            }
        }
        sLogFile = new File(sFileDirectory, MODULE_INFO_FILE_NAME);
        try {
            // The second argument opens the file in append mode, so each call adds a record after
            // the existing ones instead of overwriting the file.
            sFileWriter = new FileWriter(sLogFile, true);
            sBufferWriter = new BufferedWriter(sFileWriter);
            // The seven basic lines are written in this fixed order, each as label plus value,
            // even when the value is empty.
            sBufferWriter.write(BASIC_DATE + info.getBasicInfo(BASIC_DATE));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_TIME + info.getBasicInfo(BASIC_TIME));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_MODULE + info.getBasicInfo(BASIC_MODULE));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_ERROR_NO + info.getBasicInfo(BASIC_ERROR_NO));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_TIMES + info.getBasicInfo(BASIC_TIMES));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_DESCRIPTION + info.getBasicInfo(BASIC_DESCRIPTION));
            sBufferWriter.newLine();
            sBufferWriter.write(BASIC_REPAIR_ADVICE + info.getBasicInfo(BASIC_REPAIR_ADVICE));
            sBufferWriter.newLine();
            for (Map.Entry<String, String> entry : info.mSpecialInfoMap.entrySet()) {
                sBufferWriter.write(entry.getKey() + entry.getValue());
                sBufferWriter.newLine();
            }
            // A blank line ends the record and separates it from the next one appended.
            sBufferWriter.newLine();
        } catch (IOException e) {
            Log.e(TAG, "FileWriter BufferWriter has IOException");
        } finally {
            try {
                // Closing the BufferedWriter first flushes its buffered text into the FileWriter.
                // Closing the FileWriter first would make that flush fail and lose the text.
                if (sBufferWriter != null) {
                    sBufferWriter.close();
                }
                if (sFileWriter != null) {
                    sFileWriter.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "FileWriter BufferWriter close IOException");
            }
        }
    }

    /**
     * Save module info list
     *
     * @param moduleInfoList The module info list
     */
    public static void save(List<ModuleInfo> moduleInfoList) {
        // A null list is ignored; null elements are skipped by the single-record save.
        if (moduleInfoList == null) {
            return;
        }
        int size = moduleInfoList.size();
        // Each record reopens and closes the file, so records are appended in list order, and an
        // error on one record does not stop the rest.
        for (int index = 0; index < size; index++) {
            ModuleInfo.save(moduleInfoList.get(index));
        }
    }
}
