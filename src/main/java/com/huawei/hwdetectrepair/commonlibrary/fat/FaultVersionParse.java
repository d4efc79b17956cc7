/*
 * Looks up, once per process, the id of the newest row in the log database's event_version table
 * whose version name matches the device's system version. The lookup runs in the private
 * constructor of the lazily built, synchronized singleton, and its result lives in static fields.
 * getFaultVersion therefore returns 0 until getInstance has been called and a non-zero id was
 * found.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

public class FaultVersionParse {
    private static final String TAG = "FaultVersionParse";

    private static final String DB_PATH = "/data/log/log.db";

    /**
     * Rows come newest first, so the first row with a non-zero _ID is the highest id stored for
     * this system version.
     */
    private static final String SQL_VERSION = "select * from event_version"
            + " where VERSION_NAME = ? ORDER BY _ID DESC";

    private static FaultVersionParse sFaultVersionParse;

    /**
     * Stays 0 until a query finds a non-zero _ID; getFaultVersion reads it without building the
     * singleton.
     */
    private static int sLogDbVersion;

    private static final String ID_COLUMN = "_ID";

    /**
     * Cleared when the query returns no cursor or no _ID column, which makes any later query
     * attempt return at once.
     */
    private static boolean sIsHasVersionTable = true;

    private FaultVersionParse() {
        queryVersion();
    }

    /**
     * Get the instance of faultVersionParse.
     *
     * @return FaultVersionParse
     */
    public static synchronized FaultVersionParse getInstance() {
        if (sFaultVersionParse == null) {
            sFaultVersionParse = new FaultVersionParse();
        }
        return sFaultVersionParse;
    }

    /**
     * Obtain fault database version.
     *
     * @return int
     */
    public static int getFaultVersion() {
        return sLogDbVersion;
    }

    private void queryVersion() {
        // Skips the database once a version is known or the table has been judged missing.
        if (sLogDbVersion != 0 || !sIsHasVersionTable) {
            return;
        }
        DbUtil dbHelper = new DbUtil(DB_PATH);
        if (!dbHelper.isOpenDb()) {
            Log.e(TAG, "database path was not exist, open database failed.");
            return;
        }
        Cursor cursor = null;
        try {
            // The system version is trimmed so surrounding whitespace does not defeat the equality
            // match.
            cursor = dbHelper.query(SQL_VERSION, new String[] {DeviceInfo.getSystemVersionEx().trim()});
            if (cursor == null) {
                sIsHasVersionTable = false;
                Log.e(TAG, "version cursor is null");
                return;
            }
            int index = cursor.getColumnIndex(ID_COLUMN);
            if (index < 0) {
                Log.e(TAG, "can't find");
                sIsHasVersionTable = false;
                return;
            }
            // Zero ids are passed over; if every row is zero, or there are no rows, the version
            // stays 0.
            while (cursor.moveToNext()) {
                sLogDbVersion = cursor.getInt(index);
                if (sLogDbVersion != 0) {
                    sIsHasVersionTable = true;
                    break;
                }
            }
        } catch (SQLException ex) {
            Log.e(TAG, "queryVersion error!");
        } finally {
            // Cursor and database are closed on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDb();
        }
    }
}
