/*
 * Declares what a wireless test presenter offers: attaching a view, queuing one or many detections
 * by name, and starting an interactive detection for an activity with a load listener.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.app.Activity;

import com.huawei.detectrepair.detectionengine.listener.LoadDetectActivityListener;

import java.util.List;

/**
 * presenter of wireless test
 */
public interface IWirelessTestPresenter {
    void attachDetectUi(IWirelessTestView ui);

    void startDetection(String taskName);

    void startDetections(List<String> taskList);

    void startInteractionDetection(String taskName, Activity activity, LoadDetectActivityListener listener);
}
