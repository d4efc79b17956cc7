/*
 * Vibrator test screen that hosts a VibratorFragment under the motor title and is offered only
 * when the device supports a vibrator.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.CommonStyleBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.VibratorFragment;
import com.huawei.detectrepair.detectionengine.utils.DtUtils;

/**
 * vibrator test.
 *
 */
public class VibratorActivity extends DetectFragmentActivity {
    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_motor;
    }

    @Override
    protected CommonStyleBaseFragment getFragment() {
        return new VibratorFragment();
    }

    @Override
    protected boolean hasFeature() {
        return DtUtils.isDeviceSupportVibrator(this);
    }

    @Override
    String getModuleName() {
        // Results are stored under vibrator_interaction when mDetectFlag is 1, and under vibrator
        // for any other flag.
        if (mDetectFlag == 1) {
            return "vibrator_interaction";
        } else {
            return "vibrator";
        }
    }
}
