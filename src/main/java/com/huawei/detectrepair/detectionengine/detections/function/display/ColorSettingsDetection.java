/*
 * Checks a fixed set of display and color settings from Settings.System and Settings.Secure and
 * writes each non-default one to a DetectResultSaver as a fault advice. Unless the run is a side
 * check, it also adds a repair entry that names the repair item. startCheck stores the detection
 * flag, derives the side-check state and then runs the checks in a fixed order.
 * checkEyeComfortMode must run before checkEyeScheduleMode because it sets mIsSaveEyeMode, which
 * the schedule check reads. The detection flag also decides whether the color temperature and
 * daltonizer checks run and which eye repair items are used.
 */
package com.huawei.detectrepair.detectionengine.detections.function.display;

import android.app.UiModeManager;
import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * check Color Settings
 *
 */
public class ColorSettingsDetection {
    /**
     * Repair item names passed as the third argument of addFaultRepairResult; the PROP_ constants
     * between them are the settings keys each check reads.
     */
    public static final String REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH =
        "REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH";
    public static final String PROP_COLOR_MODE_MODE = "color_mode_switch";
    public static final String REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH =
        "REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH";
    public static final String PROP_NATURAL_TONE_DISPLAY = "hw_natural_tone_display_switch";
    public static final String REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH =
        "REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH";
    public static final String PROP_EYES_COMFORT_SCHEDULE = "eye_comfort_schedule_switch";
    public static final String REPAIR_SETTING_EYES_PROTECTION_MODE_SWITCH =
        "REPAIR_SETTING_EYES_PEOTECTION_MODE_SWITCH";
    public static final String REPAIR_SETTING_UI_MODE_NIGHT_SWITCH =
        "REPAIR_SETTING_UI_MODE_NIGHT_SWITCH";
    public static final String REPAIR_SETTING_EYE_MODE_SWITCH = "REPAIR_SETTING_EYE_MODE_SWITCH";
    public static final String REPAIR_SETTING_COLOR_TEMPERATURE_MODE =
        "REPAIR_SETTING_COLOR_TEMPERATURE_MODE";
    public static final String PROP_COLOR_TEMPERATURE_MODE = "color_temperature_mode";
    public static final String PROP_EYES_PROTECTION = "eyes_protection_mode";
    public static final String REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH =
        "REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH";
    public static final String PROP_ACCESSIBILITY_DISPLAY_DALTONIZER_ENABLED =
        "accessibility_display_daltonizer_enabled";
    public static final String REPAIR_SETTING_ACCESSIBLE_DISPLAY_INVERSION_ENABLE_SWITCH =
        "REPAIR_SETTING_ACCESSIBILE_DISPLAY_INVERSION_ENABLE_SWITCH";
    public static final String PROP_ACCESSIBILITY_DISPLAY_INVERSION_ENABLED =
        "accessibility_display_inversion_enabled";
    public static final String SETTINGS_ITEM_COLOR_TEMPERATURE_RGB = "color_temperature_rgb";
    public static final String SETTINGS_ITEM_COLOR_TEMPERATURE_POS = "color_temperature_pos";
    public static final String EYES_MODE = "eye_mode_switch";

    /**
     * Values of the color_temperature_mode setting; SETTING_STATE_USER_DEFAULT equals
     * SETTINGS_ITEM_STATE_ON (both 1), so checkColorTemperature filters out the default before its
     * switch is reached.
     */
    public static final int SETTING_STATE_USER_SELECT = 0;
    public static final int SETTING_STATE_USER_DEFAULT = 1;
    public static final int SETTING_STATE_COLOR_TEMP_WARM = 2;
    public static final int SETTING_STATE_COLOR_TEMP_COLL = 3;
    /**
     * Feature ids passed to Utils.isSupportDisplayFeature; checkColorMode and
     * checkColorNaturalDisplay report nothing when their feature is unsupported.
     */
    public static final int FEATURE_COLOR_MODE = 11;
    public static final int FEATURE_NATURAL_COLOR = 23;
    /**
     * Default returned by Settings getInt when a key is absent, so a missing setting is treated as
     * unknown and never reported.
     */
    private static final int SETTINGS_ITEM_STATE_UNKNOWN = -1;
    private static final int SETTINGS_ITEM_STATE_ON = 1;
    private static final String TAG = "ColorSettingsDetection";

    /**
     * Fault id and advice id pairs; each check passes the fault id to both addFaultAdvice and
     * addFaultRepairResult so the two records match.
     */
    private static final String COLOR_TEMP_COLL_FAULT_ID = "842002020";
    private static final String COLOR_TEMP_COLL_FAULT_ID_ADV_ID = "542002020";
    private static final String COLOR_TEMP_WARM_FAULT_ID = "842002019";
    private static final String COLOR_TEMP_WARM_ADV_ID = "542002019";
    private static final String COLOR_TEMP_USER_SELECT_FAULT_ID = "842002021";
    private static final String COLOR_TEMP_USER_SELECT_ADV_ID = "542002021";
    private static final String NATURAL_TONE_DISPLAY_OPEN_FAULT_ID = "842002017";
    private static final String NATURAL_TONE_DISPLAY_OPEN_ADV_ID = "542002017";
    private static final String COLOR_MODE_NOT_DEFAULT_FAULT_ID = "842002018";
    private static final String COLOR_MODE_NOT_DEFAULT_ADV_ID = "542002018";
    private static final String EYE_CONFORT_ENABLED_FAULT_ID = "842002022";
    private static final String EYE_CONFORT_ENABLED_ADV_ID = "542002022";
    private static final String EYE_CONFORT_SEHEDULE_FAULT_ID = "842002023";
    private static final String EYE_CONFORT_SEHEDULE_ADV_ID = "542002023";
    private static final String DISPLAY_DALTONIZER_ENABLED_FAULT_ID = "842002024";
    private static final String DISPLAY_DALTONIZER_ENABLED_ADV_ID = "542002024";
    private static final String DISPLAY_INVERSION_ENABLED_FAULT_ID = "842002025";
    private static final String DISPLAY_INVERSION_ENABLED_ADV_ID = "542002025";
    private static final String NIGHT_MODE_ENABLED_FAULT_ID = "842002026";
    private static final String NIGHT_MODE_ENABLED_ADV_ID = "542002026";

    /**
     * Kept from startCheck so the eye checks can choose their repair item and decide whether to
     * skip a report.
     */
    private int mDetectFlag;
    /**
     * True only for flag 2; it suppresses every repair entry and the final test item update.
     */
    private boolean isSideCheck = false;
    /**
     * Set by checkEyeComfortMode when eye protection is reported, and read later by
     * checkEyeScheduleMode.
     */
    private boolean mIsSaveEyeMode = false;

    /**
     * Start the display and color detection.
     *
     * @param context    context
     * @param detectFlag detection mode, 2 means side check
     * @param packageName test item package name
     * @return always 0
     */
    public int startCheck(Context context, int detectFlag, String packageName) {
        // The flag is stored before the null check, so a null context still updates mDetectFlag
        // but records no result.
        mDetectFlag = detectFlag;
        // With a null context the method returns 0 without creating a saver or touching any
        // result.
        if (NullUtil.isNull(context)) {
            Log.e(TAG, "context == null");
            return 0;
        }
        // The saver is chosen by the same flag, and every check below writes into this one
        // instance.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory
            .getDetectResultSaver(detectFlag);
        isSideCheck = (detectFlag == 2);

        // Order matters only for the eye checks, whose shared flag is set by the comfort check and
        // read by the schedule check.
        checkColorNaturalDisplay(context, packageName, detectResultSaver);
        checkColorMode(context, packageName, detectResultSaver);
        checkNightMode(context, packageName, detectResultSaver);

        // With flag 0 and eyes_protection_mode set to 1, the temperature check is skipped; with
        // any nonzero flag it always runs.
        if (needCheckColorTemperature(context, detectFlag)) {
            checkColorTemperature(context, packageName, detectResultSaver);
        }

        checkEyeComfortMode(context, packageName, detectResultSaver);
        checkEyeScheduleMode(context, packageName, detectResultSaver);

        // The daltonizer setting is checked only for a nonzero flag, so with flag 0 it is never
        // reported.
        if (detectFlag != 0) {
            checkDisplayDaltonizer(context, packageName, detectResultSaver);
        }
        checkDisplayInversion(context, packageName, detectResultSaver);

        // The item result is set to 0 only outside side checks, after all faults have been added.
        if (!isSideCheck) {
            detectResultSaver.updateResultOfTestItem(packageName, 0);
        }
        return 0;
    }

    /**
     * Returns true for any nonzero flag, and for flag 0 only when neither eye setting equals 1.
     */
    private boolean needCheckColorTemperature(Context context, int detectFlag) {
        return detectFlag != 0 || !isOpenEyeMode(context);
    }

    /**
     * Reads both eye settings and reports true if either equals 1; a missing key gives -1 and
     * counts as off.
     */
    private boolean isOpenEyeMode(Context context) {
        int isEyesProtectionModeOn =
            Settings.System.getInt(context.getContentResolver(), PROP_EYES_PROTECTION,
                SETTINGS_ITEM_STATE_UNKNOWN);
        int isEyesConfortSchedulingOn =
            Settings.System.getInt(context.getContentResolver(), PROP_EYES_COMFORT_SCHEDULE,
                SETTINGS_ITEM_STATE_UNKNOWN);
        if (isSettingOn(isEyesProtectionModeOn)) {
            return true;
        }
        if (isSettingOn(isEyesConfortSchedulingOn)) {
            return true;
        }
        return false;
    }

    /**
     * Works the reverse way from the other checks: a supported feature with color_mode_switch
     * present but not 1 (for example 0) is reported, while 1 or a missing key is not.
     */
    private void checkColorMode(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop = Settings.System.getInt(context.getContentResolver(), PROP_COLOR_MODE_MODE,
            SETTINGS_ITEM_STATE_UNKNOWN);
        if (Utils.isSupportDisplayFeature(FEATURE_COLOR_MODE)
            && prop != SETTINGS_ITEM_STATE_UNKNOWN
            && !isSettingOn(prop)) {
            detectResultSaver.addFaultAdvice(packageName, COLOR_MODE_NOT_DEFAULT_FAULT_ID,
                COLOR_MODE_NOT_DEFAULT_ADV_ID, 3);
            if (!isSideCheck) {
                detectResultSaver.addFaultRepairResult(packageName, COLOR_MODE_NOT_DEFAULT_FAULT_ID,
                    REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH, "",
                    3);
            }
        }
    }

    /**
     * Reports when the natural tone feature is supported and its setting equals 1; unsupported,
     * missing or any other value only logs.
     */
    private void checkColorNaturalDisplay(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop = Settings.System.getInt(context.getContentResolver(), PROP_NATURAL_TONE_DISPLAY,
            SETTINGS_ITEM_STATE_UNKNOWN);
        if (Utils.isSupportDisplayFeature(FEATURE_NATURAL_COLOR)
            && prop != SETTINGS_ITEM_STATE_UNKNOWN
            && isSettingOn(prop)) {
            detectResultSaver
                .addFaultAdvice(packageName, NATURAL_TONE_DISPLAY_OPEN_FAULT_ID,
                    NATURAL_TONE_DISPLAY_OPEN_ADV_ID,
                    3);
            if (!isSideCheck) {
                detectResultSaver.addFaultRepairResult(packageName,
                    NATURAL_TONE_DISPLAY_OPEN_FAULT_ID,
                    REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH,
                    "", 3);
            }
        } else {
            Log.e(TAG, "checkColorNaturalDisplay is off");
        }
    }

    /**
     * Values -1 and 1 are skipped; 0, 2 and 3 each add their own fault but share one repair item,
     * and any other value, such as 4, is only logged.
     */
    private void checkColorTemperature(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop =
            Settings.System.getInt(context.getContentResolver(), PROP_COLOR_TEMPERATURE_MODE,
                SETTINGS_ITEM_STATE_UNKNOWN);
        if (prop != SETTINGS_ITEM_STATE_UNKNOWN && !isSettingOn(prop)) {
            switch (prop) {
                case SETTING_STATE_USER_SELECT:
                    detectResultSaver.addFaultAdvice(packageName,
                        COLOR_TEMP_USER_SELECT_FAULT_ID,
                        COLOR_TEMP_USER_SELECT_ADV_ID,
                        3);
                    if (!isSideCheck) {
                        detectResultSaver.addFaultRepairResult(packageName,
                            COLOR_TEMP_USER_SELECT_FAULT_ID,
                            REPAIR_SETTING_COLOR_TEMPERATURE_MODE, "",
                            3);
                    }
                    break;
                case SETTING_STATE_COLOR_TEMP_WARM:
                    detectResultSaver.addFaultAdvice(packageName, COLOR_TEMP_WARM_FAULT_ID,
                        COLOR_TEMP_WARM_ADV_ID, 3);
                    if (!isSideCheck) {
                        detectResultSaver.addFaultRepairResult(packageName,
                            COLOR_TEMP_WARM_FAULT_ID,
                            REPAIR_SETTING_COLOR_TEMPERATURE_MODE, "",
                            3);
                    }
                    break;
                case SETTING_STATE_COLOR_TEMP_COLL:
                    detectResultSaver.addFaultAdvice(packageName, COLOR_TEMP_COLL_FAULT_ID,
                        COLOR_TEMP_COLL_FAULT_ID_ADV_ID,
                        3);
                    if (!isSideCheck) {
                        detectResultSaver.addFaultRepairResult(packageName,
                            COLOR_TEMP_COLL_FAULT_ID,
                            REPAIR_SETTING_COLOR_TEMPERATURE_MODE, "",
                            3);
                    }
                    break;
                default:
                    Log.e(TAG, "unknown color temperature :" + prop);
                    break;
            }
        } else {
            Log.e(TAG, "checkColorTemperature is off");
        }
    }

    /**
     * Reports unless the UI mode is night-off (UiModeManager MODE_NIGHT_NO is 1), so auto and yes
     * are both reported, as is an enabled timed dark theme; it needs EMUI SDK 20 or higher.
     */
    private void checkNightMode(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        // safeTypeConvert yields an empty Optional when the service is not a UiModeManager, which
        // becomes null here and sends control to the log branch.
        UiModeManager uiModeManager = Utils
            .safeTypeConvert(context.getSystemService(Context.UI_MODE_SERVICE), UiModeManager.class)
            .orElse(null);
        if (Utils.getEmuiSdkInt() >= 20 && uiModeManager != null) {
            if (uiModeManager.getNightMode() != 1 || JankUtil.isOpenTimeDarkTheme(context)) {
                detectResultSaver.addFaultAdvice(packageName, NIGHT_MODE_ENABLED_FAULT_ID,
                    NIGHT_MODE_ENABLED_ADV_ID,
                    3);
                if (!isSideCheck) {
                    detectResultSaver.addFaultRepairResult(packageName, NIGHT_MODE_ENABLED_FAULT_ID,
                        REPAIR_SETTING_UI_MODE_NIGHT_SWITCH,
                        "", 3);
                }
            }
        } else {
            Log.e(TAG, "checkNightMode is off");
        }
    }

    /**
     * Reports eyes_protection_mode equal to 1 and sets mIsSaveEyeMode; the repair item is the eye
     * protection switch for a nonzero flag and the shared eye mode switch for flag 0.
     */
    private void checkEyeComfortMode(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop = Settings.System.getInt(context.getContentResolver(), PROP_EYES_PROTECTION,
            SETTINGS_ITEM_STATE_UNKNOWN);
        if (prop != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(prop)) {
            detectResultSaver.addFaultAdvice(packageName, EYE_CONFORT_ENABLED_FAULT_ID,
                EYE_CONFORT_ENABLED_ADV_ID,
                3);
            mIsSaveEyeMode = true;
            if (!isSideCheck) {
                String item =
                    mDetectFlag != 0
                        ? REPAIR_SETTING_EYES_PROTECTION_MODE_SWITCH
                        : REPAIR_SETTING_EYE_MODE_SWITCH;
                detectResultSaver.addFaultRepairResult(packageName,
                    EYE_CONFORT_ENABLED_FAULT_ID, item, "",
                    3);
            }
        } else {
            Log.e(TAG, "checkEyeComfortMode is off");
        }
    }

    /**
     * Reports eye_comfort_schedule_switch equal to 1, with the repair item chosen by the flag in
     * the same way as the comfort check.
     */
    private void checkEyeScheduleMode(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop =
            Settings.System.getInt(context.getContentResolver(), PROP_EYES_COMFORT_SCHEDULE,
                SETTINGS_ITEM_STATE_UNKNOWN);
        if (prop != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(prop)) {
            // With flag 0 both eye checks would use REPAIR_SETTING_EYE_MODE_SWITCH, so once the
            // comfort check has reported, the schedule fault is not added as well.
            if (mIsSaveEyeMode && (mDetectFlag == 0)) {
                return;
            } else {
                detectResultSaver.addFaultAdvice(packageName, EYE_CONFORT_SEHEDULE_FAULT_ID,
                    EYE_CONFORT_SEHEDULE_ADV_ID,
                    3);
                if (!isSideCheck) {
                    String item =
                        mDetectFlag
                            != 0 ? REPAIR_SETTING_EYE_COMFORT_SCHEDULE_SWITCH
                            : REPAIR_SETTING_EYE_MODE_SWITCH;
                    detectResultSaver.addFaultRepairResult(packageName,
                        EYE_CONFORT_SEHEDULE_FAULT_ID, item, "",
                        3);
                }
            }
        } else {
            Log.e(TAG, "checkEyeScheduleMode is off");
        }
    }

    /**
     * Reads the inversion flag from Settings.Secure, not Settings.System, and reports it only when
     * it equals 1.
     */
    private void checkDisplayInversion(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop = Settings.Secure
            .getInt(context.getContentResolver(), PROP_ACCESSIBILITY_DISPLAY_INVERSION_ENABLED,
                SETTINGS_ITEM_STATE_UNKNOWN);
        if (prop != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(prop)) {
            detectResultSaver.addFaultAdvice(packageName, DISPLAY_INVERSION_ENABLED_FAULT_ID,
                DISPLAY_INVERSION_ENABLED_ADV_ID,
                3);
            if (!isSideCheck) {
                detectResultSaver.addFaultRepairResult(packageName, DISPLAY_INVERSION_ENABLED_FAULT_ID,
                    REPAIR_SETTING_ACCESSIBLE_DISPLAY_INVERSION_ENABLE_SWITCH,
                    "", 3);
            }
        } else {
            Log.e(TAG, "checkDisplayInversion is off");
        }
    }

    /**
     * Like the inversion check, it reads Settings.Secure and reports only the value 1; startCheck
     * calls it only for a nonzero flag.
     */
    private void checkDisplayDaltonizer(Context context, String packageName,
        DetectResultSaver detectResultSaver) {
        int prop = Settings.Secure
            .getInt(context.getContentResolver(), PROP_ACCESSIBILITY_DISPLAY_DALTONIZER_ENABLED,
                SETTINGS_ITEM_STATE_UNKNOWN);
        if (prop != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(prop)) {
            detectResultSaver.addFaultAdvice(packageName, DISPLAY_DALTONIZER_ENABLED_FAULT_ID,
                DISPLAY_DALTONIZER_ENABLED_ADV_ID,
                3);
            if (!isSideCheck) {
                detectResultSaver.addFaultRepairResult(packageName, DISPLAY_DALTONIZER_ENABLED_FAULT_ID,
                    REPAIR_SETTING_ACCESSIBILE_DISPLAY_DALTONIER_ENABLE_SWITCH,
                    "", 3);
            }
        } else {
            Log.e(TAG, "checkDisplayDaltonizer is off");
        }
    }

    /**
     * Only exactly 1 counts as on; 0, 2, 3 and -1 all return false, which is why
     * checkColorTemperature can still switch on them.
     */
    private boolean isSettingOn(int prop) {
        return prop == SETTINGS_ITEM_STATE_ON;
    }
}
