/*
 * Runs a screen that takes a remote diagnosis command, given as a JSON string in the launching
 * intent, and asks the user to accept a privacy notice. It then reports the user's choice to a
 * bound ConnectionService and opens the matching detection, repair or log screen. onCreate reads
 * and parses the command and binds the service at once when the intent marks the user as already
 * agreed. initMethod then picks the log flow, a domestic or global privacy dialog, or finishing.
 * Dialog buttons call receiveRemoteDiagnosis or rejectRemoteDiagnosis, which post codes to a
 * Handler that calls setFaultCheckSecretStatus and starts the next activity. Binding completes
 * asynchronously, so work that needs the service before it connects waits in flags that
 * onServiceConnected acts on later.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.remotediagnosis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.views.ListViewForScrollView;
import com.huawei.hwdetectrepair.proxy.activity.BaseActivityProxy;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DiagnosisTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DialogGlobalLogAdapter;
import com.huawei.hwdetectrepair.remotediagnosis.ui.DialogNativeAdapter;
import com.huawei.hwdetectrepair.remotediagnosis.ui.FeedbackLogActivity;
import com.huawei.hwdetectrepair.remotediagnosis.ui.TextLinkMovementMethod;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotelog.activity.DeviceChooseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the host Activity's lifecycle calls through BaseActivityProxy and uses mRealActivity to
 * start activities, receive results and show dialogs.
 */
public class RemoteDiagnosisActivityAppStoreProxy extends BaseActivityProxy {

    private static final String TAG = "RemoteDiagnosisActivityAppStoreProxy";

    /**
     * Initial capacity of mDeviceTypeList only; the list grows beyond it if needed.
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * As a command status, 0 means a privacy dialog must be shown first. As a Handler message code
     * it does nothing.
     */
    private static final int DO_FORCE_CANCEL_CASE = 0;

    /**
     * Used three ways: as request type 1 (detection), as the Handler code that accepts it, and as
     * the type argument reported for both type 1 and type 2 pop-up status.
     */
    private static final int DETECT_CASE = 1;

    /**
     * Shares the value 2 with GLOBAL_DIALOG_TYPE, OPEN_LOG_SWITCH_CASE_A and POP_STATUS. The same
     * command type is therefore read as a log task in initMethod and as GLOBAL_DIALOG_TYPE in
     * parseCommandJson and the accept/reject paths.
     */
    private static final int MULTI_LOG_TASK = 2;

    /**
     * Request type for remote repair confirmation; accepting it posts REPAIR_CASE. Its value 3
     * equals OPEN_LOG_SWITCH_CASE_B.
     */
    private static final int REMOTE_CONFIRM_CASE = 3;

    private static final int REPAIR_CASE = 5;

    /**
     * Negative Handler codes are the rejection messages; each reports REJECT_STATUS and then
     * closes the task.
     */
    private static final int REJECT_DETECT_CASE = -1;

    private static final int REJECT_OPEN_LOG_SWITCH_CASE = -2;

    private static final int REJECT_REPAIR_CASE = -5;

    /**
     * Request code for the policy screen opened from the domestic dialog; onActivityResult
     * re-shows that dialog only when the result is RESULT_CANCELED.
     */
    private static final int PRIVACY_RESULT_CODE = 0;

    /**
     * Request code for the policy screen opened from a global dialog link; onActivityResult
     * re-shows the global term dialog for any result.
     */
    private static final int PRIVACY_GLOBAL_RESULT_CODE = 1;

    /**
     * Handler code whose obj carries the clicked link's action string.
     */
    private static final int MSG_START_GLOBAL_PRIVACY = 6;

    /**
     * Page markers passed to DialogGlobalLogAdapter for the first (term) and second (permission)
     * global dialogs.
     */
    private static final int GLOBAL_DIALOG_FIRST_PAGE = 3;

    private static final int GLOBAL_DIALOG_SECOND_PAGE = 4;

    // modeType 为该值时需要选择设备
    private static final int DEVICE_MANAGE_MODE_TYPE = 2;

    /**
     * Intent action of the repair screen; startRepairActivity limits it to this app's package.
     */
    private static final String REPAIR_ACTION = "com.huawei.hwdetectrepair.REPAIR_REMOTE_REPAIR";

    /**
     * The command JSON keys below are reused as Bundle keys when the command is handed to the
     * detection and repair screens.
     */
    private static final String KEY_FIELD_DIAGNOSE = "field_diagnose";

    private static final String JSON_KEY_TRANSACTION_ID = "transactionid";

    private static final String JSON_KEY_TYPE = "type";

    private static final String JSON_KEY_STATUS = "status";

    private static final String JSON_KEY_EXTRA = "extra";

    private static final String JSON_KEY_MODE_TYPE = "modeType";

    private static final String JSON_KEY_TIMEOUT = "timeout";

    /**
     * Adapter mode for DialogNativeAdapter in the domestic dialog; the simple global dialog passes
     * GLOBAL_DIALOG_TYPE instead.
     */
    private static final int NATIVE_DIALOG_TYPE = 1;

    private static final int GLOBAL_DIALOG_TYPE = 2;

    /**
     * Opening and closing pieces used to wrap a policy action in an anchor tag, so
     * TextLinkMovementMethod hands that action to the click listener as the url.
     */
    private static final String STRING_START = "<a href=\"";

    private static final String STRING_END = "\">";

    private static final String STRING_LINKS_TAG = "</a>";

    /**
     * Substring searched for in the country privacy record's company to choose the dedicated
     * dialog in doGlobalPrivacy.
     */
    private static final String HONG_KONG_COMPANY = "Hong Kong";


    // 当前交互的 transaction id
    private String mTransactionId;

    // request type
    private int mType;

    // 指令中的状态值
    private int mInitStatus;

    // 指令超时时间
    private int mTimeOut;

    // 弹窗状态
    private static final int POP_STATUS = 2;

    // 是否接收指令
    private static final int RECEIVE_STATUS = 1;

    // 是否拒绝指令
    private static final int REJECT_STATUS = -1;

    // intent extra string value
    private String mCmdString;

    // 指令附加信息
    private String mExtraString;

    /**
     * Application context, used only for the network check in the decline handlers.
     */
    private Context mRemoteContext = null;

    private static final String STRING_EMPTY = "";

    /**
     * Log-flow Handler codes. A reports acceptance and then opens the log or device-choice screen.
     * B opens FeedbackLogActivity directly and reports nothing.
     */
    private static final int OPEN_LOG_SWITCH_CASE_A = 2;

    private static final int OPEN_LOG_SWITCH_CASE_B = 3;

    /**
     * Bundle key for mTimeOut in the extras for the detection and repair screens.
     */
    private static final String STRING_TIMEOUT = "TIMEOUT";

    /**
     * Bundle key for mDeviceTypeList, added only when the list is non-empty and
     * DeviceChooseActivity is opened.
     */
    private static final String KEY_DEVICE_TYPE_LIST = "typeList";

    private static final String STRING_OPEN = "OPEN";

    /**
     * Serves both as the saved-state key for mCmdString and as the extra carrying command JSON to
     * the log screens.
     */
    private static final String STRING_JSON = "JSON";

    /**
     * Filled only for request types 1 and 3; otherwise it stays null and is passed on as null.
     */
    private String[] mFieldDiagnosisStringArray;

    /**
     * Set only in onServiceConnected and cleared on disconnect. During onCreate it is still null,
     * which is why status reports and the log switch can be deferred.
     */
    private ConnectionService.ServerConnector mServerService = null;

    /**
     * Set when finish or finishAndRemoveTask has already unbound, so onDestroy does not unbind
     * again.
     */
    private boolean mIsServerConRelease = false;

    // 远程CB 云认证 是否同意协议的bundle
    private static final String USER_AGREE = "UserAgree";

    // 远程CB 短信 服务是否同意协议的bundle
    private static final String SMS_TYPE = "SmsType";

    // 云服务 是否同意协议
    // true: 同意协议回传指令
    // false: 未同意协议回传cmd
    private boolean mIsServiceUserAgree;

    /**
     * Parsed command. After a successful isRemoteEnable check it holds the server's data object,
     * which startFeedbackActivity forwards when the user had not agreed.
     */
    private JSONObject mDataJson;

    // 弹窗状态是否需要在服务连接后回传
    private boolean mIsNeedUploadPopDialogStatus = false;

    // 服务连接后是否需要打开多平台log界面
    private boolean mIsNeedOpenLogSwitch = false;

    // 国内隐私政策弹窗
    private AlertDialog mPrivacyTermDialog;

    // 国际隐私政策提示弹窗
    private AlertDialog mGlobalPrivacyTermDialog;

    // 国际隐私政策权限提示弹窗
    private AlertDialog mGlobalPrivacyPermissionDialog;

    /**
     * Loaded in onCreate before initMethod; its company decides which global dialog appears and is
     * formatted into the global term dialog text.
     */
    private CountryPrivacyRecord mCountryPrivacy;

    /**
     * Every accept, reject and link action goes through this handler rather than running inline.
     */
    private Handler mHandler = new RemoteDiagnosisHandler(this);

    /**
     * Replaced in parseCommandJson for type 2 commands with modeType 2. If it is non-empty,
     * startFeedbackActivity opens DeviceChooseActivity instead of FeedbackLogActivity.
     */
    private ArrayList<String> mDeviceTypeList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Holds the proxy through a WeakReference so queued messages do not keep it alive; messages
     * arriving after it is collected are dropped.
     */
    private static class RemoteDiagnosisHandler extends Handler {
        WeakReference<RemoteDiagnosisActivityAppStoreProxy> mActivity;

        RemoteDiagnosisHandler(RemoteDiagnosisActivityAppStoreProxy activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            RemoteDiagnosisActivityAppStoreProxy activity = this.mActivity.get();
            if (activity == null) {
                return;
            }
            // Message codes partly share values with request types, for example code 2 is
            // OPEN_LOG_SWITCH_CASE_A and code 3 is OPEN_LOG_SWITCH_CASE_B.
            switch (message.what) {
                // Repair rejected: reports (transaction id, -1, 3) and closes the whole task,
                // unbinding first.
                case REJECT_REPAIR_CASE:
                    activity.mServerService.setFaultCheckSecretStatus(
                            activity.mTransactionId, REJECT_STATUS, REMOTE_CONFIRM_CASE);
                    activity.finishAndRemoveTask();
                    break;
                // Both log-switch and detection rejections report (transaction id, -1, 1).
                case REJECT_OPEN_LOG_SWITCH_CASE:
                case REJECT_DETECT_CASE:
                    activity.mServerService.setFaultCheckSecretStatus(
                            activity.mTransactionId, REJECT_STATUS, RECEIVE_STATUS);
                    activity.finishAndRemoveTask();
                    break;
                case DO_FORCE_CANCEL_CASE:
                    break;
                // Detection accepted: reports (transaction id, 1, 1) before starting
                // DiagnosisTestActivity, which also finishes this screen.
                case DETECT_CASE:
                    activity.mServerService.setFaultCheckSecretStatus(
                            activity.mTransactionId, RECEIVE_STATUS, RECEIVE_STATUS);
                    activity.startDetectActivity();
                    break;
                // Needs mServerService; onServiceConnected and initMethod post this code only
                // after checking it is set.
                case OPEN_LOG_SWITCH_CASE_A:
                    activity.mServerService.setFaultCheckSecretStatus(
                            activity.mTransactionId, RECEIVE_STATUS, RECEIVE_STATUS);
                    activity.startFeedbackActivity();
                    break;
                // Used when a transaction is already stored locally or the status is
                // RECEIVE_STATUS; no acceptance is reported here.
                case OPEN_LOG_SWITCH_CASE_B:
                    activity.startFeedbackLogActivity();
                    break;
                // Repair accepted: reports (transaction id, 1, 3), then starts the repair screen.
                case REPAIR_CASE:
                    activity.mServerService.setFaultCheckSecretStatus(
                            activity.mTransactionId, RECEIVE_STATUS, REMOTE_CONFIRM_CASE);
                    activity.startRepairActivity();
                    break;
                // Ignored unless obj is a String; the link listeners supply the url there.
                case MSG_START_GLOBAL_PRIVACY:
                    if (message.obj instanceof String) {
                        activity.startGlobalPrivacyActivity((String) message.obj);
                    }
                    break;
                default:
                    Log.e(TAG, "The message is out of range,do not support the message");
                    break;
            }
        }
    }

    public RemoteDiagnosisActivityAppStoreProxy(Activity activity) {
        super(activity);
    }

    /**
     * 打开FeedbackLog测试界面
     */
    private void startFeedbackLogActivity() {
        // Starts with no extras; the log screen is expected to work from its own stored
        // transaction. This screen then finishes.
        Intent intent = new Intent(mRealActivity, FeedbackLogActivity.class);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * Reports that a dialog was shown (POP_STATUS 2). Types 1 and 2 both report DETECT_CASE, so a
     * type 2 command sends (id, 2, 1), while type 3 sends (id, 2, 3). It expects mServerService to
     * be set.
     */
    private void uploadPopDialogStatus() {
        switch (mType) {
            case DETECT_CASE:
            case MULTI_LOG_TASK:
                mServerService.setFaultCheckSecretStatus(mTransactionId, POP_STATUS, DETECT_CASE);
                break;
            case REMOTE_CONFIRM_CASE:
                mServerService.setFaultCheckSecretStatus(mTransactionId, POP_STATUS, REMOTE_CONFIRM_CASE);
                break;
            default:
                Log.e(TAG, "mType error");
        }
    }

    /**
     * Acts only while the global term dialog is showing. It dismisses the dialog so the policy
     * screen comes to the front, and onActivityResult with PRIVACY_GLOBAL_RESULT_CODE brings the
     * dialog back.
     */
    private void startGlobalPrivacyActivity(String action) {
        if (action != null && mGlobalPrivacyTermDialog != null
                && mGlobalPrivacyTermDialog.isShowing()) {
            // 暂时隐藏弹窗
            mGlobalPrivacyTermDialog.dismiss();
            Intent mIntent = new Intent(action);
            mIntent.setPackage(mRealActivity.getPackageName());
            startSecurityActivity(mIntent, PRIVACY_GLOBAL_RESULT_CODE);
        }
    }

    /**
     * 开启本地测试入口
     */
    private void startDetectActivity() {
        // Device status is recorded before the detection screen is launched.
        ShapeScreenUtil.setDeviceStatus(mRealActivity);
        // Carries the transaction id, timeout, selected diagnosis items and extra text for
        // DiagnosisTestActivity.
        Bundle bundle = new Bundle();
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putInt(STRING_TIMEOUT, mTimeOut);
        bundle.putStringArray(KEY_FIELD_DIAGNOSE, mFieldDiagnosisStringArray);
        bundle.putString(JSON_KEY_EXTRA, mExtraString);
        Intent intent = new Intent(mRealActivity, DiagnosisTestActivity.class);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        // finish is overridden to unbind the service before closing.
        finish();
    }

    /**
     * 开启远程修复界面
     */
    private void startRepairActivity() {
        // Launched by action within this package, with the same extras as the detection screen.
        Intent intent = new Intent(REPAIR_ACTION);
        intent.setPackage(mRealActivity.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);
        bundle.putInt(STRING_TIMEOUT, mTimeOut);
        bundle.putStringArray(KEY_FIELD_DIAGNOSE, mFieldDiagnosisStringArray);
        bundle.putString(JSON_KEY_EXTRA, mExtraString);
        intent.putExtras(bundle);
        startSecurityActivity(intent);
        finish();
    }

    /**
     * 打开多平台log功能界面
     */
    private void startFeedbackActivity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(STRING_OPEN, true);
        bundle.putString(JSON_KEY_TRANSACTION_ID, mTransactionId);

        Intent intent;
        // When the user had not agreed, the forwarded JSON is the data object returned by
        // isRemoteEnable. Otherwise it is the raw command from the intent or saved state.
        if (!mIsServiceUserAgree) {
            bundle.putString(STRING_JSON, mDataJson == null ? STRING_EMPTY : mDataJson.toString());
        } else {
            bundle.putString(STRING_JSON, mCmdString);
        }
        // An empty device list means a single device, so the log screen opens directly; otherwise
        // the user picks a device first.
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
     * 启动界面并捕获找不到界面的异常
     */
    private void startSecurityActivity(Intent intent, int requestCode) {
        // Launches for a result so onActivityResult can re-show the dialog that was dismissed; a
        // missing target is only logged.
        try {
            mRealActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * Same guard without a result; a missing target only logs, and callers still finish
     * afterwards.
     */
    private void startSecurityActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException");
        }
    }

    /**
     * 设置窗口方向
     */
    private void setOrientation() {
        // 设备不支持横屏时固定竖屏显示, EMUI 8.x 除外
        if (!FoldScreenUtils.isSupportLandscape()
                && (CommonUtils.getEmuiVersion() < 8.0
                || CommonUtils.getEmuiVersion() >= 9.0)) {
            // Example: reported version 7.0 or 9.0 locks portrait, while 8.1 keeps the default, in
            // line with onConfigurationChanged.
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Connection callbacks drive the deferred work: opening the log screen, reporting pop-up
     * status, or checking the remote switch for users who had not agreed.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "connect service");
            // The binder is kept only if it is the expected connector type; otherwise
            // mServerService stays as it was.
            if (service instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) service;
            }
            // Flag set by initMethod when the log flow started before the service connected;
            // cleared so the message is posted once.
            if (mIsNeedOpenLogSwitch && mServerService != null) {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_A);
                mIsNeedOpenLogSwitch = false;
            }
            // Pop-up status deferred by uploadDialogStatus is sent now, but only for users who had
            // already agreed.
            if (mIsServiceUserAgree && mIsNeedUploadPopDialogStatus) {
                uploadPopDialogStatus();
                mIsNeedUploadPopDialogStatus = false;
            }
            // For users who had not agreed, binding happens only after they accept a dialog, so
            // the command is verified with the server here.
            if (!mIsServiceUserAgree) {
                validateSms();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            Log.i(TAG, "disconnect service");
            // Clearing the binder makes later paths defer or skip service calls instead of using a
            // dead connection.
            mServerService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset before setOrientation so the base proxy treats orientation as not yet set for this
        // instance.
        mIsOrientationSeted = false;
        addWindowFlags();
        setOrientation();

        mRemoteContext = getApplicationContext();
        // Bad extras are only logged. mCmdString then keeps whatever was read, and
        // parseCommandJson finishes the screen if that is null.
        try {
            initCmdString(savedInstanceState);
        } catch (BadParcelableException e) {
            Log.i(TAG, "the BadParcelable is illeagle");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Illegal input data");
        }
        parseCommandJson(mCmdString);
        // Binding early only when agreed; otherwise the accept buttons bind later, which triggers
        // validateSms.
        if (mIsServiceUserAgree) {
            bindRemoteService();
        }
        // Must come before initMethod, whose global branch reads getCompany.
        mCountryPrivacy = CountryUtils.getCountryPrivacy(mRealActivity);
        initMethod();
    }

    private void initCmdString(Bundle savedInstanceState)
            throws BadParcelableException, IllegalArgumentException {
        // Without extras mCmdString stays null, so the saved-state fallback below is skipped and
        // parseCommandJson finishes.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        // A missing "data" extra yields the empty string rather than null.
        mCmdString = getIntent().getExtras().getString("data", STRING_EMPTY);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // SmsType only seeds mType; parseCommandJson overwrites it whenever the command JSON has a
        // type.
        if (bundle.containsKey(SMS_TYPE)) {
            mType = bundle.getInt(SMS_TYPE, 0);
        }
        // A missing UserAgree key counts as agreed, so the service is bound immediately in
        // onCreate.
        if (bundle.containsKey(USER_AGREE)) {
            mIsServiceUserAgree = bundle.getBoolean(USER_AGREE, false);
        } else {
            mIsServiceUserAgree = true;
        }
        // mCmdString为空或包含imei时从保存的状态中恢复
        if (mCmdString == null || mCmdString.contains("imei")) {
            // Falls back to the command saved by onSaveInstanceState; if none was saved,
            // mCmdString becomes null.
            if (savedInstanceState != null) {
                mCmdString = savedInstanceState.getString(STRING_JSON, null);
            } else {
                Log.i(TAG, "is null");
            }
        } else {
            Log.i(TAG, "The cmdString from IntelligentDetection is " + mCmdString);
        }
    }

    private void initMethod() {
        // Status 1 with type 2 is a log task that needs no dialog.
        if (mInitStatus == RECEIVE_STATUS && mType == MULTI_LOG_TASK) {
            // A stored transaction id means a log task is already in progress, so
            // FeedbackLogActivity opens directly (code B).
            String transactionIdLocal = getSharedPreferences("feedback", Context.MODE_PRIVATE)
                    .getString("transactionId", null);
            if (transactionIdLocal == null) {
                // 本地没有 transactionId
                Log.e(TAG, "local trans id is null");
                // In onCreate the service has normally not connected yet, so the flag lets
                // onServiceConnected post the message.
                if (mServerService != null) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_A);
                } else {
                    mIsNeedOpenLogSwitch = true;
                }
            } else {
                mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
            }
        } else if (mInitStatus == DO_FORCE_CANCEL_CASE) {
            // Global regions show one of three dialogs; domestic regions show the domestic dialog
            // and report that it popped up.
            if (CountryUtils.isGlobal()) {
                // global
                if (mType == GLOBAL_DIALOG_TYPE
                        && !TextUtils.isEmpty(mCountryPrivacy.getCompany())) {
                    // 第一层弹窗
                    // 展示前判断是否需要给用户弹出香港隐私政策弹窗
                    doGlobalPrivacy();
                } else {
                    showGlobalPrivacySimpleDialog();
                }
            } else {
                // domestic
                showPrivacyTermDialog();
                // Reports at once if connected, otherwise stores the flag for onServiceConnected.
                uploadDialogStatus();
            }
        } else {
            Log.i(TAG, "state is unknown , now is : " + mInitStatus);
            // Any status other than 0 or 1 (for example 2), or status 1 with a type other than 2,
            // closes the screen without reporting.
            finish();
        }
    }

    private void doGlobalPrivacy() {
        // Example: a company string containing "Hong Kong" opens the dedicated dialog; any other
        // non-empty company opens the two-page term dialog.
        if (mCountryPrivacy.getCompany().contains(HONG_KONG_COMPANY)) {
            showHongKongPrivacyDialog();
        } else {
            showGlobalPrivacyTermDialog();
        }
    }

    private void uploadDialogStatus() {
        // Clearing the flag here stops onServiceConnected from reporting a second time.
        if (mServerService != null) {
            uploadPopDialogStatus();
            mIsNeedUploadPopDialogStatus = false;
        } else {
            mIsNeedUploadPopDialogStatus = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // EMUI 8.x 版本不调整方向
        if (CommonUtils.getEmuiVersion() >= 8.0
                && CommonUtils.getEmuiVersion() < 9.0) {
            return;
        }
        if (FoldScreenUtils.isSupportLandscape()) {
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            mRealActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 绑定远程服务
     */
    private void bindRemoteService() {
        // Binding failures are only logged; the screen then stays on whatever dialog or state it
        // has.
        try {
            bindService(new Intent(mRealActivity,
                    ConnectionService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
    }

    /**
     * 解析Json文件获得transactionid和请求
     *
     * @param json 字符串
     */
    @SuppressLint("AvoidMethodInForLoops")
    private void parseCommandJson(String json) {
        // A null command closes the screen before any field is read.
        if (NullUtil.isNull(json)) {
            Log.e(TAG, "cmd is null");
            finish();
            return;
        }
        try {
            // Each get call throws JSONException if its key is missing. Fields read before the
            // missing key keep their new values and later ones keep old values; for example,
            // without timeout, mTimeOut and mExtraString are not updated.
            mDataJson = new JSONObject(json);
            mTransactionId = mDataJson.getString(JSON_KEY_TRANSACTION_ID);
            mType = mDataJson.getInt(JSON_KEY_TYPE);
            mInitStatus = mDataJson.getInt(JSON_KEY_STATUS);
            mTimeOut = mDataJson.getInt(JSON_KEY_TIMEOUT);
            mExtraString = mDataJson.getString(JSON_KEY_EXTRA);
            switch (mType) {
                case DETECT_CASE:
                case REMOTE_CONFIRM_CASE:
                    // field_diagnose is read as a string and parsed again as a JSON array. For
                    // example, "[\"a\",\"b\"]" gives a two-element array {"a","b"}.
                    String tempString = mDataJson.getString(KEY_FIELD_DIAGNOSE);
                    JSONArray tempArray = new JSONArray(tempString);
                    mFieldDiagnosisStringArray = new String[tempArray.length()];
                    int length = tempArray.length();
                    for (int index = 0; index < length; index++) {
                        mFieldDiagnosisStringArray[index] = tempArray.getString(index);
                    }
                    break;
                case GLOBAL_DIALOG_TYPE:
                    // Cleared first so a type 2 command without modeType 2 leaves an empty list
                    // and the log screen opens directly. A missing modeType throws and leaves the
                    // list empty.
                    mDeviceTypeList.clear();
                    int mode = mDataJson.getInt(JSON_KEY_MODE_TYPE);
                    if (mode == DEVICE_MANAGE_MODE_TYPE) {
                        mDeviceTypeList = new ArrayList<>(FeedbackLogUtils.getDeviceTypeList(mDataJson));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "json excetion ");
        }
    }

    /**
     * 设置界面全屏显示
     */
    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // Translucent status bar with stable fullscreen layout, so the content draws behind the
        // system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the command; initCmdString reads it back in onCreate when the intent has no
        // usable command.
        outState.putString(STRING_JSON, mCmdString);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen has no options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public Optional<Handler> getHandler() {
        // No handler is exposed to the base proxy; mHandler stays private.
        return Optional.empty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the policy screen by cancel re-shows the domestic dialog, reusing the
        // existing instance when there is one.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == PRIVACY_RESULT_CODE) {
            if (mPrivacyTermDialog == null) {
                showPrivacyTermDialog();
            } else if (!mPrivacyTermDialog.isShowing()){
                mPrivacyTermDialog.show();
            } else {
                Log.i(TAG, "domestic mPrivacyTermDialog already show.");
            }
        }
        // Any result from the global policy screen restores the global term dialog that
        // startGlobalPrivacyActivity dismissed.
        if (requestCode == PRIVACY_GLOBAL_RESULT_CODE) {
            if (mGlobalPrivacyTermDialog == null) {
                showGlobalPrivacyTermDialog();
            } else if (!mGlobalPrivacyTermDialog.isShowing()){
                mGlobalPrivacyTermDialog.show();
            } else {
                Log.i(TAG, "global mGlobalPrivacyTermDialog already show.");
            }
        }
    }

    /**
     * 弹出远程服务国内隐私政策弹窗
     */
    private void showPrivacyTermDialog() {
        View dialogView = LayoutInflater.from(mRealActivity).inflate(R.layout.rd_privacy_term_dialog,
                null, false);

        ListViewForScrollView contentAcceptList = dialogView.findViewById(
                R.id.content_accept_list);
        String[] titles = getResources().getStringArray(R.array.dialog_native_titles);
        String[] contents = getResources().getStringArray(R.array.dialog_native_contents);
        DialogNativeAdapter contentAcceptAdapter =
                new DialogNativeAdapter(mRealActivity, titles, contents, NATIVE_DIALOG_TYPE);
        contentAcceptList.setAdapter(contentAcceptAdapter);

        TextView privacy = dialogView.findViewById(R.id.privacy);
        // The privacy link's href is an action. Clicking it dismisses the dialog and launches that
        // action in this package for a result, so onActivityResult can re-show the dialog.
        String privacyString = mRealActivity.getString(R.string.rd_dialog_native_privacy,
                "<a href=\"com.huawei.hwdetectrepair.PRIVACY_POLICY\">", "</a>");
        privacy.setText(privacyString);
        TextLinkMovementMethod.makeTextClickable(
                mRealActivity, privacy, R.style.remoteVerifyText, (view, url) -> {
                    Intent intent = new Intent(url);
                    intent.setPackage(mRealActivity.getPackageName());
                    mPrivacyTermDialog.dismiss();
                    startSecurityActivity(intent, PRIVACY_RESULT_CODE);
                });

        // Not cancelable, so the dialog closes only through a button or the link.
        mPrivacyTermDialog = new AlertDialog.Builder(mRealActivity)
                .setCancelable(false)
                .setView(dialogView)
                .setNegativeButton(R.string.rd_common_cancel, (dialog, which) -> {
                    mPrivacyTermDialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    // Declining while not agreed or offline just closes the screen without
                    // reporting. Otherwise the rejection is reported through the Handler.
                    if (!mIsServiceUserAgree || !Utils.isNetworkConnected(mRemoteContext)) {
                        finish();
                    } else {
                        rejectRemoteDiagnosis(mType);
                    }
                })

                .setPositiveButton(R.string.rd_common_agree, (dialog, which) -> {
                    mPrivacyTermDialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    // Not agreed: binding triggers validateSms in onServiceConnected, and the flow
                    // continues only if the server confirms.
                    if (!mIsServiceUserAgree) {
                        bindRemoteService();
                    } else {
                        receiveRemoteDiagnosis(mType);
                    }
                })

                .create();
        mPrivacyTermDialog.show();
        // Terms status stays true while a privacy dialog is visible; button handlers and onPause
        // set it back to false.
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 判断远程开关是否开启
     *
     */
    private void validateSms() {
        // Asks the server, with the raw command, whether remote service is enabled; the answer
        // arrives in MyServerCallback.
        if (mServerService != null) {
            mServerService.isRemoteEnable(mCmdString, new MyServerCallback());
        } else {
            // Without a service the screen stays open with no dialog, and no response will arrive.
            PhoneInfoUtils.setTermsStatus(false);
            Log.i(TAG, "connector is null ");
        }
    }

    /**
     * 远程服务回调函数
     */
    private class MyServerCallback implements ConnectorCallback {
        /**
         * Handles the isRemoteEnable reply. Anything other than a "Succ" status with a data object
         * closes the screen.
         */
        @Override
        public void onServerResponse(String response) {
            JSONObject responseJSON;
            try {
                if (NullUtil.isNull(response)) {
                    Log.e(TAG, "response is null");
                    PhoneInfoUtils.setTermsStatus(false);
                    finish();
                    return;
                }
                responseJSON = new JSONObject(response);
                // The status comparison ignores case. A missing "status" or "data" key throws and
                // ends in the catch below.
                if ("Succ".equalsIgnoreCase(responseJSON.getString("status"))) {
                    Log.i(TAG, "remote Service enabled");
                    JSONObject dataJson = responseJSON.getJSONObject("data");
                    Log.i(TAG, "dataJson = " + dataJson.toString());
                    // Replaces the command fields with the server's data, so the following steps
                    // use the server's type and status.
                    parseCommandJson(dataJson.toString());
                    // 保存单应用检测信息
                    SingleAppDetectionUtils.saveSingleAppInfo(BaseApplication.getAppContext(), dataJson);

                    // Proceeds as if the user had accepted, using the refreshed mType; no further
                    // dialog is shown.
                    receiveRemoteDiagnosis(mType);
                } else {
                    Log.i(TAG, "remote Service fail response :" + response);
                    PhoneInfoUtils.setTermsStatus(false);
                    finish();
                }
            } catch (JSONException e) {
                Log.e(TAG, "server json exception");
                PhoneInfoUtils.setTermsStatus(false);
                finish();
            }
        }
    }

    /**
     * 弹出远程服务国际隐私政策提示弹窗
     */
    private void showGlobalPrivacySimpleDialog() {
        // Fallback global dialog used when the type is not 2 or the company is empty.
        View dialogView = LayoutInflater.from(mRealActivity).inflate(
                R.layout.privacy_term_global_dialog, null, false);

        ListViewForScrollView contentAcceptList = dialogView.findViewById(
                R.id.content_accept_list);
        String[] titles = getResources().getStringArray(R.array.dialog_titles);
        String[] contents = getResources().getStringArray(R.array.dialog_contents);
        DialogNativeAdapter contentAcceptAdapter =
                new DialogNativeAdapter(mRealActivity, titles, contents, GLOBAL_DIALOG_TYPE);
        contentAcceptList.setAdapter(contentAcceptAdapter);

        mGlobalPrivacyTermDialog = new AlertDialog.Builder(mRealActivity)
                .setCancelable(false)
                .setView(dialogView)
                .setNegativeButton(R.string.rd_common_cancel, (dialog, which) -> {
                    // 拒绝
                    if (!mIsServiceUserAgree || !Utils.isNetworkConnected(mRemoteContext)) {
                        finish();
                        mGlobalPrivacyTermDialog.dismiss();
                        PhoneInfoUtils.setTermsStatus(false);
                    } else {
                        mGlobalPrivacyTermDialog.dismiss();
                        PhoneInfoUtils.setTermsStatus(false);
                        rejectRemoteDiagnosis(mType);
                    }
                })

                .setPositiveButton(R.string.common_next, (dialog, which) -> {
                    // Accepting follows the same path as the domestic dialog, binding first for
                    // users who had not agreed.
                    mGlobalPrivacyTermDialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    if (!mIsServiceUserAgree) {
                        bindRemoteService();
                    } else {
                        receiveRemoteDiagnosis(mType);
                    }
                })

                .create();
        mGlobalPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 弹出香港区远程服务国际隐私政策提示弹窗
     */
    private void showHongKongPrivacyDialog() {
        View dialogView = LayoutInflater.from(mRealActivity).inflate(
                R.layout.privacy_hong_kong_dialog_global, null, false);

        // Makes content1 link-styled, with no click listener.
        TextView content1 = dialogView.findViewById(R.id.content1);
        String content1String = mRealActivity.getString(R.string.rd_service_hong_kong_global_one);
        content1.setText(content1String);
        TextLinkMovementMethod.makeTextClickable(
                mRealActivity, content1, R.style.remoteVerifyTextNext, null);

        TextView content3 = dialogView.findViewById(R.id.content3);
        String content3String = mRealActivity.getString(R.string.rd_service_term_new_11_q,
                STRING_START + "com.huawei.hwdetectrepair.PRIVACY_POLICY" + STRING_END, STRING_LINKS_TAG);
        content3.setText(content3String);
        TextLinkMovementMethod.makeTextClickable(
                mRealActivity, content3, R.style.remoteVerifyText, (view, url) -> {
                    // The link goes through the Handler, which reopens the policy screen only if
                    // the global term dialog is showing.
                    Message msg = mHandler.obtainMessage(MSG_START_GLOBAL_PRIVACY, url);
                    mHandler.sendMessage(msg);
                });

        mGlobalPrivacyTermDialog = new AlertDialog.Builder(mRealActivity)
                .setCancelable(false)
                .setView(dialogView)
                .setNegativeButton(R.string.rd_common_cancel, (dialog, which) -> {
                    // 拒绝
                    if (!mIsServiceUserAgree || !Utils.isNetworkConnected(mRemoteContext)) {
                        finish();
                        mGlobalPrivacyTermDialog.dismiss();
                    } else {
                        mGlobalPrivacyTermDialog.dismiss();
                        PhoneInfoUtils.setTermsStatus(false);
                        rejectRemoteDiagnosis(mType);
                    }
                })

                .setPositiveButton(R.string.rd_common_agree, (dialog, which) -> {
                    mGlobalPrivacyTermDialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    if (!mIsServiceUserAgree) {
                        bindRemoteService();
                    } else {
                        receiveRemoteDiagnosis(mType);
                    }
                })

                .create();
        mGlobalPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 弹出远程服务国际隐私政策提示弹窗
     */
    protected void showGlobalPrivacyTermDialog() {
        // First page of a two-page global flow. Next opens the permission dialog, and Cancel
        // always closes the screen.
        View dialogView = LayoutInflater.from(mRealActivity).inflate(
                R.layout.privacy_term_dialog_global, null, false);

        // 描述1
        ListViewForScrollView contentAcceptList = dialogView.findViewById(
                R.id.content_accept_list);
        String[] titles = getResources().getStringArray(R.array.dialog_global_remote_log_first_titles);
        String[] contents = getResources().getStringArray(R.array.dialog_global_remote_log_first_contents);
        DialogGlobalLogAdapter contentAcceptAdapter = new DialogGlobalLogAdapter(mRealActivity, titles, contents,
                GLOBAL_DIALOG_FIRST_PAGE);
        contentAcceptList.setAdapter(contentAcceptAdapter);

        // 描述2
        TextView contentAccept = dialogView.findViewById(
                R.id.global_content_accept);
        TextView contentController = dialogView.findViewById(
                R.id.global_content_controller);
        // The company name is inserted into the controller text with Locale.ROOT, so formatting
        // does not depend on the device locale.
        String controllerString = String.format(Locale.ROOT, mRealActivity.getString(
                R.string.rd_service_term_global_new_7),
                mCountryPrivacy.getCompany());
        contentController.setText(controllerString);
        String contentAcceptString = mRealActivity.getString(
                R.string.rd_service_term_global_new_8_new,
                STRING_START + "com.huawei.hwdetectrepair.PRIVACY_POLICY" + STRING_END, STRING_LINKS_TAG);
        contentAccept.setText(contentAcceptString);
        TextLinkMovementMethod.makeTextClickable(contentAccept,
                (view, url) -> {
                    Message msg = mHandler.obtainMessage(MSG_START_GLOBAL_PRIVACY, url);
                    mHandler.sendMessage(msg);
                });

        mGlobalPrivacyTermDialog = new AlertDialog.Builder(mRealActivity)
                .setCancelable(false)
                .setView(dialogView)
                .setNegativeButton(R.string.rd_common_cancel, (dialog, which) -> {
                    // 拒绝后直接退出
                    finish();
                    mGlobalPrivacyTermDialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                })

                .setPositiveButton(R.string.common_next_page, (dialog, which) -> {
                    mGlobalPrivacyTermDialog.dismiss();
                    // The term dialog is dismissed before the permission page is built and shown.
                    showGlobalPrivacyPermissionDialog();
                })

                .create();
        mGlobalPrivacyTermDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * 弹出远程服务国际隐私政策权限提示弹窗
     */
    private void showGlobalPrivacyPermissionDialog() {
        // Second page of the global flow; its buttons decide between accepting and rejecting.
        View dialogView = LayoutInflater.from(mRealActivity).inflate(
                R.layout.privacy_permission_dialog_global, null, false);
        ListViewForScrollView contentAcceptList = dialogView.findViewById(
                R.id.content_accept_list);
        String[] titles = getResources().getStringArray(R.array.dialog_global_remote_log_second_titles);
        String[] contents = getResources().getStringArray(R.array.dialog_global_remote_log_second_contents);
        DialogGlobalLogAdapter contentAcceptAdapter = new DialogGlobalLogAdapter(mRealActivity, titles, contents,
                GLOBAL_DIALOG_SECOND_PAGE);
        contentAcceptList.setAdapter(contentAcceptAdapter);

        mGlobalPrivacyPermissionDialog = new AlertDialog.Builder(mRealActivity)
                .setCancelable(false)
                .setView(dialogView)
                .setNegativeButton(R.string.rd_common_refuse, (dialog, which) -> {
                    // Refusal follows the same rule as the other dialogs: close silently when not
                    // agreed or offline, otherwise report the rejection.
                    if (!mIsServiceUserAgree || !Utils.isNetworkConnected(mRemoteContext)) {
                        finish();
                        mGlobalPrivacyPermissionDialog.dismiss();
                        PhoneInfoUtils.setTermsStatus(false);
                    } else {
                        mGlobalPrivacyPermissionDialog.dismiss();
                        PhoneInfoUtils.setTermsStatus(false);
                        rejectRemoteDiagnosis(mType);
                    }
                })

                .setPositiveButton(R.string.rd_common_agree, (dialog, which) -> {
                    mGlobalPrivacyPermissionDialog.dismiss();
                    PhoneInfoUtils.setTermsStatus(false);
                    // Agreeing binds first for users who had not agreed; otherwise the request is
                    // accepted at once.
                    if (!mIsServiceUserAgree) {
                        bindRemoteService();
                    } else {
                        receiveRemoteDiagnosis(mType);
                    }
                })

                .create();
        mGlobalPrivacyPermissionDialog.show();
        PhoneInfoUtils.setTermsStatus(true);
    }

    /**
     * Maps an accepted request type to a Handler code. Example: type 3 posts REPAIR_CASE (5),
     * which reports (id, 1, 3) and opens repair. Other types post nothing, leaving the screen as
     * it is.
     */
    private void receiveRemoteDiagnosis(int type) {
        Log.i(TAG, "the type is " + type);
        switch (type) {
            case REMOTE_CONFIRM_CASE:
                mHandler.sendEmptyMessage(REPAIR_CASE);
                break;
            case DETECT_CASE:
                mHandler.sendEmptyMessage(DETECT_CASE);
                break;
            case GLOBAL_DIALOG_TYPE:
                // Type 2 with status 0 reports acceptance and opens the log or device screen (A).
                // Status 1 opens the log screen without reporting (B).
                if (mInitStatus == DO_FORCE_CANCEL_CASE) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_A);
                } else if (mInitStatus == RECEIVE_STATUS) {
                    mHandler.sendEmptyMessage(OPEN_LOG_SWITCH_CASE_B);
                } else {
                    Log.i(TAG, "state is unknown " + mInitStatus);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a rejected request type to a negative Handler code. Example: type 1 posts -1, which
     * reports (id, -1, 1) and closes the task. Type 2 with status 0 or 1 posts -2.
     */
    private void rejectRemoteDiagnosis(int type) {
        Log.i(TAG, "the type is " + type);
        switch (type) {
            case REMOTE_CONFIRM_CASE:
                mHandler.sendEmptyMessage(REJECT_REPAIR_CASE);
                break;
            case DETECT_CASE:
                mHandler.sendEmptyMessage(REJECT_DETECT_CASE);
                break;
            case GLOBAL_DIALOG_TYPE:
                if (mInitStatus == DO_FORCE_CANCEL_CASE) {
                    mHandler.sendEmptyMessage(REJECT_OPEN_LOG_SWITCH_CASE);
                } else if (mInitStatus == RECEIVE_STATUS) {
                    mHandler.sendEmptyMessage(REJECT_OPEN_LOG_SWITCH_CASE);
                } else {
                    Log.i(TAG, "state is unknown " + mInitStatus);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Re-asserts the terms status after a pause, which cleared it, while the domestic or
        // global term dialog is still visible.
        if (mPrivacyTermDialog != null && mPrivacyTermDialog.isShowing()) {
            PhoneInfoUtils.setTermsStatus(true);
        }
        if (mGlobalPrivacyTermDialog != null && mGlobalPrivacyTermDialog.isShowing()) {
            PhoneInfoUtils.setTermsStatus(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared whenever the screen leaves the foreground; onResume restores it if a dialog is
        // still visible.
        PhoneInfoUtils.setTermsStatus(false);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps visible dialogs from outliving the activity window.
        if (mPrivacyTermDialog != null && mPrivacyTermDialog.isShowing()) {
            mPrivacyTermDialog.dismiss();
        }
        if (mGlobalPrivacyTermDialog != null && mGlobalPrivacyTermDialog.isShowing()) {
            mGlobalPrivacyTermDialog.dismiss();
        }
        try {
            // Unbinds only when connected and not already released by finish or
            // finishAndRemoveTask; an unregistered connection is only logged.
            if (mServerService != null && !mIsServerConRelease) {
                unbindService(mServiceConnection);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindService: ");
        }
    }

    @Override
    public void finish() {
        // Unbinds before finishing and records the release so onDestroy skips its own unbind.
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
     * Used by the rejection paths. It unbinds like finish and then removes the whole task rather
     * than just this activity.
     */
    public void finishAndRemoveTask() {
        if (mServerService != null) {
            unbindService(mServiceConnection);
            mIsServerConRelease = true;
        }
        mRealActivity.finishAndRemoveTask();
    }

}
