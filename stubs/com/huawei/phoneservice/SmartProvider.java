/*
 * Stand-in for the service app's switch provider (content://smart_provider/<switch>): it answers
 * each switch path with one row of the columns set for it, or no row when none is set.
 */
package com.huawei.phoneservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the consent and notification switches of the service app.
 */
public class SmartProvider extends ContentProvider {
    private static final Map<String, Map<String, String>> STATES = new ConcurrentHashMap<>();

    /**
     * Sets one switch, e.g. ("smartremind", "RemindState", "1").
     *
     * @param path switch path
     * @param column column name
     * @param value value, "1" on and "0" off
     */
    public static void setState(String path, String column, String value) {
        STATES.computeIfAbsent(path, key -> new ConcurrentHashMap<>()).put(column, value);
    }

    /**
     * Drops every switch.
     */
    public static void clear() {
        STATES.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> row = STATES.get(uri.getLastPathSegment());
        if (row == null) {
            return new MatrixCursor(new String[0]);
        }
        String[] columns = row.keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = row.get(columns[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (String key : values.keySet()) {
            setState(uri.getLastPathSegment(), key, values.getAsString(key));
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return STATES.remove(uri.getLastPathSegment()) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        return 1;
    }
}
