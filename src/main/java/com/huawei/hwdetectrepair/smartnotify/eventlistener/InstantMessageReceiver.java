/*
 * Forwards SMART_NOTIFY_FAULT broadcasts to SmartNotifyService. onReceive checks the action and
 * converts the broadcast into an InstantMessage. invokeSmartNotifyService then wraps that message,
 * the action name and a broadcast type in an explicit service intent.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * 实时广播监听类
 *
 */
public class InstantMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "InstantMessageReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.SMART_NOTIFY_FAULT";
    private static final int DEFAULT_VALUE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }

        // Failures while reading extras, in getInstantMessage or in the FAULT_STAT lookup, are
        // caught and logged here, and no service is started for that broadcast.
        try {
            String action = intent.getAction();
            if (action != null && ACTION_NAME.equals(action)) {
                Log.i(TAG, "receive instant broadcast");
                InstantMessage instantMessage = InstantMessage.getInstantMessage(intent);
                invokeSmartNotifyService(context, instantMessage, intent);
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException rn) {
            Log.e(TAG, "intent data error");
        }
    }

    private void invokeSmartNotifyService(Context context, InstantMessage instantMessage, Intent intent) {
        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            // A FAULT_STAT of 0 maps to broadcast type 3; anything else, including a missing extra
            // read as -1, maps to type 0, where HiDataCheckReceiver uses 1.
            if (intent.getIntExtra("FAULT_STAT", DEFAULT_VALUE) == 0) {
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
            } else {
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 0);
            }
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", instantMessage);
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException nf) {
            Log.e(TAG, "service not found");
        }
    }
}
