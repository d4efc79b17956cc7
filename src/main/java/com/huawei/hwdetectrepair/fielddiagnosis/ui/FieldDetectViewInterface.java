package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * Ui interface for detect.
 */
public interface FieldDetectViewInterface {
    /**
     * Start to update detection result.
     *
     * @param detectName The detect name.
     * @param result The detect result.
     */
    void updateDetectionResult(String detectName, ResultRecord result);

    /**
     * Update detection item.
     *
     * @param detectName The detection name.
     * @param result The detect result.
     */
    void updateDetectItem(String detectName, int result);

    /**
     * The complete detection notify.
     *
     * @param detectItems The detect item list.
     */
    void onItemsLoadComplete(List<FieldDetectionItem> detectItems);

    /**
     * Notify in back stage detection finish.
     */
    void  onBackStageDetectionFinished();

    /**
     * LTA complete detection.
     *
     * @param detectName detection name
     * @param result result
     */
    void updateLatDection(String detectName, int result);

    /**
     * The detect item complete.
     */
    void onItemDetectComplete();

    /**
     * Transaction to pc.
     *
     * @param command command
     * @param content content
     */
    void safeDetectTransaction2Pc(int command, String content);
}
