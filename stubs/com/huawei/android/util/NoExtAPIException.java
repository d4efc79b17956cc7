package com.huawei.android.util;

/**
 * Stand-in for the vendor framework's NoExtAPIException: thrown where a vendor extension is missing
 * from the device.
 */
public class NoExtAPIException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoExtAPIException(String message) {
        super(message);
    }
}
