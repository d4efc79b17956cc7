/*
 * Listens for the HI_DATA_CHECK broadcast and starts SmartNotifyService with a new intent built
 * from it, but only when its blocking type extra is 1. onReceive filters on the action.
 * invokeSmartNotifyService reads the blocking type and decides whether to forward. modifyIntent
 * copies the broadcast data into an InstantMessage and picks the broadcast type the service
 * receives.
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
 * Hi Data检测广播，通知类检测入口
 *
 */
public class HiDataCheckReceiver extends BroadcastReceiver {
    private static final String TAG = "HiDataCheckReceiver";
    private static final String ACTION_NAME = "huawei.intent.action.HI_DATA_CHECK";
    private static final String EXTRA_BLOCKING_TYPE = "extra_blocking_type";
    /**
     * BLOCKING_TYPE_ERROR and DEFAULT_VALUE are both -1, so a broadcast without the
     * extra_blocking_type extra lands in the error branch.
     */
    private static final int BLOCKING_TYPE_ERROR = -1;
    private static final int DEFAULT_VALUE = -1;
    private static final int BLOCKING_TYPE_SERIOUS = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }
        Log.i(TAG, "hidata receiver");
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_NAME)) {
            invokeSmartNotifyService(context, intent);
        }
    }

    private void invokeSmartNotifyService(Context context, Intent intent) {
        try {
            int blockingType = intent.getIntExtra(EXTRA_BLOCKING_TYPE, DEFAULT_VALUE);
            if (blockingType == BLOCKING_TYPE_ERROR) {
                Log.e(TAG, "blocking type error");
            } else if (blockingType == BLOCKING_TYPE_SERIOUS) {
                Log.i(TAG, "blocking type = 1 (serious)");
                context.startService(modifyIntent(context, intent));
            } else {
                Log.i(TAG, "blocking type = 0 (tiny)");
            }
        } catch (ActivityNotFoundException nf) {
            Log.e(TAG, "service not found");
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        } catch (RuntimeException rn) {
            Log.e(TAG, "intent data error");
        }
    }

    private Intent modifyIntent(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, SmartNotifyService.class);
        // 透传判断标识
        serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
        // 透传 InstantMessage对象
        serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", InstantMessage.getInstantMessage(intent));
        // A FAULT_STAT of 0 yields broadcast type 3; any other value, including a missing extra
        // read as -1, yields type 1.
        if (intent.getIntExtra("FAULT_STAT", DEFAULT_VALUE) == 0) {
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 3);
        } else {
            serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
        }
        return serviceIntent;
    }
}
