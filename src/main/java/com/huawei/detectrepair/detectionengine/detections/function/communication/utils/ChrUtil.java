/*
 * Static helpers for the CHR repair database: they find and open the database file and turn a
 * timestamp stored there into the start of a lookback window. Each getStartTimeStamp variant reads
 * a timestamp through the database, steps back daysNum days, and (for the string variants) passes
 * the result to getStartTimeString. That method fills a missing result and clamps it so it is
 * never earlier than 60 days before now. When there is no database or no stored timestamp, callers
 * get "0" or 0L.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;

/**
 * ChrUtil tool class for open CHR db and get data from this db.
 */
public class ChrUtil {

    public static final String TABLE_CALL = "Call";
    public static final String TABLE_PROTOCOL_TIME = "ProtocolTime";
    /**
     * Day counts that callers pass in as lookback windows; TWO_MONTHS_TO_CHECK is also the clamp
     * limit in getStartTimeString.
     */
    public static final int MONITOR_DAYS = 7;
    public static final int DAYS_TO_CHECK = 15;
    public static final int TWO_MONTHS_TO_CHECK = 60;
    private static final String TAG = "ChrUtil";
    /**
     * Only the length (5) of this pattern is used, as the prefix to cut off a "yyyy/MM/dd" date.
     */
    private static final String DATE_FORMATE_STR = "yyyy/";
    private static final String DATABASE_PATH = "/log/chr/";
    private static final String DATABASE_PATH_EMUI8 = "/log/Database/";
    private static final String DBPATH_HISI = "/log/log/Database/";
    private static final String DATABASE_NAME = "HwRepairHelper.db";
    private static final String TIME_STAMP_ZERO_STR = "0";
    private static final long TIME_STAMP_ZERO_LONG = 0L;

    private ChrUtil() {
    }

    /**
     * Formate date pattern.
     * 20180102 -> 01/02
     *
     * @param preFormatStr the date
     * @return the formatted String for display
     */
    public static String format(String preFormatStr) {
        // Example: "20180102" becomes "2018/01/02", and substring(5) gives "01/02". If formatting
        // fails or gives a shorter string, the input is returned unchanged.
        String result = DateUtil.formatTime(
                preFormatStr, "yyyyMMdd", "yyyy/MM/dd");
        if (NullUtil.isNull(result) || result.length() < DATE_FORMATE_STR.length()) {
            return preFormatStr;
        }
        return result.substring(DATE_FORMATE_STR.length());
    }

    /**
     * Get start timestamp, like 20180410120057.
     *
     * @param db db
     * @param recordTableName recordTableName
     * @param daysNum the day nums.
     * @return start time
     */
    public static String getStartTimeStamp(
            DbUtil db, String recordTableName, int daysNum) {
        // Uses the full second-precision pattern for stepping back and for the returned value.
        return getStartTimeStamp(db, recordTableName, daysNum, "yyyyMMddHHmmss");
    }

    /**
     *  Get start timestamp, like 20180410120057.
     *
     * @param db db
     * @param recordTableName recordTableName
     * @return start time
     * @param daysNum daysNum
     * @param formatPattern formatPattern
     */
    public static String getStartTimeStamp(
        DbUtil db, String recordTableName, int daysNum, String formatPattern) {
        if (db == null) {
            Log.d(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }

        String startTimeStamp = null;
        // The query has no arguments; a null or empty result means there is nothing to anchor the
        // window on, and "0" is returned.
        startTimeStamp = db.getString(recordTableName, null);
        if (NullUtil.isNull(startTimeStamp)) {
            Log.d(TAG, "[getStartTimeStamp] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }
        // Steps daysNum days back from the stored timestamp; the result is then normalized and
        // clamped.
        String dateGet = DateUtil.getDateBefore(
                daysNum, startTimeStamp, formatPattern);
        return getStartTimeString(daysNum, formatPattern, dateGet);
    }

    /**
     * Get start timestamp, like 20180410120057.
     *
     * @param db db
     * @param recordTableName  recordTableName
     * @param dateStr dateStr
     * @param daysNum the day nums.
     * @param formatPattern formatPattern
     * @return start time
     */
    public static String getStartTimeStamp(
            DbUtil db, String recordTableName, String dateStr, int daysNum, String formatPattern) {
        if (db == null) {
            Log.w(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }

        String startTimeStamp = null;
        // The query argument is the given "yyyy-MM-dd" date rewritten as "yyyyMMddHHmmss".
        startTimeStamp = db.getString(recordTableName, new String[]{
            DateUtil.formatDate(dateStr, "yyyy-MM-dd", "yyyyMMddHHmmss")});
        if (NullUtil.isNull(startTimeStamp)) {
            Log.w(TAG, "[getStartTimeStamp with Date] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }
        String dateGet  = DateUtil.getDateBefore(
                daysNum, startTimeStamp, formatPattern);
        return getStartTimeString(daysNum, formatPattern, dateGet);
    }

    /**
     * Get start timestamp, like 20180410120057.
     *
     * @param db db
     * @param recordTableName  recordTableName
     * @param dateStr dateStr
     * @param daysNum the day nums.
     * @param formatPattern formatPattern
     * @return start time
     */
    public static long getStartTimeStampWithSecond(
            DbUtil db, String recordTableName, String dateStr, int daysNum, String formatPattern) {
        if (db == null) {
            Log.w(TAG, "db is null");
            return TIME_STAMP_ZERO_LONG;
        }

        String startTimeStamp = null;
        // Converts the date to epoch seconds (milliseconds / 1000) to use as the query argument;
        // the stored result is also read as seconds.
        long longRecordTable = DateUtil.dateStr2Lng(
                DateUtil.formatDate(dateStr,
                        "yyyy-MM-dd", "yyyyMMddHHmmss"),
                "yyyyMMddHHmmss") / 1000L;
        startTimeStamp = db.getString(recordTableName, new String[]{String.valueOf(longRecordTable)});
        if (NullUtil.isNull(startTimeStamp)) {
            return TIME_STAMP_ZERO_LONG;
        }
        String dateGet = null;
        try {
            // Seconds are multiplied by 1000 to get milliseconds, turned into a string, and moved
            // back daysNum days. The result goes back to seconds in the return below.
            dateGet = DateUtil.getDateBefore(
                    daysNum,
                    DateUtil.dateLng2Str(Long.parseLong(startTimeStamp) * 1000L,
                            "yyyyMMddHHmmss"), formatPattern);
        } catch (NumberFormatException ex) {
            Log.e(TAG, "long parse exception");
        }
        return DateUtil.dateStr2Lng(dateGet, "yyyyMMddHHmmss") / 1000L;
    }

    /**
     * Expands an hour-precision date to seconds, e.g. "2018041012" becomes "20180410120000". A
     * null date falls back to the start of the day daysNum days ago. Any date earlier than 60 days
     * before now is replaced by that bound, so the window never reaches further back than two
     * months.
     */
    private static String getStartTimeString(int daysNum, String formatPattern, String dateGet) {
        String dateString = dateGet;
        if ("yyyyMMddHH".equals(formatPattern)) {
            dateString = DateUtil.formatTime(dateGet, "yyyyMMddHH", "yyyyMMddHHmmss");
        }
        if (NullUtil.isNull(dateString)) {
            dateString = DateUtil.getDaysAgoStart(daysNum, "yyyyMMddHHmmss");
        }
        String twoMonthAgoString = DateUtil.getDateBefore(TWO_MONTHS_TO_CHECK,
                DateUtil.getCurrentDateString("yyyyMMddHHmmss"), "yyyyMMddHHmmss");
        if (DateUtil.isAfter(twoMonthAgoString, dateString, "yyyyMMddHHmmss")) {
            dateString = twoMonthAgoString;
        }
        if (NullUtil.isNull(dateString)) {
            return TIME_STAMP_ZERO_STR;
        } else {
            return dateString;
        }
    }

    /**
     * Get start from current time.
     *
     * @param db db
     * @param recordTableName  RecordTable Name
     * @param daysNum the day nums.
     * @param formatPattern formatPattern
     * @return start time
     */
    public static String getStartFromCurrent(
            DbUtil db, String recordTableName, int daysNum, String formatPattern) {
        if (db == null) {
            Log.d(TAG, "db is null");
            return TIME_STAMP_ZERO_STR;
        }

        String startTimeStamp = null;
        startTimeStamp = db.getString(recordTableName, null);
        if (NullUtil.isNull(startTimeStamp)) {
            Log.d(TAG, "[getStartFromCurrent] no TimeStamp received.");
            return TIME_STAMP_ZERO_STR;
        }
        // Passes no date, so once a stored timestamp exists the start is always the
        // daysNum-days-ago fallback, clamped to 60 days.
        return getStartTimeString(daysNum, formatPattern, null);
    }

    /**
     * Open CHR DataBase.
     *
     * @return db
     */
    public static DbUtil openHwRepairHelperDb() {
        // Probes three locations in a fixed order and uses the first that exists and is readable;
        // if none does, it returns null.
        String hwRepairHelperDbPath = DBPATH_HISI + DATABASE_NAME;
        if (!isFileExists(hwRepairHelperDbPath)) {
            hwRepairHelperDbPath = DATABASE_PATH_EMUI8 + DATABASE_NAME;
            Log.i(TAG, DBPATH_HISI + DATABASE_NAME + " not exist!");
        }

        if (!isFileExists(hwRepairHelperDbPath)) {
            Log.i(TAG, hwRepairHelperDbPath + " not exist!");
            hwRepairHelperDbPath = DATABASE_PATH + DATABASE_NAME;
        }
        if (!isFileExists(hwRepairHelperDbPath)) {
            Log.i(TAG, hwRepairHelperDbPath + " not exist!");
            return null;
        }

        DbUtil chrDatabase = new DbUtil(hwRepairHelperDbPath);
        // Returns null rather than a database that failed to open, so callers only need to check
        // for null.
        if (!chrDatabase.isOpenDb()) {
            return null;
        }
        return chrDatabase;
    }

    /**
     * isFileExists
     *
     * @param path path
     * @return boolean
     */
    public static boolean isFileExists(String path) {
        File file = new File(path);
        // Requires both existence and read permission; an existing file that cannot be read counts
        // as missing.
        if (file.exists() && file.canRead()) {
            return true;
        }
        Log.i(TAG, "File of isFileExists() exists: " + file.exists() + ", file can read: " + file.canRead());
        return false;
    }
}
