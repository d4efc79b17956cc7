package com.huawei.hwdetectrepair.support.preprogress;

// A preprocessing step
public interface Preprogress {
    /**
     * Runs the step; all input comes through the implementation's constructor.
     */
    void doProcess();
}
