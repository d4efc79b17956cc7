/*
 * Builds per-day battery and app power summaries from a week of Dubai database records once,
 * inside the constructor of a lazily created singleton, and answers later queries from those
 * cached maps. The constructor pulls hourly app accounting, hourly component battery, raw battery
 * state and forward power-saving lists from ObtainChartDataFromDubai and folds each into maps
 * keyed by the day key that DubaiHiViewUtils.dateForIndexByDay derives from a record timestamp.
 * Battery records also drive derived figures: per-day drop totals, capped durations and endurance
 * values merged into mChartDayPoints. Public getters turn a caller's day string into the same day
 * key with DateUtil.formatDate before looking it up. getExceptionState runs three threshold checks
 * in a fixed order and returns the first nonzero code.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.content.Context;
import android.util.Pair;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiRearrange;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Process and encapsulate data from the Dubai database in three dimensions: hour, day, and week.
 */
public class HandleConsumptionFromDubai {
    /**
     * Initial capacity for every map and list built here; it only sizes the collections and does
     * not limit how many entries they hold.
     */
    private static final int INIT_LIST_SIZE = 10;
    private static final String TAG = "HandleConsumptionDubai";
    /**
     * Divisor applied to background energy in storeDayBackgroundAppInfo; generateHourAppInfoMap
     * divides by the literal 3600.0 instead.
     */
    private static final int HOUR_IN_SECOND = 60 * 60;
    /**
     * Only power-saving records whose getMode() equals this value are kept by
     * forwardPowerDropFromDatabase.
     */
    private static final int POWERSTATE = 4;
    /**
     * A night standby duration, after division by 3.6E06, at or above this value counts as no
     * night standby exception.
     */
    private static final double MIN_STAND_BY_DUR = 0.01;
    /**
     * Upper bound that putDuration2ChartPoint applies to each scaled duration, so no day charts
     * more than 24.0 for any duration label.
     */
    private static final float MAX_DISCHARGE_HOUR = 24.0f;
    /**
     * EQUI_SCR_ON_DUR and END_RANCE_TIME_24 replace the computed figures when a day's discharge
     * level is above zero but below MIN_DISCHARGE_LVL.
     */
    private static final int EQUI_SCR_ON_DUR = 10;
    private static final int MIN_DISCHARGE_LVL = 5;
    private static final int MIN_DISCHARGE_SCREEN_OFF_DUR = 5;
    private static final int END_RANCE_TIME_24 = 24;
    private static final int ENDURANCE_DUR = 18;
    private static final int ONE_HUNDRED = 100;
    private static final int NEW_SCALE = 2;
    private static final int PRECISION = 2;
    /**
     * Default thresholds chosen by initThresholds; the _QCOM_PHONE values below replace them only
     * on a QUALCOMM chip that is not a tablet.
     */
    private static final float EQUI_SCREEN_ON_DUR = 5.0f;
    private static final int MAX_STAND_BY_IN_NIGHT_CONSUMPTION = 10;
    private static final int MAX_DISCHARGE_SCREEN_OFF_SPD = 5;
    private static final float EQUI_SCREEN_ON_DUR_QCOM_PHONE = 3.0f;
    private static final int MAX_STAND_BY_IN_NIGHT_CONSUMPTION_QCOM_PHONE = 20;
    private static final int MAX_DISCHARGE_SCREEN_OFF_SPD_QCOM_PHONE = 10;
    private static final String NULL_STRING = "";
    private static final String POINT_STRING = ".";
    private static final String DATA_FORMAT = "#.00";
    /**
     * Held volatile so the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile HandleConsumptionFromDubai sHandleConsumptionFromDubai;
    /**
     * An average tablet brightness at or above this value suppresses the screen-on exception in
     * judgeWeekScreenOnState.
     */
    private static final float TABLET_BRIGHTNESS_THR = 153.0f;
    /**
     * Day key to chart values: TOTALBATDROP from getDropInfo, then the four duration labels merged
     * in by putDuration2ChartPoint.
     */
    private Map<String, Map<String, String>> mChartDayPoints = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Day key, then hour string without leading zeros, then package name to the rounded sum of
     * foreground and background energy.
     */
    private Map<String, Map<String, Map<String, Float>>> mWeekAppInfos = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Day key to package name to the unrounded background energy summed over every hour of that
     * day.
     */
    private Map<String, Map<String, Float>> mWeekBackgroundAppInfos = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Day key to hour string to that hour's discharge level drop, screen-on plus screen-off,
     * stored as text.
     */
    private Map<String, Map<String, String>> mWeekBatteryDrops = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Day key to time string cut from the formatted timestamp to the battery level as text.
     */
    private Map<String, Map<String, String>> mWeekBatteryLevelInfos = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Same keys as mWeekBatteryLevelInfos, holding the charge state reported at each time.
     */
    private Map<String, Map<String, String>> mWeekBatteryChargeStates = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Day key to a single TOTAL_POWER_SAVING sum built by getPowerDropInfo.
     */
    private Map<String, Map<String, String>> mPowerDayPoints = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Day key to formatted start time to that power-saving interval's length as '#.00' text.
     */
    private Map<String, Map<String, String>> mWeekPowerDrops = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Night-only sums written by storeStandbyInNightInfo and read by judgeWeekStandInNightState.
     */
    private Map<String, Integer> mWeekStandByInNightDurs = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Integer> mWeekStandByInNightLevels = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Per-day running sums from storeWeekBatteryDeal; it writes all six discharge and charge maps
     * for each stored record, so they always share the same day keys.
     */
    private Map<String, Long> mWeekDischargeScrOffDurs = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Integer> mWeekDischargeScrOffLevels = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Derived per day by getEndRanceAndEquiScrFromWeekDischargeDur; a day whose discharge level
     * sums to zero gets no entry, and the screen-on check then returns 0 for it.
     */
    private Map<String, Float> mWeekEndRanceDurs = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Float> mWeekEquiScrOnDurs = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Long> mWeekDischargeScrOnDurs = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Long> mWeekDischargeDurs = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Integer> mWeekDischargeLevels = new HashMap<>(INIT_LIST_SIZE);
    private Map<String, Long> mWeekChargeDurs = new HashMap<>(INIT_LIST_SIZE);
    /**
     * Kept for the tablet brightness list read on demand in isTabletScreenOverBrightness.
     */
    private ObtainChartDataFromDubai mDubaiInterface;
    /**
     * Stays null when the constructor returns early; getWeekDetailedWifiAp then returns an empty
     * map.
     */
    private DubaiRearrange mDubaiRearrange;

    /**
     * Chip-dependent limits set by initThresholds, which the constructor calls after all records
     * are loaded.
     */
    private float mScreeOnDurationThr;
    private int mStandbyNightConsumptionThr;
    private int mScreenOffSpeedThr;

    /**
     * Pattern passed to Utils.getDecimalFormat for every chart and app value string.
     */
    private static String sPattern = "0.00";

    /**
     * Loads each week list once and folds it into the maps. If
     * ObtainChartDataFromDubai.getInstance yields null, every map stays empty and initThresholds
     * is not reached. handleBatteryDropFromDatabase both stores the battery records and, at its
     * end, derives chart points from them, so every record is stored before any derivation runs.
     */
    private HandleConsumptionFromDubai(Context context) {
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        mDubaiInterface = ObtainChartDataFromDubai.getInstance(context);
        if (obtainChartDataFromDubai == null) {
            return;
        }
        mDubaiRearrange = DubaiRearrange.getInstance(context);
        List<HourlyApplicationsAccounting> hourlyApplicationsAccountingInWeek =
                obtainChartDataFromDubai.getHourApplicationsAccountingInWeek();
        List<HourlyComponentBattery> hourlyComponentBatteryInWeek =
                obtainChartDataFromDubai.getHourlyComponentBatteryInWeek();
        List<RawBatteryState> rawBatteryStateInWeek =
                obtainChartDataFromDubai.getRawBatteryStateInWeek();
        handleApplicationInfoFromDatabase(hourlyApplicationsAccountingInWeek);
        handleBatteryDropFromDatabase(hourlyComponentBatteryInWeek);
        handleBatteryStateFromDatabase(rawBatteryStateInWeek);
        forwardPowerDropFromDatabase(obtainChartDataFromDubai.getRawForwardPowerSavingModeInWeek());
        initThresholds();
    }

    private void initThresholds() {
        // The chip check only matters when isTablet is false, so every tablet uses the default
        // thresholds.
        if ("QUALCOMM".equals(PlatformUtils.getChipType()) && !PlatformUtils.isTablet()) {
            mScreeOnDurationThr = EQUI_SCREEN_ON_DUR_QCOM_PHONE;
            mStandbyNightConsumptionThr = MAX_STAND_BY_IN_NIGHT_CONSUMPTION_QCOM_PHONE;
            mScreenOffSpeedThr = MAX_DISCHARGE_SCREEN_OFF_SPD_QCOM_PHONE;
        } else {
            mScreeOnDurationThr = EQUI_SCREEN_ON_DUR;
            mStandbyNightConsumptionThr = MAX_STAND_BY_IN_NIGHT_CONSUMPTION;
            mScreenOffSpeedThr = MAX_DISCHARGE_SCREEN_OFF_SPD;
        }
    }

    /**
     * Only the context passed on the first call builds the instance; later calls ignore their
     * argument and get the same snapshot, since nothing in this class reloads the maps after
     * construction.
     */
    public static HandleConsumptionFromDubai getInstance(Context context) {
        if (sHandleConsumptionFromDubai == null) {
            synchronized (HandleConsumptionFromDubai.class) {
                if (sHandleConsumptionFromDubai == null) {
                    sHandleConsumptionFromDubai = new HandleConsumptionFromDubai(context);
                }
            }
        }
        return sHandleConsumptionFromDubai;
    }

    /**
     * get consumption
     *
     * @return Map<String, Map < String, String>>
     */
    public Map<String, Map<String, String>> getConsumptionByDay() {
        // Returns the internal map itself, so edits made by a caller change what later calls see.
        if (NullUtil.isNull(mChartDayPoints)) {
            return Collections.emptyMap();
        }
        return mChartDayPoints;
    }

    /**
     * get power consumption
     *
     * @return Map<String, Map < String, String>>
     */
    public Map<String, Map<String, String>> getPowerByDay() {
        // Same live-map return as getConsumptionByDay; a day has an entry only if it had
        // power-saving records whose mode equals POWERSTATE.
        if (NullUtil.isNull(mPowerDayPoints)) {
            return Collections.emptyMap();
        }
        return mPowerDayPoints;
    }

    /**
     * Get the mapping relationship between time and power for a given day.
     *
     * @param day the day to look up
     * @return [Time, Remaining Power]
     */
    public Map<String, String> getBatteryLevelByDay(String day, String format) {
        // The caller's day is rewritten in 'yyyy-MM-dd HH:mm:ss' form before dateForIndexByDay so
        // the key matches the one built from record timestamps; this getter alone trims the key.
        if (NullUtil.isNull(day) || NullUtil.isNull(mWeekBatteryLevelInfos)) {
            return Collections.emptyMap();
        }
        String timestamp1 = DateUtil.formatDate(day, format, "yyyy-MM-dd HH:mm:ss");
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(timestamp1).trim();
        if (NullUtil.isNull(mWeekBatteryLevelInfos.get(dayKey))) {
            Log.e(TAG, "getBatteryLevelByDay is not contain key " + dayKey);
            return Collections.emptyMap();
        }
        return mWeekBatteryLevelInfos.get(dayKey);
    }

    /**
     * Get charge state.
     *
     * @param day the day to look up
     * @return Charge state mapping, key: time, value: charge state
     */
    public Map<String, String> getBatteryChargeState(String day, String format) {
        if (NullUtil.isNull(day) || NullUtil.isNull(mWeekBatteryChargeStates)) {
            return Collections.emptyMap();
        }
        // Unlike getBatteryLevelByDay, an unknown day is only logged and the HashMap lookup result
        // is returned, which is null rather than an empty map.
        String timestamp = DateUtil.formatDate(day, format, "yyyy-MM-dd HH:mm:ss");
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(timestamp);
        Map<String, String> batteryForDay = mWeekBatteryChargeStates.get(dayKey);
        if (NullUtil.isNull(batteryForDay)) {
            Log.e(TAG, "getBatteryChargeState is not contain key " + dayKey);
        }
        return batteryForDay;
    }

    /**
     * Get the battery consumption for 24 hours in a day.
     *
     * @param day the battery consumption for a certain day
     * @return Battery consumption for 24 hours.
     */
    public Map<String, String> getBatteryDropByDay(String day, String format) {
        if (NullUtil.isNull(day) || NullUtil.isNull(mWeekBatteryDrops)) {
            return Collections.emptyMap();
        }
        // Formats the day as 'yyyy-MM-dd' before deriving the key; an absent day is logged and
        // yields null, as in getBatteryChargeState.
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(DateUtil.formatDate(day, format, "yyyy-MM-dd"));
        Map<String, String> batteryForDay = mWeekBatteryDrops.get(dayKey);
        if (NullUtil.isNull(batteryForDay)) {
            Log.e(TAG, "getBatteryDropByDay is not contain key " + dayKey);
        }
        return batteryForDay;
    }

    /**
     * Get the top background applications information for an hourly.
     *
     * @param day day
     * @return list info
     */
    public List<Map<String, String>> getTopBackgroundAppByHour(String day, String format) {
        if (NullUtil.isNull(day) || NullUtil.isNull(mWeekBackgroundAppInfos)) {
            return Collections.emptyList();
        }
        // Stays empty unless some entry's key equals dayKey; map keys are distinct, so at most one
        // entry matches and the list holds that day's rows.
        List<Map<String, String>> appInfoForDayList = new ArrayList<>(INIT_LIST_SIZE);
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(DateUtil.formatDate(day, format, "yyyy-MM-dd"));
        for (Map.Entry<String, Map<String, Float>> powerForDay : mWeekBackgroundAppInfos.entrySet()) {
            if (!Objects.equals(dayKey, powerForDay.getKey())) {
                continue;
            }
            // Orders the day's per-package background totals with SortHashMap.sortMapByValue
            // before they become name and value rows.
            Map<String, Float> appInfoForDay = SortHashMap.sortMapByValue(powerForDay.getValue(), false);
            if (NullUtil.isNull(appInfoForDay)) {
                continue;
            }
            appInfoForDayList = getBackgroundAppDropInfoListByHour(appInfoForDay);
        }
        return appInfoForDayList;
    }

    /**
     * Builds one row per package with appName and current. current is formatted with sPattern,
     * left unset when Utils.getDecimalFormat returns empty, and falls back to the raw float text
     * when formatting throws IllegalArgumentException.
     */
    private List<Map<String, String>> getBackgroundAppDropInfoListByHour(Map<String, Float> appInfoForDay) {
        List<Map<String, String>> appInfoForDayList = new ArrayList<>(INIT_LIST_SIZE);
        for (Map.Entry<String, Float> sortPowerForDay : appInfoForDay.entrySet()) {
            if (sortPowerForDay == null) {
                continue;
            }
            Map<String, String> appInfoMap = new HashMap<>(INIT_LIST_SIZE);
            appInfoMap.put("appName", sortPowerForDay.getKey());
            try {
                Utils.getDecimalFormat(sPattern).ifPresent(format ->
                        appInfoMap.put("current", format.format(sortPowerForDay.getValue())));
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "getTopAppByHour format exception");
                appInfoMap.put("current", String.valueOf(sortPowerForDay.getValue()));
            }
            appInfoForDayList.add(appInfoMap);
        }
        return appInfoForDayList;
    }

    /**
     * Get the application information for a specific time of the day.
     * After sorting it,
     * it returns the application names and power consumption of the consumed apps.
     *
     * @param day day
     * @return Application names and power consumption of the consumed apps, per hour.
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String day, String format) {
        // Maps each hour key to that hour's rows. Hours whose conversion yields empty are left
        // out, and a null day or an unknown day gives an empty map, never null.
        Map<String, List<Map<String, String>>> appInfoForWeek = new HashMap<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(day) || NullUtil.isNull(mWeekAppInfos)) {
            return appInfoForWeek;
        }
        String timestamp = DateUtil.formatDate(day, format, "yyyy-MM-dd");
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(timestamp);
        Map<String, Map<String, Float>> appInfoForDayMap = mWeekAppInfos.get(dayKey);
        if (NullUtil.isNull(appInfoForDayMap)) {
            return appInfoForWeek;
        }
        for (Map.Entry<String, Map<String, Float>> powerForDay : appInfoForDayMap.entrySet()) {
            List<Map<String, String>> appInfoForDay = getAppDropInfoListByHour(powerForDay).orElse(null);
            if (appInfoForDay == null) {
                continue;
            }
            appInfoForWeek.put(powerForDay.getKey(), appInfoForDay);
        }

        return appInfoForWeek;
    }

    private Optional<List<Map<String, String>>> getAppDropInfoListByHour(Map.Entry<String, Map<String, Float>> powerForDay) {
        if (powerForDay == null) {
            return Optional.empty();
        }
        // Sorting happens within each hour, so the row order of each list follows only that hour's
        // values.
        Map<String, Float> appInfoForDay = SortHashMap.sortMapByValue(powerForDay.getValue(), false);
        if (NullUtil.isNull(appInfoForDay)) {
            return Optional.empty();
        }
        List<Map<String, String>> appInfoForDayList = new ArrayList<>(INIT_LIST_SIZE);
        for (Map.Entry<String, Float> sortPowerForDay : appInfoForDay.entrySet()) {
            Map<String, String> sortList = getAppDropInfoMapFromDropEntry(sortPowerForDay).orElse(null);
            if (sortList == null) {
                continue;
            }
            appInfoForDayList.add(sortList);
        }
        return Optional.ofNullable(appInfoForDayList);
    }

    /**
     * Drops entries whose name is null or lacks a '.', so such names appear in no hourly list;
     * calculateAppDropMapFromHourRecord filters the daily totals by the same rule.
     */
    private Optional<Map<String, String>> getAppDropInfoMapFromDropEntry(Map.Entry<String, Float> sortPowerForDay) {
        if (sortPowerForDay == null) {
            return Optional.empty();
        }
        Map<String, String> appInfoMap = new HashMap<>(INIT_LIST_SIZE);
        String appName = sortPowerForDay.getKey();
        if (NullUtil.isNull(appName)) {
            return Optional.empty();
        }
        if (!appName.contains(POINT_STRING)) {
            return Optional.empty();
        }
        appInfoMap.put("appName", appName);
        try {
            Utils.getDecimalFormat(sPattern).ifPresent(format -> appInfoMap.put("current", format.format(sortPowerForDay.getValue())));
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "getTopAppByHour format exception");
            appInfoMap.put("current", String.valueOf(sortPowerForDay.getValue()));
        }
        return Optional.ofNullable(appInfoMap);
    }

    /**
     * sort power.
     *
     * @param day day
     * @return appInfoForWeek
     */
    public Map<String, Map<String, Float>> getTopAppByDay(String day, String format) {
        // The single result entry is keyed by the caller's original day string, not by the derived
        // day key, and holds the sorted per-package totals for the day.
        Map<String, Map<String, Float>> appInfoForWeek = new HashMap<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(day) || NullUtil.isNull(mWeekAppInfos)) {
            return appInfoForWeek;
        }
        String timestamp = DateUtil.formatDate(day, format, "yyyy-MM-dd");
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(timestamp);
        Map<String, Float> appInfoForWeekMap = calculateAppDropMapFromHourRecord(dayKey).orElse(null);
        if (appInfoForWeekMap == null) {
            return appInfoForWeek;
        }
        appInfoForWeek.put(day, SortHashMap.sortMapByValue(appInfoForWeekMap, false));
        return appInfoForWeek;
    }

    /**
     * Sums each package across all hours of the day. Each step adds exact BigDecimal forms of the
     * floats and rounds HALF_UP to two places, and the next hour re-reads that rounded total, so
     * rounding follows every addition. Example: hour 9 at 1.25 plus hour 10 at 0.5 stores 1.75.
     */
    private Optional<Map<String, Float>> calculateAppDropMapFromHourRecord(String dayKey) {
        Map<String, Map<String, Float>> appInfoForDayMap = mWeekAppInfos.get(dayKey);
        if (NullUtil.isNull(appInfoForDayMap)) {
            return Optional.empty();
        }
        Map<String, Float> appInfoForWeekMap = new HashMap<>(INIT_LIST_SIZE);
        for (String hour : appInfoForDayMap.keySet()) {
            Map<String, Float> appInfoForDay = appInfoForDayMap.get(hour);
            if (NullUtil.isNull(appInfoForDay)) {
                continue;
            }
            for (String appName : appInfoForDay.keySet()) {
                if (NullUtil.isNull(appName)) {
                    continue;
                }
                if (!appName.contains(POINT_STRING)) {
                    continue;
                }
                try {
                    // new BigDecimal(double) throws NumberFormatException, a kind of
                    // IllegalArgumentException, for NaN or infinite values; that app's hour is
                    // then skipped with a log and its earlier total is kept.
                    BigDecimal energy = getResult(appInfoForDay, appName, appInfoForWeekMap);
                    BigDecimal totalEnergy = energy.setScale(2, RoundingMode.HALF_UP);
                    appInfoForWeekMap.put(appName, totalEnergy.floatValue());
                } catch (ArithmeticException exception) {
                    Log.e(TAG, "getTopAppByDay ArithmeticException exception");
                } catch (IllegalArgumentException exception) {
                    Log.e(TAG, "getTopAppByDay IllegalArgumentException exception");
                }
            }
        }
        return Optional.ofNullable(appInfoForWeekMap);
    }

    /**
     * Adds this hour's value to the package's running total when one exists, otherwise returns the
     * hour value alone.
     */
    private BigDecimal getResult(Map<String, Float> appInfoForDay, String appName,
            Map<String, Float> appInfoForWeekMap) throws ArithmeticException, IllegalArgumentException {
        BigDecimal result = new BigDecimal(appInfoForDay.get(appName));
        if (appInfoForWeekMap.containsKey(appName)) {
            BigDecimal energy = new BigDecimal(appInfoForWeekMap.get(appName));
            result = result.add(energy);
        }
        return result;
    }

    /**
     * Returns 0 unless both night maps hold the day and isExceptionNoneInJudgeWeekStandInNight
     * reports an exception; then 4 if DubaiUtil.hasBackgroundTopApps accepts the day's night
     * top-app entry, else 1.
     */
    private int judgeWeekStandInNightState(String dayKey) {
        if (NullUtil.isNull(mWeekStandByInNightDurs) || !mWeekStandByInNightDurs.containsKey(dayKey)) {
            return 0;
        }
        if (NullUtil.isNull(mWeekStandByInNightLevels) || !mWeekStandByInNightLevels.containsKey(dayKey)) {
            return 0;
        }
        boolean exceptionNone = isExceptionNoneInJudgeWeekStandInNight(dayKey);
        if (exceptionNone) {
            return 0;
        }
        // 夜间待机（分周）,如果存在后台待机 Top 应用,则为后台待机异常，否则为夜间待机异常
        if (DubaiUtil.hasBackgroundTopApps(mDubaiRearrange.getWeekNightTopAppType().get(dayKey))) {
            return 4;
        }
        return 1;
    }

    private boolean isExceptionNoneInJudgeWeekStandInNight(String dayKey) {
        // Night duration sum divided by 3.6E06. Any value of at least MIN_STAND_BY_DUR means no
        // exception; below it, the night level decides. Example: duration 0 and level 12 pass the
        // first test, and 12 is not below the default threshold of 10, so an exception is
        // reported; on a QUALCOMM phone the threshold is 20 and none is reported.
        float admin = mWeekStandByInNightDurs.get(dayKey) / 3.6E06F;
        Integer level = mWeekStandByInNightLevels.get(dayKey);
        if (admin >= MIN_STAND_BY_DUR || level == null) {
            return true;
        }
        return level < mStandbyNightConsumptionThr;
    }

    /**
     * Returns 0 when either figure is missing, when endurance reaches ENDURANCE_DUR, when
     * equivalent screen-on time reaches mScreeOnDurationThr, or when a tablet's average brightness
     * is high. Otherwise it returns 5 if foreground top apps exist for the day, else 3. Example:
     * endurance 12 and equivalent 2 on a non-QUALCOMM phone reach the top-app test.
     */
    private int judgeWeekScreenOnState(String dayKey) {
        if (NullUtil.isNull(mWeekEndRanceDurs) || !mWeekEndRanceDurs.containsKey(dayKey)) {
            return 0;
        }
        if (NullUtil.isNull(mWeekEquiScrOnDurs) || !mWeekEquiScrOnDurs.containsKey(dayKey)) {
            return 0;
        }
        float endRanceDur = mWeekEndRanceDurs.get(dayKey);
        float equiScrOnDur = mWeekEquiScrOnDurs.get(dayKey);
        if (endRanceDur >= ENDURANCE_DUR || equiScrOnDur >= mScreeOnDurationThr
                || isTabletScreenOverBrightness(dayKey)) {
            return 0;
        }
        // 亮屏高耗（分周）,如果存在前台待机 Top 应用，
        // 则为前台应用异常，否则为亮屏高耗异常
        if (DubaiUtil.hasForegroundTopApps(mDubaiRearrange.getWeekScreenOnTopAppType().get(dayKey))) {
            return 5;
        }
        return 3;
    }

    /**
     * Computes a duration-weighted mean brightness over records whose formatted start time begins
     * with dayKey and whose brightness is above 0: the sum of (end minus start) times brightness
     * over the sum of (end minus start). Example: 1000 at 100 and 3000 at 200 give 700000 / 4000 =
     * 175, which reaches 153, so the result is true. A zero sum in either pass returns false.
     */
    private boolean isTabletScreenOverBrightness(String dayKey) {
        if (!PlatformUtils.isTablet()) {
            Log.i(TAG, "is not tablet");
            return false;
        }
        long duration = mDubaiInterface.getRawBackwardScreenBrigthnessWeekList().stream()
                .filter(backwardScreenBrightness -> backwardScreenBrightness.getFormattedStartTime().startsWith(dayKey)
                        && backwardScreenBrightness.getBrightness() > 0)
                .map(backwardScreenBrightness -> backwardScreenBrightness.getEndTime() - backwardScreenBrightness.getStartTime())
                .reduce((dur1, dur2) -> Long.sum(dur1, dur2))
                .orElse(0L);
        if (duration == 0L) {
            Log.i(TAG, "duration is null");
            return false;
        }
        long brightness = mDubaiInterface.getRawBackwardScreenBrigthnessWeekList().stream()
                .filter(backwardScreenBrightness -> backwardScreenBrightness.getFormattedStartTime().startsWith(dayKey)
                        && backwardScreenBrightness.getBrightness() > 0)
                .map(backwardScreenBrightness -> (backwardScreenBrightness.getEndTime() - backwardScreenBrightness.getStartTime())
                        * backwardScreenBrightness.getBrightness())
                .reduce((bri1, bri2) -> Long.sum(bri1, bri2))
                .orElse(0L);
        if (brightness == 0L) {
            Log.i(TAG, "brightness is null");
            return false;
        }
        float average = brightness / (float) duration;
        Log.i(TAG, "avgBrightness is " + average);
        return average >= TABLET_BRIGHTNESS_THR;
    }

    /**
     * Same shape as the night check: 0 unless both screen-off maps hold the day and
     * isExceptionNoneInJudgeWeekScreenOff reports an exception; then 6 with background top apps,
     * else 2.
     */
    private int judgeWeekScreenOffState(String dayKey) {
        if (NullUtil.isNull(mWeekDischargeScrOffDurs) || !mWeekDischargeScrOffDurs.containsKey(dayKey)) {
            return 0;
        }
        if (NullUtil.isNull(mWeekDischargeScrOffLevels) || !mWeekDischargeScrOffLevels.containsKey(dayKey)) {
            return 0;
        }
        boolean exceptionNone = isExceptionNoneInJudgeWeekScreenOff(dayKey);
        if (exceptionNone) {
            return 0;
        }
        // 息屏高耗（分周）,如果存在后台待机 Top 应用,则为后台待机异常，否则为息屏高耗异常
        if (DubaiUtil.hasBackgroundTopApps(mDubaiRearrange.getWeekScreenOffTopAppType().get(dayKey))) {
            return 6;
        }
        return 2;
    }

    private boolean isExceptionNoneInJudgeWeekScreenOff(String dayKey) {
        // Speed is the level per scaled duration, forced to 0 when the scaled duration is under
        // MIN_DISCHARGE_SCREEN_OFF_DUR, so short screen-off spans never flag. Example: 2.16E07
        // scales to 6, and level 36 gives a speed of 6, which reaches the default 5 and is an
        // exception but stays under the QUALCOMM phone threshold of 10.
        float consumption = mWeekDischargeScrOffDurs.get(dayKey) / 3.6E06F;
        Integer level = mWeekDischargeScrOffLevels.get(dayKey);
        if (consumption == 0 || level == null) {
            return true;
        }
        float speed = (consumption < MIN_DISCHARGE_SCREEN_OFF_DUR) ? 0 : (level / consumption);
        return speed < mScreenOffSpeedThr;
    }

    /**
     * Get exception type.
     *
     * @param day day
     * @return exception type
     */
    public int getExceptionState(String day, String format) {
        // Checks run in a fixed order, night standby, then screen on, then screen off, and the
        // first nonzero code wins, so a day failing several checks reports only the earliest; 0
        // means every check passed or data was missing.
        String timestamp = DateUtil.formatDate(day, format, "yyyy-MM-dd");
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(timestamp);

        int type1 = judgeWeekStandInNightState(dayKey);
        if (type1 != 0) {
            return type1;
        }
        int type2 = judgeWeekScreenOnState(dayKey);
        if (type2 != 0) {
            return type2;
        }
        return judgeWeekScreenOffState(dayKey);
    }

    /**
     * Each record updates both the hourly total-energy map and the daily background-energy map for
     * its day.
     */
    private void handleApplicationInfoFromDatabase(List<HourlyApplicationsAccounting> applicationInfos) {
        if (NullUtil.isNull(applicationInfos)) {
            return;
        }
        for (HourlyApplicationsAccounting hourlyApplicationsAccounting : applicationInfos) {
            storeWeekAppInfo(hourlyApplicationsAccounting);
        }
    }

    /**
     * Adds the record's background energy divided by HOUR_IN_SECOND to the package's daily sum in
     * place. A null argument returns a new empty map, which storeWeekAppInfo stores for the day in
     * place of any earlier entries.
     */
    private Map<String, Float> storeDayBackgroundAppInfo(String formattedDate,
            HourlyApplicationsAccounting hourlyApplicationsAccounting, Map<String, Float> backgroundAppInfo) {
        Map<String, Float> errorApp = new HashMap<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(formattedDate) || backgroundAppInfo == null || hourlyApplicationsAccounting == null) {
            Log.w(TAG, "[storeDayBackgroundAppInfo]: formattedDate is " + formattedDate);
            return errorApp;
        }
        try {
            String packageName = hourlyApplicationsAccounting.getName();
            float backgroundEnergy = hourlyApplicationsAccounting.getBackgroundEnergy() / (float) HOUR_IN_SECOND;
            if (backgroundAppInfo.containsKey(packageName)) {
                backgroundEnergy += backgroundAppInfo.get(packageName);
                backgroundAppInfo.put(packageName, backgroundEnergy);
            } else {
                backgroundAppInfo.put(packageName, backgroundEnergy);
            }
        } catch (IndexOutOfBoundsException ignore) {
            Log.e(TAG, "[storeDayAppInfo]: formattedDate is " + formattedDate);
        }
        return backgroundAppInfo;
    }

    private Map<String, Map<String, Float>> storeDayAppInfo(String formattedDate,
            HourlyApplicationsAccounting hourlyApplicationsAccounting, Map<String, Map<String, Float>> appInfoForDay) {
        if (NullUtil.isNull(formattedDate) || appInfoForDay == null || hourlyApplicationsAccounting == null) {
            return Collections.emptyMap();
        }
        try {
            // The hour is parsed from the timestamp slice between DATE_END_IDX and HOUR_END_IDX,
            // so '09' becomes key '9'; a short or non-numeric timestamp is logged and leaves the
            // day map unchanged.
            int hour = Integer.parseInt(formattedDate.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim());
            Map<String, Float> appInfoForHour = generateHourAppInfoMap(hourlyApplicationsAccounting, appInfoForDay, hour);
            appInfoForDay.put(hour + NULL_STRING, appInfoForHour);
        } catch (IndexOutOfBoundsException ignore) {
            Log.e(TAG, "[storeDayAppInfo]: formattedDate is " + formattedDate);
        } catch (NumberFormatException ignore) {
            Log.e(TAG, "[storeDayAppInfo]: hour parseInt: exception");
        }
        return appInfoForDay;
    }

    private Map<String, Float> generateHourAppInfoMap(HourlyApplicationsAccounting hourlyApplicationsAccounting,
            Map<String, Map<String, Float>> appInfoForDay, int hour) throws IndexOutOfBoundsException, NumberFormatException {
        String packageName = hourlyApplicationsAccounting.getName();
        // Energy is (background plus foreground) / 3600.0 rounded to two places by
        // CommonUtils.roundNumber, so 7200 and 3600 give 3.0; records for the same package and
        // hour are added after rounding.
        float backgroundEnergy = (float) CommonUtils.roundNumber(
                (hourlyApplicationsAccounting.getBackgroundEnergy() +
                        hourlyApplicationsAccounting.getForegroundEnergy()) / 3600.0, 2);
        Map<String, Float> appInfoForHour = new HashMap<>(INIT_LIST_SIZE);
        if (appInfoForDay.containsKey(hour + NULL_STRING)) {
            appInfoForHour = appInfoForDay.get(hour + NULL_STRING);
            if (appInfoForHour.containsKey(packageName)) {
                backgroundEnergy += appInfoForHour.get(packageName);
                appInfoForHour.put(packageName, backgroundEnergy);
            } else {
                appInfoForHour.put(packageName, backgroundEnergy);
            }
        } else {
            appInfoForHour.put(packageName, backgroundEnergy);
        }
        return appInfoForHour;
    }

    /**
     * Fetches or creates the day's maps, updates them, and puts them back; the put also registers
     * a day key seen for the first time.
     */
    private void storeWeekAppInfo(HourlyApplicationsAccounting hourlyApplicationsAccounting) {
        if (hourlyApplicationsAccounting == null) {
            return;
        }
        String formattedDate = hourlyApplicationsAccounting.getFormattedTimestamp();
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, Map<String, Float>> appInfoForDay = new HashMap<>(INIT_LIST_SIZE);
        if (mWeekAppInfos.containsKey(dayKey)) {
            appInfoForDay = mWeekAppInfos.get(dayKey);
        }
        appInfoForDay = storeDayAppInfo(formattedDate, hourlyApplicationsAccounting, appInfoForDay);
        mWeekAppInfos.put(dayKey, appInfoForDay);

        Map<String, Float> backgroundAppInfoForDay = new HashMap<>(INIT_LIST_SIZE);
        if (mWeekBackgroundAppInfos.containsKey(dayKey)) {
            backgroundAppInfoForDay = mWeekBackgroundAppInfos.get(dayKey);
        }
        backgroundAppInfoForDay = storeDayBackgroundAppInfo(formattedDate,
                hourlyApplicationsAccounting, backgroundAppInfoForDay);
        mWeekBackgroundAppInfos.put(dayKey, backgroundAppInfoForDay);
    }

    /**
     * Order matters here. All records are stored first, then prepareKeyMapToGetDropInfo creates
     * each day's chart entry with TOTALBATDROP, then endurance figures are derived, and only then
     * are durations merged into those entries. getDropInfo replaces the day's map, so running it
     * after putDuration2ChartPoint would drop the duration values.
     */
    private void handleBatteryDropFromDatabase(List<HourlyComponentBattery> hourlyComponentBatteries) {
        if (NullUtil.isNull(hourlyComponentBatteries)) {
            return;
        }
        for (HourlyComponentBattery hourlyComponentBattery : hourlyComponentBatteries) {
            if (hourlyComponentBattery == null) {
                continue;
            }
            storeWeekBatteryDrop(hourlyComponentBattery);
            storeStandbyInNightInfo(hourlyComponentBattery);
        }
        prepareKeyMapToGetDropInfo();
        getEndRanceAndEquiScrFromWeekDischargeDur();
        putDuration2ChartPoint(mWeekDischargeScrOnDurs, "DISCHARGE_SCR_ON_TIME");
        putDuration2ChartPoint(mWeekDischargeDurs, "DISCHARGETIME");
        putDuration2ChartPoint(mWeekChargeDurs, "CHARGETIME");
        putDuration2ChartPoint(mWeekDischargeScrOffDurs, "DISCHARGE_SCR_OFF_TIME");
    }

    /**
     * For each day, divides the summed duration by 3.6E06, caps it at MAX_DISCHARGE_HOUR and
     * formats it with sPattern; for example 9.0E07 gives 25.0, capped to 24.0. The value stays an
     * empty string when no format is available. The new label is merged with the day's existing
     * chart map so that earlier labels survive.
     */
    private void putDuration2ChartPoint(Map<String, Long> durMap, String powerType) {
        if (durMap == null || durMap.isEmpty()) {
            return;
        }
        for (String duration : durMap.keySet()) {
            float dur = durMap.get(duration) / 3.6E06F;
            dur = (dur > MAX_DISCHARGE_HOUR) ? MAX_DISCHARGE_HOUR : dur;
            String value = "";
            DecimalFormat decimalFormat = null;
            try {
                decimalFormat = Utils.getDecimalFormat(sPattern).orElse(null);
                if (decimalFormat != null) {
                    value = decimalFormat.format(dur);
                }
            } catch (ArithmeticException exception) {
                Log.e(TAG, "putDuration2ChartPoint format exception");
            }
            Map<String, String> appInfoMap = new HashMap<>(INIT_LIST_SIZE);
            appInfoMap.put(powerType, value);
            if (mChartDayPoints.containsKey(duration)) {
                appInfoMap.putAll(mChartDayPoints.get(duration));
            }
            mChartDayPoints.put(duration, appInfoMap);
        }
    }

    /**
     * The three maps share day keys because storeWeekBatteryDeal writes them together, so the
     * unboxing lookups below find a value for every day in mWeekDischargeDurs.
     */
    private void getEndRanceAndEquiScrFromWeekDischargeDur() {
        if (NullUtil.isNull(mWeekDischargeDurs) || NullUtil.isNull(mWeekDischargeLevels)
                || NullUtil.isNull(mWeekDischargeScrOnDurs)) {
            return;
        }
        for (String dayKey : mWeekDischargeDurs.keySet()) {
            long dischargeDur = mWeekDischargeDurs.get(dayKey);
            long dischargeLevel = mWeekDischargeLevels.get(dayKey);
            long weekDischargeScrOnDur = mWeekDischargeScrOnDurs.get(dayKey);
            if (dischargeLevel == 0) {
                continue;
            }
            // Multiplies and divides in long arithmetic before scaling, so the division truncates.
            // Example: a duration of 1.8E07 with level 20 gives 1.8E09 / 20 = 9.0E07, or 25.0
            // endurance, and a screen-on duration of 3.6E06 gives 5.0 equivalent. Levels 1 to 4
            // use the fixed 24 and 10 instead, and level 0 skips the day.
            float endRanceDur = (dischargeDur * ONE_HUNDRED / dischargeLevel) / 3.6E06F;
            float equiScrOnDur = (weekDischargeScrOnDur * ONE_HUNDRED / dischargeLevel) / 3.6E06F;
            if (dischargeLevel < MIN_DISCHARGE_LVL) {
                endRanceDur = END_RANCE_TIME_24;
                equiScrOnDur = EQUI_SCR_ON_DUR;
            }
            mWeekEndRanceDurs.put(dayKey, endRanceDur);
            mWeekEquiScrOnDurs.put(dayKey, equiScrOnDur);
        }
    }

    private void prepareKeyMapToGetDropInfo() {
        if (mWeekBatteryDrops == null || mWeekBatteryDrops.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> weekBatteryDrop : mWeekBatteryDrops.entrySet()) {
            if (weekBatteryDrop == null) {
                continue;
            }
            getDropInfo(weekBatteryDrop.getKey(), weekBatteryDrop.getValue());
        }
    }

    /**
     * Sums the day's hourly drop strings, skipping any that do not parse as an int, and replaces
     * the day's chart entry with a new map that holds only TOTALBATDROP.
     */
    private void getDropInfo(String day, Map<String, String> dayInfo) {
        if (NullUtil.isNull(dayInfo) || day == null) {
            return;
        }
        Integer totalDrop = 0;
        for (String drop : dayInfo.values()) {
            try {
                totalDrop += Integer.parseInt(drop);
            } catch (NumberFormatException ignore) {
                Log.e(TAG, "[HandleBatteryStateFromDatabase] NumberFormatException drop is " + drop);
            }
        }
        Map<String, String> appInfoMap = new HashMap<>(INIT_LIST_SIZE);
        appInfoMap.put("TOTALBATDROP", totalDrop + NULL_STRING);
        mChartDayPoints.put(day, appInfoMap);
    }

    /**
     * Writes this hour's drop, screen-on plus screen-off level, into the day's hour map. A second
     * record for the same hour overwrites the first here, while storeWeekBatteryDeal still adds
     * both to the day sums. A timestamp that yields no hour returns before either step, so that
     * record counts nowhere.
     */
    private void storeWeekBatteryDrop(HourlyComponentBattery hourlyComponentBattery) {
        String formattedDate = hourlyComponentBattery.getFormattedTimestamp();
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, String> dayInfo = new HashMap<>(INIT_LIST_SIZE);
        if (mWeekBatteryDrops != null) {
            if (mWeekBatteryDrops.containsKey(dayKey)) {
                dayInfo = mWeekBatteryDrops.get(dayKey);
            }
        }
        int curDrop = 0;
        int hour = 0;
        try {
            curDrop = hourlyComponentBattery.getDischargeScreenOnLevel()
                    + hourlyComponentBattery.getDischargeScreenOffLevel();
            hour = Integer.parseInt(formattedDate.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim());
            dayInfo.put(hour + NULL_STRING, curDrop + NULL_STRING);
        } catch (IndexOutOfBoundsException ignore) {
            Log.e(TAG, "[storeWeekBatteryDrop] IndexOutOfBoundsException formattedDate is " + formattedDate);
            return;
        } catch (NumberFormatException ignore) {
            Log.e(TAG, "[storeWeekBatteryDrop] NumberFormatException hour is " + hour);
            return;
        }
        if (mWeekBatteryDrops != null) {
            mWeekBatteryDrops.put(dayKey, dayInfo);
        }
        storeWeekBatteryDeal(hourlyComponentBattery, dayKey);
    }

    /**
     * Accumulates the record into six per-day sums: screen-off duration and level, screen-on
     * duration, total discharge duration and level, and total charge duration.
     */
    private void storeWeekBatteryDeal(HourlyComponentBattery hourlyComponentBattery, String dayKey) {
        long curDuration = hourlyComponentBattery.getDischargeScreenOffDuration();
        if (mWeekDischargeScrOffDurs.containsKey(dayKey)) {
            curDuration += mWeekDischargeScrOffDurs.get(dayKey);
        }
        mWeekDischargeScrOffDurs.put(dayKey, curDuration);
        int curLevel = hourlyComponentBattery.getDischargeScreenOffLevel();
        if (mWeekDischargeScrOffLevels.containsKey(dayKey)) {
            curLevel += mWeekDischargeScrOffLevels.get(dayKey);
        }
        mWeekDischargeScrOffLevels.put(dayKey, curLevel);

        long dischargeScrOnDur = hourlyComponentBattery.getDischargeScreenOnDuration();
        if (mWeekDischargeScrOnDurs.containsKey(dayKey)) {
            dischargeScrOnDur += mWeekDischargeScrOnDurs.get(dayKey);
        }
        mWeekDischargeScrOnDurs.put(dayKey, dischargeScrOnDur);

        long dischargeTime = hourlyComponentBattery.getDischargeScreenOnDuration()
                + hourlyComponentBattery.getDischargeScreenOffDuration();
        int dischargeLevel = hourlyComponentBattery.getDischargeScreenOnLevel()
                + hourlyComponentBattery.getDischargeScreenOffLevel();
        if (mWeekDischargeDurs.containsKey(dayKey)) {
            dischargeTime += mWeekDischargeDurs.get(dayKey);
        }
        if (mWeekDischargeLevels.containsKey(dayKey)) {
            dischargeLevel += mWeekDischargeLevels.get(dayKey);
        }
        mWeekDischargeDurs.put(dayKey, dischargeTime);
        mWeekDischargeLevels.put(dayKey, dischargeLevel);
        long chargeTime = hourlyComponentBattery.getChargeScreenOnDuration()
                + hourlyComponentBattery.getChargeScreenOffDuration();
        if (mWeekChargeDurs.containsKey(dayKey)) {
            chargeTime += mWeekChargeDurs.get(dayKey);
        }
        mWeekChargeDurs.put(dayKey, chargeTime);
    }

    /**
     * Only records that DubaiUtil.isDuringNight accepts contribute. The night duration adds
     * discharge screen-on time to both charge durations and leaves out discharge screen-off time;
     * the night level adds both discharge levels.
     */
    private void storeStandbyInNightInfo(HourlyComponentBattery hourlyComponentBattery) {
        String formattedDate = hourlyComponentBattery.getFormattedTimestamp();
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        if (!DubaiUtil.isDuringNight(formattedDate)) {
            return;
        }
        int dur = hourlyComponentBattery.getDischargeScreenOnDuration()
                + hourlyComponentBattery.getChargeScreenOnDuration()
                + hourlyComponentBattery.getChargeScreenOffDuration();
        if (mWeekStandByInNightDurs.containsKey(dayKey)) {
            dur += mWeekStandByInNightDurs.get(dayKey);
        }
        mWeekStandByInNightDurs.put(dayKey, dur);
        int level = hourlyComponentBattery.getDischargeScreenOnLevel()
                + hourlyComponentBattery.getDischargeScreenOffLevel();
        if (mWeekStandByInNightLevels.containsKey(dayKey)) {
            level += mWeekStandByInNightLevels.get(dayKey);
        }
        mWeekStandByInNightLevels.put(dayKey, level);
    }

    private void handleBatteryStateFromDatabase(List<RawBatteryState> rawBatteryStates) {
        if (NullUtil.isNull(rawBatteryStates)) {
            return;
        }
        // Store daily battery state
        for (RawBatteryState rawBatteryState : rawBatteryStates) {
            storeWeekBatteryState(rawBatteryState);
        }
    }

    private void storeWeekBatteryState(RawBatteryState rawBatteryState) {
        if (rawBatteryState == null) {
            return;
        }
        String formattedDate = rawBatteryState.getFormattedTimestamp();
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        try {
            // Keeps the slice up to TIME_END_IDX as text without parsing, so level and
            // charge-state keys are time strings, unlike the numeric hour keys of the drop map; a
            // later record with the same time overwrites the earlier one.
            String hour = formattedDate.substring(DateUtil.DATE_END_IDX, DateUtil.TIME_END_IDX).trim();
            Map<String, String> dayLevel = new HashMap<>(INIT_LIST_SIZE);
            // The key is the time, the value is the remaining power at that time
            if (mWeekBatteryLevelInfos.containsKey(dayKey)) {
                dayLevel = mWeekBatteryLevelInfos.get(dayKey);
            }
            dayLevel.put(hour, rawBatteryState.getLevel() + NULL_STRING);
            mWeekBatteryLevelInfos.put(dayKey, dayLevel);
            // dayKey is day, the inner key is the time, the value is the charging state
            Map<String, String> levelState = new HashMap<>(INIT_LIST_SIZE);
            if (mWeekBatteryChargeStates.containsKey(dayKey)) {
                levelState = mWeekBatteryChargeStates.get(dayKey);
            }
            levelState.put(hour, rawBatteryState.getCharge());
            mWeekBatteryChargeStates.put(dayKey, levelState);
        } catch (IndexOutOfBoundsException ignore) {
            Log.e(TAG, "[storeWeekBatteryState] formattedDate is " + formattedDate);
        }
    }

    /**
     * Stores every matching interval first and totals each day afterwards, so each day's sum
     * covers all of its records.
     */
    private void forwardPowerDropFromDatabase(List<RawForwardPowerSavingMode> forwardPowerSavingMode) {
        if (NullUtil.isNull(forwardPowerSavingMode)) {
            return;
        }
        for (RawForwardPowerSavingMode rawForwardPowerSavingMode : forwardPowerSavingMode) {
            if (NullUtil.isNull(rawForwardPowerSavingMode) || rawForwardPowerSavingMode.getMode() != POWERSTATE) {
                continue;
            }
            storeWeekPowerDrop(rawForwardPowerSavingMode);
        }
        if (NullUtil.isNull(mWeekPowerDrops)) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> powerDrop : mWeekPowerDrops.entrySet()) {
            if (NullUtil.isNull(powerDrop)) {
                continue;
            }
            getPowerDropInfo(powerDrop.getKey(), powerDrop.getValue());
        }
    }

    private void storeWeekPowerDrop(RawForwardPowerSavingMode rawForwardPowerSavingMode) {
        String formattedDate = rawForwardPowerSavingMode.getFormattedStartTime();
        if (NullUtil.isNull(formattedDate)) {
            return;
        }
        String dayKey = DubaiHiViewUtils.dateForIndexByDay(formattedDate);
        Map<String, String> dayPowerSaving = new HashMap<>(INIT_LIST_SIZE);
        if (!NullUtil.isNull(mWeekPowerDrops)) {
            if (mWeekPowerDrops.containsKey(dayKey)) {
                dayPowerSaving = mWeekPowerDrops.get(dayKey);
            }
        }
        // The interval length is (end minus start) / 3.6E06, formatted with '#.00' and HALF_UP,
        // which prints no leading zero digit: 5.4E06 gives '1.50' and 1.8E06 gives '.50'. Entries
        // are keyed by formatted start time, so of two records sharing a start time only the later
        // one is kept.
        double startTime = rawForwardPowerSavingMode.getStartTime();
        double endTime = rawForwardPowerSavingMode.getEndTime();
        double hour = (endTime - startTime) / 3.6E06;
        DecimalFormat decimalFormat = new DecimalFormat(DATA_FORMAT);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String format = decimalFormat.format(hour);
        dayPowerSaving.put(rawForwardPowerSavingMode.getFormattedStartTime(), format + NULL_STRING);
        if (mWeekPowerDrops != null) {
            mWeekPowerDrops.put(dayKey, dayPowerSaving);
        }
    }

    /**
     * Sums the day's interval strings as BigDecimal, which parses '.50' as well; '1.50' plus '.50'
     * is stored as '2.00' because addition keeps two decimal places. Unparseable strings are
     * logged and skipped.
     */
    private void getPowerDropInfo(String day, Map<String, String> dayInfo) {
        if (NullUtil.isNull(dayInfo) || NullUtil.isNull(day)) {
            return;
        }
        BigDecimal totalDrop = new BigDecimal(0);
        for (String drop : dayInfo.values()) {
            try {
                BigDecimal curValue = new BigDecimal(drop);
                totalDrop = totalDrop.add(curValue);
            } catch (NumberFormatException ignore) {
                Log.e(TAG, "[HandleBatteryStateFromDatabase] NumberFormatException drop is " + drop);
            }
        }
        Map<String, String> appInfoMap = new HashMap<>(INIT_LIST_SIZE);
        appInfoMap.put("TOTAL_POWER_SAVING", totalDrop + NULL_STRING);
        mPowerDayPoints.put(day, appInfoMap);
    }

    /**
     * Returns DubaiRearrange's week WiFi AP data, or an empty map when the constructor returned
     * before setting mDubaiRearrange.
     */
    public Map<String, Pair<Long, Long>> getWeekDetailedWifiAp() {
        if (mDubaiRearrange == null) {
            return Collections.emptyMap();
        }
        return mDubaiRearrange.getWeekDetailedWifiAp();
    }
}
