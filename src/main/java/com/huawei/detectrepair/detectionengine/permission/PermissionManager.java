package com.huawei.detectrepair.detectionengine.permission;

/**
 * Told whether a task's permissions were granted; may be called off the main thread.
 */
public interface PermissionManager {
    /**
     * callback
     *
     * @param taskName Task Name
     * @param isGranted Is Granted
     */
    void callback(String taskName, boolean isGranted);
}
