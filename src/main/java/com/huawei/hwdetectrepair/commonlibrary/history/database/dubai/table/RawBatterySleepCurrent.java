/*
 * Holds one raw_battery_sleep_current row: a formatted timestamp string and an int current. The
 * constructor returns at once on a null cursor, reads the two columns with fallbacks through
 * DubaiUtil, and logs and swallows an IllegalArgumentException or IllegalStateException.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

public class RawBatterySleepCurrent {
    private static final String TAG = "RawBatterySleepCurrent";

    public static final String TABLE_NAME = "raw_battery_sleep_current";

    /**
     * Default parameter
     */
    private static final String STRING_EMPTY = "";

    private static final int DEFAULT_VALUE = 0;

    /**
     * Column name
     */
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_CURRENT = "current";

    /** formatted time of the record */
    private String mFormattedTimeStamp;

    private int mCurrent;

    /**
     * A null cursor returns early and leaves mFormattedTimeStamp null and mCurrent 0, which
     * matches the 0 passed as fallback for current but not the empty string passed for the
     * timestamp.
     */
    public RawBatterySleepCurrent(Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            mFormattedTimeStamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            // Read after the timestamp, so if the timestamp read throws, current stays 0.
            mCurrent = DubaiUtil.getIntSafely(cursor, COLUMN_CURRENT, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    public int getCurrent() {
        return mCurrent;
    }
}
