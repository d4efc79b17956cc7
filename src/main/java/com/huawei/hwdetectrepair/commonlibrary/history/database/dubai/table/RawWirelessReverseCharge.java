/*
 * Wraps one row of the raw_wireless_reverse_charge table. The constructor reads the row once from
 * a Cursor that the caller has already positioned, and read-only getters then expose the formatted
 * time, the numeric timestamp and the status.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * The type Raw wireless reverse charge.
 */
public class RawWirelessReverseCharge {

    /**
     * The constant TABLE_NAME.
     */
    public static final String TABLE_NAME = "raw_wireless_reverse_charge";

    private static final int DEFAULT_VALUE = -1;

    private static final long DEFAULT_LONG_VALUE = 0L;

    private static final String TAG = "RawWirelessReverseCharge";

    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_TIMESTAMP = "timestamp";

    private static final String COLUMN_STATUS = "status";

    private static final String STRING_EMPTY = "";

    private String mFormattedTimestamp;

    private long mTimestamp;

    private int mStatus;

    /**
     * Instantiates a new Raw wireless reverse charge.
     *
     * @param cursor the cursor to fetch data from DB
     */
    public RawWirelessReverseCharge(Cursor cursor) {
        // With a null cursor every field keeps its Java default: a null string, a 0 timestamp and
        // status 0. These are not the empty-string and -1 defaults passed for missing columns.
        if (cursor == null) {
            return;
        }
        try {
            mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            mTimestamp = DubaiUtil.getLongSafely(cursor, COLUMN_TIMESTAMP, DEFAULT_LONG_VALUE);
            // A timestamp of 0 counts as absent. When formatted_timestamp is present, the number
            // is derived from that text with the yyyy-MM-dd HH:mm:ss pattern, so a row holding
            // only the formatted time still gets a timestamp.
            if (mTimestamp == DEFAULT_LONG_VALUE && !NullUtil.isNull(mFormattedTimestamp)) {
                mTimestamp = DateUtil.dateStr2Lng(mFormattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }
            mStatus = DubaiUtil.getIntSafely(cursor, COLUMN_STATUS, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException ex) {
            // Fields assigned before the exception keep their values, and the later ones keep Java
            // defaults.
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * Gets formatted timestamp.
     *
     * @return the formatted timestamp
     */
    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return mTimestamp;
    }
}
