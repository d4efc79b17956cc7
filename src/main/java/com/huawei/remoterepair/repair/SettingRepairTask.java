/*
 * Applies remote repair instructions to device settings. It picks the action from the task data's
 * type and, for several types, from the field name that ParseRepairTask returns for the repair id.
 * performRepairTaskResult sends each type to a handler that writes Global, Secure or System
 * settings. System-type repairs are routed once more through a name-to-handler map that is rebuilt
 * on each call. Handlers return "true" or "false" as text, or a JSON unsupported result from
 * RepairResultToJsonUtil, and the dispatcher turns a plain "false" into a JSON fail result. Many
 * handlers check system properties, version comparisons or device utilities before they write.
 */
package com.huawei.remoterepair.repair;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.DeviceInfoUtil;
import com.huawei.remoterepair.repairutil.FingerprintManagerUtils;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.remoterepair.repairutil.SilentVibrationUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingRepairTask extends RepairTask {
    private static final String TAG = SettingRepairTask.class.getSimpleName();

    /**
     * Fallback when SmartModeStatus is read, so an absent key never matches LOW_POWER_MODE.
     */
    private static final int DEFAULT_VALUE = -1;

    private static final String EMPTY_STRING = "";

    /**
     * Global settings key that repairVerifyExternalApp writes with the requested prop value.
     */
    private static final String KEY_APP_CHECK_RISK = "app_check_risk";

    /**
     * Pause in milliseconds after Utils.setBatterySaveMode in repairScreenSleepTime, before the
     * timeout is written.
     */
    private static final int MILLISECOND = 1000;

    private static final int MINUTE_VALUE = 60;

    // 色温模式对应的RGB值
    private static final String TEMPERATURE_RGB_STRING_WARM = "1.0,0.9999696,0.93351686";

    /**
     * Cool triplet, written to color_temperature_rgb when repairColorTemperature derives state 3;
     * the default triplet covers every state other than 2 and 3.
     */
    private static final String TEMPERATURE_RGB_STRING_COLL = "0.9667356,0.9667736,1.0";

    private static final String TEMPERATURE_RGB_STRING_DEFAULT = "1.0,1.0,1.0";

    /**
     * Positions written to color_temperature_pos; each is always written together with the RGB
     * triplet of the same mode.
     */
    private static final String TEMP_WARM_POS_STRING = "140.0,220.0";

    private static final String TEMP_COLL_POS_STRING = "520.0,440.0";

    private static final String TEMP_DEFAULT_POS_STRING = "330.0,330.0";

    /**
     * States 0, 1 and 2 select the three sleep-time and font-size choices; any other state makes
     * those repairs return "false" without writing.
     */
    private static final int STATE_PROGRESS_LOW = 0;

    private static final int STATE_PROGRESS_MID = 1;

    private static final int STATE_PROGRESS_HIG = 2;

    /**
     * Font scales for states 0, 1 and 2; REPAIR_DEFAULT_SCALE is the separate value used for all
     * three animation scales.
     */
    private static final float REPAIR_FONT_LOW = 0.85f;

    private static final float REPAIR_FONT_MID = 1.0f;

    private static final float REPAIR_DEFAULT_SCALE = 1.0f;

    private static final float REPAIR_FONT_HIGH = 1.15f;

    /**
     * Screen timeouts in milliseconds: 15000, 30000 and 60000 for states 0, 1 and 2.
     */
    private static final int REPAIR_SLEEP_TIME_LOW = 1000 * 15;

    private static final int REPAIR_SLEEP_TIME_MID = 1000 * 30;

    private static final int REPAIR_SLEEP_TIME_HIGH = 1000 * 60;

    private static final int DEFAULT_MAP_SIZE = 16; // it is the initial capacity of HashMap

    /**
     * Value that marks the scheduled dark theme as off in custom_time_dark_theme_activated.
     */
    private static final int TIME_DARK_THEME_CLOSE = 0;

    // 游戏模式默认开启的模式
    private static final int GAME_BOOSTER_MODE_ON = 2;

    private static final String STRING_TRUE = "true";

    private static final String STRING_FALSE = "false";

    private static final String STRING_DEFAULT = "default";

    /**
     * Global key read on Android 9.0.0 and later; older versions read the ro.config property
     * instead, whose fallback "default" never matches "true".
     */
    private static final String STRING_HW_WIFI_ENABLE = "hw_wifipro_enable";

    private static final String STRING_CONFIG_HW_WIFI_ENABLE = "ro.config.hw_wifipro_enable";

    /**
     * LED support property; when it is unset, isSupportLed treats the device as supported.
     */
    private static final String HW_SUPPORT_LED = "ro.config.hw_support_led";

    /**
     * Boolean extra on the airplane mode broadcast, true when the requested prop value is 1.
     */
    private static final String AIRPLANE_MODE_STATE = "state";

    /**
     * isDisplaySingleHandKeyBoard needs this property to be true (default true) and the hide
     * property to be zero or less (default 0).
     */
    private static final String STRING_SUPPORT_SINGLE_MODE = "ro.feature.wms.singlemode";

    private static final String STRING_HIDE_SINGLE_HAND = "ro.config.hw_singlehand";

    private static final String DARK_THEME_CUSTOM_END_TIME = "dark_theme_custom_end_time";

    private static final String DARK_THEME_CUSTOM_START_TIME = "dark_theme_custom_start_time";

    /**
     * Global key read with default 1; any other stored value counts as forbidden.
     */
    private static final String MAGAZINE_UNLOCK_ENABLED = "magazine_unlock_enabled";

    private static final int STATE_CHILD_MODE_ON = 1;

    /**
     * SmartModeStatus value that makes repairScreenSleepTime deal with low power mode before it
     * writes.
     */
    private static final int LOW_POWER_MODE = 4;

    // 深色模式定时默认开始时间 22:00，结束时间 07:00
    private static final int DEFAULT_START_TIME = 22;

    private static final int DEFAULT_END_TIME = 7;

    /**
     * 22 × 3,600,000 = 79,200,000 ms, and the end time is 7 × 3,600,000 = 25,200,000 ms; both fit
     * in an int.
     */
    private static final int DEFAULT_START_TIME_MILLISECOND = 22 * 60 * 60 * 1000;

    private static final int DEFAULT_END_TIME_MILLISECOND = 7 * 60 * 60 * 1000;

    /**
     * Singleton that turns a repair id into the field name used to pick special-case handlers.
     */
    private final ParseRepairTask mParseRepairTask;

    /**
     * Result of the latest LED property read, overwritten on every isSupportLed call.
     */
    private boolean mIsHwSupportLed = false;

    /**
     * Builds the task and gives the inherited preprocessor a SuperSavePreProcessor over the same
     * data and context.
     */
    public SettingRepairTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mParseRepairTask = ParseRepairTask.getInstances();
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    /**
     * Dispatches on the type, and types 2 and 131 share the global handler. "true" is returned as
     * is and a plain "false" becomes a JSON fail result. Any other text, such as a JSON
     * unsupported result or the empty string from a null-context check, is returned unchanged. An
     * unknown type returns the initial empty string.
     */
    @Override
    protected String performRepairTaskResult() {
        String repair = "";
        final int typeOne = 1;
        final int typeTwo = 2;
        final int typeThree = 3;
        final int typeEight = 8;
        final int typeNine = 9;
        final int typeOneThirtyOne = 131;
        final int typeOneThirtySix = 136;
        final int typeOneThirtySeven = 137;
        switch (mData.getType()) {
            case typeTwo:
                repair = repairGlobalType();
                break;
            case typeOneThirtyOne:
                repair = repairGlobalType();
                break;
            case typeOne:
                repair = repairSecureType();
                break;
            case typeThree:
                repair = repairSystemType();
                break;
            case typeEight:
                repair = repairScreenSleepTime();
                break;
            case typeNine:
                repair = repairFontSize();
                break;
            case typeOneThirtySix:
                repair = repairSleepAlwaysNetConnectedMode();
                break;
            case typeOneThirtySeven:
                repair = repairVerifyExternalApp();
                break;
            default:
                Log.i(TAG, "default repair");
                break;
        }

        if (String.valueOf(true).equals(repair)) {
            return String.valueOf(true);
        } else if (String.valueOf(false).equals(repair)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        return repair;
    }

    /**
     * Sets the sleep always-connected mode and the matching Wi-Fi sleep policy
     *
     * @return the result of the repair work
     */
    private String repairSleepAlwaysNetConnectedMode() {
        // The System write happens before the value check, so a value other than 0 or 1 is still
        // stored while the method returns "false".
        boolean settingsResult = Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(),
            mData.getPropValue());

        boolean globalResult;
        boolean result = false;
        // 0 maps to WIFI_SLEEP_POLICY_NEVER and 1 to WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED;
        // success needs both the System and the Global write to succeed.
        if (mData.getPropValue() == 0) {
            globalResult = Settings.Global.putInt(mContext.getContentResolver(),
                Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        } else if (mData.getPropValue() == 1) {
            globalResult = Settings.Global.putInt(mContext.getContentResolver(),
                Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED);
        } else {
            Log.e(TAG, "power_saving_on value is not On or Off");
            return STRING_FALSE;
        }
        if (settingsResult && globalResult) {
            result = true;
        }
        return String.valueOf(result);
    }

    /**
     * Dark mode repair solution
     *
     * @return : String
     */
    private String repairDarkMode() {
        // A non-zero prop value turns night mode on. Zero turns it off and also resets the
        // schedule flag and its 22:00 and 07:00 bounds. Only the literal "false" from
        // repairDarkNightMode stops early, so any other text from that call leads on to these
        // steps and "true" is returned.
        String result = "true";
        if (STRING_FALSE.equals(repairDarkNightMode(mData.getPropValue() != 0))) {
            return STRING_FALSE;
        }
        if (mData.getPropValue() == 0) {
            Settings.Secure.putInt(mContext.getContentResolver(), "custom_time_dark_theme_activated",
                TIME_DARK_THEME_CLOSE);
            Settings.Secure.putInt(mContext.getContentResolver(), DARK_THEME_CUSTOM_START_TIME,
                DEFAULT_START_TIME_MILLISECOND);
            Settings.Secure.putInt(mContext.getContentResolver(), DARK_THEME_CUSTOM_END_TIME,
                DEFAULT_END_TIME_MILLISECOND);
        }
        return result;
    }

    /**
     * Returns a JSON unsupported result when Utils.getEmuiSdkInt() is below 21, and "false" when
     * the UI mode service is missing or of another type; otherwise it sets MODE_NIGHT_YES or
     * MODE_NIGHT_NO and returns "true".
     */
    private String repairDarkNightMode(boolean turnOn) {
        if (Utils.getEmuiSdkInt() < 21) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }

        int colorMode = UiModeManager.MODE_NIGHT_NO;
        if (turnOn) {
            colorMode = UiModeManager.MODE_NIGHT_YES;
        }

        Object obj = mContext.getSystemService(Context.UI_MODE_SERVICE);
        if (!NullUtil.isNull(obj) && obj instanceof UiModeManager) {
            ((UiModeManager) obj).setNightMode(colorMode);
            return String.valueOf(true);
        }
        return String.valueOf(false);
    }

    /**
     * Checks run in order and the first match returns: the two fingerprint props when
     * FingerprintManagerUtils.isSupportFingerprint() is true, the notification bar field when
     * magazine unlock is forbidden, then the game booster and strict mode handlers. Any other
     * field writes the prop value to Secure settings.
     */
    private String repairSecureType() {
        String result;
        boolean isFpRepair = "fp_take_photo".equals(mData.getDataProp()) || "fp_answer_call".equals(
            mData.getDataProp());

        if (isFpRepair && FingerprintManagerUtils.isSupportFingerprint()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(("unsupport"),
                ("199201000"));
        }

        // Unsupported when the magazine unlock is disabled
        if (mParseRepairTask.getFieldName(mData.getRepairId()).equalsIgnoreCase("REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH")
            && isMagazineUnlockForbidden(mContext)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(("unsupport"),
                ("147201000"));
        }

        if ("REPAIR_SETTING_GAMEACCELERATION_SWITCH".equalsIgnoreCase(
            mParseRepairTask.getFieldName(mData.getRepairId()))) {
            return repairOpenGameBooster(mContext);
        }

        if ("REPAIR_SETTING_STRICTMODE_SWITCH".equalsIgnoreCase(
            mParseRepairTask.getFieldName(mData.getRepairId()))) {
            return repairCloseStrictMode(mContext);
        }

        result = String.valueOf(
            Settings.Secure.putInt(mContext.getContentResolver(), mData.getDataProp(), mData.getPropValue()));
        return result;
    }

    /**
     * For the USB debugging field the result is unsupported when development settings read 0, when
     * manufacture mode is on, or when the requested state is 1; a missing development setting
     * reads -1 and passes. The animation field resets the scales, and every other field writes the
     * prop value to Global settings.
     */
    private String repairGlobalType() {
        // 厂家模式恢复开关的时，不支持操作
        if ("REPAIR_SETTING_USBDEBUG_SWITCH".equalsIgnoreCase(mParseRepairTask.getFieldName(mData.getRepairId()))) {
            if (Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                -1) == 0
                || DeviceInfoUtil.isManufactureMode()) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(("unsupport"),
                    ("199201000"));
            }
            if (mData.getState() == 1) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(("unsupport"),
                    ("199201000"));
            }
        }

        if ("REPAIR_SETTING_ANIMATIONSCALE_SWITCH".equalsIgnoreCase(
            mParseRepairTask.getFieldName(mData.getRepairId()))) {
            return repairResetAnimationScale(mContext);
        }
        Log.i(TAG, "repairGlobalType : data_drop : " + mData.getDataProp() + "prop_value : " + mData.getPropValue());
        boolean result = Settings.Global.putInt(mContext.getContentResolver(), mData.getDataProp(),
            mData.getPropValue());

        // 飞行模式除了修改Global中的dropValue，还需要通过发送飞行模式广播更改飞行模式变化
        if (isRepairAirplaneMode()) {
            // The returned result reflects only the Global write above, not this broadcast or the
            // vibration call below.
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra(AIRPLANE_MODE_STATE, mData.getPropValue() == 1);
            mContext.sendBroadcast(intent);
        }

        if (isRepairSilentVibration()) {
            boolean enable = mData.getPropValue() == 1;
            SilentVibrationUtil.enableVibrateWhenSilent(mContext, enable);
        }

        return String.valueOf(result);
    }

    /**
     * Field names are upper-cased with Locale.ENGLISH to match the map's upper-case keys, whatever
     * the device locale; names not in the map fall back to defaultRepair.
     */
    private String repairSystemType() {
        String systemRepairType = mParseRepairTask.getFieldName(mData.getRepairId()).toUpperCase(Locale.ENGLISH);
        Map<String, SettingRepair> settingRepairMap = getRepairSystemMap();
        String result;
        if (settingRepairMap.containsKey(systemRepairType)) {
            SettingRepair settingRepairInterface = settingRepairMap.get(systemRepairType);
            result = settingRepairInterface != null ? settingRepairInterface.doRepair() : String.valueOf(false);
        } else {
            result = defaultRepair();
        }
        return result;
    }

    /**
     * Writes through defaultRepair only when Utils.isSupportDisplayFeature(23) is true;
     * repairColorAdjust follows the same pattern with feature 11.
     */
    private String repairNatureTone() {
        return repair(Utils.isSupportDisplayFeature(23),
            "199207000");
    }

    private String repairColorAdjust() {
        return repair(Utils.isSupportDisplayFeature(11),
            "199207000");
    }

    /**
     * The stored state is the prop value plus one. Prop 1 gives state 2 and the warm triplet, and
     * prop 2 gives 3 and the cool one. 0 or any other value gives the default triplet but still
     * stores the shifted number, e.g. 4 for prop 3. Only the final putInt decides the result.
     */
    private String repairColorTemperature() {
        String tempColorString;
        String tempPosString;
        int state = mData.getPropValue() + 1;
        final int typeTwo = 2;
        final int typeThree = 3;
        switch (state) {
            case typeTwo:
                tempColorString = TEMPERATURE_RGB_STRING_WARM;
                tempPosString = TEMP_WARM_POS_STRING;
                break;
            case typeThree:
                tempColorString = TEMPERATURE_RGB_STRING_COLL;
                tempPosString = TEMP_COLL_POS_STRING;
                break;
            default:
                tempColorString = TEMPERATURE_RGB_STRING_DEFAULT;
                tempPosString = TEMP_DEFAULT_POS_STRING;
                break;
        }
        Settings.System.putString(mContext.getContentResolver(), "color_temperature_rgb", tempColorString);
        Settings.System.putString(mContext.getContentResolver(), "color_temperature_pos", tempPosString);
        return String.valueOf(Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(), state));
    }

    /**
     * When SmartModeStatus equals LOW_POWER_MODE, only a display action of 1 continues.
     * Utils.setBatterySaveMode runs, then the thread sleeps one second, and an interrupt is only
     * logged before the write. States 0, 1 and 2 then store 15, 30 or 60 seconds as a long.
     */
    private String repairScreenSleepTime() {
        int mode = Settings.System.getInt(mContext.getContentResolver(), "SmartModeStatus", DEFAULT_VALUE);
        boolean result;

        if (mode == LOW_POWER_MODE) {
            if (mData.getDisplayAction() != 1) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport",
                    "103202000");
            }
            // 关闭低电量模式
            Utils.setBatterySaveMode(mContext);
            try {
                Thread.sleep(MILLISECOND);
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException");
            }
        }

        switch (mData.getState()) {
            case STATE_PROGRESS_LOW:
                result = Settings.System.putLong(mContext.getContentResolver(), mData.getDataProp(),
                    REPAIR_SLEEP_TIME_LOW);
                break;
            case STATE_PROGRESS_MID:
                result = Settings.System.putLong(mContext.getContentResolver(), mData.getDataProp(),
                    REPAIR_SLEEP_TIME_MID);
                break;
            case STATE_PROGRESS_HIG:
                result = Settings.System.putLong(mContext.getContentResolver(), mData.getDataProp(),
                    REPAIR_SLEEP_TIME_HIGH);
                break;
            default:
                result = false;
                Log.i(TAG, "default state");
                break;
        }

        return String.valueOf(result);
    }

    /**
     * State 0, 1 or 2 stores 0.85, 1.0 or 1.15 as a float under the prop name; any other state
     * returns "false" without writing.
     */
    private String repairFontSize() {
        boolean result;
        switch (mData.getState()) {
            case STATE_PROGRESS_LOW:
                result = Settings.System.putFloat(mContext.getContentResolver(),
                    mData.getDataProp(), REPAIR_FONT_LOW);
                break;
            case STATE_PROGRESS_MID:
                result = Settings.System.putFloat(mContext.getContentResolver(),
                    mData.getDataProp(), REPAIR_FONT_MID);
                break;
            case STATE_PROGRESS_HIG:
                result = Settings.System.putFloat(mContext.getContentResolver(),
                    mData.getDataProp(), REPAIR_FONT_HIGH);
                break;
            default:
                result = false;
                Log.i(TAG, "default state");
                break;
        }
        return String.valueOf(result);
    }

    /**
     * Unsupported when CommonUtils.isHarmonyOs() is true or
     * CompareVersionUtil.isLowerVersion("10.0.0") holds; otherwise the prop value goes to
     * app_check_risk.
     */
    private String repairVerifyExternalApp() {
        String result;
        if ((CommonUtils.isHarmonyOs()) || CompareVersionUtil.isLowerVersion("10.0.0")) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        result = String.valueOf(Settings.Global.putInt(
            mContext.getContentResolver(), KEY_APP_CHECK_RISK, mData.getPropValue()));
        return result;
    }

    /**
     * Both predicates compare the current repair id's field name without regard to case, and
     * repairGlobalType calls them after its Global write.
     */
    private boolean isRepairAirplaneMode() {
        return "REPAIR_SETTING_AIRPLANE_MODE".equalsIgnoreCase(
            mParseRepairTask.getFieldName(mData.getRepairId()));
    }

    private boolean isRepairSilentVibration() {
        return "REPAIR_SETTING_VIBRATE_WHEN_SILENT_SWITCH".equalsIgnoreCase(
            mParseRepairTask.getFieldName(mData.getRepairId()));
    }

    // 单手键盘不在支持版本或手机，认为不支持
    private boolean isDisplaySingleHandKeyBoard() {
        // True only below 9.1.0, when the single-mode property is true and the hide property is
        // zero or less. From 9.1.0 on it always returns false, so repairSingleHandKeyboardSwitch
        // reports unsupported.
        if (!isLowerVersion()) {
            return false;
        }
        boolean supportSingleHandMode = SystemPropertiesEx.getBoolean(STRING_SUPPORT_SINGLE_MODE, true);
        boolean isHideSingleHand = SystemPropertiesEx.getInt(STRING_HIDE_SINGLE_HAND, 0) > 0;
        return !isHideSingleHand && supportSingleHandMode;
    }

    private boolean isLowerVersion() {
        String curVersion = CommonUtils.getAndroidVersion();
        int androidLowVersionReturn = -1;
        String sinceVersion = "9.1.0";
        // True only when compareVersion of the current Android version against 9.1.0 yields -1,
        // the same value isWifiProEnable treats as lower.
        return CompareVersionUtil.compareVersion(curVersion, sinceVersion) == androidLowVersionReturn;
    }

    private boolean isSupportLed() {
        mIsHwSupportLed = SystemPropertiesEx.getBoolean(HW_SUPPORT_LED, true);
        return mIsHwSupportLed;
    }

    /**
     * Description: 杂志锁屏是否被禁用
     *
     * @param context: 上下文参照
     * @return : boolean
     */
    public static boolean isMagazineUnlockForbidden(Context context) {
        // A null context counts as not forbidden, so repairSecureType goes on to the next checks.
        if (context == null) {
            return false;
        }
        // A missing key defaults to 1; a stored 0, for example, makes this return true.
        int state = Settings.Global.getInt(context.getContentResolver(), MAGAZINE_UNLOCK_ENABLED, 1);
        return state != 1;
    }

    /**
     * Description: 当前wifiPro功能是否支持
     *
     * @return boolean
     */
    private boolean isWifiProEnable() {
        // DRA平台不支持
        if (PlatformUtils.isDraPlatform()) {
            return false;
        }
        String settingsEnable;
        // On 9.0.0 and later (compareVersion not -1) the Global string is read, and a missing
        // value or anything other than "true", ignoring case, gives false.
        if (CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), "9.0.0") != -1) {
            settingsEnable = Settings.Global.getString(mContext.getContentResolver(), STRING_HW_WIFI_ENABLE);
        } else {
            settingsEnable = SystemPropertiesEx.get(STRING_CONFIG_HW_WIFI_ENABLE, STRING_DEFAULT);
        }
        return STRING_TRUE.equalsIgnoreCase(settingsEnable);
    }

    /**
     * Description: openGameBooster
     *
     * @param context : The application context
     * @return : String
     */
    private String repairOpenGameBooster(Context context) {
        // A null context returns the empty string, which performRepairTaskResult passes through
        // rather than turning it into a fail result.
        if (NullUtil.isNull(context)) {
            return EMPTY_STRING;
        }

        // Writes GAME_BOOSTER_MODE_ON whatever the requested prop value is.
        boolean booster = Settings.Secure.putInt(
            context.getContentResolver(), "game_power_save_mode", GAME_BOOSTER_MODE_ON);
        return String.valueOf(booster);
    }

    /**
     * Description: repairResetAnimationScale
     *
     * @param context : The application context
     * @return : String
     */
    private String repairResetAnimationScale(Context context) {

        if (NullUtil.isNull(context)) {
            return EMPTY_STRING;
        }

        // All three scales are written even if one write fails, and success needs all three.
        boolean winResult = Settings.Global.putFloat(
            context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE, REPAIR_DEFAULT_SCALE);
        boolean tranResult = Settings.Global.putFloat(
            context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, REPAIR_DEFAULT_SCALE);
        boolean durResult = Settings.Global.putFloat(
            context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, REPAIR_DEFAULT_SCALE);
        Log.i(TAG, "winResult : " + winResult + "tranResult : " + tranResult + "durResult : " + durResult);
        return String.valueOf(winResult && tranResult && durResult);
    }

    private String repairCloseStrictMode(Context context) {
        if (NullUtil.isNull(context)) {
            return EMPTY_STRING;
        }

        boolean strictState = false;
        // Sets the visual strict mode property to false and reads it back; the result is "true"
        // when the read-back is false. If the read throws NoClassDefFoundError or
        // NoSuchMethodError, strictState stays false and "true" is returned.
        SystemPropertiesEx.set("persist.sys.strictmode.visual", "false");
        try {
            strictState = SystemPropertiesEx.getBoolean("persist.sys.strictmode.visual", false);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get drop error.");
        }
        Log.i(TAG, "strictState : " + strictState);
        return String.valueOf(!strictState);
    }

    /**
     * Turns night mode off without checking that call's result, then resets the schedule flag and
     * default bounds. Success is judged afterwards by JankUtil.isOpenTimeDarkTheme reporting the
     * schedule as closed.
     */
    private String closeTimeDarkTheme() {
        repairDarkNightMode(false);
        Settings.Secure.putInt(mContext.getContentResolver(), "custom_time_dark_theme_activated",
            TIME_DARK_THEME_CLOSE);
        Settings.Secure.putInt(mContext.getContentResolver(), DARK_THEME_CUSTOM_START_TIME,
            DEFAULT_START_TIME_MILLISECOND);
        Settings.Secure.putInt(mContext.getContentResolver(), DARK_THEME_CUSTOM_END_TIME,
            DEFAULT_END_TIME_MILLISECOND);
        boolean isOpen = JankUtil.isOpenTimeDarkTheme(mContext);
        return String.valueOf(!isOpen);
    }

    private String defaultRepair() {
        // The eye mode field ignores the prop value and writes 0 to both eyes_protection_mode and
        // eye_comfort_schedule_switch, succeeding only if both writes do; other props store the
        // prop value under their own name.
        if ("eye_mode_switch".equals(mData.getDataProp())) {
            boolean brightnessResult = Settings.System.putInt(
                mContext.getContentResolver(), "eyes_protection_mode", 0);
            boolean colorResult = Settings.System.putInt(
                mContext.getContentResolver(), "eye_comfort_schedule_switch", 0);
            return String.valueOf(brightnessResult && colorResult);
        }

        return String.valueOf(Settings.System.putInt(mContext.getContentResolver(), mData.getDataProp(),
            mData.getPropValue()));
    }

    /**
     * Shared gate for the system handlers: a false support flag returns a JSON unsupported result
     * with the given code, else defaultRepair runs.
     */
    private String repair(boolean isSuport, String errorCode) {
        return (isSuport) ? defaultRepair()
            : RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
            "unsupport", errorCode);
    }

    private String repairDisplayTrafficSwitch() {
        // Checked in order: CountryUtils.isGlobal() gives one unsupported code, a Wi-Fi-only
        // tablet gives another, otherwise defaultRepair runs.
        if (CountryUtils.isGlobal()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199204000");
        } else if (DetectUtil.isWifiOnlyTablet(mContext)) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport", "199207000");
        }
        return defaultRepair();
    }

    private String repairSingleHandKeyboardSwitch() {
        return repair(isDisplaySingleHandKeyBoard(), "199201000");
    }

    private String repairNoteBarLightSwitch() {
        return repair(isSupportLed(), "199207000");
    }

    private String repairWifiPro() {
        // Support needs both the Wi-Fi Pro check and Utils.isOwnerUser().
        boolean isSupport = isWifiProEnable() && Utils.isOwnerUser();
        return repair(isSupport, "199207000");
    }

    private String repairGloveModeSwitch() {
        return repair(DeviceInfoUtil.isSupportGloveMode(), "199207000");
    }

    private String repairDisplayCarrierNameSwitch() {
        // Unsupported on Wi-Fi-only tablets.
        return repair(!DetectUtil.isWifiOnlyTablet(mContext), "199207000");
    }

    /**
     * A new map is built on every call. Its keys are upper case to match repairSystemType's
     * upper-cased field name, and each value is a method reference bound to this task.
     */
    private Map<String, SettingRepair> getRepairSystemMap() {
        Map<String, SettingRepair> systemRepairSettingMap =
            new HashMap<String, SettingRepair>(DEFAULT_MAP_SIZE);
        systemRepairSettingMap.put("REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH",
            this::repairDisplayTrafficSwitch);
        systemRepairSettingMap.put("REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH",
            this::repairSingleHandKeyboardSwitch);
        systemRepairSettingMap.put("REPAIR_SETTING_NOTEBARLIGHT_SWITCH",
            this::repairNoteBarLightSwitch);
        systemRepairSettingMap.put("REPAIR_SETTING_WLAN_AND_SWITCH", this::repairWifiPro);
        systemRepairSettingMap.put("REPAIR_SETTING_UI_MODE_NIGHT_SWITCH", this::repairDarkMode);
        systemRepairSettingMap.put("REPAIR_SETTING_COLOR_TEMPERATURE_MODE",
            this::repairColorTemperature);
        systemRepairSettingMap.put("REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH",
            this::repairNatureTone);
        systemRepairSettingMap.put("REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH",
            this::repairColorAdjust);
        systemRepairSettingMap.put("REPAIR_SETTING_DARKSCHEDULED_SWITCH",
            this::closeTimeDarkTheme);
        systemRepairSettingMap.put("REPAIR_SETTING_GLOVE_MODE_SWITCH", this::repairGloveModeSwitch);
        systemRepairSettingMap.put("REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH",
            this::repairDisplayCarrierNameSwitch);
        return systemRepairSettingMap;
    }

    /**
     * Single-method interface that lets the map hold method references returning the same result
     * strings as the other handlers.
     */
    private interface SettingRepair {
        String doRepair();
    }
}
