/*
 * Stores one failure event as plain mutable fields. These are an event id, a disconnect time, the
 * device name and earphone id strings, the major and sub class numbers, an error type and the
 * recording device. It also holds authentication, pairing and encryption status codes, a
 * disconnect reason with a flag for whether that reason is an HCI code, and three generic integer
 * slots. Every accessor touches only its own field, so ints read 0, the flag false and strings
 * null until they are set. BtBoundEntity keeps one of these for the phone side and one for the
 * earphone side.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity;

public class BtFailInfoEntity {
    private int mEventId;
    private String mAclDisconnectTime;
    private String mDeviceName;
    private String mEarphoneVid;
    private int mMajorClass;
    private int mSubClass;
    private int mErrorType;
    private String mRecordDevice;
    private int mAuthStatusCode;
    private int mPairStatusCode;
    private int mEncryptStatusCode;
    /**
     * Nothing in this class ties mIsHciCode to mDisconnectReason, so each must be set by its own
     * setter for the pair to agree.
     */
    private int mDisconnectReason;
    private boolean mIsHciCode;
    /**
     * Three integer slots whose meaning comes only from the code that fills them; this class gives
     * them none.
     */
    private int mInfo1;
    private int mInfo2;
    private int mInfo3;

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    public String getAclDisconnectTime() {
        return mAclDisconnectTime;
    }

    public void setAclDisconnectTime(String aclDisconnectTime) {
        this.mAclDisconnectTime = aclDisconnectTime;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getEarphoneVid() {
        return mEarphoneVid;
    }

    public void setEarphoneVid(String earphoneVid) {
        this.mEarphoneVid = earphoneVid;
    }

    public int getMajorClass() {
        return mMajorClass;
    }

    public void setMajorClass(int majorClass) {
        this.mMajorClass = majorClass;
    }

    public int getSubClass() {
        return mSubClass;
    }

    public void setSubClass(int subClass) {
        this.mSubClass = subClass;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int errorType) {
        this.mErrorType = errorType;
    }

    public String getRecordDevice() {
        return mRecordDevice;
    }

    public void setRecordDevice(String recordDevice) {
        this.mRecordDevice = recordDevice;
    }

    public int getAuthStatusCode() {
        return mAuthStatusCode;
    }

    public void setAuthStatusCode(int authStatusCode) {
        this.mAuthStatusCode = authStatusCode;
    }

    public int getPairStatusCode() {
        return mPairStatusCode;
    }

    public void setPairStatusCode(int pairStatusCode) {
        this.mPairStatusCode = pairStatusCode;
    }

    public int getEncryptStatusCode() {
        return mEncryptStatusCode;
    }

    public void setEncryptStatusCode(int encryptStatusCode) {
        this.mEncryptStatusCode = encryptStatusCode;
    }

    public int getDisconnectReason() {
        return mDisconnectReason;
    }

    public void setDisconnectReason(int disconnectReason) {
        this.mDisconnectReason = disconnectReason;
    }

    public int getInfo1() {
        return mInfo1;
    }

    public void setInfo1(int info1) {
        this.mInfo1 = info1;
    }

    public int getInfo2() {
        return mInfo2;
    }

    public void setInfo2(int info2) {
        this.mInfo2 = info2;
    }

    public int getInfo3() {
        return mInfo3;
    }

    public void setInfo3(int info3) {
        this.mInfo3 = info3;
    }

    /**
     * The flag's accessors are isHciCode and setHciCode, not names built from the field.
     */
    public boolean isHciCode() {
        return mIsHciCode;
    }

    public void setHciCode(boolean hciCode) {
        this.mIsHciCode = hciCode;
    }
}
