/*
 * A mutable record that pairs a resource id with two string-keyed maps, one of durations and one
 * of energy values.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import java.util.Map;

public class SettingInfoCheckRecord {

    /**
     * Null until setDurations runs, and the setters store the caller's map reference.
     */
    private Map<String, Integer> mDurations;

    private Map<String, Long> mEnergys;

    private int mResId;

    public Map<String, Integer> getDurations() {
        return mDurations;
    }

    public void setDurations(Map<String, Integer> mDurations) {
        this.mDurations = mDurations;
    }

    public Map<String, Long> getEnergys() {
        return mEnergys;
    }

    public void setEnergys(Map<String, Long> mEnergys) {
        this.mEnergys = mEnergys;
    }

    public int getResId() {
        return mResId;
    }

    public void setResId(int mResId) {
        this.mResId = mResId;
    }
}
