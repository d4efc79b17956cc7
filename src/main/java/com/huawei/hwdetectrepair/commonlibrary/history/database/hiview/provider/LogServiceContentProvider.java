/*
 * Exposes one SQLite table of per-package log records through an Android ContentProvider, with
 * query, insert, update and delete on a collection URI and on a row-ID URI. onCreate picks a
 * storage context, builds the helper and opens a single writable connection that every later call
 * shares. Each operation screens its SQL text with SqlInjectionDetector and maps the URI through
 * the static UriMatcher to a table name and an optional _id condition. It then recreates the table
 * through checkTable if it is gone, runs the statement while holding mLock, and notifies observers
 * of the URI. If onCreate fails, mMdb stays null and the operations return null or 0.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.HashMap;
import java.util.List;

/**
 * LogInfo DB 维护类
 *
 */
public class LogServiceContentProvider extends ContentProvider {
    private static final String TAG = "LogServiceContentProvider";

    /**
     * Authority that URIs must carry to be matched by URI_MATCHER in the static block below.
     */
    private static final String AUTHORITY = "com.huawei.lcagent.db.LogServiceContentProvider";

    private static final String TABLE_NAME_PACKAGE_LOG_INFO = "package_log_info";

    /**
     * Match code for the whole package_log_info table. PACKAGE_LOG_INFO_CONSTANTS_ID is the code
     * for a single row addressed by a numeric last path segment.
     */
    private static final int PACKAGE_LOG_INFO_CONSTANTS = 1;

    private static final int PACKAGE_LOG_INFO_CONSTANTS_ID = 2;

    /**
     * Event queue codes share switch branches with the package log codes in obtainConditionFromUri
     * and getType.
     */
    private static final int EVENT_QUEUE_CONSTANTS = 5;

    private static final int EVENT_QUEUE_CONSTANTS_ID = 6;

    private static final String EQUALS = "=";

    /**
     * Together with END_STR and NULL_STR, joins an _id condition with a caller selection, for
     * example "_id=7" plus "log_state=?" gives "_id=7 AND (log_state=?)".
     */
    private static final String START_STR = " AND (";

    private static final String END_STR = ")";

    private static final String NULL_STR = "";

    private static final String INSERT_FAILED = "Failed to insert row into";

    private static final String UNKNOWN_URI = "Unknown URI";

    /**
     * Returned by update when the URI maps to no table, so it differs from 0 rows changed.
     */
    private static final int TABLE_NULL_ERROR = -1;

    private static final int DEFAULT_MAP_SIZE = 16;

    /**
     * MIME type that getType returns for collection URIs. VND_ANDROID_CURSOR_ITEM is the
     * single-row counterpart.
     */
    private static final String VND_ANDROID_CURSOR_DIR /**/
            = "vnd.android.cursor.dir/com.huawei.lcagent.LogServiceContentProvider";

    private static final String VND_ANDROID_CURSOR_ITEM /**/
            = "vnd.android.cursor.item/com.huawei.lcagent.LogServiceContentProvider";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static, so it is shared by all instances. initContext sets it in onCreate, and it serves the
     * helper and every change notification.
     */
    private static Context sDeContext = null;

    /**
     * Held while checkTable and the SQL statement run, so that a table recreation and the
     * statement that follows do not interleave across threads.
     */
    private final Object mLock = new Object();

    /**
     * Single connection opened in onCreate and reused by every operation. Null means the open
     * failed, and each public method tests for that first.
     */
    private SQLiteDatabase mMdb = null;

    private LogInfoDBHelper mDbHelper = null;

    /**
     * PackageInfo status
     */
    public static final class PackageLogInfoColumn implements BaseColumns {
        /**
         * the package name
         */
        public static final String PACKAGE_NAME = "package_name";
        /**
         * the package ID
         */
        public static final String PACKAGE_ID = "package_ID";
        /**
         * the file name
         */
        public static final String FILE_NAME = "file_name";
        /**
         * the flag of if it is encrypt
         */
        public static final String PACKAGE_ENCRYPT = "package_encrypt";
        /**
         * the state of package's log
         */
        public static final String LOG_STATE = "log_state";
        /**
         * the error code of upload
         */
        public static final String LOG_UPLOAD_ERR_CODE = "log_upload_err_code";
        /**
         * the time of log uploaded
         */
        public static final String LOG_UPLOAD_TIME = "log_upload_time";

        /**
         * default sort direction: ascend according to ID
         */
        public static final String DEFAULT_SORT_ORDER = "_id asc";

        private PackageLogInfoColumn() {
        }
    }

    /**
     * Identity projection map used by SQLiteQueryBuilder in query. A null projection selects every
     * mapped column, and a requested column that is not in the map makes the builder throw.
     */
    private static HashMap<String, String> sPackageLogInfoColumnMap = new HashMap<>(DEFAULT_MAP_SIZE);

    static {
        // The collection path matches "package_log_info". The next line matches
        // "package_log_info/<number>", because "#" accepts only digits.
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_PACKAGE_LOG_INFO, PACKAGE_LOG_INFO_CONSTANTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME_PACKAGE_LOG_INFO + "/#", PACKAGE_LOG_INFO_CONSTANTS_ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn._ID, PackageLogInfoColumn._ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_NAME, PackageLogInfoColumn.PACKAGE_NAME);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_ID, PackageLogInfoColumn.PACKAGE_ID);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.FILE_NAME, PackageLogInfoColumn.FILE_NAME);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.PACKAGE_ENCRYPT, PackageLogInfoColumn.PACKAGE_ENCRYPT);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_STATE, PackageLogInfoColumn.LOG_STATE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_UPLOAD_ERR_CODE,
                PackageLogInfoColumn.LOG_UPLOAD_ERR_CODE);
        sPackageLogInfoColumnMap.put(PackageLogInfoColumn.LOG_UPLOAD_TIME, PackageLogInfoColumn.LOG_UPLOAD_TIME);
    }

    /**
     * onCreate
     *
     * @return boolean
     */
    @Override
    public boolean onCreate() {
        // Must run before the helper is built, because the helper is created with sDeContext.
        initContext();
        mDbHelper = new LogInfoDBHelper(sDeContext);
        try {
            // Opening can throw. Both caught types make onCreate return false and leave mMdb null.
            mMdb = mDbHelper.getWritableDatabase();
        } catch (IllegalStateException | SQLiteCantOpenDatabaseException ex) {
            Log.e(TAG, "get writable database error!");
            return false;
        }

        if (mMdb != null) {
            return true;
        } else {
            Log.e(TAG, "mdb is null");
            return false;
        }
    }

    private void initContext() {
        // On API 24 and later the database lives in device-protected storage, which is readable
        // before the user unlocks the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sDeContext = getContext().createDeviceProtectedStorageContext();
        } else {
            sDeContext = getContext();
        }
    }

    /**
     * query
     *
     * @param uri uri
     * @param projection projection
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param sortOrder sortOrder
     * @return Cursor
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        // Returns null for the whole query if any projection entry, the selection or the sort
        // order contains a character the detector flags. selectionArgs are not screened, because
        // they are bound as parameters.
        if (!SqlInjectionDetector.isSafeParameter(projection, selection)
                || !SqlInjectionDetector.isSafeParameter(sortOrder)) {
            return null;
        }

        if (mMdb == null) {
            Log.e(TAG, "mdb is null");
            return null;
        }

        if (uri == null) {
            Log.e(TAG, "query uri is null");
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String sort = sortOrder;
        // A URI that matches neither pattern throws IllegalArgumentException here rather than
        // returning null.
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS: {
                qb.setTables(TABLE_NAME_PACKAGE_LOG_INFO);
                qb.setProjectionMap(sPackageLogInfoColumnMap);
                break;
            }

            case PACKAGE_LOG_INFO_CONSTANTS_ID: {
                qb.setTables(TABLE_NAME_PACKAGE_LOG_INFO);
                qb.setProjectionMap(sPackageLogInfoColumnMap);
                if (uri.getPathSegments().size() > 0) {
                    // For .../package_log_info/7 the segments are [package_log_info, 7], so
                    // "_id=7" is added to the WHERE clause, and the builder ANDs it with the
                    // caller's selection.
                    qb.appendWhere(PackageLogInfoColumn._ID + EQUALS + uri.getPathSegments().get(1));
                }
                break;
            }

            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }

        // A null or empty sort order falls back to ascending _id.
        if (TextUtils.isEmpty(sort)) {
            sort = PackageLogInfoColumn.DEFAULT_SORT_ORDER;
        }

        synchronized (mLock) {
            // Recreates the table if it is missing, so the query that follows does not fail on an
            // absent table.
            checkTable();
            final Cursor ret = qb.query(mMdb, projection, selection, selectionArgs, null, null, sort);
            // Lets clients with this cursor be told when insert, update or delete calls
            // notifyChange.
            ret.setNotificationUri(sDeContext.getContentResolver(), uri);
            return ret;
        }
    }

    /**
     * insert
     *
     * @param uri uri
     * @param values values
     * @return Uri
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        if (mMdb == null) {
            Log.e(TAG, "insert mdb is null");
            return null;
        }

        if (uri == null) {
            Log.e(TAG, "insert uri is null");
            return null;
        }

        checkTable();

        // Only collection and row-ID URIs for package_log_info resolve to a table name.
        final String tableName = getTableByUri(uri);
        long rowID = 0;
        synchronized (mLock) {
            // Also checked inside the lock so that the existence test and the insert happen
            // together.
            checkTable();
            rowID = mMdb.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure. Any non-positive id is turned into an
            // exception, so a failed insert never returns null here.
            if (rowID <= 0) {
                throw new IllegalArgumentException(INSERT_FAILED + uri);
            }
            // For example, row 12 gives .../package_log_info/12, which is both the return value
            // and the URI that observers are told about.
            final Uri insertUri = ContentUris.withAppendedId(uri, rowID);
            sDeContext.getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
    }

    /**
     * update
     *
     * @param uri uri
     * @param values values
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @return  int
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // Only the selection is screened. ContentValues and selectionArgs are bound by
        // SQLiteDatabase rather than spliced into the SQL.
        if (!SqlInjectionDetector.isSafeParameter(selection)) {
            return 0;
        }

        if (mMdb == null) {
            Log.e(TAG, "update mdb is null");
            return 0;
        }

        if (uri == null) {
            Log.e(TAG, "update uri is null");
            return 0;
        }

        final String tableName = getTableByUri(uri);
        if (tableName == null) {
            Log.e(TAG, "uri is invalid");
            // Callers must treat -1 as an invalid URI, not as a row count.
            return TABLE_NULL_ERROR;
        }
        // For a row-ID URI the selection is narrowed to that row. For a collection URI it passes
        // through unchanged, and a null selection affects every row.
        String condition = obtainConditionFromUri(uri, selection, tableName);

        int ret = 0;
        synchronized (mLock) {
            checkTable();
            ret = mMdb.update(tableName, values, condition, selectionArgs);
        }
        // Notification happens after the lock is released and reports the URI as given, not each
        // changed row.
        if (sDeContext != null) {
            sDeContext.getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    /**
     * delete
     *
     * @param uri uri
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @return int
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        if (!SqlInjectionDetector.isSafeParameter(selection)) {
            return 0;
        }

        if (mMdb == null) {
            Log.e(TAG, "delete mdb is null");
            return 0;
        }

        if (uri == null) {
            Log.e(TAG, "delete uri is null");
            return 0;
        }

        final String tableName = getTableByUri(uri);
        checkTable();
        // Throws IllegalArgumentException for an unmatched URI before anything is deleted.
        String condition = obtainConditionFromUri(uri, selection, tableName);

        int ret = 0;
        synchronized (mLock) {
            checkTable();
            ret = mMdb.delete(tableName, condition, selectionArgs);
        }
        if (sDeContext != null) {
            sDeContext.getContentResolver().notifyChange(uri, null);
        }
        return ret;
    }

    /**
     * Builds the WHERE clause. Row-ID URIs get "_id=<id>", and a non-empty selection is added as "
     * AND (<selection>)". Collection URIs keep the selection as given. For .../package_log_info/7
     * with an empty selection, the result is "_id=7".
     */
    private String obtainConditionFromUri(final Uri uri, final String selection, final String tableName)
            throws IllegalArgumentException {
        String condition = selection;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
            case EVENT_QUEUE_CONSTANTS_ID: {
                Log.d(TAG, tableName + ", contents_id");
                final List<String> paths = uri.getPathSegments();
                String lastPath = "";
                // The id is the second path segment. With fewer segments, lastPath stays the empty
                // string.
                if (paths != null && paths.size() > 1) {
                    lastPath = paths.get(1);
                }
                condition = PackageLogInfoColumn._ID + EQUALS + lastPath
                        + (TextUtils.isEmpty(selection) ? NULL_STR : START_STR + condition + END_STR);
                Log.d(TAG, "condition: " + condition);
                break;
            }

            case PACKAGE_LOG_INFO_CONSTANTS:
            case EVENT_QUEUE_CONSTANTS:
                Log.d(TAG, tableName + ", contents");
                break;

            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
        return condition;
    }

    /**
     * getType
     *
     * @param uri uri
     * @return String
     */
    @Override
    public String getType(final Uri uri) {
        // Collection codes map to the dir MIME type and row codes to the item type. Unmatched URIs
        // throw.
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
            case EVENT_QUEUE_CONSTANTS:
                return getCollectionType();

            case PACKAGE_LOG_INFO_CONSTANTS_ID:
            case EVENT_QUEUE_CONSTANTS_ID:
                return getInstanceType();

            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    /**
     * Returns null instead of throwing for an unmatched URI, so each caller chooses how to react.
     */
    private String getTableByUri(final Uri uri) {
        String ret = null;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_LOG_INFO_CONSTANTS:
            case PACKAGE_LOG_INFO_CONSTANTS_ID:
                ret = TABLE_NAME_PACKAGE_LOG_INFO;
                break;

            default:
                Log.e(TAG, "uri is invalid");
                break;
        }
        return ret;
    }

    /**
     * decide whether a certain table exist.
     *
     * @param table table name
     * @return true - table exist, false - table does not exist
     */
    public boolean isTableExist(final String table) {
        if (table == null) {
            Log.e(TAG, "table is null");
            return false;
        }

        if (mMdb == null) {
            Log.e(TAG, "isTableExist db is null");
            return false;
        }

        // Only package_log_info is ever looked up. Any other name logs an error and returns false.
        if (TABLE_NAME_PACKAGE_LOG_INFO.equals(table)) {
            // Counts the sqlite_master entries of type table with this name. A count above zero
            // means the table exists.
            String sql = "select count(*) as c from sqlite_master where type = 'table' and name = '"
                    + "package_log_info'";
            Cursor cursor = mMdb.rawQuery(sql, null);
            if (cursor == null) {
                Log.e(TAG, "cursor is null");
                return false;
            }

            boolean isTableExisted = false;
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    isTableExisted = true;
                }
            } else {
                Log.e(TAG, "nothing to do !");
            }

            if (cursor != null) {
                cursor.close();
            }
            return isTableExisted;
        } else {
            Log.e(TAG, "table is invalid");
        }
        return false;
    }

    /**
     * check table, init table of necessary.
     */
    public void checkTable() {
        // Runs on every provider operation, costing one sqlite_master query each time. A missing
        // table is recreated by the helper on the shared connection.
        if (!isTableExist(TABLE_NAME_PACKAGE_LOG_INFO)) {
            Log.d(TAG, TABLE_NAME_PACKAGE_LOG_INFO + "is not exist, start init");
            mDbHelper.initTable(mMdb);
        }
    }

    private String getCollectionType() {
        return VND_ANDROID_CURSOR_DIR;
    }

    private String getInstanceType() {
        return VND_ANDROID_CURSOR_ITEM;
    }
}
