/*
 * Row model for debug_abnormal_cpu. Its constructor reads the formatted start time, the formatted
 * end time and the usage rate from the cursor's current row. It does not extend BaseDubaiTable, so
 * it keeps its own column constants and reads only the formatted times, not the raw start_time and
 * end_time columns.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * debug_abnormal_cpu 表对应的建模类
 *
 */

public class DebugAbnormalCpu {
    private static final String TAG = "DebugAbnormalCpu";
    private static final String COLUMN_USAGE_RATE = "usage_rate";
    private static final String STRING_EMPTY = "";
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";

    private static final int DEFAULT_VALUE = 0;
    public static final String TABLE_NAME = "debug_abnormal_cpu";

    /**
     * 格式化开始时间
     */
    private String mFormattedStartTime;

    /**
     * 格式化结束时间
     */
    private String mFormattedEndTime;

    /**
     * cpu利用率
     */
    private int mUsageRate;

    /**
     * 构造函数
     */
    public DebugAbnormalCpu(Cursor cursor) {
        // A null cursor leaves both times null and the usage rate 0.
        if (cursor == null) {
            return;
        }
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_START_TIME, STRING_EMPTY);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_END_TIME, STRING_EMPTY);
            // Both a missing column and a real reading can give a usage rate of 0.
            mUsageRate = DubaiUtil.getIntSafely(cursor, COLUMN_USAGE_RATE, DEFAULT_VALUE);

        } catch (IllegalArgumentException | IllegalStateException e) {
            // If a read fails partway, fields read earlier keep their values and the rest stay
            // null or 0.
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * 获取格式化的开始时间
     */
    public String getFormattedStratTime() {
        return mFormattedStartTime;
    }

    /**
     * 获取格式化的结束时间
     */
    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    /**
     * 获取cpu利用率
     */
    public int getUsageRate() {
        return mUsageRate;
    }
}
