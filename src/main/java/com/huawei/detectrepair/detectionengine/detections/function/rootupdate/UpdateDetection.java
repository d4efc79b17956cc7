/*
 * Runs the App-SystemUpdate fault tree through FaultTreeDetection and saves its result under the
 * upgrade module. Because setInterfaceRuleValidator assigns nothing, the base installs a null
 * validator.
 */
package com.huawei.detectrepair.detectionengine.detections.function.rootupdate;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

public class UpdateDetection extends FaultTreeDetection {
    private static final String TAG = "UpdateDetection";
    private static final String TREE_TAG = "App-SystemUpdate";
    private static final String INPUT_KEY = "upgrade";

    public UpdateDetection(Context context, int detectFlag, FaultTreeInstance faultTreeInstance) {
        super(context, detectFlag, TREE_TAG, INPUT_KEY, faultTreeInstance);
        mModule = INPUT_KEY;
    }

    @Override
    protected void setInterfaceRuleValidator() {
        // Do nothing
    }

    @Override
    protected void saveResult() {
        // Saves the result and each abnormal item, but unlike RootDetection adds no advice entries
        // or root state.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        for (ResultItem item : mFoundAbnormalList) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, item);
        }
    }
}
