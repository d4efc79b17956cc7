/*
 * Decides, for each start command, how a remote diagnosis session begins. It checks privacy
 * agreement, reads the start_type and verify_code extras, and binds to ConnectionService when the
 * user has agreed. It then hands work to a background HandlerThread through ServiceHandler
 * messages. With a verify code it asks the server whether remote diagnosis is enabled. Otherwise
 * it looks up a stored feedback-log transaction id and queries that task's status.
 * MyServerCallback parses each server reply and chooses the next step: start the diagnosis screen,
 * open the feedback log switch, or show the verify-code input. Fields such as mStartMode,
 * mStartType, mConnector and mPrefFeedBack hold per-start state shared by the main thread, the
 * handler thread and server callbacks.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.service;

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
import com.huawei.hwdetectrepair.commonlibrary.utils.PrivacySpUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.proxy.service.BaseServiceProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RepairUtils;
import com.huawei.hwdetectrepair.remotelog.LogTaskEntry;
import com.huawei.hwdetectrepair.remotelog.manager.LogCollectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteStartServiceAppStoreProxy extends BaseServiceProxy {
    private static final String TAG = "RemoteStartServiceAppStoreProxy";

    /**
     * Returned from every exit of onStartCommand.
     */
    private static final int START_COMMAND_DEFUALT = -1;

    /**
     * Values for mStartMode, which starts at 0 (no mode). SMS is set when a verify_code extra
     * arrives, IMEI by startFromHiCare, and FEEDBACK when a stored transaction id is queried.
     */
    private static final int SMS_MODE = 1;

    private static final int IMEI_MODE = 2;

    private static final int FEEDBACK_MODE = 3;

    private static final String TIME_FORMAT = "yyyy-MM-dd";

    /**
     * ServiceHandler treats this code and MSG_IS_IMEI the same way: both run queryRemoteIfNeeded
     * on the worker thread.
     */
    private static final int MSG_IS_VERIFY = 3;

    private static final int MSG_IS_IMEI = 7;

    /**
     * Value of the AgreePrivice provider column that isAgree accepts as agreement.
     */
    private static final String AGREE_STATE = "1";

    private static final String URL_TYPE = "url_type";

    private static final String NO_SERVER = "no_server";

    private static final String USER_AGREE = "UserAgree";

    private static final String SERVICE_AGREE_COLUMN_NAME = "AgreePrivice";

    private static final String SMS_TYPE = "SmsType";

    // 表示存在日志任务时的状态
    private static final int OPEN_LOG_TASK_STATUS_DOING = 1;

    // 表示关闭日志任务时的任务执行完毕的状态
    private static final int OPEN_LOG_TASK_STATUS_FINISH = 2;

    // 表示没有日志任务时的状态值
    private static final int OPEN_LOG_TASK_STATUS_INIT = 0;

    /**
     * Initial mInitStatus before any server reply is parsed. It matches none of the status
     * branches in showPrivacyDialog, so that method logs it as an error.
     */
    private static final int OPEN_LOG_TASK_STATUS_DEFAULT = -1;

    /**
     * Default read for the stored openSwitchResultId; only OPEN_SWITCH_RESULT_SUCC (0) leads to
     * opening the log switch in uploadFeedBackOpenState.
     */
    private static final int OPEN_SWITCH_RESULT_ID_INIT = -1;

    private static final int OPEN_SWITCH_RESULT_SUCC = 0;

    /**
     * Server status treated like DOING and FINISH: the log switch screen is opened.
     */
    private static final int OPEN_LOG_TASK_STATUS_FEEDBACK_NOW = 12;

    /**
     * Upper bound in milliseconds that closeWithoutNetwork blocks waiting for the close reply.
     */
    private static final int WAIT_TIME = 3000;

    private static final int ACTIVITY_TYPE = 2;

    private static final int DIALOG_TYPE = 1;

    /**
     * Handler message codes; OPEN_LOG_SWITCH_CASE_B opens the feedback log screen and
     * SHOW_PRIVACY_DIALOG runs showPrivacyDialog.
     */
    private static final int OPEN_LOG_SWITCH_CASE_B = 5;

    private static final int SHOW_PRIVACY_DIALOG = 6;

    private static final String EMUI_THEME = "androidhwext:style/Theme.Emui";

    /**
     * Device status sent to the server when a log task already exists and a new session is
     * refused.
     */
    private static final String STATUS_EXIST_TASK = "1";

    private static final String EMPTY_STRING = "";
    private static final String SERVICE = "service";
    /**
     * Application context set in onCreate; its package name restricts each launched intent to this
     * app.
     */
    private Context mRemoteContext = null;

    private ConnectionService.ServerConnector mConnector;

    private String mCodeValue;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    private JSONObject mDataJson;

    /**
     * Stays true until onServiceConnected; initService uses it to skip rebinding and onDestroy to
     * decide whether to unbind.
     */
    private boolean mIsConnectionClosed = true;

    /**
     * Decoded transaction id from the "feedback" preferences, compared with the id the server
     * returns.
     */
    private String mLocalTransactionId;

    /**
     * Task status from the last parsed server data; chooses the branch in showPrivacyDialog.
     */
    private int mInitStatus = OPEN_LOG_TASK_STATUS_DEFAULT;

    private String mTransactionId;

    private String mServerData;

    private String mActionName;

    /**
     * From the start_type extra, 0 when absent. Value 1 counts a visit and sets connector start
     * type "3"; value 2 is the only one for which isShowVerifyView opens the input screen.
     */
    private int mStartType;

    private int mStartMode = 0;

    /**
     * The "feedback" preferences, loaded in onStartCommand after the no-server check and lazily in
     * closeFeedbackLog.
     */
    private SharedPreferences mPrefFeedBack = null;

    public RemoteStartServiceAppStoreProxy(Service realService) {
        super(realService);
    }

    /**
     * Both branches end in queryRemoteIfNeeded on the worker thread. Only the else branch sets
     * IMEI mode first, and that mode later steers startPrivacyDialog.
     */
    private void queryRemoteIfNeed() {
        if (!NullUtil.isNull(mCodeValue)) {
            mHandler.sendEmptyMessage(MSG_IS_VERIFY);
        } else {
            startFromHiCare();
        }
    }

    /**
     * Binding is refused; the service is only started.
     */
    @Override
    public Optional<IBinder> onBind(Intent intent) {
        return Optional.empty();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // The context is stored before the worker thread exists, since handler work reads it.
        mRemoteContext = getApplicationContext();
        initEmuiTheme();
        initializeThread();
    }

    private void initEmuiTheme() {
        // The theme resource is looked up by its qualified name at run time instead of through a
        // generated constant.
        setTheme(getResources().getIdentifier(EMUI_THEME, null, null));
    }

    private void initializeThread() {
        // Creates the worker only once. ServiceHandler runs on its looper, so the blocking wait in
        // closeWithoutNetwork stays off the main thread.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new ServiceHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * When already bound, the existing connector is reused at once. Otherwise handleAction is
     * deferred until onServiceConnected. If bindService throws, handleAction does not run for this
     * start.
     */
    private void initService() {
        if (!mIsConnectionClosed) {
            handleAction();
        } else {
            try {
                bindService(new Intent(mRemoteContext, ConnectionService.class), mServiceConn,
                    Context.BIND_AUTO_CREATE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }

        }
    }

    private ServiceConnection mServiceConn =
        new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only a ServerConnector binder is kept, yet handleAction runs either way; later
                // steps test mConnector for null.
                if (service instanceof ConnectionService.ServerConnector) {
                    mConnector = (ConnectionService.ServerConnector) service;
                    // Start type 1 maps to "3"; any other value maps to "1".
                    mConnector.setStartType(
                        (mStartType == 1) ? "3" : "1");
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without agreement, handleAction runs directly without binding, so mConnector is set only
        // if an earlier start bound the service.
        boolean agreePrivacy = isAgree();
        // 已同意协议但没有可用的服务器地址时，提示无服务
        if (agreePrivacy && "".equals(CountryUtils.getUrl())) {
            try {
                Intent serverIntent = new Intent(mRealService, DiagnosisTestActivity.class);
                serverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                serverIntent.putExtra(URL_TYPE, NO_SERVER);
                startActivity(serverIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
            return START_COMMAND_DEFUALT;
        }
        // Loaded before getIntentInfo and handleAction because the later steps read and write
        // these preferences.
        mPrefFeedBack = getSharedPreferences("feedback", 0);
        getIntentInfo(intent);
        if (agreePrivacy) {
            initService();
        } else {
            handleAction();
        }
        return START_COMMAND_DEFUALT;
    }

    private void getIntentInfo(Intent intent) {
        // A null intent clears terms status; fields set by an earlier start command keep their
        // values.
        if (intent == null) {
            PhoneInfoUtils.setTermsStatus(false);
            return;
        } else {
            try {
                mActionName = intent.getAction();
                Bundle bundle = intent.getExtras();
                // Presence is tested with get because getInt yields 0 for a missing key. A missing
                // start_type returns before verify_code is read, so the mode stays unchanged.
                if (bundle == null || bundle.get("start_type") == null) {
                    return;
                } else {
                    mStartType = bundle.getInt("start_type");
                }
                if (bundle.get("verify_code") == null) {
                    return;
                } else {
                    // A verify code selects SMS mode and is stored through RepairUtils before any
                    // server call.
                    mStartMode = SMS_MODE;
                    PhoneInfoUtils.setTermsStatus(true);
                    mCodeValue = bundle.getString("verify_code");
                    RepairUtils.getInstance().saveVerifyCode(mRemoteContext, mCodeValue);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            } catch (BadParcelableException e) {
                Log.e(TAG, "The BadParcelable is illeagle");
            }
        }
    }

    private void startFromHiCare() {
        mStartMode = IMEI_MODE;
        Message msg = mHandler.obtainMessage(MSG_IS_IMEI);
        mHandler.sendMessage(msg);
    }

    /**
     * Launch failures are logged and the caller continues, which usually means it still stops the
     * service.
     */
    private void startSecurityActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    // 开启网络模式的反馈日志时的查询，根据分享文件中的查询
    private void uploadFeedBackOpenState() {
        // Runs when the server reports the task as not started. A stored openSwitchResultId of 0
        // opens the log switch screen; anything else falls back to the verify view.
        if (mPrefFeedBack != null) {
            int openSwitchResultId = mPrefFeedBack.getInt("openSwitchResultId",
                OPEN_SWITCH_RESULT_ID_INIT);
            if (openSwitchResultId == OPEN_SWITCH_RESULT_SUCC && mHandler != null) {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                return;
            }
            Log.i(TAG, "web status is init, local status isn't doing");
            isShowVerifyView();
        } else {
            Log.i(TAG, "share Preferences error");
            isShowVerifyView();
        }
    }

    private void showPrivacyDialog() {
        // The raw server data is logged only when it lacks the substring "imei".
        if (mServerData != null && !mServerData.contains("imei")) {
            Log.i(TAG, "The cmdString from remote Service is " + mServerData);
        }
        // Proceeds only when the server transaction id equals the local one, ignoring case.
        // Example: local "abc", server "ABC" with status 2 posts OPEN_LOG_SWITCH_CASE_B, which
        // runs openLogSwitchWithPackageName.
        if (!NullUtil.isNull(mTransactionId) && mTransactionId.equalsIgnoreCase(
            mLocalTransactionId)) {
            // 此成功标记对应上传周期任务的查询状态字段的含义已开启
            if (mInitStatus == OPEN_LOG_TASK_STATUS_DOING ||
                mInitStatus == OPEN_LOG_TASK_STATUS_FINISH ||
                mInitStatus == OPEN_LOG_TASK_STATUS_FEEDBACK_NOW) {
                // With no handler the code falls through to isShowVerifyView.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                    return;
                }
            } else if (mInitStatus == OPEN_LOG_TASK_STATUS_INIT) {
                uploadFeedBackOpenState();
                return;
            } else {
                Log.e(TAG, "web status is error, status:" + mInitStatus);
            }
            isShowVerifyView();
        } else {
            isShowVerifyView();
        }
    }

    /**
     * NEW_TASK is needed to start an activity from a service context; the service stops right
     * after the launch.
     */
    private void openLogSwitchWithPackageName() {
        Intent feedBackLogIntent =
            new Intent("com.huawei.hwdetectrepair.REMOTE_FEEDBACKLOG");
        feedBackLogIntent.setPackage(mRemoteContext.getPackageName());
        feedBackLogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(feedBackLogIntent);
        finish();
    }

    /**
     * On a JSON error, fields set before the failure stay. If transactionid parses but status is
     * missing, mTransactionId is updated while mInitStatus keeps its old value.
     */
    private void parseCommandJson(String jsonString) {
        if (jsonString == null) {
            return;
        }
        try {
            mDataJson = new JSONObject(jsonString);
            mTransactionId = mDataJson.getString("transactionid");
            mInitStatus = mDataJson.getInt("status");
        } catch (JSONException e) {
            Log.e(TAG, "can not create json ");
        }
    }

    /**
     * The reply reaches MyServerCallback, which leads to startPrivacyDialog and then
     * SHOW_PRIVACY_DIALOG.
     */
    private void queryFeedbackTask(String transactionId) {
        if (mConnector != null) {
            mConnector.getOpenSwitchTaskStatus(transactionId, new MyServerCallback());
        } else {
            PhoneInfoUtils.setTermsStatus(false);
            Log.i(TAG, "connector is null ");
        }
    }

    /**
     * Steps run in this order: retry a pending close (may block up to WAIT_TIME), count the visit,
     * then branch on mode.
     */
    private void queryRemoteIfNeeded() {
        Log.i(TAG, "mStartType = " + mStartType);
        if (mPrefFeedBack != null && mPrefFeedBack.getBoolean("closewithoutnet",
            false)) {
            closeWithoutNetwork();
            PhoneInfoUtils.setTermsStatus(false);
        }
        if (mStartType == 1 || mStartMode == SMS_MODE) {
            writeSharePreferCount();
        }
        // With agreement, the server checks the code. Without it, the diagnosis screen starts
        // directly with UserAgree false, unless a log task already exists.
        if (mStartMode == SMS_MODE && mCodeValue != null) {
            if (isAgree()) {
                if (mConnector != null) {
                    mConnector.isRemoteEnable(mCodeValue, new MyServerCallback());
                } else {
                    PhoneInfoUtils.setTermsStatus(false);
                    Log.i(TAG, "connector is null ");
                }
            } else {
                if (!isExistLogTask()) {
                    startRemoteFromSms();
                } else {
                    Log.i(TAG, "exist log task");
                    PhoneInfoUtils.setTermsStatus(false);
                    finish();
                }
            }
        } else {
            queryTaskOrShowVerify();
        }
    }

    private void startRemoteFromSms() {
        Intent smsIntent = new Intent("com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS");
        smsIntent.putExtra("data", mCodeValue);
        smsIntent.putExtra(SMS_TYPE, mStartType);
        smsIntent.putExtra(USER_AGREE, false);
        smsIntent.setPackage(mRemoteContext.getPackageName());
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(smsIntent);
        finish();
    }

    /**
     * Both the provider column must equal "1" and the local privacy preference must hold. An
     * invalid URI returns false without querying. With several rows, the last row's value is used.
     */
    private boolean isAgree() {
        Cursor cursor = null;
        String state = null;
        final DbHelper dbHelper = new DbHelper(getApplicationContext());
        Uri agreeUri = ServicePackageUtil.getPrivacyStateUri();
        if (!ProviderUtil.isUriValid(getApplicationContext(), agreeUri)) {
            return false;
        }
        try {
            cursor = dbHelper.query(agreeUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    state = cursor.getString(cursor.getColumnIndex(SERVICE_AGREE_COLUMN_NAME));
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "sql exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i(TAG, "state from service provider: " + state);
        return (AGREE_STATE.equals(state)
            && PrivacySpUtils.isPrivacyAgree(mRemoteContext));
    }

    /**
     * The stored id is decoded first. An empty id, or a pending close without the multi switch
     * opened, shows the verify view; otherwise FEEDBACK mode queries the task status.
     */
    private void queryTaskOrShowVerify() {
        boolean isCloseWithoutNet = false;

        if (mPrefFeedBack != null) {
            mLocalTransactionId = Utils.getPlainTransactionId(
                mPrefFeedBack.getString("transactionId", null));
            isCloseWithoutNet = mPrefFeedBack.getBoolean("closewithoutnet", false);
        }

        if (TextUtils.isEmpty(mLocalTransactionId)) {
            isShowVerifyView();
        } else if (isCloseWithoutNet && !LogTaskEntry.isMultiSwitchOpened(mRemoteContext)) {
            isShowVerifyView();
        } else {
            mStartMode = FEEDBACK_MODE;
            queryFeedbackTask(mLocalTransactionId);
        }
    }

    // 关闭无网络时未能关闭的日志任务，最多等待3秒
    private void closeWithoutNetwork() {
        Log.i(TAG, "closeWithoutNetwork");
        // Needs network, a connector and preferences; otherwise nothing is closed and the pending
        // flag stays for a later start.
        if (!Utils.isNetworkConnected(mRealService) || mConnector == null ||
            mPrefFeedBack == null) {
            Log.i(TAG, "connector is null or no network");
            PhoneInfoUtils.setTermsStatus(false);
            return;
        }
        String transactionIdFromSp = mPrefFeedBack.getString("transactionId", null);
        if (NullUtil.isNull(transactionIdFromSp)) {
            return;
        }
        String transactionid = Utils.getPlainTransactionId(transactionIdFromSp);
        final CountDownLatch latch = new CountDownLatch(1);
        // The flag and stored id are cleared only for a non-empty reply without "NetError". If the
        // wait times out, the method returns with preferences unchanged, though a late reply can
        // still update them.
        mConnector.closeSwitchTask(transactionid, response -> {
            if (!NullUtil.isNull(response)) {
                if (!response.contains("NetError")) {
                    Log.i(TAG, "set close without net to false, id to null");
                    mPrefFeedBack.edit().putBoolean("closewithoutnet",
                        false).apply();
                    mPrefFeedBack.edit().putString("transactionId", null).apply();
                }
            }
            latch.countDown();
        });
        try {
            latch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "thread interruptedException");
        }
    }

    /**
     * Only start type 2 opens the input screen and stops the service; for other types this does
     * nothing.
     */
    private void isShowVerifyView() {
        if (mStartType == 2) {
            startInputVerify();
            finish();
        }
    }

    // 获取系统当前日期并格式化成yyyy-MM-dd格式
    private static String getStringDateShort() {
        Date currentTime = new Date();
        // A new formatter per call gives the date as yyyy-MM-dd in the default locale and time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        return formatter.format(currentTime);
    }

    /**
     * Increments the visit counter and stamps today's date; a stored count of 4 becomes 5.
     */
    private void writeSharePreferCount() {
        SharedPreferences preferences =
            getSharedPreferences("diagonsistimes", 0);
        if (preferences != null) {
            int count = preferences.getInt("remotetiems", 0);
            SharedPreferences.Editor editor = preferences.edit();
            String date = getStringDateShort();
            editor.putString("remotedata", date);
            editor.putInt("remotetiems", count + 1);
            editor.apply();
        }
    }

    private void startInputVerify() {
        Intent inputIntent = new Intent("com.huawei.hwdetectrepair.INPUT_VERFIY");
        inputIntent.setPackage(mRemoteContext.getPackageName());
        inputIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSecurityActivity(inputIntent);
    }

    private void startPrivacyDialog() {
        // SMS mode or start type 1 launches the diagnosis screen with the server data, unless a
        // log task exists. FEEDBACK mode posts SHOW_PRIVACY_DIALOG. IMEI or no mode falls back to
        // the verify view.
        if (mStartMode == SMS_MODE || mStartType == 1) {
            if (isExistLogTask()) {
                Log.i(TAG, "exist log task");
                mConnector.setEwpDeviceStatus(mTransactionId, STATUS_EXIST_TASK, null);
                PhoneInfoUtils.setTermsStatus(false);
                finish();
                return;
            }
            Intent intent = new Intent("com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS");
            intent.putExtra("data", mServerData);
            intent.setPackage(mRemoteContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSecurityActivity(intent);
            finish();
        } else if (mStartMode == FEEDBACK_MODE) {
            PhoneInfoUtils.setTermsStatus(true);
            Message msg = mHandler.obtainMessage(SHOW_PRIVACY_DIALOG);
            mHandler.sendMessage(msg);
        } else {
            Log.i(TAG, "mStartMode = " + mStartMode);
            isShowVerifyView();
        }
    }

    /**
     * True only when all three hold: a non-empty decoded id, no pending close (the flag counts
     * only while the multi switch is closed), and a positive log attribute 1. For example, an id
     * present, the close flag set and the multi switch opened still counts if the time is
     * positive.
     */
    private boolean isExistLogTask() {
        boolean isExistTask = false;
        if (mPrefFeedBack != null) {
            String transactionIdFromSp =
                mPrefFeedBack.getString("transactionId", null);
            String transactionid = Utils.getPlainTransactionId(transactionIdFromSp);
            boolean isCloseWithoutNet = mPrefFeedBack.getBoolean("closewithoutnet",
                false) && !LogTaskEntry.isMultiSwitchOpened(mRemoteContext);
            LogCollectManager manager = new LogCollectManager();
            long time = manager.getLogAttributes(1);
            if (!TextUtils.isEmpty(transactionid) && !isCloseWithoutNet && time > 0) {
                isExistTask = true;
            }
        }
        return isExistTask;
    }

    /**
     * stopSelf leads to onDestroy, which releases the worker thread and unbinds.
     */
    private void finish() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The flag is set before unbinding so a failed unbind is not retried.
        PhoneInfoUtils.setTermsStatus(false);
        if (mHandlerThread != null) {
            ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mHandler);
        }
        if (!mIsConnectionClosed) {
            mIsConnectionClosed = true;
            try {
                unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // service 解绑异常
                Log.i(TAG, "RemoteStartService Unregistered");
            }
        }
    }

    private void handleAction() {
        // The close action runs closeFeedbackLog; every other action, including null, goes to the
        // remote query.
        if ("com.huawei.hwdetectrepair.CLOSE_REMOTE_DIAGNOSIS_LOG".equals(mActionName)) {
            closeFeedbackLog();
        } else {
            queryRemoteIfNeed();
        }
    }

    private void closeFeedbackLog() {

        if (mPrefFeedBack == null) {
            mPrefFeedBack = getSharedPreferences("feedback", 0);
        }
        // Without network or connector only the pending flag is set and the stored id is kept, so
        // closeWithoutNetwork can close the task on a later start. Otherwise the close is sent
        // without waiting and the id is cleared.
        if (!Utils.isNetworkConnected(mRealService) || mConnector == null) {
            // 无网络时设置标志位，下次启动时再关闭日志任务
            mPrefFeedBack.edit().putBoolean("closewithoutnet", true).apply();
        } else {
            String transactionIdFromSp =
                mPrefFeedBack.getString("transactionId", null);
            String transactionid = Utils.getPlainTransactionId(transactionIdFromSp);
            mConnector.closeSwitchTask(transactionid, null);
            mPrefFeedBack.edit().putString("transactionId", null).apply();
        }
        // The multi task is marked closed and listeners are notified on both paths.
        LogTaskEntry.onMultiTaskClosed(mRemoteContext);
        Intent intent = new Intent("CLOSE_REMOTE_DIAGNOSIS_LOG");
        LocalBroadcastManager.getInstance(mRealService).sendBroadcast(intent);
    }

    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the HandlerThread looper; unknown codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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
     * Shared by the remote-enable check and the task-status query. It expects
     * {"status":"Succ","data":{...}}. Example: data {"transactionid":"t1","status":0} gives
     * mTransactionId "t1" and mInitStatus 0.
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

                JSONObject jsonObject = new JSONObject(response);
                // A missing status or data key throws JSONException, which is handled like a
                // failure reply.
                String status = jsonObject.getString("status");
                if ("Succ".equalsIgnoreCase(status)) {
                    Log.i(TAG, "remote Service enabled");
                    JSONObject data = jsonObject.getJSONObject("data");
                    mServerData = data.toString();
                    parseCommandJson(mServerData);
                    // The next step starts before the single-app info is saved; the save still
                    // runs on this thread afterwards.
                    startPrivacyDialog();
                    // 单机app检测
                    SingleAppDetectionUtils.saveSingleAppInfo(BaseApplication.getAppContext(),
                        data);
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
