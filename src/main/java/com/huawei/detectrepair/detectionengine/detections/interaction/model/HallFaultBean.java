/*
 * Stores a fault id, an adv id and a function string for one hall fault; each has a plain getter
 * and setter, and all start as null.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.model;

/**
 * 用于记录霍尔故障id的bean
 */
public class HallFaultBean {
    private String mFaultId;
    private String mAdvId;
    private String mFunction;

    public String getFunction() {
        return mFunction;
    }

    public void setFunction(String function) {
        mFunction = function;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }

    public String getAdvId() {
        return mAdvId;
    }

    public void setAdvId(String advId) {
        mAdvId = advId;
    }
}
