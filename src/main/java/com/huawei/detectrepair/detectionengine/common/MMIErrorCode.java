/*
 * Holds the integer result codes that the detection tests report: zero for success, one for a
 * forced-fail key press, and otherwise a component base in steps of 0x10000 plus a small failure
 * offset. The class has only public static final int constants and no methods or state, so callers
 * compare a returned int against these names. Every offset shown stays below 0x10000, so the high
 * bits of a code name the component group and the low 16 bits name the failure within it.
 */
package com.huawei.detectrepair.detectionengine.common;

/**
 * Constants initialised with constant expressions like these are compile-time constants, so Java
 * copies their values into each class that reads them; after changing a value, every dependent
 * class must be recompiled or it keeps the old number.
 */
public class MMIErrorCode {
    /**
     * Zero is the only value that means the test passed, so a caller can test a result with a
     * plain comparison against zero.
     */
    public static final int SUCCESS = 0;
    /**
     * At 1 this sits below the smallest component base of 0x10000, so a shift such as code >>> 16
     * gives 0 for it and for SUCCESS, and it belongs to no component group.
     */
    public static final int FORCE_FAIL_KEY_PRESSED = 0x01;

    /* SD card results */
    public static final int SD_CARD_NOT_MOUNTED = 0x20000 + 0x01;
    /**
     * Codes in this group are built as base plus offset, so 0x20000 + 0x02 gives 0x20002, which is
     * 131074 in decimal, and 0x20002 >>> 16 gives group number 2.
     */
    public static final int SD_CARD_WRITE_FILE_EXCEPTION = 0x20000 + 0x02;
    public static final int SD_CARD_READ_DATA_NOT_MATCH = 0x20000 + 0x03;
    public static final int SD_CARD_PATH_IS_NULL = 0x20000 + 0x04;
    public static final int SD_CARD_PATH_ISNOT_EXSIT = 0x20000 + 0x05;
    public static final int SD_CARD_PATH_CANNOT_READ = 0x20000 + 0x06;
    public static final int SD_CARD_PATH_CANNOT_WRITE = 0x20000 + 0x07;

    /* LCD back light results */
    public static final int LCD_BACK_LIGHT_READ_DB_EXCEPTION = 0x70000+0x02;

    /* LCD color select results */
    public static final int LCD_ERROR_COLOR_INDEX = 0x60000 + 0x03;

    /* speaker detect results */
    public static final int SPEAKER_AUDIO_MANAGER_IS_NULL = 0x100000+0x01;
    /**
     * The speaker group starts at 0x100000, which is 1048576, so this code is 1048578; bases at or
     * above 0x100000 need six hex digits but still step by 0x10000 per group.
     */
    public static final int SPEAKER_START_PLAY_AUDIO_EXCEPTION = 0x100000+0x02;
    public static final int SPEAKER_STOP_PLAY_AUDIO_EXCEPTION = 0x100000+0x03;
    public static final int SPEAKER_LOOP_MIC_CHECK_FAILED = 0x100000+0x04;

    /* Receiver detect results */
    public static final int RECEIVER_AUDIO_MANAGER_IS_NULL = 0x110000 + 0x01;
    public static final int RECEIVER_MEDIA_PLAYER_IS_NULL = 0x110000 + 0x02;
    public static final int RECEIVER_START_PLAY_BACK_ERROR = 0x110000 + 0x03;
    public static final int RECEIVER_STOP_PLAY_BACK_ERROR = 0x110000 + 0x04;

    /* FM detect results */
    public static final int FM_CHANNEL_ERROR = 0x140000 + 0x01;
    /**
     * FM codes count up from 0x140001 to 0x140007 in declaration order, so a new FM failure can
     * take the next unused offset, 0x08, inside the same base.
     */
    public static final int FM_AUDIO_MANAGER_IS_NULL = 0x140000 + 0x02;
    public static final int FM_ERROR_MESSAGE = 0x140000 + 0x03;
    public static final int FM_NEW_FM_RECEIVER_EXCEPTION = 0x140000 + 0x04;
    public static final int FM_SEARCH_CHANNEL_FAIL = 0x140000 + 0x05;
    public static final int FM_NEW_RECEIVER_IS_NULL = 0x140000 + 0x06;
    public static final int FM_ENABLE_FM_FAIL = 0x140000 + 0x07;

    /* TP AUTO test results */
    public static final int TP_AUTO_SCREEN_TOUCHED = 0x1A0000 + 0x01;
    /**
     * The TP auto base 0x1A0000 equals 1703936, so this calibration failure code is 1703938; the
     * touch-screen MMI group below uses a separate base, 0x80000.
     */
    public static final int TP_AUTO_CALIBRATE_FAIL = 0x1A0000 + 0x02;
    public static final int TP_AUTO_RESULT_IS_NULL = 0x1A0000 + 0x03;
    public static final int TP_AUTO_CAPACITANCE_ERROR = 0x1A0000 + 0x04;

    /* touch screen MMI */
    public static final int TOUCH_SCREEN_X_IS_MINUS = 0x80000 + 0x01;
    /**
     * Only the low offset differs among the three touch codes, 0x80001 to 0x80003, so a caller
     * that needs one case must compare the full value and not just the group.
     */
    public static final int TOUCH_SCREEN_Y_IS_MINUS = 0x80000 + 0x02;
    public static final int TOUCH_SCREEN_XY_IS_MINUS = 0x80000 + 0x03;

    /* vibrator test results */
    public static final int VIBRATOR_FAIL_KEY_IS_PRESSED = 0xF0000 + 0x01;
    /**
     * Vibrator codes share base 0xF0000, which is 983040; the first offset marks the fail key and
     * the others are lookups that came back null.
     */
    public static final int VIBRATOR_IS_NULL = 0xF0000 + 0x02;
    public static final int VIBRATOR_TEXT_VIEW_IS_NULL = 0xF0000 + 0x03;
    public static final int VIBRATOR_HANLDER_IS_NULL = 0xF0000 + 0x04;

    /* battery test results */
    public static final int BATTERY_TEMP_TOO_HIGT = 0x10000 + 0x01;
    /**
     * Battery codes use base 0x10000, so this one is 0x10002, which is 65538; the temperature and
     * voltage names appear more than once with different offsets, and callers must use the exact
     * constant they test for.
     */
    public static final int BATTERY_TEMP_TOO_LOW = 0x10000 + 0x02;
    public static final int BATTERY_LEVEL_TOO_LOW = 0x10000 + 0x03;
    public static final int BATTERY_VOLTAGE_TOO_HIGHT = 0x10000 + 0x04;
    public static final int BATTERY_IS_NOT_PRESENT = 0x10000 + 0x05;
    public static final int BATTERY_VOLTAGE_TOO_LOW = 0x10000 + 0x05;
    public static final int BATTERY_TEMPERATURE_TOO_HIGHT = 0x10000 + 0x06;
    public static final int BATTERY_TEMPERATURE_TOO_LOW = 0x10000 + 0x07;

    /* approach sensor test results */
    public static final int APPROACH_SENSOR_FAIL_KEY_IS_PRESSED = 0xd0000 + 0x01;
    /**
     * The approach sensor base is written in lowercase hex as 0xd0000; case does not change the
     * value, which is 851968, so this code is 851970.
     */
    public static final int APPROACH_SENSOR_REGISTER_FAIL = 0xd0000 + 0x02;
    public static final int APPROACH_SENSOR_SENSOR_MANAGER_IS_NULL = 0xd0000 + 0x03;
    public static final int APPROACH_SENSOR_IS_NULL = 0xd0000 + 0x04;
    public static final int APPROACH_SENSOR_EVENT_LISTENERIS_NULL = 0xd0000 + 0x05;
    /* USB OTG test results */
    public static final int OTG_TIME_OUT = 0x160000 + 0x01;

    /* Compass test results */
    public static final int COMPASS_FIX_FAIL = 0x1d0000 + 0x01;
    /**
     * Compass codes sit at 0x1d0001 to 0x1d0003; an unreadable or unknown compass outcome has its
     * own offset, 0x03, instead of reusing the fix failure.
     */
    public static final int COMPASS_COMMUNICATE_ERROR = 0x1d0000 + 0x02;
    public static final int COMPASS_RESULTS_UNKNOWN = 0x1d0000 + 0x03;

    /* MIC loop detect results */
    public static final int MIC_LOOP_CREATE_TEMP_FILE_ERROR = 0x130000 + 0x01; //error is equal to 1245185
    public static final int MIC_LOOP_START_RECORDING_FAIL = 0x130000 + 0x02; //error is equal to 1245186
    public static final int MIC_LOOP_START_PLAY_BACK_ERROR = 0x130000 + 0x03;  /*error is equal to 1245187*/
    public static final int MIC_LOOP_UNABLE_TO_ACCESS_RECORD_FILE = 0x130000 + 0x04; //error is equal to 1245188
    public static final int MIC_LOOP_RECORD_FILE_IS_NULL = 0x130000 + 0x05; //error is equal to 1245189
    public static final int MIC_LOOP_STOP_PLAY_BACK_ERROR = 0x130000 + 0x06; //error is equal to 1245190
    public static final int MIC_LOOP_DELETE_TEMP_FILE_ERROR = 0x130000 + 0x07; //error is equal to 1245191
    public static final int MIC_LOOP_AUDIO_MANAGER_IS_NULL = 0x130000 + 0x08; //error is equal to 1245192
    public static final int MIC_LOOP_NOT_SUPPORT_THIS_MSG = 0x130000 + 0x09; //error is equal to 1245193
    public static final int MIC_LOOP_STOP_RECORDING_FAIL = 0x130000 + 0x0A; //error is equal to 1245194
    public static final int MIC_LOOP_EXTERNALSTORAGE_MOUNTED_FAIL = 0x130000 + 0x0B; //error is equal to 1245195

    /* HDMI detect results */
    public static final int HDMI_AUDIOMANAGER_IS_NULL = 0x150000 + 0x01;
    /**
     * HDMI codes run from 0x150001 to 0x150003 under base 0x150000, which is 1376256.
     */
    public static final int HDMI_PlAYVEDIO_ERROR = 0x150000 + 0x02;
    public static final int HDMI_STOPPLAY_ERROR = 0x150000 + 0x03;

    /* Wifi Test results */
    public static final int WIFI_MANAGER__IS_NULL = 0x1e0000 + 0x01;
    /**
     * The Wi-Fi base 0x1e0000 is 1966080; a missing device address gives 1966082.
     */
    public static final int WIFI_NO_DEVICE_ADDRESS = 0x1e0000 + 0x02;
    public static final int WIFI_ENABLE_FAIL = 0x1e0000 + 0x03;

    /* NFC Test results */
    public static final int NFC_ADAPTER_IS_NULL = 0x200000 + 0x01;
    /**
     * NFC uses base 0x200000, which is 2097152, so enabling failure gives 2097154 and a read
     * timeout gives 2097155.
     */
    public static final int NFC_ENABLE_NFC_FAIL = 0x200000 + 0x02;
    public static final int NFC_NFC_READ_OVERTIME = 0x200000 + 0x03;
    public static final int NFC_DISABLE_NFC_FAIL = 0x200000 + 0x04;

    /* bluetooth test results */
    public static final int BLUETOOTH_ADAPTER_IS_NULL = 0x170001;
    /**
     * Bluetooth values are written as whole literals, not as base plus offset, but 0x170002 equals
     * 0x170000 + 0x02, so the group rule still holds.
     */
    public static final int BLUETOOTH_ENABLE_FAIL = 0x170002;
    public static final int BLUETOOTH_NO_DEVICE_ADDRESS = 0x170003;

    /* key pad test results */
    public static final int KEYPAD_KEY_ID_ERROR = 0x30000 + 0x01;
    /*SIM test results*/
    public static final int SIM_CARD_1_STATE_ABSENT = 0x1F0000 + 0x01;
    /**
     * SIM offsets are not consecutive: 0x01, 0x02, 0x04, 0x05, 0x07, 0x08, 0x0A, 0x10 and 0x20 are
     * used, so a new SIM code needs a check against every listed offset before it is chosen.
     */
    public static final int SIM_CARD_2_STATE_ABSENT = 0x1F0000 + 0x02;
    public static final int SIM_CARD_1_STATE_UNKNOWN = 0x1F0000 + 0x04;
    public static final int SIM_CARD_STATE_UNKNOWN = 0x1F0000 + 0x05;
    public static final int SIM_CARD_STATE_ABSENT = 0x1F0000 + 0x07;
    public static final int SIM_CARD_2_STATE_UNKNOWN = 0x1F0000 + 0x08;
    public static final int SIM_CARD_NULL_POINT_TELEPHONY_MANAGER = 0x1F0000 + 0x0A;
    /**
     * With base 0x1F0000, which is 2031616, the not-ready codes come out as 2031632 for the first
     * card and 2031648 for the second.
     */
    public static final int SIM_CARD_1_STATE_NOTREADY = 0x1F0000 + 0x10;
    public static final int SIM_CARD_2_STATE_NOTREADY = 0x1F0000 + 0x20;

    // camera verification test results
    public static final int CAMERA_VERIFICATION_VERIFY_FAILED = 0x260000 + 0x07;

    /* keypad light test results */
    public static final int KEYPAD_LIGHT_WRITE_VALUE_ERROR = 0xa0000 + 0x01;

    // hall Sensor test results
    public static final int HALL_SENSOR_MANAGER_IS_NULL = 0x1B0000 + 0x01;
    /**
     * The hall group separates a null sensor list (offset 0x02) from an empty one (offset 0x03),
     * so callers can report which of the two lookups failed.
     */
    public static final int HALL_SENSORS_IS_NULL = 0x1B0000 + 0x02;
    public static final int HALL_SENSORS_IS_EMPTY = 0x1B0000 + 0x03;
    public static final int HALL_REGISTER_LISTENER_EXCEPTION = 0x1B0000 + 0x04;
    public static final int HALL_SENSOR_LISTENER_IS_NULL = 0x1B0000 + 0x05;

    // gravity Sensor test results
    public static final int GRAVITY_REGISTER_EXCEPTION = 0x190000 + 0x01;
    /**
     * Gravity sensor codes use base 0x190000, which is 1638400; the calibration codes further down
     * use their own base, 0x180000.
     */
    public static final int GRAVITY_SENSOR_IS_NULL = 0x190000 + 0x02;
    public static final int GRAVITY_SENSOR_MANAGER_IS_NULL = 0x190000 + 0x03;
    public static final int GRAVITY_SENSOR_EVENT_LISTENER_IS_NULL = 0x190000 + 0x04;

    //environment sensor test results
    public static final int ENVIRONMENT_SENSOR_REGISTER_FAIL = 0xE0000 + 0x01;
    /**
     * Environment sensor codes share base 0xE0000, which is 917504, so a null sensor manager gives
     * 917506.
     */
    public static final int ENVIRONMENT_SENSOR_SENSOR_MANAGER_IS_NULL = 0xE0000 + 0x02;
    public static final int ENVIRONMENT_SENSOR_SENSOR_IS_NULL = 0xE0000 + 0x03;
    public static final int ENVIRONMENT_SENSOR_LISTENER_IS_NULL = 0xE0000 + 0x04;

    // CTT
    public static final int CTT_NULL_POINTER_CAMERA = 0x290000 + 0x01;
    /**
     * CTT codes use base 0x290000, which is 2686976, and are not declared in offset order: 0x05
     * and 0x06 are swapped, and 0x09 comes last, so the list cannot be read as a sequence.
     */
    public static final int CTT_NULL_POINTER_PREVIEW = 0x290000 + 0x02;
    public static final int CTT_NULL_POINTR_HOLDER = 0x290000 + 0x03;
    public static final int CTT_GET_HOLDER_EXCEPTION = 0x290000 + 0x04;
    public static final int CTT_CREATE_TEMP_FILE_FAIL = 0x290000 + 0x06;
    public static final int CTT_OPEN_CAMERA_EXCEPTION = 0x290000 + 0x05;
    public static final int CTT_SAVE_PIC_FILE_FAIL = 0x290000 + 0x07;
    public static final int CTT_CHECK_PIC_DATA_FAIL  = 0x290000 + 0x08;
    public static final int CTT_CHECK_DUAL_FLASHLIGHT_FAIL  = 0x290000 + 0x0A;
    public static final int CTT_CHECK_WARM_FLASHLIGHT_FAIL  = 0x290000 + 0x0B;
    public static final int CTT_CHECK_COLD_FLASHLIGHT_FAIL  = 0x290000 + 0x0C;
    public static final int CTT_CHECK_TARGET_POSITION_FAIL = 0x290000 + 0x0D;
    public static final int CTT_INDEX_ERROR  = 0x290000 + 0x09;

    // camera
    public static final int CAMERA_OPEN_EXCEPTION = 0xC0000 + 0x01;
    /**
     * Camera codes under base 0xC0000, which is 786432, run from offset 0x01 to 0x0F; the last,
     * CAMERA_OTP_DATA_ERROR, is 786447.
     */
    public static final int CAMERA_OPEN_FAILED  = 0xC0000 + 0x02;
    public static final int CAMERA_SET_PARAMETERS_EXCEPTION  = 0xC0000 + 0x03;
    public static final int CAMERA_START_AUTO_FOCUS_EXCEPTION = 0xC0000 + 0x04;
    public static final int CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION = 0xC0000 + 0x05;
    public static final int CAMERA_START_PREVIEW_THREAD_EXCEPTION = 0xC0000 + 0x06;
    public static final int CAMERA_NULL_GET_PARAMETERS = 0xC0000 + 0x07;
    public static final int CAMERA_NULL_POINTR_HOLDER = 0xC0000 + 0x08;
    public static final int CAMERA_ID_ERROR = 0xC0000 + 0x09;
    public static final int CAMERA_NULL_PREVIEW_SURFACE = 0xC0000 + 0x0A;
    /**
     * The OTP codes 0x0B to 0x0F let a caller tell null data apart from an AF fault, a WB fault,
     * both at once, or a general data fault.
     */
    public static final int CAMERA_OTP_DATA_IS_NULL = 0xC0000 + 0x0B;
    public static final int CAMERA_OTP_AF_DATA_ERROR  = 0xC0000 + 0x0C;
    public static final int CAMERA_OTP_WB_DATA_ERROR  = 0xC0000 + 0x0D;
    public static final int CAMERA_OTP_AF_AND_WB_DATA_ERROR  = 0xC0000 + 0x0E;
    public static final int CAMERA_OTP_DATA_ERROR = 0xC0000 + 0x0F;

    //IRDA test results
    public static final int IRDA_OPEN_PORT_FAIL = 0x40000 + 0x01;
    /**
     * IRDA codes 0x40001 to 0x40005 cover port opening, a read timeout, sending, the reply status
     * and port closing, one offset for each stage.
     */
    public static final int IRDA_READ_OVERTIME  = 0x40000 + 0x02;
    public static final int IRDA_SEND_COMMAND_FAIL = 0x40000 + 0x03;
    public static final int IRDA_COMMAND_STATUS_ERROR  = 0x40000 + 0x04;
    public static final int IRDA_CLOSE_PORT_FAIL = 0x40000 + 0x05;

    // nc headset
    public static final int NCHEADSET_POWER_STATE_CHECK_FAIL  = 0x240000 + 0x01;
    // smart pa
    public static final int SMARTPA_START_PLAY_AUDIO_EXCEPTION  = 0x270000 + 0x01;
    /**
     * Smart PA and its calibration have separate bases, 0x270000 and 0x280000, so the same kind of
     * failure has a different code in each, such as 2555906 here and 2621442 for calibration.
     */
    public static final int SMARTPA_AUDIO_MANAGER_IS_NULL  = 0x270000 + 0x02;
    public static final int SMARTPA_CHECK_FAIL  = 0x270000 + 0x03;
    // smart pa calibrate
    public static final int SMARTPACALIBRATE_START_PLAY_AUDIO_EXCEPTION  = 0x280000 + 0x01;
    public static final int SMARTPACALIBRATE_AUDIO_MANAGER_IS_NULL  = 0x280000 + 0x02;
    public static final int SMARTPACALIBRATE_CALIB_ERROR  = 0x280000 + 0x03;

    //PTT light
    public static final int PTT_LIGHT_NODE_WRITE_EXCEPTION = 0xb0000 + 0x01;
    //Indicator light
    public static final int INDICATROR_LED_INDEX_ERROR = 0x90000+0x01;
    /**
     * Indicator LED codes use base 0x90000, which is 589824; an index fault is 589825 and a
     * file-node write fault is 589826.
     */
    public static final int INDICATROR_LED_FILE_NODE_WRITE_EXCEPTION = 0x90000+0x02;

    //fingerprint
    public static final int FINGERPRINT_WAKEUP_DEV_ERROR = 0x230000 + 0x01;
    /**
     * The first fingerprint block uses base 0x230000, which is 2293760, and fills offsets 0x01 to
     * 0x11 with no gaps, one per check.
     */
    public static final int FINGERPRINT_RESET_ENTRY_ERROR = 0x230000 + 0x02;
    public static final int FINGERPRINT_VERIFY_HW_ID_ERROR  = 0x230000 + 0x03;
    public static final int FINGERPRINT_CAPTURE_IMAGE_ERROR  = 0x230000 + 0x04;
    public static final int FINGERPRINT_IRQ_NOT_PULL_UP_ERROR = 0x230000 + 0x05;
    public static final int FINGERPRINT_WAIT_IRQ_ERROR  = 0x230000 + 0x06;
    public static final int FINGERPRINT_CLEAR_IRQ_ERROR  = 0x230000 + 0x07;
    public static final int FINGERPRINT_IRQ_NOT_PULL_LOW_ERROR = 0x230000 + 0x08;
    public static final int FINGERPRINT_READ_STATUS_REG_ERROR  = 0x230000 + 0x09;
    public static final int FINGERPRINT_TOO_MANY_DEADPIXEL_ERROR  = 0x230000 + 0x0A;
    public static final int FINGERPRINT_RESET_EXIT_ERROR = 0x230000 + 0x0B;
    public static final int FINGERPRINT_WAIT_FOR_FINGER_ERROR  = 0x230000 + 0x0C;
    public static final int FINGERPRINT_FINGER_DETECT_ERROR  = 0x230000 + 0x0D;
    public static final int FINGERPRINT_MIN_CHECKER_DIFF_ERROR = 0x230000 + 0x0E;
    public static final int FINGERPRINT_TEST_OVERTIME  = 0x230000 + 0x0F;
    public static final int FINGERPRINT_UNKNOWN_ERROR = 0x230000 + 0x10;
    public static final int FINGERPRINT_RESULT_IS_NULL  = 0x230000 + 0x11;

    /**
     * This second fingerprint block uses its own base, 0x250000, which is 2424832, so a shift by
     * 16 gives 0x25 here and 0x23 for the block above.
     */
    public static final int FINGERPRINT_BIOMETRIC_MANAGER_IS_NULL  = 0x250000 + 0x01;
    public static final int FINGERPRINT_ENROL_HARDWARE_ERR = 0x250000 + 0x02;
    public static final int FINGERPRINT_ENROL_FAILED_IOEXCEPTION = 0x250000 + 0x03;
    public static final int FINGERPRINT_ENROL_FAILED_CAPTURE_IMAGE_ERROR = 0x250000 + 0x04;
    public static final int FINGERPRINT_IDENTIFY_NOMATCH = 0x250000 + 0x05;
    public static final int FINGERPRINT_IDENTIFY_NOMATCH_IOEXCEPTION = 0x250000 + 0x06;
    public static final int FINGERPRINT_IDENTIFY_FAILED_CAPTURE_IMAGE_ERROR = 0x250000 + 0x07;

    // Gyroscope
    public static final int GYROSCOPE_RESULTS_ERROR  = 0x1C0000 + 0x01;

    // gravity calibrate
    public static final int GRAVITY_CALIBRATE_SENSOR_REGISTER_ERROR = 0x180000 + 0x01;
    /**
     * Gravity calibration codes run from 0x180001 to 0x180006, which is 1572865 to 1572870.
     */
    public static final int GRAVITY_CALIBRATE_NODE_VALUE_FAIL = 0x180000 + 0x02;
    public static final int GRAVITY_CALIBRATE_DATA_FAIL  = 0x180000 + 0x03;
    public static final int GRAVITY_CALIBRATE_SENSOR_IS_NULL  = 0x180000 + 0x04;
    public static final int GRAVITY_CALIBRATE_SENSOR_MANAGER_IS_NULL = 0x180000 + 0x05;
    public static final int GRAVITY_CALIBRATE_SENSOR_LISTENER_IS_NULL = 0x180000 + 0x06;

    // hand calibrate
    public static final int HAND_CALIBRATE_SENSOR_MANAGER_IS_NULL = 0x210000 + 0x01;
    /**
     * Hand calibration offsets are not declared in order (0x03 comes before 0x02, and 0x06 before
     * 0x05), so look up each constant by name and not by its position in the list.
     */
    public static final int HAND_CALIBRATE_SENSOR_LIST_IS_EMPERTY = 0x210000 + 0x03;
    public static final int HAND_CALIBRATE_SENSOR_IS_NULL = 0x210000 + 0x02;
    public static final int HAND_CALIBRATE_LEFT_SATURATION = 0x210000 + 0x04;
    public static final int HAND_CALIBRATE_RIGHT_SATURATION = 0x210000 + 0x06;
    public static final int HAND_CALIBRATE_LEFT_COMPENSATION_SATURATION= 0x210000 + 0x05;
    public static final int HAND_CALIBRATE_RIGHT_COMPENSATION_SATURATION= 0x210000 + 0x07;
    public static final int HAND_CALIBRATE_NV_DATA_WRONG = 0x210000 + 0x08;
    public static final int HAND_CALIBRATE_RESULT_IS_NULL = 0x210000 + 0x09;
    public static final int HAND_CALIBRATE_SENSOR_REGISTOR_EXCEPTION = 0x210000 + 0x0A;
    public static final int HAND_CALIBRATE_SENSOR_LISTENER_IS_NULL = 0x210000 + 0x0B;

    // hand sensor
    public static final int HAND_SENSOR_SENSOR_MANAGER_IS_NULL = 0x220000 + 0x01;
    /**
     * Hand sensor codes use base 0x220000, which is 2228224, so a null sensor gives 2228226.
     */
    public static final int HAND_SENSOR_IS_NULL = 0x220000 + 0x02;
    public static final int HAND_SENSOR_SENSOR_LIST_IS_EMPERTY = 0x220000 + 0x03;
    public static final int HAND_SENSOR_LISTENER_IS_NULL = 0x220000 + 0x03;
    public static final int HAND_SENSOR_REGISTOR_EXCEPTION = 0x220000 + 0x04;

    //TP color
    public static final int TP_COLOR_WRITE_EXCEPTION = 0x50000 + 0x01;
    /**
     * TP color codes sit at 0x50001 to 0x50003; a wrong color reads as 327682.
     */
    public static final int TP_COLOR_WRONG_COLOR = 0x50000 + 0x02;
    public static final int TP_COLOR_NV_VALUE_IS_NULL = 0x50000 + 0x03;

}
