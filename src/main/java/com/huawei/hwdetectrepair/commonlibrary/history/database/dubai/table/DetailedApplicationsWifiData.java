/*
 * Maps the current row of a cursor over the per-application Wi-Fi table into a read-only value
 * object. The constructor reads eight named columns through DubaiUtil: two time strings, the
 * package name, a charge figure and four traffic counters. The getters only hand back what was
 * stored. Nothing is re-read later, so the cursor must already sit on the wanted row when the
 * object is built.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DetailedApplicationsWifiData entity object.
 */
public class DetailedApplicationsWifiData {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "detailed_applications_wifi_data";

    private static final String TAG = "DetailedApplicationsWifiData";

    private static final String STRING_EMPTY = "";
    /**
     * Handed to DubaiUtil as the default for the charge column and for all four byte counters
     * alike, not only for charge.
     */
    private static final int DEFAULT_CHARGE = -1;

    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_TX_BYTES = "screen_on_tx_bytes";
    private static final String COLUMN_SCREEN_ON_RX_BYTES = "screen_on_rx_bytes";
    private static final String COLUMN_SCREEN_OFF_TX_BYTES = "screen_off_tx_bytes";
    private static final String COLUMN_SCREEN_OFF_RX_BYTES = "screen_off_rx_bytes";

    /**
     * Formatted start time.
     */
    private String mFormattedStartTime;
    /**
     * Formatted end time.
     */
    private String mFormattedEndTime;
    /**
     * The package name which uses Wifi.
     */
    private String mName;

    /**
     * The cumulative battery discharge.
     */
    private int mCharge;

    /**
     * Tx traffic with screen on by the packet.
     */
    private int mScreenOnTxBytes;

    /**
     * Rx traffic with screen on by the packet.
     */
    private int mScreenOnRxBytes;

    /**
     * Tx traffic with screen off by the packet.
     */
    private int mScreenOffTxBytes;

    /**
     * Rx traffic with screen off by the packet.
     */
    private int mScreenOffRxBytes;

    /**
     * DetailedApplicationsWifiData constructor.
     *
     * @param cursor cursor
     */
    public DetailedApplicationsWifiData(Cursor cursor) {
        // A null cursor makes the constructor return at once, so the strings stay null and every
        // int stays 0, not -1.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // Reads run in field order, and one that throws skips the rest: a failure on the charge
        // column leaves the times and name set but all five ints at 0.
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
            mScreenOnTxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_TX_BYTES, DEFAULT_CHARGE);
            mScreenOnRxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_RX_BYTES, DEFAULT_CHARGE);
            mScreenOffTxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_TX_BYTES, DEFAULT_CHARGE);
            mScreenOffRxBytes = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_RX_BYTES, DEFAULT_CHARGE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Only the fixed message is logged and the exception is swallowed, so the caller still
            // gets the partly filled object.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    public String getName() {
        return mName;
    }

    public int getCharge() {
        return mCharge;
    }

    public int getScreenOnTxBytes() {
        return mScreenOnTxBytes;
    }

    public int getScreenOnRxBytes() {
        return mScreenOnRxBytes;
    }

    public int getScreenOffTxBytes() {
        return mScreenOffTxBytes;
    }

    public int getScreenOffRxBytes() {
        return mScreenOffRxBytes;
    }
}
