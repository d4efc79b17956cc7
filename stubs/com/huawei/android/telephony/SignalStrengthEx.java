package com.huawei.android.telephony;

import android.telephony.SignalStrength;

/**
 * Stand-in for the vendor framework's SignalStrengthEx: hands on to the framework's SignalStrength.
 */
public class SignalStrengthEx {
    private SignalStrengthEx() {
    }

    public static int getWcdmaRscp(SignalStrength signalStrength) {
        return signalStrength.getWcdmaRscp();
    }

    public static int getLteRsrp(SignalStrength signalStrength) {
        return signalStrength.getLteRsrp();
    }
}
