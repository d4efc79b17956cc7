package com.huawei.hwdetectrepair.commonlibrary.history.provide;

import android.content.Context;
import android.util.Pair;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.service.ConsumptionHistoryFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Power Thermal Provide class for app to get power and thermal history data
 */
public class PowerThermalProvide {
    /**
     * getEndTime returns this fixed value whatever range is passed.
     */
    private static final String END_TIME = "24";
    /**
     * Created once in the constructor. Every getter falls back to an empty collection or 0 when it
     * is null.
     */
    private ConsumptionHistoryFromDubai mConsumptionHistoryFromDubai = null;
    private int mMonitorDays;
    private Context mContext;

    public PowerThermalProvide(Context context, int monitorDays, int flag) {
        mContext = context;
        mMonitorDays = monitorDays;
        mConsumptionHistoryFromDubai = new ConsumptionHistoryFromDubai(context);
    }

    /**
     * get top apps by hour
     *
     * @param startTime startTime
     * @param endTime endTime
     * @param isEmui8 if the version is emui8
     * @return Map
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String startTime, String endTime, boolean isEmui8) {
        // This class does no version check itself. Hourly data is returned only when the caller
        // passes isEmui8 as true; otherwise the map is empty.
        if (isEmui8 && !NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getTopAppByHour(startTime, endTime);
        }
        // Collections.emptyMap is immutable, so callers must not add to any returned fallback map.
        return Collections.emptyMap();
    }

    /**
     * get the consumption rank of top apps by day
     *
     * @param startTime startTime
     * @param endTime endTime
     * @return Map
     */
    public Map<String, Map<String, Float>> getTopAppByDay(String startTime, String endTime) {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getTopAppByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the advice to optimize the power consumption
     *
     * @return List
     */
    public List<Map<String, String>> getAdvice() {
        // Always an empty immutable list; no advice source is consulted.
        return Collections.emptyList();
    }

    /**
     * get the battery level information for one day
     *
     * @param startTime startTime
     * @param endTime endTime
     * @return Map
     */
    public Map<String, String> getBatteryLevelByDay(String startTime, String endTime) {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getBatteryLevelByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get battery charge state
     *
     * @param startTime startTime
     * @param endTime endTime
     * @return Map
     */
    public Map<String, String> getBatteryChargeState(String startTime, String endTime) {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getBatteryChargeState(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get battery drop for one day
     *
     * @param startTime startTime
     * @param endTime endTime
     * @return Map
     */
    public Map<String, String> getBatteryDropByDay(String startTime, String endTime) {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getBatteryDropByDay(startTime, endTime);
        }
        return Collections.emptyMap();
    }

    /**
     * get the consumption by day
     *
     * @return Map
     */
    public Map<String, Map<String, String>> getConsumptionByDay() {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getConsumptionByDay();
        }
        return Collections.emptyMap();
    }

    /**
     * get the power use by day
     *
     * @return Map
     */
    public Map<String, Map<String, String>> getPowerByDay() {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getPowerByDay();
        }
        return Collections.emptyMap();
    }

    /**
     * get exception state
     *
     * @param startTime startTime
     * @param endTime endTime
     * @return int
     */
    public int getExceptionState(String startTime, String endTime) {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getExceptionState(startTime, endTime);
        }
        // 0 is also what callers get when no history source exists, so it cannot be told apart
        // from a real 0 state.
        return 0;
    }

    /**
     * get wifi ap information of the week
     *
     * @return Map
     */
    public Map<String, Pair<Long, Long>> getWifiApWeekInfo() {
        if (!NullUtil.isNull(mConsumptionHistoryFromDubai)) {
            return mConsumptionHistoryFromDubai.getWifiApWeekInfo();
        }
        return Collections.emptyMap();
    }

    /**
     * get the date that has exception
     *
     * @return List
     */
    public List<String> getExceptionDate() {
        // Always empty, so no date is ever reported as having an exception.
        return Collections.emptyList();
    }

    /**
     * get battery end Time
     *
     * @param startTime startTime
     * @param endTime endTime
     * @return String
     */
    public String getEndTime(String startTime, String endTime) {
        return PowerThermalProvide.END_TIME;
    }

    /**
     * get the fail count
     *
     * @return int
     */
    public int getFailCount() {
        // Always 0, whatever history is stored.
        return 0;
    }
}
