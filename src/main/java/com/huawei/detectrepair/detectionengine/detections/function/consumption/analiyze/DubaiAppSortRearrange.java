/*
 * Builds, in the constructor, a week of hourly and daily rankings of power-hungry apps from the
 * Dubai history data. Hourly accounting rows are summed per hour and per app into screen-on and
 * screen-off maps, each with energy split by component. The top five apps per hour above a
 * threshold are kept, and each is trimmed to its top three components. Daily lists are then drawn
 * from those hourly lists: screen-on by energy speed using display durations, screen-off by raw
 * energy. Each kept app also gets component descriptions from DubaiAnalyzeCompRearrange, and
 * getters expose the live result maps.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopComponentInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从耗电应用中提取Top应用,包含应用列表组件耗电及 使用方式分析
 *
 */
public class DubaiAppSortRearrange {
    private static final String COMPONENT_AUDIO = "0";
    private static final String COMPONENT_DISPLAY = "1";
    private static final String COMPONENT_BT = "2";
    private static final String COMPONENT_FRONT_CAMERA = "3";
    private static final String COMPONENT_REAR_CAMERA = "4";
    private static final String COMPONENT_CPU = "5";
    private static final String COMPONENT_MODEM = "9";
    private static final String COMPONENT_WIFI = "10";
    /**
     * Component codes that count toward rankings and descriptions. Any other code, such as "6",
     * "7" or "8", is dropped by getHourComponentTopMap and analySisAppComponent even when it has
     * energy.
     */
    private static final String[] COMPONENTS = new String[]{"0", "1", "2", "3", "4", "5", "9", "10"};
    private static final String STRING_EMPTY = "";
    /**
     * Package name of voice calls. It is left out of the daily screen-off ranking only, not the
     * screen-on one.
     */
    private static final String MODEM_VOICE = "modem_voice";
    private static final String TAG = "DubaiAppSortRearrange";
    /**
     * Caps both the components kept per app-hour and the HourlyTopComponentInfo entries appended
     * per app.
     */
    private static final int TOP_COMPONENT_MAX_NUM = 3;
    /**
     * Caps apps per hour in the hourly top lists and apps per day in the daily lists.
     */
    private static final int TOP_APP_MAX_NUM = 5;
    private static final int REAR_CAMERA_ID = 0;
    private static final int FRONT_CAMERA_ID = 1;
    private static final int DEFAULT_VALUE = 0;
    /**
     * Minutes assumed for an app-hour with no display duration record. It makes the computed speed
     * equal to the hour's energy.
     */
    private static final int DURATION_DEFAULT = 60;
    private static final int CONVERT_TO_HOUR = 60;
    /**
     * Divisor applied to the raw display duration, so 150000 becomes 2 after integer division.
     */
    private static final int CONVERT_TO_MIN = 60 * 1000;
    /**
     * Divisor for raw accounting energy. The existing comment calls the result mAh, and integer
     * division drops remainders, so 7199 becomes 1.
     */
    private static final int CONVERTED_MAH = 3600;
    private DubaiAppScrRearrange mDubaiAppScrRearrange;
    /**
     * Every app seen in each hour, keyed by the hour index from
     * DubaiHiViewUtils.dateForIndexByHour and then by package name. Values are the same
     * HourlyTopScreenApp objects that the top-N maps later reference.
     */
    private Map<String, Map<String, HourlyTopScreenApp>> mScreenOnInitDatas = new HashMap<>(16);
    private Map<String, Map<String, HourlyTopScreenApp>> mScreenOffInitDatas = new HashMap<>(16);
    /**
     * Per hour, up to five apps in descending energy order. Each app's component map is later
     * narrowed to its top three.
     */
    private Map<String, Map<String, HourlyTopScreenApp>> mWeekHourScrOnEnergyTopNs = new HashMap<>(16);
    private Map<String, Map<String, HourlyTopScreenApp>> mWeekHourScrOffEnergyTopNs = new HashMap<>(16);
    /**
     * Summed screen-on minutes per hour index and package, filled only when the high_screen_on_app
     * thresholds exist.
     */
    private Map<String, Map<String, Integer>> mDayScreenOnInitDatas = new HashMap<>(16);
    /**
     * Day key from DubaiHiViewUtils.dateForIndexByDay to at most five entries. One app may appear
     * several times, once per qualifying hour.
     */
    private Map<String, List<DailyTopScreenApp>> mWeekDayAppScrOnTopNs = new HashMap<>(16);
    private Map<String, List<DailyTopScreenApp>> mWeekDayAppScrOffTopNs = new HashMap<>(16);

    private DubaiAnalyzeCompRearrange mAnalyzeCompRearrange;
    private Context mContext;

    /**
     * 构造方法
     *
     * @param dataFromDubai 数据源初始化
     */
    public DubaiAppSortRearrange(ObtainChartDataFromDubai dataFromDubai, DubaiAppScrRearrange dubaiAppScrRearrange) {
        // With no data source the constructor stops here, so mContext and mAnalyzeCompRearrange
        // stay null and every getter returns an empty collection.
        if (NullUtil.isNull(dataFromDubai)) {
            Log.i(TAG, "dataFromDubai is null.");
            return;
        }
        mDubaiAppScrRearrange = dubaiAppScrRearrange;
        mContext = BaseApplication.getAppContext();
        // 一一小时应用耗电
        handleAppHour(dataFromDubai);

        // The order of the following steps matters. Top-N selection reads the maps filled by
        // handleAppHour, and component trimming changes the objects the daily lists and
        // analysisComponent read. Each threshold-driven step is skipped entirely when
        // ThresholdParse lacks its key.
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        // 2.1、亮屏小时应用耗电Top5
        if (thresholdParse.isHas("screen_on_app_energy", "threshold")) {
            handleAppHourEnergyTopN(mScreenOnInitDatas, mWeekHourScrOnEnergyTopNs,
                    thresholdParse.getThreshold("screen_on_app_energy", "threshold"));
        }

        // 2.1、息屏小时应用耗电Top5
        if (thresholdParse.isHas("screen_off_app_energy", "threshold")) {
            handleAppHourEnergyTopN(mScreenOffInitDatas, mWeekHourScrOffEnergyTopNs,
                    thresholdParse.getThreshold("screen_off_app_energy", "threshold"));
        }

        // 2.2 计算小时应用Top3组件及组件耗电
        handleHourComponentTopN(mWeekHourScrOnEnergyTopNs);
        // Runs even when no screen-off threshold exists, in which case the map is empty and the
        // loop does nothing.
        handleHourComponentTopN(mWeekHourScrOffEnergyTopNs);
        // 3.1 小时应用各次亮屏时长
        if (thresholdParse.isHasAll("high_screen_on_app", new String[]{
                "duration",
                "speed"})) {
            // Must run before handleAppDayScrOnTopN, which reads the durations collected here.
            handleAppHourScrOnDuration(dataFromDubai.getDetailedApplicationsDisplayWeekList());
            // 3、时段应用亮屏耗电Top
            handleAppDayScrOnTopN(mWeekHourScrOnEnergyTopNs, mDayScreenOnInitDatas, thresholdParse.getThreshold("high_screen_on_app",
                    "duration"), thresholdParse.getThreshold("high_screen_on_app",
                    "speed"));
        }
        // 3、时段息屏应用耗电Top
        if (thresholdParse.isHas("high_screen_off_app", "energy")) {
            // 3、时段应用息屏耗电Top
            handleAppDayScrOffTopN(mWeekHourScrOffEnergyTopNs, thresholdParse.getThreshold("high_screen_off_app", "energy"));
        }
        // 3、分析应用亮灭屏组件耗电问题
        mAnalyzeCompRearrange = new DubaiAnalyzeCompRearrange(dataFromDubai);
        // mAnalyzeCompRearrange is created just above because switchComponent calls it for most
        // component codes.
        analysisComponent(mWeekHourScrOnEnergyTopNs, true);
        analysisComponent(mWeekHourScrOffEnergyTopNs, false);

        Log.d(TAG, "DubaiAppSortRearrange end.");
    }

    /**
     * Picks, per day, apps whose screen-on energy rate is high. Only hours with both enough
     * minutes on screen (at least duration) and enough speed (at least speed) qualify. Speed is 60
     * * energy / minutes, so 30 energy over 20 minutes gives 90. The surviving entries are grouped
     * by day and passed to sortDayScreenOnTopN.
     */
    private void handleAppDayScrOnTopN(Map<String, Map<String, HourlyTopScreenApp>> weekScrOnEnergyTopN, Map<String,
            Map<String, Integer>> dayScreenOnInitData, int duration, int speed) {
        Log.d(TAG, "handleAppDayScrOnTopN");
        if (NullUtil.isNull(weekScrOnEnergyTopN)) {
            Log.e(TAG, "weekScrOnEnergyTopN is null or empty.");
            return;
        }
        Map<String, List<DailyTopScreenApp>> dailyScreenOnTopNsMap = new HashMap<>(16);
        for (String dateHour : weekScrOnEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> hourlyTopNsMap =
                    weekScrOnEnergyTopN.getOrDefault(dateHour, new HashMap<>(16));
            if (NullUtil.isNull(hourlyTopNsMap)) {
                continue;
            }
            // An hour with no duration data yields an empty map, so every app in it falls back to
            // DURATION_DEFAULT.
            Map<String, Integer> hourScreenOnMap = dayScreenOnInitData.getOrDefault(dateHour, new HashMap<>(16));
            for (String appName : hourlyTopNsMap.keySet()) {
                int screenOnDur = DURATION_DEFAULT;
                if (!NullUtil.isNull(hourScreenOnMap)) {
                    screenOnDur = hourScreenOnMap.getOrDefault(appName, DURATION_DEFAULT);
                }
                // Rejecting short durations here also keeps the divisor below at least the
                // duration threshold.
                if (screenOnDur < duration) {
                    continue;
                }
                int screenOnEnergy = hourlyTopNsMap.getOrDefault(appName, new HourlyTopScreenApp())
                        .getTotalScreenEnergy();
                // Integer arithmetic, so 10 energy over 45 minutes gives 600 / 45 = 13.
                int screenOnSpeed = CONVERT_TO_HOUR * screenOnEnergy / screenOnDur;
                if (screenOnSpeed < speed) {
                    continue;
                }
                String percentage = "";
                if (mDubaiAppScrRearrange != null) {
                    // Share text comes from the screen rearrange helper. It stays empty when none
                    // was supplied.
                    percentage = mDubaiAppScrRearrange.getHourAppEnergyPer(dateHour, appName);
                }
                DailyTopScreenApp dailyTopScreenAppItem = new DailyTopScreenApp();
                dailyTopScreenAppItem.setPackageName(appName);
                dailyTopScreenAppItem.setScreenOnSpeed(screenOnSpeed);
                dailyTopScreenAppItem.setDateHour(dateHour);
                dailyTopScreenAppItem.setPercent(percentage);
                // Hourly keys collapse to their day, so apps from all hours of one day compete in
                // one list.
                String dateDay = DubaiHiViewUtils.dateForIndexByDay(dateHour);
                List<DailyTopScreenApp> dailyTopScreenApps = dailyScreenOnTopNsMap.getOrDefault(dateDay, new ArrayList<>());
                dailyTopScreenApps.add(dailyTopScreenAppItem);
                dailyScreenOnTopNsMap.put(dateDay, dailyTopScreenApps);
            }
        }
        sortDayScreenOnTopN(dailyScreenOnTopNsMap);
    }

    /**
     * Sorts each day's candidates by speed, highest first; the sort is stable, so ties keep their
     * insertion order. It then appends them to mWeekDayAppScrOnTopNs until five are kept.
     * Candidates whose package CommonUtils.isApkNameValid rejects are skipped without using a
     * slot. A day with no accepted candidate gets no key at all.
     */
    private void sortDayScreenOnTopN(Map<String, List<DailyTopScreenApp>> dailyScreenOnTopNsMap) {
        for (String dateDay : dailyScreenOnTopNsMap.keySet()) {
            List<DailyTopScreenApp> dailyTopNsDataTmp
                    = dailyScreenOnTopNsMap.getOrDefault(dateDay, new ArrayList<>(16));
            // 按亮屏耗电速度从大到小排序
            dailyTopNsDataTmp.sort((oldItem, newItem) -> Integer.compare(newItem.getScreenOnSpeed(), oldItem.getScreenOnSpeed()));
            for (DailyTopScreenApp dailyTopScreenAppItem : dailyTopNsDataTmp) {
                List<DailyTopScreenApp> dailyTopScreenApps = mWeekDayAppScrOnTopNs.getOrDefault(dateDay, new ArrayList<>(16));
                if (dailyTopScreenApps.size() < TOP_APP_MAX_NUM && CommonUtils.isApkNameValid(mContext, dailyTopScreenAppItem.getPackageName())) {
                    dailyTopScreenApps.add(dailyTopScreenAppItem);
                    mWeekDayAppScrOnTopNs.put(dateDay, dailyTopScreenApps);
                }
            }
        }
    }

    /**
     * Same flow as the screen-on day ranking but by hourly screen-off energy. A candidate needs at
     * least energy in one hour, and MODEM_VOICE is excluded. The result is at most five valid
     * packages per day, highest energy first.
     */
    private void handleAppDayScrOffTopN(Map<String, Map<String, HourlyTopScreenApp>> weekScrOffEnergyTopN, int energy) {
        Log.d(TAG, "handleAppDayScrOffTopN");
        if (NullUtil.isNull(weekScrOffEnergyTopN)) {
            Log.e(TAG, "weekScrOffEnergyTopN is null or empty.");
            return;
        }
        Map<String, List<DailyTopScreenApp>> dailyScreenOffTopNsMap = new HashMap<>(16);
        for (String dateHour : weekScrOffEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> hourlyTopNsMap =
                    weekScrOffEnergyTopN.getOrDefault(dateHour, new HashMap<>(16));
            if (NullUtil.isNull(hourlyTopNsMap)) {
                continue;
            }
            for (String appName : hourlyTopNsMap.keySet()) {
                HourlyTopScreenApp hourlyTopScreenAppItem = hourlyTopNsMap.getOrDefault(appName,
                        new HourlyTopScreenApp());
                // The lookup above runs before this check, but the result is discarded for voice
                // calls.
                if (MODEM_VOICE.equals(appName)) {
                    continue;
                }
                if (NullUtil.isNull(hourlyTopScreenAppItem)) {
                    continue;
                }
                int hourScreenOffEnergy = hourlyTopScreenAppItem.getTotalScreenEnergy();
                if (hourScreenOffEnergy < energy) {
                    continue;
                }
                DailyTopScreenApp dailyTopScreenAppItem = new DailyTopScreenApp();
                dailyTopScreenAppItem.setPackageName(appName);
                dailyTopScreenAppItem.setEnergy(hourScreenOffEnergy);
                dailyTopScreenAppItem.setDateHour(dateHour);
                String dateDay = DubaiHiViewUtils.dateForIndexByDay(dateHour);
                List<DailyTopScreenApp> dailyTopScreenApps =
                        dailyScreenOffTopNsMap.getOrDefault(dateDay, new ArrayList<>());
                dailyTopScreenApps.add(dailyTopScreenAppItem);
                dailyScreenOffTopNsMap.put(dateDay, dailyTopScreenApps);
            }
        }
        // Keys in this loop are day keys even though the variable is named dateHour, so the output
        // map is keyed by day.
        for (String dateHour : dailyScreenOffTopNsMap.keySet()) {
            List<DailyTopScreenApp> dailyTopNsDataTmp
                    = dailyScreenOffTopNsMap.get(dateHour);
            // 按息屏耗电从大到小排序
            dailyTopNsDataTmp.sort((oldItem, newItem) -> Integer.compare(newItem.getEnergy(), oldItem.getEnergy()));
            for (DailyTopScreenApp dailyTopScreenAppItem : dailyTopNsDataTmp) {
                List<DailyTopScreenApp> dailyTopScreenApps =
                        mWeekDayAppScrOffTopNs.getOrDefault(dateHour, new ArrayList<>(16));
                if (dailyTopScreenApps.size() < TOP_APP_MAX_NUM && CommonUtils.isApkNameValid(mContext, dailyTopScreenAppItem.getPackageName())) {
                    dailyTopScreenApps.add(dailyTopScreenAppItem);
                    mWeekDayAppScrOffTopNs.put(dateHour, dailyTopScreenApps);
                }
            }
        }
    }

    /**
     * Sums screen-on minutes per app per hour. Each record's start time goes through
     * DateUtil.dateAddHour with the given pattern before being reduced to an hour index. Records
     * whose getCharge() is non-zero are ignored. Two records of 150000 and 90000 raw duration add
     * 2 + 1 = 3 minutes, because each is truncated separately.
     */
    private void handleAppHourScrOnDuration(List<DetailedApplicationsDisplay> detailedAppDisplayWeekList) {
        if (NullUtil.isNull(detailedAppDisplayWeekList)) {
            Log.e(TAG, "detailedAppDisplayWeekList init data is null.");
            return;
        }
        for (DetailedApplicationsDisplay detailedAppDisplay : detailedAppDisplayWeekList) {
            if (detailedAppDisplay.getCharge() != 0) {
                continue;
            }
            String dateHour = DubaiHiViewUtils.dateForIndexByHour(DateUtil.dateAddHour(detailedAppDisplay.getFormattedStartTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            String name = detailedAppDisplay.getName();
            int duration = detailedAppDisplay.getDuration() / CONVERT_TO_MIN;
            Map<String, Integer> hourDurationInit = mDayScreenOnInitDatas.getOrDefault(dateHour, new HashMap<>());
            hourDurationInit.put(name, hourDurationInit.getOrDefault(name, 0) + duration);
            mDayScreenOnInitDatas.put(dateHour, hourDurationInit);
        }
    }

    /**
     * Replaces each top-N app's component map with its top three qualifying components. Apps left
     * with no component are then removed from the hour, so an hour can hold fewer than five apps
     * afterwards. The removal runs after the loop over that hour's keys to avoid changing the map
     * while iterating it.
     */
    private void handleHourComponentTopN(Map<String, Map<String, HourlyTopScreenApp>> weekHourScrEnergyTopN) {
        Log.d(TAG, "handleHourComponentTopN");
        for (String dateHour : weekHourScrEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> hourAppTopN = weekHourScrEnergyTopN.getOrDefault(dateHour, new HashMap<>());
            for (String appName : hourAppTopN.keySet()) {
                HourlyTopScreenApp hourlyTopScreenAppItem = hourAppTopN.getOrDefault(appName, new HourlyTopScreenApp());
                Map<String, Integer> hourComTopMap = getHourComponentTopMap(hourlyTopScreenAppItem);
                // 2.2、给topn应用添加组件组件及组件耗电；
                hourlyTopScreenAppItem.setComponentEnergys(hourComTopMap);
                // Both puts store objects already present, so the maps' contents and iteration
                // keep their keys.
                hourAppTopN.put(appName, hourlyTopScreenAppItem);
                weekHourScrEnergyTopN.put(dateHour, hourAppTopN);
            }
            hourAppTopN.entrySet().removeIf(entry -> !NullUtil.isNull(entry.getValue()) && NullUtil.isNull(entry.getValue().getComponentEnergys()));
        }
    }

    /**
     * Copies the app's component entries, sorts them by energy, highest first, and keeps up to
     * three whose code is in COMPONENTS and whose energy is positive. For {"5":40, "7":35, "1":30,
     * "10":0, "9":10} the result is {"5":40, "1":30, "9":10}: "7" is not listed and "10" is zero.
     * The LinkedHashMap keeps that order for later iteration.
     */
    private Map<String, Integer> getHourComponentTopMap(HourlyTopScreenApp hourlyTopScreenAppItem) {
        if (NullUtil.isNull(hourlyTopScreenAppItem)) {
            Log.e(TAG, "hourlyTopScreenApp is null or empty.");
            return Collections.emptyMap();
        }
        List<Map.Entry<String, Integer>> componentEntrys = new ArrayList<>(hourlyTopScreenAppItem
                .getComponentEnergys().entrySet());
        componentEntrys.sort((oldItem, newItem) -> newItem.getValue().compareTo(oldItem.getValue()));
        Map<String, Integer> resultSortMap = new LinkedHashMap<>(TOP_COMPONENT_MAX_NUM);
        for (Map.Entry<String, Integer> comEntry : componentEntrys) {
            if (Arrays.asList(COMPONENTS).contains(comEntry.getKey()) && comEntry.getValue() > 0 && resultSortMap.size() < TOP_COMPONENT_MAX_NUM) {
                resultSortMap.put(comEntry.getKey(), comEntry.getValue());
            }
        }
        return resultSortMap;
    }

    /**
     * For each hour, sorts apps by total energy, highest first, and keeps up to five with at least
     * energy. Names that RearrangeUtils flags for special characters are skipped. The kept entries
     * go into a LinkedHashMap in rank order, reusing the same HourlyTopScreenApp objects as the
     * source map.
     */
    private void handleAppHourEnergyTopN(Map<String, Map<String, HourlyTopScreenApp>> appScrEnergyMap, Map<String,
            Map<String, HourlyTopScreenApp>> weekScrEnergyTopN, int energy) {
        Log.d(TAG, "handleAppHourEnergyTopN");
        for (String dateHour : appScrEnergyMap.keySet()) {
            Map<String, HourlyTopScreenApp> appScreenOnEnergyMap =
                    appScrEnergyMap.getOrDefault(dateHour, new HashMap<>(16));
            List<Map.Entry<String, HourlyTopScreenApp>> appScreenOnEnergies = new ArrayList<>(appScreenOnEnergyMap.entrySet());
            // 对当前应用耗电进行从大到小排序
            appScreenOnEnergies.sort((oldItem, newItem) -> Integer.compare(newItem.getValue().getTotalScreenEnergy(), oldItem.getValue().getTotalScreenEnergy()));
            Map<String, HourlyTopScreenApp> resultHourlyTopScreenAppSortMap = new LinkedHashMap<>(TOP_APP_MAX_NUM);
            for (Map.Entry<String, HourlyTopScreenApp> appGeneralInfo : appScreenOnEnergies) {
                // A rejected app does not use a slot, so a lower-ranked app can still enter the
                // top five.
                if (appGeneralInfo.getValue().getTotalScreenEnergy() >= energy && resultHourlyTopScreenAppSortMap.size() < TOP_APP_MAX_NUM && !RearrangeUtils.isApkNameContainsSpecialCharacters(appGeneralInfo.getKey())) {
                    resultHourlyTopScreenAppSortMap.put(appGeneralInfo.getKey(), appGeneralInfo.getValue());
                }
            }
            if (!NullUtil.isNull(resultHourlyTopScreenAppSortMap)) {
                weekScrEnergyTopN.put(dateHour, resultHourlyTopScreenAppSortMap);
            }
        }
    }

    /**
     * Feeds every hourly accounting row of the week into both init maps. Without rows, all later
     * steps see empty maps and produce nothing.
     */
    private void handleAppHour(ObtainChartDataFromDubai dataFromDubai) {
        Log.d(TAG, "handleAppHour");
        if (NullUtil.isNull(dataFromDubai)) {
            return;
        }
        List<HourlyApplicationsAccounting> hourAppAccWeekList = dataFromDubai.getHourApplicationsAccountingInWeek();
        if (NullUtil.isNull(hourAppAccWeekList)) {
            Log.e(TAG, "hourAppAccWeekList is empty or null.");
            return;
        }
        for (HourlyApplicationsAccounting hourAppAccItem : hourAppAccWeekList) {
            storeWeekAppHour(hourAppAccItem);
        }
    }

    /**
     * Each row carries one app, one hour and one component. The same row is recorded twice, once
     * with its screen-on energy and once with its screen-off energy, so an app appears in both
     * maps even when one of the energies is zero.
     */
    private void storeWeekAppHour(HourlyApplicationsAccounting hourAppAccItem) {
        if (NullUtil.isNull(hourAppAccItem)) {
            Log.e(TAG, "hourAppAccItem is null or empty.");
            return;
        }
        // 单位转换成mAh
        int screenOnEnergy = hourAppAccItem.getScreenOnEnergy() / CONVERTED_MAH;
        int screenOffEnergy = hourAppAccItem.getScreenOffEnergy() / CONVERTED_MAH;
        String packageName = hourAppAccItem.getName();
        String dateHour = hourAppAccItem.getFormattedTimestamp();
        int componentId = hourAppAccItem.getComponent();
        saveAppHourEnergy(dateHour, packageName, screenOnEnergy, componentId, mScreenOnInitDatas);
        saveAppHourEnergy(dateHour, packageName, screenOffEnergy, componentId, mScreenOffInitDatas);
    }

    /**
     * 缓存小时内所有应用、组件的耗电数据
     *
     * @param dateHour      小时
     * @param packageName   应用名
     * @param energy        耗电
     * @param componentId   组件Id
     * @param allDateEnergy 全部数据
     */
    private void saveAppHourEnergy(String dateHour, String packageName, int energy, int componentId, Map<String,
            Map<String, HourlyTopScreenApp>> allDateEnergy) {
        // Normalises the timestamp into the hour index used as the key by every hourly map.
        String dateForHour = DubaiHiViewUtils.dateForIndexByHour(dateHour);
        Map<String, HourlyTopScreenApp> hourlyTopScreenAppMap = allDateEnergy.getOrDefault(dateForHour, new HashMap<>(16));
        HourlyTopScreenApp hourlyTopScreenAppItem = hourlyTopScreenAppMap.getOrDefault(packageName, new HourlyTopScreenApp());
        hourlyTopScreenAppItem.setPackageName(packageName);
        // Totals accumulate across rows. For one app in one hour, rows for component 5 with 3 and
        // component 1 with 2 give a total of 5 and components {"5":3, "1":2}.
        hourlyTopScreenAppItem.setTotalScreenEnergy(hourlyTopScreenAppItem.getTotalScreenEnergy() + energy);
        Map<String, Integer> hourComEnergy = hourlyTopScreenAppItem.getComponentEnergys();
        // 应用小时内各组件耗电
        int componentEnergy = hourComEnergy.getOrDefault("" + componentId, 0);
        hourComEnergy.put("" + componentId, componentEnergy + energy);
        hourlyTopScreenAppItem.setComponentEnergys(hourComEnergy);
        hourlyTopScreenAppMap.put(packageName, hourlyTopScreenAppItem);
        allDateEnergy.put(dateForHour, hourlyTopScreenAppMap);
    }

    /**
     * Attaches component descriptions to every app still in the given hourly top-N map. The flag
     * selects screen-on or screen-off analysis inside DubaiAnalyzeCompRearrange.
     */
    private void analysisComponent(Map<String, Map<String, HourlyTopScreenApp>> weekScrEnergyTopN, boolean isScrOn) {
        Log.d(TAG, "handleAppDayScrOffTopN ScreenState : " + isScrOn);
        if (NullUtil.isNull(weekScrEnergyTopN)) {
            Log.e(TAG, "weekScrEnergyTopN is null or empty.");
            return;
        }
        for (String dateHour : weekScrEnergyTopN.keySet()) {
            Map<String, HourlyTopScreenApp> hourlyTopNsMap =
                    weekScrEnergyTopN.getOrDefault(dateHour, new HashMap<>(16));
            for (String appName : hourlyTopNsMap.keySet()) {
                HourlyTopScreenApp hourlyTopScreenAppItem = hourlyTopNsMap.getOrDefault(appName, new HourlyTopScreenApp());
                analySisAppComponent(dateHour, appName, hourlyTopScreenAppItem, isScrOn);
            }
        }
    }

    /**
     * Walks the app's trimmed component map in its energy order and appends one
     * HourlyTopComponentInfo per listed code. Appending stops adding once the list holds three
     * entries, counting entries already present on the object. Bluetooth and CPU entries are still
     * added, with an empty description.
     */
    private void analySisAppComponent(String dateHour, String appName, HourlyTopScreenApp hourlyTopScreenAppItem, boolean isScrOn) {
        if (NullUtil.isNull(hourlyTopScreenAppItem)) {
            return;
        }
        Map<String, Integer> hourComponentEnergy = hourlyTopScreenAppItem.getComponentEnergys();
        if (NullUtil.isNull(hourComponentEnergy)) {
            return;
        }
        List<HourlyTopComponentInfo> hourlyTopComponentInfos = hourlyTopScreenAppItem.getHourlyTopComponentInfos();
        for (String componentKey : hourComponentEnergy.keySet()) {
            if (!Arrays.asList(COMPONENTS).contains(componentKey)) {
                continue;
            }
            HourlyTopComponentInfo hourlyTopComponentInfo =
                    switchComponent(dateHour, appName, componentKey, hourComponentEnergy.get(componentKey), isScrOn);
            // An info without a type comes from switchComponent's early return when an argument is
            // null. Such entries are skipped.
            if (!NullUtil.isNull(hourlyTopComponentInfo.getComponentType()) && hourlyTopComponentInfos.size() < TOP_COMPONENT_MAX_NUM) {
                hourlyTopComponentInfos.add(hourlyTopComponentInfo);
            }
        }
        hourlyTopScreenAppItem.setHourlyTopComponentInfos(hourlyTopComponentInfos);
    }

    /**
     * Builds one component entry with type, energy and a description that depends on the code.
     * Audio is analysed per hour only, while display, camera, modem and wifi also use the package.
     * Front and rear cameras differ only in the camera id passed, 1 or 0. Every code in COMPONENTS
     * has a case, so the default branch is not reached from analySisAppComponent.
     */
    private HourlyTopComponentInfo switchComponent(String dateHour, String packgeName, String componentType, int energy, boolean isScrOn) {
        HourlyTopComponentInfo hourlyTopComponentInfo = new HourlyTopComponentInfo();
        if (NullUtil.isNull(dateHour, packgeName, componentType)) {
            return hourlyTopComponentInfo;
        }
        String componentName = "";
        hourlyTopComponentInfo.setComponentType(componentType);
        hourlyTopComponentInfo.setEnergy(energy);
        switch (componentType) {
            case COMPONENT_AUDIO:
                componentName = mAnalyzeCompRearrange.analysisAudioDes(mContext, dateHour, isScrOn);
                break;
            case COMPONENT_DISPLAY:
                componentName = mAnalyzeCompRearrange.analysisDisplayDes(mContext, dateHour, packgeName, isScrOn);
                break;
            case COMPONENT_BT:
            case COMPONENT_CPU:
                break;
            case COMPONENT_FRONT_CAMERA:
                componentName = mAnalyzeCompRearrange.analysisCameraDes(mContext, dateHour, packgeName, FRONT_CAMERA_ID, isScrOn);
                break;
            case COMPONENT_REAR_CAMERA:
                componentName = mAnalyzeCompRearrange.analysisCameraDes(mContext, dateHour, packgeName, REAR_CAMERA_ID, isScrOn);
                break;
            case COMPONENT_MODEM:
                componentName = mAnalyzeCompRearrange.analysisModemDes(mContext, dateHour, packgeName, isScrOn);
                break;
            case COMPONENT_WIFI:
                componentName = mAnalyzeCompRearrange.analysisWifiDes(mContext, dateHour, packgeName, isScrOn);
                break;
            default:
                break;
        }
        hourlyTopComponentInfo.setDesc(componentName);
        return hourlyTopComponentInfo;
    }

    /**
     * 获取按小时统计出的亮屏应用Top5
     *
     * @return 当周每天从0-24小时应用耗电Top5数据
     */
    public Map<String, Map<String, HourlyTopScreenApp>> getWeekHourScrOnEnergyTopN() {
        // Returns the live field, so changes made by a caller affect this instance.
        return mWeekHourScrOnEnergyTopNs;
    }

    /**
     * 获取按小时统计出的息屏应用Top5
     *
     * @return 当周每天从0-24小时应用耗电Top5数据
     */
    public Map<String, Map<String, HourlyTopScreenApp>> getWeekHourScrOffEnergyTopN() {
        return mWeekHourScrOffEnergyTopNs;
    }

    /**
     * 获取按天统计出的应用耗电Top5数据
     *
     * @return 当周每天应用耗电Top5数据
     */
    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOnTopN() {
        return mWeekDayAppScrOnTopNs;
    }

    /**
     * Daily screen-off top list keyed by day, at most five entries per day, highest energy first.
     * The live field is returned.
     */
    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOffTopN() {
        return mWeekDayAppScrOffTopNs;
    }

    /**
     * 获取非正常亮屏日期list
     *
     * @return list
     */
    public List<String> getDisplayExceptionDate() {
        // Null only when the constructor returned early for a missing data source.
        if (NullUtil.isNull(mAnalyzeCompRearrange)) {
            return Collections.emptyList();
        }
        return mAnalyzeCompRearrange.getScreenOnDisplayExceptionDay();
    }

    /**
     * 获取非正常WIFI信号日期list
     *
     * @return list
     */
    public List<String> getWifiSignalExceptionDate() {
        // Same guard as above: without analysis results an empty list is returned.
        if (NullUtil.isNull(mAnalyzeCompRearrange)) {
            return Collections.emptyList();
        }
        return mAnalyzeCompRearrange.getWifiSignalExceptionDate();
    }
}
