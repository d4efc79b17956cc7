/*
 * Holds eleven header strings, such as platform, board name, serial number and build number. Every
 * field starts as an empty string and has a matching getter and setter, so a getter returns empty
 * text until its setter runs. Setters store whatever they are given, null included, with no
 * checks, trimming or formatting, and no field is derived from another.
 */
package com.huawei.diagnosis.pluginsdk;

/**
 * iXML文件头信息
 *
 */
public class ResultHead {
    /**
     * 产品平台
     */
    private String mPlatform = "";
    /**
     * 单板名称
     */
    private String mBoardName = "";

    /**
     * 产品SN
     */
    private String mSnInfo = "";

    /**
     * 检测类型
     */
    private String mDetectType = "";
    /**
     * 产品名称（总称）
     */
    private String mProductName = "";

    /**
     * 构建版本号
     */
    private String mBuildNumber = "";

    /**
     * root状态
     */
    private String mRootStatus = "";

    /**
     * 业务应用诊断版本号
     */
    private String mAppVersion = "";

    /**
     * 检测持续时间
     */
    private String mTestDurationTime = "";

    /**
     * 故障树版本
     */
    private String mFaultTreeVersion = "";

    /**
     * 修复类型
     */
    private String mRepairMode = "";

    /**
     * Getters and setters pass values straight through; nothing in this class combines fields or
     * reacts to a change.
     */
    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getBoardName() {
        return mBoardName;
    }

    public void setBoardName(String boardName) {
        mBoardName = boardName;
    }

    public String getSnInfo() {
        return mSnInfo;
    }

    public void setSnInfo(String snInfo) {
        mSnInfo = snInfo;
    }

    public String getDetectType() {
        return mDetectType;
    }

    public void setDetectType(String detectType) {
        mDetectType = detectType;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public String getBuildNumber() {
        return mBuildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        mBuildNumber = buildNumber;
    }

    public String getRootStatus() {
        return mRootStatus;
    }

    public void setRootStatus(String rootStatus) {
        mRootStatus = rootStatus;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getTestDurationTime() {
        return mTestDurationTime;
    }

    public void setTestDurationTime(String testDurationTime) {
        mTestDurationTime = testDurationTime;
    }

    public String getFaultTreeVersion() {
        return mFaultTreeVersion;
    }

    public void setFaultTreeVersion(String faultTreeVersion) {
        mFaultTreeVersion = faultTreeVersion;
    }

    public String getRepairMode() {
        return mRepairMode;
    }

    public void setRepairMode(String repairMode) {
        mRepairMode = repairMode;
    }
}
