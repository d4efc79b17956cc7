/*
 * Callback contract through which a view reports an indexed click and that loading has finished.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

public interface ViewInterface {
    /**
     * view统一点击
     *
     * @param index view的index
     */
    void viewClick(int index);

    /**
     * view加载接口
     */
    void viewLoadComplete();
}
