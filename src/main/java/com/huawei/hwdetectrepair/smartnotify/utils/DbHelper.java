/*
 * Wraps a ContentResolver taken from the given Context and exposes one query call that returns
 * null, instead of throwing, when the context was null or the query raises SQLException. Callers
 * own the returned cursor and must close it.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 数据库帮助类
 *
 */
public class DbHelper {
    private static final String TAG = "DBHelper";
    /**
     * Null when the constructor got a null context; query checks it before each use.
     */
    private ContentResolver mResolver;

    public DbHelper(Context context) {
        mResolver = null;
        if (context != null) {
            // 获得一个ContentResolver对象来操作其他应用的ContentProvider
            mResolver = context.getContentResolver();
        } else {
            Log.e(TAG, "context null");
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            if (mResolver != null) {
                // A null result from the resolver is passed through unchanged, so callers must
                // handle a null cursor from here as well as from the failure paths.
                cursor = mResolver.query(uri, projection, selection,
                        selectionArgs, sortOrder);
            } else {
                Log.e(TAG, "resolver null");
            }

        } catch (SQLException e) {
            // The exception is swallowed and null returned, so a failed query looks the same to
            // callers as a missing resolver.
            Log.e(TAG, "query error");
        }
        return cursor;
    }
}
