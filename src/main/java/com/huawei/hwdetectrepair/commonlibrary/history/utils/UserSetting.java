package com.huawei.hwdetectrepair.commonlibrary.history.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Reads power, Wi-Fi, modem log and face unlock settings. Each check returns false when context is
 * null or the setting is unavailable.
 */
public class UserSetting {
    private static final String TAG = "UserSetting";

    /**
     * set wifi always connect.
     */
    public static final int WIFI_CONNECT_OFTEN_ON = 2;

    /**
     * set super power save on.
     */
    public static final int POWER_SAVE_SUPER_ON = 4;

    /**
     * set power save on.
     */
    public static final int POWER_SAVE_ON = 1;

    /**
     * modem log on.
     */
    public static final String MODEM_LOG_ON = "1";

    private static final String KEY_LOG_MODEM = "persist.sys.logsystem.modem";

    private static final String PROP_SUPER_POWER_SAVE = "sys.super_power_save";

    /**
     * Settings key holding the power save mode status.
     */
    private static final String SMART_MODE_STATUS = "SmartModeStatus";

    private static final String KEY_SMART_POWER = "persist.sys.smart_power";

    private static final String POWER_SAVING_ON = "power_saving_on";

    private static final String PROP_FACE_RECOGNITION = "ro.config.face_recognition";

    private static final String FACE_KEYGUARD_WITH_LOCK = "face_bind_with_lock";

    private static final String STRING_UNKNOWN = "unknown";

    private static final int SWITCH_ON = 1;

    private static final int SAVE_MODE = 4;

    private static final int SWITCH_POWER_SAVING_ON = 0;

    private static final int SUPER_POWER_SAVE_ON = 0;

    /**
     * Face recognition response state
     */
    private static final int FACE_RECOGNITION_STATE_TRUE = 1;

    private static final int FACE_RECOGNITION_STATE_FALSE = 0;

    private UserSetting() {
    }

    /**
     * whether the PowerSaveMode be enable.
     *
     * @param context context
     * @return boolean {@code true} if PowerSaveMode is open {@code false} otherwise
     */
    public static boolean isEnableSaveModel(Context context) {
        if (context == null) {
            Log.e("UserSetting", "isEnableSaveModel : context is null !");
            return false;
        }

        // Reads SmartModeStatus for user 0 with default 1. Only the value 4 counts as power-save,
        // so an unset key means off.
        return SettingsEx.System.getIntForUser(context.getContentResolver(), SMART_MODE_STATUS, 1, 0)
                == SAVE_MODE;
    }

    /**
     * whether the SuperPowerSaveMod on.
     *
     * @return boolean {@code true} if SuperPowerSaveMod is open {@code false} otherwise
     */
    public static boolean isSuperPowerSaveMode() {
        // An absent property counts as off.
        return SystemPropertiesEx.getBoolean(PROP_SUPER_POWER_SAVE, false);
    }

    /**
     * is WifiConnectOften on in the setting.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isWifiConnectOften(Context context) {
        if (context == null) {
            return false;
        }
        // SDK 27 and below read the global sleep policy, whose default of 2 treats a missing key
        // as always connected. Newer versions read power_saving_on, where the default 0 is also
        // treated as on.
        if (Build.VERSION.SDK_INT <= 27) {
            int wifiPolicy = Settings.Global.getInt(
                    context.getContentResolver(), "wifi_sleep_policy", WIFI_CONNECT_OFTEN_ON);
            return wifiPolicy == WIFI_CONNECT_OFTEN_ON;
        } else {
            int wifiPolicy = Settings.System.getInt(
                    context.getContentResolver(), POWER_SAVING_ON, SWITCH_POWER_SAVING_ON);
            return wifiPolicy == SWITCH_POWER_SAVING_ON;
        }
    }

    /**
     * whether the modem log is open.
     *
     * @return boolean
     */
    public static boolean isModemLogOpen() {
        String logOpen = SystemPropertiesEx.get(KEY_LOG_MODEM, STRING_UNKNOWN);
        // True only for exactly "1". The "unknown" default and any other value give false.
        return logOpen != null && MODEM_LOG_ON.equals(logOpen);
    }

    /**
     * is face recognition open
     *
     * @param context context
     * @return boolean
     */
    public static boolean isFaceRecognitionOn(Context context) {
        if (context == null) {
            return false;
        }
        boolean support = false;
        try {
            // If the property call is unavailable, face recognition is treated as unsupported.
            support = SystemPropertiesEx.getBoolean(PROP_FACE_RECOGNITION, false);
        } catch (NoClassDefFoundError | NoSuchMethodError failedTo) {
            Log.e("UserSetting", "get PROP_FACE_RECOGNITION error.");
        }
        if (!support) {
            return false;
        }
        int enable = Settings.Secure.getInt(context.getContentResolver(),
                FACE_KEYGUARD_WITH_LOCK, FACE_RECOGNITION_STATE_FALSE);
        // Counts only when face unlock is bound to the lock screen with a value of 1; a missing
        // key reads 0.
        return enable == FACE_RECOGNITION_STATE_TRUE;
    }
}
