/*
 * Writes "1" to two persist.mygote system properties, then reads both back to confirm the change.
 * EMUI versions below 9.1 and HarmonyOS are reported unsupported with 199207000 before anything is
 * written. If both read back as "1", it sets a secondary text key on the data and returns "true";
 * otherwise it reports failure with 199208000.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * Switch the state of Maple, it needs two steps
 *
 */
public class CloseMapleTask extends RepairTask {
    private static final String TAG = CloseMapleTask.class.getSimpleName();
    private static final String MAPLE_MYGOTE_ESCAPE_ENABLE_PROP = "persist.mygote.escape.enable";
    private static final String CLOSE_MAPLE_SYSTEM_PROP = "persist.mygote.disable";
    private static final String CLOSE_MAPLE_WHEN_NEXT_REBOOT = "1";
    private static final String DO_NOT_CLOSE_MAPLE_WHEN_NEXT_REBOOT = "0";
    private static final double SUPPORT_EMUI_VERSION = 9.1;

    /**
     * CloseMapleTask
     * @param context Context
     * @param data RemoteRepairData
     */
    public CloseMapleTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new RepairTaskPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        if (CommonUtils.getEmuiVersion() < SUPPORT_EMUI_VERSION || CommonUtils.isHarmonyOs()) {
            Log.e(TAG, "Unsupported EMUI low version, Unsupported HarmonyOs too.");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                "199207000");
        }
        try {
            // Both writes share one try, so if the first throws the second is skipped; the
            // read-back below then detects the missing value.
            SystemPropertiesEx.set(MAPLE_MYGOTE_ESCAPE_ENABLE_PROP, CLOSE_MAPLE_WHEN_NEXT_REBOOT);
            SystemPropertiesEx.set(CLOSE_MAPLE_SYSTEM_PROP, CLOSE_MAPLE_WHEN_NEXT_REBOOT);
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "selinux error, set fail");
        }
        // An unset property reads as "0", so it counts as not set and leads to the fail result.
        String maple = SystemPropertiesEx.get(MAPLE_MYGOTE_ESCAPE_ENABLE_PROP, DO_NOT_CLOSE_MAPLE_WHEN_NEXT_REBOOT);
        String systemProp = SystemPropertiesEx.get(CLOSE_MAPLE_SYSTEM_PROP, DO_NOT_CLOSE_MAPLE_WHEN_NEXT_REBOOT);
        if (CLOSE_MAPLE_WHEN_NEXT_REBOOT.equals(maple)
            && CLOSE_MAPLE_WHEN_NEXT_REBOOT.equals(systemProp)) {
            // The secondary text is stored on the shared data object, not in the returned string.
            mData.setSecondaryText(mContext, "REPAIR_SETTING_CLOSE_MAPLE_SYSTEM");
            return String.valueOf(true);
        } else {
            Log.e(TAG, "Fail to set prop");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                "199208000");
        }
    }
}
