/*
 * Receives a remote diagnosis command for a host Activity, asks the user for privacy consent,
 * reports the decision through a bound ConnectionService and then opens a detection, repair or
 * feedback-log screen. onCreate reads the command JSON from the launch intent and parses it into
 * transaction id, type, status, timeout and extras. It binds the service if consent came with the
 * intent, then initMethod picks a dialog or a handler message. Accepting or declining a dialog
 * goes through receiveRemoteDiagnosis or rejectRemoteDiagnosis, which turn type and status into
 * message codes for RemoteDiagnosisHandler. That handler reports the status through the service
 * and starts the next activity. When the intent carried no consent, accepting binds the service,
 * the server validates the command, and a successful answer reparses the returned data before
 * going on.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.SingleAppDetectionUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryPrivacyRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SuperPrivacyHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.proxy.activity.BaseActivityProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.FeedbackLogActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyHelper;
import com.huawei.hwdetectrepair.remotediagnosis.ui.policy.PrivacyManager;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.PrivacyPolicyUtil;
import com.huawei.hwdetectrepair.remotelog.activity.DeviceChooseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisActivityAppStoreProxy extends BaseActivityProxy {
    private static final String TAG = "RemoteDiagnosisActivityAppStoreProxy";

    /**
     * Message codes for RemoteDiagnosisHandler. Negative codes reject and finish the task, and the
     * others accept or open a screen. Several share numbers with the status and type values below.
     */
    private static final int REJECT_DETECT_CASE = -1;

    private static final int REJECT_REPAIR_CASE = -5;

    private static final int REJECT_OPEN_LOG_SWITCH_CASE = -2;

    private static final int OPEN_LOG_SWITCH_CASE_A = 2;

    private static final int OPEN_LOG_SWITCH_CASE_B = 3;

    private static final int DO_FORCE_CANCEL_CASE = 0;

    private static final int DETECT_CASE = 1;

    private static final int REPAIR_CASE = 5;

    /**
     * Keys for extras put in the bundles of started activities. STRING_JSON is also the key for
     * the command kept in the saved instance state.
     */
    private static final String STRING_TIMEOUT = "TIMEOUT";

    private static final String STRING_JSON = "JSON";

    private static final String STRING_OPEN = "OPEN";

    /**
     * Status values sent with setFaultCheckSecretStatus: rejected, received, or the consent dialog
     * was shown.
     */
    private static final int REJECT_STATUS = -1;

    private static final int POP_STATUS = 2;

    private static final int RECEIVE_STATUS = 1;

    /**
     * Command types read from the JSON "type" field. When reported to the server, detection and
     * repair both go under TYPE_DETECT and log goes under TYPE_LOG.
     */
    private static final int TYPE_DETECT = 1;

    private static final int TYPE_REPAIR = 2;

    private static final int TYPE_LOG = 3;

    private static final String JSON_KEY_EXTRA = "extra";

    private static final String JSON_KEY_TIMEOUT = "timeout";

    private static final String JSON_KEY_TYPE = "type";

    private static final String JSON_KEY_TRANSACTION_ID = "transactionid";

    private static final String JSON_KEY_STATUS = "status";

    private static final String JSON_KEY_MODE_TYPE = "modeType";

    /**
     * Extra key for the device-type list passed to DeviceChooseActivity.
     */
    private static final String KEY_DEVICE_TYPE_LIST = "typeList";

    /**
     * Launch-intent extras. UserAgree says whether consent was already given, and a missing key
     * counts as true. SmsType is an initial type that the JSON "type" later overrides.
     */
    private static final String USER_AGREE = "UserAgree";

    private static final String SMS_TYPE = "SmsType";

    /**
     * Result code sent with both server cancel calls.
     */
    private static final String CANCEL_WITH_NO_REPAIR = "-1";

    private static final String STR_RESPONSE_EQUAL = "response = ";

    /**
     * Substring of the country privacy company that selects the single Hong Kong dialog instead of
     * the two-step global one.
     */
    private static final String HONG_KONG_COMPANY = "Hong Kong";

    /**
     * The modeType value that fills the device list. initMethod also sends it as a handler
     * message.
     */
    private static final int MULTI_LOG_TASK = 2;

    private static final int OPEN_LOG_TASK_STATUS_DOING = 1;

    private static final int OPEN_LOG_TASK_STATUS_INIT = 0;

    private static final String STRING_EMPTY = "";

    // 初始化列表
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Application context, used for the network checks in the dialog listeners.
     */
    private Context mRemoteContext = null;

    /**
     * Parsed command. In the server-validated path it holds the server's data object instead of
     * the intent's string.
     */
    private JSONObject mDataJson;

    private ConnectionService.ServerConnector mServerService = null;

    private PrivacyHelper mHelper;

    private PrivacyManager mManager;

    private PrivacyPolicyUtil mPrivacyUtils;

    private CountryPrivacyRecord mCountryPrivacy;

    /**
     * Raw command from the intent's "data" extra, or from saved state. It is sent to the server
     * for validation and kept across recreation by onSaveInstanceState.
     */
    private String mCmdString;

    private String mTransactionId;

    /**
     * One of the TYPE_ values. It is taken first from the SmsType extra and overwritten by the
     * JSON type once parsing reaches that key.
     */
    private int mType;

    /**
     * JSON status. 0 shows a consent dialog, 1 with a repair type opens a feedback screen without
     * a dialog, and any other value finishes.
     */
    private int mInitStatus;

    /**
     * Passed to the detection and repair activities under the TIMEOUT key.
     */
    private int mTimeOut;

    /**
     * Filled from field_diagnose for detect and log types only, and left unchanged for repair.
     */
    private String[] mFieldDiagnosisStringArray;

    private String mExtraString;

    /**
     * Non-empty only for a repair command whose modeType is 2. In that case the feedback flow goes
     * to DeviceChooseActivity.
     */
    private ArrayList<String> mDeviceTypeList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Set once finish or finishAndRemoveTask has unbound, so onDestroy does not unbind a second
     * time.
     */
    private boolean mIsServerConRelease = false;

    /**
     * Marks a dialog-shown status that could not be sent because the service was not connected
     * yet. onServiceConnected sends it later.
     */
    private boolean mIsNeedUploadPopDialogStatus = false;

    /**
     * True when consent came with the launch intent or the extra was absent. When false, the
     * activity binds and validates with the server only after the user accepts a dialog.
     */
    private boolean mIsServiceUserAgree;

    /**
     * Created on the first super-privacy dialog, reused afterwards, and dismissed in onDestroy.
     */
    private SuperPrivacyHelper mSuperPrivacyHelper;

    /**
     * Created when the proxy is constructed, so it uses that thread's looper. Every flow step is
     * posted through it.
     */
    private Handler mHandler = new RemoteDiagnosisHandler(this);

    public RemoteDiagnosisActivityAppStoreProxy(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mIsOrientationSeted = false;
        addWindowFlags();
        setOrientation();
        mRemoteContext = getApplicationContext();
        // Reading extras can throw on a malformed parcel. Both exceptions are only logged, and
        // parsing goes on with whatever mCmdString holds at that point.
        try {
            initCmdString(savedInstanceState);
            /* CHECKSTYLE:OFF */
        } catch (BadParcelableException e) {
            Log.i(TAG, "the BadParcelable is illeagle");
            /* CHECKSTYLE:ON */
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Illegal input data");
        }
        parseCommandJson(mCmdString);
        // With consent already given, the service is bound now. Otherwise it is bound after the
        // user accepts the terms dialog, and the connection then triggers validateSms.
        if (mIsServiceUserAgree) {
            bindRemoteService();
        }

        // The privacy helpers are created after parsing, and initMethod runs last because its
        // dialogs and messages read both the parsed fields and these helpers.
        mCountryPrivacy = CountryUtils.getCountryPrivacy(mRealActivity);
        mHelper = new PrivacyHelper(mRealActivity);
        mManager = new PrivacyManager(mRealActivity);
        mPrivacyUtils = new PrivacyPolicyUtil(mRealActivity);
        initMethod();
    }


    /**
     * Reads the command, optional type and consent flag from the launch extras. If the command is
     * null or contains "imei", the copy saved by onSaveInstanceState replaces it when saved state
     * exists. That copy is null if the key was not stored.
     */
    private void initCmdString(Bundle savedInstanceState) throws
            BadParcelableException, IllegalArgumentException {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        mCmdString = getIntent().getExtras().getString("data", STRING_EMPTY);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey(SMS_TYPE)) {
            mType = bundle.getInt(SMS_TYPE, 0);
        }

        if (bundle.containsKey(USER_AGREE)) {
            mIsServiceUserAgree = bundle.getBoolean(USER_AGREE, false);
        } else {
            mIsServiceUserAgree = true;
        }
        if (mCmdString != null && !mCmdString.contains("imei")) {
            Log.i(TAG, "mCmdString not contain verify code");
        } else {
            if (savedInstanceState != null) {
                mCmdString = savedInstanceState.getString(STRING_JSON, null);
            } else {
                Log.i(TAG, "is null");
            }
        }
    }

    /**
     * Chooses the first step from the parsed status and type.
     */
    private void initMethod() {
        if (mInitStatus == DO_FORCE_CANCEL_CASE) {
            // Global builds show the Hong Kong dialog or the two-step dialog and do not report the
            // dialog-shown status. Other builds show the China dialog and report it, deferring the
            // report until the service connects if needed.
            if (CountryUtils.isGlobal()) {
                doGlobalPrivacy();
            } else {
                showPrivacyTermDialog();
                uploadDialogStatus();
            }
        } else if (mInitStatus == DETECT_CASE && mType == TYPE_REPAIR) {
            // Status 1 with a repair type skips consent entirely. Whether a transaction id is
            // stored under "transactionId" in the "feedback" preferences decides which feedback
            // message is sent.
            SharedPreferences sharedPreferences =
                    getSharedPreferences("feedback", Context.MODE_PRIVATE);
            String transactionIdLocal = sharedPreferences.getString("transactionId", null);
            if (transactionIdLocal == null) {
                Log.e(TAG, "local trans id is null");
                // MULTI_LOG_TASK has the same value as OPEN_LOG_SWITCH_CASE_A (2), so the handler
                // runs case A. That case reports RECEIVE_STATUS if the service is connected and
                // starts the feedback flow with the command extras. A stored id takes the else
                // branch to case B instead, which opens FeedbackLogActivity with no extras and no
                // report.
                mHandler.sendEmptyMessage(MULTI_LOG_TASK);
            } else {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
            }
        } else {
            Log.i(TAG, "state is unknown , now is : " + mInitStatus);
            finish();
        }
    }

    /**
     * Hong Kong companies get one dialog. Every other company gets the first of two global
     * dialogs.
     */
    private void doGlobalPrivacy() {
        if (mCountryPrivacy.getCompany().contains(HONG_KONG_COMPANY)) {
            showHongKongPrivacyDialog();
        } else {
            showGlobalPrivacyTermDialog();
        }
    }

    /**
     * Sends the dialog-shown status now if the service is connected. Otherwise it sets the flag
     * that onServiceConnected checks.
     */
    private void uploadDialogStatus() {
        if (mServerService != null) {
            uploadPopDialogStatus();
            mIsNeedUploadPopDialogStatus = false;
        } else {
            mIsNeedUploadPopDialogStatus = true;
        }
    }

    /**
     * Re-applies the orientation rule on each configuration change. Versions reported from 8.0 up
     * to but not including 9.0 keep their orientation. Otherwise, devices that support landscape
     * get an unspecified orientation and all others are locked to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (CommonUtils.getEmuiVersion() >= 8.0 &&
                CommonUtils.getEmuiVersion() < 9.0) { // orientation is left unchanged on EMUI 8.x
            return;
        }
        if (ViewUtils.isSupportLandscape()) {
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * BIND_AUTO_CREATE starts ConnectionService if needed. The binder arrives later in
     * mServiceConnection, so mServerService is not set yet when this returns.
     */
    private void bindRemoteService() {
        try {
            Intent serviceIntent = new Intent(mRealActivity, ConnectionService.class);
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            /** CHECKSTYLE:OFF */
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
            /** CHECKSTYLE:ON */
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * A null command finishes at once. Keys are read in order, so a missing key throws
     * JSONException, which is only logged, and later fields keep their previous values. Example:
     * transactionid "t", type 1, status 0, timeout 30, extra "x" and field_diagnose holding the
     * string ["a","b"] give detection type, status 0 and a two-element array.
     */
    private void parseCommandJson(String commandJson) {
        if (NullUtil.isNull(commandJson)) {
            Log.e(TAG, "cmd is null");
            finish();
            return;
        }
        try {
            mDataJson = new JSONObject(commandJson);
            mTransactionId = mDataJson.getString(JSON_KEY_TRANSACTION_ID);
            mType = mDataJson.getInt(JSON_KEY_TYPE);
            mInitStatus = mDataJson.getInt(JSON_KEY_STATUS);
            mTimeOut = mDataJson.getInt(JSON_KEY_TIMEOUT);
            mExtraString = mDataJson.getString(JSON_KEY_EXTRA);
            switch (mType) {
                case TYPE_DETECT:
                case TYPE_LOG:
                    // field_diagnose is a JSON array stored as a string, so it is read as text and
                    // then parsed a second time.
                    String needDetect = mDataJson.getString("field_diagnose");
                    JSONArray cmdStringArray = new
                            JSONArray(needDetect);
                    mFieldDiagnosisStringArray = new String[cmdStringArray.length()];
                    for (int i = 0, size = cmdStringArray.length(); i < size; i++) {
                        mFieldDiagnosisStringArray[i] = cmdStringArray.getString(i);
                    }
                    break;
                case TYPE_REPAIR:
                    // The list is cleared because this method runs again on the server's data.
                    // modeType is required for repair commands, and only the value 2 fills the
                    // list through FeedbackLogUtils.
                    mDeviceTypeList.clear();
                    if (mDataJson.getInt(JSON_KEY_MODE_TYPE) == MULTI_LOG_TASK) {
                        mDeviceTypeList = new ArrayList<>(FeedbackLogUtils
                                .getDeviceTypeList(mDataJson));
                    }
                    break;
                default:
                    break;
            }
            /* CHECKSTYLE:OFF */
        } catch (JSONException e) {
            Log.e(TAG, "json excetion ");
        }
        /* CHECKSTYLE:ON */
    }

    /**
     * A translucent status bar plus the layout-stable, fullscreen-layout and immersive flags let
     * the content draw under the system bars.
     */
    private void addWindowFlags() {
        // add window flag
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Returning false shows no options menu, and returning false from item selection leaves items
     * unhandled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Only the raw command is kept. initCmdString reads it back when the intent's command is null
     * or contains "imei".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 破坏点保存
        outState.putString(STRING_JSON, mCmdString);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Gives the base class no handler; RemoteDiagnosisHandler stays private to this proxy.
     */
    @Override
    public Optional<Handler> getHandler() {
        return Optional.empty();
    }

    /**
     * The terms status is set true once the dialog is shown and set false again by either button.
     * Declining reports a rejection only when consent came with the intent and the network is up,
     * because the rejection goes through the service; otherwise it just finishes. Accepting
     * records agreement through PrivacyPolicyUtil and then either binds for validation or
     * continues directly.
     */
    private void showPrivacyTermDialog() {
        mManager.showChinaPrivacyTermDialog(new PrivacyManager.ClickListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                PhoneInfoUtils.setTermsStatus(false);
                if (mIsServiceUserAgree) {
                    if (Utils.isNetworkConnected(mRemoteContext)) {
                        rejectRemoteDiagnosis(mType);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                mPrivacyUtils.agreeTerms();
                PhoneInfoUtils.setTermsStatus(false);
                if (!mIsServiceUserAgree) {
                    bindRemoteService();
                } else {
                    receiveRemoteDiagnosis(mType);
                }
            }

            @Override
            public void onPrivacyLinkClick(String privacylink) {
                mHelper.gotoLink(privacylink);
            }
        });
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * Keeps the binder only if it is a ServerConnector. Both the deferred dialog status and
     * validateSms need that reference.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "connect service");
            if (service instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) service;
                mServerService.setStartType("3");
            }
            // Sends the dialog-shown status that uploadDialogStatus deferred. In the path without
            // consent the flag is never set, so nothing is sent.
            if (mIsServiceUserAgree && mIsNeedUploadPopDialogStatus) {
                uploadPopDialogStatus();
                mIsNeedUploadPopDialogStatus = false;
            }
            if (!mIsServiceUserAgree) {
                validateSms();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "disconnect service");
            // Clearing the reference makes later finish, cancel and validate calls skip the
            // service.
            mServerService = null;
        }
    };

    /**
     * Handles the server's answer to isRemoteEnable. If status equals "Succ" ignoring case, the
     * "data" object replaces the parsed command, is saved through SingleAppDetectionUtils, and the
     * flow continues with the type from that data. A null response, any other status or malformed
     * JSON clears the terms status and finishes. Example: status "succ" proceeds, status "Fail"
     * finishes.
     */
    private class MyServerCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String res) {
            try {
                if (NullUtil.isNull(res)) {
                    Log.e(TAG, "response is null");
                    PhoneInfoUtils.setTermsStatus(false);
                    finish();
                } else {
                    JSONObject serverJson = new JSONObject(res);
                    String status = serverJson.getString(JSON_KEY_STATUS);
                    if ("Succ".equalsIgnoreCase(status)) {
                        Log.i(TAG, "remote Service enabled");
                        JSONObject dataJson = serverJson.getJSONObject("data");
                        Log.i(TAG, "dataJson = " + dataJson.toString());
                        parseCommandJson(dataJson.toString());
                        SingleAppDetectionUtils.saveSingleAppInfo(BaseApplication.getAppContext(),
                                dataJson);
                        receiveRemoteDiagnosis(mType);
                    } else {
                        Log.i(TAG, "remote Service fail response :" + res);
                        PhoneInfoUtils.setTermsStatus(false);
                        finish();
                    }
                }
                /** CHECKSTYLE:OFF */
            } catch (JSONException e) {
                Log.e(TAG, "server json exception");
                PhoneInfoUtils.setTermsStatus(false);
                finish();
            }
            /** CHECKSTYLE:ON */
        }
    }

    /**
     * Sends the raw command to the server for validation. With no connection it only clears the
     * terms status and logs.
     */
    private void validateSms() {
        if (mServerService != null) {
            mServerService.isRemoteEnable(mCmdString, new MyServerCallback());
        } else {
            PhoneInfoUtils.setTermsStatus(false);
            Log.i(TAG, "connector is null ");
        }
    }

    /**
     * Behaves like the China dialog, except that accepting does not call agreeTerms. Declining
     * reports a rejection only with intent consent and a network connection, and otherwise
     * finishes.
     */
    private void showHongKongPrivacyDialog() {
        mManager.showHonKongPrivacyTermDialog(new PrivacyManager.ClickListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                if (mIsServiceUserAgree && Utils.isNetworkConnected(mRemoteContext)) {
                    dialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    rejectRemoteDiagnosis(mType);
                } else {
                    finish();
                    dialog.dismiss();
                }
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                PhoneInfoUtils.setTermsStatus(false);
                if (!mIsServiceUserAgree) {
                    bindRemoteService();
                } else {
                    receiveRemoteDiagnosis(mType);
                }
            }

            @Override
            public void onPrivacyLinkClick(String privacylink) {
                mHelper.gotoLink(privacylink);
            }
        });
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 显示隐私的提示框
     */
    protected void showGlobalPrivacyTermDialog() {
        mManager.showEuropeFirstPrivacyTermDialog(new PrivacyManager.ClickListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                finish();
                dialog.dismiss();
                PhoneInfoUtils.setTermsStatus(false);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                showGlobalPrivacyPermissionDialog();

            }

            @Override
            public void onPrivacyLinkClick(String privacylink) {
                mHelper.gotoLink(privacylink);
            }
        });
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * Second global dialog, which makes the final decision. Accepting and declining follow the
     * same rules as the Hong Kong dialog.
     */
    private void showGlobalPrivacyPermissionDialog() {
        mManager.showEuropeSecondPrivacyTermDialog(new PrivacyManager.ClickListener() {

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                if (mIsServiceUserAgree && Utils.isNetworkConnected(mRemoteContext)) {
                    dialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    rejectRemoteDiagnosis(mType);
                } else {
                    finish();
                    dialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                }
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                PhoneInfoUtils.setTermsStatus(false);
                if (!mIsServiceUserAgree) {
                    bindRemoteService();
                } else {
                    receiveRemoteDiagnosis(mType);
                }
            }

            @Override
            public void onPrivacyLinkClick(String privacylink) {
                mHelper.gotoLink(privacylink);
            }
        });
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * Shown instead of a target activity when super-privacy mode is on. The listener is replaced
     * on each call, and an intercept cancels the server task for the given type and then finishes.
     */
    private void showSuperPrivacyDialog(int remoteType) {
        if (mSuperPrivacyHelper == null) {
            mSuperPrivacyHelper = new SuperPrivacyHelper(mRealActivity);
        }

        mSuperPrivacyHelper.setOnActionListener(new SuperPrivacyHelper.OnInterceptListener() {
            @Override
            public void onIntercept() {
                cancelTask(remoteType);
                finish();
            }
        });

        mSuperPrivacyHelper.showSuperPrivacyDialog();
    }

    /**
     * Maps type and status to a handler message. Type 1 sends 1, which starts detection. Type 2
     * with status 0 sends 2, the feedback flow with the command extras. Type 2 with status 1 sends
     * 3, the plain FeedbackLogActivity. Type 3 sends 5, which starts the repair activity.
     */
    private void receiveRemoteDiagnosis(int type) {
        Log.i(TAG, "the type is " + type);
        switch (type) {
            case TYPE_DETECT:
                // 开始检测
                mHandler.sendEmptyMessage(DETECT_CASE);
                break;
            case TYPE_REPAIR:
                // 开始拉起FeedBackLogActivity
                if (mInitStatus == DO_FORCE_CANCEL_CASE) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_A);
                } else if (mInitStatus == DETECT_CASE) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                } else {
                    Log.i(TAG, "state is unknown " + mInitStatus);
                }
                break;
            case TYPE_LOG:
                mHandler.sendEmptyMessage(REPAIR_CASE);
                break;
            default:
                break;
        }
    }

    /**
     * Type 2 with status 0 or 1 sends -2, which reports the rejection under TYPE_DETECT. Type 1
     * sends -1 and type 3 sends -5. Each of these messages ends with finishAndRemoveTask.
     */
    private void rejectRemoteDiagnosis(int type) {
        Log.i(TAG, "the type is " + type);
        switch (type) {
            case TYPE_DETECT:
                mHandler.sendEmptyMessage(REJECT_DETECT_CASE);
                break;
            case TYPE_REPAIR:
                if (mInitStatus == DO_FORCE_CANCEL_CASE) {
                    mHandler.sendEmptyMessage(REJECT_OPEN_LOG_SWITCH_CASE);
                } else if (mInitStatus == DETECT_CASE) {
                    mHandler.sendEmptyMessage(REJECT_OPEN_LOG_SWITCH_CASE);
                } else {
                    Log.i(TAG, "state is unknown " + mInitStatus);
                }
                break;
            case TYPE_LOG:
                mHandler.sendEmptyMessage(REJECT_REPAIR_CASE);
                break;
            default:
                break;
        }
    }

    /**
     * Each pause clears the terms status that showing a dialog set.
     */
    @Override
    public void onPause() {
        PhoneInfoUtils.setTermsStatus(false);
    }

    /**
     * Unbinds only if finish or finishAndRemoveTask has not already done so. An
     * IllegalArgumentException from the unbind is logged.
     */
    @Override
    public void onDestroy() {
        if (mSuperPrivacyHelper != null) {
            mSuperPrivacyHelper.dismiss();
        }
        try {
            if (mServerService != null && !mIsServerConRelease) {
                unbindService(mServiceConnection);
            }
            /*CHECKSTYLE:OFF*/
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindService: ");
            /*CHECKSTYLE:ON*/
        }

    }

    /**
     * Unbinds before finishing and marks the connection released, so onDestroy skips its own
     * unbind.
     */
    @Override
    public void finish() {

        if (mServerService != null) {
            try {
                unbindService(mServiceConnection);
                mIsServerConRelease = true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
        }
        super.finish();
    }

    /**
     * Unbinds like finish, then removes the whole task instead of only this activity. The
     * rejection messages end the flow this way.
     */
    public void finishAndRemoveTask() {
        if (mServerService != null) {
            unbindService(mServiceConnection);
            mIsServerConRelease = true;
        }
        mRealActivity.finishAndRemoveTask();
    }

    /**
     * Forces portrait only on devices without landscape support, and not on reported versions from
     * 8.0 up to but not including 9.0. Other devices keep their current orientation request until
     * a configuration change.
     */
    private void setOrientation() {
        if (!ViewUtils.isSupportLandscape()) { // 不支持横竖屏就给竖屏
            if (CommonUtils.getEmuiVersion() >= 8.0 &&
                    CommonUtils.getEmuiVersion() < 9.0) { // orientation is left unchanged on EMUI 8.x
                return;
            }
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Repair and detection tasks notify the server. Every other type, including the log type
     * passed by the feedback screens, is only logged.
     */
    private void cancelTask(int remoteType) {
        Log.i(TAG, "cancel task, remoteType:" + remoteType);
        switch (remoteType) {
            case TYPE_REPAIR:
                commitCancelRepair();
                break;
            case TYPE_DETECT:
                cancelFaultCheck();
                break;
            default:
                Log.i(TAG, "other remoteType");
        }
    }

    /**
     * Does nothing when offline or not connected. The shared callback only logs the outcome.
     */
    private void cancelFaultCheck() {
        if (Utils.isNetworkConnected(getApplicationContext()) && mServerService != null) {
            mServerService.setFaultCheckCancel(mTransactionId,
                    CANCEL_WITH_NO_REPAIR,
                    mFaultCheckCancelCallback);
        }
    }

    /**
     * Shared by both cancel calls. A response counts as success when it contains "Succ",
     * case-sensitive.
     */
    private ConnectorCallback mFaultCheckCancelCallback =
            strResult -> {
                if (strResult != null && strResult.contains("Succ")) {
                    Log.i(TAG, STR_RESPONSE_EQUAL + strResult + " cancel fault check success");
                } else {
                    Log.i(TAG, STR_RESPONSE_EQUAL + strResult + " cancel fault check fail");
                }
            };
    /**
     * Same conditions and callback as cancelFaultCheck, but it commits a cancelled repair result.
     */
    private void commitCancelRepair() {
        if (Utils.isNetworkConnected(getApplicationContext()) && mServerService != null) {
            mServerService.commitCancelResult(mTransactionId,
                    CANCEL_WITH_NO_REPAIR,
                    mFaultCheckCancelCallback);
        }
    }

    /**
     * Reports status 2, meaning the dialog was shown. Detection and repair both report under
     * TYPE_DETECT. Callers must make sure mServerService is set before calling this.
     */
    private void uploadPopDialogStatus() {
        switch (mType) {
            case TYPE_DETECT:
            case TYPE_REPAIR:
                mServerService.setFaultCheckSecretStatus(mTransactionId,
                        POP_STATUS,
                        TYPE_DETECT);
                break;
            case TYPE_LOG:
                mServerService.setFaultCheckSecretStatus(mTransactionId,
                        POP_STATUS,
                        TYPE_LOG);
                break;
            default:
                Log.e(TAG, "mType error");
                break;
        }
    }

    /**
     * Holds the proxy through a weak reference, so a queued message does not keep a finished proxy
     * alive. Messages that arrive after it is collected are dropped.
     */
    private static class RemoteDiagnosisHandler extends Handler {

        WeakReference<RemoteDiagnosisActivityAppStoreProxy> mActivity;

        RemoteDiagnosisHandler(RemoteDiagnosisActivityAppStoreProxy activity) {
            super();
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RemoteDiagnosisActivityAppStoreProxy activityRef = mActivity.get();
            if (activityRef == null) {
                return;
            }
            // Message codes share values with other constants. 1 is both DETECT_CASE and the
            // detection "status" value, 2 is also MULTI_LOG_TASK, and 5 is REPAIR_CASE but is sent
            // for TYPE_LOG. Every branch except 0, 2 and 3 calls mServerService, so those messages
            // are expected only once the service has connected. Case 2 skips its report while the
            // service is not connected.
            switch (msg.what) {
                case REJECT_REPAIR_CASE:
                    activityRef.mServerService.setFaultCheckSecretStatus(activityRef.mTransactionId,
                            REJECT_STATUS,
                            TYPE_LOG);
                    activityRef.finishAndRemoveTask();
                    break;
                case REJECT_DETECT_CASE:
                    activityRef.mServerService.setFaultCheckSecretStatus(activityRef.mTransactionId,
                            REJECT_STATUS,
                            TYPE_DETECT);

                    activityRef.finishAndRemoveTask();
                    break;
                case REJECT_OPEN_LOG_SWITCH_CASE:
                    activityRef.mServerService.setFaultCheckSecretStatus(activityRef.mTransactionId,
                            REJECT_STATUS,
                            TYPE_DETECT);
                    activityRef.finishAndRemoveTask();
                    break;
                case REPAIR_CASE:
                    activityRef.mServerService.setFaultCheckSecretStatus(activityRef.mTransactionId,
                            RECEIVE_STATUS,
                            TYPE_LOG);
                    activityRef.startRepairActivity();
                    break;
                case DETECT_CASE:
                    activityRef.mServerService.setFaultCheckSecretStatus(activityRef.mTransactionId,
                            RECEIVE_STATUS,
                            TYPE_DETECT);
                    activityRef.startDetectActivity();
                    break;
                // A missing service only skips the report here, because initMethod can send this
                // message before any binding has finished.
                case OPEN_LOG_SWITCH_CASE_A:
                    if (activityRef.mServerService != null) {
                        activityRef.mServerService.setFaultCheckSecretStatus(
                                activityRef.mTransactionId, RECEIVE_STATUS, TYPE_DETECT);
                    }
                    activityRef.startFeedbackActivity();
                    break;
                case DO_FORCE_CANCEL_CASE:
                    // nothing to do for this message
                    break;
                case OPEN_LOG_SWITCH_CASE_B:
                    activityRef.startFeedbackLogActivity();
                    break;
                default:
                    Log.e(TAG,
                            "The message is out of range,do not support the message");
            }
        }
    }

    /**
     * Records the device state through ShapeScreenUtil before detection starts. The bundle passes
     * the timeout under "TIMEOUT" and the diagnosis list as a string array. finish follows, and it
     * runs even if the start failed.
     */
    private void startDetectActivity() {
        if (SuperPrivacyHelper.isSuperPrivacy(mRealActivity)) {
            showSuperPrivacyDialog(TYPE_DETECT);
            return;
        }
        ShapeScreenUtil.setDeviceStatus(mRealActivity);
        Bundle bundle = new Bundle();
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putInt(STRING_TIMEOUT, mTimeOut);
        bundle.putStringArray("field_diagnose", mFieldDiagnosisStringArray);
        bundle.putString(JSON_KEY_EXTRA, mExtraString);
        Intent intent = new Intent(mRealActivity, DiagnosisTestActivity.class);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * Starts the target through an implicit action limited to this app's package, with the same
     * bundle as detection. This is reached for TYPE_LOG commands.
     */
    private void startRepairActivity() {
        if (SuperPrivacyHelper.isSuperPrivacy(mRealActivity)) {
            showSuperPrivacyDialog(TYPE_REPAIR);
            return;
        }
        final String repair = "com.huawei.hwdetectrepair.REPAIR_REMOTE_REPAIR";
        Intent intent = new Intent(repair);
        intent.setPackage(mRealActivity.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putInt(STRING_TIMEOUT, mTimeOut);
        bundle.putStringArray("field_diagnose", mFieldDiagnosisStringArray);
        bundle.putString(JSON_KEY_EXTRA, mExtraString);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * With intent consent the raw command is forwarded. In the server-validated path the reparsed
     * data JSON is forwarded instead, or an empty string if parsing never succeeded. A non-empty
     * device list sends the user to DeviceChooseActivity with that list.
     */
    private void startFeedbackActivity() {
        if (SuperPrivacyHelper.isSuperPrivacy(mRealActivity)) {
            showSuperPrivacyDialog(TYPE_LOG);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(STRING_OPEN, true);
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        if (!mIsServiceUserAgree) {
            bundle.putString(STRING_JSON, mDataJson == null ?
                    STRING_EMPTY : mDataJson.toString());
        } else {
            bundle.putString(STRING_JSON, mCmdString);
        }

        Intent intent;

        if (mDeviceTypeList.isEmpty()) {
            intent = new Intent(mRealActivity, FeedbackLogActivity.class);
        } else {
            intent = new Intent(mRealActivity, DeviceChooseActivity.class);
            bundle.putStringArrayList(KEY_DEVICE_TYPE_LIST, mDeviceTypeList);
        }

        intent.putExtras(bundle);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * Opens FeedbackLogActivity with no extras, for the case where a transaction id is already
     * stored locally.
     */
    private void startFeedbackLogActivity() {
        if (SuperPrivacyHelper.isSuperPrivacy(mRealActivity)) {
            showSuperPrivacyDialog(TYPE_LOG);
            return;
        }
        Intent intent = new Intent(mRealActivity, FeedbackLogActivity.class);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * A missing target activity is only logged, and callers still call finish afterwards.
     */
    private void startSecurityActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }
}
