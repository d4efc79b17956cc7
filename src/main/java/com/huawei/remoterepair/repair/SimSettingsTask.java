/*
 * Runs one of four SIM-related remote repairs chosen by the repair data's type code: the dual-SIM
 * 4G switch, resetting APNs to default, the power-button-ends-call setting and the VoLTE HD calls
 * switch. performRepairTaskResult returns an unsupport result when PlatformUtils.isDraPlatform()
 * is true, and otherwise dispatches through getStringOfRepairResult, where a bare "false" from a
 * repair becomes a fail JSON with code 199201000. The per-SIM repairs loop over the associated
 * items ("SIM1"/"SIM2") and append to three shared result buffers, which are trimmed of their
 * trailing comma and serialized by RepairResultToJsonUtil.generateToJson. Each HwTelephonyManager
 * call catches NoClassDefFoundError and NoSuchMethodError, so a missing vendor API is logged and a
 * fallback value is used instead of the error propagating.
 */
package com.huawei.remoterepair.repair;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.remoterepair.repairutil.SimCardUtil;

import java.util.List;

public class SimSettingsTask extends RepairTask {
    private static final String TAG = SettingRepairTask.class.getSimpleName();

    private static final int SIM_1 = 0;

    private static final int SIM_2 = 1;

    private static final int STATE_SWITCH_ON = 1;

    private static final int STATE_SWITCH_OFF = 0;

    private static final int STATE_SWITCH_FAILED = -1;

    private static final String EMPTY_STRING = "";

    private static final int DEFAULT_BUFFER_SIZE = 64;

    private static final String PROPERTY_DUAL_LTE_CAP = "persist.radio.dualltecap";

    private static final int ABILITY_ON = 1;

    private static final int ABILITY_OFF = 0;

    private static final String URL_RESTORE_APN_USING_SUB_ID_VALUE = "content://telephony/carriers/restore/subId";

    private static final String DEFAULT_APN_URI_VALUE = "content://telephony/carriers/restore";

    private static final String APN_SETTING_CONDITION = "ro.config.mtk_platform_apn";

    private static final int DELETE_SUCCESS_CODE = 1;

    /**
     * Failure entries, each written as "SIM1:199201000," by the per-SIM repairs; the trailing
     * comma is removed before serialization.
     */
    private StringBuffer mFailBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * Success entries, each written as "SIM1," by the per-SIM repairs.
     */
    private StringBuffer mSuccessBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * Unsupported entries; only the VoLTE repair writes here, so for the APN reset it serializes
     * as an empty string.
     */
    private StringBuffer mUnsupportBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private static final int INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF = 1;

    private static final int INCALL_POWER_BUTTON_BEHAVIOR_HANGUP = 2;

    private final ParseRepairTask mParseRepairTask;

    /**
     * Assigned only when the telephony service is a TelephonyManager and left null otherwise;
     * resetApnToDefault passes it to TelephonyManagerEx.isMultiSimEnabled.
     */
    private TelephonyManager mTelephonyManager;

    public SimSettingsTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mParseRepairTask = ParseRepairTask.getInstances();
        mPreProcessor = new SuperAirPreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // The lookup must come before dispatch because resetApnToDefault reads mTelephonyManager.
        final Object service = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager) {
            mTelephonyManager = (TelephonyManager) service;
        }

        // check the product is support this repair method whether or not.
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }

        String resultDetail = getStringOfRepairResult();
        if (String.valueOf(false).equals(resultDetail)) {
            resultDetail = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
        }
        return resultDetail;
    }

    private String getStringOfRepairResult() {
        String resultDetail;
        // Type codes 62 to 65 select a repair; any other code fails with 199202000.
        switch (mData.getType()) {
            case 62:
                resultDetail = repairSettingDualSimSwitch();
                break;
            case 63:
                resultDetail = repairSettingResetToDefaultApn();
                break;
            case 64:
                resultDetail = repairSettingPowerButtonEndsCallSwitch();
                break;
            case 65:
                resultDetail = repairSettingVltHdCallsSwitch();
                break;
            default:
                resultDetail = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199202000");
                break;
        }

        // Repairs that return String.valueOf(boolean) yield "true" or "false"; only "false" is
        // rewritten, and "true" or a JSON string passes through unchanged.
        if (String.valueOf(false).equals(resultDetail)) {
            resultDetail = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199201000");
        }
        return resultDetail;
    }

    private String returnUnsupportString(String errorCode) {
        return RepairResultToJsonUtil
            .writeFailOrUnsupportResultToJson("unsupport", errorCode);
    }

    private String repairSettingDualSimSwitch() {
        if (SimCardUtils.isSupportDouble4G(mContext)) {
            return String.valueOf(setDouble4G());
        } else {
            return returnUnsupportString("199207000");
        }
    }

    private String repairSettingResetToDefaultApn() {
        if (SimCardUtil.isSupportApnResetToDefault(mContext, this.mData)) {
            return resetApnToDefault();
        } else {
            return returnUnsupportString("199207000");
        }
    }

    private String repairSettingPowerButtonEndsCallSwitch() {
        // isSimCardEnable returning true for either slot lets the setting be written; with neither
        // slot enabled the result is unsupported with 104203000.
        boolean isNotSim1Ready = SimCardUtils.isSimCardEnable(mContext, SIM_1);
        boolean isNotSim2Ready = SimCardUtils.isSimCardEnable(mContext, SIM_2);
        if (isNotSim1Ready || isNotSim2Ready) {
            return String.valueOf(isSetValueSuccess());
        }
        return returnUnsupportString("104203000");
    }

    private String repairSettingVltHdCallsSwitch() {
        if (SimCardUtil.isSupportVolteHd(mContext)) {
            return getResultOfSetVoLteHdCalls();
        } else {
            return returnUnsupportString("199207000");
        }
    }


    /**
     * Writes the requested state into the dual-LTE property, reads it back to judge success, then
     * sets LTE service ability on the slot that is not the default 4G slot.
     */
    private boolean setDouble4G() {
        int state = mData.getState();
        int defaultSlotId = getDefault4gSlotId();
        int expectSlotAbility;

        // For example, a default 4G slot of 1 targets slot 0, while a default of 0 or the -1
        // returned on lookup failure targets slot 1.
        if (defaultSlotId == SIM_2) {
            expectSlotAbility = SIM_1;
        } else {
            expectSlotAbility = SIM_2;
        }

        if (state == STATE_SWITCH_ON) {
            SystemPropertiesEx.set(PROPERTY_DUAL_LTE_CAP, String.valueOf(STATE_SWITCH_ON));
        } else if (state == STATE_SWITCH_OFF) {
            SystemPropertiesEx.set(PROPERTY_DUAL_LTE_CAP, String.valueOf(STATE_SWITCH_OFF));
        } else {
            // A state other than 0 or 1 leaves the property untouched, and the method then returns
            // false without changing LTE ability.
            Log.e(TAG, "repair data state error");
        }

        // Reading back with a default of "-1" means a missing property never matches "0" or "1".
        String dualLteCapValue =
            SystemPropertiesEx.get(PROPERTY_DUAL_LTE_CAP, String.valueOf(STATE_SWITCH_FAILED));

        // According to the dual card to 4G preferences, whether query switch on is established.
        boolean isOpenSuccess = false;

        // Success depends only on the property read back; the LTE ability call comes after the
        // check and its outcome does not affect the result.
        if (state == STATE_SWITCH_ON) {
            isOpenSuccess = String.valueOf(STATE_SWITCH_ON).equals(dualLteCapValue);
            setLteServiceAbility(expectSlotAbility, ABILITY_ON);
        } else if (state == STATE_SWITCH_OFF) {
            isOpenSuccess = String.valueOf(STATE_SWITCH_OFF).equals(dualLteCapValue);
            setLteServiceAbility(expectSlotAbility, ABILITY_OFF);
        } else {
            Log.e(TAG, "check result error");
        }
        return isOpenSuccess;
    }

    private boolean isSetValueSuccess() {
        if (mContext == null) {
            return false;
        }
        // State 1 stores 2 (hang up), and every other state stores 1 (screen off); the result is
        // putInt's own boolean.
        return mData.getState() == STATE_SWITCH_ON ?
            Settings.Secure.putInt(mContext.getContentResolver(),
                "incall_power_button_behavior", INCALL_POWER_BUTTON_BEHAVIOR_HANGUP)
            : Settings.Secure.putInt(mContext.getContentResolver(),
                "incall_power_button_behavior", INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF);
    }

    /**
     * Deletes against the carriers restore URI for each requested SIM and returns the success and
     * fail buffers as JSON, with an empty unsupport part.
     */
    private String resetApnToDefault() {
        final Uri restoreApnUri = Uri.parse(URL_RESTORE_APN_USING_SUB_ID_VALUE);
        final ContentResolver resolver = mContext.getContentResolver();
        int slotId = 0;
        int subId = 0;
        List<String> associatedItems = this.mData.getAssociatedItems();
        for (String simSSId : associatedItems) {
            if ("SIM1".equalsIgnoreCase(simSSId)) {
                slotId = SIM_1;
            } else if ("SIM2".equalsIgnoreCase(simSSId)) {
                slotId = SIM_2;
            } else {
                // An unrecognized entry keeps the slot from the previous iteration, which is slot
                // 0 for the first entry.
                Log.e(TAG, "repair value error");
            }
            int simState = getSimSubState(slotId);
            // The subscription state must equal 1; the -1 returned when the lookup fails counts as
            // a failure with 199201000.
            if (simState != STATE_SWITCH_ON) {
                this.mFailBuffer.append(simSSId).append(":").append("199201000")
                    .append(",");
                continue;
            }
            Uri uri = Uri.parse(DEFAULT_APN_URI_VALUE);
            boolean isPlatformApn = SystemPropertiesEx.getBoolean(APN_SETTING_CONDITION, false);
            if (TelephonyManagerEx.isMultiSimEnabled(mTelephonyManager) && !isPlatformApn) {
                subId = getSubIdBySlotId(slotId);
                uri = ContentUris.withAppendedId(restoreApnUri, subId);
            } else {
                Log.e(TAG, "multiSimEnabled and apnstate error");
            }
            // An invalid URI returns "" at once, discarding entries already collected and
            // producing no JSON.
            if (!ProviderUtil.isUriValid(mContext, uri)) {
                return EMPTY_STRING;
            }
            final int deleteCode = resolver.delete(uri, null, null);
            // Only a delete count of exactly 1 counts as success; 0 or any larger count is
            // recorded as a failure.
            if (deleteCode == DELETE_SUCCESS_CODE) {
                this.mSuccessBuffer.append(simSSId).append(",");
            } else {
                this.mFailBuffer.append(simSSId).append(":").append("199201000").append(",");
            }
        }

        // Requiring an index above 0 leaves an empty buffer (index -1) untouched; for example,
        // "SIM1,SIM2," becomes "SIM1,SIM2".
        if (this.mSuccessBuffer.lastIndexOf(",") > 0) {
            //delete ","
            this.mSuccessBuffer.deleteCharAt(this.mSuccessBuffer.lastIndexOf(","));
        }
        if (this.mFailBuffer.lastIndexOf(",") > 0) {
            //delete ","
            this.mFailBuffer.deleteCharAt(this.mFailBuffer.lastIndexOf(","));
        }
        return RepairResultToJsonUtil
            .generateToJson(mFailBuffer.toString(),
                mSuccessBuffer.toString(),
                mUnsupportBuffer.toString());
    }

    /**
     * Gets sub id by slot id.
     *
     * @param slotId SIM card slot id
     * @return the first sub id of the slot, or the slot id if none is found
     */
    public static int getSubIdBySlotId(int slotId) {
        int[] subIds = null;
        try {
            // If the vendor class or method is missing, subIds stays null and the slot id itself
            // is returned as the sub id.
            subIds = SubscriptionManagerEx.getSubId(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sub id array error.");
        }
        return (NullUtil.isNull(subIds)) ? slotId : subIds[0];
    }

    private boolean isTelecomCardOrOpen5G(int slotId) {
        String operator = EMPTY_STRING;
        try {
            // On failure the operator stays "" and is still passed to DetectUtil.
            operator = HwTelephonyManager.getSimOperator(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sim operator error.");
        }
        // Either a China Telecom card or 5G ability on the slot routes the SIM to the unsupported
        // list.
        return (DetectUtil.isChinaTelcomCard(operator) || DetectUtil.is5gAbilitiOn(slotId));
    }

    private boolean isCardActiveOrCardReady(int slotId) {
        final Object object = mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            final TelephonyManager telephonyManager = (TelephonyManager) object;
            // The card must be SIM_STATE_READY and DetectUtil.simCardNotActive must report false;
            // this uses a fresh service lookup, not mTelephonyManager.
            return telephonyManager.getSimState(slotId) == TelephonyManager.SIM_STATE_READY
                && !DetectUtil.simCardNotActive(slotId, TelephonyManager.SIM_STATE_READY, 1,
                "804001004", "504001004");
        }
        return false;
    }

    private String getResultOfSetVoLteHdCalls() {
        HwTelephonyManager hwTelephonyManager = null;
        try {
            hwTelephonyManager = HwTelephonyManager.getDefault();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "getResultOfSetVoLteHdCalls fail");
        }
        // A missing manager returns "false", which getStringOfRepairResult turns into a fail
        // result with 199201000.
        if (hwTelephonyManager == null) {
            return String.valueOf(false);
        }

        int slotId = 0;
        List<String> associatedItems = this.mData.getAssociatedItems();
        for (String simSSId : associatedItems) {
            if ("SIM1".equalsIgnoreCase(simSSId)) {
                slotId = SIM_1;
            } else if ("SIM2".equalsIgnoreCase(simSSId)) {
                slotId = SIM_2;
            } else {
                Log.e(TAG, "repair value error");
            }

            // Checks run in a fixed order: readiness first (fail with 104208000), then the telecom
            // or 5G condition (unsupported with 104207000), and only then the switch.
            boolean isCardReady = isCardActiveOrCardReady(slotId);
            if (!isCardReady) {
                this.mFailBuffer.append(simSSId).append(":").append("104208000")
                    .append(",");
                continue;
            }

            boolean isUnsupportOpen5G = isTelecomCardOrOpen5G(slotId);
            if (isUnsupportOpen5G) {
                this.mUnsupportBuffer.append(simSSId).append(":").append("104207000").append(",");
                continue;
            }

            // Only a confirmed switch is added to the success list; a false result is recorded in
            // none of the buffers.
            boolean result = setVolteSwitch(hwTelephonyManager, slotId, mData.getState());
            if (result) {
                mSuccessBuffer.append(simSSId).append(",");
            }
        }

        deleteEndSplit();
        return RepairResultToJsonUtil
            .generateToJson(mFailBuffer.toString(),
                mSuccessBuffer.toString(),
                mUnsupportBuffer.toString());
    }

    /**
     * Removes the last comma from each of the three buffers under the same index above 0 rule used
     * in resetApnToDefault.
     */
    private void deleteEndSplit() {
        if (this.mFailBuffer.lastIndexOf(",") > 0) {
            //delete ","
            this.mFailBuffer.deleteCharAt(this.mFailBuffer.lastIndexOf(","));
        }
        if (this.mUnsupportBuffer.lastIndexOf(",") > 0) {
            //delete ","
            this.mUnsupportBuffer.deleteCharAt(this.mUnsupportBuffer.lastIndexOf(","));
        }
        if (this.mSuccessBuffer.lastIndexOf(",") > 0) {
            //delete ","
            this.mSuccessBuffer.deleteCharAt(this.mSuccessBuffer.lastIndexOf(","));
        }
    }

    private boolean setVolteSwitch(HwTelephonyManager hwTelephonyManager, int slotId, int state) {
        boolean isCapabilitySuccess = false;

        try {
            if (state == STATE_SWITCH_ON) {
                hwTelephonyManager.setImsSwitch(slotId, true);
            } else if (state == STATE_SWITCH_OFF) {
                hwTelephonyManager.setImsSwitch(slotId, false);
            } else {
                Log.e(TAG, "repair data state error");
            }

            // Success means the switch read back matches the request: state 1 needs true, and
            // state 0 needs false; any other state always yields false, and an error thrown midway
            // also leaves false.
            if (hwTelephonyManager.getImsSwitch(slotId)) {
                isCapabilitySuccess = (state == STATE_SWITCH_ON);
            } else {
                isCapabilitySuccess = (state == STATE_SWITCH_OFF);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }
        return isCapabilitySuccess;
    }

    private int getSimSubState(int slotId) {
        // -1 is returned when the vendor call is unavailable and never equals the active value 1
        // checked by resetApnToDefault.
        int simSubState = -1;

        // Get the subscription state of the slot.
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            simSubState = hwTelephonyManager.getSubState(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get sim sub state error.");
        }

        return simSubState;
    }

    private int getDefault4gSlotId() {
        // -1 is returned on failure, which makes setDouble4G target slot 1.
        int default4GSlotId = -1;

        // Get the slot that currently holds the default 4G.
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            default4GSlotId = hwTelephonyManager.getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "get default 4G slot id error.");
        }

        return default4GSlotId;
    }

    private void setLteServiceAbility(int expectSlotAbility, int ability) {
        // Set up the 4G network traffic on a card.
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            // ability is 1 to enable or 0 to disable, as passed by setDouble4G.
            hwTelephonyManager.setLteServiceAbility(expectSlotAbility, ability);
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "set LTE service ability error.");
        }
    }
}
