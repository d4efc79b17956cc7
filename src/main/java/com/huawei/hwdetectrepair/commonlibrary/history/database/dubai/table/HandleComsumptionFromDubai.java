/*
 * Builds an in-memory summary of a week of battery records from ObtainChartDataFromDubai and
 * answers per-day queries about it. The constructor makes three passes. Hourly application energy
 * becomes per-hour and per-day background totals. Hourly component battery records become hourly
 * drops, night standby sums, discharge and charge durations, and derived endurance and equivalent
 * screen-on hours. Raw battery states become per-day level and charge-state maps. Every map is
 * keyed by the day string from DubaiHiviewUtils.dateForIndexByDay, and each public getter turns
 * its date argument into that same key before looking it up. Nothing in the class rebuilds the
 * maps after construction, so every getter reads what the first getInstance call produced.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiviewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Singleton that owns all aggregated maps; the private constructor fills them and the methods
 * below only read them afterwards, except that getComsumptionByDay hands out its map directly.
 */
public class HandleComsumptionFromDubai {
    private static final String TAG = "HandleComsumptionDubai";

    /**
     * 3600秒
     */
    private static final int HOUR_IN_SECOND = 3600;

    /**
     * 续航时间最小阈值，18个小时 单位：小时
     */
    private static final int ENDURANCE_DUR = 18;

    /**
     * 电池系统续航估算时间阈值，24个小时 单位：小时
     */
    private static final int ENDRANCE_TIME_24 = 24;

    /**
     * MIN_STAND_BY_DUR：无耗电（待机0.01小时），最小触发值
     */
    private static final double MIN_STAND_BY_DUR = 0.01;

    /**
     * MAX_STATNDBY_IN_NIGHT_CONSUMPTION：存在耗电值异常偏大 时间范围为1:00~6:00
     */
    private static final int MAX_STATNDBY_IN_NIGHT_CONSUMPTION = 10;

    /**
     * 屏幕亮屏最小阈值时长 4.5小时 单位：小时
     */
    private static final float EQUI_SCREEN_ON_DUR = 4.5f;

    /**
     * 耗电最小阈值 5%
     */
    private static final int MIN_DISCHARGE_LVL = 5;

    /**
     * 耗电低于阈值时的等效亮屏时长 单位：小时
     */
    private static final int EQUI_SCR_ON_DUR = 10;

    /**
     * 手机息屏最小时长 5小时 单位：小时
     */
    private static final int MIN_DISCHARGE_SCREEN_OFF_DUR = 5;

    /**
     * 息屏耗电速度阈值 单位：耗电值/小时
     */
    private static final int MAX_DISCHARGE_SCREEN_OFF_SPD = 5;

    /**
     * 单例
     */
    private static HandleComsumptionFromDubai mHandleComsumptionFromDubai = null;

    /**
     * 输出的百分比小数点格式为小数点两位
     */
    private static String mPattern = "0.00";

    /**
     * 每天的图表数据 <br>
     * <日期, <数据项, 值>><br>
     */
    private Map<String, Map<String, String>> mChartDayPoint = new HashMap<String, Map<String, String>>();

    /**
     * 耗电TOP应用,按日、小时分组 <br>
     * <日期>
     * <小时应用info>
     * <包名,耗电值mAh><br>
     */
    private Map<String, Map<String, Map<String, Float>>> mWeekAppInfo
            = new HashMap<String, Map<String, Map<String, Float>>>();
    /**
     * 后台耗电应用信息 <br>
     * <日期, Map<包名, 耗电值mAh>> <br>
     */
    private Map<String, Map<String, Float>> mWeekBackgroundAppInfo
            = new HashMap<String, Map<String, Float>>();

    /**
     * 每天电池耗电信息 <br>
     * <日期<小时, 耗电值>><br>
     */
    private Map<String, Map<String, String>> mWeekBatteryDrop = new HashMap<String, Map<String, String>>();

    /**
     * 每天电池电量百分比信息 <br>
     * <日期, <小时, 电量值>><br>
     */
    private Map<String, Map<String, String>> mWeekBatteryLevelInfo = new HashMap<String, Map<String, String>>();

    /**
     * 每天电池充放电状态信息 <br>
     * <日期, <小时, 充放电状态>><br>
     */
    private Map<String, Map<String, String>> mWeekBatteryChargeState = new HashMap<String, Map<String, String>>();

    /**
     * 每天夜间亮屏及充电时长(ms)<日期,时长(ms)><br>
     */
    private Map<String, Integer> mWeekStandByInNightDur = new HashMap<String, Integer>();

    /**
     * 每天夜间手机耗电值<日期,耗电值><br>
     */
    private Map<String, Integer> mWeekStandByInNightLevel = new HashMap<String, Integer>();

    /**
     * 每天手机DischargeScreenOff时长(ms) <日期,时长(ms)><br>
     */
    private Map<String, Integer> mWeekDischargeScrOffDur = new HashMap<String, Integer>();

    /**
     * 每天手机DischargeScreenOff耗电值 <日期,耗电值><br>
     */
    private Map<String, Integer> mWeekDischargeScrOffLevel = new HashMap<String, Integer>();

    /**
     * 每天的续航时间 <日期, 时长(小时)><br>
     */
    private Map<String, Float> mWeekEndranceDur = new HashMap<String, Float>();

    /**
     * 每天的等效亮屏时长 <日期, 时长>
     */
    private Map<String, Float> mWeekEquiScrOnDur = new HashMap<String, Float>();

    /**
     * 每天的亮屏使用时长(放电) <日期,亮屏时长(ms)><br>
     */
    private Map<String, Long> mWeekDischargeScrOnDur = new HashMap<String, Long>();

    /**
     * 每天的耗电时长(放电) <日期,耗电时长(ms)><br>
     */
    private Map<String, Long> mWeekDischargeDur = new HashMap<String, Long>();

    /**
     * 每天的放电耗电值 <日期,耗电值><br>
     */
    private Map<String, Integer> mWeekDischargeLevel = new HashMap<String, Integer>();

    /**
     * 每天的充电时长 <日期,充电时长(ms)><br>
     */
    private Map<String, Long> mWeekChargeDur = new HashMap<String, Long>();

    private HandleComsumptionFromDubai(Context context) {
        // The context is used only here, to reach the data source; if the source is null, every
        // map stays empty and each getter falls back to an empty result or to 0.
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        if (obtainChartDataFromDubai != null) {
            // The three weekly lists feed independent handlers; only the battery-drop handler also
            // writes mChartDayPoint, so the order between the three calls below does not change
            // any result.
            List<HourlyApplicationsAccounting> houlyApplicationAccountingInWeek =
                    obtainChartDataFromDubai.getHourApplicationsAccountingInWeek();
            List<HourlyComponentBattery> hourlyComponentBatteryInWeek =
                    obtainChartDataFromDubai.getHourlyComponentBatteryInWeek();
            List<RawBatteryState> rawBatteryStateInWeek = obtainChartDataFromDubai.getRawBatteryStateInWeek();

            // 处理耗电TOP5 APP的数据
            handleApplicationInfoFromDatabase(houlyApplicationAccountingInWeek);

            // 处理每天MA耗电数据
            handleBatteryDropFromDatabase(hourlyComponentBatteryInWeek);

            // 处理电池百分比、充放电状态的数据
            handleBatteryStateFromDatabase(rawBatteryStateInWeek);
        }
    }

    /**
     * Synchronized lazy creation: the first caller's context builds the data, and later calls
     * return the same instance whatever context they pass, so the data is never re-read.
     */
    public static synchronized HandleComsumptionFromDubai getInstance(Context context) {
        if (mHandleComsumptionFromDubai == null) {
            mHandleComsumptionFromDubai = new HandleComsumptionFromDubai(context);
        }
        return mHandleComsumptionFromDubai;
    }

    /**
     * 返回按天整合的耗电结果
     *
     * @return Map<String, Map<String, String>>
     */
    public Map<String, Map<String, String>> getComsumptionByDay() {
        // Returns the field itself rather than a copy, so a caller that edits it changes what
        // later calls see; each day holds TOTALBATDROP plus the three duration keys added by
        // putDuration2ChartPoint.
        return NullUtil.isNull(mChartDayPoint) ? new HashMap<String, Map<String, String>>() : mChartDayPoint;
    }

    /**
     * 返回单天电池百分比信息按小时拆分的数据
     *
     * @param date 日期数据
     * @param oldDateFormat 原默认的输入格式
     * @return Map<String, String>
     */
    public Map<String, String> getBatteryLevelByDay(String date, String oldDateFormat) {
        Map<String, String> batteryLvl;
        if (NullUtil.isNull(date) || NullUtil.isNull(mWeekBatteryLevelInfo)) {
            batteryLvl = new HashMap<String, String>();
        } else {
            // This getter reformats the date with a time part, while the drop and app getters use
            // a bare day; either way the value is reduced to the same day key by
            // dateForIndexByDay.
            date = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd HH:mm:ss");
            String index = DubaiHiviewUtils.dateForIndexByDay(date);
            // The key is trimmed before the lookup, so surrounding spaces in the helper's result
            // do not cause a miss.
            index = index.trim();
            if (NullUtil.isNull(mWeekBatteryLevelInfo.get(index))) {
                Log.e(TAG, "getBatteryLevelByDay is not contain key " + index);
                batteryLvl = new HashMap<String, String>();
            } else {
                // The stored map is returned as is; its keys are the time slices written by
                // storeWeekBatteryState and its values are battery levels as decimal text.
                batteryLvl = mWeekBatteryLevelInfo.get(index);
            }
        }
        return batteryLvl;
    }

    /**
     * 返回单天电池充放电数据
     *
     * @param date 日期数据
     * @param oldDateFormat 原默认的输入格式
     * @return Map<String, String>
     */
    public Map<String, String> getBatteryChargeState(String date, String oldDateFormat) {
        Map<String, String> batteryChargeState;
        if (NullUtil.isNull(date) || NullUtil.isNull(mWeekBatteryChargeState)) {
            batteryChargeState = new HashMap<String, String>();
        } else {
            batteryChargeState = new HashMap<String, String>();

            // Same date handling as getBatteryLevelByDay: reformat with a time part, then reduce
            // to the day key.
            date = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd HH:mm:ss");
            String index = DubaiHiviewUtils.dateForIndexByDay(date);
            // The lookup may yield null when the date is missing; an empty map is returned then.
            batteryChargeState = mWeekBatteryChargeState.get(index);
            if (NullUtil.isNull(batteryChargeState)) {
                Log.e(TAG, "getBatteryChargeState is not contain key " + index);
                batteryChargeState = new HashMap<String, String>();
            } else {
                // The logged size is the number of distinct time slices recorded for that day.
                Log.i(TAG, index + ": getBatteryChargeState size is " + batteryChargeState.size());
            }
        }
        return batteryChargeState;
    }

    /**
     * 返回单天待机耗电信息按小时拆分的数据
     *
     * @param date 日期数据
     * @param oldDateFormat 原默认的输入格式
     * @return Map<String, String>
     */
    public Map<String, String> getBatteryDropByDay(String date, String oldDateFormat) {
        Map<String, String> batteryDrop;
        if (NullUtil.isNull(date) || NullUtil.isNull(mWeekBatteryDrop)) {
            batteryDrop = new HashMap<String, String>();
        } else {
            batteryDrop = new HashMap<String, String>();

            // The values in mWeekBatteryDrop are per-hour discharge levels as text, keyed by hour
            // numbers without leading zeros because storeWeekBatteryDrop parses the hour to an int
            // first.
            date = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd");
            String index = DubaiHiviewUtils.dateForIndexByDay(date);
            // The lookup may yield null when the date has no entry; an empty map is returned then.
            batteryDrop = mWeekBatteryDrop.get(index);
            // A day with no entry gives a fresh empty map, so callers never receive null.
            if (NullUtil.isNull(batteryDrop)) {
                Log.e(TAG, "getBatteryDropByDay is not contain key " + index);
                batteryDrop = new HashMap<String, String>();
            }
        }
        return batteryDrop;
    }

    /**
     * 返回单天后台运行应用耗电排序,包名和耗电值
     *
     * @param date 日期
     * @param oldDateFormat 初始日期格式
     * @return List<Map<String, String>>
     */
    public List<Map<String, String>> getTopBackgroundAppByHour(String date, String oldDateFormat) {
        List<Map<String, String>> realAppDropInfo;
        if (NullUtil.isNull(date) || NullUtil.isNull(mWeekBackgroundAppInfo)) {
            realAppDropInfo = new ArrayList<Map<String, String>>();
        } else {
            realAppDropInfo = new ArrayList<Map<String, String>>();

            date = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd");
            // Only the background map whose day key equals this index is converted; every other
            // day is skipped inside the loop below.
            String index = DubaiHiviewUtils.dateForIndexByDay(date);
            Map<String, Float> sortAppDrop;
            for (Entry<String, Map<String, Float>> entry : mWeekBackgroundAppInfo.entrySet()) {
                // 只取指定日期的数据
                if (!NullUtil.isNull(index) && !index.equals(entry.getKey())) {
                    continue;
                }
                // The day's package totals are reordered by SortHashMap with the false flag, and
                // the list below keeps that iteration order.
                sortAppDrop = SortHashMap.sortMapByValue(entry.getValue(), false);
                if (NullUtil.isNull(sortAppDrop)) {
                    continue;
                }
                List<Map<String, String>> appDropInfoList = new ArrayList<Map<String, String>>();
                DecimalFormat df;
                // Unlike getTopAppByHour, no package-name filter is applied here, so every stored
                // name appears in the list.
                for (Entry<String, Float> innerEntry : sortAppDrop.entrySet()) {
                    Map<String, String> appDropInfo = new HashMap<String, String>();
                    final String appNameString = "appName";
                    appDropInfo.put(appNameString, innerEntry.getKey());
                    try {
                        // Values are formatted with the two-decimal pattern, e.g. 1.5f becomes
                        // "1.50"; if the formatter throws IllegalArgumentException, the raw Float
                        // text such as "1.5" is used instead.
                        df = Utils.getDecimalFormat(mPattern);
                        appDropInfo.put("current", df.format(innerEntry.getValue()));
                    } catch (IllegalArgumentException ex) {
                        Log.e(TAG, "getTopAppByHour format exception");
                        appDropInfo.put("current", String.valueOf(innerEntry.getValue()));
                    }
                    appDropInfoList.add(appDropInfo);
                }
                realAppDropInfo = appDropInfoList;
            }
        }
        return realAppDropInfo;
    }

    /**
     * 返回单天应用耗电排序，按小时拆分的数据
     *
     * @param date 日期
     * @param oldDateFormat 初始日期格式
     * @return Map<String, List<Map<String, String>>>
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String date, String oldDateFormat) {
        Map<String, List<Map<String, String>>> retTop5AppDrop;
        if (NullUtil.isNull(date) || NullUtil.isNull(mWeekAppInfo)) {
            retTop5AppDrop = new HashMap<String, List<Map<String, String>>>();
        } else {
            retTop5AppDrop = new HashMap<String, List<Map<String, String>>>();

            Map<String, Float> top5AppDrop;
            date = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd");
            String index = DubaiHiviewUtils.dateForIndexByDay(date);
            // Hour keys in this map are the hour number as text with no leading zero, built by
            // storeDayAppInfo.
            Map<String, Map<String, Float>> hourRecord = mWeekAppInfo.get(index);
            if (NullUtil.isNull(hourRecord)) {
                return retTop5AppDrop;
            }
            Map<String, Float> sortAppDrop;
            for (Entry<String, Map<String, Float>> entry : hourRecord.entrySet()) {
                top5AppDrop = entry.getValue();
                // Each hour's packages are sorted on their own, so the order is per hour, not
                // across the day.
                sortAppDrop = SortHashMap.sortMapByValue(top5AppDrop, false);
                if (NullUtil.isNull(sortAppDrop)) {
                    continue;
                }

                List<Map<String, String>> appDropInfoList = new ArrayList<Map<String, String>>();
                DecimalFormat df;
                for (Entry<String, Float> innerEntry : sortAppDrop.entrySet()) {
                    Map<String, String> appDropInfo = new HashMap<String, String>();
                    String pkgName = innerEntry.getKey();
                    // Names that are null or have no dot are dropped; an hour whose names are all
                    // dropped still gets an entry with an empty list.
                    if (NullUtil.isNull(pkgName) || !pkgName.contains(".")) {
                        continue;
                    }
                    final String appNameString = "appName";
                    appDropInfo.put(appNameString, pkgName);
                    try {
                        df = Utils.getDecimalFormat(mPattern);
                        appDropInfo.put("current", df.format(innerEntry.getValue()));
                    } catch (IllegalArgumentException ex) {
                        Log.e(TAG, "getTopAppByHour format exception");
                        appDropInfo.put("current", String.valueOf(innerEntry.getValue()));
                    }
                    appDropInfoList.add(appDropInfo);
                }
                // The result is a HashMap, so hours come back in no particular order, and callers
                // must sort the keys themselves if order matters.
                retTop5AppDrop.put(entry.getKey(), appDropInfoList);
            }
        }
        return retTop5AppDrop;
    }

    /**
     * 返回当天应用耗电排序，单个应用每小时耗电值整合到一天
     *
     * @param date 日期
     * @param oldDateFormat 初始日期格式
     * @return Map<String, Map<String, Float>>
     */
    public Map<String, Map<String, Float>> getTopAppByDay(String date, String oldDateFormat) {
        // The single-entry result is keyed by the caller's original date string, not by the
        // reformatted day key used for the lookup.
        Map<String, Map<String, Float>> mAppDrop = new HashMap<String, Map<String, Float>>();
        if (NullUtil.isNull(date) || NullUtil.isNull(mWeekAppInfo)) {
            return mAppDrop;
        }
        String formatDate = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd");
        String index = DubaiHiviewUtils.dateForIndexByDay(formatDate);
        Map<String, Map<String, Float>> hourRecord = mWeekAppInfo.get(index);
        if (NullUtil.isNull(hourRecord)) {
            return mAppDrop;
        }
        Map<String, Float> appDropMap = new HashMap<String, Float>();
        // Folds every hour of the day into one total per package, so a package seen in several
        // hours appears once with their sum.
        for (String keyHour : hourRecord.keySet()) {
            /**
             * 获取应用的每小时耗电值
             */
            Map<String, Float> appRecord = hourRecord.get(keyHour);
            if (NullUtil.isNull(appRecord)) {
                continue;
            }
            for (String pkgName : appRecord.keySet()) {
                try {
                    // Same dotted-name filter as getTopAppByHour, so both views leave out the same
                    // names.
                    if (NullUtil.isNull(pkgName) || !pkgName.contains(".")) {
                        continue;
                    }
                    /**
                     * 累计耗电值 包名,耗电值
                     */
                    BigDecimal level = new BigDecimal(appRecord.get(pkgName));
                    // The sum is taken in BigDecimal and rounded after each addition, so the
                    // stored value is the running total rounded to two places; e.g. 1.234 then 2.0
                    // gives 1.23 and then 3.23.
                    BigDecimal result = level;
                    if (appDropMap.containsKey(pkgName)) {
                        result = level.add(new BigDecimal(appDropMap.get(pkgName)));
                    }
                    appDropMap.put(pkgName, result.setScale(2, RoundingMode.HALF_UP).floatValue());
                } catch (Exception ex) {
                    Log.e(TAG, "getTopAppByDay exception");
                }
            }
        }
        // The whole-day totals are ordered with the same false flag as the per-hour lists.
        Map<String, Float> sortAppDrop = SortHashMap.sortMapByValue(appDropMap, false);
        mAppDrop.put(date, sortAppDrop);
        return mAppDrop;
    }

    /**
     * 返回异常状态 <br>
     * NORMAL : 0 及格，无异常 耗电值为0<br>
     * STANDBY_DRAIN : 1 手机待机耗电异常，耗电偏大 <br>
     * BACKGNDAPP_DRAIN : 2 后台应用耗电偏大或者无法休眠<br>
     * WAKELOCK_DRAIN : 3 wakelock耗电偏大或者无法休眠<br>
     *
     * @param date 日期
     * @param oldDateFormat 日期默认格式
     * @return int
     */
    public int getExceptionState(String date, String oldDateFormat) {
        // The date is reduced to a bare day, matching the keys written by the battery-drop
        // handlers.
        date = DateUtil.formatDate(date, oldDateFormat, "yyyy-MM-dd");

        // Three checks run in fixed order, night standby (1), endurance (3), then screen-off speed
        // (2); the first match returns, and a day with no entries in these maps falls through to
        // 0.
        String index = DubaiHiviewUtils.dateForIndexByDay(date);

        // 待机耗电值
        if (!NullUtil.isNull(mWeekStandByInNightDur)
                && mWeekStandByInNightDur.containsKey(index)
                && !NullUtil.isNull(mWeekStandByInNightLevel)
                && mWeekStandByInNightLevel.containsKey(index)) {
            // Milliseconds are turned into hours by dividing by 3,600,000, so the 0.01-hour limit
            // is 36 seconds; e.g. 20,000 ms gives about 0.0056 h, and with a night drop of 12 the
            // method returns 1.
            Float standByInNightDur = (float) mWeekStandByInNightDur.get(index) / (HOUR_IN_SECOND * 1000.0f);
            Integer standByInNightLevel = mWeekStandByInNightLevel.get(index);
            if (standByInNightDur != null
                    && standByInNightDur < MIN_STAND_BY_DUR
                    && standByInNightLevel != null
                    && standByInNightLevel >= MAX_STATNDBY_IN_NIGHT_CONSUMPTION) {
                return 1;
            }
        }

        // 续航时间
        if (!NullUtil.isNull(mWeekEndranceDur)
                && mWeekEndranceDur.containsKey(index)
                && !NullUtil.isNull(mWeekEquiScrOnDur)
                && mWeekEquiScrOnDur.containsKey(index)) {
            /**
             * 续航时间 hour
             */
            float enduranceDur = mWeekEndranceDur.get(index);
            /**
             * 等效亮屏时长 hour
             */
            float equiScrOnDur = mWeekEquiScrOnDur.get(index);
            // Both conditions must hold: 16 h of endurance with 4 h of equivalent screen-on
            // returns 3, while 16 h with 5 h does not. Days with under 5 levels were set to 24 and
            // 10 earlier, so they never match.
            if (enduranceDur < ENDURANCE_DUR && equiScrOnDur < EQUI_SCREEN_ON_DUR) {
                return 3;
            }
        }

        /**
         * 息屏耗电速度 <br>
         * DischargeScreenOff 耗电值 除以 DischargeScreenOff 时长 <br>
         */
        if (!NullUtil.isNull(mWeekDischargeScrOffDur)
                && mWeekDischargeScrOffDur.containsKey(index)
                && !NullUtil.isNull(mWeekDischargeScrOffLevel)
                && mWeekDischargeScrOffLevel.containsKey(index)) {
            // Same ms-to-hours conversion; the speed is discharge levels lost per hour with the
            // screen off.
            Float dischargeScrOffDur = (float) mWeekDischargeScrOffDur.get(index) / (HOUR_IN_SECOND * 1000.0f);
            Integer dischargeScrOffLevel = mWeekDischargeScrOffLevel.get(index);

            // DischargeScreenOff时长为0时，速度记为0
            float dischargeScrOffSpeed = 0;
            // A zero duration leaves the speed at 0 instead of dividing by zero.
            if (dischargeScrOffDur != null && dischargeScrOffDur != 0 // 息屏耗电时长
                    && dischargeScrOffLevel != null) {
                dischargeScrOffSpeed = dischargeScrOffLevel / dischargeScrOffDur;
            }
            // Less than 5 hours of screen-off time forces the speed to 0. For example, 6 h with 36
            // levels gives 6 per hour and returns 2, while 4 h with 40 levels gives 0.
            if (dischargeScrOffDur < MIN_DISCHARGE_SCREEN_OFF_DUR) {
                dischargeScrOffSpeed = 0;
            }
            if (dischargeScrOffSpeed >= MAX_DISCHARGE_SCREEN_OFF_SPD) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * 处理Application的信息 <br>
     *
     * @param houlyApplicationAccountingInWeek 每小时应用的用电信息
     */
    private void handleApplicationInfoFromDatabase(
            List<HourlyApplicationsAccounting> houlyApplicationAccountingInWeek) {
        // 存储每小时耗电TOP应用
        if (NullUtil.isNull(houlyApplicationAccountingInWeek)) {
            // No list means both app maps stay empty, and the app getters then return empty
            // results.
            return;
        }
        int listSize = houlyApplicationAccountingInWeek.size();
        for (int i = 0; i < listSize; ++i) {
            // Each record updates both the per-hour total map and the background-only map through
            // storeWeekAppInfo.
            HourlyApplicationsAccounting hourlyApplications = houlyApplicationAccountingInWeek.get(i);
            storeWeekAppInfo(hourlyApplications);
        }
    }

    /**
     * 累加应用后台耗电值到当天
     *
     * @param formattedDate 记录时间
     * @param hourlyApplications 每小时应用的用电信息
     * @param dayAppInfo 当天已累加的后台耗电 <包名, 耗电值mAh>
     * @return Map<String, Float>
     */
    private Map<String, Float> storeDayBackgroundAppInfo(
            String formattedDate, HourlyApplicationsAccounting hourlyApplications,
            Map<String, Float> dayAppInfo) {
        // When the date or a record is missing, a new empty map is returned, and the caller stores
        // it for that day in place of dayAppInfo.
        Map<String, Float> newBackgroundDayAppInfo = new HashMap<String, Float>();
        if (!NullUtil.isNull(formattedDate) && dayAppInfo != null
                && hourlyApplications != null) {
            // Otherwise the caller's map is changed in place and returned, so the accumulation is
            // kept across records of the same day.
            newBackgroundDayAppInfo = dayAppInfo;
            try {
                String appName = hourlyApplications.mName;
                /**
                 * mAs转为mAh
                 */
                int appDropBymAs = hourlyApplications.mBackgroundEnergy;
                // Only background energy counts here, converted from mAs to mAh by dividing by
                // 3600, e.g. 9000 mAs gives 2.5 mAh; unlike storeDayAppInfo it is not rounded
                // before adding.
                float appDropBymAh = appDropBymAs / (float) HOUR_IN_SECOND;

                // 耗电的累加
                if (newBackgroundDayAppInfo.containsKey(appName)) {
                    // Adds to the running total for the package, so several hourly records of one
                    // app on the same day sum together.
                    newBackgroundDayAppInfo.put(appName, newBackgroundDayAppInfo.get(appName) + appDropBymAh);
                } else {
                    newBackgroundDayAppInfo.put(appName, appDropBymAh);
                }
            } catch (IndexOutOfBoundsException ex) {
                Log.i(TAG, "[storeDayAppInfo]: formattedDate is " + formattedDate);
            }
        } else {
            Log.i(TAG, "[storeDayBackgroundAppInfo]: formattedDate is " + formattedDate);
        }
        return newBackgroundDayAppInfo;
    }

    /**
     * 累加应用耗电值到当天对应的小时
     *
     * @param formattedDate 记录时间
     * @param hourlyApplications 每小时应用的用电信息
     * @param dayAppInfo 当天已累加的耗电 <小时, <包名, 耗电值mAh>>
     * @return Map<String, Map<String, Float>>
     */
    private Map<String, Map<String, Float>> storeDayAppInfo(
            String formattedDate, HourlyApplicationsAccounting hourlyApplications,
            Map<String, Map<String, Float>> dayAppInfo) {
        // Same empty-map rule as storeDayBackgroundAppInfo for a missing date or record.
        Map<String, Map<String, Float>> newDayAppInfo = new HashMap<String, Map<String, Float>>();
        if (!NullUtil.isNull(formattedDate) && dayAppInfo != null
                && hourlyApplications != null) {
            newDayAppInfo = dayAppInfo;
            try {
                /**
                 * 包名
                 */
                String appName = hourlyApplications.mName;
                /**
                 * mAs转为mAh
                 */
                int appDropBymAs = hourlyApplications.mBackgroundEnergy + hourlyApplications.mForegroundEnergy;
                // Foreground and background energy are added and converted to mAh, rounded to two
                // places before summing per hour; e.g. 5000 + 4000 mAs gives 2.5 mAh.
                double appDropBymAhDouble = CommonUtils.roundNumber(appDropBymAs / (double) HOUR_IN_SECOND, 2);
                float appDropBymAh = (float) appDropBymAhDouble;

                final int hourEndIdx = DateUtil.HOUR_END_IDX;
                final int dateHourIdx = DateUtil.DATE_END_IDX;
                // The hour is the text between DateUtil.DATE_END_IDX and HOUR_END_IDX; parsing it
                // and keying by "" + h drops any leading zero, so "09" is stored under "9".
                String hour = formattedDate.substring(dateHourIdx, hourEndIdx).trim();
                int h = Integer.parseInt(hour);

                Map<String, Float> hourAppInfo = new HashMap<String, Float>();
                // 耗电的累加
                if (newDayAppInfo.containsKey("" + h)) {
                    // The existing hour map is taken and edited in place, so records for the same
                    // hour and package add up.
                    hourAppInfo = newDayAppInfo.get("" + h);
                    if (hourAppInfo.containsKey(appName)) {
                        hourAppInfo.put(appName, hourAppInfo.get(appName) + appDropBymAh);
                    } else {
                        hourAppInfo.put(appName, appDropBymAh);
                    }
                } else {
                    hourAppInfo.put(appName, appDropBymAh);
                }
                // The hour map is written back every time, which a new hour needs because it was
                // not yet in the day map.
                newDayAppInfo.put("" + h, hourAppInfo);
            } catch (IndexOutOfBoundsException ex) {
                Log.i(TAG, "[storeDayAppInfo]: formattedDate is " + formattedDate);
            } catch (NumberFormatException ex) {
                Log.e(TAG, "[storeDayAppInfo]: hour parseInt: exception");
            }
        }
        return newDayAppInfo;
    }

    /**
     * Routes one hourly application record to its day bucket: total energy goes into the per-hour
     * map in mWeekAppInfo, background energy into mWeekBackgroundAppInfo, and a null record is
     * ignored.
     */
    private void storeWeekAppInfo(HourlyApplicationsAccounting hourlyApplications) {
        if (hourlyApplications == null) {
            return;
        }
        /**
         * yyyy-MM-dd HH:mm:ss
         */
        String formattedDate = hourlyApplications.mFormattedTimestamp;
        /**
         * yyyy-MM-dd
         */
        String date = DubaiHiviewUtils.dateForIndexByDay(formattedDate);

        /**
         * 耗电累加到 <日期>
         */
        Map<String, Map<String, Float>> dayAppInfo = new HashMap<String, Map<String, Float>>();
        // An existing day map is reused so earlier records of that day keep their totals.
        if (mWeekAppInfo.containsKey(date)) {
            dayAppInfo = mWeekAppInfo.get(date);
        }
        dayAppInfo = storeDayAppInfo(formattedDate, hourlyApplications, dayAppInfo);
        // The put is needed for a new day, whose map did not yet exist in mWeekAppInfo.
        mWeekAppInfo.put(date, dayAppInfo);

        /**
         * 耗电累加到 <日期>
         */
        Map<String, Float> dayBackgroundAppInfo = new HashMap<String, Float>();
        // The same reuse-or-create step, for the background totals of the day.
        if (mWeekBackgroundAppInfo.containsKey(date)) {
            dayBackgroundAppInfo = mWeekBackgroundAppInfo.get(date);
        }
        dayBackgroundAppInfo = storeDayBackgroundAppInfo(formattedDate, hourlyApplications,
                dayBackgroundAppInfo);
        mWeekBackgroundAppInfo.put(date, dayBackgroundAppInfo);
    }

    /**
     * HandleBatteryStateFromDatabase
     *
     * @param hourlyComponentBatteryInWeek 每小时电池的耗电信息
     */
    private void handleBatteryDropFromDatabase(
            List<HourlyComponentBattery> hourlyComponentBatteryInWeek) {
        // A null or empty list leaves the drop, duration, endurance and chart maps all empty.
        if (NullUtil.isNull(hourlyComponentBatteryInWeek)) {
            return;
        }
        // Two phases: every non-null record is first added into the per-day maps, and only then
        // are totals and ratios derived, so each day's figures use its complete sums.
        int listSize = hourlyComponentBatteryInWeek.size();
        for (int i = 0; i < listSize; ++i) {
            final HourlyComponentBattery hourlyComponentBattery = hourlyComponentBatteryInWeek.get(i);
            if (hourlyComponentBattery != null) {
                // 存储每天电池耗电值，按小时整理
                storeWeekBatteryDrop(hourlyComponentBattery);
                // 存储夜间1点至6点的手机待机耗电值
                storeStandbyInNightInfo(hourlyComponentBattery);
            }
        }

        // Writes TOTALBATDROP for each day. This must run before putDuration2ChartPoint, because
        // getDropInfo replaces the day's chart map while putDuration2ChartPoint merges into it.
        if (mWeekBatteryDrop != null && !mWeekBatteryDrop.isEmpty()) {
            for (Entry<String, Map<String, String>> dropEntry : mWeekBatteryDrop.entrySet()) {
                String dropKey = dropEntry.getKey();
                Map<String, String> dropValue = dropEntry.getValue();
                getDropInfo(dropKey, dropValue);
            }
        }
        if (!NullUtil.isNull(mWeekDischargeDur)
                && !NullUtil.isNull(mWeekDischargeLevel)
                && !NullUtil.isNull(mWeekDischargeScrOnDur)) {
            long mDischargeDur;
            long mDischargeLvl;
            long mDischargeScreenOnDur;
            // storeWeekBatteryDrop fills the discharge-duration, level and screen-on maps together
            // for each day, so a day key here is also in the other two.
            for (String mDate : mWeekDischargeDur.keySet()) {
                // 耗电时长
                mDischargeDur = mWeekDischargeDur.get(mDate);
                // 耗电值
                mDischargeLvl = mWeekDischargeLevel.get(mDate);
                // 亮屏时长
                mDischargeScreenOnDur = mWeekDischargeScrOnDur.get(mDate);
                // Days with no discharge are skipped, so they get no endurance entry, and
                // getExceptionState then skips its endurance check for them.
                if (mDischargeLvl == 0) {
                    continue;
                }
                // 续航时间 = 耗电时长 * 100 / 耗电值 ，耗电时长单位ms，转换为小时
                float mEndranceTime = 100 * mDischargeDur / mDischargeLvl / (HOUR_IN_SECOND * 1000.0f);
                // 等效亮屏时长 = 亮屏时长 * 100 / 耗电值 ，亮屏时长单位ms，转换为小时
                float mEquiScrOnDur = 100 * mDischargeScreenOnDur / mDischargeLvl / (HOUR_IN_SECOND * 1000.0f);

                // Under 5 levels of discharge is too few for a ratio, so fixed values of 24 and 10
                // are used; both are above the 18 and 4.5 limits, so such a day never yields code
                // 3.
                if (mDischargeLvl < MIN_DISCHARGE_LVL) {
                    mEndranceTime = ENDRANCE_TIME_24;
                    mEquiScrOnDur = EQUI_SCR_ON_DUR;
                }
                mWeekEndranceDur.put(mDate, mEndranceTime);
                mWeekEquiScrOnDur.put(mDate, mEquiScrOnDur);
            }
        }
        // Adds the three per-day duration totals to the chart data as two-decimal hour strings,
        // each under its own key.
        putDuration2ChartPoint(mWeekDischargeScrOnDur, "DISCHARGE_SCR_ON_TIME");
        putDuration2ChartPoint(mWeekDischargeDur, "DISCHARGETIME");
        putDuration2ChartPoint(mWeekChargeDur, "CHARGETIME");
    }

    /**
     * @param weekMap 每天的时长(ms)
     * @param KEY 图表数据项
     */
    private void putDuration2ChartPoint(Map<String, Long> weekMap, String KEY) {
        // An empty map adds nothing, so those days simply lack this key.
        if (weekMap == null || weekMap.isEmpty()) {
            return;
        }
        long mTime;
        for (String mDate : weekMap.keySet()) {
            // 时长单位ms，转换为小时
            mTime = weekMap.get(mDate);
            // For example, 5,400,000 ms gives 1.5 h and then "1.50"; if formatting throws
            // ArithmeticException, the value stays an empty string.
            float mResidualTime = mTime / (HOUR_IN_SECOND * 1000.0f);
            DecimalFormat df;
            String duration = "";
            try {
                df = Utils.getDecimalFormat(mPattern);
                duration = df.format(mResidualTime);
            } catch (ArithmeticException ex) {
                Log.e(TAG, "putDuration2ChartPoint format exception");
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put(KEY, duration);
            // The new map holds only KEY; putAll then copies the day's earlier keys, such as
            // TOTALBATDROP and durations added earlier, into it before it replaces the day's
            // entry. The keys differ, so nothing is lost.
            if (mChartDayPoint.containsKey(mDate)) {
                map.putAll(mChartDayPoint.get(mDate));
            }
            mChartDayPoint.put(mDate, map);
        }
    }

    /**
     * @param dropKey 日期
     * @param dropValue <小时, 耗电值>
     */
    private void getDropInfo(String dropKey, Map<String, String> dropValue) {
        // Inputs that fail the null checks leave no chart entry for the day.
        if (NullUtil.isNull(dropValue) || dropKey == null) {
            return;
        }
        // Sums the hourly drop strings and skips any that are not integers, e.g. "3", "x", "5"
        // gives 8.
        Integer dropDay = 0;
        for (String drop : dropValue.values()) {
            try {
                dropDay = dropDay + Integer.parseInt(drop);
            } catch (NumberFormatException ex) {
                Log.i(TAG, "[HandleBatteryStateFromDatabase] NumberFormatException drop is " + drop);
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("TOTALBATDROP", dropDay + "");
        // Replaces any chart map already stored for the day, which is why this runs before the
        // duration merges.
        mChartDayPoint.put(dropKey, map);
    }

    private void storeWeekBatteryDrop(HourlyComponentBattery hourlyComponentBattery) {
        // Records each hourly battery record into the day's hourly drop, then into five per-day
        // running totals.
        String mFormattedDate = hourlyComponentBattery.mFormattedTimestamp;
        /**
         * yyyy-MM-dd
         */
        String mDate = DubaiHiviewUtils.dateForIndexByDay(mFormattedDate);
        // 2016-09-04 14:16:20
        Map<String, String> dayBatteryInfo = new HashMap<String, String>();
        // Reuses the day's hourly map so other hours already recorded are kept.
        if (mWeekBatteryDrop.containsKey(mDate)) {
            // 如果在，获取已经累加的
            dayBatteryInfo = mWeekBatteryDrop.get(mDate);
        }

        int mHour = 0;
        try {
            /**
             * 每小时耗电值应该主要根据每小时耗电值计算
             */
            int dischargeLevel = hourlyComponentBattery.mDischargeScreenOnLevel
                    + hourlyComponentBattery.mDischargeScreenOffLevel;
            final int hourEndIdx = DateUtil.HOUR_END_IDX;
            final int dateHourIdx = DateUtil.DATE_END_IDX;
            // 取小时。例如： 2016-09-04 15:16:20 返回15
            String hour = mFormattedDate.substring(dateHourIdx, hourEndIdx).trim();
            mHour = Integer.parseInt(hour);
            // A second record for the same hour replaces the first hour value, while the duration
            // and level totals below add every record.
            dayBatteryInfo.put(mHour + "", dischargeLevel + "");
        } catch (IndexOutOfBoundsException ex) {
            Log.i(TAG,
                    "[storeWeekBatteryDrop] IndexOutOfBoundsException formattedDate is " + mFormattedDate);
            // When the hour cannot be read, the method returns here, so that record adds to none
            // of the day totals either.
            return;
        } catch (NumberFormatException ex) {
            Log.i(TAG, "[storeWeekBatteryDrop] NumberFormatException hour is " + mHour);
            return;
        }
        // The write-back is needed for a new day, whose hourly map was just created.
        mWeekBatteryDrop.put(mDate, dayBatteryInfo);

        // 每天DischargeScreenOff时长(ms)
        int dischargeScrOffDur = hourlyComponentBattery.mDischargeScreenOffDuration;
        // Screen-off discharge time and level are summed per day in int and feed the screen-off
        // speed check in getExceptionState.
        if (mWeekDischargeScrOffDur.containsKey(mDate)) {
            // 如果在，获取已经累加的
            dischargeScrOffDur = dischargeScrOffDur + mWeekDischargeScrOffDur.get(mDate);
        }
        mWeekDischargeScrOffDur.put(mDate, dischargeScrOffDur);

        // 每天手机DischargeScreenOff耗电值
        int dischargeScrOffLevel = hourlyComponentBattery.mDischargeScreenOffLevel;
        if (mWeekDischargeScrOffLevel.containsKey(mDate)) {
            // 如果在，获取已经累加的
            dischargeScrOffLevel = dischargeScrOffLevel + mWeekDischargeScrOffLevel.get(mDate);
        }
        mWeekDischargeScrOffLevel.put(mDate, dischargeScrOffLevel);

        /**
         * 每天的亮屏使用时长(放电)
         */
        long mDischargeScrOnDur = hourlyComponentBattery.mDischargeScreenOnDuration;
        // 亮屏时长
        if (mWeekDischargeScrOnDur.containsKey(mDate)) {
            // 如果在，获取已经累加的
            mDischargeScrOnDur = mDischargeScrOnDur + mWeekDischargeScrOnDur.get(mDate);
        }
        // The screen-on discharge total is the numerator of the equivalent screen-on hours in
        // handleBatteryDropFromDatabase.
        mWeekDischargeScrOnDur.put(mDate, mDischargeScrOnDur);

        /** 每天的耗电时长 */
        long mDischargeDur = hourlyComponentBattery.mDischargeScreenOnDuration
                + hourlyComponentBattery.mDischargeScreenOffDuration;
        // 耗电值
        int mDischargeLvl = hourlyComponentBattery.mDischargeScreenOnLevel
                + hourlyComponentBattery.mDischargeScreenOffLevel;
        // The day's discharge duration is screen-on plus screen-off time; with the matching level
        // total it gives the endurance ratio.
        if (mWeekDischargeDur.containsKey(mDate)) {
            // 如果在，获取已经累加的
            mDischargeDur = mDischargeDur + mWeekDischargeDur.get(mDate);
        }
        if (mWeekDischargeLevel.containsKey(mDate)) {
            // 如果在，获取已经累加的
            mDischargeLvl = mDischargeLvl + mWeekDischargeLevel.get(mDate);
        }
        mWeekDischargeDur.put(mDate, mDischargeDur);

        // The level total is written together with the duration, which keeps both maps keyed by
        // the same days.
        mWeekDischargeLevel.put(mDate, mDischargeLvl);

        /** 每天的充电时长 */
        long mChargeDur = hourlyComponentBattery.mChargeScreenOnDuration
                + hourlyComponentBattery.mChargeScreenOffDuration;
        // Charge time with the screen on and off is summed per day and only reported to the chart
        // as CHARGETIME.
        if (mWeekChargeDur.containsKey(mDate)) {
            // 如果在，获取已经累加的
            mChargeDur = mChargeDur + mWeekChargeDur.get(mDate);
        }
        mWeekChargeDur.put(mDate, mChargeDur);
    }

    /**
     * @param hourlyComponentBattery 电池对象
     */
    private void storeStandbyInNightInfo(HourlyComponentBattery hourlyComponentBattery) {
        // 2016-09-04 14:16:20
        String formattedDate = hourlyComponentBattery.mFormattedTimestamp;
        /**
         * 2016-09-04
         */
        String date = DubaiHiviewUtils.dateForIndexByDay(formattedDate);
        // The date is taken before the hour check, but nothing is written for records outside the
        // night window.
        try {
            final int hourEndIdx = DateUtil.HOUR_END_IDX;
            final int dateHourIdx = DateUtil.DATE_END_IDX;
            String hour = formattedDate.substring(dateHourIdx, hourEndIdx).trim();
            /**
             * 只统计1点至6点
             */
            int nHour = Integer.parseInt(hour);
            // Only records whose parsed hour is between 1 and 6 inclusive count, the same hour
            // slice used by storeWeekBatteryDrop.
            if (!(nHour >= 1 && nHour <= 6)) {
                return;
            }
        } catch (IndexOutOfBoundsException ex) {
            Log.i(TAG, "[storeStandbyInNightInfo] IndexOutOfBoundsException formattedDate is "
                    + formattedDate);
            return;
        } catch (NumberFormatException ex) {
            Log.i(TAG, "[storeStandbyInNightInfo] NumberFormatException hour is " + formattedDate);
            return;
        }

        /**
         * 亮屏时长(ms)
         */
        int discharScrOnDur = hourlyComponentBattery.mDischargeScreenOnDuration;
        /**
         * 充电时长
         * ChargeScreenOn + ChargeScreenOff
         */
        int charScrOnDur = hourlyComponentBattery.mChargeScreenOnDuration;
        int charScrOffDur = hourlyComponentBattery.mChargeScreenOffDuration;
        // Charging time counts as non-standby, along with screen-on discharge time.
        int chargeDuration = charScrOnDur + charScrOffDur;
        /**
         * 亮屏及充电时长
         * 包括：ChargeScreenOn、ChargeScreenOff、DischargeScreenOn
         */
        int standByInNightDur = discharScrOnDur + chargeDuration;
        // Sums over every night record of the day; getExceptionState wants this near zero before
        // it flags standby drain.
        if (mWeekStandByInNightDur.containsKey(date)) {
            // 如果在，获取已经累加的
            standByInNightDur = standByInNightDur + mWeekStandByInNightDur.get(date);
        }
        // Stored in ms as an int, then converted to hours by getExceptionState.
        mWeekStandByInNightDur.put(date, standByInNightDur);

        /**
         * 手机待机耗电值
         * 包括：DischargeScreenOff、DischargeScreenOn
         */
        int levelInNight = hourlyComponentBattery.mDischargeScreenOnLevel
                + hourlyComponentBattery.mDischargeScreenOffLevel;
        // The night level includes both screen-on and screen-off discharge, so any drop in those
        // hours counts toward the limit of 10.
        if (mWeekStandByInNightLevel.containsKey(date)) {
            // 如果在，获取已经累加的
            levelInNight = levelInNight + mWeekStandByInNightLevel.get(date);
        }
        mWeekStandByInNightLevel.put(date, levelInNight);
    }

    private void handleBatteryStateFromDatabase(List<RawBatteryState> rawBatteryStateInWeek) {
        if (NullUtil.isNull(rawBatteryStateInWeek)) {
            return;
        }
        // Each state is stored by storeWeekBatteryState, which ignores null entries.
        int listSize = rawBatteryStateInWeek.size();
        for (int i = 0; i < listSize; ++i) {
            RawBatteryState rawBatteryState = rawBatteryStateInWeek.get(i);
            storeWeekBatteryState(rawBatteryState);
        }
    }

    private void storeWeekBatteryState(RawBatteryState rawBatteryState) {
        if (rawBatteryState == null) {
            return;
        }

        /** yyyy-MM-dd HH:mm:ss */
        String formattedDate = rawBatteryState.mFormattedTimestamp;

        /** yyyy-MM-dd */
        String date = DubaiHiviewUtils.dateForIndexByDay(formattedDate);

        String hour;
        try {
            final int timeEndIdx = DateUtil.TIME_END_IDX;
            final int dateHourIdx = DateUtil.DATE_END_IDX;
            // The slot key runs from DATE_END_IDX to TIME_END_IDX rather than HOUR_END_IDX and is
            // not parsed, so it stays as text; a later state with the same slice overwrites the
            // earlier one.
            hour = formattedDate.substring(dateHourIdx, timeEndIdx).trim();
            Map<String, String> dayBatteryLvl = new HashMap<String, String>();
            // Reuses the day map so other time slots of the same day are kept.
            if (mWeekBatteryLevelInfo.containsKey(date)) {
                dayBatteryLvl = mWeekBatteryLevelInfo.get(date);
            }
            int batterLvl = rawBatteryState.mLevel;
            // The level is stored as decimal text, which is the form getBatteryLevelByDay returns.
            dayBatteryLvl.put(hour, batterLvl + "");
            mWeekBatteryLevelInfo.put(date, dayBatteryLvl);

            Map<String, String> dayBatteryCharge = new HashMap<String, String>();
            if (mWeekBatteryChargeState.containsKey(date)) {
                dayBatteryCharge = mWeekBatteryChargeState.get(date);
            }
            String batterCharge = rawBatteryState.mCharge;
            // The charge field is stored as given, under the same slot key as the level.
            dayBatteryCharge.put(hour, batterCharge);
            mWeekBatteryChargeState.put(date, dayBatteryCharge);
        } catch (IndexOutOfBoundsException ex) {
            Log.i(TAG, "[storeWeekBatteryState] formattedDate is " + formattedDate);
            return;
        }
    }
}
