/*
 * Maps one raw_backward_wifi_activity_duration row into a value object: start and end times, their
 * formatted strings, five signal-level values, a screen value and a charge value. The constructor
 * returns at once on a null cursor. Otherwise it reads each column once, passing a fallback for
 * each, and logs and swallows an IllegalArgumentException or IllegalStateException. The getters
 * only return the stored fields and never derive anything from them.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Detail class for wifi activity duration sql database info
 *
 */
public class RawBackwardWifiActivityDuration {
    private static final String TAG = "RawBackwardWifiActivityDuration";

    public static final String TABLE_NAME = "raw_backward_wifi_activity_duration";

    /**
     * Default parameter
     */
    private static final String STRING_EMPTY = "";

    private static final int DEFAULT_VALUE = 0;

    /**
     * Charge falls back to -1 rather than the 0 that the signal levels use, so a -1 charge can be
     * told apart from a stored 0.
     */
    private static final int CHARGE_DEFAULT = -1;

    /**
     * Column name
     */
    private static final String COLUMN_START_TIME = "start_time";

    private static final String COLUMN_END_TIME = "end_time";

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";

    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";

    private static final String COLUMN_CHARGE = "charge";

    private static final String COLUMN_SIGNAL_LEVEL_0 = "signal_level_0";

    private static final String COLUMN_SIGNAL_LEVEL_1 = "signal_level_1";

    private static final String COLUMN_SIGNAL_LEVEL_2 = "signal_level_2";

    private static final String COLUMN_SIGNAL_LEVEL_3 = "signal_level_3";

    private static final String COLUMN_SIGNAL_LEVEL_4 = "signal_level_4";

    private static final String COLUMN_SCREEN = "screen";

    /**
     * variables of class
     */
    /** time the record start */
    private long mStartTime = 0L;

    /** time the record end */
    private long mEndTime = 0L;

    private String mFormattedStartTime;

    private String mFormattedEndTime;

    private int mSignalLevel0;

    private int mSignalLevel1;

    private int mSignalLevel2;

    private int mSignalLevel3;

    private int mSignalLevel4;

    private int mScreen;

    private int mCharge;

    /**
     * With a null cursor nothing is read: the strings stay null and every int stays 0, including
     * charge and screen, which are not given their -1 fallbacks on this path.
     */
    public RawBackwardWifiActivityDuration(Cursor cursor) {
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // A read that throws stops the sequence, so every field after it keeps its initial value,
        // which is null for the strings, 0 for the ints and 0L for the times.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mSignalLevel0 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_0, DEFAULT_VALUE);
            mSignalLevel1 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_1, DEFAULT_VALUE);
            mSignalLevel2 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_2, DEFAULT_VALUE);
            mSignalLevel3 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_3, DEFAULT_VALUE);
            mSignalLevel4 = DubaiUtil.getIntSafely(cursor, COLUMN_SIGNAL_LEVEL_4, DEFAULT_VALUE);
            // Screen passes a literal -1 as its fallback, the same value as CHARGE_DEFAULT.
            mScreen = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN, -1);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
            // The times pass their own initial value 0L as the fallback.
            mStartTime = DubaiUtil.getLongSafely(cursor, COLUMN_START_TIME, mStartTime);
            mEndTime = DubaiUtil.getLongSafely(cursor, COLUMN_END_TIME, mEndTime);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Only a fixed message is logged; the caller still receives the object, which may be
            // only partly filled.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public int getCharge() {
        return mCharge;
    }

    /**
     * The five signal levels are kept as separate fields, each read with fallback 0; nothing here
     * sums them or checks them against the start and end times.
     */
    public int getSignalLevel0() {
        return mSignalLevel0;
    }

    public int getSignalLevel1() {
        return mSignalLevel1;
    }

    public int getSignalLevel2() {
        return mSignalLevel2;
    }

    public int getSignalLevel3() {
        return mSignalLevel3;
    }

    public int getSignalLevel4() {
        return mSignalLevel4;
    }

    public int getScreen() {
        return mScreen;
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
