package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * detailed_applications_gnss table model
 *
 */

public class DetailedApplicationsGnss extends BaseDubaiTable {
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    /**
     * -1 is used only for charge. Both durations use the base DEFAULT_VALUE of 0.
     */
    private static final int DEFAULT_CHARGE_VALUE = -1;

    public static final String TABLE_NAME = "detailed_applications_gnss";

    /**
     * charging state
     */
    private int mCharge;

    /**
     * app name
     */
    private String mName;

    /**
     * The power consumption time in the screen is turned on
     */
    private int mScreenOnDuration;

    /**
     * Turn off the screen power consumption time
     */
    private int mScreenOffDuration;

    /**
     * Build function
     *
     * @param cursor Database data set returned
     */
    public DetailedApplicationsGnss(Cursor cursor) {
        super(cursor, TABLE_NAME);
        // init must run after super. The base constructor leaves the subclass columns unread.
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        // The charge is read first, so a failure here leaves the name null and both durations 0.
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE_VALUE);
        mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, DEFAULT_CONTENT);
        // A missing duration reads as 0, which cannot be told apart from a real zero duration.
        mScreenOnDuration = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_DURATION, DEFAULT_VALUE);
        mScreenOffDuration = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_DURATION, DEFAULT_VALUE);
    }

    /**
     * To obtain this get app charging state
     *
     * @return mCharge Charging state
     */
    public int getCharge() {
        return mCharge;
    }

    /**
     * Obtain this The power consumption app app name
     *
     * @return mName App name
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets this power consumption time
     *
     * @return mScreenOnDuration Power consumption time
     */
    public int getScreenOnDuration() {
        return mScreenOnDuration;
    }

    /**
     * get the time of abnormal app take place when turn off the screen
     *
     * @return mScreenOffDuration Power consumption time
     */
    public int getScreenOffDuration() {
        return mScreenOffDuration;
    }
}
