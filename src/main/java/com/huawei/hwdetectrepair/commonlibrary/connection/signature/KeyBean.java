/*
 * Holds what is needed to obtain a work key. The integer is used as a raw resource id for the
 * encrypted key. The four strings name asset files whose contents are combined into the root key.
 * Instances are plain mutable holders with no validation.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection.signature;

/**
 * Javabean for get key
 *
 */
public class KeyBean {
    private static final String TAG = "KeyBean";

    private int mKeyId;
    private String mFirstComponent;
    private String mSecondComponent;
    private String mThirdComponent;
    /**
     * Asset name of the salt. It is read and written through getSaltComponent and
     * setSaltComponent.
     */
    private String mStirComponent;

    public KeyBean(int keyId, String first, String second, String third, String stir) {
        mKeyId = keyId;
        mFirstComponent = first;
        mSecondComponent = second;
        mThirdComponent = third;
        mStirComponent = stir;
    }

    public String getFirstComponent() {
        return mFirstComponent;
    }

    public String getSecondComponent() {
        return mSecondComponent;
    }

    public String getThirdComponent() {
        return mThirdComponent;
    }

    public String getSaltComponent() {
        return mStirComponent;
    }

    public int getKeyID() {
        return mKeyId;
    }

    public void setFirstComponent(String first) {
        mFirstComponent = first;
    }

    public void setSecondComponent(String second) {
        mSecondComponent = second;
    }

    public void setThridComponent(String third) {
        mThirdComponent = third;
    }

    public void setSaltComponent(String salt) {
        mStirComponent = salt;
    }

    public void setKeyId(int keyID) {
        mKeyId = keyID;
    }
}
