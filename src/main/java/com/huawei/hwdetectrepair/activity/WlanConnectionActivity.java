/*
 * Lets the user join the Wi-Fi network passed in the launching intent, then hands off to
 * InquireSnActivity. onCreate reads the ScanResult, shows its SSID and shows the password field
 * only when isSecured finds a security mode. connect() adds and enables a configuration, then
 * registers mStateReceiver. That receiver calls onConnected once the current connection matches
 * the chosen SSID. mIsReceiverRegistered ties registration in connect() to unregistration in
 * onDestroy.
 */
package com.huawei.hwdetectrepair.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.remotediagnosis.ui.InquireSnActivity;

/**
 * Connects to the service centre Wi-Fi chosen in AvailableWlanActivity (extra "wlan_name"), then
 * opens the service centre's task inquiry.
 */
public class WlanConnectionActivity extends LockDetectionBaseActivity {
    private static final String TAG = "WlanConnectionActivity";

    private static final String WLAN_NAME = "wlan_name";

    /**
     * Configured and reported SSIDs are wrapped in double quotes, so a network named Lab is
     * compared as "Lab" with the quotes.
     */
    private static final String QUOTE = "\"";

    /**
     * Matched as substrings of the capabilities string, so "[WPA2-PSK-CCMP][ESS]" counts as
     * secured through PSK.
     */
    private static final String[] SECURED_MODES = {"WEP", "PSK", "EAP", "SAE"};

    private ScanResult mScanResult;

    private WifiManager mWifiManager;

    private EditText mPasswordView;

    private TextView mStateView;

    /**
     * Set on the first successful connect() so repeated clicks register the receiver once, and so
     * onDestroy unregisters only a registered receiver, since unregistering one that is not
     * registered throws.
     */
    private boolean mIsReceiverRegistered;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // the broadcast is sticky: a connection counts only once it is to the chosen network
            if (info != null && info.isConnected()
                    && (QUOTE + mScanResult.SSID + QUOTE).equals(mWifiManager.getConnectionInfo().getSSID())) {
                onConnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_connection);
        initActionBar();
        mWifiManager = getApplicationContext().getSystemService(WifiManager.class);
        mScanResult = getIntent() == null ? null : getIntent().getParcelableExtra(WLAN_NAME);
        // Every later method dereferences both, so the activity finishes before any view is bound.
        if (mScanResult == null || mWifiManager == null) {
            Log.e(TAG, "no network to connect");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.wlan_ssid)).setText(mScanResult.SSID);
        mPasswordView = findViewById(R.id.wlan_password);
        mPasswordView.setVisibility(isSecured() ? View.VISIBLE : View.GONE);
        mStateView = findViewById(R.id.wlan_connect_state);
        findViewById(R.id.wlan_connect_button).setOnClickListener(view -> connect());
    }

    private boolean isSecured() {
        String capabilities = mScanResult.capabilities == null ? "" : mScanResult.capabilities;
        for (String mode : SECURED_MODES) {
            if (capabilities.contains(mode)) {
                return true;
            }
        }
        return false;
    }

    private void connect() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = QUOTE + mScanResult.SSID + QUOTE;
        String password = mPasswordView.getText().toString();
        // An empty password, even on a secured network, takes the open-network branch with key
        // management NONE.
        if (isSecured() && !TextUtils.isEmpty(password)) {
            config.preSharedKey = QUOTE + password + QUOTE;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure; enableNetwork with true also disables other configured
        // networks so the device attempts this one.
        if (networkId < 0 || !mWifiManager.enableNetwork(networkId, true)) {
            mStateView.setText(R.string.main_wlan_failed);
            return;
        }
        mStateView.setText(R.string.main_wlan_connecting);
        if (!mIsReceiverRegistered) {
            // Listening starts only after the network is enabled, so the failure path above never
            // registers a receiver.
            registerReceiver(mStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            mIsReceiverRegistered = true;
        }
    }

    private void onConnected() {
        mStateView.setText(R.string.main_wlan_connected);
        try {
            // A missing inquiry activity is only logged; the activity still finishes, and
            // onDestroy then unregisters the receiver.
            startActivity(new Intent(this, InquireSnActivity.class));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not get inquire activity");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsReceiverRegistered) {
            unregisterReceiver(mStateReceiver);
            mIsReceiverRegistered = false;
        }
    }
}
