package com.huawei.diagnosis.pluginsdk;

/**
 * Reports a finished detection by task id; DetectionTask.call uses it for non-interaction tasks.
 */
public interface DetectionTaskCallback extends TaskCallback {
    /**
     * onDetectComplete
     * 
     * @param taskId taskId
     * @param detectionResult detectionResult
     */
    void onDetectComplete(String taskId, DetectionResult detectionResult);
}
