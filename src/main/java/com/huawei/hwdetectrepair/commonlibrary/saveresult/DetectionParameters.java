/*
 * Holds the string keys that name each detection item, from hardware checks such as cameras,
 * sensors, microphones and the stylus to software checks such as contacts, gallery and third-party
 * apps, together with the log directory path. The class has no state or behaviour of its own. Many
 * values carry the same text as module names in ModuleInfo, and ModuleInfo binds two of its names
 * (PICTURE_DAMAGED and TABLET_PEN_MODULE_NAME) directly to constants here.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

/**
 * Parameters of detection.
 *
 */
public class DetectionParameters {
    /**
     * The values are compile-time constant strings, so Java inlines them into the classes that
     * reference them; a changed value takes effect in those classes only after they are
     * recompiled.
     */
    public static final String SN_CHECK = "sn_check";

    public static final String SMART_SMS_CHECK = "SMART_SMS";

    /**
     * Same text as ModuleInfo.STABILITY_MODULE_NAME, but written as a separate literal, so
     * changing one does not change the other.
     */
    public static final String PREF_STABI_CHECK = "LogDiagnostic";

    public static final String MEMORANDUM_CHECK = "MemorandumDetection";

    public static final String SMS_CHECK = "SMSDetection";

    public static final String ESIM_CHECK = "EsimTest";

    public static final String LCD_DROP_CHECK = "LcdDropDetection";

    public static final String AUDIO_VOLUME_CHANGE = "AudioVolumeChange";

    public static final String AUTO_DIALING = "AUTO_DIALING";

    public static final String SMS_NOTIFICATION_SOUND = "SMS_NOTIFICATION_SOUND";

    public static final String INCOMING_NOT_SHOW_CHECK = "INCOMING_NOT_SHOWING";

    public static final String INCOMING_NO_SOUND = "INCOMING_NO_SOUND";

    public static final String WECHAT_CALL_NOTIFICATION_CHECK = "Wechat_CallNotification";

    public static final String CALENDAR = "Calendar";

    public static final String GALLERY_START_CHECK = "GalleryStart";

    public static final String WECHAT_BLACK_SCREEN = "Wechat_BlackScreen";

    public static final String PREF_AUDIO_SETTING_CHECK = "AudioSetting";

    /**
     * Same text as ModuleInfo.DISPLAY_SETTINGS_MODULE_NAME, held as an independent literal.
     */
    public static final String PREF_COLOR_SETTINGS_CHECK = "ColorSettings";

    public static final String KNOWN_FAULT_CHECK = "KnownFault";

    public static final String CONTACT_SAVE_ERROR_CHECK = "CONTACT_SAVE_ERROR";

    public static final String CLOUD_CONTACTS_ERROR_CHECK = "CLOUD_CONTACTS_ERROR";

    public static final String CONTACT_SHOW_DETECT = "CONTACT_SHOW_ERROR";

    public static final String PICTURE_LOCATION_CHECK = "PictureLocation";

    public static final String PICTURE_LOSE_CHECK = "PictureLost";

    public static final String PICTURE_ROTATE_CHECK = "GalleryRotate";

    public static final String PICTURE_INCREASE_CHECK = "PictureIncrease";

    public static final String PREF_GALLERY_DELETE = "GalleryDelete";

    public static final String PREF_INPUT_METHOE = "InputMethod";

    public static final String PREF_BRIGHT_CHANGE_CHECK = "BrightChange";

    public static final String PREF_VIDEO_PLAY = "VideoPlay";

    /**
     * Like wifi, the keys tp, sd, keypad, receiver, speaker, vibrator, flashlight, nfc, gps,
     * lcd_display, the cameras, finger_print, the sensors, hall, bt and both SIM keys each repeat
     * a ModuleInfo module name as a separate literal, so a rename has to be made on both sides.
     */
    public static final String PREF_WIFI = "wifi";

    public static final String PREF_TP = "tp";

    public static final String PREF_SD = "sd";

    public static final String PREF_KEYPAD = "keypad";

    public static final String PREF_RECEIVER = "receiver";

    public static final String PREF_SPEAKER = "speaker";

    public static final String PREF_MICROPHONE = "micro_phone";

    public static final String LCD_TOUCH = "lcd_touch";

    public static final String SMASH_SCREEN = "smash_screen";

    public static final String PREF_VIBRATOR = "vibrator";

    public static final String PREF_FLASH_LIGHT = "flashlight";

    public static final String PREF_COMM_CHECK = "communication";

    /**
     * ModuleInfo.PICTURE_DAMAGED is defined as this constant, so changing the value here changes
     * that module name as well.
     */
    public static final String PREF_PICTURE_DAMAGED = "PictureDamaged";

    public static final String PREF_SUB_SIM = "sub_sim";

    public static final String PREF_MAIN_SIM = "main_sim";

    public static final String PREF_NFC = "nfc";

    public static final String PREF_JANK_CHECK = "performance";

    public static final String PREF_GPS = "gps";

    public static final String PREF_LCD_DISPLAY = "lcd_display";

    public static final String PREF_FRONT_CAMERA = "front_camera";

    public static final String PREF_REAR_CAMERA = "rear_camera";

    public static final String PREF_FINGER_PRINT = "finger_print";

    public static final String PREF_APPROACH = "proximity_sensor";

    public static final String PREF_ENVIRONMENT_LIGHT = "light_sensor";

    public static final String PREF_HALL = "hall";

    public static final String PREF_GRAVITY = "gravity_sensor";

    public static final String PREF_ROOT_CHECK = "RootStatus";

    public static final String PREF_APP_CRASH_CHECK = "AppCrash";

    public static final String PREF_CALL_TEST = "CallTest";

    public static final String PREF_BT = "bt";

    public static final String COMMUNICATION_MMI = "communication_mmi";

    public static final String CALL_AUDIO_CHECK = "callAudio";

    public static final String TP_CAPACITANCE = "tp_capacitance";

    /**
     * Unlike the other entries, this one is copied from Constants rather than written as a
     * literal. ModuleInfo.save uses it as the directory for ddt_module_info.txt and, if the
     * directory is missing, creates only its last path level with mkdir.
     */
    public static final String LOG_FILE_DIR = Constants.DEFAULT_LOG_FILE_DIR;

    public static final String BATTERY_CHECK = "battery_check";

    public static final String PREF_CONSUMP_CHECK = "consumption";

    public static final String SN_INFO = "sn_info";

    /**
     * ModuleInfo.TABLET_PEN_MODULE_NAME refers to this constant; the other pen_ keys are separate
     * item names with no such link.
     */
    public static final String PEN_DETECTION = "pen_detection";

    public static final String PEN_BLUETOOTH = "pen_bluetooth";

    public static final String PEN_CHARGING = "pen_charging";

    public static final String PEN_PRESS = "pen_press";

    public static final String PEN_FRONT = "pen_front";

    public static final String FINGER_TOUCH = "finger_touch";

    public static final String PEN_TOUCH = "pen_touch";

    public static final String APPLICATION_INSTALL_FAILED = "Application_InstallFailed";

    public static final String BATTERY_RECORD = "battery_record";

    public static final String PEN_ACCELERATE = "pen_accelerate";

    public static final String PEN_WRITE = "pen_write";

    public static final String PREF_DDT_TEST_DURATION = "ddt_test_duration";

    /**
     * Same text as ModuleInfo.TEMPERATURE_MODULE_NAME. Likewise, charging_exception,
     * ThirdPartyApp, the four mic keys, MISSEDCALL_NOTIFICATION, ContactDetection, upgrade and
     * ultra_sound below each match a ModuleInfo module name.
     */
    public static final String PREF_TEMPER_CHECK = "temperature";

    public static final String PREF_CHARGING_CHECK = "charging_exception";

    public static final String WECHAT_PERFORMANCE = "WeChat_Performance";

    public static final String PREF_APP_CHECK = "ThirdPartyApp";

    public static final String APPLICATION_CLONE_APP_CHECK = "Application_CloneAPP";

    public static final String PREF_MAIN_MIC = "main_mic";

    public static final String PREF_MAIN_MIC_2 = "main_mic_2";

    public static final String PREF_SUB_MIC = "sub_mic";

    public static final String PREF_SUB_MIC_2 = "sub_mic_2";

    public static final String PREF_MISSEDCALL_NOTIFICATION_CHECK = "MISSEDCALL_NOTIFICATION";

    public static final String PREF_CONTACT_CHECK = "ContactDetection";

    public static final String PREF_RINGTONE_CHECK = "AutoPlayRingtones";

    public static final String PREF_UPGRADE_TEST = "upgrade";

    public static final String PREF_MIC_ULTRA_SOUND = "ultra_sound";

    /**
     * Private and empty, so no instance of the class can be created outside it.
     */
    private DetectionParameters() {
    }
}
