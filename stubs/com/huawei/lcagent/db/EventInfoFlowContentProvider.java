/*
 * Stand-in for the log agent's event flow provider
 * (content://com.huawei.lcagent.db.EventInfoFlowContentProvider/event_info_flow): the fault events the
 * system recorded, each with its event id, occurrence time (yyyyMMddHHmmss) and extra text.
 */
package com.huawei.lcagent.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the events inserted into it and answers the app's query: without arguments every event,
 * with (event id, start time "yyyy-MM-dd HH:mm:ss") the events whose id begins with the given one
 * and that occurred after the start time, at most 1000, oldest first.
 */
public class EventInfoFlowContentProvider extends ContentProvider {
    /**
     * The provider's authority.
     */
    public static final String AUTHORITY = "com.huawei.lcagent.db.EventInfoFlowContentProvider";

    private static final String[] COLUMNS = {"event_id", "occurrence_time", "extra"};

    private static final String QUERY_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final String STORED_TIME = "yyyyMMddHHmmss";

    private static final int QUERY_LIMIT = 1000;

    private static final List<Object[]> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String after = selectionArgs == null ? "" : storedTime(selectionArgs[1]);
        EVENTS.stream()
            .filter(row -> selectionArgs == null || String.valueOf(row[0]).startsWith(selectionArgs[0])
                && String.valueOf(row[1]).compareTo(after) > 0)
            .sorted((first, second) -> String.valueOf(first[1]).compareTo(String.valueOf(second[1])))
            .limit(QUERY_LIMIT)
            .forEach(cursor::addRow);
        return cursor;
    }

    private static String storedTime(String queryTime) {
        try {
            SimpleDateFormat stored = new SimpleDateFormat(STORED_TIME, Locale.ENGLISH);
            return stored.format(new SimpleDateFormat(QUERY_TIME, Locale.ENGLISH).parse(queryTime));
        } catch (ParseException e) {
            return "";
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        EVENTS.add(new Object[] {values.getAsInteger(COLUMNS[0]), values.getAsString(COLUMNS[1]),
            values.getAsString(COLUMNS[2])});
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = EVENTS.size();
        EVENTS.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
