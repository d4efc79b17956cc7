/*
 * Reads one row of raw_backward_modem_lte_phy: the sample start and end times, formatted start
 * time, screen state, and discontinuous reception time and active time. It also reads seven
 * transmit-power time counters, from low through high. The constructor pulls every column through
 * DubaiUtil with fallbacks of an empty string, -1 for screen and 0 for counts and times. If a read
 * throws, it logs the error and keeps the partial values. Two derived getters aggregate the
 * counters: one sums all seven bands, and the other counts mid4 plus high as high power.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * LTE lowpower scene  modem power proportion
 */
public class RawBackwardModemLtePhy {
    private static final String TAG = "RawBackwardModemLtePhy";
    private static final long DEFAULT_LONG_VALUE = 0;
    /**
     * Fallback for screen, so a screen value that cannot be read is -1, unlike counts and times,
     * which fall back to 0.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final String STRING_EMPTY = "";
    public static final String TABLE_NAME = "raw_backward_modem_lte_phy";

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_SCREEN = "screen";
    private static final String COLUMN_CDRX_TIME_CNT = "cdrx_time_cnt";
    private static final String COLUMN_CDRX_ACTIVE_TIME_CNT = "cdrx_active_time_cnt";
    private static final String COLUMN_LOW_TX_POWER_TIME_CNT = "low_tx_power_time_cnt";
    private static final String COLUMN_MID_TX_POWER_TIME_CNT = "mid_tx_power_time_cnt";
    private static final String COLUMN_MID1_TX_POWER_TIME_CNT = "mid1_tx_power_time_cnt";
    private static final String COLUMN_MID2_TX_POWER_TIME_CNT = "mid2_tx_power_time_cnt";
    private static final String COLUMN_MID3_TX_POWER_TIME_CNT = "mid3_tx_power_time_cnt";
    private static final String COLUMN_MID4_TX_POWER_TIME_CNT = "mid4_tx_power_time_cnt";
    private static final String COLUMN_HIGH_TX_POWER_TIME_CNT = "high_tx_power_time_cnt";

    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_END_TIME = "end_time";

    /**
     * The sample start time
     */
    private long mStartTime = 0L;
    /**
     * The sample end time
     */
    private long mEndTime = 0L;
    /**
     * The formatted sample start time
     */
    private String mFormattedStartTime;
    /**
     * Screen status
     */
    private int mScreen;
    /**
     * Cumulative time of discontinuous reception
     */
    private long mCdrxTimeCnt;
    /**
     * Activation time under discontinuous reception
     */
    private long mCdrxActiveTimeCnt;
    /**
     * Time count at low tx power
     */
    private long mLowTxPowerTimeCnt;
    /**
     * Time count at mid tx power
     */
    private long mMidTxPowerTimeCnt;
    /**
     * Time count at mid1 tx power
     */
    private long mMid1TxPowerTimeCnt;
    /**
     * Time count at mid2 tx power
     */
    private long mMid2TxPowerTimeCnt;
    /**
     * Time count at mid3 tx power
     */
    private long mMid3TxPowerTimeCnt;
    /**
     * Time count at mid4 tx power
     */
    private long mMid4TxPowerTimeCnt;
    /**
     * Time count at high tx power
     */
    private long mHighTxPowerTimeCnt;

    /**
     * Creates a new instance.
     *
     * @param cursor the cursor from db
     */
    public RawBackwardModemLtePhy(Cursor cursor) {
        // Reads run in column order. If one throws, the exception is logged, and the remaining
        // fields keep their Java defaults, not the fallbacks. mFormattedStartTime stays null and
        // mScreen stays 0, not -1, when the failure happens before them.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mScreen = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN, DEFAULT_VALUE);
            mCdrxTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CDRX_TIME_CNT, DEFAULT_LONG_VALUE);
            mCdrxActiveTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_CDRX_ACTIVE_TIME_CNT, DEFAULT_LONG_VALUE);
            mLowTxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_LOW_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            mMidTxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_MID_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            mMid1TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_MID1_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            mMid2TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_MID2_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            mMid3TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_MID3_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            mMid4TxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_MID4_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            mHighTxPowerTimeCnt = DubaiUtil.getLongSafely(cursor, COLUMN_HIGH_TX_POWER_TIME_CNT, DEFAULT_LONG_VALUE);
            // Start and end time pass their own initial 0L as the fallback, the same value as
            // DEFAULT_LONG_VALUE.
            mStartTime = DubaiUtil.getLongSafely(cursor, COLUMN_START_TIME, mStartTime);
            mEndTime = DubaiUtil.getLongSafely(cursor, COLUMN_END_TIME, mEndTime);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public int getScreen() {
        return mScreen;
    }

    public long getCdrxTimeCnt() {
        return mCdrxTimeCnt;
    }

    public long getCdrxActiveTimeCnt() {
        return mCdrxActiveTimeCnt;
    }

    /**
     * Sum of all seven tx power bands. For example, low 10, mid 20, mid1 5, mid2 5, mid3 5, mid4 3
     * and high 2 give 50.
     */
    public long getTotalTxPowerTimeCnt() {
        return mLowTxPowerTimeCnt + mMidTxPowerTimeCnt + mMid1TxPowerTimeCnt + mMid2TxPowerTimeCnt + mMid3TxPowerTimeCnt
                + mMid4TxPowerTimeCnt + mHighTxPowerTimeCnt;
    }

    /**
     * Counts mid4 together with high as high power. With the numbers above this gives 3 + 2 = 5,
     * which is 10% of the 50 total.
     */
    public long getHighTxPowerTimeCnt() {
        return mMid4TxPowerTimeCnt + mHighTxPowerTimeCnt;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
