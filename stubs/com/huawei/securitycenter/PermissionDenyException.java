package com.huawei.securitycenter;

/**
 * Stand-in for the security centre SDK's refusal to answer a caller.
 */
public class PermissionDenyException extends Exception {
    private static final long serialVersionUID = 1L;

    public PermissionDenyException(String message) {
        super(message);
    }
}
