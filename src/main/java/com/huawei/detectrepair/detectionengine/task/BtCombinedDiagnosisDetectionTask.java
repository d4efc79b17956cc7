/*
 * Runs the combined Bluetooth diagnosis for the module bt_combined_diagnosis and turns its success
 * flag into the record's status. On a Dra platform the record is returned without running the
 * diagnosis.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis.bluetooth.BtCombinedDiagnosisDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class BtCombinedDiagnosisDetectionTask extends DetectionTask {
    /**
     * Module name handed to startComDiagnosisDetection to select which diagnosis runs.
     */
    private static final String MODULE_NAME = "bt_combined_diagnosis";

    public BtCombinedDiagnosisDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord recordItem = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return recordItem;
        }

        BtCombinedDiagnosisDetection detection = new BtCombinedDiagnosisDetection();
        detection.startComDiagnosisDetection(MODULE_NAME );
        // isSuccess is read after startComDiagnosisDetection returns and decides the status set by
        // setDetectResultStatus.
        setDetectResultStatus(detection.isSuccess(), recordItem);
        return recordItem;

    }
}
