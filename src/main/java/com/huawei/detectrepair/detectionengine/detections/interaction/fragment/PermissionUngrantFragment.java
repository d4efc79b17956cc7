/*
 * Marks a detection item as unauthorized instead of running it. Setup, start and stop do nothing.
 * Saving the result writes status 5 and the extra string "unauthorized" for the task id, then
 * calls the finish callback. The id given to setTaskId also names the module in onCreate, so it
 * has to be set before creation for both to agree.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class PermissionUngrantFragment extends CombineBaseFragment {
    private static final String UNAUTHORIZED = "unauthorized";

    private String mTaskId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModule(mTaskId);
        setState(5);
    }

    public void setTaskId(String id) {
        mTaskId = id;
    }

    @Override
    protected void saveDdtResultSaver() {
        // A null id returns before any saver lookup, so the finish callback is not called either.
        if (mTaskId == null) {
            return;
        }
        DdtResult ddtResult = DetectResultSaverFactory.getDetectResultSaver(
                this.mDetectFlag).getDdtResult().get(mTaskId);
        ResultRecord record = new ResultRecord(mTaskId);
        record.setStatus(5);
        DetectResultSaverFactory.getDetectResultSaver(
                this.mDetectFlag).updateResultOfTestItem(mTaskId, 5);
        if (ddtResult == null) {
            DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag).addExtraStr(
                    mTaskId, UNAUTHORIZED);
        } else {
            // An existing entry is cleared before the marker is set, and only that entry gets a
            // fail count of -1.
            ddtResult.clear();
            ddtResult.setExtraStr(UNAUTHORIZED);
        }
        if (ddtResult != null) {
            ddtResult.setFailTimes(-1);
        }
        onDetectFinish();
    }

    @Override
    protected int getDetectItemList() {
        return 0;
    }

    @Override
    public int getContentMinHeight(Context context) {
        return 0;
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }
}
