package com.huawei.detectrepair.detectionengine.listener;

/**
 * pen draw line Listener
 *
 */
public interface PenDrawLineListener
{
    /**
     * angle Changed
     *
     * @param angle radian angle
     */
    void onAngleChanged(double angle);

    /**
     * onDown
     */
    void onDown();

    /**
     * onUp
     */
    void onUp();
}
