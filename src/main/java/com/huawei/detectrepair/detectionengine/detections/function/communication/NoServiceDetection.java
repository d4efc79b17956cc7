/*
 * Decides whether abnormal out-of-service time is too large a share of screen-on time over the
 * last 15 days. It sums the TimeAbnormalOos and TimeScreenOn columns of recent ProtocolTime rows
 * and compares their ratio with a threshold. The helper obtained in the constructor is read by
 * noService and must be released afterwards through endDetection.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

/**
 * NoServiceDetection
 */
public class NoServiceDetection {
    /**
     * A ratio of abnormal out-of-service time to screen-on time strictly above this value counts
     * as no service.
     */
    private static final double NO_SEVICE_SCREENON_THRESHOLD = 0.5;
    private static final int HALF_MONTH = 15;
    private static final String TAG = "NoServiceDetection";
    private static final String COLUMN_NAME_TIME_ABNORMAL_OOS = "TimeAbnormalOos";
    private static final String COLUMN_NAME_TIME_SCREEN_ON = "TimeScreenOn";
    private static final String TB_NAME_PROTOCOL_TIME = "ProtocolTime";
    private DbUtil mDb;

    /**
     * Constructor of NoServiceDetection.
     * @param cardIndex card index
     */
    public NoServiceDetection(int cardIndex) {
        mDb = new ChrCheck(cardIndex).getOpenHwRepairHelperDb();
    }

    /**
     * NoService check.
     * @return true if noservice exists
     */
    public boolean noService() {
        // The cutoff is built in the yyyyMMddHHmmss layout, so the query's string comparison with
        // StartTime follows time order.
        String timeStamp = DateUtil.getDaysAgo(HALF_MONTH, "yyyyMMddHHmmss");
        int timeAbnormalOos = getItemCount("select * from ProtocolTime where StartTime >= ?", timeStamp,
                TB_NAME_PROTOCOL_TIME, COLUMN_NAME_TIME_ABNORMAL_OOS);
        int timeScreenOn = getItemCount("select * from ProtocolTime where StartTime >= ?", timeStamp,
                TB_NAME_PROTOCOL_TIME, COLUMN_NAME_TIME_SCREEN_ON);
        // Zero screen-on time returns false instead of dividing by zero. For example, 60 abnormal
        // over 100 screen-on gives 0.6, which is above 0.5, so the result is true.
        return timeScreenOn != 0 && (double) timeAbnormalOos / timeScreenOn > NO_SEVICE_SCREENON_THRESHOLD;
    }

    /**
     * Runs the query and sums one column over every row it returns. Yields 0 when the helper is
     * null, the table is missing, or the cursor is null or empty. Keeps the partial sum if an
     * SQLiteException interrupts the loop.
     */
    private int getItemCount(String querySql, String timeStamp, String tableName, String param) {
        int count = 0;
        if (mDb != null && mDb.isExistsTable(tableName)) {
            Cursor cursor = mDb.query(querySql, new String[]{timeStamp});
            if (cursor == null) {
                Log.e(TAG, "read null from ProtocolTime!");
                return count;
            }
            try {
                if (cursor.getCount() == 0) {
                    Log.e(TAG, "getCount is zero from ProtocolTime!");
                } else {
                    while (cursor.moveToNext()) {
                        count += cursor.getInt(cursor.getColumnIndex(param));
                    }
                }
            } catch (SQLiteException ex) {
                Log.e(TAG, "read data from Cursor error!");
            } finally {
                cursor.close();
            }
       }
       return count;
    }

    public void endDetection() {
        if (mDb != null) {
            mDb.closeDb();
        }
    }
}
