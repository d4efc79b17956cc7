/*
 * Maps one raw_forward_power_saving_mode row to int mode and charge values. The constructor is
 * private, so instances come only from getInstance. The constructor passes the cursor and table
 * name to BaseDubaiTable and then calls init, and the initData override reads the two columns.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * Detail class for power saving mode sql database info
 *
 */
public class RawForwardPowerSavingMode extends BaseDubaiTable {

    public static final String TABLE_NAME = "raw_forward_power_saving_mode";

    /**
     * Column name
     */
    private static final String MODE = "mode";

    private static final String COLUMN_CHARGE = "charge";

    /**
     * variables of class
     */
    private int mMode;

    private int mCharge;

    /**
     * Private, so getInstance is the only way other classes can build one.
     */
    private RawForwardPowerSavingMode(Cursor cursor) {
        super(cursor, TABLE_NAME);
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        mMode = DubaiUtil.getIntSafely(cursor, MODE, 0);
        // Both columns fall back to 0, unlike the screen brightness table, where charge falls back
        // to -1.
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, 0);

    }

    /**
     * getInstance
     *
     * @param cursor cursor
     * @return RawForwardPowerSavingMode
     */
    public static RawForwardPowerSavingMode getInstance(Cursor cursor) {
        // No null check is made here; every call builds a new object and never returns null.
        return new RawForwardPowerSavingMode(cursor);
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Only mode has a setter; charge can be set only from the cursor.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    public int getCharge() {
        return mCharge;
    }
}
