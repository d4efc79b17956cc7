/*
 * Mutable holder for one notification's data: the detection command and result, display text,
 * identifiers, a detection date range, a care policy, a profile-usage code and a push flag. Each
 * getter and setter reads or writes its own field directly, with no validation or copying. A field
 * therefore stays null, or false for the flag, until its setter runs, and the setters may be
 * called in any order.
 */
package com.huawei.hwdetectrepair.smartnotify.local.data;

import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionResult;
import com.huawei.hwdetectrepair.smartnotify.config.CarePolicy;

public class NotificationEntity {
    private String mTransId;
    private DetectionResult mDetectionResult;
    private DetectionCommand mDetectionCommand;
    private String mNotifyTitle;
    private String mNotifyContent;
    private String mExtraInfo;
    private String mDeviceId;
    /**
     * Both detection dates are kept as plain strings; nothing here parses them or checks that the
     * start comes before the end.
     */
    private String mDetectionStartDate;
    private String mDetectionEndDate;
    /**
     * Same CarePolicy type that ProfileManager.getCarePolicy returns after a decision.
     */
    private CarePolicy mCarePolicy;
    /**
     * Starts false and changes only through its setter.
     */
    private boolean mIsPushedXiaoYi;
    /**
     * Held as a String, the type in which ProfileManager.getProfileUsage reports its "0" to "3"
     * codes; no range check is made here.
     */
    private String profileUsage;

    public String getTransId() {
        return mTransId;
    }

    public void setTransId(String transId) {
        mTransId = transId;
    }

    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    public void setDetectionResult(DetectionResult detectionResult) {
        mDetectionResult = detectionResult;
    }

    public DetectionCommand getDetectionCommand() {
        return mDetectionCommand;
    }

    public void setDetectionCommand(DetectionCommand detectionCommand) {
        mDetectionCommand = detectionCommand;
    }

    public String getNotifyTitle() {
        return mNotifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        mNotifyTitle = notifyTitle;
    }

    public String getNotifyContent() {
        return mNotifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        mNotifyContent = notifyContent;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDetectionStartDate() {
        return mDetectionStartDate;
    }

    public void setDetectionStartDate(String detectionStartDate) {
        mDetectionStartDate = detectionStartDate;
    }

    public String getDetectionEndDate() {
        return mDetectionEndDate;
    }

    public void setDetectionEndDate(String detectionEndDate) {
        mDetectionEndDate = detectionEndDate;
    }

    public CarePolicy getCarePolicy() {
        return mCarePolicy;
    }

    public void setCarePolicy(CarePolicy carePolicy) {
        mCarePolicy = carePolicy;
    }

    public String getProfileUsage() {
        return profileUsage;
    }

    public void setProfileUsage(String profileUsage) {
        this.profileUsage = profileUsage;
    }

    public boolean isPushedXiaoYi() {
        return mIsPushedXiaoYi;
    }

    public void setPushedXiaoYi(boolean pushedXiaoYi) {
        mIsPushedXiaoYi = pushedXiaoYi;
    }
}
