/*
 * Runs one external detection request. The requested names are split into automatic tasks, started
 * together on a background thread through DetectTaskManager, and manual tasks, run one at a time
 * through an attached activity. Extra JSON for each detection is handed to DetectTaskManager once,
 * under the job id. Manual results come in through startNextManualDetection and automatic ones
 * through AutoDetectionCallBack. Two finish flags let whichever side ends last build the combined
 * JSON and send it through the CallBack, while a cancel from the manual flow, or a call to stop,
 * sends a result at once.
 */
package com.huawei.hwdetectrepair.support;

import android.app.Activity;
import android.app.Service;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.detectrepair.detectionengine.CallBack;
import com.huawei.hwdetectrepair.commonlibrary.IdGenerator;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every JSON sent to the caller carries the job id under jobId and the outcome under result.
 */
public class ExternalDetectJob implements ExternalJob {
    private static final int INIT_LIST_SIZE = 16;
    private static final int INIT_MAP_SIZE = 16;
    private static final String TAG = "ExternalDetectJob";

    private static final int STATE_SUCCESS = 0;
    private static final int STATE_FAIL = 1;

    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";
    private static final String UN_DETECT = "un_detect";

    private static final String CANCEL = "cancel";

    private static final String CONSUMPTION_DETAIL_PREPARE = "consumption_detail_prepare";
    private static final String CONSUMPTION_DETAIL = "consumption_detail";

    private static final String JOB_ID = "jobId";
    private static final String RESULT = "result";
    /**
     * Type tags used in mDetectionMap: MANUL sends a name to the manual queue and AUTO to the
     * automatic batch.
     */
    private static final String MANUL = "manul";
    private static final String EXTRA = "extra";
    private static final String AUTO = "auto";

    /**
     * callback object.
     */
    private CallBack mCallBack;
    /**
     * Created on each startAutoDetection run, with a countdown equal to the number of automatic
     * tasks.
     */
    private AutoDetectionCallBack mAutoCallBack;

    /**
     * Random UUID fixed at construction; it is the job id in every result and the key for extra
     * info in DetectTaskManager.
     */
    private String mJobId = IdGenerator.getSecureRandomUUID();

    /**
     * Hosts the manual detections; it must be attached before startManualDetection or
     * startNextManualDetection runs, since both use it directly.
     */
    private Activity mManagerActivity;

    /**
     * records map.
     */
    private ArrayList<String> mAutoTasks = new ArrayList<>(INIT_LIST_SIZE);
    /**
     * Pending manual tasks in request order; the head is the detection now running and is removed
     * only when its result is recorded.
     */
    private ArrayList<String> mManualTasks = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Raw manual result strings by task name, automatic status codes by task name, and extra JSON
     * by task name, all merged by generateResult.
     */
    private HashMap<String, String> mManualResults = new HashMap<>(INIT_LIST_SIZE);
    private HashMap<String, Integer> mAutoResults = new HashMap<>(INIT_LIST_SIZE);
    private HashMap<String, JSONObject> mResultExtras = new HashMap<>(INIT_LIST_SIZE);

    /**
     * job status.
     */
    private boolean mIsManualTaskFinish = false;
    /**
     * Each flag turns true once its side has no work left; the result is sent only by the side
     * that finds the other side already done.
     */
    private boolean mIsAutoTaskFinish = false;
    private boolean mIsCanceled = false;

    private HashMap<String, String> mExtraInfoMap = new HashMap<>();

    /**
     * Makes sure the extra map is pushed at most once per job, whichever of start or
     * startManualDetection runs first.
     */
    private boolean mIsExtraSet;

    /**
     * use for detect type check.
     */
    private HashMap<String, String> mDetectionMap = new HashMap<String, String>() {
        {
            // divideTasks drops any name missing from this map; the value picks the queue. The
            // anonymous subclass fills the map in an instance initializer.
            put("call", MANUL);
            put("gprs", MANUL);
            put("sim", MANUL);
            put("app_message", MANUL);
            put("networkSignal", MANUL);
            put("network_connection", MANUL);
            put("wifi", AUTO);
            put("bluetooth", AUTO);
            put("loud_speaker", MANUL);
            put("telephone_receiver", MANUL);
            put("micro_phone", MANUL);
            put("finger_touch", MANUL);
            put("front_camera", MANUL);
            put("rear_camera", MANUL);
            put("finger_print", MANUL);
            put("keyboard", MANUL);
            put("pen_write", MANUL);
            put("pen_bluetooth", MANUL);
            put("pen_charging", MANUL);
            put("pen_touch", MANUL);
            put("pen_accelerate", MANUL);
            put("communication_mmi", MANUL);
            put("ContactDetection", MANUL);
            put("SMSDetection", MANUL);
            put("temperature_detail", MANUL);
            put("PictureLocation", MANUL);
            put("GalleryDelete", MANUL);
            put("PictureDamaged", MANUL);
            put("AudioVolumeChange", MANUL);
            put(CONSUMPTION_DETAIL_PREPARE, AUTO);
            put(CONSUMPTION_DETAIL, MANUL);
            put("smash_screen", AUTO);
            put("sn_check", AUTO);
            put("LogDiagnostic", MANUL);
            put("battery_check", AUTO);
            put("sn_info", AUTO);
            put("battery_record", AUTO);
            put("AppCrash", MANUL);
            put("PictureLost", MANUL);
            put("performance", MANUL);
        }
    };

    /**
     * Passed unchanged to every manual and automatic start.
     */
    private int mDetectFlag;

    /**
     * constructor of ExternalDetectJob.
     *
     * @param detectNames detection name list
     * @param callback callback of detection request.
     * @param detectFlag detection flag.
     * @param service object of service.
     * @param extraInfo json string with extra info per detection.
     */
    public ExternalDetectJob(List<String> detectNames, CallBack callback, int detectFlag, Service service,
            String extraInfo) {
        // Extras are parsed before the split, so they cover every requested name, including names
        // that divideTasks later drops.
        mCallBack = callback;
        mDetectFlag = detectFlag;
        parseExtraInfo(detectNames, extraInfo);
        divideTasks(detectNames);
    }

    /**
     * Reads extraInfo as a JSON object keyed by detection name and stores the string form of each
     * value that is an object. Example: names [finger_touch, wifi] with {finger_touch:{a:1}} store
     * lcd_touch -> {a:1}, and wifi is skipped because it has no entry. A null or empty string
     * leaves the map empty; invalid JSON is logged.
     */
    private void parseExtraInfo(List<String> detectNames, String extraInfo) {
        if (TextUtils.isEmpty(extraInfo)) {
            return;
        }
        try {
            JSONObject commands = new JSONObject(extraInfo);
            detectNames.forEach(name -> {
                JSONObject detectExtra = commands.optJSONObject(name);
                if ("finger_touch".equals(name)) {
                    // The lookup above uses finger_touch, but the entry is stored under lcd_touch.
                    name = "lcd_touch";
                }
                if (detectExtra == null) {
                    return;
                }
                mExtraInfoMap.put(name, detectExtra.toString());
            });
        } catch (JSONException e) {
            Log.i(TAG, "set extra info json error");
        }
    }

    private void setExtraInfo() {
        if (!mIsExtraSet) {
            DetectTaskManager.getInstance().setExtraInfo(getId(), mExtraInfoMap);
            mIsExtraSet = true;
        }
    }

    @Override
    public String getId() {
        return mJobId;
    }

    @Override
    public boolean start() {
        // Extra info is registered before any detection starts. The method returns true; results
        // come back later through AutoDetectionCallBack.
        setExtraInfo();
        AutoDetectionThread autoDetectionThread = new AutoDetectionThread();
        autoDetectionThread.start();
        return true;
    }

    @Override
    public void cancel() {
        // Only sets the flag and sends nothing; any later generateResult reports result as the
        // plain string cancel.
        mIsCanceled = true;
    }

    @Override
    public void stop() {
        // Reports pending tasks as un_detect at once through sendResult rather than
        // detectComplete, so DetectTaskManager's extra info is not cleared here.
        sendResult(generateUnDetectResult());
    }

    public void attachManagerActivity(Activity activity) {
        mManagerActivity = activity;
    }

    /**
     * start next manual detect task , if not has ,finish activity.
     */
    public void startManualDetection() {
        // With nothing left to run, the manual side is marked done and the host activity closes;
        // no result is sent from this branch.
        if (mManualTasks.isEmpty()) {
            mIsManualTaskFinish = true;
            mManagerActivity.finish();
        } else {
            setExtraInfo();
            String detectName = mManualTasks.get(0);
            DetectTaskManager.getInstance().startManualDetection(detectName,
                    mManagerActivity, mDetectFlag, mJobId);
        }
    }

    /**
     * start next manual detection, finish activity when no task.
     *
     * @param result result of current detection
     */
    public void startNextManualDetection(String result) {
        // true from setManualResult means more manual tasks remain, so the next one starts;
        // otherwise the activity closes.
        if (setManualResult(result)) {
            startManualDetection();
        } else {
            mManagerActivity.finish();
        }
    }

    private boolean setManualResult(String result) {
        // A cancel ends the whole job. Every queued manual task is reported as cancel, and
        // recorded manual results fill in their own names. Example: with queue [call, sim], call
        // returned success, so the queue is now [sim], and the report is {call: success, sim:
        // cancel}. Automatic results are left out.
        if (result.equals(CANCEL)) {
            // cancel job
            cancel();

            JSONObject returnInfo = new JSONObject();
            try {
                returnInfo.put(JOB_ID, mJobId);
                JSONObject cancelResult = new JSONObject();
                for (String name : mManualTasks) {
                    cancelResult.put(name, CANCEL);
                }
                for (Map.Entry<String, String> itr : mManualResults.entrySet()) {
                    cancelResult.put(itr.getKey(), itr.getValue());
                }
                returnInfo.put(RESULT, cancelResult);
            } catch (JSONException e) {
                Log.e(TAG, "json exception in create cancel result");
            }
            // Sent at once without waiting for automatic tasks; returning false makes the caller
            // close the activity.
            detectComplete(returnInfo);
            return false;
        } else {
            // The non-cancel path needs a non-empty queue, because the result belongs to the head
            // task.
            String job = mManualTasks.get(0);
            mManualResults.put(job, result);
            if ("finger_touch".equals(job)) {
                JSONObject extraState = new JSONObject();
                try {
                    // finger_touch also gets a state extra: 0 for success, 1 for any other result.
                    extraState.put("state", SUCCESS.equals(result) ? STATE_SUCCESS : STATE_FAIL);
                    mResultExtras.put(job, extraState);
                } catch (JSONException e) {
                    Log.e(TAG, "put state json exception");
                }
            }
            mManualTasks.remove(0);
            // After the last manual result, the combined result goes out only if the automatic
            // side has already finished; otherwise AutoDetectionCallBack.onFinished sends it.
            if (mManualTasks.isEmpty()) {
                mIsManualTaskFinish = true;
                if (mIsAutoTaskFinish) {
                    JSONObject returnInfo = generateResult();
                    detectComplete(returnInfo);
                }
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Builds the stop report. A queued communication_mmi is reported under the name sim, and every
     * automatic name is reported as un_detect because mAutoTasks is never emptied. Finished manual
     * results are not included.
     */
    private JSONObject generateUnDetectResult() {
        JSONObject returnInfo = new JSONObject();
        try {
            returnInfo.put(JOB_ID, mJobId);
            JSONObject undetectResult = new JSONObject();
            for (String name : mManualTasks) {
                if (name.equals("communication_mmi")) {
                    undetectResult.put("sim", UN_DETECT);
                } else {
                    undetectResult.put(name, UN_DETECT);
                }
            }
            for (String name : mAutoTasks) {
                undetectResult.put(name, UN_DETECT);
            }
            returnInfo.put(RESULT, undetectResult);
        } catch (JSONException e) {
            Log.e(TAG, "json exception");
        }
        return returnInfo;
    }

    /**
     * is manual task.
     *
     * @return true if current task is manual detection ,false otherwise
     */
    public boolean isManualTask() {
        // True while any manual task is still queued, including the one now running.
        return !mManualTasks.isEmpty();
    }

    /**
     * Copies manual strings as they are, maps automatic status codes to strings and adds an extra
     * object. Example: manual {call: success} and auto {wifi: 2, bluetooth: 7} give {call:
     * success, wifi: success, bluetooth: fail, extra: {...}}.
     */
    private JSONObject generateResult() {
        JSONObject returnInfo = new JSONObject();
        try {
            returnInfo.put(JOB_ID, mJobId);
            if (mIsCanceled) {
                returnInfo.put(RESULT, CANCEL);
            } else {
                JSONObject results = new JSONObject();
                for (Map.Entry<String, String> itr : mManualResults.entrySet()) {
                    results.put(itr.getKey(), itr.getValue());
                }
                for (Map.Entry<String, Integer> itr : mAutoResults.entrySet()) {
                    // status 2 means success, status 5 means not detected
                    switch (itr.getValue()) {
                        case 2:
                            results.put(itr.getKey(), SUCCESS);
                            break;
                        case 5:
                            results.put(itr.getKey(), UN_DETECT);
                            break;
                        default:
                            results.put(itr.getKey(), FAIL);
                            break;
                    }
                }
                JSONObject extraResult = generateExtra();
                results.put(EXTRA, extraResult);
                returnInfo.put(RESULT, results);
            }
        } catch (JSONException e) {
            Log.e(TAG, "exception in genera result");
        }

        return returnInfo;
    }

    /**
     * Copies the extras of each task, keeping only names listed in mDetectionMap; with no extras
     * it returns an empty object.
     */
    private JSONObject generateExtra() {
        JSONObject extraResult = new JSONObject();
        if (mResultExtras.isEmpty()) {
            return extraResult;
        }
        mResultExtras.forEach((name, extra) -> {
            try {
                if (mDetectionMap.containsKey(name)) {
                    extraResult.put(name, extra);
                }
            } catch (JSONException e) {
                Log.e(TAG, "exception in extra put result");
            }
        });
        return extraResult;
    }

    private void startAutoDetection() {
        // With no automatic tasks the automatic side is done at once, yet nothing is sent from
        // here even if the manual side is also done.
        if (mAutoTasks == null || mAutoTasks.size() == 0) {
            mIsAutoTaskFinish = true;
        } else {
            // The whole batch shares one fresh callback, whose countdown equals the batch size.
            mAutoCallBack = new AutoDetectionCallBack(mAutoTasks.size());
            DetectTaskManager.getInstance().startDetections(mAutoTasks, mAutoCallBack, mDetectFlag);
        }
    }

    private void divideTasks(List<String> detectNames) {
        // Example: [wifi, call, foo] gives auto [wifi] and manual [call], and foo is dropped. A
        // duplicate name is queued twice.
        for (String detectName : detectNames) {
            if (mDetectionMap.get(detectName) == null) {
                continue;
            }
            if (mDetectionMap.get(detectName).equals(MANUL)) {
                // microphone detection is skipped on systems whose version starts with "WGR"
                if (DeviceInfo.getSystemVersion().toUpperCase(Locale.ROOT).startsWith("WGR")
                        && "micro_phone".equals(detectName)) {
                    continue;
                } else {
                    mManualTasks.add(detectName);
                }
            } else {
                mAutoTasks.add(detectName);
            }
        }
        // A side with no tasks starts out finished, so the other side sends the result alone.
        mIsManualTaskFinish = mManualTasks.isEmpty();
        mIsAutoTaskFinish = mAutoTasks.isEmpty();
    }

    private void sendResult(JSONObject results) {
        try {
            Log.d(TAG, "detect complete " + results.toString());
            // A RemoteException from the caller's binder is only logged.
            mCallBack.onComplete(results.toString());
        } catch (RemoteException e) {
            Log.e(TAG, "exception on complete");
        }
    }

    private void detectComplete(JSONObject result) {
        // Extra info is cleared from DetectTaskManager before the final result goes out.
        DetectTaskManager.getInstance().clearExtraInfo();
        sendResult(result);
    }

    /**
     * class of auto detection call back.
     * this is an implementation of detection callback for share the same callback on different tasks.
     */
    public class AutoDetectionCallBack implements DetectionListenerInterface {
        /**
         * Counts automatic detections still expected; onFinished acts only when it reaches zero.
         */
        private AtomicInteger mCallCount;

        public AutoDetectionCallBack(int callCount) {
            mCallCount = new AtomicInteger(callCount);
        }

        /**
         * detection completed callback from this one detection.
         *
         * @param taskName name of detection task.
         * @param result detection result.
         */
        @Override
        public void onDetectionComplete(String taskName, ResultRecord result) {
            // Each completion counts down and stores its status code for generateResult; non-empty
            // extras are copied into a JSON object under the task name.
            mCallCount.decrementAndGet();
            mAutoResults.put(taskName, result.getStatus());
            HashMap<String, Object> extras = result.getExtras();

            if (!extras.isEmpty()) {
                JSONObject extrasJson = new JSONObject();
                extras.forEach((item, value) -> {
                    try {
                        extrasJson.put(item, value);
                    } catch (JSONException e) {
                        Log.e(TAG, "exception on complete put");
                    }
                });
                mResultExtras.put(taskName, extrasJson);
            }
        }

        /**
         * finished callback; reports the job result once all auto detections are done.
         */
        @Override
        public void onFinished() {
            // Calls made before the countdown reaches zero are ignored. At zero the automatic side
            // is marked done, and if the manual side is done too the combined result is sent.
            if (mCallCount.get() != 0) {
                return;
            }
            mIsAutoTaskFinish = true;
            if (mIsManualTaskFinish) {
                JSONObject returnInfo = generateResult();
                detectComplete(returnInfo);
            }
        }

        /**
         * No action when a detection begins.
         */
        @Override
        public void onDetectionBegin(String str) {
        }
    }

    /**
     * class of detect thread.
     * this is an implementation of thread to run the detection job.
     */
    public class AutoDetectionThread extends Thread {
        @Override
        public void run() {
            // Starts the automatic batch off the caller's thread.
            startAutoDetection();
        }
    }
}
