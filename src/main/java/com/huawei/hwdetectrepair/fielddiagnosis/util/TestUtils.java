/*
 * Holds shared test-run state next to a large set of public identifier constants. Two static flags
 * record whether a test is running and whether the PIN dialog activity is running. Callers set
 * them through public setters and read them back through getters. ApkUtil reads the PIN dialog
 * flag through the package-private getter and skips self-uninstall while it is true. Both flags
 * start false and change only through explicit setter calls, so a caller must reset them itself.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.util;

/**
 * test utils
 *
 */
public class TestUtils {
    /**
     * OTHER_TYPE is 0, so an int field that was never assigned compares equal to it, while
     * MMI_TYPE and ALL_TYPE need an explicit value.
     */
    public static final int MMI_TYPE = 1;

    public static final int ALL_TYPE = 2;

    public static final int OTHER_TYPE = 0;

    /**
     * These identifiers keep their exact mixed spellings, such as "LcdDropDetection" beside
     * "tp_capacitance", so editing case or separators yields a different string from the one
     * currently exposed.
     */
    public static final String LCD_DROP_TEST = "LcdDropDetection";

    public static final String TP_CAPACITANCE = "tp_capacitance";

    public static final String MLCD_DISPLAY_TEST = "lcd_display";

    public static final String INDICATORLED_TEST = "indicator_led";

    public static final String WIFI_TEST = "wifi";

    public static final String BT_TEST = "bluetooth";

    public static final String MIC_LOOP_TEST = "micro_phone";

    public static final String AUDIO_WHITEBOX = "audio_whitebox";

    public static final String COMMUNICATION_TEST = "communication";

    public static final String FINGER_TOUCH_OPTIMIZED_TEST = "finger_touch";

    public static final String KEY_BOARD_TEST = "keyboard";

    public static final String SMS_TEST = "SMSDetection";

    public static final String WIFI_NAME_ID = "field_initial_wifi_test";

    /**
     * Differs from WIFI_NAME_ID only by the "_o" suffix; both are separate public values.
     */
    public static final String WIFI_NAME_ID_O = "field_initial_wifi_test_o";

    public static final String UPGRADE_TEST = "upgrade";

    public static final String GPS_TEST = "gps";

    public static final String BT_COMBINED_DIAGNOSIS = "bt_combined_diagnosis";

    public static final String REAR_CAMERA_TEST = "rear_camera";

    public static final String BATTERY_SERIAL_NUMBER = "BatterySN_Detection";

    public static final String BOARD_SERIAL_NUMBER = "BoardSN_Detection";

    public static final String SCREEN_SERIAL_NUMBER = "ScreenSN_Detection";

    public static final String DMD_TEST = "dmd";

    public static final String NFC_TEST = "nfc";

    public static final String SIM_TEST = "network_connection";

    public static final String STORAGE_AGING = "storage_aging";

    public static final String FRONT_CAMERA_TEST = "front_camera";

    public static final String AUTOAUDIO_TEST = "AutoAudio";

    public static final String VIBRATOR_TEST = "vibrator";

    public static final String ROOT_TEST = "RootStatus";

    public static final String WECHAT_BLACKSCREEN = "Wechat_BlackScreen";

    public static final String HALL_SENSOR = "hall";

    public static final String SD_TEST = "storage";

    public static final String SPECKER_TEST = "loud_speaker";

    public static final String ABROAD_APP_TEST = "AbroadDetection";

    public static final String STORAGE_SPACE = "storage_space";

    public static final String EARPHONE = "earphone";

    public static final String FINGERPRINT_TEST = "finger_print";

    public static final String KNOWFAULT_TEST = "KnownFault";

    public static final String LAT_CHECK = "lat";

    public static final String APPROACH_SENSOR_TEST = "proximity_mmi";

    public static final String LIGHT_SENSOR_TEST = "light_mmi";

    public static final String RECEIVER_TEST = "telephone_receiver";

    public static final String CALL_AUDIO_TEST = "callAudio";

    public static final String NETWORK_CALL_TEST = "networkOfCall";

    public static final String REAR_CONTACT_TEST = "ContactDetection";

    public static final String FLASH_LIGHT_TEST = "flash_light";

    public static final String PICTURE_LOST_TEST = "PictureLost";

    public static final String COMMUNICATION_WHITEBOX = "communication_whitebox";

    public static final String ESIM_TEST = "EsimTest";

    public static final String APP_CRASH_TEST = "AppCrash";

    public static final String COMPASS_SENSOR_TEST = "compass";

    public static final String GYROSCOPE_SENSOR_TEST = "gyroscope";

    public static final String THIRDPARTYAPP_TEST = "ThirdPartyApp";

    public static final String GRAVITY_SENSOR = "gravity";

    public static final String STABILITY_CHECK = "LogDiagnostic";

    public static final String INSTRUMENTS_CURRENT = "charging";

    public static final String TEMPERATURE_CHECK = "temperature";

    public static final String JANK_CHECK = "performance";

    public static final String CONSUMPTION_CHECK = "consumption";

    public static final String RELIABLITY_ENHANCED_CHECK = "reliability_enhanced";

    public static final String BATTERY_QUALITY_CHECK = "battery";

    /**
     * Static process-wide state with no synchronization; every reader sees whatever the last
     * setter call wrote.
     */
    private static boolean sIsRunningTest = false;

    /**
     * When true, ApkUtil.uninstallApkFinishDetection returns without uninstalling.
     */
    private static boolean sIsPinDialogActivityRunning = false;

    private TestUtils() {
    }

    /**
     * to judge if is running case
     *
     * @param isRunningTest boolean
     */
    public static void setIsRunningTest(boolean isRunningTest) {
        TestUtils.sIsRunningTest = isRunningTest;
    }

    /**
     * get flag of running test
     *
     * @return boolean
     */
    public static boolean getIsRunningTest() {
        return sIsRunningTest;
    }

    /**
     * Package-private, so only classes in this package can read the flag, while any class can set
     * it.
     */
    static boolean isPinDialogActivityRunning() {
        return sIsPinDialogActivityRunning;
    }

    /**
     * Callers must clear this with false again, otherwise the self-uninstall stays blocked for the
     * life of the process.
     */
    public static void setIsPinDialogActivityRunning(boolean isPinDialogActivityRunning) {
        TestUtils.sIsPinDialogActivityRunning = isPinDialogActivityRunning;
    }
}
