/*
 * Reads and changes device settings: Settings.Secure, System and Global keys, switches kept by a
 * smart-network content provider, an AOD system property, the UI night mode and battery capacity.
 * Each setter writes one fixed value, such as off, smart refresh or night mode, and takes no value
 * from the caller. Getters report failure with sentinel values, mostly -1, instead of throwing.
 * Only the screen-frequency and wakeup methods check for a null context; the rest expect a
 * non-null one.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

public class SettingsUtils {

    private static final String TAG = "SettingsUtils";

    /**
     * Read as an int system property; any value above 0 counts as hardware support for AOD.
     */
    private static final String SUPPORT_AOD = "ro.config.support_aod";

    /**
     * The "emcom" authorities serve newer SDK levels and the two *_OLD authorities older ones, as
     * chosen by the two URI helpers below.
     */
    private static final Uri TOTAL_SETTINGS_CONTENT_URI =
        Uri.parse("content://com.huawei.systemserver.emcom.networkengine.SmartNetworkProvider/total_settings");

    /**
     * Selection used by setSwitch, bound to ENABLE_CODE so only app rows whose support_status is 1
     * change.
     */
    private static final String SUPPORT_STATUS = "support_status=?";

    private static final Uri APP_SETTINGS_CONTENT_URI =
        Uri.parse("content://com.huawei.systemserver.emcom.networkengine.SmartNetworkProvider/apps_settings");

    private static final Uri TOTAL_SETTINGS_CONTENT_URI_OLD =
        Uri.parse("content://com.huawei.systemserver.networkengine.SmartNetworkProvider/total_settings");

    private static final Uri APP_SETTINGS_CONTENT_URI_OLD =
        Uri.parse("content://com.huawei.systemserver.networkengine.SmartNetworkProvider/apps_settings");

    private static final String TOTAL_SWITCH = "total_switch";

    private static final String AOD_DISPLAY_MODE = "aod_display_mode";

    private static final String AOD_SWITCH = "aod_switch";

    private static final String AOD_SCHEDULED_SWITCH = "aod_scheduled_switch";

    private static final String GLOVE_FILE_NODE = "glove_file_node";

    private static final String WAKEUP = "wakeup_when_receive_notification";

    private static final String KEY_NAME = "name";

    private static final String KEY_VALUE = "value";

    private static final String UPDATE_ALL = "update_all";

    private static final String LOW_POWER_SWITCH_OF_5_G = "low_power_switch_of_5g";

    private static final String TRUE_STRING = "true";

    private static final String HW_SCREEN_FREQ = "hw_screen_freq";

    /**
     * Value written by setHwScreenFreq; getHwScreenFreq returns 0 when the key was never set.
     */
    private static final int SCREEN_FREQ_SMART = 2;

    private static final int ENABLE_CODE = 1;

    /**
     * Shared 0 meaning "off": written by the AOD, glove and smart-network setters and returned by
     * isLowPower5gEnabled for false.
     */
    private static final int AOD_SETTINGS_CLOSED = 0;

    /**
     * Default for unset AOD secure keys, kept apart from both 0 and 1 so an unset switch never
     * reads as enabled.
     */
    private static final int AOD_SETTINGS_USER_UNSET = -2;

    private static final int ERROR_CODE = -1;

    private SettingsUtils() {}

    /**
     * Returns -1 for a null context, otherwise the stored value or 0 if absent.
     */
    public static int getHwScreenFreq(Context context) {
        if (context == null) {
            Log.e(TAG, "getHwScreenFreq : context is null !");
            return -1;
        }
        return Settings.Secure.getInt(context.getContentResolver(), HW_SCREEN_FREQ, 0);
    }

    public static void setHwScreenFreq(Context context) {
        if (context == null) {
            Log.e(TAG, "setHwScreenFreq : context is null !");
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), HW_SCREEN_FREQ, SCREEN_FREQ_SMART);
    }

    public static long getWakeup(Context context) {
        if (context == null) {
            Log.e(TAG, "getWakeup: context is null !");
            return -1;
        }
        return Settings.Secure.getLong(context.getContentResolver(), WAKEUP, 0L);
    }

    public static boolean setWakeup(Context context) {
        if (context == null) {
            Log.e(TAG, "setWakeup: context is null !");
            return false;
        }
        // Always stores 0 and returns whether the platform accepted the write.
        return Settings.Secure.putLong(context.getContentResolver(), WAKEUP, 0);
    }

    /**
     * get Switch
     *
     * @param context context
     * @return the total switch value, or -1 if it cannot be read
     */
    public static int getSwitch(Context context) {
        // Stays -1 when the cursor is null, has no rows or the query throws one of the caught
        // exceptions.
        int value = ERROR_CODE;
        ContentResolver resolver = context.getContentResolver();
        // Try-with-resources closes the cursor on every path; only the first row is read.
        try (Cursor mCursor = resolver.query(getSmartNetworkTotalSettingUri(),
                new String[] {TOTAL_SWITCH}, null, null, null)) {
            if (mCursor != null && mCursor.getCount() > 0) {
                int index = mCursor.getColumnIndex(KEY_VALUE);
                mCursor.moveToFirst();
                value = mCursor.getInt(index);
            }
        } catch (SQLiteException | IllegalStateException error) {
            Log.e(TAG, "query error");
        }
        return value;
    }

    public static void setSwitch(Context context) {
        // Two updates in sequence: first the total switch row is set to 0, then every app row with
        // support_status 1 is set to 0. Both return counts are ignored.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, TOTAL_SWITCH);
        values.put(KEY_VALUE, AOD_SETTINGS_CLOSED);
        resolver.update(getSmartNetworkTotalSettingUri(), values, null, null);
        ContentValues cv = new ContentValues();
        cv.put(KEY_VALUE, AOD_SETTINGS_CLOSED);
        cv.put(UPDATE_ALL, UPDATE_ALL);
        resolver.update(getSmartNetworkAppSettingUri(), cv, SUPPORT_STATUS,
                new String[]{String.valueOf(ENABLE_CODE)});
    }

    private static Uri getSmartNetworkTotalSettingUri() {
        // When BuildEx.VERSION.EMUI_SDK_INT is below 25 the old authority is used, otherwise the
        // emcom one; getSmartNetworkAppSettingUri uses the same rule.
        return BuildEx.VERSION.EMUI_SDK_INT < 25 ? TOTAL_SETTINGS_CONTENT_URI_OLD : TOTAL_SETTINGS_CONTENT_URI;
    }

    private static Uri getSmartNetworkAppSettingUri() {
        return BuildEx.VERSION.EMUI_SDK_INT < 25 ? APP_SETTINGS_CONTENT_URI_OLD : APP_SETTINGS_CONTENT_URI;
    }

    /**
     * Check if AOD is enabled
     *
     * @param context Context
     * @return true if AOD is enabled, false otherwise
     */
    public static boolean isAodEnabled(Context context) {
        // Short-circuits: the secure switch is read only when the property is above 0, and an
        // unset switch defaults to -2, so it is enabled only when the value is exactly 1.
        return SystemPropertiesEx.getInt(SUPPORT_AOD, AOD_SETTINGS_CLOSED) > AOD_SETTINGS_CLOSED
                && Settings.Secure.getInt(context.getContentResolver(), AOD_SWITCH, AOD_SETTINGS_USER_UNSET)
                == ENABLE_CODE;
    }

    public static void setAodMode(Context context) {
        // Writes 0 to the AOD switch key, which isAodEnabled then reports as false.
        Settings.Secure.putInt(context.getContentResolver(), AOD_SWITCH, AOD_SETTINGS_CLOSED);
    }

    private static int getAodScheduledSettings(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), AOD_SCHEDULED_SWITCH, AOD_SETTINGS_USER_UNSET);
    }

    private static int getAodDisplayModeSettings(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), AOD_DISPLAY_MODE, AOD_SETTINGS_USER_UNSET);
    }

    public static int getGloveMode(Context context) {
        // Read from the System table, defaulting to 0 when absent.
        return Settings.System.getInt(context.getContentResolver(), GLOVE_FILE_NODE, AOD_SETTINGS_CLOSED);
    }

    public static void setGloveMode(Context context) {
        Settings.System.putInt(context.getContentResolver(), GLOVE_FILE_NODE, AOD_SETTINGS_CLOSED);
    }

    public static boolean isDarkModeEnabled(Context context) {
        // Masks uiMode to its night bits; only the explicit night-yes value counts, so undefined
        // reads as false.
        int mode = context.getResources().getConfiguration().uiMode;
        // Compares against the "night mode on" flag
        return (mode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setDarkModeEnabled(Context context) {
        Object uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE);
        // The instanceof test also covers a null service, so nothing happens when the UI mode
        // service is unavailable.
        if (!NullUtil.isNull(uiModeManager) && uiModeManager instanceof UiModeManager) {
            ((UiModeManager) uiModeManager).setNightMode(UiModeManager.MODE_NIGHT_YES);
        }
    }

    public static int isLowPower5gEnabled(Context context) {
        // The key is a Global string: null gives -1, "true" in any letter case gives 1, and any
        // other text gives 0.
        String status = Settings.Global.getString(context.getContentResolver(), LOW_POWER_SWITCH_OF_5_G);
        if (NullUtil.isNull(status)) {
            return ERROR_CODE;
        }
        if (Boolean.parseBoolean(status)) {
            return ENABLE_CODE;
        } else {
            return AOD_SETTINGS_CLOSED;
        }
    }

    public static void setLowPower5gEnabled(Context context) {
        // Stores the literal "true", so isLowPower5gEnabled returns 1 afterwards.
        Settings.Global.putString(context.getContentResolver(), LOW_POWER_SWITCH_OF_5_G, TRUE_STRING);
    }

    public static int getPower(Context context) {
        Object object = context.getSystemService(Context.BATTERY_SERVICE);
        BatteryManager batteryManager;
        // Any non-BatteryManager result, including null, is treated as missing and returns -1.
        if (object instanceof BatteryManager) {
            batteryManager = (BatteryManager) object;
        } else {
            batteryManager = null;
        }
        if (batteryManager == null) {
            Log.e(TAG, "BatteryManager is null");
            return ERROR_CODE;
        } else {
            // The capacity property is the battery level as a percentage.
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
    }
}
