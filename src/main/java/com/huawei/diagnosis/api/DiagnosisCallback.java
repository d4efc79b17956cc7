package com.huawei.diagnosis.api;

/**
 * Notified when the detection and repair service connection becomes usable. A call may come
 * synchronously or from onServiceConnected.
 */
public interface DiagnosisCallback {
    /**
     * Callback after service connected
     */
    void onReady();
}
