package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * DetailedSystemSuspend table entity.
 */
public class DetailedSystemSuspend {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "detailed_system_suspend";

    private static final String TAG = "DetailedSystemSuspend";

    private static final String STRING_EMPTY = "";

    /**
     * Charge and energy fall back to 0 here, unlike the -1 used in other tables, so a missing
     * value reads the same as a real zero.
     */
    private static final int DEFAULT_VALUE = 0;

    private static final String COLUMN_FORMATTED_SUSPEND = "formatted_suspend";
    private static final String COLUMN_FORMATTED_RESUME = "formatted_resume";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_ENERGY = "energy";

    /**
     * The system suspend new method charge info item.
     * Formatted suspend time.
     */
    private String mFormattedSuspend;

    /**
     * The system suspend new method charge info item.
     * Formatted resume time.
     */
    private String mFormattedResume;

    /**
     * Battery discharge caused by system suspend.
     */
    private int mCharge;

    /**
     * Accurate battery discharge caused by system suspend.
     */
    private int mEnergy;

    /**
     * DetailedSystemSuspend Constructor.
     * Get data from database.
     *
     * @param cursor cursor
     */
    public DetailedSystemSuspend(Cursor cursor) {
        // With a null cursor both formatted times stay null rather than "".
        if (NullUtil.isNull(cursor)) {
            return;
        }
        // A throw part-way keeps the fields read so far; the rest stay null or 0.
        try {
            mFormattedSuspend = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_SUSPEND, STRING_EMPTY);
            mFormattedResume = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_RESUME, STRING_EMPTY);
            mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_VALUE);
            mEnergy = DubaiUtil.getIntSafely(cursor, COLUMN_ENERGY, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedSuspend() {
        return mFormattedSuspend;
    }

    public String getFormattedResume() {
        return mFormattedResume;
    }

    public int getCharge() {
        return mCharge;
    }

    public int getEnergy() {
        return mEnergy;
    }
}
