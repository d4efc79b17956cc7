/*
 * Holds one hall sensor configuration entry: a function string, a detected flag and a normal
 * value, each read and written through plain accessors.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.model;

import java.math.BigDecimal;

/**
 * 用于记录霍尔配置信息的bean
 */
public class HallConfigBean {
    private String mFunction;
    /**
     * Boxed Boolean that starts at false; the setter accepts null, so getIsDetected can return
     * null afterwards.
     */
    private Boolean mIsDetected = false;
    private BigDecimal mNormalValue;

    public String getFunction() {
        return mFunction;
    }

    public void setFunction(String function) {
        mFunction = function;
    }

    public Boolean getIsDetected() {
        return mIsDetected;
    }

    public void setIsDetected(Boolean isDetected) {
        mIsDetected = isDetected;
    }

    public BigDecimal getNormalValue() {
        return mNormalValue;
    }

    public void setNormalValue(BigDecimal normalValue) {
        mNormalValue = normalValue;
    }
}
