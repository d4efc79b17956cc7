/*
 * Decides whether the microphone shows a stemming pattern by reading logged events from two
 * databases. isMicStem first looks in a separate log database for event records from the last day
 * whose JSON extra carries a nonzero MIC_ERR value; finding one makes the answer false. Otherwise
 * it counts BSD rows typed MIC_STEM_REPORT and Call rows with a positive duration over the last
 * three days, and answers true when reports per call exceed 0.1. The helper database opened in the
 * constructor serves both counts and is closed by endDetection.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * detect whether mic steming.
 *
 */
public class MicStemDetection {
    private static final String TAG = "MicStemDetection";
    /**
     * Number of days back used as the lower bound for both BSD and Call rows.
     */
    private static final int DETECTION_DAYS = 3;
    /**
     * Strict threshold: 2 reports over 20 calls gives 0.1, which is not above it, so false; 3 over
     * 20 gives 0.15, so true.
     */
    private static final double MIC_STEM_THRESHOLD = 0.1;
    private static final String DB_FULL_PATH = "/data/log/log.db";
    private static final String COLUMN_NAME_EXTRA = "extra";
    /**
     * Quoted form matches the key as a JSON name, so a cheap substring test filters extras before
     * parsing.
     */
    private static final String MIC_ERR_IDENTIFICATION_MARK = "\"MIC_ERR\"";
    private static final String MIC_ERR_ATTRIBUTE_STRING = "MIC_ERR";
    private static final String HIFI_BSD3_0_HISIPARA = "HIFI_BSD3_0_HISIPARA";
    private static final String HIFI_BSD_DETECT_MIC_STEM_STRU = "HIFI_BSD_DETECT_MIC_STEM_STRU";

    // days*hours*minutes*seconds*milliseconds
    private static final int INTERVAL = 1 * 24 * 60 * 60 * 1000;
    private static final String TB_NAME_CALL = "Call";
    private static final String TB_NAME_BSD = "BSD";
    private static final String COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";
    private static final String EVENT_TYPE_MIC_STEM_REPORT = "MIC_STEM_REPORT";
    private static final String COLUMN_NAME_CALL_DURATION = "CallDuration";
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final int CONVERSION_MULTIPLE = 1000;
    private DbUtil mDb;

    /**
     * constructor of MicStemDetection.
     *
     * @param phoneId sim id
     */
    public MicStemDetection(int phoneId) {
        // Held for the object's lifetime and reused by every getItemCount call.
        mDb = new ChrCheck(phoneId).getOpenHwRepairHelperDb();
    }

    /**
     * judge mic stemming or not.
     *
     * @return result
     */
    public boolean isMicStem() {
        if (isMicrophoneDamaged()) {
            return false;
        }
        // Passed as a bound parameter and compared with the TimeStamp column in the same
        // yyyyMMddHHmmss form.
        String timeStamp = DateUtil.getDaysAgo(DETECTION_DAYS, "yyyyMMddHHmmss");

        int micStemCount = getItemCount("select * from " + TB_NAME_BSD
                + " where " + "TimeStamp" + " >= ?",
                timeStamp, TB_NAME_BSD, COLUMN_NAME_EVENT_TYPE);
        int callCount = getItemCount("select * from " + TB_NAME_CALL
                + " where " + "TimeStamp" + " >= ?",
                timeStamp, TB_NAME_CALL, COLUMN_NAME_CALL_DURATION);

        // The zero check prevents division by zero, and the double cast keeps 3 / 20 from
        // truncating to 0.
        return callCount != 0 && (micStemCount / (double) callCount) > MIC_STEM_THRESHOLD;
    }

    private static boolean isMicrophoneDamaged() {
        DbUtil hiWarehouseHelperDb = new DbUtil(DB_FULL_PATH);
        if (!hiWarehouseHelperDb.isOpenDb()) {
            return false;
        }
        // Cutoff in seconds: current milliseconds minus one day, divided by 1000, compared with
        // last_occurrence_time.
        String timePara = String.valueOf((System.currentTimeMillis() - INTERVAL) / CONVERSION_MULTIPLE);
        Cursor hiWarehouseDbCursor = hiWarehouseHelperDb.query("select * from "
                + "event_info" + " where " + "event_id" + " = " + 904200012 + " and "
                + "last_occurrence_time" + " > " + timePara);
        if (hiWarehouseDbCursor == null) {
            return false;
        }

        // Extras are copied out so parsing runs after the finally block has closed the cursor and
        // database.
        List<String> extraList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        try {
            while (hiWarehouseDbCursor.moveToNext()) {
                String extra = hiWarehouseDbCursor.getString(hiWarehouseDbCursor
                        .getColumnIndex(COLUMN_NAME_EXTRA));
                extraList.add(extra);
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "get extra fail");
            // A read failure is treated as no damage found.
            return false;
        } finally {
            hiWarehouseDbCursor.close();
            hiWarehouseHelperDb.closeDb();
        }
        for (String extra : extraList) {
            if (extra.contains(MIC_ERR_IDENTIFICATION_MARK) && isMicrophoneError(extra)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMicrophoneError(String extra) {
        int micErr = 0;
        try {
            // A missing nested object or key, or text that is not JSON, throws JSONException and
            // leaves micErr at 0, so the result is false.
            micErr = new JSONObject(extra).getJSONObject(HIFI_BSD3_0_HISIPARA)
                    .getJSONObject(HIFI_BSD_DETECT_MIC_STEM_STRU).getInt(MIC_ERR_ATTRIBUTE_STRING);
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException occurred");
        }
        return micErr != 0;
    }

    private int getItemCount(String sqlQuery, String timeStamp, String tableName,
            String columnName) {
        int num = 0;
        // Without a database or table the count is 0; for Call this makes isMicStem return false.
        if (mDb == null || !mDb.isExistsTable(tableName)) {
            return num;
        }
        String[] condition = new String[] {timeStamp};
        Cursor cursor = mDb.query(sqlQuery, condition);
        if (cursor == null) {
            Log.e(TAG, "read null from ProtocolTime!");
            return num;
        }
        try {
            if (cursor.getCount() == 0) {
                Log.e(TAG, "getCount is zero from ProtocolTime!");
                return num;
            }
            // BSD rows count when EVENTTYPE equals MIC_STEM_REPORT; other tables count rows whose
            // column is a positive int, so Call rows with duration 0 are not counted.
            if (tableName.equals(TB_NAME_BSD)) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(cursor
                            .getColumnIndex(columnName)).equals(EVENT_TYPE_MIC_STEM_REPORT)) {
                        num++;
                    }
                }
                return num;
            }
            while (cursor.moveToNext()) {
                if (((cursor.getInt(cursor.getColumnIndex(columnName))) > 0)) {
                    num++;
                }
            }
            return num;
        } catch (SQLiteException exception) {
            Log.e(TAG, "read data from Cursor error!");
        } finally {
            cursor.close();
        }
        // Reached only after an SQLiteException, returning the partial count gathered before it.
        return num;
    }

    /**
     * release resource.
     *
     */
    public void endDetection() {
        // Skips closing when the constructor obtained no database handle.
        if (mDb != null) {
            mDb.closeDb();
        }
    }
}
