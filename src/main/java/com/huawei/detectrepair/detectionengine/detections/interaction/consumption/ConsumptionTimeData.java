package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.time.LocalDateTime;
import java.time.Month;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the hourly and daily power consumption data.
 */
public class ConsumptionTimeData {
    private static final String TAG = "ConsumptionTimeData";
    private static final int INIT_SIZE = 10;
    private static final int HOUR_DAY = 24;
    private static final int WEEK_DAY = 7;
    private static final String FORMAT_HOUR = "HH:00";
    private static final int MINUTE = 60;
    private static final int MINUTE_MILLISECOND = 60000;
    private static final int WEEK_MINUS_DAY = 6;
    /**
     * Written only by getHourData, so getTotalDayScreenOn returns 0 until that has run.
     */
    private int mTotalDayScrOn = 0;

    /**
     * get data of every hour in a day
     *
     * @return list of data
     */
    public List<HourData> getHourData(Context context) {
        List<HourData> dataList = new ArrayList<>(INIT_SIZE);
        LocalDateTime now = LocalDateTime.now();
        int year = now.getYear();
        Month month = now.getMonth();
        int day = now.getDayOfMonth();
        int hour = now.getHour();
        // The window starts at the current hour, truncated, one day back. Example: at 14:37 on
        // 03/10 the start is 03/09 14:00 and the 24 slots end with 03/10 13:00-14:00.
        LocalDateTime start = LocalDateTime.of(year, month, day, hour, 0).minusDays(1);
        // The offset is read once for the current instant and applied to all 24 slots.
        ZoneOffset zoneOffset = OffsetDateTime.now().getOffset();

        // get database
        ConsumptionDataLoader database = ConsumptionDataLoader.getInstance(context);
        int totalScrOn = 0;

        // set the data
        for (int interval = 0; interval < HOUR_DAY; interval++) {
            LocalDateTime intervalHour = start.plusHours(interval);
            HourData hourData = new HourData();
            hourData.setTimeStamp(intervalHour);
            // Queries use the end of each slot, so the 14:00-15:00 slot looks up day and hour of
            // 15:00.
            long timeStamp = start.plusHours(interval + 1).toInstant(zoneOffset).toEpochMilli();
            // Parsing to int drops the leading zero, so "09" is queried as "9".
            int hours = Integer.parseInt(DateUtil.dateLongToStr(timeStamp, "HH"));
            long powerConsume = database.getHourTotalPower(DateUtil
                    .dateLongToStr(timeStamp, "yyyy-MM-dd"), String.valueOf(hours));
            hourData.setNum((int) powerConsume);
            hourData.setHour(DateUtil.dateLongToStr(hourData.getTimeStamp(), FORMAT_HOUR));
            hourData.setData(DateUtil.dateLongToStr(hourData.getTimeStamp(), "MM/dd"));

            // screen-on time of this hour
            int hourScrOn = database.getHourScrOn(DateUtil.dateLongToStr(
                    timeStamp, "yyyy-MM-dd HH"));
            totalScrOn += hourScrOn;
            hourData.setHourLabel(DateUtil.dateLongToStr(hourData.getTimeStamp(), FORMAT_HOUR) + "-"
                    + DateUtil.dateLongToStr(intervalHour.plusHours(1).toInstant(zoneOffset).toEpochMilli(),
                    FORMAT_HOUR));
            dataList.add(hourData);

        }

        // set total day screen on time
        mTotalDayScrOn = totalScrOn;
        return dataList;
    }

    /**
     * Get the total day screen on time
     *
     * @return The total day screen on time
     */
    public float getTotalDayScreenOn() {
        Log.i(TAG, "totalDayScrOn=" + mTotalDayScrOn);
        // The summed screen-on time is in milliseconds; dividing by 60000 gives minutes, e.g.
        // 5400000 ms gives 90.0.
        return mTotalDayScrOn / (1f * MINUTE_MILLISECOND);
    }

    /**
     * get data of every day in a week
     *
     * @return list of data
     */
    public List<HourData> getDayData(Context context) {
        List<HourData> dataList = new ArrayList<>(INIT_SIZE);
        LocalDateTime now = LocalDateTime.now();
        int year = now.getYear();
        Month month = now.getMonth();
        int day = now.getDayOfMonth();
        int hour = 0;
        // Midnight six days back, so the seven days end with today.
        LocalDateTime start = LocalDateTime.of(year, month, day, hour, 0)
                .minusDays(WEEK_MINUS_DAY);

        // get database
        ConsumptionDataLoader database = ConsumptionDataLoader.getInstance(context);

        // set the data
        for (int interval = 0; interval < WEEK_DAY; interval++) {
            HourData hourData = new HourData();
            LocalDateTime intervalHour = start.plusDays(interval);
            hourData.setTimeStamp(intervalHour);
            String timeStamp = DateUtil.dateLongToStr(hourData.getTimeStamp(), "yyyy-MM-dd");
            long powerConsume = database.getDayTotalPower(timeStamp);
            hourData.setNum((int) powerConsume);
            long totalScrOn = database.getDayScrOn(timeStamp);
            hourData.setTotalScreenOn(totalScrOn);
            hourData.setData(DateUtil.dateLongToStr(hourData.getTimeStamp(), "MM/dd"));
            // The index always equals the current size, so each entry is appended.
            dataList.add(interval, hourData);
        }
        return dataList;
    }

    /**
     * Get the minutes left over after whole hours
     *
     * @param time the time in minutes
     * @return the remaining minutes
     */
    public static int getChangeMin(float time) {
        // The cast binds before %, so the fraction is dropped first: 135.7 gives 15.
        return (int) time % MINUTE;
    }

    /**
     * Convert the time in minutes to hours
     *
     * @param time the time in minutes
     * @return time value of hour
     */
    public static float getChangeHour(float time) {
        // Keeps the fraction, e.g. 90 minutes gives 1.5, not 1.
        return time / MINUTE;
    }
}
