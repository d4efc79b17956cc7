package com.huawei.detectrepair.detectionengine.detections.function.camera;

/**
 * One camera of the multiple-camera configuration, for example {"name":"front","maskId":"8"}:
 * its name and the mask id that selects it.
 */
public class MaskCameraBean {
    /**
     * Both values are kept as the strings read from the configuration. The mask id is not parsed
     * here.
     */
    private String mName;
    private String mMaskId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getMaskId() {
        return mMaskId;
    }

    public void setMaskId(String maskId) {
        mMaskId = maskId;
    }
}
