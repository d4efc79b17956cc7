package com.huawei.internal.telephony;

import android.content.ComponentName;
import android.content.Context;

import com.android.internal.telephony.SmsApplication;

/**
 * Stand-in for the vendor framework's SmsApplicationEx: hands on to the framework's SmsApplication.
 */
public class SmsApplicationEx {
    private SmsApplicationEx() {
    }

    public static ComponentName getDefaultMmsApplication(Context context, boolean isUpdateIfNeeded) {
        return SmsApplication.getDefaultMmsApplication(context, isUpdateIfNeeded);
    }
}
