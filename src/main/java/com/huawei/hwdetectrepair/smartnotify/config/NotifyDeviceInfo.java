/*
 * Holds a device's type, EMUI version and production info as fields set once in the constructor
 * and read through getters; it is Serializable with a fixed serialVersionUID.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import java.io.Serializable;

/**
 *   class DeviceInfo
 */
public class NotifyDeviceInfo implements Serializable
{
    private static final long serialVersionUID = 6598065658658154597L;

    private String mDeviceType;

    private String mEmuiVersion;

    private String mProductionInfo;

    /**
     * Values are stored as given, so null arguments come back as null from the getters.
     */
    public NotifyDeviceInfo(String deviceType, String emuiVersion, String productionInfo)
    {
        mDeviceType = deviceType;
        mEmuiVersion = emuiVersion;
        mProductionInfo = productionInfo;
    }

    public String getDeviceType()
    {
        return mDeviceType;
    }

    public String getEmuiVersion()
    {
        return mEmuiVersion;
    }

    public String getProductionInfo()
    {
        return mProductionInfo;
    }
}
