package com.huawei.securitymgr;

/**
 * Stand-in for the vendor's fingerprint authentication manager of older devices, which talks to
 * the fingerprint sensor's trusted application. Off a device there is none to open (null), as
 * callers already handle.
 */
public class AuthenticationManager {
    private static final int RESULT_FAIL = -1;

    private AuthenticationManager() {
    }

    public static AuthenticationManager open(int type) {
        return null;
    }

    public int mmiFingerprintTest(int type) {
        return RESULT_FAIL;
    }

    public void release() {
    }
}
