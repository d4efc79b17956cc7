/*
 * Turns on the SIM slots named in the task's associated items and reports, as JSON, which slots
 * succeeded, failed or are unsupported. performRepairTaskResult gets the TelephonyManager and
 * rejects the DRA platform and missing input. When two slots are listed, it also requires that
 * both or neither hold a card before setSimState acts. The three StringBuilder fields collect
 * comma-terminated entries while the helpers run, and removeInvalidSplit trims the final comma
 * before the lists go to RepairResultToJsonUtil. The builders are never cleared, so a second call
 * on the same instance would add to the first run's entries.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

/**
 * Active sim card task
 */
public class ActiveSimCardTask extends RepairTask {
    private static final String TAG = ActiveSimCardTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    private static final int DEFAULT_BUILDER_SIZE = 128;

    private static final String SYSTEM_UID = "1000";

    private static final String EMPTY_STRING = "";

    private static final int NUMBER_ZERO = 0;

    /**
     * Indexed by slot id: SIM1 is slot 0 and SIM2 is slot 1, and results name a slot by its entry
     * here.
     */
    private String[] mLocalSims = new String[]{"SIM1", "SIM2"};

    /**
     * Success entries are bare names, while fail and unsupported entries are "name:code"; every
     * entry is followed by a comma.
     */
    private StringBuilder mSucc = new StringBuilder(DEFAULT_BUILDER_SIZE);

    private StringBuilder mFail = new StringBuilder(DEFAULT_BUILDER_SIZE);

    private StringBuilder mUnsupport = new StringBuilder(DEFAULT_BUILDER_SIZE);

    private List<String> mSimLists;

    private TelephonyManager mTelephonyManager;

    public ActiveSimCardTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    public String performRepairTaskResult() {
        mSimLists = mData.getAssociatedItems();
        Object telephonyServiceObj = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The instanceof test also rejects a null service, leaving mTelephonyManager null so the
        // fail result below is returned.
        if (telephonyServiceObj instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) telephonyServiceObj;
        }

        // This check runs before the null checks, so the DRA platform reports unsupport even when
        // the input is missing.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (mTelephonyManager == null || mSimLists == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        } else {
            // An empty string means carry on; any other value is already a complete JSON result.
            String errorInfo = getRepairResultWhileNotAllSimInserted();
            if (!errorInfo.equals(EMPTY_STRING)) {
                return errorInfo;
            }
        }
        setSimState();
        // For example, "SIM1,SIM2," becomes "SIM1,SIM2".
        mSucc = removeInvalidSplit(mSucc);
        mFail = removeInvalidSplit(mFail);
        mUnsupport = removeInvalidSplit(mUnsupport);
        return RepairResultToJsonUtil
                .generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    /**
     * Acts only when exactly two items are listed: one inserted slot gives 104205000, no inserted
     * slots give 104203000, and two inserted slots give an empty string. Any other list size
     * always returns the empty string.
     */
    private String getRepairResultWhileNotAllSimInserted() {
        if (mSimLists != null && mSimLists.size() == 2) {
            boolean isDoubleOn = SimCardUtils.isSimInsert(NUMBER_ZERO, mContext)
                    && SimCardUtils.isSimInsert(1, mContext);
            boolean isDoubleOff = !SimCardUtils.isSimInsert(NUMBER_ZERO, mContext)
                    && !SimCardUtils.isSimInsert(1, mContext);
            if (!isDoubleOn && !isDoubleOff) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "104205000");
            }
            if (isDoubleOff) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport", "104203000");
            }
        }
        return EMPTY_STRING;
    }

    private void setSimState() {
        int simNumber = SimCardUtils.getSimNumber(mTelephonyManager);
        // A compareVersion result of -1 is taken to mean older than 8.1.0. That case, or state 0,
        // marks every listed SIM unsupported with 199201000 and changes nothing.
        if (mData.getState() == 0
                || CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), "8.1.0") == DEFAULT_VALUE) {
            for (String sim : mSimLists) {
                mUnsupport.append(sim).append(":")
                        .append("199201000").append(",");
            }
            return;
        }
        if (simNumber == NUMBER_ZERO) {
            for (String sim : mSimLists) {
                mUnsupport.append(sim).append(":")
                        .append("104203000").append(",");
            }
        } else if (mData.getState() == 1) {
            getDoubleSimStateAndOpenThem();
        } else {
            Log.e(TAG, "state switch error ");
        }
    }

    /**
     * If both slots already report substate 1, every listed name is recorded as success without
     * any change. Otherwise each name is handled on its own. If HwTelephonyManager is unavailable,
     * both states stay -1 and the per-slot path is taken.
     */
    private void getDoubleSimStateAndOpenThem() {
        int slot1State = DEFAULT_VALUE;
        int slot2State = DEFAULT_VALUE;
        try {
            slot1State = HwTelephonyManager.getDefault().getSubState(0L);
            slot2State = HwTelephonyManager.getDefault().getSubState(1L);
        } catch (NoClassDefFoundError | NoSuchMethodError hwTelephonyManagerError) {
            Log.e(TAG, "get sub state error.");
        }
        if (slot1State == 1
                && slot2State == 1) {
            for (String sim : mSimLists) {
                mSucc.append(sim).append(",");
            }
        } else {
            for (String sim : mSimLists) {
                openSimBySlotId(sim);
            }
        }
    }

    /**
     * Unknown names are unsupported with 104203000. For a known slot, an active substate means
     * success, and a card that is neither absent nor unknown gets setSlotSubscription. Anything
     * else is unsupported. Results use the mLocalSims name rather than the input string.
     */
    private void openSimBySlotId(String sim) {
        int slotId = getSlotIdBySimName(sim);
        if (slotId < NUMBER_ZERO) {
            mUnsupport.append(sim).append(":")
                    .append("104203000").append(",");
            return;
        }
        if (mLocalSims != null && slotId < mLocalSims.length) {
            if (getSubState(slotId) == 1) {
                mSucc.append(mLocalSims[slotId]).append(",");
            } else if (mTelephonyManager.getSimState(slotId) != TelephonyManager.SIM_STATE_ABSENT
                    && mTelephonyManager.getSimState(slotId) != TelephonyManager.SIM_STATE_UNKNOWN) {
                setSlotSubscription(slotId);
            } else {
                mUnsupport.append(mLocalSims[slotId]).append(":")
                        .append("104203000").append(",");
            }
        }
    }

    private int getSlotIdBySimName(String simName) {
        int slotId;
        if ("SIM1".equals(simName)) {
            slotId = 0;
        } else if ("SIM2".equals(simName)) {
            slotId = 1;
        } else {
            slotId = DEFAULT_VALUE;
            Log.e(TAG, "unrecognized sim card name: " + simName);
        }
        return slotId;
    }

    /**
     * Returns -1 when HwTelephonyManager is missing, which never equals 1, so the caller goes on
     * to the card-state check.
     */
    private int getSubState(int slotId) {
        int subState = DEFAULT_VALUE;
        try {
            subState = HwTelephonyManager.getDefault().getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError hwTelephonyManagerError) {
            Log.e(TAG, "get sub state error.");
        }
        return subState;
    }

    /**
     * A true result means success and false means fail with 199201000. A SecurityException whose
     * message contains "1000" counts as success. Other SecurityExceptions and missing-class errors
     * record nothing for the slot.
     */
    private void setSlotSubscription(int slotId) {
        try {
            if (HwTelephonyManager.getDefault().setSubscription(slotId, true, Message.obtain())) {
                mSucc.append(mLocalSims[slotId]).append(",");
            } else {
                mFail.append(mLocalSims[slotId]).append(":")
                        .append("199201000").append(",");
            }
        } catch (SecurityException securityException) {
            if (securityException.getMessage().contains(SYSTEM_UID)) {
                mSucc.append(mLocalSims[slotId]).append(",");
            }
            Log.e(TAG, "e SecurityException ");
        } catch (NoClassDefFoundError | NoSuchMethodError hwTelephonyManagerError) {
            Log.e(TAG, "set subscription error.");
        }
    }

    /**
     * The last comma is removed only when its index is above 0.
     */
    private StringBuilder removeInvalidSplit(StringBuilder sb) {
        if (sb.lastIndexOf(",") > NUMBER_ZERO) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        return sb;
    }
}
