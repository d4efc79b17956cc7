/*
 * Callback that receives a named detection's result record together with an action string.
 */
package com.huawei.detectrepair.detectionengine.listener;

import com.huawei.detectrepair.detectionengine.records.ResultRecord;

public interface DetectResultListener {
    void onDetectFragmentResult(String name, ResultRecord status, String action);
}
