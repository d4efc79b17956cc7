/*
 * Gathers the fixed values the remote repair code shares: repair result codes and words, repair
 * item keys, Android settings and system property keys, activity class names, and error number
 * strings. Nothing is computed at run time. Every field is public static final, and the private
 * constructor stops instances, so callers read each value as RepairRemoteParams.NAME. The String
 * and int fields are compile-time constants, which Java copies into each class that uses them, so
 * changing a value here only takes effect in callers after they are recompiled.
 */
package com.huawei.remoterepair.parsetask;

/**
 * 远程诊断参数
 *
 */
public class RepairRemoteParams
{

    /**
     * The five result codes cover 0 to 4 but are not declared in numeric order: failure is 4 and
     * unsupported is 3. Treat them as distinct values to compare with == or use as switch labels.
     * Combining them with bitwise OR would collide, because SUCCESS | PARTIAL = 1 | 2 = 3, which
     * is the UNSUPPORT value.
     */
    public static final int FLAG_REPAIR_RESULT_MANUAL = 0;

    /**
     * 修复标记：全部修复成功结果
     */
    public static final int FLAG_REPAIR_RESULT_SUCCESS = 1;

    /**
     * 修复标记：部分修复成功结果
     */
    public static final int FLAG_REPAIR_RESULT_PARTIAL = 2;

    /**
     * 修复标记：修复失败结果
     */
    public static final int FLAG_REPAIR_RESULT_FAILD = 4;

    /**
     * 修复标记：手机不支持的修复
     */
    public static final int FLAG_REPAIR_RESULT_UNSUPPORT = 3;

    /**
     * These short result words are Strings, so compare them with equals(); == only matches when
     * both sides are the same interned instance.
     */
    public static final String UNAUTHORIZED = "unauthorized";
    public static final String UNSUPPORT = "unsupport";
    public static final String PARTIAL = "partial";
    public static final String RESULT = "result";
    //属性类开关类型
    public static final String PROP_NONE = "";
    /**
     * This and the other lowercase underscore values, such as auto_time, screen_off_timeout and
     * adb_enabled, follow Android Settings key names, and settings lookups match keys by exact
     * string. Keep each value character for character as written, even where it differs from the
     * field name.
     */
    public static final String PROP_AIRPLANE_MODE = "airplane_mode_on";
    public static final String PROP_AUTO_TIME = "auto_time";
    public static final String DUAL_CLOCKS = "dual_clocks";
    public static final String PROP_MAGNIFICATION_ENABLED = "accessibility_display_magnification_enabled";
    public static final String MANUAL = "manual";
    /**
     * The value is a single comma. If it is passed to String.split it is treated as a regular
     * expression, but a comma has no special meaning there, so the text splits on literal commas.
     */
    public static final String SPLIT = ",";

    /**
     * The activity constants hold fully qualified class names only. Building an Android
     * ComponentName also needs the owning package, and that package string must be supplied
     * separately.
     */
    public static final String SYSTEMMANAGER_MAINACTIVITY = "com.huawei.systemmanager.mainscreen.MainScreenActivity";
    /**
     * 休眠时间
     */
    public static final String PROP_SCREENOFF_TIMEOUT = "screen_off_timeout";

    /**
     * ACTIVITY_APPGALLERY_SEARCH below sits under this package name, so these two values can be
     * paired to form one component.
     */
    public static final String PACKAGE_APPMARKET = "com.huawei.appmarket";

    public static final String PROP_WIFISCAN_ENABLED = "wifi_scan_always_enabled";

    public static final String PROP_BRIGHTNESS_MODE = "screen_brightness_mode";
    public static final String PROP_ACCELEROMETER_ROTATION = "accelerometer_rotation";
    public static final String PROP_AUTO_TIME_ZONE = "auto_time_zone";

    /**
     * The class name begins with the PACKAGE_APPMARKET value followed by a dot.
     */
    public static final String ACTIVITY_APPGALLERY_SEARCH = "com.huawei.appmarket.MarketActivity";

    /**
     * This is an intent action string, not an activity class name. It belongs in an Intent action
     * such as new Intent(action), not in a component.
     */
    public static final String MANAGE_DEFAULT_APPS_SETTINGS = "android.intent.action.MANAGE_DEFAULT_APP";
    public static final String ENABLE_MAGAZINE_LOCK_FEATURE = "enable_magazinelock_feature";

    /**
     * FINISHED (34) and REPAIRCOMPLETE (17) are different ints, so both can appear as case labels
     * in the same switch.
     */
    public static final int FINISHED = 34;

    /**
     * 一键省电
     */
    public static final String ACTIVITY_ONE_KEY_SAVE_POWER = "com.huawei.systemmanager.power.ui.PowerWholeCheckActivity";

    //系统优化
    public static final String ACTIVITY_SYSTEM_OPTIMIZATION = "com.huawei.systemmanager.appfeature.spacecleaner.SpaceCleanActivity";
    //系统优化
    public static final String ACTIVITY_SYSTEM_OPTIMIZATION_8="com.huawei.systemmanager.spacecleanner.SpaceCleanActivity";
    //开机自启动
    public static final String ACTIVITY_MANAGE_MANUALLY = "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity";

    //软件升级
    public static final String ACTIVITY_SOFTWARE_UPDATE = "com.huawei.android.hwouc.ui.activities.MainEntranceActivity";
    //后台限制
    public static final String ACTIVITY_IGNORE_BATTERY_OPTIMIZATION = "com.android.settings.Settings$HighPowerApplicationsActivity";
    //便携式WLAN热点
    public static final String ACTIVITY_PORTABLE_WLAN_HOTSPOT = "com.android.settings.Settings$WifiApSettingsActivity";
    //双卡管理
    public static final String ACTIVITY_DUAL_SIM_SETTINGS = "com.huawei.android.dsdscardmanager.HWCardManagerActivity";
    /**
     * This is a second class name for the dual SIM settings screen; it differs from
     * ACTIVITY_DUAL_SIM_SETTINGS only in its package path. The caller chooses which one to use.
     */
    public static final String ACTIVITY_NEW_DUAL_SIM_SETTINGS = "com.huawei.dsdscardmanager.HWCardManagerActivity";

    /**
     * These are plain marker words; like the other String constants, compare them with equals().
     */
    public static final String CANCEL = "cancel";
    public static final String IDERROR = "idError";

    /**
     * The value is a single colon. As a String.split argument it also splits literally, because a
     * colon is not a regex metacharacter.
     */
    public static final String COLON = ":";
    /**异常标记位**/
    public static final String ERRORNO_UNSUPPORT = "199207000";

    /**
     * Each error number is a nine-digit String rather than an int. Compare it with equals()
     * against other strings, and keep the digits as written, because converting to a number and
     * back would change how it is compared.
     */
    public static final String ERROR_AG_NOT_SUPPORT = "199209000";

    public static final String ERRORNO_TELECOMCARD = "104202000";
    public static final String ERRORNO_AIRPLANEMODE = "104201000";
    public static final String ERRORNO_STUDENTMODE = "199205000";
    public static final String ERRORNO_TIMEMANAGEMENT = "199206000";
    public static final String ERRORNO_DATAFORMAT = "199202000";
    public static final String ERRORNO_NOTISPRODUCTINLANDCHINA = "199204000";
    public static final String ERRORNO_DOUBLECLOCKS = "199203000";
    public static final String ERRORNO_SIMSINGLE = "104205000";
    public static final String ERRORNO_POWERSAVEMODE = "103202000";
    public static final String ERRORNO_SUPERPOWERSAVEMODE = "103201000";
    public static final String ERRORNO_SETUPFAILED = "199201000";
    public static final String ERRORNO_REPAIRFAILED = "199208000";
    public static final String ERRORNO_MAGAZINELOCKENABLED = "147201000";
    public static final String ERRORNO_MOBILESKYMODE = "104206000";
    public static final String ERRORNO_APPNOTINSTALLED = "147202000";
    public static final String ERRORNO_SIMUNINSERTED = "104203000";
    public static final String ERRORNO_CARD_NOT_READY_REPAIR_VOLTE = "104208000";
    public static final String ERRORNO_TELECOMCARD_REPAIR_VOLTE = "104207000";
    /**
     * The field name ends in ITEMS, but the value is the singular word; the value is what gets
     * matched.
     */
    public static final String ASSOCIATEDITEMS = "associatedItem";
    /**
     * Most REPAIR_ keys hold a value identical to the field name, so renaming a field is safe but
     * editing a value changes what it matches. A few values differ from their names, such as the
     * dark, game, strict, animation and color inversion keys, which drop an underscore in the
     * value.
     */
    public static final String REPAIR_SETTING_LAUNCH_AUTO_SWITCH = "REPAIR_SETTING_LAUNCH_AUTO_SWITCH";
    public static final String REPAIR_SETTING_LAUNCH_APPS_SWITCH = "REPAIR_SETTING_LAUNCH_APPS_SWITCH";
    public static final String REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH = "REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH";
    public static final String REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH = "REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH";
    public static final String REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH = "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH";

    public static final String REPAIR_SETTING_USBDEBUG_SWITCH = "REPAIR_SETTING_USBDEBUG_SWITCH";
    public static final String PROP_USB_ENABLED = "adb_enabled";
    /**远程诊断协议修复类型字段*/
    public static final String REMOTEDIAGNOSTICTYPE = "RemoteDiagnosticType";

    /**
     * These two type markers are the Strings "1" and "2", not ints, so compare them with equals()
     * against text rather than with == against numbers.
     */
    public static final String REMOTEDIAGNOSIS_UP_TYPE = "1";
    public static final String REMOTEDIAGNOSIS_UP_OPERATE = "2";

    public static final String REPAIR_SETTING_SLEEPTIME_SWITCH = "REPAIR_SETTING_SLEEPTIME_SWITCH";

    public static final String REPAIR_SETTINGS_APP_DISPLAY_RATIO = "REPAIR_SETTINGS_APP_DISPLAY_RATIO";
    public static final String REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY";
    public static final String REPAIR_SETTING_BATTERY_PERCENTAGE_SWITCH = "REPAIR_SETTING_BATTERY_PERCENTAGE_SWITCH";
    public static final String REPAIR_SETTING_MANAGE_MANUALLY = "REPAIR_SETTING_MANAGE_MANUALLY";
    public static final String REPAIR_SETTING_SYSTEM_OPTIMIZATION = "REPAIR_SETTING_SYSTEM_OPTIMIZATION";
    public static final String REPAIR_SETTING_SCREEN_LOCK_SOUND_SWITCH = "REPAIR_SETTING_SCREEN_LOCK_SOUND_SWITCH";
    public static final String REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH = "REPAIR_SETTING_SCREEN_TOUCH_SOUND_SWITCH";

    public static final String REPAIR_SETTING_SOUND = "REPAIR_SETTING_SOUND";

    public static final String REPAIR_SETTING_ONE_KEY_SAVE_POWER = "REPAIR_SETTING_ONE_KEY_SAVE_POWER";
    public static final String REPAIR_SETTING_MAGINFICATION_SWITCH = "REPAIR_SETTING_MAGINFICATION_SWITCH";

    public static final String REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY = "REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY";
    public static final String REPAIR_SETTINGS_APP_DRAW_OVER_OTHER = "REPAIR_SETTINGS_APP_DRAW_OVER_OTHER";
    public static final String REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH = "REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH";
    public static final String REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH = "REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH";
    public static final String REPAIR_SETTING_AUTOLIGHT_SWITCH = "REPAIR_SETTING_AUTOLIGHT_SWITCH";
    public static final String REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH = "REPAIR_SETTING_AUTOROTATE_SCREEN_SWITCH";
    public static final String REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH = "REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH";
    /**
     * The value is REPAIR_SETTING_DARKSCHEDULED_SWITCH, without the underscore the field name has;
     * incoming keys must match this value.
     */
    public static final String REPAIR_SETTING_DARK_SCHEDULED_SWITCH = "REPAIR_SETTING_DARKSCHEDULED_SWITCH";
    public static final String REPAIR_SETTING_GAME_ACCELERATION_SWITCH = "REPAIR_SETTING_GAMEACCELERATION_SWITCH";
    public static final String REPAIR_SETTING_WIFI_SWITCH = "REPAIR_SETTING_WIFI_SWITCH";

    public static final String REPAIR_SETTING_BLUETOOTH_SWITCH = "REPAIR_SETTING_BLUETOOTH_SWITCH";
    public static final String REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS = "REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS";
    public static final String REPAIR_SETTING_DATA_SAVER_SWITCH = "REPAIR_SETTING_DATA_SAVER_SWITCH";

    public static final String REPAIR_SETTING_DUAL_SIM_SETTINGS = "REPAIR_SETTING_DUAL_SIM_SETTINGS";

    public static final String REPAIR_SETTING_GPS_SWITCH = "REPAIR_SETTING_GPS_SWITCH";

    public static final String REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH = "REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH";
    public static final String REPAIR_SETTING_CLERA_CACHE_APPS = "REPAIR_SETTING_CLERA_CACHE_APPS";
    public static final String REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH = "REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH";
    public static final String REPAIR_SETTING_DATA_SAVER_APPS_SWITCH = "REPAIR_SETTING_DATA_SAVER_APPS_SWITCH";
    public static final String REPAIR_SETTING_AIRPLANE_MODE = "REPAIR_SETTING_AIRPLANE_MODE";
    public static final String REPAIR_SETTING_SOFTWARE_UPDATE = "REPAIR_SETTING_SOFTWARE_UPDATE";
    /**
     * REPAIR_SETTING_ENABLE_4G and the next field hold the same string. Both are constants with
     * equal values, so they cannot both be case labels in one switch, which Java rejects as a
     * duplicate label. Either field matches the same key in equals() checks.
     */
    public static final String REPAIR_SETTING_ENABLE_4G = "REPAIR_SETTING_ENABLE_4G_SWITCH";
    public static final String REPAIR_SETTING_ENABLE_4G_SWITCH = "REPAIR_SETTING_ENABLE_4G_SWITCH";
    public static final String REPAIR_SETTING_NOTEBARNETSPEED_SWITCH = "REPAIR_SETTING_NOTEBARNETSPEED_SWITCH";
    public static final String REPAIR_SETTING_NOTEBARLIGHT_SWITCH = "REPAIR_SETTING_NOTEBARLIGHT_SWITCH";
    public static final String REPAIR_SETTING_DUAL_SIM_4G_SWITCH = "REPAIR_SETTING_DUAL_SIM_4G_SWITCH";
    public static final String REPAIR_SETTING_DUAL_CLOCKS_SWITCH = "REPAIR_SETTING_DUAL_CLOCKS_SWITCH";
    public static final String REPAIR_SETTING_NAVIDOCK_SWITCH = "REPAIR_SETTING_NAVIDOCK_SWITCH";
    public static final String REPAIR_SETTING_NFC_SWITCH = "REPAIR_SETTING_NFC_SWITCH";
    public static final String REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH = "REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH";
    public static final String REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH = "REPAIR_SETTING_NOTIFICATION_METHOD_SWITCH";
    public static final String REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH = "REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH";
    public static final String REPAIR_SETTING_STRICT_MODE_SWITCH = "REPAIR_SETTING_STRICTMODE_SWITCH";
    public static final String REPAIR_SETTING_TEXT_SIZE_SWITCH = "REPAIR_SETTING_TEXT_SIZE_SWITCH";
    public static final String REPAIR_SETTING_DATACON_SWITCH = "REPAIR_SETTING_DATACON_SWITCH";
    public static final String REPAIR_SETTING_NETWORKED_APPS_SWITCH = "REPAIR_SETTING_NETWORKED_APPS_SWITCH";
    public static final String REPAIR_SETTING_COVER_MODE_SWITCH = "REPAIR_SETTING_COVER_MODE_SWITCH";
    public static final String REPAIR_SETTING_GLOVE_MODE_SWITCH = "REPAIR_SETTING_GLOVE_MODE_SWITCH";
    public static final String REPAIR_SETTING_APP_TWIN_SWITCH = "REPAIR_SETTING_APP_TWIN_SWITCH";
    public static final String REPAIR_SETTING_ENABLE_5G_SWITCH = "REPAIR_SETTING_ENABLE_5G_SWITCH";
    public static final String REPAIR_SETTINGS_ACTIVE_SIMCARD = "REPAIR_SETTINGS_ACTIVE_SIMCARD";

    public static final String REPAIR_SETTING_SMART_RESOLUTION_SWITCH = "REPAIR_SETTING_SMART_RESOLUTION_SWITCH";
    /**
     * The field name ends in _SINGLE, but the value ends at CLOSE_MAPLE_SYSTEM without that
     * suffix.
     */
    public static final String REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE = "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM";
    public static final String REPAIR_SETTINGS_ACTIVE_SIMCARD_ON = "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON";
    public static final String REPAIR_SETTING_ANIMATION_SCALE_SWITCH = "REPAIR_SETTING_ANIMATIONSCALE_SWITCH";

    public static final String REPAIR_SETTING_COLOR_INVERSION_SWITCH = "REPAIR_SETTING_COLORINVERSION_SWITCH";
    public static final String REPAIR_SETTING_COLORCORRECTION_SWITCH = "REPAIR_SETTING_COLORCORRECTION_SWITCH";
    public static final String REPAIR_SETTINGS_APP_BANNERS ="REPAIR_SETTINGS_APP_BANNERS";
    public static final String REPAIR_SETTING_BLUETOOTH_TETHERING_SWITCH ="REPAIR_SETTING_BLUETOOTH_TETHERING_SWITCH";
    public static final String REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH ="REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH";
    public static final String REPAIR_SETTING_DATA_ROAMING_SWITCH ="REPAIR_SETTING_DATA_ROAMING_SWITCH";
    public static final String REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH ="REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH";
    public static final String REPAIR_SETTING_VIBRATES_SWITCH = "REPAIR_SETTING_VIBRATES_SWITCH";
    public static final String REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH ="REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH";
    public static final String REPAIR_SETTING_RESET_TO_DEFAULT_APN ="REPAIR_SETTING_RESET_TO_DEFAULT_APN";
    public static final String REPAIR_SETTING_NOT_DISTURB ="REPAIR_SETTING_NOT_DISTURB";
    public static final String REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1 ="REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1";
    public static final String REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2 ="REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2";
    public static final String REPAIR_SETTING_WLAN_UNAVAILABLE ="REPAIR_SETTING_WLAN_UNAVAILABLE";
    public static final String REPAIR_SETTING_EJECTING_SDCARD = "REPAIR_SETTING_EJECTING_SDCARD";
    public static final String REPAIR_SETTING_GPS_MODE ="REPAIR_SETTING_GPS_MODE";
    public static final String REPAIR_SETTING_WLAN_AND_SWITCH ="REPAIR_SETTING_WLAN_AND_SWITCH";
    public static final String REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH = "REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH";
    public static final String REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP = "REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP";
    public static final String REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION = "REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION";
    public static final String REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH = "REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH";
    public static final String REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH = "REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH";
    public static final String REPAIR_SETTING_BATTSAVE_SWITCH = "REPAIR_SETTING_BATTSAVE_SWITCH";
    public static final String REPAIR_SETTINGS_MMS_CLEAR_DATA = "REPAIR_SETTINGS_MMS_CLEAR_DATA";
    public static final String REPAIR_SETTINGS_CONTACTS_CLEAR_DATA = "REPAIR_SETTINGS_CONTACTS_CLEAR_DATA";
    public static final String REPAIR_SETTINGS_ACESS_MY_LOCATION = "REPAIR_SETTINGS_ACESS_MY_LOCATION";
    public static final String REPAIR_SETTINGS_SYSTEM_COMPONENTS = "REPAIR_SETTINGS_SYSTEM_COMPONENTS";
    public static final String REPAIR_SETTINGS_SYSTEM_COMPONENTS_WEBVIEW = "REPAIR_SETTINGS_SYSTEM_COMPONENTS_WEBVIEW";
    public static final String REPAIR_SETTING_NOTIFICATIONS_CLEAR = "REPAIR_SETTING_NOTIFICATIONS_CLEAR";
    public static final String REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH = "REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH";
    public static final String REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH = "REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH";
    public static final String REPAIR_SETTING_SOUND_ALARM = "REPAIR_SETTING_SOUND_ALARM";
    public static final String REPAIR_SETTING_SOUND_MUSIC = "REPAIR_SETTING_SOUND_MUSIC";
    public static final String REPAIR_SETTING_DEFAULT_MOBILE_DATA = "REPAIR_SETTING_DEFAULT_MOBILE_DATA";
    public static final String REPAIR_SETTING_DEFAULT_APPS_MMS = "REPAIR_SETTING_DEFAULT_APPS_MMS";
    public static final String REPAIR_SETTING_WLAN_SCAN_SWITCH = "REPAIR_SETTING_WLAN_SCAN_SWITCH";
    /**
     * These rr_ values are lowercase and come in pairs: each base value has a twin that only adds
     * the suffix _o. The two members of a pair are distinct strings and are never equal to each
     * other.
     */
    public static final String RR_REPAIR_SETTING_WIFI_SWITCH = "rr_repair_setting_wifi_switch";
    public static final String RR_REPAIR_SETTING_WIFI_SWITCH_O = "rr_repair_setting_wifi_switch_o";
    public static final String RR_REPAIR_SETTING_WLANS_SWITCH = "rr_repair_setting_wlans_switch";
    public static final String RR_REPAIR_SETTING_WLANS_SWITCH_O = "rr_repair_setting_wlans_switch_o";
    public static final String RR_REPAIR_WLAN_SCAN_SWITCH = "rr_repair_wlan_scan_switch";
    public static final String RR_REPAIR_WLAN_SCAN_SWITCH_O = "rr_repair_wlan_scan_switch_o";
    public static final String REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH = "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH";

    public static final String REPAIR_COMMUNICATION_ENHANCEMENT = "REPAIR_COMMUNICATION_ENHANCEMENT";
    /**
     * This opaque key is kept exactly as written. It starts with the REPAIR_ANY value followed by
     * an underscore, so a startsWith(REPAIR_ANY) check would accept it.
     */
    public static final String REPAIR_BROADCAST_APP_TEST = "REPAIR_ANY_TYPE_74_NAME_rr_repair_setting_clear_catch_app_ARRAY__KEY_test_VALUE";
    public static final String PROP_BAR_OPERATORS = "hw_status_bar_operators";
    public static final String PROP_SMART_NOTIFICATION_MODE = "smart_notification_switch";
    /**
     * 省电模式开关属性
     */
    public static final String PROP_POWER_SAVING_ON = "power_saving_on";
    public static final String PROP_BATTERY_PERCENT_SWITCH = "battery_percent_switch";
    /**
     * 色彩校正开关属性
     */
    public static final String PROP_COLOR_DISPLAY_DALTONIZER_ENABLE = "accessibility_display_daltonizer_enabled";
    /**
     * Both daltonizer fields hold the same settings key, so the duplicate-case-label rule applies
     * to them as it does to the 4G pair.
     */
    public static final String PROP_DALTONIZER_ENABLED = "accessibility_display_daltonizer_enabled";
    /**
     * 反色开关属性
     */
    public static final String PROP_COLOR_DISPLAY_INVERSION_ENABLE = "accessibility_display_inversion_enabled";
    public static final String CT_LTE_MODE = "ct_lte_mode";
    public static final String PROP_VIBIRATE_WHEN_SILENT = "vibirate_when_silent";
    public static final String PROP_SOUND_EFFECTS_ENABLED = "sound_effects_enabled";
    public static final String REPAIR_APPGALLERY_SEARCH = "REPAIR_APPGALLERY_SEARCH";
    public static final String REPAIR_MANUAL_APPGALLERY_SEARCH = "REPAIR_MANUAL_APPGALLERY_SEARCH";
    /**
     * The value ends in _WECHAT_UPDATE, which does not match the field name's wording; matching
     * uses the value.
     */
    public static final String REPAIR_MANUAL_APPGALLERY_SEARCH_WECHAT = "REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE";
    public static final String REPAIR_MANUAL_APPGALLERY_DETAILS = "REPAIR_MANUAL_APPGALLERY_DETAILS";

    public static final String REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE = "REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE";
    public static final String REPAIR_MANUAL_MEDIA_CLEAR_DATA = "REPAIR_MANUAL_MEDIA_CLEAR_DATA";
    public static final String REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = "REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG";
    public static final String REPAIR_MANUAL_GALLERY_CLEAR_DATA = "REPAIR_MANUAL_GALLERY_CLEAR_DATA";
    public static final String REPAIR_MANUAL_APP_UNINSTALL = "REPAIR_MANUAL_APP_UNINSTALL";
    public static final String REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH = "REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH";
    public static final String REPAIR_MANUAL_VERIFY_EXTERNAL_APP = "REPAIR_MANUAL_VERIFY_EXTERNAL_APP";

    /**
     * REPAIRCOMPLETE is a plain int code distinct from every FLAG_REPAIR_RESULT_ value, so it
     * cannot be mistaken for one of them in a comparison.
     */
    public static final int REPAIRCOMPLETE = 17;

    /**
     * The two SIM keys differ only by the trailing 2 in SIM2_TYPE.
     */
    public static final String SIM1_TYPE = "vibrate_when_ringing";
    public static final String SIM2_TYPE = "vibrate_when_ringing2";

    /**
     * This value is also the leading text of REPAIR_BROADCAST_APP_TEST, so prefix tests against it
     * match that key too.
     */
    public static final String REPAIR_ANY = "REPAIR_ANY";
    /**
     * 飞行模式类型
     */
    public static final String AIRPLANE_MODE_TOGGLEABLE_RADIOS = "airplane_mode_toggleable_radios";

    /**
     * These short words (succ, fail) are the text forms of a result. They are separate from the
     * int FLAG_REPAIR_RESULT_ codes, and neither form converts to the other automatically.
     */
    public static final String REPAIR_RESULT_SUCCESS= "succ";
    public static final String REPAIR_RESULT_FAILD= "fail";
    /**
     * This holds one double-quote character, escaped in the source as backslash-quote; its length
     * is 1.
     */
    public static final String DOUBLE_QUOTES = "\"";
    /**
     * Dotted names such as this one, sys.super_power_save and the persist. keys below follow
     * Android system property naming, not Settings key naming. Under that naming, ro. properties
     * are fixed once set, and persist. properties keep their value across reboots.
     */
    public static final String PROP_HW_POWER_SAVING = "ro.config.hw_power_saving";
    public static final String PROP_GAME_BOOSTER_ENABLED = "game_power_save_mode";

    public static final String INCALL_POWER_BUTTON_BEHAVIOR = "incall_power_button_behavior";

    public static final String KEY_TOUCH_DISABLE_MODE = "touch_disable_mode";
    public static final String KEY_DETECT_REPAIR_POWER_SAVING_ENABLED = "detect_repair_power_saving_enabled";

    /**
     * As a persist. property, its value stays in place after a reboot.
     */
    public static final String PROP_STRICT_MODE_ENABLED = "persist.sys.strictmode.visual";

    public static final String PROP_CHILD_MODE_STATUS = "childmode_status";
    public static final String PROP_TRAFFIC_SWITCH = "traffic_switch";
    public static final String PROP_SUPER_POWER_SAVE = "sys.super_power_save";
    public static final String PROP_WIFI_TO_PDP = "wifi_to_pdp";

    public static final String PROP_COVER_MODE = "cover_enabled";
    public static final String PROP_GLOVE_MODE = "glove_file_node";

    public static final String PROP_SINGLE_HAND ="single_hand_switch";
    public static final String PROP_LOW_RESOLUTION_SWITCH = "low_resolution_switch";
    /**
     * This holds the same string as PROP_SMART_NOTIFICATION_MODE, so both fields refer to one key,
     * and the duplicate-label rule applies to them as well.
     */
    public static final String PROP_SMART_NOTIFICATION_SWITCH = "smart_notification_switch";
    public static final String PROP_SMARTMODE_STATUS = "SmartModeStatus";
    public static final String PROP_NETWORK_SWITCH = "smart_network_switching";
    public static final String PROP_NOTIFICATION_METHOD_SWITCH = "notification_way_switch";
    public static final String PROP_COLOR_MODE_SWITCH = "color_mode_switch";
    public static final String PROP_NETWORK_SPEED = "show_network_speed_enabled";
    public static final String PROP_WHEN_RECEIVER = "wakeup_when_receive_notification";
    public static final String PROP_IN_OR_OUT = "battery_percent_switch_in";
    public static final String PROP_LIGHT_PULSE = "notification_light_pulse";
    public static final String PROP_FP_TAKE_PHOTO = "fp_take_photo";
    public static final String PROP_FP_ANSWER_CALL = "fp_answer_call";
    public static final String PROP_TASK_STATE = "float_task_state";
    public static final String PROP_LOCATION_MODE = "location_mode";
    public static final String PROP_LOCKSCREEN_SOUNDS_ENABLED="lockscreen_sounds_enabled";
    /**
     * This is another persist. system property name, not a Settings key.
     */
    public static final String PROP_DUAL_LTE_CAP = "persist.radio.dualltecap";

    /**
     * The private constructor stops other classes from creating an instance, because the class
     * holds nothing but static constants.
     */
    private RepairRemoteParams()
    {
    }
}
