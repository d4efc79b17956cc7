package com.huawei.detectrepair.detectionengine.listener;

/**
 * Told when a detection screen cannot be opened; the engine's name for the detectrepairlib listener.
 */
public interface LoadDetectActivityListener
        extends com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener {
    /**
     * errorCode values are chosen by the caller; this interface fixes none.
     */
    void error(String taskName, int errorCode);
}
