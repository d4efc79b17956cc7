/*
 * Turns a week of battery records from the dubai data source into lookup maps for charts. Hourly
 * component records give per-day, per-hour screen-on, screen-off and total discharge levels, plus
 * daily and hourly screen-on time. Detailed component records give per-hour, per-app gas gauge
 * use, per-minute gas and duration totals, and an hour-grouped list of the records. All of this
 * work runs once in the constructor; afterwards the getters expose the internal maps and
 * getHourAppEnergyPer turns the hourly sums into a percentage string.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * To process the data from dubai engine.
 *
 */
public class DubaiAppScrRearrange {
    private static final String TAG = "DubaiAppScrRearrange";
    /**
     * Serves both as the starting value of every sum and as the "no data" marker in
     * getHourAppEnergyPer.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String PERCENT = "%";
    private static final int HUNDRED_PERCENT = 100;
    /**
     * Day key to hour key to summed screen-on discharge level; filled only when
     * Utils.getConsumptionSelf() is not 1.
     */
    private Map<String, Map<String, Integer>> mWeekDischargeScreenOnLevels = new ConcurrentHashMap<>(16);
    /**
     * Same layout as the screen-on map, holding screen-off levels; also filled only when
     * getConsumptionSelf() is not 1.
     */
    private Map<String, Map<String, Integer>> mWeekDischargeScreenOffLevels = new ConcurrentHashMap<>(16);
    /**
     * Day key to hour key to summed on-plus-off level; filled in both modes of
     * handleScrOnAndOffConsumption.
     */
    private Map<String, Map<String, Integer>> mWeekDisChargeScreenTotalLevels = new ConcurrentHashMap<>(16);
    /**
     * Hour key to foreground package to summed gas gauge of discharging records; the per-hour sum
     * over all packages is kept in mHourAppTotalGasGauges.
     */
    private Map<String, Map<String, Integer>> mHourAppEnergys = new ConcurrentHashMap<>(16);
    private Map<String, Integer> mHourAppTotalGasGauges = new ConcurrentHashMap<>(16);
    /**
     * Day key to summed screen-on duration; filled only when getConsumptionSelf() returns 1.
     */
    private Map<String, Integer> mDayAppTotalScrOn = new ConcurrentHashMap<>(16);
    /**
     * Hour key to the screen-on duration of the last hourly record seen for that hour, stored with
     * put rather than summed.
     */
    private Map<String, Integer> mHourTotalSrceenOn = new ConcurrentHashMap<>(16);
    private Map<String, Integer> mMinuteTotalGas = new ConcurrentHashMap<>(16);
    private Map<String, Integer> mMinuteTotalDuration = new ConcurrentHashMap<>(16);
    /**
     * Start hour in "yyyy-MM-dd HH" form to the discharging detailed records of that hour, in
     * input order.
     */
    private HashMap<String, List<DetailedComponentBattery>> mSortedCpnBatteryMap = new HashMap<>(16);

    /**
     * Constructor function. Initialize objects.
     *
     * @param dataFromDubai : Get the data from dubai engine
     */
    public DubaiAppScrRearrange(ObtainChartDataFromDubai dataFromDubai) {
        // A null source leaves every map empty, so the getters still return usable, empty maps.
        if (NullUtil.isNull(dataFromDubai)) {
            Log.i(TAG, "dataFromDubai is null.");
            return;
        }
        // The two passes write disjoint sets of maps, so swapping their order would not change any
        // result.
        handleScrOnAndOffConsumption(dataFromDubai);
        handleHourAppBatteryPercent(dataFromDubai);
    }

    private void handleHourAppBatteryPercent(ObtainChartDataFromDubai dataFromDubai) {
        Log.d(TAG, "handleHourAppBatteryPercent");
        List<DetailedComponentBattery> detailedComponentBatteryWeekList = dataFromDubai.getDetailedComponentBatteryWeekList();
        if (NullUtil.isNull(detailedComponentBatteryWeekList)) {
            Log.e(TAG, "detailedComponentBatteryWeekList is null or empty.");
            return;
        }
        // Each record feeds both the hourly grouping and the minute totals; each of those methods
        // skips charging records on its own.
        for (DetailedComponentBattery detailedComponentBattery : detailedComponentBatteryWeekList) {
            storeHourAppBatteryPercent(detailedComponentBattery, mSortedCpnBatteryMap);
            storeMinuteAppBattery(detailedComponentBattery);
        }
    }

    private void storeMinuteAppBattery(DetailedComponentBattery cpuAbnormalTemp) {
        if (NullUtil.isNull(cpuAbnormalTemp)) {
            Log.e(TAG, "detailedBattery null!");
            return;
        }
        // Only records taken while discharging (charge == 0) are counted
        int charge = cpuAbnormalTemp.getCharge();
        if (charge != 0) {
            return;
        }
        // Records that fall in the same minute share one key and are summed, e.g. gauges 5+3 and
        // 2+0 give a minute total of 10.
        String key = DubaiHiViewUtils.dateForMinute(cpuAbnormalTemp.getFormattedStartTime());
        int gas = mMinuteTotalGas.getOrDefault(key, DEFAULT_VALUE);
        gas += cpuAbnormalTemp.getScrOnGasGauge() + cpuAbnormalTemp.getScrOffGasGauge();
        mMinuteTotalGas.put(key, gas);

        int duration = mMinuteTotalDuration.getOrDefault(key, DEFAULT_VALUE);
        duration += cpuAbnormalTemp.getScrOnDuration() + cpuAbnormalTemp.getScrOffDuration();
        mMinuteTotalDuration.put(key, duration);
    }

    public HashMap<String, List<DetailedComponentBattery>> getSortedCpnBatteryMap() {
        return mSortedCpnBatteryMap;
    }

    private void storeHourAppBatteryPercent(DetailedComponentBattery cpuAbnormalTemp,
        HashMap<String, List<DetailedComponentBattery>> sortedCpnBatteryMap) {
        if (NullUtil.isNull(cpuAbnormalTemp)) {
            Log.e(TAG, "detailedBattery is null!");
            return;
        }
        try {
            // Only records taken while discharging (charge == 0) are counted
            int charge = cpuAbnormalTemp.getCharge();
            if (charge != 0) {
                return;
            }
            String datetimeStr = cpuAbnormalTemp.getFormattedStartTime();
            // The map key is derived from the formatted start time passed through
            // DateUtil.dateAddHour, whereas the grouping below uses the raw start time.
            String date = DateUtil.dateAddHour(datetimeStr,
                "yyyy-MM-dd HH:mm:ss");
            int gasGauge = cpuAbnormalTemp.getScrOnGasGauge() + cpuAbnormalTemp.getScrOffGasGauge();
            // Keyed by the record's foreground package; a null package or date is dropped inside
            // saveHourAppGasGauge.
            saveHourAppGasGauge(date, cpuAbnormalTemp.getForeground(), gasGauge, mHourAppEnergys);
            String startTime = DateUtil.dateLng2Str(cpuAbnormalTemp.getStartTime(),
                "yyyy-MM-dd HH");
            List<DetailedComponentBattery> cpuAbnormalTemps = sortedCpnBatteryMap.get(startTime);
            // The first record of an hour creates that hour's list; later records are appended to
            // it.
            if (NullUtil.isNull(cpuAbnormalTemps)) {
                cpuAbnormalTemps = new ArrayList<>(1);
            }
            cpuAbnormalTemps.add(cpuAbnormalTemp);
            sortedCpnBatteryMap.put(startTime, cpuAbnormalTemps);
        } catch (IndexOutOfBoundsException exception) {
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    /**
     * To solve hour and app sc on energy percent data.
     *
     * @param date    : Hour index of the date
     * @param pkgName : App package
     * @return String : Screen energy percentage
     */
    public String getHourAppEnergyPer(String date, String pkgName) {
        // The date must be an hour key in the form made by DubaiHiViewUtils.dateForIndexByHour, or
        // both lookups below miss.
        if (NullUtil.isNull(date) || NullUtil.isNull(pkgName)) {
            return "";
        }
        int appgas = mHourAppEnergys.getOrDefault(date, new HashMap<>()).getOrDefault(pkgName, DEFAULT_VALUE);
        int total = mHourAppTotalGasGauges.getOrDefault(date, DEFAULT_VALUE);
        // A missing or zero hour total gives an empty string instead of a division by zero.
        if (total == DEFAULT_VALUE) {
            return "";
        }
        // Integer division truncates, e.g. app 37 of total 250 gives 3700/250 = 14, so "14%"; app
        // 2 of 250 gives 0, so "".
        int gasPer = (appgas * HUNDRED_PERCENT) / total;
        if (gasPer == DEFAULT_VALUE) {
            return "";
        }
        return gasPer + PERCENT;
    }

    private void handleScrOnAndOffConsumption(ObtainChartDataFromDubai dataFromDubai) {
        List<HourlyComponentBattery> hourlyComponentBatteryWeekList = dataFromDubai.getHourlyComponentBatteryInWeek();
        if (NullUtil.isNull(hourlyComponentBatteryWeekList)) {
            Log.e(TAG, "hourlyComponentBatteryWeekList is null or empty.");
            return;
        }
        for (HourlyComponentBattery detailedBattery : hourlyComponentBatteryWeekList) {
            // getConsumptionSelf() is read for every record; any value other than 1 takes the
            // plain on/off level path.
            if (Utils.getConsumptionSelf() != 1) {
                storeWeekScrOnAndOffConsumptionState(detailedBattery);
                continue;
            }
            int discharScrOnDuration = detailedBattery.getDischargeScreenOnDuration();
            String startTime = detailedBattery.getFormattedTimestamp();
            String day = DubaiHiViewUtils.dateForIndexByDay(startTime);

            // A negative duration is counted as 0 so that it cannot lower the daily total.
            if (discharScrOnDuration < 0) {
                discharScrOnDuration = 0;
            }
            int totalOn = mDayAppTotalScrOn.getOrDefault(day, DEFAULT_VALUE);
            totalOn += discharScrOnDuration;
            mDayAppTotalScrOn.put(day, totalOn);

            // Levels are not clamped here; saveDischargeScreenLevel clamps the summed value to 0.
            int disChargeScreenTotalLevel = detailedBattery.getDischargeScreenOnLevel() + detailedBattery.getDischargeScreenOffLevel();
            String hour = DubaiHiViewUtils.dateForIndexByHour(startTime);
            // put overwrites, so when two records share an hour key, only the later duration is
            // kept.
            mHourTotalSrceenOn.put(hour, discharScrOnDuration);
            saveDischargeScreenLevel(startTime, disChargeScreenTotalLevel, mWeekDisChargeScreenTotalLevels);
        }
    }

    private void storeWeekScrOnAndOffConsumptionState(HourlyComponentBattery hourComponentBattery) {
        if (NullUtil.isNull(hourComponentBattery)) {
            Log.e(TAG, "detailedBattery is null!");
            return;
        }
        try {
            String datetimeStr = hourComponentBattery.getFormattedTimestamp();
            int discharScrOnlevel = hourComponentBattery.getDischargeScreenOnLevel();
            int discharScrOfflevel = hourComponentBattery.getDischargeScreenOffLevel();
            // The same timestamp feeds all three maps, so each keeps the same day and hour key
            // layout.
            saveDischargeScreenLevel(datetimeStr, discharScrOnlevel, mWeekDischargeScreenOnLevels);
            saveDischargeScreenLevel(datetimeStr, discharScrOfflevel, mWeekDischargeScreenOffLevels);
            saveDischargeScreenLevel(datetimeStr, discharScrOnlevel + discharScrOfflevel, mWeekDisChargeScreenTotalLevels);
        } catch (IndexOutOfBoundsException exception) {
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    private void saveHourAppGasGauge(String date, String pkgName, int gasGauge, Map<String, Map<String, Integer>> hourAppEnergys) {
        if (NullUtil.isNull(date) || NullUtil.isNull(pkgName)) {
            return;
        }
        // Every record in one hour shares a key, and both the per-app sum and the hour total grow
        // by the same gasGauge, so the app shares in an hour add up to the total.
        String hour = DubaiHiViewUtils.dateForIndexByHour(date);
        // A new inner map is created for an unseen hour and stored back below; an existing one is
        // updated in place.
        Map<String, Integer> appGasGauges = hourAppEnergys.getOrDefault(hour, new HashMap<>(16));
        int gasGauges = appGasGauges.getOrDefault(pkgName, DEFAULT_VALUE);
        gasGauges += gasGauge;
        appGasGauges.put(pkgName, gasGauges);
        hourAppEnergys.put(hour, appGasGauges);

        int hourGas = mHourAppTotalGasGauges.getOrDefault(hour, DEFAULT_VALUE);
        hourGas += gasGauge;
        mHourAppTotalGasGauges.put(hour, hourGas);
    }

    private void saveDischargeScreenLevel(String analyzeTime, int dischargeScreenLevel,
        Map<String, Map<String, Integer>> weekDischargeScreenLevels) {
        String day = DubaiHiViewUtils.dateForIndexByDay(analyzeTime);
        // A timestamp whose hour cannot be turned into a key is skipped entirely, including its
        // day entry.
        String hourTemp = RearrangeUtils.getHourIntString(DubaiHiViewUtils.getHour(analyzeTime));
        if (NullUtil.isNull(hourTemp)) {
            Log.e(TAG, "hourTemp is null or empty.");
            return;
        }
        // Clamping to 0 keeps the hourly sums from going down, e.g. levels 3 then -1 in one hour
        // sum to 3.
        if (dischargeScreenLevel < 0) {
            dischargeScreenLevel = 0;
        }
        Map<String, Integer> hourDischargeScreenOnLevels = weekDischargeScreenLevels
            .getOrDefault(day, new HashMap<>(16));
        int scrOnLevels = hourDischargeScreenOnLevels.getOrDefault(hourTemp, DEFAULT_VALUE);
        scrOnLevels += dischargeScreenLevel;
        hourDischargeScreenOnLevels.put(hourTemp, scrOnLevels);
        weekDischargeScreenLevels.put(day, hourDischargeScreenOnLevels);
    }

    /**
     * Each getter returns the field itself, so changes made by a caller show up in this object.
     */
    public Map<String, Map<String, Integer>> getWeekDischargeScreenOnLevels() {
        return mWeekDischargeScreenOnLevels;
    }

    public Map<String, Map<String, Integer>> getWeekDischargeScreenOffLevels() {
        return mWeekDischargeScreenOffLevels;
    }

    public Map<String, Map<String, Integer>> getWeekDischargeScreenTotalLevels() {
        return mWeekDisChargeScreenTotalLevels;
    }

    public Map<String, Integer> getDayAppTotalScrOn() {
        return mDayAppTotalScrOn;
    }

    public Map<String, Integer> getMinuteTotalDuration() {
        return mMinuteTotalDuration;
    }

    public Map<String, Integer> getHourTotalSrceenOn() {
        return mHourTotalSrceenOn;
    }

    public Map<String, Integer> getMinuteTotalGas() {
        return mMinuteTotalGas;
    }
}
