package com.huawei.hwdetectrepair.commonlibrary.history.utils;

/**
 * Shared constants only. The case temperature limits rise in order: alarm 35, lower 40, usable 45,
 * all in ºC; keep that order when changing one. COLUMN_* values are column names and must match
 * the table they are queried against. SUFFIX_* values have no leading dot.
 */
public class SysMgrConstant {
    /**
     * the limit of display screen and speaker tempreture when report alarm event.
     * unit: ºC
     */
    public static final int CASE_TEMP_ALARM_LIMIT = 35;

    /**
     * the limit of display screen and speaker temperature when can still use.
     * unit: ºC
     */
    public static final int CASE_TEMP_LIMIT = 45;

    /**
     * the lower limit of display screen and speaker temperature.
     * unit: ºC
     */
    public static final int CASE_TEMP_LIMIT_LOW = 40;

    /**
     * the STABILIZATION.
     */
    public static final String STABILIZATION = "Stabilization";

    /**
     * the PERCENTAGE_NXTLCD_STANDARD.
     */
    public static final int PERCENTAGE_NXTLCD_STANDARD = 4900;

    /**
     * light user.
     */
    public static final int LIGHT_USER = 55;

    /**
     * SERIOUS_USER.
     */
    public static final int SERIOUS_USER = 95;

    /**
     * STATE_1.
     */
    public static final int STATE_1 = 1;

    /**
     * POWER.
     */
    public static final int POWER = 3;

    /**
     * STATE_13.
     */
    public static final int STATE_13 = 13;

    /**
     * STATE_14.
     */
    public static final int STATE_14 = 14;

    /**
     * STATE_19.
     */
    public static final int STATE_19 = 19;

    /**
     * STATE_110.
     */
    public static final int STATE_110 = 110;

    /**
     * STATE_120.
     */
    public static final int STATE_120 = 120;

    /**
     * KEY_TOTAL_POWER_SAVING.
     */
    public static final String KEY_TOTAL_POWER_SAVING = "TOTAL_POWER_SAVING";

    /**
     * KEY_TOTAL_BAT_DROP.
     */
    public static final String KEY_TOTAL_BAT_DROP = "TOTALBATDROP";

    /**
     * KEY_CHARGE_TIME.
     */
    public static final String KEY_CHARGE_TIME = "CHARGETIME";

    /**
     * KEY_DISCHARGE_TIME.
     */
    public static final String KEY_DISCHARGE_TIME = "DISCHARGETIME";

    /**
     * KEY_DISCHARGE_SCR_OFF_TIME.
     */
    public static final String KEY_DISCHARGE_SCR_OFF_TIME = "DISCHARGE_SCR_OFF_TIME";

    /**
     * KEY_DISCHARGE_SCR_ON_TIME.
     */
    public static final String KEY_DISCHARGE_SCR_ON_TIME = "DISCHARGE_SCR_ON_TIME";

    /**
     * COLUMN_EVENT_ID.
     */
    public static final String COLUMN_EVENT_ID = "event_id";

    /**
     * COLUMN_REPORTED_TIMES.
     */
    public static final String COLUMN_REPORTED_TIMES = "reported_times";

    /**
     * COLUMN_LAST_OCCURRENCE_TIME.
     */
    public static final String COLUMN_LAST_OCCURRENCE_TIME = "last_occurrence_time";

    /**
     * COLUMN_OCCURED_TIMES.
     */
    public static final String COLUMN_OCCURED_TIMES = "occured_times";

    /**
     * COLUMN_EXTRA.
     */
    public static final String COLUMN_EXTRA = "extra";

    /**
     * The event ID.
     */
    public static final String EVENT_ID = "Eventid";

    /**
     * The Happen Time.
     */
    public static final String HAPPEN_TIME = "HappenTime";

    /**
     * The event log file.
     */
    public static final String EVENT_INFO_LOG = "eventinfo.log";

    /**
     * the suffix of txt files.
     */
    public static final String SUFFIX_TXT = "txt";

    /**
     * the suffix of zip files.
     */
    public static final String SUFFIX_ZIP = "zip";

    /**
     * the suffix of gz files.
     */
    public static final String SUFFIX_GZ = "gz";

    /**
     * the suffix of lost files.
     */
    public static final String SUFFIX_LOST = "lost";

    /**
     * The TEMP_KEY_FAULT_DES for temperature.
     */
    public static final String TEMP_KEY_FAULT_DES = "tempDes";

    /**
     * the TEMP_KEY_ADV for temperature.
     */
    public static final String TEMP_KEY_ADV = "tempAdvice";

    /**
     * The HW_CAMERA_SERVER.
     */
    public static final String HW_CAMERA_SERVER = "HwCamCfgSvr";

    /**
     * The HW_CAMERA_EMUI8.
     */
    public static final String HW_CAMERA_EMUI8 = "/vendor/bin/CameraDaemon";

    /**
     * Not instantiable; every member is static.
     */
    private SysMgrConstant() {
    }

    /**
     * the number of days to show.
     */
    public static final int SHOW_DAY = 7;

    /**
     * the days for monitor power and thermal test
     */
    public static final int MONITOR_POWER_THERMAL_DAYS = 7;

    /**
     * The STABI_LOG_FILE_8.
     */
    public static final String STABI_LOG_FILE_8 = "Stability_log_emui8.txt";

    /**
     * The STABI_LOG_FILE_5.
     */
    public static final String STABI_LOG_FILE_5 = "Stability_log_emui5.txt";

    /**
     * The KEY_PKG_NAME.
     */
    public static final String KEY_PKG_NAME = "appName";

    /**
     * The KEY_CURRENT.
     */
    public static final String KEY_CURRENT = "current";

    /**
     * The QQ_PACKAGE_NAME.
     */
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * The MM_PACKAGE_NAME.
     */
    public static final String MM_PACKAGE_NAME = "com.tencent.mm";
}
