package com.huawei.hwdetectrepair.start;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's radios for the start: the Wi-Fi networks a run names in range (scan results as the system reports
 * them, and joining the one the app enables).
 */
final class HostRadio {
    private static final String WIFI = "wifi:";
    private static final String QUOTE = "\"";
    private static final int LEVEL = -50;
    private static final int FREQUENCY = 2412;

    private final Application mApp;
    private final List<String> mWifiInRange = new ArrayList<>();
    private final Set<BroadcastReceiver> mScanServed = new HashSet<>();
    private Pair<Integer, Boolean> mJoined;

    HostRadio(Application app) {
        mApp = app;
    }

    /**
     * Takes a run's radio word: wifi:SSID,SSID.
     *
     * @param arg the argument
     * @return true when it was a radio word
     */
    boolean take(String arg) {
        if (arg.startsWith(WIFI)) {
            mWifiInRange.addAll(Arrays.asList(arg.substring(WIFI.length()).split(",")));
            List<ScanResult> results = new ArrayList<>();
            for (int i = 0; i < mWifiInRange.size(); i++) {
                results.add(ShadowScanResult.newInstance(mWifiInRange.get(i), "02:00:00:00:00:1" + i, "[ESS]",
                    LEVEL, FREQUENCY));
            }
            wifi().setScanResults(results);
            return true;
        }
        return false;
    }

    private ShadowWifiManager wifi() {
        return Shadows.shadowOf(mApp.getSystemService(WifiManager.class));
    }

    /**
     * Does the system's part once: reports the scan results to each receiver newly waiting for them (sent with
     * the permission it asks of senders; the system holds all), and joins the network the app enabled when it
     * is in range.
     *
     * @return true when it sent the app something to handle
     */
    boolean serve() {
        if (mWifiInRange.isEmpty()) {
            return false;
        }
        boolean isSent = false;
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(mApp).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    && mScanServed.add(wrapper.broadcastReceiver)) {
                mApp.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), wrapper.broadcastPermission);
                isSent = true;
            }
        }
        Pair<Integer, Boolean> enabled = wifi().getLastEnabledNetwork();
        if (enabled == null || enabled.equals(mJoined)) {
            return isSent;
        }
        mJoined = enabled;
        WifiConfiguration config = wifi().getWifiConfiguration(enabled.first);
        String ssid = config == null || config.SSID == null ? "" : config.SSID.replace(QUOTE, "");
        if (!mWifiInRange.contains(ssid)) {
            return isSent;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = Shadows.shadowOf(info);
        shadowInfo.setSSID(QUOTE + ssid + QUOTE);
        shadowInfo.setNetworkId(enabled.first);
        wifi().setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        mApp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        System.out.println("host: joined Wi-Fi " + ssid);
        return true;
    }
}
