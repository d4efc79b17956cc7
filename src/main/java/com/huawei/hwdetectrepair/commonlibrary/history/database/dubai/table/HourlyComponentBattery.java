/*
 * Turns one row of the hourly_component_battery table into an object. It holds screen-on and
 * screen-off durations for charge and discharge, discharge levels, and two discharge gas gauge
 * readings. The constructor reads every column straight from the Cursor. A null cursor leaves all
 * fields at their defaults, and getInstance returns an empty Optional for it. A midnight formatted
 * timestamp is rewritten through DateUtil.zeroTo24 and negative discharge levels are raised to 0.
 * Every other value is stored exactly as read.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.Optional;

/**
 * Record the battery using durations of components
 *
 */
public class HourlyComponentBattery {
    public static final String TABLE_NAME = "hourly_component_battery";
    private static final String TAG = "HourlyComponentBattery";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_DISCHARGE_SCREEN_ON_DURATION = "discharge_screen_on_duration";
    private static final String COLUMN_DISCHARGE_SCREEN_ON_LEVEL = "discharge_screen_on_level";
    private static final String COLUMN_DISCHARGE_SCREEN_OFF_DURATION = "discharge_screen_off_duration";
    private static final String COLUMN_DISCHARGE_SCREEN_OFF_LEVEL = "discharge_screen_off_level";
    private static final String COLUMN_CHARGE_SCREEN_ON_DURATION = "charge_screen_on_duration";
    private static final String COLUMN_CHARGE_SCREEN_OFF_DURATION = "charge_screen_off_duration";
    private static final String COLUMN_DISCHARGE_SCREEN_ON_GAS_GAUGE = "discharge_screen_on_gas_gauge";
    private static final String COLUMN_DISCHARGE_SCREEN_OFF_GAS_GAUGE = "discharge_screen_off_gas_gauge";

    /**
     * Stays "" only when the cursor is null or the timestamp read throws; a null column value
     * replaces it with null.
     */
    private String mFormattedTimestamp = "";

    private int mDischargeScreenOnDuration = 0;
    private int mDischargeScreenOnLevel = 0;
    private int mDischargeScreenOffDuration = 0;
    private int mDischargeScreenOffLevel = 0;
    private int mChargeScreenOnDuration = 0;
    private int mChargeScreenOffDuration = 0;

    /**
     * Gas gauge values while discharging with screen on and off.
     */
    private int mDischargeScreenOnGasGauege = 0;
    private int mDischargeScreenOffGasGauege = 0;

    /**
     * Creates a new instance.
     *
     * @param cursor the cursor from db
     */
    public HourlyComponentBattery(Cursor cursor) {
        // With a null cursor the object keeps "" and all zeros instead of throwing.
        if (cursor == null) {
            return;
        }

        // Reads go in declaration order. If one throws, the exception is logged, earlier fields
        // keep their values and the rest stay 0.
        try {
            String time = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // For a value in the yyyy-MM-dd HH:mm:ss form passed to zeroTo24, this check matches
            // only times from 00:00:00 through 00:00:09. A value such as 12:00:00 does not match.
            if (time != null && time.contains("00:00:0")) {
                // a midnight timestamp is converted to hour 24
                time = DateUtil.zeroTo24(time, "yyyy-MM-dd HH:mm:ss");
            }
            mFormattedTimestamp = time;

            mDischargeScreenOnDuration = cursor.getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_ON_DURATION));

            // negative levels are clamped to 0
            mDischargeScreenOnLevel = Math.max(cursor.getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_ON_LEVEL)),
                    0);

            mDischargeScreenOffDuration = cursor.getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_OFF_DURATION));

            // negative levels are clamped to 0
            mDischargeScreenOffLevel = Math.max(cursor.getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_OFF_LEVEL)),
                    0);

            // Charge durations are stored unclamped, unlike the two discharge levels above.
            mChargeScreenOnDuration = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGE_SCREEN_ON_DURATION));
            mChargeScreenOffDuration = cursor.getInt(cursor.getColumnIndex(COLUMN_CHARGE_SCREEN_OFF_DURATION));

            // Gas gauge readings are also stored without clamping, so negative values pass
            // through.
            mDischargeScreenOnGasGauege = cursor.getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_ON_GAS_GAUGE));

            mDischargeScreenOffGasGauege = cursor.getInt(cursor.getColumnIndex(COLUMN_DISCHARGE_SCREEN_OFF_GAS_GAUGE));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "[HourlyComponentBattery] Exception happened");
        }
    }

    /**
     * The function returns the Entity object.
     *
     * @param cursor cursor from database
     * @return the object itself
     */
    public static Optional<HourlyComponentBattery> getInstance(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }
        // A constructor never yields null, so for any non-null cursor the Optional is present,
        // even when reading failed inside the constructor.
        return Optional.ofNullable(new HourlyComponentBattery(cursor));
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public int getDischargeScreenOnDuration() {
        return mDischargeScreenOnDuration;
    }

    public int getDischargeScreenOnLevel() {
        return mDischargeScreenOnLevel;
    }

    public int getDischargeScreenOffDuration() {
        return mDischargeScreenOffDuration;
    }

    public int getDischargeScreenOffLevel() {
        return mDischargeScreenOffLevel;
    }

    public int getChargeScreenOnDuration() {
        return mChargeScreenOnDuration;
    }

    public int getChargeScreenOffDuration() {
        return mChargeScreenOffDuration;
    }

    public int getDischargeScreenOnGasGauege() {
        return mDischargeScreenOnGasGauege;
    }

    public int getDischargeScreenOffGasGauege() {
        return mDischargeScreenOffGasGauege;
    }
}
