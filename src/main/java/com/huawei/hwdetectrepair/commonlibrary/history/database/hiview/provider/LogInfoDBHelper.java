/*
 * SQLiteOpenHelper for log_collect_service.db at version 21, holding one table, package_log_info.
 * The framework calls onCreate on first open, which builds the table with CREATE TABLE IF NOT
 * EXISTS. onUpgrade drops the table and recreates it, and onDowngrade reuses that path, so any
 * version change throws away the stored rows.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * record the database info to be updated or created
 *
 */
public class LogInfoDBHelper extends SQLiteOpenHelper {
    /**
     * Database version
     */
    public static final int DATABASE_VERSION = 21;
    /**
     * database name
     */
    public static final String DATABASE_NAME = "log_collect_service.db";
    /**
     * Type suffix with the trailing comma that separates column definitions.
     */
    private static final String TABLE_INFO_TEXT = " TEXT,";
    private static final String TABLE_NAME_PACKAGE_LOG_INFO = "package_log_info";
    private static final String TAG = "LogInfoDBHelper";

    public LogInfoDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        initTable(sqLiteDatabase);
    }

    /**
     * create the table of "package_log_info"
     *
     * @param sqLiteDatabase database
     */
    public void initTable(SQLiteDatabase sqLiteDatabase) {
        createPackageLogInfoTable(sqLiteDatabase);
    }

    /**
     * create "package_log_info" table.
     *
     * @param sqLiteDatabase database
     */
    public void createPackageLogInfoTable(SQLiteDatabase sqLiteDatabase) {
        // A null database is logged and ignored, so the table is simply not created.
        if (sqLiteDatabase == null) {
            Log.e(TAG, "db is null");
            return;
        }

        try {
            // log_upload_time defaults to the current local time and log_state defaults to 0 when
            // an insert leaves them out.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME_PACKAGE_LOG_INFO
                    + " (_id INTEGER PRIMARY KEY,"
                    + "package_name" + TABLE_INFO_TEXT + "package_ID INTEGER,"
                    + "file_name" + TABLE_INFO_TEXT + "package_encrypt" + TABLE_INFO_TEXT
                    + "log_upload_time DATETIME DEFAULT "
                    + "(datetime(CURRENT_TIMESTAMP,'localtime'))," + "log_upload_err_code"
                    + TABLE_INFO_TEXT + "log_state INTEGER DEFAULT 0 );");
        } catch (SQLException error) {
            Log.e(TAG, "createPackageLogInfoTable exception");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (sqLiteDatabase == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("database changes from version ").append(oldVersion);
        Log.d(TAG, sb.toString());
        try {
            // If the drop fails, the exception skips onCreate and is only logged.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PACKAGE_LOG_INFO);
            onCreate(sqLiteDatabase);
        } catch (SQLException error) {
            Log.e(TAG, "upgrade info fail.");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Needed because SQLiteOpenHelper's default onDowngrade throws; a downgrade here rebuilds
        // the table as an upgrade does.
        onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
