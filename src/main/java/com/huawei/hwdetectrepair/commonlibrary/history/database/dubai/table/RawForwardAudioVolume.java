/*
 * Maps one raw_forward_audio_volume row into start and end times, their formatted strings, and
 * charge, screen, volume, state and stream values. The constructor returns at once on a null
 * cursor. Otherwise it reads each column once through DubaiUtil with a fallback, and logs and
 * swallows an IllegalArgumentException or IllegalStateException. The getters only return the
 * stored values.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * Detail class for audio volume sql database info
 *
 */
public class RawForwardAudioVolume {
    private static final String TAG = "RawForwardAudioVolume";

    public static final String TABLE_NAME = "raw_forward_audio_volume";

    /**
     * Default parameter
     */
    private static final String STRING_EMPTY = "";

    private static final int DEFAULT_VALUE = 0;

    /**
     * Used as the fallback for charge, screen, state and stream, not only for charge; volume alone
     * falls back to 0.
     */
    private static final int DEFAULT_CHARGE = -1;

    /**
     * Column name
     */
    private static final String COLUMN_START_TIME = "start_time";

    private static final String COLUMN_END_TIME = "end_time";

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";

    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";

    private static final String COLUMN_CHARGE = "charge";

    private static final String COLUMN_SCREEN = "screen";

    private static final String COLUMN_VOLUME = "volume";

    private static final String COLUMN_STATE = "state";

    private static final String COLUMN_STREAM = "stream";

    /**
     * variables of class
     */
    /** time the record start */
    private long mStartTime = 0L;

    /** time the record end */
    private long mEndTime = 0L;

    private String mFormattedStartTime;

    private String mFormattedEndTime;

    private int mCharge;

    private int mScreen;

    private int mVolume;

    private int mState;

    private int mStream;

    public RawForwardAudioVolume(Cursor cursor) {
        // With a null cursor every int stays 0, including the four fields that would otherwise
        // fall back to -1, and both strings stay null.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
            // Screen, state and stream share the -1 fallback, so a -1 from their getters can be
            // told apart from a stored 0.
            mScreen = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN, DEFAULT_CHARGE);
            // Volume uses 0 as its fallback, so a volume of 0 from getVolume may be either a
            // stored 0 or the fallback.
            mVolume = DubaiUtil.getIntSafely(cursor, COLUMN_VOLUME, DEFAULT_VALUE);
            mState = DubaiUtil.getIntSafely(cursor, COLUMN_STATE, DEFAULT_CHARGE);
            mStream = DubaiUtil.getIntSafely(cursor, COLUMN_STREAM, DEFAULT_CHARGE);
            // The times pass their own initializer 0L as the fallback.
            mStartTime = DubaiUtil.getLongSafely(cursor, COLUMN_START_TIME, mStartTime);
            mEndTime = DubaiUtil.getLongSafely(cursor, COLUMN_END_TIME, mEndTime);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Reads stop at the first exception, so the fields after it keep null or 0, and the
            // caller still receives the object.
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

    public int getScreen() {
        return mScreen;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getState() {
        return mState;
    }

    public int getStream() {
        return mStream;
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
