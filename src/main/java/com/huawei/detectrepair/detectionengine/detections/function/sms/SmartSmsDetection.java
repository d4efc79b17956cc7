/*
 * Runs a smart SMS check that replaces the SmsDetection flow. It proceeds only for detect flag 1
 * and reports -1 on Wi-Fi-only tablets. It reports 0 with no further checks on non-China builds or
 * on versions below 9.0.0. Otherwise it records a fault when the SMS package is not the default
 * app, and another when neither plugin package is installed, then reports 0.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sms;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;

/**
 * Smart Sms Detection
 *
 */
public class SmartSmsDetection extends SmsDetection {
    private static final String TAG = "SmartSmsDetection";

    private static final String THIRD_SMART_SMS_PLUGIN_PACKAGE_NAME = "com.xy.smartmmsplugin.remote";

    private static final String HW_SMART_SMS_PLUGIN_PACKAGE_NAME = "com.huawei.hbm";

    private static final String ADVICE_ID_DEFAULT_SMS_APP = "549003006";

    private static final String ADVICE_ID_SUPPORT_SMART_SMS = "549003007";

    private static final String FAULT_ID_DEFAULT_SMS_APP = "849003006";

    private static final String FAULT_ID_SUPPORT_SMART_SMS = "849003007";

    private static final String REPAIR_ID_DEFAULT_SMS_APP = "REPAIR_SETTING_DEFAULT_APPS_MMS";

    /**
     * construction function
     *
     * @param context Android Context
     * @param detectFlag Detection type
     */
    public SmartSmsDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        // Replaces the parent's module name; mModule is the module key passed to the result saver
        // calls in SmsDetection.
        mModule = "SMART_SMS";
    }

    /**
     * start detection
     */
    @Override
    public void startDetection() {
        if (mDetectFlag != 1) {
            Log.w(TAG, "current detection is not remote detection");
            return;
        }

        // The device is wifi only tablet, do not need detect
        if (DetectUtil.isWifiOnlyTablet(mContext)) {
            updateResult(-1);
            return;
        }

        // only detect when version is CN version and version is >= EMUI9.0.0
        if (!Utils.isChinaVersion()) {
            Log.i(TAG, "The phone is not china version");
            updateResult(0);
            return;
        }

        // < EMUI 9.0.0, not support hbm plugin
        if (CompareVersionUtil.isLowerVersion("9.0.0")) {
            Log.i(TAG, "The emui version do not support smart sms plugin");
            updateResult(0);
            return;
        }

        // check default sms app
        if (!isDefaultSmsApp()) {
            // The fault and the repair entry both use this class's FAULT_ID_DEFAULT_SMS_APP, which
            // hides the parent's constant of the same name and has a different value.
            saveFaultAndAdvice(FAULT_ID_DEFAULT_SMS_APP, ADVICE_ID_DEFAULT_SMS_APP, 3);
            addFaultRepairResult(FAULT_ID_DEFAULT_SMS_APP, REPAIR_ID_DEFAULT_SMS_APP, 3);
        }
        boolean hasThirdPlugin = Utils.isAppInstalled(mContext, THIRD_SMART_SMS_PLUGIN_PACKAGE_NAME);
        boolean hasHbmPlugin = Utils.isAppInstalled(mContext, HW_SMART_SMS_PLUGIN_PACKAGE_NAME);
        // A fault is saved only when both packages are missing; either one installed is enough.
        if (!hasThirdPlugin && !hasHbmPlugin) {
            saveFaultAndAdvice(FAULT_ID_SUPPORT_SMART_SMS, ADVICE_ID_SUPPORT_SMART_SMS, 3);
        }
        // Reported as 0 even when faults were saved above, unlike the parent, which reports 1 when
        // its tracked checks fail.
        updateResult(0);
    }

    @Override
    public boolean getDetectResult() {
        // Always true, so this detection never signals failure through getDetectResult, whatever
        // faults were saved.
        return true;
    }
}
