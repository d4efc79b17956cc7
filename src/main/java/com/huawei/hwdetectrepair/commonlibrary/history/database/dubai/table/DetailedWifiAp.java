/*
 * Builds one row of the Wi-Fi hotspot table on top of BaseDubaiTable. The private constructor lets
 * the base class take the cursor and table name, then calls init. initData fills the hotspot
 * figures and derives a display time from the inherited formatted end time. Callers go through
 * getInstance.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * DetailedWifiAp
 */
public class DetailedWifiAp extends BaseDubaiTable {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "detailed_component_wifi_ap";

    private static final String TAG = "DetailedWifiAp";

    private static final String STRING_EMPTY = "";
    private static final int DEFAULT_CHARGE = -1;
    private static final String COLUMN_FORMATTED_START_TIME = "formatted_start_time";
    private static final String COLUMN_FORMATTED_END_TIME = "formatted_end_time";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    private static final String COLUMN_SCREEN_ON_ENERGY = "screen_on_energy";
    private static final String COLUMN_SCREEN_OFF_ENERGY = "screen_off_energy";
    private static final String COLUMN_CHARGE = "charge";

    /**
     * The duration Wifi has been connected with screen on.
     */
    private long mScreenOnDuration = 0L;

    /**
     * The duration wifi has been connected with screen off.
     */
    private long mScreenOffDuration = 0L;

    private String mTime;

    /**
     * Power consumption during Wifi connection when screen on.
     */
    private long mScreenOnEnergy = 0L;

    /**
     * Power consumption during Wifi connection when screen off.
     */
    private long mScreenOffEnergy = 0L;

    /**
     * The cumulative battery discharge.
     */
    private int mCharge;

    /**
     * DetailedWifiAp constructor.
     *
     * @param cursor cursor
     */
    private DetailedWifiAp(Cursor cursor) {
        super(cursor, TABLE_NAME);
        // Called only after super returns, when initializers such as mScreenOnDuration = 0L have
        // already run. Values set from here on therefore stick, whereas values given to these
        // fields during super(...) would be reset by those initializers.
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        // mFormattedEndTime is inherited and not read from the cursor here, so it must already
        // hold its value when initData runs. If it is null, mTime and getTime stay null.
        mTime = mFormattedEndTime;
        // The substring appears only when hour and minute are both 00 and the seconds run from 00
        // to 09. A time ending 00:00:05 is converted; one ending 00:01:00 is not.
        if (mTime != null && mTime.contains("00:00:0")) {
            // Translate "00:00" to "24:00".
            mTime = DateUtil.zeroTo24(mTime, "yyyy-MM-dd HH:mm:ss");
        }
        // These four longs come straight from the cursor, each passing its current 0L value as the
        // default.
        mScreenOnDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_DURATION, mScreenOnDuration);
        mScreenOffDuration = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_DURATION, mScreenOffDuration);
        mScreenOnEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_ON_ENERGY, mScreenOnEnergy);
        mScreenOffEnergy = DubaiUtil.getLongSafely(cursor, COLUMN_SCREEN_OFF_ENERGY, mScreenOffEnergy);
        // Charge alone gets -1 as its default.
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
    }

    /**
     * getInstance
     *
     * @param cursor cursor
     * @return DetailedWifiAp instance.
     */
    public static DetailedWifiAp getInstance(Cursor cursor) {
        return new DetailedWifiAp(cursor);
    }

    public long getScreenOnDuration() {
        return mScreenOnDuration;
    }

    public long getScreenOffDuration() {
        return mScreenOffDuration;
    }

    public String getTime() {
        return mTime;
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
