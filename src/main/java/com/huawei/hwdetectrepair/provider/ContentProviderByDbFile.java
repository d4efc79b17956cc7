/*
 * Serves each provider call by opening the SQLite file named in the dbFile parameter, acting on
 * the table named in the table parameter, and closing the database afterwards. query opens
 * read-only, while insert, delete and update open read-write. A missing parameter or a failed open
 * gives null or 0. A query hands back a cursor wrapper that closes the database when the cursor is
 * closed, so callers must close the cursor.
 */
package com.huawei.hwdetectrepair.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Reaches a table of a SQLite database file: content://AUTHORITY/dbFile?dbFile=PATH&table=NAME.
 */
public class ContentProviderByDbFile implements ContentProviderStrategy {
    private static final String TAG = "ContentProviderByDbFile";

    private static final String PARAM_DB_FILE = "dbFile";

    private static final String PARAM_TABLE = "table";

    private SQLiteDatabase open(Uri uri, int flags) {
        String path = uri.getQueryParameter(PARAM_DB_FILE);
        // Both parameters are checked here so the callers can pass the table name, re-read from
        // the uri, without checking it again.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(uri.getQueryParameter(PARAM_TABLE))) {
            Log.e(TAG, "db file or table missing");
            return null;
        }
        try {
            // A path that does not exist or is not a database raises SQLiteException, which is
            // logged and turned into null.
            return SQLiteDatabase.openDatabase(path, null, flags);
        } catch (SQLiteException e) {
            Log.e(TAG, "open db fail");
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = open(uri, SQLiteDatabase.OPEN_READONLY);
        if (db == null) {
            return null;
        }
        try {
            Cursor cursor = db.query(uri.getQueryParameter(PARAM_TABLE), projection, selection, selectionArgs,
                null, null, sortOrder);
            // The database has to stay open while the cursor is read, so it is closed in the
            // wrapper's close() rather than in a finally block.
            return new CursorWrapper(cursor) {
                @Override
                public void close() {
                    super.close();
                    db.close();
                }
            };
        } catch (RuntimeException e) {
            // If the query throws, there is no wrapper to close the database, so it is closed here
            // before the exception goes on.
            db.close();
            throw e;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = open(uri, SQLiteDatabase.OPEN_READWRITE);
        if (db == null) {
            return null;
        }
        try {
            long rowId = db.insert(uri.getQueryParameter(PARAM_TABLE), null, values);
            return rowId < 0 ? null : uri.buildUpon().appendPath(String.valueOf(rowId)).build();
        } finally {
            db.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = open(uri, SQLiteDatabase.OPEN_READWRITE);
        if (db == null) {
            return 0;
        }
        try {
            // Returns the number of rows deleted; a null selection deletes every row of the table.
            return db.delete(uri.getQueryParameter(PARAM_TABLE), selection, selectionArgs);
        } finally {
            db.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = open(uri, SQLiteDatabase.OPEN_READWRITE);
        if (db == null) {
            return 0;
        }
        try {
            // Returns the number of rows changed.
            return db.update(uri.getQueryParameter(PARAM_TABLE), values, selection, selectionArgs);
        } finally {
            db.close();
        }
    }
}
