/*
 * Maps one row of the raw_backward_modem_nr_phy table, read through a Cursor, into a value object
 * that has no setters. The constructor reads each column once, passing a fallback value for each,
 * and the getters return either a stored value or a sum of the seven cc0 transmit-power time
 * counters. The cursor is not checked for null here. An IllegalArgumentException or
 * IllegalStateException raised while reading is logged and swallowed, so the object is still built
 * with whatever fields were read before the failure.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * Detail class for modem nr phy statistic sql database info
 *
 */
public class RawBackwardModemNrPhy {
    private static final String TAG = "RawBackwardModemNrPhy";

    public static final String TABLE_NAME = "raw_backward_modem_nr_phy";

    /**
     * Default parameter
     */
    private static final String STRING_EMPTY = "";

    /**
     * Fallback passed for every counter and duration column; a counter read as this value adds
     * nothing to the sums returned by getHighTxPowerTimeCnt and getTotalTxPowerTimeCnt.
     */
    private static final long DEFAULT_LONG_VALUE = 0;

    /**
     * Column name
     */
    private static final String COLUMN_START_TIME = "start_time";

    private static final String COLUMN_END_TIME = "end_time";

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";

    private static final String COLUMN_CONNDURATIONSLICE = "connDurationSlice";

    private static final String COLUMN_CDRXACTIVEDURATIONSLICE = "cdrxActiveDurationSlice";

    private static final String COLUMN_CC0LOWTXPOWERTIMECNT = "cc0LowTxPowerTimeCnt";

    private static final String COLUMN_CC0MID1TXPOWERTIMECNT = "cc0Mid1TxPowerTimeCnt";

    private static final String COLUMN_CC0MID2TXPOWERTIMECNT = "cc0Mid2TxPowerTimeCnt";

    private static final String COLUMN_CC0MID3TXPOWERTIMECNT = "cc0Mid3TxPowerTimeCnt";

    private static final String COLUMN_CC0MID4TXPOWERTIMECNT = "cc0Mid4TxPowerTimeCnt";

    private static final String COLUMN_CC0MID5TXPOWERTIMECNT = "cc0Mid5TxPowerTimeCnt";

    private static final String COLUMN_CC0HIGHTXPOWERTIMECNT = "cc0HighTxPowerTimeCnt";

    private static final String COLUMN_CDRXSAACTIVEDURATIONSLICE = "cdrxSaActiveDurationSlice";

    private static final String COLUMN_CONNSADURATIONSLICE = "connSaDurationSlice";

    /**
     * variables of class
     */
    /** time the record start */
    private long mStartTime = 0L;

    /** time the record end */
    private long mEndTime = 0L;

    private String mFormattedStartTime;

    private long mConnDurationSlice;

    private long mCdrxActiveDurationSlice;

    private long mCc0LowTxPowerTimeCnt;

    private long mCc0Mid1TxPowerTimeCnt;

    private long mcc0Mid2TxPowerTimeCnt;

    private long mCc0Mid3TxPowerTimeCnt;

    private long mCc0Mid4TxPowerTimeCnt;

    private long mCc0Mid5TxPowerTimeCnt;

    private long mCc0HighTxPowerTimeCnt;

    private long mCdrxSaActiveDurationSlice;

    private long mConnSaDurationSlice;

    /**
     * Columns are read in a fixed order, and one catch covers them all: if a read throws, every
     * field after it keeps its initial value, so mFormattedStartTime stays null and the longs stay
     * 0.
     */
    public RawBackwardModemNrPhy(Cursor cursor) {
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mConnDurationSlice = DubaiUtil.getLongSafely(cursor, COLUMN_CONNDURATIONSLICE, DEFAULT_LONG_VALUE);
            mCdrxActiveDurationSlice = DubaiUtil.getLongSafely(cursor, COLUMN_CDRXACTIVEDURATIONSLICE,
                    DEFAULT_LONG_VALUE);
            mCc0LowTxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0LOWTXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mCc0Mid1TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0MID1TXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mcc0Mid2TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0MID2TXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mCc0Mid3TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0MID3TXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mCc0Mid4TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0MID4TXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mCc0Mid5TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0MID5TXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mCc0HighTxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CC0HIGHTXPOWERTIMECNT, DEFAULT_LONG_VALUE);
            mCdrxSaActiveDurationSlice = DubaiUtil.getLongSafely(cursor, COLUMN_CDRXSAACTIVEDURATIONSLICE,
                    DEFAULT_LONG_VALUE);
            mConnSaDurationSlice = DubaiUtil.getLongSafely(cursor, COLUMN_CONNSADURATIONSLICE, DEFAULT_LONG_VALUE);
            // The start and end times pass their own initial value 0L as the fallback, so changing
            // those field initializers also changes what these two reads fall back to.
            mStartTime = DubaiUtil.getLongSafely(cursor, COLUMN_START_TIME, mStartTime);
            mEndTime = DubaiUtil.getLongSafely(cursor, COLUMN_END_TIME, mEndTime);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Only the tag and a fixed message are logged; neither the exception nor the fact that
            // the object is only partly filled reaches the caller.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public long getConnDurationSlice() {
        return mConnDurationSlice;
    }

    public long getCdrxActiveDurationSlice() {
        return mCdrxActiveDurationSlice;
    }

    /**
     * Adds only the top two of the seven power bands, mid5 and high; for example mid5 = 30 and
     * high = 12 give 42.
     */
    public long getHighTxPowerTimeCnt() {
        return mCc0Mid5TxPowerTimeCnt + mCc0HighTxPowerTimeCnt;
    }

    public long getConnSaDurationSlice() {
        return mConnSaDurationSlice;
    }

    public long getCdrxSaActiveDurationSlice() {
        return mCdrxSaActiveDurationSlice;
    }

    /**
     * Adds all seven bands from low through high, so it includes both terms of
     * getHighTxPowerTimeCnt; with low 100, mid1 to mid4 at 10 each, mid5 30 and high 12, the total
     * is 182, of which 42 is high. Long addition wraps silently on overflow.
     */
    public long getTotalTxPowerTimeCnt() {
        return mCc0LowTxPowerTimeCnt + mCc0Mid1TxPowerTimeCnt + mcc0Mid2TxPowerTimeCnt + mCc0Mid3TxPowerTimeCnt
                + mCc0Mid4TxPowerTimeCnt + mCc0Mid5TxPowerTimeCnt + mCc0HighTxPowerTimeCnt;
    }

    /**
     * get start time
     *
     * @return start time
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * get end time
     *
     * @return end time
     */
    public long getEndTime() {
        return mEndTime;
    }
}
