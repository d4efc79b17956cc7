/*
 * Callback contract through which detection logic reports to its screen: per-item results keyed by
 * model name, the loaded list of detection records, the final list of suggestions, and a request
 * to upload results.
 */
package com.huawei.hwdetectrepair.ui;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionRecord;

import java.util.List;

public interface DetectionUi {
    /**
     * 检查任务结束.
     */
    void onDetectionFinish(List<SelfDetectResult> mSuggestions);

    /**
     * refresh result at detection page.
     */
    void updateDetectionResult(String model,ResultRecord res);

    /**
     * 自动检测列表项刷新完毕.
     */
    void onItemsLoadComplete(List<DetectionRecord> detectionRecords);

    /**
     * 上传检测结果.
     */
    void onUploadDetectionResult();
}
