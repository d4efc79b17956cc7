/*
 * Brings the notification_way_switch system setting to the mode given by the request state and
 * checks the write by reading it back. doGetValue caches the stored value in mCurrentMode,
 * performRepairTaskResult compares it with the request, and isSetValueSuccess writes one of the
 * three known modes.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

public class NotificationMethodTask extends RepairTask {

    private static final String TAG = NotificationMethodTask.class.getSimpleName();

    private static final int DEFAULT_VALUE = -1;

    private static final int SHOW_ICON_NOTIFICATION = 0;

    private static final int SHOW_NUMBER_NOTIFICATION = 1;

    private static final int SHOW_NO_NOTIFICATION = 2;

    /**
     * Holds the last mode read; -1 when the setting is missing, unrecognised or never read.
     */
    private int mCurrentMode = DEFAULT_VALUE;

    public NotificationMethodTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        int target = 0;
        boolean isSetValueSuccess = true;
        boolean isGetValueSuccess = true;
        doGetValue();
        // A request equal to the cached mode needs no write; e.g. stored 1 and requested 1 returns
        // true at once.
        if (mData.getState() != mCurrentMode) {
            target = mData.getState();
            isSetValueSuccess = isSetValueSuccess(target);
            // The re-read confirms the write: stored 0, requested 2, putInt succeeds, re-read
            // gives 2, so the task returns true.
            doGetValue();
            isGetValueSuccess = mData.getState() == mCurrentMode;
            if (!isSetValueSuccess || !isGetValueSuccess) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail", "199201000");
            } else {
                return String.valueOf(isGetValueSuccess);
            }
        }
        return String.valueOf(true);
    }

    /**
     * Only modes 0, 1 and 2 are written; any other target, e.g. 5, logs an error and returns
     * false, which performRepairTaskResult reports as fail.
     */
    private boolean isSetValueSuccess(int target) {
        if (mContext == null) {
            return false;
        }
        boolean result = false;
        switch (target) {
            case SHOW_ICON_NOTIFICATION:
                result =
                        Settings.System.putInt(mContext.getContentResolver(),
                                "notification_way_switch", SHOW_ICON_NOTIFICATION);
                break;
            case SHOW_NUMBER_NOTIFICATION:
                result =
                        Settings.System.putInt(mContext.getContentResolver(),
                                "notification_way_switch", SHOW_NUMBER_NOTIFICATION);
                break;
            case SHOW_NO_NOTIFICATION:
                result =
                        Settings.System.putInt(mContext.getContentResolver(),
                                "notification_way_switch", SHOW_NO_NOTIFICATION);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + target);
                break;
        }
        return result;
    }

    private void doGetValue() {
        if (mContext == null) {
            return;
        }
        int result = Settings.System.getInt(mContext.getContentResolver(),
                "notification_way_switch", DEFAULT_VALUE);
        // Values outside 0 to 2 collapse to -1, so a missing setting makes any request of 0, 1 or
        // 2 trigger a write.
        if (result == SHOW_ICON_NOTIFICATION) {
            mCurrentMode = SHOW_ICON_NOTIFICATION;
        } else if (result == SHOW_NUMBER_NOTIFICATION) {
            mCurrentMode = SHOW_NUMBER_NOTIFICATION;
        } else if (result == SHOW_NO_NOTIFICATION) {
            mCurrentMode = SHOW_NO_NOTIFICATION;
        } else {
            mCurrentMode = DEFAULT_VALUE;
        }
    }
}
