/*
 * On the SCREEN_CRACK broadcast, starts SmartNotifyService carrying the action name and broadcast
 * type 1; the broadcast's own extras are not forwarded.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * 屏幕裂纹广播类
 *
 */
public class ScreenCrackReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenCrackReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.SCREEN_CRACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Every other action, a null action and a null intent are all dropped silently.
            if (action != null && action.equals(ACTION_NAME)) {
                Log.i(TAG, "get screen crack receiver");
                try {
                    Intent serviceIntent = new Intent(context, SmartNotifyService.class);
                    serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
                    serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
                    context.startService(serviceIntent);
                } catch (ActivityNotFoundException nf) {
                    Log.e(TAG, "service not found");
                }
            }
        }
    }
}
