/*
 * Opens the SQLite database that caches fault descriptions and, the first time it is created,
 * builds the single fault_des table with five text columns: code, detail, language, sourceType and
 * codeType.
 */
package com.huawei.hwdetectrepair.commonlibrary.faultdescription;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * db help
 *
 */
public class DbHelp extends SQLiteOpenHelper {
    // create table
    private static final String CREATE_FAULT = "create table fault_des ("
            + "code text, " + "detail text, " + "language text, "
            + "sourceType text, " + "codeType text" + ")";

    /**
     * constructor
     */
    public DbHelp(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        db.execSQL(CREATE_FAULT);
    }

    /**
     * Does nothing, so raising the version that FaultManager passes leaves the existing table and
     * its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
