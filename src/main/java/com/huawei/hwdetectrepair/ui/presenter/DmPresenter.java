package com.huawei.hwdetectrepair.ui.presenter;

import android.app.Activity;

import com.huawei.hwdetectrepair.records.DetectionLoaderListener;
import com.huawei.hwdetectrepair.ui.DetectionUi;

import java.util.List;

/**
 * Provides the UI with data obtained from the model; used for communication between view and presenter.
 */
public interface DmPresenter extends DetectionLoaderListener {
    /**
     * Prepare the detection environment and load the detect items of the given type.
     *
     * @param type String name from entry
     */
    void loadDetectItem(String type);

    /**
     * Load all detection configurations from Model.
     */
    void loadConfig();

    /**
     * UI notify presenter when the detect view destroyed.
     */
    void onDetectUiDestroyed(DetectionUi ui);

    /**
     * Attach a detect view to presenter.
     */
    void attachDetectUi(DetectionUi ui);

    /**
     * Start specific detect
     *
     * @param detectName test item tag
     */
    void startDetection(String detectName);

    /**
     * Start detections for the given items
     *
     * @param modeName test item tags
     */
    void startDetections(List<String> modeName);

    /**
     * Start an interaction detection
     *
     * @param itemName  test item name
     * @param mActivity activity
     */
    void startInteractionDetection(String itemName, Activity mActivity);

    /**
     * Upload detect result.
     */
    void uploadDetectResult();
}
