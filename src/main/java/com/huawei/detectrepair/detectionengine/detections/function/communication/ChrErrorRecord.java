/*
 * Holds one row of the CHRError table, read by column name from the cursor's current row when the
 * object is built. It has getters only, so a record does not change after construction.
 * ChrErrorHandler builds one record per row. It then filters the records by SIM index, error code,
 * event type and MCC, and groups them by the date part of the timestamp.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

/**
 * CHR database Error table record data structure class.
 *
 */
public class ChrErrorRecord {
    /**
     * ChrErrorHandler counts a record only when this equals NET_REJECT.
     */
    private String mEventType;
    /**
     * Its first eight characters serve as the day key when records are counted per day.
     */
    private String mTimeStamp;
    /**
     * Records whose MCC is in ChrCheck.SPECIAL_MCC_LIST are excluded from rejection counts.
     */
    private String mMcc;
    private String mMnc;
    private String mDataRat;
    /**
     * Compared with 0 for the main SIM and 1 for the sub SIM.
     */
    private int mSimIndex;
    /**
     * Matched against the NET_REJECT and OOS code lists.
     */
    private int mErrorCode;
    private int mErrorType;
    private int mSignalRSSI;
    private int mSignalRSCP;
    private int mSignalRSRP;
    private int mSignalQEcio;

    /**
     * build a record from the current cursor row.
     *
     * @param cursor Cursor
     * @throws SQLException          SQLException
     * @throws IllegalStateException IllegalStateException
     */
    public ChrErrorRecord(Cursor cursor) throws SQLException, IllegalStateException {
        // With a null cursor, strings stay null and ints stay 0; a null timestamp then keeps the
        // record out of every day count.
        if (cursor == null) {
            return;
        }
        // Reads the row the cursor is on; the caller advances the cursor before each construction.
        mEventType = cursor.getString(cursor.getColumnIndex("EVENTTYPE"));
        mTimeStamp = cursor.getString(cursor.getColumnIndex("TimeStamp"));
        mSimIndex = cursor.getInt(cursor.getColumnIndex("SIM_Index"));
        mErrorCode = cursor.getInt(cursor.getColumnIndex("ErrorCode"));
        mErrorType = cursor.getInt(cursor.getColumnIndex("ErrorType"));
        mMcc = cursor.getString(cursor.getColumnIndex("MCC"));
        mMnc = cursor.getString(cursor.getColumnIndex("MNC"));
        mDataRat = cursor.getString(cursor.getColumnIndex("Data_RAT"));
        mSignalRSSI = cursor.getInt(cursor.getColumnIndex("SignalStrength_RSSI"));
        mSignalRSCP = cursor.getInt(cursor.getColumnIndex("SignalStrength_RSCP"));
        mSignalRSRP = cursor.getInt(cursor.getColumnIndex("SignalStrength_RSRP"));
        mSignalQEcio = cursor.getInt(cursor.getColumnIndex("SignalQuality_WcdmaEcio"));
    }

    public String getEventType() {
        return mEventType;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public int getSimIndex() {
        return mSimIndex;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public String getMcc() {
        return mMcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public String getDataRat() {
        return mDataRat;
    }

    public int getSignalRSSI() {
        return mSignalRSSI;
    }

    public int getSignalRSCP() {
        return mSignalRSCP;
    }

    public int getSignalRSRP() {
        return mSignalRSRP;
    }

    public int getSignalQEcio() {
        return mSignalQEcio;
    }

    @Override
    public String toString() {
        // Signal and RAT fields are left out of the text.
        return "ChrErrorRecord{" +
                "mEventType='" + mEventType + '\'' +
                ", mTimeStamp='" + mTimeStamp + '\'' +
                ", mMcc='" + mMcc + '\'' +
                ", mMnc='" + mMnc + '\'' +
                ", mSimIndex=" + mSimIndex +
                ", mErrorCode=" + mErrorCode +
                ", mErrorType=" + mErrorType +
                '}';
    }
}
