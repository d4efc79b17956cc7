/*
 * Leaf event whose result is FALSE when created and after reset; check does nothing, so the result
 * changes only through setResult.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * This is the Basic event class.
 */
public class BasicEvent extends Event {
    public BasicEvent() {
        super.mResult = EventStatus.FALSE;
    }

    @Override
    public void check() {
    }

    @Override
    public void reset() {
        super.mResult = EventStatus.FALSE;
    }
}
