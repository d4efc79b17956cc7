package com.huawei.diagnosis.pluginsdk;

/**
 * Receives the result produced by a custom detection fragment, together with the fragment's name.
 */
public interface DetectResultListener {
    /**
     * onDetectFragmentResult
     *
     * @param fragmentName fragment's name
     * @param detectionResult detection result
     * @param result result
     */
    void onDetectFragmentResult(String fragmentName, DetectionResult detectionResult, String result);
}
