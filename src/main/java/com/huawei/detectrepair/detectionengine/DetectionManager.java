package com.huawei.detectrepair.detectionengine;

import android.app.Activity;

import com.huawei.detectrepair.detectionengine.manager.DetectTaskManager;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the detection engine for the screens: starts automatic and interactive detections
 * through the engine's DetectTaskManager.
 */
public class DetectionManager {
    private static final String TAG = "DetectionManager";

    /**
     * Flag used by the overloads that take no detectFlag.
     */
    private static final int DEFAULT_DETECT_FLAG = 0;

    /**
     * volatile so that a thread passing the unlocked check in getInstance never sees a partly
     * built instance.
     */
    private static volatile DetectionManager sInstance;

    private final DetectTaskManager mTaskManager;

    private DetectionManager() {
        // The task manager is fetched once. Every call on this instance goes to the same
        // DetectTaskManager.
        mTaskManager = DetectTaskManager.getInstance();
    }

    /**
     * Returns the one instance.
     *
     * @return the detection manager
     */
    public static DetectionManager getInstance() {
        // First check without the lock for speed. The second check under the lock keeps two
        // threads from both creating an instance.
        if (sInstance == null) {
            synchronized (DetectionManager.class) {
                if (sInstance == null) {
                    sInstance = new DetectionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the screen of one interactive detection.
     *
     * @param detectionName the detection name
     * @param activity the caller, which receives the result
     * @param detectFlag the detection flag
     */
    public void startInteractionDetection(String detectionName, Activity activity, int detectFlag) {
        // Passes a null listener on to the task manager.
        startInteractionDetection(detectionName, activity, detectFlag, null);
    }

    /**
     * Opens the screen of one interactive detection.
     *
     * @param detectionName the detection name
     * @param activity the caller, which receives the result
     * @param detectFlag the detection flag
     * @param listener told when the screen cannot be opened
     */
    public void startInteractionDetection(String detectionName, Activity activity, int detectFlag,
            LoadDetectActivityListener listener) {
        mTaskManager.startInteractionDetection(detectionName, activity, detectFlag, listener);
    }

    /**
     * Opens the screen of the next item of a list of interactive detections.
     *
     * @param detectionNames the detection names
     * @param activity the caller
     * @param detectFlag the detection flag
     * @param interactionInfo finishFlag (index of the item), totalLength, transaction, detectionExtraMessage
     */
    public void startInteractionDetection(List<String> detectionNames, Activity activity, int detectFlag,
            Map<String, Object> interactionInfo) {
        mTaskManager.startInteractionDetection(detectionNames, activity, detectFlag, interactionInfo);
    }

    /**
     * Runs one automatic detection.
     *
     * @param detectionName the detection name
     * @param listener receives the result
     */
    public void startSpecificDetection(String detectionName, DetectionListenerInterface listener) {
        startSpecificDetection(detectionName, listener, DEFAULT_DETECT_FLAG);
    }

    /**
     * Runs one automatic detection.
     *
     * @param detectionName the detection name
     * @param listener receives the result
     * @param detectFlag the detection flag
     */
    public void startSpecificDetection(String detectionName, DetectionListenerInterface listener, int detectFlag) {
        // A null name starts nothing, and the listener is never called.
        if (detectionName != null) {
            // A single name is wrapped in a one-element list so that it takes the same path as a
            // list of detections.
            List<String> detectionNames = new ArrayList<>();
            detectionNames.add(detectionName);
            startDetections(detectionNames, listener, detectFlag);
        }
    }

    /**
     * Runs automatic detections one after another.
     *
     * @param detectionNames the detection names
     * @param listener receives the results
     */
    public void startDetections(List<String> detectionNames, DetectionListenerInterface listener) {
        startDetections(detectionNames, listener, DEFAULT_DETECT_FLAG);
    }

    /**
     * Runs automatic detections one after another.
     *
     * @param detectionNames the detection names
     * @param listener receives the results
     * @param detectFlag the detection flag
     */
    public void startDetections(List<String> detectionNames, DetectionListenerInterface listener, int detectFlag) {
        // Both the single and the list overloads end here, each with its own or the default flag.
        mTaskManager.startDetections(detectionNames, listener, detectFlag);
    }

    /**
     * Stops the running automatic detections.
     */
    public void stopDetect() {
        mTaskManager.stopDetect();
    }
}
