/*
 * Callbacks for a detection run: a task starting, a task's result record arriving, and a final
 * onFinished.
 */
package com.huawei.detectrepair.detectionengine.listener;

import com.huawei.detectrepair.detectionengine.records.ResultRecord;

/**
 * Detection result listener
 */
public interface DetectionListenerInterface {
    void onFinished();

    void onDetectionBegin(String taskName);

    void onDetectionComplete(String name, ResultRecord status);
}
