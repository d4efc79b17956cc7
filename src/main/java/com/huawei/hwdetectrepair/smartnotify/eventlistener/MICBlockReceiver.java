/*
 * Forwards the MIC block broadcast to SmartNotifyService. After checking that the intent carries
 * exactly that action, it starts the service with the action string and broadcast type 1 as
 * extras, so the service can tell which broadcast started it.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

public class MICBlockReceiver extends BroadcastReceiver {
    private static final String ACTION_NAME = "huawei.intent.action.MIC_BLOCK";
    private static final String TAG = "MICBlockReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Any other action or a missing action is ignored, so only the MIC block broadcast starts
        // the service.
        if (action == null || !action.equals(ACTION_NAME)) {
            return;
        }
        Log.d(TAG, "get MIC block receiver");
        try {
            Intent serviceIntent = new Intent(context, SmartNotifyService.class);
            serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
            context.startService(serviceIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        }
    }
}
