/*
 * Builds weekly per-hour and per-day energy rankings of apps from the hourly accounting and
 * display-duration records that ObtainChartDataFromDubai supplies. The constructor does all the
 * work in a fixed order. It first sums energy per hour, app and component into two raw maps, one
 * for screen-on and one for screen-off. From those it keeps at most five apps per hour and trims
 * each app's components to its top three. It then joins screen-on durations to derive a per-hour
 * drain speed, groups the results by day, and attaches a description to each top component. The
 * getters return the resulting maps directly.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import static com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil.isNull;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopComponentInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * the class of rearranged analysis data
 */
public class DubaiAppSortRearrange {
    /**
     * Camera ids passed to DubaiAnalyzeCompRearrange.analysisCameraDes to tell the front camera
     * apart from the rear one.
     */
    private static final int FRONT_CAMERA_ID = 1;
    private static final int REAR_CAMERA_ID = 0;
    private static final String TAG = "DubaiAppSortRearrange";
    /**
     * Cap on apps kept, both per hour in the hourly rankings and per day in the daily package
     * lists.
     */
    private static final int TOP_APP_MAX_NUM = 5;
    private static final int TOP_COMPONENT_MAX_NUM = 3;
    /**
     * Milliseconds in a minute, used to turn display durations into whole minutes.
     */
    private static final int CONVERT_TO_MIN = 60 * 1000;
    /**
     * Divisor applied to both raw energies before any threshold is compared. Integer division
     * truncates, so 720000 becomes 200 and anything below 3600 becomes 0.
     */
    private static final int CONVERTED_MAH = 3600;
    /**
     * Daily screen-off threshold: an app's converted energy for a single hour must reach 200 for
     * that hour to count toward its day.
     */
    private static final int SCREEN_OFF_ENERGY_THRESHOLD = 200;
    /**
     * Minimum screen-on drain speed, as computed in handleAppDayScrOnTopN, for an app to enter the
     * daily screen-on list.
     */
    private static final int SCREEN_ON_SPEED_THRESHOLD = 800;
    /**
     * Per-hour minimum converted energy for an app to enter the hourly top five: 10 for screen-off
     * and 100 for screen-on.
     */
    private static final int SCREEN_OFF_TOP_THRESHOLD = 10;
    private static final int SCREEN_ON_TOP_THRESHOLD = 100;
    private static final int DEFUALT_VALUE = 0;
    /**
     * Component codes are compared with the accounting record's integer component turned into a
     * string, so "9" matches component 9.
     */
    private static final String COMPONENT_AUDIO = "0";
    private static final String COMPONENT_DISPLAY = "1";
    private static final String COMPONENT_BT = "2";
    private static final String COMPONENT_FRONT_CAMERA = "3";
    private static final String COMPONENT_REAR_CAMERA = "4";
    private static final String COMPONENT_MODEM = "9";
    private static final String COMPONENT_WIFI = "10";
    private static final String COMPONENT_CPU = "5";
    /**
     * Used only as a membership filter, so its order does not matter. Codes not listed here, such
     * as 6, never reach the top-three components or their descriptions.
     */
    private static final String[] COMPONENTS = {
        COMPONENT_AUDIO, COMPONENT_DISPLAY, COMPONENT_BT, COMPONENT_FRONT_CAMERA, COMPONENT_REAR_CAMERA, COMPONENT_CPU,
        COMPONENT_MODEM, COMPONENT_WIFI
    };
    /**
     * Minutes per hour, used to scale energy per observed minute up to energy per hour.
     */
    private static final int CONVERT_TO_HOUR = 60;
    private static final String STRING_EMPTY = "";
    /**
     * Apps with fewer than 10 recorded screen-on minutes in an hour are skipped. When no duration
     * is recorded for an app, 60 minutes is assumed, which makes the speed equal to its energy.
     */
    private static final int DURATION_THRESHOLD = 10;
    private static final int DURATION_DEFAULT = 60;
    private Context mContext;
    // <dataIndex <pkgName, HourlyTopScreenApp> >
    private Map<String, Map<String, HourlyTopScreenApp>> mScreenOnInitData = new HashMap<>(16);
    /**
     * Same shape as mScreenOnInitData but filled with screen-off energy from the same records, so
     * both maps share the same hour keys.
     */
    private Map<String, Map<String, HourlyTopScreenApp>> mScreenOffInitData = new HashMap<>(16);
    // <dateTime, <pkgName, HourlyTopScreenApp> >
    private Map<String, Map<String, HourlyTopScreenApp>> mWeekHourScrOnEnergyTopN = new HashMap<>(16);
    /**
     * Hour keys here are the same hourly indexes as in the raw maps. Each value is an ordered map
     * of at most five apps with the highest energy first.
     */
    private Map<String, Map<String, HourlyTopScreenApp>> mWeekHourScrOffEnergyTopN = new HashMap<>(16);
    // <dateTime, <pkgName, totalDuration> >
    private Map<String, Map<String, Integer>> mDayScreenOnInitData = new HashMap<>(16);
    // <day, pkgNameList<String>>
    private Map<String, List<String>> mWeekDayAppScrOnTopN = new HashMap<>(16);
    // <day, pkgNameList<String>>
    private Map<String, List<String>> mWeekDayAppScrOffTopN = new HashMap<>(16);

    /**
     * The order matters. The top-N maps must exist before component trimming, and trimming must
     * finish before analysisComponent reads the component maps. The duration map must be filled
     * before handleAppDayScrOnTopN looks up durations from it.
     */
    private DubaiAppSortRearrange(Context context) {
        mContext = context;
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        // handle HourlyApplicationsAccounting, the base data class
        handleAppHour(obtainChartDataFromDubai);
        handleAppHourEnergyTopN(mScreenOnInitData, mWeekHourScrOnEnergyTopN, SCREEN_ON_TOP_THRESHOLD);
        handleAppHourEnergyTopN(mScreenOffInitData, mWeekHourScrOffEnergyTopN, SCREEN_OFF_TOP_THRESHOLD);
        handlHourComponentTopN(mWeekHourScrOnEnergyTopN);
        handlHourComponentTopN(mWeekHourScrOffEnergyTopN);
        // rearrange DetailedApplicationsDisplay
        handleAppHourScrOnDuration(obtainChartDataFromDubai.getDetailedApplicationsDisplayWeekList());
        handleAppDayScrOnTopN(mWeekHourScrOnEnergyTopN, mDayScreenOnInitData);
        handleAppDayScrOffTopN(mWeekHourScrOffEnergyTopN);
        // rearrange HourlyTopScreenApp
        analysisComponent(mWeekHourScrOnEnergyTopN, true);
        analysisComponent(mWeekHourScrOffEnergyTopN, false);
    }

    /**
     * Durations and energies are joined on the same hourly key. For each app in an hour's top
     * five, a drain speed is computed, and apps passing both thresholds are grouped under their
     * day key for ranking.
     */
    private void handleAppDayScrOnTopN(Map<String, Map<String, HourlyTopScreenApp>> hourlyTopMap,
                                       Map<String, Map<String, Integer>> durationMap) {
        if (isNull(hourlyTopMap)) {
            return;
        }
        Map<String, List<DailyTopScreenApp>> dayAppMap = new HashMap<>(16);
        for (String dataIndex : hourlyTopMap.keySet()) {
            Map<String, HourlyTopScreenApp> map = hourlyTopMap.get(dataIndex);
            // Can be null when the hour had no qualifying display records. In that case every app
            // in that hour falls back to the 60-minute default.
            Map<String, Integer> durationHourByApp = durationMap.get(dataIndex);
            if (isNull(map)) {
                continue;
            }
            for (String pkgName : map.keySet()) {
                int duration;
                if (!isNull(durationHourByApp)) {
                    duration = durationHourByApp.getOrDefault(pkgName, DURATION_DEFAULT);
                } else {
                    duration = DURATION_DEFAULT;
                }
                // This check also keeps the division below from ever using a divisor of zero.
                if (duration < DURATION_THRESHOLD) {
                    continue;
                }
                // 计算得到亮屏功耗速率
                int screenOnSpeed = map.get(pkgName).getTotalScreenEnergy() * CONVERT_TO_HOUR / duration;
                // Example: an hour energy of 500 over 30 minutes gives 500 * 60 / 30 = 1000, which
                // is kept. The same energy over 45 minutes gives 666, which is dropped.
                if (screenOnSpeed < SCREEN_ON_SPEED_THRESHOLD) {
                    continue;
                }
                DailyTopScreenApp dailyTopScreenApp = new DailyTopScreenApp();
                dailyTopScreenApp.setPackageName(pkgName);
                dailyTopScreenApp.setScreenOnSpeed(screenOnSpeed);
                // Several hourly indexes fold into one day key, so one app can have several
                // entries per day, one for each qualifying hour.
                String dataKey = DubaiHiViewUtils.dateForIndexByDay(dataIndex);
                List<DailyTopScreenApp> appList = dayAppMap.getOrDefault(dataKey, new ArrayList<>());
                appList.add(dailyTopScreenApp);
                dayAppMap.put(dataKey, appList);
            }
        }
        // Only days with at least one qualifying entry reach the ranking, so days without one get
        // no key in mWeekDayAppScrOnTopN.
        sortDayScreenOnTopN(dayAppMap);
    }

    /**
     * Sorts each day's entries by speed, fastest first, then fills up to five distinct packages. A
     * package already taken by its faster hour is skipped, and so is any name
     * CommonUtils.isApkNameValid rejects.
     */
    private void sortDayScreenOnTopN(Map<String, List<DailyTopScreenApp>> map) {
        for (String dataIndex : map.keySet()) {
            List<DailyTopScreenApp> appList = map.get(dataIndex);
            appList.sort((o1, o2) -> Integer.compare(o2.getScreenOnSpeed(), o1.getScreenOnSpeed()));
            for (DailyTopScreenApp item : appList) {
                // The list is stored back only after an addition, so a day whose candidates are
                // all rejected never gets a key.
                List<String> dailyTopApps = mWeekDayAppScrOnTopN.getOrDefault(dataIndex, new ArrayList<>(16));
                if (dailyTopApps.size() >= TOP_APP_MAX_NUM || dailyTopApps.contains(item.getPackageName()) || !CommonUtils
                    .isApkNameValid(mContext, item.getPackageName())) {
                    continue;
                }
                dailyTopApps.add(item.getPackageName());
                mWeekDayAppScrOnTopN.put(dataIndex, dailyTopApps);
            }
        }
    }

    /**
     * Works like the screen-on daily ranking but uses the hour's screen-off energy directly, with
     * no duration, against the 200 threshold.
     */
    private void handleAppDayScrOffTopN(Map<String, Map<String, HourlyTopScreenApp>> hourlyTopMap) {
        if (isNull(hourlyTopMap)) {
            return;
        }
        Map<String, List<HourlyTopScreenApp>> dayAppMap = new HashMap<>(16);
        for (String dataIndex : hourlyTopMap.keySet()) {
            Map<String, HourlyTopScreenApp> map = hourlyTopMap.get(dataIndex);
            if (isNull(map)) {
                continue;
            }
            for (String pkgName : map.keySet()) {
                int screenOffEnergy = map.get(pkgName).getTotalScreenEnergy();
                // Input here has already passed the per-hour threshold of 10, so this stricter
                // per-hour cut decides what reaches the daily list.
                if (screenOffEnergy < SCREEN_OFF_ENERGY_THRESHOLD) {
                    continue;
                }
                HourlyTopScreenApp hourlyTopScreenApp = new HourlyTopScreenApp();
                hourlyTopScreenApp.setPackageName(pkgName);
                hourlyTopScreenApp.setTotalScreenEnergy(screenOffEnergy);
                String dataKey = DubaiHiViewUtils.dateForIndexByDay(dataIndex);
                List<HourlyTopScreenApp> appList = dayAppMap.getOrDefault(dataKey, new ArrayList<>());
                appList.add(hourlyTopScreenApp);
                dayAppMap.put(dataKey, appList);
            }
        }
        // Each day's candidate list is sorted by hourly energy, largest first, before its five
        // slots are filled.
        for (String dataIndex : dayAppMap.keySet()) {
            List<HourlyTopScreenApp> appList = dayAppMap.get(dataIndex);
            // The same app can appear once per hour within a day, but it fills at most one of the
            // five daily slots.
            appList.sort((o1, o2) -> Integer.compare(o2.getTotalScreenEnergy(), o1.getTotalScreenEnergy()));
            for (HourlyTopScreenApp item : appList) {
                List<String> dailyTopApps = mWeekDayAppScrOffTopN.getOrDefault(dataIndex, new ArrayList<>(16));
                if (dailyTopApps.size() >= TOP_APP_MAX_NUM
                    || dailyTopApps.contains(item.getPackageName())
                    || !CommonUtils.isApkNameValid(mContext, item.getPackageName())) {
                    continue;
                }
                dailyTopApps.add(item.getPackageName());
                mWeekDayAppScrOffTopN.put(dataIndex, dailyTopApps);
            }
        }
    }

    /**
     * Sums screen-on minutes per hourly index and package into mDayScreenOnInitData. Records with
     * a non-zero charge value are ignored.
     */
    private void handleAppHourScrOnDuration(List<DetailedApplicationsDisplay> detailedAppDisplayWeekList) {
        if (isNull(detailedAppDisplayWeekList)) {
            Log.e(TAG, "detailedAppDisplayWeekList init data is null!");
            return;
        }
        for (DetailedApplicationsDisplay detailedApp : detailedAppDisplayWeekList) {
            if (detailedApp.getCharge() != 0) {
                continue;
            }
            // The hour key is derived from the time DateUtil.dateAddHour produces from the
            // record's start time, using the same hourly indexing as the energy maps.
            String dataIndex = DubaiHiViewUtils
                .dateForIndexByHour(DateUtil.dateAddHour(detailedApp.getFormattedStartTime(), "yyyy-MM-dd HH:mm:ss"));
            String pkgName = detailedApp.getName();
            // Truncated to whole minutes, so 150000 ms counts as 2 and anything under 60000 ms
            // adds 0.
            int durationMin = detailedApp.getDuration() / CONVERT_TO_MIN;
            Map<String, Integer> durationTopMap = mDayScreenOnInitData.getOrDefault(dataIndex, new HashMap<>());
            int curTopTime = durationTopMap.getOrDefault(pkgName, DEFUALT_VALUE);
            durationTopMap.put(pkgName, curTopTime + durationMin);
            mDayScreenOnInitData.put(dataIndex, durationTopMap);
        }
    }

    /**
     * Replaces each top app's component energy map with its trimmed top-three version in place.
     * The put calls reuse existing keys, so the maps being iterated keep the same key set.
     */
    private void handlHourComponentTopN(Map<String, Map<String, HourlyTopScreenApp>> hourlyTopScreenAppMap) {
        for (String dataIndex : hourlyTopScreenAppMap.keySet()) {
            Map<String, HourlyTopScreenApp> weekHourTopScreenAppMap = hourlyTopScreenAppMap.get(dataIndex);
            for (String pkgName : weekHourTopScreenAppMap.keySet()) {
                HourlyTopScreenApp hourlyTopScreenApp = weekHourTopScreenAppMap.get(pkgName);
                // The map is built from the app's accumulated per-component energies, so this step
                // relies on saveAppHourEnergy having filled them.
                Map<String, Integer> hourComponentTop = getHourComponentTopMap(hourlyTopScreenApp);
                if (isNull(hourComponentTop)) {
                    continue;
                }
                hourlyTopScreenApp.setComponentEnergys(hourComponentTop);
                weekHourTopScreenAppMap.put(pkgName, hourlyTopScreenApp);
                hourlyTopScreenAppMap.put(dataIndex, weekHourTopScreenAppMap);
            }
        }
    }

    // output: application TopN Components by every hour weekly
    private Map<String, Integer> getHourComponentTopMap(HourlyTopScreenApp hourlyTopScreenApp) {
        return sortHourComponentTopN(new ArrayList<>(hourlyTopScreenApp.getComponentEnergys().entrySet()));
    }

    /**
     * sort TOP3 components with energy > 0
     *
     * @param list components energysList
     */
    private Map<String, Integer> sortHourComponentTopN(List<Map.Entry<String, Integer>> list) {
        // Sorted by energy, largest first, so the LinkedHashMap built below keeps the top three in
        // descending order. analysisComponent relies on this order.
        Collections.sort(list, (o1, o2) -> o2.getValue().compareTo(o1.getValue()));
        Map<String, Integer> resultMap = new LinkedHashMap<>(TOP_COMPONENT_MAX_NUM);
        for (Map.Entry<String, Integer> item : list) {
            if (!Arrays.asList(COMPONENTS).contains(item.getKey())) {
                continue;
            }
            // Zero or negative energies never count. Once three components are stored, the rest of
            // the list is passed over.
            if (item.getValue() > 0 && resultMap.size() < TOP_COMPONENT_MAX_NUM) {
                resultMap.put(item.getKey(), item.getValue());
            }
        }
        return resultMap;
    }

    // output: application TopN by every hour weekly
    private void handleAppHourEnergyTopN(Map<String, Map<String, HourlyTopScreenApp>> hourlyAppWeekMap,
                                         Map<String, Map<String, HourlyTopScreenApp>> hourlyTopScreenAppMap,
                                         int minEnergyThreshold) {
        // For each hour, apps are sorted by total energy, largest first. Apps are kept in that
        // order until five pass the threshold and name checks, so the result map's iteration order
        // is the ranking.
        for (String dataIndex : hourlyAppWeekMap.keySet()) {
            Map<String, HourlyTopScreenApp> hourlyAppMap = hourlyAppWeekMap.get(dataIndex);
            List<Map.Entry<String, HourlyTopScreenApp>> list = new ArrayList<>(hourlyAppMap.entrySet());
            list.sort((o1, o2) -> Integer.compare(o2.getValue().getTotalScreenEnergy(),
                o1.getValue().getTotalScreenEnergy()));
            Map<String, HourlyTopScreenApp> topEnergyMap = new LinkedHashMap<>(TOP_APP_MAX_NUM);
            for (Map.Entry<String, HourlyTopScreenApp> item : list) {
                // Because the list is sorted, the first app below the threshold means every later
                // one is below it too. The loop still runs to the end and skips them.
                if (item.getValue().getTotalScreenEnergy() < minEnergyThreshold
                    || topEnergyMap.size() >= TOP_APP_MAX_NUM) {
                    continue;
                }
                if (!CommonUtils.isApkNameValid(mContext, item.getKey())) {
                    continue;
                }
                topEnergyMap.put(item.getKey(), item.getValue());
            }
            // Hours where nothing qualifies are left out of the output, so later passes only see
            // hours with ranked apps.
            if (!isNull(topEnergyMap)) {
                hourlyTopScreenAppMap.put(dataIndex, topEnergyMap);
            }
        }
    }

    // handle HourlyApplicationsAccounting, the base data class
    private void handleAppHour(ObtainChartDataFromDubai obtainChartDataFromDubai) {
        // If the source or its weekly list is missing, the raw maps stay empty and every later
        // step produces empty results.
        if (isNull(obtainChartDataFromDubai)) {
            return;
        }
        List<HourlyApplicationsAccounting> hourAppAccWeekList = obtainChartDataFromDubai
            .getHourApplicationsAccountingInWeek();
        if (isNull(hourAppAccWeekList)) {
            Log.e(TAG, "hourAppAccWeekList is empty or null!");
            return;
        }
        for (HourlyApplicationsAccounting hourAppAccItem : hourAppAccWeekList) {
            storeWeekAppHour(hourAppAccItem);
        }
    }

    // convert energy to mAh
    private void storeWeekAppHour(HourlyApplicationsAccounting hourAppAccItem) {
        if (isNull(hourAppAccItem)) {
            Log.e(TAG, "hourAppAccItem is null!");
            return;
        }
        // Both energies come from the same record and are truncated separately. A record with
        // screen-on energy 720000 and screen-off energy 3599 adds 200 to the screen-on map and 0
        // to the screen-off map.
        int screenOnEnergy = hourAppAccItem.getScreenOnEnergy() / CONVERTED_MAH;
        int screenOffEnergy = hourAppAccItem.getScreenOffEnergy() / CONVERTED_MAH;
        String pkgName = hourAppAccItem.getName();
        String dataSearchKey = hourAppAccItem.getFormattedTimestamp();
        int eventType = hourAppAccItem.getComponent();
        // The same record feeds both maps under the same key and package, so an app appears in
        // both raw maps even when one of its energies is 0.
        saveAppHourEnergy(dataSearchKey, pkgName, screenOnEnergy, eventType, mScreenOnInitData);
        saveAppHourEnergy(dataSearchKey, pkgName, screenOffEnergy, eventType, mScreenOffInitData);
    }

    private void saveAppHourEnergy(String dataIndex, String pkgName, int totalEnergy, int eventType,
                                   Map<String, Map<String, HourlyTopScreenApp>> hourlyAppWeekMap) {
        // Timestamps are normalised to an hourly index, so all records from the same hour merge
        // into one entry per package.
        String dataIndexWithHour = DubaiHiViewUtils.dateForIndexByHour(dataIndex);
        Map<String, HourlyTopScreenApp> hourlyAppMap = hourlyAppWeekMap
            .getOrDefault(dataIndexWithHour, new HashMap<>(16));
        // A new entry is created on first sight and written back below. Without the puts at the
        // end of the method, the new entry and map would be lost.
        HourlyTopScreenApp hourlyTopScreenApp = hourlyAppMap.getOrDefault(pkgName, new HourlyTopScreenApp());
        hourlyTopScreenApp.setPackageName(pkgName);
        hourlyTopScreenApp.setTotalScreenEnergy(hourlyTopScreenApp.getTotalScreenEnergy() + totalEnergy);
        Map<String, Integer> energyMap = hourlyTopScreenApp.getComponentEnergys();
        // Energy is added both to the app's hourly total and to its per-component bucket. Two
        // records for component 5 with 100 and 40 give a total of 140 and a "5" entry of 140.
        int eventTypeEnergy = energyMap.getOrDefault(STRING_EMPTY + eventType, DEFUALT_VALUE) + totalEnergy;
        energyMap.put(STRING_EMPTY + eventType, eventTypeEnergy);
        hourlyTopScreenApp.setComponentEnergys(energyMap);
        hourlyAppMap.put(pkgName, hourlyTopScreenApp);
        hourlyAppWeekMap.put(dataIndexWithHour, hourlyAppMap);
    }

    /**
     * Runs over the already-ranked hourly maps and builds component descriptions for every kept
     * app, using the screen-on or screen-off variants according to the flag.
     */
    private void analysisComponent(Map<String, Map<String, HourlyTopScreenApp>> weekHourTopScreenAppMap,
                                   boolean isScreenOn) {
        if (isNull(weekHourTopScreenAppMap)) {
            return;
        }
        for (String dataIndex : weekHourTopScreenAppMap.keySet()) {
            Map<String, HourlyTopScreenApp> hourlyTopScreenAppMap = weekHourTopScreenAppMap.get(dataIndex);
            for (String pkgName : hourlyTopScreenAppMap.keySet()) {
                analySisAppComponent(dataIndex, pkgName, hourlyTopScreenAppMap.get(pkgName), isScreenOn);
            }
        }
    }

    /**
     * Iterates the app's trimmed component map in its stored order, highest energy first, and
     * appends up to three described components to the app's existing info list.
     */
    private void analySisAppComponent(String dataIndex, String pkgName, HourlyTopScreenApp hourlyTopScreenApp,
                                      boolean isScreenOn) {
        if (isNull(hourlyTopScreenApp)) {
            return;
        }
        Map<String, Integer> energysMap = hourlyTopScreenApp.getComponentEnergys();
        if (isNull(energysMap)) {
            return;
        }
        // top three components in descending order
        List<HourlyTopComponentInfo> hourlyTopComponentInfoList = hourlyTopScreenApp.getHourlyTopComponentInfos();
        // After trimming, the map holds at most three listed components, so this filter only
        // matters when handlHourComponentTopN left an app's map unchanged.
        for (String component : energysMap.keySet()) {
            if (!Arrays.asList(COMPONENTS).contains(component)) {
                continue;
            }
            int energy = energysMap.get(component);
            HourlyTopComponentInfo hourlyTopComponentInfo = switchComponent(dataIndex, pkgName, component, energy,
                isScreenOn);
            // The cap counts entries already in the list, so any infos present before this call
            // use up slots.
            if (!isNull(hourlyTopComponentInfo.getComponentType()) && hourlyTopComponentInfoList.size() < TOP_COMPONENT_MAX_NUM) {
                hourlyTopComponentInfoList.add(hourlyTopComponentInfo);
            }
        }
        hourlyTopScreenApp.setHourlyTopComponentInfos(hourlyTopComponentInfoList);
    }

    /**
     * Builds one component info holding its code, energy and a text description. Codes without a
     * case, such as Bluetooth and CPU, keep the empty description.
     */
    private HourlyTopComponentInfo switchComponent(String dataIndex, String pkgName, String component, int energy,
                                                   boolean isScreenOn) {
        HourlyTopComponentInfo hourlyTopComponentInfo = new HourlyTopComponentInfo();
        // When any input is null, the info is returned with no component type set, and the caller
        // checks that before adding it.
        if (isNull(dataIndex, pkgName, component)) {
            return hourlyTopComponentInfo;
        }
        String eventDes = STRING_EMPTY;
        DubaiAnalyzeCompRearrange analyzeComponent = DubaiAnalyzeCompRearrange.getInstance(mContext);
        hourlyTopComponentInfo.setComponentType(component);
        hourlyTopComponentInfo.setEnergy(energy);
        // Both camera components use the same analysis and differ only in the camera id passed.
        switch (component) {
            case COMPONENT_AUDIO:
                eventDes = analyzeComponent.analysisAudioDes(dataIndex, isScreenOn);
                break;
            case COMPONENT_DISPLAY:
                eventDes = analyzeComponent.analysisDisplayDes(dataIndex, pkgName, isScreenOn);
                break;
            case COMPONENT_REAR_CAMERA:
                eventDes = analyzeComponent.analysisCameraDes(dataIndex, pkgName, REAR_CAMERA_ID, isScreenOn);
                break;
            case COMPONENT_FRONT_CAMERA:
                eventDes = analyzeComponent.analysisCameraDes(dataIndex, pkgName, FRONT_CAMERA_ID, isScreenOn);
                break;
            case COMPONENT_BT:
                break;
            case COMPONENT_WIFI:
                eventDes = analyzeComponent.analysisWifiDes(dataIndex, pkgName, isScreenOn);
                break;
            case COMPONENT_CPU:
                break;
            case COMPONENT_MODEM:
                eventDes = analyzeComponent.analysisModemDes(dataIndex, pkgName, isScreenOn);
                break;
            default:
                break;
        }
        hourlyTopComponentInfo.setDesc(eventDes);
        return hourlyTopComponentInfo;
    }

    /**
     * Each call builds a new instance and recomputes every map through the constructor. Nothing is
     * cached between calls.
     */
    public static DubaiAppSortRearrange getInstance(Context context) {
        return new DubaiAppSortRearrange(context);
    }

    /**
     * These getters return the internal maps themselves, so changes made by callers are seen by
     * this instance.
     */
    public Map<String, Map<String, HourlyTopScreenApp>> getWeekHourScrOnEnergyTopN() {
        return mWeekHourScrOnEnergyTopN;
    }

    public Map<String, Map<String, HourlyTopScreenApp>> getWeekHourScrOffEnergyTopN() {
        return mWeekHourScrOffEnergyTopN;
    }

    public Map<String, List<String>> getWeekDayAppScrOnTopN() {
        return mWeekDayAppScrOnTopN;
    }

    public Map<String, List<String>> getWeekDayAppScrOffTopN() {
        return mWeekDayAppScrOffTopN;
    }
}
