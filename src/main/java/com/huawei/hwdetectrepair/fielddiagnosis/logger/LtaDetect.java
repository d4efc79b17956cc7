/*
 * Gathers diagnostic data into text files under the log directory. onStartLoad runs on a pool
 * thread and dumps matching rows from two stability event databases as JSON lines, then posts a
 * message to mHandler. The handler starts LogCollectionService and queues a second message that
 * copies touchscreen node contents line by line. Every write goes through writeLogtoFile, which
 * resolves the directory again and appends one line per call, using static writer fields shared by
 * all instances. The handler is bound to the looper of the thread that builds the object, so the
 * service start and the touchscreen copy run there, not on the pool thread.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.logger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for get LTA data and write log to file
 *
 */
public class LtaDetect {
    private static final String TAG = "LtaDetect";

    private static final String DB_PATH_5_X = "/data/user_de/0/com.huawei.imonitor/databases/log_collect_service.db";

    private static final String DB_PATH_8_X = "/data/log/log.db";

    private static final int START_COLLECT_LOG = 1;

    private static final int START_COLLECT_TP_RANGE_DATA = 2;

    /**
     * Static, so all instances share it; checkFilePath reassigns it before every write.
     */
    private static File sFileDirectory = null;

    /**
     * Reopened for each line in writeLogtoFile and closed in its finally block, so no stream stays
     * open between calls.
     */
    private static FileWriter sFileWriter = null;

    private static BufferedWriter sBufferWriter = null;

    private Context mContext;

    /**
     * The no-looper Handler constructor uses the looper of the thread running the LtaDetect
     * constructor, so that thread must have one. START_COLLECT_LOG always comes before
     * START_COLLECT_TP_RANGE_DATA, because the second message is sent only from the first case.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START_COLLECT_LOG:
                    try {
                        Intent mHicareService = new Intent(mContext, LogCollectionService.class);
                        mContext.startService(mHicareService);
                        // Sent only when startService did not throw, so a refused start also skips
                        // the touchscreen collection.
                        mHandler.sendEmptyMessage(START_COLLECT_TP_RANGE_DATA);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "service not found");
                    } catch (IllegalStateException | SecurityException e) {
                        Log.e(TAG, "service start not allowed");
                    }
                    break;
                case START_COLLECT_TP_RANGE_DATA:
                    collectTpRangeData();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public LtaDetect(Context context) {
        mContext = context;
    }

    /**
     * Each node is copied only if it exists: with both present two files are written, and with
     * neither nothing is written.
     */
    private void collectTpRangeData() {
        // collect tp range data values
        if (Utils.isFileExists("/proc/touchscreen/tp_capacitance_data")) {
            writeTpRangeToFile("/proc/touchscreen/tp_capacitance_data", "tp_range_content.txt");
            Log.i(TAG, "collectTPRangeData: K3V5_TP_CAP_VALUE_NODE");
        }

        if (Utils.isFileExists("/proc/touchscreen/rawdata")) {
            writeTpRangeToFile("/proc/touchscreen/rawdata", "tp_range_raw_data.txt");
            Log.i(TAG, "collectTPRangeData: TP_CAP_VALUE_NODE");
        }
    }

    private void writeTpRangeToFile(String nodeName, String fileName) {
        Log.i(TAG, "writeTPRangeToFile:start to get tp range");
        String line = "";
        BufferedReader tpReader = null;
        FileReader tpFileReader = null;
        try {
            tpFileReader = new FileReader(nodeName);
            tpReader = new BufferedReader(tpFileReader);
            // Each line reopens the output file in append mode; an IOException partway through
            // stops the read but keeps the lines already appended.
            while ((line = tpReader.readLine()) != null) {
                writeLogtoFile(line, fileName);
            }
        } catch (IOException e) {
            Log.e(TAG, "writeTPRangeToFile");
        } finally {
            FileUtil.closeStream(tpReader);
            FileUtil.closeStream(tpFileReader);
        }
    }

    public void onStartLoad() {
        // The database reads run off the calling thread, and the message is sent only after them,
        // so both stability dumps finish before the log service starts.
        ThreadPoolManager.getInstance().execute(() -> {
            saveStabilityDb();
            mHandler.sendEmptyMessage(START_COLLECT_LOG);
        });
    }

    private void saveStabilityDb() {
        // Both paths are tried one after the other; a database that cannot be opened is logged and
        // skipped without affecting the other.
        saveLog(DB_PATH_8_X, "Stability_log_emui8.txt");
        saveLog(DB_PATH_5_X, "Stability_log_emui5.txt");
    }

    private void saveLog(final String dbPath, String file) {
        DbUtil dbUtil = new DbUtil(dbPath);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "open Db failed!");
            return;
        }
        try (Cursor cursor = dbUtil.query(
                "select * from event_info where event_id like '901%'")) {
            if (cursor == null) {
                Log.e(TAG, "no error found in db");
                return;
            }
            int index = cursor.getColumnIndex("event_id");
            int extra = cursor.getColumnIndex("extra");
            int occurredTimes = cursor.getColumnIndex("occured_times");
            int reportedTimes = cursor.getColumnIndex("reported_times");
            int lastOccourTime = cursor.getColumnIndex("last_occurrence_time");
            // Each row becomes one JSON object keyed by the column names, such as
            // {"event_id":901001,...}, written as a single line of the output file.
            while (cursor.moveToNext()) {
                JSONObject newJsonObject = new JSONObject();
                newJsonObject.put(cursor.getColumnName(index), cursor.getInt(index));
                newJsonObject.put(cursor.getColumnName(extra), cursor.getString(extra));
                newJsonObject.put(cursor.getColumnName(occurredTimes), cursor.getInt(occurredTimes));
                newJsonObject.put(cursor.getColumnName(reportedTimes), cursor.getInt(reportedTimes));
                newJsonObject.put(cursor.getColumnName(lastOccourTime), cursor.getInt(lastOccourTime));
                // The file is opened for appending, so repeated runs add rows after earlier
                // content instead of replacing it.
                writeLogtoFile(newJsonObject.toString(), file);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[saveLog] Exception");
        }
        if (!NullUtil.isNull(dbUtil)) {
            dbUtil.closeDb();
        }
    }

    private void writeLogtoFile(String log, String file) {
        final boolean isCheckFilePath = checkFilePath();
        if (isCheckFilePath) {
            File newFile = new File(sFileDirectory, file);
            try {
                sFileWriter = new FileWriter(newFile, true);
                sBufferWriter = new BufferedWriter(sFileWriter);
                // Write log information
                sBufferWriter.write(log);
                // Write the newline data
                sBufferWriter.newLine();
            } catch (IOException e) {
                Log.e(TAG, "Failed to write" + log + ". IOException");
            } finally {
                FileUtil.closeStream(sBufferWriter);
                FileUtil.closeStream(sFileWriter);
            }
        } else {
            Log.e(TAG, "Failed to make directory");
        }
    }

    /**
     * Check whether the file path is correct and whether the permissions are correct
     *
     * @return true or false
     */
    private boolean checkFilePath() {
        // The directory is read from ParametersUtils on every call, so a changed log directory
        // takes effect at the next write.
        sFileDirectory = new File(ParametersUtils.getLogFileDir());
        try {
            // An existing directory passes. A missing path, or a path that is a regular file,
            // triggers mkdirs, and if that fails false is returned so the caller skips the write.
            if (!sFileDirectory.exists() || !sFileDirectory.isDirectory()) {
                if (!sFileDirectory.mkdirs()) {
                    Log.e(TAG, "Failed to make directory ");
                    return false;
                }
            }
            return true;
        } catch (SecurityException e) {
            Log.e(TAG, "Security error");
            return false;
        }
    }
}
