/*
 * Immutable pair of a drawable resource id and the brightness level to show it with.
 * InkImageProvide creates these.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.ink;

/**
 * InkImage
 *
 */
public class InkImage {
    private int mResourceId;
    private int mBrightness;

    /**
     * constructor
     *
     * @param resourceId resource Id
     * @param brightness brightness
     */
    public InkImage(int resourceId, int brightness) {
        this.mResourceId = resourceId;
        this.mBrightness = brightness;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public int getBrightness() {
        return mBrightness;
    }
}
