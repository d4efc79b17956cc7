package com.huawei.detectrepair.detectionengine.detections.function.camera;

import java.util.List;

/**
 * Multi-supercam parsing results："rearCamera": [{"name":"Telephoto","maskId":"1"},{"name":"wide","maskId":"2"}]
 *"frontCamera":[{"name":"front","maskId":"8"}]
 * MultipleCameraBean
 *
 */
public class MultipleCameraBean {
    /**
     * product name list
     */
    private List<String> mProductList;

    /**
     * rear camera list: [{"name":"Telephoto","maskId":"1"},{"name":"wide","maskId":"2"}]
     */
    private List<MaskCameraBean> mRearCameraList;

    /**
     * front camera list: [{"name":"front","maskId":"8"}]
     */
    private List<MaskCameraBean> mFrontCameraList;

    /**
     * judge whether the product matches the product name in the multiple-camera screening configuration item,
     * and the multiple-camera forced screening number is configured according to the product name
     */
    private boolean isEqualsProductName;

    /**
     * Stays null unless setProductList is called. The parser sets it only when the entry has a
     * product key.
     */
    public List<String> getProductList() {
        return mProductList;
    }

    public void setProductList(List<String> productList) {
        mProductList = productList;
    }

    public List<MaskCameraBean> getRearCameraList() {
        return mRearCameraList;
    }

    public void setRearCameraList(List<MaskCameraBean> rearCameraList) {
        mRearCameraList = rearCameraList;
    }

    public List<MaskCameraBean> getFrontCameraList() {
        return mFrontCameraList;
    }

    public void setFrontCameraList(List<MaskCameraBean> frontCameraList) {
        mFrontCameraList = frontCameraList;
    }

    /**
     * Defaults to false when never set. The parser then puts the entry in the general list.
     */
    public boolean isEqualsProductName() {
        return isEqualsProductName;
    }

    public void setEqualsProductName(boolean equalsProductName) {
        isEqualsProductName = equalsProductName;
    }
}
