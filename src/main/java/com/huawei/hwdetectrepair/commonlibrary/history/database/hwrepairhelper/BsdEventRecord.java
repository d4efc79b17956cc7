package com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

public class BsdEventRecord {
    // Chr database -> BSD Table -> TimeStamp field
    private static final String TIME_STAMP = "TimeStamp";

    // Chr database -> BSD Table -> ErrorCode field
    private static final String ERROR_CODE = "ErrorCode";

    // Chr database -> BSD Table -> Count field
    private static final String COUNT = "Count";

    // default String value
    private static final String EMPTY_STRING = "";

    // Record time stamp
    private String mTimeStamp;

    // Error code
    private int mErrorCode;

    // Error code reporting times
    private int mCount;

    /**
     * Parsing Chr database -> BSD Table data
     *
     * @param context Database cursor context
     */
    public BsdEventRecord(Cursor context) throws SQLException, IllegalStateException {
        // A null cursor leaves the time stamp null and both numbers 0, so getTimeStamp returns an
        // empty string for such a record.
        if (context == null) {
            return;
        }
        // Reads the row the cursor is on now, so the caller moves it first. The column names must
        // match the aliases in the BSD query.
        mTimeStamp = context.getString(context.getColumnIndex(TIME_STAMP));
        mErrorCode = context.getInt(context.getColumnIndex(ERROR_CODE));
        mCount = context.getInt(context.getColumnIndex(COUNT));
    }

    /**
     * Returns the time stamp cut to DateUtil.DATE_END_IDX2 characters, or an empty string if there is none
     */
    public String getTimeStamp() {
        if (TextUtils.isEmpty(mTimeStamp)) {
            return EMPTY_STRING;
        } else if (mTimeStamp.length() >= DateUtil.DATE_END_IDX2) {
            // Cut to the same length as CallTableRecord.getTimeStamp, so a BSD record and a call
            // record of the same day give the same key in the BSD error map.
            return mTimeStamp.substring(0, DateUtil.DATE_END_IDX2);
        }
        return mTimeStamp;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getCount() {
        return mCount;
    }
}
