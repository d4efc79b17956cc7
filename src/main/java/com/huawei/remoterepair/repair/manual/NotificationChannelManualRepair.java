/*
 * Opens the notification channel settings of one fixed app for the channel id from
 * getVoipChannelId, adding a boolean supperApp extra.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.utils.WeChatDetectionUtil;

/**
 * 微信没收到来电通知-新建一个渠道修复类
 *
 */
public class NotificationChannelManualRepair extends ManualRepair {
    private static final String EXTRA_SUPPER_APP = "supperApp";

    @Override
    Intent createIntent() {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.tencent.mm");
        intent.putExtra(Settings.EXTRA_CHANNEL_ID,
                WeChatDetectionUtil.getVoipChannelId(mContext));
        intent.putExtra(EXTRA_SUPPER_APP, true);
        return intent;
    }

    @Override
    public boolean isSupport() {
        // Support is decided by the detection util alone, not by whether the settings activity
        // resolves.
        return WeChatDetectionUtil.isSupport();
    }

    @Override
    String getPackageName() {
        return "com.android.settings";
    }
}
