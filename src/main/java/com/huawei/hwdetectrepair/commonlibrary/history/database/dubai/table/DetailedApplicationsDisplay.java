/*
 * Row model for detailed_applications_display. After the base constructor reads the time columns,
 * init runs initData to read charge state, app name, display duration and energy.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * detailed_applications_display table model
 *
 */

public class DetailedApplicationsDisplay extends BaseDubaiTable {
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_ENERGY = "energy";
    /**
     * Only charge falls back to -1. Duration and energy use the base DEFAULT_VALUE of 0, so here a
     * missing duration reads as 0, unlike the camera table.
     */
    private static final int CHARGE_DEFAULT = -1;

    public static final String TABLE_NAME = "detailed_applications_display";

    /**
     * app if in charging
     */
    private int mCharge;

    /**
     * app name
     */
    private String mName;

    /**
     * display duration
     */
    private int mDuration;

    /**
     * display energy of the app
     */
    private int mEnergy;

    /**
     * constructor
     */
    public DetailedApplicationsDisplay(Cursor cursor) {
        super(cursor, TABLE_NAME);
        // Called after super so that initData sees the same cursor row the base constructor read.
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        // Reading stops at the first failing column, and later fields stay 0 or null.
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, CHARGE_DEFAULT);
        mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, DEFAULT_CONTENT);
        mDuration = DubaiUtil.getIntSafely(cursor, COLUMN_DURATION, DEFAULT_VALUE);
        mEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_ENERGY, DEFAULT_VALUE);
    }

    /**
     * get if charging
     */
    public int getCharge() {
        return mCharge;
    }

    /**
     * get app app name
     */
    public String getName() {
        return mName;
    }

    /**
     * get display duration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * get display energy of the app
     */
    public int getEnergy() {
        return mEnergy;
    }
}
