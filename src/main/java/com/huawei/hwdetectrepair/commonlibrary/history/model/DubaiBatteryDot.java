package com.huawei.hwdetectrepair.commonlibrary.history.model;

/**
 * One battery-level point of the dubai power chart: its position on the hour axis, its hour and
 * minute, the charge state and the battery level.
 */
public class DubaiBatteryDot {
    /**
     * Immutable once built. Hour and minute are stored apart from the axis value and not checked
     * against it.
     */
    private final double mAxisValue;
    private final int mHour;
    private final int mMinute;
    private final String mChargeState;
    /**
     * Battery level kept as the text given.
     */
    private final String mQuantity;

    public DubaiBatteryDot(double axisValue, int hour, int minute, String chargeState, String quantity) {
        mAxisValue = axisValue;
        mHour = hour;
        mMinute = minute;
        mChargeState = chargeState;
        mQuantity = quantity;
    }

    public int getHour() {
        return mHour;
    }

    public String getChargeState() {
        return mChargeState;
    }

    public String getQuantity() {
        return mQuantity;
    }
}
