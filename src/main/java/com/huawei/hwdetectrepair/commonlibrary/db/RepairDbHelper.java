/*
 * Opens, and on first use creates, the SQLite database repair_record.db, which holds one
 * repair_data table of repair ids and their dates at schema version 1.
 */
package com.huawei.hwdetectrepair.commonlibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * open helper of the repair record database
 *
 */
public class RepairDbHelper extends SQLiteOpenHelper {
    private static final String REPAIR_RECORD_DB_NAME = "repair_record.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * repair_id has no uniqueness constraint, so the same id can be stored in several rows;
     * queryRepairDate then returns the date of the last one read.
     */
    private static final String CREATE_REPAIR_DATA =
            "create table repair_data ( _id integer primary key autoincrement, repair_id text," +
                    " repair_date text)";

    public RepairDbHelper(Context context) {
        super(context, REPAIR_RECORD_DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_REPAIR_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
