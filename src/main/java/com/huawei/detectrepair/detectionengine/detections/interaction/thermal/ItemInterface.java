package com.huawei.detectrepair.detectionengine.detections.interaction.thermal;

/**
 * Callback for a checkbox toggle; receives the new checked state.
 */
public interface ItemInterface {

    /**
     * callback when checkbox is clicked
     */
    void checkBoxClick(boolean isChecked);
}
