/*
 * Waits for the phone to join a Wi-Fi hotspot and shows the connection state. On success it starts
 * ConnectManagerService, backs up and turns off smart network switching, and shows the success
 * text. WifiUtils calls back through two listener interfaces: a success goes through a
 * weak-reference handler and is handled once. A failure shows a non-cancelable dialog, or is held
 * until onResume if the window lacks focus. Both dialog buttons reset WifiUtils and finish the
 * activity; retry also opens the QR scanner. Receiver and listener are registered in onCreate and
 * released in onDestroy.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.QrCodeScannerAppActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.huawei.hwdetectrepair.fielddiagnosis.util.WifiUtils;

import java.lang.ref.WeakReference;

/**
 * Waiting Activity.
 */
public class WaitingActivity extends BaseActivity implements WifiUtils.ConnectWifiFailCallBack,
        WifiUtils.ConnectSucListener {
    private static final String TAG = "WaitingActivity";
    private static final int MSG_CONNECT_SUC = 1;
    private Context mContext;
    private WifiUtils mWifiUtils;
    private TextView mPromptText;
    /**
     * Set when a failure arrives without window focus, so onResume can show the dialog later.
     */
    private boolean mIsShowTimeoutDialog = false;
    /**
     * Ensures success handling runs only once per activity instance.
     */
    private boolean mIsConnected = false;
    /**
     * Stops the failure dialog from being shown again while it is already up.
     */
    private boolean mIsShowingConnectFail;
    private AlertDialog mConnectFailDialog;
    /**
     * Posting through this handler moves the success UI work onto the main thread.
     */
    private Handler mHandler = new WaitingHandler(this);

    /**
     * Starts the service before changing settings and text.
     */
    private void connectedSuccess() {
        startService();
        mWifiUtils.backupAndDisableSmartNetwork();
        mPromptText.setText(R.string.wifi_connect_success);
        mPromptText.invalidate();
    }

    private void startService() {
        Log.i(TAG, "start connect manager Service.");
        try {
            startService(new Intent(mContext, ConnectManagerService.class));
        } catch (ActivityNotFoundException e) {
            // A failed start is only logged; the prompt still shows success.
            Log.e(TAG, "service not found");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_layout);
        mPromptText = findViewById(R.id.advice_text);
        // WifiUtils is shared and keyed by the application context; this activity registers itself
        // as a listener on it.
        mWifiUtils = WifiUtils.getInstance(getApplicationContext());
        mWifiUtils.registerWifiReceiver();
        mWifiUtils.registerConnectSucListener(this);
        mContext = getApplicationContext();
        mIsConnected = false;
        // Shows the success text at once if already connected, although connectedSuccess still
        // waits for onConnectSuccess.
        if (!mWifiUtils.isWiFiConnectedToAp()) {
            mPromptText.setText(R.string.wifi_connectting);
        } else {
            mPromptText.setText(R.string.wifi_connect_success);
        }
        mWifiUtils.setConnectFailCallback(this);
        initActionBar();
        // Built once and reused for every failure; not cancelable, so only a button can close it.
        // The message text depends on Utils.isOreoVersionChina.
        mConnectFailDialog = new AlertDialog.Builder(this)
            .setMessage(Utils.isOreoVersionChina() ? R.string.connect_wifi_hotspot_fail_o
                : R.string.connect_wifi_hotspot_fail)
            .setCancelable(false)
            .setPositiveButton(R.string.scan_qr_code_tring_scan, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mConnectFailDialog.dismiss();
                    // Clearing the flag lets a later failure show the dialog again.
                    mIsShowingConnectFail = false;
                    mWifiUtils.reset();
                    try {
                        Intent intent = new Intent(WaitingActivity.this, QrCodeScannerAppActivity.class);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "activity not found");
                    }
                    // Finishes even if the scanner could not be launched.
                    finish();
                }
            })
            .setNegativeButton(R.string.scan_qr_code_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mConnectFailDialog.dismiss();
                    mIsShowingConnectFail = false;
                    mWifiUtils.reset();
                    finish();
                }
            }).create();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "actionBar is null");
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.field_title_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Consumes every menu item, not only Home.
        return true;
    }

    @Override
    public void startConnectWifiFailDialog() {
        Log.i(TAG, "this.hasWindowFocus():" + hasWindowFocus());
        // Without window focus the dialog is deferred to onResume.
        if (hasWindowFocus()) {
            realStartConnectWifiFailDialog();
        } else {
            mIsShowTimeoutDialog = true;
        }
    }

    private void realStartConnectWifiFailDialog() {
        // Runs on the UI thread whichever thread reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsShowingConnectFail) {
                    mConnectFailDialog.show();
                    mIsShowingConnectFail = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Removes the WifiUtils callbacks before leaving, so a pending failure cannot show the
        // dialog.
        mWifiUtils.removeCallback();
        super.onBackPressed();
    }

    @Override
    public void onConnectSuccess() {
        // Sets the flag after posting, so repeated callbacks post at most one message.
        if (!mIsConnected) {
            Log.i(TAG, "onConnectSuccess, update text");
            Message msg = mHandler.obtainMessage(MSG_CONNECT_SUC);
            mHandler.sendMessage(msg);
            mIsConnected = true;
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onresume, mShowTimeoutDialog:" + mIsShowTimeoutDialog);
        // Shows a failure dialog that was deferred for lack of focus.
        if (mIsShowTimeoutDialog) {
            mIsShowTimeoutDialog = false;
            realStartConnectWifiFailDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent drops any deferred failure dialog.
        mIsShowTimeoutDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWifiUtils != null) {
            mWifiUtils.unregisterConnectSucListener();
            mWifiUtils.unregisterWifiReceiver();
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; a message after
     * collection is dropped.
     */
    private static class WaitingHandler extends Handler {
        WeakReference<WaitingActivity> mActivity;

        WaitingHandler(WaitingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WaitingActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_CONNECT_SUC) {
                activity.connectedSuccess();
            }
        }
    }
}
