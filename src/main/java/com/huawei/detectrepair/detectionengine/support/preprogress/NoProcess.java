package com.huawei.detectrepair.detectionengine.support.preprogress;

/**
 * no process
 *
 */
public class NoProcess implements Preprogress {
    /**
     * Returned by the factory whenever the input gives no usable language and country, so callers
     * can always call doProcess.
     */
    @Override
    public void doProcess() {
        // no process
    }
}
