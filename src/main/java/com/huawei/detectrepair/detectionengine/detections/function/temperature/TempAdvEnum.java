package com.huawei.detectrepair.detectionengine.detections.function.temperature;

/**
 * TempAdvEnum result
 *
 */
public enum TempAdvEnum {
    /**
     * when wifi pot open
     */
    WIFIPOT_OPEN,

    /**
     * lcd backlight light is high
     */
    LCDBG_LIGHT_HIGH,

    /**
     * camera
     */
    CAMERA,

    /**
     * charging
     */
    CHARGING,

    /**
     * quick charging
     */
    QUICK_CHARGING,

    /**
     * video call
     */
    VIDEO_CALL,

    /**
     * weak signal
     */
    WEAK_SIGNAL,

    /**
     * ntc temperature
     */
    NTC,

    /**
     * charging while using the top app
     */
    TOPAPP_CHARGING,

    /**
     * apps running in background
     */
    APP_BACKGROUND,

    /**
     * common phone call
     */
    CALL,

    /**
     * Browsing app
     */
    BROWERS,

    /**
     * playing music
     */
    PLAY_MUSIC,

    /**
     * overheated charging
     */
    HOT_CHARGING,

    /**
     * environment temperature is high
     */
    AM_TEMP_HIGH,

    /**
     * sunlight
     */
    SUNLIGHT,

    /**
     * charging in high temperature
     */
    CHARGING_IN_HEAT,

    /**
     * high screen brightness
     */
    HIGH_BRIGHTNESS,

    /**
     * signal is bad
     */
    SIGNAL_BAD,

    /**
     * game scenario
     */
    PLAY_GAME,

    /**
     * live
     */
    LIVE,

    /**
     * pocket mode
     */
    POCKET_MODE,

    /**
     * map navigation
     */
    MAP_NAV,
}
