/*
 * Maps one raw_usb_device row to a timestamp, its formatted string, a product string and an int
 * state. When the raw timestamp column reads as 0, the constructor derives the timestamp from the
 * formatted string instead. A null cursor returns at once, and an IllegalArgumentException or
 * IllegalStateException is logged and swallowed.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Detail class for usb device sql database info
 *
 */
public class RawUsbDevice {
    private static final String TAG = "RawWirelessReverseCharge";

    public static final String TABLE_NAME = "raw_usb_device";

    /**
     * Default parameter
     */
    private static final String STRING_EMPTY = "";

    private static final int DEFAULT_VALUE = 0;

    private static final long DEFAULT_LONG_VALUE = 0;

    /**
     * Column name
     */
    private static final String COLUMN_TIMESTAMP = "timestamp";

    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_STATE = "state";

    private static final String COLUMN_PRODUCT = "product";

    /** time of the record */
    private long mTimestamp;

    private String mFormattedTimestamp;

    private String mProduct;

    private int mState;

    /**
     * A null cursor leaves the strings null and the timestamp and state at 0.
     */
    public RawUsbDevice(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            // Must come after the formatted timestamp is read, because the fallback below parses
            // that string.
            mTimestamp = DubaiUtil.getLongSafely(cursor, COLUMN_TIMESTAMP, DEFAULT_LONG_VALUE);
            // fall back to the formatted timestamp when the raw one is missing
            if (mTimestamp == DEFAULT_LONG_VALUE && !NullUtil.isNull(mFormattedTimestamp)) {
                // A stored timestamp of exactly 0 is treated the same as a missing one and
                // replaced by the parsed string, which is expected in the pattern yyyy-MM-dd
                // HH:mm:ss.
                mTimestamp = DateUtil.dateStr2Lng(mFormattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }
            // Product and state are read after the timestamp, so if the timestamp read or the
            // parse throws one of the caught exceptions, product stays null and state stays 0.
            mProduct = DubaiUtil.getStringSafely(cursor, COLUMN_PRODUCT, STRING_EMPTY);
            mState = DubaiUtil.getIntSafely(cursor, COLUMN_STATE, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public String getProduct() {
        return mProduct;
    }

    public int getState() {
        return mState;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
