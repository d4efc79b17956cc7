/*
 * Static helpers for the power database. It provides table names grouped into public lists, cursor
 * readers that fall back to a default when a column is absent, checks over lists of app type ids,
 * a night-hour test on formatted timestamps, and a binder call that asks the Dubai service to dump
 * its database. The dump call records the time of its last success in a static field. Unless a
 * fresh query is forced, it reports success without calling the service again for 30 seconds after
 * that. The private constructor leaves only the static members for use.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 配电相关功耗资料静态库
 *
 */
public class DubaiUtil {
    /**
     * EXCEPTION_NONE
     */
    public static final int EXCEPTION_NONE = 0;

    /**
     * EXCEPTION_NIGHT
     */
    public static final int EXCEPTION_NIGHT = 1;

    /**
     * EXCEPTION_SCREEN_OFF
     */
    public static final int EXCEPTION_SCREEN_OFF = 2;

    /**
     * EXCEPTION_SCREEN_ON
     */
    public static final int EXCEPTION_SCREEN_ON = 3;

    /**
     * EXCEPTION_NIGHT_NFF
     */
    public static final int EXCEPTION_NIGHT_NFF = 4;

    /**
     * EXCEPTION_SCREEN_ON_NFF
     */
    public static final int EXCEPTION_SCREEN_ON_NFF = 5;

    /**
     * EXCEPTION_SCREEN_OFF_NFF
     */
    public static final int EXCEPTION_SCREEN_OFF_NFF = 6;
    /**
     * These table names are private and reach callers only through the public lists below. A name
     * may appear in more than one list.
     */
    private static final String RAW_BATTERY_STATE = "raw_battery_state";
    private static final String HOURLY_APPLICATIONS_ACCOUNTING = "hourly_applications_accounting";
    private static final String HOURLY_COMPONENT_BATTERY = "hourly_component_battery";
    private static final String RAW_THERMAL_HEAT_SCENE = "raw_thermal_heat_scene";
    private static final String RAW_APP_TYPE = "raw_app_type";
    private static final String DETAILED_COMPONENT_WIFI_AP = "detailed_component_wifi_ap";
    private static final String RAW_FORWARD_POWER_SAVING_MODE = "raw_forward_power_saving_mode";
    private static final String DETAILED_COMPONENT_MODEM = "detailed_component_modem";
    private static final String HOURLY_APPLICATIONS_DISPLAY = "hourly_applications_display";
    private static final String DETAILED_COMPONENT_BATTERY = "detailed_component_battery";

    // table for nff
    private static final String DETAILED_APPLICATIONS_DISPLAY = "detailed_applications_display";
    private static final String RAW_BACKWARD_SCREEN_BRIGTHNESS = "raw_backward_screen_brightness";
    private static final String DETAILED_APPLICATIONS_MODEM_DATA = "detailed_applications_modem_data";
    private static final String DETAILED_APPLICATIONS_WIFI_DATA = "detailed_applications_wifi_data";
    private static final String RAW_FORWARD_AUDIO_VOLUME = "raw_forward_audio_volume";
    private static final String DETAILED_APPLICATIONS_CAMERA = "detailed_applications_camera";
    private static final String RAW_BACKWARD_WIFI_ACTIVITY_DURATION = "raw_backward_wifi_activity_duration";
    private static final String DETAILED_COMPONENT_WIFI_P2P_GO = "detailed_component_wifi_p2p_go";
    private static final String DETAILED_SYSTEM_SUSPEND = "detailed_system_suspend";
    private static final String RAW_BATTERY_SLEEP_CURRENT = "raw_battery_sleep_current";
    private static final String DEBUG_ABNORMAL_POWER_OFF_LEAK = "debug_abnormal_power_off_leak";
    private static final String DEBUG_ABNORMAL_CPU = "debug_abnormal_cpu";
    private static final String DAILY_MISS_DATA = "daily_misc_data";

    private static final String RAW_USB_DEVICE = "raw_usb_device";
    private static final String RAW_WIRELESS_REVERSE_CHARGE = "raw_wireless_reverse_charge";

    private static final String TAG = "DubaiUtil";
    public static final String DUBAI_FILE_NAME = "dubai";
    public static final String THERMAL_FILE_NAME = "thermal_trace";
    private static final String DUBAI_SERVICE_INTERFACE = "com.huawei.dubai.IDubaiService";
    private static final String SERVICE_NAME_DUBAI = "DubaiService";
    private static final int CODE_DUMP_DATABASE = 1227;
    /**
     * Thirty seconds in milliseconds: the window in which a previous successful dump is reused.
     */
    private static final long DUMP_EXPIRE_IN = 30 * 1000;
    /**
     * Transaction flags of zero make a synchronous call that waits for the service's reply.
     */
    private static final int VALUE_INT_ZERO = 0;
    private static final int INITIAL_VALUE = -1;
    /**
     * Last hour, inclusive, that isDuringNight treats as night.
     */
    private static final int NIGHT_END_HOUR = 6;
    /**
     * Time of the last successful dump in epoch milliseconds, shared by all callers. A value of 0
     * means no dump has succeeded yet.
     */
    private static long sLastDumpTime = 0;

    // 历史记录的功耗数据
    public static final String HISTORY_DUBAI_DUMP_PATH = "/data/log/dubai/dump";
    public static final String HISTORY_DUBAI_PATH = "/data/log/dubai";

    /**
     * CURRENT_DUBAI_PATH
     */
    public static final String CURRENT_DUBAI_PATH = "/data/log/dubai/dubai.db";
    public static final String HISTORY_THERMAL_PATH = "/data/log/thermal";
    public static final String HISTORY_THERMAL_PATH_TODAY = "/data/user_de/0/com.huawei.powergenie/databases/thermal_trace.db";

    /**
     *
     * HISTORY_THERMAL_PATH_TODAY_REPAIRMODE
     */
    public static final String HISTORY_THERMAL_PATH_TODAY_REPAIRMODE = "/data/user_de/127/com.huawei.powergenie/databases/thermal_trace.db";

    /**
     * DEFAULT_SIZE
     */
    public static final int DEFAULT_SIZE = 16;

    /**
     * POWER_THERMAL_TOTAL_TABLE
     */
    public static final List<String> POWER_THERMAL_TOTAL_TABLE = new ArrayList<String>() {{
        // Each list is filled by an instance initializer of an anonymous ArrayList subclass, and
        // the lists remain mutable.
        add(RAW_BATTERY_STATE);
        add(HOURLY_APPLICATIONS_ACCOUNTING);
        add(HOURLY_COMPONENT_BATTERY);
        add(RAW_THERMAL_HEAT_SCENE);
        add(RAW_APP_TYPE);
        add(DETAILED_COMPONENT_WIFI_AP);
        add(RAW_FORWARD_POWER_SAVING_MODE);
        add(DETAILED_COMPONENT_MODEM);
        add(HOURLY_APPLICATIONS_DISPLAY);
    }};

    /**
     *
     * CUNSUMPTION_TOTAL_TABLES
     */
    public static final List<String> CUNSUMPTION_TOTAL_TABLES = new ArrayList<String>() {{
        add(DETAILED_COMPONENT_BATTERY);
        add(HOURLY_COMPONENT_BATTERY);
        add(DETAILED_COMPONENT_WIFI_AP);
        add(DETAILED_APPLICATIONS_DISPLAY);
        add(RAW_FORWARD_POWER_SAVING_MODE);
        add(RAW_BACKWARD_SCREEN_BRIGTHNESS);
        add(DETAILED_APPLICATIONS_CAMERA);
        add(DETAILED_APPLICATIONS_MODEM_DATA);
        add(DETAILED_APPLICATIONS_WIFI_DATA);
        // These three table names are written inline rather than held in constants.
        add("raw_backward_cpu_frequencies_time");
        add("detailed_applications_gnss");
        add("raw_forward_feature_state");
    }};

    /**
     *
     * CONSUMPTION_NFF_BATTERY_TOTAL_TABLES
     */
    public static final List<String> CONSUMPTION_NFF_BATTERY_TOTAL_TABLES = new ArrayList<String>() {{
        add(DAILY_MISS_DATA);
        add(DEBUG_ABNORMAL_POWER_OFF_LEAK);
        add(DEBUG_ABNORMAL_CPU);
        add(DETAILED_SYSTEM_SUSPEND);
        add(RAW_BATTERY_SLEEP_CURRENT);
    }};

    /**
     * CONSUMPTION_NFF_APP_TOTAL_TABLES
     */
    public static final List<String> CONSUMPTION_NFF_APP_TOTAL_TABLES = new ArrayList<String>() {{
        add(DETAILED_COMPONENT_BATTERY);
        add(DETAILED_APPLICATIONS_DISPLAY);
        add(RAW_BACKWARD_SCREEN_BRIGTHNESS);
        add(DETAILED_APPLICATIONS_MODEM_DATA);
        add(DETAILED_APPLICATIONS_WIFI_DATA);
        add(RAW_FORWARD_AUDIO_VOLUME);
        add(DETAILED_APPLICATIONS_CAMERA);
        add(RAW_BACKWARD_WIFI_ACTIVITY_DURATION);
    }};

    /**
     * CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES
     */
    public static final List<String> CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES = new ArrayList<String>() {{
        add(DETAILED_COMPONENT_WIFI_P2P_GO);
        add(RAW_USB_DEVICE);
        add(RAW_WIRELESS_REVERSE_CHARGE);
        add("raw_backward_modem_nr_phy");
        add("raw_backward_modem_lte_phy");
    }};

    public static final String HIGH_THERMAL_INFO = "high_thermal_info_tab";

    /**
     * Private, so the class is used only through its static members.
     */
    private DubaiUtil() {
    }

    /**
     * get int value from cursor safely.
     *
     * @param cursor     query the return value of Dubai database
     * @param columnName column name
     * @param defVal     default value
     * @return int type value
     */
    public static int getIntSafely(Cursor cursor, String columnName, int defVal) {
        // getColumnIndex gives -1 when the cursor has no such column. Reading the value requires
        // the cursor to be positioned on a row.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            Log.w(TAG, columnName + " not exists!");
            return defVal;
        }
        // Unlike getLongSafely, an exception thrown while reading the value is not caught here.
        return cursor.getInt(columnIndex);
    }

    /**
     * get long value from cursor safely.
     *
     * @param cursor     query the return value of Dubai database
     * @param columnName column name
     * @param defVal     default value
     * @return long type value
     */
    public static long getLongSafely(Cursor cursor, String columnName, long defVal) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            Log.w(TAG, columnName + " not exists!");
            return defVal;
        } else {
            try {
                // An IllegalStateException thrown by the cursor while reading also yields defVal.
                return cursor.getLong(columnIndex);
            } catch (IllegalStateException e) {
                Log.w(TAG, "cursor.getLong error");
                return defVal;
            }
        }
    }

    /**
     * get string value from cursor safely.
     *
     * @param cursor     query the return value of Dubai database
     * @param columnName column name
     * @param defVal     default value
     * @return string type value
     */
    public static String getStringSafely(Cursor cursor, String columnName, String defVal) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            Log.w(TAG, columnName + " not exists!");
            return defVal;
        }
        // Only a missing column falls back to defVal. A value that is present is returned exactly
        // as the cursor gives it.
        return cursor.getString(columnIndex);
    }

    /**
     * Check whether list contains 11 or 12 over long-term info
     *
     * @param topAppType list which contains the top applications' type id
     * @return true if list contains 11 or 12
     */
    public static boolean hasBackgroundTopApps(List<Integer> topAppType) {
        // Input for which NullUtil.isNull holds yields false.
        if (NullUtil.isNull(topAppType)) {
            return false;
        }
        // Returns on the first match. The -1 that DubaiRearrange stores for unknown apps matches
        // neither id.
        for (int curType : topAppType) {
            if (curType == 12 || curType == 11) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether list contains 5, 8 or 24 over long-term info
     *
     * @param topAppType list which contains the top applications' type id
     * @return true if list contains 5, 8 or 24
     */
    public static boolean hasForegroundTopApps(List<Integer> topAppType) {
        if (NullUtil.isNull(topAppType)) {
            return false;
        }
        // Same scan as hasBackgroundTopApps, over a different set of type ids.
        for (int curType : topAppType) {
            if (curType == 5 || curType == 8 || curType == 24) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine whether date item during night
     * 0——6
     *
     * @param date string
     * @return an indicator whether item during night
     */
    public static boolean isDuringNight(String date) {
        int for_judge_hour;
        try {
            // A date for which NullUtil.isNull holds counts as not night.
            if (NullUtil.isNull(date)) {
                return false;
            }
            // The hour is the text between DateUtil.DATE_END_IDX and DateUtil.HOUR_END_IDX,
            // trimmed and then parsed. A string too short for these bounds, or with non-digits
            // there, leads to false below.
            for_judge_hour = Integer.parseInt(date.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim());
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "[isDuringNight] IndexOutOfBoundsException: " + date);
            return false;
        } catch (NumberFormatException e) {
            Log.e(TAG, "[isDuringNight] NumberFormatException: " + date);
            return false;
        }
        // The bound is inclusive: hours 00 to 06 count as night (6 <= 6), and hour 07 does not.
        return for_judge_hour <= NIGHT_END_HOUR;
    }

    /**
     * check if need dump power database
     *
     * @param reQuery whether immediately query database
     * @return dump database success
     */
    public static boolean dumpDubaiDatabase(boolean reQuery) {
        Log.i(TAG, "start dumpDubaiDatabase, " + reQuery);
        // With reQuery false, a success less than 30 seconds ago is reused. Example: last success
        // at T and now T plus 10000 ms gives 10000, which is inside the window, so true returns
        // without a call. A negative difference, as after the clock is set back, falls outside the
        // window and forces a new dump. With no prior success the difference equals the whole
        // current time, which is also outside.
        if (!reQuery) {
            long currentTime = System.currentTimeMillis();
            long expiredInTime = currentTime - sLastDumpTime;
            if (expiredInTime > 0 && expiredInTime < DUMP_EXPIRE_IN) {
                Log.i(TAG, "last dump is still valid");
                return true;
            }
        }

        IBinder dubaiBinder;
        boolean result = false;
        try {
            // If the lookup class or method is absent at runtime, this shows up as these linkage
            // errors rather than as an exception. Both are treated as failure.
            dubaiBinder = ServiceManagerEx.getService(SERVICE_NAME_DUBAI);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get dubai service error");
            return false;
        }

        if (dubaiBinder == null) {
            Log.e(TAG, "dubaiBinder is null");
            return false;
        }

        Parcel data = Parcel.obtain();
        Parcel replay = Parcel.obtain();
        if (data == null || replay == null) {
            return false;
        }
        // The interface token lets the service check which interface the call targets, so it must
        // be written before transact.
        data.writeInterfaceToken(DUBAI_SERVICE_INTERFACE);
        try {
            // The result is transact's own return value; nothing is read from the reply parcel.
            result = dubaiBinder.transact(CODE_DUMP_DATABASE, data, replay, VALUE_INT_ZERO);
        } catch (RemoteException e) {
            Log.e(TAG, "dubai binder transact remote exception");
        } finally {
            // Both parcels are recycled whether the call succeeds or throws.
            if (data != null) {
                data.recycle();
            }
            if (replay != null) {
                replay.recycle();
            }
        }
        // Only a success moves sLastDumpTime. A failure leaves the previous success time in place.
        if (result) {
            Log.i(TAG, "dump dubai databases success");
            sLastDumpTime = System.currentTimeMillis();
        }
        return result;
    }
}
