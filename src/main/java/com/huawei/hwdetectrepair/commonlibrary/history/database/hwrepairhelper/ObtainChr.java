package com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to obtain CHR from Hw Helper database to deal with BSD problem
 *
 */
public class ObtainChr {
    /**
     * Database path
     */
    private static final String DATABASE_PATH_EMUI8 = "/log/Database/";
    /**
     * Tried first. The EMUI8 path is the fallback when no database file is found here.
     */
    private static final String DATABASE_PATH = "/log/chr/";

    /**
     * Database name
     */
    private static final String DATABASE_NAME = "HwRepairHelper.db";

    /**
     * Table name queried
     * BSD and Call two tables should exist
     */
    private static final String TABLE_BSD = "BSD";
    private static final String TABLE_CALL = "Call";

    // Current date column name
    private static final String TIMESTAMP_FIELD_NAME = "TimeStamp";

    // Initial capacity of bsd container
    private static final int BSD_CONTAINER_INITIAL_CAPACITY = 10;

    /**
     * Count the calls in a time range, grouped by time stamp prefix and call mode
     */
    private static final String QUERY_CALL = "select substr(" + TIMESTAMP_FIELD_NAME + ",0,11)"
            + " as " + TIMESTAMP_FIELD_NAME + ",CallMode,count(*) as Count from " + TABLE_CALL
            + " where CallDuration > 0 and " + TIMESTAMP_FIELD_NAME + " > %s and "
            + TIMESTAMP_FIELD_NAME + " < %s group by substr(" + TIMESTAMP_FIELD_NAME + ",0,11)"
            + ",CallMode";

    /**
     * Count the BSD records in a time range, grouped by time stamp prefix and error code
     */
    private static final String QUERY_BSD = "select substr(" + TIMESTAMP_FIELD_NAME + ",0,9)"
            + " as " + TIMESTAMP_FIELD_NAME + ",ErrorCode,count(*) as Count from " + TABLE_BSD
            + " where " + TIMESTAMP_FIELD_NAME + " > %s and " + TIMESTAMP_FIELD_NAME
            + " < %s group by substr(" + TIMESTAMP_FIELD_NAME + ",0,9)" + ",ErrorCode order by"
            + " " + TIMESTAMP_FIELD_NAME + " desc;";

    /**
     * Maximum query days
     */
    private static final int QUERY_DAYS = 60;

    /**
     * Invalid time value
     */
    private static final String INVALID_DATE = "0";

    /**
     * Log tag
     */
    private static final String TAG = "ObtainChr";

    private static volatile ObtainChr sObtainChr;

    /**
     * Private DbUtil, opened when ObtainChr is constructed
     */
    private DbUtil mChrDb = null;

    /**
     * true means chr database was opened and can be accessed
     */
    private boolean mIsChrDbAccessible = false;

    /**
     * Whether BSD & Call Table exist
     * true means support BSD
     */
    private boolean mIsSupportBsd = false;

    /**
     * Store all BsdEventRecord , default capacity is BSD_CONTAINER_INITIAL_CAPACITY
     */
    private List<BsdEventRecord> mBsdList = new ArrayList<>(BSD_CONTAINER_INITIAL_CAPACITY);

    /**
     * Store all CallTableRecord , default capacity is BSD_CONTAINER_INITIAL_CAPACITY
     */
    private List<CallTableRecord> mCallList = new ArrayList<>(BSD_CONTAINER_INITIAL_CAPACITY);

    /**
     * One 10-character TimeStamp prefix per matching row, not grouped: every call drop, plus every
     * listed call type with CallDuration > -1. The single ? is bound to the lower time bound.
     */
    private static final String QUERY_DMA_AND_MIC_AUDIO_7_DATA =
            "select substr(TimeStamp,0,11) as TimeStamp from CALL"
                    + " WHERE TimeStamp > ?"
                    + " and ((CallType in "
                    + " ('IMS_CALLDROP','CS_CALLDROP'))"
                    + "or (CallType in ('CS_MT_CALL'," + "'CS_MO_CALL','IMS_MT_CALL','IMS_MO_CALL')"
                    + " and CallDuration>-1))";

    /**
     * private constructor, init work
     */
    private ObtainChr() {
        // Opened once per process. The accessible flag is not checked again later.
        mIsChrDbAccessible = isOpenHwRepairHelperDb();
    }

    public List<BsdEventRecord> getBsdList() {
        return mBsdList;
    }

    public List<CallTableRecord> getCallList() {
        return mCallList;
    }

    public static ObtainChr getInstance() {
        if (sObtainChr == null) {
            synchronized (ObtainChr.class) {
                if (sObtainChr == null) {
                    sObtainChr = new ObtainChr();
                }
            }
        }
        return sObtainChr;
    }

    /**
     * Open the Chr database
     *
     * @return true: open the database successfully
     */
    private boolean isOpenHwRepairHelperDb() {
        String dbFullPath = DATABASE_PATH + DATABASE_NAME;
        // Prefers /log/chr/ and falls back to /log/Database/. Returns false if neither file
        // exists.
        if (!(new File(dbFullPath).exists())) {

            // chr/HwRepairHelper.db not exist then /Database/HwRepairHelper.db
            dbFullPath = DATABASE_PATH_EMUI8 + DATABASE_NAME;
        }
        if (!(new File(dbFullPath).exists())) {
            Log.e(TAG, "dbFullPath of openHwRepairHelperDb() not exist!");
            return false;
        }
        mChrDb = new DbUtil(dbFullPath);
        return mChrDb.isOpenDb();
    }

    /**
     * Get the query start time stamp string
     *
     * @param dbUtil     Abstract class for database operation
     * @param preSql     SQL statement that reads the latest time stamp
     * @param days       The number of days that need to be counted
     * @param timeFormat timestamp format,
     *                   contains the accuracy of the hour and the accuracy of the minute
     * @return start time string, timestamp format is yyyyMMddHHmmss
     */
    public static String getStartTimeStamp(DbUtil dbUtil, String preSql, int days, String timeFormat) {
        // Unlike ChrUtil.getStartTimeStamp, this clamps the start to no earlier than QUERY_DAYS
        // before now. dbUtil must not be null.
        String tStartTimeStamp;
        // Latest time stamp read by the sql
        String latestTimeStamp = dbUtil.getString(preSql, null);
        if (NullUtil.isNull(latestTimeStamp)) {
            Log.e(TAG, "[getStartTimeStamp] no TimeStamp received.");
            return INVALID_DATE;
        }
        tStartTimeStamp = DateUtil.getDateBefore(days, latestTimeStamp, timeFormat);

        // only accurate to the hour, also need to determine the few days ago
        // after the timestamp, if there are no data, take a few days ago start time
        if ("yyyyMMddHH".equals(timeFormat)) {
            tStartTimeStamp = DateUtil.formatDate(tStartTimeStamp, "yyyyMMddHH", "yyyyMMddHHmmss");
        }
        // Falls back to the start of the day that lies days back when the computed time cannot be
        // formatted.
        tStartTimeStamp = (NullUtil.isNull(tStartTimeStamp))
                ? DateUtil.getDaysAgoStart(days, "yyyyMMddHHmmss")
                : tStartTimeStamp;

        // check whether query days  more than 60
        String latestMoreTimeStamp = DateUtil.getDateBefore(QUERY_DAYS, DateUtil.getCurrentDateString(
                "yyyyMMddHHmmss"), "yyyyMMddHHmmss");
        // Keeps the later of the two, so the start is never more than QUERY_DAYS back.
        tStartTimeStamp = DateUtil.isAfter(latestMoreTimeStamp, tStartTimeStamp, "yyyyMMddHHmmss")
                ? latestMoreTimeStamp : tStartTimeStamp;

        return NullUtil.isNull(tStartTimeStamp) ? INVALID_DATE : tStartTimeStamp;
    }

    /**
     * Read the grouped records of the table "Call" and of the table "BSD"
     * from the start time stamp up to now.
     * Close the database if the table "Call" does not exist.
     */
    public void obtainBsdEvent(int days) {
        if (!mIsChrDbAccessible) {
            return;
        }

        // whether the table(BSD & Call) exists; the support flag then stays false. The database is
        // closed only when the Call table, which obtainRecentlyDayCallNum also reads, is missing.
        if (!mChrDb.isExistsTable(TABLE_CALL)) {
            mChrDb.closeDb();
            mIsChrDbAccessible = false;
            return;
        }
        if (!mChrDb.isExistsTable(TABLE_BSD)) {
            return;
        }

        // Set before the queries, so the flag is true even when a query fails or returns nothing.
        mIsSupportBsd = true;
        mCallList.clear();
        mBsdList.clear();
        Cursor calldataSet = null;
        Cursor bsdCursor = null;
        try {
            // Both bounds go into the SQL unquoted and are exclusive.
            String tStartTimeStamp = ChrUtil.getStartTimeStamp(mChrDb,
                    "select TimeStamp from Call order by TimeStamp Desc", days - 1, "yyyyMMddHH");
            String tEndTimeStamp = DateUtil.getCurrentDateString("yyyyMMddHHmmss");
            // Groups by the first 10 characters of TimeStamp. SQLite substr starting at position 0
            // returns one character fewer than the length given.
            calldataSet = mChrDb.query(String.format(QUERY_CALL, tStartTimeStamp, tEndTimeStamp,
                    Locale.ENGLISH));
            if (calldataSet == null) {
                return;
            }
            // Rows are appended to lists held by the singleton. They are emptied at the start of
            // each call.
            while (calldataSet.moveToNext()) {
                mCallList.add(new CallTableRecord(calldataSet));
            }

            // BSD rows are grouped by the first 8 characters of TimeStamp, for the same substr
            // reason as the call query.
            bsdCursor = mChrDb.query(String.format(QUERY_BSD, tStartTimeStamp, tEndTimeStamp,
                    Locale.ENGLISH));
            if (bsdCursor == null) {
                return;
            }
            while (bsdCursor.moveToNext()) {
                mBsdList.add(new BsdEventRecord(bsdCursor));
            }
        } catch (SQLException e) {
            Log.e(TAG, "obtainBsdEvent : sql error");
        } catch (IllegalStateException e) {
            Log.e(TAG, "obtainBsdEvent : IllegalState error");
        } finally {
            // Both cursors are closed here, including on the early returns above.
            if (calldataSet != null) {
                calldataSet.close();
            }
            if (bsdCursor != null) {
                bsdCursor.close();
            }
        }
    }

    public boolean isSupportBsd() {
        return mIsSupportBsd;
    }

    /**
     * Get the time stamps of the calls and call drops since the start of the given number of days ago
     *
     * @param days The number of days that need to be counted
     * @return The time stamps of the matching calls
     */
    public List<String> obtainRecentlyDayCallNum(int days) {
        List<String> dmaList = new ArrayList<>(BSD_CONTAINER_INITIAL_CAPACITY);
        if (!mIsChrDbAccessible) {
            return dmaList;
        }

        // Without a "Call" table there is nothing to read
        if (!mChrDb.isExistsTable(TABLE_CALL)) {
            // Closes the database when the Call table is missing.
            mChrDb.closeDb();
            return dmaList;
        }

        Cursor callCursor = null;
        // Lower time bound: the start of the day that lies days back, in yyyyMMddHH.
        String queryEndDate = DateUtil.getDaysAgoStart(days, "yyyyMMddHH");
        try {
            callCursor = mChrDb.query(QUERY_DMA_AND_MIC_AUDIO_7_DATA, new String[]{queryEndDate});

            if (callCursor == null) {
                return dmaList;
            }
            while (callCursor.moveToNext()) {
                // May hold several entries for one hour, one for each matching call.
                dmaList.add(callCursor.getString(callCursor.getColumnIndex(TIMESTAMP_FIELD_NAME)));
            }
        } catch (SQLException e) {
            Log.e(TAG, "obtainEveryDayCallNum : SQLException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "obtainEveryDayCallNum : IllegalStateException");
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
        return dmaList;
    }
}
