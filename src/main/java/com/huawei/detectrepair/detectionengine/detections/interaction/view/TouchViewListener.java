/*
 * Feeds raw touch coordinates to a target and reports completion.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

public interface TouchViewListener {
    void touchRawXy(float x, float y);

    void touchFinish();
}
