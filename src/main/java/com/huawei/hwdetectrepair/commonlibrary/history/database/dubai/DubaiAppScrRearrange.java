/*
 * Reads the week's component battery records once, at construction, and fills three nested maps
 * keyed by day and then hour: screen-on gauge, screen-off gauge, and their sum. Each record with
 * charge 0 has its start time adjusted by DateUtil.dateAddHour and is then bucketed under the day
 * and hour strings from DubaiHiViewUtils. Negative gauges add 0 to their bucket. The getters
 * return these maps themselves, and getInstance builds a fresh object each time, so every call
 * reads the data again.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sums the screen-on, screen-off and total gas gauge of the week by day and hour.
 */
public class DubaiAppScrRearrange {
    private static final String TAG = "DubaiAppScrRearrange";
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_VALUE = 0;

    /**
     * Outer key is the day string; inner key is the hour with leading zeros removed by parseInt,
     * so "07" and "7" share a bucket. ConcurrentHashMap rejects null keys, so the day string must
     * not be null.
     */
    private Map<String, Map<String, Integer>> mWeekScreenOnGasGauge = new ConcurrentHashMap<>(16);
    private Map<String, Map<String, Integer>> mWeekScreenOffGasGauge = new ConcurrentHashMap<>(16);
    private Map<String, Map<String, Integer>> mWeekScreenTotalGasGauge = new ConcurrentHashMap<>(16);

    /**
     * All aggregation happens here; an instance is never refreshed afterwards.
     */
    private DubaiAppScrRearrange(Context context) {
        ObtainChartDataFromDubai dubai = ObtainChartDataFromDubai.getInstance(context);
        handleScrOnAndOffConsumption(dubai);
    }

    private void handleScrOnAndOffConsumption(ObtainChartDataFromDubai dubai) {
        if (NullUtil.isNull(dubai)) {
            return;
        }

        List<DetailedComponentBattery> componentBatteries = dubai.getDetailedComponentBatteryWeekList();
        if (NullUtil.isNull(componentBatteries)) {
            return;
        }

        for (DetailedComponentBattery detailedBattery : componentBatteries) {
            storeWeekScrOnAndOffConsumptionState(detailedBattery);
        }
    }

    private void storeWeekScrOnAndOffConsumptionState(DetailedComponentBattery detailedBattery) {
        if (NullUtil.isNull(detailedBattery)) {
            Log.e(TAG, "detailedBattery is null!");
            return;
        }

        try {
            // Records whose charge is nonzero add nothing to any of the three maps.
            if (detailedBattery.getCharge() != 0) {
                return;
            }

            String formattedStartTime = detailedBattery.getFormattedStartTime();
            // Bucketing uses this adjusted time, not the raw start time.
            formattedStartTime = DateUtil.dateAddHour(formattedStartTime, "yyyy-MM-dd HH:mm:ss");
            int screenOnGasGauge = detailedBattery.getScrOnGasGauge();
            int screenOffGasGauge = detailedBattery.getScrOffGasGauge();
            // The total is computed before clamping: on 5 and off -2 give a total of 3, while the
            // on bucket gains 5 and the off bucket gains 0.
            int totalGasGauge = screenOnGasGauge + screenOffGasGauge;
            saveGasGauge(formattedStartTime, screenOnGasGauge, mWeekScreenOnGasGauge);
            saveGasGauge(formattedStartTime, screenOffGasGauge, mWeekScreenOffGasGauge);
            saveGasGauge(formattedStartTime, totalGasGauge, mWeekScreenTotalGasGauge);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "storeWeekCpuAbnormalState IndexOutOfBoundsException");
        }
    }

    /**
     * The int parameter is the gauge value for whichever map is passed, not the screen-on field
     * that shares its name.
     */
    private void saveGasGauge(String formattedStartTime,
                              int mWeekScreenOnGasGauge, Map<String, Map<String, Integer>> weekGasGauge) {
        String dayTemp = DubaiHiViewUtils.dateForIndexByDay(formattedStartTime);
        String hour = DubaiHiViewUtils.getHour(formattedStartTime);
        String hourTemp = "";
        if (NullUtil.isNull(hour) || !TextUtils.isDigitsOnly(hour)) {
            Log.e(TAG, "hour is null or digit : " + hour);
            return;
        }

        try {
            // Parsing removes leading zeros; if it fails, hourTemp keeps its initial value and the
            // check below decides whether to stop.
            hourTemp = "" + Integer.parseInt(hour.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        if (NullUtil.isNull(hourTemp)) {
            Log.e(TAG, "hourTemp is null or empty.");
            return;
        }

        // Negative readings are clamped to 0 so they never reduce a bucket.
        int gas = mWeekScreenOnGasGauge < 0 ? 0 : mWeekScreenOnGasGauge;
        // A fresh map is made for a day not seen yet, so the put back into the outer map is what
        // stores it. If hour "7" already holds 4 and gas is 3, the bucket becomes 7.
        Map<String, Integer> dayGasGauge = weekGasGauge.getOrDefault(dayTemp, new HashMap<>(16));
        int gasGauge = dayGasGauge.getOrDefault(hourTemp, DEFAULT_VALUE);
        gas += gasGauge;
        dayGasGauge.put(hourTemp, gas);
        weekGasGauge.put(dayTemp, dayGasGauge);
    }

    public static DubaiAppScrRearrange getInstance(Context context) {
        return new DubaiAppScrRearrange(context);
    }

    /**
     * get week screen on gas gauge
     *
     * @return the week screen On gas gauge
     */
    public Map<String, Map<String, Integer>> getWeekScreenOnGasGauges() {
        return mWeekScreenOnGasGauge;
    }

    /**
     * get week screen off gas gauge
     *
     * @return the week screen Off gas gauge
     */
    public Map<String, Map<String, Integer>> getWeekScreenOffGasGauges() {
        return mWeekScreenOffGasGauge;
    }

    /**
     * get week screen sum gas gauge
     *
     * @return the week screen sum gas gauge
     */
    public Map<String, Map<String, Integer>> getWeekScreenTotalGasGauges() {
        return mWeekScreenTotalGasGauge;
    }
}
