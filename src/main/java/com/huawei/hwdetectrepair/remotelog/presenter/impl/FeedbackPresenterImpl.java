package com.huawei.hwdetectrepair.remotelog.presenter.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.AesGcm;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.activity.LogViewActivity;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.bean.HistoryLogInfo;
import com.huawei.hwdetectrepair.remotelog.callback.CollectCallback;
import com.huawei.hwdetectrepair.remotelog.manager.PackingManager;
import com.huawei.hwdetectrepair.remotelog.manager.SingleTaskRecordManager;
import com.huawei.hwdetectrepair.remotelog.manager.ThreadManager;
import com.huawei.hwdetectrepair.remotelog.model.FeedbackModel;
import com.huawei.hwdetectrepair.remotelog.params.Constants;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;
import com.huawei.hwdetectrepair.remotelog.utils.DeviceInfoUtils;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotelog.utils.FileUtils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;
import com.huawei.hwdetectrepair.remotelog.view.FeedbackView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implement all logical processing of FeedbackActivity
 */
public class FeedbackPresenterImpl extends FeedbackPresnterAbstract {
    /**
     * Constant of close switch reason
     */
    private static final int CLOSE_SWITCH_REASON_DEFAULT = -3;

    /**
     * Constant of the default size of the StringBuffer
     */
    private static final int CMD_STRING_BUFFER_DEFAULT_SIZE = 50;

    /**
     * Constant of collect result is unknown
     */
    private static final int COLLECT_RESULT_DEFAULT = -1;

    /**
     * Constant of collect result is failing
     */
    private static final int COLLECT_RESULT_FAIL = 0;

    /**
     * Constant of collect result is succeeding
     */
    private static final int COLLECT_RESULT_SUCCESS = 1;

    /**
     * Constant of reason of collect failure is unknown
     */
    private static final int COLLECT_FAIL_REASON_DEFAULT = -1;

    /**
     * Constant of reason of collect failure is timeout
     */
    private static final int COLLECT_FAIL_REASON_TIME_OUT = 152;

    /**
     * Constant of response of log collect successfully
     */
    private static final int COLLECT_RESPONSE_SUCCESS = 0;

    /**
     * Constant of the delay of sending message to the message queue
     */
    private static final int DELAY_MILLIS_ONE_THOUSAND = 1000;

    /**
     * Constant of error code type: collect log
     */
    private static final int ERROR_CODE_TYPE_COLLECT_LOG = 5;

    /**
     * Constant of error code type: open log switch
     */
    private static final int ERROR_CODE_TYPE_OPEN_LOG = 4;

    /**
     * Constant of error code type: upload log
     */
    private static final int ERROR_CODE_TYPE_UPLOAD_LOG = 7;

    /**
     * Constant of the fail reason of opening log switch is unknow
     */
    private static final int OPEN_FAIL_REASON_DEFAULT = -1;

    /**
     * Constant of the response of opening switch successfully
     */
    private static final int OPEN_SWITCH_RESPONSE_SUCC = 0;

    /**
     * Constant of the response of opening switch is unknow
     */
    private static final int OPEN_SWITCH_RESPONSE_DEFAULT = -1;

    /**
     * Constant of the response of opening switch on a beta phone
     */
    private static final int OPEN_SWITCH_RESPONSE_BETA_PHONE = -10;

    /**
     * Constant of UI msg of opening log switch fail
     */
    private static final int UI_MSG_OPEN_SWITCH_FAIL = -2;

    /**
     * Constant of the fail message of upload
     */
    private static final int UI_MSG_UPLOAD_FAIL = -5;

    /**
     * Constant of unknown error code in hiview
     */
    private static final int HIVIEW_ERROR_CODE_UNKNOWN = -1;

    /**
     * Constant of the reason of upload fail is waiting for wifi
     */
    private static final int UPLOAD_FAIL_REASON_WAIT_WIFI = 2;

    /**
     * Constant of remote flag written to the remark file
     */
    private static final int ISREMOTE = 1;

    /**
     * Constant of uploading file path
     */
    private static final String UPLOAD_FILE_PATH = "/data/log/remote_debug/captlogs";

    /**
     * Constant of the default reason of upload fail is unknown
     */
    private static final int UPLOAD_FAIL_REASON_DEFAULT = 0;

    /**
     * Constant of the failure reason of feedback log file fail is timeout
     */
    private static final int UPLOAD_FAIL_REASON_TIME_OUT = 175;

    /**
     * Constant of the response of upload started successfully
     */
    private static final int UPLOAD_RESPONSE_SUCCESS = 0;

    /**
     * Constant of the response of upload waiting for wifi
     */
    private static final int UPLOAD_RESPONSE_WAIT_WIFI = 1;

    /**
     * Constant of the result of upload successfully
     */
    private static final int UPLOAD_RESULT_SUCCESS = 1;

    /**
     * Constant of field for write to the remark file
     */
    private static final String FIELD_ID = "field";

    /**
     * Constant of key for extra obtained from JSON
     */
    private static final String KEY_EXTRA = "extra";

    /**
     * Constant of intent extra key for log name
     */
    private static final String LOG_NAME = "logName";

    /**
     * Constant of intent extra key for log path
     */
    private static final String LOG_PATH = "logPath";

    /**
     * Constant of string split
     */
    private static final String REAGEX_SPLIT = "#";

    /**
     * Constant of SharedPreferences key for transcationId
     */
    private static final String SP_KEY_TRANSACTION_ID = "transactionId";

    /**
     * Constant of SharedPreferences key for open result
     */
    private static final String SP_KEY_OPEN_RESULT = "openSwitchResultId";

    /**
     * Constant of logtemp floder path
     */
    private static final String LOG_TEMP = "logtemp";

    /**
     * Constant of 20 which converts from byte to mb is needed.
     */
    private static final int BYTE_TO_MB = 20;

    /**
     * Constant of MB
     */
    private static final String MB = "MB";

    /**
     * Constant of minimum size to load
     */
    private static final int MIN_SIZE_TO_LOAD = 1;

    /**
     * Constant of sixty, used to convert the time out value
     */
    private static final int ONE_HOUR = 60;

    /**
     * Constant of invalid net type
     */
    private static final int NET_TYPE_INVALID = -1;

    /**
     * Constant of wifi net type
     */
    private static final int NET_TYPE_WIFI = 1;

    /**
     * Constant of allowed max size to upload for rest log files
     */
    private static final int SIZE_UPLOAD_MAX = 500;

    /**
     * Constant of remote upload type: upload log file when wifi available
     */
    private static final int UPLOAD_TYPE_UTIL_WIFI = 1;

    /**
     * Constant of remote upload type: upload log file using mobile data
     */
    private static final int UPLOAD_TYPE_MOBILE_DATA = 2;

    /**
     * Constant of remote upload type: upload log file using wifi network
     */
    private static final int UPLOAD_TYPE_WIFI_NOW = 3;

    /**
     * Constant of HiView upload type: immediately upload in mobile data
     */
    private static final int HIVIEW_UPLOAD_NOW = 1;

    /**
     * Constant of HiView upload type: upload log file when wifi available
     */
    private static final int HIVIEW_UPLOAD_UTIL_WIFI = 2;

    /**
     * Constant of HiView attribute: remaining time
     */
    private static final int HIVIEW_ATTRS_REMAINING_TIME = 1;

    /**
     * Constant of HiView attribute: max log file size
     */
    private static final int HIVIEW_ATTRS_LOG_MAX_SIZE = 2;

    /**
     * unit mutiplier to unit of 60.
     */
    private static final int UNIT_SIXTY = 60;

    /**
     * Initial capacity of list
     */
    private static final int INITIAL_CAPACITY_TWO = 2;

    /**
     * Constant of shift bits which converts from KB to MB.
     */
    private static final int KB_TO_MB = 10;

    /**
     * Constant of the max number of uploaded rest log files
     */
    private static final int REST_UPLOAD_SIZE = 4;

    /**
     * Constant of task msg of writing to the attach file
     */
    private static final int TASK_MSG_ADD_ATTACHMENT = 15;

    /**
     * Constant of task msg of collecting log file
     */
    private static final int TASK_MSG_COLLECT_LOG = 16;

    /**
     * Constant of task msg of uploading log file
     */
    private static final int TASK_MSG_UPLOAD_LOG = 17;

    /**
     * Constant of task msg of opening log switch
     */
    private static final int TASK_MSG_OPEN_LOGSWITCH = 18;

    /**
     * Constant of task msg of writing remark file
     */
    private static final int TASK_MSG_WRITE_ATTACH_FILE = 19;

    /**
     * Constant of task msg of uploading rest log file
     */
    private static final int TASK_MSG_UPLOAD_RESTLOG = 20;

    /**
     * Constant of UI meg of open log switch
     */
    private static final int UI_MSG_OPEN_SWITCH = 1;

    /**
     * Constant of UI msg of opening log switch successfully
     */
    private static final int UI_MSG_OPEN_SWITCH_SUCCESS = 2;

    /**
     * Constant of UI msg of collecting log file
     */
    private static final int UI_MSG_COLLECT_LOG = 3;

    /**
     * Constant of UI msg of collecting log file fail
     */
    private static final int UI_MSG_COLLECT_FAIL = 7;

    /**
     * Constant of UI msg of timeout of collecting log file
     */
    private static final int UI_MSG_COLLECT_TIME_OUT = 6;

    /**
     * Constant of UI msg of uploading log file
     */
    private static final int UI_MSG_UPLOAD_LOG = 4;

    /**
     * Constant of UI msg of upload successfully
     */
    private static final int UI_MSG_UPLOAD_SUCCESS = 5;

    /**
     * Constant of UI msg of upload time out
     */
    private static final int UI_MSG_UPLOAD_TIME_OUT = 8;

    /**
     * Constant of UI msg of uploading log file when wifi available
     */
    private static final int UI_MSG_UPLOAD_WAIT_WIFI = 10;

    /**
     * Constant of UI msg of initalizing feedback
     */
    private static final int UI_MSG_INIT_FEEDBACK = 11;

    /**
     * Constant of UI msg of notify hiview collect result
     */
    private static final int UI_MSG_NOTIFY_COLLECT_RESULT = 20;

    /**
     * Constant of UI msg of upload rest logs time out
     */
    private static final int UI_MSG_UPLOAD_REST_LOGS_TIME_OUT = 21;

    /**
     * Constant of wait delay time for obtain background task result
     */
    private static final long TIME_TWO_HUNDRED_MILLISECOND = 200L;

    /**
     * Constant of initial task state: open switch
     */
    private static final int TASK_STATE_OPEN_LOG = 1;

    /**
     * Constant of initial task state: feedback
     */
    private static final int TASK_STATE_FEEDBACK = 2;

    /**
     * Constant of comma string
     */
    private static final String STRING_COMMA = ",";

    /**
     * Constant of empty string
     */
    private static final String STRING_EMPTY = "";

    /**
     * Constant of space string
     */
    private static final String STRING_SPACE = " ";

    /**
     * Constants of log tag
     */
    private static final String TAG = "FeedbackPresenterImpl";

    /**
     * A feedback TaskHandler instance.
     */
    private TaskHandler mTaskHandler;

    /**
     * A feedback UiHandler instance.
     */
    private UiHandler mUiHandler;

    /**
     * A handler thread instance
     */
    private HandlerThread mHandlerThread;

    /**
     * The callback of uploading rest log files
     */
    private CollectCallback mRestLogUploadCallback;

    /**
     * Single executor for database writes, keeping them in order.
     */
    private ExecutorService mExecutor;

    /**
     * A set of rest log files to upload, at most REST_UPLOAD_SIZE items
     */
    private List<String> mRestLogFiles;

    /**
     * A paragraph of JSON content
     */
    private String mJsonString;

    /**
     * The current task state of Feedback
     */
    private int mState;

    /**
     * The log file path of upload from HiView
     */
    private String mFilePath;

    /**
     * The name of uploaded log file
     */
    private String mFileName;

    /**
     * The context path of APP
     */
    private String mContextPath;

    /**
     * The transaction ID. Its used unique identification the Team to analyze the problem.
     */
    private String mTransactionId;

    /**
     * Size text, taken from "uploadHis" on direct upload and replaced after packing with
     * FileUtils.getFileSize.
     */
    private String mUploadFileSize;

    /**
     * The detal of colleted log size
     */
    private int mFileSize;

    /**
     * The index of current uploaded rest log file
     */
    private int mCurrentUploadIndex;

    /**
     * A result of opening log switch
     */
    private int mOpenSwitchResult;

    /**
     * The reason of failing to open log switch
     */
    private int mOpenFailReason;

    /**
     * The result of log file collected
     */
    private int mCollectResult;

    /**
     * The reason of log file collected failure
     */
    private int mCollectFailReason;

    /**
     * true is to initialize feedback, false is not to initialize feedback.
     */
    private boolean mIsInit = false;

    /**
     * true is agree by user to install hiview tunnel or use mobile flow, false is not agree.
     */
    private boolean mIsAgreeInstallInWifi = false;

    /**
     * The flag of HiView has done log file collected
     */
    private boolean mIsHiViewCollectDone;

    /**
     * The flag writed the remark file success
     */
    private boolean mIsAddAttachment;

    /**
     * True is need to open switch, false is not need to open switch
     */
    private boolean mIsNeedOpenSwitch;

    /**
     * true is view log, false is not view log
     */
    private boolean mIsViewLog = false;

    /**
     * It is true when upload fail.
     */
    private boolean mIsUploadFail = false;

    /**
     * It is true when upload time out.
     */
    private boolean mIsFeedbackTimeOut;

    /**
     * The flag of HiView has done uploading log file
     */
    private boolean mIsHiViewUploadDone;

    /**
     * It is true when it is processing.
     */
    private boolean mIsProcessing = false;

    /**
     * It is true when it can retry to feedback after feedback failed
     */
    private boolean mIsCanRetryUpload = false;

    /**
     * It is true once waiting for wifi or upload time out has been recorded.
     */
    private boolean mIsRecordWifiUpload = false;

    /**
     * The remote upload type, UPLOAD_TYPE_UTIL_WIFI or UPLOAD_TYPE_WIFI_NOW
     */
    private int mUploadType = UPLOAD_TYPE_UTIL_WIFI;

    /**
     * The HiView upload type when uploading log file, HIVIEW_UPLOAD_NOW or HIVIEW_UPLOAD_UTIL_WIFI
     */
    private int mHiViewUploadType = HIVIEW_UPLOAD_UTIL_WIFI;

    /**
     * The result of uploaded log file
     */
    private int mUploadResult;

    /**
     * The failure reason of uploading log file
     */
    private int mUploadFailReason = UPLOAD_FAIL_REASON_DEFAULT;

    /**
     * This device, the only entry recorded with each capture.
     */
    private DeviceInfo mThisDeviceInfo;

    private SingleTaskRecordManager mTaskRecordManager;

    /**
     * Shared by collection and main-log upload. Rest logs use their own callback so their
     * completions reach onUploadRestLogDone.
     */
    private CollectCallback mLogCollectCallback = new CollectCallback() {
        @Override
        public void onCaptureProgress(int progress) {
            Log.i(TAG, "the capture progress is: " + progress);
        }

        /**
         * onCaptureComplete
         *
         * @param pathName pathName
         * @param fileName fileName
         * @param fileSize fileSize
         */
        @Override
        public void onCaptureComplete(String pathName, String fileName, int fileSize) {
            onHiViewCaptureDone(pathName, fileName, fileSize);
        }

        @Override
        public void onUploadProgress(int progress) {
            Log.i(TAG, "the upload progress is: " + progress);
        }

        /**
         * onUploadComplete
         *
         * @param isUploadSuccess isUploadSuccess
         */
        @Override
        public void onUploadComplete(boolean isUploadSuccess) {
            onHiViewUploadDone(isUploadSuccess);
        }
    };

    /**
     * Static with a weak reference, so queued or delayed messages do not keep the presenter alive.
     * Once it is collected, they are ignored.
     */
    private static class UiHandler extends Handler {
        private WeakReference<FeedbackPresenterImpl> mWeakReference;

        UiHandler(Looper looper, FeedbackPresenterImpl feedbackPresenterImpl) {
            super(looper);
            mWeakReference = new WeakReference<>(feedbackPresenterImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedbackPresenterImpl impl = mWeakReference.get();
            if (impl == null) {
                return;
            }
            switch (msg.what) {
                case UI_MSG_OPEN_SWITCH:
                    impl.startOpenSwitch();
                    break;
                case UI_MSG_OPEN_SWITCH_SUCCESS:
                    impl.onOpenSwitchSuccess();
                    break;
                case UI_MSG_OPEN_SWITCH_FAIL:
                    impl.onOpenSwitchFail();
                    break;
                case UI_MSG_COLLECT_LOG:
                    impl.startCollect();
                    break;
                case UI_MSG_COLLECT_FAIL:
                    impl.onCollectDone(false);
                    break;
                case UI_MSG_COLLECT_TIME_OUT:
                    impl.onCollectTimeOut();
                    break;
                case UI_MSG_INIT_FEEDBACK:
                    impl.onCollectDone(true);
                    break;
                case UI_MSG_NOTIFY_COLLECT_RESULT:
                    impl.notifyCollectResult();
                    break;
                default:
                    // Upload-related messages are handled in dealWithOtherUiTask.
                    impl.dealWithOtherUiTask(msg);
                    break;
            }
        }
    }

    /**
     * TaskHandler
     */
    private class TaskHandler extends Handler {
        /**
         * Runs on mHandlerThread, so HiView calls and file work stay off the main thread. Messages
         * run one at a time in the order sent.
         */
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TASK_MSG_WRITE_ATTACH_FILE:
                    // A non-string payload writes an empty remark.
                    FeedbackLogUtils.writeFile(
                            msg.obj instanceof String ? (String) msg.obj : STRING_EMPTY);
                    break;
                case TASK_MSG_OPEN_LOGSWITCH:
                    openLogSwitch();
                    break;
                case TASK_MSG_COLLECT_LOG:
                    sendCollectCmd();
                    break;
                case TASK_MSG_ADD_ATTACHMENT:
                    addAttachmentFile(mUiHandler);
                    break;
                case TASK_MSG_UPLOAD_LOG:
                    // The model is told the upload type before msg.obj replaces mHiViewUploadType,
                    // which sendUploadLogCmd then reads.
                    nofityUploadStart();
                    if (msg.obj instanceof Integer) {
                        mHiViewUploadType = (int) msg.obj;
                    }
                    sendUploadLogCmd();
                    break;
                case TASK_MSG_UPLOAD_RESTLOG:
                    nofityUploadStart();
                    uploadRestLogs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FeedbackPresenterImpl construct
     *
     * @param context       FeedbackActivity
     * @param feedbackView  FeedbackView
     * @param feedbackModel FeedbackModel
     */
    public FeedbackPresenterImpl(Context context, FeedbackView feedbackView, FeedbackModel
            feedbackModel) {
        super(context, feedbackView, feedbackModel);
        mSharedPreferences = context.getSharedPreferences("feedback", 0);
        mTaskRecordManager = new SingleTaskRecordManager(context, "feedback");

        mExecutor = ThreadManager.getSingleExecutor();
        mUiHandler = new UiHandler(Looper.getMainLooper(), this);
        mState = TASK_STATE_FEEDBACK;
        mRestLogFiles = new ArrayList<>(REST_UPLOAD_SIZE);
        mThisDeviceInfo = new DeviceInfo(DeviceInfoUtils.getSelfIntType(),
                DeviceInfoUtils.getSelfMarketName(), "0");

        mOpenSwitchResult = OPEN_SWITCH_RESPONSE_DEFAULT;
        mOpenFailReason = OPEN_FAIL_REASON_DEFAULT;
        mCollectResult = COLLECT_RESULT_DEFAULT;
        mCollectFailReason = COLLECT_FAIL_REASON_DEFAULT;
        mIsHiViewCollectDone = false;
        mIsAddAttachment = false;

        mIsInit = false;
        mIsNeedOpenSwitch = false;
        mIsUploadFail = false;
        mIsFeedbackTimeOut = false;
        mIsProcessing = false;
        mIsCanRetryUpload = false;
        mIsRecordWifiUpload = false;
        mUploadType = UPLOAD_TYPE_UTIL_WIFI;
        mHiViewUploadType = HIVIEW_UPLOAD_UTIL_WIFI;
        mUploadResult = UPLOAD_RESULT_SUCCESS;
        mUploadFailReason = UPLOAD_FAIL_REASON_DEFAULT;
        // Must run before any sendTaskMessage, since mTaskHandler is null until then.
        initializeThread();
        ZipFileUtils.addAllowPath(mContext.getDataDir().getPath());
    }

    @Override
    public void onCreate(Intent intent) {
        // Repair mode skips remote logging entirely and shows the open-fail view.
        if (mFeedbackModel.isRepairMode()) {
            //finish remote log as repair mode
            mIsNeedOpenSwitch = false;
            mFeedbackView.showOpenSwitchFail(true);
            return;
        }
        // Direct upload of an earlier log. mFileName comes from isStartUpload, and mContextPath is
        // not set on this path.
        if (isStartUpload(intent)) {
            Log.i(TAG, "start upload directly");
            mFeedbackView.showBeforeUpload();
            mFilePath = UPLOAD_FILE_PATH + File.separator;
            // Shifting right by BYTE_TO_MB (20) turns bytes into whole MB and truncates. 5,767,168
            // bytes (5.5 MB) gives 5, anything under 1 MB gives 0, and a missing file has length
            // 0.
            int fileSize = (int) (new File(mFilePath + mFileName).length() >> BYTE_TO_MB);
            Message msg = mUiHandler.obtainMessage(UI_MSG_UPLOAD_LOG, fileSize);
            mUiHandler.sendMessageDelayed(msg, TIME_TWO_HUNDRED_MILLISECOND);
        } else {
            // get extra
            checkIntent(intent);
            // get context path
            mContextPath = mContext.getDataDir().getPath() + "/files";
        }
    }

    @Override
    public void onResume() {
        updateRemainingTime();
    }

    @Override
    public void onDestroy() {
        if (mIsProcessing) {
            mFeedbackModel.cancelUploadLog();
        }
        // Pending delayed time-outs are removed first so none fire after destruction. quitSafely
        // then lets the task thread finish its current message.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // is currently busy, do not receive a new session data
        if (mIsProcessing) {
            return;
        }
        checkIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (mIsProcessing) {
            // Confirming cancels HiView work before leaving.
            mFeedbackView.showCancelDialog((dialog, which) -> {
                dialog.dismiss();
                mFeedbackModel.cancelUploadLog();
                finishTask();
            });
        } else {
            finishTask();
        }
    }

    @Override
    public void onHiViewTunnelClick(boolean isReCollect, boolean isAgree) {
        if (isAgree) {
            if (isReCollect) {
                mIsAgreeInstallInWifi = true;
                // Re-collecting deletes captured logs under UPLOAD_FILE_PATH first.
                FileUtils.deleteDir(new File(UPLOAD_FILE_PATH), false);
                // Queued directly, skipping startCollect's tunnel prompt because the user has just
                // answered it.
                sendTaskMessage(TASK_MSG_COLLECT_LOG, null);
            } else {
                mIsAgreeInstallInWifi = true;
                startUploadLog();
            }
        } else {
            if (isReCollect) {
                mIsAgreeInstallInWifi = false;
                FileUtils.deleteDir(new File(UPLOAD_FILE_PATH), false);
                sendTaskMessage(TASK_MSG_COLLECT_LOG, null);
            } else {
                mFeedbackModel.cancelUploadLog();
                finishTask();
            }
        }
    }

    @Override
    public void toLogViewActivity() {
        if (mFeedbackView instanceof Activity) {
            Log.i(TAG, "start log view activity");
            Activity activity = (Activity) mFeedbackView;
            Intent intent = new Intent();
            intent.setClass(activity, LogViewActivity.class);
            intent.putExtra(LOG_PATH, mFilePath);
            intent.putExtra(LOG_NAME, mFileName);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "ActivityNotFoundException");
            }
            // Set even if the activity failed to start, and the next packing then zips the logtemp
            // folder.
            mIsViewLog = true;
        }
    }

    private void onHiViewCaptureDone(String path, String dir, int size) {
        Log.i(TAG, "on HiView capture done");
        mIsProcessing = false;
        Log.i(TAG, "the pathName from HiView is: " + path);
        Log.i(TAG, "the fileSize from HiView is: " + size + MB);
        // Size 0 is accepted. Only null names or a negative size fail, which shows the upload-fail
        // view while reporting a collect failure with the unknown code.
        if (path == null || dir == null || size < 0) {
            Log.e(TAG, "the params from Hiview is illegal");
            mUiHandler.removeMessages(UI_MSG_COLLECT_TIME_OUT);
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_FAIL);
            mCollectResult = COLLECT_RESULT_FAIL;
            mCollectFailReason = FeedbackLogUtils.transitionWebCode(HIVIEW_ERROR_CODE_UNKNOWN,
                    ERROR_CODE_TYPE_COLLECT_LOG);
            notifyCollectResult();
            return;
        }
        List<DeviceInfo> infoList = new ArrayList<>();
        infoList.add(mThisDeviceInfo);
        recordCollectedLogInfo(dir, size, infoList);
        mFilePath = path;
        mFileName = dir;
        mFileSize = size;
        mIsHiViewCollectDone = true;
        // A new capture is not packed yet, so the next feedback adds attachments again.
        mIsAddAttachment = false;
        // Removes any folder extracted to view the previous capture.
        FileUtils.deleteDir(new File(mContextPath + File.separator + LOG_TEMP), true);
        mUiHandler.removeMessages(UI_MSG_COLLECT_TIME_OUT);

        // show the feedback input after collected log
        mUiHandler.sendEmptyMessage(UI_MSG_INIT_FEEDBACK);
        notifyCollectResult();
    }

    /**
     * record new collected log in database
     *
     * @param fileName file name
     * @param fileSize file size
     */
    private void recordCollectedLogInfo(String fileName, int fileSize,
            List<DeviceInfo> deviceInfos) {
        // Database writes go through the single executor, so they apply in call order.
        mExecutor.execute(() -> {
            Log.i(TAG, "insert collected log info");
            HistoryLogInfo historyLogDB = new HistoryLogInfo(fileName, mTransactionId);
            historyLogDB.setCaptureTime(System.currentTimeMillis());
            historyLogDB.setDeviceInfoList(deviceInfos);
            historyLogDB.setFeedbackTimes(0);
            historyLogDB.setFileSize(fileSize + MB);
            historyLogDB.setStatus(1);
            historyLogDB.setStatusTime(System.currentTimeMillis());
            mDatabaseManager.insertLogInfo(historyLogDB);
        });
    }

    /**
     * record new upload log in database
     *
     * @param fileName file name
     * @param uploadResult feedback result
     */
    private void recordUploadedLogInfo(String fileName, TaskRecord.UploadResult uploadResult) {
        final HistoryLogInfo historyLogDB = new HistoryLogInfo(fileName, mTransactionId);
        // Status values: 1 after capture, 2 waiting for Wi-Fi or timed out, 3 success, 4 failure.
        historyLogDB.setFeedbackTimes(Integer.MAX_VALUE);
        switch (uploadResult) {
            case SUCC:
                historyLogDB.setStatus(3);
                break;
            case FAIL:
                historyLogDB.setStatus(4);
                break;
            case WAIT_WIFI:
            case TIME_OUT:
                historyLogDB.setStatus(2);
                break;
            default:
                break;
        }
        mExecutor.execute(() -> {
            Log.i(TAG, "update uploaded log info");
            mDatabaseManager.insertLogInfo(historyLogDB);
        });
    }

    private void onHiViewUploadDone(boolean isUploadSuccess) {
        Log.i(TAG, "on HiView upload done");
        // Set before the time-out check, so a later onUploadTimeOut sees the upload as finished
        // and does nothing.
        mIsHiViewUploadDone = true;

        // A result that arrives while mIsFeedbackTimeOut is set is dropped once and the flag is
        // cleared.
        if (mIsFeedbackTimeOut) {
            Log.i(TAG, "feedback time out");
            mIsFeedbackTimeOut = false;
            return;
        }
        Log.i(TAG, "the upload result from HiView is: " + isUploadSuccess);

        if (isUploadSuccess) {
            recordUploadedLogInfo(mFileName, TaskRecord.UploadResult.SUCC);
            // For until-Wi-Fi uploads a success is only recorded. The model is not notified and
            // the UI is not moved to success here.
            if (mHiViewUploadType == HIVIEW_UPLOAD_UTIL_WIFI) {
                return;
            }
            onHiViewUploadSuccess();
        } else {
            recordUploadedLogInfo(mFileName, TaskRecord.UploadResult.FAIL);
            mUploadResult = 0;
            mUploadFailReason = FeedbackLogUtils.transitionWebCode(HIVIEW_ERROR_CODE_UNKNOWN,
                    ERROR_CODE_TYPE_UPLOAD_LOG);
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_FAIL);
        }
        mFeedbackModel.notifyUploadResult(mTransactionId, mFileName, mUploadResult,
                mUploadFailReason);
        removeUploadBeyondMessage();
    }

    private void onHiViewUploadSuccess() {
        getRestLogs();
        // Rest logs go out only over Wi-Fi. Otherwise, or when none qualify, the main success is
        // shown at once.
        if ((mFeedbackModel.getNetType() != NET_TYPE_WIFI) || mRestLogFiles.isEmpty()) {
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_SUCCESS);
            return;
        }
        mCurrentUploadIndex = 0;
        sendTaskMessage(TASK_MSG_UPLOAD_RESTLOG, null);
    }

    private void notifyCollectResult() {
        mFeedbackModel.notifyCollectResult(mTransactionId, mCollectResult, mCollectFailReason);
    }

    /**
     * collect the rest log files to upload, at most REST_UPLOAD_SIZE files and SIZE_UPLOAD_MAX MB
     */
    private void getRestLogs() {
        Log.i(TAG, "get rest logs");
        File[] restFiles = new File(UPLOAD_FILE_PATH).listFiles();
        File[] sortedFiles = FeedbackLogUtils.listFileInOrder(restFiles);
        // No files, or an unreadable folder, means no rest logs.
        if (sortedFiles == null || sortedFiles.length == 0) {
            return;
        }
        int canUploadTotalSize = mFileSize;
        int totalFileNum = 0;
        for (File file : sortedFiles) {
            // Skips directories and the main log. Only ".zip" files count.
            if (file == null || !file.isFile()) {
                continue;
            }
            String name = file.getName();
            if (TextUtils.isEmpty(name) || name.equals(mFileName)) {
                continue;
            }
            if (name.endsWith(".zip")) {
                totalFileNum++;
                // The running total starts at the main log's MB size. A zip that would push it
                // past SIZE_UPLOAD_MAX is skipped, but later, smaller zips can still fit. For
                // example, with a 300 MB main log and zips of 250 and 100 MB, the 250 is skipped
                // (550) and the 100 is taken (400).
                int size = ((int) file.length() >> BYTE_TO_MB) + canUploadTotalSize;
                // Once REST_UPLOAD_SIZE names are held, the remaining zips are still counted in
                // totalFileNum but are not added.
                if (size > SIZE_UPLOAD_MAX || mRestLogFiles.size() >= REST_UPLOAD_SIZE) {
                    continue; // only allow to upload 500mb rest logs
                }
                mRestLogFiles.add(name);
                canUploadTotalSize = size;
            }
        }
        Log.i(TAG, "found rest log: " + totalFileNum + ", upload: " + mRestLogFiles.size());
    }

    private void initializeThread() {
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        // If the thread has already ended, getLooper returns null, mTaskHandler stays null, and
        // sendTaskMessage drops every task.
        if (looper != null) {
            mTaskHandler = new TaskHandler(looper);
        }
    }

    /**
     * is start upload directly
     *
     * @param intent intent
     */
    private boolean isStartUpload(Intent intent) {
        String uploadHis = null;
        try {
            uploadHis = intent.getStringExtra("uploadHis");
        } catch (BadParcelableException badExcp) {
            Log.e(TAG, "get extra error");
        }
        if (TextUtils.isEmpty(uploadHis)) {
            return false;
        }
        // Expected form is "name#size". Text after a second '#' is ignored. "name#" splits to one
        // part because trailing empties are dropped, so it falls back to the normal intent path.
        String[] result = uploadHis.split(REAGEX_SPLIT);
        if (result.length < 2) {
            return false;
        }
        mFileName = result[0];
        mUploadFileSize = result[1];
        // Null when recordTransId never stored this file name.
        mTransactionId = getRecordTransId(mFileName);
        return true;
    }

    /**
     * get record transaction id
     *
     * @param fileName file name
     * @return transaction id
     */
    private String getRecordTransId(String fileName) {
        // An empty string is returned only without preferences. An unknown file name gives null.
        if (mSharedPreferences != null) {
            return mSharedPreferences.getString(fileName, null);
        }
        return STRING_EMPTY;
    }

    /**
     * check intent
     *
     * @param intent intent
     */
    private void checkIntent(Intent intent) {
        getExtraInformation(intent);
        Log.i(TAG, "check intent, need open: " + mIsNeedOpenSwitch);
        if (mIsNeedOpenSwitch) {
            mUiHandler.sendEmptyMessage(UI_MSG_OPEN_SWITCH);
        } else {
            mUiHandler.sendEmptyMessage(UI_MSG_COLLECT_LOG);
        }
    }

    private void getExtraInformation(Intent intent) {
        Bundle extras = intent.getExtras();
        // the Bundle get from intent maybe null
        if (extras == null) {
            return;
        }

        // Without all three keys nothing changes, so the flags and IDs from an earlier intent stay
        // in effect.
        if (!isIntentContainsKeys(extras)) {
            Log.i(TAG, "bundle not contain key");
            return;
        }
        try {
            mIsNeedOpenSwitch = extras.getBoolean("OPEN", false);
            // Closing mode: "transactionid" and "JSON" are not read.
            if (!mIsNeedOpenSwitch) {
                mState = TASK_STATE_FEEDBACK;
                return;
            }
            mState = TASK_STATE_OPEN_LOG;
            mTransactionId = extras.getString("transactionid");
            mJsonString = extras.getString("JSON");
            // An empty JSON leaves open-switch mode set with no command, and openLogSwitch then
            // takes the failure branch.
            if (TextUtils.isEmpty(mJsonString)) {
                Log.e(TAG, "mJsonString is null");
                return;
            }
            getExtraInfoFromJson();
        } catch (JSONException e) {
            Log.e(TAG, "the json is illeagle");
        } catch (BadParcelableException badExcp) {
            Log.e(TAG, "the BadParcelable is illeagle");
        }
    }

    private boolean isIntentContainsKeys(Bundle extras) {
        return extras.containsKey("OPEN") && extras.containsKey("transactionid")
                && extras.containsKey("JSON");
    }

    private void getExtraInfoFromJson() throws JSONException, BadParcelableException {
        JSONObject object = new JSONObject(mJsonString);
        String stringExtra = object.optString(KEY_EXTRA, STRING_EMPTY);
        if (stringExtra.isEmpty()) {
            return;
        }

        // "extra" holds a JSON array stored as a string. Each element's integer "field" is
        // appended with a trailing comma, so [{"field":3},{"field":7}] gives "3,7,". A missing
        // "field" throws JSONException and nothing is saved.
        JSONArray array = new JSONArray(stringExtra);
        int len = array.length();
        final StringBuilder fields = new StringBuilder(CMD_STRING_BUFFER_DEFAULT_SIZE);
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            fields.append(jsonObject.getInt(FIELD_ID)).append(STRING_COMMA);
        }
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(FIELD_ID, fields.toString()).apply();
        }
    }

    private void startOpenSwitch() {
        mIsProcessing = true;
        mFeedbackView.showOpenSwitchDoing();
        sendTaskMessage(TASK_MSG_OPEN_LOGSWITCH, null);
    }

    private void openLogSwitch() {
        Log.i(TAG, "openLogSwitch");
        // Without JSON, mOpenSwitchResult keeps its earlier value, initially
        // OPEN_SWITCH_RESPONSE_DEFAULT, which takes the failure branch.
        if (mJsonString != null) {
            String cmd = getCommandString();
            Log.i(TAG, "command json is: " + cmd);
            mOpenSwitchResult = mFeedbackModel.openLogSwitch(cmd);
            Log.i(TAG, "the open result from HiView is: " + mOpenSwitchResult);
        }
        if (mOpenSwitchResult == OPEN_SWITCH_RESPONSE_SUCC) {
            mUiHandler.sendEmptyMessageDelayed(UI_MSG_OPEN_SWITCH_SUCCESS,
                    DELAY_MILLIS_ONE_THOUSAND * 3);
        } else if (mOpenSwitchResult == OPEN_SWITCH_RESPONSE_BETA_PHONE) {
            // A beta phone is handled like a successful open. Every branch delivers its UI result
            // after 3 s.
            mUiHandler.sendEmptyMessageDelayed(UI_MSG_OPEN_SWITCH_SUCCESS,
                    DELAY_MILLIS_ONE_THOUSAND * 3);
            Log.i(TAG, "open fail, this is beta phone!");
        } else {
            mOpenFailReason = FeedbackLogUtils.transitionWebCode(mOpenSwitchResult,
                    ERROR_CODE_TYPE_OPEN_LOG);
            mUiHandler.sendEmptyMessageDelayed(UI_MSG_OPEN_SWITCH_FAIL,
                    DELAY_MILLIS_ONE_THOUSAND * 3);
            Log.e(TAG, "open fail, error code is: " + mOpenFailReason);
        }
    }

    private String getCommandString() {
        try {
            JSONObject object = new JSONObject(mJsonString);
            // Adds "idebug": 0 to the command. If the JSON cannot be parsed, the raw string is
            // sent unchanged.
            object.put("idebug", 0);
            return object.toString();
        } catch (JSONException e) {
            Log.e(TAG, "generate command string fail");
            return mJsonString;
        }
    }

    private void onOpenSwitchSuccess() {
        mIsProcessing = false;
        if (!TextUtils.isEmpty(mTransactionId) && mSharedPreferences != null) {
            // Stored encrypted. startCollect reads it back through Utils.getPlainTransactionId.
            String encryptTransactionId = AesGcm.encrypt(mTransactionId, "DATA_KEY");
            mSharedPreferences.edit().putString(SP_KEY_TRANSACTION_ID, encryptTransactionId)
                    .apply();
            mSharedPreferences.edit().putBoolean("closewithoutnet", false).apply();
            // When offline, the open result is kept in preferences and sent later by
            // notifyCollectSuccess.
            if (mFeedbackModel.isNetworkConnected()) {
                mFeedbackModel.notifyOpenResult(mTransactionId, mOpenSwitchResult,
                        mOpenFailReason, null);
            } else {
                // save open result to preference
                mSharedPreferences.edit().putInt(SP_KEY_OPEN_RESULT, mOpenSwitchResult).apply();
            }
        }
        // getTimeOut is divided by 60 to give the hour count for the plural string. For example,
        // 7200 gives 120, and anything under 60 gives 0.
        int timeoutHours = FeedbackLogUtils.getTimeOut(mJsonString) / ONE_HOUR;
        final String timeOutNotice = mContext.getResources().getQuantityString(
                R.plurals.rd_open_log_switch_time_out, timeoutHours, timeoutHours);
        mFeedbackView.showOpenSwitchSuccess(timeOutNotice);
        mIsNeedOpenSwitch = false;
        mState = TASK_STATE_FEEDBACK;
    }

    private void onOpenSwitchFail() {
        mIsProcessing = false;
        mFeedbackModel.notifyOpenResult(mTransactionId, mOpenSwitchResult, mOpenFailReason, null);
        mFeedbackView.showOpenSwitchFail(false);
    }

    private void startCollect() {
        Log.i(TAG, "startCollect");
        // Enables updateRemainingTime.
        mIsInit = true;
        if (mSharedPreferences != null) {
            String encryptTransactionId = mSharedPreferences.getString(SP_KEY_TRANSACTION_ID,
                    null);
            mTransactionId = Utils.getPlainTransactionId(encryptTransactionId);
        }
        mFeedbackView.showCollectDoing();
        // When the tunnel must be installed on Wi-Fi and the user has not agreed, prompt first.
        // Collection then starts from onHiViewTunnelClick.
        if (isNeedInstallHiViewTunnelInWifi() && !mIsAgreeInstallInWifi) {
            mFeedbackView.showHiViewDialog(true);
        } else {
            sendTaskMessage(TASK_MSG_COLLECT_LOG, null);
        }
    }

    private void onCollectDone(boolean isCollectSuccess) {
        if (isCollectSuccess) {
            notifyCollectSuccess();
            mFeedbackView.showInputFeedback();
            updateRemainingTime();
            mIsCanRetryUpload = false;
        } else {
            Log.i(TAG, "collect fail");
            mFeedbackView.showCollectFail();
            // Makes startFeedback and tryAgain go through retryFeedback.
            mIsCanRetryUpload = true;
            mIsUploadFail = true;
        }
    }

    private void onCollectTimeOut() {
        // Acts only if the capture callback has not arrived, and also cancels the pending HiView
        // work.
        if (!mIsHiViewCollectDone) {
            mCollectFailReason = COLLECT_FAIL_REASON_TIME_OUT;
            mCollectResult = COLLECT_RESULT_FAIL;
            notifyCollectResult();
            mFeedbackModel.cancelUploadLog();
            mFeedbackView.showCollectTimeOut();
        }
    }

    private void startUpload(int fileSize) {
        // -1 is treated like Wi-Fi here, and any other type goes to the mobile-data dialog.
        int netType = mFeedbackModel.getNetType();
        Log.i(TAG, "startUploadLog");
        // wifi or the default invalid net type
        if (netType == NET_TYPE_WIFI || netType == -1) {
            if (mFeedbackModel.isNeedInstallHiViewTunnel() && !mIsAgreeInstallInWifi) {
                mFeedbackView.showHiViewDialog(false);
            } else {
                startUploadLog();
            }
        } else {
            // upload log by mobile data
            showNetworkSelectDialog(fileSize);
        }
    }

    private void onUploadDone(boolean isUploadSuccess) {
        mIsProcessing = false;
        if (isUploadSuccess) {
            mFeedbackView.showUploadSuccess();
        } else {
            Log.i(TAG, "upload fail");
            mFeedbackView.showUploadFail();
            mIsCanRetryUpload = true;
            mIsUploadFail = true;
        }
    }

    /**
     * start feedback the application to send feedback information to the Administrator
     */
    @Override
    public void startFeedback() {
        Log.i(TAG, "startFeedback");
        // Feedback counter keyed by the transaction ID, incremented on every submission.
        int count = mSharedPreferences.getInt(mTransactionId, 0);
        mSharedPreferences.edit().putInt(mTransactionId, count + 1).apply();
        // Queued on the single task thread ahead of the attachment task sent by onUploadDoing, so
        // the remark is written before packing.
        writeRemarkFile();
        // Offline, packing runs at once on the calling thread with a null handler. No UI message
        // is sent and mIsAddAttachment stays false.
        if (mFeedbackModel.isNetworkConnected()) {
            if (mIsCanRetryUpload) {
                retryFeedback();
            } else {
                onUploadDoing();
            }
        } else {
            // attach files without notifying the UI handler
            addAttachmentFile(null);
            onUploadNoNet();
        }
    }

    /**
     * try to feedback the application to send feedback information to the Administrator
     */
    @Override
    public void tryAgain() {
        if (mIsProcessing) {
            Log.i(TAG, "is processing when try again");
            return;
        }
        // Cleared so the time-out for the new attempt can fire.
        mIsHiViewUploadDone = false;

        if (mFeedbackModel.isNetworkConnected()) {
            if (mIsNeedOpenSwitch) {
                mUiHandler.sendEmptyMessage(UI_MSG_OPEN_SWITCH);
            } else {
                retryFeedback();
            }
        } else {
            mFeedbackView.showUploadNoNet();
        }
    }

    /**
     * closeFeedbackMode
     */
    @Override
    public void closeFeedbackMode() {
        // if network not connected, select close after collected, write flag to shared preferences
        if (mFeedbackModel.isNetworkConnected()) {
            // Online, the close is reported and the stored transaction ID is cleared. Offline,
            // only "closewithoutnet" is set.
            mFeedbackModel.notifySwitchClose(mTransactionId);
            if (mSharedPreferences != null) {
                mSharedPreferences.edit().putString(SP_KEY_TRANSACTION_ID, null).apply();
            }
        } else if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean("closewithoutnet", true).apply();
        }

        if (mIsUploadFail) {
            mFeedbackModel.cancelUploadLog();
        }

        final List<String> filterList = FeedbackLogUtils.getCaptLogsList();
        if (!filterList.isEmpty()) {
            mExecutor.execute(() -> {
                Log.i(TAG, "database clean info");
                mDatabaseManager.onLogFilesDeleted(filterList);
            });
        }

        int result = mFeedbackModel.closeLogSwitch(CLOSE_SWITCH_REASON_DEFAULT);
        Log.i(TAG, "the close result from Hiview is: " + result);
        if (mSharedPreferences != null) {
            // Removes the per-transaction counter written by startFeedback.
            mSharedPreferences.edit().remove(mTransactionId).apply();
        }
        finishTask();
    }

    /**
     * collectMultiLog
     *
     * @param subDeviceInfos subDeviceInfos
     */
    @Override
    public void collectMultiLog(List<DeviceInfo> subDeviceInfos) {
        Log.i(TAG, "collectMultiLog");

    }

    /**
     * uploadMultiLog
     *
     * @param uploadDevices       uploadDevices
     */
    @Override
    public void uploadMultiLog(List<DeviceInfo> uploadDevices) {
        Log.i(TAG, "uploadMultiLog");

    }

    private void onUploadNoNet() {
        mIsInit = false;
        mIsProcessing = false;

        mFeedbackView.showUploadNoNet();
    }

    private void retryFeedback() {
        Log.i(TAG, "retryFeedback");
        mIsUploadFail = false;
        if (FeedbackLogUtils.hasCaptLogs(mFilePath, mFileName)) {
            Log.d(TAG, "mIsAddAttachment = " + mIsAddAttachment);
            // If the log is not packed yet, go through onUploadDoing so attachments are added
            // first. If it is already packed, upload the existing file directly.
            if (!mIsAddAttachment) {
                onUploadDoing();
                return;
            }
            mIsInit = false;
            mFeedbackView.showBeforeUpload();
            int fileSize = (int) (new File(mFilePath + mFileName).length() >> BYTE_TO_MB);
            Message msg = mUiHandler.obtainMessage(UI_MSG_UPLOAD_LOG, fileSize);
            mUiHandler.sendMessage(msg);
        } else if (FeedbackLogUtils.hasWifiAutoLogs(mFileName)) {
            // The log was already handed over for Wi-Fi upload, so only the waiting state is
            // shown.
            Log.i(TAG, "has file in wifiauto");
            mIsInit = false;
            mFeedbackView.showBeforeUpload();
            removeUploadBeyondMessage();
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_WAIT_WIFI);
        } else {
            // No captured log is left, so collect again.
            mUiHandler.sendEmptyMessage(UI_MSG_COLLECT_LOG);
        }
    }

    private void removeUploadBeyondMessage() {
        // Only an immediate upload has a pending 93 s time-out. The type is reset to until-Wi-Fi
        // afterwards.
        if (mHiViewUploadType == HIVIEW_UPLOAD_NOW) {
            mUiHandler.removeMessages(UI_MSG_UPLOAD_TIME_OUT);
            mHiViewUploadType = HIVIEW_UPLOAD_UTIL_WIFI;
        }
    }

    private void onUploadDoing() {
        Log.i(TAG, "onUploadDoing ");

        mIsInit = false;
        // start upload log after collected
        mIsProcessing = true;

        mFeedbackView.showBeforeUpload();
        sendTaskMessage(TASK_MSG_ADD_ATTACHMENT, null);
    }

    /**
     * write the remark file
     */
    private void writeRemarkFile() {
        String fieldId;
        try {
            // Falls back to an int in case "field" was stored as an int. The string written by
            // getExtraInfoFromJson is the usual case.
            fieldId = mSharedPreferences.getString(FIELD_ID, STRING_EMPTY);
        } catch (ClassCastException e) {
            Log.e(TAG, "haven't string");
            int fieldInt = mSharedPreferences.getInt(FIELD_ID, 0);
            fieldId = String.valueOf(fieldInt);
        }
        String lineSeparator = System.lineSeparator();
        // Remark file lines are: field IDs, remote flag 1, a single space, then the user's text.
        // For example "3,7,", "1", " ", "text".
        String remarkFileText = fieldId + lineSeparator + ISREMOTE + lineSeparator + STRING_SPACE
                + lineSeparator + mFeedbackView.getFeedbackText();

        sendTaskMessage(TASK_MSG_WRITE_ATTACH_FILE, remarkFileText);
    }

    private void dealWithOtherUiTask(Message msg) {
        switch (msg.what) {
            case UI_MSG_UPLOAD_SUCCESS:
                onUploadDone(true);
                break;
            case UI_MSG_UPLOAD_FAIL:
                onUploadDone(false);
                break;
            case UI_MSG_UPLOAD_LOG:
                int size = 0;
                if (msg.obj instanceof Integer) {
                    size = (int) msg.obj;
                }
                startUpload(size);
                break;
            case UI_MSG_UPLOAD_TIME_OUT:
                onUploadTimeOut();
                break;
            case UI_MSG_UPLOAD_WAIT_WIFI:
                onUploadWaitWifi();
                break;
            case UI_MSG_UPLOAD_REST_LOGS_TIME_OUT:
                onUploadRestLogsTimeOut();
                break;
            default:
                break;

        }
    }

    private void onUploadTimeOut() {
        // Acts only if HiView has not reported. It shows the time-out and sends reason
        // UPLOAD_FAIL_REASON_TIME_OUT, but leaves mIsProcessing set.
        if (!mIsHiViewUploadDone) {
            Log.w(TAG, "upload time out");
            recordUploadedLogInfo(mFileName, TaskRecord.UploadResult.TIME_OUT);
            mUploadFailReason = UPLOAD_FAIL_REASON_TIME_OUT;
            mUploadResult = 0;
            mFeedbackView.showUploadTimeOut();
            if (!mIsRecordWifiUpload) {
                mIsRecordWifiUpload = true;
            }
            mFeedbackModel.notifyUploadResult(mTransactionId, mFileName, mUploadResult,
                    mUploadFailReason);
        }
    }

    private void onUploadRestLogsTimeOut() {
        // upload rest log time out, only show upload success;
        Log.i(TAG, "upload rest logs time out");
        // The main log has already succeeded, so a stalled rest log still ends in the success
        // view.
        mFeedbackView.showUploadSuccess();
    }

    /**
     * showNetworkSelectDialog
     *
     * @param logSize logSize
     */
    private void showNetworkSelectDialog(int logSize) {
        Log.i(TAG, "showNetworkSelectDialog");
        String notice;
        // get predict log size
        int tunnelSize = 0;
        boolean isNeedInstallTunnel = mFeedbackModel.isNeedInstallHiViewTunnel();
        if (isNeedInstallTunnel) {
            // Shifting by 10 turns KB into MB, with a floor of 1: 2560 KB gives 2 and 300 KB gives
            // 1.
            tunnelSize = mFeedbackModel.getHiViewTunnelBundleSize() >> KB_TO_MB;
            tunnelSize = tunnelSize < 1 ? 1 : tunnelSize;
        }
        Log.i(TAG, "upload file size is: " + logSize + MB);
        logSize += tunnelSize;
        // The size shown is at least 1 MB, even when the log truncates to 0.
        logSize = logSize < 1 ? 1 : logSize;

        if (isNeedInstallTunnel && !mIsAgreeInstallInWifi) {
            notice = String.format(Locale.ENGLISH,
                    mContext.getString(R.string.rl_mobiledata_hiview_notice), logSize);
        } else {
            // upload single log file in mobile data.
            notice = String.format(Locale.ENGLISH,
                    mContext.getString(R.string.rl_mobiledata_notice_single), logSize);
        }
        mFeedbackView.showNetworkSelectDialog(notice, this::dealWithSelect);
    }

    private void dealWithSelect(boolean isUtilWifi, boolean isConfirmPressed) {
        // Cancelling stops HiView work and leaves the screen.
        if (!isConfirmPressed) {
            mFeedbackModel.cancelUploadLog();
            mFeedbackView.exitView();
            return;
        }

        if (isUtilWifi) {
            mUploadType = UPLOAD_TYPE_UTIL_WIFI;
            // mUploadType is set before queueing because nofityUploadStart reads it on the task
            // thread.
            sendTaskMessage(TASK_MSG_UPLOAD_LOG, HIVIEW_UPLOAD_UTIL_WIFI);
        } else {
            mUploadType = UPLOAD_TYPE_MOBILE_DATA;
            sendTaskMessage(TASK_MSG_UPLOAD_LOG, HIVIEW_UPLOAD_NOW);
        }
        mFeedbackView.showUploadDoing();
    }

    private void onUploadWaitWifi() {
        if (!mIsRecordWifiUpload) {
            mIsRecordWifiUpload = true;
        }

        mFeedbackView.showWaitWifi();
    }

    private void notifyCollectSuccess() {
        if (!mFeedbackModel.isWebConnected()) {
            return;
        }
        int openSwitchResult = mSharedPreferences.getInt(SP_KEY_OPEN_RESULT,
                OPEN_SWITCH_RESPONSE_DEFAULT);
        if (mFeedbackModel.isNetworkConnected() && openSwitchResult == OPEN_SWITCH_RESPONSE_SUCC) {
            mFeedbackModel.notifyOpenResult(mTransactionId, openSwitchResult, mOpenFailReason,
                    result -> {
                        // The saved result is reset only after a non-empty reply without
                        // "NetError", so a failed send is tried again after the next successful
                        // collection.
                        if (!TextUtils.isEmpty(result) && !result.contains("NetError")) {
                            Log.i(TAG, "set open feedback to open");
                            mSharedPreferences.edit().putInt(SP_KEY_OPEN_RESULT,
                                    OPEN_SWITCH_RESPONSE_DEFAULT).apply();
                        }
                    });
        }
    }

    private void updateRemainingTime() {
        // Shown only after collection has started in feedback mode, never while the switch still
        // needs opening.
        if ((!mIsNeedOpenSwitch) && mState == TASK_STATE_FEEDBACK && mIsInit) {
            long needOpenTime = mFeedbackModel.getLogAttributes(
                    HIVIEW_ATTRS_REMAINING_TIME);
            if (needOpenTime < 0) {
                return;
            }
            // Splits the remaining minutes into hours and minutes. 125 gives 2 h 5 min (two-part
            // text), 120 gives only hours, and 45 gives only minutes. Negative values were
            // returned above, so nothing is shown.
            int hour = (int) (needOpenTime / UNIT_SIXTY);
            int minute = (int) (needOpenTime % UNIT_SIXTY);
            String hourString = mContext.getResources()
                    .getQuantityString(R.plurals.rd_feedback_hour, hour, hour);
            String minuteString = mContext.getResources()
                    .getQuantityString(R.plurals.rd_feedback_minute, minute, minute);
            String mRemainingTime;
            if ((hour != 0) && (minute != 0)) {
                mRemainingTime = String.format(Locale.ROOT,
                        mContext.getString(R.string.rl_diagnosis_mode_tip2), hourString,
                        minuteString);
            } else {
                mRemainingTime = String.format(Locale.ROOT,
                        mContext.getString(R.string.rl_diagnosis_mode_tip),
                        hour == 0 ? minuteString : hourString);
            }
            mFeedbackView.showRemainingTime(mRemainingTime, true);
        }
    }

    private boolean isNeedInstallHiViewTunnelInWifi() {
        if (!mFeedbackModel.isNeedInstallHiViewTunnel()) {
            return false;
        }
        int networkType = mFeedbackModel.getNetType();
        Log.i(TAG, "check hiviewtunnel, the network is" + networkType);
        // -1 counts as Wi-Fi, matching startUpload.
        return (networkType == NET_TYPE_WIFI || networkType == -1);
    }

    private void uploadRestLogs() {
        if (mRestLogFiles.isEmpty()) {
            return;
        }
        if (mRestLogUploadCallback == null) {
            mRestLogUploadCallback = getRestLogUploadCallback();
        }
        if (mCurrentUploadIndex < 0 || mCurrentUploadIndex >= mRestLogFiles.size()) {
            return;
        }
        String fileName = mRestLogFiles.get(mCurrentUploadIndex);
        // Rest logs always upload immediately, whatever type the main log used.
        int resultCode = mFeedbackModel.uploadLog(
                fileName, HIVIEW_UPLOAD_NOW, mRestLogUploadCallback);
        Log.i(TAG, "response of restLog[" + mCurrentUploadIndex + "] from hiView is: "
                + resultCode);
        // The next file is queued only from the upload callback. If none arrives, the 90 s
        // time-out below ends the chain by showing success.
        if (resultCode == 0) {
            Log.i(TAG, "start upload");
        } else if (resultCode == 1) {
            Log.i(TAG, "wait wifi");
            mFeedbackModel.notifyUploadResult(mTransactionId, fileName,
                    2, UPLOAD_FAIL_REASON_WAIT_WIFI);
        } else {
            Log.w(TAG, "upload fail");
            int reason = FeedbackLogUtils.transitionWebCode(resultCode, ERROR_CODE_TYPE_UPLOAD_LOG);
            mFeedbackModel.notifyUploadResult(mTransactionId, fileName, 0, reason);
        }
        // 90 s per file. onUploadRestLogDone removes it when a result arrives.
        mUiHandler.sendEmptyMessageDelayed(UI_MSG_UPLOAD_REST_LOGS_TIME_OUT, 90 * DELAY_MILLIS_ONE_THOUSAND);
    }

    private CollectCallback getRestLogUploadCallback() {
        return new CollectCallback() {
            @Override
            public void onCaptureProgress(int progress) {
            }

            @Override
            public void onCaptureComplete(String pathName, String fileName, int fileSize) {
            }

            @Override
            public void onUploadProgress(int progress) {
                Log.i(TAG, "restlog " + mCurrentUploadIndex + " upload progress: " + progress);
            }

            @Override
            public void onUploadComplete(boolean isUploadSuccess) {
                Log.i(TAG, "restlog " + mCurrentUploadIndex + " upload done, result is: "
                        + isUploadSuccess);
                onUploadRestLogDone(isUploadSuccess);
            }
        };
    }

    private void onUploadRestLogDone(boolean isUploadSuccess) {
        mUiHandler.removeMessages(UI_MSG_UPLOAD_REST_LOGS_TIME_OUT);
        if (isUploadSuccess) {
            mFeedbackModel.notifyUploadResult(mTransactionId,
                    mRestLogFiles.get(mCurrentUploadIndex), UPLOAD_RESULT_SUCCESS, 0);
        }
        recordUploadedLogInfo(mRestLogFiles.get(mCurrentUploadIndex),
                isUploadSuccess ? TaskRecord.UploadResult.SUCC : TaskRecord.UploadResult.FAIL);
        // After the last file the whole upload is shown as successful, even if some rest logs
        // failed.
        if (mCurrentUploadIndex == mRestLogFiles.size() - 1) {
            Log.i(TAG, "all rest logs upload done");
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_SUCCESS);
            return;
        }
        mCurrentUploadIndex++;
        // Queued on the task thread, so each rest-log upload call runs there like the first one.
        if (mCurrentUploadIndex < mRestLogFiles.size()) {
            sendTaskMessage(TASK_MSG_UPLOAD_RESTLOG, null);
        }
    }

    private void sendUploadLogCmd() {
        Log.i(TAG, "sendUploadLogCmd, upload type is: " + mHiViewUploadType);
        // Fails before calling HiView when no file name is known.
        if (mFileName == null) {
            Log.e(TAG, "upload file name is null");
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_FAIL);
            return;
        }
        // Cleared so the result of this new upload is not dropped by onHiViewUploadDone.
        mIsFeedbackTimeOut = false;
        int result = mFeedbackModel.uploadLog(mFileName, mHiViewUploadType, mLogCollectCallback);
        Log.i(TAG, "the response from HiView is: " + result);

        // Result codes passed to notifyUploadResult: 1 success, 2 waiting for Wi-Fi, 0 failure.
        if (result == UPLOAD_RESPONSE_SUCCESS) {
            mUploadResult = UPLOAD_RESULT_SUCCESS;
            removeRecTransId();
        } else if (result == UPLOAD_RESPONSE_WAIT_WIFI) {
            mUploadResult = 2;
            mFeedbackModel.notifyUploadResult(mTransactionId, mFileName, mUploadResult,
                    mUploadFailReason);
            // Maps the file name to the transaction ID in preferences, so a later direct upload
            // started with "uploadHis" can get the ID back in isStartUpload. removeRecTransId
            // drops the entry once an upload starts.
            recordTransId();
        } else {
            recordUploadedLogInfo(mFileName, TaskRecord.UploadResult.FAIL);
            mUploadResult = 0;
            mUploadFailReason = FeedbackLogUtils.transitionWebCode(result,
                    ERROR_CODE_TYPE_UPLOAD_LOG);
            mFeedbackModel.notifyUploadResult(mTransactionId, mFileName, mUploadResult,
                    mUploadFailReason);
            mUiHandler.sendEmptyMessage(UI_MSG_UPLOAD_FAIL);
            return;
        }
        // Only immediate uploads get the 93 s time-out. Until-Wi-Fi uploads are recorded as
        // waiting and show the wait-Wi-Fi state after 3 s.
        if (mHiViewUploadType == HIVIEW_UPLOAD_NOW) {
            // upload time out
            mUiHandler.sendEmptyMessageDelayed(UI_MSG_UPLOAD_TIME_OUT,
                    DELAY_MILLIS_ONE_THOUSAND * 93);
        } else {
            recordUploadedLogInfo(mFileName, TaskRecord.UploadResult.WAIT_WIFI);
            mUiHandler.sendEmptyMessageDelayed(UI_MSG_UPLOAD_WAIT_WIFI,
                    DELAY_MILLIS_ONE_THOUSAND * 3);
        }
    }

    private void removeRecTransId() {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().remove(mFileName).apply();
            Log.i(TAG, "remove transId in sharedpreference");
        }
    }

    private void recordTransId() {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(mFileName, mTransactionId).apply();
        }
    }

    private void nofityUploadStart() {
        Log.i(TAG, "upload feedback type: " + mUploadType);
        mFeedbackModel.notifyUploadStart(mTransactionId, mUploadType);
    }

    private void addAttachmentFile(Handler handler) {
        Log.i(TAG, "addAttachmentFile");
        // mFilePath is joined to mFileName without a separator, so it must end with one, as
        // onCreate ensures.
        if (mFilePath == null || mFileName == null) {
            if (handler != null) {
                Log.i(TAG, "filePath or fileName is null");
                handler.sendEmptyMessage(UI_MSG_UPLOAD_FAIL);
            }
            return;
        }
        String path = mFilePath + mFileName;
        String[] filePaths = mFeedbackView.getAttachFilePaths();
        PackingManager packingManager = new PackingManager();
        packingManager.setSrcFileInfo(mFilePath, mFileName);
        // After the log was viewed, the extracted logtemp folder is zipped back onto the log path
        // before attachments are added, and then it is removed.
        if (mIsViewLog) {
            Log.i(TAG, "compress decompressed and viewed files");
            // compress decompressed and viewed files
            ZipFileUtils.zipFolder(mContextPath + File.separator + LOG_TEMP + File.separator,
                    path);
            packingManager.addAttachmentsIntoZip(filePaths);
            FileUtils.deleteDir(new File(mContextPath + File.separator + LOG_TEMP), true);
            mIsViewLog = false;
        } else {
            if (ZipFileUtils.canUnZipLogFile(mFilePath + File.separator
                    + mFileName)) {
                Log.i(TAG, "compress zip files");
                packingManager.addAttachmentsIntoZip(filePaths);
            } else {
                Log.i(TAG, "compress bad zip file");
                packingManager.addAttachmentsIntoBadZip(filePaths);
            }
        }
        // Measured after packing, so the size includes attachments, in whole MB and truncated.
        int fileSizeForLog = (int) (new File(path).length() >> BYTE_TO_MB);
        mUploadFileSize = FileUtils.getFileSize(new File(path).length());
        Log.i(TAG, "attach files done");
        // Only with a handler is the log marked as packed and the upload started.
        if (handler != null) {
            mIsAddAttachment = true;
            handler.sendMessage(handler.obtainMessage(UI_MSG_UPLOAD_LOG, fileSizeForLog));
        }
    }

    private void sendCollectCmd() {
        Log.i(TAG, "sendCollectCmd");
        int result = mFeedbackModel.collectLog(mLogCollectCallback);
        long maxFileSize = mFeedbackModel.getLogAttributes(HIVIEW_ATTRS_LOG_MAX_SIZE);
        Log.i(TAG, "the response from HiView is: " + result);
        Log.i(TAG, "the max size of log file is: " + maxFileSize);

        // On failure the UI is told at once and the collect result 1 s later.
        if (result != COLLECT_RESPONSE_SUCCESS) {
            mCollectResult = COLLECT_RESULT_FAIL;
            mCollectFailReason = FeedbackLogUtils.transitionWebCode(result,
                    ERROR_CODE_TYPE_COLLECT_LOG);
            mUiHandler.sendEmptyMessage(UI_MSG_COLLECT_FAIL);
            mUiHandler.sendEmptyMessageDelayed(UI_MSG_NOTIFY_COLLECT_RESULT,
                    DELAY_MILLIS_ONE_THOUSAND);
            return;
        }
        // Counted as success here. onCollectTimeOut overrides it if no capture completes within 70
        // s.
        mCollectResult = COLLECT_RESULT_SUCCESS;
        int collectTimeout = 70;
        mUiHandler.sendEmptyMessageDelayed(UI_MSG_COLLECT_TIME_OUT,
                DELAY_MILLIS_ONE_THOUSAND * collectTimeout);
    }

    private void startUploadLog() {
        // Wi-Fi uploads now. The invalid type (-1) queues an until-Wi-Fi upload. Any other type
        // queues nothing but still shows the uploading view.
        int netType = mFeedbackModel.getNetType();
        Log.i(TAG, "showUploadLogView, network type is: " + netType);
        // 1 is wifi
        if (netType == NET_TYPE_WIFI) {
            mUploadType = UPLOAD_TYPE_WIFI_NOW;
            sendTaskMessage(TASK_MSG_UPLOAD_LOG, HIVIEW_UPLOAD_NOW);
        } else if (netType == -1) {
            // the default net type is invalid
            mUploadType = UPLOAD_TYPE_UTIL_WIFI;
            sendTaskMessage(TASK_MSG_UPLOAD_LOG, HIVIEW_UPLOAD_UTIL_WIFI);
        } else {
            Log.i(TAG, "other network type");
        }
        mFeedbackView.showUploadDoing();
    }

    private void finishTask() {
        mFeedbackModel.finishTask();
        mIsInit = false;
        mIsProcessing = false;
        String filePath = mContext.getDataDir().getPath() + "/files" + Constants.LOG_TEMP_DIR;
        FileUtils.deleteDir(new File(filePath), true);
        mFeedbackView.exitView();
    }

    private void sendTaskMessage(int type, Object obj) {
        if (mTaskHandler == null) {
            return;
        }
        // A null obj sends an empty message. TASK_MSG_UPLOAD_LOG expects an Integer and
        // TASK_MSG_WRITE_ATTACH_FILE a String.
        if (obj == null) {
            mTaskHandler.sendEmptyMessage(type);
        } else {
            Message msg = mTaskHandler.obtainMessage(type, obj);
            mTaskHandler.sendMessage(msg);
        }
    }
}
