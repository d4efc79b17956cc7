/*
 * Changes the call-notification channel of the app checked by WeChatDetectionUtil. It returns
 * "unsupport" when that app is not supported or has no VoIP channel id; otherwise it returns the
 * text "true" or "false" for the change chosen by mData.getType().
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.utils.WeChatDetectionUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.RepairTaskPreProcessor;
import com.huawei.remoterepair.repairutil.WeChatRepairUtil;

/**
 * WeChat call notified task
 *
 */
public class WeChatCallNotificationRepairTask extends RepairTask {
    private static final int POP_SHOW_TYPE = 3;
    private static final int LOCK_SCREEN_TYPE = 4;

    /**
     * Task Constructor WeChatCallNotificationRepairTask
     *
     * @param context the context
     * @param data    the remote repair data
     */
    public WeChatCallNotificationRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new RepairTaskPreProcessor(data, mContext);
    }

    @Override
    protected String performRepairTaskResult() {
        if (!WeChatDetectionUtil.isSupport()) {
            return "unsupport";
        }
        String voipChannelId = WeChatDetectionUtil.getVoipChannelId(mContext);
        if (TextUtils.isEmpty(voipChannelId)) {
            return "unsupport";
        }
        boolean result = false;
        // Any type other than the two cases below changes nothing and returns "false".
        final int type = mData.getType();
        switch (type) {
            // call notification silent
            case 129:
                result = WeChatRepairUtil.isRepairSilentSuccess(mContext, voipChannelId, 0);
                break;
            // call notification lock screen and pop-up display
            case 130:
                // Both calls run before the two results are combined, so a failed lock-screen
                // change still attempts the pop-up change. The result is true only when both
                // succeed.
                boolean lockshowType = WeChatRepairUtil.isRepairNotificationSuccess(mContext, voipChannelId, LOCK_SCREEN_TYPE, 1);
                boolean popShowType = WeChatRepairUtil.isRepairNotificationSuccess(mContext, voipChannelId, POP_SHOW_TYPE, 1);
                result = lockshowType && popShowType;
                break;
            default:
                break;
        }
        return String.valueOf(result);
    }
}
