/*
 * Switches each requested SIM slot back to automatic network selection and reports the outcome as
 * JSON. performRepairTaskResult first returns an unsupported result in three cases: the associated
 * item list is empty, the platform check matches, or a two-item list meets a device with exactly
 * one SIM inserted. Otherwise it maps each item to a slot and calls handleSimNetWorkCarrier. That
 * method either records an unsupported entry or calls setNetworkCarrier, which picks an
 * HwTelephonyManager or reflective TelephonyManager path by Android version. Results collect in
 * three buffers that generateToJson turns into the reply.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NetworkCarrierTask extends RepairTask {
    private static final String TAG = NetworkCarrierTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    private static final int DEFAULT_BUFFER_SIZE = 128;

    private static final String METHOD_GET_DEFAULT = "getDefault";

    private static final String METHOD_SET_NETWORK = "setNetworkSelectionModeAutomatic";

    /**
     * Items from the repair request, set by isSimListAvailable; only entries equal to SIM1 or
     * SIM2, ignoring case, are acted on.
     */
    private List<String> mSimLists;

    /**
     * Comma-separated entries for slots whose switch failed, each written as name:199201000, e.g.
     * SIM2:199201000.
     */
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * Comma-separated names of slots that ended in automatic selection, e.g. SIM1,SIM2; no code is
     * attached to these.
     */
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * Comma-separated name:code entries for slots left untouched, filled only by
     * handleSimNetWorkCarrier.
     */
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);


    public NetworkCarrierTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    /**
     * perform net repair
     *
     * @return the result of preform
     */
    @Override
    protected String performRepairTaskResult() {

        // Also stores the list in mSimLists, which the loop below reads, so this check has to run
        // first.
        if (!isSimListAvailable()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199201000");
        }

        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "unsupport", "199207000");
        }

        // With two items requested but only slot 0 or only slot 1 holding a SIM, the whole request
        // is unsupported rather than reported per slot; with both or neither slot inserted it goes
        // on to the loop.
        if (mSimLists != null && mSimLists.size() == 2) {
            boolean isSlot0 = SimCardUtils.isSimInsert(0, mContext)
                    && !SimCardUtils.isSimInsert(1, mContext);
            boolean isSlot1 = !SimCardUtils.isSimInsert(0, mContext)
                    && SimCardUtils.isSimInsert(1, mContext);
            if (isSlot0 || isSlot1) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "unsupport",
                        "104205000");
            }
        }

        if (!NullUtil.isNull(mSimLists)) {
            int simId;
            for (String strSIM : mSimLists) {
                // SIM1 maps to slot 0 and SIM2 to slot 1; any other item is skipped and leaves no
                // entry in any buffer.
                if (strSIM.equalsIgnoreCase("SIM1")) {
                    simId = 0;
                } else if (strSIM.equalsIgnoreCase("SIM2")) {
                    simId = 1;
                } else {
                    continue;
                }
                handleSimNetWorkCarrier(strSIM, simId);
            }
        }
        // If every item was skipped, all three buffers are empty strings.
        return RepairResultToJsonUtil.generateToJson(
                mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }


    private void handleSimNetWorkCarrier(String strSIM, int simId) {
        // Stays -1 if the vendor API is missing, which makes isSubStatus false and sends the slot
        // to the unsupported branch.
        int subStatus = -1;
        boolean isChinaTelecom = false;
        try {
            subStatus = HwTelephonyManager.getDefault().getSubState(simId);
            isChinaTelecom = HwTelephonyManager.getDefault().isChinaTelecom(simId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
            isChinaTelecom = false;
        }
        // A slot is changed only when its sub state is 1, the request state is 1, the SIM is
        // neither unknown nor absent, and the carrier flag is false.
        boolean isSubStatus = subStatus == 1
                && mData.getState() == 1;
        boolean isSimState = getSimState(simId) && !isChinaTelecom;

        if (isSimState && isSubStatus) {
            setNetworkCarrier(strSIM, simId);
        } else {
            // The separator goes in before each entry after the first, so the buffer reads like
            // SIM1:104202000,SIM2:104203000.
            if (mUnsupport.length() > 0) {
                mUnsupport = mUnsupport.append(",");
            }
            if (isChinaTelecom) {
                mUnsupport = mUnsupport.append(strSIM).append(":")
                        .append("104202000");
                return;
            }
            // Request state 0 gives 199201000; any other state that reaches here, e.g. state 1
            // with an absent SIM, gives 104203000.
            if (mData.getState() == 0) {
                mUnsupport = mUnsupport.append(strSIM).append(":")
                        .append("199201000");
            } else {
                mUnsupport = mUnsupport.append(strSIM).append(":")
                        .append("104203000");
            }
        }
    }

    private void setNetworkCarrier(String strNetSIM, int simId) {
        boolean repairResult = false;
        // A slot already in automatic mode counts as success without any call, including when no
        // service state could be read.
        if (getCurrentState(simId) == 1) {
            repairResult = true;
        } else {
            // Any result other than -1 from compareVersion against 8.1.0 uses the
            // HwTelephonyManager call, and -1 uses reflection.
            if (CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), "8.1.0") != -1) {
                repairResult = setNetworkCarrierInHigherVersion(simId);
            } else {
                repairResult = setNetworkCarrierInLowerVersion(simId);
            }
        }
        if (repairResult) {
            if (mSucc.length() > 0) {
                mSucc = mSucc.append(",");
            }
            mSucc = mSucc.append(strNetSIM);
        } else {
            if (mFail.length() > 0) {
                mFail = mFail.append(",");
            }
            mFail = mFail.append(strNetSIM)
                    .append(":").append("199201000");
        }
    }

    /**
     * Returns true once the call returns without a missing-class or missing-method error; other
     * runtime exceptions are not caught here.
     */
    private boolean setNetworkCarrierInHigherVersion(int simId) {
        boolean result = false;
        try {
            HwTelephonyManager.getDefault().setNetworkSelectionModeAutomatic(simId);
            result = true;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "set network selection mode automatic error.");
        }
        return result;
    }

    private boolean setNetworkCarrierInLowerVersion(int simId) {
        boolean result = false;
        try {

            // getDefault is static, so the TelephonyManager.class argument to invoke is ignored as
            // a receiver.
            Method getDefault =
                    TelephonyManager.class.getMethod(METHOD_GET_DEFAULT);
            Object telephonyManager =
                    getDefault.invoke(TelephonyManager.class);

            Method setNetworkCarrier =
                    TelephonyManager.class.getMethod(METHOD_SET_NETWORK, int.class);
            setNetworkCarrier.invoke(telephonyManager, simId);
            result = true;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
        return result;
    }

    /**
     * Returns 0 for manual selection and 1 otherwise, and setNetworkCarrier treats 1 as already
     * repaired.
     */
    private int getCurrentState(int simId) {
        return getIsManualSelection(simId)
                ? 0 : 1;
    }

    private boolean getIsManualSelection(int simId) {
        ServiceState serviceState = null;
        try {
            serviceState = HwTelephonyManager.getServiceStateForSubscriber(simId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get service state from subscriber error.");
        }
        // A null service state, from a missing API or a null return, reads as not manual.
        return serviceState == null ? false
                : serviceState.getIsManualSelection();
    }

    private boolean isSimListAvailable() {
        mSimLists = mData.getAssociatedItems();
        return !NullUtil.isNull(mSimLists);
    }

    /**
     * Returns false when the telephony service is unavailable, so such a slot is reported as
     * unsupported.
     */
    private boolean getSimState(int slotId) {
        TelephonyManager mTelephonyManager = null;
        Object service = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) service;
        }
        if (mTelephonyManager == null) {
            Log.e(TAG, "mTelephonyManager is null!");
            return false;
        }
        int state = mTelephonyManager.getSimState(slotId);
        return state != TelephonyManager.SIM_STATE_UNKNOWN && state != TelephonyManager.SIM_STATE_ABSENT;
    }
}
