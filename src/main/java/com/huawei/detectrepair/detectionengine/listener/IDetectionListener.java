package com.huawei.detectrepair.detectionengine.listener;

import com.huawei.detectrepair.detectionengine.records.ResultRecord;

/**
 * Callbacks for one detection beginning, one completing with its record, and the whole run
 * finishing.
 */
public interface IDetectionListener {
    void onDetectionComplete(String detectionName, ResultRecord resultRecord);

    void onDetectionBegin(String detectionName);

    void onFinished();
}
