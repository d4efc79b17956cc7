/*
 * Scores a week of per-day modem records and several device settings for power draw, and collects
 * a fault advice item for each check that trips. The constructor does all the work. It first folds
 * the chart manager's app traffic, LTE and NR record lists into per-day maps keyed by the day
 * index from DubaiHiViewUtils. It then compares those daily totals with thresholds from the
 * ThresholdParse singleton, and finally reads settings values through RearrangeUtils. Most hits
 * are appended to a list that getResultItems returns; two checks send their advice straight to the
 * detect result saver instead.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.NetworkHighPowerInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardModemLtePhy;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardModemNrPhy;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are single-use. Every analysis runs once, inside the constructor, so the result list
 * is complete as soon as construction returns.
 */
public class DubaiHighSettingsRearrange {
    private static final String TAG = "DubaiHighSettingsRearrange";

    /**
     * Settings keys. The glove key is read from system settings; all the other keys are read from
     * secure settings.
     */
    private static final String FIELD_ITEM_SPACE_SLIDING_SWITCH = "item_space_sliding_switch";
    private static final String FIELD_ITEM_GRAB_SCREEN_CAPTURE_SWITCH = "item_grab_screen_capture_switch";
    private static final String FIELD_ITEM_HOVER_GESTURE_SWITCH = "item_hover_gesture_switch";
    private static final String FIELD_GLOVE_FILE_NODE = "glove_file_node";
    private static final String FIELD_WAKEUP_WHEN_RECEIVE_NOTIFICATION = "wakeup_when_receive_notification";
    private static final String FIELD_HW_SCREEN_FREQ = "hw_screen_freq";

    /**
     * Starting value for per-day sums that have no entry yet.
     */
    private static final long DEFAULT_LONG_VALUE = 0L;
    /**
     * Divisor that getDataSpeed uses to turn the active-time figure into hours.
     */
    private static final int MIN_TO_HOUR_VALUE = 60;
    private static final int DEFAULT_VALUE = 0;
    /**
     * Multiplying by 1.0 forces floating-point division in getDataSpeed, so a fractional hour
     * count is not truncated.
     */
    private static final double CONVERT_DOUBLE_VALUE = 1.0;

    /**
     * Only this exact value counts as a hit for the refresh-rate check, whereas the other settings
     * checks fire on any non-zero value.
     */
    private static final int HIGH_REFRESHED = 1;

    /**
     * Application context. The settings checks are skipped when it is null.
     */
    private Context mContext;

    /**
     * Day index mapped to the value MathUtils.getDataMbDes returns for that day's screen-off
     * mobile byte total. Only records whose charge field is 0 are counted.
     */
    private Map<String, Integer> mDayTrafficDataMaps = new HashMap<>(16);

    /**
     * Day index mapped to the summed CDRX active count of LTE records taken with the screen value
     * 0. It drives the 4G by-use check.
     */
    private Map<String, Long> mDay4gScreenOffActiveTimeMaps = new HashMap<>(16);

    /**
     * Day index mapped to the accumulated LTE figures. Each entry is created on first use and then
     * mutated in place for later records of the same day.
     */
    private Map<String, NetworkHighPowerInfo> m4gNetworkHighPowerInfoMaps = new HashMap<>(16);

    // Daily 5g network usage data, including SA data
    private Map<String, NetworkHighPowerInfo> m5gNetworkHighPowerInfoMaps = new HashMap<>(16);

    // Detection results that are determined to be high power consumption
    private List<ResultItem> mHighPowerCheckResults = new ArrayList<>(16);

    /**
     * Chooses which detect result saver receives the advice that bypasses mHighPowerCheckResults.
     */
    private int mDetectFlag;

    /**
     * The modem section runs before the settings section, so modem advice always appears first in
     * the result list.
     */
    public DubaiHighSettingsRearrange(int detectFlag, ObtainChartDataFromDubai dubaiChartDataManager) {
        mDetectFlag = detectFlag;
        mContext = BaseApplication.getAppContext();
        // With a null manager all modem maps stay empty, and every anyMatch over them yields
        // false, so no modem advice is produced.
        if (!NullUtil.isNull(dubaiChartDataManager)) {
            checkModemData(dubaiChartDataManager);
        }
        if (!NullUtil.isNull(mContext)) {
            checkSystemFeature();
        }
    }

    /**
     * The five settings checks are independent of each other and of the modem maps. Each one
     * appends at most one advice item.
     */
    private void checkSystemFeature() {
        Log.i(TAG, "enter into checkSystemFeature");
        analysisSpaceGesture();
        analysisHoverScreenOn();
        analysisGloveMode();
        analysisNotificationScreenOn();
        analysisScreenHighRefreshed();
    }

    /**
     * The three handle calls must run before the analysis calls, because the analyses only read
     * the maps those calls fill.
     */
    private void checkModemData(ObtainChartDataFromDubai dubaiChartDataManager) {
        Log.i(TAG, "checkModemData");
        // Analysis of mobile data consumption
        handleMobileTrafficData(dubaiChartDataManager.getAppsModemDataWeekList());
        // Obtain 4G network usage data
        handle4gConsumptionData(dubaiChartDataManager.getRawBackwardModemLtePhyWeekList());
        // Obtain 5g network usage data
        handle5gAndSaConsumptionData(dubaiChartDataManager.getRawBackwardModemNrPhyWeekList());

        // Determine whether 4g network consumption is too high
        analysis4gModemDataByUse();
        // Reads m4gNetworkHighPowerInfoMaps. Unlike the by-use check above, it ignores the screen
        // state.
        analysis4gModemDataBySignal();
        // Determine whether 5g network consumption is too high
        analysis5gModemDataByUse();
        // The SA check below reads the same 5G map with its own thresholds.
        analysis5gModemDataBySignal();
        // Determine whether SA networking mode is abnormal
        analysisSaLowPowerConfigure();
    }

    /**
     * The reported value must equal HIGH_REFRESHED exactly. A missing setting falls back to
     * DEFAULT_VALUE, which never matches.
     */
    private void analysisScreenHighRefreshed() {
        int screenHighRefreshedState = RearrangeUtils.getSettingsSecureState(mContext, FIELD_HW_SCREEN_FREQ,
                DEFAULT_VALUE);
        Log.i(TAG, "analysisScreenHighRefreshed screenHighRefreshedState :" + screenHighRefreshedState);
        // This advice goes to the saver chosen by mDetectFlag, under the "consumption" group with
        // level 3. It does not go into mHighPowerCheckResults.
        if (screenHighRefreshedState == HIGH_REFRESHED) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "consumption", "803005038", "503005038", 3);
        }
    }

    /**
     * Any non-zero value, including negative ones, counts as enabled.
     */
    private void analysisNotificationScreenOn() {
        int notificationScreenOnState = RearrangeUtils.getSettingsSecureState(mContext,
                FIELD_WAKEUP_WHEN_RECEIVE_NOTIFICATION, DEFAULT_VALUE);
        Log.i(TAG, "analysisNotificationScreenOn notificationScreenOnState :" + notificationScreenOnState);
        if (notificationScreenOnState != DEFAULT_VALUE) {
            addDetectFaultAdviceData("803005036", "503005036");
        }
    }

    /**
     * Same rule as the other toggles, but the value is read from system settings rather than
     * secure settings.
     */
    private void analysisGloveMode() {
        int gloveModeState = RearrangeUtils.getSettingsSystemState(mContext, FIELD_GLOVE_FILE_NODE, DEFAULT_VALUE);
        Log.i(TAG, "analysisGloveMode gloveModeState :" + gloveModeState);
        if (gloveModeState != DEFAULT_VALUE) {
            addDetectFaultAdviceData("803005035", "503005035");
        }
    }

    /**
     * A non-zero value produces one advice item; zero or a missing key produces none.
     */
    private void analysisHoverScreenOn() {
        int hoverScreenOnState = RearrangeUtils.getSettingsSecureState(mContext, FIELD_ITEM_HOVER_GESTURE_SWITCH,
                DEFAULT_VALUE);
        Log.i(TAG, "analysisHoverScreenOn hoverScreenOnState :" + hoverScreenOnState);
        if (hoverScreenOnState != DEFAULT_VALUE) {
            addDetectFaultAdviceData("803005034", "503005034");
        }
    }

    /**
     * Two separate switches share a single advice entry.
     */
    private void analysisSpaceGesture() {
        int swipeThroughScreen = RearrangeUtils.getSettingsSecureState(mContext, FIELD_ITEM_SPACE_SLIDING_SWITCH,
                DEFAULT_VALUE);
        int screenShotState = RearrangeUtils.getSettingsSecureState(mContext, FIELD_ITEM_GRAB_SCREEN_CAPTURE_SWITCH,
                DEFAULT_VALUE);
        Log.i(TAG, "analysisSpaceGesture swipeThroughScreen :" + swipeThroughScreen
                + " ,screenShotState : " + screenShotState);
        // If either switch is on, exactly one item is added; when both are on, no duplicate is
        // created.
        if (swipeThroughScreen != DEFAULT_VALUE || screenShotState != DEFAULT_VALUE) {
            addDetectFaultAdviceData("803005033", "503005033");
        }
    }

    /**
     * Uses the same rule as the 4G signal check, dealModemBySignalFault, but with 5G thresholds.
     */
    private void analysis5gModemDataBySignal() {
        Log.i(TAG, "enter into analysis5gModemDataBySignal");
        // If any of the three thresholds is missing, the whole check is skipped rather than run
        // with partial values.
        if (!ThresholdParse.getInstance().isHasAll("modem_by_signal",
                new String[]{"active_time_5g", "high_power_percent_5g", "cdrx_percent_5g"})) {
            Log.w(TAG, "5g modem by signal threshold isn't obtain.");
            return;
        }
        int activeTimeThreshold = getModemBySignalThreshold("active_time_5g");
        int highPowerPercentThreshold = getModemBySignalThreshold("high_power_percent_5g");
        int cdrxPercentThreshold = getModemBySignalThreshold("cdrx_percent_5g");
        // anyMatch stops at the first failing day, so a single bad day out of the week is enough
        // to raise the advice.
        boolean is5gModemBySignalFault = m5gNetworkHighPowerInfoMaps.entrySet()
                .stream()
                .anyMatch(map -> dealModemBySignalFault(map.getValue(), activeTimeThreshold, highPowerPercentThreshold,
                        cdrxPercentThreshold));
        if (is5gModemBySignalFault) {
            Log.i(TAG, "5g modem by signal is fault.");
            addDetectFaultAdviceData("803005041", "503005041");
        }
    }

    /**
     * Reads one value from the sa_low_power threshold group. Callers check that the key exists
     * first.
     */
    private int getSaLowPowerThreshold(String thresholdName) {
        return ThresholdParse.getInstance().getThreshold("sa_low_power", thresholdName);
    }

    /**
     * Flags a day when SA CDRX active time and the SA active share are both above their
     * thresholds.
     */
    private void analysisSaLowPowerConfigure() {
        Log.i(TAG, "enter into analysisSaLowPowerConfigure");
        if (!ThresholdParse.getInstance().isHasAll("sa_low_power",
                new String[]{"active_time_sa", "cdrx_percent_sa"})) {
            Log.w(TAG, "SA Low Power threshold isn't obtain.");
            return;
        }
        int saActiveTimeThreshold = getSaLowPowerThreshold("active_time_sa");
        int cdrxTimePercentThreshold = getSaLowPowerThreshold("cdrx_percent_sa");
        // The entries are the same day objects that the 5G by-use and by-signal checks read; none
        // of the checks modifies them.
        boolean isSaLowPowerFault = m5gNetworkHighPowerInfoMaps.entrySet()
                .stream()
                .anyMatch(map -> dealSaLowPowerFault(map.getValue(), saActiveTimeThreshold, cdrxTimePercentThreshold));
        if (isSaLowPowerFault) {
            Log.i(TAG, "SA Low Power is fault");
            addDetectFaultAdviceData("803005042", "503005042");
        }
    }

    /**
     * Both comparisons are strict, unlike the >= tests in the other modem checks. For example, if
     * the active-time threshold is 60 and the converted value is exactly 60, the day does not
     * count.
     */
    private boolean dealSaLowPowerFault(NetworkHighPowerInfo networkHighPowerInfo, int saActiveTimeThreshold,
            int cdrxPercentThreshold) {
        long dayTotalCdrxSaActiveTime = networkHighPowerInfo.getDayTotalCdrxSaActiveTime();
        int saActiveTime = RearrangeUtils.convertActiveStateMin(dayTotalCdrxSaActiveTime);
        // Share of SA CDRX active time within the day's total SA time, as computed by
        // RearrangeUtils.getPercent.
        int saActivePercent = RearrangeUtils.getPercent(networkHighPowerInfo.getDayTotalCdrxSaActiveTime(),
                networkHighPowerInfo.getDayTotalSaCdrxTime());
        Log.i(TAG, "dealSaLowPowerFault saActivePercent is:" + saActivePercent);
        // Both conditions must hold. A high percentage on a day with little active time is not a
        // fault.
        return saActiveTime > saActiveTimeThreshold && saActivePercent > cdrxPercentThreshold;
    }

    /**
     * Only one threshold is needed here, so isHas is used instead of isHasAll.
     */
    private void analysis5gModemDataByUse() {
        Log.i(TAG, "enter into analysis5gModemDataByUse");
        if (!ThresholdParse.getInstance().isHas("modem_by_use", "active_time_5g")) {
            Log.w(TAG, "deal5gModemByUseFault threshold threshold isn't obtain.");
            return;
        }
        int activeTimeThreshold = ThresholdParse.getInstance()
                .getThreshold("modem_by_use", "active_time_5g");
        // The converted daily CDRX active total alone decides this check; traffic and signal data
        // are not consulted.
        boolean is5gModemByUseFault = m5gNetworkHighPowerInfoMaps.entrySet()
                .stream()
                .anyMatch(map -> RearrangeUtils.convertActiveStateMin(map.getValue().getDayTotalCdrxActiveTime())
                        >= activeTimeThreshold);
        if (is5gModemByUseFault) {
            Log.i(TAG, "5g modem by use is fault.");
            addDetectFaultAdviceData("803005040", "503005040");
        }
    }

    // Modem by signal model logic, shared by 4g and 5g
    private boolean dealModemBySignalFault(NetworkHighPowerInfo networkHighPowerInfo, int activeTimeThreshold,
            int highPowerPercentThreshold, int cdrxPercentThreshold) {
        // Share of high transmit-power counts within all transmit-power counts for the day.
        int highPowerPercent = RearrangeUtils.getPercent(networkHighPowerInfo.getDayTotalHighTxPowerTimeCnt(),
                networkHighPowerInfo.getDayTotalTxPowerTimeCnt());
        long dayTotalCdrxActiveTime = networkHighPowerInfo.getDayTotalCdrxActiveTime();
        int activeTimeHour = RearrangeUtils.convertActiveStateMin(dayTotalCdrxActiveTime);
        int cdrxTimePercent = RearrangeUtils.getPercent(dayTotalCdrxActiveTime,
                networkHighPowerInfo.getDayTotalCdrxTime());
        // For LTE days no SA data is ever added, so this share depends only on what
        // NetworkHighPowerInfo holds by default. The result is logged and also compared below.
        int saCdrxTimePercent = RearrangeUtils.getPercent(networkHighPowerInfo.getDayTotalCdrxSaActiveTime(),
                networkHighPowerInfo.getDayTotalSaCdrxTime());
        Log.d(TAG, "cdrxSaTimePercent is:" + saCdrxTimePercent);
        // Enough active time is required, plus any one of the three shares reaching its threshold.
        // The SA share is compared against the same CDRX percentage threshold.
        return (activeTimeHour >= activeTimeThreshold
                && (highPowerPercent >= highPowerPercentThreshold || cdrxTimePercent >= cdrxPercentThreshold
                        || saCdrxTimePercent >= cdrxPercentThreshold));
    }

    /**
     * Reads one value from the modem_by_signal threshold group. Callers check that the keys exist
     * first.
     */
    private int getModemBySignalThreshold(String thresholdName) {
        return ThresholdParse.getInstance().getThreshold("modem_by_signal", thresholdName);
    }

    /**
     * Scans only days that had screen-off LTE activity. Days with traffic but no such LTE record
     * are never checked.
     */
    private void analysis4gModemDataByUse() {
        Log.i(TAG, "enter into analysis4gModemDataByUse");
        ThresholdParse parse = ThresholdParse.getInstance();
        // data_speed_time_4g is never read in this method, but it is required here because
        // getDataSpeed reads it for every day.
        if (!parse.isHasAll("modem_by_use",
                new String[]{"active_time_4g", "data_speed_4g", "data_speed_time_4g"})) {
            Log.w(TAG, "analysis4gModemDataByUse threshold isn't obtain.");
            return;
        }
        int activeTimeThreshold = parse.getThreshold("modem_by_use", "active_time_4g");
        int dataSpeedThreshold = parse.getThreshold("modem_by_use", "data_speed_4g");
        // Each entry supplies its day key, so deal4gModemByUseFault can look up that day's traffic
        // in mDayTrafficDataMaps.
        boolean is4gModemFault = mDay4gScreenOffActiveTimeMaps.entrySet()
                .stream()
                .anyMatch(map -> deal4gModemByUseFault(map.getKey(), map.getValue(), activeTimeThreshold,
                        dataSpeedThreshold));
        if (is4gModemFault) {
            Log.i(TAG, "4g modem by use is fault.");
            addDetectFaultAdviceData("803005031", "503005031");
        }
    }

    /**
     * If any of the three 4G thresholds is missing, the check is skipped.
     */
    private void analysis4gModemDataBySignal() {
        Log.i(TAG, "enter into analysis4gModemDataBySignal");
        ThresholdParse parse = ThresholdParse.getInstance();
        if (!parse.isHasAll("modem_by_signal",
                new String[]{"active_time_4g", "high_power_percent_4g", "cdrx_percent_4g"})) {
            Log.w(TAG, "analysis4gModemDataBySignal threshold isn't obtain.");
            return;
        }
        int activeTimeThreshold = parse.getThreshold("modem_by_signal", "active_time_4g");
        int highPowerPercentThreshold = parse.getThreshold("modem_by_signal", "high_power_percent_4g");
        int cdrxPercentThreshold = parse.getThreshold("modem_by_signal", "cdrx_percent_4g");
        boolean is4gModemFault = m4gNetworkHighPowerInfoMaps.entrySet()
                .stream()
                .anyMatch(map -> dealModemBySignalFault(map.getValue(), activeTimeThreshold, highPowerPercentThreshold,
                        cdrxPercentThreshold));
        if (is4gModemFault) {
            Log.i(TAG, "4g modem by signal is fault.");
            // Like the refresh-rate check, this advice goes directly to the saver and is not added
            // to mHighPowerCheckResults.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "consumption", "803005032", "503005032", 3);
        }
    }

    /**
     * Either long screen-off active time or a high data rate is enough on its own to flag the day.
     */
    private boolean deal4gModemByUseFault(String dayTime, long activeMsTime, int activeTimeThreshold,
            int dataSpeedThreshold) {
        int activeTimeHour = RearrangeUtils.convertActiveStateMin(activeMsTime);
        // A day with no traffic entry uses 0 traffic, which gives a speed of 0, so only the
        // active-time test can flag that day.
        Integer trafficData = mDayTrafficDataMaps.getOrDefault(dayTime, DEFAULT_VALUE);
        int dataSpeed = getDataSpeed((trafficData == null) ? DEFAULT_VALUE : trafficData, activeTimeHour);
        // Both comparisons are inclusive: reaching a threshold exactly counts as a fault.
        return (activeTimeHour >= activeTimeThreshold || dataSpeed >= dataSpeedThreshold);
    }

    // Calculate data consumption per hour based on data traffic consumption and siesta duration
    private int getDataSpeed(int trafficData, long activeMsTime) {
        // Periods shorter than the data_speed_time_4g threshold return a speed of 0. This keeps
        // very short periods from producing inflated rates.
        if (activeMsTime
                < ThresholdParse.getInstance().getThreshold("modem_by_use", "data_speed_time_4g")) {
            Log.i(TAG, "activeTimeHour is less than data_speed_time_4g threshold.");
            return DEFAULT_VALUE;
        }
        // Worked example: an active value of 90 gives 90 / 60 = 1.5 hours, and traffic of 120 then
        // gives (int) (120 / 1.5) = 80.
        double activeTimeHour = CONVERT_DOUBLE_VALUE * activeMsTime / MIN_TO_HOUR_VALUE;
        return (int) (trafficData / activeTimeHour);
    }

    /**
     * Sums screen-off sent plus received bytes per day into a local map first, and converts each
     * day's total only once at the end.
     */
    private void handleMobileTrafficData(List<DetailedApplicationsModemData> appsModemDataWeekList) {
        if (NullUtil.isNull(appsModemDataWeekList)) {
            Log.w(TAG, "appsModemDataWeekList is null or empty.");
            return;
        }
        Map<String, Long> dayTrafficDataMaps = new HashMap<>(16);
        for (DetailedApplicationsModemData detailedApplicationsModemData : appsModemDataWeekList) {
            // Records with a non-zero charge field are left out of the traffic totals.
            if (detailedApplicationsModemData.getCharge() != 0) {
                continue;
            }
            // Converts the record's start time into the day key. The same key is used by the LTE
            // and NR maps, so the traffic and activity lookups line up.
            String timeIndex = DubaiHiViewUtils.dateForIndexByDay(detailedApplicationsModemData.getFormattedStartTime());
            // The screen is in the off state, the traffic of the application
            long screenOffMobileTraffic = detailedApplicationsModemData.getScreenOffTxBytes()
                    + detailedApplicationsModemData.getScreenOffRxBytes();
            // The sum is kept as a long in raw bytes, so the per-day total does not overflow int
            // before conversion.
            Long dayTrafficData = dayTrafficDataMaps.getOrDefault(timeIndex, DEFAULT_LONG_VALUE);
            if (dayTrafficData == null) {
                dayTrafficData = DEFAULT_LONG_VALUE;
            }
            dayTrafficData += screenOffMobileTraffic;
            dayTrafficDataMaps.put(timeIndex, dayTrafficData);
        }
        // Entries are put into the member map, so a day key already present there would be
        // overwritten rather than added to.
        dayTrafficDataMaps.forEach(
                (time, value) -> mDayTrafficDataMaps.put(time, MathUtils.getDataMbDes(value)));
    }

    /**
     * A null or empty list leaves the 5G map empty, and the two 5G checks then find nothing.
     */
    private void handle5gAndSaConsumptionData(List<RawBackwardModemNrPhy> ngPhyWeekList) {
        Log.i(TAG, "enter into handle5gAndSaConsumptionData");
        if (NullUtil.isNull(ngPhyWeekList)) {
            Log.w(TAG, "rawBackwardModemNrPhyWeekList is null or empty.");
            return;
        }
        // Each NR record is merged into the entry for its own day.
        ngPhyWeekList.forEach(this::store5gNetworkData);
    }

    /**
     * Adds one NR record's normal and SA counters to its day's NetworkHighPowerInfo.
     */
    private void store5gNetworkData(RawBackwardModemNrPhy rawBackwardModemNrPhy) {
        if (NullUtil.isNull(rawBackwardModemNrPhy)) {
            Log.w(TAG, "store5gNetworkData: date or rawBackwardModemNrPhy is invalid.");
            return;
        }
        // Time as key value
        String timeIndex = DubaiHiViewUtils.dateForIndexByDay(rawBackwardModemNrPhy.getFormattedStartTime());
        // A fresh object is supplied when the day is new. It is only stored in the map by the put
        // at the end of this method.
        NetworkHighPowerInfo dayNetworkHighPowerInfo = m5gNetworkHighPowerInfoMaps.getOrDefault(timeIndex,
                new NetworkHighPowerInfo());
        if (NullUtil.isNull(dayNetworkHighPowerInfo)) {
            Log.w(TAG, "store5gNetworkData dayNetworkHighPowerInfo is null.");
            return;
        }
        long highTxPowerTimeCnt = rawBackwardModemNrPhy.getHighTxPowerTimeCnt();
        long totalTxPowerTimeCnt = rawBackwardModemNrPhy.getTotalTxPowerTimeCnt();
        long cdrxActiveTime = rawBackwardModemNrPhy.getCdrxActiveDurationSlice();
        long connectActiveTime = rawBackwardModemNrPhy.getConnDurationSlice();
        long cdrxSaActiveTime = rawBackwardModemNrPhy.getCdrxSaActiveDurationSlice();
        long connectSaTime = rawBackwardModemNrPhy.getConnSaDurationSlice();
        // For NR records, the connection duration fills the fourth slot, which the LTE path fills
        // with cdrxTimeCnt.
        dayNetworkHighPowerInfo.addDayNetworkData(highTxPowerTimeCnt, totalTxPowerTimeCnt, cdrxActiveTime,
                connectActiveTime);
        dayNetworkHighPowerInfo.addDaySaNetworkData(cdrxSaActiveTime, connectSaTime);
        // Storing the entry again is needed for a newly created day object; for an existing one it
        // just replaces the entry with the same object.
        m5gNetworkHighPowerInfoMaps.put(timeIndex, dayNetworkHighPowerInfo);
    }

    /**
     * A null or empty list leaves both the 4G signal map and the screen-off map empty.
     */
    private void handle4gConsumptionData(List<RawBackwardModemLtePhy> ltePhyWeekList) {
        Log.i(TAG, "enter into handle4gConsumptionData");
        if (NullUtil.isNull(ltePhyWeekList)) {
            Log.w(TAG, "rawBackwardModemLtePhyList is null or empty.");
            return;
        }
        ltePhyWeekList.forEach(this::store4gNetworkData);
    }

    /**
     * Updates two maps from each LTE record: the all-screen-state signal totals, and the
     * screen-off active total used by the by-use check.
     */
    private void store4gNetworkData(RawBackwardModemLtePhy rawBackwardModemLtePhy) {
        if (NullUtil.isNull(rawBackwardModemLtePhy)) {
            Log.w(TAG, "store4gNetworkData: date or rawBackwardModemLtePhy is invalid.");
            return;
        }
        // Time as key value
        String timeIndex = DubaiHiViewUtils.dateForIndexByDay(rawBackwardModemLtePhy.getFormattedStartTime());
        // A new day object is created when the key is absent and is stored by the put further
        // down.
        NetworkHighPowerInfo dayNetworkHighPowerInfo = m4gNetworkHighPowerInfoMaps.getOrDefault(timeIndex,
                new NetworkHighPowerInfo());
        if (NullUtil.isNull(dayNetworkHighPowerInfo)) {
            Log.w(TAG, "store4gNetworkData dayNetworkHighPowerInfo is null.");
            return;
        }
        long highTxPowerTimeCnt = rawBackwardModemLtePhy.getHighTxPowerTimeCnt();
        long totalTxPowerTimeCnt = rawBackwardModemLtePhy.getTotalTxPowerTimeCnt();
        long cdrxActiveTime = rawBackwardModemLtePhy.getCdrxActiveTimeCnt();
        long cdrxTimeCnt = rawBackwardModemLtePhy.getCdrxTimeCnt();
        // LTE records never call addDaySaNetworkData, so the SA fields of these day objects are
        // never filled from LTE data.
        dayNetworkHighPowerInfo.addDayNetworkData(highTxPowerTimeCnt, totalTxPowerTimeCnt, cdrxActiveTime, cdrxTimeCnt);
        m4gNetworkHighPowerInfoMaps.put(timeIndex, dayNetworkHighPowerInfo);
        // Only records whose screen value is 0 add to the screen-off active total. For example,
        // two such records of 30 and 45 on one day give 75.
        int mobileScreen = rawBackwardModemLtePhy.getScreen();
        if (mobileScreen == 0) {
            Long day4gScreenOffActiveTime = mDay4gScreenOffActiveTimeMaps.getOrDefault(timeIndex, DEFAULT_LONG_VALUE);
            day4gScreenOffActiveTime = (day4gScreenOffActiveTime != null) ? day4gScreenOffActiveTime : DEFAULT_LONG_VALUE;
            // Record the active data of each network modem during screen rest
            mDay4gScreenOffActiveTimeMaps.put(timeIndex, day4gScreenOffActiveTime + cdrxActiveTime);
        }
    }

    /**
     * Builds one level-3 item for the local result list and ignores calls with a null or empty
     * identifier.
     */
    private void addDetectFaultAdviceData(String adviceId, String causeId) {
        if (NullUtil.isNull(adviceId) || NullUtil.isNull(causeId)) {
            Log.w(TAG, "addDetectFaultAdviceData faultId or adviceId is null or empty.");
            return;
        }
        // The first argument goes to the constructor, and the second argument is set as the advice
        // id.
        ResultItem item = new ResultItem(adviceId);
        item.setAdviceId(causeId);
        item.setLevel(3);
        mHighPowerCheckResults.add(item);
    }

    /**
     * Returns the member list itself, so callers see, and can change, the same list this object
     * filled.
     */
    public List<ResultItem> getResultItems() {
        return mHighPowerCheckResults;
    }
}
