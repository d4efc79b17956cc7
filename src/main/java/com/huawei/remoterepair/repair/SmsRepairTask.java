/*
 * Carries out SMS-related repairs selected by type code: clearing the SMS app's cache (127),
 * switching the notification interruption filter (88), allowing the SMS app's notifications (89)
 * and checking the default SMS app (90). The cache and notification repairs delegate to other
 * RepairTask subclasses, with the package from SmsRepairUtil.getSmsPkgName as the only associated
 * item, and return that task's performRepair result unchanged. An unknown type returns an empty
 * string.
 */
package com.huawei.remoterepair.repair;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Telephony;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.utils.SmsRepairUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class SmsRepairTask extends RepairTask {
    private static final String TAG = SmsRepairTask.class.getSimpleName();

    private static final int DEFAULT_LIST_SIZE = 3;

    private static final int OPEN = 1;

    private static final String EMPTY_STRING = "";

    public SmsRepairTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperAirPreProcessor(remoteRepairData, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String resultString = "";
        switch (mData.getType()) {
            case 127:
                resultString = clearSmsCache();
                break;
            case 88:
                resultString = String.valueOf(onPreferenceClose());
                break;
            case 89:
                resultString = openSmsNotification();
                break;
            case 90:
                if (DetectUtil.isWifiOnlyTablet(mContext)) {
                    return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                        "199207000");
                } else {
                    // The (Object) cast lets the conditional mix a boolean and a String, so the
                    // result is "true" or, when another app is the default, "manual".
                    resultString = String.valueOf(isDefaultMmsApp() ? (Object) true : "manual");
                }
                break;
            default:
                break;
        }
        return resultString;
    }

    private String clearSmsCache() {
        // A new data object carries only the repair id and the package, so no other fields of
        // mData reach ClearCatchAppTask.
        final RemoteRepairData clearCatchData = new RemoteRepairData();
        List<String> associatedItems = new ArrayList<>(OPEN);
        associatedItems.add(SmsRepairUtil.getSmsPkgName());
        clearCatchData.setAssociatedItems(associatedItems);
        clearCatchData.setRepairId(mData.getRepairId());
        final RepairTask repairTask = new ClearCatchAppTask(mContext, clearCatchData);
        return repairTask.performRepair();
    }

    private String openSmsNotification() {
        List<String> allowNotificationList = new ArrayList<>(DEFAULT_LIST_SIZE);
        allowNotificationList.add(SmsRepairUtil.getSmsPkgName());
        // mData's associated items are overwritten in place, and the same mData, including its
        // type, state and repair id, is handed to AllowNotificationTask.
        mData.setAssociatedItems(allowNotificationList);
        final RepairTask task = new AllowNotificationTask(mContext, mData);
        return task.performRepair();
    }

    private boolean onPreferenceClose() {
        final Object object = mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager manager = null;
        if (object instanceof NotificationManager) {
            manager = (NotificationManager) object;
        }
        if (manager == null) {
            return false;
        }
        // Without policy access, the settings screen is opened so access can be granted and false
        // is returned; a failed launch is only logged.
        if (manager.isNotificationPolicyAccessGranted()) {
            // State 1 sets INTERRUPTION_FILTER_NONE, which silences all interruptions; any other
            // state restores INTERRUPTION_FILTER_ALL.
            if (mData.getState() == OPEN) {
                manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
            } else {
                manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            }
            return true;
        } else {
            try {
                final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startActivity_error");
            }
        }
        return false;
    }

    /**
     * Check is default mms app or not.
     *
     * @return true if it is default mms app; otherwise false.
     */
    public boolean isDefaultMmsApp() {
        if (NullUtil.isNull(mContext)) {
            return false;
        }
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
        if (NullUtil.isNull(defaultSmsPackage)) {
            return false;
        }
        // The package names are compared case-insensitively; a null context or no default SMS
        // package gives false.
        return defaultSmsPackage.equalsIgnoreCase(SmsRepairUtil.getSmsPkgName());
    }
}
