/*
 * Handles the remote diagnosis start broadcast. Each broadcast needs a start_type extra and a
 * connected network, and its extras are copied into an explicit intent for RemoteStartService.
 * When a verify_code extra is present, the start goes through a per-day gate kept in the
 * "diagonsistimes" SharedPreferences file as a date string and a counter. Once a start on that
 * path succeeds, the terms-status flag is set, and onReceive drops every broadcast while that flag
 * stays set.
 */
package com.huawei.hwdetectrepair.remotediagnosis.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.remotediagnosis.connection.RemoteStartService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the remote diagnosis start broadcast and starts the remote service.
 *
 */
public class RemoteDiagonsisBrocastReceiver extends BroadcastReceiver {
    private static final String TAG = "RemoteDiagonsisBrocastReceiver";
    private static final String ACTION_REMOTE_BROADCAST = "com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS_START";
    private static final String TIME_FORMAT = "yyyy-MM-dd";
    private static final String DATA_DIAGONSIS = "remotedata";
    private static final String TIME_DIAGONSIS = "remotetiems";
    private static final String TIMES_SHARENAME = "diagonsistimes";
    private static final int MAX_REMOTE_TIME = 9;
    /**
     * Reloaded from the context on each SMS-path call, so no value carries over between
     * broadcasts.
     */
    private SharedPreferences mTimePref;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.w(TAG, "intent or Action is null");
            return;
        }
        // Checked before the action, so every incoming broadcast is ignored while the flag is
        // true.
        if (PhoneInfoUtils.isTermsStatusTrue()) {
            Log.w(TAG, "the privacy dialog is showing");
            return;
        }
        if (ACTION_REMOTE_BROADCAST.equals(intent.getAction())) {
            // Reading extras unparcels the bundle and can throw BadParcelableException. That and
            // any other RuntimeException from the start path are only logged, so a malformed
            // intent cannot crash the receiver.
            try {
                Bundle intentExtra = intent.getExtras();
                // Only the presence of start_type is checked; its value is passed through
                // untouched in the extras.
                if (intentExtra == null || intentExtra.get("start_type") == null) {
                    return;
                }
                // Without a network the broadcast is dropped, not queued.
                if (Utils.isNetworkConnected(context)) {
                    if (intentExtra.get("verify_code") != null) {
                        startRemoteServiceForSms(context, intentExtra);
                    } else {
                        startRemoteService(context, intentExtra);
                    }
                }
            } catch (BadParcelableException e) {
                Log.i(TAG, "The BadParcelable is illegal");
            } catch (RuntimeException e) {
                Log.e(TAG, "intent data error");
            }
        }
    }

    private void startRemoteServiceForSms(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteServiceForSms");
        if (intentExtra == null) {
            Log.w(TAG, "intentExtra is null");
            return;
        }
        mTimePref = context.getSharedPreferences(TIMES_SHARENAME, Context.MODE_PRIVATE);
        if (mTimePref == null) {
            Log.w(TAG, "TimePref is null");
            return;
        }
        // The "00-00-00" default can never equal a yyyy-MM-dd string, so the first call on a
        // device always takes the reset branch.
        String mData = mTimePref.getString(DATA_DIAGONSIS, "00-00-00");
        if (!mData.equals(getStringDateShort())) {
            SharedPreferences.Editor editor = mTimePref.edit();
            editor.putString(DATA_DIAGONSIS, getStringDateShort());
            editor.putInt(TIME_DIAGONSIS, 0);
            editor.commit();
        }
        // Re-read after the possible reset, so on a new day the date matches and the counter is 0.
        mData = mTimePref.getString(DATA_DIAGONSIS, "00-00-00");
        int dayTimes = mTimePref.getInt(TIME_DIAGONSIS, 0);
        // The counter passes for values 0 through 9; for example, 9 starts the service, while 10
        // only logs.
        if (mData.equals(getStringDateShort()) && (dayTimes <= MAX_REMOTE_TIME)) {
            startRemoteService(context, intentExtra);
            // Set only after the service start is attempted, so a refused start leaves the flag
            // unchanged.
            PhoneInfoUtils.setTermsStatus(true);
        } else {
            Log.w(TAG, "Has exceeded the number of times");
        }
    }

    private static String getStringDateShort() {
        Date currentTime = new Date();
        // Uses the default locale and time zone, so the day boundary follows the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        return formatter.format(currentTime);
    }

    /**
     * Only ActivityNotFoundException is caught here. Other startService failures propagate to
     * onReceive's RuntimeException handler, since both callers run inside its try block.
     */
    private void startSecuritySerivce(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    private void startRemoteService(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteService");
        if (intentExtra != null) {
            Intent mRemoteService = new Intent(context, RemoteStartService.class);
            // All original extras, including start_type and any verify_code, are forwarded
            // unchanged.
            mRemoteService.putExtras(intentExtra);
            if (context != null) {
                startSecuritySerivce(context, mRemoteService);
            }
        }
    }
}
