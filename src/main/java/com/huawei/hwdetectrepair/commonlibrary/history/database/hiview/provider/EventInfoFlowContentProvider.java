/*
 * Read-only content provider that serves event rows from a SQLite log file it opens on first use.
 * query first makes sure the database is open and that projection and selection pass
 * SqlInjectionDetector, then matches the URI. With no selectionArgs it selects the whole
 * event_info_flow table. With exactly two arguments, an event id and a time string, it runs the
 * join built by splicingSql. getCursor turns those arguments into a LIKE prefix and epoch seconds
 * and runs the query under mLock. Insert, update and delete change nothing, and getType maps the
 * collection and item URIs to their MIME types.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * EventInfoFlowContentProvider
 *
 */
public class EventInfoFlowContentProvider extends ContentProvider {
    /**
     * UriMatcher code for the collection URI; query accepts only this one.
     */
    private static final int EVENT_INFO_FLOW_CONSTANTS = 1;
    /**
     * Code for the "/#" item URI, known to getType but rejected by query.
     */
    private static final int EVENT_INFO_FLOW_CONSTANTS_ID = 2;
    /**
     * Divides epoch milliseconds into seconds before comparing with OCCURRENCE_TIME.
     */
    private static final int TIME_ADAPT = 1000;
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SQL_PERCENT = "%";
    private static final String TAG = "EventInfoFlowContentProvider";
    private static final String AUTHORITY =
            "com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.provider.EventInfoFlowContentProvider";
    private static final String CONTENT_TYPE = "vnd.android.cursor.dir/" +
            "com.huawei.lcagent.EventInfoFlowContentProvider";
    private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/" +
            "com.huawei.lcagent.EventInfoFlowContentProvider";
    private static final String TABLE_NAME_EVENT_INFO_FLOW = "event_info_flow";
    private static final int QUERY_LIMIT = 1000;
    /**
     * Exact number of selectionArgs required for the filtered query, and the length of the rebuilt
     * argument array.
     */
    private static final int SELECTION_ARGS = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String NATIVE_DATABASE_PATH = "data/log/log.db";

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_EVENT_INFO_FLOW,
                EVENT_INFO_FLOW_CONSTANTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_EVENT_INFO_FLOW + "/#",
                EVENT_INFO_FLOW_CONSTANTS_ID);
    }

    /**
     * Serializes getCursor so that queries reach mSQLiteDb one at a time.
     */
    private final Object mLock = new Object();
    // Read-only database, opened lazily on first query
    private SQLiteDatabase mSQLiteDb = null;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isOpenDb()) {
            Log.e(TAG, "cannot open db, maybe db is not exist or unauthorized");
            return null;
        }

        // Projection and selection are only screened here; they never enter the SQL, which is
        // built internally.
        if (!SqlInjectionDetector.isSafeParameter(projection, selection)) {
            return null;
        }

        String sql = null;
        // The item URI and any unknown URI fall to the default branch and throw.
        switch (URI_MATCHER.match(uri)) {
            case EVENT_INFO_FLOW_CONSTANTS:
                // selectionArgs为空，为初始查询
                if (selectionArgs == null) {
                    sql = "select * from event_info_flow";
                    // 为结束查询，应增加入参eventID作为查询数据的关联ID
                } else {
                    // selectionArgs第一个元素为eventID,第二个元素为上次查询的最大时间
                    if (selectionArgs.length != SELECTION_ARGS) {
                        Log.e(TAG, "selectionArgs is invalid");
                        return null;
                    } else {
                        // Any length other than two returns null before the database is touched.
                        sql = splicingSql();
                    }
                }
                synchronized (mLock) {
                    return getCursor(uri, selectionArgs, sql);
                }
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    /**
     * The query runs with rebuilt arguments. The event id gets a trailing "%", so "12" matches ids
     * starting with 12, such as 120 and 1234. The time string becomes epoch seconds, and a string
     * that fails to parse becomes 0, which matches every later row.
     */
    private Cursor getCursor(Uri uri, String[] selectionArgs, String sql) {
        Cursor cursor = null;
        try {
            if (selectionArgs == null) {
                cursor = mSQLiteDb.rawQuery(sql, null);
            } else {
                String[] dbEventIds = new String[SELECTION_ARGS];
                int eventIdPos = 0;
                int timesPos = 1;
                dbEventIds[eventIdPos] = selectionArgs[0] + SQL_PERCENT;
                dbEventIds[timesPos] = String.valueOf(stringToTimeMillis(
                        selectionArgs[1], FORMAT_TIME) / TIME_ADAPT);
                SQLiteStatement statement = mSQLiteDb.compileStatement(sql);
                for (int i = 0; i < selectionArgs.length; i++) {
                    statement.bindString(i + 1, selectionArgs[i]);
                }
                // dbEventIds, not the raw selectionArgs, are bound to the two placeholders.
                cursor = mSQLiteDb.rawQuery(sql, dbEventIds);
            }
            // Registers the URI so observers of it are told about changes; skipped when there is
            // no context.
            if ((cursor != null) && (getContext() != null)) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Occur IllegalStateException when execute Database rawQuery method");
        }
        return cursor;
    }

    /**
     * Without version support it joins event_info_flow to event_info. With it, it also joins
     * event_version and drops rows whose VERSION_NAME contains -BD in SQL. Both forms bind the
     * LIKE pattern first and the time second, and both cap the result at QUERY_LIMIT rows.
     */
    private String splicingSql() {
        String sql;
        // 查询时考虑版本号，支持基于系统版本进行定制化查询，支持版本号的表支持版本号查询，不支持版本号的表调用基础查询方法
        if (!CommonUtils.isSupportNewVersion()) {
            sql = "select event_info.EVENT_ID,"
                    + "event_info.EXTRA,"
                    + "event_info_flow.OCCURRENCE_TIME "
                    + "from event_info_flow left join event_info "
                    + "where event_info_flow.EVENT_PID = event_info._ID "
                    + "and event_info.EVENT_ID like ?"
                    + "and event_info_flow.OCCURRENCE_TIME > ?"
                    + "LIMIT " + QUERY_LIMIT;
        } else {
            sql = "select event_info.EVENT_ID,"
                    + "event_info.EXTRA,"
                    + "event_info_flow.OCCURRENCE_TIME,"
                    + "event_version.VERSION_NAME "
                    + "from event_info_flow "
                    + "left join event_info on event_info_flow.EVENT_PID = event_info._ID "
                    + "left join event_version on event_info.version_id = event_version._ID "
                    + "where event_info.EVENT_ID like ? "
                    + "and event_version.VERSION_NAME not like '%-BD%' "
                    + "and event_info_flow.OCCURRENCE_TIME > ?"
                    + "LIMIT " + QUERY_LIMIT;
        }
        return sql;
    }

    /**
     * 打开数据库方法，若数据库打开成功，返回true，否则返回false。
     *
     * @return 数据库可否正常打开的标志
     */
    private boolean isOpenDb() {
        // 若mSQLiteDb为空，则以只读方式打开数据库
        if (mSQLiteDb == null) {
            // Once mSQLiteDb is set, later calls return true without checking the file again. A
            // failed open leaves it null, so the next query tries again.
            File file = new File(NATIVE_DATABASE_PATH);
            if (!file.exists()) {
                return false;
            } else {
                SQLiteDatabase sqLiteDatabase = null;
                try {
                    sqLiteDatabase = SQLiteDatabase.openDatabase(NATIVE_DATABASE_PATH, null,
                            SQLiteDatabase.OPEN_READONLY);
                    mSQLiteDb = sqLiteDatabase;
                } catch (SQLiteException error) {
                    Log.e(TAG, "database cannot opened, maybe donnot have authority to read file");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "IllegalStateException happens.");
                    return false;
                } catch (Exception e) {
                    Log.e(TAG, "SQLiteDatabase openDatabase Exception");
                    return false;
                }
                if (sqLiteDatabase == null) {
                    Log.e(TAG, "mSQLiteDb is null");
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Maps each registered URI to its MIME type; any other URI throws
        // IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case EVENT_INFO_FLOW_CONSTANTS:
                return getCollectionType();
            case EVENT_INFO_FLOW_CONSTANTS_ID:
                return getInstanceType();
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // do nothing
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // do nothing
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // do nothing
        return 0;
    }

    /**
     * 数据库查询输入的查询条件时间字符串转换，输入的时间字符串格式为"2016-08-08 00:00:00"，
     * 输出的时间为自1970年1月1号零时开始的毫秒数
     *
     * @param dateStr 格式为"2016-08-08 00:00:00"的时间字符串
     * @param format  日期格式规范，此处为“yyyy-MM-dd HH:mm:ss”
     * @return 自1970年1月1号零时开始到输入时间的毫秒数
     */
    private long stringToTimeMillis(String dateStr, String format) {
        // Uses the default locale and the formatter's default time zone, so the same string maps
        // to different epoch values on devices in different zones; a parse failure returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        long milliSeconds = 0;
        try {
            Date date = sdf.parse(dateStr);
            milliSeconds = date.getTime();
        } catch (ParseException e) {
            Log.e(TAG, "stringToTimeMillis throw exception.");
        }
        return milliSeconds;
    }

    private String getCollectionType() {
        return CONTENT_TYPE;
    }

    private String getInstanceType() {
        return CONTENT_TYPE_ITEM;
    }
}
