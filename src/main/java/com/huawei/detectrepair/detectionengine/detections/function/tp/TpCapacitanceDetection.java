/*
 * Runs a touchscreen capacitance test through a HIDL call and records the outcome in the detect
 * result store that the detect flag selects. startDetection makes the call, and its reply supplies
 * an int32 result and a string reason. saveTestResult then saves result 0 as a pass and any other
 * value as a fail with the reason attached.
 */
package com.huawei.detectrepair.detectionengine.detections.function.tp;

import com.huawei.detectrepair.detectionengine.utils.HidlCallArgs;
import com.huawei.detectrepair.detectionengine.utils.HidlUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

/**
 * Capacitance Detect. The test result is get by Hal of TP via hidl.
 *
 */
public class TpCapacitanceDetection {
    private static final String TAG = "TpCapacitanceDetection";

    /**
     * Fully qualified HIDL name in package@version::interface form, which HidlUtil uses to find
     * the service.
     */
    private static final String CAPACITANCERESULT_SERVICE_FULL_NAME =
            "vendor.huawei.hardware.tp@1.0::ITouchscreen";

    private static final int TRANSACT_CODE_GET_CAPACITANCERESULT = 11;

    /**
     * Passed to callHidlMethod as its third argument and also used as the fallback result, so a
     * missing result is saved as 0, a pass.
     */
    private static final int DEFAULT_RESULT = 0;

    private static final String EMPTY_STRING = "";
    private int mDetectFlag;

    private String mModule;

    public TpCapacitanceDetection(int detectFlag) {
        mDetectFlag = detectFlag;
        mModule = "tp_capacitance";
    }

    public void startDetection() {
        getCapacitanceResultByHidl();
    }

    /**
     * Synchronized on this instance, so concurrent startDetection calls make their HIDL calls one
     * after another.
     */
    private synchronized void getCapacitanceResultByHidl() {
        HidlCallArgs args = new HidlCallArgs();
        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn reason = new HidlUtil.HidlReturn();
        args.setReplyAction(
                hidlReply ->
                {
                    // The reply is read in order, an int32 then a string; swapping these two reads
                    // would misparse the reply.
                    Object retVal = CompatUtils.invokeMethod("readInt32", hidlReply, (Object[]) null);
                    Object retStr = CompatUtils.invokeMethod("readString", hidlReply, (Object[]) null);
                    result.setReturnObj(retVal);
                    reason.setReturnObj(retStr);
                });

        try {
            HidlUtil.callHidlMethod(
                    CAPACITANCERESULT_SERVICE_FULL_NAME, TRANSACT_CODE_GET_CAPACITANCERESULT,
                    DEFAULT_RESULT, args);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get capacitance result error");
        }

        // If the call threw, or the reply gave no value of the expected type, the holders fall
        // back to DEFAULT_RESULT and an empty reason.
        saveTestResult(result.getReturnObj() instanceof Integer
                        ? (int) result.getReturnObj() : DEFAULT_RESULT,
                reason.getReturnObj() instanceof String
                        ? (String) reason.getReturnObj() : EMPTY_STRING);
    }

    private void saveTestResult(int result, String reason) {
        Log.d(TAG, "enter saveTestResult, result: " + result + ", reason: " + reason);
        if (result == 0) {
            saveSuccResult();
        } else {
            saveFailResult(reason);
        }
    }

    private void saveSuccResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(
                        mModule, "842002039",
                        "542002039", 0);
    }

    /**
     * A fail records state 1, the fail advice codes and the HAL's reason text as an extra string;
     * a pass stores no reason.
     */
    private void saveFailResult(String reason) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModule, 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(
                        mModule, "842002040",
                        "542002040", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addExtraStr(mModule, reason);
    }
}
