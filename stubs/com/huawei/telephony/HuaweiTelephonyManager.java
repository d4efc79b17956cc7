package com.huawei.telephony;

import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.util.Log;

/**
 * Stand-in for the older vendor telephony manager: the default 4G slot is the one
 * HwTelephonyManager reports; choosing it is a modem setting that only a device has.
 */
public class HuaweiTelephonyManager {
    private static final String TAG = "HuaweiTelephonyManager";

    private static final HuaweiTelephonyManager INSTANCE = new HuaweiTelephonyManager();

    private HuaweiTelephonyManager() {
    }

    public static HuaweiTelephonyManager getDefault() {
        return INSTANCE;
    }

    public int getDefault4GSlotId() {
        return HwTelephonyManager.getDefault().getDefault4GSlotId();
    }

    public void setDefault4GSlotId(int slotId, Message response) {
        Log.w(TAG, "setDefault4GSlotId not available");
    }
}
