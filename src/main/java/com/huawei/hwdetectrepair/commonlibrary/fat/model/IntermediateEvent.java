package com.huawei.hwdetectrepair.commonlibrary.fat.model;

/**
 * An event whose result comes from the events below it, through its gate. A rule may also raise
 * it (when the rule bundle holds its id); a raised event stays in error.
 */
public class IntermediateEvent extends Event {
    private Gate mGate;

    public Gate getGate() {
        return mGate;
    }

    public void setGate(Gate gate) {
        mGate = gate;
    }

    @Override
    public void check() {
        // Without a gate the result is left as it is.
        if (mGate == null) {
            return;
        }
        // The gate is checked even when the result stays TRUE, so the children still get fresh
        // results.
        EventStatus gateResult = mGate.check();
        if (mResult != EventStatus.TRUE) {
            // A gate TRUE is stored as INTERMEDIATE_TRUE, keeping it apart from a TRUE set by a
            // rule.
            mResult = gateResult == EventStatus.TRUE ? EventStatus.INTERMEDIATE_TRUE : gateResult;
        }
    }

    @Override
    public void reset() {
        // This also clears a rule-raised TRUE.
        mResult = EventStatus.UNKNOWN;
        if (mGate != null) {
            for (Event event : mGate.getEvents()) {
                event.reset();
            }
        }
    }
}
