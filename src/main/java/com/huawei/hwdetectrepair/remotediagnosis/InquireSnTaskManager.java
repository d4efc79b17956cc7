/*
 * Asks a backend, through a bound ConnectionService, whether a task exists for this device, and
 * reports the answer to one listener as 1 or 0. startQuire stores a timeout and binds the service,
 * or reuses the live connection. Once connected, queryAppUpgrade sends an app-upgrade query and
 * schedules a "no task" message after the timeout. The upgrade reply is reduced to "true" or
 * "false" and passed as the type tag of the task query. A "Succ" reply cancels the timeout, saves
 * its data object to SharedPreferences and reports 1; any other outcome reports 0. The network
 * callbacks and the handler talk only through messages 0, 1 and 2, so the listener is called on
 * the handler's thread.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.remotediagnosis.utils.AppPackageUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquireSnTaskManager {
    private static final String APP_NAME = "HwDetectRepair";
    private static final String EMPTY_STRING = "";
    public static final int EXIST_SN_TASK = 1;
    /**
     * Neither LOCAL_QUIRE_ITEM nor REMOTE_QUIRE_TIME is used inside this class; the timeout
     * actually applied is whatever startQuire receives.
     */
    public static final int LOCAL_QUIRE_ITEM = 60000;
    private static final int MSG_NOT_EXIST_SN_TASK = 1;
    private static final int MSG_REMOTE_ENABLE = 2;
    private static final int MSG_START_QUIRE_SN_TASK = 0;
    public static final int NOT_EXIST_SN_TASK = 0;
    public static final int REMOTE_QUIRE_TIME = 5000;
    public static final String SN_TASK_FILE_NAME = "sn_task_preferences";
    public static final String SN_TASK_KEY_NAME = "sn_task_preferences";
    private static final String STRING_FALSE = "false";
    private static final String STRING_NULL = "null";
    private static final String STRING_TRUE = "true";
    private static final String TAG = "InquireSnTaskManager";
    /**
     * One shared instance, created lazily under the class lock in getInstance.
     */
    private static InquireSnTaskManager sInquireSnTaskManager = null;
    private ServiceConnection mConnection;
    private Context mContext;
    private ConnectionService.ServerConnector mConnectionService;
    private InquireSnHandler mHandler;
    /**
     * Delay in milliseconds before message 1 reports no task, set by startQuire and applied in
     * queryAppUpgrade.
     */
    private int mQuireTime;
    private OnInquireSnTaskListener mSnTaskListener;

    class AppUpgradeServerCallback implements ConnectorCallback {
        AppUpgradeServerCallback() {
        }

        /**
         * An empty reply returns without posting, so no task query is sent and the pending timeout
         * alone later reports 0.
         */
        public void onServerResponse(String response) {
            if (response == null || response.isEmpty()) {
                Log.e(InquireSnTaskManager.TAG, "receive empty message from server...");
                return;
            }
            // Stays "true" when parsing throws, so a malformed reply still moves on to the task
            // query.
            String upgradeFlag = InquireSnTaskManager.STRING_TRUE;
            try {
                upgradeFlag = InquireSnTaskManager.this.hasResolveJson(response);
            } catch (JSONException e) {
                Log.e(InquireSnTaskManager.TAG, "json exception ");
            }
            // The flag goes through the handler to startQuireSnTask, where it becomes the type tag
            // of the task query.
            Message msg = InquireSnTaskManager.this.mHandler.obtainMessage(0);
            msg.obj = upgradeFlag;
            InquireSnTaskManager.this.mHandler.sendMessage(msg);
        }
    }

    private static class InquireSnHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the manager alive; once it is gone,
         * handleMessage drops the message.
         */
        WeakReference<InquireSnTaskManager> mTaskManager;

        InquireSnHandler(InquireSnTaskManager taskManager) {
            this.mTaskManager = new WeakReference<>(taskManager);
        }

        public void handleMessage(Message msg) {
            InquireSnTaskManager taskManager = this.mTaskManager.get();
            if (taskManager == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    taskManager.startQuireSnTask((String) msg.obj);
                    return;
                case 1:
                    taskManager.noExistSnTask();
                    return;
                case 2:
                    // Message 2 is acted on only when its payload is a String; any other payload
                    // is ignored.
                    if (msg.obj instanceof String) {
                        taskManager.parseJson((String) msg.obj);
                        return;
                    }
                    return;
                default:
                    Log.e(InquireSnTaskManager.TAG, "The message is out of range,do not support the message");
                    return;
            }
        }
    }

    public interface OnInquireSnTaskListener {
        void isHaveSnTask(int i);
    }

    class QuireTaskCallBack implements ConnectorCallback {
        QuireTaskCallBack() {
        }

        public void onServerResponse(String response) {
            if (response == null || response.isEmpty()) {
                Log.e(InquireSnTaskManager.TAG, "receive empty message from server...");
                return;
            }
            // Cancels the timeout message scheduled in queryAppUpgrade, so a reply that arrives in
            // time is not followed by a stray "no task" report.
            InquireSnTaskManager.this.mHandler.removeMessages(1);
            String errorCode;
            // Only "Succ" with an object under "data" leads to a stored task. A JSON error here
            // reports no task.
            try {
                JSONObject jsResponse = new JSONObject(response);
                errorCode = jsResponse.optString("status", InquireSnTaskManager.EMPTY_STRING);
                if ("Succ".equalsIgnoreCase(errorCode)) {
                    Log.i(InquireSnTaskManager.TAG, "remote Service enabled");
                    // getJSONObject throws if "data" is missing or not an object, which lands in
                    // the catch and reports no task.
                    Message msg = InquireSnTaskManager.this.mHandler.obtainMessage(2, jsResponse.getJSONObject("data").toString());
                    InquireSnTaskManager.this.mHandler.sendMessage(msg);
                } else if ("Fail".equalsIgnoreCase(errorCode)) {
                    JSONObject error = jsResponse.optJSONObject("error");
                    Log.e(InquireSnTaskManager.TAG, "errorMsg = " + (error == null ? InquireSnTaskManager.EMPTY_STRING : error.optString("errorMsg")));
                    InquireSnTaskManager.this.mHandler.sendEmptyMessage(1);
                } else {
                    Log.e(InquireSnTaskManager.TAG, "errorCode = " + jsResponse.optString("error_code", InquireSnTaskManager.EMPTY_STRING));
                    InquireSnTaskManager.this.mHandler.sendEmptyMessage(1);
                }
            } catch (JSONException e) {
                Log.e(InquireSnTaskManager.TAG, "json exception : ");
                InquireSnTaskManager.this.mHandler.sendEmptyMessage(1);
            }
        }
    }

    private InquireSnTaskManager(Context context) {
        this.mContext = context;
        // Handler() ties itself to the calling thread's Looper, so the first getInstance call must
        // come from a thread that has one.
        this.mHandler = new InquireSnHandler(this);
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static InquireSnTaskManager getInstance(Context context) {
        InquireSnTaskManager inquireSnTaskManager;
        synchronized (InquireSnTaskManager.class) {
            if (sInquireSnTaskManager == null) {
                sInquireSnTaskManager = new InquireSnTaskManager(context);
            }
            inquireSnTaskManager = sInquireSnTaskManager;
        }
        return inquireSnTaskManager;
    }

    private void startQuireSnTask(String typeTag) {
        if (this.mConnectionService != null) {
            // Silently does nothing if the connection was dropped before message 0 was handled;
            // the timeout then reports 0.
            this.mConnectionService.inquireSnTask(typeTag, new QuireTaskCallBack());
        }
    }

    private void noExistSnTask() {
        if (this.mSnTaskListener != null) {
            this.mSnTaskListener.isHaveSnTask(0);
        }
    }

    public void setOnInquireSnTaskListener(OnInquireSnTaskListener listener) {
        this.mSnTaskListener = listener;
    }

    public void startQuire(int time) {
        this.mQuireTime = time;
        // Setting the timeout before binding matters because queryAppUpgrade reads mQuireTime once
        // the connection is ready.
        bindRemoteService();
    }

    private void bindRemoteService() {
        // With no live connector, a new connection is bound and the query waits for
        // onServiceConnected; otherwise the existing connector is queried at once.
        if (this.mConnectionService == null) {
            initConnection();
            try {
                Intent intent = new Intent(this.mContext, ConnectionService.class);
                // Binding failures are only logged, so no query or timeout is scheduled and the
                // listener gets no callback.
                this.mContext.startService(intent);
                this.mContext.bindService(intent, this.mConnection, 1);
                return;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "service not found");
                return;
            } catch (IllegalArgumentException e2) {
                Log.e(TAG, "service unregistered");
                return;
            }
        }
        this.mConnectionService.setStartType(String.valueOf(2));
        queryAppUpgrade();
    }

    private void initConnection() {
        this.mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Even when the binder is not a ServerConnector, queryAppUpgrade still runs; it
                // then skips the query and only schedules the timeout, so the listener receives 0.
                if (service instanceof ConnectionService.ServerConnector) {
                    InquireSnTaskManager.this.mConnectionService = (ConnectionService.ServerConnector) service;
                    InquireSnTaskManager.this.mConnectionService.setStartType(String.valueOf(2));
                }
                InquireSnTaskManager.this.queryAppUpgrade();
            }

            public void onServiceDisconnected(ComponentName name) {
                InquireSnTaskManager.this.mConnectionService = null;
            }
        };
    }

    public void unBindRemoteService() {
        if (this.mConnection != null) {
            try {
                this.mContext.unbindService(this.mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
        // Both fields are cleared even if unbinding threw, so the next startQuire binds a fresh
        // connection.
        this.mConnectionService = null;
        this.mConnection = null;
    }

    private void parseJson(String response) {
        // Overwrites any earlier stored task with this response; apply writes to disk in the
        // background.
        SharedPreferences.Editor edCustomer = this.mContext.getSharedPreferences(SN_TASK_FILE_NAME, 0).edit();
        edCustomer.putString(SN_TASK_KEY_NAME, response);
        edCustomer.apply();
        if (this.mSnTaskListener != null) {
            this.mSnTaskListener.isHaveSnTask(1);
        }
    }

    private void queryAppUpgrade() {
        if (this.mConnectionService != null) {
            Bundle recodeData = new Bundle();
            recodeData.putString("appType", "HwDetectRepair");
            recodeData.putString("keyType", EMPTY_STRING);
            recodeData.putString("curApkVersion", AppPackageUtils.packageVersionName(this.mContext));
            recodeData.putString("curApkVersionMark", AppPackageUtils.packageVersionCode(this.mContext));
            this.mConnectionService.queryAppUpgrade(recodeData, new AppUpgradeServerCallback());
        }
        // Scheduled even when no query was sent; only a QuireTaskCallBack reply can cancel it.
        this.mHandler.sendEmptyMessageDelayed(1, (long) this.mQuireTime);
    }

    /**
     * Example: responseDesc "success" with responseData
     * {"appUpgrade":"[{\"appType\":\"HwDetectRepair\",\"targetApkVersionMark\":\"12\"}]"} gives
     * "false". The same item with the mark text "null" leaves the result "true". A missing mark
     * reads as "", so it also gives "false".
     */
    private String hasResolveJson(String response) throws JSONException {
        String hasTagTarget = STRING_TRUE;
        JSONObject object = new JSONObject(response);
        if ("success".equalsIgnoreCase(object.optString("responseDesc"))) {
            // appUpgrade is read as text and then reparsed as an array; non-array text makes
            // JSONArray throw, which the caller turns into "true".
            String appUpgrade = new JSONObject(object.optString("responseData")).optString("appUpgrade");
            JSONArray jsonArray = new JSONArray(appUpgrade);
            int sizeLength = jsonArray.length();
            // Every item is checked with no early exit; one matching item is enough to set
            // "false", and later items cannot set it back.
            for (int i = 0; i < sizeLength; i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if ("HwDetectRepair".equals(item.optString("appType"))
                        && !STRING_NULL.equals(item.optString("targetApkVersionMark"))) {
                    hasTagTarget = STRING_FALSE;
                }
            }
        }
        return hasTagTarget;
    }
}
