/*
 * Builds localized description strings for one query time from week-long Dubai record lists
 * supplied by an ObtainChartDataFromDubai instance. It covers screen brightness or screen-off
 * display time, WLAN duration, traffic and signal, modem traffic, average audio volume and camera
 * use. Each analysis keeps only records whose charge is 0 and whose range DateUtil.isDurationRange
 * accepts for queryTime, usually also matching screen state and app name. It then sums or averages
 * values and prefixes a resource label. Brightness and WLAN signal analyses also record flagged
 * query times in two instance maps. getScreenOnDisplayExceptionDay and getWifiSignalExceptionDate
 * fold those maps by day, so they only reflect analyses already run on the same instance.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsCamera;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsWifiData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardScreenBrigthness;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardWifiActivityDuration;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 解析Dubai数据，重新组装
 *
 */
public class DubaiAnalyzeCompRearrange {
    private static final String TAG = "DubaiAnalyzeCompRearrange";

    /**
     * Compared with record screen, type and state fields; SCREEN_OFF is also the value every
     * charge check in this class requires, so only records with charge 0 are ever counted.
     */
    private static final int SCREEN_OFF = 0;
    private static final int SCREEN_ON = 1;
    private static final int DEFAULT_VALUE = 0;
    private static final long DEFAULT_LONG_VALUE = 0;
    /**
     * Stored once per flagged query time; getExceptionDay adds these per day, so three flagged
     * query times on one day give that day a count of 3.
     */
    private static final int RECORD_COUNT = 1;
    private static final int DEFAULT_SIZE = 10;
    private static final String STRING_EMPTY = "";
    private static final String COLON = ":";
    private static final String ASTERISK = "*";

    /**
     * Query times whose screen-on average brightness exceeded the mid threshold. put overwrites,
     * so analysing the same queryTime twice still counts once; nothing in this class clears the
     * map.
     */
    private final Map<String, Integer> mDateHourDisplayHighs = new HashMap<String, Integer>(DEFAULT_SIZE);
    /**
     * Query times whose WLAN signal came out as the low-signal text, filled by analysisWifiSignal
     * and read by getWifiSignalExceptionDate.
     */
    private final Map<String, Integer> mDateHourWifiSignalLows = new HashMap<String, Integer>(DEFAULT_SIZE);
    /**
     * Scales the low-signal share into a whole percentage so it can be compared with the
     * wifi_signal low threshold.
     */
    private static final int RATIO_CONFIG_VALUE = 100;

    private final ObtainChartDataFromDubai mDataFromDubai;

    /**
     * Every analysis reads its week list from this source, so one instance shares the same data
     * across all calls.
     */
    public DubaiAnalyzeCompRearrange(ObtainChartDataFromDubai dataFromDubai) {
        mDataFromDubai = dataFromDubai;
    }

    /**
     * 屏幕点亮详情描述。
     *
     */
    public String analysisDisplayDes(Context context, String queryTime, String appName, boolean screenOn) {
        // Screen-on gives a brightness level for the whole device; screen-off gives the named
        // app's screen-off display time.
        if (screenOn) {
            return analyzeDisplayScrOnDes(context, queryTime);
        } else {
            return analyzeDisplayScrOffDes(context, queryTime, appName);
        }
    }

    /**
     * Joins up to three parts, AP duration, app traffic and signal level, as label:value pairs
     * separated by asterisks. Any part whose value is empty is dropped by concatenateDes, so the
     * result can be empty.
     */
    public String analysisWifiDes(Context context, String queryTime, String appName, boolean screenOn) {
        String wifiDuration = analysisWifiDurationDes(queryTime, screenOn);
        StringBuilder wifiStrBuilder = new StringBuilder();
        concatenateDes(context, wifiStrBuilder, R.string.csmp_wlan_ap_duration, wifiDuration);

        String wifiData = analysisWifiDataDes(queryTime, appName, screenOn);
        concatenateDes(context, wifiStrBuilder, R.string.csmp_used_traffic, wifiData);

        // Stays empty when no wifi_signal low threshold is configured, which makes concatenateDes
        // leave the signal part out.
        String wifiSignal = "";
        boolean hasLowThreshold = ThresholdParse.getInstance().isHas("wifi_signal", "low");
        if (hasLowThreshold) {
            int lowThreshold = ThresholdParse.getInstance().getThreshold("wifi_signal", "low");
            wifiSignal = analysisWifiSignal(context, queryTime, screenOn, lowThreshold);
        }
        concatenateDes(context, wifiStrBuilder, R.string.csmp_signal_strength, wifiSignal);
        return wifiStrBuilder.toString();
    }

    /**
     * 用星号连接描述。
     */
    private void concatenateDes(Context context, final StringBuilder wifiStrBuilder, int source, String description) {
        // Nothing is appended when the description or builder is empty, so missing data never
        // leaves a bare label.
        if (!NullUtil.isNull(description) && !NullUtil.isNull(wifiStrBuilder)) {
            // The asterisk goes only between parts, so the first part has no leading separator.
            if (!NullUtil.isNull(wifiStrBuilder.toString())) {
                wifiStrBuilder.append(ASTERISK);
            }
            wifiStrBuilder.append(context.getString(source)).append(COLON).append(description);
        }
    }

    /**
     * wifi 信号强度
     *
     */
    private String analysisWifiSignal(Context context, String queryTime, boolean screenOn, int threshold) {
        List<RawBackwardWifiActivityDuration> weekRawWifiActyDurs = mDataFromDubai.getRawWifiActyDurWeekListWeekList();
        if (NullUtil.isNull(weekRawWifiActyDurs)) {
            Log.e(TAG, "weekRawWifiActyDurs is empty or null.");
            return STRING_EMPTY;
        }
        // The five signal levels are later merged into three buckets: levels 0 and 1 are low, 2
        // and 3 are mid, and 4 is high.
        long signalLevel0ForLow = DEFAULT_VALUE;
        long signalLevel1ForLow = DEFAULT_VALUE;
        long signalLevel2ForMid = DEFAULT_VALUE;
        long signalLevel3ForMid = DEFAULT_VALUE;
        long signalLevel4ForHigh = DEFAULT_VALUE;
        for (RawBackwardWifiActivityDuration rawWifiActyDur : weekRawWifiActyDurs) {
            if (NullUtil.isNull(rawWifiActyDur)) {
                continue;
            }
            int charge = rawWifiActyDur.getCharge();
            int screen = rawWifiActyDur.getScreen();
            // A record counts when its charge is 0, its screen field is 1 for a screen-on request
            // or 0 otherwise, and its start and end bracket queryTime according to
            // DateUtil.isDurationRange.
            if (charge == SCREEN_OFF && (screenOn ? SCREEN_ON : SCREEN_OFF) == screen && DateUtil.isDurationRange(
                    queryTime, rawWifiActyDur.getFormattedStartTime(), rawWifiActyDur.getFormattedEndTime())) {
                signalLevel0ForLow += rawWifiActyDur.getSignalLevel0();
                signalLevel1ForLow += rawWifiActyDur.getSignalLevel1();
                signalLevel2ForMid = signalLevel2ForMid + rawWifiActyDur.getSignalLevel2();
                signalLevel3ForMid = signalLevel3ForMid + rawWifiActyDur.getSignalLevel3();
                signalLevel4ForHigh += rawWifiActyDur.getSignalLevel4();
            }
        }

        long signalLevelLow = signalLevel0ForLow + signalLevel1ForLow;
        long signalLevelMid = signalLevel2ForMid + signalLevel3ForMid;

        String description = getSignalStrengthDes(context, threshold, signalLevelLow, signalLevelMid, signalLevel4ForHigh);
        // A low result is detected by comparing the returned text with the low-signal string
        // resource. It then flags queryTime for the exception-day report.
        if (context.getString(R.string.csmp_signal_low).equals(description)) {
            mDateHourWifiSignalLows.put(queryTime, RECORD_COUNT);
        }
        return description;
    }

    /**
     * 获取信号强度描述
     *
     */
    private String getSignalStrengthDes(Context context, int highThreshold, long signalLevelLow, long signalLevelMid,
                                        long signalLevelHigh) {
        // A zero total returns an empty string before the division below, so no signal part
        // appears.
        long total = signalLevelLow + signalLevelMid + signalLevelHigh;
        if (total == 0) {
            Log.e(TAG, "wifi total signal rate is 0");
            return STRING_EMPTY;
        }

        // Integer percentage of low-signal time, truncated. Example: low 30, mid 50, high 20 gives
        // 3000 / 100 = 30. With a threshold of 30 that is low; with 40, mid 50 >= high 20 gives
        // mid.
        int rate = (int) (signalLevelLow * RATIO_CONFIG_VALUE / total);
        if (rate >= highThreshold) {
            return context.getString(R.string.csmp_signal_low);
        } else if (signalLevelMid >= signalLevelHigh) {
            return context.getString(R.string.csmp_signal_mid);
        } else {
            return context.getString(R.string.csmp_signal_high);
        }
    }

    /**
     * WLAN AP 使用时长
     *
     */
    private String analysisWifiDurationDes(String queryTime, boolean screenOn) {
        List<DetailedWifiAp> weekDetailWifiAps = mDataFromDubai.getDetailedWifiApInWeek();
        if (NullUtil.isNull(weekDetailWifiAps)) {
            return STRING_EMPTY;
        }

        // Adds the screen-on or screen-off duration of every matching AP record; unlike the
        // traffic methods there is no app-name filter, and the sum is formatted by
        // DateUtil.getDurationDes.
        long wifiAppUsedTime = DEFAULT_LONG_VALUE;
        for (DetailedWifiAp detailedWifiAp : weekDetailWifiAps) {
            if (NullUtil.isNull(detailedWifiAp)) {
                continue;
            }
            int charge = detailedWifiAp.getCharge();
            long usedTime = screenOn ? detailedWifiAp.getScreenOnDuration() : detailedWifiAp.getScreenOffDuration();
            if (charge == SCREEN_OFF
                    && DateUtil.isDurationRange(queryTime, detailedWifiAp.getFormattedStartTime(),
                    detailedWifiAp.getFormattedEndTime())) {
                wifiAppUsedTime += usedTime;
            }
        }

        return DateUtil.getDurationDes(wifiAppUsedTime);
    }

    /**
     * WLAN AP 使用流量
     */
    private String analysisWifiDataDes(String queryTime, String appName, boolean screenOn) {
        List<DetailedApplicationsWifiData> weekDetailAppWifiDatas = mDataFromDubai.getAppsWifiDataWeekList();
        if (NullUtil.isNull(weekDetailAppWifiDatas)) {
            return STRING_EMPTY;
        }

        long wifiDataUsed = DEFAULT_LONG_VALUE;
        for (DetailedApplicationsWifiData detailAppWifiData : weekDetailAppWifiDatas) {
            if (NullUtil.isNull(detailAppWifiData)) {
                continue;
            }
            int charge = detailAppWifiData.getCharge();
            String start = detailAppWifiData.getFormattedStartTime();
            String end = detailAppWifiData.getFormattedEndTime();
            int screenOnTxBytes = detailAppWifiData.getScreenOnTxBytes();
            int screenOnRxBytes = detailAppWifiData.getScreenOnRxBytes();
            int screenOffTxBytes = detailAppWifiData.getScreenOffTxBytes();
            int screenOffRxBytes = detailAppWifiData.getScreenOffRxBytes();
            String name = detailAppWifiData.getName();

            // appName is dereferenced here, so it must be non-null whenever a record passes the
            // charge and time checks.
            if (charge == SCREEN_OFF && DateUtil.isDurationRange(queryTime, start, end) && appName.equals(name)) {
                // Adds transmitted plus received bytes for the requested screen state only.
                wifiDataUsed += screenOn ? (screenOnTxBytes + screenOnRxBytes) : (screenOffTxBytes + screenOffRxBytes);
            }
        }

        // Prefixing the empty string turns the MathUtils result into the returned String.
        return STRING_EMPTY + MathUtils.getDataMbDes(wifiDataUsed);
    }

    /**
     * Only a traffic part exists for modem, so the result is either empty or a single label:value
     * without an asterisk.
     */
    public String analysisModemDes(Context context, String queryTime, String appName, boolean screenOn) {
        String modemData = analysisModemDataDes(queryTime, appName, screenOn);

        StringBuilder modemStrBuilder = new StringBuilder();
        concatenateDes(context, modemStrBuilder, R.string.csmp_used_traffic, modemData);

        return modemStrBuilder.toString();
    }

    /**
     * 移动数据使用流量
     */
    private String analysisModemDataDes(String queryTime, String appName, boolean screenOn) {
        // Mirrors analysisWifiDataDes, but the modem byte counters are read as long values.
        List<DetailedApplicationsModemData> weekDetailAppModemDatas
                = mDataFromDubai.getAppsModemDataWeekList();
        if (NullUtil.isNull(weekDetailAppModemDatas)) {
            Log.e(TAG, "modem weekDetailAppModemDatas is null or empty.");
            return STRING_EMPTY;
        }

        long modemDataUsed = DEFAULT_LONG_VALUE;
        for (DetailedApplicationsModemData detailAppModemData : weekDetailAppModemDatas) {
            if (NullUtil.isNull(detailAppModemData)) {
                continue;
            }
            int charge = detailAppModemData.getCharge();
            String start = detailAppModemData.getFormattedStartTime();
            String end = detailAppModemData.getFormattedEndTime();
            long screenOnTxBytes = detailAppModemData.getScreenOnTxBytes();
            long screenOnRxBytes = detailAppModemData.getScreenOnRxBytes();
            long screenOffTxBytes = detailAppModemData.getScreenOffTxBytes();
            long screenOffRxBytes = detailAppModemData.getScreenOffRxBytes();
            String name = detailAppModemData.getName();

            if (charge == SCREEN_OFF && DateUtil.isDurationRange(queryTime, start, end) && appName.equals(name)) {
                modemDataUsed += screenOn ? (screenOnTxBytes + screenOnRxBytes) : (screenOffTxBytes + screenOffRxBytes);
            }
        }

        return STRING_EMPTY + MathUtils.getDataMbDes(modemDataUsed);
    }

    /*
     * 亮屏时平均亮度描述
     */
    private String analyzeDisplayScrOnDes(final Context context, String queryTime) {
        List<RawBackwardScreenBrigthness> screenBrightnesses
                = mDataFromDubai.getRawBackwardScreenBrigthnessWeekList();
        if (NullUtil.isNull(screenBrightnesses)) {
            Log.e(TAG, "screenBrightnesses is empty or null.");
            return STRING_EMPTY;
        }

        // Maps each brightness level to the total duration spent at it. MathUtils.getAverageDes
        // turns this map into the average text.
        SparseIntArray rawBrightness = new SparseIntArray(DEFAULT_SIZE);
        for (RawBackwardScreenBrigthness brightness : screenBrightnesses) {
            int charge = brightness.getCharge();
            int type = brightness.getType();
            // Only records with charge 0 and type 0 are considered. Non-positive brightness levels
            // are skipped so they never become keys.
            if (charge == SCREEN_OFF && type == SCREEN_OFF) {
                int keyValue = brightness.getBrightness();
                if (keyValue <= DEFAULT_VALUE) {
                    continue;
                }
                int value = brightness.getDuration();

                if (DateUtil.isDurationRange(queryTime, brightness.getFormattedStartTime(),
                        brightness.getFormattedEndTime())) {
                    // Durations for the same level accumulate: two matching records at level 120
                    // lasting 300 and 200 leave key 120 holding 500.
                    rawBrightness.put(keyValue, rawBrightness.get(keyValue, DEFAULT_VALUE) + value);
                }
            }
        }

        String averageBrightness = MathUtils.getAverageDes(rawBrightness);
        // Flags queryTime before formatting, using the raw numeric average rather than the level
        // text.
        if (isHighBrightness(averageBrightness)) {
            mDateHourDisplayHighs.put(queryTime, RECORD_COUNT);
        }
        return getScreenOnDisplayDes(context, averageBrightness);
    }

    /**
     * Returns the average unchanged when it is empty, not purely digits, or when any of the four
     * thresholds is missing, so callers can receive a bare number.
     */
    private String getScreenOnDisplayDes(Context context, String averageBrightness) {
        if (NullUtil.isNull(averageBrightness) || !TextUtils.isDigitsOnly(averageBrightness)) {
            return averageBrightness;
        }

        // All four levels must be configured under brightness_level before any comparison is made.
        String[] brightnessLevels = {"low", "mid", "high", "extrem"};
        boolean hasValue = ThresholdParse.getInstance().isHasAll("brightness_level", brightnessLevels);
        if (!hasValue) {
            Log.e(TAG, "display thresholds is not obtained from the fault tree.");
            return averageBrightness;
        }

        int low = ThresholdParse.getInstance().getThreshold("brightness_level", "low");
        int middle = ThresholdParse.getInstance().getThreshold("brightness_level", "mid");
        int high = ThresholdParse.getInstance().getThreshold("brightness_level", "high");
        int extrem = ThresholdParse.getInstance().getThreshold("brightness_level", "extrem");
        String desBrightness = null;
        try {
            int averageInt = Integer.parseInt(averageBrightness);
            // Thresholds are checked in ascending order and the first bound that is >= the average
            // wins. With low 50, mid 100, high 200 and extrem 255, an average of 150 gives the
            // high-brightness text and 100 gives middle.
            if (averageInt <= low) {
                desBrightness = context.getString(R.string.csmp_low_brightness);
            } else if (averageInt <= middle) {
                desBrightness = context.getString(R.string.csmp_middle_brightness);
            } else if (averageInt <= high) {
                desBrightness = context.getString(R.string.csmp_high_brightness);
            } else if (averageInt <= extrem) {
                desBrightness = context.getString(R.string.csmp_extreme_brightness);
            } else {
                Log.i(TAG, "average value more than 255.");
                // An average above the extrem threshold yields the empty string as its
                // description.
                desBrightness = STRING_EMPTY;
            }
            // When no level text was chosen, it is returned alone without the rank label.
            if (NullUtil.isNull(desBrightness)) {
                return desBrightness;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception");
        }
        // Produces "<rank label>:<level text>".
        return context.getString(R.string.csmp_light_rank) + COLON + desBrightness;
    }

    /**
     * Reports days flagged by earlier screen-on analyses under the high_brightness_times node.
     */
    public List<String> getScreenOnDisplayExceptionDay() {
        return getExceptionDay("high_brightness_times", mDateHourDisplayHighs);
    }

    /**
     * Reports days flagged by earlier WLAN signal analyses under the wifi_signal_bad node.
     */
    public List<String> getWifiSignalExceptionDate() {
        return getExceptionDay("wifi_signal_bad", mDateHourWifiSignalLows);
    }

    /**
     * Folds per-query-time flags into per-day counts, with DubaiHiViewUtils.dateForIndexByDay
     * giving each key's day. Two flagged query times on one day give that day 2. The node name and
     * the daily map go to RearrangeUtils.getExceptionData.
     */
    private List<String> getExceptionDay(String node, Map<String, Integer> durations) {
        Map<String, Integer> arrObj = new HashMap<String, Integer>(DEFAULT_SIZE);
        if (NullUtil.isNull(durations)) {
            return Collections.emptyList();
        }

        Set<Map.Entry<String, Integer>> entrySet = durations.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            String key = entry.getKey();
            String dateKey = DubaiHiViewUtils.dateForIndexByDay(key);
            arrObj.put(dateKey, arrObj.getOrDefault(dateKey, 0) + entry.getValue());
        }
        return RearrangeUtils.getExceptionData(node, arrObj);
    }

    /**
     * True only when the text is all digits, a mid brightness threshold exists and the parsed
     * value is strictly greater than it. With mid 100, "150" is high and "100" is not.
     */
    private boolean isHighBrightness(String averageVolumeDes) {
        int averageBrightness = 0;
        if (!NullUtil.isNull(averageVolumeDes) && TextUtils.isDigitsOnly(averageVolumeDes)) {

            boolean hasValue = ThresholdParse.getInstance().isHas("brightness_level", "mid");
            if (!hasValue) {
                Log.e(TAG, "brightness thresholds is not obtained from the fault tree.");
                return false;
            }
            int nodeMid = ThresholdParse.getInstance().getThreshold("brightness_level", "mid");
            try {
                // If parsing fails the value stays 0, so the comparison below treats the text as
                // not high.
                averageBrightness = Integer.parseInt(averageVolumeDes);
            } catch (NumberFormatException e) {
                Log.e(TAG, " int parse exception");
            }
            return averageBrightness > nodeMid;
        }
        return false;
    }

    /**
     * 熄屏时应用的屏幕点亮详情描述。
     *
     */
    private String analyzeDisplayScrOffDes(Context context, String queryTime, String appName) {
        // Sums the display duration of every record for appName with charge 0 whose range covers
        // queryTime.
        List<DetailedApplicationsDisplay> weekDetailAppDisplay
                = mDataFromDubai.getDetailedApplicationsDisplayWeekList();
        if (NullUtil.isNull(weekDetailAppDisplay)) {
            Log.e(TAG, "weekDetailAppDisplay is empty or null.");
            return STRING_EMPTY;
        }
        int duration = DEFAULT_VALUE;
        int screenOffDisplayTime = DEFAULT_VALUE;
        for (DetailedApplicationsDisplay detailAppDisplay : weekDetailAppDisplay) {
            String startStr = detailAppDisplay.getFormattedStartTime();
            String endStr = detailAppDisplay.getFormattedEndTime();
            String name = detailAppDisplay.getName();
            // This holds the record's duration and is summed for matching records.
            duration = detailAppDisplay.getDuration();
            int charge = detailAppDisplay.getCharge();

            if (charge == SCREEN_OFF && DateUtil.isDurationRange(queryTime, startStr, endStr) && appName.equals(name)) {
                screenOffDisplayTime += duration;
            }
        }
        // If no record matches, the label is still returned with a zero duration formatted by
        // DateUtil.getDurationDes.
        return context.getString(R.string.csmp_screen_off_duration)
                + COLON + DateUtil.getDurationDes(screenOffDisplayTime);
    }

    /**
     * 平均音量描述
     *
     */
    public String analysisAudioDes(Context context, String queryTime, boolean screenOn) {
        List<RawForwardAudioVolume> weekRawForwardAudioVolumes = mDataFromDubai.getRawForwardAudioVolumeWeekList();
        // Context is checked here because it is needed for the label, which is the only place it
        // is used.
        if (NullUtil.isNull(context) || NullUtil.isNull(weekRawForwardAudioVolumes)) {
            Log.e(TAG, "context or weekRawForwardAudioVolumes is empty or null.");
            return STRING_EMPTY;
        }

        // Maps each volume level to the total record length spent at it. MathUtils.getAverageDes
        // turns this map into the average volume text.
        SparseIntArray rawAudios = new SparseIntArray(DEFAULT_SIZE);
        for (RawForwardAudioVolume forwardVolume : weekRawForwardAudioVolumes) {
            if (!isFilter(screenOn, forwardVolume)) {
                continue;
            }

            // Both ends are parsed with the same pattern, and the length is their difference. The
            // long-based isDurationRange overload is used for the range check.
            long startTime = DateUtil.dateStr2Lng(forwardVolume.getFormattedStartTime(),
                    "yyyy-MM-dd HH:mm:ss");
            long endTime = DateUtil.dateStr2Lng(forwardVolume.getFormattedEndTime(),
                    "yyyy-MM-dd HH:mm:ss");
            long value = endTime - startTime;
            int key = forwardVolume.getVolume();
            // Records with a non-positive volume or length are skipped through isParamValid.
            if (DateUtil.isDurationRange(queryTime, startTime, endTime) && isParamValid(value, key)) {
                // The running total is narrowed to int because SparseIntArray stores int values.
                rawAudios.put(key, (int) (rawAudios.get(key, DEFAULT_VALUE) + value));
            }
        }
        String averageAudioDuration = MathUtils.getAverageDes(rawAudios);

        // An empty average yields an empty result rather than a bare label.
        if (!NullUtil.isNull(averageAudioDuration)) {
            return context.getString(R.string.csmp_average_volume)
                    + COLON + MathUtils.getAverageDes(rawAudios);
        }
        return STRING_EMPTY;
    }

    /**
     * Returns true for records to keep: non-null, charge 0, state 1, and a screen field matching
     * the requested state. The caller skips a record when this is false.
     */
    private boolean isFilter(boolean screenOn, RawForwardAudioVolume forwardVolume) {
        if (NullUtil.isNull(forwardVolume)) {
            return false;
        }

        int charge = forwardVolume.getCharge();
        int state = forwardVolume.getState();
        return charge == SCREEN_OFF
                && state == SCREEN_ON
                && (screenOn ? SCREEN_ON : SCREEN_OFF) == forwardVolume.getScreen();
    }

    /**
     * 相机使用时长
     *
     */
    public String analysisCameraDes(Context context, String queryTime, String appName, int cameraId,
                                    boolean isScreenOn) {
        List<DetailedApplicationsCamera> weekDetailAppCameras = mDataFromDubai.getDetailedAppsCameraWeekList();
        if (NullUtil.isNull(weekDetailAppCameras)) {
            Log.e(TAG, "weekDetailedAppCameras is empty or null.");
            return STRING_EMPTY;
        }
        int screenCameraAppUsedTime = DEFAULT_VALUE;
        for (DetailedApplicationsCamera weeAppCamera : weekDetailAppCameras) {
            if (NullUtil.isNull(weeAppCamera)) {
                continue;
            }

            int charge = weeAppCamera.getCharge();
            int cameraType = weeAppCamera.getCameraId();

            long start = DateUtil.dateStr2Lng(weeAppCamera.getFormattedStartTime(),
                    "yyyy-MM-dd HH:mm:ss");
            long end = DateUtil.dateStr2Lng(weeAppCamera.getFormattedEndTime(), "yyyy-MM-dd HH:mm:ss");
            if (charge == SCREEN_OFF
                    && cameraType == cameraId
                    && DateUtil.isDurationRange(queryTime, start, end)
                    && appName.equals(weeAppCamera.getName())) {
                long screenOnCameraUsedTime = weeAppCamera.getScreenOnDuration();
                long screenOffCameraUsedTime = weeAppCamera.getScreenOffDuration();
                // The variable is reused to hold whichever duration the requested screen state
                // selects.
                screenOnCameraUsedTime = isScreenOn ? screenOnCameraUsedTime : screenOffCameraUsedTime;
                // The sum is kept as an int, so each long duration is narrowed when added.
                screenCameraAppUsedTime = (int) (screenCameraAppUsedTime + screenOnCameraUsedTime);
            }
        }

        return context.getString(R.string.csmp_camera_duration)
                + COLON + DateUtil.getDurationDes(screenCameraAppUsedTime);
    }

    /**
     * 校验参数合理性
     *
     */
    private boolean isParamValid(long value, int key) {
        // Volume key and record length must both be strictly positive; a zero-length or
        // zero-volume record is not counted.
        return key > DEFAULT_VALUE && value > DEFAULT_LONG_VALUE;
    }
}
