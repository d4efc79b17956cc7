/*
 * Works out, from a week of Dubai power records, which power-off leak entries reach a configured
 * threshold and whether the newest day's sleep current counts as a fault. All the work runs once
 * in the constructor, and callers read the results only through the two getters. The leak check
 * fills a list by comparing each record against the "power_off_leak" threshold. The sleep check
 * groups raw current samples and qualifying suspend intervals by day, keeps only the samples
 * inside those intervals, and reduces each day to a minimum and an average. It then compares the
 * newest day with the AOD or non-AOD thresholds.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyMiscData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailySleepCurrentResult;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalPowerOffLeak;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedSystemSuspend;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatterySleepCurrent;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DubaiNffBatteryCheckRearrange {
    private static final String TAG = "DubaiNffBatteryCheckRearrange";
    /**
     * Divisor applied to leakCurrent before it is compared with the threshold; integer division
     * drops the remainder, so 149999 becomes 149.
     */
    private static final int CONVERTED_TO_MA_VALUE = 1000;
    private static final int INIT_SIZE = 10;
    /**
     * Zero serves three roles: the result for missing data, the "not yet set" marker while finding
     * a minimum, and the charge value a suspend interval must have to be kept.
     */
    private static final int DEFAULT_CURRENT = 0;
    /**
     * Minimum suspend length, in the minutes returned by RearrangeUtils.convertMin, for an
     * interval to be analysed.
     */
    private static final int DURATION_THRESHOLD = 5;
    /**
     * A settings_aod value of 1 or 2 marks that day as AOD on; any other value leaves the day
     * unmarked.
     */
    private static final int AOD_OPEN_DAY = 1;
    private static final int AOD_OPEN_HOUR = 2;

    /**
     * Stays false unless handleSleepCurrent gets all the way to analysisSleepCurrent and that
     * method returns true.
     */
    private boolean mIsSleepCurrentFault;
    /**
     * Filled only during construction; the getter hands out this same list.
     */
    private List<DebugAbnormalPowerOffLeak> mWeekExceptionPowerOffLeaks = new ArrayList<>(INIT_SIZE);

    /**
     * With a null source both results keep their defaults. The leak check runs only when its
     * threshold is configured, and the sleep check runs independently of it.
     */
    public DubaiNffBatteryCheckRearrange(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.i(TAG, "dataFromDubai is null.");
            return;
        }
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        if (thresholdParse.isHas("power_off_leak", "threshold")) {
            int defScreenCurrent = thresholdParse.getThreshold("power_off_leak", "threshold");
            handlePowerOffLeakage(dataFromDubai.getDebugAbnormalPowerOffLeaklWeekList(), defScreenCurrent);
        }
        handleSleepCurrent(dataFromDubai);
    }

    /**
     * Order matters: both filtered maps must exist before they are associated, and the per-day
     * results must exist before analysis. Any early return leaves mIsSleepCurrentFault false.
     */
    private void handleSleepCurrent(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.d(TAG, "handleSleepCurrent dataFromDubai is null.");
            return;
        }
        // All four thresholds must be present, because analysisSleepCurrent reads either pair with
        // getThreshold and does not check again.
        if (!(ThresholdParse.getInstance()
            .isHasAll("sleep_current", new String[] {"min_current_aod",
                "avg_current_aod", "min_current_no_aod",
                "avg_current_no_aod"}))) {
            Log.d(TAG, " sleep current fault tree threshold isn't obtained.");
            return;
        }
        Map<String, List<RawBatterySleepCurrent>> filterDateCurrentMaps =
            filterRawBatSleepCurrent(dataFromDubai.getRawBatterySleepCurrentWeekList());
        Map<String, List<DetailedSystemSuspend>> filterDetailSysList =
            filterDetailSysSuspend(dataFromDubai.getDetailedSystemSuspendWeekList());
        // An empty AOD map is allowed here; it only means every day is judged with the non-AOD
        // thresholds.
        Map<String, Boolean> filterDailySettingAodLists = filterDailyMiscData(dataFromDubai.getDialyMiscDataWeekList());
        // The AOD map is left out of this check on purpose, since the sleep current can be
        // analysed without it but not without samples or suspend intervals.
        if (NullUtil.isNull(filterDateCurrentMaps) || NullUtil.isNull(filterDetailSysList)) {
            Log.d(TAG, "handleSleepCurrent filterDateCurrentMaps or filterDetailSysList is null or empty.");
            return;
        }
        Map<String, List<RawBatterySleepCurrent>> associatedData = associatedDataInit(filterDateCurrentMaps, filterDetailSysList);
        List<DailySleepCurrentResult> dailySleepCurrentResults = getDailySleepCurrentResults(associatedData);
        mIsSleepCurrentFault = analysisSleepCurrent(dailySleepCurrentResults, filterDailySettingAodLists);
    }

    /**
     * Judges only element 0, which is the newest day because getDailySleepCurrentResults sorts by
     * date descending; older days never affect the result.
     */
    private boolean analysisSleepCurrent(List<DailySleepCurrentResult> dailyCurrentResults, Map<String, Boolean> filterDailyMiscData) {
        if (NullUtil.isNull(dailyCurrentResults)) {
            Log.d(TAG, "analysisSleepCurrent dailyCurrentResults is null or empty.");
            return false;
        }
        DailySleepCurrentResult dailySleepCurrentResult = dailyCurrentResults.get(0);
        if (NullUtil.isNull(dailySleepCurrentResult)) {
            Log.d(TAG, "analysisSleepCurrent dailySleepCurrentResult is null.");
            return false;
        }
        String dateDay = dailySleepCurrentResult.getDateDay();
        boolean isAodTag = false;
        if (!NullUtil.isNull(filterDailyMiscData)) {
            // A day missing from the map counts as AOD off.
            isAodTag = filterDailyMiscData.getOrDefault(dateDay, false);
            Log.i(TAG, "analysisSleepCurrent isAodTag : " + isAodTag);
        }
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        int minCurrentThresholdStr =
            thresholdParse.getThreshold("sleep_current", "min_current_no_aod");
        int avgCurrentThresholdStr =
            thresholdParse.getThreshold("sleep_current", "avg_current_no_aod");
        // When AOD is on, both thresholds are replaced by the AOD pair; the pairs are never mixed.
        if (isAodTag) {
            minCurrentThresholdStr =
                thresholdParse.getThreshold("sleep_current", "min_current_aod");
            avgCurrentThresholdStr =
                thresholdParse.getThreshold("sleep_current", "avg_current_aod");
        }
        // A fault needs the minimum strictly above its threshold and the average at or above its
        // threshold. With thresholds 10 and 20, min 12 and avg 20 is a fault, but min 10 and avg
        // 25 is not.
        return dailySleepCurrentResult.getMinCurrent() > minCurrentThresholdStr
            && dailySleepCurrentResult.getAverageCurrent() >= avgCurrentThresholdStr;
    }

    /**
     * For each day of qualifying suspend intervals, this collects that same day's samples that
     * fall inside each interval. Days with no matching samples are left out of the result. A
     * sample inside two overlapping intervals is added once for each interval.
     */
    private Map<String, List<RawBatterySleepCurrent>> associatedDataInit(Map<String, List<RawBatterySleepCurrent>> filterDateCurrentMaps,
        Map<String, List<DetailedSystemSuspend>> filterDetailSysList) {
        if (NullUtil.isNull(filterDateCurrentMaps) || NullUtil.isNull(filterDetailSysList)) {
            Log.d(TAG, "filterDateCurrentMaps or filterDetailSysList is null or empty.");
            return Collections.emptyMap();
        }
        Map<String, List<RawBatterySleepCurrent>> associatedDatas = new HashMap<>();
        for (Map.Entry<String, List<DetailedSystemSuspend>> map : filterDetailSysList.entrySet()) {
            String keyTime = map.getKey();
            List<DetailedSystemSuspend> durations = map.getValue();
            if (NullUtil.isNull(durations)) {
                continue;
            }
            for (DetailedSystemSuspend duration : durations) {
                List<RawBatterySleepCurrent> fuFormattedDatas =
                    getAssociateData(duration.getFormattedSuspend(), duration.getFormattedResume(), filterDateCurrentMaps.get(keyTime));
                if (NullUtil.isNull(fuFormattedDatas)) {
                    continue;
                }
                // For an existing day, getOrDefault returns the list already stored, so addAll
                // extends it in place. The put is what stores a newly created list the first time
                // a day appears.
                List<RawBatterySleepCurrent> batterySleepCurrents = associatedDatas.getOrDefault(keyTime, new ArrayList<>());
                if (batterySleepCurrents == null) {
                    continue;
                }
                batterySleepCurrents.addAll(fuFormattedDatas);
                associatedDatas.put(keyTime, batterySleepCurrents);
            }
        }
        return associatedDatas;
    }

    /**
     * Reduces each day's associated samples to one result holding the minimum and the average,
     * then sorts the results by date.
     */
    private List<DailySleepCurrentResult> getDailySleepCurrentResults(Map<String, List<RawBatterySleepCurrent>> associatedDatas) {
        if (NullUtil.isNull(associatedDatas)) {
            Log.d(TAG, "associatedDatas is null or empty.");
            return Collections.emptyList();
        }
        DailySleepCurrentResult dailySleepCurrentResult;
        List<DailySleepCurrentResult> dailyCurrentResults = new ArrayList<>(INIT_SIZE);
        for (Map.Entry<String, List<RawBatterySleepCurrent>> map : associatedDatas.entrySet()) {
            int minSleepCurrent = getMinSleepCurrent(map.getValue());
            int avgSleepCurrent = getAverageSleepCurrent(map.getValue());
            // A zero from either helper means no usable samples, so that day is dropped and
            // produces no result.
            if (NullUtil.isNull(map.getKey()) || (minSleepCurrent == 0 || avgSleepCurrent == 0)) {
                continue;
            }
            dailySleepCurrentResult = createDailyResults(map.getKey(), minSleepCurrent, avgSleepCurrent);
            dailyCurrentResults.add(dailySleepCurrentResult);
        }
        // newest day first
        dailyCurrentResults.sort((o1, o2) -> {
            return Long.compare(DateUtil.dateStrToLong(o2.getDateDay(), "yyyy-MM-dd"),
                DateUtil.dateStrToLong(o1.getDateDay(), "yyyy-MM-dd"));
        });
        return dailyCurrentResults;
    }

    private DailySleepCurrentResult createDailyResults(String timeKey, int minSleepCurrent, int avgSleepCurrent) {
        DailySleepCurrentResult dailySleepCurrentResult;
        dailySleepCurrentResult = new DailySleepCurrentResult();
        dailySleepCurrentResult.setDate(timeKey);
        dailySleepCurrentResult.setMinCurrent(minSleepCurrent);
        dailySleepCurrentResult.setAverageCurrent(avgSleepCurrent);
        return dailySleepCurrentResult;
    }

    /**
     * Adds the currents of the non-null entries and divides by the full list size using integer
     * division. For example, 10, 20 and 31 give 61 / 3 = 20.
     */
    private int getAverageSleepCurrent(List<RawBatterySleepCurrent> filterRawBatSleepCurrent) {
        if (NullUtil.isNull(filterRawBatSleepCurrent)) {
            return DEFAULT_CURRENT;
        }
        int sumTotal = DEFAULT_CURRENT;
        for (RawBatterySleepCurrent rawBatterySleepCurrent : filterRawBatSleepCurrent) {
            if (NullUtil.isNull(rawBatterySleepCurrent)) {
                continue;
            }
            sumTotal += rawBatterySleepCurrent.getCurrent();
        }
        // The list is non-empty here because of the earlier check, so the division has a non-zero
        // divisor.
        return sumTotal / filterRawBatSleepCurrent.size();
    }

    /**
     * The first non-null reading seeds the minimum and each later reading can only lower it. For
     * example, 15, 8 and 12 give 8.
     */
    private int getMinSleepCurrent(List<RawBatterySleepCurrent> filterRawBatSleepCurrent) {
        if (NullUtil.isNull(filterRawBatSleepCurrent)) {
            return DEFAULT_CURRENT;
        }
        int minSleepCurrent = DEFAULT_CURRENT;
        for (RawBatterySleepCurrent rawBatterySleepCurrent : filterRawBatSleepCurrent) {
            if (NullUtil.isNull(rawBatterySleepCurrent)) {
                continue;
            }
            // Because zero means "not yet set", a reading of 0 does not hold: the next reading
            // replaces it.
            if (minSleepCurrent == DEFAULT_CURRENT) {
                minSleepCurrent = rawBatterySleepCurrent.getCurrent();
                continue;
            }
            minSleepCurrent = Math.min(minSleepCurrent, rawBatterySleepCurrent.getCurrent());
        }
        return minSleepCurrent;
    }

    /**
     * Returns, in input order, the samples whose timestamps RearrangeUtils.isDurationRange places
     * between suspend and resume. Any missing input gives an empty list, which the caller skips.
     */
    private List<RawBatterySleepCurrent> getAssociateData(String suspend, String resume, List<RawBatterySleepCurrent> filterRawBatSleepCurrent) {
        if (NullUtil.isNull(suspend) || NullUtil.isNull(resume) || NullUtil.isNull(filterRawBatSleepCurrent)) {
            Log.d(TAG, "formattedTime or filterDateCurrentMaps is null or empty.");
            return Collections.emptyList();
        }
        List<RawBatterySleepCurrent> rawBatterySleepCurrents = new ArrayList<>(INIT_SIZE);
        for (RawBatterySleepCurrent batterySleepCurrent : filterRawBatSleepCurrent) {
            if (RearrangeUtils.isDurationRange(batterySleepCurrent.getFormattedTimeStamp(), suspend, resume)) {
                rawBatterySleepCurrents.add(batterySleepCurrent);
            }
        }
        return rawBatterySleepCurrents;
    }

    /**
     * Keeps suspend intervals that have both timestamps, a charge of zero and a length of at least
     * DURATION_THRESHOLD minutes. They are grouped by the day of the suspend time, so an interval
     * that crosses midnight belongs to the day it started.
     */
    private Map<String, List<DetailedSystemSuspend>> filterDetailSysSuspend(List<DetailedSystemSuspend> detailedSystemSuspends) {
        Log.i(TAG, "filterDetailSysSuspend");
        if (NullUtil.isNull(detailedSystemSuspends)) {
            Log.d(TAG, "detailedSystemSuspends is null or empty.");
            return Collections.emptyMap();
        }
        Map<String, List<DetailedSystemSuspend>> filterDetailSysList = new HashMap<>(INIT_SIZE);
        for (DetailedSystemSuspend suspend : detailedSystemSuspends) {
            String formattedSuspend = suspend.getFormattedSuspend();
            String formattedResume = suspend.getFormattedResume();
            if (NullUtil.isNull(suspend) || (NullUtil.isNull(formattedSuspend) || NullUtil.isNull(formattedResume))) {
                continue;
            }
            // Interval length is resume time minus suspend time, both parsed with the same full
            // date-time pattern before conversion to minutes.
            long duration =
                DateUtil.dateStrToLong(formattedResume, "yyyy-MM-dd HH:mm:ss") - DateUtil.dateStrToLong(formattedSuspend,
                    "yyyy-MM-dd HH:mm:ss");
            long minutes = RearrangeUtils.convertMin(duration);
            // Both conditions must hold together, so a long interval with a non-zero charge is
            // dropped, and so is a short interval with zero charge.
            if (!(suspend.getCharge() == DEFAULT_CURRENT && minutes >= DURATION_THRESHOLD)) {
                continue;
            }
            String timeKey = DubaiHiViewUtils.dateForIndexByDay(formattedSuspend);
            List<DetailedSystemSuspend> suspends = filterDetailSysList.getOrDefault(timeKey, new ArrayList<>(INIT_SIZE));
            if (suspends == null) {
                continue;
            }
            suspends.add(suspend);
            filterDetailSysList.put(timeKey, suspends);
        }
        return filterDetailSysList;
    }

    /**
     * Keeps only samples whose timestamp passes RearrangeUtils.isBeforeDawn and groups them by day
     * key, using the same get-add-put pattern as the suspend grouping.
     */
    private Map<String, List<RawBatterySleepCurrent>> filterRawBatSleepCurrent(List<RawBatterySleepCurrent> rawBatCurrents) {
        Log.i(TAG, "filterRawBatSleepCurrentData");
        if (NullUtil.isNull(rawBatCurrents)) {
            Log.d(TAG, "rawBatCurrents is null or empty.");
            return Collections.emptyMap();
        }
        Map<String, List<RawBatterySleepCurrent>> filterDateCurrentMaps = new HashMap<>(INIT_SIZE);
        for (RawBatterySleepCurrent rawBatCurrent : rawBatCurrents) {
            String formattedTimeStamp = rawBatCurrent.getFormattedTimeStamp();
            if (NullUtil.isNull(rawBatCurrent) || (NullUtil.isNull(formattedTimeStamp) || !RearrangeUtils.isBeforeDawn(formattedTimeStamp))) {
                continue;
            }
            String timeKey = DubaiHiViewUtils.dateForIndexByDay(formattedTimeStamp);
            List<RawBatterySleepCurrent> sleepCurrents = filterDateCurrentMaps.getOrDefault(timeKey, new ArrayList<>(INIT_SIZE));
            if (sleepCurrents == null) {
                continue;
            }
            sleepCurrents.add(rawBatCurrent);
            filterDateCurrentMaps.put(timeKey, sleepCurrents);
        }
        return filterDateCurrentMaps;
    }

    /**
     * Builds a set of AOD days: only days whose settings_aod record holds 1 or 2 are stored,
     * always with true, so a missing key means off.
     */
    private Map<String, Boolean> filterDailyMiscData(List<DailyMiscData> dailyMiscDataWeekList) {
        Log.i(TAG, "filterDailyMiscData");
        if (NullUtil.isNull(dailyMiscDataWeekList)) {
            Log.d(TAG, "dailyMiscDataWeekList is null or empty.");
            return Collections.emptyMap();
        }
        Map<String, Boolean> filterDailySettingAodLists = new HashMap<>(INIT_SIZE);
        for (DailyMiscData dailyMiscData : dailyMiscDataWeekList) {
            String formattedTimeStamp = dailyMiscData.getFormattedTimeStamp();
            if (NullUtil.isNull(dailyMiscData) || NullUtil.isNull(formattedTimeStamp)) {
                Log.d(TAG, "dailyMiscData is null or empty.");
                continue;
            }
            // Timestamps containing "00:00:0" are converted with DateUtil.zeroTo24 before the day
            // key is taken. The key therefore comes from the converted value, not the raw midnight
            // stamp.
            if (formattedTimeStamp.contains("00:00:0")) {
                formattedTimeStamp = DateUtil.zeroTo24(formattedTimeStamp, "yyyy-MM-dd HH:mm:ss");
            }
            // The timestamp conversion above runs before this name check, so it also happens for
            // records that are then skipped.
            if (!"settings_aod".equals(dailyMiscData.getName())) {
                continue;
            }
            long value = dailyMiscData.getValue();
            if (value == AOD_OPEN_DAY || value == AOD_OPEN_HOUR) {
                String timeKey = DubaiHiViewUtils.dateForIndexByDay(formattedTimeStamp);
                filterDailySettingAodLists.put(timeKey, true);
            }
        }
        return filterDailySettingAodLists;
    }

    /**
     * Appends every record whose leakCurrent divided by 1000 reaches the threshold and skips null
     * records and records without a timestamp. With a threshold of 50, a leak of 49999 gives 49
     * and is skipped, while 50000 gives 50 and is kept.
     */
    private void handlePowerOffLeakage(List<DebugAbnormalPowerOffLeak> debugAbPowerLeakWeekList, int defScreenCurrent) {
        Log.i(TAG, "handlePowerOffLeakage");
        if (NullUtil.isNull(debugAbPowerLeakWeekList)) {
            Log.e(TAG, "debugAbPowerLeakWeekList is null or empty.");
            return;
        }
        for (DebugAbnormalPowerOffLeak item : debugAbPowerLeakWeekList) {
            if (NullUtil.isNull(item) || NullUtil.isNull(item.getFormattedTimeStamp())) {
                continue;
            }
            long leakCurrent = item.getLeakCurrent();
            if (leakCurrent / CONVERTED_TO_MA_VALUE < defScreenCurrent) {
                continue;
            }
            mWeekExceptionPowerOffLeaks.add(item);
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller are seen by later calls.
     */
    public List<DebugAbnormalPowerOffLeak> getWeekExceptionPowerOffLeaks() {
        return mWeekExceptionPowerOffLeaks;
    }

    /**
     * Logs the stored value on each call; nothing is recomputed here.
     */
    public boolean getIsSleepCurrentFault() {
        Log.d(TAG, "mIsSleepCurrentFault : " + mIsSleepCurrentFault);
        return mIsSleepCurrentFault;
    }
}
