/*
 * Holds one row of the hourly per-app energy table, read from a cursor the caller has already
 * placed on that row. The constructor copies the timestamp, name and energy columns into fields
 * that default to empty or zero. getInstance wraps the object in an Optional that is empty only
 * for a null cursor.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Optional;

/**
 * hourly_applications_accounting table for accounting
 *
 */
public class HourlyApplicationsAccounting {
    /**
     * The table name
     */
    public static final String TABLE_NAME = "hourly_applications_accounting";

    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    private static final String COLUMN_NAME = "name";

    private static final String COLUMN_FOREGROUND_ENERGY = "foreground_energy";

    private static final String COLUMN_BACKGROUND_ENERGY = "background_energy";

    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";

    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";

    private static final String COLUMN_COMPONENT = "component";

    private static final String TAG = "HourlyAppsAccounting";

    private String mFormattedTimestamp = "";

    private String mName = "";

    private int mForegroundEnergy = 0;

    private int mBackgroundEnergy = 0;

    private int mScreenOnEnergy = 0;

    private int mScreenOffEnergy = 0;

    private int mComponent = 0;

    /**
     * Create a HourlyApplicationsAccounting from Cursor.
     */
    public HourlyApplicationsAccounting(Cursor cursor) {
        // With a null cursor every field keeps its default.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            String formattedTimestamp = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // Matches only times from 00:00:00 through 00:00:09; these are rewritten with
            // DateUtil.zeroTo24 before being stored. Any other value, including null, is stored as
            // read.
            if (formattedTimestamp != null && formattedTimestamp.contains("00:00:0")) {
                String fixTimeStamp = DateUtil.zeroTo24(formattedTimestamp, "yyyy-MM-dd HH:mm:ss");
                this.mFormattedTimestamp = fixTimeStamp;
            } else {
                this.mFormattedTimestamp = formattedTimestamp;
            }
            this.mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            this.mForegroundEnergy = cursor.getInt(cursor.getColumnIndex(COLUMN_FOREGROUND_ENERGY));
            this.mBackgroundEnergy = cursor.getInt(cursor.getColumnIndex(COLUMN_BACKGROUND_ENERGY));
            // These three columns go through DubaiUtil.getIntSafely, with the field's current
            // value, 0, passed as the fallback.
            this.mScreenOffEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_ENERGY, this.mScreenOffEnergy);
            this.mScreenOnEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_ENERGY, this.mScreenOnEnergy);
            this.mComponent = DubaiUtil.getIntSafely(cursor, COLUMN_COMPONENT, this.mComponent);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "[HourlyApplicationsAccounting] Exception happened");
        }
    }

    /**
     * get HourlyApplicationsAccounting from Cursor.
     */
    public static Optional<HourlyApplicationsAccounting> getInstance(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        } else {
            // ofNullable on a newly built object always gives a present Optional.
            return Optional.ofNullable(new HourlyApplicationsAccounting(cursor));
        }
    }

    /**
     * Get formatted timestamp
     */
    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    /**
     * Get name value
     */
    public String getName() {
        return mName;
    }

    /**
     * Set name
     */
    public void setName(String name) {
        // The only mutator; all other fields are fixed after construction.
        mName = name;
    }

    /**
     * Get foreground energy
     */
    public int getForegroundEnergy() {
        return mForegroundEnergy;
    }

    /**
     * Get background energy
     */
    public int getBackgroundEnergy() {
        return mBackgroundEnergy;
    }

    /**
     * Get screen on energy
     */
    public int getScreenOnEnergy() {
        return mScreenOnEnergy;
    }

    /**
     * Get screen off energy
     */
    public int getScreenOffEnergy() {
        return mScreenOffEnergy;
    }

    /**
     * Get component value
     */
    public int getComponent() {
        return mComponent;
    }
}
