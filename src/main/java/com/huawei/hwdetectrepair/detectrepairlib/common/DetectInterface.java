package com.huawei.hwdetectrepair.detectrepairlib.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detection interface
 *
 */
public interface DetectInterface {
    /**
     * Clear the current data
     */
    void clearExtraInfo();

    /**
     * @param sName 名称 name
     * @param extra Extra information
     */
    void setExtraInfo(String sName, HashMap<String, String> extra);

    /**
     * Start the detect
     *
     * @param taskNames  Detection task list
     * @param listener   Changed listener
     * @param resourceId resource id
     */
    void startDetections(List<String> taskNames, DetectionListenerInterface listener,
                         int resourceId);


    /**
     * @param taskName 检测项 task name
     * @param activity 宿主activity host activity
     * @param status    status
     * @param payType pay type
     * @param listener Load the dynamic package callback listener
     */
    void startInteractionDetection(String taskName, Activity activity, int status, boolean payType,
            LoadDetectActivityListener listener);

    /**
     * interaction detection.
     *
     * @param names taskNames
     * @param activity activity
     * @param status status
     * @param threeDToFCheck extra parameters
     * @param listener LoadDetectActivityListener
     */
    void startInteractionDetection(List<String> names, Activity activity, int status,
            Map<String, Object> threeDToFCheck, LoadDetectActivityListener listener);

    /**
     * stop detection
     */
    void stopDetect();

    /**
     * start manual detection
     * @param taskName taskName
     * @param activity activity
     * @param status status
     * @param payType pay type
     * @return start result
     */
    boolean startManualDetection(String taskName, Activity activity, int status, String payType);
}
