/*
 * Keeps a history of log files in a single SQLite table keyed by file name, stored in a file under
 * a relative path. The constructor can create the file and table once; afterwards each public
 * method opens its own read-write connection through getDatabase, works on it, and closes it.
 * Inserts first trim the table to its newest rows by status time, then either add a new row or
 * merge the incoming record into the stored one and update it. Rows read back are rebuilt into
 * HistoryLogInfo objects, with missing columns read as empty or zero.
 */
package com.huawei.hwdetectrepair.remotelog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AesGcm;
import com.huawei.hwdetectrepair.remotelog.bean.HistoryLogInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * DataBase Manager
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";

    private static final String EMPTY_STRING = "";

    private static final String DATABASE_NULL = "database is null";

    private static final String HISTORY_LOG_TABLE = "history_log";

    private static final String HISTORY_LOG_DB_PATH = "log/hwdetectrepair/";

    private static final String HISTORY_LOG_DB_FILE = HISTORY_LOG_DB_PATH + "history_record.db";

    private static final String FIELD_STATUS = "status";

    private static final String FIELD_TRANSACTION_ID = "transaction_id";

    private static final String FIELD_FILE_NAME = "file_name";

    private static final String FIELD_DEVICES = "devices";

    private static final String FIELD_FILE_SIZE = "file_size";

    private static final String FIELD_STATUS_TIME = "status_time";

    private static final String FIELD_CAPTURE_TIME = "capture_time";

    private static final String FIELD_FEEDBACK_TIMES = "feedback_times";

    private static final String CREATE_HISTORY_TABLE_SQL = "create table " + HISTORY_LOG_TABLE
        + " (" + FIELD_FILE_NAME + " text primary key, " + FIELD_TRANSACTION_ID + " text, " + FIELD_DEVICES
        + " text, " + FIELD_STATUS + " integer, " + FIELD_STATUS_TIME + " integer, " + FIELD_FILE_SIZE
        + " text, " + FIELD_CAPTURE_TIME + " integer, " + FIELD_FEEDBACK_TIMES + " integer)";

    /**
     * Selection clause that matches one row by its primary key, filled with a single file-name
     * argument.
     */
    private static final String FILE_NAME = FIELD_FILE_NAME + "=?";

    /**
     * Only the initial capacity of the result list; the list grows past it as needed.
     */
    private static final int DEFAULT_SIZE = 4;

    /**
     * Text columns are cut to this many characters before they are written.
     */
    private static final int TEXT_LENGTH_LIMIT = 1000;

    private static final int ITEM_NUMBER_LIMIT = 100;

    /**
     * With ITEM_NUMBER_LIMIT 100 this is 89, the last cursor position that checkOverSize keeps, so
     * the 90 newest rows survive a trim.
     */
    private static final int RESERVED_ITEM = ITEM_NUMBER_LIMIT - 11;

    /**
     * Constructor
     *
     * @param create iff true,Create database file, when not exist database file
     */
    public DatabaseManager(boolean create) {
        // If create is false and the file is absent, nothing is made, getDatabase then returns
        // empty, and every public method logs and does nothing.
        initDatabase(create);
    }

    /**
     * 插入历史日志
     *
     * @param log 历史日志信息
     */
    public synchronized void insertLogInfo(HistoryLogInfo log) {
        // The file name is the primary key, so a record without one cannot be stored or matched.
        if (log == null || TextUtils.isEmpty(log.getFileName())) {
            Log.w(TAG, "insert log info fail");
            return;
        }

        SQLiteDatabase database = getDatabase().orElse(null);
        if (database == null) {
            Log.w(TAG, DATABASE_NULL);
            return;
        }
        insertLogInfo(log, database);
        // The connection opened here is closed only after the private overload, which also reads
        // through a second connection in getLogInfo.
        database.close();
    }

    private void insertLogInfo(HistoryLogInfo log, SQLiteDatabase database) {
        // Trimming runs before the new row is written, so the table can hold at most 91 rows right
        // after an insert.
        checkOverSize(database);
        // A stored row with the same file name turns the write into an update of that row instead
        // of an insert.
        HistoryLogInfo record = getLogInfo(log.getFileName()).orElse(null);
        HistoryLogInfo logInfo;
        if (record == null) {
            logInfo = log;
        } else {
            // The stored row is passed first and the incoming log second, so the stored object is
            // changed and written back, keeping its devices, capture time and transaction id.
            logInfo = getInsertLogInfo(record, log);
        }
        ContentValues value = new ContentValues();
        // The transaction id is encrypted before it is limited in length, so the 1000-character
        // cut applies to the encrypted text.
        value.put(FIELD_TRANSACTION_ID, getLimitString(AesGcm.encrypt(logInfo.getTransactionId(), "DATA_KEY")));
        value.put(FIELD_FILE_NAME, getLimitString(logInfo.getFileName()));
        value.put(FIELD_DEVICES, getLimitString(logInfo.getDeivces()));
        value.put(FIELD_STATUS, logInfo.getStatus());
        value.put(FIELD_STATUS_TIME, logInfo.getStatusTime());
        value.put(FIELD_FILE_SIZE, getLimitString(logInfo.getFileSize()));
        value.put(FIELD_CAPTURE_TIME, logInfo.getCaptureTime());
        value.put(FIELD_FEEDBACK_TIMES, logInfo.getFeedbackTimes());
        try {
            if (record == null) {
                database.insert(HISTORY_LOG_TABLE, null, value);
            } else {
                // The update matches on the incoming file name, which equals the stored one
                // because the lookup used it.
                database.update(HISTORY_LOG_TABLE, value, FILE_NAME, new String[] {log.getFileName()});
            }
        } catch (SQLException exception) {
            Log.e(TAG, "insert log info error");
        }
    }

    private void checkOverSize(SQLiteDatabase database) {
        String queryCondition = FIELD_STATUS_TIME + " desc";
        try (Cursor logInfos = database.query(HISTORY_LOG_TABLE, null, null, null, null, null,
            queryCondition)) {
            // Below 100 rows nothing is deleted; at 100 or more the rows are already ordered
            // newest status time first.
            if (logInfos == null || logInfos.getCount() < ITEM_NUMBER_LIMIT) {
                return;
            }
            Log.i(TAG, "is over size");
            // Positioning on row 89 and then calling moveToNext deletes rows 90 onward; with 100
            // rows, 10 are removed and 90 kept.
            if (logInfos.moveToPosition(RESERVED_ITEM)) {
                while (logInfos.moveToNext()) {
                    HistoryLogInfo log = getLogInfoByCursor(logInfos).orElse(null);
                    if (log == null || TextUtils.isEmpty(log.getFileName())) {
                        continue;
                    }
                    database.delete(HISTORY_LOG_TABLE, FIELD_FILE_NAME + "=?", new String[] {log.getFileName()});
                }
            }
        } catch (SQLException exception) {
            Log.e(TAG, "get all log infos error");
        }
    }

    private String getLimitString(String origin) {
        // Null and empty strings are returned unchanged; a 1500-character string comes back as its
        // first 1000 characters.
        return !TextUtils.isEmpty(origin) && origin.length() > TEXT_LENGTH_LIMIT ? origin.substring(0,
            TEXT_LENGTH_LIMIT) : origin;
    }

    /**
     * The first argument is changed in place and returned; values from the second argument win
     * only when they are set and differ.
     */
    private HistoryLogInfo getInsertLogInfo(HistoryLogInfo logInfo, HistoryLogInfo record) {
        int statusRecord = record.getStatus();
        int status = logInfo.getStatus();
        // A status of 0 in the second argument counts as unset and leaves the first argument's
        // status and status time alone; any other differing status replaces it and stamps the
        // current time.
        if (statusRecord != 0 && statusRecord != status) {
            status = statusRecord;
            logInfo.setStatus(status);
            logInfo.setStatusTime(System.currentTimeMillis());
        }

        String fileSizeRecord = record.getFileSize();
        String fileSize = logInfo.getFileSize();
        // An empty or null size in the second argument keeps the first argument's size.
        if (!TextUtils.isEmpty(fileSizeRecord) && !fileSizeRecord.equals(fileSize)) {
            fileSize = fileSizeRecord;
            logInfo.setFileSize(fileSize);
        }

        int feedbackTimesRecord = record.getFeedbackTimes();
        int feedbackTimes = logInfo.getFeedbackTimes();

        // Integer.MAX_VALUE in the second argument acts as a request to count one more feedback:
        // with a stored count of 3 the result is 4.
        if (feedbackTimesRecord == Integer.MAX_VALUE) {
            feedbackTimesRecord = feedbackTimes + 1;
            feedbackTimes = feedbackTimesRecord;
            logInfo.setFeedbackTimes(feedbackTimes);
        } else if (feedbackTimesRecord != feedbackTimes) {
            feedbackTimes = feedbackTimesRecord;
            logInfo.setFeedbackTimes(feedbackTimes);
        }
        return logInfo;
    }

    /**
     * Opens a separate connection, so callers that already hold one have two open at once for this
     * file.
     */
    private Optional<HistoryLogInfo> getLogInfo(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return Optional.empty();
        }
        SQLiteDatabase database = getDatabase().orElse(null);
        if (database == null) {
            Log.w(TAG, DATABASE_NULL);
            return Optional.empty();
        }
        try (Cursor dbLogInfo = database.query(HISTORY_LOG_TABLE, null, FILE_NAME, new String[] {fileName}, null, null,
            null)) {
            if (dbLogInfo == null) {
                return Optional.empty();
            }
            // Since file_name is the primary key, at most one row matches and the first one found
            // is returned.
            while (dbLogInfo.moveToNext()) {
                Optional<HistoryLogInfo> logInfo = getLogInfoByCursor(dbLogInfo);
                database.close();
                return logInfo;
            }
        } catch (SQLException exception) {
            Log.e(TAG, "get log info error");
        }
        database.close();
        return Optional.empty();
    }

    /**
     * 获取所有日志历史记录
     *
     * @return 所有日志历史记录
     */
    public synchronized List<HistoryLogInfo> getAllLogInfos() {
        SQLiteDatabase database = getDatabase().orElse(null);
        if (database == null) {
            Log.w(TAG, DATABASE_NULL);
            return Collections.emptyList();
        }
        String queryCondition = FIELD_STATUS_TIME + " desc";
        // Rows come back sorted by status time descending, and getLogInfoListByCursor sorts them
        // again the same way.
        try (Cursor logInfos = database.query(HISTORY_LOG_TABLE, null, null, null, null, null,
            queryCondition)) {
            if (logInfos == null) {
                return Collections.emptyList();
            }
            List<HistoryLogInfo> logInfoList = getLogInfoListByCursor(logInfos);
            database.close();
            return logInfoList;
        } catch (SQLException exception) {
            Log.e(TAG, "get all log infos error");
        }
        database.close();
        return Collections.emptyList();
    }

    /**
     * 根据文件名更新历史记录
     *
     * @param fileNames 文件名列表
     */
    public synchronized void onLogFilesDeleted(List<String> fileNames) {
        SQLiteDatabase database = getDatabase().orElse(null);
        if (database == null) {
            Log.w(TAG, DATABASE_NULL);
            return;
        }
        // Each file name is looked up separately; names with no stored row are skipped without
        // error.
        for (String fileName : fileNames) {
            Optional<HistoryLogInfo> infoOptional = getLogInfo(fileName);
            HistoryLogInfo log = infoOptional.orElse(null);
            if (log != null) {
                // 6: 日志文件已删除
                log.setStatus(6);
                // Re-inserting goes through the merge, where the new nonzero status 6 replaces the
                // stored status and sets the status time to now.
                insertLogInfo(log, database);
            }
        }
        database.close();
    }

    private List<HistoryLogInfo> getLogInfoListByCursor(Cursor dbLogInfos) {
        List<HistoryLogInfo> logInfoList = new ArrayList<>(DEFAULT_SIZE);
        while (dbLogInfos.moveToNext()) {
            getLogInfoByCursor(dbLogInfos).ifPresent(logInfoList::add);
        }
        if (!logInfoList.isEmpty()) {
            // Newest status time first: times 300, 100, 200 end up ordered 300, 200, 100.
            logInfoList.sort((first, second) -> Long.compare(second.getStatusTime(), first.getStatusTime()));
        }
        return logInfoList;
    }

    private Optional<HistoryLogInfo> getLogInfoByCursor(Cursor dbLogInfo) {
        String fileName = getFieldString(dbLogInfo, FIELD_FILE_NAME);
        String transactionId = getFieldString(dbLogInfo, FIELD_TRANSACTION_ID);
        // The stored transaction id text is passed through Utils.getPlainTransactionId before it
        // is kept in the object.
        HistoryLogInfo info = new HistoryLogInfo(fileName, Utils.getPlainTransactionId(transactionId));
        info.setDeivces(getFieldString(dbLogInfo, FIELD_DEVICES));
        info.setStatus(getFieldInt(dbLogInfo, FIELD_STATUS));
        info.setStatusTime(getFieldLong(dbLogInfo, FIELD_STATUS_TIME));
        info.setFileSize(getFieldString(dbLogInfo, FIELD_FILE_SIZE));
        info.setCaptureTime(getFieldLong(dbLogInfo, FIELD_CAPTURE_TIME));
        info.setFeedbackTimes(getFieldInt(dbLogInfo, FIELD_FEEDBACK_TIMES));
        // The result is always present; the Optional only matches the style of the other readers.
        return Optional.of(info);
    }

    private String getFieldString(Cursor cursor, String index) {
        int deviceNumberIndex = cursor.getColumnIndex(index);
        // A column missing from the cursor gives an empty string rather than an exception.
        if (deviceNumberIndex < 0) {
            return EMPTY_STRING;
        }
        return cursor.getString(deviceNumberIndex);
    }

    private int getFieldInt(Cursor cursor, String index) {
        int operateIndex = cursor.getColumnIndex(index);
        if (operateIndex < 0) {
            // A missing integer column reads as 0, which the merge treats as an unset status.
            return 0;
        }
        return cursor.getInt(operateIndex);
    }

    private long getFieldLong(Cursor cursor, String index) {
        int operateIndex = cursor.getColumnIndex(index);
        if (operateIndex < 0) {
            return 0;
        }
        return cursor.getLong(operateIndex);
    }

    /**
     * 创建数据库表
     *
     * @param create 是否创建数据库文件
     */
    private void initDatabase(boolean create) {
        File file = new File(HISTORY_LOG_DB_FILE);

        // An existing file is assumed to already hold the table, so the table is created only
        // together with a new file.
        if (file.exists()) {
            return;
        }
        // With create false, or if the file cannot be made, the method returns without opening any
        // database.
        if (create && createDbFileSucc()) {
            Log.i(TAG, "history db file created");
        } else {
            return;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL(CREATE_HISTORY_TABLE_SQL);
        } catch (SQLiteException exception) {
            Log.e(TAG, "Failed to get database data");
        }
    }

    private boolean createDbFileSucc() {
        File file = new File(HISTORY_LOG_DB_PATH);
        // The directory is created only when absent, and a failed mkdirs stops file creation.
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }

        File recordFile = new File(HISTORY_LOG_DB_FILE);
        try {
            // Returns false when the file already exists, which also skips table creation.
            return recordFile.createNewFile();
        } catch (IOException exception) {
            Log.e(TAG, "create db file error");
        }
        return false;
    }

    /**
     * 获取数据库
     *
     * @return 数据库
     */
    private Optional<SQLiteDatabase> getDatabase() {
        File historyFile = new File(HISTORY_LOG_DB_FILE);
        // Opens the database read-write only when the file exists, so it never creates one; each
        // call returns a new connection that the caller must close.
        if (historyFile.exists()) {
            return Optional.ofNullable(SQLiteDatabase.openDatabase(HISTORY_LOG_DB_FILE, null,
                SQLiteDatabase.OPEN_READWRITE));
        }
        return Optional.empty();
    }
}
