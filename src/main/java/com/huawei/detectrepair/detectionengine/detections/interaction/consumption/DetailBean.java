/*
 * Mutable record of one date's power figure, with boolean flags for brightness, CPU, GPS, camera,
 * modem and use time. The fields have no links to one another; each getter returns only what its
 * setter stored. A new instance starts with a null date, zero power and every flag false.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

/**
 * It's used for detail record of consume power.
 */
public class DetailBean {

    private String mDate;

    /**
     * Power is a plain int with no unit set here, and it defaults to 0.
     */
    private int mPower = 0;

    private boolean mIsBrightnessFlag = false;

    private boolean mIsCpuFlag = false;

    private boolean mIsGpsFlag = false;

    private boolean mIsCameraFlag = false;

    private boolean mIsModemFlag = false;

    /**
     * Despite its name, this holds a flag, not a duration.
     */
    private boolean mIsUseTime = false;

    public boolean isBrightnessFlag() {
        return mIsBrightnessFlag;
    }

    /**
     * This setter keeps the "Is" prefix in its name, while the other flag setters drop it.
     */
    public void setIsBrightnessFlag(boolean isBrightnessFlag) {
        this.mIsBrightnessFlag = isBrightnessFlag;
    }

    public boolean isCpuFlag() {
        return mIsCpuFlag;
    }

    public void setCpuFlag(boolean isCpuFlag) {
        this.mIsCpuFlag = isCpuFlag;
    }

    public boolean isGpsFlag() {
        return mIsGpsFlag;
    }

    public void setGpsFlag(boolean isGpsFlag) {
        this.mIsGpsFlag = isGpsFlag;
    }

    public boolean isCameraFlag() {
        return mIsCameraFlag;
    }

    public void setCameraFlag(boolean isCameraFlag) {
        this.mIsCameraFlag = isCameraFlag;
    }

    public boolean isModemFlag() {
        return mIsModemFlag;
    }

    public void setModemFlag(boolean isModemFlag) {
        this.mIsModemFlag = isModemFlag;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public int getPower() {
        return mPower;
    }

    public void setPower(int power) {
        this.mPower = power;
    }

    public boolean isUseTime() {
        return mIsUseTime;
    }

    public void setUseTime(boolean useTime) {
        this.mIsUseTime = useTime;
    }
}
