package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.remotediagnosis.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen where the user types the verify code a remote engineer gave them. The code fetches
 * its task from the server (/faultcheck/getTask); a task found goes on to the remote diagnosis
 * screen, which asks for consent and runs it. Subclasses that find their task another way say so
 * with {@link #isNeedServerDetectStatus()} and use the server reporting kept here.
 */
public class InputVerifyAppActivity extends BaseActivity {
    private static final String TAG = "InputVerifyAppActivity";

    private static final String ACTION_REMOTE_DIAGNOSIS = "com.huawei.hwdetectrepair.REMOTE_DIAGNOSIS";

    private static final String KEY_DATA = "data";

    private static final String KEY_STATUS = "status";

    private static final String KEY_TRANSACTION_ID = "transactionid";

    private static final String SERVER_SUCCESS = "Succ";

    private static final String START_TYPE_INPUT = "1";

    private static final int STATUS_REJECT = -1;

    private static final int TYPE_DETECT = 1;

    /**
     * The newest app version the server named in the task, sent back with the task's status.
     */
    protected String appNewVer = "";

    /**
     * Asks the user of a foldable phone to unfold it first.
     */
    protected AlertDialog mFoldDialog;

    protected boolean mIsShowFoldTipDialog = false;

    /**
     * True between onResume and onPause.
     */
    protected boolean mIsActive = false;

    private ConnectionService.ServerConnector mConnector;

    private boolean mIsBound = false;

    private EditText mCodeView;

    private TextView mTipView;

    private Button mConfirmButton;

    private String mTaskData;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ConnectionService.ServerConnector) {
                mConnector = (ConnectionService.ServerConnector) service;
                mConnector.setStartType(START_TYPE_INPUT);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnector = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsBound = bindService(new Intent(this, ConnectionService.class), mServiceConnection,
            Context.BIND_AUTO_CREATE);
        if (isNeedServerDetectStatus()) {
            setContentView(R.layout.rd_activity_input_verify);
            setActionBar(findViewById(R.id.hw_toolbar));
            mCodeView = findViewById(R.id.et_verify_code);
            mTipView = findViewById(R.id.tv_verify_tip);
            mConfirmButton = findViewById(R.id.bt_verify_confirm);
            mConfirmButton.setOnClickListener(view -> queryTask());
        }
    }

    /**
     * Whether this screen asks the server for the task of a typed code.
     *
     * @return true for the code entry screen
     */
    protected boolean isNeedServerDetectStatus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFoldDialog != null && mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Builds the dialog that asks to unfold the phone; its button leaves the screen.
     */
    protected void initFoldDialog() {
        mFoldDialog = new AlertDialog.Builder(this)
            .setPositiveButton(R.string.diagnosis_i_know, (dialog, which) -> finish())
            .setCancelable(false)
            .create();
    }

    /**
     * The phone is unfolded: the screen's task can go on without the unfold tip.
     */
    protected void addDeviceSnResult() {
        if (mFoldDialog != null && mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
        mIsShowFoldTipDialog = false;
    }

    /**
     * Reports to the server what the user answered to a task.
     *
     * @param transactionId the task
     * @param detectScene the scene of the task
     * @param type the task type
     * @param status 1 accepted, -1 refused
     * @param callback hears the server's reply, may be null
     */
    protected void setFaultCheckSecretStatus(String transactionId, String detectScene, int type, int status,
        ConnectorCallback callback) {
        if (mConnector == null) {
            Log.e(TAG, "connection service not bound, scene " + detectScene);
            if (callback != null) {
                callback.onServerResponse(null);
            }
            return;
        }
        mConnector.setFaultCheckSecretStatus(transactionId, status, type, appNewVer, callback);
    }

    /**
     * The task was found: the remote diagnosis screen asks for consent and runs it.
     */
    protected void receiveRemoteDiagnosis() {
        Intent intent = new Intent(ACTION_REMOTE_DIAGNOSIS);
        intent.setPackage(getPackageName());
        intent.putExtra(KEY_DATA, mTaskData);
        startActivity(intent);
        finish();
    }

    /**
     * The user refused the task: the server hears it and the screen closes.
     */
    protected void rejectRemoteDiagnosis() {
        try {
            String transactionId = new JSONObject(mTaskData).optString(KEY_TRANSACTION_ID);
            setFaultCheckSecretStatus(transactionId, "", TYPE_DETECT, STATUS_REJECT, null);
        } catch (JSONException e) {
            Log.e(TAG, "task json error");
        }
        finish();
    }

    private void queryTask() {
        String code = mCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mTipView.setText(R.string.rd_input_verify_hint);
            return;
        }
        if (!Utils.isNetworkConnected(this)) {
            mTipView.setText(R.string.rd_internet_no_connection);
            return;
        }
        if (mConnector == null) {
            mTipView.setText(R.string.rd_input_verify_fail);
            return;
        }
        mConfirmButton.setEnabled(false);
        mTipView.setText(R.string.rd_input_verify_querying);
        mConnector.isRemoteEnable(code, response -> runOnUiThread(() -> onTaskResponse(response)));
    }

    private void onTaskResponse(String response) {
        mConfirmButton.setEnabled(true);
        try {
            JSONObject json = new JSONObject(response == null ? "" : response);
            if (SERVER_SUCCESS.equalsIgnoreCase(json.optString(KEY_STATUS))) {
                mTaskData = json.getJSONObject(KEY_DATA).toString();
                receiveRemoteDiagnosis();
                return;
            }
        } catch (JSONException e) {
            Log.e(TAG, "task response error");
        }
        mTipView.setText(R.string.rd_input_verify_fail);
    }
}
