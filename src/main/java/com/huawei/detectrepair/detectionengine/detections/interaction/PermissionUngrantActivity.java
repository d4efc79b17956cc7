/*
 * Marks one detection module as unauthorized in the result saver instead of running a test.
 * onCreate reads the module name and the "detctFlag" value from the launching intent, registers
 * the module and calls setState(6). saveDdtResultSaver then rewrites that module's saved entry:
 * status 5, extra string "unauthorized" and fail times -1. For flag 1 it also saves the XML
 * result. For flag 0 started from the support service, it also resets the saver.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.Collections;

public class PermissionUngrantActivity extends CombineBaseActivity {
    private static final String UNAUTHORIZED = "unauthorized";
    private String mModuleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity is being recreated, so it returns RESULT_OK
        // and closes without reading the intent again.
        if (savedInstanceState != null) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        Intent intent = getIntent();
        // With no intent, mModuleName stays null and setState is not reached, so
        // saveDdtResultSaver later returns without writing anything.
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("DETECTION_NAME")) {
            mModuleName = intent.getStringExtra("DETECTION_NAME");
        }
        if (intent.hasExtra("detctFlag")) {
            // mDetectFlag keeps its inherited value when the extra is absent.
            mDetectFlag = intent.getIntExtra("detctFlag", 0);
        }
        if (mModuleName != null) {
            setModule(mModuleName);
        }
        setState(6);
    }

    @Override
    protected int getDetectItemList() {
        return 1;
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

    @Override
    protected void initView() {
    }

    @Override
    protected void saveDdtResultSaver() {
        if (mModuleName == null) {
            return;
        }
        // Under flag 1 the camera results live under interaction keys, the same ones
        // RearCameraActivity.getModuleName returns for flag 1. mModuleName itself is replaced, so
        // getModuleName reports the renamed key afterwards.
        if (mDetectFlag == 1) {
            if (mModuleName.equals("front_camera")) {
                mModuleName = "front_camera_interaction";
            }
            if (mModuleName.equals("rear_camera")) {
                mModuleName = "rear_camera_interaction";
            }
        }
        // The entry is fetched before the status update. If it exists, it is cleared and refilled
        // in place. If not, the saver's own methods add the extra string and fail count for the
        // key.
        DdtResult ddtResult = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getDdtResult().get(mModuleName);
        new ResultRecord(mModuleName).setStatus(5);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(mModuleName, 5);
        if (ddtResult == null) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr(mModuleName, UNAUTHORIZED);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).setTimesOfFailItem(mModuleName, -1);
        } else {
            ddtResult.clear();
            ddtResult.setExtraStr(UNAUTHORIZED);
            ddtResult.setFailTimes(-1);
        }
        if (mDetectFlag == 1) {
            saveXmlResult();
        }
        // For flag 0 started from the support service, the saver is reset to a list holding only
        // this module.
        if (mDetectFlag == 0 && isStartFromSupportService()) {
            DetectResultSaverFactory.getDetectResultSaver(0).resetResultSaver(
                    Collections.singletonList(mModuleName));
        }
    }

    @Override
    String getModuleName() {
        return mModuleName;
    }

    @Override
    protected int getActionBarTitle() {
        return 0;
    }
}
