package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RepairUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the remote detection screens: reads the task from the intent, shows the progress of
 * the detection items, and when they end posts the result file to the server through
 * ConnectionService. Leaving before the end reports the task as cancelled.
 */
public abstract class RemoteViewActivity extends RemoteBaseActivity {
    /**
     * Message: all items ended, post the result.
     */
    protected static final int MSG_DETECT_FINISHED = 1;

    /**
     * Message: the task holds no item this device can detect.
     */
    protected static final int MSG_NO_DETECT_ITEM = 5;

    /**
     * Message: a new progress percentage (obj is its text).
     */
    protected static final int MSG_PROGRESS = 8;

    private static final String TAG = "RemoteViewActivity";

    private static final String KEY_TRANSACTION_ID = "transactionid";

    private static final String KEY_TIMEOUT = "TIMEOUT";

    private static final String KEY_FIELD_DIAGNOSE = "field_diagnose";

    private static final String KEY_EXTRA = "extra";

    private static final String SERVER_SUCCESS = "Succ";

    private static final String STATUS_CANCEL = "-1";

    /**
     * Task type of a detection result at the server: both screens run fault-check tasks.
     */
    private static final int TASK_TYPE_FAULT_CHECK = 1;

    private static final int MSG_UPLOAD_DONE = 2;

    private static final int PROGRESS_DURATION = 1000;

    private static final int DEFAULT_LIST_SIZE = 10;

    protected Context mContext;

    protected Handler mHandler;

    protected String mTransactionId = "";

    protected int mTimeOut;

    protected String mExtra = "";

    protected String[] mFieldDiagnosis;

    protected List<String> mDetectItems = new ArrayList<>(DEFAULT_LIST_SIZE);

    protected boolean mIsBindService = false;

    protected RepairUtils mRepairUtils = RepairUtils.getInstance();

    protected int mMobileState = -1;

    protected boolean mIsContainWifi = false;

    protected boolean mIsOriginalState = false;

    private ConnectionService.ServerConnector mConnector;

    private boolean mIsUserQuit = false;

    private boolean mIsFinished = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnector = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mHandler = new RemoteHandler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExtraInformation() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        try {
            mTransactionId = intent.getStringExtra(KEY_TRANSACTION_ID);
            mTimeOut = intent.getIntExtra(KEY_TIMEOUT, 0);
            mFieldDiagnosis = intent.getStringArrayExtra(KEY_FIELD_DIAGNOSE);
            mExtra = intent.getStringExtra(KEY_EXTRA);
        } catch (BadParcelableException e) {
            Log.e(TAG, "bad extras");
        }
    }

    /**
     * The detection type of the result saver: 1 remote detection, 2 wireless test.
     *
     * @return the detection type
     */
    protected abstract int getDetectType();

    /**
     * Binds ConnectionService, through which the result is posted.
     */
    protected void bindRemoteService() {
        if (mIsBindService) {
            return;
        }
        mIsBindService = bindService(new Intent(this, ConnectionService.class), mServiceConnection,
            Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the round progress at 0 before the items run.
     */
    protected void setRoundProgress() {
        mRoundProcess.stopRoller(ANIMA_PROGRESS_MIN);
        mProgressIndicator.setProgress(ANIMA_PROGRESS_MIN);
    }

    /**
     * Starts the detecting state.
     */
    protected void setStateAndUpdate() {
        setState(DETECT_STATE_DOING);
    }

    /**
     * Shows the round progress while the items run.
     */
    protected void showRoundProcessView() {
        setStateView(GONE, true);
        mRoundProcess.setVisibility(View.VISIBLE);
        mProgressIndicator.setWaitingAnimationEnabled(true);
        setText(R.string.rd_remote_detecting);
    }

    /**
     * Shows which item is running.
     *
     * @param item the item name
     */
    protected void updateProcess(String item) {
        setNotice(item);
    }

    /**
     * Stops the progress at its end.
     */
    protected void stopAnimation() {
        stopAnimation(ANIMA_PROGRESS_MAX, ANIMA_PROGRESS_MAX);
    }

    /**
     * Shown when no server address is configured for this country.
     */
    protected void showNoServerView() {
        setNoNetworkView(R.string.rd_remote_no_server);
        setButtonText(R.string.rd_common_exit);
        setBottomArea(FLAG_SHOW_ONE_AREA);
    }

    /**
     * Whether the user chose to leave the task.
     *
     * @return true after the user quit
     */
    protected boolean isUserQuit() {
        return mIsUserQuit;
    }

    /**
     * Asks whether to leave the running task; leaving reports it cancelled to the server.
     */
    protected void showDialog() {
        if (mIsFinished) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
            .setMessage(R.string.rd_remote_quit_detect)
            .setPositiveButton(R.string.rd_common_exit, (dialog, which) -> {
                mIsUserQuit = true;
                if (mConnector != null) {
                    mConnector.setFaultCheckCancel(mTransactionId, STATUS_CANCEL, null);
                }
                finish();
            })
            .setNegativeButton(R.string.rd_common_cancel, null)
            .show();
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getId() == R.id.button3) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsContainWifi) {
            SystemOriginalState.setWifiState(mContext, mIsOriginalState);
        }
        if (mMobileState != -1) {
            Settings.Global.putInt(getContentResolver(), "mobile_data", mMobileState);
        }
        if (mIsBindService) {
            unbindService(mServiceConnection);
            mIsBindService = false;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private void commitResult() {
        if (mIsUserQuit) {
            return;
        }
        if (mConnector == null) {
            Log.e(TAG, "connection service not bound");
            showFinishedView(false);
            return;
        }
        mConnector.commitCheckResult(mTransactionId, LogCollectionService.getRemoteCompressFile(),
            ParametersUtils.getRemoteResultFilePath(), TASK_TYPE_FAULT_CHECK, new UploadCallback());
    }

    /**
     * Shows the end of the task: the result reached the server, or it could not be sent.
     *
     * @param isSuccess true when the result was sent
     */
    protected void showFinishedView(boolean isSuccess) {
        mIsFinished = true;
        if (isSuccess) {
            setState(DETECT_STATE_SUCCESS);
            setStateView(R.drawable.ic_diagnosis_complete_new, false);
            setText(R.string.rd_remote_result_uploaded);
        } else {
            setState(DETECT_STATE_NO_NET);
            setNoNetworkView(R.string.rd_remote_upload_fail);
        }
        setButtonText(R.string.rd_common_exit);
        setBottomArea(FLAG_SHOW_ONE_AREA);
    }

    /**
     * Hears the server's answer to the posted result.
     */
    private class UploadCallback implements ConnectorCallback {
        @Override
        public void onServerResponse(String response) {
            boolean isSuccess = response != null && response.contains(SERVER_SUCCESS);
            mHandler.obtainMessage(MSG_UPLOAD_DONE, isSuccess).sendToTarget();
        }
    }

    /**
     * Handles the screen's messages on the main thread.
     */
    private class RemoteHandler extends Handler {
        RemoteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_DETECT_FINISHED:
                    commitResult();
                    break;
                case MSG_UPLOAD_DONE:
                    showFinishedView(Boolean.TRUE.equals(msg.obj));
                    break;
                case MSG_NO_DETECT_ITEM:
                    mIsFinished = true;
                    setPromptView(R.drawable.norecord, R.string.rd_remote_no_item);
                    setButtonText(R.string.rd_common_exit);
                    setBottomArea(FLAG_SHOW_ONE_AREA);
                    break;
                case MSG_PROGRESS:
                    if (msg.obj instanceof String) {
                        mRoundProcess.setNumberByDuration(Integer.parseInt((String) msg.obj), PROGRESS_DURATION);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
