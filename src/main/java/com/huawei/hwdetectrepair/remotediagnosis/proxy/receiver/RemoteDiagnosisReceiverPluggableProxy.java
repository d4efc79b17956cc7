/*
 * Handles the same remote-diagnosis start broadcast, but it hands the work to the detection engine
 * instead of starting a local service. onReceive applies the same null and terms-status checks as
 * the app store version. It then passes initDetectEngnie a callback that posts the action check to
 * a Handler. The extras become a JSON string keyed by a task name, and the manager's startMainPage
 * receives that string. The engine is stopped when the task reports completion.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.diagnosis.api.TaskCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.receiver.DetectReceiverProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * remote diagnosis receiver proxy for detection version.
 */
public class RemoteDiagnosisReceiverPluggableProxy extends DetectReceiverProxy {
    private static final String TAG = "RemoteDiagnosisReceiverAppStoreProxy";
    private static final String TASK_NAME = "remotestartservice";

    /**
     * Chosen when the broadcast carries verify_code; TASK_NAME is used otherwise, so the engine
     * can tell the two requests apart.
     */
    private static final String TASK_NAME_SMS = "remotestartservice_sms";

    private static final String TYPE_INTEGER = "integer";

    private static final String TYPE_STRING = "string";

    private static final String ACTION_REMOTE_BROADCAST =
            "com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS_START";

    private static final String EMPTY_STR = "";

    public RemoteDiagnosisReceiverPluggableProxy(BroadcastReceiver intent) {
        super(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "intent or Action is null");
            return;
        }
        if (PhoneInfoUtils.isTermsStatusTrue()) {
            Log.w(TAG, "the privacy dialog is showing");
            return;
        }
        // The action is checked only later, inside run, so the engine is set up for any action
        // that reaches this point.
        initDetectEngnie(context, () -> run(context, intent)) ;
    }

    private void run(Context context, Intent intent) {
        // Binds to the looper of the thread running the callback, so the dispatch happens on a
        // later pass of that thread's message queue.
        Handler msgHandler = new Handler(Looper.myLooper());
        msgHandler.post(() -> {
            if (ACTION_REMOTE_BROADCAST.equals(intent.getAction())) {
                remoteBroadcastMethod(context, intent);
            }
        });
    }

    /**
     * Uses the same conditions as the app store version: start_type present and a network
     * connection. The extras are passed as plain values, not as a Bundle.
     */
    private void remoteBroadcastMethod(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.get("start_type") != null
                    && Utils.isNetworkConnected(context)) {
                Bundle intentExtra = new Bundle();
                intentExtra.putInt("start_type", extras.getInt("start_type"));
                if (extras.get("verify_code") != null) {
                    // This Bundle is filled but never passed on; only the raw values go to
                    // startRemoteServiceForSms.
                    intentExtra.putString("verify_code", extras.getString("verify_code"));
                    startRemoteServiceForSms(TASK_NAME_SMS, extras.getInt("start_type"),
                            extras.getString("verify_code"));
                } else {
                    startRemoteServiceForSms(TASK_NAME, extras.getInt("start_type"), null);
                }
            }
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illegal");
        }
    }

    /**
     * Builds an object with one key, the task name, whose value is the JSON array of parameters
     * turned into a string. With start_type 2 and no code, the array has one getParamJson entry of
     * type integer, and the result looks like {"remotestartservice":"[...]"}.
     */
    private String getExtra(String tastName, int startType, String verifyCode) {
        try {
            JSONArray param = new JSONArray();
            param.put(JsonUtils.getParamJson("start_type",
                    startType, TYPE_INTEGER));
            // verify_code becomes a second array entry only when it is non-null, typed as string.
            if (verifyCode != null) {
                param.put(JsonUtils.getParamJson("verify_code",
                        verifyCode, TYPE_STRING));
            }
            JSONObject main = new JSONObject();
            main.put(tastName, param.toString());
            return main.toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            // On a JSON failure the empty string is returned and still passed to startMainPage.
            return EMPTY_STR;
        }
    }

    /**
     * Used for both task names despite its name. mDiagnosisSdkManager and mDiagnosisDeviceInfo
     * come from DetectReceiverProxy and are expected to be ready once initDetectEngnie has run its
     * callback.
     */
    private void startRemoteServiceForSms(String tastName, int startType, String verifyCode) {
        mDiagnosisSdkManager.startMainPage(tastName, new TaskCallback.Stub() {
            @Override
            public void onProcess(String taskid, String prog)
                    throws RemoteException {
            }

            @Override
            public void onComplete(String taskid, String result)
                    throws RemoteException {
                // Only completion stops the engine; progress and cancel callbacks are ignored, so
                // a cancelled task leaves it running.
                stopEngine();
            }

            @Override
            public void onCancel(String taskid) throws RemoteException {
            }
        }, mDiagnosisDeviceInfo, getExtra(tastName, startType, verifyCode));
    }
}
