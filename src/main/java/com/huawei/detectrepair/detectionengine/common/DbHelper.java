/*
 * Wraps the ContentResolver taken from the context at construction and forwards queries to it. A
 * missing context or an SQLException yields a null cursor instead of an exception, and callers
 * must close any cursor returned.
 */
package com.huawei.detectrepair.detectionengine.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 数据库操作
 *
 */
public class DbHelper {
    private static final String TAG = "DbHelper";
    private ContentResolver mResolver;

    public DbHelper(Context context) {
        mResolver = null;
        if (context != null) {
            mResolver = context.getContentResolver();
        } else {
            Log.e(TAG, "context null");
        }
    }

    public Cursor query(Uri uri, String[] projections, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            if (mResolver != null) {
                // The arguments are passed unchanged to ContentResolver.query.
                cursor = mResolver.query(uri, projections, selection, selectionArgs, sortOrder);
            } else {
                Log.e(TAG, "resolver null");
            }
        } catch (SQLException e) {
            Log.e(TAG, "query error");
        }

        // Null here can come from a null context, an SQLException, or the provider itself, and
        // callers cannot tell these apart.
        return cursor;
    }
}
