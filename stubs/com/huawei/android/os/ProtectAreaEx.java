package com.huawei.android.os;

/**
 * Stand-in for the vendor framework's ProtectAreaEx, which reads the device's protected OEM-info
 * partition. A host has no such partition: every read fails with -1 and leaves the out arrays as
 * they were.
 */
public class ProtectAreaEx {
    private static final int RESULT_FAIL = -1;

    private ProtectAreaEx() {
    }

    public static int readProtectArea(String name, int length, String[] value, int[] errno) {
        return RESULT_FAIL;
    }
}
