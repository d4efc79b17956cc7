package com.huawei.hwdetectrepair.config;

/**
 * config update callback interface, call back when update is completed
 */
public interface ConfigUpdateCallback {
    /**
     * call method when config is updated
     *
     * @param result config update result
     */
    void call(ConfigUpdateResult result);
}
