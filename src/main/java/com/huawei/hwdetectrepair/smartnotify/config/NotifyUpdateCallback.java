package com.huawei.hwdetectrepair.smartnotify.config;

/**
 * NotifyUpdateCallback
 *
 */
public interface NotifyUpdateCallback
{
    /**
     * update finish callback
     *
     */
    void onUpdateFinish();
}
