/*
 * Builds a per-day estimate of battery life for the week from two record lists that
 * ObtainChartDataFromDubai supplies. The constructor does all the work, in order. It keeps each
 * day's largest valid full capacity and averages those days. It sums four hourly discharge values
 * per day. It then divides an adjusted capacity by each day's average drain per hour. Results are
 * kept as formatted strings keyed by day and read through getWeekBatteryLifes.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyMiscData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.MathUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculates the daily battery life in the week
 *
 */
public class DubaiBatteryLifeRearrange {
    private static final int DEFAULT_VALUE = 0;

    private static final long DEFAULT_LONG_VALUE = 0;

    /**
     * Only 80% of the full capacity is counted as usable when estimating life; see the formula in
     * makeWeeklyChartForBatteryLife.
     */
    private static final float BATTERY_CAPACITY_CRRECTION = 0.8f;

    private static final String TAG = "DubaiBatteryLifeRearrange";

    /**
     * The four discharge maps are filled together by storeWeekBatteryInfo, so they always hold the
     * same day keys; values are running sums of hourly records.
     */
    private Map<String, Long> mWeekDisChargeScrOnGasGaugeDurs = new HashMap<>(16);

    private Map<String, Long> mWeekDisChargeScrOffGasGaugeDurs = new HashMap<>(16);

    private Map<String, Long> mWeekDischargeScrOffDurs = new HashMap<>(16);

    private Map<String, Long> mWeekDischargeScrOnDurs = new HashMap<>(16);

    /**
     * Largest valid full capacity per day, keyed by the same day string as the discharge maps.
     */
    private Map<String, Integer> mWeekBatteryCapacity = new HashMap<>(16);

    /**
     * Final output from day key to formatted battery life; days that were skipped or had a zero
     * total have no entry.
     */
    private Map<String, String> mWeekBatteryLifes = new HashMap<>(16);

    /**
     * Integer mean of the per-day capacities, used for days that have discharge data but no
     * capacity record.
     */
    private int mAvagerBatteryCapacity;

    private DubaiBatteryLifeRearrange(Context context) {
        Log.e(TAG, "DubaiBatteryLifeRearrange");
        // All computation happens here, so the object is already filled when getInstance returns
        // it.
        handleBatteryInfoFromDatabase(ObtainChartDataFromDubai.getInstance(context));
    }

    public static DubaiBatteryLifeRearrange getInstance(Context context) {
        // Not a singleton: every call reloads the data and recomputes from scratch.
        return new DubaiBatteryLifeRearrange(context);
    }

    private void handleBatteryInfoFromDatabase(ObtainChartDataFromDubai dataFromDubai) {
        if (NullUtil.isNull(dataFromDubai)) {
            Log.e(TAG, "dataFromDubai is null!");
            return;
        }

        List<DailyMiscData> dailyMiscDataWeekList = dataFromDubai.getDialyMiscDataWeekList();
        if (NullUtil.isNull(dailyMiscDataWeekList)) {
            Log.e(TAG, "dailyMiscDataWeekList is empty or is null!");
            return;
        }
        for (DailyMiscData dailyInfo : dailyMiscDataWeekList) {
            if (NullUtil.isNull(dailyInfo)) {
                continue;
            }
            // Days whose capacity fails the validity check are dropped here, so they never enter
            // the average.
            if (!BatteryCheck.isValidBatteryValue(dailyInfo.getBatteryFullCapacityValue())) {
                continue;
            }
            storeWeekBatteryCapacity(dailyInfo);
        }

        // Calculate Avager Battery Capacity
        mAvagerBatteryCapacity = getBatteryCapacityAvager();

        // The average is computed before this point because makeWeeklyChartForBatteryLife falls
        // back to it; if the hourly list is missing, the method returns and the result map stays
        // empty.
        List<HourlyComponentBattery> hourlyComponentBatterysInWeek = dataFromDubai
                .getHourlyComponentBatteryInWeek();

        if (NullUtil.isNull(hourlyComponentBatterysInWeek)) {
            Log.e(TAG, "hourlyComponentBatterysInWeek is empty or is null!");
            return;
        }
        for (HourlyComponentBattery hourlyBatteryinfo : hourlyComponentBatterysInWeek) {
            if (NullUtil.isNull(hourlyBatteryinfo)) {
                continue;
            }
            storeWeekBatteryInfo(hourlyBatteryinfo);
        }
        // Runs only after every hourly record has been summed, since each day's ratio needs
        // complete totals.
        makeWeeklyChartForBatteryLife();
    }

    /**
     * fetch average battery capacity in the week (0 if there is none)
     */
    private int getBatteryCapacityAvager() {
        if (NullUtil.isNull(mWeekBatteryCapacity)) {
            return DEFAULT_VALUE;
        }
        // Integer division truncates: capacities 4000 and 4101 give 8101 / 2 = 4050.
        int capacityCount = 0;
        for (String date : mWeekBatteryCapacity.keySet()) {
            capacityCount += mWeekBatteryCapacity.get(date);
        }
        return capacityCount / mWeekBatteryCapacity.size();
    }

    /**
     * store the largest battery full capacity of each day in the week
     */
    private void storeWeekBatteryCapacity(DailyMiscData dailyMiscDataInfo) {
        // Records from the same day collapse onto one key, so only the day's maximum survives;
        // readings 3900 then 4000 keep 4000.
        String date = DubaiHiViewUtils.dateForIndexByDay(dailyMiscDataInfo.getFormattedTimeStamp());
        int capacity = dailyMiscDataInfo.getBatteryFullCapacityValue();
        if (mWeekBatteryCapacity.containsKey(date)) {
            int capacityCached = mWeekBatteryCapacity.get(date);
            if (capacity < capacityCached) {
                capacity = capacityCached;
            }
        }
        mWeekBatteryCapacity.put(date, capacity);
    }

    /**
     * divide data by day in the week
     */
    private void storeWeekBatteryInfo(HourlyComponentBattery hourlyComponentBatteryInfo) {
        String date = DubaiHiViewUtils.dateForIndexByDay(
                hourlyComponentBatteryInfo.getFormattedTimestamp());
        addTotalDateParams(date, hourlyComponentBatteryInfo.getDischargeScreenOnGasGauege(),
                mWeekDisChargeScrOnGasGaugeDurs);

        addTotalDateParams(date, hourlyComponentBatteryInfo.getDischargeScreenOffGasGauege(),
                mWeekDisChargeScrOffGasGaugeDurs);

        addTotalDateParams(date, hourlyComponentBatteryInfo.getDischargeScreenOffDuration(),
                mWeekDischargeScrOffDurs);

        addTotalDateParams(date, hourlyComponentBatteryInfo.getDischargeScreenOnDuration(),
                mWeekDischargeScrOnDurs);
    }

    /**
     * Adds one hourly value to the day's running total, starting from 0 for a new day; 120 then 30
     * on the same day leaves 150.
     */
    private void addTotalDateParams(String date, long initiaDateParams,
            Map<String, Long> totalDateParams) {
        long dateParams = totalDateParams.getOrDefault(date, DEFAULT_LONG_VALUE);
        dateParams += initiaDateParams;
        totalDateParams.put(date, dateParams);
    }

    /**
     * Calculate battery life in each day in the week
     */
    private void makeWeeklyChartForBatteryLife() {
        if (NullUtil.isNull(mWeekDischargeScrOffDurs)) {
            return;
        }
        // Only days that have hourly records are visited; a day with a capacity record but no
        // hourly data gets no result.
        for (String date : mWeekDischargeScrOffDurs.keySet()) {
            int mBatteryFullCapacity;
            // The day's own capacity is preferred and the weekly average is the fallback; either
            // one must still pass the validity check below.
            if (mWeekBatteryCapacity.containsKey(date)) {
                mBatteryFullCapacity = mWeekBatteryCapacity.get(date);
            } else {
                mBatteryFullCapacity = mAvagerBatteryCapacity;
            }
            if (!BatteryCheck.isValidBatteryValue(mBatteryFullCapacity)) {
                Log.e(TAG, "battery capacity is invalid!");
                continue;
            }
            // Sum of the screen-on and screen-off gas-gauge totals for the day, compared below
            // with total discharge hours.
            float disChargeScrGasGaugeTotalHour =
                    mWeekDisChargeScrOnGasGaugeDurs.getOrDefault(date, DEFAULT_LONG_VALUE)
                            + mWeekDisChargeScrOffGasGaugeDurs.getOrDefault(date,
                            DEFAULT_LONG_VALUE);
            // to hour
            long disChargeScrOnTime = mWeekDischargeScrOnDurs.getOrDefault(date,
                    DEFAULT_LONG_VALUE);
            long disChargeScrOffTime = mWeekDischargeScrOffDurs.getOrDefault(date,
                    DEFAULT_LONG_VALUE);
            // Screen-on and screen-off durations are converted separately and then added, giving
            // the day's total discharge hours.
            float dischargeScrTotalHour = DateUtil.convertToHour(disChargeScrOnTime)
                    + DateUtil.convertToHour(disChargeScrOffTime);

            // Either total being zero would make the drain rate zero or undefined, so such days
            // are logged and left out of the result.
            if (MathUtils.isEqualsZero(disChargeScrGasGaugeTotalHour)
                    || MathUtils.isEqualsZero(dischargeScrTotalHour)) {
                Log.i(TAG, "disChargeScrGasGaugeTotalHour is 0 or dischargeScrTotalHour is 0");
            } else {
                // Gauge total divided by hours is the average drain per hour, and life is 80% of
                // capacity over that rate; capacity 4000 with a gauge total of 400 over 10 hours
                // gives 4000 × 0.8 / 40 = 80.
                float batteryLife = mBatteryFullCapacity * BATTERY_CAPACITY_CRRECTION / (
                        disChargeScrGasGaugeTotalHour / dischargeScrTotalHour);
                String formattedBatteryLife = MathUtils.getFormatFloatValue(batteryLife);
                mWeekBatteryLifes.put(date, formattedBatteryLife);
            }
        }
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter this object's results.
     */
    public Map<String, String> getWeekBatteryLifes() {
        return mWeekBatteryLifes;
    }
}
