/*
 * Declares the screen-side contract for the remote log feedback flow. A caller reads the user's
 * input through it, the feedback text and the attachment paths. It also switches the screen
 * between upload, log collection and switch-opening states, shows timeouts, failures and partial
 * multi-device results, opens dialogs, and finally closes the view.
 */
package com.huawei.hwdetectrepair.remotelog.view;

import android.content.DialogInterface;

import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.ui.NetworkDialog;

import java.util.List;

public interface FeedbackView {
    String getFeedbackText();

    /**
     * Returns the paths of the files the user chose to attach to the feedback.
     */
    String[] getAttachFilePaths();

    void showRemainingTime(final String time, boolean isWifiUpload);

    void showBeforeUpload();

    void showWaitWifi();

    void showUploadDoing();

    void showCollectDoing();

    void showOpenSwitchDoing();

    /**
     * Both lists are given so that the screen can show which devices succeeded and which failed in
     * the same multi-device upload.
     */
    void showMultiUploadPartSucc(List<DeviceInfo> succeedDeviceList, List<DeviceInfo> failedList);

    void showMultiOpenPartSucc(List<DeviceInfo> succeedDeviceList, List<DeviceInfo> failedList);

    void showMultCollectPartSucc(List<DeviceInfo> succeedDeviceList, List<DeviceInfo> failedList);

    void showUploadNoNet();

    void showCollectTimeOut();

    void showUploadTimeOut();

    void showOpenSwitchSuccess(String gearId);

    void showUploadSuccess();

    void showCollectFail();

    void showUploadFail();

    void showInputFeedback();

    void showOpenSwitchFail(boolean isWifi);

    void showCancelDialog(DialogInterface.OnClickListener listener);

    void showHiViewDialog(boolean isEnableHiRemotelog);

    /**
     * The selection made in the dialog is reported back through the listener rather than returned.
     */
    void showNetworkSelectDialog(String mSlaveId, NetworkDialog.OnSelectListener listener);

    void exitView();
}
