/*
 * Runs the remote log feedback screen. It may first open the remote debug log switch through the
 * HiView object, then captures a log zip, lets the user add a remark and up to three files to it,
 * and uploads it either at once or when Wi-Fi is available. Two handlers split the work:
 * FeedbackLogHandler runs on the main thread and drives the views, while TaskHandler runs on
 * mHandlerThread and makes the blocking HiView calls, zips attachments and writes the remark file,
 * each side posting message codes to the other. Capture and upload results arrive in
 * mCaptureLogCallback and mUploadLogCallback, which post back to mHandler, while timed messages of
 * 70, 93 and 90 seconds turn a missing callback into a failure, wait-for-Wi-Fi or finished view.
 * Each step reports its status to the bound ConnectionService under mTransactionId and is skipped
 * while that id or the service is missing, so onCreate must create the thread, open the
 * preferences and bind the service before the first message runs.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.AesGcm;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.been.HistoricalLogInfo;
import com.huawei.hwdetectrepair.remotediagnosis.hiview.CaptureLogCallback;
import com.huawei.hwdetectrepair.remotediagnosis.hiview.HiView;
import com.huawei.hwdetectrepair.remotediagnosis.hiview.HiViewFactory;
import com.huawei.hwdetectrepair.remotediagnosis.hiview.UploadLogCallback;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RestLogUploadTask;
import com.huawei.hwdetectrepair.remotediagnosis.utils.ZipFileUtil;
import com.huawei.hwdetectrepair.remotediagnosis.view.RollingView;
import com.huawei.hwdetectrepair.remotelog.LogTaskEntry;
import com.huawei.hwdetectrepair.remotelog.view.impl.FeedbackLogActivityNew;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that opens the remote log switch, captures the logs and uploads them as feedback.
 */
public class FeedbackLogActivity extends RemoteBaseActivity implements PermissionManager {
    private static final String TAG = "FeedbackLogActivity";

    /**
     * Type code passed to getValueByType in hasTaskTime; the value returned is split with
     * UNIT_SIXTY into mHour and mMin, so it is treated as a count of minutes.
     */
    private static final int GET_TASKTIME = 1;

    /**
     * Delay used by showSuccessView when no buttons follow, so the finished view replaces the
     * progress view at once; POST_DELAY_MILLIS_MAX leaves 1.5 seconds after the indicator stops at
     * 100 when buttons are shown.
     */
    private static final int POST_DELAY_MILLIS_MIN = 0;

    private static final int POST_DELAY_MILLIS_MAX = 1500;

    /**
     * Extra keys under which NoUnderLineClickSpan hands mPathString and mFileString to
     * LogViewActivity.
     */
    private static final String LOG_PATH = "logPath";

    private static final String LOG_NAME = "logName";

    /**
     * Minute-precision pattern for the time stamp that recordLogState appends as the last '#'
     * field of each record.
     */
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    /**
     * Task key checked by PermissionUtils before the first attachment slot opens, and passed to
     * PermissionActivity when that check fails.
     */
    private static final String FEEDBACK_FLAG = "remotelog";

    /**
     * Used both as the key inside each object of the "extra" JSON array and as the preference key
     * for the comma-joined list that getExtraInfoFromJson stores and writeRemarkFile reads back as
     * the first line of the remark.
     */
    private static final String FIELD_ID = "field";

    /**
     * Placed in slot 3 of mPatchFilePaths by addAttachmentFile, so the remark written by
     * writeRemarkFile is added to the log zip together with the user's files.
     */
    private static final String USER_REMARK_FILE = "data/log/note.txt";

    /**
     * Sub-folder of mContextPath holding logs unpacked for viewing; addAttachmentFile zips it back
     * over the capture when mIsViewLog is set, and a new capture deletes it.
     */
    private static final String LOG_TEMP = "logtemp";

    /**
     * Three user attachment slots (indexes 0 to 2) plus index 3, reserved for USER_REMARK_FILE.
     */
    private static final int PATH_SIZE = 4;

    /**
     * Remark length limit enforced by mTextWatch and shown in the counter beside the remark field.
     */
    private static final int USER_REMARK_TEXT_MAX = 500;

    /**
     * Preference key for the transaction id, stored encrypted by uploadOpenState and read back by
     * initCapture through Utils.getPlainTransactionId.
     */
    private static final String LOCAL_ID = "transactionId";

    /**
     * Preference flag that closeDialog sets when the switch is closed without a network, and that
     * uploadOpenState clears.
     */
    private static final String LOCAL_CLOSE_FEEDBACK = "closewithoutnet";

    /**
     * "result" values sent by uploadRestLogState; the value 2 marks an upload left waiting for
     * Wi-Fi.
     */
    private static final int FEED_BACK_LOG_FAIL_WEB = 0;

    private static final int FEED_BACK_LOG_SUCCESS_WEB = 1;

    private static final int FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB = 2;

    private static final int FEED_BACK_LOG_SUCCESS = 0;

    /**
     * Starting value of the capture status and fail reasons. It is also the code handed to
     * transitionWebCode when no result code exists, as in a failed upload callback or an invalid
     * capture callback.
     */
    private static final int HI_VIEW_ERROR_CODE_UNKNOWN = -1;

    /**
     * Message codes dispatched only by TaskHandler on mHandlerThread, so 20 here does not clash
     * with CAPTURE_LOG_STATUS_UPLOAD, which goes to mHandler.
     */
    private static final int MSG_UPLOAD_REST_LOG = 20;

    private static final int MSG_WRITE_FILE = 19;

    /**
     * A message code on mHandler, not a duration. uploadRestLogs posts it 90 seconds after each
     * rest upload starts, and each completion removes it. If it fires, FeedbackLogHandler passes
     * it through dealHandleItem to dealTimeOut.
     */
    private static final int UPLOAD_REST_LOG_TIMEOUT = 1000;

    private static final int STOP_ANIMATION = 12;

    private static final String COM_ANDROID_SETTINGS = "com.android.settings";

    /**
     * Routed through dealHandleItem; the capture callback posts it to sync the open state and show
     * the remark and attachment form.
     */
    private static final int FEEDBACK_INIT = 11;

    private static final int ISREMOTE = 1;

    private static final String USE_EMUI_UI = "use_emui_ui";

    private static final String SHOW_BUTTON = "show_button";

    /**
     * Duration given with the target 99 to the rolling number in showDetectDoingView, which then
     * pauses it; reStartRoller resumes it once an upload starts.
     */
    private static final int DIATEST_PROGRESS = 35000;

    private static final int MSG_ADD_ATTACHMENT = 15;

    private static final int MSG_CAPTURELOG = 16;

    private static final int MSG_UPLOADLOG = 17;

    private static final int TEXT_STRING_BUFFER_DEFAULT_SIZE = 500;

    /**
     * Base of every timer here: 3 seconds for the open result and the wait-for-Wi-Fi view, 70 for
     * a capture, 90 for each rest upload and 93 for an immediate upload.
     */
    private static final int DELAY_MILLIS_ONE_THOUSAND = 1000;

    /**
     * Shift count: x >> 20 divides by 1,048,576, so 52,428,800 bytes give 50, and any file under
     * one mebibyte gives 0.
     */
    private static final int BYTE_TO_MB = 20;

    /**
     * Shift count: x >> 10 divides by 1024, so a tunnel bundle size of 3,072 becomes 3;
     * showNetworkDialog raises a result of 0 to 1.
     */
    private static final int KB_TO_MB = 10;

    private static final int CMD_STRING_BUFFER_DEFAULT_SIZE = 50;

    /**
     * Target of button3 in onClick, which adds the USE_EMUI_UI extra and the settings package
     * before starting it.
     */
    private static final Intent WIFI_SETTINGS = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

    private static final int ATTACHMENT_TEXT = 3;

    private static final String KEY_JSON = "JSON";

    private static final String KEY_EXTRA = "extra";

    private static final String STRING_EMPTY = "";

    private static final String STRING_SPACE = " ";

    private static final String STRING_COMMA = ",";

    /**
     * Temporary archive in the unencrypt folder that badZipFileAddAttachment builds from an
     * unreadable capture before merging attachments.
     */
    private static final String BAD_LOGFILE_BACK = "back.zip";

    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes. checkAttachmentSize applies it both to a single file
     * and to the sum of all three slots, and ATTACHMENT_MAX_SIZE_FILE_MB is the number shown in
     * the warning.
     */
    private static final long ATTACHMENT_SIZE = 25L * 1024 * 1024;

    private static final int ATTACHMENT_MAX_SIZE_FILE_MB = 25;

    /**
     * Field separator of the uploadHis extra parsed by checkDetectDoingView and of the records
     * built by recordLogState. It is passed to String.split as a regex, where '#' has no special
     * meaning.
     */
    private static final String REAGEX_SPLIT = "#";

    /**
     * States written into log records and HistoricalLogInfo entries; pending marks a log left
     * waiting for Wi-Fi.
     */
    private static final String FEEDBACK_LOG_SUCCESS = "success";

    private static final String FEEDBACK_LOG_FAIL = "fail";

    /**
     * Values compared with Utils.getNetType. The upload paths treat INVALID_NET_TYPE like Wi-Fi
     * for the tunnel question, but then queue the upload to wait for Wi-Fi instead of sending it
     * at once.
     */
    private static final int INVALID_NET_TYPE = -1;

    private static final int TYPE_WIFI = 1;

    /**
     * Folder of captured zip logs. The tunnel dialog listeners empty it before a capture, the
     * history path uses it as mPathString, and getRestLogs scans it for older zips to send after
     * the main one.
     */
    private static final String UPLOAD_FILE_PATH = "/data/log/remote_debug/captlogs";

    private static final int ATTACHMENT_PICTURE_SIZE = 3;

    /**
     * Also used as the index of the third attachment slot and as the minimum number of '#' fields
     * that checkDetectDoingView needs.
     */
    private static final int INITIAL_CAPACITY = 2;

    /**
     * restLog max recording size
     */
    private static final int SIZE_UPLOAD_MAX = 500;

    private static final int MIN_SIZE_TO_LOAD = 1;

    /**
     * Divides the value from FeedbackLogUtils.getTimeOut in setLogSwitchStatusInformation, so 1440
     * becomes 24 for the plural text.
     */
    private static final int ONE_HOUR = 60;

    private static final String FEEDBACK_LOG_PENDING = "pending";

    private static final int INDEX_NULL = -1;

    /**
     * Fail reasons reported when the capture callback or the immediate upload callback has not
     * arrived before its timer fires.
     */
    private static final int CAPTURE_LOG_FAIL_TIME_OUT_CODE = 152;

    private static final int LOG_FEED_BACK_FAIL_TIME_OUT = 175;

    private static final int BUTTONS_SIZE = 2;

    /**
     * Type arguments passed with a raw result code to transitionWebCode from the open, capture and
     * upload paths respectively.
     */
    private static final int TRANSITION_CODE_TYPE_OPEN_LOG = 4;

    private static final int TRANSITION_CODE_TYPE_CAPTURE_LOG = 5;

    private static final int TRANSITION_CODE_TYPE_UPLOAD_LOG = 7;

    /**
     * mLogCaptureStatus values reported by uploadCaptureLogStatus.
     */
    private static final int CAPTURE_LOG_FAIL_WEB_CODE = 0;

    private static final int CAPTURE_LOG_SUCCESS_WEB = 1;

    private static final int CAPTURE_LOG_STATUS_UPLOAD = 20;

    /**
     * FeedbackLogHandler handles these codes on the main thread. Codes it has no case for, such as
     * OPEN_LOGSWITCH_SUCCESS, FEEDBACK_INIT, CAPTURE_LOG_STATUS_UPLOAD and
     * UPLOAD_REST_LOG_TIMEOUT, fall through to dealHandleItem, so every code posted to mHandler
     * must differ from all the others.
     */
    private static final int CAPTURE_BEYONDTIME = 6;

    private static final int OBTAIN_TASK_TIME = 7;

    private static final int FEEDBACK_NO_NET_NOTICE = 9;

    private static final int FEEDBACK_SUCCESS = 5;

    private static final int UPLOAD_BEYONGDTIME = 8;

    private static final int DIALOG_FIRST_ITEMID = 0;

    private static final int DIALOG_SECOND_ITEMID = 1;

    private static final int FEEDBACK_UPLOADLOG = 4;

    private static final int FEEDBACK_CAPTURELOG = 3;

    private static final int FEEDBACK_WAIT_WIFI_UPLOADLOG = 10;

    /**
     * Upload modes passed to uploadLogFile and carried as the obj of MSG_UPLOADLOG; TaskHandler
     * copies the obj into mUploadType before sendUploadLogCmd reads it.
     */
    private static final int UPLOAD_NOW = 1;

    private static final int UPLOAD_UTIL_WIFI = 2;

    /**
     * Handled through dealHandleItem: INIT starts doOpenSwitch, and SUCCESS is what openLogSwitch
     * posts three seconds after a successful or beta-phone open.
     */
    private static final int OPEN_LOGSWITCH_INIT = 1;

    private static final int OPEN_LOGSWITCH_SUCCESS = 2;

    /**
     * Return values of captureRemoteDebugLog; any value other than 0 is treated as a failure.
     */
    private static final int CAPTURE_LOG_SUCCESS = 0;

    private static final int CAPTURE_LOG_FAIL = -1;

    private static final int UNIT_SIXTY = 60;

    /**
     * mHandler code for the failure view; it differs from OPEN_LOGSWITCH_FAIL (-2), the only other
     * negative code.
     */
    private static final int FEEDBACK_FAIL = -5;

    private static final int MSG_OPEN_LOGSWITCH = 18;

    /**
     * Results from postRemoteDebugCmd. notifyOpenSwitch sends any result other than SUCC or
     * BETA_PHONE as FAIL_FOR_UPLOAD and keeps the detail in the reason.
     */
    private static final int OPEN_SWITCH_RESULT_SUCC = 0;

    private static final int OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD = 1;

    private static final int OPEN_SWITCH_RESULT_BETA_PHONE = -10;

    private static final int OPEN_SWITCH_RESULT_ID_INIT = -1;

    /**
     * Fail reasons for which logSwitchFail shows the restart text, and after which goBack closes
     * the switch through closeDialog instead of only finishing.
     */
    private static final int OPEN_SWITCH_RESULT_ID_RESTART = 140;

    private static final int OPEN_SWITCH_RESULT_ID_RESTART_11X = 143;

    private static final int OPEN_LOGSWITCH_FAIL = -2;

    /**
     * Passed to closeRemoteDebug, and logged as the cancel result when no HiView object exists.
     */
    private static final int CLOSE_FEEDBACK = -3;

    /**
     * Feedback types sent by uploadFeedbackLogType: wait for Wi-Fi, mobile data now, or Wi-Fi now.
     */
    private static final int LOG_FEED_BACK_TYPE_UTIL_WIFI = 1;

    private static final int LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW = 2;

    private static final int LOG_FEED_BACK_TYPE_WIFI_NOW = 3;

    private static final int STATUS_SHOW_BUTTON = 1;

    /**
     * mSituation values: STATE_OPEN_LOG while the switch is being opened and STATE_FEEDBACK
     * otherwise; updateTaskTime asks for the task time only in the second.
     */
    private static final int STATE_OPEN_LOG = 1;

    private static final int STATE_FEEDBACK = 2;

    /**
     * Folder of the captured zip as reported by the capture callback, or UPLOAD_FILE_PATH plus a
     * separator on the history path; it is joined directly to mFileString.
     */
    private String mPathString = null;

    private String mFileString = null;

    private Context mFeedbackContext = null;

    /**
     * Taken from the "OPEN" extra. When true, initView and tryAgain open the switch;
     * uploadOpenState sets it back to false.
     */
    private boolean mIsNeedOpenSwitch = false;

    /**
     * The "JSON" extra. It is sent with a SHOW_BUTTON field to postRemoteDebugCmd and read again
     * for the timeout and the "extra" field list.
     */
    private String mJsonString = null;

    /**
     * Set when ConnectionService binds and cleared on disconnect; every status report checks it
     * for null first.
     */
    private ConnectionService.ServerConnector mServerService = null;

    /**
     * Set in onCreate only when the activity is not resuming a history upload.
     */
    private String mContextPath;

    /**
     * Size reported by the capture callback; getRestLogs starts its running total from it.
     */
    private int mFileSize;

    /**
     * True after the failure view. responseButtonEvent then calls retryFeedback instead of
     * starting again with state 1, and initFeedback clears it.
     */
    private boolean mIsRetry = false;

    /**
     * Set when the last network check failed; retryFeedback combines it with mIsAddAttachment to
     * choose between starting over with state 1 and uploading the existing zip.
     */
    private boolean mIsWithoutNet = false;

    private int mSituation = 2;

    private int mHour = 0;

    private int mMin = 0;

    /**
     * True once attachments were merged into the capture zip; a new capture clears it, and
     * retryFeedback uploads directly while it is true.
     */
    private boolean mIsAddAttachment = false;

    private int mLogCaptureStatus = HI_VIEW_ERROR_CODE_UNKNOWN;

    private HiView mLogCollectManager;

    /**
     * True while a switch open, capture or upload runs. goBack then asks before cancelling,
     * onNewIntent and tryAgain ignore the request, and onDestroy cancels the HiView process.
     */
    private boolean mIsProcessing = false;

    /**
     * True after initCapture. updateTaskTime asks for the task time only while it is set; the
     * detect callbacks and finishAndRemoveTask clear it.
     */
    private boolean mIsInit = false;

    private SharedPreferences mShare;

    /**
     * Raw result of the last postRemoteDebugCmd, kept for notifyOpenSwitch and saved for a later
     * sync when offline.
     */
    private int mOpenSwitchResult = OPEN_SWITCH_RESULT_ID_INIT;

    /**
     * Which row of the network dialog is checked: 0 waits for Wi-Fi, and 1 uploads over mobile
     * data now.
     */
    private int mSingleChoiceId = DIALOG_FIRST_ITEMID;

    private int mLogSwitchOpenFailReason = HI_VIEW_ERROR_CODE_UNKNOWN;

    private int mLogCaptureFailReason = HI_VIEW_ERROR_CODE_UNKNOWN;

    private int mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;

    private int mLogFeedBackStatus = 1;

    private int mLogFeedBackFailReason = 0;

    /**
     * Comes from the "transactionid" extra, the stored preference or the history record; each
     * server report is skipped while it is null.
     */
    private String mTransactionId = null;

    /**
     * Written on mHandlerThread from the MSG_UPLOADLOG obj and read by the upload callback;
     * removeUploadBeyondMessage sets it back to UPLOAD_UTIL_WIFI.
     */
    private int mUploadType = UPLOAD_UTIL_WIFI;

    /**
     * Set by the upload and capture callbacks; the matching timeout handlers act only while the
     * flag is still false.
     */
    private boolean mIsUploadCompleteCallback = false;

    private boolean mIsCaptureCompleteCallback = false;

    /**
     * Dialogs kept so that dismissDialog can close any still showing when the activity is
     * destroyed.
     */
    private AlertDialog mHiviewTunnelDialog;

    private AlertDialog mFileSizeGtDialog;

    private AlertDialog mCloseDialog;

    private AlertDialog mNetworkDialog;

    private AlertDialog mCancelDialog;

    /**
     * One flag per attachment slot. Slots fill in order, so slot 2 is shown only after slot 1 is
     * filled, and both the add and delete paths recompute all three.
     */
    private boolean mIsAttachmentOneFill = false;

    private boolean mIsAttachmentTwoFill = false;

    private boolean mIsAttachmentThreeFill = false;

    /**
     * True once the finished view with buttons is shown; the feedback button then opens the
     * more-services intent instead of sending again.
     */
    private boolean mIsFeedbackSuccess = false;

    /**
     * Set by finishAndRemoveTask after it unbinds, so onDestroy does not unbind a second time.
     */
    private boolean mIsServerConRelease = false;

    /**
     * Set when the 93-second timer fires first. The next upload callback clears it and returns
     * without reporting, since the wait-for-Wi-Fi view is already showing.
     */
    private boolean mIsFeedbackTimeOut = false;

    private boolean mIsFail = false;

    /**
     * Blocks a second tap while the log viewer intent is being started.
     */
    private boolean mIsTextClick = false;

    /**
     * Set when the log viewer opens; the next addAttachmentFile zips LOG_TEMP back over the
     * capture before adding files, then clears it.
     */
    private boolean mIsViewLog = false;

    /**
     * Whether the user agreed in the tunnel dialog. While it is false, showUploadLog asks again
     * before a Wi-Fi upload, and showNetworkDialog uses the text that includes the tunnel size.
     */
    private boolean mIsAgreeInstallInWifi = false;

    private CheckedTextView mWifiCheckedTextView;

    private CheckedTextView mDataCheckedTextView;

    /**
     * Once dealTimeOut sets it, uploadRestLogs starts no further rest uploads; nothing in this
     * class sets it back to false.
     */
    private boolean mIsRestLogUploadTimeOut = false;

    /**
     * True when the two bottom buttons are stacked; onClick then swaps which button closes the
     * screen and which one sends.
     */
    private boolean mIsVerticalView = false;

    /**
     * Single-thread executor handed to FeedbackLogUtils for record file updates; tasks submitted
     * to it run one at a time in submission order.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created while the activity is constructed, so it is bound to the main looper; it holds the
     * activity only weakly.
     */
    private Handler mHandler = new FeedbackLogHandler(this);

    /**
     * Older zips waiting to be sent after the main upload; getRestLogs queues at most four, and
     * uploadRestLogs sends them one at a time.
     */
    private LinkedList<RestLogUploadTask> mRestLogUploadTasks = new LinkedList<>();

    /**
     * Outcomes of the rest uploads, written to the record file when all of them finish or the
     * timeout fires.
     */
    private ArrayList<HistoricalLogInfo> mUploadedLogs = new ArrayList<>(INITIAL_CAPACITY + INITIAL_CAPACITY);

    private HandlerThread mHandlerThread;

    /**
     * Handler on mHandlerThread for the blocking HiView calls and the file work; it stays null
     * until initializeThread runs.
     */
    private Handler mTaskHandler;

    /**
     * Thumbnails for the three slots, recycled by releaseBitmap.
     */
    private Bitmap[] mAttachmentPictures;

    /**
     * Paths of the three slots plus the remark file at index 3, handed to the zip step.
     */
    private String[] mPatchFilePaths;

    /**
     * Readable size of the upload, taken from the history extra or from ZipFileUtil.getFileSize,
     * and stored as the second field of each record.
     */
    private String mUploadFileSize;

    private List<HwButton> mTwoButtons = new ArrayList<>(BUTTONS_SIZE);

    /**
     * Positive button of the network dialog. Row 0 queues the upload to wait for Wi-Fi and row 1
     * sends it now over mobile data; either way the mode travels as the message obj, and the
     * progress text and roller restart.
     */
    private DialogInterface.OnClickListener mSubmitListener = (dialog, which) -> {
        Log.i(TAG, "the singleChoiceItem Id is " + mSingleChoiceId);
        if (mSingleChoiceId == DIALOG_FIRST_ITEMID) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
            mNetworkDialog.dismiss();
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_UTIL_WIFI);
            mTaskHandler.sendMessage(msg);
        } else if (mSingleChoiceId == DIALOG_SECOND_ITEMID) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_MOBILE_DATA_NOW;
            mNetworkDialog.dismiss();
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msg);
        } else {
            Log.i(TAG, "error");
        }

        setText(R.string.rd_data_feedback, 0);
        mRoundProcess.reStartRoller();
    };

    /**
     * Agreeing before the capture empties UPLOAD_FILE_PATH and then starts the capture on the task
     * thread.
     */
    private DialogInterface.OnClickListener mHiViewTunnelListenerBeforeFeedback = (dialog, which) -> {
        mIsAgreeInstallInWifi = true;
        ZipFileUtil.deleteDir(new File(UPLOAD_FILE_PATH), false);
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * Agreeing after the capture goes straight to showUploadLogInWifi, which sends or queues the
     * upload by network type.
     */
    private DialogInterface.OnClickListener mHiViewTunnelListenerAfterFeedback = (dialog, which) -> {
        mIsAgreeInstallInWifi = true;
        showUploadLogInWifi();
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * Declining before the capture still empties the folder and captures; only
     * mIsAgreeInstallInWifi stays false, so the question comes back at upload time.
     */
    private DialogInterface.OnClickListener mCancelListenerBeforeFeedback = (dialog, which) -> {
        mIsAgreeInstallInWifi = false;
        ZipFileUtil.deleteDir(new File(UPLOAD_FILE_PATH), false);
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
        mHiviewTunnelDialog.dismiss();
    };

    /**
     * Negative button of the network dialog and of the after-capture tunnel dialog: it cancels the
     * HiView process, closes both dialogs and ends the task.
     */
    private DialogInterface.OnClickListener mCancelListener = (dialog, which) -> {
        try {
            mLogCollectManager.cancelRdebugProcess();
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException ");
        }
        if (mHiviewTunnelDialog != null) {
            mHiviewTunnelDialog.dismiss();
        }
        if (mNetworkDialog != null) {
            mNetworkDialog.dismiss();
        }
        setText(0, 0);
        finishAndRemoveTask();
    };

    /**
     * Makes the two rows of the network dialog act as a single choice and keeps mSingleChoiceId in
     * step with the check marks.
     */
    private View.OnClickListener mSingleClickListener = view -> {
        if (view.getId() == R.id.checked_text1) {
            mSingleChoiceId = DIALOG_FIRST_ITEMID;
            mWifiCheckedTextView.setChecked(true);
            mDataCheckedTextView.setChecked(false);
        } else {
            mSingleChoiceId = DIALOG_SECOND_ITEMID;
            mWifiCheckedTextView.setChecked(false);
            mDataCheckedTextView.setChecked(true);
        }
    };

    /**
     * Copies the rolling number into the progress indicator.
     */
    private RollingView.OnNumberChangedListener mAnimatorUpdateListener =
        progress -> mProgressIndicator.setProgress(progress);

    /**
     * Counts the remark and trims it to USER_REMARK_TEXT_MAX; temp holds the text seen in
     * onTextChanged because afterTextChanged needs its length.
     */
    private TextWatcher mTextWatch = new TextWatcher() {
        CharSequence temp;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            temp = charSequence;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Right-to-left layouts swap the two format arguments, so the limit and the count read
            // in the expected order.
            boolean isRight = mFeedbackContext != null && Utils.isRightToLeft(mFeedbackContext);
            int input = STRING_EMPTY.length() + temp.length();
            if (isRight) {
                mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, USER_REMARK_TEXT_MAX, input));
            } else {
                mUserRemarkSize.setText(getString(R.string.diagnosis_user_input_size_new, input, USER_REMARK_TEXT_MAX));
            }
            // Over 500 characters, the excess characters before the cursor are removed and the
            // text is set again, then a dialog states the limit.
            if (temp.length() > USER_REMARK_TEXT_MAX) {
                int excess = temp.length() - USER_REMARK_TEXT_MAX;
                // Example: 505 characters with the cursor at 505 give an excess of 5 and delete
                // 500..505. With the cursor at 2, deleteEnd becomes 5 and 0..5 is removed, so the
                // range never starts below zero.
                int deleteEnd = Math.max(mUserRemarkView.getSelectionEnd(), excess);
                editable.delete(deleteEnd - excess, deleteEnd);
                // Setting the text runs this watcher again, now with at most 500 characters, so
                // the trimming does not repeat.
                mUserRemarkView.setText(editable);
                showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_size_new, USER_REMARK_TEXT_MAX);
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "connect service");
            // Only a ConnectionService.ServerConnector binder is kept; any other binder leaves
            // mServerService null, and the status reports are then skipped.
            if (iBinder instanceof ConnectionService.ServerConnector) {
                mServerService = (ConnectionService.ServerConnector) iBinder;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "disconnect service");
            mServerService = null;
        }
    };

    private UploadLogCallback mUploadLogCallback = new UploadLogCallback() {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "the upload onProgress" + progress);
        }

        @Override
        public void onComplete(boolean isSuccess) {
            Log.i(TAG, "the upload complete result from Hiview is :" + isSuccess);
            mIsUploadCompleteCallback = true;
            if (mHandler == null) {
                Log.e(TAG, "upload back handler is null");
                return;
            }
            // A late callback after the 93-second timer has already shown the wait view is
            // consumed here, so it does not replace that view.
            if (mIsFeedbackTimeOut) {
                mIsFeedbackTimeOut = false;
                return;
            }
            if (isSuccess) {
                Log.i(TAG, "onComplete 100");
                // A wait-for-Wi-Fi success returns before uploadLogState and
                // removeUploadBeyondMessage, since no 93-second timer was set for that mode.
                if (mUploadType == UPLOAD_UTIL_WIFI) {
                    return;
                }
                // An immediate upload that succeeded queues older zips with getRestLogs and then
                // sends them on Wi-Fi or shows success at once.
                getRestLogs();
                int network = Utils.getNetType(FeedbackLogActivity.this);
                dealNetType(network);
            } else {
                mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                mLogFeedBackFailReason =
                    FeedbackLogUtils.transitionWebCode(HI_VIEW_ERROR_CODE_UNKNOWN, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                FeedbackLogUtils.recordTransId(mShare, mFileString, mTransactionId);
            }
            uploadLogState();
            removeUploadBeyondMessage();
        }
    };

    private CaptureLogCallback mCaptureLogCallback = new CaptureLogCallback() {
        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "the capture onProgress " + progress);
        }

        @Override
        public void onComplete(String pathName, String fileName, int fileSize) {
            // Clears mIsProcessing first, so back navigation and onNewIntent work again even when
            // the result is invalid.
            mIsProcessing = false;
            if (mHandler == null) {
                Log.e(TAG, "cap back handler is null");
                return;
            }
            // Null names or a negative size count as a failed capture: the 70-second timer is
            // removed, the failure view is shown and the failure is reported.
            if (pathName == null || fileName == null || fileSize < 0) {
                Log.e(TAG, "the para from Hiview CaptureLogCallback is illegal");
                mHandler.removeMessages(CAPTURE_BEYONDTIME);
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogCaptureFailReason =
                    FeedbackLogUtils.transitionWebCode(HI_VIEW_ERROR_CODE_UNKNOWN, TRANSITION_CODE_TYPE_CAPTURE_LOG);
                uploadCaptureLogStatus();
            } else {
                Log.i(TAG, "From HiView, pathName:" + pathName + ", fileSize:" + fileSize);
                mPathString = pathName;
                mFileString = fileName;
                mFileSize = fileSize;
                mIsCaptureCompleteCallback = true;
                mIsAddAttachment = false;
                // Removes logs unpacked for an earlier capture, so addAttachmentFile does not zip
                // them over this new file.
                ZipFileUtil.deleteDir(new File(mContextPath + File.separator + LOG_TEMP), true);
                mHandler.removeMessages(CAPTURE_BEYONDTIME);
                // FEEDBACK_INIT goes through dealHandleItem to syncFeedBackOpenState and
                // initFeedback on the main thread.
                mHandler.sendEmptyMessage(FEEDBACK_INIT);
                uploadCaptureLogStatus();
            }
        }
    };

    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast that onCreate sends when the multi switch is open makes this instance
            // end its task.
            if (intent != null && "CLOSE_REMOTE_DIAGNOSIS_LOG".equals(intent.getAction())) {
                finishAndRemoveTask();
            }
        }
    };

    @Override
    public void callback(String permission, boolean isGranted) {
        // Result of the permission request made in onClick; only a grant goes on to the first
        // attachment slot.
        if (isGranted) {
            addFileClick();
        }
    }

    private void dealNetType(int network) {
        // Rest logs go out only on Wi-Fi and only when getRestLogs queued some; otherwise the
        // success view is shown at once.
        if (network == TYPE_WIFI && !mRestLogUploadTasks.isEmpty()) {
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOAD_REST_LOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
        }
    }

    private void dealHandleItem(int what) {
        // Receives the mHandler codes that FeedbackLogHandler has no case for.
        switch (what) {
            case OPEN_LOGSWITCH_INIT:
                doOpenSwitch();
                break;
            case OPEN_LOGSWITCH_SUCCESS:
                uploadOpenState();
                setLogSwitchStatusInformation();
                break;
            case FEEDBACK_INIT:
                syncFeedBackOpenState();
                initFeedback();
                break;
            case CAPTURE_LOG_STATUS_UPLOAD:
                uploadCaptureLogStatus();
                break;
            case UPLOAD_REST_LOG_TIMEOUT:
                dealTimeOut();
                break;
            default:
                Log.w(TAG, "nothing to do !");
                break;
        }
    }

    private void doCaptureLogTimeOut() {
        // Does nothing once the capture callback has arrived; otherwise it reports a timeout,
        // cancels the HiView process and shows the failure view.
        if (!mIsCaptureCompleteCallback) {
            mLogCaptureFailReason = CAPTURE_LOG_FAIL_TIME_OUT_CODE;
            mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
            uploadCaptureLogStatus();
            showFeedbackFailView(true);
        }
    }

    private void showResultView(boolean result) {
        // Success clears the remark and attachments and records "success"; failure records "fail".
        // Both records are skipped by recordLogState while mFileString is empty.
        if (result) {
            showSuccessView(R.string.rd_complete_feedback, true);
            resetUploadUi();
            recordLogState(FEEDBACK_LOG_SUCCESS);
        } else {
            showFeedbackFailView(false);
            recordLogState(FEEDBACK_LOG_FAIL);
        }
    }

    private void resetUploadUi() {
        if (mUserRemarkView != null) {
            mUserRemarkView.setText(STRING_EMPTY);
        }
        // Gives the slots fresh arrays and shows only the first, empty slot.
        mAttachmentPictures = new Bitmap[ATTACHMENT_PICTURE_SIZE];
        mPatchFilePaths = new String[PATH_SIZE];
        setAttachmentIsFill(false, false, false);
        setAttachmentVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        setAttachmentDeleteVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        setAttachmentImage(mAttachmentPictures);
    }

    private void removeUploadBeyondMessage() {
        // Only an immediate upload has a pending 93-second timer; once it is removed, the mode
        // falls back to UPLOAD_UTIL_WIFI.
        if (mUploadType == UPLOAD_NOW) {
            mHandler.removeMessages(UPLOAD_BEYONGDTIME);
            mUploadType = UPLOAD_UTIL_WIFI;
        }
    }

    private void addAttachment(int attachmentIndex) {
        // The slot index goes to FeedbackLogUtils.addAttachmentInner; onActivityResult treats
        // requestCode as that slot index.
        FeedbackLogUtils.addAttachmentInner(attachmentIndex, this);
    }

    private void badZipFileAddAttachment(String path, String logTempPath, String[] filePath) {
        // Used when the capture cannot be unzipped. The raw capture is first zipped whole into
        // back.zip, the attachments are added to that archive in logTempPath, and the result is
        // copied over the capture; an IOException is only logged.
        File outFile = new File(mPathString + mFileString);
        File backFile = new File(path, BAD_LOGFILE_BACK);
        if (backFile.exists()) {
            Log.i(TAG, "copy file delete " + backFile.delete());
        }
        try {
            ZipFileUtil.createDirIfNotExist(path);
            ZipFileUtil.zipFile(mPathString + mFileString, backFile.getCanonicalPath(), mFileString);
            ZipFileUtil.isAddFilesToZip(backFile.getCanonicalPath(), logTempPath, filePath, mIsAddSystemLog);
            ZipFileUtil.copyFileUsingStream(new File(logTempPath), outFile);
            ZipFileUtil.deleteFile(logTempPath);
        } catch (IOException exception) {
            Log.i(TAG, "badZipFileAddAttachment io error");
        }
    }

    private void addAttachmentFile(Handler handler) {
        // Runs on mHandlerThread when called from TaskHandler. Without a capture it posts
        // FEEDBACK_FAIL; otherwise it merges the slot files and the remark into the capture zip,
        // measures the result and, given a handler, posts FEEDBACK_UPLOADLOG with the size in MiB.
        // A null handler builds the zip without starting an upload.
        if (mPathString == null || mFileString == null) {
            if (handler != null) {
                handler.sendEmptyMessage(FEEDBACK_FAIL);
            }
            return;
        }
        String existFile = mPathString + mFileString;
        if (mPatchFilePaths != null && mPatchFilePaths.length > 3) {
            mPatchFilePaths[3] = USER_REMARK_FILE;
        }
        String logTempUnzipPath = mPathString + "unencrypt" + File.separator + mFileString;
        String logTempPath = mPathString + "unencrypt";
        if (mIsViewLog) {
            // This is for add attachment after decompression is completed and viewed.
            Log.i(TAG, "compress decompressed and viewed files");
            ZipFileUtil.zipFolder(mContextPath + File.separator + LOG_TEMP, existFile);
            addZipFileAttachment(logTempPath, logTempUnzipPath, mPatchFilePaths);
            ZipFileUtil.deleteDir(new File(mContextPath + File.separator + LOG_TEMP), true);
            mIsViewLog = false;
        } else {
            // canUnZipLogFile sets the tag read next, which chooses between merging into the zip
            // directly and rebuilding it through badZipFileAddAttachment.
            ZipFileUtil.canUnZipLogFile(mPathString + File.separator + mFileString);
            if (!ZipFileUtil.getBadZipFileTag()) {
                Log.i(TAG, "compress zip files");
                addZipFileAttachment(logTempPath, logTempUnzipPath, mPatchFilePaths);
            } else {
                Log.i(TAG, "compress bad zip file");
                badZipFileAddAttachment(logTempPath, logTempUnzipPath, mPatchFilePaths);
            }
        }
        // Size in whole MiB for the network dialog, e.g. 3,670,016 bytes >> 20 = 3.
        int fileSize = (int) (new File(existFile).length() >> BYTE_TO_MB);
        mUploadFileSize = ZipFileUtil.getFileSize(new File(existFile).length());
        if (handler != null) {
            mIsAddAttachment = true;
            Message msg = handler.obtainMessage(FEEDBACK_UPLOADLOG, fileSize);
            handler.sendMessage(msg);
        }
    }

    private void addZipFileAttachment(String path, String logTempPath, String[] filePath) {
        String existFile = mPathString + mFileString;
        ZipFileUtil.createDirIfNotExist(path);
        ZipFileUtil.isAddFilesToZip(existFile, logTempPath, filePath, mIsAddSystemLog);
        ZipFileUtil.copyFileUsingStream(new File(logTempPath), new File(existFile));
        ZipFileUtil.deleteFile(logTempPath);
    }

    private void initializeThread() {
        // Creates the background thread and its handler once; onCreate calls this before anything
        // posts to mTaskHandler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
        }
        if (mTaskHandler == null) {
            mTaskHandler = new TaskHandler(mHandlerThread.getLooper());
        }
    }

    private void showUploadTimeOutView() {
        // Runs when the 93-second timer fires before the upload callback: it reports a timeout,
        // shows the wait-for-Wi-Fi view and flags the callback still to come so that it is
        // ignored.
        if (!mIsUploadCompleteCallback) {
            mLogFeedBackFailReason = LOG_FEED_BACK_FAIL_TIME_OUT;
            mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
            uploadLogState();
            showSelectWifiView();
            mIsFeedbackTimeOut = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if finishAndRemoveTask has not already done so, and cancels a running
        // HiView process. Both handlers drop their queued messages before the thread quits, so
        // queued steps do not run on a destroyed screen.
        super.onDestroy();
        dismissDialog();
        try {
            if (mServerService != null && !mIsServerConRelease) {
                unbindService(mServiceConnection);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindService: ");
        }
        if (mCloseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        }
        if (mIsProcessing) {
            cancelRdebugProcess();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        releaseBitmap();
    }

    private void dismissDialog() {
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
        }
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            mNetworkDialog.dismiss();
        }
        if (mFileSizeGtDialog != null && mFileSizeGtDialog.isShowing()) {
            mFileSizeGtDialog.dismiss();
        }
        if (mHiviewTunnelDialog != null && mHiviewTunnelDialog.isShowing()) {
            mHiviewTunnelDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On the multi switch, the screen hands over to FeedbackLogActivityNew and stops; in
        // repair mode it shows the failure text only.
        if (LogTaskEntry.isMultiSwitchOpened(this)) {
            Log.i(TAG, "multi switch is opened");
            Intent intent = new Intent("CLOSE_REMOTE_DIAGNOSIS_LOG");
            LocalBroadcastManager.getInstance(FeedbackLogActivity.this).sendBroadcast(intent);
            startActivity(new Intent(this, FeedbackLogActivityNew.class));
            finish();
            return;
        }
        initializeThread();
        mFeedbackContext = getApplicationContext();
        Log.i(TAG, "onCreate");
        if (FeedbackLogUtils.isRepairMode()) {
            mIsNeedOpenSwitch = false;
            showOpenFailView(R.string.rd_dicgnostic_mode_fail);
            setBottomArea(FLAG_SHOW_ONE_AREA_REPAIR);
            return;
        }
        // The HiView object, the preferences and the service binding must exist before the first
        // message, since every later step uses them.
        mLogCollectManager = HiViewFactory.createHiView(this);
        mShare = getSharedPreferences("feedback", 0);
        bindRemoteService();
        mTwoButtons.add(mFirstButton);
        mTwoButtons.add(mSecondButton);
        if (checkDetectDoingView()) {
            showDetectDoingView();
            // History path: the file named in uploadHis is taken from UPLOAD_FILE_PATH, and its
            // size in MiB goes with FEEDBACK_UPLOADLOG after 200 ms.
            mPathString = UPLOAD_FILE_PATH + File.separator;
            int fileSize = (int) (new File(mPathString + mFileString).length() >> BYTE_TO_MB);
            Message msgInit = mHandler.obtainMessage(FEEDBACK_UPLOADLOG, fileSize);
            mHandler.sendMessageDelayed(msgInit, 200L);
        } else {
            initView();
            mPatchFilePaths = new String[PATH_SIZE];
            mAttachmentPictures = new Bitmap[ATTACHMENT_PICTURE_SIZE];
            mContextPath = CommonUtils.getAppDataDir(mFeedbackContext) + "/files";
        }
        IntentFilter filter = new IntentFilter("CLOSE_REMOTE_DIAGNOSIS_LOG");
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, filter);
    }

    private boolean checkDetectDoingView() {
        // Parses the "uploadHis" extra; for example, "log.zip#3M" gives the file name and the
        // shown size. An empty extra or fewer than two fields means a normal start. It reads
        // mShare, so it must run after the preferences are opened.
        Intent intent = getIntent();
        if (null == intent) {
            return false;
        }
        String uploadField = STRING_EMPTY;
        try {
            uploadField = intent.getStringExtra("uploadHis");
        } catch (BadParcelableException exception) {
            Log.e(TAG, "BadParcelableException is Illegal");
        }
        if (TextUtils.isEmpty(uploadField)) {
            return false;
        }
        String[] strField = uploadField.split(REAGEX_SPLIT);
        if (strField.length < INITIAL_CAPACITY) {
            return false;
        }
        mFileString = strField[0];
        mUploadFileSize = strField[1];
        mTransactionId = FeedbackLogUtils.getRecordTransId(mFileString, mShare);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lays out the two buttons again after a rotation or size change.
        FeedbackLogUtils.updateButtonsLayout(this, mTwoBottomLayout, mFirstButton, mSecondButton, mTwoButtons);
    }

    private void initView() {
        // Reads the extras first, since they decide between opening the switch and capturing.
        getExtraInformation();
        if (mHandler == null) {
            Log.e(TAG, "init mHandler is null");
            return;
        }
        if (mIsNeedOpenSwitch) {
            mHandler.sendEmptyMessage(OPEN_LOGSWITCH_INIT);
        } else {
            mHandler.sendEmptyMessage(FEEDBACK_CAPTURELOG);
        }
    }

    private void uploadLogState() {
        uploadRestLogState(mFileString, mLogFeedBackStatus, mLogFeedBackFailReason);
    }

    private void uploadRestLogState(String fileString, int logFeedBackStatus, int logFeedBackFailReason) {
        // Sends the result and reason for one file; nothing is sent while the service is unbound
        // or the id or the file name is null.
        Map<String, Integer> uploadStatus = new HashMap<>(INITIAL_CAPACITY);
        uploadStatus.put("result", logFeedBackStatus);
        uploadStatus.put("reason", logFeedBackFailReason);
        if (mServerService != null && !NullUtil.isNull(mTransactionId) && !NullUtil.isNull(fileString)) {
            mServerService.uploadOpenSwitchLogSucc(mTransactionId, fileString, uploadStatus, null);
        }
    }

    private void notifyOpenSwitch(int result, int reason, ConnectorCallback callback) {
        // Nothing is sent until both the service and the transaction id exist.
        if (this.mServerService != null && this.mTransactionId != null) {
            if (result != OPEN_SWITCH_RESULT_BETA_PHONE && result != OPEN_SWITCH_RESULT_SUCC) {
                this.mServerService.notifyOpenSwitchSucceed(this.mTransactionId, OPEN_SWITCH_RESULT_FAIL_FOR_UPLOAD,
                    reason, callback);
            } else {
                this.mServerService.notifyOpenSwitchSucceed(this.mTransactionId, result, reason, callback);
            }
        }
    }

    private void uploadOpenState() {
        // Stores the encrypted transaction id and clears the offline-close flag. With a network it
        // reports the open result now; without one it saves the result for syncFeedBackOpenState
        // to send later. It then shows the opened view and switches to STATE_FEEDBACK.
        if (mTransactionId != null && mShare != null) {
            String encryptId = AesGcm.encrypt(mTransactionId, "DATA_KEY");
            mShare.edit().putString(LOCAL_ID, encryptId).apply();
            mShare.edit().putBoolean(LOCAL_CLOSE_FEEDBACK, false).apply();
            if (Utils.isNetworkConnected(mFeedbackContext)) {
                notifyOpenSwitch(mOpenSwitchResult, mLogSwitchOpenFailReason, null);
            } else {
                // net work disconnect,write the open Result,until data service is open.
                mShare.edit().putInt("openSwitchResultId", mOpenSwitchResult).apply();
            }
        }
        showSuccessView(R.string.rd_dicgnostic_mode_opened, false);
        mIsNeedOpenSwitch = false;
        mSituation = 2;
    }

    private void syncFeedBackOpenState() {
        // Sends an open result that was saved while offline, but only a saved success; any other
        // saved value stays in place.
        if (mShare != null && mServerService != null) {
            int openResult = mShare.getInt("openSwitchResultId", -1);
            boolean isNetConnected = Utils.isNetworkConnected(mFeedbackContext);
            if (isNetConnected && openResult == OPEN_SWITCH_RESULT_SUCC) {
                syncOpenSwitchState(openResult);
            }
        }
    }

    private void syncOpenSwitchState(int openResult) {
        // The saved result is cleared only on a non-null response without "NetError", so a failed
        // report is tried again next time.
        notifyOpenSwitch(openResult, mLogSwitchOpenFailReason, response -> {
            if (NullUtil.isNull(response)) {
                return;
            }
            if (response.contains("NetError")) {
                return;
            }
            Log.i(TAG, "set open feedback to open");
            mShare.edit().putInt("openSwitchResultId", -1).apply();
        });
    }

    private void initCapture() {
        // Reads the transaction id saved by uploadOpenState and shows the collecting progress.
        // When the tunnel is needed on Wi-Fi or an unknown network and was not yet agreed, it asks
        // first, and the dialog listeners start the capture.
        mIsInit = true;
        if (mShare != null) {
            String id = mShare.getString(LOCAL_ID, null);
            mTransactionId = Utils.getPlainTransactionId(id);
        }
        mLoadingProgressArea.setVisibility(View.VISIBLE);
        setProgressHint(R.string.rd_data_collect);
        mFeedbackArea.setVisibility(View.GONE);
        mScrollbarView.setVisibility(View.GONE);
        setBottomArea(FLAG_SHOW_NONE);
        mMiddleLinearArea.setVisibility(View.GONE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        mFrame.setVisibility(View.GONE);
        if (isNeedInstallHiViewTunnelInWifi(mFeedbackContext) && !mIsAgreeInstallInWifi) {
            showInstallHiViewTunnelDialog(true);
            return;
        }
        mTaskHandler.sendEmptyMessage(MSG_CAPTURELOG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent restarts the flow from its extras unless a step is running.
        if (!mIsProcessing) {
            initView();
        }
    }

    @Override
    protected void onDetectReady() {
        initFeedback();
    }

    private void initFeedback() {
        mLoadingProgressArea.setVisibility(View.GONE);
        setProgressHint(0);
        mUserRemarkView.addTextChangedListener(mTextWatch);
        setComponentState(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        mMiddleLinearArea.setVisibility(View.VISIBLE);
        mMiddleLinearFeedBackArea.setVisibility(View.GONE);
        setTextClick();
        updateTaskTime();
        setBottomArea(FLAG_SHOW_TWO_AREA);
        mIsVerticalView = false;
        ViewUtils.drawHorizontalButtons(mTwoBottomLayout, mFirstButton, mSecondButton);
        setButtonText(R.string.rd_common_exit, R.string.rd_common_feedback);
        mIsFeedbackSuccess = false;
        mIsRetry = false;
        findViewById(R.id.time_out).setVisibility(View.GONE);
        findViewById(R.id.time_out_description).setVisibility(View.GONE);
        updateTwoButtonLayout(R.string.rd_common_feedback, R.string.rd_common_exit);
    }

    /**
     * Sets visibility for the percent view, roller, frame, manual layout and feedback area; the
     * scrollbar follows the feedback area, and the prompt is always hidden.
     */
    private void setComponentState(int percent, int round, int frame, int manual, int feedback) {
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(percent);
        mRoundProcess.setVisibility(round);
        mFrame.setVisibility(frame);
        mManualFrameLayout.setVisibility(manual);
        mFeedbackArea.setVisibility(feedback);
        mScrollbarView.setVisibility(feedback);
    }

    private void updateTwoButtonLayout(int firstResId, int secResId) {
        ViewUtils.adaptButtons(this, mTwoBottomLayout, mFirstButton, mSecondButton);
        FeedbackLogUtils.updateButtonsLayout(this, mTwoBottomLayout, mFirstButton, mSecondButton, mTwoButtons);
        // When the buttons end up stacked, their texts are set in swapped order, and
        // mIsVerticalView makes onClick swap their actions to match.
        if (mTwoBottomLayout.getOrientation() == LinearLayout.VERTICAL) {
            setButtonText(firstResId, secResId);
            mIsVerticalView = true;
        }
    }

    /**
     * Makes the system log text in the feedback advice clickable.
     */
    public void setTextClick() {
        final String feedbackLogIntroduce = getResources().getString(R.string.rd_feedback_log_introduce);
        final String feedbackLog = getResources().getString(R.string.rd_feedback_system_log);
        // The trailing space keeps the link end below the text length, which
        // setClickableSpanForTextView requires; without it, a link at the very end of the text
        // would be shown as plain text.
        final String textContent = String.format(Locale.ENGLISH, feedbackLogIntroduce, feedbackLog) + STRING_SPACE;
        final int textStart = textContent.lastIndexOf(feedbackLog);
        if (textStart == -1) {
            return;
        }
        final int textEnd = textStart + feedbackLog.length();
        NoUnderLineClickSpan clickSpan = new NoUnderLineClickSpan();
        setClickableSpanForTextView(mAdviceTextViewFeedBack, clickSpan, textContent, textStart, textEnd);
    }

    private void setClickableSpanForTextView(TextView view, ClickableSpan span, String content, int start, int end) {
        // The span is applied only when 0 <= start < end < length; otherwise the plain text is
        // set.
        if (start >= 0 && start < end && end < content.length()) {
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setFocusable(false);
            view.setClickable(false);
            view.setLongClickable(false);
        } else {
            view.setText(content);
        }
    }

    private void doOpenSwitch() {
        // Shows the opening animation and hands the blocking open call to the task thread.
        FeedbackLogUtils.setProgressHeight(mFrame, mProgressIndicator);
        setComponentState(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
        setBottomArea(FLAG_SHOW_NONE);
        setText(R.string.rd_dicgnostic_mode_opening, 0);
        setImageRes(R.drawable.ic_diagnosis_open_new);
        mProgressIndicator.setWaitingAnimationEnabled(true);
        mIsProcessing = true;
        mTaskHandler.sendEmptyMessage(MSG_OPEN_LOGSWITCH);
    }

    private void openLogSwitch() {
        // Runs on mHandlerThread. It adds SHOW_BUTTON to the extra JSON and posts
        // OPEN_LOGSWITCH_SUCCESS or OPEN_LOGSWITCH_FAIL to mHandler three seconds later, counting
        // a beta-phone result as success. With a null mJsonString the previous result is used,
        // which is -1 on the first call, so the fail message is posted.
        try {
            if (mJsonString != null) {
                JSONObject jsonObject = new JSONObject(mJsonString);
                jsonObject.put(SHOW_BUTTON, STATUS_SHOW_BUTTON);
                mOpenSwitchResult = mLogCollectManager.postRemoteDebugCmd(jsonObject.toString());
                Log.i(TAG, "mOpenSwitchResult " + mOpenSwitchResult);
            }
            if (mHandler == null) {
                return;
            }
            int openFailCode = OPEN_LOGSWITCH_SUCCESS;
            if (mOpenSwitchResult != OPEN_SWITCH_RESULT_SUCC) {
                if (mOpenSwitchResult == OPEN_SWITCH_RESULT_BETA_PHONE) {
                    Log.i(TAG, "open fail ,this is beta phone!");
                } else {
                    mLogSwitchOpenFailReason =
                        FeedbackLogUtils.transitionWebCode(mOpenSwitchResult, TRANSITION_CODE_TYPE_OPEN_LOG);
                    openFailCode = OPEN_LOGSWITCH_FAIL;
                    Log.e(TAG, "error open result " + mOpenSwitchResult);
                }
            }
            Message msg = mHandler.obtainMessage(openFailCode, mOpenSwitchResult);
            mHandler.sendMessageDelayed(msg, DELAY_MILLIS_ONE_THOUSAND * 3);
        } catch (RemoteException | JSONException ex) {
            Log.e(TAG, "remote call failed for ");
        }
    }

    private void showNotNetworkView() {
        boolean isNetworkConnected = Utils.isNetworkConnected(mFeedbackContext);
        if (!isNetworkConnected) {
            mIsWithoutNet = true;
            // setState(4) hands the no-network case to the base class.
            setState(4);
        }
    }

    private void showTaskTime() {
        String messageString = STRING_EMPTY;
        String remaining = STRING_EMPTY;
        String timeLeft = STRING_EMPTY;
        // Example: a task time of 125 gives 2 hours 5 minutes and the two-part text; 45 gives
        // mHour 0 and only the minute text; 120 gives mMin 0 and only the hour text.
        if (hasTaskTime()) {
            if (mFeedbackContext != null) {
                Resources res = mFeedbackContext.getResources();
                remaining = res.getQuantityString(R.plurals.rd_feedback_hour, mHour, mHour);
                timeLeft = mFeedbackContext.getResources().getQuantityString(R.plurals.rd_feedback_minute, mMin,
                    mMin);
            }
            if (mHour == 0 || mMin == 0) {
                String minRes = getString(R.string.rd_diagnostic_analysis_feedback_tip_new);
                messageString = String.format(minRes, mHour == 0 ? timeLeft : remaining);
            } else {
                String remainingString = getString(R.string.rd_diagnostic_analysis_feedback_tip_new2);
                messageString = String.format(remainingString, remaining, timeLeft);
            }
            setLogNotice(getResources().getString(R.string.rd_diagnostic_analysis_feedback_tip_log));
            setNotice(messageString);
        } else {
            Log.e(TAG, "Obtain time from Hiview failed!");
        }
    }

    private void showUploadLogInWifi() {
        int network = Utils.getNetType(mFeedbackContext);
        // On Wi-Fi the upload is sent now; on an unknown network it is queued to wait for Wi-Fi;
        // any other type is only logged.
        if (network == TYPE_WIFI) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_WIFI_NOW;
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_NOW);
            mTaskHandler.sendMessage(msg);
            setText(R.string.rd_data_feedback, 0);
            mRoundProcess.reStartRoller();
        } else if (network == INVALID_NET_TYPE) {
            mLogFeedBackType = LOG_FEED_BACK_TYPE_UTIL_WIFI;
            Message msg = mTaskHandler.obtainMessage(MSG_UPLOADLOG, UPLOAD_UTIL_WIFI);
            mTaskHandler.sendMessage(msg);
            setText(R.string.rd_data_feedback, 0);
        } else {
            Log.i(TAG, "Network type is " + network);
        }
    }

    private boolean isNeedInstallHiViewTunnelInWifi(Context context) {
        boolean isNeedInstallHiViewTunnel = FeedbackLogUtils.isNeedInstallHiViewTunnel(context);
        if (!isNeedInstallHiViewTunnel) {
            return false;
        }
        int network = Utils.getNetType(context);
        Log.i(TAG, "check hiviewtunnel, the network is" + network);
        // The tunnel question is asked only on Wi-Fi or an unknown network; on mobile data the
        // network dialog carries the tunnel size instead.
        return (network == TYPE_WIFI
            || network == INVALID_NET_TYPE);
    }

    private void showUploadLog(Message msg) {
        int network = Utils.getNetType(mFeedbackContext);
        Log.i(TAG, "The network is " + network);
        // On Wi-Fi or an unknown network, it asks about the tunnel if needed and not yet agreed,
        // then sends or queues. On other networks it shows the network dialog with the size from
        // msg.obj, or 0 when obj is not an Integer.
        if (network == TYPE_WIFI || network == INVALID_NET_TYPE) {
            boolean isNeedInstallHiViewTunnel = FeedbackLogUtils.isNeedInstallHiViewTunnel(mFeedbackContext);
            if (isNeedInstallHiViewTunnel && !mIsAgreeInstallInWifi) {
                setText(0, 0);
                showInstallHiViewTunnelDialog(false);
                return;
            }
            showUploadLogInWifi();
        } else {
            setText(0, 0);
            int uploadFire = 0;
            if (msg.obj instanceof Integer) {
                uploadFire = ((Integer) msg.obj).intValue();
            }
            showNetworkDialog(uploadFire);
        }
    }

    private void showSelectWifiView() {
        stopAnimation(0, 0);
        setStateView(R.drawable.ic_wait_wifi, true);
        // Records the log as pending and shows the wait text, worded differently when Wi-Fi is
        // already connected.
        recordLogState(FEEDBACK_LOG_PENDING);
        int network = Utils.getNetType(mFeedbackContext);
        if (network == TYPE_WIFI) {
            showFinishView(Utils.isOreoVersionChina() ? R.string.rd_hold_wifi_auto_upload_o
                : R.string.rd_hold_wifi_auto_upload, true);
        } else {
            showFinishView(Utils.isOreoVersionChina() ? R.string.rd_wait_wifi_auto_upload_o
                : R.string.rd_wait_wifi_auto_upload, true);
        }
    }

    private void showFinishView(int res, boolean isShowButton) {
        // Ends processing and hides the progress views. With buttons, it stacks exit and more
        // services, and mIsFeedbackSuccess makes the second button open more services.
        mIsProcessing = false;
        setText(R.string.rd_complete_feedback, 0);
        setText(res, 0);
        mPromptScrollView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        mRoundProcess.setVisibility(View.GONE);
        mProgressIndicator.setVisibility(View.GONE);
        if (isShowButton) {
            ViewUtils.drawVerticalButtons(this, mTwoBottomLayout, mFirstButton, mSecondButton);
            setBottomArea(FLAG_SHOW_TWO_AREA);
            setButtonText(R.string.rd_common_exit, R.string.rd_more_services);
            mSecondButton.setBackground(null);
            mIsFeedbackSuccess = true;
            mIsVerticalView = false;
        }
    }

    private void showSuccessView(int succRes, boolean isShow) {
        stopAnimation(100, 100);
        // The runnable is posted on a new main-thread handler, not mHandler, so
        // removeCallbacksAndMessages in onDestroy does not cancel it.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            showFinishView(succRes, isShow);
            setStateView(R.drawable.ic_diagnosis_complete_new, false);
            mProgressIndicator.setVisibility(View.GONE);
        };
        if (isShow) {
            handler.postDelayed(runnable, POST_DELAY_MILLIS_MAX);
        } else {
            handler.postDelayed(runnable, POST_DELAY_MILLIS_MIN);
        }
    }

    private void setLogSwitchStatusInformation() {
        // Shows how long the switch stays open, using the JSON timeout divided by ONE_HOUR.
        int timeOut = FeedbackLogUtils.getTimeOut(mJsonString) / ONE_HOUR;
        TextView textView = (TextView) findViewById(R.id.time_out);
        textView.setText(getResources()
            .getQuantityString(R.plurals.rd_open_log_switch_time_out, timeOut, timeOut));
        textView.setVisibility(View.VISIBLE);
        findViewById(R.id.time_out_description).setVisibility(View.VISIBLE);
    }

    private void showOpenFailView(int id) {
        stopAnimation(0, 0);
        mIsProcessing = false;
        setPromptView(R.drawable.ic_connect_fail, id);
    }

    private void showFeedbackFailView(boolean isCancelDRbug) {
        // isCancelDRbug cancels the HiView process first. mIsRetry then makes the feedback button
        // call retryFeedback.
        if (isCancelDRbug) {
            cancelRdebugProcess();
        }
        stopAnimation(0, 0);
        mLoadingProgressArea.setVisibility(View.GONE);
        setProgressHint(0);
        setBottomArea(FLAG_SHOW_TWO_AREA);
        setButtonText(R.string.rd_common_exit, R.string.rd_try_again);
        updateTwoButtonLayout(R.string.rd_try_again, R.string.rd_common_exit);
        mIsFeedbackSuccess = false;
        mIsRetry = true;
        mIsProcessing = false;
        mIsFail = true;
        setPromptView(R.drawable.ic_diagnosis_fail_new, R.string.rd_feedback_fail);
        mProgressIndicator.setVisibility(View.GONE);
    }

    private void bindRemoteService() {
        // Binding failures are only logged; mServerService stays null, and status reports are
        // skipped.
        try {
            Intent intent = new Intent(this, ConnectionService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "service unregistered");
        }
    }

    @Override
    protected void getExtraInformation() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Needs the keys checked by FeedbackLogUtils.isIntentContainsKey. Without "OPEN" the
            // screen goes to STATE_FEEDBACK; with it, the id and JSON are read and the field list
            // is stored. Any JSON, parcel or runtime error is logged and leaves the fields set so
            // far.
            if (!FeedbackLogUtils.isIntentContainsKey(bundle)) {
                Log.i(TAG, "bundle not contain key");
                return;
            }
            mIsNeedOpenSwitch = bundle.getBoolean("OPEN", false);
            if (!mIsNeedOpenSwitch) {
                mSituation = 2;
                return;
            }
            mSituation = 1;
            mTransactionId = bundle.getString("transactionid");
            mJsonString = bundle.getString(KEY_JSON);
            if (mJsonString == null) {
                Log.e(TAG, "mJsonString is null");
                return;
            }
            getExtraInfoFromJson();
        } catch (JSONException e) {
            Log.e(TAG, "the json is illeagle");
        } catch (BadParcelableException e) {
            Log.e(TAG, "the BadParcelable is illeagle");
        } catch (RuntimeException e) {
            Log.e(TAG, "intent data error");
        }
    }

    private void getExtraInfoFromJson() throws JSONException, BadParcelableException {
        // Example: an "extra" of [{"field":3},{"field":7}] stores "3,7", with the trailing comma
        // kept. A missing or empty "extra" stores nothing.
        JSONObject jsonObject = new JSONObject(mJsonString);
        String extraInfo = jsonObject.optString(KEY_EXTRA, STRING_EMPTY);
        if (extraInfo.isEmpty()) {
            return;
        }
        JSONArray extraInfoArray = new JSONArray(extraInfo);
        StringBuilder fields = new StringBuilder(CMD_STRING_BUFFER_DEFAULT_SIZE);
        int length = extraInfoArray.length();
        for (int i = 0; i < length; i++) {
            fields.append(extraInfoArray.getJSONObject(i).getInt(FIELD_ID)).append(STRING_COMMA);
        }
        if (mShare != null) {
            mShare.edit().putString(FIELD_ID, fields.toString()).apply();
        }
    }

    private void showDetectDoingView() {
        // Shows progress with the number rolling toward 99, but paused until the upload starts.
        setComponentState(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        mProgressIndicator.setVisibility(View.VISIBLE);
        setBottomArea(FLAG_SHOW_NONE);
        setText(R.string.rd_data_collect, 0);
        setImageRes(0);
        mRoundProcess.setOnNumberChangedListener(mAnimatorUpdateListener);
        mRoundProcess.setNumberByDuration(99, DIATEST_PROGRESS);
        mRoundProcess.pauseRoller();
    }

    @Override
    protected void onDetectDoing() {
        // Shows progress and has the task thread merge the attachments, which then posts
        // FEEDBACK_UPLOADLOG.
        Log.i(TAG, "onShowDetectDoing ");
        mIsInit = false;
        mIsProcessing = true;
        showDetectDoingView();
        mTaskHandler.sendEmptyMessage(MSG_ADD_ATTACHMENT);
    }

    @Override
    protected void onDetectNoNet() {
        mIsInit = false;
        mIsProcessing = false;
        setText(0, 0);
        // Shows the no-network view; its text says so only when the last check found no network.
        if (mIsWithoutNet) {
            setNoNetworkView(R.string.rd_internet_no_connection);
        } else {
            setNoNetworkView(0);
        }
        setBottomArea(FLAG_SHOW_ONE_AREA);
        setButtonText(R.string.rd_set_network);
    }

    private void tryAgain() {
        // Ignored while a step runs. With a network, it reopens the switch when that is still
        // needed, or retries the feedback; without one, it hands state 4 to the base class.
        if (mIsProcessing) {
            Log.i(TAG, "mIsProcessing");
            return;
        }
        mIsUploadCompleteCallback = false;
        boolean isNetworkConnected = Utils.isNetworkConnected(mFeedbackContext);
        if (isNetworkConnected) {
            mProgressIndicator.setVisibility(View.VISIBLE);
            mPromptScrollView.setVisibility(View.GONE);
            if (mIsNeedOpenSwitch && mHandler != null) {
                mHandler.sendEmptyMessage(OPEN_LOGSWITCH_INIT);
            } else {
                retryFeedback();
            }
            mIsWithoutNet = false;
        } else {
            mIsWithoutNet = true;
            setState(4);
        }
    }

    private void retryFeedback() {
        mIsFail = false;
        // With a capture file present, being offline without merged attachments restarts with
        // state 1; otherwise the zip is uploaded again. With a log waiting for Wi-Fi, the wait
        // view is shown. With neither, a new capture starts.
        if (FeedbackLogUtils.hasCaptLogs(mPathString, mFileString)) {
            Log.d(TAG, "mIsAddAttachment = " + mIsAddAttachment);
            if (mIsWithoutNet && !mIsAddAttachment) {
                setState(1);
            } else if (mHandler != null) {
                mIsInit = false;
                mIsProcessing = true;
                showDetectDoingView();
                int fileSize = (int) (new File(mPathString + mFileString).length() >> BYTE_TO_MB);
                Message msg = mHandler.obtainMessage(FEEDBACK_UPLOADLOG, fileSize);
                mHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "handle is null");
            }
        } else if (FeedbackLogUtils.hasWifiAutoLogs(mFileString) && mHandler != null) {
            mIsInit = false;
            mIsProcessing = true;
            showDetectDoingView();
            removeUploadBeyondMessage();
            mHandler.sendEmptyMessage(FEEDBACK_WAIT_WIFI_UPLOADLOG);
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(FEEDBACK_CAPTURELOG);
            } else {
                Log.e(TAG, "handle is null");
            }
        }
    }

    private void writeRemarkFile() {
        String opera = STRING_EMPTY;
        // A field list stored as an int is read with getInt instead.
        try {
            opera = mShare.getString(FIELD_ID, STRING_EMPTY);
        } catch (ClassCastException classCastException) {
            Log.e(TAG, "haven't string");
            opera = String.valueOf(mShare.getInt(FIELD_ID, 0));
        }
        String newlineSymbol = System.lineSeparator();
        StringBuilder stringBuilder = new StringBuilder(TEXT_STRING_BUFFER_DEFAULT_SIZE);
        // Content lines: the stored field list, "1", a single space, then the remark text; the
        // file is written on the task thread.
        stringBuilder.append(opera).append(newlineSymbol).append('1').append(newlineSymbol).append(STRING_SPACE)
            .append(newlineSymbol).append(mUserRemarkView.getText().toString());
        String content = stringBuilder.toString();
        if (mTaskHandler != null) {
            Message msg = mTaskHandler.obtainMessage(MSG_WRITE_FILE, content);
            mTaskHandler.sendMessage(msg);
        }
    }

    private void responseButtonEvent() {
        // After a success, opens more services. Otherwise it writes the remark and, when online,
        // retries or starts with state 1. Offline, it merges the attachments now on the main
        // thread without uploading and hands state 4 to the base class.
        if (mIsFeedbackSuccess) {
            try {
                Intent intent = Constants.formMoreServiceIntent();
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, "activity not found");
            }
        } else {
            mIsUploadCompleteCallback = false;
            writeRemarkFile();
            boolean isNetworkConnected = Utils.isNetworkConnected(mFeedbackContext);
            if (isNetworkConnected) {
                if (mIsRetry) {
                    retryFeedback();
                } else {
                    setState(1);
                }
                mIsWithoutNet = false;
            } else {
                mIsWithoutNet = true;
                if (!mIsRetry) {
                    addAttachmentFile(null);
                }
                setState(4);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // button1 and button2 swap roles when the buttons are stacked. The first slot needs the
        // feedback permission; the other slots toggle between add and delete.
        if (id == R.id.button1) {
            if (!mIsVerticalView) {
                showCloseDialog();
            } else {
                responseButtonEvent();
            }
        } else if (id == R.id.button2) {
            if (!mIsVerticalView) {
                responseButtonEvent();
            } else {
                showCloseDialog();
            }
        } else if (id == R.id.button3) {
            Intent intent = WIFI_SETTINGS;
            intent.putExtra(USE_EMUI_UI, true);
            intent.setPackage(COM_ANDROID_SETTINGS);
            startSecurityActivity(intent);
        } else if (R.id.gray_prompt_text == id || R.id.prompt_image == id) {
            tryAgain();
        } else if (id == R.id.user_feedback_attachment_one) {
            if (!PermissionUtils.getInstance(this).isTaskPermissionsGranted(FEEDBACK_FLAG)) {
                PermissionActivity.request(this, FEEDBACK_FLAG, this::callback);
                return;
            }
            addFileClick();
        } else if (id == R.id.user_feedback_attachment_two) {
            if (mIsAttachmentTwoFill) {
                deleteAttachment(DIALOG_SECOND_ITEMID);
            } else {
                addAttachment(DIALOG_SECOND_ITEMID);
            }
        } else if (id == R.id.user_feedback_attachment_three) {
            if (mIsAttachmentThreeFill) {
                deleteAttachment(INITIAL_CAPACITY);
            } else {
                addAttachment(INITIAL_CAPACITY);
            }
        } else {
            Log.e(TAG, "viewId is invalid.");
        }
    }

    private void addFileClick() {
        if (mIsAttachmentOneFill) {
            deleteAttachment(DIALOG_FIRST_ITEMID);
        } else {
            addAttachment(DIALOG_FIRST_ITEMID);
        }
    }

    private Bitmap getMediaBitmap(String pathName, int type) {
        Bitmap bitmap = null;
        Bitmap result = null;
        // Type 1 reads an image thumbnail and type 2 a video thumbnail. The result is scaled to
        // the measured size of the first slot view, or null for other types or a missing
        // thumbnail.
        if (type == 1) {
            long photoId = FeedbackLogUtils.getDbId(this, pathName, false);
            result = MediaStore.Images.Thumbnails.getThumbnail(this.getContentResolver(), photoId,
                MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else if (type == 2) {
            long photoId = FeedbackLogUtils.getDbId(this, pathName, true);
            result = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), photoId,
                MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else {
            Log.i(TAG, "type is unknow " + type);
        }
        if (result != null) {
            mAttachmentOneView.measure(0, 0);
            bitmap = Bitmap.createScaledBitmap(result, mAttachmentOneView.getMeasuredWidth(),
                mAttachmentOneView.getMeasuredHeight(), true);
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // requestCode is the slot index. The file must be supported and fit the size limits before
        // it fills the slot; filling slot 0 reveals slot 1, and filling slot 1 reveals slot 2.
        if (intent != null && intent.getData() != null) {
            String pathName = FeedbackLogUtils.getPath(this, intent.getData());
            if (!FeedbackLogUtils.isSupportUpload(mFeedbackContext, pathName)) {
                return;
            }
            int type = FeedbackLogUtils.getContentType(this, pathName);
            Bitmap bitmap = FeedbackLogUtils.getRoundedBitmap(this,
                FeedbackLogUtils.getDefaultBitmapId(this, getMediaBitmap(pathName, type), type))
                .orElse(null);
            // Returns only when both path and bitmap are null; checkAttachmentSize then rejects a
            // null path.
            if (NullUtil.isNull(pathName) && NullUtil.isNull(bitmap)) {
                return;
            }
            if (!checkAttachmentSize(requestCode, pathName)) {
                return;
            }
            if (mAttachmentPictures != null && requestCode >= 0 && requestCode < mAttachmentPictures.length) {
                mAttachmentPictures[requestCode] = bitmap;
            }
            if (mPatchFilePaths != null && requestCode >= 0 && requestCode < mPatchFilePaths.length) {
                mPatchFilePaths[requestCode] = pathName;
            }
            if (requestCode == DIALOG_FIRST_ITEMID) {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            } else if (requestCode == DIALOG_SECOND_ITEMID) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            } else if (requestCode == INITIAL_CAPACITY) {
                setAttachmentIsFill(true, true, true);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            } else {
                Log.i(TAG, "unknow choose");
            }
            setAttachmentImage(mAttachmentPictures);
        }
    }

    private boolean checkAttachmentSize(int index, String filePath) {
        if (NullUtil.isNull(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        // Example: a new 10 MiB file with 8 and 9 MiB in the other slots totals 27 MiB, over 25,
        // so it is rejected with the total-size text; the slot being replaced is not counted.
        long attachmentSize = file.length();
        if (attachmentSize > ATTACHMENT_SIZE) {
            showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_size, ATTACHMENT_MAX_SIZE_FILE_MB);
            return false;
        }
        for (int k = 0; k < ATTACHMENT_PICTURE_SIZE; k++) {
            if (k != index && !NullUtil.isNull(mPatchFilePaths[k])) {
                File otherFile = new File(mPatchFilePaths[k]);
                if (otherFile.exists() && otherFile.isFile()) {
                    attachmentSize += otherFile.length();
                }
            }
        }
        if (attachmentSize > ATTACHMENT_SIZE) {
            showRemarkOrAttachmentOverSize(R.string.diagnosis_user_input_over_total_size, ATTACHMENT_MAX_SIZE_FILE_MB);
            return false;
        }
        return true;
    }

    private void deleteBitMap(int deleteIndex) {
        // Shifts later slots left: [A, B, C] with index 0 becomes [B, C, null], index 1 gives [A,
        // C, null], and index 2 only clears the last slot.
        for (int i = deleteIndex; i < ATTACHMENT_PICTURE_SIZE; i++) {
            if (i < INITIAL_CAPACITY && !NullUtil.isNull(mAttachmentPictures[i + 1])
                && !NullUtil.isNull(mPatchFilePaths[i + 1])) {
                mAttachmentPictures[i] = mAttachmentPictures[i + 1];
                mPatchFilePaths[i] = mPatchFilePaths[i + 1];
            } else {
                mAttachmentPictures[i] = null;
                mPatchFilePaths[i] = null;
            }
        }
    }

    private void deleteAttachment(int deleteIndex) {
        // Flags are recomputed from the state before the deletion, then deleteBitMap shifts the
        // data to match.
        if (deleteIndex == 0) {
            if (mIsAttachmentThreeFill && mIsAttachmentTwoFill) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            } else if (!mIsAttachmentThreeFill && mIsAttachmentTwoFill) {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            } else {
                setAttachmentIsFill(false, false, false);
                setAttachmentVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            }
        } else if (deleteIndex == 1) {
            if (mIsAttachmentThreeFill) {
                setAttachmentIsFill(true, true, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            } else {
                setAttachmentIsFill(true, false, false);
                setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                setAttachmentDeleteVisible(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            }
        } else if (deleteIndex == INITIAL_CAPACITY) {
            setAttachmentIsFill(true, true, false);
            setAttachmentVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            setAttachmentDeleteVisible(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        } else {
            Log.i(TAG, "unknow choose attachment" + deleteIndex);
        }
        deleteBitMap(deleteIndex);
        setAttachmentImage(mAttachmentPictures);
    }

    private void setAttachmentIsFill(boolean isOneFill, boolean isTwoFill, boolean isThreeFill) {
        mIsAttachmentOneFill = isOneFill;
        mIsAttachmentTwoFill = isTwoFill;
        mIsAttachmentThreeFill = isThreeFill;
    }

    private void startSecurityActivity(Intent intent) {
        FeedbackLogUtils.startSecurityActivity(intent, this);
    }

    private boolean hasTaskTime() {
        try {
            long taskTime = mLogCollectManager.getValueByType(GET_TASKTIME);
            Log.i(TAG, "the tasktime from Hiview is " + taskTime);
            // Returns true whenever the call succeeds, even for a negative time, which leaves
            // mHour and mMin unchanged; 125 gives mHour 2 and mMin 5.
            if (taskTime >= 0) {
                mHour = (int) (taskTime / UNIT_SIXTY);
                mMin = (int) (taskTime % UNIT_SIXTY);
                Log.i(TAG, "the mHour is " + mHour + "; the mMin is " + mMin);
            }
            return true;
        } catch (RemoteException exception) {
            Log.e(TAG, "RemoteException in time get");
            return false;
        }
    }

    private void sendCaptureLogCmd() {
        try {
            // Runs on mHandlerThread and stops the animation first. A non-zero result shows the
            // failure view and reports one second later; success arms the 70-second capture timer,
            // which the capture callback cancels.
            mIsProcessing = true;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STOP_ANIMATION);
            }
            if (mLogCollectManager == null) {
                return;
            }
            Log.i(TAG, "captureRemoteDebugLog");
            int captureResult = mLogCollectManager.captureRemoteDebugLog(mCaptureLogCallback);
            Log.i(TAG, "the captureResult from Hiview is " + captureResult);
            Log.i(TAG, "getMaxSizeOfLogFile " + mLogCollectManager.getMaxSizeOfLogFile());

            if (captureResult != CAPTURE_LOG_SUCCESS) {
                mLogCaptureStatus = CAPTURE_LOG_FAIL_WEB_CODE;
                mLogCaptureFailReason =
                    FeedbackLogUtils.transitionWebCode(captureResult, TRANSITION_CODE_TYPE_CAPTURE_LOG);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                    mHandler.sendEmptyMessageDelayed(CAPTURE_LOG_STATUS_UPLOAD, DELAY_MILLIS_ONE_THOUSAND);
                }
            } else {
                mLogCaptureStatus = CAPTURE_LOG_SUCCESS_WEB;
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(CAPTURE_BEYONDTIME, DELAY_MILLIS_ONE_THOUSAND * 70);
                }
            }
        } catch (RemoteException exception) {
            Log.e(TAG, "remote exception for ");
        }
    }

    private void uploadCaptureLogStatus() {
        if (mServerService != null && mTransactionId != null) {
            mServerService.uploadCatchLogStatus(mTransactionId, mLogCaptureStatus, mLogCaptureFailReason, null);
        }
    }

    private void uploadFeedbackLogType() {
        if (mServerService != null && mTransactionId != null) {
            mServerService.uploadFeedbackLogType(mTransactionId, mLogFeedBackType, null);
        }
    }

    private void sendUploadLogCmd() {
        if (mHandler == null) {
            return;
        }
        if (mFileString == null) {
            Log.e(TAG, "sendUploadLogCmd mFilename is null");
            mHandler.sendEmptyMessage(FEEDBACK_FAIL);
            return;
        }
        try {
            Log.i(TAG, "the uploadtime is " + mUploadType);
            mIsFeedbackTimeOut = false;
            // Runs on mHandlerThread. Result 0 removes the recorded id; 1 means waiting for Wi-Fi,
            // so the id is recorded and reported; any other result reports failure and shows the
            // failure view.
            int uploadResult = mLogCollectManager.uploadLogFile(mFileString, 1, mUploadType, mUploadLogCallback);
            Log.i(TAG, "uploadResult = " + uploadResult);
            if (uploadResult == 0) {
                mLogFeedBackStatus = FEED_BACK_LOG_SUCCESS_WEB;
                FeedbackLogUtils.removeRecTransId(mFileString, mShare);
            } else if (uploadResult == 1) {
                mLogFeedBackStatus = FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB;
                FeedbackLogUtils.recordTransId(mShare, mFileString, mTransactionId);
                uploadLogState();
            } else {
                mLogFeedBackStatus = FEED_BACK_LOG_FAIL_WEB;
                mLogFeedBackFailReason =
                    FeedbackLogUtils.transitionWebCode(uploadResult, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                uploadLogState();
                mHandler.sendEmptyMessage(FEEDBACK_FAIL);
                return;
            }
            // Immediate uploads get the 93-second timer; wait-for-Wi-Fi uploads show the wait view
            // after 3 seconds.
            if (mUploadType == UPLOAD_NOW) {
                mHandler.sendEmptyMessageDelayed(UPLOAD_BEYONGDTIME, DELAY_MILLIS_ONE_THOUSAND * 93);
            } else {
                mHandler.sendEmptyMessageDelayed(FEEDBACK_WAIT_WIFI_UPLOADLOG, DELAY_MILLIS_ONE_THOUSAND * 3);
            }
        } catch (RemoteException exception) {
            Log.e(TAG, "remote exception for ");
        }
    }

    private void showInstallHiViewTunnelDialog(boolean isUploadDialog) {
        if (FeedbackLogActivity.this.isFinishing() || FeedbackLogActivity.this.isDestroyed()) {
            Log.w(TAG, "the activity is finish");
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rd_remote_hiview_dialog_layout, null, false);
        TextView contentView = (TextView) dialogView.findViewById(R.id.content);
        contentView.setText(R.string.rd_hiviewtunnel_notice);
        // isUploadDialog true is the before-capture question, where both buttons go on to capture;
        // false is the before-upload question, where cancel ends the task.
        mHiviewTunnelDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.rd_diagnosis_dialog_title)
            .setCancelable(false)
            .setView(dialogView)
            .setPositiveButton(R.string.rd_common_agree_ok,
                isUploadDialog ? mHiViewTunnelListenerBeforeFeedback : mHiViewTunnelListenerAfterFeedback)
            .setNegativeButton(R.string.rd_common_cancel,
                isUploadDialog ? mCancelListenerBeforeFeedback : mCancelListener)
            .create();
        mHiviewTunnelDialog.show();
    }

    private void showNetworkDialog(int uploadFileSize) {
        if (FeedbackLogActivity.this.isFinishing() || FeedbackLogActivity.this.isDestroyed()) {
            Log.w(TAG, "the activity is finish");
            return;
        }
        int hiViewTunnelBundleSize = 0;
        boolean isNeedHiViewTunnelInstall = FeedbackLogUtils.isNeedInstallHiViewTunnel(mFeedbackContext);
        if (isNeedHiViewTunnelInstall) {
            hiViewTunnelBundleSize = FeedbackLogUtils.getHiViewTunnelBundleSize(mFeedbackContext) >> KB_TO_MB;
            if (hiViewTunnelBundleSize < 1) {
                hiViewTunnelBundleSize = 1;
            }
        }
        Log.i(TAG, "uploadFileSize is " + uploadFileSize);
        // Example: a 30 MiB zip and a tunnel bundle of 2,048 show 32; a total of 0 shows 1. The
        // tunnel size is left out when the tunnel is not needed.
        int fileSize = uploadFileSize + hiViewTunnelBundleSize;
        fileSize = (fileSize < 1) ? 1 : fileSize;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.rd_remote_single_dialog_layout, null, false);
        TextView contentView = (TextView) dialogView.findViewById(R.id.content);
        mWifiCheckedTextView = (CheckedTextView) dialogView.findViewById(R.id.checked_text1);
        mDataCheckedTextView = (CheckedTextView) dialogView.findViewById(R.id.checked_text2);
        String content = null;
        if (isNeedHiViewTunnelInstall && !mIsAgreeInstallInWifi) {
            content = String.format(Locale.ENGLISH, getString(R.string.rd_mobiledata_hiview_notice), fileSize);
        } else {
            content = String.format(Locale.ENGLISH, getString(R.string.rd_mobiledata_notice), fileSize);
        }
        contentView.setText(content);
        mWifiCheckedTextView.setOnClickListener(mSingleClickListener);
        mDataCheckedTextView.setOnClickListener(mSingleClickListener);
        mWifiCheckedTextView.setText(R.string.rd_wifi_upload);
        mDataCheckedTextView.setText(R.string.rd_mobiledata_upload);
        mWifiCheckedTextView.setChecked(true);
        // The dialog always opens with the Wi-Fi row checked.
        mSingleChoiceId = DIALOG_FIRST_ITEMID;
        mNetworkDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.rd_diagnosis_dialog_title)
            .setCancelable(false)
            .setView(dialogView)
            .setPositiveButton(R.string.rd_common_yes_ok, mSubmitListener)
            .setNegativeButton(R.string.rd_common_cancel, mCancelListener)
            .create();
        mNetworkDialog.show();
    }

    private void showCloseDialog() {
        // The positive button closes the switch through closeDialog; the negative one only closes
        // the dialog.
        DialogInterface.OnClickListener positiveListener = (dialog, id) -> {
            closeDialog();
        };
        DialogInterface.OnClickListener negativeListener = (dialog, id) -> {
        };
        mCloseDialog = new AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.rd_feedback_exit_tip)
            .setPositiveButton(R.string.rd_common_yes_new, positiveListener)
            .setNegativeButton(R.string.rd_common_no, negativeListener)
            .create();
        mCloseDialog.show();
    }

    private void closeDialog() {
        try {
            Log.i(TAG, "closeRemoteDebug");
            boolean isNetworkConnected = Utils.isNetworkConnected(mFeedbackContext);
            // Online, asks the service to close the task and clears the stored id; offline, sets
            // LOCAL_CLOSE_FEEDBACK instead. It then cancels the HiView process after a failure,
            // closes remote debug and ends the task.
            if (isNetworkConnected) {
                if (mServerService != null) {
                    mServerService.closeSwitchTask(mTransactionId, null);
                }
                if (mShare != null) {
                    mShare.edit().putString(LOCAL_ID, null).apply();
                }
            } else {
                if (mShare != null) {
                    mShare.edit().putBoolean(LOCAL_CLOSE_FEEDBACK, true).apply();
                }
            }
            if (mLogCollectManager != null) {
                if (mIsFail) {
                    cancelRdebugProcess();
                }
                int closeResult = mLogCollectManager.closeRemoteDebug(CLOSE_FEEDBACK);
                Log.i(TAG, "the close Hiview result is " + closeResult);
            }
        } catch (RemoteException exception) {
            Log.e(TAG, "remote Ex : ");
        }
        if (mCloseDialog != null) {
            mCloseDialog.dismiss();
        }
        finishAndRemoveTask();
    }

    private void cancelRdebugProcess() {
        try {
            int cancelResult = CLOSE_FEEDBACK;
            if (mLogCollectManager != null) {
                cancelResult = mLogCollectManager.cancelRdebugProcess();
            }
            Log.i(TAG, "the cancelResult from Hiview is " + cancelResult);
        } catch (RemoteException exception) {
            Log.e(TAG, "remote Ex : ");
        }
    }

    private void showCancelDialog() {
        // Shown by goBack while a step runs; yes cancels the process and ends the task.
        DialogInterface.OnClickListener positiveListener = (dialog, id) -> {
            cancelRdebugProcess();
            mIsProcessing = false;
            mCancelDialog.dismiss();
            finishAndRemoveTask();
        };
        DialogInterface.OnClickListener negativeListener = (dialog, id) -> {
        };
        mCancelDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.rd_common_cancel_tip)
            .setPositiveButton(R.string.rd_common_yes_new, positiveListener)
            .setNegativeButton(R.string.rd_common_no, negativeListener)
            .create();
        mCancelDialog.show();
    }

    private void showRemarkOrAttachmentOverSize(int stringId, int bundleSize) {
        DialogInterface.OnClickListener positiveListener = (dialog, id) -> {
            mFileSizeGtDialog.dismiss();
        };
        // The format receives bundleSize: 500 for the remark and 25 for attachments.
        mFileSizeGtDialog = new AlertDialog.Builder(this)
            .setMessage(String.format(getString(stringId),
                bundleSize))
            .setPositiveButton(R.string.diagnosis_i_know, positiveListener)
            .create();
        mFileSizeGtDialog.show();
    }

    private void updateTaskTime() {
        // Asks for the task time only in STATE_FEEDBACK, once the switch is open and a capture has
        // started.
        if (mLogCollectManager == null || mIsNeedOpenSwitch || mSituation != STATE_FEEDBACK) {
            return;
        }
        if (!mIsInit) {
            return;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(OBTAIN_TASK_TIME);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "enter into onResume");
        super.onResume();
        PhoneInfoUtils.setTermsStatus(true);
        updateTaskTime();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mLogCollectManager == null) {
            return;
        }
        // Returning to a screen whose task time reached 0 hours 0 minutes ends the task and calls
        // FeedbackLogUtils.startInputVerifyActivity.
        if (hasTaskTime() && mHour == 0 && mMin == 0) {
            finishAndRemoveTask();
            FeedbackLogUtils.startInputVerifyActivity(this);
        }
    }

    @Override
    protected void onPause() {
        PhoneInfoUtils.setTermsStatus(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finishAndRemoveTask() {
        try {
            // Unbinds and marks the release for onDestroy, clears the step flags and deletes the
            // temporary log folder before finishing.
            if (mServerService != null) {
                unbindService(mServiceConnection);
                mIsServerConRelease = true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "unbindService: ");
        }
        mIsInit = false;
        mIsProcessing = false;
        PhoneInfoUtils.setTermsStatus(false);
        String path = CommonUtils.getAppDataDir(getApplicationContext()) + "/files" + Constants.LOG_TEMP_DIR;
        File tempLogFile = new File(path);
        ZipFileUtil.deleteDir(tempLogFile, true);
        super.finishAndRemoveTask();
    }

    private void goBack() {
        // Recycles the thumbnails first, then asks before cancelling a running step; after a
        // restart-type open failure, it also closes the switch.
        releaseBitmap();
        if (mIsProcessing) {
            showCancelDialog();
            return;
        }
        if (mLogSwitchOpenFailReason == OPEN_SWITCH_RESULT_ID_RESTART
            || mLogSwitchOpenFailReason == OPEN_SWITCH_RESULT_ID_RESTART_11X) {
            closeDialog();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to goBack; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "option item selected at : " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return true;
    }

    private void releaseBitmap() {
        if (mAttachmentPictures == null) {
            return;
        }
        for (Bitmap mirrorBitmap : mAttachmentPictures) {
            if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
                mirrorBitmap.recycle();
            }
        }
    }

    /**
     * recordLogState
     *
     * @param status pending success fail
     */
    public void recordLogState(String status) {
        if (TextUtils.isEmpty(mFileString)) {
            return;
        }
        // get time
        String finalTime = DateTimeFormatter.ofPattern(DATE_PATTERN).format(LocalDateTime.now());
        StringBuilder logRecordBuilder = new StringBuilder(50);
        // Example record: name#3M#pending#time; checkDetectDoingView later reads the first two
        // fields.
        logRecordBuilder
                .append(mFileString).append(REAGEX_SPLIT)
                .append(mUploadFileSize).append(REAGEX_SPLIT)
                .append(status).append(REAGEX_SPLIT)
                .append(finalTime);
        FeedbackLogUtils.doRecordLogState(logRecordBuilder.toString(), mExecutor);
    }

    /**
     * Queues the other captured logs for upload, deleting those beyond the size or count limit.
     */
    public void getRestLogs() {
        File logDir = new File(FeedbackLogActivity.UPLOAD_FILE_PATH);
        File[] files = FeedbackLogUtils.listFileInOrder(logDir.listFiles());
        if (files == null) {
            return;
        }
        // The running total starts at the main capture size. Each other zip is queued while the
        // total stays at most 500 and fewer than four are queued; any other zip is deleted and its
        // size subtracted. Example: main 100 with zips of 200, 150 and 80 gives 300 queued, 450
        // queued, then 530, so the last one is deleted and the total returns to 450.
        int totalSize = mFileSize;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".zip")
                && !file.getName().equals(mFileString)) {
                int fileSize = (int) file.length() >> BYTE_TO_MB;
                totalSize = totalSize + fileSize;
                Log.i(TAG, "totalSize = " + totalSize);
                if (totalSize <= SIZE_UPLOAD_MAX && mRestLogUploadTasks.size() < 4) {
                    HistoricalLogInfo info = new HistoricalLogInfo();
                    info.setFileName(file.getName());
                    info.setSize(fileSize + "M");
                    info.setState(FEEDBACK_LOG_FAIL);
                    bindTask(info);
                } else {
                    totalSize = totalSize - fileSize;
                    Log.i(TAG, "delete unUsed log result :" + file.delete());
                }
            }
        }
        Log.i(TAG, "upload file size = " + totalSize);
    }

    private void bindTask(HistoricalLogInfo logInfo) {
        RestLogUploadTask task = new RestLogUploadTask(logInfo);
        // Each completion records the outcome, reports a success and removes the 90-second timer,
        // then sends the next queued log or, once the queue is empty, shows success and writes the
        // records.
        task.setOnCompleteListener(isSuccess -> {
            logInfo.setState(isSuccess ? FEEDBACK_LOG_SUCCESS : FEEDBACK_LOG_FAIL);
            mUploadedLogs.add(logInfo);
            if (isSuccess) {
                uploadRestLogState(logInfo.getFileName(), FEED_BACK_LOG_SUCCESS_WEB, 1);
            }
            mHandler.removeMessages(UPLOAD_REST_LOG_TIMEOUT);
            if (!mRestLogUploadTasks.isEmpty()) {
                Message msg = mTaskHandler.obtainMessage(MSG_UPLOAD_REST_LOG, UPLOAD_NOW);
                mTaskHandler.sendMessage(msg);
            } else {
                Log.i(TAG, "all restlogs upload done,the number is " + mUploadedLogs.size());
                mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
                FeedbackLogUtils.updateLogFile(mUploadedLogs, mExecutor);
            }
        });
        mRestLogUploadTasks.add(task);
    }

    private void uploadRestLogs() {
        if (mRestLogUploadTasks.isEmpty() || mIsRestLogUploadTimeOut) {
            return;
        }
        // Takes one task and starts its upload on mHandlerThread with a 90-second timer. A
        // wait-for-Wi-Fi or failed result is recorded at once; the next upload still waits for
        // this task's completion listener.
        RestLogUploadTask task = mRestLogUploadTasks.poll();
        if (task == null) {
            return;
        }
        HistoricalLogInfo info = task.getLogInfo();
        try {
            int result = mLogCollectManager.uploadLogFile(info.getFileName(), 1, UPLOAD_NOW, task.getCallback());
            Log.i(TAG, "result of restLog from hiView is " + result);
            mHandler.sendEmptyMessageDelayed(UPLOAD_REST_LOG_TIMEOUT, DELAY_MILLIS_ONE_THOUSAND * 90);
            if (result == 0) {
                Log.i(TAG, "upload succeed");
            } else if (result == 1) {
                uploadRestLogState(info.getFileName(), FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB,
                    FEED_BACK_LOG_FAIL_UNTIL_WIFI_WEB);
                info.setState(FEEDBACK_LOG_PENDING);
                mUploadedLogs.add(info);
            } else {
                int webCode = FeedbackLogUtils.transitionWebCode(result, TRANSITION_CODE_TYPE_UPLOAD_LOG);
                uploadRestLogState(info.getFileName(), FEED_BACK_LOG_FAIL_WEB, webCode);
                info.setState(FEEDBACK_LOG_FAIL);
                mUploadedLogs.add(info);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException when uploadRestLogs");
        }
    }

    private void dealTimeOut() {
        Log.i(TAG, "restLog upload timeout!");
        // Writes the outcomes gathered so far and shows success, even though some rest logs were
        // not sent.
        mIsRestLogUploadTimeOut = true;
        FeedbackLogUtils.updateLogFile(mUploadedLogs, mExecutor);
        showResultView(true);
    }

    private static class FeedbackLogHandler extends Handler {
        WeakReference<FeedbackLogActivity> mActivity;

        FeedbackLogHandler(FeedbackLogActivity feedbackLogActivity) {
            // Holds the activity weakly and drops messages once it has been collected.
            mActivity = new WeakReference<>(feedbackLogActivity);
        }

        private void logSwitchFail(FeedbackLogActivity feedbackActivity) {
            // Reports the failed open, then shows the restart text for the two restart reasons and
            // the general failure text otherwise.
            feedbackActivity.notifyOpenSwitch(feedbackActivity.mOpenSwitchResult,
                feedbackActivity.mLogSwitchOpenFailReason, null);
            int textId = R.string.rd_dicgnostic_mode_fail;
            if (feedbackActivity.mLogSwitchOpenFailReason == OPEN_SWITCH_RESULT_ID_RESTART
                || feedbackActivity.mLogSwitchOpenFailReason == OPEN_SWITCH_RESULT_ID_RESTART_11X) {
                textId = R.string.rd_dicgnostic_mode_restart;
            }
            feedbackActivity.showOpenFailView(textId);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedbackLogActivity feedbackActivity = mActivity.get();
            if (feedbackActivity == null) {
                return;
            }
            switch (msg.what) {
                case OPEN_LOGSWITCH_FAIL:
                    logSwitchFail(feedbackActivity);
                    break;
                case FEEDBACK_CAPTURELOG:
                    feedbackActivity.initCapture();
                    break;
                case FEEDBACK_UPLOADLOG:
                    feedbackActivity.showUploadLog(msg);
                    break;
                case FEEDBACK_FAIL:
                    feedbackActivity.showResultView(false);
                    break;
                case CAPTURE_BEYONDTIME:
                    feedbackActivity.doCaptureLogTimeOut();
                    break;
                case UPLOAD_BEYONGDTIME:
                    feedbackActivity.showUploadTimeOutView();
                    break;
                case FEEDBACK_SUCCESS:
                    feedbackActivity.showResultView(true);
                    break;
                case FEEDBACK_NO_NET_NOTICE:
                    feedbackActivity.showNotNetworkView();
                    break;
                case FEEDBACK_WAIT_WIFI_UPLOADLOG:
                    feedbackActivity.showSelectWifiView();
                    break;
                case OBTAIN_TASK_TIME:
                    feedbackActivity.showTaskTime();
                    break;
                case STOP_ANIMATION:
                    feedbackActivity.stopAnimation(0, 0);
                    break;
                default:
                    feedbackActivity.dealHandleItem(msg.what);
                    break;
            }
        }
    }

    private class TaskHandler extends Handler {
        /**
         * Inner class on the looper of mHandlerThread; its work reads and writes the same activity
         * fields as the main thread.
         */
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_ATTACHMENT:
                    addAttachmentFile(mHandler);
                    break;
                case MSG_CAPTURELOG:
                    sendCaptureLogCmd();
                    break;
                case MSG_UPLOADLOG:
                    // Reports the feedback type first, then takes the mode from obj so that
                    // sendUploadLogCmd uses it.
                    uploadFeedbackLogType();
                    if (msg.obj instanceof Integer) {
                        mUploadType = (int) msg.obj;
                    }
                    sendUploadLogCmd();
                    break;
                case MSG_OPEN_LOGSWITCH:
                    openLogSwitch();
                    break;
                case MSG_WRITE_FILE:
                    String content = msg.obj instanceof String ? (String) msg.obj : STRING_EMPTY;
                    FeedbackLogUtils.writeFile(content);
                    break;
                case MSG_UPLOAD_REST_LOG:
                    // Each rest upload also reports the feedback type before it starts.
                    uploadFeedbackLogType();
                    uploadRestLogs();
                    break;
                default:
                    break;
            }
        }
    }

    private class NoUnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint paint) {
            // Draws the link in the theme's link colour with a medium font and no underline.
            super.updateDrawState(paint);
            final TypedValue value = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.textColorLink, value, true);
            final int id = value.resourceId;
            paint.setColor(getResources().getColor(id));
            paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(View textView) {
            // A tap opens the log viewer with the capture folder and name and sets mIsViewLog; the
            // guard flag is cleared after startSecurityActivity returns.
            Log.i(TAG, "onClick");
            if (textView instanceof TextView) {
                if (mIsTextClick) {
                    return;
                } else {
                    mIsTextClick = true;
                }
                mIsViewLog = true;
                Intent intent = new Intent();
                intent.setClass(FeedbackLogActivity.this, LogViewActivity.class);
                intent.putExtra(LOG_PATH, mPathString);
                intent.putExtra(LOG_NAME, mFileString);
                startSecurityActivity(intent);
                mIsTextClick = false;
            }
        }
    }
}
