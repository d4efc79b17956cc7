/*
 * Builds a thermal history for the past week plus today and keeps it in one shared instance. Raw
 * heat scenes come from the data log or from the Dubai chart source, and today's table rows are
 * appended to them. Each scene feeds a per-day and per-hour chart map, and the hottest scene of
 * the week fills a single weekly record. The constructor runs every step in order: it stores the
 * scenes, looks up the smart-mode flag against the final weekly maximum and, only if that maximum
 * rose above 35, scans hourly app records around it for long navigation use. Results sit in
 * mutable fields that the two getters read.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainTableToday;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainThermalFromDataLog;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

/**
 * This class analyzer for today and past 7days to get the temperature information
 *
 */
public class HandleThermalDubaiRecord {
    private static final int INIT_LIST_SIZE = 10;

    private static final String APP_NAME_CONTAINS_CHAR = "#";

    private static final String TAG = "HandleThermalDubaiRec";

    private static final int ONE_THOUSAND = 1000;

    private static final int NUMBER_ONE_HUNDRED = 100;

    /**
     * Milliseconds in one hour; app durations are divided by it to get a share of the hour.
     */
    private static final int ONE_HOUR = 3600000;

    private static final int ADD_ONE_HOUR = 1;

    private static final int REDUCE_ONE_HOUR = -1;

    /**
     * Minimum share of one hour, in whole percent after truncation, that a navigation app must
     * have run to be picked in handleDataForNavigation.
     */
    private static final int NAVIGATION_TIME_THRESHOLD = 85;

    /**
     * Foreground packages whose scenes can never become the weekly maximum; their scenes still
     * enter the day and hour charts.
     */
    private static final String[] EXCLUDE_FOREAPP = {"screenOFF", "com.hicloud.android.clone",
            "com.huawei.hwstartupguide", "com.antutu.ABenchMark", "com.ludashi.benchmark",
            "com.antutu.benchmark.full", "com.ludashi.vrbench", "com.andromeda.androbench2",
            "com.primatelabs.geekbench6", "com.futuremark.dmandroid.application", "org.benchmark.demo"};

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HandleThermalDubaiRecord sHandleThermalDubaiRecord;

    private Context mContext = null;

    /**
     * Floor and running weekly maximum: it starts at 35 and rises only on a strictly hotter scene,
     * so a week at or below 35 leaves it at 35 and the weekly record unfilled.
     */
    private int mMaxTempInWeek = 35;

    private TemperatureInfo.MaxTempDayInfo mMaxTempDayInfo = new TemperatureInfo.MaxTempDayInfo();

    /**
     * Day charts keyed by the "yyyy/MM/dd" day string; each one holds its own hour map.
     */
    private Map<String, TemperatureInfo.TempChartByDay> mDayMaxTempInfoMaps = new HashMap<>(INIT_LIST_SIZE);

    /**
     * Hour keys in "yyyy-MM-dd HH" form: the hottest hour, followed by the hour before and the
     * hour after.
     */
    private List<String> mMaxTempTimeList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Navigation apps that ran at least the threshold share of one of those hours; the constructor
     * sorts this list and uses only its first entry.
     */
    private List<HourlyApplicationsDisplay> mNavigationTemperatureInfoList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Hour of the weekly maximum as "yyyy-MM-dd HH"; it is assigned only in setWeekMaxTempInfo, so
     * it is set whenever mMaxTempInWeek is above 35.
     */
    private String mMaxTempDateWithHour;

    /**
     * The whole analysis runs here. If the chosen week source is null, it returns before anything
     * is stored, and the getters then return only the defaults.
     */
    private HandleThermalDubaiRecord(Context context, boolean isNeedDataLog) {
        mContext = context;
        ObtainTableToday obtainTableToday = ObtainTableToday.getInstance(ThermalUtils.getTodayDatabase(),
                "high_thermal_info_tab", true);
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        if (isNeedDataLog) {
            ObtainThermalFromDataLog obtainThermalFromDataLog = ObtainThermalFromDataLog.getInstance(context);
            if (obtainThermalFromDataLog == null) {
                return;
            }
            List<RawThermalHeatScene> rawThermalHeatScenes = obtainThermalFromDataLog.getHighThermalInfoInWeek();
            // Today's rows come after the week's, so they go through the same day, hour and
            // weekly-max handling and, at equal temperatures, lose to earlier week scenes.
            rawThermalHeatScenes.addAll(obtainTableToday.getRawThermalHeatSceneListToday());
            handleRawThermalHeatScene(rawThermalHeatScenes);
        } else {
            if (obtainChartDataFromDubai == null) {
                return;
            }
            List<RawThermalHeatScene> rawThermalHeatScenes = obtainChartDataFromDubai.getRawThermalHeatScenesInWeek();
            rawThermalHeatScenes.addAll(obtainTableToday.getRawThermalHeatSceneListToday());
            handleRawThermalHeatScene(rawThermalHeatScenes);
        }
        // 35 is the starting floor, so this is true only if some scene raised the maximum, which
        // also means mMaxTempDateWithHour was assigned.
        if (mMaxTempInWeek > 35) {
            // The chart source is used here even on the data-log path; if it is null, the called
            // method returns at once.
            getHourlyApplicationsDisplayList(obtainChartDataFromDubai);
        }
        if (!NullUtil.isNull(mNavigationTemperatureInfoList)) {
            // Sorting puts the longest run first, so the weekly record gets the navigation app
            // used most in the three-hour window.
            sortNavigationApps();
            HourlyApplicationsDisplay hourlyApplicationsDisplay = mNavigationTemperatureInfoList.get(0);
            mMaxTempDayInfo.setUseTimePercent(hourlyApplicationsDisplay.getUseTimePercent());
            mMaxTempDayInfo.setPackageName(hourlyApplicationsDisplay.getName());
        }
    }

    /**
     * Loads the hourly app records and, if there are any, builds the three hour keys first,
     * because the filter reads mMaxTempTimeList.
     */
    private void getHourlyApplicationsDisplayList(ObtainChartDataFromDubai obtainChartDataFromDubai) {
        if (NullUtil.isNull(obtainChartDataFromDubai)) {
            return;
        }
        List<HourlyApplicationsDisplay> displayList = obtainChartDataFromDubai.getHourlyApplicationsDisplay();
        if (!NullUtil.isNull(displayList)) {
            getDateInMaxTempTime();
            if (!NullUtil.isNull(mMaxTempTimeList)) {
                handleDataInMaxTempTime(displayList, obtainChartDataFromDubai);
            }
        }
    }

    /**
     * Example: a maximum at hour 14 of a day gives the keys for hours 14, 13 and 15 of that day,
     * in that order.
     */
    private void getDateInMaxTempTime() {
        if (!mMaxTempDateWithHour.isEmpty()) {
            mMaxTempTimeList.add(mMaxTempDateWithHour);
            Date date = DateUtil.stringToDate(mMaxTempDateWithHour, "yyyy-MM-dd HH");
            if (!NullUtil.isNull(date)) {
                getTimeBeforeOrAfterOneHour(date, REDUCE_ONE_HOUR);
                getTimeBeforeOrAfterOneHour(date, ADD_ONE_HOUR);
            }
        }
    }

    /**
     * Keeps the records whose timestamp, cut to the hour, is one of the three keys, then merges
     * and classifies them.
     */
    private void handleDataInMaxTempTime(List<HourlyApplicationsDisplay> infoList, ObtainChartDataFromDubai obtainChartDataFromDubai) {
        if (NullUtil.isNull(infoList) || NullUtil.isNull(obtainChartDataFromDubai)) {
            return;
        }
        List<HourlyApplicationsDisplay> useTimeInMaxTemp = new ArrayList<>(INIT_LIST_SIZE);
        for (HourlyApplicationsDisplay display : infoList) {
            String date = display.getFormattedTimestamp();
            String dateWithoutSeconds = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH");
            if (!date.isEmpty() && mMaxTempTimeList.contains(dateWithoutSeconds)) {
                useTimeInMaxTemp.add(display);
            }
        }
        if (!NullUtil.isNull(useTimeInMaxTemp)) {
            handleDataUseOnSameTime(useTimeInMaxTemp, obtainChartDataFromDubai);
        }
    }

    /**
     * Merges records that share the full timestamp and name by adding the later record's duration
     * into the first one kept, which changes that record object in place. For example, two such
     * records with durations 600000 and 1200000 leave one record of 1800000. Records with an empty
     * timestamp or name are dropped.
     */
    private void handleDataUseOnSameTime(List<HourlyApplicationsDisplay> infoList, ObtainChartDataFromDubai obtainChartDataFromDubai) {
        List<HourlyApplicationsDisplay> useTimeOnSameTime = new ArrayList<>(INIT_LIST_SIZE);
        for (HourlyApplicationsDisplay display : infoList) {
            String date = display.getFormattedTimestamp();
            String appName = display.getName();
            if (TextUtils.isEmpty(date) || TextUtils.isEmpty(appName)) {
                continue;
            }
            // The first valid record has nothing to merge with, so it is kept directly.
            if (useTimeOnSameTime.isEmpty()) {
                useTimeOnSameTime.add(display);
                continue;
            }
            boolean isNeedAdd = true;
            int duration = display.getDuration();
            for (HourlyApplicationsDisplay applicationsDisplay : useTimeOnSameTime) {
                String formattedTimestamp = applicationsDisplay.getFormattedTimestamp();
                String packageName = applicationsDisplay.getName();
                if (TextUtils.equals(date, formattedTimestamp) && TextUtils.equals(appName, packageName)) {
                    applicationsDisplay.setDuration(applicationsDisplay.getDuration() + duration);
                    isNeedAdd = false;
                }
            }
            if (isNeedAdd) {
                useTimeOnSameTime.add(display);
            }
        }
        handleDataForNavigation(useTimeOnSameTime, obtainChartDataFromDubai);
    }

    /**
     * Picks navigation apps that ran long within one hour record. The share is the duration times
     * 100 over 3600000, rounded half-up to one decimal and then truncated by intValue: 3100000
     * gives 86.1 and then 86, which passes, while 3050000 gives 84.7 and then 84, which fails.
     */
    private void handleDataForNavigation(List<HourlyApplicationsDisplay> infoList, ObtainChartDataFromDubai obtainChartDataFromDubai) {
        if (NullUtil.isNull(infoList) || NullUtil.isNull(obtainChartDataFromDubai)) {
            return;
        }
        Map<String, Integer> appTypeInfo = obtainChartDataFromDubai.getRawAppTypeMap();
        // Only packages in the app-type map can be classified; an empty map ends the search.
        Set<String> appNameSet = appTypeInfo.keySet();
        if (NullUtil.isNull(appNameSet)) {
            return;
        }
        for (HourlyApplicationsDisplay display : infoList) {
            int duration = display.getDuration();
            BigDecimal percent = new BigDecimal(duration * NUMBER_ONE_HUNDRED).divide(
                    new BigDecimal(ONE_HOUR), 1, RoundingMode.HALF_UP);
            if (NullUtil.isNull(percent)) {
                continue;
            }
            int useTimePercent = percent.intValue();
            String packageName = display.getName();
            // Map membership is checked first, so get below is called only for packages the map
            // has.
            if (appNameSet.contains(packageName) && useTimePercent >= NAVIGATION_TIME_THRESHOLD && !NullUtil.isNull(packageName)) {
                int type = appTypeInfo.get(packageName);
                // 13 is the app type of navigation apps
                if (type == 13) {
                    // The share is stored on the record so the constructor can copy it into the
                    // weekly record.
                    display.setUseTimePercent(useTimePercent);
                    mNavigationTemperatureInfoList.add(display);
                }
            }
        }
    }

    /**
     * Shifts the hour by the signed step (-1 or +1) and adds the resulting key; a null date or
     * empty string adds nothing.
     */
    private void getTimeBeforeOrAfterOneHour(Date date, int duration) {
        Date navigationDate = DateUtil.addHour(date, duration);
        if (!NullUtil.isNull(navigationDate)) {
            String navigationString = DateUtil.dateToString(navigationDate, "yyyy-MM-dd HH");
            if (!navigationString.isEmpty()) {
                mMaxTempTimeList.add(navigationString);
            }
        }
    }

    /**
     * Orders records by duration, longest first; at equal durations the later timestamp comes
     * first.
     */
    private void sortNavigationApps() {
        Collections.sort(mNavigationTemperatureInfoList, new Comparator<HourlyApplicationsDisplay>() {
            @Override
            public int compare(HourlyApplicationsDisplay display1, HourlyApplicationsDisplay display2) {
                int flag = display2.getDuration() - display1.getDuration();
                if (flag == 0) {
                    return (int) (display2.getTimestamp() - display1.getTimestamp());
                }
                return flag;
            }
        });
    }

    /**
     * Get the temperature record singleton
     *
     * @param context Application context
     * @param isNeedDataLog whether to read the week data from the data log
     * @return singleton
     */
    public static HandleThermalDubaiRecord getInstance(Context context, boolean isNeedDataLog) {
        // Only the first call builds the instance, so later calls ignore their context and
        // isNeedDataLog arguments and the data is never rebuilt.
        if (sHandleThermalDubaiRecord == null) {
            synchronized (HandleThermalDubaiRecord.class) {
                if (sHandleThermalDubaiRecord == null) {
                    sHandleThermalDubaiRecord = new HandleThermalDubaiRecord(context, isNeedDataLog);
                }
            }
        }
        return sHandleThermalDubaiRecord;
    }

    /**
     * Every scene must be stored before the smart-mode search, because that search matches against
     * the final weekly maximum.
     */
    private void handleRawThermalHeatScene(List<RawThermalHeatScene> rawThermalHeatScenes) {
        if (NullUtil.isNull(rawThermalHeatScenes)) {
            return;
        }
        for (RawThermalHeatScene rawThermalHeatScene : rawThermalHeatScenes) {
            saveTempInfo(rawThermalHeatScene);
        }
        filterMaxTempSmartMode(rawThermalHeatScenes);
    }

    /**
     * A scene is logged and skipped if its top time does not format to a day or that day fails
     * DateUtil.isDateValid with 7. A scene with no package is skipped without a log. Every scene
     * that passes enters the day chart, even when it is excluded from the weekly maximum.
     */
    private void saveTempInfo(RawThermalHeatScene rawThermalHeatScene) {
        if (rawThermalHeatScene == null) {
            return;
        }
        String time = DateUtil.formatDate(rawThermalHeatScene.getFormattedTopTime(),
                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd");
        if (!time.isEmpty() && DateUtil.isDateValid(time, 7, "yyyy/MM/dd")) {
            int temperature = rawThermalHeatScene.getTopTemperature();
            String packageName = getPkgName(rawThermalHeatScene.getCurrentPackage());
            if (NullUtil.isNull(packageName)) {
                return;
            }
            // The test is strictly greater, so among equal temperatures the earliest scene in list
            // order stays the weekly maximum.
            if (mMaxTempInWeek < temperature && !Arrays.asList(EXCLUDE_FOREAPP).contains(packageName)) {
                mMaxTempInWeek = temperature;
                setWeekMaxTempInfo(time, rawThermalHeatScene);
            }
            saveDayMaxTempInfo(time, rawThermalHeatScene, packageName);
        } else {
            Log.e(TAG, "dateForIndexByDay return empty");
        }
    }

    private String getPkgName(String name) {
        // for example 'share#111' -> packageName 'share'
        String packageName = name;
        if (NullUtil.isNull(packageName)) {
            return packageName;
        }

        if (packageName.contains(APP_NAME_CONTAINS_CHAR)) {
            try {
                String[] splits = packageName.split(APP_NAME_CONTAINS_CHAR);
                // A name made only of '#' splits into an empty array and is returned as it is;
                // '#abc' gives an empty first part, and that empty part is returned.
                if (splits.length <= 0) {
                    return packageName;
                }
                packageName = splits[0];
            } catch (PatternSyntaxException e) {
                Log.e(TAG, "getPkgName PatternSyntaxException");
            }
        }
        return packageName;
    }

    /**
     * Copies the hottest scene's details into the weekly record; time is the day key, and the hour
     * key for the app window comes from the full top time. The app name and top-app map are
     * written only when present, so a later maximum without them keeps the earlier scene's values.
     */
    private void setWeekMaxTempInfo(String time, RawThermalHeatScene rawThermalScene) {
        mMaxTempDateWithHour = DateUtil.formatDate(rawThermalScene.getFormattedTopTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH");
        mMaxTempDayInfo.setAmbientLight(rawThermalScene.getAmbientLight());
        mMaxTempDayInfo.setMaxTempTime(time);
        mMaxTempDayInfo.setMaxTempTimeWithSeconds(rawThermalScene.getFormattedTopTime());
        mMaxTempDayInfo.setMaxTemp(rawThermalScene.getTopTemperature());
        mMaxTempDayInfo.setBackBrightness(rawThermalScene.getBrightness());
        mMaxTempDayInfo.setMusicVolume(rawThermalScene.getMediaVolume());
        mMaxTempDayInfo.setWifiApState(rawThermalScene.getWifiApState());
        mMaxTempDayInfo.setChargingState(rawThermalScene.getChargerState());
        mMaxTempDayInfo.setBatteryCurrent(rawThermalScene.getBatteryCurrent());
        mMaxTempDayInfo.setCallState(rawThermalScene.getCallingState());
        mMaxTempDayInfo.setSignalKind(String.valueOf(rawThermalScene.getSignalKind()));
        mMaxTempDayInfo.setSignalLevel(rawThermalScene.getSignalLevel());
        mMaxTempDayInfo.setApTemp(rawThermalScene.getApTemperature());
        mMaxTempDayInfo.setChargeTemp(rawThermalScene.getChargerTemperature());
        mMaxTempDayInfo.setFlashTemp(rawThermalScene.getFlahslightTemperature());
        mMaxTempDayInfo.setPaTemp(rawThermalScene.getPaTemperature());
        mMaxTempDayInfo.setBatteryTemp(rawThermalScene.getBatteryTemperature());
        mMaxTempDayInfo.setAmTemp(rawThermalScene.getAbientTemperature());
        mMaxTempDayInfo.setForeAppType(rawThermalScene.getForeAppType());
        mMaxTempDayInfo.setThermalSceneBusiness(rawThermalScene);
        String packageName = getPkgName(rawThermalScene.getCurrentPackage());
        if (!NullUtil.isNull(packageName)) {
            mMaxTempDayInfo.setAppName(packageName);
        }
        mMaxTempDayInfo.setAveragePower(rawThermalScene.getAveragePower());
        if (!NullUtil.isNull(rawThermalScene.getTopApps())) {
            mMaxTempDayInfo.setTopAppMap(rawThermalScene.getTopApps());
        }
    }

    /**
     * Searches every raw scene, not only those kept by saveTempInfo, for one at the weekly maximum
     * with smart mode 5, and stops at the first match. If no scene raised the maximum, it matches
     * scenes at exactly 35.
     */
    private void filterMaxTempSmartMode(List<RawThermalHeatScene> rawThermalHeatScenes) {
        if (NullUtil.isNull(rawThermalHeatScenes)) {
            return;
        }
        int smartMode;
        for (RawThermalHeatScene rawThermalHeatScene : rawThermalHeatScenes) {
            if (mMaxTempInWeek != rawThermalHeatScene.getTopTemperature()) {
                continue;
            } else {
                smartMode = rawThermalHeatScene.getSmartMode();
            }
            // 5 means the smart mode is open
            if (smartMode == 5) {
                Log.i(TAG, "smart mode open time :" + rawThermalHeatScene.getFormattedTopTime());
                mMaxTempDayInfo.setSmartMode(smartMode);
                break;
            }
        }
    }

    /**
     * Tie-breaker for an hour slot: it is true only when the new scene has the same top
     * temperature and a longer use time. The new time is end minus start, cut to int and divided
     * by 1000; the stored time is parsed back from its text form.
     */
    private boolean isCompareUseTime(TemperatureInfo.TempChartByHour tempChartByHour,
                                     RawThermalHeatScene rawThermalHeatScene) {
        int maxTemp = tempChartByHour.getMaxTemp();
        int newMaxTemp = rawThermalHeatScene.getTopTemperature();
        if (maxTemp != newMaxTemp) {
            return false;
        }
        long useTimeFromThermalCenter = (int) (rawThermalHeatScene.getEndTime() - rawThermalHeatScene.getStartTime())
                / ONE_THOUSAND;
        long useTimeFromChart = DateUtil.useTimeStr2Long(tempChartByHour.getUseTime());
        if (useTimeFromChart < useTimeFromThermalCenter) {
            return true;
        }
        return false;
    }

    /**
     * Hour slots are keyed by DateUtil.getHourString of the top time. A slot is overwritten by a
     * hotter scene or by an equally hot but longer one. Its consumption is looked up only while it
     * is still 0, so an hour is queried again only until a nonzero value is set.
     */
    private void saveHourMaxTempInfo(RawThermalHeatScene rawThermalHeatScene, String appName,
                                     TemperatureInfo.TempChartByDay tempChartByDay) {
        if (NullUtil.isNull(rawThermalHeatScene)
                || NullUtil.isNull(appName)
                || NullUtil.isNull(tempChartByDay)) {
            return;
        }
        Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap = tempChartByDay.getTempChartByHourMap();
        if (tempChartByHourMap == null) {
            tempChartByHourMap = new HashMap<String, TemperatureInfo.TempChartByHour>(INIT_LIST_SIZE);
        }
        String startTime = DateUtil.getHourString(rawThermalHeatScene.getFormattedTopTime(), "yyyy-MM-dd HH:mm:ss");
        if (NullUtil.isNull(startTime)) {
            return;
        }
        TemperatureInfo.TempChartByHour tempChartByHour;
        if (tempChartByHourMap.containsKey(startTime)) {
            tempChartByHour = tempChartByHourMap.get(startTime);
        } else {
            tempChartByHour = new TemperatureInfo.TempChartByHour();
        }
        if (tempChartByHour.getMaxTemp() < rawThermalHeatScene.getTopTemperature() || isCompareUseTime(tempChartByHour, rawThermalHeatScene)) {
            setHourMaxTempInfo(tempChartByHour, rawThermalHeatScene, appName);
        }
        if (tempChartByHour.getConsumption() == 0) {
            ThermalUtils.setConsumptionInfo(tempChartByHour, rawThermalHeatScene.getFormattedTopTime(),
                    "yyyy-MM-dd HH:mm:ss", mContext, 0);
        }
        if (!NullUtil.isNull(tempChartByHour)) {
            tempChartByHourMap.put(startTime, tempChartByHour);
            // Needed when the map was created here, because the day chart did not hold it yet.
            tempChartByDay.setTempChartByHourMap(tempChartByHourMap);
        }
    }

    private void setHourMaxTempInfo(TemperatureInfo.TempChartByHour tempChartByHour,
                                    RawThermalHeatScene rawThermalHeatScene, String packageName) {
        tempChartByHour.setMaxTemp(rawThermalHeatScene.getTopTemperature());
        tempChartByHour.setPaTemp(rawThermalHeatScene.getPaTemperature());
        tempChartByHour.setFrontCameraTemp(rawThermalHeatScene.getFrontCameraTemperature());
        tempChartByHour.setRearCameraTemp(rawThermalHeatScene.getRearMainCameraTemperature());
        tempChartByHour.setFlashlightTemp(rawThermalHeatScene.getFlahslightTemperature());
        tempChartByHour.setChargeTemp(rawThermalHeatScene.getChargerTemperature());
        tempChartByHour.setApTemp(rawThermalHeatScene.getApTemperature());
        tempChartByHour.setTopBackApp(rawThermalHeatScene.getTopBackApp());
        tempChartByHour.setSignalKind(rawThermalHeatScene.getSignalKind());
        tempChartByHour.setSignalLevel(rawThermalHeatScene.getSignalLevel());
        tempChartByHour.setWifiApState(rawThermalHeatScene.getWifiApState());
        tempChartByHour.setChargeState(rawThermalHeatScene.getChargerState());
        tempChartByHour.setBackBrightness(rawThermalHeatScene.getBrightness());
        tempChartByHour.setDcxoTemp(rawThermalHeatScene.getDcxoTemperature());
        tempChartByHour.setAmbientTemp(rawThermalHeatScene.getAbientTemperature());
        tempChartByHour.setAmTemp(rawThermalHeatScene.getAbientTemperatureTwo());
        tempChartByHour.setAmLight(rawThermalHeatScene.getAmbientLight());
        tempChartByHour.setAppName(packageName);
        tempChartByHour.setAveragePower(rawThermalHeatScene.getAveragePower());
        // Only the names of the top apps are kept for the hour, in a new list.
        tempChartByHour.setTopCupAppList(new ArrayList<String>(rawThermalHeatScene.getTopApps().keySet()));
        tempChartByHour.setForeAppType(rawThermalHeatScene.getForeAppType());
        String useTime = DateUtil.useTimeLong2Str((int) (rawThermalHeatScene.getEndTime() - rawThermalHeatScene.getStartTime()) / ONE_THOUSAND);
        if (!NullUtil.isNull(useTime)) {
            tempChartByHour.setUseTime(useTime);
        }
    }

    /**
     * Day slots are keyed by the "yyyy/MM/dd" string. The day summary changes only on a strictly
     * hotter scene, but every scene still goes on to that day's hour chart.
     */
    private void saveDayMaxTempInfo(String time, RawThermalHeatScene rawThermalHeatScene, String appName) {
        if (NullUtil.isNull(time) || NullUtil.isNull(rawThermalHeatScene)
                || NullUtil.isNull(appName)) {
            return;
        }
        TemperatureInfo.TempChartByDay tempChartByDay;
        if (mDayMaxTempInfoMaps.containsKey(time)) {
            tempChartByDay = mDayMaxTempInfoMaps.get(time);
        } else {
            tempChartByDay = new TemperatureInfo.TempChartByDay();
        }
        if (tempChartByDay.getMaxTemp() < rawThermalHeatScene.getTopTemperature()) {
            setDayMaxTempInfo(tempChartByDay, rawThermalHeatScene, time, appName);
        }
        saveHourMaxTempInfo(rawThermalHeatScene, appName, tempChartByDay);
        if (!NullUtil.isNull(tempChartByDay)) {
            // Stores the slot back so that a newly created day chart is kept.
            mDayMaxTempInfoMaps.put(time, tempChartByDay);
        }
    }

    private void setDayMaxTempInfo(TemperatureInfo.TempChartByDay tempChartByDay,
                                   RawThermalHeatScene rawThermalHeatScene, String time, String packageName) {
        if (NullUtil.isNull(rawThermalHeatScene) || NullUtil.isNull(tempChartByDay) || NullUtil.isNull(time)) {
            return;
        }
        tempChartByDay.setDate(time);
        tempChartByDay.setMaxTemp(rawThermalHeatScene.getTopTemperature());
        tempChartByDay.setAppName(packageName);
        tempChartByDay.setAveragePower(rawThermalHeatScene.getAveragePower());
        tempChartByDay.setAmbientTemp(rawThermalHeatScene.getAbientTemperature());
        tempChartByDay.setChargingState(rawThermalHeatScene.getChargerState());
    }

    /**
     * get the max temperature information.
     *
     * @return the max temperature information
     */
    public TemperatureInfo.MaxTempDayInfo getMaxTempDayInfo() {
        // Returns the shared record itself, so a caller's changes show up in the singleton.
        if (NullUtil.isNull(mMaxTempDayInfo)) {
            return new TemperatureInfo.MaxTempDayInfo();
        }
        return mMaxTempDayInfo;
    }

    /**
     * get map information for temperature chart
     *
     * @return day map
     */
    public Map<String, TemperatureInfo.TempChartByDay> getDayMaxTempInfoMap() {
        // Returns the internal map itself, not a copy.
        if (NullUtil.isNull(mDayMaxTempInfoMaps)) {
            return Collections.emptyMap();
        }
        return mDayMaxTempInfoMaps;
    }

}
