/*
 * Wraps one row of the grouped call-count query, read at the cursor's current row, as a time
 * stamp, a call mode and a count. The time stamp getter cuts the value to DateUtil.DATE_END_IDX2
 * characters so it can serve as a per-day key.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

public class CallTableRecord {
    // Field TimeStamp
    private static final String TIME_STAMP = "TimeStamp";

    // Field CallMode
    private static final String CALL_MODE = "CallMode";

    // Field Count
    private static final String COUNT = "Count";

    // time stamp
    private String mTimeStamp;

    // call mode
    private String mCallMode;

    // call count
    private int mCount;

    /**
     * class CallTableRecord constructor
     *
     * @param cursor Database cursor
     */
    public CallTableRecord(Cursor cursor) throws SQLException, IllegalStateException {
        // A null cursor leaves both strings null and the count zero. Otherwise the caller must
        // already have moved the cursor onto a row.
        if (cursor == null) {
            return;
        }
        mTimeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        mCallMode = cursor.getString(cursor.getColumnIndex(CALL_MODE));
        mCount = cursor.getInt(cursor.getColumnIndex(COUNT));
    }

    /**
     * Unlike BsdEventRecord, a missing time stamp is returned as null rather than an empty string.
     * Values shorter than the cut length come back unchanged.
     */
    public String getTimeStamp() {
        if (mTimeStamp != null && mTimeStamp.length() >= DateUtil.DATE_END_IDX2) {
            return mTimeStamp.substring(0, DateUtil.DATE_END_IDX2);
        }
        return mTimeStamp;
    }

    public String getCallMode() {
        return mCallMode;
    }

    public int getCount() {
        return mCount;
    }
}
