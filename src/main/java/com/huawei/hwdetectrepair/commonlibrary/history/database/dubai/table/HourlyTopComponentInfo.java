/*
 * Plain mutable holder pairing a component type and description with an energy value. The fields
 * start as null, null and 0 until the setters run, and nothing here validates them.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

/**
 * top component info
 *
 */

public class HourlyTopComponentInfo {
    private String mComponentType;
    private String mDesc;
    private int mEnergy;

    public String getComponentType() {
        return mComponentType;
    }

    public void setComponentType(String componentType) {
        mComponentType = componentType;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getEnergy() {
        return mEnergy;
    }

    public void setEnergy(int energy) {
        mEnergy = energy;
    }
}
