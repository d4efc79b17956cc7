/*
 * Fills temperature chart points with hourly battery drop and chooses which thermal database paths
 * to read. setConsumptionInfo asks getConsumptionByHour for one hour's value; that method loads a
 * whole day's drop map through getBatteryDropByDay only on the first request for that day and
 * keeps it in the static sWeekConsumptionValueMap. The two path getters prefer the sece location
 * whenever it exists on disk.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleConsumptionFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ThermalUtils {
    private static final String TAG = "ThermalUtils";

    private static final double ANDROID_VERSION_OREO = 8.0;

    private static final int DEFAULT_MAP_SIZE = 10;

    private static final String THERMAL_SECE_HISTORY = "/data/user/0/com.huawei.powergenie/databases/secethermal";

    private static final String THERMAL_SECE_TODAY = THERMAL_SECE_HISTORY + "/thermal_trace_sece.db";

    // temperature suggest >= WEEK_MAX_TEMP_THRESHOLD.
    public static final int WEEK_MAX_TEMP_THRESHOLD = 35;

    /**
     * Day-keyed cache shared by all callers and never cleared here; a null result is stored too,
     * so a day without data is not queried again.
     */
    private static Map<String, Map<String, String>> sWeekConsumptionValueMap = new HashMap<>(DEFAULT_MAP_SIZE);

    private ThermalUtils() {
    }

    public static void setConsumptionInfo(TemperatureInfo.TempChartByHour tempChartByHour, String pointDate,
            String dateText, Context context, int currentTabId) {
        if (!NullUtil.isNull(context) && !NullUtil.isNull(tempChartByHour) && !NullUtil.isNull(pointDate)) {
            int consumption = getConsumptionByHour(pointDate, dateText, context, currentTabId);
            // Zero stands for missing, unparsable or no drop, so in those cases the point keeps
            // whatever consumption it already had.
            if (consumption != 0) {
                tempChartByHour.setConsumption(consumption);
            }
        }
    }

    private static int getConsumptionByHour(String pointDate, String dateText, Context context, int currentTabId) {
        if (NullUtil.isNull(pointDate) || NullUtil.isNull(context) || NullUtil.isNull(Integer.valueOf(currentTabId))) {
            return 0;
        }
        // The hour string is the key used to look up the value in the day's drop map.
        String hourOfDate = DateUtil.getHourString(pointDate, dateText);
        if (NullUtil.isNull(hourOfDate)) {
            return 0;
        }
        Map<String, String> batteryDropByDay;
        // Reduces a full timestamp to its date part, so every hour of the same day shares one
        // cache entry and one database query.
        String day = DateUtil.formatDate(pointDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        if (sWeekConsumptionValueMap.containsKey(day)) {
            batteryDropByDay = sWeekConsumptionValueMap.get(day);
        } else {
            batteryDropByDay = getBatteryDropByDay(day, "yyyy-MM-dd", context, currentTabId);
            sWeekConsumptionValueMap.put(day, batteryDropByDay);
        }
        if (NullUtil.isNull(batteryDropByDay)) {
            return 0;
        }
        String value = batteryDropByDay.get(hourOfDate);
        int consumption = 0;
        if (!NullUtil.isNull(value)) {
            try {
                // A non-numeric value is logged and counted as 0.
                consumption = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e("ThermalUtils", "NumberFormatException");
            }
        }
        return consumption;
    }

    private static Map<String, String> getBatteryDropByDay(String startTime, String endTime, Context context,
            int tabId) {
        // Below version 8.0 there is no query and null is returned, which the caller caches and
        // turns into 0.
        if (CommonUtils.getEmuiVersion() >= ANDROID_VERSION_OREO) {
            return HandleConsumptionFromDubai.getInstance(context).getBatteryDropByDay(startTime, endTime);
        }
        return null;
    }

    /**
     * get Today Database for power_thermal_mgr
     *
     * @return getTodayDatabase
     */
    public static String getTodayDatabase() {
        String databasePath = "/data/user_de/0/com.huawei.powergenie/databases/thermal_trace.db";
        try {
            // Order of choice: the sece file if present, otherwise the user 127 path in repair
            // mode, otherwise the user 0 default.
            File file = new File(THERMAL_SECE_TODAY);
            if (file.exists()) {
                Log.i("ThermalUtils", "use sece thermal today database");
                databasePath = THERMAL_SECE_TODAY;
            } else if (CommonUtils.isRepairMode()) {
                databasePath = "/data/user_de/127/com.huawei.powergenie/databases/thermal_trace.db";
            }
        } catch (NoClassDefFoundError | NoSuchMethodError failedTo) {
            Log.e("ThermalUtils", "getTodayDatabase failed ");
        }
        return databasePath;
    }

    public static String getHistoryDatabase() {
        File file = new File(THERMAL_SECE_HISTORY);
        String databasePath = "/data/log/thermal";
        // Falls back to the log directory when the sece history directory is absent.
        if (file.exists()) {
            Log.i("ThermalUtils", "use sece thermal history database");
            databasePath = THERMAL_SECE_HISTORY;
        }
        return databasePath;
    }
}
