package com.huawei.detectrepair.detectionengine.listener;

public interface LoadDetectActivityListener {
    /**
     * errorCode values are chosen by the caller; this interface fixes none.
     */
    void error(String taskName, int errorCode);
}
