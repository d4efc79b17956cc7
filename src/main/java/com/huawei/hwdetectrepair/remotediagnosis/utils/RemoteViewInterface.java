package com.huawei.hwdetectrepair.remotediagnosis.utils;

/**
 * The screen a remote detection presenter reports to.
 */
public interface RemoteViewInterface {
    /**
     * A detection item started.
     *
     * @param item the item name
     */
    void updateDetectProcess(String item);

    /**
     * All detections ended.
     *
     * @param code 0 when finished normally
     */
    void onDetectFinished(int code);
}
