/*
 * Maps one row of either of two thermal-history tables onto one record object that the rest of the
 * program reads through getters. The one-argument constructor reads the raw_thermal_heat_scene
 * layout, where times arrive as long columns plus ready-made formatted strings. The constructor
 * that takes a Boolean reads the high_thermal_info_tab layout, where times arrive as "yyyyMMdd
 * HH:mm:ss" text and are turned into long values and re-formatted through DateUtil. Both
 * constructors first reset every field to a default and then read columns in a fixed order,
 * because the ambient-temperature choice and the background-app parsing depend on fields set
 * earlier. The total-table path also parses five per-resource top-app strings into a per-app power
 * map, a background power sum, modem top-one and top-two powers and a #-joined list of background
 * app names.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dubai database raw thermal Heat Scene table
 *
 */
public class RawThermalHeatScene {
    /**
     * smart mode open state
     */
    public static final int SMART_MODE_OPEN = 5;
    /**
     * Log tag used for every error and warning this class writes.
     */
    private static final String TAG = "RawThermalHeatScene";

    /**
     * raw thermal heat scene table name
     */
    public static final String TABLE_NAME = "raw_thermal_heat_scene";

    /**
     * raw thermal heat scene table name of totally
     */
    public static final String TABLE_NAME_TD = "high_thermal_info_tab";

    /**
     * Placeholder text that fills empty background-app slots; parseTopData also searches for it
     * with replaceFirst to find the next slot to fill.
     */
    private static final String NULL = "null";

    /**
     * Number of capture groups each match of TOP_PROCESS_REGEX has to expose: group 1 is the app
     * name and group 2 the power.
     */
    private static final int TOP_APP_LENGTH = 2;
    /**
     * Matches "name:power" or "name:n:power" entries that do not start at a '#'. For the input
     * "com.a:120#com.b:5:30" the matches are (com.a, 120) and (com.b, 30); the optional "\d+:"
     * group drops the middle number.
     */
    private static final String TOP_PROCESS_REGEX = "(?!#)(\\S+?):(?:\\d+:)?(\\d+)";
    /**
     * Separator between the two slots of one column and between column segments; parseTotalTopData
     * removes the last one.
     */
    private static final String TOP_INFO_SEPARATOR = "#";
    /**
     * Starting value of each column's segment, which is two empty slots, "null#null#".
     */
    private static final String TOP_PROCESS_DEFAULT = NULL + TOP_INFO_SEPARATOR + NULL + TOP_INFO_SEPARATOR;
    /**
     * Initial capacity for the two maps and the StringBuilder.
     */
    private static final int SIZE_DEFAULT = 10;
    /**
     * Marks the second ambient temperature as unread. It is the default of mAbientTemperatureTwo,
     * so a row without that column never replaces the first ambient reading in the raw path, and
     * falls back to the flashlight temperature in the total path.
     */
    private static final int INVALID_TEMPERATURE = -100;
    /**
     * Only the text before the first ':' of a top-consumption value becomes a key in mTopApps; for
     * example "com.x:350" gives "com.x".
     */
    private static final String APP_INFO_SEPARATOR = ":";
    private static final int DEFAULT_VALUE = 0;
    /**
     * Value stored for every key that the constructors put into mTopApps.
     */
    private static final double ZERO_DOUBLE = 0.0;

    /**
     * db column
     */
    private static final String COLUMN_ID = "id";

    private static final String COLUMN_TIMESTAMP = "timestamp";

    private static final String COLUMN_BRIGHTNESS = "brightness";

    /**
     * Read in both paths only when the column exists; otherwise mForeAppType keeps its default of
     * -1.
     */
    private static final String COLUMN_FORE_APP_TYPE = "foreAppType";

    /**
     * Formatted time of the raw row. It is the only formatted string the raw path may rewrite
     * (through DateUtil.zeroTo24) before storing it.
     */
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_START_TIME = "start_time";

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";

    private static final String COLUMN_END_TIME = "end_time";

    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";

    private static final String COLUMN_CURRENT_PACKAGE = "current_package";

    private static final String COLUMN_PREVIOUS_PACKAGE = "previous_package";

    private static final String COLUMN_START_TEMPERATURE = "start_temperature";

    private static final String COLUMN_END_TEMPERATURE = "end_temperature";

    private static final String COLUMN_TOP_TEMPERATURE = "top_temperature";

    private static final String COLUMN_TOP_TIME = "top_time";

    private static final String COLUMN_FORMATTED_TOP_TIME = "formatted_top_time";

    private static final String COLUMN_MEDIA_VOLUME = "media_volume";

    private static final String COLUMN_SIGNAL_KIND = "signal_kind";

    private static final String COLUMN_SIGNAL_LEVEL = "signal_level";

    private static final String COLUMN_GPS_STATE = "gps_state";

    private static final String COLUMN_WIFI_STATE = "wifi_state";

    private static final String COLUMN_WIFI_AP_STATE = "wifi_ap_state";

    private static final String COLUMN_CALLING_STATE = "calling_state";

    private static final String COLUMN_AP_TEMPERATURE = "ap_temperature";

    private static final String COLUMN_CHARGER_TEMPERATURE = "charger_temperature";

    private static final String COLUMN_FLASHLIGHT_TEMPERATURE = "flashlight_temperature";

    private static final String COLUMN_PA_TEMPERATURE = "pa_temperature";

    private static final String COLUMN_DCXO_TEMPERATURE = "dcxo_temperature";

    private static final String COLUMN_BATTERY_TEMPERATURE = "battery_temperature";

    private static final String COLUMN_AMBIENT_LIGHT = "ambient_light";

    private static final String COLUMN_AMBIENT_TEMPERATURE = "ambient_temperature";

    /**
     * Optional column: initData checks that getColumnIndex does not return -1 before reading it.
     */
    private static final String COLUMN_AMBIENT_TEMPERATURE_2 = "ambient_temperature_2";

    private static final String COLUMN_AVERAGE_POWER = "average_power";

    private static final String COLUMN_CHARGER_STATE = "charger_state";

    private static final String COLUMN_BATTERY_CURRENT = "battery_current";

    /**
     * Read only in the total path, through getCursorString. The same constant is the column key
     * that parseTotalTopData passes to parseTopData.
     */
    private static final String COLUMN_TOP_APP_WIFI = "topAppOnWifi_Traffic";

    /**
     * The three top-consumption columns of the raw table; a non-empty value adds its package part
     * to mTopApps.
     */
    private static final String COLUMN_TOP1_CONSUMPTION_PACKAGE = "top1_consumption_package";

    private static final String COLUMN_TOP2_CONSUMPTION_PACKAGE = "top2_consumption_package";

    private static final String COLUMN_TOP3_CONSUMPTION_PACKAGE = "top3_consumption_package";

    private static final String COLUMN_REAR_MAIN_CAMERA_TEMPERATURE = "rear_main_camera_temperature";

    /**
     * CPULoad and ModemPower are read only in the total path, through getCursorInt, so a missing
     * column yields -1.
     */
    private static final String COLUMN_CPU_LOAD = "CPULoad";

    private static final String COLUMN_MODEM_POWER = "ModemPower";

    /**
     * Per-app CPU power string, for example "com.a:120#com.b:30", parsed by parseTopData.
     */
    private static final String COLUMN_TOP_APP_CPU = "topAppOnCpu";

    /**
     * db column for totally table
     */
    private static final String COLUMN_ID_TD = "_id";

    /**
     * Start, end and top times of the total table are stored as text in "yyyyMMdd HH:mm:ss" form,
     * not as numbers.
     */
    private static final String COLUMN_START_TIME_TD = "startTime";

    private static final String COLUMN_END_TIME_TD = "endTime";

    private static final String COLUMN_TOP_TEMPERATURE_TD = "topTemp";

    /**
     * Foreground app of the total table. It is stored in mCurrentPackage, which parseTopData uses
     * to separate foreground power from background power.
     */
    private static final String COLUMN_CURRENT_PACKAGE_TD = "foreApp";

    private static final String COLUMN_LAST_APP_TD = "lastApp";

    /**
     * Same column name as in the raw table, kept as a separate constant for the total path.
     */
    private static final String COLUMN_BRIGHTNESS_TD = "brightness";

    /**
     * Read by the raw path in initData, even though it sits among the total-table columns; the
     * total path uses cam1Temp instead.
     */
    private static final String COLUMN_FRONT_CAMERA_TEMPERATURE = "front_camera_temperature";

    private static final String COLUMN_MEDIA_VOLUME_TD = "musicVolume";

    private static final String COLUMN_SIGNAL_KIND_TD = "SignalKind";

    private static final String COLUMN_SIGNAL_LEVEL_TD = "signalLevel";

    private static final String COLUMN_GPS_STATE_TD = "gpsState";

    private static final String COLUMN_WIFI_STATE_TD = "wifiState";

    private static final String COLUMN_WIFI_AP_STATE_TD = "wifiHotSpotState";

    private static final String COLUMN_CALLING_STATE_TD = "callingState";

    private static final String COLUMN_AP_TEMPERATURE_TD = "apTemp";

    private static final String COLUMN_CHARGER_TEMPERATURE_TD = "chargeTemp";

    private static final String COLUMN_FLASHLIGHT_TEMPERATURE_TD = "flashTemp";

    private static final String COLUMN_PA_TEMPERATURE_TD = "paTemp";

    private static final String COLUMN_DCXO_TEMPERATURE_TD = "dcxoTemp";

    private static final String COLUMN_BATTERY_TEMPERATURE_TD = "batteryTemp";

    private static final String COLUMN_AMBIENT_LIGHT_TD = "amLight";

    private static final String COLUMN_AMBIENT_TEMPERATURE_TD = "amTemp";

    /**
     * Optional second ambient column of the total table, checked for presence before it is read.
     */
    private static final String COLUMN_AMBIENT_TEMPERATURE2_TD = "amTemp2";

    private static final String COLUMN_AVERAGE_POWER_TD = "avgPower";

    private static final String COLUMN_CHARGER_STATE_TD = "batteryStatus";

    private static final String COLUMN_BATTERY_CURRENT_TD = "batteryCurrent";

    /**
     * The three top-consumption columns of the total table, handled like their raw counterparts in
     * initDataToday.
     */
    private static final String COLUMN_TOP1_CONSUMPTION_PACKAGE_TD = "top1App";

    private static final String COLUMN_TOP2_CONSUMPTION_PACKAGE_TD = "top2App";

    private static final String COLUMN_TOP3_CONSUMPTION_PACKAGE_TD = "top3App";

    private static final String COLUMN_REAR_MAIN_CAMERA_TEMPERATURE_TD = "cam0Temp";

    private static final String COLUMN_FRONT_CAMERA_TEMPERATURE_TD = "cam1Temp";

    /**
     * Camera model column of the total table; the raw table uses camera_model.
     */
    private static final String COLUMN_CAMERA_MODEL_TD = "cameraModel";

    private static final String COLUMN_START_TEMPERATURE_TD = "startTemp";

    private static final String COLUMN_END_TEMPERATURE_TD = "endTemp";

    private static final String COLUMN_TOP_TIME_TD = "topTime";

    /**
     * Raw-table column; cam2Temp is its total-table counterpart.
     */
    private static final String COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE = "rear_secondary_camera_temperature";

    private static final String COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE_TD = "cam2Temp";

    /**
     * Camera model column of the raw table, read in initData.
     */
    private static final String COLUMN_CAMERA_MODEL = "camera_model";

    private static final String COLUMN_BATTERY_VOLTAGE = "battery_voltage";

    private static final String COLUMN_BATTERY_VOLTAGE_TD = "batteryVoltage";

    /**
     * This column and the ones that follow it, up to topAppOnModem, are read only in the total
     * path through getCursorInt or getCursorString, so their absence is tolerated.
     */
    private static final String COLUMN_SCENE_ID = "sceneId";

    private static final String COLUMN_CHARGE_DUR = "chargeDur";

    private static final String COLUMN_FPS = "FPS";

    private static final String COLUMN_FRONT_CAM_ENERGY = "frontCamEnergy";

    private static final String COLUMN_REAR_CAM_ENERGY = "rearCamEnergy";

    private static final String COLUMN_AUDIO_ENERGY = "audioEnergy";

    private static final String COLUMN_CPU_ENERGY = "cpuEnergy";

    private static final String COLUMN_MODEM_MODE = "ModemMode";

    private static final String COLUMN_TX_SPEED = "txSpeed";

    private static final String COLUMN_RX_SPEED = "rxSpeed";

    private static final String COLUMN_TOP_APP_GPU = "topAppOnGpu";

    private static final String COLUMN_TOP_APP_AUDIO = "topAppOnAudio";

    private static final String COLUMN_TOP_APP_MODEM = "topAppOnModem";

    /**
     * Read in both paths through DubaiUtil.getIntSafely with default 0.
     */
    private static final String COLUMN_SMART_MODE = "smartMode";

    /**
     * Row id, taken from "id" in the raw path or "_id" in the total path; 0 if never read.
     */
    private int mId;

    private long mTimestamp;

    /**
     * Set only by the raw path; the total path leaves it empty.
     */
    private String mFormattedTimestamp;

    /**
     * Start time as a long, read directly in the raw path or converted from text in the total
     * path.
     */
    private long mStartTime;

    private String mFormattedStartTime;

    private long mEndTime;

    private String mFormattedEndTime;

    /**
     * Foreground package; parseTopData compares each parsed app name with it, so it has to be set
     * before parsing.
     */
    private String mCurrentPackage;

    /**
     * Filled only by the raw path; the total path stores its previous app in mLastApp instead.
     */
    private String mPreviousPackage;

    private int mStartTemperature;

    private int mEndTemperature;

    /**
     * Peak temperature of the scene, read from top_temperature or topTemp.
     */
    private int mTopTemperature;

    private long mTopTime;

    private String mFormattedTopTime;

    private int mBrightness;

    private int mMediaVolume;

    private int mSignalKind;

    private int mSignalLevel;

    private int mGpsState;

    private int mWifiState;

    private int mWifiApState;

    private int mCallingState;

    private int mApTemperature;

    private int mChargerTemperature;

    /**
     * Besides being a reading of its own, it is the fallback ambient temperature in the total path
     * when the second ambient reading is -100 or lower.
     */
    private int mFlashlightTemperature;

    private int mPaTemperature;

    private int mDcxoTemperature;

    private int mRearMainCameraTemperature;

    private int mFrontCameraTemperature;

    private int mRearSecondaryCameraTemperature;

    private int mCameraModel;

    private int mBatteryTemperature;

    private int mChargerState;

    private int mBatteryCurrent;

    private int mBatteryVoltage;

    private int mAmbientLight;

    /**
     * Holds the chosen ambient temperature, which is the second ambient reading when that one is
     * valid, not always the first column.
     */
    private int mAbientTemperature;

    /**
     * Starts at INVALID_TEMPERATURE so its absence can be detected.
     */
    private int mAbientTemperatureTwo;

    private int mAveragePower;

    /**
     * Full top-consumption strings as read, including any ":" suffix; only their package parts go
     * into mTopApps.
     */
    private String mTopOneConsumptionPackage;

    private String mTopTowConsumptionPackage;

    private String mTopThreeConsumptionPackage;

    private String mLastApp;

    /**
     * Raw start-time text from the total table, kept next to the converted mStartTime and
     * mFormattedStartTime.
     */
    private String mFormattedStartTimeOne;

    private String mFormattedEndTimeOne;

    private String mFormattedTopTimeOne;

    /**
     * Top-consumption package names from the current row, each mapped to 0.0; a name that repeats
     * collapses into one key.
     */
    private Map<String, Double> mTopApps;

    /**
     * -1 means the column was absent or not read.
     */
    private int mForeAppType;

    /**
     * -1 means not read; the raw path never reads it, and getCursorInt also returns -1 for a
     * missing column.
     */
    private int mSceneId;

    private int mChargeDur;

    private int mFps;

    private int mFrontCamEnergy;

    private int mRearCamEnergy;

    private int mAudioEnergy;

    private int mCpuEnergy;

    private int mCpuLoad;

    private int mModemPower;

    /**
     * -1 means not read, as with mSceneId.
     */
    private int mModemMode;

    private int mRxSpeed;

    private int mTxSpeed;

    /**
     * #-joined background app names from the five top-app strings; built only in the total path,
     * otherwise empty.
     */
    private String mTopBgAppProcess;

    // 要计算的应用名称
    private String mTopAppOnCpu;

    // 要计算的应用名称
    private String mTopAppOnGpu;

    // 要计算的应用名称
    private String mTopAppOnAudio;

    // 要计算的应用名称
    private String mTopAppOnModem;

    /**
     * Per-app Wi-Fi traffic power string, parsed like the other four top-app strings.
     */
    private String mTopAppOnWifi;

    /**
     * Sum of the parsed powers of all apps other than mCurrentPackage, across all five top-app
     * strings.
     */
    private int mTopBgAppPower;

    /**
     * Power of the first match in the modem string, when that power is non-zero.
     */
    private int mModemTopOnePower;

    /**
     * Power of the last non-zero modem match after the first one; a third non-zero entry
     * overwrites the second.
     */
    private int mModemTopTwoPower;

    /**
     * 0 when unread; set by both paths through DubaiUtil.getIntSafely.
     */
    private int mSmartMode;

    /**
     * Power summed per app name across all five top-app strings; entries with power 0 are not
     * added.
     */
    private Map<String, Integer> mTopAppPowerMap;

    /**
     * RawThermalHeatScene constructor
     *
     * @param cursor target cursor
     */
    public RawThermalHeatScene(Cursor cursor) {
        // 0 if params is null or others, set default value
        mId = 0;
        // Sets every field to a default before reading, so a null cursor or a read that fails
        // part-way still leaves a usable object: numbers are 0, strings are empty, ids and modes
        // are -1 and the second ambient temperature is -100.
        mStartTime = 0;
        mEndTime = 0;
        mTopTemperature = 0;
        mCurrentPackage = "";
        mFormattedTopTime = "";
        mBrightness = 0;
        mMediaVolume = 0;
        mSignalKind = 0;
        mSignalLevel = 0;
        mGpsState = 0;
        mWifiState = 0;
        mWifiApState = 0;
        mCallingState = 0;
        mApTemperature = 0;
        mChargerTemperature = 0;
        mFlashlightTemperature = 0;
        mPaTemperature = 0;
        mDcxoTemperature = 0;
        mRearMainCameraTemperature = 0;
        mFrontCameraTemperature = 0;
        mBatteryTemperature = 0;
        mAmbientLight = 0;
        mAbientTemperature = 0;
        mAbientTemperatureTwo = INVALID_TEMPERATURE;
        mAveragePower = 0;
        mChargerState = 0;
        mBatteryCurrent = 0;
        mLastApp = "";
        mFormattedStartTimeOne = "";
        mFormattedEndTimeOne = "";
        mFormattedTopTimeOne = "";
        // Each instance gets its own map; the getter returns this same reference.
        mTopApps = new HashMap<>(SIZE_DEFAULT);
        mTimestamp = 0;
        mFormattedTimestamp = "";
        mFormattedStartTime = "";
        mFormattedEndTime = "";
        mPreviousPackage = "";
        mStartTemperature = 0;
        mEndTemperature = 0;
        mTopTime = 0;
        mRearSecondaryCameraTemperature = 0;
        mCameraModel = 0;
        mBatteryVoltage = 0;
        mTopOneConsumptionPackage = "";
        mTopTowConsumptionPackage = "";
        mTopThreeConsumptionPackage = "";
        mForeAppType = -1;
        mSceneId = -1;
        mChargeDur = 0;
        mFps = 0;
        mFrontCamEnergy = 0;
        mRearCamEnergy = 0;
        mAudioEnergy = 0;
        mCpuEnergy = 0;
        mCpuLoad = 0;
        mModemPower = 0;
        mModemMode = -1;
        mRxSpeed = 0;
        mTxSpeed = 0;
        mTopBgAppProcess = "";
        mTopAppOnCpu = "";
        mTopAppOnGpu = "";
        mTopAppOnAudio = "";
        mTopAppOnModem = "";
        mTopAppOnWifi = "";
        mTopBgAppPower = 0;
        mModemTopOnePower = 0;
        mModemTopTwoPower = 0;
        mSmartMode = 0;
        mTopAppPowerMap = new HashMap<>(SIZE_DEFAULT);
        // With no cursor the object keeps only the defaults above.
        if (cursor == null) {
            return;
        }
        // Reads in a fixed order: if a cursor call throws, fields read before the failure keep
        // their values and the rest keep their defaults.
        try {
            mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            // Raw rows carry the timestamp both as a long and as formatted text.
            mTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
            String time = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // Formatted times that contain "00:00:0" go through DateUtil.zeroTo24 with the same
            // pattern before initData stores them.
            if (time != null && time.contains("00:00:0")) {
                time = DateUtil.zeroTo24(time, "yyyy-MM-dd HH:mm:ss");
            }
            initData(cursor, time);
            // For a value such as "com.x:350", only "com.x" is added to mTopApps with 0.0, while
            // the field keeps the full string.
            mTopOneConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP1_CONSUMPTION_PACKAGE));
            if (!TextUtils.isEmpty(mTopOneConsumptionPackage)) {
                mTopApps.put(mTopOneConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
            }
            mTopTowConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP2_CONSUMPTION_PACKAGE));
            if (!TextUtils.isEmpty(mTopTowConsumptionPackage)) {
                mTopApps.put(mTopTowConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
            }
            mTopThreeConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP3_CONSUMPTION_PACKAGE));
            if (!TextUtils.isEmpty(mTopThreeConsumptionPackage)) {
                mTopApps.put(mTopThreeConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
            }
        } catch (IllegalArgumentException ignored) {
            // Cursor failures are logged, not rethrown, so getInstance still returns a partly
            // filled object.
            Log.e(TAG, "IllegalArgumentException happened ");
        } catch (IllegalStateException ignored) {
            Log.e(TAG, "IllegalStateException");
        }
    }

    /**
     * RawThermalHeatScene constructor
     *
     * @param cursor target cursor
     * @param td Boolean
     */
    public RawThermalHeatScene(Cursor cursor, Boolean td) {
        // 0 if params is null or others, set default value
        mId = 0;
        // Same defaults as the raw constructor. The Boolean must be non-null, because !td unboxes
        // it.
        mStartTime = 0;
        mEndTime = 0;
        mTopTemperature = 0;
        mCurrentPackage = "";
        mFormattedTopTime = "";
        mBrightness = 0;
        mMediaVolume = 0;
        mSignalKind = 0;
        mSignalLevel = 0;
        mGpsState = 0;
        mWifiState = 0;
        mWifiApState = 0;
        mCallingState = 0;
        mApTemperature = 0;
        mChargerTemperature = 0;
        mFlashlightTemperature = 0;
        mPaTemperature = 0;
        mDcxoTemperature = 0;
        mRearMainCameraTemperature = 0;
        mFrontCameraTemperature = 0;
        mBatteryTemperature = 0;
        mAmbientLight = 0;
        mAbientTemperature = 0;
        mAbientTemperatureTwo = INVALID_TEMPERATURE;
        mAveragePower = 0;
        mChargerState = 0;
        mBatteryCurrent = 0;
        mLastApp = "";
        mFormattedStartTimeOne = "";
        mFormattedEndTimeOne = "";
        mFormattedTopTimeOne = "";
        mTopApps = new HashMap<>(SIZE_DEFAULT);
        mTimestamp = 0;
        mFormattedTimestamp = "";
        mFormattedStartTime = "";
        mFormattedEndTime = "";
        mPreviousPackage = "";
        mStartTemperature = 0;
        mEndTemperature = 0;
        mTopTime = 0;
        mRearSecondaryCameraTemperature = 0;
        mCameraModel = 0;
        mBatteryVoltage = 0;
        mTopOneConsumptionPackage = "";
        mTopTowConsumptionPackage = "";
        mTopThreeConsumptionPackage = "";
        mForeAppType = -1;
        mSceneId = -1;
        mChargeDur = 0;
        mFps = 0;
        mFrontCamEnergy = 0;
        mRearCamEnergy = 0;
        mAudioEnergy = 0;
        mCpuEnergy = 0;
        mCpuLoad = 0;
        mModemPower = 0;
        mModemMode = -1;
        mRxSpeed = 0;
        mTxSpeed = 0;
        mTopBgAppProcess = "";
        mTopAppOnCpu = "";
        mTopAppOnGpu = "";
        mTopAppOnAudio = "";
        mTopAppOnModem = "";
        mTopAppOnWifi = "";
        mTopBgAppPower = 0;
        mModemTopOnePower = 0;
        mModemTopTwoPower = 0;
        mSmartMode = 0;
        mTopAppPowerMap = new HashMap<>(SIZE_DEFAULT);
        // A false flag makes the result a record with only default values, the same as a null
        // cursor.
        if (cursor == null || !td) {
            return;
        }
        try {
            // The total table names its key column "_id".
            mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_TD));
            mFormattedStartTimeOne = cursor.getString(cursor.getColumnIndex(COLUMN_START_TIME_TD));
            // The start-time text is parsed with the "yyyyMMdd HH:mm:ss" pattern and then
            // re-formatted as "yyyy-MM-dd HH:mm:ss", so both forms match the raw path's fields.
            mStartTime = DateUtil.dateStr2Lng(mFormattedStartTimeOne, "yyyyMMdd HH:mm:ss");
            mFormattedStartTime = DateUtil.dateLng2Str(mStartTime, "yyyy-MM-dd HH:mm:ss");

            mFormattedEndTimeOne = cursor.getString(cursor.getColumnIndex(COLUMN_END_TIME_TD));
            mEndTime = DateUtil.dateStr2Lng(mFormattedEndTimeOne, "yyyyMMdd HH:mm:ss");
            mFormattedEndTime = DateUtil.dateLng2Str(mEndTime, "yyyy-MM-dd HH:mm:ss");

            // Start, end and peak temperatures come straight from integer columns.
            mStartTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_START_TEMPERATURE_TD));
            mEndTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_END_TEMPERATURE_TD));
            mTopTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_TOP_TEMPERATURE_TD));

            // Peak time is handled like the start and end times: raw text is kept, then converted
            // to a long, then formatted.
            mFormattedTopTimeOne = cursor.getString(cursor.getColumnIndex(COLUMN_TOP_TIME_TD));
            mTopTime = DateUtil.dateStr2Lng(mFormattedTopTimeOne, "yyyyMMdd HH:mm:ss");
            mFormattedTopTime = DateUtil.dateLng2Str(mTopTime, "yyyy-MM-dd HH:mm:ss");
            // initDataTD sets mCurrentPackage and the flashlight temperature before it calls
            // initDataToday, which needs both.
            initDataTD(cursor);
        } catch (IllegalArgumentException ignored) {
            // Same handling as the raw constructor: the failure is logged and the fields read so
            // far are kept.
            Log.e(TAG, "IllegalArgumentException happened ");
        } catch (IllegalStateException ignored) {
            Log.e(TAG, "IllegalStateException");
        }
    }

    /**
     * Second half of the total-table read: ambient choice, fore-app type, average power,
     * top-consumption packages, the optional energy and traffic columns, smart mode, and finally
     * the top-app parsing.
     */
    private void initDataToday(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // This reading is overwritten below in both branches; the ambient result comes from
        // amTemp2 or from the flashlight temperature.
        mAbientTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE_TD));
        if (cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE2_TD) != -1) {
            mAbientTemperatureTwo = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE2_TD));
        }
        // For example, amTemp2 = -100 or lower, or absent, gives the flashlight temperature that
        // initDataTD already read; amTemp2 = 31 gives 31.
        if (mAbientTemperatureTwo <= INVALID_TEMPERATURE) {
            mAbientTemperature = mFlashlightTemperature;
        } else {
            mAbientTemperature = mAbientTemperatureTwo;
        }
        // The raw column name is checked here, because the total table has no column of its own
        // for it.
        if (cursor.getColumnIndex(COLUMN_FORE_APP_TYPE) != -1) {
            mForeAppType = cursor.getInt(cursor.getColumnIndex(COLUMN_FORE_APP_TYPE));
        }
        mAveragePower = cursor.getInt(cursor.getColumnIndex(COLUMN_AVERAGE_POWER_TD));
        // As in the raw path, only the part before the first ':' becomes a key in mTopApps.
        mTopOneConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP1_CONSUMPTION_PACKAGE_TD));
        if (!TextUtils.isEmpty(mTopOneConsumptionPackage)) {
            mTopApps.put(mTopOneConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
        }
        mTopTowConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP2_CONSUMPTION_PACKAGE_TD));
        if (!TextUtils.isEmpty(mTopTowConsumptionPackage)) {
            mTopApps.put(mTopTowConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
        }
        mTopThreeConsumptionPackage = cursor.getString(cursor.getColumnIndex(COLUMN_TOP3_CONSUMPTION_PACKAGE_TD));
        if (!TextUtils.isEmpty(mTopThreeConsumptionPackage)) {
            mTopApps.put(mTopThreeConsumptionPackage.split(APP_INFO_SEPARATOR)[0], ZERO_DOUBLE);
        }
        // Missing columns give -1 through getCursorInt, replacing the 0 defaults of fields such as
        // mFps and mChargeDur.
        mSceneId = getCursorInt(cursor, COLUMN_SCENE_ID);
        mChargeDur = getCursorInt(cursor, COLUMN_CHARGE_DUR);
        mFps = getCursorInt(cursor, COLUMN_FPS);
        mFrontCamEnergy = getCursorInt(cursor, COLUMN_FRONT_CAM_ENERGY);
        mRearCamEnergy = getCursorInt(cursor, COLUMN_REAR_CAM_ENERGY);
        mAudioEnergy = getCursorInt(cursor, COLUMN_AUDIO_ENERGY);
        mCpuEnergy = getCursorInt(cursor, COLUMN_CPU_ENERGY);
        mCpuLoad = getCursorInt(cursor, COLUMN_CPU_LOAD);
        mModemPower = getCursorInt(cursor, COLUMN_MODEM_POWER);
        mModemMode = getCursorInt(cursor, COLUMN_MODEM_MODE);
        mRxSpeed = getCursorInt(cursor, COLUMN_RX_SPEED);
        mTxSpeed = getCursorInt(cursor, COLUMN_TX_SPEED);
        // Missing top-app columns give "", which parseTopData skips without adding a segment.
        mTopAppOnCpu = getCursorString(cursor, COLUMN_TOP_APP_CPU);
        mTopAppOnGpu = getCursorString(cursor, COLUMN_TOP_APP_GPU);
        mTopAppOnAudio = getCursorString(cursor, COLUMN_TOP_APP_AUDIO);
        mTopAppOnModem = getCursorString(cursor, COLUMN_TOP_APP_MODEM);
        mTopAppOnWifi = getCursorString(cursor, COLUMN_TOP_APP_WIFI);
        mSmartMode = DubaiUtil.getIntSafely(cursor, COLUMN_SMART_MODE, 0);
        // Must run last, since it reads mCurrentPackage and the five top-app strings set above.
        parseTotalTopData();
    }

    /**
     * Builds mTopBgAppProcess from the segments of the five top-app strings, in the order CPU,
     * GPU, modem, Wi-Fi, audio, and strips the final '#'. For example, a CPU segment "com.b#null#"
     * and a GPU segment "null#null#" give "com.b#null#null#null". If every string is empty, the
     * result is "".
     */
    private void parseTotalTopData() {
        StringBuilder tmpBuilder = new StringBuilder(SIZE_DEFAULT);
        parseTopData(COLUMN_TOP_APP_CPU, mTopAppOnCpu, tmpBuilder);
        parseTopData(COLUMN_TOP_APP_GPU, mTopAppOnGpu, tmpBuilder);
        parseTopData(COLUMN_TOP_APP_MODEM, mTopAppOnModem, tmpBuilder);
        parseTopData(COLUMN_TOP_APP_WIFI, mTopAppOnWifi, tmpBuilder);
        parseTopData(COLUMN_TOP_APP_AUDIO, mTopAppOnAudio, tmpBuilder);
        // Removes only the single trailing separator; the inner separators stay as delimiters.
        int lastSeparatorIndex = tmpBuilder.lastIndexOf(TOP_INFO_SEPARATOR);
        if (lastSeparatorIndex != -1) {
            tmpBuilder.deleteCharAt(lastSeparatorIndex);
        }
        mTopBgAppProcess = tmpBuilder.toString();
    }

    /**
     * Parses one top-app string and updates the shared power state. Example with mCurrentPackage
     * "com.a", column topAppOnModem and data "com.a:120#com.b:30": the map gets com.a=120 and
     * com.b=30, mModemTopOnePower=120, mModemTopTwoPower=30, mTopBgAppPower grows by 30, and
     * "com.b#null#" is appended.
     */
    private void parseTopData(String column, String topData, StringBuilder topBuilder) {
        // An empty column name or an empty string appends nothing, not even "null#null#", so that
        // column adds no segment.
        if (topBuilder == null || TextUtils.isEmpty(column) || TextUtils.isEmpty(topData)) {
            return;
        }
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(TOP_PROCESS_REGEX);
        Matcher matcher = pattern.matcher(topData);
        int topIndex = 0;
        // Each column starts with two empty slots; non-foreground names fill them from the left.
        String processNotTopApp = TOP_PROCESS_DEFAULT;
        // groupCount() is fixed by the pattern at 2, so only find() ends the loop.
        while (matcher.find() && matcher.groupCount() >= TOP_APP_LENGTH) {
            String appName = matcher.group(1);
            String powerStr = matcher.group(2);
            int power = 0;
            // Group 2 always consists of digits; a number too large for int is caught below and
            // counted as 0.
            if (TextUtils.isDigitsOnly(powerStr)) {
                try {
                    power = Integer.parseInt(powerStr);
                } catch (NumberFormatException e) {
                    Log.e(TAG, " int parse exception.");
                    power = 0;
                }
            }
            // Zero-power entries change neither the map nor the top-one and top-two powers, but
            // they still advance topIndex.
            if (power != 0) {
                setEachPower(column, topIndex, power);
                int oldPower = 0;
                // Powers of the same app from different columns, or repeated in one column, are
                // added together.
                if (mTopAppPowerMap.get(appName) != null) {
                    oldPower = mTopAppPowerMap.get(appName);
                }
                mTopAppPowerMap.put(appName, oldPower + power);
            }
            // The foreground app is excluded from the background sum and the name slots; a null
            // mCurrentPackage counts every app as background.
            if (!appName.equals(mCurrentPackage)) {
                mTopBgAppPower += power;
                // replaceFirst treats "null" as a regex and the replacement specially;
                // quoteReplacement keeps '$' or '\' in a name literal. Each call fills the
                // leftmost remaining "null".
                processNotTopApp = processNotTopApp.replaceFirst(NULL, Matcher.quoteReplacement(appName));
            }
            // Counts every match, including those with zero power, so a zero-power first entry
            // leaves the top-one power at 0 and sends the next non-zero entry to top two.
            topIndex++;
        }
        // Always appends, even when no match filled a slot, for example "null#null#".
        topBuilder.append(processNotTopApp);
    }

    /**
     * Match index 0 goes to the top-one setter and any later index goes to the top-two setter, so
     * the last non-zero later match wins.
     */
    private void setEachPower(String column, int topIndex, int power) {
        if (topIndex == 0) {
            setTopOnePower(column, power);
        } else {
            setTopTwoPower(column, power);
        }
    }

    /**
     * Only the modem column stores a top-one power; every other column falls through the default
     * case with no effect.
     */
    private void setTopOnePower(String column, int power) {
        switch (column) {
            case COLUMN_TOP_APP_MODEM:
                mModemTopOnePower = power;
                break;
            default:
                break;
        }
    }

    /**
     * Only the modem column stores a top-two power; it is overwritten by each later non-zero modem
     * match.
     */
    private void setTopTwoPower(String column, int power) {
        switch (column) {
            case COLUMN_TOP_APP_MODEM:
                mModemTopTwoPower = power;
                break;
            default:
                break;
        }
    }

    /**
     * Fills the raw-table fields from the cursor and stores the already adjusted formatted
     * timestamp passed in by the constructor.
     */
    private void initData(Cursor cursor, String time) {
        mFormattedTimestamp = time;
        mStartTime = cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME));
        mFormattedStartTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_START_TIME));
        mEndTime = cursor.getLong(cursor.getColumnIndex(COLUMN_END_TIME));
        mFormattedEndTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_END_TIME));
        // Can be null if the cell is null, which the getter then returns as is.
        mCurrentPackage = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_PACKAGE));
        mPreviousPackage = cursor.getString(cursor.getColumnIndex(COLUMN_PREVIOUS_PACKAGE));
        mStartTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_START_TEMPERATURE));
        mEndTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_END_TEMPERATURE));
        mTopTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_TOP_TEMPERATURE));
        mTopTime = cursor.getLong(cursor.getColumnIndex(COLUMN_TOP_TIME));
        mFormattedTopTime = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TOP_TIME));
        mBrightness = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS));
        mMediaVolume = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_VOLUME));
        mSignalKind = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_KIND));
        mSignalLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_LEVEL));
        mGpsState = cursor.getInt(cursor.getColumnIndex(COLUMN_GPS_STATE));
        mWifiState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_STATE));
        mWifiApState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_AP_STATE));
        mCallingState = cursor.getInt(cursor.getColumnIndex(COLUMN_CALLING_STATE));
        mApTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AP_TEMPERATURE));
        mChargerTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_TEMPERATURE));
        mFlashlightTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FLASHLIGHT_TEMPERATURE));
        mPaTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_PA_TEMPERATURE));
        mDcxoTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_DCXO_TEMPERATURE));
        mRearMainCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_MAIN_CAMERA_TEMPERATURE));
        mFrontCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FRONT_CAMERA_TEMPERATURE));
        // Raw-table names of the camera readings; the total path reads cam0Temp, cam1Temp and
        // cam2Temp instead.
        mRearSecondaryCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE));
        mCameraModel = cursor.getInt(cursor.getColumnIndex(COLUMN_CAMERA_MODEL));
        mBatteryTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_TEMPERATURE));
        mChargerState = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_STATE));
        mBatteryCurrent = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_CURRENT));
        mBatteryVoltage = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_VOLTAGE));
        mAmbientLight = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_LIGHT));
        // Kept only if the optional second ambient column is absent or holds exactly -100.
        mAbientTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE));
        if (cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE_2) != -1) {
            mAbientTemperatureTwo = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_TEMPERATURE_2));
        }
        // Any value other than -100 replaces the first reading; note that the total path uses "<=
        // -100" and a flashlight fallback instead.
        if (mAbientTemperatureTwo != INVALID_TEMPERATURE) {
            mAbientTemperature = mAbientTemperatureTwo;
        }
        mAveragePower = cursor.getInt(cursor.getColumnIndex(COLUMN_AVERAGE_POWER));
        // Optional in the raw table too; -1 is kept when the column is missing.
        if (cursor.getColumnIndex(COLUMN_FORE_APP_TYPE) != -1) {
            mForeAppType = cursor.getInt(cursor.getColumnIndex(COLUMN_FORE_APP_TYPE));
        }
        // The raw path reads no energy, traffic or top-app columns, so those fields keep their
        // defaults and mTopBgAppProcess stays "".
        mSmartMode = DubaiUtil.getIntSafely(cursor, COLUMN_SMART_MODE, 0);
    }

    /**
     * get RawThermalHeatScene instance
     *
     * @param cursor target cursor
     * @return Optional
     */
    public static Optional<RawThermalHeatScene> getInstance(Cursor cursor) {
        // Only a null cursor gives an empty result; otherwise the Optional is always present,
        // because a new object is never null, even if reading failed part-way.
        if (cursor == null) {
            return Optional.empty();
        }
        // The constructor reads the row the cursor is on; moving the cursor is left to the caller.
        return Optional.ofNullable(new RawThermalHeatScene(cursor));
    }

    /**
     * get highThermalInfoTab instance
     *
     * @param cursor target cursor
     * @param td Boolean
     * @return Optional
     */
    public static Optional<RawThermalHeatScene> getInstance(Cursor cursor, Boolean td) {
        // Empty for a null cursor or a false flag. The flag is unboxed, so a null Boolean throws
        // instead of returning empty.
        if (cursor == null || !td) {
            return Optional.empty();
        }
        return Optional.ofNullable(new RawThermalHeatScene(cursor, td));
    }

    /**
     * First half of the total-table read, with camera, signal, network and battery columns under
     * their total-table names; it ends by calling initDataToday.
     */
    private void initDataTD(Cursor cursor) {
        mLastApp = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_APP_TD));
        // Set before initDataToday, so the top-app parsing can tell the foreground app apart.
        mCurrentPackage = cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_PACKAGE_TD));
        mBrightness = cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_TD));
        mMediaVolume = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDIA_VOLUME_TD));
        mCameraModel = cursor.getInt(cursor.getColumnIndex(COLUMN_CAMERA_MODEL_TD));
        mSignalKind = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_KIND_TD));
        mSignalLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_SIGNAL_LEVEL_TD));
        mGpsState = cursor.getInt(cursor.getColumnIndex(COLUMN_GPS_STATE_TD));
        mWifiState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_STATE_TD));
        mWifiApState = cursor.getInt(cursor.getColumnIndex(COLUMN_WIFI_AP_STATE_TD));
        mCallingState = cursor.getInt(cursor.getColumnIndex(COLUMN_CALLING_STATE_TD));
        mApTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_AP_TEMPERATURE_TD));
        mChargerTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_TEMPERATURE_TD));
        // Has to be read before initDataToday, which may copy it into the ambient temperature.
        mFlashlightTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FLASHLIGHT_TEMPERATURE_TD));
        mPaTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_PA_TEMPERATURE_TD));
        mDcxoTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_DCXO_TEMPERATURE_TD));
        mBatteryTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_TEMPERATURE_TD));
        mRearMainCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_MAIN_CAMERA_TEMPERATURE_TD));
        mFrontCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_FRONT_CAMERA_TEMPERATURE_TD));
        mRearSecondaryCameraTemperature = cursor.getInt(cursor.getColumnIndex(COLUMN_REAR_SECONDARY_CAMERA_TEMPERATURE_TD));
        mChargerState = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGER_STATE_TD));
        mBatteryCurrent = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_CURRENT_TD));
        mBatteryVoltage = cursor.getInt(cursor.getColumnIndex(COLUMN_BATTERY_VOLTAGE_TD));
        mAmbientLight = cursor.getInt(cursor.getColumnIndex(COLUMN_AMBIENT_LIGHT_TD));
        // Continues with the columns whose absence is tolerated and with the top-app parsing.
        initDataToday(cursor);
    }

    /**
     * get mId
     *
     * @return mId
     */
    public int getId() {
        // 0 unless a row was read successfully.
        return mId;
    }

    /**
     * set mId
     *
     * @param id id
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * get mStartTime
     *
     * @return mStartTime
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * set mStartTime
     *
     * @param startTime startTime
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * get mEndTime
     *
     * @return mEndTime
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * set mEndTime
     *
     * @param endTime endTime
     */
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * get mTopTemperature
     *
     * @return mTopTemperature
     */
    public int getTopTemperature() {
        return mTopTemperature;
    }

    /**
     * set mTopTemperature
     *
     * @param topTemperature topTemperature
     */
    public void setTopTemperature(int topTemperature) {
        mTopTemperature = topTemperature;
    }

    /**
     * getCurrentPackage
     *
     * @return mCurrentPackage
     */
    public String getCurrentPackage() {
        // In the total path this holds the foreApp column; it may be null if the cell was null.
        return mCurrentPackage;
    }

    /**
     * set mCurrentPackage
     *
     * @param currentPackage currentPackage
     */
    public void setCurrentPackage(String currentPackage) {
        mCurrentPackage = currentPackage;
    }

    /**
     * get mFormattedTopTime
     *
     * @return mFormattedTopTime
     */
    public String getFormattedTopTime() {
        // Formatted as "yyyy-MM-dd HH:mm:ss" in the total path; in the raw path it is stored
        // exactly as read.
        return mFormattedTopTime;
    }

    /**
     * set mFormattedTopTime
     *
     * @param formattedTopTime formattedTopTime
     */
    public void setFormattedTopTime(String formattedTopTime) {
        mFormattedTopTime = formattedTopTime;
    }

    /**
     * get mBrightness
     *
     * @return mBrightness
     */
    public int getBrightness() {
        return mBrightness;
    }

    /**
     * setBrightness
     *
     * @param brightness brightness
     */
    public void setBrightness(int brightness) {
        mBrightness = brightness;
    }

    /**
     * get mMediaVolume
     *
     * @return mMediaVolume
     */
    public int getMediaVolume() {
        return mMediaVolume;
    }

    /**
     * set mMediaVolume
     *
     * @param mediaVolume mediaVolume
     */
    public void setMediaVolume(int mediaVolume) {
        mMediaVolume = mediaVolume;
    }

    /**
     * get mTopOneConsumptionPackage
     *
     * @return mTopOneConsumptionPackage
     */
    public String getTopBackApp() {
        // Returns the full top-one consumption string, including any ":" suffix, not the key
        // stored in mTopApps.
        return mTopOneConsumptionPackage;
    }

    /**
     * get mSignalKind
     *
     * @return mSignalKind
     */
    public int getSignalKind() {
        return mSignalKind;
    }

    /**
     * set mSignalKind
     *
     * @param signalKind signalKind
     */
    public void setSignalKind(int signalKind) {
        mSignalKind = signalKind;
    }

    /**
     * get mSignalLevel
     *
     * @return mSignalLevel
     */
    public int getSignalLevel() {
        return mSignalLevel;
    }

    /**
     * set mSignalLevel
     *
     * @param signalLevel signalLevel
     */
    public void setSignalLevel(int signalLevel) {
        mSignalLevel = signalLevel;
    }

    /**
     * get mGpsState
     *
     * @return mGpsState
     */
    public int getGpsState() {
        return mGpsState;
    }

    /**
     * set mGpsState
     *
     * @param gpseState gpseState
     */
    public void setGpsState(int gpseState) {
        mGpsState = gpseState;
    }

    /**
     * get mWifiState
     *
     * @return mWifiState
     */
    public int getWifiState() {
        return mWifiState;
    }

    /**
     * set mWifiState
     *
     * @param wifiState wifiState
     */
    public void setWifiState(int wifiState) {
        mWifiState = wifiState;
    }

    /**
     * get mWifiApState
     *
     * @return mWifiApState
     */
    public int getWifiApState() {
        return mWifiApState;
    }

    /**
     * set mWifiApState
     *
     * @param wifiApState wifiApState
     */
    public void setWifiApState(int wifiApState) {
        mWifiApState = wifiApState;
    }

    /**
     * get mCallingState
     *
     * @return mCallingState
     */
    public int getCallingState() {
        return mCallingState;
    }

    /**
     * set mCallingState
     *
     * @param callingState callingState
     */
    public void setCallingState(int callingState) {
        mCallingState = callingState;
    }

    /**
     * get mApTemperature
     *
     * @return mApTemperature
     */
    public int getApTemperature() {
        return mApTemperature;
    }

    /**
     * set mApTemperature
     *
     * @param apTemperature apTemperature
     */
    public void setApTemperature(int apTemperature) {
        mApTemperature = apTemperature;
    }

    /**
     * get mChargerTemperature
     *
     * @return mChargerTemperature
     */
    public int getChargerTemperature() {
        return mChargerTemperature;
    }

    /**
     * set mChargerTemperature
     *
     * @param chargerTemperature chargerTemperature
     */
    public void setChargerTemperature(int chargerTemperature) {
        mChargerTemperature = chargerTemperature;
    }

    /**
     * get mFlashlightTemperature
     *
     * @return mFlashlightTemperature
     */
    public int getFlahslightTemperature() {
        // Also used as the ambient fallback in the total path, so changing it later does not
        // update the ambient value.
        return mFlashlightTemperature;
    }

    /**
     * set mFlashlightTemperature
     *
     * @param flashlightTemperature flashlightTemperature
     */
    public void setFlahslightTemperature(int flashlightTemperature) {
        mFlashlightTemperature = flashlightTemperature;
    }

    /**
     * get mPaTemperature
     *
     * @return mPaTemperature
     */
    public int getPaTemperature() {
        return mPaTemperature;
    }

    /**
     * set mPaTemperature
     *
     * @param paTemperature paTemperature
     */
    public void setPaTemperature(int paTemperature) {
        mPaTemperature = paTemperature;
    }

    /**
     * get mDcxoTemperature
     *
     * @return mDcxoTemperature
     */
    public int getDcxoTemperature() {
        return mDcxoTemperature;
    }

    /**
     * set mDcxoTemperature
     *
     * @param dcxoTemperature dcxoTemperature
     */
    public void setDcxoTemperature(int dcxoTemperature) {
        mDcxoTemperature = dcxoTemperature;
    }

    /**
     * get mRearMainCameraTemperature
     *
     * @return mRearMainCameraTemperature
     */
    public int getRearMainCameraTemperature() {
        return mRearMainCameraTemperature;
    }

    /**
     * set mRearMainCameraTemperature
     *
     * @param rearMainCameraTemperature rearMainCameraTemperature
     */
    public void setRearMainCameraTemperature(int rearMainCameraTemperature) {
        mRearMainCameraTemperature = rearMainCameraTemperature;
    }

    /**
     * get mFrontCameraTemperature
     *
     * @return mFrontCameraTemperature
     */
    public int getFrontCameraTemperature() {
        return mFrontCameraTemperature;
    }

    /**
     * set mFrontCameraTemperature
     *
     * @param frontCameraTemperature frontCameraTemperature
     */
    public void setFrontCameraTemperature(int frontCameraTemperature) {
        mFrontCameraTemperature = frontCameraTemperature;
    }

    /**
     * get mBatteryTemperature
     *
     * @return mBatteryTemperature
     */
    public int getBatteryTemperature() {
        return mBatteryTemperature;
    }

    /**
     * set mBatteryTemperature
     *
     * @param batteryTemperature batteryTemperature
     */
    public void setBatteryTemperature(int batteryTemperature) {
        mBatteryTemperature = batteryTemperature;
    }

    /**
     * get mAmbientLight
     *
     * @return mAmbientLight
     */
    public int getAmbientLight() {
        return mAmbientLight;
    }

    /**
     * set mAmbientLight
     *
     * @param ambientLight ambientLight
     */
    public void setAmbientLight(int ambientLight) {
        mAmbientLight = ambientLight;
    }

    /**
     * get mAbientTemperature
     *
     * @return mAbientTemperature
     */
    public int getAbientTemperature() {
        // Returns the chosen ambient value, which may come from the second ambient column or from
        // the flashlight temperature.
        return mAbientTemperature;
    }

    /**
     * set mAbientTemperature
     *
     * @param abientTemperature abientTemperature
     */
    public void setAbientTemperature(int abientTemperature) {
        mAbientTemperature = abientTemperature;
    }

    /**
     * get mAbientTemperatureTwo
     *
     * @return mAbientTemperatureTwo
     */
    public int getAbientTemperatureTwo() {
        // -100 means the second ambient column was missing or not read.
        return mAbientTemperatureTwo;
    }

    /**
     * set mAbientTemperatureTwo
     *
     * @param abientTemperatureTwo abientTemperatureTwo
     */
    public void setAbientTemperatureTwo(int abientTemperatureTwo) {
        mAbientTemperatureTwo = abientTemperatureTwo;
    }

    /**
     * get mAveragePower
     *
     * @return mAveragePower
     */
    public int getAveragePower() {
        return mAveragePower;
    }

    /**
     * set mAveragePower
     *
     * @param averagePower averagePower
     */
    public void setAveragePower(int averagePower) {
        mAveragePower = averagePower;
    }

    /**
     * get mChargerState
     *
     * @return mChargerState
     */
    public int getChargerState() {
        return mChargerState;
    }

    /**
     * set mChargerState
     *
     * @param chargerState chargerState
     */
    public void setChargerState(int chargerState) {
        mChargerState = chargerState;
    }

    /**
     * get mBatteryCurrent
     *
     * @return mBatteryCurrent
     */
    public int getBatteryCurrent() {
        return mBatteryCurrent;
    }

    /**
     * set mBatteryCurrent
     *
     * @param batteryCurrent batteryCurrent
     */
    public void setBatteryCurrent(int batteryCurrent) {
        mBatteryCurrent = batteryCurrent;
    }

    /**
     * get mLastApp
     *
     * @return mLastApp
     */
    public String getLastApp() {
        return mLastApp;
    }

    /**
     * set mLastApp
     *
     * @param mlastApp mlastApp
     */
    public void setLastApp(String mlastApp) {
        mLastApp = mlastApp;
    }

    /**
     * get mFormattedStartTimeOne
     *
     * @return mFormattedStartTimeOne
     */
    public String getFormattedStartTimeOne() {
        // Raw "yyyyMMdd HH:mm:ss" text from the total table; empty in the raw path.
        return mFormattedStartTimeOne;
    }

    /**
     * set mFormattedStartTimeOne
     *
     * @param formattedStartTimeOne formattedStartTimeOne
     */
    public void setFormattedStartTimeOne(String formattedStartTimeOne) {
        mFormattedStartTimeOne = formattedStartTimeOne;
    }

    /**
     * get mFormattedEndTimeOne
     *
     * @return mFormattedEndTimeOne
     */
    public String getFormattedEndTimeOne() {
        // Empty in the raw path, which has no text form of the end time.
        return mFormattedEndTimeOne;
    }

    /**
     * set mFormattedEndTimeOne
     *
     * @param formattedEndTimeOne formattedEndTimeOne
     */
    public void setFormattedEndTimeOne(String formattedEndTimeOne) {
        mFormattedEndTimeOne = formattedEndTimeOne;
    }

    /**
     * get mTopTime
     *
     * @return mTopTime
     */
    public long getTopTimeStamp() {
        // Peak time as a long; in the total path it is converted from text.
        return mTopTime;
    }

    /**
     * get mFormattedTopTimeOne
     *
     * @return mFormattedTopTimeOne
     */
    public String getFormattedTopTimeOne() {
        // Raw peak-time text from the total table; empty in the raw path.
        return mFormattedTopTimeOne;
    }

    /**
     * set mFormattedTopTimeOne
     *
     * @param formattedTopTimeOne formattedTopTimeOne
     */
    public void setFormattedTopTimeOne(String formattedTopTimeOne) {
        mFormattedTopTimeOne = formattedTopTimeOne;
    }

    /**
     * get mTopApps
     *
     * @return mTopApps
     */
    public Map<String, Double> getTopApps() {
        // Returns the field itself, so changes made by a caller are seen by this object.
        return mTopApps;
    }

    /**
     * set mTopApps
     *
     * @param topApps topApps
     */
    public void setTopApps(Map<String, Double> topApps) {
        mTopApps = topApps;
    }

    /**
     * get mForeAppType
     *
     * @return mForeAppType
     */
    public int getForeAppType() {
        // -1 when the column was absent.
        return mForeAppType;
    }

    /**
     * get mCameraModel
     *
     * @return mCameraModel
     */
    public int getCameraModel() {
        return mCameraModel;
    }

    /**
     * get mSceneId
     *
     * @return mSceneId
     */
    public int getSceneId() {
        // -1 when the column was absent or the raw path was used.
        return mSceneId;
    }

    /**
     * get mChargeDur
     *
     * @return mChargeDur
     */
    public int getChargeDur() {
        return mChargeDur;
    }

    /**
     * get mFps
     *
     * @return mFps
     */
    public int getFps() {
        return mFps;
    }

    /**
     * get mFrontCamEnergy
     *
     * @return mFrontCamEnergy
     */
    public int getFrontCamEnergy() {
        return mFrontCamEnergy;
    }

    /**
     * get mRearCamEnergy
     *
     * @return mRearCamEnergy
     */
    public int getRearCamEnergy() {
        return mRearCamEnergy;
    }

    /**
     * get mAudioEnergy
     *
     * @return mAudioEnergy
     */
    public int getAudioEnergy() {
        return mAudioEnergy;
    }

    /**
     * get mCpuEnergy
     *
     * @return mCpuEnergy
     */
    public int getCpuEnergy() {
        return mCpuEnergy;
    }

    /**
     * get mCpuLoad
     *
     * @return mCpuLoad
     */
    public int getCpuLoad() {
        return mCpuLoad;
    }

    /**
     * get mModemPower
     *
     * @return mModemPower
     */
    public int getModemPower() {
        return mModemPower;
    }

    /**
     * get mModemMode
     *
     * @return mModemMode
     */
    public int getModemMode() {
        // -1 when the column was absent or the raw path was used.
        return mModemMode;
    }

    /**
     * get mRxSpeed
     *
     * @return mRxSpeed
     */
    public int getRxSpeed() {
        return mRxSpeed;
    }

    /**
     * get mTxSpeed
     *
     * @return mTxSpeed
     */
    public int getTxSpeed() {
        return mTxSpeed;
    }

    /**
     * get mTopBgAppProcess
     *
     * @return mTopBgAppProcess
     */
    public String getTopBgAppProcess() {
        // For example "com.b#null#null#null"; empty when no top-app string was parsed.
        return mTopBgAppProcess;
    }

    /**
     * get mTopBgAppPower
     *
     * @return mTopBgAppPower
     */
    public int getTopBgAppPower() {
        // Total over all five top-app strings; apps equal to mCurrentPackage are left out.
        return mTopBgAppPower;
    }

    /**
     * get mTopAppPowerMap
     *
     * @return mTopAppPowerMap
     */
    public Map<String, Integer> getTopAppPowerMap() {
        // Returns the live map; keys are parsed app names and values are summed non-zero powers.
        return mTopAppPowerMap;
    }

    /**
     * get mModemTopOnePower
     *
     * @return mModemTopOnePower
     */
    public int getModemTopOnePower() {
        // 0 unless the first modem match had a non-zero power.
        return mModemTopOnePower;
    }

    /**
     * get mModemTopTwoPower
     *
     * @return mModemTopTwoPower
     */
    public int getModemTopTwoPower() {
        // 0 unless a later modem match had a non-zero power.
        return mModemTopTwoPower;
    }


    /**
     * Returns -1 for a null cursor, an empty key or a missing column, so -1 also replaces defaults
     * that were 0.
     */
    private int getCursorInt(Cursor cursor, String key) {
        if (isIndexError(cursor, key)) {
            return -1;
        }
        return cursor.getInt(cursor.getColumnIndex(key));
    }

    /**
     * Returns "" when the column is missing; an existing null cell can still give null.
     */
    private String getCursorString(Cursor cursor, String key) {
        if (isIndexError(cursor, key)) {
            return "";
        }
        return cursor.getString(cursor.getColumnIndex(key));
    }

    /**
     * True for a null cursor, an empty key or a column index of -1; only the missing-column case
     * writes a warning.
     */
    private boolean isIndexError(Cursor cursor, String key) {
        if (cursor == null || TextUtils.isEmpty(key)) {
            return true;
        }
        int index = cursor.getColumnIndex(key);
        if (index == -1) {
            Log.w(TAG, key + " is not exist");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 0 when the column was missing or no row was read.
     */
    public int getSmartMode() {
        return mSmartMode;
    }
}
