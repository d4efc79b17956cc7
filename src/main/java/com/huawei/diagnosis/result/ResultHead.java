package com.huawei.diagnosis.result;

/**
 * Header fields that describe the device and the run. Every field is a String that defaults to
 * empty, including values that look numeric or boolean, such as the duration and root status.
 */
public class ResultHead {

    private String mPlatform = "";

    private String mBoardName = "";

    /**
     * Kept as an opaque string; its setter stores it unchanged.
     */
    private String mSnInfo = "";

    /**
     * A free-form string, unlike the int type codes that ResultUploadTask checks.
     */
    private String mDetectType = "";

    private String mProductName = "";

    private String mBuildNumber = "";

    /**
     * Text rather than a boolean, so callers must agree on its spelling.
     */
    private String mRootStatus = "";

    private String mAppVersion = "";

    /**
     * The duration is stored as text, and this class fixes no unit or format.
     */
    private String mTestDurationTime = "";

    private String mFaultTreeVersion = "";

    /**
     * Like every field here, it accepts any string, including null, without validation.
     */
    private String mRepairMode = "";

    /**
     * constructor of ResultHead
     */
    public ResultHead() {
    }

    /**
     * get Platform
     *
     * @return String
     */
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * set Platform
     *
     * @param platform platform    void
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    /**
     * get BoardName
     *
     * @return String
     */
    public String getBoardName() {
        return mBoardName;
    }

    /**
     * set BoardName
     *
     * @param boardName boardName    void
     */
    public void setBoardName(String boardName) {
        this.mBoardName = boardName;
    }

    /**
     * get SnInfo
     *
     * @return String
     */
    public String getSnInfo() {
        return mSnInfo;
    }

    /**
     * set SnInfo
     *
     * @param snInfo snInfo    void
     */
    public void setSnInfo(String snInfo) {
        this.mSnInfo = snInfo;
    }

    /**
     * get DetectType
     *
     * @return String
     */
    public String getDetectType() {
        return mDetectType;
    }

    /**
     * set DetectType
     *
     * @param detectType detectType    void
     */
    public void setDetectType(String detectType) {
        this.mDetectType = detectType;
    }

    /**
     * get ProductName
     *
     * @return String
     */
    public String getProductName() {
        return mProductName;
    }

    /**
     * set ProductName
     *
     * @param productName productName    void
     */
    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    /**
     * get BuildNumber
     *
     * @return String
     */
    public String getBuildNumber() {
        return mBuildNumber;
    }

    /**
     * set BuildNumber
     *
     * @param buildNumber buildNumber    void
     */
    public void setBuildNumber(String buildNumber) {
        this.mBuildNumber = buildNumber;
    }

    /**
     * get RootStatus
     *
     * @return String
     */
    public String getRootStatus() {
        return mRootStatus;
    }

    /**
     * set RootStatus
     *
     * @param rootStatus rootStatus    void
     */
    public void setRootStatus(String rootStatus) {
        this.mRootStatus = rootStatus;
    }

    /**
     * get AppVersion
     *
     * @return String
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * set AppVersion
     *
     * @param appVersion appVersion    void
     */
    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    /**
     * get TestDurationTime
     *
     * @return String
     */
    public String getTestDurationTime() {
        return mTestDurationTime;
    }

    /**
     * set TestDurationTime
     *
     * @param testDurationTime testDurationTime    void
     */
    public void setTestDurationTime(String testDurationTime) {
        this.mTestDurationTime = testDurationTime;
    }

    /**
     * get FaultTreeVersion
     *
     * @return String
     */
    public String getFaultTreeVersion() {
        return mFaultTreeVersion;
    }

    /**
     * set FaultTreeVersion
     *
     * @param faultTreeVersion faultTreeVersion    void
     */
    public void setFaultTreeVersion(String faultTreeVersion) {
        this.mFaultTreeVersion = faultTreeVersion;
    }

    /**
     * get RepairMode
     *
     * @return String
     */
    public String getRepairMode() {
        return mRepairMode;
    }

    /**
     * set RepairMode
     *
     * @param repairMode repairMode    void
     */
    public void setRepairMode(String repairMode) {
        this.mRepairMode = repairMode;
    }
}
