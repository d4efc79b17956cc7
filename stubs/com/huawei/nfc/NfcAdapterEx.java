package com.huawei.nfc;

import android.nfc.NfcAdapter;

import java.io.IOException;

/**
 * Stand-in for the vendor's NFC adapter extension. Switching NFC is handed on to the framework's
 * NfcAdapter. The secure-element information of the vendor's NFC controller exists only on a
 * device: there is no extension (null) to ask, as callers already handle.
 */
public class NfcAdapterEx {
    private NfcAdapterEx() {
    }

    public static boolean enable(NfcAdapter adapter) {
        return adapter != null && adapter.enable();
    }

    public static boolean disable(NfcAdapter adapter) {
        return adapter != null && adapter.disable();
    }

    public static NfcAdapterEx getNfcAdapterEx(NfcAdapter adapter) {
        return null;
    }

    public String getNfcInfo(String key) throws IOException {
        throw new IOException("NFC controller information not available");
    }
}
