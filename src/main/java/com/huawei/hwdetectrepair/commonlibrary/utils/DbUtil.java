/*
 * Wraps read-only access to one SQLite file whose path is given at construction. Callers first
 * call isOpenDb, which sets the shared handle that every query method reads; until it succeeds
 * those methods return null, and getString hands a null handle to DatabaseUtils. Query failures
 * are logged and turned into null, false or an empty string instead of being thrown. Returned
 * cursors belong to the caller, and the static closeDb helper closes any Closeable without
 * throwing.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class DbUtil {
    /**
     * Path of the database file; it is checked for existence before opening.
     */
    private String mDbFullPath;
    private static final String LOG_TAG = "DbUtil";

    private static final String LOGIC_AND = "&";
    private static final String LOGIC_OR = "|";

    private static final String EMPTY_STRING = "";

    /**
     * Assigned only by isOpenDb, so it stays null until an open succeeds.
     */
    private SQLiteDatabase mDb = null;

    public DbUtil(String mDbFullPath) {
        this.mDbFullPath = mDbFullPath;
    }

    /**
     * open db
     *
     * @return true: open db success
     */
    public boolean isOpenDb() {
        File file = new File(mDbFullPath);
        // A missing file is reported as false without attempting to open it.
        if (!file.exists()) {
            Log.d(LOG_TAG, " can't find mDbFullPath in openDb.");
            return false;
        }

        try {
            // Opened read-only, so statements run through this handle can only read.
            mDb = SQLiteDatabase.openDatabase(mDbFullPath, null, SQLiteDatabase.OPEN_READONLY);
            return true;
        } catch (SQLiteException exception) {
            Log.e(LOG_TAG, "mDbFullPath of openDb() open fail.");
            return false;
        }
    }

    /**
     * close db
     */
    public void closeDb() {
        // Expects isOpenDb to have returned true, since mDb is only assigned there.
        mDb.close();
    }

    /**
     * close db
     *
     * @param closeable closeable
     */
    public static void closeDb(Closeable closeable) {
        // A null argument is ignored, and an IOException from close is logged rather than thrown.
        if (!NullUtil.isNull(closeable)) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "close closeable fail");
            }
        }
    }

    /**
     * query data
     *
     * @param query query
     * @return Cursor
     */
    public Cursor query(String query) {
        Cursor cursor = null;
        if (mDb != null) {
            try {
                // SQL errors are logged and leave the cursor null, so callers must null-check the
                // result and close any cursor they get.
                cursor = mDb.rawQuery(query, null);
            } catch (SQLiteException exception) {
                Log.d(LOG_TAG, "occur sqlite error.");
            }
        }

        return cursor;
    }

    /**
     * query data
     *
     * @param query query
     * @param params param
     * @return Cursor
     */
    public Cursor query(final String query, final String[] params) {
        if (mDb != null) {
            try {
                // Compiling the statement here means malformed SQL throws a SQLiteException, which
                // the catch below turns into a null result.
                avoidInjectedStatement(params, query);
                return mDb.rawQuery(query, params);
            } catch (SQLiteException exception) {
                Log.d(LOG_TAG, "occur sqlite error.");
            }
        }

        return null;
    }

    /**
     * Whether there is a specified table in the database
     *
     * @param tableName tableName
     * @return true: table exists
     */
    public boolean isExistsTable(String tableName) {
        Cursor cursor = null;
        boolean isExixts = false;
        try {
            // sqlite_master also lists indexes, views and triggers, so an index named "log" makes
            // isExistsTable("log") return true.
            cursor = query("select * from sqlite_master where name = ?", new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExixts = true;
                }
            }
        } catch (SQLiteException exception) {
            Log.e(LOG_TAG, "query db fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExixts;
    }


    /**
     * glance query
     *
     * @param query query
     * @param params param
     * @return String
     */
    public String getString(final String query, String[] params) {
        String dataString;
        try {
            // stringForQuery returns the first column of the first row; with no rows it throws
            // SQLiteDoneException, a SQLException, so an empty result also yields "".
            dataString = DatabaseUtils.stringForQuery(mDb, query, params);
            return dataString;
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "[getString] obtain data error!");
            return EMPTY_STRING;
        }
    }

    /**
     * query cursor
     *
     * @param tableName table Name
     */
    public Cursor queryCursor(String tableName) {
        if (NullUtil.isNull(mDb)) {
            return null;
        }
        Cursor cursor = null;

        try {
            // The null arguments select every column and every row with no filter or ordering.
            cursor = mDb.query(tableName, null, null, null, null, null, null);
        } catch (SQLException exception) {
            Log.e(LOG_TAG, tableName + "query fail.");
        }
        return cursor;
    }


    /**
     * Method: avoidInjectedStatement -> Bind parameters to avoid sql injection
     *
     * @param params SqlParams
     * @param sql Sql Statement
     */
    private void avoidInjectedStatement(final String[] params, final String sql) {
        if (TextUtils.isEmpty(sql) || params == null || mDb == null) {
            Log.e(LOG_TAG, "statementBindValue error");
            return;
        }

        SQLiteStatement statement = mDb.compileStatement(sql);
        // Statement placeholders are 1-based, so params[0] is bound to index 1.
        for (int i = 0; i < params.length; i++) {
            statement.bindString(i + 1, params[i]);
        }
    }

}
