/*
 * Receives the config result, per-plugin progress with any error, and completion.
 */
package com.huawei.hwdetectrepair.updatemanager;

public interface UpdateCallback {

    void onUpdateConfig(Exception e);

    void onUpdate(int totalTasks, int completed, PluginDetails pluginDetails, Exception e);

    void onComplete();
}
