/*
 * Callbacks for touch targets; SliderView calls only onItemTouchFinish.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.view;

public interface TouchStatusListener {

    void onTouchFinish();

    void onItemTouchFinish();
}
