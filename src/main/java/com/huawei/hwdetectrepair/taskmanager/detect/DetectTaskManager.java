/*
 * Singleton that resolves detection names to plugin classes through PluginManager, instantiates
 * them by reflection and runs them. For automatic detections, startDetections posts a new
 * DetectTaskDispatcher to the handler thread. startTaskInner then builds a task per name from a
 * Context constructor, queues it on the dispatcher and runs the dispatcher on the executor, and
 * the dispatcher's callbacks append to mDetectionResults. Interactive and manual detections
 * instead build an InteractDetectionTask from an Activity constructor, or hand a fixed set of
 * names to one detection activity. Fragment detections use a separate class lookup and a
 * no-argument constructor, and both result lists feed getAllDetectionResults and needRepair.
 */
package com.huawei.hwdetectrepair.taskmanager.detect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.diagnosis.pluginsdk.DetectResultListener;
import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.DetectionTask;
import com.huawei.diagnosis.pluginsdk.IFragmentState;
import com.huawei.diagnosis.pluginsdk.InteractDetectionTask;
import com.huawei.diagnosis.pluginsdk.ResultItem;
import com.huawei.hwdetectrepair.commonbase.Log;
import com.huawei.hwdetectrepair.commonbase.Utils;
import com.huawei.hwdetectrepair.commonbase.common.DetectInterface;
import com.huawei.hwdetectrepair.commonbase.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.commonbase.common.LoadDetectActivityListener;
import com.huawei.hwdetectrepair.commonbase.common.ResultRecord;
import com.huawei.hwdetectrepair.commonbase.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.pluginmanager.PluginManager;
import com.huawei.hwdetectrepair.taskmanager.TaskManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

/**
 * DetectTaskManager
 */
public class DetectTaskManager extends TaskManager implements DetectInterface {
    private static final String ACTIVITY_INTELLIGENT_DETECTION =
            "com.huawei.hwdetectrepair.activity.IntelligentDetection";
    private static final String FINGER_TOUCH = "finger_touch";
    private static final String COMMUNICATION = "communication";
    private static final String COMMUNICATION_MMI = "communication_mmi";
    private static final String DETECT_CLASS = "detectClass";
    private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";
    private static final String FINGER_CHECK_SELF_DETECT_ACTIVITY = "FingerCheckSelfDetectActivity";
    private static final String JOB_ID = "jobId";
    private static final String DETECT_MODE = "DETECT_MODE";
    private static final String DETECT_MODE_QUICK = "QUICK";
    private static final int INIT_CAPACITY = 8;
    private static final String TAG = "DetectTaskManager";
    private static final String DETECTION_FINISH_FLAG = "finishFlag";
    private static final int ERROR_CODE = -1;
    /**
     * Names that startManualDetectionInner sends to the intelligent detection activity instead of
     * looking up a plugin class.
     */
    private static ArrayList<String> sDetectionNameList = new ArrayList<String>() {
        {
            add("sim");
            add("networkSignal");
            add("call");
            add("gprs");
            add("app_message");
        }
    };
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile DetectTaskManager sInstance;
    /**
     * Results of interactive detections, filled by saveInteractionDetectionResult.
     */
    private List<DetectionResult> mInterationDetectionResults;
    /**
     * Results of automatic detections, appended by the dispatcher callbacks through
     * getDetectionResults.
     */
    private List<DetectionResult> mDetectionResults;
    private DetectTaskDispatcher mDetectTaskDispatcher;
    private String mSaveFilePath;
    private LoadDetectActivityListener mLoadDetectTaskListener;

    private DetectTaskManager() {
        mInterationDetectionResults = new Vector<>(INIT_CAPACITY);
        mDetectionResults = new Vector<>(INIT_CAPACITY);
        mAppContext = BaseApplication.getAppContext();
        // Creates the executor and handler thread that startDetections and startTaskInner use. The
        // permit of this new instance's semaphore is free, so construction does not wait.
        initializeThread();
    }

    public static DetectTaskManager getInstance() {
        if (sInstance == null) {
            synchronized (DetectTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new DetectTaskManager();
                }
            }
        }
        return sInstance;
    }

    public void saveInteractionDetectionResult(DetectionResult detectionResult) {
        mInterationDetectionResults.add(detectionResult);
    }

    /**
     * getAllDetectionResults
     *
     * @return List<DetectionResult>
     */
    public List<DetectionResult> getAllDetectionResults() {
        // A copy with interaction results first, then automatic ones; changing it does not touch
        // the stored lists.
        List<DetectionResult> results = new ArrayList<>();
        results.addAll(mInterationDetectionResults);
        results.addAll(mDetectionResults);

        return results;
    }

    public List<DetectionResult> getDetectionResults() {
        // Returns the live list, which DetectTaskDispatcher appends to under its own lock.
        return mDetectionResults;
    }

    public List<DetectionResult> getInterationDetectionResults() {
        return mInterationDetectionResults;
    }

    public void clearDetectionResults() {
        mDetectionResults.clear();
        mInterationDetectionResults.clear();
    }

    public boolean needRepair() {
        // True as soon as any result item of any result has a repair list that NullUtil.isNull
        // does not reject. For example, items [no repairs] and [repairs r1] give true, and results
        // without items give false.
        List<DetectionResult> detectionResults = getAllDetectionResults();
        for (DetectionResult detectionResult : detectionResults) {
            List<ResultItem> resultItems = detectionResult.getResultItems();

            if (NullUtil.isNull(resultItems)) {
                continue;
            }
            for (ResultItem item : resultItems) {
                if (!NullUtil.isNull(item.getRepairItems())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSaveFilePath(String saveFilePath) {
        mSaveFilePath = saveFilePath;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    @Override
    public void startDetections(List<String> detectionNames, DetectionListenerInterface listener, int flag) {
        Log.i(TAG, "startDetections:" + detectionNames);
        // Each call replaces the current dispatcher. The message carries this instance, so
        // startTaskInner works on it even if another call replaces the field first.
        mDetectTaskDispatcher = new DetectTaskDispatcher(detectionNames, listener, flag);
        Message msg = mHandler.obtainMessage(TaskManager.MSG_START_DETECTIONS, mDetectTaskDispatcher);
        mHandler.sendMessage(msg);
    }

    @Override
    public void stopDetect() {
        if (mDetectTaskDispatcher != null) {
            // Drops every pending message on the handler, including start requests for earlier
            // dispatchers, then empties the current dispatcher's queue. Tasks already submitted
            // keep running.
            mHandler.removeCallbacksAndMessages(null);
            mDetectTaskDispatcher.clearTasks();
            ThreadPoolManager.getInstance().remove(mDetectTaskDispatcher);
        }
    }

    public void startDetections(@NonNull List<String> detectionNames, DetectionListenerInterface listener) {
        startDetections(detectionNames, listener, 0);
    }

    public void startSpecificDetection(String detectionName, DetectionListenerInterface listener) {
        if (detectionName != null) {
            List<String> detectionList = new ArrayList<>();
            detectionList.add(detectionName);
            startDetections(detectionList, listener, 0);
        }
    }

    public void startSpecificDetection(String detectionName, DetectionListenerInterface listener, int detectionFlag) {
        if (detectionName != null) {
            List<String> detectionList = new ArrayList<>();
            detectionList.add(detectionName);
            startDetections(detectionList, listener, detectionFlag);
        }
    }

    @Override
    public void startInteractionDetection(List<String> detectionNames, Activity activity, int flag,
                                          Map<String, Object> map, LoadDetectActivityListener listener) {
        int finishFlag = 0;
        if (map != null) {
            // finishFlag is the index of the next detection to run. For example, names [a, b, c]
            // with finishFlag 1 run b, and with finishFlag 3 the method returns because all are
            // done.
            finishFlag = (Integer) map.get(DETECTION_FINISH_FLAG);
            if (finishFlag >= detectionNames.size()) {
                return;
            }
        }
        if (NullUtil.isNull(detectionNames)) {
            return;
        }
        String detectionName = detectionNames.get(finishFlag);
        if (detectionName == null) {
            return;
        }
        Log.i(TAG, "detectionName:" + detectionName);
        // 通过检测项找到实现类
        Optional<String> optionalClassName = PluginManager.getInstance(mAppContext).findDetectClassName(detectionName);
        if (!optionalClassName.isPresent()) {
            if (listener != null) {
                listener.error(detectionName, ERROR_CODE);
            }
            return;
        }
        String clazz = optionalClassName.get();
        Log.i(TAG, "taskclass:" + clazz);
        try {
            Class<?> taskClass =
                    mAppContext.getApplicationContext().getClassLoader().loadClass(clazz);
            // The plugin needs a public constructor taking an Activity. The task receives the
            // whole list, the flag and the map, so it can go on to the next index.
            Constructor constructor = taskClass.getConstructor(Activity.class);
            InteractDetectionTask task =
                    (InteractDetectionTask) constructor.newInstance(activity);
            task.init(detectionNames, flag, map);
            task.performDetection();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException exception) {
            Log.i(TAG, "ClassNotFoundException | NoSuchMethodException | "
                    + "InstantiationException | IllegalAccessException | InvocationTargetException");
        }
    }

    @Override
    public void startTaskInner(Object obj) {
        // A dispatcher passed in the message replaces the field; any other object falls back to
        // the dispatcher already in the field.
        if (obj instanceof DetectTaskDispatcher) {
            mDetectTaskDispatcher = (DetectTaskDispatcher) obj;
        }
        DetectTaskDispatcher detectTaskDispatcher = mDetectTaskDispatcher;
        if (detectTaskDispatcher == null) {
            Log.w(TAG, "Detection failed, dispatcher is null");
            return;
        }
        List<String> taskIds = detectTaskDispatcher.getTaskId();
        int detectFlag = detectTaskDispatcher.getDetectFlag();
        if (taskIds == null) {
            Log.w(TAG, "Detection failed, taskId is null");
            return;
        }
        // Names are processed in list order, so tasks are queued and begin-notified in that order.
        for (String detectName : taskIds) {
            Log.i(TAG, "generate Task: " + detectName);
            Optional<DetectionTask> detectionTaskOptional = generateTask(detectName);
            if (detectionTaskOptional.isPresent()) {
                // The task is initialised with its plugin's own resources before it is queued.
                Optional<Resources> resources = PluginManager.getInstance(mAppContext).getPluginResource(detectName);
                Resources res = resources.get();
                detectTaskDispatcher.addDetectionTask(res, detectionTaskOptional.get(), detectName, detectFlag);
            } else {
                // A name whose task could not be built is reported as begun and then completed
                // with a ResultRecord carrying only the name. The listener therefore still sees
                // one completion per name.
                DetectionListenerInterface taskListener = detectTaskDispatcher.getTaskListener();
                //构造类异常时，通知失败
                if (taskListener != null) {
                    taskListener.onDetectionBegin(detectName);
                    taskListener.onDetectionComplete(detectName, new ResultRecord(detectName));
                }
                LoadDetectActivityListener loadDetectActivityListener = mLoadDetectTaskListener;
                if (loadDetectActivityListener != null) {
                    loadDetectActivityListener.error(detectName, ERROR_CODE);
                }
            }
        }
        // Runs even when no task was queued, in which case the dispatcher calls onFinished
        // straight away. For example, two names that both fail give two begin/complete pairs and
        // then onFinished.
        mExecutorService.execute(detectTaskDispatcher);
    }

    private Optional<DetectionTask> generateTask(String detectName) {
        // 通过检测项找到实现类
        Optional<String> optionalClazz = PluginManager.getInstance(mAppContext).findDetectClassName(detectName);
        if (!optionalClazz.isPresent()) {
            return Optional.empty();
        }
        return generateTaskByReflect(optionalClazz.get());
    }

    private Optional<DetectionTask> generateTaskByReflect(String taskClazz) {
        try {
            Class<?> taskClass = mAppContext.getClassLoader().loadClass(taskClazz);
            // Needs a constructor declared with exactly one Context parameter. Any reflection
            // failure is logged and yields empty, which startTaskInner reports as a failed
            // detection.
            Constructor constructor = taskClass.getDeclaredConstructor(Context.class);
            DetectionTask taskObject = (DetectionTask) constructor.newInstance(mAppContext);
            Log.i(TAG, "task object create ok:" + taskObject);
            return Optional.of(taskObject);
        } catch (ClassNotFoundException exception) {
            Log.w(TAG, "ClassNotFound");
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "no such constructor");
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException exception) {
            Log.e(TAG, "Instantiation");
        } catch (InvocationTargetException exception) {
            Log.e(TAG, "InvocationTarget");
        }
        return Optional.empty();
    }

    public Optional<Fragment> startDetectFragment(Context context, String detectionName, int initState,
                                                  DetectResultListener listener) {
        // Uses findAutoDetectClassName, a separate lookup from the one used for tasks, and the
        // caller's context rather than the application context.
        Optional<String> optionalClazz = PluginManager.getInstance(context).findAutoDetectClassName(detectionName);
        Log.i(TAG, "fragment:" + optionalClazz);
        if (!optionalClazz.isPresent()) {
            return Optional.empty();
        }
        String clazz = optionalClazz.get();
        return loadFragment(context, clazz, initState, listener);
    }

    private Optional<Fragment> loadFragment(Context mContext, String clazz, int initState,
                                            DetectResultListener listener) {
        try {
            // Instantiated with the no-argument constructor. The object must implement
            // IFragmentState, and it receives its initial state and result listener before it is
            // returned as a Fragment.
            Object fragment = mContext.getClassLoader().loadClass(clazz).newInstance();
            if (fragment == null) {
                return Optional.empty();
            }
            Optional<IFragmentState> optional = Utils.safeTypeConvert(fragment, IFragmentState.class);
            if (!optional.isPresent()) {
                Log.i(TAG, "loadFragment return empty.");
                return Optional.empty();
            }
            IFragmentState fragmentState = optional.get();
            fragmentState.setInitState(initState);
            fragmentState.setDetectResultListener(listener);
            return Utils.safeTypeConvert(fragment, Fragment.class);
        } catch (ClassNotFoundException exception) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "ClassNotFound");
        } catch (IllegalAccessException exception) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "IllegalAccess");
        } catch (InstantiationException exception) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "InstantiationException");
        }
        return Optional.empty();
    }

    public List<String> getExceptDetectItems(List<String> original) {
        // Returns the names that have no plugin class, in input order; for example, [a, b] where
        // only b resolves gives [a]. Input rejected by NullUtil.isNull gives an immutable empty
        // list.
        if (NullUtil.isNull(original)) {
            return Collections.emptyList();
        }
        List<String> returnList = new ArrayList<>(original.size());
        for (String item : original) {
            // 通过检测项找到实现类
            Optional<String> optionalClassName =
                    PluginManager.getInstance(mAppContext).findDetectClassName(item);
            if (!optionalClassName.isPresent()) {
                returnList.add(item);
            }
        }
        return returnList;
    }

    public boolean isDetectionItemExsit(String detectionItem) {
        Optional<String> optionalClazz =
                PluginManager.getInstance(mAppContext).findDetectClassName(detectionItem);
        // Unlike isPluginExist, this does not check the name first. It also requires that
        // NullUtil.isNull does not reject the resolved class name.
        return optionalClazz.isPresent() && !NullUtil.isNull(optionalClazz.get());
    }

    public boolean isPluginExist(String detectionName) {
        if (NullUtil.isNull(detectionName)) {
            return false;
        }
        Optional<String> optionalClassName =
                PluginManager.getInstance(mAppContext).findDetectClassName(detectionName);
        return optionalClassName.isPresent();
    }

    @Override
    public boolean startManualDetection(String detectionName, Activity activity, int detectFlag, String jobId) {
        // The flag is stored through Utils before routing, so it is set even when routing fails.
        Utils.setDetectionFlag(detectFlag);
        return startManualDetectionInner(detectionName, activity, detectFlag, jobId);
    }

    private boolean startManualDetectionInner(String detectionName, Activity activity, int detectFlag, String jobId) {
        // A null activity returns false with nothing done; a null name finishes the activity and
        // returns false.
        if (activity == null) {
            return false;
        }

        if (detectionName == null) {
            activity.finish();
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(JOB_ID, jobId);
        // communication_mmi goes to the intelligent detection activity as the communication class.
        if (COMMUNICATION_MMI.equals(detectionName)) {
            setDataAndStartActivity(intent, activity, COMMUNICATION);
            return true;
        }

        for (String detectName : sDetectionNameList) {
            if (detectionName.equals(detectName)) {
                setDataAndStartActivity(intent, activity, detectName);
                return true;
            }
        }
        // Any other name goes to its plugin in quick mode, with the flag and name as extras next
        // to the job id.
        intent.putExtra("detctFlag", detectFlag);
        intent.putExtra("DETECTION_NAME", detectionName);
        intent.putExtra(DETECT_MODE, DETECT_MODE_QUICK);
        Log.i(TAG, "detectionName:" + detectionName);
        // 通过检测项找到实现类
        Optional<String> optionalClassName =
                PluginManager.getInstance(mAppContext).findDetectClassName(detectionName);
        if (!optionalClassName.isPresent()) {
            // A missing plugin class finishes the calling activity. A reflection failure below
            // returns false but leaves the activity open.
            activity.finish();
            return false;
        }
        String clazz = optionalClassName.get();
        Log.i(TAG, "taskclass:" + clazz);
        try {
            Class<?> taskClass =
                    mAppContext.getApplicationContext().getClassLoader().loadClass(clazz);
            Constructor constructor = taskClass.getConstructor(Activity.class);
            InteractDetectionTask task =
                    (InteractDetectionTask) constructor.newInstance(activity);
            // true here means the intent was handed to the task, not that the detection succeeded.
            task.startManualDetection(intent);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException exception) {
            Log.i(TAG, "ClassNotFoundException | NoSuchMethodException | "
                    + "InstantiationException | IllegalAccessException | InvocationTargetException");
            return false;
        }
        return true;
    }

    /**
     * setDataAndStartActivity
     *
     * @param intent intent to start
     * @param activity activity that starts the intent and is then finished
     * @param detectClass detection class passed to the activity
     */
    private void setDataAndStartActivity(Intent intent, Activity activity, String detectClass) {
        // Targets the intelligent detection activity explicitly by class name; the calling
        // activity is finished right after starting it.
        intent.putExtra(DETECT_CLASS, detectClass);
        intent.setPackage(PACKAGE_NAME);
        intent.setClassName(mAppContext.getPackageName(), ACTIVITY_INTELLIGENT_DETECTION);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void startInteractionDetection(String detecttionName, Activity activity, int flags,
                                          LoadDetectActivityListener loadDetectActivityListener) {
        // A single name with a null map, so the overloaded method runs index 0.
        List<String> names = new ArrayList<>(1);
        names.add(detecttionName);
        startInteractionDetection(names, activity, flags, null, loadDetectActivityListener);
    }
}
