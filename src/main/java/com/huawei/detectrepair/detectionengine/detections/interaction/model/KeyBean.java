/*
 * Holds one key's test configuration: its name, whether it passed, and two int values for its on
 * and off images, each read and written through plain accessors.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.model;

/**
 * 按键配置信息
 */
public class KeyBean {
    /**
     * Starts false, so a key counts as not passed until setIsPass(true) is called.
     */
    private boolean mIsPass = false;
    private String mName;
    private int mStateOnImg;
    private int mStateOffImg;

    public int getStateOnImg() {
        return mStateOnImg;
    }

    public void setStateOnImg(int stateOnImg) {
        mStateOnImg = stateOnImg;
    }

    public int getStateOffImg() {
        return mStateOffImg;
    }

    public void setStateOffImg(int stateOffImg) {
        mStateOffImg = stateOffImg;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isPass() {
        return mIsPass;
    }

    public void setIsPass(boolean isPass) {
        this.mIsPass = isPass;
    }
}
