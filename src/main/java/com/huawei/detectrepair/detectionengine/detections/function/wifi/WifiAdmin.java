/*
 * Controls Wi-Fi through the platform WifiManager and ConnectivityManager: it turns the radio on
 * and off, reads state, scan results and the current connection, and joins a network by SSID and
 * password. The constructor looks up both managers once from the context, and every method uses
 * them directly.
 */
package com.huawei.detectrepair.detectionengine.detections.function.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.util.List;

/**
 * Wraps WifiManager and ConnectivityManager for Wi-Fi control.
 *
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;

    /**
     * safeTypeConvert keeps a manager only if the system service has the expected type and sets
     * the field to null otherwise; with a null context both fields stay null.
     */
    public WifiAdmin(Context context) {
        if (context != null) {
            mWifiManager = Utils.safeTypeConvert(context.getSystemService("wifi"),
                    WifiManager.class).orElse(null);
            mConnectivityManager = Utils.safeTypeConvert(context.getSystemService("connectivity"),
                    ConnectivityManager.class).orElse(null);
        }
    }

    /**
     * Calls setWifiEnabled only when the state has to change and returns true if Wi-Fi is already
     * on; closeWifi works the same way for turning it off.
     */
    public boolean openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(true);
        }
        return true;
    }

    public boolean closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            return mWifiManager.setWifiEnabled(false);
        }
        return true;
    }

    public int checkState() {
        return mWifiManager.getWifiState();
    }

    public boolean isEnable() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(1);
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void startScan() {
        this.mWifiManager.startScan();
    }

    public String getSsid() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        return wifiInfo.getSSID();
    }

    /**
     * Returns the raw RSSI of the current connection, not a level bucket, or 0 when there is no
     * connection info.
     */
    public int getSignalLevel() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return 0;
        }
        return wifiInfo.getRssi();
    }

    public List<ScanResult> getScanResults() {
        return mWifiManager.getScanResults();
    }

    public boolean connectWifiSSID(String ssid, String password) {
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration takes the SSID and preSharedKey as quoted strings, so both are wrapped
        // in double quotes.
        configuration.SSID = ("\"" + ssid + "\"");
        // A null or empty password takes the open-network branch; any other password sets the key
        // and the hidden-SSID flag, along with the allowed auth algorithm and ciphers.
        if ((password == null) || ("".equals(password))) {
            configuration.allowedKeyManagement.set(0);
        } else {
            configuration.preSharedKey = ("\"" + password + "\"");
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(0);
            configuration.allowedGroupCiphers.set(2);
            configuration.allowedKeyManagement.set(1);
            configuration.allowedPairwiseCiphers.set(1);
            configuration.allowedGroupCiphers.set(3);
            configuration.allowedPairwiseCiphers.set(2);
        }
        configuration.status = 2;
        int wifiManagerId = mWifiManager.addNetwork(configuration);
        // addNetwork returns -1 when it rejects the configuration, which makes enableNetwork fail;
        // because of the short-circuit &&, reconnect runs only after enableNetwork succeeds.
        return mWifiManager.enableNetwork(wifiManagerId, true) && mWifiManager.reconnect();
    }

}
