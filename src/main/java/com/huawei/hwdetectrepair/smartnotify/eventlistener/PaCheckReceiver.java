/*
 * Reacts to the PA_CHECK broadcast by starting SmartNotifyService with the action name and
 * broadcast type 1; no data from the broadcast itself is forwarded.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * PA检测广播
 *
 */
public class PaCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "PaCheckReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.PA_CHECK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        Log.i(TAG, "pa check receiver");
        String action = intent.getAction();
        // A broadcast with any other action, or with no action, is dropped after the log line
        // above and starts nothing.
        if (action != null && action.equals(ACTION_NAME)) {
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
