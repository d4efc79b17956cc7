package com.huawei.hwdetectrepair.taskmanageradapter;

/**
 * The class of repair task manager
 */
public class RepairTaskManager {
    /**
     * Private constructor and no members, so the class can never be instantiated.
     */
    private RepairTaskManager() {}
}
