/*
 * A value key that compares all three fields, so two instances with the same CPU, RAM and
 * resolution find the same map entry.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import java.util.Objects;

/**
 * The key of a jank threshold table: CPU (name or level), RAM size and screen resolution.
 */
public class DeviceInfo {
    private String mCpuInfo;
    private final int mRamSize;
    private final int mResolution;

    public DeviceInfo(String cpuInfo, int ramSize, int resolution) {
        mCpuInfo = cpuInfo;
        mRamSize = ramSize;
        mResolution = resolution;
    }

    /**
     * mCpuInfo is the only field that can change, and it feeds both equals and hashCode, so
     * changing it while the object is a map key leaves that entry unreachable by lookup.
     */
    public void setCpuInfo(String cpuInfo) {
        mCpuInfo = cpuInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        return mRamSize == other.mRamSize && mResolution == other.mResolution
                && Objects.equals(mCpuInfo, other.mCpuInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCpuInfo, mRamSize, mResolution);
    }
}
