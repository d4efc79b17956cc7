package com.huawei.hwdetectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;

import com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener;
import com.huawei.hwdetectrepair.fielddiagnosis.listener.LoadDetectItemListener;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * Field detect presenter interface
 */
public interface FieldDetectPresenterInterface extends LoadDetectItemListener {
    /**
     * Attach the view that displays the detection
     *
     * @param inteface view activity instance
     */
    void attachDetectUi(FieldDetectViewInterface inteface);

    /**
     * Start a single detection item
     *
     * @param name name
     */
    void startDetection(String name);

    /**
     * Start the detection of a task list
     *
     * @param taskItem taskItem
     */
    void startDetections(List<FieldDetectionItem> taskItem);

    /**
     * Interactive detection
     *
     * @param rTaskName          task name to start
     * @param context            ui context
     * @param loadDetectActivity loadDetectActivity callback
     */
    void startInteractionDetection(String rTaskName, Activity context, LoadDetectActivityListener loadDetectActivity);

    /**
     * Load the detection items
     */
    void loadDetectItems();
}
