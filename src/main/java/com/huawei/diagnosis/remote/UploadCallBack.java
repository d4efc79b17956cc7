package com.huawei.diagnosis.remote;

/**
 * Receives the raw server response string for an upload started by ResultUploadTask.
 */
public interface UploadCallBack {

    /**
     * onServerResponse
     *
     * @param result result    void
     */
    void onServerResponse(String result);
}
