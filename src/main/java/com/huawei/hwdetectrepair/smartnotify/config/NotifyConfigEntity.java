/*
 * Notification settings for one detection: the command to run, a switch, a frequency, a maximum
 * notify count and device filter info.
 */
package com.huawei.hwdetectrepair.smartnotify.config;

import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;

public class NotifyConfigEntity {

    private static final String UNLIMITED = "UNLIMITED";
    private static final String SWITCH_ON = "On";
    private static final int ZERO_FREQUENCY = 0;
    private DetectionCommand mDetectionCommand = null;
    private int mFrequency = 0;
    /**
     * Kept as a string, so the "UNLIMITED" default fits alongside whatever limit text the config
     * gives.
     */
    private String mMaxNotify = null;
    private String mSwitch = null;
    private NotifyDeviceInfo mNotifyDeviceInfo = null;

    /**
     * Resets to defaults: frequency 0, max notify "UNLIMITED" and switch "On", keeping the given
     * command and device info. Without this call the fields stay at 0 and null.
     */
    public void initConfigInfo(DetectionCommand detectionCommand, NotifyDeviceInfo notifyDeviceInfo) {
        mDetectionCommand = detectionCommand;
        mFrequency = ZERO_FREQUENCY;
        mMaxNotify = UNLIMITED;
        mSwitch = SWITCH_ON;
        mNotifyDeviceInfo = notifyDeviceInfo;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand detectionCommand) {
        mDetectionCommand = detectionCommand;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public String getSwitch() {
        return mSwitch;
    }

    public void setSwitch(String switchValue) {
        mSwitch = switchValue;
    }

    public String getMaxNotify() {
        return mMaxNotify;
    }

    public void setMaxNotify(String maxNotify) {
        mMaxNotify = maxNotify;
    }

    public NotifyDeviceInfo getNotifyDeviceInfo() {
        return mNotifyDeviceInfo;
    }

    public void setNotifyDeviceInfo(NotifyDeviceInfo notifyDeviceInfo) {
        mNotifyDeviceInfo = notifyDeviceInfo;
    }
}
