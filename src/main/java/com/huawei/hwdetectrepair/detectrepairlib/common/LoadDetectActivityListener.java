package com.huawei.hwdetectrepair.detectrepairlib.common;

/**
 * Error callback for loading a detection activity
 *
 */
public interface LoadDetectActivityListener {

    /**
     * Called when a detection activity cannot be loaded.
     */
    void error(String errorCode, int pos);
}
