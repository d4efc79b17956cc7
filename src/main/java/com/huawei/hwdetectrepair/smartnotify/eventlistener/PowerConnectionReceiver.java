/*
 * When the power-connected broadcast arrives, starts SmartNotifyService with the action name and
 * broadcast type 1, then triggers a device info report through DeviceInfoReport.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.detectrepair.detectionengine.utils.DeviceInfoReport;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * 电源接入广播
 *
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "PowerConnectionReceiver";
    private static final String ACTION_NAME = "android.intent.action.ACTION_POWER_CONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a different action is ignored silently, without the null-intent log
        // line some other receivers write.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_NAME)) {
                Log.i(TAG, "PowerConnectionReceiver");
                try {
                    Intent serviceIntent = new Intent(context, SmartNotifyService.class);
                    serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
                    serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
                    context.startService(serviceIntent);
                    // Runs only after startService returns normally; if startService throws
                    // ActivityNotFoundException, the report is skipped for this broadcast.
                    DeviceInfoReport.report(context);
                } catch (ActivityNotFoundException nf) {
                    Log.e(TAG, "service not found");
                }
            }
        }
    }
}
