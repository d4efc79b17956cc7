/*
 * Moves database files into the DB_DIR_NAME folder under the app data directory. getDatabasePath
 * builds that path and creates the folder when needed, and both openOrCreateDatabase overrides
 * open through it, so every database opened through this context lands there.
 */
package com.huawei.hwdetectrepair.commonlibrary.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;

import java.io.File;

/**
 * A context whose databases live in the app-data folder Constants.DB_DIR_NAME, so the repair
 * records are kept apart from the other databases.
 */
public class DataBaseContext extends ContextWrapper {
    private static final String TAG = "DataBaseContext";

    public DataBaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(CommonUtils.getAppDataDir(getBaseContext()), Constants.DB_DIR_NAME);
        // A failed mkdirs is only logged; the path is returned anyway, and the open that follows
        // reports any problem.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "create db dir failed");
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is not passed on; only the redirected file and the factory reach
        // SQLiteDatabase.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        // Same redirect as above, but the error handler is handed through, and this overload takes
        // the path as a string.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
