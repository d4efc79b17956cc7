/*
 * Counts, for each day of the week, the abnormal CPU records from ObtainChartDataFromDubai. The
 * constructor loads the list and passes each record to storeWeekCpuAbnormalState. That method
 * increments the day's counter when both duration and usage rate fall in the abnormal range.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalCpu;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the daily CPU abnormal records in the week
 *
 */
public class DubaiCpuRearrange {
    private static final int DEFAULT_VALUE = 0;

    private static final int CONVERTED_SECONDS_VALUE = 60000;

    private static final int DURATION_THRESHOLD = 60;

    private static final int USAGE_RATE_THRESHOLD = 5;

    private static final String TAG = "DubaiCpuRearrange";

    /**
     * Day key to count of abnormal records; days with none have no entry rather than a zero.
     */
    private Map<String, Integer> mWeekCpuAbnormals = new HashMap<>(16);

    private DubaiCpuRearrange(Context context) {
        List<DebugAbnormalCpu> debugAbnormalCpuWeekList = ObtainChartDataFromDubai.getInstance(context)
                .getDebugAbnormalCpuWeekList();
        handleCpuAbnomalFromDatabase(debugAbnormalCpuWeekList);
    }

    public static DubaiCpuRearrange getInstance(Context context) {
        // Each call builds a new instance and recomputes from the data source.
        return new DubaiCpuRearrange(context);
    }

    private void handleCpuAbnomalFromDatabase(List<DebugAbnormalCpu> debugAbnormalCpuWeekList) {
        if (NullUtil.isNull(debugAbnormalCpuWeekList)) {
            return;
        }
        for (DebugAbnormalCpu cpuInfo : debugAbnormalCpuWeekList) {
            storeWeekCpuAbnormalState(cpuInfo);
        }
    }

    private void storeWeekCpuAbnormalState(DebugAbnormalCpu cpuInfo) {
        if (NullUtil.isNull(cpuInfo)) {
            return;
        }
        try {
            String startDateString = cpuInfo.getFormattedStratTime();
            String endDateString = cpuInfo.getFormattedEndTime();

            // A record is counted on the day it started, even if its end falls on a later day.
            String date = DubaiHiViewUtils.dateForIndexByDay(startDateString);

            long startTime = DateUtil.dateStr2Lng(startDateString, "yyyy-MM-dd HH:mm:ss");
            long endTime = DateUtil.dateStr2Lng(endDateString, "yyyy-MM-dd HH:mm:ss");

            // Integer division by 60000, whose quotient the check below compares with 60; times
            // 2,700,000 apart give 45 and are counted, while a gap under 60000 gives 0 and is not.
            long duration = (endTime - startTime) / CONVERTED_SECONDS_VALUE;
            // The usage threshold is strict: a rate of 5 is not counted, 6 is.
            int usageRate = cpuInfo.getUsageRate();
            // if duration longer than 0 and less than 1hour (abnormal)
            if (duration > DEFAULT_VALUE && duration <= DURATION_THRESHOLD) {
                // if usage rate higher than 5% (abnormal)
                if (usageRate > USAGE_RATE_THRESHOLD) {
                    int count = mWeekCpuAbnormals.getOrDefault(date, DEFAULT_VALUE);
                    count++;
                    mWeekCpuAbnormals.put(date, count);
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            // Only this exception is caught; the record is skipped with counts unchanged, while
            // any other exception leaves the constructor.
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    public Map<String, Integer> getWeekCpuAbnormals() {
        return mWeekCpuAbnormals;
    }
}
