/*
 * Listener with two no-argument callbacks reporting whether clearing succeeded or failed.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sim;

public interface EsimDataClearListener {
    void clearSucc();

    void clearFail();
}
