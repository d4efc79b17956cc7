/*
 * Decides how a group of interactive repair items is handled, selected by a numeric type code. The
 * result is "manual", "true", a JSON fail or unsupport result, or a JSON summary of installed and
 * missing packages. performRepairTaskResult applies its gates in order: the platform check,
 * airplane mode for types 61 and 57, package presence for type 67, and
 * MutualSettingUtil.checkApplication. It then calls getRepairResult to dispatch on the type.
 * mCurDefaultSlotId is written during the default-data check. The two StringBuffers collect
 * entries across isOrNotInstalled calls on the same instance.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.ParseRepairTask;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.MutualSettingUtil;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;

public class MutualSettingTask extends RepairTask {
    private static final int DEFAULT_BUFFER_SIZE = 64;

    private static final int AIR_MODE_ON = 1;

    private static final int DUAL_SIM_DEVICE = 2;

    private static final String TAG = MutualSettingTask.class.getSimpleName();

    private int mCurDefaultSlotId = 0;

    /**
     * Holds a comma-separated list of installed package names.
     */
    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);

    /**
     * Holds comma-separated "package:code" entries for packages that are not installed.
     */
    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private ParseRepairTask mParseRepairTask = ParseRepairTask.getInstances();

    public MutualSettingTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // If mContext is null, this stays false, so airplane mode is treated as off.
        boolean mIsFlightModeOn = false;
        if (mContext != null) {
            int airplaneModeOn = Settings.Global.getInt(mContext.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
            if (airplaneModeOn == AIR_MODE_ON) {
                mIsFlightModeOn = true;
            }
        }

        int type = mData.getType();
        // This check runs before every type-specific gate, so on this platform every type reports
        // unsupport.
        if (PlatformUtils.isDraPlatform()) {
            return concatenateResultToJson("unsupport", "199207000");
        }

        // Types 61 and 57 are reported unsupported while airplane mode is on. Other types
        // continue.
        if ((type == 61 || type == 57)
                && mIsFlightModeOn) {
            return concatenateResultToJson("unsupport", "104201000");
        }

        // Both packages must be installed for type 67. The first missing package is checked first
        // and reports 147202000; only the second missing reports 199207000.
        if (type == 67) {
            AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
            appInstalledSingle.clearList();
            boolean isWechatInstalled = appInstalledSingle.isAppInstalled(mContext, "com.tencent.mm");
            boolean isAppMarketInstalled = appInstalledSingle.isAppInstalled(mContext, "com.huawei.appmarket");
            if (!isWechatInstalled) {
                return concatenateResultToJson("unsupport", "147202000");
            }
            if (!isAppMarketInstalled) {
                return concatenateResultToJson("unsupport", "199207000");
            }
        }

        // Every type that reaches this point, including unknown ones, must pass checkApplication
        // with the item's data property.
        boolean isClickOutside = MutualSettingUtil.checkApplication(mContext, mData.getDataProp());
        if (!isClickOutside) {
            return concatenateResultToJson("unsupport", "199207000");
        }
        return getRepairResult();
    }

    /**
     * Types with no case fall through and return the empty string. For example, type 57 yields the
     * default-data result, while type 54 yields "manual".
     */
    private String getRepairResult() {
        String result = "";
        switch (mData.getType()) {
            case 57:
                result = getDefaultDataRepairResult();
                break;
            case 56:
                // Type 56 is unsupported on versions lower than 10.0.0, and manual otherwise.
                if (CompareVersionUtil.isLowerVersion("10.0.0")) {
                    return concatenateResultToJson("unsupport", "199207000");
                }
                result = "manual";
                break;
            case 58:
                if (isVersionSupport())  {
                    result = isOrNotInstalled(mData.getAssociatedItems());
                } else {
                    return concatenateResultToJson("unsupport", "199207000");
                }
                break;
            case 54:
            case 55:
            case 59:
            case 60:
            case 61:
            case 67:
                result = "manual";
                break;
            default:
                Log.i(TAG, "default repair");
                break;
        }
        return result;
    }

    private String concatenateResultToJson(String type, String reason) {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(type, reason);
    }

    /**
     * True only when isLowerVersion reports the version as lower than 9.0.0 but not lower than
     * 8.0.0. For example, an 8.1 device passes, while 7.x and 9.0.0 do not.
     */
    private boolean isVersionSupport()  {
        return CompareVersionUtil.isLowerVersion("9.0.0")
                && !CompareVersionUtil.isLowerVersion("8.0.0");
    }

    private String getDefaultDataRepairResult() {
        if (DetectUtil.isWifiOnly(mContext)) {
            return concatenateResultToJson("unsupport", "199207000");
        }

        boolean isSim1Absent = false;
        boolean isSim2Absent = false;
        // The default 4G slot is read before any SIM check so both branches can test it.
        mCurDefaultSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        // A phone count below 2 is treated as single-SIM. There, an absent slot-0 SIM fails with
        // 104203000, and a default slot other than 0 fails with 199201000.
        if (MSimTelephonyManager.getDefault().getPhoneCount() < DUAL_SIM_DEVICE) {
            Log.d(TAG, "Single-SIM Device");
            isSim1Absent = SimCardUtils.getSimCardState(0) == TelephonyManager.SIM_STATE_ABSENT;
            if (isSim1Absent)  {
                return concatenateResultToJson("fail", "104203000");
            }

            if (mCurDefaultSlotId != 0)  {
                return concatenateResultToJson("fail", "199201000");
            }
            return String.valueOf(true);
        }

        isSim1Absent = SimCardUtils.getSimCardState(0) == TelephonyManager.SIM_STATE_ABSENT;
        isSim2Absent = SimCardUtils.getSimCardState(1) == TelephonyManager.SIM_STATE_ABSENT;
        Log.d(TAG, "Dual-SIM device, "
                +  "isSim1Absent == "
                + isSim1Absent
                + ", isSim2Absent == "
                + isSim2Absent);

        if (isSim1Absent && isSim2Absent) {
            return concatenateResultToJson("fail", "104203000");
        }

        boolean isDoubleOpened = false;
        // isDoubleOpened is only queried when both SIMs are present. With one SIM, the method goes
        // straight to the slot check.
        if (!isSim1Absent && !isSim2Absent) {
            isDoubleOpened = SimCardUtils.isDoubleOpened(mContext);
        }
        if (isDoubleOpened) {
            return "manual";
        }

        // With at least one SIM present and no dual-open state, the default slot must be 0 or 1.
        // For example, a slot id of -1 fails with 199201000.
        if (mCurDefaultSlotId != 0 && mCurDefaultSlotId != 1) {
            return concatenateResultToJson("fail", "199201000");
        }
        return String.valueOf(true);
    }

    /**
     * Returns fail 199202000 for a null list. Otherwise each package is sorted into the success or
     * unsupport buffer. For example, ["a","b"] with only "a" installed gives success "a" and
     * unsupport "b:147202000".
     */
    public String isOrNotInstalled(List<String> dataProp) {
        if (dataProp == null) {
            return concatenateResultToJson("fail", "199202000");
        }

        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        // clearList runs before each batch of lookups on the shared AppInstalledSingle instance,
        // as it does before the type 67 checks.
        appInstalledSingle.clearList();

        for (String packageName : dataProp) {
            if (appInstalledSingle.isAppInstalled(mContext, packageName)) {
                appendSuccessName(packageName);
            } else {
                appendUnsupportName(packageName, "147202000");
            }
        }
        return RepairResultToJsonUtil.generateSuccessAndUnsupportToJson(mBufferSuccess.toString(),
                mBufferUnsupport.toString());
    }

    private void appendUnsupportName(String packageName, String errorCode) {
        // A comma is added only before the second and later entries, so the stored text never
        // starts or ends with a comma.
        if (mBufferUnsupport.length() > 0)  {
            mBufferUnsupport.append(",")
                    .append(packageName)
                    .append(":")
                    .append(errorCode);
        } else  {
            mBufferUnsupport.append(packageName)
                    .append(":")
                    .append(errorCode);
        }
    }

    private void appendSuccessName(String packageName) {
        if (mBufferSuccess.length() > 0)  {
            mBufferSuccess.append(",")
                    .append(packageName);
        } else  {
            mBufferSuccess.append(packageName);
        }
    }
}
