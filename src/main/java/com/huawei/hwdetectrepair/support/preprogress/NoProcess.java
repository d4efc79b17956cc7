package com.huawei.hwdetectrepair.support.preprogress;

// This class do nothing
public class NoProcess implements Preprogress {

    /**
     * Used whenever the config gives no usable language and country; calling it changes nothing.
     */
    @Override
    public void doProcess() {

    }
}
