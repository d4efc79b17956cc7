/*
 * Holds one diagnosis result as plain mutable fields: a bound value, a fault time, a device name,
 * a possible flag, a list of conclusion strings, and four string ids for phone-side and
 * earphone-side fault and advice. It also holds one failure record for the phone side and one for
 * the earphone side. It has no logic of its own: each accessor reads or writes exactly one field,
 * and unset fields stay null or false.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.entity;

import java.util.List;

public class BtBoundEntity {
    private String mBound;
    private String mFaultTime;
    private String mDeviceName;
    private boolean mIsPossible;
    /**
     * The setter keeps the caller's list and the getter hands back that same list, so later
     * changes made through either reference show up here.
     */
    private List<String> mConclusionList;
    private String mBoundId;
    private String mPhoneFaultId;
    private String mEarphoneFaultId;
    private String mPhoneAdviceId;
    private String mEarphoneAdviceId;
    /**
     * Phone-side and earphone-side failure details are each one BtFailInfoEntity, even though the
     * earphone accessors end in List.
     */
    private BtFailInfoEntity mPhoneFail;
    private BtFailInfoEntity mEarphoneFail;

    public String getBound() {
        return mBound;
    }

    public void setBound(String bound) {
        this.mBound = bound;
    }

    public String getFaultTime() {
        return mFaultTime;
    }

    public void setFaultTime(String faultTime) {
        this.mFaultTime = faultTime;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public boolean isPossible() {
        return mIsPossible;
    }

    public void setPossible(boolean possible) {
        this.mIsPossible = possible;
    }

    public String getBoundId() {
        return mBoundId;
    }

    public void setBoundId(String boundId) {
        this.mBoundId = boundId;
    }

    public String getPhoneFaultId() {
        return mPhoneFaultId;
    }

    public void setPhoneFaultId(String phoneFaultId) {
        this.mPhoneFaultId = phoneFaultId;
    }

    public String getEarphoneFaultId() {
        return mEarphoneFaultId;
    }

    public void setEarphoneFaultId(String earphoneFaultId) {
        this.mEarphoneFaultId = earphoneFaultId;
    }

    public String getPhoneAdviceId() {
        return mPhoneAdviceId;
    }

    public void setPhoneAdviceId(String phoneAdviceId) {
        this.mPhoneAdviceId = phoneAdviceId;
    }

    public String getEarphoneAdviceId() {
        return mEarphoneAdviceId;
    }

    public void setEarphoneAdviceId(String earphoneAdviceId) {
        this.mEarphoneAdviceId = earphoneAdviceId;
    }

    public BtFailInfoEntity getPhoneFail() {
        return mPhoneFail;
    }

    public void setPhoneFail(BtFailInfoEntity phoneFail) {
        this.mPhoneFail = phoneFail;
    }

    /**
     * Returns the single earphone-side record, not a collection; it is null until
     * setEarphoneFailList is called.
     */
    public BtFailInfoEntity getEarphoneFailList() {
        return mEarphoneFail;
    }

    public void setEarphoneFailList(BtFailInfoEntity earphoneFail) {
        this.mEarphoneFail = earphoneFail;
    }

    public List<String> getConclusionList() {
        return mConclusionList;
    }

    public void setConclusionList(List<String> conclusionList) {
        this.mConclusionList = conclusionList;
    }
}
