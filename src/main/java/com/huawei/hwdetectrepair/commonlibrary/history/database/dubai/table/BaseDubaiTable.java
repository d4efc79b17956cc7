/*
 * Abstract base for row models read from the current row of a dubai database cursor. The
 * constructor reads the four shared time columns. Each subclass then calls init from its own
 * constructor, which runs initData to read the table-specific columns. Both steps catch
 * IllegalArgumentException and IllegalStateException and only log them. On a failing column the
 * object is still built: fields read before the failure keep their values, and the rest stay at
 * Java defaults (null or 0).
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * 构造跟dubai数据库交互的模版类
 * 类 提供了一些基本的字段，主要是日期和时间
 *
 */
public abstract class BaseDubaiTable {
    private static final String TAG = "BaseDubaiTable";
    protected static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    protected static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    protected static final String COLUMN_START_TIME = "start_time";
    protected static final String COLUMN_EDN_TIME = "end_time";
    protected static final String DEFAULT_CONTENT = "";
    protected static final int DEFAULT_VALUE = 0;

    protected long mStartTime;
    protected long mEndTime;
    protected String mFormattedStartTime;
    protected String mFormattedEndTime;

    /**
     * 构造函数
     */
    public BaseDubaiTable(Cursor cursor, String table) {
        // With a null cursor all four time fields stay null or 0, and no error is logged.
        if (cursor == null) {
            return;
        }
        try {
            mFormattedStartTime = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_START_TIME, DEFAULT_CONTENT);
            mFormattedEndTime = DubaiUtil.getStringSafely(cursor,
                    COLUMN_FORMATTED_END_TIME, DEFAULT_CONTENT);
            mStartTime = DubaiUtil.getLongSafely(cursor, COLUMN_START_TIME, DEFAULT_VALUE);
            mEndTime = DubaiUtil.getLongSafely(cursor, COLUMN_EDN_TIME, DEFAULT_VALUE);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // The table name is logged so the failing table can be identified. The exception is
            // not rethrown.
            Log.e(TAG, "Exception happened in " + table);
        }
    }

    /**
     * The base constructor never calls initData, so subclass fields are filled only if the
     * subclass constructor calls this after super.
     */
    protected void init(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            initData(cursor);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Unlike the constructor's log, this message does not name the table.
            Log.e(TAG, "Exception happened");
        }
    }

    /**
     * 获取格式化的开始时间
     *
     * @return 开始的时间
     */
    public String getFormattedStartTime() {
        return mFormattedStartTime;
    }

    /**
     * 获取格式化的结束时间
     *
     * @return 结束时间
     */
    public String getFormattedEndTime() {
        return mFormattedEndTime;
    }

    /**
     * 获取数据库取出的结束时间
     *
     * @return 结束时间
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * 获取数据库取出的开始时间
     *
     * @return 开始的时间
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * 初始化数据
     */
    abstract void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException;
}
