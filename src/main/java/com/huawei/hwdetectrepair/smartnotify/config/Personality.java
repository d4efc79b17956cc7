package com.huawei.hwdetectrepair.smartnotify.config;

import java.util.List;

/**
 *  检测机型及生产信息等.
 *
 */
public class Personality
{
    /**
     * No field is assigned in this class; each getter returns the stored value, or null when none
     * was set.
     */
    private String mDeviceType;

    private String mProduction;

    private String mEmuiVersion;

    private List<CarePolicy> mCarePolicy;

    /**
     * 获取关怀规则列表
     *
     * @return 关怀规则列表
     */
    public List<CarePolicy> getCarePolicy()
    {
        // Returns the stored list itself, so changes made by the caller affect this object.
        return mCarePolicy;
    }

    /**
     * get device type
     *
     * @return device type
     */
    public String getDeviceType()
    {
        return mDeviceType;
    }

    /**
     * 获取production
     *
     * @return production
     */
    public String getProduction()
    {
        return mProduction;
    }

    /**
     * 获取EMUI版本
     *
     * @return EMUI版本
     */
    public String getEmuiVersion()
    {
        return mEmuiVersion;
    }
}
