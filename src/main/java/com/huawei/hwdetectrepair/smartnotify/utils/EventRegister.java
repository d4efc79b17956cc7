/*
 * Names the package and fully qualified service class used as the target for power connection
 * detection; the class holds only these two strings.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

/**
 * 注册服务类
 *
 */
public class EventRegister {
    // 注册监听软件包
    public static final String POWER_CONNECT_DETECT_PKG = "com.huawei.hwdetectrepair";
    public static final String POWER_CONNECT_DETECT_SERVICE_CLASS =
            "com.huawei.hwdetectrepair.smartdetectservice.BatteryDetectService";

    private EventRegister() {
    }
}
