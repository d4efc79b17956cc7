/*
 * Wraps one row of the hourly_applications_display table. The private constructor copies the
 * formatted timestamp, name, duration and timestamp columns out of a Cursor, and getInstance is
 * the only way to build one. Afterwards, setters can overwrite the duration and attach a use-time
 * percent, which is never read from the row.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * Record the display durations of applications
 *
 */
public class HourlyApplicationsDisplay {
    public static final String TABLE_NAME = "hourly_applications_display";
    private static final String TAG = "HourlyComponentBattery";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    private String mFormattedTimestamp = "";
    private String mName = "";
    private int mDuration = 0;
    private long mTimestamp = 0;
    /**
     * Not filled from the cursor; it stays 0 until setUseTimePercent is called.
     */
    private int mUseTimePercent = 0;

    private HourlyApplicationsDisplay(Cursor cursor) {
        // If a read throws IllegalArgumentException or IllegalStateException, the error is logged.
        // Fields read before the failure keep their values and later ones keep their field
        // defaults, so the object is still returned and usable.
        try {
            mFormattedTimestamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, "");
            // Each fallback passed here is the field's current initial value, so a column that
            // cannot be read leaves "", 0 or 0L.
            mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, mName);
            mDuration = DubaiUtil.getIntSafely(cursor, COLUMN_DURATION, mDuration);
            mTimestamp = DubaiUtil.getLongSafely(cursor, COLUMN_TIMESTAMP, mTimestamp);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * The function returns the Entity object.
     *
     * @param cursor cursor from database
     * @return the object itself
     */
    public static HourlyApplicationsDisplay getInstance(Cursor cursor) {
        return new HourlyApplicationsDisplay(cursor);
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public String getName() {
        return mName;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setUseTimePercent(int useTimePercent) {
        mUseTimePercent = useTimePercent;
    }

    public int getUseTimePercent() {
        return mUseTimePercent;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
