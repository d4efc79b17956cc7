/*
 * Decides which FTA passes to run after a detection and runs each one through a single
 * DsmFtaCheck. No pass runs unless the dsmCheckSwitch parameter is on and DetectHelper reports a
 * non-negative last test index. Each enabled test switch then triggers one pass with its input key
 * and module name. The audio passes all use module Audio and differ only in key, so their result
 * names come from each result's tree id.
 */
package com.huawei.detectrepair.detectionengine.detections.function.dmd;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

public class DsmStatusCheck {
    /**
     * Passed unchanged to every DsmFtaCheck so all passes write to the same result saver.
     */
    private int mDetectFlag;

    public DsmStatusCheck(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * A null context stops here, so no pass runs and nothing is saved.
     */
    public void parseDmd(Context context) {
        if (context == null) {
            return;
        }
        checkSwitchForFta(context);
    }

    private void checkSwitchForFta(Context context) {
        if (!ParametersUtils.isItemValueOk("dsmCheckSwitch")) {
            return;
        }
        // A negative last test index ends the check before any FTA pass is made.
        int lastTestIndex = DetectHelper.getLastTestIndex();
        if (lastTestIndex < 0) {
            return;
        }
        // touch panel
        final DsmFtaCheck dsmFtaCheck = new DsmFtaCheck(mDetectFlag);
        // The single checker is reused; each parseDmdFta call clears its results and replaces its
        // key before parsing.
        if (ParametersUtils.isItemValueOk("MMITPTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "tp", "TP");
        }
        if (ParametersUtils.isItemValueOk("MMILCDDisplayTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "lcd_display", "LCD");
        }
        // fingerprint
        if (ParametersUtils.isItemValueOk("fingerPrintSensorTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "finger_print", "Fingerprint");
        }
        // flashlight
        if (ParametersUtils.isItemValueOk("MMIFlashLightTestSwitch")) {
            // Flashlight uses module Camera, which has no sModules entry, so its results are
            // mapped by tree id.
            dsmFtaCheck.parseDmdFta(context, "flashlight", "Camera");
        }
        // audio test suggest check
        addAudioFta(context, dsmFtaCheck);
    }

    /**
     * Each enabled audio switch triggers its own pass, so several passes may run in turn on the
     * same checker.
     */
    private void addAudioFta(Context context, DsmFtaCheck dsmFtaCheck) {
        // speaker test
        if (ParametersUtils.isItemValueOk("MMISpeakerTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "speaker", "Audio");
        }
        // main_mic test
        if (ParametersUtils.isItemValueOk("MMIMicLoopTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "main_mic", "Audio");
        }
        // main_mic_2 test
        if (ParametersUtils.isItemValueOk("MMIMicLoop2TestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "main_mic_2", "Audio");
        }
        // sub_mic test
        if (ParametersUtils.isItemValueOk("MMISubMicLoopTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "sub_mic", "Audio");
        }
        // sub_mic_2 test
        if (ParametersUtils.isItemValueOk("MMISubMicLoop2TestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "sub_mic_2", "Audio");
        }
        // receiver test
        if (ParametersUtils.isItemValueOk("MMIReceiverTestSwitch")) {
            dsmFtaCheck.parseDmdFta(context, "receiver", "Audio");
        }
    }
}
