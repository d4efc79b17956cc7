/*
 * Mutable holder for one application's screen energy: a package name, a total, a map of energy per
 * component key, and a list of HourlyTopComponentInfo entries. The map and list start empty, and
 * the getters return the stored collections themselves. Callers can therefore fill them in place
 * or replace them with the setters.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application's component battery data
 *
 */

public class HourlyTopScreenApp {
    /**
     * Initial capacity for both collections; HashMap and ArrayList both accept 0.
     */
    private static final int DEFAULT_SIZE = 0;

    private String mPackageName;

    private int mTotalScreenEnergy;

    /**
     * Energy per component.
     */
    private Map<String, Integer> mComponentEnergys = new HashMap<>(DEFAULT_SIZE);

    private List<HourlyTopComponentInfo> mHourlyTopComponentInfos = new ArrayList<>(DEFAULT_SIZE);

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Set PackageName
     *
     * @param packageName PACKAGE NAME
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getTotalScreenEnergy() {
        return mTotalScreenEnergy;
    }

    public void setTotalScreenEnergy(int totalScreenEnergy) {
        mTotalScreenEnergy = totalScreenEnergy;
    }

    public Map<String, Integer> getComponentEnergys() {
        return mComponentEnergys;
    }

    public void setComponentEnergys(Map<String, Integer> componentEnergys) {
        // Stores the given reference as is, so passing null makes getComponentEnergys return null.
        mComponentEnergys = componentEnergys;
    }

    public List<HourlyTopComponentInfo> getHourlyTopComponentInfos() {
        return mHourlyTopComponentInfos;
    }

    public void setHourlyTopComponentInfos(List<HourlyTopComponentInfo> hourlyTopComponentInfos) {
        mHourlyTopComponentInfos = hourlyTopComponentInfos;
    }
}
