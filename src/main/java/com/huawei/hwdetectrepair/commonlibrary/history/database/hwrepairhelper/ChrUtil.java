package com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Chr database util class
 *
 */
public class ChrUtil {
    /**
     * Returned when no start time can be found. Callers put it into SQL as a time bound.
     */
    public static final String INVALID_DATE = "0";

    private static final String YEAR_FORMAT = "yyyy/";

    private ChrUtil() {
    }

    /**
     * to modify time format from yyyyMMdd to MM/dd
     *
     * @param time time string
     * @return string time,if fail to change format will return original time string
     */
    public static String format(String time) {
        String outTime = DateUtil.formatDate(time, "yyyyMMdd", "yyyy/MM/dd");
        // Remove the year part and return the MM/dd part
        if (!NullUtil.isNull(outTime) && outTime.length() >= 5) {
            // Drops the "yyyy/" part: "20200315" becomes "2020/03/15" and then "03/15". If
            // formatting fails, the input is returned unchanged.
            return outTime.substring(5);
        }
        return time;
    }

    /**
     * Start time
     *
     * @param dbUtil     database util
     * @param sql        sql string
     * @param days       days
     * @param dateFormat date format string
     * @return string date time
     */
    public static String getStartTimeStamp(DbUtil dbUtil, String sql, int days, String dateFormat) {
        if (dbUtil == null) {
            return INVALID_DATE;
        }
        String startTimeStamp;
        // Latest time stamp read by the sql
        String latestTimeStamp = dbUtil.getString(sql, null);
        // Start of the day that lies days back. It is used when the computed time is null, and as
        // the upper limit for the start.
        String tmpTime = DateUtil.getDaysAgoStart(days, "yyyyMMddHHmmss");
        if (!NullUtil.isNull(latestTimeStamp)) {
            startTimeStamp = DateUtil.getDateBefore(days, latestTimeStamp, dateFormat);

            // only accurate to the hour, also need to determine the few days ago
            // after the timestamp, if there are no data, take a few days ago start time
            if ("yyyyMMddHH".equals(dateFormat)) {
                // Widens to yyyyMMddHHmmss so it can be compared with tmpTime in one format.
                startTimeStamp = DateUtil.formatDate(startTimeStamp, "yyyyMMddHH", "yyyyMMddHHmmss");
            }
            startTimeStamp = NullUtil.isNull(startTimeStamp) ? tmpTime : startTimeStamp;
            // keep the earlier of the two times
            startTimeStamp = DateUtil.isAfter(startTimeStamp, tmpTime, "yyyyMMddHHmmss") ? tmpTime : startTimeStamp;
            return NullUtil.isNull(startTimeStamp) ? INVALID_DATE : startTimeStamp;
        } else {
            // With no latest time stamp, "0" is returned and not the days-ago start.
            return INVALID_DATE;
        }
    }
}
