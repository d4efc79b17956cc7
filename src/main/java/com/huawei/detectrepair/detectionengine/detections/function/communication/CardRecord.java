/*
 * Holds one row of the CHR Card table, copied from the cursor's current position. CardHandler
 * builds one for each row its query returns.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * class to describe card record
 */
public class CardRecord {
    private static final String TAG = "CardRecord";

    private int mCardIndex;
    private int mIccid;
    private String mHplmn;
    private String mStartTime;

    /**
     * The caller must have the cursor on a row. A null cursor leaves all fields at their defaults.
     * An SQLException is logged and leaves the unread fields at their defaults, while an
     * IllegalStateException goes on to CardHandler, which catches it.
     */
    public CardRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (cursor == null) {
            return;
        }
        try {
            mCardIndex = cursor.getInt(cursor.getColumnIndex("CardIndex"));
            mIccid = cursor.getInt(cursor.getColumnIndex("Iccid"));
            mHplmn = cursor.getString(cursor.getColumnIndex("Hplmn"));
            mStartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
        } catch (SQLException e) {
            Log.e(TAG, "cursor error!");
        }
    }

    public int getCardIndex() {
        return mCardIndex;
    }

    public int getIccid() {
        return mIccid;
    }

    public String getHplmn() {
        return mHplmn;
    }

    public String getStartTime() {
        return mStartTime;
    }

    @Override
    public String toString() {
        return "CardRecord{"
                + "mStartTime='"
                + mStartTime
                + '\''
                + ", mCardIndex="
                + mCardIndex
                + '}';
    }
}
