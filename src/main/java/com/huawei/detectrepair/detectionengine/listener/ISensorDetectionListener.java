/*
 * Callback that receives a sensor detection's completion as an integer status.
 */
package com.huawei.detectrepair.detectionengine.listener;

public interface ISensorDetectionListener {
    void onDetectionComplete(int detectionStatus);
}
