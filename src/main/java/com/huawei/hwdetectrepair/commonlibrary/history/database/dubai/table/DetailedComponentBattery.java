package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * DetailedComponentBattery
 */
public class DetailedComponentBattery extends BaseDubaiTable implements Comparable<DetailedComponentBattery> {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "detailed_component_battery";
    /**
     * Fallback for every int column except charge, which uses DEFAULT_CHARGE_VALUE.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String STRING_EMPTY = "";
    /**
     * Charge alone falls back to -1, so a charge of 0 can be told apart from an unreadable one.
     */
    private static final int DEFAULT_CHARGE_VALUE = -1;
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_SCREEN_ON_GAS_GAUGE = "screen_on_gas_gauge";
    private static final String COLUMN_SCREEN_OFF_GAS_GAUGE = "screen_off_gas_gauge";
    private static final String COLUMN_FOREGROUND = "foreground";
    private static final String COLUMN_SCREEN_ON_LEVEL = "screen_on_level";
    private static final String COLUMN_SCREEN_OFF_LEVEL = "screen_off_level";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";

    /**
     * The cumulative battery discharge.
     */
    private int mCharge;

    /**
     * The cumulative battery gas gauge with screen on.
     */
    private int mScrOnGasGauge;

    /**
     * The cumulative battery gas gauge with screen off.
     */
    private int mScrOffGasGauge;

    /**
     * The cumulative battery discharge with the process recently running.
     */
    private String mForeground;

    /**
     * The cumulative battery voltage level with screen on.
     */
    private int mScrOnLevel;

    /**
     * The cumulative battery voltage level with screen off.
     */
    private int mScrOffLevel;

    /**
     * The screen on duration.
     */
    private int mScrOnDuration;

    /**
     * The screen off duration.
     */
    private int mScrOffDuration;

    /**
     * DetailedComponentBattery constructor.
     *
     * @param cursor is used to get data.
     */
    public DetailedComponentBattery(Cursor cursor) {
        // The base constructor must run first. Fields are filled by init in this constructor body,
        // after this class's own fields exist. None of them has an initializer that could
        // overwrite the values init sets.
        super(cursor, TABLE_NAME);
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE_VALUE);
        mScrOnGasGauge = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_GAS_GAUGE, DEFAULT_VALUE);
        mScrOffGasGauge = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_GAS_GAUGE, DEFAULT_VALUE);
        // Stored as text, unlike the other columns, with the empty string as its fallback.
        mForeground = DubaiUtil.getStringSafely(cursor, COLUMN_FOREGROUND, STRING_EMPTY);
        mScrOnLevel = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_LEVEL, DEFAULT_VALUE);
        mScrOffLevel = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_LEVEL, DEFAULT_VALUE);
        mScrOnDuration = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_DURATION, DEFAULT_VALUE);
        mScrOffDuration = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_DURATION, DEFAULT_VALUE);
    }

    /**
     * DetailedComponentBattery constructor
     *
     * @param cursor is used to get data.
     * @return Optional<DetailedComponentBattery> instance.
     */
    public static Optional<DetailedComponentBattery> getInstance(Cursor cursor) {
        // A null cursor yields an empty Optional without building an instance.
        if (cursor == null) {
            return Optional.empty();
        }
        // A constructor never returns null, so for any non-null cursor the Optional is present.
        return Optional.ofNullable(new DetailedComponentBattery(cursor));
    }

    public int getCharge() {
        return mCharge;
    }

    public int getScrOnGasGauge() {
        return mScrOnGasGauge;
    }

    public int getScrOffGasGauge() {
        return mScrOffGasGauge;
    }

    public String getForeground() {
        return mForeground;
    }

    public int getScrOnLevel() {
        return mScrOnLevel;
    }

    public int getScrOnDuration() {
        return mScrOnDuration;
    }

    public int getScrOffDuration() {
        return mScrOffDuration;
    }

    @Override
    public int compareTo(DetailedComponentBattery detailedComponentBattery) {
        // Ensure the first record is the earliest element.
        return Long.compare(this.mStartTime, detailedComponentBattery.getStartTime());
    }
}
