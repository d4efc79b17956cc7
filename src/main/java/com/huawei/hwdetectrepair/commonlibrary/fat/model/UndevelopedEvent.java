package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * An event that the tree does not develop further. Like a basic event it starts as FALSE and only
 * a rule raises it.
 */
public class UndevelopedEvent extends Event {
    public UndevelopedEvent() {
        super.mResult = EventStatus.FALSE;
    }

    /**
     * No children, so the result stays as it was set.
     */
    @Override
    public void check() {
    }

    @Override
    public void reset() {
        // Back to FALSE, not UNKNOWN as IntermediateEvent resets.
        super.mResult = EventStatus.FALSE;
    }
}
