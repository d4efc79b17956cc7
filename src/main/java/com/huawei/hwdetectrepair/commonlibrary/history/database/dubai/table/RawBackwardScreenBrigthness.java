/*
 * Maps one raw_backward_screen_brightness row into four int fields. The constructor passes the
 * cursor and table name to BaseDubaiTable and then calls init; initData is the override that reads
 * charge, brightness, duration and type, and it declares the two exceptions it may let escape.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * Detail class for screen brightness sql database info
 */
public class RawBackwardScreenBrigthness extends BaseDubaiTable {
    public static final String TABLE_NAME = "raw_backward_screen_brightness";

    /**
     * Column name
     */
    private static final String COLUMN_CHARGE = "charge";

    private static final String COLUMN_BRIGHTNESS = "brightness";

    private static final String COLUMN_DURATION = "duration";

    private static final String COLUMN_TYPE = "type";

    /**
     * Charge and type pass -1 as their fallback while brightness and duration pass 0, so a -1 from
     * getCharge or getType can be told apart from a stored 0.
     */
    private static final int CHARGE_DEFAULT = -1;

    private static final int TYPE_DEFAULT = -1;

    /**
     * variables of class
     */
    private int mCharge;

    private int mBrightness;

    private int mDuration;

    private int mType;

    public RawBackwardScreenBrigthness(Cursor cursor) {
        super(cursor, TABLE_NAME);
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
        mBrightness = DubaiUtil.getIntSafely(cursor, COLUMN_BRIGHTNESS, 0);
        mDuration = DubaiUtil.getIntSafely(cursor, COLUMN_DURATION, 0);
        mType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, TYPE_DEFAULT);
    }

    public int getCharge() {
        return mCharge;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getType() {
        return mType;
    }
}
