/*
 * Counts short, high-load CPU abnormality records from a week of history data per day, and keeps
 * the days whose count exceeds a configured limit. The constructor does all the work: it reads
 * duration and load thresholds from ThresholdParse, tallies matching records into
 * mWeekCpuAbnormals through handleCpuAbnormalFromDatabase and storeWeekCpuAbnormalState, then
 * filters that tally into mExceptionCountMap with the cpu_load_times threshold. Any early return
 * leaves the maps filled so far unchanged, so callers may get empty maps.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalCpu;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dubai data cpu analysis class
 *
 */
public class DubaiCpuRearrange {
    private static final String TAG = "DubaiCpuRearrange";
    private static final int DEFAULT_VALUE = 0;
    /**
     * Despite the name, this is milliseconds per minute (60000), used to turn a millisecond
     * difference into whole minutes.
     */
    private static final int CONVERTED_SECONDS_VALUE = 60 * 1000;

    /**
     * Keys are day strings from dateForIndexByDay; values count the qualifying records that
     * started on that day.
     */
    private Map<String, Integer> mWeekCpuAbnormals = new HashMap<>(16);
    /**
     * Holds only the entries of mWeekCpuAbnormals whose count is strictly above the cpu_load_times
     * threshold.
     */
    private Map<String, Integer> mExceptionCountMap = new HashMap<>(16);

    public DubaiCpuRearrange(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.i(TAG, "dataFromDubai is null.");
            return;
        }
        ThresholdParse thresholdsParser = ThresholdParse.getInstance();
        String cpuLoadNode = "cpu_background_load";
        // Both duration and load must exist, otherwise nothing is tallied and both maps stay
        // empty.
        if (!thresholdsParser.isHasAll(cpuLoadNode, new String[] {"duration", "load"})) {
            Log.e(TAG, "thresholds is not obtained from the fault tree.");
            return;
        }
        int durationThreshold = thresholdsParser.getThreshold(cpuLoadNode, "duration");
        int loadThreshold = thresholdsParser.getThreshold(cpuLoadNode, "load");
        List<DebugAbnormalCpu> debugAbnormalCpuWeekList = dataFromDubai.getDebugAbnormalCpuWeekList();
        handleCpuAbnormalFromDatabase(debugAbnormalCpuWeekList, durationThreshold, loadThreshold);

        String cpuLoadCountNode = "service_suggestion";
        if (!thresholdsParser.isHas(cpuLoadCountNode, "cpu_load_times")) {
            Log.e(TAG, "cpu_load_times is not obtained from the fault tree.");
            return;
        }
        // This must run after the tally above, because handleCpuExceptionCount only filters what
        // mWeekCpuAbnormals already holds.
        int exceptionCount = ThresholdParse.getInstance().getThreshold(cpuLoadCountNode, "cpu_load_times");
        handleCpuExceptionCount(exceptionCount);
    }

    private void handleCpuExceptionCount(int exceptionCount) {
        for (Map.Entry<String, Integer> cpuEntry : mWeekCpuAbnormals.entrySet()) {
            String abnormalDateTime = cpuEntry.getKey();
            int weekAbnormals = cpuEntry.getValue();
            // The comparison is strict: with a threshold of 3, a day with 3 records is left out
            // and a day with 4 is kept.
            if (weekAbnormals > exceptionCount) {
                mExceptionCountMap.put(abnormalDateTime, weekAbnormals);
            }
        }
    }

    private void handleCpuAbnormalFromDatabase(List<DebugAbnormalCpu> debugAbnormalCpuWeekList, int durationThreshold,
        int loadThreshold) {
        Log.i(TAG, "handleCpuAbnormalFromDatabase");
        if (NullUtil.isNull(debugAbnormalCpuWeekList)) {
            Log.e(TAG, "debugAbnormalCpuWeekList is null or empty.");
            return;
        }
        for (DebugAbnormalCpu debugAbnormalCpu : debugAbnormalCpuWeekList) {
            storeWeekCpuAbnormalState(debugAbnormalCpu, durationThreshold, loadThreshold);
        }
    }

    private void storeWeekCpuAbnormalState(DebugAbnormalCpu debugAbnormalCpu, int durationThreshold,
        int loadThreshold) {
        if (NullUtil.isNull(debugAbnormalCpu)) {
            return;
        }
        try {
            String startTime = debugAbnormalCpu.getFormattedStratTime();
            String endTime = debugAbnormalCpu.getFormattedEndTime();
            String dateDayTime = DubaiHiViewUtils.dateForIndexByDay(startTime);
            long startTimeLng = DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss");
            long endTimeLng = DateUtil.dateStr2Lng(endTime, "yyyy-MM-dd HH:mm:ss");
            // Integer division truncates: a record from 10:00:00 to 10:02:59 spans 179000 ms,
            // giving 2 minutes, and anything under a minute gives 0.
            long durationTimeMinute = (endTimeLng - startTimeLng) / CONVERTED_SECONDS_VALUE;
            int usageRateValue = debugAbnormalCpu.getUsageRate();
            // With a duration threshold of 5 and a load threshold of 50, a 3-minute record at 60
            // counts, while a 0-minute, 6-minute or exactly-50 record does not.
            if (durationTimeMinute > 0 && durationTimeMinute <= durationThreshold && usageRateValue > loadThreshold) {
                int weekCpuAbnormalValue = mWeekCpuAbnormals.getOrDefault(dateDayTime, DEFAULT_VALUE);
                weekCpuAbnormalValue += 1;
                mWeekCpuAbnormals.put(dateDayTime, weekCpuAbnormalValue);
            }
        } catch (IndexOutOfBoundsException exception) {
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    /**
     * weekCpuAbnormals
     *
     * @return weekCpuAbnormals map
     */
    public Map<String, Integer> getWeekCpuAbnormals() {
        // Returns the internal map itself, so changes made by the caller show up in this object.
        return mWeekCpuAbnormals;
    }

    /**
     * Obtaining a Symptom Set
     *
     * @return symptom set in about one week
     */
    public Map<String, Integer> getWeekCpuAbnormalExceptions() {
        // Also the live internal map, filled only when cpu_load_times was found.
        return mExceptionCountMap;
    }
}
