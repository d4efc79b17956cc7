/*
 * Keeps one lazily created instance. Its constructor finds and opens the jank SQLite database,
 * reads each table named by JankUtil.getJankTable, and filters the rows into two in-memory lists.
 * The reading happens only once, on the first getInstance call, so later database changes are
 * never seen. JankEvent rows are kept by case name and duration thresholds. JankBd rows are kept
 * only for the START_APP/TotalCount summary within thirty days of the newest row. If the database
 * cannot be opened, both lists stay empty and isJankDbAccessible returns false.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Read JankDB data and return to upper layer
 *
 */

public class ObtainJank {
    private static final String TAG = "ObtainJank";

    private static final int DAYS_AGO = 30;

    private static final String TIME_STAMP = "TimeStamp";

    private static final String STRING_NULL = "";

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final int EMUI_8 = 8;

    private static final int INIT_LIST_SIZE = 10;

    private static final String STRING_DIVISION = "/";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance, lists included, to other threads.
     */
    private static volatile ObtainJank sObtainJank = null;

    private DbUtil mJankDb = null;

    private List<JankDbRecord> mJankDbRecordList = new ArrayList<JankDbRecord>(INIT_LIST_SIZE);

    private List<JankEventRecord> mJankEventRecordList = new ArrayList<JankEventRecord>(INIT_LIST_SIZE);

    /**
     * Set once in the constructor from isOpenJankDb and never changed afterwards.
     */
    private boolean mIsJankDbAccessible = false;

    /**
     * ObtainJank
     */
    private ObtainJank() {
        obtainJankEvent();
    }

    /**
     * initialization
     *
     * @return ObtainJank
     */
    public static ObtainJank getInstance() {
        if (sObtainJank == null) {
            synchronized (ObtainJank.class) {
                // Checked a second time under the lock so that two threads racing past the first
                // check still build only one instance and read the database only once.
                if (sObtainJank == null) {
                    sObtainJank = new ObtainJank();
                }
            }
        }
        return sObtainJank;
    }

    /**
     * get db file and open request flow
     *
     * @return boolean, true --- open db success,
     * false --- db don't exist or open db fail.
     */
    private boolean isOpenJankDb() {
        String dbPath = getJankDbPath();
        if (NullUtil.isNull(dbPath)) {
            Log.e(TAG, "[isOpenJankDb] no Jank db found!");
            return false;
        }

        // Kept in a field because obtainJankEvent uses the same handle for table checks and
        // queries after this method returns.
        mJankDb = new DbUtil(dbPath);

        if (!mJankDb.isOpenDb()) {
            Log.e(TAG, "[isOpenJankDb] open jank db fail!");
            return false;
        }

        return true;
    }

    /**
     * called when class instantiation to get jankEvent
     */
    private void obtainJankEvent() {
        mIsJankDbAccessible = isOpenJankDb();
        if (!mIsJankDbAccessible) {
            return;
        }
        List<String> jankTable = JankUtil.getJankTable();
        // Declared outside the loop and stays empty until the JankBd table is reached. The cutoff
        // is computed in the same iteration as that table's rows, so it is always ready before
        // dealJankDbRecord filters them.
        String thirtyDaysAgo = "";
        for (String tableName : jankTable) {
            if (!mJankDb.isExistsTable(tableName)) {
                Log.e(TAG, tableName + " not exists~!");
                continue;
            }

            String orderColumn = "TimeStamp";
            if (CommonUtils.getEmuiVersion() >= EMUI_8) {
                orderColumn = "occurrence_time";
            }

            // Format pattern of jank green db database is "yyyyMMdd HH:mm:ss"
            if ("JankBd".equals(tableName)) {
                String lastTimeStamp = "";
                // Sorted descending, so getString yields the newest TimeStamp. The thirty-day
                // window is therefore measured back from the latest record, not from the current
                // time.
                String sqlTimeStamp = "select TimeStamp from JankBd order by TimeStamp Desc";
                lastTimeStamp = mJankDb.getString(sqlTimeStamp, null);
                thirtyDaysAgo = DateUtil.getDateBefore(DAYS_AGO, lastTimeStamp, "yyyyMMdd HH:mm:ss");
            }

            String sql = "select * from " + tableName + " order by ? Desc";
            String[] args = new String[]{orderColumn};
            Cursor cursor = mJankDb.query(sql, args);
            if (cursor == null) {
                Log.e(TAG, "[sObtainJank] read null from db.");
                // This returns from the whole method, so any tables after one with a null cursor
                // are not read.
                return;
            }

            dealJankDbRecord(thirtyDaysAgo, tableName, cursor);
        }
    }

    private void dealJankDbRecord(String thirtyDaysAgo, String tableName, Cursor cursor) {
        while (cursor.moveToNext()) {
            // The exceptions are caught per row, so one unreadable row is logged and skipped while
            // the cursor keeps advancing.
            try {
                if ("JankEvent".equals(tableName)) {
                    obtainJankEventRecord(cursor);
                } else if ("JankBd".equals(tableName)) {
                    obtainJankDbRecord(thirtyDaysAgo, cursor);
                } else {
                    Log.e(TAG, "nothing is done");
                }
            } catch (SQLException sqlException) {
                Log.e(TAG, "SQLException while deal jank database record!");
            } catch (IllegalStateException illegalStateException) {
                Log.e(TAG, "IllegalStateException while deal jank database record!");
            }
        }
        // Closed only after every row has been visited. The cursor is not reused.
        cursor.close();
    }

    private void obtainJankEventRecord(Cursor cursor) throws SQLException, IllegalStateException {
        JankEventRecord jankEventRecord = new JankEventRecord(cursor);
        String caseName = jankEventRecord.getCaseName();
        String packageName;
        if ("START_APP".equals(caseName)) {
            // Launches of 100000 ms or more are dropped before the package thresholds apply.
            if (jankEventRecord.getDuration() >= 100000) {
                return;
            }

            packageName = jankEventRecord.getPkgName();
            // A null package name falls into the stricter 5000 ms branch. For example, a 4000 ms
            // launch is kept for a com.huawei package but dropped for any other package.
            if (NullUtil.isNull(packageName)
                    || (!packageName.startsWith("com.android") && !packageName.startsWith("com.huawei"))) {
                // other packages: app start of 5000ms or more counts as slow
                if (jankEventRecord.getDuration() >= 5000) {
                    mJankEventRecordList.add(jankEventRecord);
                }
            } else {
                // com.android and com.huawei packages: app start of 3000ms or more counts as slow
                if (jankEventRecord.getDuration() >= 3000) {
                    mJankEventRecordList.add(jankEventRecord);
                }
            }
        } else if ("JANK_FRAME".equals(caseName)) {
            if (jankEventRecord.getDuration() >= 30) {
                mJankEventRecordList.add(jankEventRecord);
            }
        } else if ("GAME_LAG_RATIO".equals(caseName)) {
            // GAME_LAG_RATIO rows are kept whatever their duration. Any case name not listed here
            // is discarded.
            mJankEventRecordList.add(jankEventRecord);
        }
    }

    private void obtainJankDbRecord(String thirtyDaysAgo, Cursor cursor) throws SQLException, IllegalStateException {
        JankDbRecord jankDbRecord = new JankDbRecord(cursor);

        // Format pattern of jank green db database is "yyyyMMdd HH:mm:ss"
        String timeStamp = jankDbRecord.getTimeStamp();
        // The cutoff comes from the newest JankBd timestamp. Rows for which DateUtil.isAfter
        // returns true for this cutoff and timestamp are skipped.
        if (DateUtil.isAfter(thirtyDaysAgo, timeStamp, "yyyyMMdd HH:mm:ss")) {
            return;
        }
        // Only the START_APP row whose app name is TotalCount is kept from each qualifying
        // timestamp.
        if ("START_APP".equals(jankDbRecord.getCaseName()) && "TotalCount".equals(jankDbRecord.getAppName())) {
            mJankDbRecordList.add(jankDbRecord);
        }
    }

    /**
     * get path of jank DB
     *
     * @return path
     */
    private String getJankDbPath() {
        String dbPath = "/log/jank/JankEventDb.db";
        // On EMUI 8 or later, the parameters database directory is tried first. If the file is not
        // there, the fixed log paths below are still tried.
        if (CommonUtils.getEmuiVersion() >= EMUI_8) {
            // jank database path from EMUI 8.0 on
            String databaseDir = ParametersUtils.getDatabaseDir();
            String databaseDirPath = databaseDir + STRING_DIVISION + "JankEventDb.db";
            if (Utils.isFileExists(databaseDirPath)) {
                return databaseDirPath;
            }
        }
        // Each check replaces the path only when the current candidate is missing, so the first
        // existing file among the three locations wins. If none exists, the result is the empty
        // string.
        if (!Utils.isFileExists(dbPath)) {
            Log.e(TAG, "dbPath 1 not exists!");
            dbPath = "/log/log/jank/JankEventDb.db";
        }
        if (!Utils.isFileExists(dbPath)) {
            Log.e(TAG, "dbPath 2 not exists!");
            dbPath = "/data/log/jank/JankEventDb.db";
        }
        if (!Utils.isFileExists(dbPath)) {
            Log.e(TAG, "dbPath 3 not exists!");
            // can't find path for jank database, return empty string
            dbPath = STRING_NULL;
        }
        return dbPath;
    }

    /**
     * return list mJankDbRecordList
     *
     * @return List<JankDbRecord>
     */
    public List<JankDbRecord> getJankDbRecordList() {
        // The internal list itself is returned, not a copy, so callers share and can modify the
        // singleton's data.
        return mJankDbRecordList;
    }

    /**
     * return list mJankEventRecordList
     *
     * @return List<JankEventRecord>
     */
    public List<JankEventRecord> getJankEventRecordList() {
        return mJankEventRecordList;
    }

    /**
     * false when no database file was found or it failed to open. In that case both record lists
     * are empty.
     */
    public boolean isJankDbAccessible() {
        return mIsJankDbAccessible;
    }
}
