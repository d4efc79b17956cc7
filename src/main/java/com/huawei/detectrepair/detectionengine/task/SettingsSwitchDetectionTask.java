/*
 * Compares a device setting with an expected switch state taken from the detection command, and
 * marks a fault when they differ. The first fault id selects a settings property name. The
 * command's user-defined JSON supplies the expected state and the repair suggestion, and the
 * property is read from the table its type selects. Any missing piece returns the record with only
 * the task id set.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.utils.SettingsPropertyMapUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SettingsSwitchDetectionTask
 *
 */
public class SettingsSwitchDetectionTask extends DetectionTask {
    private static final String TAG = "SettingsSwitchDetectionTask";

    private static final int INDEX_0 = 0;

    /**
     * Filled as a side effect of isFaultIdEmpty, which must therefore run before faultIds is
     * indexed.
     */
    private String[] faultIds;

    /**
     * SettingsSwitchDetectionTask
     *
     * @param context       context
     * @param itemId        item id
     * @param detectionFlag detect flag
     */
    public SettingsSwitchDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());

        DetectionCommand instance = getCommand();
        if (isFaultIdEmpty(instance)) {
            return detectionRecord;
        }

        // Only the first fault id is used, and any further ids in the array are ignored.
        String nedFaultId = faultIds[INDEX_0];
        if (TextUtils.isEmpty(nedFaultId)) {
            Log.e(TAG, "the first faultId is empty string");
            return detectionRecord;
        }

        String propertyName = SettingsPropertyMapUtil.getSettingsPropNameByFaultId(nedFaultId);
        if (TextUtils.isEmpty(propertyName)) {
            return detectionRecord;
        }

        String userDefined = instance.getUserDefined();
        String switchState = null;
        String repaireSuggest = null;
        // A parse failure leaves switchState null, and the empty check below turns that into an
        // early return. optString gives an empty string for a missing key, which is handled the
        // same way.
        try {
            JSONObject obj = new JSONObject(userDefined);
            switchState = obj.optString("switch_state");
            repaireSuggest = obj.optString("Repaire_suggest");
        } catch (JSONException e) {
            Log.e(TAG, "UserDefined parse error");
        }

        if (TextUtils.isEmpty(switchState)) {
            return detectionRecord;
        }

        String settingPropertyValue = getSettingsPropValue(propertyName);
        if (TextUtils.isEmpty(settingPropertyValue)) {
            return detectionRecord;
        }

        // The match ignores case, so an expected "ON" against a stored "on" is not a fault. Only a
        // mismatch sets the fault id, repair id and repair items.
        if (!switchState.equalsIgnoreCase(settingPropertyValue)) {
            Log.i(TAG, "has detected fault, ready to push smart notify message");
            detectionRecord.setFaultId(nedFaultId);
            detectionRecord.setRepairId(repaireSuggest);
            detectionRecord.setRepairItems(RepairIdMap.getRepairId(mContext, nedFaultId));
        }
        return detectionRecord;
    }

    /**
     * Returns true for a null command or for a null or zero-length fault id array. Whenever the
     * command is non-null, it also stores that array in faultIds.
     */
    private boolean isFaultIdEmpty(DetectionCommand instance) {
        if (instance == null) {
            return true;
        }

        faultIds = instance.getFaultId();
        if (faultIds == null || faultIds.length <= 0) {
            return true;
        }
        return false;
    }

    private String getSettingsPropValue(String propertyName) {
        if (TextUtils.isEmpty(propertyName)) {
            return "";
        }

        // 1: global, 2: system, 3: secure settings table
        int type = SettingsPropertyMapUtil.getSettingsTypeByPropName(propertyName);
        if (type == 1) {
            // getString returns null when the key is absent, and the caller treats that like an
            // empty value and returns early.
            return Settings.Global.getString(mContext.getContentResolver(), propertyName);
        } else if (type == 2) {
            return Settings.System.getString(mContext.getContentResolver(), propertyName);
        } else if (type == 3) {
            return Settings.Secure.getString(mContext.getContentResolver(), propertyName);
        } else {
            return "";
        }
    }

}
