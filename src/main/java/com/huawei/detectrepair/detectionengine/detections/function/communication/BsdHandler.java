/*
 * Loads rows of the BSD table into BsdRecord objects. Each getInstance call builds a new handler
 * that opens its own DbUtil. One of the two handleCallRecords overloads then runs a single query
 * whose rows come back newest TimeStamp first and are appended in that order. Both overloads
 * return the handler, so getRecords can be chained after them. queryBsd closes the database once
 * the table check has passed, whether or not any rows were read.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

public class BsdHandler {
    // BSD数据使用的表
    private static final String TABLE_BSD = "BSD";

    // BSD表读出时间戳的语句
    private static final String SQL_SELECT_TIME_STAMP = "select TimeStamp from " + TABLE_BSD
            + " order by TimeStamp Desc";

    // BSD表读出全部数据的语句
    private static final String SQL_SELECT_ALL = "select * from " + TABLE_BSD
            + " where TimeStamp >= ? order by TimeStamp Desc";

    // BSD表按一定时间范围读出数据的语句
    private static final String SQL_SELECT_ALL_WITH_DATE = "select * from " + TABLE_BSD
            + " where TimeStamp >= ? and TimeStamp < ? order by TimeStamp Desc";

    // 集合初始容量
    private static final int INITIAL_LIST_VALUE = 16;

    // BSD表记录集合
    private List<BsdRecord> mBsdRecords = new ArrayList<>(INITIAL_LIST_VALUE);

    /**
     * Null when ChrUtil cannot open the database; queryBsd then logs and leaves the record list
     * empty.
     */
    private DbUtil mDbUtil;

    private static final String TAG = "BsdHandler";

    private BsdHandler() {
        mDbUtil = ChrUtil.openHwRepairHelperDb();
    }

    /**
     * getInstance
     *
     * @return BsdHandler
     */
    public static BsdHandler getInstance() {
        // Not a singleton: every call returns a fresh handler with its own database handle and an
        // empty record list.
        return new BsdHandler();
    }

    /**
     * handleCallRecords
     *
     * @param recordsDuration int
     * @return BsdHandler
     */
    public BsdHandler handleCallRecords(int recordsDuration) {
        // ChrUtil derives the inclusive lower bound from the descending TimeStamp query and
        // recordsDuration, formatted with yyyyMMddHHmmss; it is the only parameter SQL_SELECT_ALL
        // takes.
        String maxAgeTimeStamp = ChrUtil.getStartTimeStamp(mDbUtil, SQL_SELECT_TIME_STAMP, recordsDuration,
                "yyyyMMddHHmmss");
        String[] sqlParams = new String[1];
        sqlParams[0] = maxAgeTimeStamp;
        queryBsd(SQL_SELECT_ALL, sqlParams);
        return this;
    }

    /**
     * handleCallRecords
     *
     * @param nowDate         String
     * @param recordsDuration int
     * @return BsdHandler
     */
    public BsdHandler handleCallRecords(String nowDate, int recordsDuration) {
        // nowDate arrives as yyyy-MM-dd; converted to yyyyMMddHHmmss it becomes the exclusive
        // upper bound of the query.
        String nowTimeStamp = DateUtil.dateStrToPattern(nowDate, "yyyy-MM-dd",
                "yyyyMMddHHmmss");
        // The start day is recordsDuration days before nowDate as computed by
        // DateUtil.getDateBefore; it is converted to the same pattern and used as the inclusive
        // lower bound.
        String bSDMaxAgeTimeStamp = DateUtil.getDateBefore(recordsDuration, nowDate, "yyyy-MM-dd");
        String bSDCurrentTimeStamp = DateUtil.dateStrToPattern(bSDMaxAgeTimeStamp, "yyyy-MM-dd",
                "yyyyMMddHHmmss");

        String[] sqlParams = new String[2];
        sqlParams[0] = bSDCurrentTimeStamp;
        sqlParams[1] = nowTimeStamp;
        queryBsd(SQL_SELECT_ALL_WITH_DATE, sqlParams);
        return this;
    }

    private void queryBsd(String sql, String[] sqlParams) {
        // Each early return leaves mBsdRecords as it was, so the caller sees an empty list rather
        // than an error.
        if (mDbUtil == null) {
            Log.e(TAG, "mDbUtil not available");
            return;
        }
        if (!mDbUtil.isExistsTable(TABLE_BSD)) {
            Log.e(TAG, "table " + TABLE_BSD + " not exists");
            mDbUtil.closeDb();
            return;
        }
        Cursor cursor = mDbUtil.query(sql, sqlParams);
        if (cursor == null) {
            Log.e(TAG, "table " + TABLE_BSD + " is block");
            mDbUtil.closeDb();
            return;
        }
        // A row whose reading throws is logged and skipped; the loop goes on with the next row, so
        // one bad row does not lose the rest.
        while (cursor.moveToNext()) {
            try {
                mBsdRecords.add(new BsdRecord(cursor));
            } catch (SQLException | IllegalStateException exception) {
                Log.e(TAG, "cursor error! ");
            }
        }
        // Cursor and database are closed only on this path; the earlier returns close the database
        // or return before anything is opened.
        cursor.close();
        mDbUtil.closeDb();
    }

    /**
     * getRecords
     *
     * @return List<BsdRecord>
     */
    public List<BsdRecord> getRecords() {
        // Returns the handler's own list, not a copy.
        return mBsdRecords;
    }
}
