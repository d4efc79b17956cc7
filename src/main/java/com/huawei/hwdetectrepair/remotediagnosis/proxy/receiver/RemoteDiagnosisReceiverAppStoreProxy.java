/*
 * Screens the remote-diagnosis start broadcast and starts RemoteStartService with a fresh Bundle
 * that holds only start_type and, when present, verify_code. A request is dropped if the intent or
 * its action is null, if the terms-status flag is set, or if there is no network. A request that
 * carries a verify code also goes through a daily quota. The quota keeps a date string and a count
 * in private SharedPreferences, and the count goes back to zero when the stored date differs from
 * today's.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.receiver;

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
import com.huawei.hwdetectrepair.commonlibrary.utils.UatModeUtils;
import com.huawei.hwdetectrepair.proxy.receiver.BaseReceiverProxy;
import com.huawei.hwdetectrepair.remotediagnosis.connection.RemoteStartService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * remote diagnosis receiver proxy for appstore version.
 */
public class RemoteDiagnosisReceiverAppStoreProxy extends BaseReceiverProxy {
    private static final String TAG = "RemoteDiagnosisReceiverAppStoreProxy";

    private static final String ACTION_REMOTE_BROADCAST =
            "com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS_START";

    private static final String DATA_DIAGNOSIS = "remotedata";

    private static final String TIME_DIAGNOSIS = "remotetiems";

    /**
     * Daily limit for requests that carry a verify code outside UAT mode;
     * queryRemoteServiceMaxUseTime picks between this and MAX_USE_TIME_FOR_UAT.
     */
    private static final int MAX_USE_TIME = 10;

    private static final String TIMES_SHARE_NAME = "diagonsistimes";

    /**
     * Fallback for a missing stored date; it can never equal a yyyy-MM-dd string, so the first SMS
     * request always takes the reset branch.
     */
    private static final String DATA_FORMAT = "00-00-00";

    private static final String TIME_FORMAT = "yyyy-MM-dd";

    private static final int MAX_USE_TIME_FOR_UAT = 1000000;

    /**
     * Reassigned on each request that carries a verify code, so it refers to the preferences of
     * the context passed to the most recent call.
     */
    private SharedPreferences mTimePref;

    public RemoteDiagnosisReceiverAppStoreProxy(BroadcastReceiver intent) {
        super(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "intent or Action is null");
            return;
        }

        // Nothing is started while PhoneInfoUtils reports the terms status as true;
        // startRemoteServiceForSms sets that status to true after it starts the service.
        if (PhoneInfoUtils.isTermsStatusTrue()) {
            Log.w(TAG, "the privacy dialog is showing");
            return;
        }

        if (ACTION_REMOTE_BROADCAST.equals(intent.getAction())) {
            remoteBroadcastMethod(context, intent);
        }
    }

    private void remoteBroadcastMethod(Context context, Intent intent) {
        try {
            // Reading extras can unparcel the bundle, which is why this block catches
            // BadParcelableException.
            Bundle extras = intent.getExtras();
            if (extras != null && extras.get("start_type") != null
                    && Utils.isNetworkConnected(context)) {
                Bundle intentExtra = new Bundle();
                // getInt returns 0 if start_type holds a value that is not an int, because the
                // null check only tests that a value exists.
                intentExtra.putInt("start_type", extras.getInt("start_type"));
                // A verify code sends the request through the daily quota; without one the service
                // starts with no limit or date check.
                if (extras.get("verify_code") != null) {
                    intentExtra.putString("verify_code", extras.getString("verify_code"));
                    startRemoteServiceForSms(context, intentExtra);
                } else {
                    startRemoteService(context, intentExtra);
                }
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        }
    }

    private void startRemoteServiceForSms(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteServiceForSms");
        if (intentExtra == null) {
            Log.e(TAG, "intentExtra is null");
            return;
        }
        mTimePref = context.getSharedPreferences(TIMES_SHARE_NAME, Context.MODE_PRIVATE);
        if (mTimePref == null) {
            Log.e(TAG, "TimePref is null");
            return;
        }
        // Resets the count to 0 and stores today's date when the stored date is from an earlier
        // day or holds the default.
        if (!mTimePref.getString(DATA_DIAGNOSIS, DATA_FORMAT)
                .equals(getStringDateShort())) {
            SharedPreferences.Editor mEditor = mTimePref.edit();
            mEditor.putString(DATA_DIAGNOSIS, getStringDateShort());
            mEditor.putInt(TIME_DIAGNOSIS, 0);
            // commit writes synchronously, so the reads just below see the reset values.
            mEditor.commit();
        }
        String data = mTimePref.getString(DATA_DIAGNOSIS, DATA_FORMAT);
        int time = mTimePref.getInt(TIME_DIAGNOSIS, 0);
        // The date test is repeated because the reset can run just before midnight; the count must
        // also be below the limit, for example a stored count of 9 still passes with a limit of
        // 10.
        if (data.equals(getStringDateShort()) && time < queryRemoteServiceMaxUseTime()) {
            startRemoteService(context, intentExtra);
            // The terms status is set only after a successful quota check, and the onReceive guard
            // then blocks later broadcasts.
            PhoneInfoUtils.setTermsStatus(true);
        } else {
            Log.w(TAG, "Has exceeded the number of times");
        }
    }

    private int queryRemoteServiceMaxUseTime() {
        if (UatModeUtils.isUatMode()) {
            return MAX_USE_TIME_FOR_UAT;
        }
        return MAX_USE_TIME;
    }

    /**
     * Builds a new formatter on each call with the default locale and time zone, giving today's
     * date as yyyy-MM-dd.
     */
    private static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        return formatter.format(currentTime);
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startService reaches the
     * caller.
     */
    private void startSecurityService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (ActivityNotFoundException ex1) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    private void startRemoteService(Context context, Bundle intentExtra) {
        Log.i(TAG, "startRemoteService");
        // A null Bundle or a null context starts nothing and logs nothing beyond the entry
        // message.
        if (intentExtra != null) {
            Intent bindIntent = new Intent(context, RemoteStartService.class);
            bindIntent.putExtras(intentExtra);
            if (context != null) {
                startSecurityService(context, bindIntent);
            }
        }
    }
}
