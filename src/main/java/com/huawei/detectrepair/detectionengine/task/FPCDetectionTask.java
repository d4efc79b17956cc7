/*
 * Tests the "shaft_fpc" item only on devices whose product name starts with a listed prefix or
 * that are Teton products; other devices get item value -1 and status 5. For tested devices it
 * parses the Sensor fault tree with its own instance and default type, then scans the results for
 * the first tree id that contains the event name and has at least one suggestion. A match adds
 * fault advice and gives status 3, no match gives status 2, and the outcome is also written to the
 * saver chosen by the detect flag.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;
import java.util.Locale;

/**
 * Fpc Detection task.
 *
 */
public class FPCDetectionTask extends DetectionTask {
    private static final String TAG = "FPCDetectionTask";

    /**
     * Set to 1 by the scan on a match and never set back to 0 in this class, so a second run on
     * the same instance keeps a 1 from an earlier run.
     */
    private int mDetectionResult = 0;

    private static final String EVENT_NAME = "shaft_fpc_broken";
    private static final String SENSOR = "Sensor";
    private static final String[] FPC_PRODUCT_LIST = {"BAL", "PAL"};

    public FPCDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // The task is skipped only when both checks fail; either one alone is enough to run the
        // test.
        if (!(isNeedTestFpc() || TetonScreenUtil.isTetonProduct())) {
            // not in the fpc product list and not teton phone, do not test
            setTestResult(-1);
            resultRecord.setStatus(5);
            return resultRecord;
        }

        // A separate instance is used, so the tree category comes from SENSOR here rather than
        // from the inherited task id mapping.
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        faultTreeInstance.parseFaultTreeConfig(SENSOR, FaultTreeInstance.FaultTreeType.DEFAULT);
        List<DetectionNormalResult> results =
            faultTreeInstance.getNormalDetectionResult(SENSOR).getDetectionNormalResults();
        if (NullUtil.isNull(results)) {
            // no fault tree results are treated as success
            resultRecord.setStatus(2);
            setTestResult(0);
            return resultRecord;
        }

        // Null entries and entries with a null tree id are skipped; the loop stops at the first
        // match.
        for (int i = 0; i < results.size(); ++i) {
            DetectionNormalResult detectionNormalResult = results.get(i);
            if (NullUtil.isNull(detectionNormalResult)) {
                continue;
            }
            if (NullUtil.isNull(detectionNormalResult.getTreeId())) {
                continue;
            }
            String treeId = detectionNormalResult.getTreeId();
            List<String> suggestionIds = detectionNormalResult.getSuggestionIds();
            // A match needs the event name anywhere in the tree id, e.g. "x_shaft_fpc_broken" with
            // suggestions ["a","b"] records the default id and "a".
            if (treeId.contains(FPCDetectionTask.EVENT_NAME) && suggestionIds.size() > 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("shaft_fpc", detectionNormalResult.getDefaultId(), suggestionIds.get(0),
                        1);
                mDetectionResult = 1;
                break;
            }
        }

        setTestResult(mDetectionResult);
        if (mDetectionResult == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }

        return resultRecord;
    }

    private void setTestResult(int result) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("shaft_fpc", result);
    }

    private boolean isNeedTestFpc() {
        //if in the fpc product list, detect
        String productName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        Log.i(TAG, "productName:" + productName);
        for (String item : FPC_PRODUCT_LIST) {
            if (productName.startsWith(item)) {
                return true;
            }
        }

        return false;
    }
}
