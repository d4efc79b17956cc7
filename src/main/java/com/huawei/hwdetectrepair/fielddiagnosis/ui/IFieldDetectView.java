package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import com.huawei.detectrepair.detectionengine.records.ResultRecord;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * field detect UI
 */
public interface IFieldDetectView {
    /**
     * update the detect task result
     *
     * @param itemName Detection item
     * @param record   Detect result
     */
    void updateDetectionResult(String itemName, ResultRecord record);

    /**
     * load detection items listener
     *
     * @param itemsList detection items
     */
    void onItemsLoadComplete(List<FieldDetectionItem> itemsList);

    /**
     * background detection finished
     */
    void onBackStageDetectionFinished();

    /**
     * the safe transaction method
     *
     * @param taskItemNum    Detection item Number
     * @param taskDetectName Detection item name
     */
    void safeDetectTransaction2PC(int taskItemNum, String taskDetectName);

    /**
     * update lat detection
     *
     * @param detectName Detection name
     * @param status     Detection status
     */
    void updateLatDection(String detectName, int status);

    /**
     * update detection item
     *
     * @param taskDetectName Detection item name
     * @param status         Detection status
     */
    void updateDetectItem(String taskDetectName, int status);
}
