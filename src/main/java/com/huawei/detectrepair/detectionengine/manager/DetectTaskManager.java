/*
 * Turns a detection item name into either a launched screen or a queued background task, using the
 * task records that the base TaskManager loads. Manual requests and single-item interaction
 * requests look up the item's record, build its activity name under a package prefix and check
 * that the activity resolves. The request then either launches the activity or, while
 * PermissionActivity asks for permissions, parks the activity and intent in fields until callback
 * finishes the launch. Batch requests build a TaskDispatcher and post it to the handler;
 * startTaskInner fills it with reflectively built tasks and hands it to the thread pool. Each
 * launch path first sets the shared detection flag and mResultDetectFlag, which decides which
 * result saver initDDTResultExtraStr resets.
 */
package com.huawei.detectrepair.detectionengine.manager;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.permission.PermissionActivity;
import com.huawei.detectrepair.detectionengine.permission.PermissionManager;
import com.huawei.detectrepair.detectionengine.task.DetectionTask;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.base.TaskManager;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.permission.PermissionUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.TaskRecord;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 检测主功能管理类，外部接口调用入口
 */
public class DetectTaskManager extends TaskManager implements DetectInterface, PermissionManager {
    private static final String TAG = DetectTaskManager.class.getSimpleName();

    private static final String TASK_PACKAGE_PREFIX = "com.huawei.detectrepair.detectionengine.task.";
    private static final String FINGER_TOUCH = "finger_touch";
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Items whose screens live under the app's activity package rather than the interaction
     * package; getActivityName checks this list.
     */
    private static final List<String> TEMPERATURE_DETAILS = new ArrayList<>(INIT_LIST_SIZE);
    private static final String COMMUNICATION_MMI = "communication_mmi";
    private static final String COMMUNICATION = "communication";
    private static final String DEFAULT_ASSETS_FILE = "detect_task_items.xml";
    private static final String ACTIVITY_PACKAGE_PREFIX =
            "com.huawei.detectrepair.detectionengine.detections.interaction.";
    private static final String ACTIVITY_PACKAGE_APP = "com.huawei.hwdetectrepair.activity.";
    private static final String FINGER_CHECK_SELF_DETECT_ACTIVITY = "FingerCheckSelfDetectActivity";
    private static final String DETECT_CLASS = "detectClass";
    private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";
    private static final String ACTIVITY_INTELLIGENT_DETECTION = "com.huawei.hwdetectrepair.activity.IntelligentDetection";
    private static final String JOB_ID = "jobId";
    private static final String DETECT_MODE_QUICK = "QUICK";
    private static final String DETECT_MODE = "DETECT_MODE";
    private static final String PERMISSION_UNGRANT_ACTIVITY = ACTIVITY_PACKAGE_PREFIX + "PermissionUngrantActivity";
    private static final String APP_CRASH = "AppCrash";
    static {
        TEMPERATURE_DETAILS.add("temperature_detail");
        TEMPERATURE_DETAILS.add("consumption_detail");
    }
    /**
     * Manual requests for these names skip the permission check and their own activity: they open
     * IntelligentDetection with the name in the detectClass extra and finish the caller.
     */
    private static ArrayList<String> sDetectionNameList = new ArrayList<String>() {
        {
            add("sim");
            add("networkSignal");
            add("call");
            add("gprs");
            add("app_message");
            add("ContactDetection");
            add("SMSDetection");
            add(FINGER_TOUCH);
            add("AudioVolumeChange");
            add("LogDiagnostic");
            add("PictureLost");
            add(APP_CRASH);
            add("performance");
        }
    };
    /**
     * volatile so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile DetectTaskManager sInstance;
    /**
     * Chooses the launch path in callback; only showDialogOrActivity sets it, and callback resets
     * it after each use.
     */
    private boolean mIsInteractionDetect = false;
    /**
     * mActivity and mIntent hold the single pending launch while permissions are requested; a
     * second request before callback overwrites them.
     */
    private Activity mActivity;
    private Activity mIntentActivity;
    private Intent mIntent;
    /**
     * Assigned only by the list form of startInteractionDetection.
     */
    private int mDetectFlag;
    /**
     * Flag of the latest manual or interaction launch. initDDTResultExtraStr reads it to pick the
     * result saver.
     */
    private int mResultDetectFlag;
    /**
     * mInterItems, mIntentActivity and mInterActionDatas are stored by the list form of
     * startInteractionDetection and read back by doStartInteractionDetection.
     */
    private List<String> mInterItems;
    private Map<String, Object> mInterActionDatas;

    private TaskDispatcher mTaskDispatcher;
    private HandlerThread mDetectionHandlerThread;
    private String mJobId;
    /**
     * Per-item extra strings keyed by detection name; setExtraInfo merges into it, and both
     * interaction intents and generated tasks read from it.
     */
    private HashMap<String, String> mExtraMap = new HashMap<>();

    /**
     * Points the base loader at the default assets file and task package, then starts a handler
     * thread here if none exists yet.
     */
    private DetectTaskManager() {
        mFile = DEFAULT_ASSETS_FILE;
        mPackage = TASK_PACKAGE_PREFIX;
        mAppContext = BaseApplication.getAppContext();
        initializeThread();
        if (mDetectionHandlerThread == null) {
            mDetectionHandlerThread = new HandlerThread(DetectTaskManager.class.getSimpleName());
            mDetectionHandlerThread.start();
        }
    }

    /**
     * 获取单例
     *
     * @return DetectTaskManager 单例里面的对象
     */
    public static DetectTaskManager getInstance() {
        // The outer check skips the lock once the instance is built; the inner check stops two
        // threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (DetectTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new DetectTaskManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean startManualDetection(
            String detectionName, Activity activity, int detectFlag, String jobId) {
        // Sets the shared detection flag and records it for initDDTResultExtraStr before any
        // launch.
        Utils.setDetectionFlag(detectFlag);
        mResultDetectFlag = detectFlag;
        return startManualDetectionInner(detectionName, activity, detectFlag, jobId);
    }

    private boolean startManualDetectionInner(
            String detectionName, Activity activity, int detectFlag, String jobId) {
        boolean result = true;
        // A null activity returns false with nothing to finish; a null name finishes the caller
        // and returns false.
        if (null == activity) {
            return false;
        }

        if (null == detectionName) {
            activity.finish();
            return false;
        }
        try {
            // Blocks until the base class's semaphore has a permit and hands it straight back, so
            // this waits on it without holding it; an interrupt is only logged and the lookup goes
            // ahead.
            semaphore.acquire(1);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
        semaphore.release();
        // An unknown name finishes the caller and returns false.
        TaskRecord taskRecord = mTaskRecords.get(detectionName);
        if (null == taskRecord) {
            activity.finish();
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra(JOB_ID, jobId);

        // communication_mmi is routed as communication, and names in sDetectionNameList are routed
        // under their own name; both return true without any permission check.
        if (COMMUNICATION_MMI.equals(detectionName)) {
            setDataAndStartActivity(intent, activity, COMMUNICATION);
            return result;
        }

        for (String s : sDetectionNameList) {
            if (detectionName.equals(s)) {
                setDataAndStartActivity(intent, activity, s);
                return result;
            }
        }
        // Other items open their own activity, with extras giving it the flag, the item name and
        // quick mode.
        String activityName = getActivityName(taskRecord, detectionName);
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectionName);
        intent.putExtra(DETECT_MODE, DETECT_MODE_QUICK);
        intent.setClassName(mAppContext.getPackageName(), activityName);
        // An activity that does not resolve returns false without finishing the caller; past this
        // point the method returns true even while the permission request is still pending.
        if (!isTargetActivityExist(intent)) {
            Log.d(TAG, "target activity not exits");
            return false;
        }

        // A granted item resets its result extra and starts now; otherwise the activity and intent
        // are parked, and callback resumes the launch when PermissionActivity reports back.
        if (PermissionUtils.getInstance(mAppContext).isTaskPermissionsGranted(detectionName)) {
            initDDTResultExtraStr(detectionName);
            startManualDetectionActivity(activity, intent, detectionName);
        } else {
            mActivity = activity;
            mIntent = intent;
            PermissionActivity.request(mAppContext, detectionName, this::callback);
        }
        return result;
    }

    private boolean isTargetActivityExist(Intent intent) {
        // A null result from resolveActivity means no activity matches the intent, which callers
        // treat as a reason not to launch.
        return mAppContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * Example: a record activity name A gives ACTIVITY_PACKAGE_PREFIX + A, but for
     * temperature_detail or consumption_detail it gives com.huawei.hwdetectrepair.activity.A.
     */
    private String getActivityName(TaskRecord taskRecord, String detectionName) {
        String activityName = ACTIVITY_PACKAGE_PREFIX + taskRecord.getActivityName();
        if (TEMPERATURE_DETAILS.contains(detectionName)) {
            activityName = ACTIVITY_PACKAGE_APP + taskRecord.getActivityName();
        }
        return activityName;
    }

    private void startManualDetectionActivity(Activity activity, Intent intent, String detectionName) {
        if (activity == null || intent == null || detectionName == null) {
            Log.i(TAG, "activity or intent is null");
            return;
        }
        try {
            // Single manual self-detect items start for result with request code 11 so the caller
            // can receive their outcome; other items are started without a result.
            if (DetectHelper.isSingleManualSelfDetect(detectionName)) {
                activity.startActivityForResult(intent, 11);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity_error");
        }
    }

    private void setDataAndStartActivity(Intent intent, Activity activity, String detectionName) {
        try {
            // The item name travels in detectClass; the caller is finished only after a successful
            // start, so a thrown ActivityNotFoundException leaves it open.
            intent.putExtra(DETECT_CLASS, detectionName);
            intent.setPackage(PACKAGE_NAME);
            intent.setClassName(mAppContext.getPackageName(), ACTIVITY_INTELLIGENT_DETECTION);
            activity.startActivity(intent);
            activity.finish();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity_error");
        }
    }

    /**
     * 批量启动检测
     *
     * @param list     检测项名称列表
     * @param listener 结果回调
     */
    @Override
    public void startDetections(List<String> list, DetectionListenerInterface listener, int detectFlag) {
        // The dispatcher keeps its own copy of an ArrayList argument, so later changes by the
        // caller do not alter the batch; the message carries the dispatcher as obj, which
        // startTaskInner accepts.
        mTaskDispatcher = new TaskDispatcher(list, listener, detectFlag);
        mTaskDispatcher.setContext(mAppContext);
        Utils.setDetectionFlag(detectFlag);
        Message message = mHandler.obtainMessage(1, mTaskDispatcher);
        mHandler.sendMessage(message);
    }

    @Override
    public void startInteractionDetection(List<String> list, Activity activity, int detectFlag, Map<String,
                                                  Object> interactionInfo, LoadDetectActivityListener routeListener) {
        startInteractionDetection(list, activity, detectFlag, interactionInfo);
    }

    /**
     * 启动指定检测项的交互式检测
     *
     * @param detectionName 检测项的名字
     */
    public void startInteractionDetection(
            String detectionName, Activity activity, int detectFlag, LoadDetectActivityListener routeListener) {
        // Defaults isShowResult to true.
        startInteractionDetection(detectionName, activity, detectFlag, true, routeListener);
    }

    @Override
    public void startInteractionDetection(String detectionName, Activity activity, int detectFlag,
                                          boolean isShowResult, LoadDetectActivityListener routeListener) {
        Utils.setDetectionFlag(detectFlag);
        startInteractionDetectionInner(detectionName, activity, detectFlag, isShowResult, routeListener);
    }

    /**
     * 跳转到多项交互检测的Activity
     *
     * @param interactionList 交互检测的列表
     * @param interactionBundle 交互检测包含的信息
     * @param activity activity
     */
    public void startInteractionDetection(List<String> interactionList, Activity activity,
                                          int detectFlag, Map<String, Object> interactionBundle) {
        // Only stores the request and posts message 3; the launch happens later through
        // doStartInteractionDetection, which uses the stored activity and bundle as they are at
        // that time.
        mInterItems = interactionList;
        mIntentActivity = activity;
        mDetectFlag = detectFlag;
        mInterActionDatas = interactionBundle;
        Message message = mHandler.obtainMessage(3);
        mHandler.sendMessage(message);
    }

    /**
     * 停止检测
     */
    @Override
    public void stopDetect() {
        // Without a dispatcher nothing is cleared, not even pending handler messages. With one,
        // every pending message is dropped, the queue is emptied and the pool entry is removed,
        // but a task already inside performDetection is not interrupted.
        if (null != mTaskDispatcher) {
            mHandler.removeCallbacksAndMessages(null);
            mTaskDispatcher.clearTasks();
            ThreadPoolManager.getInstance().remove(mTaskDispatcher);
        }
    }

    @Override
    public void clearExtraInfo() {
        // Both interaction intents and generated tasks read the job id and extras, so clearing
        // them keeps them out of the next request.
        mJobId = null;
        mExtraMap.clear();
    }

    @Override
    public void setExtraInfo(String jobId, HashMap<String, String> extraMap) {
        mJobId = jobId;
        // putAll merges: an item already present keeps only the newer value, and nothing is
        // removed until clearExtraInfo.
        mExtraMap.putAll(extraMap);
    }

    @Override
    public void doStartInteractionDetection() {
        Utils.setDetectionFlag(mDetectFlag);
        startInteractionDetectionInner(mInterItems, mIntentActivity,
                mDetectFlag, mInterActionDatas);
    }

    private void startInteractionDetectionInner(List<String> interactionList, Activity activity,
                                                int detectFlag, Map<String, Object> interactionBundle) {
        final String finishFlag = "finishFlag";
        final String totalLength = "totalLength";
        final String transaction = "transaction";
        // finishFlag is the index of the next item and totalLength is the total count; both must
        // be Integer values, because the casts unbox them. Example: list [a, b, c] with finishFlag
        // 1 opens b with interactionIndex 1, and finishFlag 3 opens nothing.
        if ((int) interactionBundle.get(finishFlag) >= interactionList.size()) {
            return;
        }
        String detectionName = interactionList.get((int) interactionBundle.get(finishFlag));
        if (null == detectionName) {
            return;
        }
        Utils.setDetectionFlag(detectFlag);
        mResultDetectFlag = detectFlag;
        TaskRecord taskRecord = mTaskRecords.get(detectionName);
        if (null == taskRecord) {
            return;
        }
        String activityName = ACTIVITY_PACKAGE_PREFIX + taskRecord.getActivityName();
        Intent intent = new Intent();
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectionName);
        intent.setClassName(mAppContext.getPackageName(), activityName);
        Bundle bundle = new Bundle();
        // The list goes into the bundle only when it is an ArrayList, the type putStringArrayList
        // takes.
        if (interactionList instanceof ArrayList<?>) {
            bundle.putStringArrayList("interactionList", (ArrayList<String>) interactionList);
        }
        intent.putExtra("interactionBundle", bundle);
        intent.putExtra("interactionIndex", (int) interactionBundle.get(finishFlag));
        int length = (int) interactionBundle.get(totalLength);
        String transactionValue = "";
        // A missing or non-String transaction is sent as an empty string.
        if (interactionBundle.get(transaction) instanceof String) {
            transactionValue = (String) interactionBundle.get(transaction);
        }
        intent.putExtra(totalLength, length);
        intent.putExtra(transaction, transactionValue);
        // An unresolved activity ends the request silently, with no error reported to the caller.
        if (!isTargetActivityExist(intent)) {
            return;
        }
        if (interactionBundle.containsKey("detectionExtraMessage")
                && interactionBundle.get("detectionExtraMessage") instanceof String) {
            intent.putExtra("detectionExtraMessage", (String) interactionBundle.get("detectionExtraMessage"));
        }

        showDialogOrActivity(activity, intent, detectionName);
    }

    private void startInteractionDetectionInner(
            String detectionName, Activity activity, int detectFlag,
            boolean isShowResult, LoadDetectActivityListener routeListener) {
        if (null == detectionName) {
            Log.w(TAG, "startInteractionDetectionInner is failed! name is null");
            return;
        }
        Utils.setDetectionFlag(detectFlag);
        mResultDetectFlag = detectFlag;
        TaskRecord taskRecord = mTaskRecords.get(detectionName);
        if (null == taskRecord) {
            // A missing record or an unresolved activity is reported to routeListener with code
            // -1, if a listener is given.
            if (routeListener != null) {
                routeListener.error(detectionName, -1);
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("isShowResult", isShowResult);
        intent.putExtra("DETECTION_NAME", detectionName);
        // The job id and the item's extra come from setExtraInfo and are added only when
        // non-empty.
        if (!TextUtils.isEmpty(mJobId)) {
            intent.putExtra(JOB_ID, mJobId);
        }
        String extra = mExtraMap.get(detectionName);
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("extraInfo", extra);
        }
        String activityName = ACTIVITY_PACKAGE_PREFIX + taskRecord.getActivityName();
        intent.setClassName(mAppContext.getPackageName(), activityName);
        if (!isTargetActivityExist(intent)) {
            if (routeListener != null) {
                routeListener.error(detectionName, -1);
            }
            return;
        }
        showDialogOrActivity(activity, intent, detectionName);
    }

    private void showDialogOrActivity(Activity activity, Intent intent, String name) {
        // A granted item launches now; otherwise mIsInteractionDetect steers callback to the
        // interaction launcher instead of the manual one.
        if (PermissionUtils.getInstance(mAppContext).isTaskPermissionsGranted(name)) {
            initDDTResultExtraStr(name);
            startInteractionDetectionActivity(activity, intent, name);
        } else {
            mIsInteractionDetect = true;
            mActivity = activity;
            mIntent = intent;
            PermissionActivity.request(mAppContext, activity, name, this::callback);
        }
    }

    private void startInteractionDetectionActivity(Activity activity, Intent intent, String name) {
        if (null != activity) {
            try {
                // Where a small-screen switch is needed, the activity starts in a new task on the
                // given display and returns no result. Otherwise the request code is the item's
                // index in MANUAL_ITEM_NAMES; an item missing from that list gives -1, and Android
                // returns no result for a negative code.
                if (DoubleCheckUtil.isNeedSwitchSmallScreen(activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HwFoldScreenManagerEx.setDisplayMode(3);
                    activity.startActivity(intent,
                            ActivityOptions.makeBasic().setLaunchDisplayId(1).toBundle());
                } else {
                    activity.startActivityForResult(intent, Constants.MANUAL_ITEM_NAMES.indexOf(name));
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "activity not found");
            }
        }
    }

    private void notifyDetectError(TaskDispatcher taskDispatcher, String detectionName) {
        // Reports to the listener of the batch that asked for the id. Sending begin and then
        // complete with an empty ResultRecord means listeners see every requested id.
        DetectionListenerInterface taskListener = taskDispatcher.getTaskListener();
        if (taskListener != null) {
            taskListener.onDetectionBegin(detectionName);
            taskListener.onDetectionComplete(detectionName, new ResultRecord(detectionName));
        }
    }

    @Override
    public void startTaskInner(Object obj) {
        // A dispatcher passed in replaces the stored one; any other argument reuses the last
        // dispatcher set.
        if (obj instanceof TaskDispatcher) {
            mTaskDispatcher = (TaskDispatcher) obj;
        }
        TaskDispatcher taskDispatcher = mTaskDispatcher;
        if (null == taskDispatcher) {
            Log.w(TAG, "Detection failed, dispatcher is null");
            return;
        }
        List<String> taskId = taskDispatcher.getTaskId();
        int detectFlag = taskDispatcher.getDetectFlag();
        Log.i(TAG, "detectFlag: " + detectFlag);
        if (null == mTaskRecords || null == taskId) {
            Log.w(TAG, "Detection failed, taskId is null");
            return;
        }
        // Ids that have no record, or whose task cannot be built, are reported at once on this
        // thread, so their begin and complete calls reach the listener before any real task
        // starts.
        for (String id : taskId) {
            Log.i(TAG, "generate Task: " + id);
            if (mTaskRecords.get(id) == null) {
                notifyDetectError(taskDispatcher, id);
                continue;
            }
            Optional<DetectionTask> optTask = generateTask(id, detectFlag);
            DetectionTask task = optTask.orElse(null);
            if (null != task) {
                taskDispatcher.addDetectionTask(task);
            } else {
                notifyDetectError(taskDispatcher, id);
            }
        }
        // The dispatcher runs its queue on a pool thread; an empty queue still ends with
        // onFinished.
        ThreadPoolManager.getInstance().execute(taskDispatcher);
    }

    private Optional<DetectionTask> generateTask(String detectionName, int detectFlag) {
        // Guards against both a missing key and a key mapped to null.
        if (!mTaskRecords.containsKey(detectionName) || null == mTaskRecords.get(detectionName)) {
            Log.e(TAG, "no such record in manager : " + detectionName);
            return Optional.empty();
        }
        return generateTask(detectionName, mTaskRecords.get(detectionName).getTaskName(), detectFlag);
    }

    private Optional<DetectionTask> generateTask(String detectionName, String taskName, int detectFlag) {
        // Example: task name X loads TASK_PACKAGE_PREFIX + X, which needs a constructor taking
        // Context, String and int. Any reflective failure is logged and yields an empty Optional,
        // so the caller reports the item as an error.
        String className = TASK_PACKAGE_PREFIX + taskName;
        try {
            Class<?> taskClass = Class.forName(className);
            Constructor<?> taskConStructor =
                    taskClass.getDeclaredConstructor(Context.class, String.class, int.class);
            DetectionTask task = (DetectionTask) taskConStructor.newInstance(mAppContext, detectionName, detectFlag);
            // This is the same per-item extra that the interaction intents carry.
            String extra = mExtraMap.get(detectionName);
            if (!TextUtils.isEmpty(extra)) {
                task.setExtraInfo(extra);
            }
            // The record's fault tree names the module that command-driven tasks run.
            task.setCommand(new DetectionCommand(detectionName, null, mTaskRecords.get(detectionName).getTreeName()));
            return Optional.of(task);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFound");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no such constructor");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException e) {
            Log.e(TAG, "Instantiation");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTarget");
        }
        return Optional.empty();
    }

    public Looper getDetectionHandlerThreadLooper() {
        // Recreates the thread if it is absent; getLooper waits until the started thread has
        // prepared its looper.
        if (mDetectionHandlerThread == null) {
            mDetectionHandlerThread = new HandlerThread(getClass().getSimpleName());
            mDetectionHandlerThread.start();
        }
        return mDetectionHandlerThread.getLooper();
    }

    @Override
    public void callback(String taskName, boolean isGranted) {
        // A denial keeps the intent's extras but retargets it to PermissionUngrantActivity, so the
        // user still gets a screen; a grant first resets the item's result extra.
        if (!isGranted) {
            mIntent.setClassName(mAppContext.getPackageName(), PERMISSION_UNGRANT_ACTIVITY);
        } else {
            initDDTResultExtraStr(taskName);
        }
        if (mIsInteractionDetect) {
            startInteractionDetectionActivity(mActivity, mIntent, taskName);
        } else {
            startManualDetectionActivity(mActivity, mIntent, taskName);
        }
        // Reset so that the callback of a later manual request takes the manual path.
        mIsInteractionDetect = false;
    }

    /**
     * Resets the item's extra string to "" for the saver chosen by mResultDetectFlag, adding an empty
     * entry if no record exists.
     */
    private void initDDTResultExtraStr(String taskName) {
        DdtResult ddtResult = DetectResultSaverFactory.getDetectResultSaver(mResultDetectFlag)
                .getDdtResult().get(taskName);
        if (null != ddtResult) {
            ddtResult.setExtraStr("");
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mResultDetectFlag)
                    .addExtraStr(taskName, "");
        }
    }
}
