package com.huawei.hwdetectrepair.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * How DbContentProvider reaches the data a request names: a database file or another provider's
 * uri, both given as query parameters of the request uri.
 */
public interface ContentProviderStrategy {
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    int delete(Uri uri, String selection, String[] selectionArgs);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
