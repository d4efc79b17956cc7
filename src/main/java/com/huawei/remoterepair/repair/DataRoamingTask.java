/*
 * Sets the data roaming switch for each SIM slot named in the task's associated items and reports
 * the outcome as JSON. performRepairTaskResult first rules out unsupported cases.
 * associatedItemsMethod then maps each item id to a slot by its last digit and checks that the
 * slot is usable. For each usable slot it writes that slot's Settings.Global roaming key and files
 * the id into one of three comma-separated buffers. Those buffers are instance state that builds
 * up across the loop and is handed to RepairResultToJsonUtil.generateToJson at the end, so running
 * the task again on the same instance appends to what the first run left.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

public class DataRoamingTask extends RepairTask {
    private static final String TAG = DataRoamingTask.class.getSimpleName();

    /**
     * Settings.Global keys: slot 0 uses the first, slot 1 the second, and repairDataRoaming picks
     * between them.
     */
    private static final String DATA_ROAMING_SIM1 = "data_roaming";
    private static final String DATA_ROAMING_SIM2 = "data_roaming_sim2";
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int MAIN_SIM_SLOT = 0;
    private static final int SECOND_SIM_SLOT = 1;

    /**
     * Result buffers filled by associatedItemsMethod: mSucc holds bare ids, while mFail and
     * mUnsupport hold "id:code" entries, each entry followed by a comma.
     */
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
    /**
     * Assigned in getSimState from the telephony system service and kept in the field for later
     * calls.
     */
    private TelephonyManager mTelephonyManager = null;

    public DataRoamingTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        List<String> associatedItems = mData.getAssociatedItems();
        // Checked before the item list, so the platform check wins even when no items were sent.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199207000");
        }
        if (NullUtil.isNull(associatedItems)) {
            Log.e(TAG, "Unfixed sim card");
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
        // With exactly two items, a device that has only one of the two slots filled is reported
        // unsupported as a whole rather than per item; e.g. a SIM in slot 0 only makes simAction
        // true. Any other item count only logs and falls through to per-item processing.
        if (null != associatedItems && associatedItems.size() == 2) {
            boolean simAction = SimCardUtils.isSimInsert(0, mContext) && !SimCardUtils.isSimInsert(1, mContext);
            boolean simAction2 = !SimCardUtils.isSimInsert(0, mContext) && SimCardUtils.isSimInsert(1, mContext);
            if (simAction || simAction2) {
                return RepairResultToJsonUtil
                        .writeFailOrUnsupportResultToJson("unsupport", "104205000");
            }
        } else {
            Log.e(TAG, "associated items error");
        }
        // Fills the three buffers, and generateToJson then receives them, possibly empty.
        associatedItemsMethod(associatedItems);
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    private void associatedItemsMethod(List<String> associatedItems) {
        // Items whose last character is not 1 or 2 map outside slots 0 and 1 and are skipped
        // without being recorded in any buffer.
        for (String id : associatedItems) {
            int simId = getRepairSim(id);
            if (simId != MAIN_SIM_SLOT && simId != SECOND_SIM_SLOT) {
                continue;
            }
            // A slot counts as usable only when its SIM state is neither absent nor unknown and
            // its sub state is 1; getSubState returns -1 when the vendor API is missing, which
            // sends the item to the unsupported list.
            if (getSimState(simId) && getSubState(simId) == 1) {
                boolean isRepairSuccess = repairDataRoaming(simId);
                Log.i(TAG, "isRepairSuccess : " + isRepairSuccess);
                if (isRepairSuccess) {
                    mSucc.append(id).append(",");
                } else {
                    mFail.append(id).append(":")
                            .append("199201000").append(",");
                }
            } else {
                Log.i(TAG, "not insert simcard");
                mUnsupport.append(id).append(":")
                        .append("104203000")
                        .append(",");
            }
        }
        // Strip the trailing separator left by the loop, e.g. "a1,a2," becomes "a1,a2"; the > 0
        // test leaves a buffer alone if its only comma sits at index 0.
        if (mSucc.lastIndexOf(",") > 0) {
            mSucc.deleteCharAt(mSucc.lastIndexOf(","));
        }
        if (mFail.lastIndexOf(",") > 0) {
            mFail.deleteCharAt(mFail.lastIndexOf(","));
        }
        if (mUnsupport.lastIndexOf(",") > 0) {
            mUnsupport.deleteCharAt(mUnsupport.lastIndexOf(","));
        }
    }

    /**
     * get the SIM card state
     *
     * @param simId SIM card id
     * @return return true if the SIM state is neither absent nor unknown, otherwise false
     */
    private boolean getSimState(int simId) {
        int simState;
        // Looked up on each call; if the service is not a TelephonyManager, a manager stored by an
        // earlier call is still used.
        Object systemService = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) systemService;
        }
        if (null == mTelephonyManager) {
            Log.e(TAG, "mTelephonyManager is null!");
            return false;
        }
        simState = mTelephonyManager.getSimState(simId);
        return (simState != TelephonyManager.SIM_STATE_ABSENT
                && simState != TelephonyManager.SIM_STATE_UNKNOWN);

    }

    /**
     * get the repair SIM card from items
     *
     * @param id repair id
     * @return repair SIM card
     */
    private int getRepairSim(String id) {
        String itemIdString;
        int strLen = id.length();

        // Only the last character of the id matters, so "item2" yields "2" and slot 1, while
        // "item1" yields slot 0.
        if (strLen <= id.length() && strLen > 0) {
            itemIdString = id.substring(strLen - 1, strLen);
        } else {
            itemIdString = "";
        }
        int itemId = 0;
        // A non-digit or empty last character leaves itemId at 0, giving -1, which
        // associatedItemsMethod skips; a final "0" also gives -1, and "3" to "9" give slots 2 to
        // 8, which are skipped as well.
        try {
            itemId = Integer.parseInt(itemIdString);
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException");
        }
        return itemId - 1;
    }

    /**
     * Turn off airplane mode if the value of DisplayAction is 1, then write the value in Setting
     *
     * @param setting name of DATA_ROAMING_SIM1 or DATA_ROAMING_SIM2
     * @param value the data roaming value to set
     * @return true if setting success, otherwise false
     */
    private boolean setDataValue(String setting, int value) {
        // Display action 1 turns airplane mode off before the write; the returned flag only
        // reflects Settings.Global.putInt.
        if(mData.getDisplayAction() == 1) {
            Utils.setAirPlaneMode(mContext,0);
        }
        return Settings.Global.putInt(mContext.getContentResolver(), setting, value);
    }

    /**
     * Repair data roaming for the given SIM card slot
     *
     * @param simId SIM card slot
     * @return Return true if repair data roaming success, otherwise false
     */
    private boolean repairDataRoaming(int simId) {
        String setting = simId == MAIN_SIM_SLOT ? DATA_ROAMING_SIM1 : DATA_ROAMING_SIM2;
        // Any requested state other than 1 is written as 0, so roaming is enabled only for state
        // exactly 1.
        int state = (mData.getState() == 1) ? 1 : 0;
        return setDataValue(setting, state);
    }

    /**
     * Get the sub state of slot id,if the method is not compatible,it will return -1
     * @param slotId slot id
     * @return the sub state of slot id
     */
    private int getSubState(int slotId) {
        int subState;
        try {
            // Catching these linkage errors lets the task run on frameworks lacking
            // HwTelephonyManager or getSubState; -1 then marks the slot as not usable.
            subState = HwTelephonyManager.getDefault().getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sub state error.");
            subState = -1;
        }
        return subState;
    }
}
