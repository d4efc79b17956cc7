/*
 * Plain mutable holder for one trigger event: an id, a fault level string and an update cycle,
 * which stays 0 until set. Setters store values as given, without checks;
 * XmlSaxParser.parseTriggerEvent returns a list of these.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

/**
 * The class TriggerEventEntity
 *
 */
public class TriggerEventEntity {
    /**
     * event id.
     */
    private String mId;

    /**
     * Trigger event level.
     */
    private String mFaultLevel;

    /**
     * Trigger event update cycle.
     */
    private int mUpdateCycle = 0;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getFaultLevel() {
        return mFaultLevel;
    }

    public void setFaultLevel(String faultLevel) {
        this.mFaultLevel = faultLevel;
    }

    public int getUpdateCycle() {
        return mUpdateCycle;
    }

    public void setUpdateCycle(int updateCycle) {
        this.mUpdateCycle = updateCycle;
    }
}
