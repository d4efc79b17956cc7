package com.huawei.detectrepair.detectionengine.support.preprogress;

/**
 * a preprocessing step
 *
 */
public interface Preprogress {
    /**
     * run the preprocessing step
     */
    void doProcess();
}
