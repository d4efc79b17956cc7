/*
 * Row model for detailed_applications_modem_data. After the base constructor reads the shared time
 * columns, init runs initData to read the app name, charge state and four traffic counters. The
 * counters are split by screen on or off and by transmit or receive. The counters are stored as
 * long, while charge stays an int.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * detailed_applications_modem_data 表的建模类
 *
 */

public class DetailedApplicationsModemData extends BaseDubaiTable {
    /**
     * This class declares its own STRING_EMPTY and DEFAULT_VALUE. This DEFAULT_VALUE hides the
     * base field of the same name, and both equal 0, so behaviour matches the other subclasses.
     */
    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_VALUE = 0;
    /**
     * Only charge falls back to -1. All four counters fall back to 0.
     */
    private static final int DEFAULT_CHARGE = -1;
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_TX_BYTES = "screen_on_tx_bytes";
    private static final String COLUMN_SCREEN_ON_RX_BYTES = "screen_on_rx_bytes";
    private static final String COLUMN_SCREEN_OFF_TX_BYTES = "screen_off_tx_bytes";
    private static final String COLUMN_SCREEN_OFF_RX_BYTES = "screen_off_rx_bytes";

    public static final String TABLE_NAME = "detailed_applications_modem_data";

    private String mName; // 应用名称
    private int mCharge; // 充电状态
    private long mScreenOnTxBytes; // 亮屏发包数量
    private long mScreenOnRxBytes; // 亮屏收包数量
    private long mScreenOffTxBytes; // 息屏发包数量
    private long mScreenOffRxBytes; // 息屏收包数量

    /**
     * 构造函数
     */
    public DetailedApplicationsModemData(Cursor cursor) {
        super(cursor, TABLE_NAME);
        // Must run after super. The base constructor reads only the time columns.
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, STRING_EMPTY);
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
        // The int fallback 0 is widened to long for getLongSafely. A counter of 0 can mean no
        // traffic or an unreadable column.
        mScreenOnTxBytes = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_TX_BYTES,
                DEFAULT_VALUE);
        mScreenOnRxBytes = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_RX_BYTES,
                DEFAULT_VALUE);
        mScreenOffTxBytes = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_TX_BYTES,
                DEFAULT_VALUE);
        mScreenOffRxBytes = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_RX_BYTES,
                DEFAULT_VALUE);
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取充电状态
     *
     * @return 充电状态
     */
    public int getCharge() {
        return mCharge;
    }

    /**
     * 获取亮屏期间发包数量
     *
     * @return 亮屏期间发包数量
     */
    public long getScreenOnTxBytes() {
        return mScreenOnTxBytes;
    }

    /**
     * 获取亮屏期间收包数量
     *
     * @return 亮屏期间收包数量
     */
    public long getScreenOnRxBytes() {
        return mScreenOnRxBytes;
    }

    /**
     * 获取息屏期间发包数量
     *
     * @return 息屏期间发包数量
     */
    public long getScreenOffTxBytes() {
        return mScreenOffTxBytes;
    }

    /**
     * 获取息屏期间收包数量
     *
     * @return 息屏期间收包数量
     */
    public long getScreenOffRxBytes() {
        return mScreenOffRxBytes;
    }
}
