package com.huawei.detectrepair.detectionengine.listener;

/**
 *
 * sensor detection listener
 *
 */
public interface SensorDetectionListenerInterface
{
    /**
     *
     * when detection complete invoke this method
     *
     * @param state state of the detection result
     */
    void onDetectionComplete(int state);
}
