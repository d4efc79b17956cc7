/*
 * Maps one raw_battery_state row into level, charge and formatted timestamp. Unlike the other
 * tables, it reads the cursor directly by column index instead of through DubaiUtil, and it
 * rewrites timestamps that fall in the first ten seconds after midnight with DateUtil.zeroTo24.
 * getInstance wraps construction in an Optional, and the fields have setters, so later code can
 * overwrite them.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

import java.util.Optional;

/**
 * Detail class for battery state sql database info
 *
 */
public class RawBatteryState {
    private static final String TAG = "RawBatteryState";

    public static final String TABLE_NAME = "raw_battery_state";

    /**
     * Column name
     */
    private static final String COLUMN_LEVEL = "level";

    private static final String COLUMN_CHARGE = "charge";

    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    /**
     * variables of class
     */
    private int mLevel = 0;

    private String mCharge = "";

    private String mFormattedTimestamp = "";

    public RawBatteryState(Cursor cursor) {
        // On a null cursor the fields keep their initializers: level 0, and empty strings for
        // charge and timestamp.
        if (cursor == null) {
            return;
        }
        try {
            String formattedTimestamp = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATTED_TIMESTAMP));
            // For the pattern yyyy-MM-dd HH:mm:ss, the substring 00:00:0 can only line up with
            // hour 00, minute 00 and a seconds value from 00 to 09, so a time of 00:00:05 is
            // rewritten while 10:00:00 is not. The null check skips the rewrite when the column
            // holds SQL NULL.
            if (formattedTimestamp != null && formattedTimestamp.contains("00:00:0")) {
                formattedTimestamp = DateUtil.zeroTo24(formattedTimestamp, "yyyy-MM-dd HH:mm:ss");
            }

            mFormattedTimestamp = formattedTimestamp;
            // Level and charge are read after the timestamp, so if an earlier read throws, they
            // keep 0 and the empty string.
            mLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
            mCharge = cursor.getString(cursor.getColumnIndex(COLUMN_CHARGE));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * get raw battery state Instance
     *
     * @param cursor cursor
     * @return Optional<RawBatteryState>
     */
    public static Optional<RawBatteryState> getInstance(Cursor cursor) {
        // A null cursor is the only case that gives an empty Optional.
        if (cursor == null) {
            return Optional.empty();
        }
        // A constructor never returns null, so for a non-null cursor this Optional is always
        // present, even when the reads inside the constructor failed.
        return Optional.ofNullable(new RawBatteryState(cursor));
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * The setters replace values read from the cursor without any checks; setting a timestamp
     * skips the midnight rewrite done in the constructor.
     */
    public void setLevel(int level) {
        this.mLevel = level;
    }

    public String getCharge() {
        return mCharge;
    }

    public void setCharge(String charge) {
        this.mCharge = charge;
    }

    public String getFormattedTimestamp() {
        return mFormattedTimestamp;
    }

    public void setFormattedTimestamp(String formattedTimestamp) {
        this.mFormattedTimestamp = formattedTimestamp;
    }
}
