package com.huawei.android.os;

/**
 * Stand-in for the vendor framework's HwDeviceInfoCustEx, which reads identity numbers from the
 * device's factory (NV) data. A host has no such data: the answer is the empty string, as callers
 * already use when the extension is absent.
 */
public class HwDeviceInfoCustEx {
    private static final String NOT_AVAILABLE = "";

    private HwDeviceInfoCustEx() {
    }

    public static String getISBNOrSN(int cmdId) {
        return NOT_AVAILABLE;
    }
}
