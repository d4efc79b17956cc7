package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

/**
 * HiView module type.
 */
public enum  HiViewModuleType {
    /**
     * Power consumption and temperature module.
     */
    POWER_THERMAL,

    /**
     * Power consumption and temperature module of EMUI6.
     */
    POWER_THERMAL_EMUI_6,

    /**
     * WIFI module.
     */
    WIFI,

    /**
     * BT module.
     */
    BT,

    /**
     * GPS module.
     */
    GPS,

    /**
     * Battery module.
     */
    BATTERY,

    /**
     * Camera module.
     */
    CAMERA
}
