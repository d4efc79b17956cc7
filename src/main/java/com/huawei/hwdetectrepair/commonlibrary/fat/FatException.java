/*
 * Checked exception for fault tree analysis failures, offering the standard message and cause
 * constructors.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

/**
 * fault tree analysis exception.
 */
public class FatException extends Exception {
    public FatException() {
    }

    public FatException(String message) {
        super(message);
    }

    public FatException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatException(Throwable cause) {
        super(cause);
    }
}
