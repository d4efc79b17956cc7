/*
 * Checks, only for remote detection, which display-related settings are on: the save model setting
 * with power-saving or low-battery mode, eye protection, and automatic brightness. It records a
 * fault and advice pair for each setting found on, and adds a repair item where one is defined.
 * Findings are carried only by these saved items, since updateResult is always called with 0 at
 * the end.
 */
package com.huawei.detectrepair.detectionengine.detections.function.lcd;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

public class BrightChangeDetection extends AbstractDetection {
    private static final String ADVICE_ID_SAVE_MODE = "542001012";
    private static final String ADVICE_ID_EYES_PROTECTION = "542001013";
    private static final String ADVICE_ID_AUTO_BRIGHTNESS = "542001014";
    private static final String ADVICE_ID_LOW_BATTERY_MODE = "542001016";
    private static final String FAULT_ID_SAVE_MODE = "842001012";
    private static final String FAULT_ID_EYES_PROTECTION = "842001013";
    private static final String FAULT_ID_AUTO_BRIGHTNESS = "842001014";
    private static final String FAULT_ID_LOW_BATTERY_MODE = "842001016";
    private static final String TAG = "BrightChangeDetection";
    private static final String REPAIR_ID_SAVE_MODE = "REPAIR_SETTING_BATTSAVE_SWITCH";
    private static final String REPAIR_ID_EYES_PROTECTION = "REPAIR_SETTING_EYES_PEOTECTION_MODE_SWITCH";

    public BrightChangeDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mModule = "BrightChange";
    }

    @Override
    public void startDetection() {
        // only remote detection (flag 1) is handled
        if (mDetectFlag != 1) {
            Log.i(TAG, "The detection is not remote detection");
            return;
        }

        // When the save model setting is on, power-saving mode gets its fault plus a repair item
        // on supported versions; otherwise the low-battery-mode fault is saved with no repair
        // item.
        if (JankUtil.isEnableSaveModel(mContext)) {
            if (CommonUtils.isPowerSavingMode()) {
                saveFaultAndAdvice(FAULT_ID_SAVE_MODE, ADVICE_ID_SAVE_MODE,
                    3);
                if (CommonUtils.isSupportNewVersion()) {
                    addFaultRepairResult(FAULT_ID_SAVE_MODE, REPAIR_ID_SAVE_MODE,
                        3);
                }
            } else {
                saveFaultAndAdvice(FAULT_ID_LOW_BATTERY_MODE, ADVICE_ID_LOW_BATTERY_MODE,
                    3);
            }
        }

        // Eye protection is the only finding whose repair item is added without a version check.
        if (Utils.isEyesProtection(mContext.getContentResolver())) {
            saveFaultAndAdvice(FAULT_ID_EYES_PROTECTION, ADVICE_ID_EYES_PROTECTION,
                3);
            addFaultRepairResult(FAULT_ID_EYES_PROTECTION, REPAIR_ID_EYES_PROTECTION,
                3);
        }

        // Auto brightness gets a fault and advice but no repair item.
        if (Utils.isAutoBrightness(mContext.getContentResolver())) {
            saveFaultAndAdvice(FAULT_ID_AUTO_BRIGHTNESS, ADVICE_ID_AUTO_BRIGHTNESS,
                3);
        }
        // Called with 0 whatever was found above; the saved fault items are what carry the
        // findings.
        updateResult(0);
    }

    /**
     * Always true, independent of any setting checked above.
     */
    public boolean getDetectResult() {
        return true;
    }
}
