/*
 * Single-method callback contract: implementers supply a no-argument onServiceConnected handler.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.common;

public interface DetectBaseInterface {
    void onServiceConnected();
}
