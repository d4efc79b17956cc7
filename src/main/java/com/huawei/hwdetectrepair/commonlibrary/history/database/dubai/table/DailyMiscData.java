/*
 * Row model for daily_misc_data. The constructor reads the formatted timestamp, the name and the
 * value from the cursor's current row. The public NAME_ constants are name values that callers can
 * match against getName. With a null cursor, or after a read exception, unread fields stay at Java
 * defaults (null, or a value of 0) rather than the -1 or empty fallbacks.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * daily_misc_data 表字段
 * name 列可取电池满电容量和锁屏显示设置等数据项.
 *
 */
public class DailyMiscData {
    private static final String TAG = "DailyMiscData";
    private static final String STRING_EMPTY = "";
    /**
     * This is the fallback passed to getLongSafely for the value column. It applies only when the
     * cursor is not null.
     */
    private static final long DEFAULT_VALUE = -1;
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";

    public static final String TABLE_NAME = "daily_misc_data";

    public static final String NAME_SETTINGS_AOD = "settings_aod";
    public static final String NAME_BATTERY_CAPACITY_NAME = "battery_full_capacity";

    private String mFormattedTimeStamp; // 格式化数据日期
    private String mName;
    private long mValue;

    /**
     * 构造函数
     */
    public DailyMiscData(Cursor cursor) {
        // A null cursor leaves mName null, so name comparisons by callers must tolerate null.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            mFormattedTimeStamp = DubaiUtil.getStringSafely(cursor, COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, STRING_EMPTY);
            mValue = DubaiUtil.getLongSafely(cursor, COLUMN_VALUE, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    public String getName() {
        return mName;
    }

    public long getValue() {
        return mValue;
    }
}
