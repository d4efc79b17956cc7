/*
 * Runs the vibrator check. initData gets the system Vibrator and exits early when none exists.
 * startDetect starts a repeating vibration pattern and stopDetect cancels it. saveDdtResultSaver
 * then maps mCurrentResult to a module name, a pass or fail entry, fault advice codes and a
 * ModuleInfo record, and calls onDetectFinish. mVibrator is the shared state, and each method that
 * uses it checks it first.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.VibratorView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * Vibrator detect fragment
 *
 */
public class VibratorFragment extends CommonStyleBaseFragment {
    private static final String TAG = "VibratorFragment";

    private Vibrator mVibrator;

    private static final int INT_VALUE_ONE_HUNDRED = 100;
    private static final int INT_VALUE_TOW_THOUSAND = 2000;
    private static final int INT_VALUE_FIVE_HUNDRED = 500;
    private static final int RESULT_UNDETECT = -1;
    private static final int RESULT_NORMAL = 1;
    private static final int RESULT_NOT_VIBRATE = 2;
    private static final int RESULT_VIBRATION_WEAK = 3;
    private static final int RESULT_VIBRATION_NOISE = 4;
    private static final int RESULT_VIBRATION_ALWAYS_ON = 5;

    @Override
    protected DetectView getDetectView() {
        // In quick intelligent detection, setIsShowResult(false) is applied before the view is
        // built.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new VibratorView(mContext);
    }

    @Override
    protected void initData() {
        setModule("vibrator");
        // getSystemService may return null or some other type. The instanceof check then leaves
        // mVibrator null, and isVibratorAccess fails.
        Object obj = mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (obj instanceof Vibrator) {
            mVibrator = (Vibrator) obj;
        }
        // Returning before super.initData means the base class never initialises on a device
        // without a vibrator; errorExit sets state -1 instead.
        if (!isVibratorAccess()) {
            Log.i(TAG, "no vibrator and will finish");
            errorExit();
            return;
        }
        super.initData();
    }

    @Override
    protected void stopDetect() {
        closeVibrator();
    }

    private void closeVibrator() {
        Log.i(TAG, "close vibrator");
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // Only side detection records the item as -1 before any result exists; other modes record
        // nothing here.
        if (isSideDetect()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("vibrator", -1);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // A detect flag of 1 stores results under vibrator_interaction; any other flag uses
        // vibrator.
        String moduleName = (mDetectFlag == 1) ? "vibrator_interaction"
                : "vibrator";
        switch (mCurrentResult) {
            // An undetected run is stored as a failure (1) under the fixed name vibrator rather
            // than moduleName, and it gets no fault advice.
            case RESULT_UNDETECT:
                mFaultCode = "844001001";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("vibrator", 1, true);
                break;
            case RESULT_NORMAL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(moduleName, 0, true);
                break;
            case RESULT_NOT_VIBRATE:
                // The checks run in order. If vibrating input devices are open and low power mode
                // is also on, the 844001006 pair is used. The generic 844001001 pair is used only
                // when neither condition holds.
                if (CommonUtils.isOpenVibrateInputDevices(mContext)) {
                    caseSaveResult(moduleName, "844001006",
                            "544001006",
                            "HW_FAIL");
                } else if (CommonUtils.isHwLowPowerModeOn(mContext) || CommonUtils.isSmartPowerMode()) {
                    caseSaveResult(moduleName, "844001005",
                            "544001005",
                            "HW_FAIL");
                } else {
                    caseSaveResult(moduleName, "844001001",
                            "544001001",
                            "HW_FAIL");
                }
                break;
            case RESULT_VIBRATION_WEAK:
                caseSaveResult(moduleName, "844001002",
                        "544001002", "VIB_WEAK");
                break;
            case RESULT_VIBRATION_NOISE:
                caseSaveResult(moduleName, "844001003",
                        "544001003", "VIB_NOISE");
                break;
            case RESULT_VIBRATION_ALWAYS_ON:
                caseSaveResult(moduleName, "844001004",
                        "544001004", "VIB_ALWAYS_ON");
                break;
            default:
                Log.i(TAG, "nothing be cased");
        }
        onDetectFinish();
    }

    private void caseSaveResult(String moduleName, String errorCode, String suggestCode, String errorTpye) {
        // mFaultCode gets the same fixed code for every failing case. The case-specific codes
        // reach only the fault advice entry.
        mFaultCode = "844001001";
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(moduleName, 1, true);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(moduleName, errorCode, suggestCode, 1);
        ModuleInfo.save(new ModuleInfo(null, moduleName, errorTpye));
    }

    @Override
    protected void startDetect() {
        openVibrator();
    }

    private boolean isVibratorAccess() {
        return mVibrator != null && mVibrator.hasVibrator();
    }

    private void openVibrator() {
        if (!isVibratorAccess()) {
            return;
        }
        // Android reads this pattern as alternating off and on durations in milliseconds: wait
        // 100, vibrate 2000, pause 500, vibrate 0. Repeat index 0 loops it from the start until
        // cancel() in closeVibrator.
        long[] timing = {INT_VALUE_ONE_HUNDRED, INT_VALUE_TOW_THOUSAND, INT_VALUE_FIVE_HUNDRED, 0};
        mVibrator.vibrate(timing, 0);
    }

    private void errorExit() {
        setState(-1);
        // The activity is finished only outside quick intelligent detection, and only while it is
        // neither finishing nor destroyed.
        if (!DetectHelper.isQuickIntelligentDetection()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
