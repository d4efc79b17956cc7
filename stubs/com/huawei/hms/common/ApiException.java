package com.huawei.hms.common;

/**
 * Stand-in for the HMS SDK's failure of a call, with its status code.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
