/*
 * Callbacks that a detection run reports through: each named detection's start, its completion
 * with a result record, and the end of the run.
 */
package com.huawei.detectrepair.detectionengine.listener;

import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public interface IDetectionListener extends DetectionListenerInterface {
    void onDetectionComplete(String detectionName, ResultRecord resultRecord);

    void onDetectionBegin(String detectionName);

    void onFinished();
}
