/*
 * Forwards detection requests from the app to the detection engine's task manager through one
 * shared instance created when the class loads. Each method asks the adapter for the engine
 * interface at call time and passes its arguments straight through. The only additions are logging
 * and, for batch detection, an early return on a null task list. The adapter is built once in the
 * constructor and is the only state held.
 */
package com.huawei.hwdetectrepair.taskmanageradapter;

import android.app.Activity;

import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <Detect invoker singleton>
 */
public class DetectTaskManager {
    private static final String TAG = "CompatDetectTaskManager";

    /**
     * Created eagerly during class initialization, which the JVM performs once, so getInstance
     * needs no locking.
     */
    private static DetectTaskManager sInstance = new DetectTaskManager();

    private DetectTaskManagerAdapter mAdapter;

    private DetectTaskManager() {
        mAdapter = new DetectTaskManagerAdapter();
    }

    public static DetectTaskManager getInstance() {
        return sInstance;
    }

    /**
     * Initialize the detection manager
     */
    public void init() {
        // Only touches the engine's DetectionManager singleton; the returned instance is
        // discarded.
        DetectionManager.getInstance();
    }

    /**
     * Start interaction detection
     */
    public void startInteractionDetection(String detectionName, Activity activity, int level,
                                          LoadDetectActivityListener activityLoadListener) {
        // Defaults showResultOnTop to true.
        startInteractionDetection(detectionName, activity, level, true, activityLoadListener);
    }

    /**
     * Start interaction detection
     */
    public void startInteractionDetection(String detectionName, Activity activity, int level, boolean showResultOnTop,
                                          LoadDetectActivityListener activityLoadListener) {
        Log.i(TAG, "startInteractionDetection, detectionName:" + detectionName
            + ", isShowResult: " + showResultOnTop);
        // Every method here passes false, and the adapter as shown returns the same engine
        // instance whatever the flag.
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        detectionManager.startInteractionDetection(detectionName, activity, level, showResultOnTop, activityLoadListener);
    }

    /**
     * Batch form of interaction detection: the list, level and strategy map are handed on with a
     * null activity load listener, and the caller's own list reference is returned rather than a
     * new list.
     */
    public List<String> startInteractionDetection(List<String> interItems, Activity applicationContext, int i, Map<String, Object> currentDetectionStrategy) {
        Log.i(TAG, "startInteractionDetection, interItems:" + interItems);
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        detectionManager.startInteractionDetection(interItems, applicationContext, i,currentDetectionStrategy,null);
        return interItems;
    }

    /**
     * Start manual detection
     */
    public boolean startManualDetection(String detectionName, Activity activity, int level, String allIds) {
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        return detectionManager.startManualDetection(detectionName, activity, level, allIds);
    }


    /**
     * {@code startDetections}.
     */
    @SuppressWarnings("unchecked")
    public void startDetections(List<String> taskIds, DetectionListenerInterface listener, int maxThread) {
        // A task list that NullUtil.isNull reports returns before anything is logged or forwarded.
        if (NullUtil.isNull(taskIds)) {
            return;
        }
        Log.i(TAG, "startDetections, taskIds:" + taskIds);
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        detectionManager.startDetections(taskIds, listener, maxThread);
    }

    /**
     * {@code stopDetect}.
     */
    public void stopDetect() {
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        detectionManager.stopDetect();
    }

    /**
     * clean
     */
    public void clearExtraInfo() {
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        detectionManager.clearExtraInfo();
    }

    /**
     * set extra
     */
    public void setExtraInfo(String key, HashMap<String, String> info) {
        DetectInterface detectionManager = mAdapter.getTaskManager(false);
        detectionManager.setExtraInfo(key,info);
    }

    /**
     * Returns this instance
     */
    public DetectTaskManager reset() {
        // Returns the same instance without clearing any state, so calls can be chained.
        return this;
    }
}
