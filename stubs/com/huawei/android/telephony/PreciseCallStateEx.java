package com.huawei.android.telephony;

import android.telephony.PreciseCallState;

/**
 * Stand-in for the vendor framework's PreciseCallStateEx: a view of the framework's
 * PreciseCallState.
 */
public class PreciseCallStateEx {
    private final PreciseCallState mState;

    public PreciseCallStateEx(PreciseCallState state) {
        mState = state;
    }

    /**
     * Each getter reads the wrapped framework state, so a null argument throws.
     */
    public static int getDisconnectCause(PreciseCallStateEx state) {
        return state.mState.getDisconnectCause();
    }

    public static int getPreciseDisconnectCause(PreciseCallStateEx state) {
        return state.mState.getPreciseDisconnectCause();
    }

    public static int getForegroundCallState(PreciseCallStateEx state) {
        return state.mState.getForegroundCallState();
    }
}
