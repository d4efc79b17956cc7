/*
 * Checks or sets which SIM slot is the default mobile data (default 4G) slot and reports the
 * outcome. performRepairTaskResult rejects wifi-only devices, one platform and airplane mode. It
 * then reads the current default slot into mCurDefaultSlotId and branches on the phone count and
 * on which SIMs are present. Only on a dual-SIM device with both cards present and isDoubleOpened
 * true is the slot written, via doSetValue, which stores its verification in mIsRepairResult.
 * Every other path judges the slot already read.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirMobilePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.telephony.HuaweiTelephonyManager;

public class DefaultMobileDataTask extends RepairTask {
    private static final String TAG = DefaultMobileDataTask.class.getSimpleName();
    private static final int DUAL_SIM_DEVICE = 2;
    private static final int SIM_1 = 0;
    private static final int SIM_2 = 1;
    private static final int DEFAULT_VALUE = -1;
    /**
     * Set only by doSetValue; it stays false when the requested state is not 0 or 1.
     */
    private boolean mIsRepairResult = false;
    /**
     * Default slot read by doGetValue; -1 until then.
     */
    private int mCurDefaultSlotId = -1;
    private HuaweiTelephonyManager mHuaweiTelephonyManager;

    public DefaultMobileDataTask(Context context, RemoteRepairData data) {
        super(context, data);
        mHuaweiTelephonyManager = HuaweiTelephonyManager.getDefault();
        mPreProcessor = new SuperAirMobilePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (DetectUtil.isWifiOnly(mContext) || PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        // Airplane mode is reported as unsupported rather than attempted.
        if (isAirMode()) {
            // air plane mode is on state,set invalid
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "104201000");
        }
        doGetValue();
        int phoneCount = MSimTelephonyManager.getDefault().getPhoneCount();
        // On a single-SIM device nothing is written: a present SIM 1 passes only if it is already
        // the default slot.
        if (phoneCount < DUAL_SIM_DEVICE) {
            Log.d(TAG, "Single-SIM Device");
            boolean isSim1Absent = (SimCardUtils.getSimCardState(SIM_1) == TelephonyManager.SIM_STATE_ABSENT);
            if (isSim1Absent) {
                return repairResultFailNoSim();
            }
            return (mCurDefaultSlotId == SIM_1) ? String.valueOf(true) : repairResultFailSetUpFail();
        } else {
            // First to determine whether there are two SIM card
            boolean isSim1Absent = (SimCardUtils.getSimCardState(SIM_1) == TelephonyManager.SIM_STATE_ABSENT);
            boolean isSim2Absent = (SimCardUtils.getSimCardState(SIM_2) == TelephonyManager.SIM_STATE_ABSENT);
            Log.d(TAG, "Dual-SIM device, isSim1Absent == " + isSim1Absent + ", isSim2Absent == " + isSim2Absent);
            if (isSim1Absent && isSim2Absent) {
                return repairResultFailNoSim();
            }
            // With only one SIM present, or both present but not double-opened, any current slot
            // of 0 or 1 counts as success.
            if (!isSim1Absent && !isSim2Absent && SimCardUtils.isDoubleOpened(mContext)) {
                doSetValue();
                return mIsRepairResult ? String.valueOf(mIsRepairResult) : repairResultFailSetUpFail();
            }
            return (mCurDefaultSlotId == SIM_1 || mCurDefaultSlotId == SIM_2) ? String.valueOf(true)
                    : repairResultFailSetUpFail();
        }
    }

    // air mode is on or off
    private boolean isAirMode() {
        // Reads the global airplane flag, treating a missing value as 0 (off).
        int value = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return value == 1;
    }

    /**
     * Default MobileData get value
     */
    private void doGetValue() {
        mCurDefaultSlotId = mHuaweiTelephonyManager.getDefault4GSlotId();
    }

    /**
     * Default MobileData set value
     */
    private void doSetValue() {
        if (mData.getState() == 0 || mData.getState() == 1) {
            // The requested state doubles as the slot index: 0 selects SIM 1 and 1 selects SIM 2.
            int state = (mData.getState() == 0) ? 0 : 1;
            mHuaweiTelephonyManager.setDefault4GSlotId(state, null);
        } else {
            Log.e(TAG, "repair state error");
            return;
        }
        // Verified by reading the slot back, e.g. state 1 succeeds only if getDefault4GSlotId now
        // returns 1.
        mIsRepairResult = (mHuaweiTelephonyManager.getDefault4GSlotId() == mData.getState());
    }

    /**
     * no sim to set
     *
     * @return Repair result
     */
    private String repairResultFailNoSim() {
        return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("fail", "104203000");
    }

    /**
     * set fail
     *
     * @return Repair result
     */
    private String repairResultFailSetUpFail() {
        return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("fail", "199201000");
    }
}
