/*
 * Runs a multi-device log feedback flow: it opens a log switch on a set of devices, collects their
 * logs, optionally packs user attachments into the local log file, uploads, and finally closes the
 * switch. Model commands run on a private HandlerThread through mTaskHandler, and results come
 * back to the main thread through mUiHandler. Each accepted command first posts a delayed TIME_OUT
 * result. A callback that reports the real outcome removes that pending message and posts the
 * computed result instead. The current task kept in mTaskRecordManager decides which results and
 * callbacks are acted on, and a finished stage clears it to null.
 */
package com.huawei.hwdetectrepair.remotelog.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.remotelog.R;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.callback.MultiCollectCallback;
import com.huawei.hwdetectrepair.remotelog.manager.MultiTaskRecordManager;
import com.huawei.hwdetectrepair.remotelog.manager.PackingManager;
import com.huawei.hwdetectrepair.remotelog.model.FeedbackModel;
import com.huawei.hwdetectrepair.remotelog.params.TaskRecord;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;
import com.huawei.hwdetectrepair.remotelog.view.FeedbackView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context, preferences, view and model fields used here are not declared in this class and
 * come from FeedbackPresnterAbstract.
 */
public class MultiFeedbackPresenterImpl extends FeedbackPresnterAbstract {

    private static final String TAG = "MultiFeedbackPresenterImpl";

    /**
     * Passed as the reason argument to closeMultiSwitch whenever the user closes the switch.
     */
    private static final int CLOSE_REASON_DEFAULT = -3;

    private static final int TIME_OUT_CORRECTION = 3;
    /**
     * In seconds; sendOpenSwitchCmd multiplies it by MILLS, so the open timeout message is delayed
     * 20 * 1000 = 20000 ms.
     */
    private static final int DURATION_OPEN_TIME_OUT = 20;

    /**
     * 收集超时时间，单位秒
     */
    private static final int DURATION_COLLECT_TIME_OUT = 180;

    /**
     * 上报超时时间，单位秒
     */
    private static final int DURATION_UPLOAD_TIME_OUT = 180;

    /**
     * Values of Message.what for mUiHandler, dispatched in executeInMainThread; each *_DONE
     * message carries a TaskRecord result enum in obj, and PREPARE_TO_UPLOAD carries the upload
     * map plus a size in arg1.
     */
    private static final int UI_MSG_OPEN_DONE = 1;
    private static final int UI_MSG_COLLECT_DONE = 2;
    private static final int UI_MSG_UPLOAD_DONE = 3;
    private static final int UI_MSG_CLOSE_DONE = 4;
    private static final int UI_MSG_PREPARE_TO_UPLOAD = 5;

    /**
     * Values of Message.what for mTaskHandler, dispatched by executeInTaskThread on the worker
     * thread; the number space overlaps the UI codes, so each code is meaningful only on its own
     * handler.
     */
    private static final int TASK_MSG_OPEN_SWITCH = 1;
    private static final int TASK_MSG_COLLECT_LOG = 2;
    private static final int TASK_MSG_UPLOAD_LOG = 3;

    /**
     * 附加附件
     */
    private static final int TASK_MSG_ADD_ATTACHMENT = 4;


    /**
     * Return codes of openMultiSwitch: both SUCC and BETA_PHONE count as accepted.
     * RESPONSE_OPEN_DEFAULT is also reused as the generic raw failure fed to transitionWebCode for
     * collect and upload failures.
     */
    private static final int RESPONSE_OPEN_SUCC = 0;
    private static final int RESPONSE_OPEN_BETA_PHONE = -10;
    private static final int RESPONSE_OPEN_DEFAULT = -1;

    private static final int RESPONSE_COLLECT_SUCC = 0;

    private static final int RESPONSE_UPLOAD_SUCC = 0;
    /**
     * A WAIT_WIFI return from uploadMultiLog is accepted just like success.
     */
    private static final int RESPONSE_UPLOAD_WAIT_WIFI = 1;

    private static final int RESPONSE_CLOSE_SUCC = 0;

    /**
     * Error code reported to the model when a stage has nothing to report as failed.
     */
    private static final int WEB_REASON_NONE = 0;

    /**
     * The from value for notifyCollectResult; PART_SUCC is reported with the success value.
     */
    private static final int WEB_RESULT_COLLECT_FAIL = 0;
    private static final int WEB_RESULT_COLLECT_SUCC = 1;

    private static final int WEB_REASON_OPEN_FAIL_DEFAULT = -1;
    private static final int WEB_REASON_UNKNOWN = -1;
    /**
     * Fixed timeout error codes that go to the model as they are, without passing through
     * transitionWebCode.
     */
    private static final int WEB_REASON_COLLECT_TIME_OUT = 152;
    private static final int WEB_REASON_UPLOAD_TIME_OUT = 175;

    private static final int WEB_RESULT_UPLOAD_FAIL = 0;
    private static final int WEB_RESULT_UPLOAD_SUCC = 1;
    private static final int WEB_RESULT_UPLOAD_WAIT_WIFI = 2;

    /**
     * The stage type given to transitionWebCode, so the same raw result maps to a stage-specific
     * error code.
     */
    private static final int ERROR_CODE_TYPE_OPEN_LOG = 4;
    private static final int ERROR_CODE_TYPE_COLLECT_LOG = 5;
    private static final int ERROR_CODE_TYPE_UPLOAD_LOG = 7;

    /**
     * Sent to the model's uploadMultiLog as its network type (arg2 of the upload message); the
     * UTIL_WIFI value also makes sendUploadLogCmd post a short WAIT_WIFI result instead of the
     * long timeout.
     */
    private static final int HIVIEW_UPLOAD_IGNORE_NETWORK = 1;
    private static final int HIVIEW_UPLOAD_UTIL_WIFI = 2;
    private static final int HIVIEW_UPLOAD_IN_WIFI = 3;

    /**
     * Travels in arg1 of the upload message and reaches notifyUploadStart as its second argument,
     * the parameter named size in sendUploadLogCmd.
     */
    private static final int WEB_UPLOAD_TYPE_UTIL_WIFI = 1;
    private static final int WEB_UPLOAD_TYPE_MOBILE_DATA = 2;
    private static final int WEB_UPLOAD_TYPE_WIFI_NOW = 3;

    /**
     * The "extra" value in the open JSON is itself a string holding a JSON array. SP_KEY_FIELD is
     * both the key read from each array entry and the preference key under which the joined list
     * is stored.
     */
    private static final String KEY_EXTRA = "extra";
    private static final String SP_KEY_FIELD = "field";

    /**
     * 追加字符逗号
     */
    private static final String STRING_COMMA = ",";

    /**
     * 默认大小
     */
    private static final int DEFAULT_SIZE = 4;

    private static final int TYPE_REMOTE = 1;

    /**
     * Seconds-to-milliseconds factor used for the open and collect timeouts.
     */
    private static final int MILLS = 1000;

    private static final String UNIT_MB = "MB";

    /**
     * Fallback for optString, so a missing "extra" key becomes an empty string and is rejected
     * like an empty value.
     */
    private static final String EMPTY_STRING = "";

    /**
     * 网络为wifi
     */
    private static final int NET_TYPE_WIFI = 1;

    /**
     * 网络不可用
     */
    private static final int NET_TYPE_INVALID = -1;

    /**
     * 关闭开关的超时时间，单位毫秒
     */
    private static final int DURATION_CLOSE_TIME_OUT_MILLS = 200;

    /**
     * Set by whichever entry path runs (direct upload, open or collect) and passed to every model
     * notify call; it stays null if the intent lacks it.
     */
    private String mTransactionId;

    /**
     * Shared state for the whole flow: the current and last task, the device lists, per-device
     * success and failure lists, and the self file info. A non-null current task means a stage is
     * in progress.
     */
    private MultiTaskRecordManager mTaskRecordManager;

    /**
     * Created only by initThread, so it stays null in repair mode.
     */
    private HandlerThread mHandlerThread;

    /**
     * Null when initThread never ran or getLooper returned null; sendTaskMessage and
     * uploadInWorkThread then drop work without any notice.
     */
    private CustomHandler mTaskHandler;

    /**
     * Built at construction on the main looper, so results and timeouts are handled on the main
     * thread even before initThread runs.
     */
    private CustomHandler mUiHandler = new CustomHandler(Looper.getMainLooper(), this, true);

    /**
     * Remembers which self file was last repacked with attachments; isNeedAttach compares against
     * it so the same file name is not packed twice.
     */
    private PackingManager mPackingManager;

    public MultiFeedbackPresenterImpl(Context context, FeedbackView feedbackView, FeedbackModel feedbackModel) {
        super(context, feedbackView, feedbackModel);
        // The same "feedback" preferences file that initCollectTask reads deviceInfos and
        // transactionId from, and where initOpenTask stores the field list.
        mSharedPreferences = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        mTaskRecordManager = new MultiTaskRecordManager(context, "feedback");
        mPackingManager = new PackingManager();
    }

    @Override
    public void onCreate(Intent intent) {
        // Repair mode returns before initThread, so no worker thread or task handler exists for
        // this presenter.
        if (mFeedbackModel.isRepairMode()) {
            Log.i(TAG, "is repair mode");
            mFeedbackView.showOpenSwitchFail(true);
            return;
        }
        // 初始化线程
        initThread();
        // A direct upload skips the open and collect stages entirely; otherwise checkIntent
        // chooses between opening and collecting.
        boolean directUpload = intent.getBooleanExtra("directUpload", false);
        Log.i(TAG, "onCreate, upload directly: " + directUpload);
        if (directUpload) {
            uploadDirectly(intent);
        } else {
            checkIntent(intent);
        }
    }

    /**
     * HandlerThread.getLooper blocks until the thread's looper is ready and can return null if the
     * thread is not alive, which is why mTaskHandler is built only on a non-null looper.
     */
    private void initThread() {
        mHandlerThread = new HandlerThread("MultiFeedbackPresenterImpl");
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            mTaskHandler = new CustomHandler(looper, this, false);
        }
    }

    /**
     * Builds a one-entry map, deviceId to fileName, from the extras. fileSize defaults to 0 and is
     * used only in the mobile data dialog text. It goes straight to startUpload, bypassing the
     * attachment step and the isNetworkConnected check, and it never sets the current task itself;
     * dealWithSelect and sendUploadLogCmd set UPLOAD so later results pass the gate.
     */
    private void uploadDirectly(Intent intent) {
        Log.i(TAG, "start upload directly");
        mFeedbackView.showBeforeUpload();
        mTransactionId = intent.getStringExtra("transactionid");
        if (TextUtils.isEmpty(mTransactionId)) {
            Log.w(TAG, "transaction id is null");
            mFeedbackView.showUploadFail();
        } else {
            mTaskRecordManager.init(mTransactionId, 0);
            String deviceId = intent.getStringExtra("deviceId");
            String fileName = intent.getStringExtra("fileName");
            int fileSize = intent.getIntExtra("fileSize", 0);
            Map<String, String> uploadMap = new HashMap<>(DEFAULT_SIZE);
            uploadMap.put(deviceId, fileName);
            startUpload(uploadMap, fileSize);
        }
    }

    /**
     * With the OPEN extra absent or false, the flow resumes from collection using the devices and
     * transaction id saved in preferences.
     */
    private void checkIntent(Intent intent) {
        Log.i(TAG, "check intent");
        boolean needOpenSwitch = intent.getBooleanExtra("OPEN", false);
        if (needOpenSwitch) {
            // 如果要打开开关的话
            initOpenTask(intent);
        } else {
            initCollectTask();
        }
    }

    /**
     * Order matters: the transaction id is checked first so error reports carry it, the target
     * devices are stored before any JSON parsing, and the worker message is sent only after every
     * JSON read succeeds. Any JSONException, such as an entry lacking "field" or a missing
     * "timeout", goes to onJsonDataError.
     */
    private void initOpenTask(Intent intent) {
        Log.i(TAG, "init open task");
        mFeedbackView.showOpenSwitchDoing();
        mTransactionId = intent.getStringExtra("transactionid");
        if (TextUtils.isEmpty(mTransactionId)) {
            onJsonDataError();
            return;
        }
        String jsonStr = intent.getStringExtra("JSON");
        List<DeviceInfo> openDeviceList = intent.getParcelableArrayListExtra("uuidList");
        if (TextUtils.isEmpty(jsonStr) || openDeviceList == null || openDeviceList.isEmpty()) {
            Log.e(TAG, "json string is null");
            onJsonDataError();
            return;
        }
        mTaskRecordManager.setToOpenDeviceList(openDeviceList);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String fieldArrayStr = jsonObject.optString(KEY_EXTRA, EMPTY_STRING);
            if (TextUtils.isEmpty(fieldArrayStr)) {
                Log.e(TAG, "extra or devices is null");
                onJsonDataError();
                return;
            }

            JSONArray fieldArray = new JSONArray(fieldArrayStr);
            StringBuilder builder = new StringBuilder(DEFAULT_SIZE);
            // Joins each entry's int field with a trailing comma, for example
            // [{"field":3},{"field":7}] becomes "3,7,"; addAttachement later writes this string as
            // the first line of the feedback text.
            for (int index = 0; index < fieldArray.length(); index++) {
                JSONObject object = fieldArray.getJSONObject(index);
                int field = object.getInt(SP_KEY_FIELD);
                builder.append(field).append(STRING_COMMA);
            }

            // apply() writes asynchronously, so the stored list is not guaranteed to be on disk
            // when the open command is sent.
            mSharedPreferences.edit().putString(SP_KEY_FIELD, builder.toString()).apply();

            // The "timeout" value is passed to the record manager as its upload type; getInt
            // throws if it is missing or not numeric.
            int uploadType = jsonObject.getInt("timeout");
            // These two keys are forced to fixed values before the JSON is serialized and handed
            // to the worker thread as a String in Message.obj.
            jsonObject.put("idebug", 0);
            jsonObject.put("show_button", 1);
            mTaskRecordManager.init(mTransactionId, uploadType);
            Message message = Message.obtain();
            message.obj = jsonObject.toString();
            sendTaskMessage(TASK_MSG_OPEN_SWITCH, message);
        } catch (JSONException e) {
            Log.e(TAG, "analysis json extra error");
            onJsonDataError();
        }
    }

    /**
     * Reads the device set and transaction id saved in preferences and passes the stored id
     * through Utils.getPlainTransactionId. Missing data posts a FAIL collect result after 3000 ms
     * and returns before anything is initialized.
     */
    private void initCollectTask() {
        Log.i(TAG, "init collect task");
        mFeedbackView.showCollectDoing();
        Set<String> deviceSet = mSharedPreferences.getStringSet("deviceInfos", null);
        mTransactionId = Utils.getPlainTransactionId(mSharedPreferences.getString("transactionId", null));

        if (deviceSet == null || deviceSet.isEmpty() || TextUtils.isEmpty(mTransactionId)) {
            Log.w(TAG, "device set or task id from sp is null");
            // 发送收集失败
            sendResultInUiThread(UI_MSG_COLLECT_DONE, TaskRecord.CollectResult.FAIL, 3000L);
            return;
        }

        // 初始化任务记录
        mTaskRecordManager.init(mTransactionId, 0);
        // A non-empty set can still parse to no devices, which is treated the same as missing
        // data.
        List<DeviceInfo> deviceInfoList = FeedbackLogUtils.getDeviceList(deviceSet);
        if (deviceInfoList.isEmpty()) {
            Log.w(TAG, "parsed device is empty");
            // 发送收集失败
            sendResultInUiThread(UI_MSG_COLLECT_DONE, TaskRecord.CollectResult.FAIL, 3000L);
            return;
        }
        // Records the opened devices, which closeFeedbackMode later passes to closeMultiSwitch.
        mTaskRecordManager.setOpenedDeviceList(deviceInfoList);
        collectMultiLog(deviceInfoList);
    }

    /**
     * Reports the failure to the model directly with the default open failure code, then posts an
     * OPEN_DONE FAIL message after 3000 ms.
     */
    private void onJsonDataError() {
        Log.e(TAG, "on json data error");
        int errorCode = FeedbackLogUtils.transitionWebCode(WEB_REASON_OPEN_FAIL_DEFAULT, ERROR_CODE_TYPE_OPEN_LOG);
        mFeedbackModel.notifyOpenResult(mTransactionId, WEB_REASON_OPEN_FAIL_DEFAULT, errorCode, null);
        // 发送打开失败
        sendResultInUiThread(UI_MSG_OPEN_DONE, TaskRecord.OpenResult.FAIL, 3000L);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }

    /**
     * A new intent is acted on only while no stage is running, so an in-progress task is not
     * overwritten.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (mTaskRecordManager.getCurrentTask() == null) {
            checkIntent(intent);
        }
    }

    /**
     * While a stage is running, the user must confirm. Confirming cancels the task for the devices
     * in the current success list and then exits; with no task running, it exits at once.
     */
    @Override
    public void onBackPressed() {
        if (mTaskRecordManager.getCurrentTask() != null) {
            mFeedbackView.showCancelDialog((dialog, which) -> {
                dialog.dismiss();
                mFeedbackModel.cancelMultiTask(mTaskRecordManager.getSuccList());
                mFeedbackView.exitView();
            });
        } else {
            mFeedbackView.exitView();
        }
    }

    @Override
    public void onHiViewTunnelClick(boolean isNotify, boolean isReminder) {
        Log.d(TAG, "onHiViewTunnelClick");
    }

    @Override
    public void toLogViewActivity() {
        Log.d(TAG, "toLogViewActivity");
    }

    /**
     * Uploads only the devices recorded as successful so far.
     */
    @Override
    public void startFeedback() {
        uploadMultiLog(mTaskRecordManager.getSuccList());
    }

    /**
     * Repeats the last stage: a collect retries only the failed devices, while an upload retries
     * the successful ones, or the failed ones when that list is empty. Any other last task does
     * nothing.
     */
    @Override
    public void tryAgain() {
        TaskRecord.LogTask lastTask = mTaskRecordManager.getLastTask();
        if (lastTask == TaskRecord.LogTask.COLLECT) {
            //重新收集失败的
            collectMultiLog(mTaskRecordManager.getFailList());
        } else if (lastTask == TaskRecord.LogTask.UPLOAD) {
            //重新上报成功的，没有则上报失败的
            List<DeviceInfo> uploadList = mTaskRecordManager.getSuccList();
            if (NullUtil.isNull(uploadList)) {
                uploadList = mTaskRecordManager.getFailList();
            }
            uploadMultiLog(uploadList);
        }
    }

    /**
     * Runs on the caller's thread rather than the worker. An accepted close posts
     * CloseResult.TIME_OUT after 200 ms, and onCloseDone treats that like a real result.
     * onCloseComplete replaces it with the computed result at zero delay. A rejected close
     * finishes at once without notifySwitchClose.
     */
    @Override
    public void closeFeedbackMode() {
        // 没有进行中的任务时，才可关闭开关
        if (mTaskRecordManager.getCurrentTask() != null) {
            return;
        }
        mTaskRecordManager.setCurrentTask(TaskRecord.LogTask.CLOSE);
        List<DeviceInfo> deviceInfoList = mTaskRecordManager.getOpenedDeviceList();
        int result = mFeedbackModel.closeMultiSwitch(deviceInfoList, CLOSE_REASON_DEFAULT, mMultiCollectCallback);
        Log.i(TAG, "close log switch, result is: " + result);
        if (result == RESPONSE_CLOSE_SUCC) {
            sendResultInUiThread(UI_MSG_CLOSE_DONE, TaskRecord.CloseResult.TIME_OUT, DURATION_CLOSE_TIME_OUT_MILLS);
        } else {
            finishTask();
        }
    }

    /**
     * State is set on the calling thread before the worker reads getCurrentCollectList, so the
     * device list must be in place before the message is sent.
     */
    @Override
    public void collectMultiLog(List<DeviceInfo> deviceInfoList) {
        mTaskRecordManager.setCurrentTask(TaskRecord.LogTask.COLLECT);
        mTaskRecordManager.setCurrentCollectList(deviceInfoList);
        mFeedbackView.showCollectDoing();
        sendTaskMessage(TASK_MSG_COLLECT_LOG, null);
    }

    /**
     * With attachments pending, the worker packs them and then posts UI_MSG_PREPARE_TO_UPLOAD back
     * to the main thread. Otherwise prepareToUpload runs now with the manager's current map and
     * size.
     */
    @Override
    public void uploadMultiLog(List<DeviceInfo> deviceInfoList) {
        mTaskRecordManager.setCurrentTask(TaskRecord.LogTask.UPLOAD);
        mFeedbackView.showBeforeUpload();
        mTaskRecordManager.setCurrentUploadList(deviceInfoList);

        if (isNeedAttach()) {
            sendTaskMessage(TASK_MSG_ADD_ATTACHMENT, null);
        } else {
            prepareToUpload(mTaskRecordManager.getCurrentUploadMap(), mTaskRecordManager.getCurrentUploadSize());
        }
    }

    /**
     * 是否需要附加文件：本地文件名与已打包的源文件名不同时需要附加
     *
     * @return 是否需要附加文件
     */
    private boolean isNeedAttach() {
        String selfFilePath = mTaskRecordManager.getSelfFilePath();
        String selfFileName = mTaskRecordManager.getSelfFileName();
        if (TextUtils.isEmpty(selfFilePath) || TextUtils.isEmpty(selfFileName)) {
            return false;
        }
        // Once PackingManager has repacked a file with this name, for example before a retried
        // upload, the attachment step is skipped.
        if (selfFileName.equals(mPackingManager.getSrcFileName())) {
            return false;
        }
        Log.i(TAG, "need attach");
        return true;
    }

    /**
     * Without a connection, the NO_NET result is applied at once; since the current task is UPLOAD
     * it is accepted, the no-network view is shown, and the model is not notified.
     */
    private void prepareToUpload(Map<String, String> uploadMap, int fileSize) {
        boolean hasNetWork = mFeedbackModel.isNetworkConnected();
        if (hasNetWork) {
            startUpload(uploadMap, fileSize);
        } else {
            onUploadDone(TaskRecord.UploadResult.NO_NET);
        }
    }

    /**
     * netType 1 uploads now over Wi-Fi, and -1 queues the upload until Wi-Fi. Any other value,
     * treated as mobile data, asks the user first and sends nothing until they answer.
     */
    private void startUpload(Map<String, String> uploadMap, int fileSize) {
        int netType = mFeedbackModel.getNetType();
        if (netType == NET_TYPE_WIFI) {
            // 更新ui提示正在上报
            mFeedbackView.showUploadDoing();
            // 当前为wifi，直接上报
            uploadInWorkThread(uploadMap, WEB_UPLOAD_TYPE_WIFI_NOW, HIVIEW_UPLOAD_IN_WIFI);
        } else if (netType == NET_TYPE_INVALID) {
            // 更新ui提示正在上报
            mFeedbackView.showUploadDoing();
            // 如果没有网络的话，等待wifi连接后再上报
            uploadInWorkThread(uploadMap, WEB_UPLOAD_TYPE_UTIL_WIFI, HIVIEW_UPLOAD_UTIL_WIFI);
        } else {
            // 如果是移动网络的话，弹框提醒让用户选择是否使用移动网络进行上传
            showNetworkSelectDialog(uploadMap, fileSize);
        }
    }

    /**
     * 显示网络选择框
     *
     * @param uploadMap 选择后上报的内容
     * @param fileSize 上传文件大小
     */
    private void showNetworkSelectDialog(Map<String, String> uploadMap, int fileSize) {
        // formatFileSize turns the byte count into a localized readable size, which is substituted
        // into the mobile data notice with Locale.ENGLISH formatting.
        String formatSizeStr = Formatter.formatFileSize(mContext, fileSize);
        String content = String.format(Locale.ENGLISH, mContext.getString(R.string.rl_mobiledata_notice), formatSizeStr);
        mFeedbackView.showNetworkSelectDialog(content,
            (isWait, isMobileData) -> dealWithSelect(uploadMap, isWait, isMobileData));
    }

    /**
     * 处理网络选择框结果
     *
     * @param uploadMap 上报的内容
     * @param isWait  是否需要等待
     * @param isMobileData 是否允许流量
     */
    private void dealWithSelect(Map<String, String> uploadMap, boolean isWait, boolean isMobileData) {
        // Declining mobile data exits the view without clearing the current task or notifying the
        // model. Accepting sets UPLOAD again so a direct upload, which never set it, passes the
        // result gate.
        if (!isMobileData) {
            // 不使用流量
            mFeedbackView.exitView();
        } else {
            mTaskRecordManager.setCurrentTask(TaskRecord.LogTask.UPLOAD);
            // Wait sends UTIL_WIFI types to queue the upload; otherwise IGNORE_NETWORK uploads
            // over mobile data now.
            if (isWait) {
                uploadInWorkThread(uploadMap, WEB_UPLOAD_TYPE_UTIL_WIFI, HIVIEW_UPLOAD_UTIL_WIFI);
            } else {
                // 直接使用移动网络上报
                uploadInWorkThread(uploadMap, WEB_UPLOAD_TYPE_MOBILE_DATA, HIVIEW_UPLOAD_IGNORE_NETWORK);
            }
            mFeedbackView.showUploadDoing();
        }
    }

    /**
     * Runs on the worker thread. OPEN is set before the model call so that an onOpenComplete
     * arriving during the call passes the gate. An accepted command waits up to 20 s for the
     * callback; a rejected one reports the raw code, converted by transitionWebCode, and posts
     * FAIL after 3000 ms.
     */
    private void sendOpenSwitchCmd(String jsonStr) {
        mTaskRecordManager.setCurrentTask(TaskRecord.LogTask.OPEN);
        int result = mFeedbackModel.openMultiSwitch(mTaskRecordManager.getToOpenDeviceList(), jsonStr, 17, mMultiCollectCallback);
        Log.i(TAG, "open response is: " + result);
        if (result == RESPONSE_OPEN_SUCC || result == RESPONSE_OPEN_BETA_PHONE) {
            // 如果打开成功，等待回调通知结果，超时则按超时处理
            sendResultInUiThread(UI_MSG_OPEN_DONE, TaskRecord.OpenResult.TIME_OUT, DURATION_OPEN_TIME_OUT * MILLS);
        } else {
            // 发送S2S返回结果
            int errorCode = FeedbackLogUtils.transitionWebCode(result, ERROR_CODE_TYPE_OPEN_LOG);
            mFeedbackModel.notifyOpenResult(mTransactionId, result, errorCode, null);
            // 直接标注打开失败
            sendResultInUiThread(UI_MSG_OPEN_DONE, TaskRecord.OpenResult.FAIL, 3000L);
        }
    }

    /**
     * Uses the list set by collectMultiLog. Accepted commands wait DURATION_COLLECT_TIME_OUT *
     * MILLS = 180000 ms for onCollectComplete before TIME_OUT applies; rejected ones notify the
     * model and post FAIL after 3000 ms.
     */
    private void sendCollectLogCmd() {
        int result = mFeedbackModel.colletMultiLog(mTaskRecordManager.getCurrentCollectList(), 177, mMultiCollectCallback);
        Log.i(TAG, "collect response is: " + result);
        if (result == RESPONSE_COLLECT_SUCC) {
            // 采集命令发送成功的话，等待collectcallback通知，超时则按超时处理
            sendResultInUiThread(UI_MSG_COLLECT_DONE, TaskRecord.CollectResult.TIME_OUT, DURATION_COLLECT_TIME_OUT * MILLS);
        } else {
            // 发送S2S返回结果
            int errorCode = FeedbackLogUtils.transitionWebCode(result, ERROR_CODE_TYPE_COLLECT_LOG);
            mFeedbackModel.notifyCollectResult(mTransactionId, result, errorCode);
            sendResultInUiThread(UI_MSG_COLLECT_DONE, TaskRecord.CollectResult.FAIL, 3000L);
        }
    }

    /**
     * notifyUploadStart is sent before the command, whatever the outcome. The WAIT_WIFI branch is
     * chosen by the requested network type, not by the returned code, so a WAIT_WIFI return with
     * another type still gets the 93000 ms timeout.
     */
    private void sendUploadLogCmd(Map<String, String> uploadMap, int size, int netWorkType) {
        // 发送s2s上报开始
        mFeedbackModel.notifyUploadStart(mTransactionId, size);

        int result = mFeedbackModel.uploadMultiLog(uploadMap, netWorkType, 177, mMultiCollectCallback);
        Log.i(TAG, "upload response is: " + result);
        if (result == RESPONSE_UPLOAD_SUCC || result == RESPONSE_UPLOAD_WAIT_WIFI) {
            // Re-set here because the direct upload path over Wi-Fi reaches this point without any
            // earlier UPLOAD task, and the upload callbacks and onUploadDone require it.
            mTaskRecordManager.setCurrentTask(TaskRecord.LogTask.UPLOAD);
            if (netWorkType == HIVIEW_UPLOAD_UTIL_WIFI) {
                // 等待wifi的状态下，此时的UI处于等待通知打开wifi的界面
                sendResultInUiThread(UI_MSG_UPLOAD_DONE, TaskRecord.UploadResult.WAIT_WIFI, 3000L);
            } else {
                // 此时的UI处于正在上传的过程，上传完成之后会跳到完成界面
                sendResultInUiThread(UI_MSG_UPLOAD_DONE, TaskRecord.UploadResult.TIME_OUT, 93000L);
            }
        } else {
            // 发送S2S返回结果
            int errorCode = FeedbackLogUtils.transitionWebCode(result, ERROR_CODE_TYPE_UPLOAD_LOG);
            mFeedbackModel.notifyMultiUploadResult(mTransactionId, mTaskRecordManager.getCurrentUploadLogList(), result, errorCode);
            sendResultInUiThread(UI_MSG_UPLOAD_DONE, TaskRecord.UploadResult.FAIL, 3000L);
        }
    }

    /**
     * Runs on the worker thread. It writes the feedback file as the stored field list, a "1" line
     * and the user's text, each separated by the platform line separator, for example "3,7," + sep
     * + "1" + sep + text; an empty field list gives a leading empty line.
     */
    private void addAttachement() {
        Log.i(TAG, "add attachement files");
        String sourceName = mSharedPreferences.getString(SP_KEY_FIELD, "");
        String feedbackText = mFeedbackView.getFeedbackText();
        String lineSeparator = System.lineSeparator();
        feedbackText = sourceName + lineSeparator + "1" + lineSeparator + feedbackText;
        FeedbackLogUtils.writeFile(feedbackText);

        String[] attachmentPaths = mFeedbackView.getAttachFilePaths();

        String filePath = mTaskRecordManager.getSelfFilePath();
        String fileName = mTaskRecordManager.getSelfFileName();
        // Path and name are joined with no separator added, so the stored path must already end
        // with one.
        String fileFullPath = filePath + fileName;
        File file = new File(fileFullPath);

        // The upload map and default size are captured before any repacking; arg1 is overwritten
        // only when packing runs.
        Message message = Message.obtain();
        message.what = UI_MSG_PREPARE_TO_UPLOAD;
        message.obj = mTaskRecordManager.getCurrentUploadMap();
        int defaultSize = mTaskRecordManager.getCurrentUploadSize();

        // A missing or non-regular self file skips packing, and the upload proceeds with the size
        // already recorded.
        if (!file.exists() || !file.isFile()) {
            Log.w(TAG, "self file is error");
            message.arg1 = defaultSize;
        } else {
            // 记录源文件信息，重新打包文件
            mPackingManager.setSrcFileInfo(filePath, fileName);

            // 检测该文件能否正常解压
            if (ZipFileUtils.canUnZipLogFile(fileFullPath)) {
                Log.i(TAG, "compress zip files");
                mPackingManager.addAttachmentsIntoZip(attachmentPaths);
            } else {
                mPackingManager.addAttachmentsIntoBadZip(attachmentPaths);
            }

            Log.i(TAG, "add attachments done");
            // The file length is read again after packing, and the manager recomputes the total
            // upload size from it.
            int fileSize = (int) file.length();
            mTaskRecordManager.updateSelfFileInfo(fileSize);
            // 更换了整个文件大小
            message.arg1 = mTaskRecordManager.getCurrentUploadSize();
        }
        // Hands control back to the main thread, where executeInMainThread calls prepareToUpload
        // with this map and size.
        mUiHandler.sendMessage(message);
    }

    /**
     * Results are accepted only while OPEN is current. The task is cleared and any remaining
     * OPEN_DONE messages are removed, so a later timeout or duplicate result cannot run this a
     * second time.
     */
    private void onOpenSwitchDone(TaskRecord.OpenResult openResult) {
        if (mTaskRecordManager.getCurrentTask() != TaskRecord.LogTask.OPEN) {
            Log.w(TAG, "current task is not open: " + mTaskRecordManager.getCurrentTask());
            return;
        }
        mTaskRecordManager.setCurrentTask(null);
        mUiHandler.removeMessages(UI_MSG_OPEN_DONE);

        // 总机自身的开关结果
        int selfFrom = mTaskRecordManager.getSelfOpenResult();
        Log.i(TAG, "onOpenSwitchDone, OpenResult is: " + openResult + ", selfResult is: " + selfFrom);

        int errorCode = WEB_REASON_NONE;
        switch (openResult) {
            case SUCC:
                mFeedbackView.showOpenSwitchSuccess(mTaskRecordManager.getTipText());
                break;
            case PART_SUCC:
                mFeedbackView.showMultiOpenPartSucc(mTaskRecordManager.getSuccList(), mTaskRecordManager.getFailList());
                break;
            case FAIL:
                mFeedbackView.showOpenSwitchFail(mFeedbackModel.isRepairMode());
                // FAIL converts the device's own result into a stage error code; TIME_OUT reports
                // the fixed unknown reason -1 instead.
                errorCode = FeedbackLogUtils.transitionWebCode(selfFrom, ERROR_CODE_TYPE_OPEN_LOG);
                break;
            case TIME_OUT:
                mFeedbackView.showOpenSwitchFail(mFeedbackModel.isRepairMode());
                errorCode = WEB_REASON_UNKNOWN;
                break;
            default:
                break;
        }

        mFeedbackModel.notifyOpenResult(mTransactionId, selfFrom, errorCode, null);
    }

    /**
     * Accepted only while COLLECT is current, and the task is cleared before the view changes.
     * SUCC moves to the feedback input screen, PART_SUCC shows both lists, and FAIL and TIME_OUT
     * report failure with different error codes.
     */
    private void onCollectDone(TaskRecord.CollectResult collectResult) {
        Log.i(TAG, "onCollectDone, CollectResult is: " + collectResult);
        if (mTaskRecordManager.getCurrentTask() != TaskRecord.LogTask.COLLECT) {
            Log.w(TAG, "current task is not collect: " + mTaskRecordManager.getCurrentTask());
            return;
        }
        mTaskRecordManager.setCurrentTask(null);

        // Defaults to a success with no error; only FAIL and TIME_OUT override them before the
        // single notify call.
        int from = WEB_RESULT_COLLECT_SUCC;
        int errorCode = WEB_REASON_NONE;
        switch (collectResult) {
            case PART_SUCC:
                mFeedbackView.showMultCollectPartSucc(mTaskRecordManager.getSuccList(), mTaskRecordManager.getFailList());
                break;
            case SUCC:
                mFeedbackView.showInputFeedback();
                break;
            case FAIL:
                mFeedbackView.showCollectFail();
                from = WEB_RESULT_COLLECT_FAIL;
                errorCode = FeedbackLogUtils.transitionWebCode(RESPONSE_OPEN_DEFAULT, ERROR_CODE_TYPE_COLLECT_LOG);
                break;
            case TIME_OUT:
                mFeedbackView.showCollectTimeOut();
                from = WEB_RESULT_COLLECT_FAIL;
                errorCode = WEB_REASON_COLLECT_TIME_OUT;
                break;
            default:
                break;
        }

        mFeedbackModel.notifyCollectResult(mTransactionId, from, errorCode);

    }

    /**
     * Accepted only while UPLOAD is current. SUCC and PART_SUCC report the successful logs and
     * FAIL reports an empty list. TIME_OUT and WAIT_WIFI first update the manager so the log list
     * they report reflects that state, and NO_NET only updates the view.
     */
    private void onUploadDone(TaskRecord.UploadResult uploadResult) {
        Log.i(TAG, "onUploadDone: " + uploadResult);
        if (mTaskRecordManager.getCurrentTask() != TaskRecord.LogTask.UPLOAD) {
            Log.w(TAG, "current task is not upload: " + mTaskRecordManager.getCurrentTask());
            return;
        }
        mTaskRecordManager.setCurrentTask(null);

        switch (uploadResult) {
            case SUCC:
                // 显示上传成功
                mFeedbackView.showUploadSuccess();
                mFeedbackModel.notifyMultiUploadResult(mTransactionId, mTaskRecordManager.getCurrentSuccLogList(), WEB_RESULT_UPLOAD_SUCC, WEB_REASON_NONE);
                break;
            case PART_SUCC:
                mFeedbackView.showMultiUploadPartSucc(mTaskRecordManager.getSuccList(), mTaskRecordManager.getFailList());
                mFeedbackModel.notifyMultiUploadResult(mTransactionId, mTaskRecordManager.getCurrentSuccLogList(), WEB_RESULT_UPLOAD_SUCC, WEB_REASON_NONE);
                break;
            case FAIL:
                // 显示上传失败
                mFeedbackView.showUploadFail();
                int errorCode = FeedbackLogUtils.transitionWebCode(RESPONSE_OPEN_DEFAULT, ERROR_CODE_TYPE_UPLOAD_LOG);
                mFeedbackModel.notifyMultiUploadResult(mTransactionId, Collections.emptyList(), WEB_RESULT_UPLOAD_FAIL, errorCode);
                break;
            case TIME_OUT:
                mTaskRecordManager.onMultiUploadTimeout();
                // 显示上传超时，超时错误码为175
                mFeedbackView.showUploadTimeOut();
                mFeedbackModel.notifyMultiUploadResult(mTransactionId, mTaskRecordManager.getCurrentUploadLogList(), WEB_RESULT_UPLOAD_FAIL, WEB_REASON_UPLOAD_TIME_OUT);
                break;
            case WAIT_WIFI:
                mTaskRecordManager.onMultiUploadWaitWifi();
                mFeedbackView.showWaitWifi();
                mFeedbackModel.notifyMultiUploadResult(mTransactionId, mTaskRecordManager.getCurrentUploadLogList(), WEB_RESULT_UPLOAD_WAIT_WIFI, WEB_REASON_NONE);
                break;
            case NO_NET:
                mFeedbackView.showUploadNoNet();
                break;
            default:
                break;
        }
    }

    /**
     * Any close result accepted while CLOSE is current, including the 200 ms TIME_OUT, marks the
     * task done, notifies the model and exits the view.
     */
    private void onCloseDone(TaskRecord.CloseResult closeResult) {
        Log.i(TAG, "onCloseDone: " + closeResult);
        if (mTaskRecordManager.getCurrentTask() != TaskRecord.LogTask.CLOSE) {
            Log.w(TAG, "current task is not close: " + mTaskRecordManager.getCurrentTask());
            return;
        }
        mTaskRecordManager.setCurrentTask(null);
        mTaskRecordManager.onTaskDone();
        mFeedbackModel.notifySwitchClose(mTransactionId);
        finishTask();
    }

    /**
     * Clears queued worker messages before quitSafely, so no queued command runs after
     * destruction. Messages already posted to mUiHandler are not removed here.
     */
    @Override
    public void onDestroy() {
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Tells the model the task is finished, then exits the view.
     */
    private void finishTask() {
        mFeedbackModel.finishTask();
        mFeedbackView.exitView();
    }

    /**
     * arg1 carries the upload type constant and arg2 the network type constant, matching the
     * parameter order sendUploadLogCmd expects; without a worker handler nothing is sent.
     */
    private void uploadInWorkThread(Map<String, String> uploadMap, int netWorkType, int transformType) {
        if (mTaskHandler != null) {
            Message message = Message.obtain();
            message.what = TASK_MSG_UPLOAD_LOG;
            message.obj = uploadMap;
            message.arg1 = netWorkType;
            message.arg2 = transformType;
            mTaskHandler.sendMessage(message);
        }
    }

    /**
     * Every result and timeout goes through the UI handler keyed by its what code, which is what
     * lets the callbacks cancel a pending timeout with removeMessages(what). A duration of 0 posts
     * the message for immediate handling.
     */
    private void sendResultInUiThread(int what, Object object, long duration) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        if (duration == 0L) {
            mUiHandler.sendMessage(message);
        } else {
            mUiHandler.sendMessageDelayed(message, duration);
        }
    }

    /**
     * With a caller-obtained Message, its obj is kept and only what is set; without one, an empty
     * message is sent. Both are dropped when the worker handler was never created.
     */
    private void sendTaskMessage(int what, Message message) {
        if (mTaskHandler == null) {
            return;
        }
        if (message == null) {
            mTaskHandler.sendEmptyMessage(what);
        } else {
            message.what = what;
            mTaskHandler.sendMessage(message);
        }
    }

    /**
     * Each case checks the payload type before casting, so a message with an unexpected obj is
     * ignored rather than failing.
     */
    private void executeInMainThread(Message message) {
        switch (message.what) {
            case UI_MSG_COLLECT_DONE:
                if (message.obj instanceof TaskRecord.CollectResult) {
                    onCollectDone((TaskRecord.CollectResult) message.obj);
                }
                break;

            case UI_MSG_OPEN_DONE:
                if (message.obj instanceof TaskRecord.OpenResult) {
                    onOpenSwitchDone((TaskRecord.OpenResult) message.obj);
                }
                break;

            case UI_MSG_UPLOAD_DONE:
                if (message.obj instanceof TaskRecord.UploadResult) {
                    onUploadDone((TaskRecord.UploadResult) message.obj);
                }
                break;

            case UI_MSG_CLOSE_DONE:
                if (message.obj instanceof TaskRecord.CloseResult) {
                    onCloseDone((TaskRecord.CloseResult) message.obj);
                }
                break;

            case UI_MSG_PREPARE_TO_UPLOAD:
                if (message.obj instanceof Map) {
                    prepareToUpload((Map) message.obj, message.arg1);
                }
                break;

            default:
                Log.i(TAG, "other ui message: " + message.what);
                break;
        }
    }

    /**
     * Runs on the HandlerThread; the Map cast is unchecked, and upload messages are expected to
     * carry only String-to-String maps from uploadInWorkThread.
     */
    private void executeInTaskThread(Message message) {
        switch (message.what) {
            case TASK_MSG_OPEN_SWITCH:
                if (message.obj instanceof String) {
                    sendOpenSwitchCmd((String) message.obj);
                }
                break;

            case TASK_MSG_COLLECT_LOG:
                sendCollectLogCmd();
                break;

            case TASK_MSG_UPLOAD_LOG:
                if (message.obj instanceof Map) {
                    sendUploadLogCmd((Map<String, String>) message.obj, message.arg1, message.arg2);
                }
                break;

            case TASK_MSG_ADD_ATTACHMENT:
                addAttachement();
                break;

            default:
                Log.i(TAG, "other task message: " + message.what);
                break;
        }
    }

    /**
     * 收集回调
     */
    private MultiCollectCallback mMultiCollectCallback = new MultiCollectCallback() {
        // Each callback acts only while its own stage is current, so reports arriving after a
        // stage ended or changed are dropped. Aggregate completions remove the pending timeout,
        // let the manager compute the overall result from the per-device map, and post it 3000 ms
        // later.
        @Override
        public void onOpenComplete(Map<String, Integer> resultMap) {
            if (mTaskRecordManager.getCurrentTask() == TaskRecord.LogTask.OPEN) {
                mUiHandler.removeMessages(UI_MSG_OPEN_DONE);
                TaskRecord.OpenResult openResult = mTaskRecordManager.onMultiOpenDone(resultMap);
                sendResultInUiThread(UI_MSG_OPEN_DONE, openResult, 3000L);
            }
        }

        @Override
        public void onCollectComplete(Map<String, Integer> resultMap) {
            if (mTaskRecordManager.getCurrentTask() == TaskRecord.LogTask.COLLECT) {
                mUiHandler.removeMessages(UI_MSG_COLLECT_DONE);
                TaskRecord.CollectResult collectResult = mTaskRecordManager.onMultiCollectDone(resultMap);
                sendResultInUiThread(UI_MSG_COLLECT_DONE, collectResult, 3000L);
            }
        }

        // Per-device results are only recorded; the later aggregate callback turns them into the
        // stage result.
        @Override
        public void onDeviceCollectComplete(String uuid, String fileSize, int from, String filePath, int errorCode) {
            if (mTaskRecordManager.getCurrentTask() == TaskRecord.LogTask.COLLECT) {
                mTaskRecordManager.onDeviceCollectDone(uuid, fileSize, from, filePath, errorCode);
            }
        }

        @Override
        public void onUploadComplete(Map<String, Integer> resultMap) {
            if (mTaskRecordManager.getCurrentTask() == TaskRecord.LogTask.UPLOAD) {
                mUiHandler.removeMessages(UI_MSG_UPLOAD_DONE);
                TaskRecord.UploadResult uploadResult = mTaskRecordManager.onMultiUploadDone(resultMap);
                sendResultInUiThread(UI_MSG_UPLOAD_DONE, uploadResult, 3000L);
            }
        }

        @Override
        public void onDeviceUploadComplete(String uuid, int from) {
            if (mTaskRecordManager.getCurrentTask() == TaskRecord.LogTask.UPLOAD) {
                mTaskRecordManager.onDeviceUploadDone(uuid, from);
            }
        }

        // Close results are posted with zero delay, unlike the 3000 ms used for the other stages.
        @Override
        public void onCloseComplete(Map<String, Integer> resultMap) {
            if (mTaskRecordManager.getCurrentTask() == TaskRecord.LogTask.CLOSE) {
                mUiHandler.removeMessages(UI_MSG_CLOSE_DONE);
                TaskRecord.CloseResult closeResult = mTaskRecordManager.onMultiCloseDone(resultMap);
                sendResultInUiThread(UI_MSG_CLOSE_DONE, closeResult, 0L);
            }
        }
    };

    /**
     * Shared by the main and worker handlers. The flag chooses which dispatch method runs, and the
     * weak reference keeps delayed messages from holding the presenter in memory.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<MultiFeedbackPresenterImpl> mWeakReference;

        private final boolean mIsMainThread;

        CustomHandler(Looper looper, MultiFeedbackPresenterImpl presenter, boolean isMainThread) {
            super(looper);
            mWeakReference = new WeakReference<>(presenter);
            this.mIsMainThread = isMainThread;
        }

        @Override
        public void handleMessage(Message msg) {
            MultiFeedbackPresenterImpl presenterImpl = mWeakReference.get();
            // Once the presenter has been garbage-collected, queued messages are discarded.
            if (presenterImpl == null) {
                return;
            }
            if (mIsMainThread) {
                presenterImpl.executeInMainThread(msg);
            } else {
                presenterImpl.executeInTaskThread(msg);
            }
        }
    }

}
