/*
 * Holds one row of the Wi-Fi P2P group-owner table. The public constructor reads two time strings,
 * four long duration and energy totals and an int charge from the cursor's current row. The
 * getters return those stored values unchanged.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DetailedComponentWifiP2pGo
 */
public class DetailedComponentWifiP2pGo {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "detailed_component_wifi_p2p_go";

    /**
     * Used with android.util.Log, which this file imports instead of the commonlibrary Log.
     */
    private static final String TAG = "DetailedComponentWifiP2pGo";

    private static final String STRING_EMPTY = "";
    /**
     * Only the charge read uses this -1 default; the long fields pass their own 0L initial values
     * instead.
     */
    private static final int DEFAULT_CHARGE = -1;

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";
    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";
    private static final String COLUMN_CHARGE = "charge";

    /**
     * Formatted start time.
     */
    private String mFormattedStartTime;
    /**
     * Formatted end time.
     */
    private String mFormattedEndTime;

    /**
     * The duration Wifi has been connected with screen on.
     */
    private long mScreenOnDuration = 0L;

    /**
     * The duration wifi has been connected with screen off.
     */
    private long mScreenOffDuration = 0L;

    /**
     * Power consumption during Wifi connection when screen on.
     */
    private long mScreenOnEnergy = 0L;

    /**
     * Power consumption during Wifi connection when screen off.
     */
    private long mScreenOffEnergy = 0L;

    /**
     * the cumulative battery discharge.
     */
    private int mCharge;

    /**
     * DetailedComponentWifiP2pGo constructor.
     * @param cursor Cursor
     */
    public DetailedComponentWifiP2pGo(Cursor cursor) {
        // With a null cursor the time strings stay null, the four longs stay 0, and the charge is
        // 0 rather than -1.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // Reads go in declaration order, and one that throws skips every later read: a failure on
        // screen-on energy leaves it, screen-off energy and charge at 0.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            // The field itself is the default argument; it already holds 0L because field
            // initializers run before this body.
            mScreenOnDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_DURATION, mScreenOnDuration);
            mScreenOffDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_DURATION, mScreenOffDuration);
            mScreenOnEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_ENERGY, mScreenOnEnergy);
            mScreenOffEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_ENERGY, mScreenOffEnergy);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Logged without detail and dropped, so the caller still receives the object.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public long getScreenOnDuration() {
        return mScreenOnDuration;
    }

    public long getScreenOffDuration() {
        return mScreenOffDuration;
    }

    public long getScreenOnEnergy() {
        return mScreenOnEnergy;
    }

    public long getScreenOffEnergy() {
        return mScreenOffEnergy;
    }

    public int getCharge() {
        return mCharge;
    }
}
