package com.huawei.detectrepair.detectionengine.detections.interaction.tpview;

/**
 * touch detection when manual check.
 *
 */
public interface ItpTouchListener {
    /**
     * when touch detection ends, it will be called.
     */
    void onDetectEnd();

    /**
     * when user touches normally:
     * when accuracy, users touches in right position.
     */
    void onTouchedNormal();

    /**
     * when touch error happens.
     */
    void onTouchedError();
}
