/*
 * Reads every row of the listed tables from one SQLite database and hands each kept row to a
 * Callback, all inside the constructor. When the path contains dubai.db, the about_table_clean
 * table is read first to learn which column holds each table's row time. Rows whose time is not
 * after the start of the current day are then skipped as duplicates. The clean-column map links
 * that first pass to the later tables, so the order of tables matters.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get the data in the Dubai database and dedo the duplicate data processing
 */
public class ObtainDbTable {
    private static final String TAG = "ObtainDbTable";
    private static final String CURRENT_DAY_DUBAI_DB = "dubai.db";
    private static final long DEFAULT_LONG_VALUE = 0;
    private static final String STRING_EMPTY = "";

    private static final String TIME_STAMP = "timestamp";
    private static final String END_TIME = "end_time";
    private static final String RESUME = "resume";
    private static final String ABOUT_TABLE_CLEAN = "about_table_clean";
    private static final String COLUMN_TABLE_NAME = "table_name";
    private static final String COLUMN_CLEAN_COLUMN = "clean_column";
    /**
     * Maps a table name to the column checked for duplicates. It is filled by dealAboutTableClean
     * while about_table_clean is read and consulted by isDuplicateData for every later table.
     */
    private Map<String, String> mCleanColumnMaps = new HashMap<>(16);

    /**
     * Construction method
     *
     * @param dbPath    Database full path
     * @param tableList Table name list
     * @param callback  The return method is called after traversing each line of data
     */
    public ObtainDbTable(String dbPath, List<String> tableList, Callback callback) {
        // A null path or list opens nothing and never calls the callback.
        if (NullUtil.isNull(dbPath) || NullUtil.isNull(tableList)) {
            return;
        }
        DbUtil dbUtil = new DbUtil(dbPath);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "db is not open!");
            return;
        }

        if (dbPath.contains(CURRENT_DAY_DUBAI_DB)) {
            Log.d(TAG, "tableNames add about_table_clean when db is dubai.db!");
            // Inserting at index 0 makes about_table_clean the first table queried, so the map is
            // complete before any other table is filtered. The caller's list must support add and
            // remove.
            tableList.add(0, ABOUT_TABLE_CLEAN);
        }

        // Computed once, so every table compares against the same bound. A result of 0 turns
        // duplicate filtering off in isDuplicateData.
        long currentDayStartTime = DateUtil.getDailyStartTime(DEFAULT_LONG_VALUE);
        for (String tableName : tableList) {
            queryDb(dbPath, tableName, currentDayStartTime, callback, dbUtil);
        }

        if (dbPath.contains(CURRENT_DAY_DUBAI_DB)) {
            Log.d(TAG, "tableNames remove about_table_clean when db is dubai.db!");
            // Removes the first occurrence, which is the entry added above, so the caller's list
            // ends as it started.
            tableList.remove(ABOUT_TABLE_CLEAN);
        }

        dbUtil.closeDb();
    }

    /**
     * Skips tables that do not exist and walks the cursor row by row. The cursor is closed in
     * finally even when a SQLiteException stops the walk midway, and rows already delivered stay
     * delivered.
     */
    private void queryDb(String dbPath, String tableName, long currentDayStartTime,
                         Callback callback, DbUtil dbUtil) {
        if (!dbUtil.isExistsTable(tableName)) {
            Log.e(TAG, tableName + " is not exist!");
            return;
        }

        Cursor cursor = null;
        try {
            cursor = dbUtil.queryCursor(tableName);
            if (NullUtil.isNull(cursor)) {
                return;
            }

            int i = 0;
            while (cursor.moveToNext()) {
                // Rows of about_table_clean only feed the map and never reach the callback.
                if (ABOUT_TABLE_CLEAN.equals(tableName)) {
                    dealAboutTableClean(cursor);
                    continue;
                }

                // Filtering applies only to dubai.db paths; other databases pass every row
                // through.
                if (dbPath.contains(CURRENT_DAY_DUBAI_DB)
                        && isDuplicateData(currentDayStartTime, tableName, cursor)) {
                    i++;
                    continue;
                }

                if (!NullUtil.isNull(callback)) {
                    // The callback sees the cursor on the current row. The cursor is closed once
                    // the loop ends, so the callback must not keep it.
                    callback.onTraversal(tableName, cursor);
                }
            }
            Log.d(TAG, "tableName : " + tableName + ", removeCount : " + i);
        } catch (SQLiteException e) {
            Log.e(TAG, "query db fail");
        } finally {
            closeDb(cursor);
        }
    }

    private void dealAboutTableClean(Cursor cursor) {
        String tabName = DubaiUtil
                .getStringSafely(cursor, COLUMN_TABLE_NAME, STRING_EMPTY);
        String cleanColumn = DubaiUtil
                .getStringSafely(cursor, COLUMN_CLEAN_COLUMN, STRING_EMPTY);
        // Rows lacking either value are ignored, and a later row for the same table replaces an
        // earlier one.
        if (NullUtil.isNull(tabName) || NullUtil.isNull(cleanColumn)) {
            return;
        }
        mCleanColumnMaps.put(tabName, cleanColumn);
    }

    /**
     * The data in the current day's Dubai database
     * had duplication
     * Judge whether the data is duplicate
     *
     * @param currentDayStartTime The start time of the current day
     * @return true: duplicate data, false: no repeat data
     */
    private boolean isDuplicateData(long currentDayStartTime, String tableName, Cursor cursor) {
        if (currentDayStartTime == DEFAULT_LONG_VALUE) {
            Log.d(TAG, "The current day time is obtained error!");
            return false;
        }

        String cleanColumn = mCleanColumnMaps.getOrDefault(tableName, 
            STRING_EMPTY);
        // When no usable clean column is recorded for the table, the timestamp, end_time and
        // resume columns decide instead.
        if (NullUtil.isNull(cleanColumn)) {
            return isRepeatByUseDefaultColumn(cursor, currentDayStartTime);
        }

        long timeValue = DubaiUtil.getLongSafely(cursor, cleanColumn,
                DEFAULT_LONG_VALUE);
        // A value of 0 in the clean column keeps the row without trying the default columns. With
        // a start of 1000, values 900 and 1000 are dropped and 1001 is kept.
        if (timeValue != DEFAULT_LONG_VALUE && timeValue <= currentDayStartTime) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first nonzero value among timestamp, end_time and resume and flags the row when it
     * is at or before startTime. With startTime 1000, timestamp 0 and end_time 950, the row is a
     * duplicate; if all three are 0, the row is kept.
     */
    private boolean isRepeatByUseDefaultColumn(Cursor cursor, long startTime) {
        long timeStamp = DubaiUtil
                .getLongSafely(cursor, TIME_STAMP, DEFAULT_LONG_VALUE);
        if (timeStamp != DEFAULT_LONG_VALUE) {
            return timeStamp <= startTime;
        }

        long endTime = DubaiUtil
                .getLongSafely(cursor, END_TIME, DEFAULT_LONG_VALUE);
        if (endTime != DEFAULT_LONG_VALUE) {
            return endTime <= startTime;
        }

        long resume = DubaiUtil
                .getLongSafely(cursor, RESUME, DEFAULT_LONG_VALUE);
        return resume != DEFAULT_LONG_VALUE && resume <= startTime;
    }

    private void closeDb(Cursor cursor) {
        if (!NullUtil.isNull(cursor)) {
            cursor.close();
        }
    }

    /**
     * Traverse data callback
     */
    public interface Callback {
        /**
         * After traversing the data, the method is called
         *
         * @param tableName Table name
         * @param cursor    Data container
         */
        void onTraversal(String tableName, Cursor cursor);
    }
}
