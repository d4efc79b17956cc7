/*
 * Callback for a named test's start and its pass-or-fail outcome.
 */
package com.huawei.detectrepair.detectionengine.listener;

public interface ITaskListener {
    void onTestBegin(String detectionName);

    void onTestComplete(boolean isSucceed);
}
