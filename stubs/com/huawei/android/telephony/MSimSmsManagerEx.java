package com.huawei.android.telephony;

import android.telephony.SmsManager;

/**
 * Stand-in for the vendor framework's multi-SIM SMS manager: hands on to the framework's
 * SmsManager of the subscription.
 */
public class MSimSmsManagerEx {
    private MSimSmsManagerEx() {
    }

    public static String getSmscAddrOnSubscription(int subId) {
        return SmsManager.getSmsManagerForSubscriptionId(subId).getSmscAddress();
    }
}
