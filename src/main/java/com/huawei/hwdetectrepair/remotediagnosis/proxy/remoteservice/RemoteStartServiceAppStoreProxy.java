/*
 * Runs the service behind an app-store start of remote diagnosis. It reads the start extras,
 * checks privacy consent through a content provider, and binds ConnectionService when consent is
 * given. Control then passes through handleAction to a background HandlerThread. There the server
 * is asked whether a verify code is enabled, or what state a stored feedback-log task is in.
 * MyServerCallback answers decide whether to launch the remote-diagnosis activity, open the
 * feedback-log switch activity, show verify-code input, or do nothing. Progress is kept in
 * instance fields and in the "feedback" SharedPreferences (transactionId, closewithoutnet,
 * openSwitchResultId).
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.remoteservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.common.DbHelper;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.SingleAppDetectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.proxy.service.BaseServiceProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RepairUtils;
import com.huawei.hwdetectrepair.remotelog.LogTaskEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle calls arrive through BaseServiceProxy. Steps that finish call finish() so the wrapped
 * service stops.
 */
public class RemoteStartServiceAppStoreProxy extends BaseServiceProxy {
    private static final String TAG = "RemoteStartServiceAppStoreProxy";

    /**
     * Values for mStartMode. SMS_MODE is set when a verify_code extra arrives, IMEI_MODE by
     * startFromHiCare, and FEEDBACK_MODE just before a stored transaction is queried.
     */
    private static final int SMS_MODE = 1;

    private static final int IMEI_MODE = 2;

    private static final int FEEDBACK_MODE = 3;

    /**
     * Compared with the start_type extra. This value also turns on the launch counter and the
     * REMOTE_DIAGNOSIS launch in startPrivacyDialog.
     */
    private static final int PRIVACY_STATEMENT_PLUGIN_TYPE = 1;

    private static final String SMS_TYPE = "SmsType";

    private static final String URL_TYPE = "url_type";

    private static final String NO_SERVER = "no_server";

    private static final String TIME_FORMAT = "yyyy-MM-dd";

    /**
     * Message codes handled by ServiceHandler. MSG_IS_VERIFY and MSG_IS_IMEI both lead to
     * queryRemoteIfNeeded; only mStartMode, set beforehand, tells them apart.
     */
    private static final int MSG_IS_VERIFY = 3;

    private static final int OPEN_LOG_SWITCH_CASE_B = 5;

    private static final int SHOW_PRIVACY_DIALOG = 6;

    private static final int MSG_IS_IMEI = 7;

    /**
     * Task states read from the server JSON "status" field. DOING, FINISH and FEEDBACK_NOW open
     * the log switch, INIT falls back to openSwitchResultId, and any other value shows the verify
     * view.
     */
    private static final int OPEN_LOG_TASK_STATUS_INIT = 0;

    private static final int OPEN_LOG_TASK_STATUS_DOING = 1;

    private static final int OPEN_LOG_TASK_STATUS_FINISH = 2;

    private static final int OPEN_LOG_TASK_STATUS_FEEDBACK_NOW = 12;

    /**
     * Stays at -1 until parseCommandJson reads a status, so an unparsed command takes the error
     * branch of showPrivacyDialog.
     */
    private static final int OPEN_LOG_TASK_STATUS_DEFAULT = -1;

    /**
     * Compared with the openSwitchResultId preference; the preference defaults to -1 when it is
     * absent.
     */
    private static final int OPEN_SWITCH_RESULT_SUCC = 0;

    private static final int OPEN_SWITCH_RESULT_ID_INIT = -1;

    private static final String SERVICE = "service";

    private static final int DIALOG_TYPE = 1;

    private static final int ACTIVITY_TYPE = 2;

    private static final String USER_AGREE = "UserAgree";

    private static final String EMUI_THEME = "androidhwext:style/Theme.Emui";

    private static final String AGREE_STATE = "1";

    private static final String SERVICE_AGREE_COLUMN_NAME = "AgreePrivice";

    private static final String EMPTY_STRING = "";

    /**
     * Starts true, so the first initService binds. It turns false only after onServiceConnected
     * has run handleAction, which lets later starts skip binding and tells onDestroy whether to
     * unbind.
     */
    private boolean mIsConnectionClosed = true;

    private int mInitStatus = OPEN_LOG_TASK_STATUS_DEFAULT;

    private ConnectionService.ServerConnector mConnector;

    private String mTransactionId;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private JSONObject mDataJson;

    private String mLocalTransactionId;

    private Context mRemoteContext = null;

    private String mActionName;

    private String mServerData;

    private int mStartType;

    private String mCodeValue;

    private SharedPreferences mPrefFeedBack = null;

    private int mStartMode = 0;

    /**
     * handleAction runs even when the binder is not a ServerConnector. In that case mConnector
     * stays null, and the query paths log "connector is null" and clear the terms status.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
            }
            handleAction();
            mIsConnectionClosed = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnector = null;
            mIsConnectionClosed = true;
        }
    };

    /**
     * constructor
     */
    public RemoteStartServiceAppStoreProxy(Service realService) {
        super(realService);
    }

    @Override
    public Optional<IBinder> onBind(Intent intent) {
        return Optional.empty();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        mRemoteContext = this.getApplicationContext();
        initEmuiTheme();
        initializeThread();
    }

    private void initEmuiTheme() {
        // getIdentifier receives a fully qualified "package:type/name" string, so the type and
        // package arguments can be null.
        setTheme(getResources().getIdentifier(EMUI_THEME, null, null));
    }

    /**
     * A non-empty verify code posts MSG_IS_VERIFY. Otherwise IMEI mode is set first, so the shared
     * handler step takes the local-transaction branch.
     */
    private void queryRemoteIfNeed() {
        if (!NullUtil.isNull(mCodeValue)) {
            mHandler.sendEmptyMessage(MSG_IS_VERIFY);
        } else {
            startFromHiCare();
        }
    }

    /**
     * Guarded so a repeated onCreate never starts a second looper. mHandler is null until this
     * runs, which is why later code checks it.
     */
    private void initializeThread() {
        // 仅在服务初始化时产生线程
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * If already bound, acts at once on the new intent's data. Otherwise the action waits for
     * onServiceConnected; if binding throws, nothing further happens for this start.
     */
    private void initService() {
        if (!mIsConnectionClosed) {
            handleAction();
        } else {
            try {
                Intent serverIntent = new Intent(mRemoteContext, ConnectionService.class);
                bindService(serverIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "activity not found");
            } catch (IllegalArgumentException ie) {
                Log.e(TAG, "service unregistered");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isAgree = isAgree();
        // With consent but an empty server URL, the no-server screen opens and the rest of the
        // start is skipped: no binding, no extras are read.
        if (isAgree && EMPTY_STRING.equals(CountryUtils.getUrl())) {
            try {
                Intent noConnectionActIntent = new Intent(
                    mRealService, DiagnosisTestActivity.class);
                noConnectionActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                noConnectionActIntent.putExtra(URL_TYPE, NO_SERVER);
                startActivity(noConnectionActIntent);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "activity not found");
            }
            return -1;
        }
        // Loaded before getIntentInfo and handleAction, because the query, close and verify steps
        // all read these preferences.
        mPrefFeedBack = getSharedPreferences("feedback", Context.MODE_PRIVATE);
        getIntentInfo(intent);
        // Without consent nothing is bound, so mConnector stays null. The SMS path then goes to
        // startRemoteFromSms because isAgree is false again.
        if (isAgree) {
            initService();
        } else {
            handleAction();
        }
        return -1;
    }

    /**
     * verify_code is read only when start_type is present. For example, start_type=1 with
     * verify_code "abc" gives mStartType 1, SMS mode and a saved code. A verify_code without
     * start_type is ignored.
     */
    private void getIntentInfo(Intent intent) {
        if (intent == null) {
            PhoneInfoUtils.setTermsStatus(false);
            return;
        }
        try {
            mActionName = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.get("start_type") != null) {
                    mStartType = bundle.getInt("start_type");
                    if (bundle.get("verify_code") != null) {
                        mStartMode = SMS_MODE;
                        PhoneInfoUtils.setTermsStatus(true);
                        mCodeValue = bundle.getString("verify_code");
                        RepairUtils.getInstance().saveVerifyCode(mRemoteContext, mCodeValue);
                    }
                }
            }
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (BadParcelableException e) {
            Log.e(TAG, "The BadParcelable is illeagle");
        }
    }

    private void startFromHiCare() {
        mStartMode = IMEI_MODE;
        Message message = mHandler.obtainMessage(MSG_IS_IMEI);
        mHandler.sendMessage(message);
    }

    private void startSecurityActivity(Intent startIntent) {
        try {
            startActivity(startIntent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    private void uploadFeedBackOpenState() {
        if (mPrefFeedBack != null) {
            int result = mPrefFeedBack.getInt("openSwitchResultId", OPEN_SWITCH_RESULT_ID_INIT);
            if (result != OPEN_SWITCH_RESULT_SUCC || mHandler == null) {
                Log.i(TAG, "web status is init, local status isn't doing");
                isShowVerifyView();
            } else {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
            }
        } else {
            Log.i(TAG, "share Preferences error");
            isShowVerifyView();
        }
    }

    /**
     * Runs after a FEEDBACK_MODE success. A missing or different server transaction ID shows
     * verify input. DOING/FINISH/FEEDBACK_NOW opens the log switch, INIT defers to
     * uploadFeedBackOpenState, and anything else is logged as an error.
     */
    private void showPrivacyDialog() {
        // Logs the raw command only when it has no "imei" text.
        if (mServerData != null && !mServerData.contains("imei")) {
            Log.i(TAG, "The cmdString from remote Service is " + mServerData);
        }
        parseCommandJson(mServerData);
        if (NullUtil.isNull(mTransactionId) || !mTransactionId.equalsIgnoreCase(mLocalTransactionId)) {
            isShowVerifyView();
        } else if (mInitStatus == OPEN_LOG_TASK_STATUS_DOING || mInitStatus == OPEN_LOG_TASK_STATUS_FINISH
            || mInitStatus == OPEN_LOG_TASK_STATUS_FEEDBACK_NOW) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
            } else {
                isShowVerifyView();
            }
        } else if (mInitStatus == OPEN_LOG_TASK_STATUS_INIT) {
            uploadFeedBackOpenState();
        } else {
            Log.e(TAG, "web status is error, status:" + mInitStatus);
            isShowVerifyView();
        }
    }

    private void openLogSwitchWithPackageName() {
        Intent openSwithIntent = new Intent("com.huawei.hwdetectrepair.REMOTE_FEEDBACKLOG");
        openSwithIntent.setPackage(mRemoteContext.getPackageName());
        openSwithIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(openSwithIntent);
        finish();
    }

    /**
     * getString and getInt throw when a key is missing. If transactionid parses but status does
     * not, mTransactionId is updated while mInitStatus keeps its earlier value.
     */
    @SuppressLint("AvoidMethodInForLoops")
    private void parseCommandJson(String command) {
        if (command == null) {
            return;
        }
        try {
            mDataJson = new JSONObject(command);
            if (mDataJson == null) {
                return;
            }
            mTransactionId = mDataJson.getString("transactionid");
            mInitStatus = mDataJson.getInt("status");
        } catch (JSONException e1) {
            Log.e(TAG, "can not create json ");
        }
    }

    private void queryFeedbackTask(String feedbackTaskTransactionId) {
        Log.i(TAG, "queryFeedbackTask transactionId = " + feedbackTaskTransactionId);
        if (mConnector != null) {
            mConnector.getOpenSwitchTaskStatus(feedbackTaskTransactionId, new MyServerCallback());
        } else {
            PhoneInfoUtils.setTermsStatus(false);
            Log.i(TAG, "connector is null ");
        }
    }

    /**
     * Runs on the handler thread. A close left pending while offline is retried first; the launch
     * is counted; then either the verify code is checked with the server or the stored transaction
     * is queried.
     */
    private void queryRemoteIfNeeded() {
        Log.i(TAG, "mStartType = " + mStartType);
        if (mPrefFeedBack != null && mPrefFeedBack.getBoolean("closewithoutnet", false)) {
            closeWithoutNetwork();
            PhoneInfoUtils.setTermsStatus(false);
        }
        // Counts a launch for cloud-repair starts (start_type 1) and for SMS starts.
        if (mStartType == PRIVACY_STATEMENT_PLUGIN_TYPE || mStartMode == SMS_MODE) {
            // cloud repair remote diagnosis start or short message service start
            writeSharePreferCount();
        }
        // With consent the server validates the code and MyServerCallback continues the flow.
        // Without consent the code goes straight to the remote-diagnosis activity, flagged as not
        // agreed.
        if (mStartMode == SMS_MODE && mCodeValue != null) {
            // without privacy consent the SMS flow takes over
            if (isAgree()) {
                if (mConnector != null) {
                    mConnector.isRemoteEnable(mCodeValue, new MyServerCallback());
                } else {
                    PhoneInfoUtils.setTermsStatus(false);
                    Log.i(TAG, "connector is null ");
                }
            } else {
                startRemoteFromSms();
            }
        } else {
            queryTaskOrShowVerify();
        }
    }

    private void startRemoteFromSms() {
        Intent remote;
        remote = new Intent("com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS");
        remote.putExtra("data", mCodeValue);
        remote.putExtra(SMS_TYPE, mStartType);
        remote.putExtra(USER_AGREE, false);
        remote.setPackage(mRemoteContext.getPackageName());
        remote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(remote);
        finish();
    }

    /**
     * Returns true only when the AgreePrivice value of the last row read equals "1". For rows "0"
     * then "1" it returns true. An invalid URI, null cursor, no rows, another value or an
     * SQLException each give false.
     */
    private boolean isAgree() {
        String isAgree = null;
        DbHelper dbHelper = new DbHelper(getApplicationContext());
        Uri uri = ServicePackageUtil.getPrivacyStateUri();
        if (!ProviderUtil.isUriValid(getApplicationContext(), uri)) {
            return false;
        }
        try (Cursor cursor = dbHelper.query(uri, null, null, null, null)) {
            if (cursor != null) {
                int resultCount = cursor.getCount();
                if (resultCount > 0) {
                    while (cursor.moveToNext()) {
                        // 1 means privacy user agree the statement.
                        isAgree = cursor.getString(cursor.getColumnIndex(SERVICE_AGREE_COLUMN_NAME));
                    }
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "sql exception");
        }
        Log.i(TAG, "state from service provider: " + isAgree);
        return AGREE_STATE.equals(isAgree);
    }

    /**
     * Without a stored transaction ID the verify view is shown. A pending offline close with no
     * multi-switch open ends here without stopping the service. Otherwise the stored task's status
     * is requested.
     */
    private void queryTaskOrShowVerify() {
        boolean closeWithoutNet = false;
        if (mPrefFeedBack != null) {
            mLocalTransactionId = mPrefFeedBack.getString("transactionId", null);
            closeWithoutNet = mPrefFeedBack.getBoolean("closewithoutnet", false);
        }
        if (TextUtils.isEmpty(mLocalTransactionId)) {
            isShowVerifyView();
        } else if (closeWithoutNet && !LogTaskEntry.isMultiSwitchOpened(mRemoteContext)) {
            // nothing to do
        } else {
            mStartMode = FEEDBACK_MODE;
            queryFeedbackTask(mLocalTransactionId);
        }
    }

    /**
     * Needs network, a connector and preferences. The pending flag and stored ID are cleared only
     * when the close response is non-empty and contains no "NetError", so a failed close is
     * retried on a later start.
     */
    private void closeWithoutNetwork() {
        Log.i(TAG, "closeWithoutNetwork");
        if (!Utils.isNetworkConnected(mRealService) || mConnector == null || mPrefFeedBack == null) {
            Log.i(TAG, "connector is null or no network");
            PhoneInfoUtils.setTermsStatus(false);
            return;
        }
        String id = mPrefFeedBack.getString("transactionId", null);
        if (NullUtil.isNull(id)) {
            return;
        }
        mConnector.closeSwitchTask(id, response -> {
            if (!NullUtil.isNull(response) && !response.contains("NetError")) {
                Log.i(TAG, "set close without net to false, id to null");
                mPrefFeedBack.edit().putBoolean("closewithoutnet", false).apply();
                mPrefFeedBack.edit().putString("transactionId", null).apply();
            }
        });
    }

    /**
     * Acts only when mStartType equals 2. For any other start type nothing is launched and the
     * service is not stopped here.
     */
    private void isShowVerifyView() {
        if (mStartType == IMEI_MODE) {
            startInputVerify();
            finish();
        }
    }

    /**
     * Today's date as yyyy-MM-dd, formatted with a new formatter on each call.
     */
    private static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Increments the "remotetiems" count (for example 3 becomes 4) and records today's date as
     * "remotedata" in one apply.
     */
    private void writeSharePreferCount() {
        SharedPreferences sharedPreferences = getSharedPreferences("diagonsistimes", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int times = sharedPreferences.getInt("remotetiems", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("remotedata", getStringDateShort());
            times++;
            editor.putInt("remotetiems", times);
            editor.apply();
        }
    }

    private void startInputVerify() {
        Intent inputVerify = new Intent("com.huawei.hwdetectrepair.INPUT_VERFIY");
        inputVerify.setPackage(mRemoteContext.getPackageName());
        inputVerify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(inputVerify);
    }

    /**
     * SMS or start_type 1 passes the server data to the remote-diagnosis activity and stops.
     * FEEDBACK_MODE posts SHOW_PRIVACY_DIALOG so showPrivacyDialog checks the task status on the
     * handler thread. IMEI mode falls back to the verify view.
     */
    private void startPrivacyDialog() {
        if (mStartMode == SMS_MODE || mStartType == PRIVACY_STATEMENT_PLUGIN_TYPE) {
            Intent remote = new Intent("com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS");
            remote.putExtra("data", mServerData);
            remote.setPackage(mRemoteContext.getPackageName());
            remote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSecurityActivity(remote);
            finish();
        } else if (mStartMode == FEEDBACK_MODE) {
            // Marks the terms status before the task status is checked; onDestroy clears it again.
            PhoneInfoUtils.setTermsStatus(true);
            Message message = mHandler.obtainMessage(SHOW_PRIVACY_DIALOG);
            mHandler.sendMessage(message);
        } else {
            Log.i(TAG, "mStartMode = " + mStartMode);
            isShowVerifyView();
        }
    }

    private void finish() {
        stopSelf();
    }

    /**
     * Releases the handler thread first, so no queued message runs after teardown. Unbinds only
     * when onServiceConnected has marked the connection open.
     */
    @Override
    public void onDestroy() {
        PhoneInfoUtils.setTermsStatus(false);
        if (mHandlerThread != null) {
            ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
        }
        if (!mIsConnectionClosed) {
            mIsConnectionClosed = true;
            try {
                unbindService(mServiceConn);
            } catch (IllegalArgumentException exception) {
                Log.i(TAG, "RemoteStartService Unregistered");
            }
        }
    }

    /**
     * The close-log action skips all server queries; every other action, including a null one,
     * takes the query path.
     */
    private void handleAction() {
        if ("com.huawei.hwdetectrepair.CLOSE_REMOTE_DIAGNOSIS_LOG".equals(mActionName)) {
            closeFeedbackLog();
        } else {
            queryRemoteIfNeed();
        }
    }

    /**
     * Online with a connector, closes the remote task and clears the stored ID. Otherwise it sets
     * closewithoutnet so a later start retries through closeWithoutNetwork. In every case it
     * notifies LogTaskEntry and sends a local CLOSE_REMOTE_DIAGNOSIS_LOG broadcast.
     */
    private void closeFeedbackLog() {
        if (mPrefFeedBack == null) {
            // This path can run from onServiceConnected, so it loads the preferences itself if
            // onStartCommand has not.
            mPrefFeedBack = getSharedPreferences("feedback", Context.MODE_PRIVATE);
        }
        if (Utils.isNetworkConnected(mRealService) && mConnector != null) {
            String id = mPrefFeedBack.getString("transactionId", null);
            mConnector.closeSwitchTask(id, null);
            mPrefFeedBack.edit().putString("transactionId", null).apply();
        } else {
            mPrefFeedBack.edit().putBoolean("closewithoutnet", true).apply();
        }
        LogTaskEntry.onMultiTaskClosed(mRemoteContext);
        Intent closeIntent = new Intent("CLOSE_REMOTE_DIAGNOSIS_LOG");
        LocalBroadcastManager.getInstance(mRealService).sendBroadcast(closeIntent);
    }

    /**
     * Runs queries and activity launches on mHandlerThread's looper, off the thread that delivered
     * the start command.
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_IS_VERIFY:
                case MSG_IS_IMEI:
                    queryRemoteIfNeeded();
                    break;
                case OPEN_LOG_SWITCH_CASE_B:
                    openLogSwitchWithPackageName();
                    break;
                case SHOW_PRIVACY_DIALOG:
                    showPrivacyDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared by the verify-code check and the task-status query. A status equal to "Succ",
     * ignoring case (for example "succ"), stores the data object and continues in
     * startPrivacyDialog. A null response, another status or bad JSON clears the terms status and
     * shows the verify view.
     */
    private class MyServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            try {
                if (NullUtil.isNull(response)) {
                    Log.e(TAG, "response is null");
                    PhoneInfoUtils.setTermsStatus(false);
                    isShowVerifyView();
                    return;
                }
                JSONObject jsonRsp = new JSONObject(response);
                if ("Succ".equalsIgnoreCase(jsonRsp.getString("status"))) {
                    Log.i(TAG, "remote Service enabled");
                    JSONObject jsonData = jsonRsp.getJSONObject("data");
                    // Stored as a string because showPrivacyDialog and the REMOTE_DIAGNOSIS launch
                    // both read mServerData later.
                    mServerData = jsonData.toString();
                    startPrivacyDialog();
                    SingleAppDetectionUtils.saveSingleAppInfo(BaseApplication.getAppContext(), jsonData);
                } else {
                    Log.i(TAG, "remote Service fail response :" + response);
                    PhoneInfoUtils.setTermsStatus(false);
                    isShowVerifyView();
                }
            } catch (JSONException e) {
                Log.e(TAG, "server json exception");
                PhoneInfoUtils.setTermsStatus(false);
                isShowVerifyView();
            }
        }
    }
}
