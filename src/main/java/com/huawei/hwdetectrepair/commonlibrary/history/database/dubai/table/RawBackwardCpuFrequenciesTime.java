/*
 * Holds one row of raw_backward_cpu_frequencies_time: a charge value, a CPU number, a frequency
 * and a screen-on busy time. The cursor and table name go to the BaseDubaiTable constructor, and
 * init(cursor) is called after it returns. initData is this class's override that fills the four
 * fields from the cursor.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * Screen-on busy time of a CPU at a frequency
 *
 */
public class RawBackwardCpuFrequenciesTime extends BaseDubaiTable {
    public static final String TABLE_NAME = "raw_backward_cpu_frequencies_time";

    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_CPU = "cpu";
    private static final String COLUMN_FREQUENCY = "frequency";
    private static final String COLUMN_SCREEN_ON_BUSY_TIME = "screen_on_busy_time";
    /**
     * Charge falls back to -1 when it cannot be read, while cpu, frequency and busy time fall back
     * to 0.
     */
    private static final int DEFAULT_CHARGE_VALUE = -1;

    private int mCharge;
    private int mCpu;
    private int mFrequency;
    private int mScreenOnBusyTime;

    public RawBackwardCpuFrequenciesTime(Cursor cursor) {
        super(cursor, TABLE_NAME);
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE_VALUE);
        mCpu = DubaiUtil.getIntSafely(cursor, COLUMN_CPU, 0);
        mFrequency = DubaiUtil.getIntSafely(cursor, COLUMN_FREQUENCY, 0);
        mScreenOnBusyTime = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_BUSY_TIME, 0);
    }

    public int getCharge() {
        return mCharge;
    }

    public int getCpu() {
        return mCpu;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public int getScreenOnBusyTime() {
        return mScreenOnBusyTime;
    }
}
