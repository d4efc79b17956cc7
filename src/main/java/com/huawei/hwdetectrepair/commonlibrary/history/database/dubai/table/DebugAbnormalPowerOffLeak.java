/*
 * Row model for debug_abnormal_power_off_leak. The constructor reads one formatted timestamp and
 * the leak current from the cursor's current row. Like DebugAbnormalCpu, it reads its columns
 * directly instead of through BaseDubaiTable.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

/**
 * debug_abnormal_power_off_leak 表对应的建模类。
 *
 */
public class DebugAbnormalPowerOffLeak {
    private static final String TAG = "DebugAbnormalPowerOffLeak";
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_VALUE = 0;
    private static final String COLUMN_LEAK_CURRENT = "leak_current";
    private static final String COLUMN_FORMATTED_TIMESTAMP = "formatted_timestamp";

    public static final String TABLE_NAME = "debug_abnormal_power_off_leak";

    private String mFormattedTimeStamp; // 格式化数据日期
    private int mLeakCurrent;

    /**
     * 该表的构造函数，供dao层使用
     *
     * @param cursor 数据库查询返回的结果集
     */
    public DebugAbnormalPowerOffLeak(Cursor cursor) {
        // A null cursor leaves the timestamp null and the leak current 0.
        if (NullUtil.isNull(cursor)) {
            return;
        }
        try {
            mFormattedTimeStamp = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_TIMESTAMP, STRING_EMPTY);
            // The fallback is 0, so a missing column reads the same as a zero leak current.
            mLeakCurrent = DubaiUtil.getIntSafely(cursor,
                    COLUMN_LEAK_CURRENT, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The object is still returned after this log, holding whatever was read before the
            // failure.
            Log.e(TAG, "Exception happened");
        }
    }

    public String getFormattedTimeStamp() {
        return mFormattedTimeStamp;
    }

    public int getLeakCurrent() {
        return mLeakCurrent;
    }
}
