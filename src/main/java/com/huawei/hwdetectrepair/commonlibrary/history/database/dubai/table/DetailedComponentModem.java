/*
 * Wraps one row of the modem table, read once at construction into four numeric fields that the
 * getters return. Instances come only from getInstance, because the constructor is private.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * DetailedComponentModem table information.
 */
public class DetailedComponentModem {
    /**
     * Table Name.
     */
    public static final String TABLE_NAME = "detailed_component_modem";

    private static final String TAG = "DetailedComponentModem";

    private static final String COLUMN_START_TIME = "start_time";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_ENERGY = "energy";

    /**
     * The start time.
     */
    private long mStartTime = 0;

    /**
     * Power consumption caused by different modem power state.
     */
    private int mType = 0;

    /**
     * Modem battery cumulative discharge.
     */
    private int mCharge = 0;

    /**
     * Accurate battery cumulative discharge.
     */
    private int mEnergy = 0;

    /***
     * DetailedComponentModem constructor
     * @param cursor cursor
     */
    private DetailedComponentModem(Cursor cursor) {
        // Each field's own initial value of 0 is passed as its default; this works because field
        // initializers run before the constructor body. A read that throws skips the later ones,
        // leaving them at 0.
        try {
            mStartTime = DubaiUtil.getLongSafely(cursor, COLUMN_START_TIME, 0L);
            this.mType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, this.mType);
            this.mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, this.mCharge);
            this.mEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_ENERGY, this.mEnergy);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Logged and swallowed, so getInstance still returns a partly filled object.
            Log.e(TAG, "[DetailedComponentModem] Exception happened");
        }
    }

    /**
     * DetailedComponentModem constructor
     *
     * @param cursor cursor
     * @return DetailedComponentModem instance
     */
    public static DetailedComponentModem getInstance(Cursor cursor) {
        // There is no null check here, so a null cursor goes straight to the DubaiUtil reads, and
        // each call builds a new instance.
        return new DetailedComponentModem(cursor);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public int getType() {
        return mType;
    }

    public int getCharge() {
        return mCharge;
    }

    public int getEnergy() {
        return mEnergy;
    }
}
