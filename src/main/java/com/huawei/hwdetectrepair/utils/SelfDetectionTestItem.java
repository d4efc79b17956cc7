/*
 * Defines the string keys of the self-detection items and groups them into fixed category arrays.
 * Each init method passes one key list to resetResultSaver on the saver that
 * DetectResultSaverFactory returns for 0, so the init method a caller picks decides which keys
 * that saver receives. Some single-item lists use literal keys instead of constants, and four of
 * those literals also appear in TitleUtils as custom titles. changeName and changeSaverToXml
 * translate between alternative item names and these saver keys, one in each direction.
 */
package com.huawei.hwdetectrepair.utils;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.Arrays;
import java.util.Collections;

/**
 * Self detection test item class
 *
 */
public class SelfDetectionTestItem {
    /**
     * TP
     */
    public static final String FINGER_TOUCH_OPTIMIZED_TEST = "tp";

    /**
     * keyboard
     */
    public static final String KEY_BOARD_TEST = "keyboard";

    /**
     * wifi test
     */
    public static final String WIFI_TEST = "wifi";

    /**
     * BT Test
     */
    public static final String BT_TEST = "bt";

    /**
     * GPS Test
     */
    public static final String GPS_TEST = "gps";

    /**
     * speaker test
     */
    public static final String SPECKER_TEST = "speaker";

    /**
     * receiver test
     */
    public static final String RECEIVER_TEST = "receiver";

    /**
     * mic
     */
    public static final String MIC_LOOP_TEST = "micro_phone";

    /**
     * lcd
     */
    public static final String MLCD_DISPLAY_TEST = "lcd_display";

    /**
     * flash light
     */
    public static final String FLASH_LIGHT_TEST = "flashlight";

    /**
     * vibrator
     */
    public static final String VIBRATOR_TEST = "vibrator";

    /**
     * nfc
     */
    public static final String NFC_TEST = "nfc";

    /**
     * compass
     */
    public static final String COMPASS_SENSOR_TEST = "compass";

    /**
     * proximity sensor
     */
    public static final String APPROACH_SENSOR_TEST = "proximity_sensor";

    /**
     * light sensor
     */
    public static final String LIGHT_SENSOR_TEST = "light_sensor";
    /**
     * volume
     */
    public static final String VOLUME_TEST = "volume";

    /**
     * hall sensor
     */
    public static final String HALL_SENSOR = "hall";

    /**
     * gravity sensor
     */
    public static final String GRAVITY_SENSOR = "gravity_sensor";

    /**
     * finger print
     */
    public static final String FINGERPRINT_TEST = "finger_print";

    /**
     * gyrscope sensor
     */
    public static final String GYROSCOPE_SENSOR_TEST = "gyroscope";

    /**
     * front camera
     */
    public static final String FRONT_CAMERA_TEST = "front_camera";

    /**
     * rear camera
     */
    public static final String REAR_CAMERA_TEST = "rear_camera";

    /**
     * indicatorledtest
     */
    public static final String INDICATORLED_TEST = "indicator_led";

    /**
     * DMD
     */
    public static final String DMD_TEST = "dmd";

    /**
     * SD
     */
    public static final String SD_TEST = "storage";

    /**
     * android test
     */
    public static final String STABILITY_CHECK = "LogDiagnostic";

    /**
     * fill apk test
     */
    public static final String FILL_APK_CHECK = "filling";

    /**
     * jank test
     */
    public static final String JANK_CHECK = "performance";

    /**
     * lat
     */
    public static final String LAT_CHECK = "lat";

    /**
     * battery quality
     */
    public static final String BATTERY_QUALITY_CHECK = "battery_health_status";

    /**
     * battery exception
     */
    public static final String INSTRUMENTS_CURRENT = "charging_exception";

    /**
     * battery consumption
     */
    public static final String CONSUMPTION_CHECK = "consumption";

    /**
     * temperature
     */
    public static final String TEMPERATURE_CHECK = "temperature";

    /**
     * the three-party app
     */
    public static final String THIRDPARTYAPP_TEST = "ThirdPartyApp";

    /**
     * upgrade
     */
    public static final String UPGRADE_TEST = "upgrade";

    /**
     * ROOT
     */
    public static final String ROOT_TEST = "RootStatus";

    /**
     * call
     */
    public static final String COMMUNICATION_CALL_TEST = "call";

    /**
     * data
     */
    public static final String COMMUNICATION_DATA_TEST = "gprs";

    /**
     * network
     */
    public static final String COMMUNICATION_NETWORK_TEST = "networkSignal";

    /**
     * sim
     */
    public static final String COMMUNICATION_SIM_TEST = "sim";

    /**
     * call set test
     */
    private static final String CALL_SET_TEST = "CallSetDetectionTask";

    /**
     * real time call test
     */
    private static final String REAL_TIME_CALL_TEST = "RealTimeCallDetectionTask";

    /**
     * real history call
     */
    private static final String HISTORY_CALL_TEST = "HistoryCallDetectionTask";

    /**
     * network set test
     */
    private static final String NETWORK_SET_TEST = "NetworkSetDetectionTask";

    /**
     * network connect test
     */
    private static final String NETWORK_CONNECT_TEST = "NetworkConnectDetectionTask";

    /**
     * backgroud network test
     */
    private static final String BACK_GROUND_NETWORK_TEST = "BackgroundNetworkDetectionTask";

    /**
     * app network test
     */
    private static final String APP_NETWORK_TEST = "AppNetworkDetectionTask";

    /**
     * signal test
     */
    private static final String SIGNAL_TEST = "SignalDetectionTask";

    /**
     * APN test
     */
    private static final String APN_TEST = "ApnDetectionTask";

    /**
     * RfHardWareDetection test
     */
    private static final String RF_HARD_WARE_TEST = "RfHardWareDetectionTask";

    /**
     * SIM abrasion test
     */
    private static final String SIM_ABRASION_TEST = "SimAbrasionDetectionTask";

    /**
     * SIM aging test
     */
    private static final String SIM_AGING_TEST = "SimAgingDetectionTask";

    /**
     * SIM file test
     */
    private static final String SIM_FILE_TEST = "SimFileDetectionTask";

    /**
     * SIM state test
     */
    private static final String SIM_STATE_TEST = "SimStateDetectionTask";

    /**
     * all detection items
     */
    private static final String[] SELF_DETEION_ITEMS = {
        JANK_CHECK,
        STABILITY_CHECK,
        THIRDPARTYAPP_TEST,
        ROOT_TEST,
        UPGRADE_TEST,

        COMMUNICATION_DATA_TEST,
        COMMUNICATION_NETWORK_TEST,
        COMMUNICATION_CALL_TEST,
        COMMUNICATION_SIM_TEST,

        CONSUMPTION_CHECK,
        TEMPERATURE_CHECK,
        BATTERY_QUALITY_CHECK,
        INSTRUMENTS_CURRENT,

        WIFI_TEST,
        BT_TEST,
        GPS_TEST,
        GRAVITY_SENSOR,
        SPECKER_TEST,
        RECEIVER_TEST,
        MIC_LOOP_TEST,
        MLCD_DISPLAY_TEST,
        FLASH_LIGHT_TEST,
        VIBRATOR_TEST,
        NFC_TEST,
        FINGER_TOUCH_OPTIMIZED_TEST,
        KEY_BOARD_TEST,
        FINGERPRINT_TEST,
        INDICATORLED_TEST,
        APPROACH_SENSOR_TEST,
        LIGHT_SENSOR_TEST,
        GYROSCOPE_SENSOR_TEST,
        COMPASS_SENSOR_TEST,
        FRONT_CAMERA_TEST,
        REAR_CAMERA_TEST,
        VOLUME_TEST,
        "battery_cover"
    };

    /**
     * all system detection
     */
    private static final String[] SELF_DETECTION_SYSTEM_ITEMS = {
        JANK_CHECK,
        STABILITY_CHECK,
        THIRDPARTYAPP_TEST,
        ROOT_TEST,
        UPGRADE_TEST
    };

    /**
     * communication detection
     */
    private static final String[] SELF_DETECTION_COMMUNICATION_ITEMS = {
        COMMUNICATION_DATA_TEST,
        COMMUNICATION_NETWORK_TEST,
        COMMUNICATION_CALL_TEST,
        COMMUNICATION_SIM_TEST
    };

    /**
     * SIM detection items
     */
    private static final String[] SELF_DETECTION_SIM_ITEMS = {
        COMMUNICATION_SIM_TEST,
        SIM_ABRASION_TEST,
        SIM_AGING_TEST,
        SIM_FILE_TEST,
        SIM_STATE_TEST,

    };

    /**
     * Signal detection items
     */
    private static final String[] SELF_DETECTION_SIGNAL_ITEMS = {
        COMMUNICATION_SIM_TEST,
        RF_HARD_WARE_TEST,
        SIGNAL_TEST,
        APN_TEST,
        NETWORK_SET_TEST
    };

    /**
     * CALL detection items
     */
    private static final String[] SELF_DETECTION_CALL_ITEMS = {
        COMMUNICATION_SIM_TEST,
        RF_HARD_WARE_TEST,
        SIGNAL_TEST,
        CALL_SET_TEST,
        REAL_TIME_CALL_TEST,
        HISTORY_CALL_TEST
    };

    /**
     * GPRS detection
     */
    private static final String[] SELF_DETECTION_GPRS_ITEMS = {
        COMMUNICATION_SIM_TEST,
        RF_HARD_WARE_TEST,
        SIGNAL_TEST,
        APN_TEST,
        NETWORK_CONNECT_TEST,
        NETWORK_SET_TEST,
        APP_NETWORK_TEST,
        BACK_GROUND_NETWORK_TEST
    };

    /**
     * power detection
     */
    private static final String[] SELF_DETECTION_POWER_ITEMS = {
        CONSUMPTION_CHECK,
        TEMPERATURE_CHECK,
        BATTERY_QUALITY_CHECK,
        INSTRUMENTS_CURRENT
    };

    /**
     * hardware test
     */
    private static final String[] SELF_DETECTION_HARDWARE_ITEMS = {
        WIFI_TEST,
        BT_TEST,
        GPS_TEST,
        GRAVITY_SENSOR,
        SPECKER_TEST,
        RECEIVER_TEST,
        MIC_LOOP_TEST,
        MLCD_DISPLAY_TEST,
        FLASH_LIGHT_TEST,
        VIBRATOR_TEST,
        NFC_TEST,
        FINGER_TOUCH_OPTIMIZED_TEST,
        KEY_BOARD_TEST,
        FINGERPRINT_TEST,
        INDICATORLED_TEST,
        APPROACH_SENSOR_TEST,
        LIGHT_SENSOR_TEST,
        GYROSCOPE_SENSOR_TEST,
        COMPASS_SENSOR_TEST,
        FRONT_CAMERA_TEST,
        REAR_CAMERA_TEST
    };

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private SelfDetectionTestItem() {
    }

    /**
     * init self detection list
     */
    public static void initAllItems() {
        // The full list is the system, communication, power and hardware arrays in that order,
        // followed by volume and battery_cover, which no category array holds: 5 + 4 + 4 + 21 + 2
        // = 36 keys. The hall, dmd, storage, lat and filling constants are in none of the lists.
        // Arrays.asList gives a fixed-size view backed by the static array, not a copy.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETEION_ITEMS));
    }

    /**
     * init app crash detection list
     */
    public static void initAppCrashItems() {
        // AppCrash has no constant here; the same literal is one of TitleUtils' custom titles, so
        // keep the two in step.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList("AppCrash"));
    }

    /**
     * init system list
     */
    public static void initSystemItems() {
        // Only the five system keys, which are also the first five entries of the full list.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETECTION_SYSTEM_ITEMS));
    }

    /**
     * init communication detection items
     */
    public static void initCommunicationItems() {
        // These four keys use the short saver names (gprs, networkSignal, call, sim), not the
        // task-style keys used by the finer SIM, signal, call and GPRS lists.
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_COMMUNICATION_ITEMS));
    }

    /**
     * sim detection items
     */
    public static void initSimItems() {
        // Starts with the sim key followed by four SIM task keys; sim also heads the signal, call
        // and GPRS lists, so each of those registers it too.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETECTION_SIM_ITEMS));
    }

    /**
     * app sms push detection items
     */
    public static void initAppMsgItems() {
        // app_message is another literal shared with TitleUtils' custom titles.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList("app_message"));
    }

    /**
     * contact detection item
     */
    public static void initContactItems() {
        // ContactDetection and SMSDetection are likewise listed in TitleUtils;
        // Collections.singletonList gives an immutable one-element list.
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Collections.singletonList("ContactDetection"));
    }

    /**
     * sms detection items
     */
    public static void initSmsItems() {
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Collections.singletonList("SMSDetection"));
    }

    /**
     * android analyze diagnose
     */
    public static void initStabilityItems() {
        // Reuses the LogDiagnostic key that the full and system lists also contain.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Collections.singletonList(STABILITY_CHECK));
    }

    /**
     * jank detection
     */
    public static void initJankDetectionItems() {
        // Only the performance key, shared with the full and system lists.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Collections.singletonList(JANK_CHECK));
    }

    /**
     * signal detection items
     */
    public static void initSignalItems() {
        // Shares the sim, RF hardware and signal keys with the call and GPRS lists, and the APN
        // and network-set keys with the GPRS list.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETECTION_SIGNAL_ITEMS));
    }

    /**
     * call detection items
     */
    public static void initCallItems() {
        // Shares sim, RF hardware and signal with the signal list and adds the call-set, real-time
        // and history call keys.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETECTION_CALL_ITEMS));
    }

    /**
     * gprs detection items
     */
    public static void initGprsItems() {
        // The largest communication list, eight keys: the signal list's five, in a different
        // order, plus network connect, app network and background network.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETECTION_GPRS_ITEMS));
    }

    /**
     * power detection items
     */
    public static void initPowerItems() {
        // The last two power keys, battery_health_status and charging_exception, are the names
        // changeName produces from battery and charging.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Arrays.asList(SELF_DETECTION_POWER_ITEMS));
    }

    /**
     * hardware detection items
     */
    public static void initHardwareItems() {
        // The 21 device-test keys; volume is not among them, though the full list has it.
        DetectResultSaverFactory.getDetectResultSaver(0)
                .resetResultSaver(Arrays.asList(SELF_DETECTION_HARDWARE_ITEMS));
    }

    /**
     * picture loss detection items
     */
    public static void initPictureLossItems() {
        // PictureLost has no constant and is not among TitleUtils' custom titles.
        DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(Collections.singletonList("PictureLost"));
    }

    /**
     * Change the name to the saver item name
     *
     * @param name String
     * @return String
     */
    public static String changeName(String name) {
        // A null name yields an empty string instead of reaching the switch, which would throw
        // NullPointerException on a null String.
        if (name == null) {
            return "";
        }
        // Maps alternative names onto saver keys; for example loud_speaker becomes speaker and
        // bluetooth becomes bt, while both charging and charging_mmi become charging_exception.
        switch (name) {
            case "battery":
                return "battery_health_status";
            case "gravity":
                return "gravity_sensor";
            case "charging":
            case "charging_mmi":
                return "charging_exception";
            case "telephone_receiver":
                return "receiver";
            case "loud_speaker":
                return "speaker";
            case "flash_light":
                return "flashlight";
            case "bluetooth":
                return "bt";
            case "proximity":
                return "proximity_sensor";
            case "finger_touch":
                return "tp";
            case "light":
                return "light_sensor";
            // Any name without a case, including names already in saver form such as wifi, comes
            // back unchanged, so applying the method twice gives the same result as once.
            default:
                return name;
        }
    }

    /**
     * Change the saver to xml
     *
     * @param name String
     * @return String
     */
    public static String changeSaverToXml(String name) {
        // Reverses eight of the mappings; for example tp becomes finger_touch and
        // charging_exception becomes charging, never charging_mmi. receiver and speaker have no
        // case and come back unchanged. There is no null check, so a null name makes the String
        // switch throw NullPointerException.
        switch (name) {
            case "tp":
                return "finger_touch";
            case "gravity_sensor":
                return "gravity";
            case "flashlight":
                return "flash_light";
            case "bt":
                return "bluetooth";
            case "proximity_sensor":
                return "proximity";
            case "battery_health_status":
                return "battery";
            case "light_sensor":
                return "light";
            case "charging_exception":
                return "charging";
            // Unmatched keys pass through, so changeSaverToXml(changeName(x)) returns x for
            // battery, gravity, charging, flash_light, bluetooth, proximity, finger_touch and
            // light.
            default:
                return name;
        }
    }
}
