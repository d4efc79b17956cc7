/*
 * Applies one notification or system change for the app package in WECHATPKG, chosen by
 * mData.getType(), and returns "true" or "false". Message-channel and call-channel types build a
 * Bundle holding the package name, the app's uid, a channel id and a setting. That Bundle goes
 * through ContentResolver.call to the provider at NOTIFICATION_URI, which must reply with 0 under
 * "result" for success. The remaining types hand off to AppMsgReceiveUtil. Any unlisted type
 * returns "false" without changes.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.huawei.detectrepair.detectionengine.utils.WeChatDetectionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperAirPreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;

/**
 * wechat msg repair task
 *
 */
public class WeChatMsgRepairTask extends RepairTask {
    private static final String TAG = WeChatMsgRepairTask.class.getSimpleName();
    /**
     * Types 110–113 act on MESSAGE_CHANNEL_ID. Types 114–117 act on the VoIP channel id looked up
     * at run time. Types 118–121 delegate to AppMsgReceiveUtil.
     */
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_SILENT = 110;
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_BANNER = 111;
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_VIBRATE = 112;
    private static final int TYPE_REPAIR_MANUAL_NEW_MSG_LOCK_SCREEN = 113;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_SILENT = 114;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_BANNER = 115;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_VIBRATE = 116;
    private static final int TYPE_REPAIR_MANUAL_CALL_MSG_LOCK_SCREEN = 117;
    private static final int TYPE_REPAIR_MANUAL_DO_NOT_DISTURB = 118;
    private static final int TYPE_REPAIR_MANUAL_WIFI_SLEEP_POLICY = 119;
    private static final int TYPE_REPAIR_MANUAL_CLOSE_SCREEN_NOTIFY = 120;
    private static final int TYPE_REPAIR_MANUAL_INTELLECT_CLOSE_SCREEN_NOTIFY = 121;
    private static final int STATE_ON = 1;
    private static final String MESSAGE_CHANNEL_ID = "message_channel_new_id";
    /**
     * Both provider helpers parse this URI and invoke their method on it.
     */
    private static final String NOTIFICATION_URI =
        "content://com.huawei.systemmanager.NotificationDBProvider/notificationCfg/";
    private static final String WECHATPKG = "com.tencent.mm";
    private static final String SETTINGS_STATE_SILENT = "setAppNotificationSilent";
    private static final String SETTINGS_STATE_PREFERENCE = "updateChannel";
    private static final String BUNDLE_KEY_TYPE = "type";
    private static final String BUNDLE_KEY_PACKAGE_NAME = "package_name";
    private static final String BUNDLE_KEY_UID_NOTIFICATION_ITEM = "uid";
    private static final String BUNDLE_KEY_CHANNEL_ID = "channelId";
    private static final String KEY_SILENT = "silent";
    private static final String HEAD_UP_TYPE_KEY = "headUpType";
    private static final String LOCK_SCREEN_TYPE_KEY = "lockScreenType";
    private static final String VIBRATE_TYPE_KEY = "vibrateType";
    /**
     * Sent under BUNDLE_KEY_TYPE. Each one is paired with its own key (headUpType, lockScreenType
     * or vibrateType), which carries the state value.
     */
    private static final int HEAD_UP_TYPE = 3;
    private static final int LOCK_SCREEN_TYPE = 4;
    private static final int VIBRATE_TYPE = 6;
    private static final String KEY_METHOD_RESULT = "result";

    /**
     * Task Constructor WeChatMsgRepairTask
     *
     * @param context the context
     * @param data    the remote repair data
     */
    public WeChatMsgRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperAirPreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // Looked up for every type, but only the call-channel cases use it. It is passed on as
        // returned, without checking it.
        String voipChannelId = WeChatDetectionUtil.getVoipChannelId(mContext);
        final int type = mData.getType();
        boolean result = false;
        switch (type) {
            case TYPE_REPAIR_MANUAL_NEW_MSG_SILENT:
                result = getRepairSilentResult(MESSAGE_CHANNEL_ID, 0);
                break;
            case TYPE_REPAIR_MANUAL_NEW_MSG_BANNER:
                result = getRepairNotificationResult(MESSAGE_CHANNEL_ID, HEAD_UP_TYPE, HEAD_UP_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_NEW_MSG_VIBRATE:
                result = getRepairNotificationResult(MESSAGE_CHANNEL_ID, VIBRATE_TYPE, VIBRATE_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_NEW_MSG_LOCK_SCREEN:
                result = getRepairNotificationResult(MESSAGE_CHANNEL_ID, LOCK_SCREEN_TYPE, LOCK_SCREEN_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_SILENT:
                result = getRepairSilentResult(voipChannelId, 0);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_BANNER:
                result = getRepairNotificationResult(voipChannelId, HEAD_UP_TYPE, HEAD_UP_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_VIBRATE:
                result = getRepairNotificationResult(voipChannelId, VIBRATE_TYPE, VIBRATE_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CALL_MSG_LOCK_SCREEN:
                result = getRepairNotificationResult(voipChannelId, LOCK_SCREEN_TYPE, LOCK_SCREEN_TYPE_KEY, STATE_ON);
                break;
            case TYPE_REPAIR_MANUAL_CLOSE_SCREEN_NOTIFY:
                // These cases pass the task's prop value, its state, or nothing at all to
                // AppMsgReceiveUtil.
                result = AppMsgReceiveUtil.getOpenLockedScreenNotifyResult(mContext, mData.getPropValue());
                break;
            case TYPE_REPAIR_MANUAL_INTELLECT_CLOSE_SCREEN_NOTIFY:
                result = AppMsgReceiveUtil.getRepairScreenSmartResult(mContext, mData.getState());
                break;
            case TYPE_REPAIR_MANUAL_DO_NOT_DISTURB:
                result = AppMsgReceiveUtil.getCloseDoNotDisturbDisableResult(mContext);
                break;
            case TYPE_REPAIR_MANUAL_WIFI_SLEEP_POLICY:
                result = AppMsgReceiveUtil.getRepairWifiResult(mContext);
                break;
            default:
                break;
        }
        return String.valueOf(result);
    }

    /**
     * The provider is called only when ProviderUtil.isUriValid accepts the URI; otherwise the
     * result is false. For example, the new-message banner case sends type 3 plus headUpType=1 on
     * message_channel_new_id through the updateChannel method.
     */
    private boolean getRepairNotificationResult(String channelId, int typeNumber, String channelName,int stateValue) {
        Bundle itemBundle = new Bundle();
        itemBundle.putString(BUNDLE_KEY_PACKAGE_NAME, WECHATPKG);
        itemBundle.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM,
            AppInstalledSingle.getInstance().getUid(getPackageName(), WECHATPKG));
        itemBundle.putString(BUNDLE_KEY_CHANNEL_ID,channelId);
        itemBundle.putInt(BUNDLE_KEY_TYPE, typeNumber);
        itemBundle.putInt(channelName, stateValue);
        Uri notificationUri = Uri.parse(NOTIFICATION_URI);
        boolean result = false;
        if (ProviderUtil.isUriValid(mContext, notificationUri)) {
            Bundle ret = mContext.getContentResolver().call(notificationUri, SETTINGS_STATE_PREFERENCE, null, itemBundle);
            // 0 means success, anything else (or no reply) is a failure
            int setNotificationResult = 1;
            if (ret != null) {
                // The reply must hold an Integer under "result". A missing key unboxes null and
                // throws NullPointerException, and a value of another type throws
                // ClassCastException.
                setNotificationResult = (int) ret.get(KEY_METHOD_RESULT);
            }
            result = setNotificationResult == 0;
        }
        return result;
    }

    /**
     * Sends the silent flag (callers pass 0) through setAppNotificationSilent. It calls the
     * provider directly, without the isUriValid check. A null reply counts as failure.
     */
    private boolean getRepairSilentResult(String channintId, int CloseState) {
        Bundle itemBundle = new Bundle();
        itemBundle.putString(BUNDLE_KEY_PACKAGE_NAME, WECHATPKG);
        itemBundle.putInt(BUNDLE_KEY_UID_NOTIFICATION_ITEM,
            AppInstalledSingle.getInstance().getUid(getPackageName(), WECHATPKG));
        itemBundle.putString(BUNDLE_KEY_CHANNEL_ID,channintId);
        itemBundle.putInt(KEY_SILENT, CloseState);
        Uri notificationUri = Uri.parse(NOTIFICATION_URI);
        Bundle ret = mContext.getContentResolver().call(notificationUri, SETTINGS_STATE_SILENT, null, itemBundle);
        // 0 means success, anything else (or no reply) is a failure
        int setNotificationResult = 1;
        if (ret != null) {
            setNotificationResult = (int) ret.get(KEY_METHOD_RESULT);
        }
        return setNotificationResult == 0;
    }

    /**
     * Returns the context's PackageManager, which the uid lookups receive as their first argument.
     */
    private PackageManager getPackageName() {
        return mContext.getPackageManager();
    }

}
