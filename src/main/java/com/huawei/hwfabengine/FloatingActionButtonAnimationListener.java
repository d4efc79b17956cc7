/*
 * Callback for an animation that receives updated float values and an end notification.
 */
package com.huawei.hwfabengine;

public interface FloatingActionButtonAnimationListener {
    void onAnimationUpdate(float value);

    void onAnimationEnd();
}
