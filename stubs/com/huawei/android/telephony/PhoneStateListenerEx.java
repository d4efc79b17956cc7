package com.huawei.android.telephony;

import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseCallState;

/**
 * Stand-in for the vendor framework's PhoneStateListenerEx: a framework PhoneStateListener for one
 * subscription that hands precise call states on as PreciseCallStateEx.
 */
public class PhoneStateListenerEx extends PhoneStateListener {
    public PhoneStateListenerEx(int subId, Looper looper) {
        super(subId, looper);
    }

    @Override
    public void onPreciseCallStateChanged(PreciseCallState callState) {
        onPreciseCallStateChangedCallBack(new PreciseCallStateEx(callState));
    }

    /**
     * Told of each precise call state.
     */
    public void onPreciseCallStateChangedCallBack(PreciseCallStateEx callState) {
    }
}
