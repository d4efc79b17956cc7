/*
 * Completion hook that SmartNotifyService answers by stopping its current start.
 */
package com.huawei.hwdetectrepair.smartnotify.service;

/**
 * SmartNotifyService调用SmartNotifyManager时的回调
 */
public interface ServiceCallback {
    void onServiceComplete();
}
