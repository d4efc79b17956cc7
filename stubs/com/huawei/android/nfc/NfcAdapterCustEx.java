package com.huawei.android.nfc;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor framework's NFC card-reader switch. The reader mode of the vendor's NFC
 * controller exists only on a device: nothing is switched here.
 */
public class NfcAdapterCustEx {
    private static final String TAG = "NfcAdapterCustEx";

    private NfcAdapterCustEx() {
    }

    public static void enableTagRw(Context context) {
        Log.w(TAG, "enableTagRw not available");
    }
}
