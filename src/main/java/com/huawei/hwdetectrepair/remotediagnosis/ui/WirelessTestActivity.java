package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.hwdetectrepair.remotediagnosis.presenter.WirelessTestPresenter;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The wireless and final test screen: runs the items of a serial-number task found by
 * InquireSnActivity through WirelessTestPresenter, which saves the result and hands the logs to
 * the log service.
 */
public class WirelessTestActivity extends RemoteViewActivity implements RemoteViewInterface {
    private static final String KEY_START_TIME = "ddt_test_start_time";

    private WirelessTestPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no items there is nothing to run: the handler reports it and none of the setup
        // below happens, so mPresenter stays null for this screen.
        if (mFieldDiagnosis == null || mFieldDiagnosis.length == 0) {
            mHandler.sendEmptyMessage(MSG_NO_DETECT_ITEM);
            return;
        }
        mDetectItems = new ArrayList<>(Arrays.asList(mFieldDiagnosis));
        ParametersUtils.getInstance().initLogFileDir(this);
        // The saver is reset with the same items before any detection starts, so results of an
        // earlier run are not mixed into this one.
        SaveResultManager.getInstance().resetResultSaver(getDetectType(), mFieldDiagnosis);
        bindRemoteService();
        mPresenter = new WirelessTestPresenter(this);
        mPresenter.attachDetectUi(this);
        // A start time passed in by the caller is kept; without it the run counts from now.
        mPresenter.setStartTime(getIntent().getLongExtra(KEY_START_TIME, System.currentTimeMillis()));
        setRoundProgress();
        setStateAndUpdate();
        // Detections start last, once the presenter holds this screen and the progress view is
        // set, because the presenter reports back through both.
        mPresenter.startDetections(mDetectItems);
    }

    /**
     * The screen's handler, which the presenter posts to.
     *
     * @return the handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onDetectDoing() {
        showRoundProcessView();
    }

    @Override
    protected int getDetectType() {
        return 2;
    }

    @Override
    public void updateDetectProcess(String item) {
        // Once the user has quit, item names are no longer shown. The update is posted because the
        // presenter may call from another thread.
        if (!isUserQuit()) {
            runOnUiThread(() -> updateProcess(item));
        }
    }

    @Override
    public void onDetectFinished(int code) {
        // The animation is stopped on the UI thread, and the finish goes through the handler
        // rather than being handled here.
        runOnUiThread(this::stopAnimation);
        mHandler.sendEmptyMessage(MSG_DETECT_FINISHED);
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }
}
