package com.huawei.android.telephony;

import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Stand-in for the vendor framework's TelephonyManagerEx: hands on to the framework's
 * TelephonyManager; the default 4G slot is the one HwTelephonyManager reports, and choosing it is a
 * modem setting that only a device has.
 */
public class TelephonyManagerEx {
    private static final String TAG = "TelephonyManagerEx";

    private TelephonyManagerEx() {
    }

    public static String getSubscriberId(TelephonyManager telephonyManager, int slotId) {
        return HwTelephonyManager.getDefault().getSubscriberId(telephonyManager, slotId);
    }

    public static boolean endCall(TelephonyManager telephonyManager) {
        return telephonyManager.endCall();
    }

    public static int getPhoneType(TelephonyManager telephonyManager) {
        return telephonyManager.getPhoneType();
    }

    public static boolean isMultiSimEnabled(TelephonyManager telephonyManager) {
        return telephonyManager.isMultiSimEnabled();
    }

    public static int getDefault4GSlotId() {
        return HwTelephonyManager.getDefault().getDefault4GSlotId();
    }

    public static void setDefault4GSlotId(int slotId, Message response) {
        Log.w(TAG, "setDefault4GSlotId not available");
    }
}
