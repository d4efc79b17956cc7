/*
 * Holds one row of the CHR Call table, copied from the cursor's current position when the object
 * is built. CallHandler creates one per row of its query and then filters the results by SIM
 * index, call type and disconnect cause.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * class to describe call record
 */
public class CallRecord {
    private static final String TAG = "CallRecord";
    private String mCallType;
    private String mTimeStamp;
    private int mSimIndex;
    private int mDisconnectCause;
    private int mErrorType;
    private int mCallDuration;
    private String mNetworkRat;
    private int mSignalStrength;
    private int mSignalQuality;

    /**
     * Reads each column by name from the cursor's current row, so the caller must have already
     * moved the cursor onto a row. A null cursor leaves every field at its default: null strings
     * and zero ints. An SQLException is logged, and any field not yet read keeps its default. An
     * IllegalStateException is not caught here and goes to the caller, which catches it in
     * CallHandler.
     */
    public CallRecord(Cursor cursor) throws SQLException, IllegalStateException {
        if (cursor == null) {
            return;
        }
        try {
            mCallType = cursor.getString(cursor.getColumnIndex("CallType"));
            mTimeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
            mSimIndex = cursor.getInt(cursor.getColumnIndex("SIM_Index"));
            mDisconnectCause = cursor.getInt(cursor.getColumnIndex("DisconnectCause"));
            mErrorType = cursor.getInt(cursor.getColumnIndex("ErrorType"));
            mCallDuration = cursor.getInt(cursor.getColumnIndex("CallDuration"));
            mNetworkRat = cursor.getString(cursor.getColumnIndex("NetworkRAT"));
            mSignalStrength = cursor.getInt(cursor.getColumnIndex("SignalStrength"));
            mSignalQuality = cursor.getInt(cursor.getColumnIndex("SignalQuality"));
        } catch (SQLException e) {
            Log.e(TAG, "cursor error!");
        }
    }

    public String getCallType() {
        return mCallType;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * CallHandler.getRecordsInDays uses this to cut a fourteen-digit time stamp down to its first
     * eight (date) characters. This changes the same object held in the handler's list, so later
     * calls to getTimeStamp return only the date.
     */
    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * CallHandler treats 0 as the main SIM and any other value as the secondary SIM when it sets
     * its per-SIM flags.
     */
    public int getSimIndex() {
        return mSimIndex;
    }

    /**
     * CallHandler checks this value against its IMS cause list when the call type starts with
     * "IMS", and against its CS cause list otherwise.
     */
    public int getDisconnectCause() {
        return mDisconnectCause;
    }

    public String getNetworkRat() {
        return mNetworkRat;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public int getSignalQuality() {
        return mSignalQuality;
    }

    public int getCallDuration() {
        return mCallDuration;
    }

    @Override
    public String toString() {
        return "CallRecord{"
                + "mCallType='"
                + mCallType
                + '\''
                + ", mTimeStamp='"
                + mTimeStamp
                + '\''
                + ", mSimIndex="
                + mSimIndex
                + ", mDisconnectCause="
                + mDisconnectCause
                + ", mErrorType="
                + mErrorType
                + ", mCallDuration="
                + mCallDuration
                + '}';
    }
}
