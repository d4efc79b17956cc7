package com.huawei.hwdetectrepair.remotediagnosis.presenter;

import android.app.Activity;

import com.huawei.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;

import java.util.List;

/**
 * 远程检测Presenter接口
 *
 */
public interface RemotePresenterInterface {
    /**
     * Values passed to onDetectFinished. DiagnosisTestPresenter sends FINISH_STOP_ANIMATION after
     * saving the results.
     */
    int FINISH_NO_STOP_ANIMATION = 1;
    int FINISH_STOP_ANIMATION = 0;

    /**
     * 关联检测界面
     *
     * @param remoteViewInterface RemoteViewInterface
     */
    void attachDetectUi(RemoteViewInterface remoteViewInterface);

    /**
     * 开启某项或某几项检测
     *
     * @param detectNames detectNames
     */
    void startDetections(List<String> detectNames);

    /**
     * 开启某一项检测
     *
     * @param detectName detectName
     */
    void startDetection(String detectName);

    /**
     * getNextDetectItemName
     *
     * @return String
     */
    String getNextDetectItemName();

    /**
     * startInteractionDetection
     *
     * @param detectItemNames detectItemNames
     * @param activity activity
     * @param transaction transaction
     * @param totalLength totalLength
     * @param route route
     * @return List
     */
    List<String> startInteractionDetection(List<String> detectItemNames, Activity activity,
                                           String transaction, int totalLength, int route);
}
