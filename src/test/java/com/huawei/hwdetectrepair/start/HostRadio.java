package com.huawei.hwdetectrepair.start;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's radios for the start: the Wi-Fi networks a run names in range (scan results as the system reports
 * them; the start joins the one the app enables through WifiJoin), the Wi-Fi network a phone is on from the
 * start, and a dual-SIM phone with a mobile network and the SIM state a run
 * names in slot 1 (slot 2 empty).
 */
final class HostRadio {
    private static final String WIFI = "wifi:";
    private static final String SIM = "sim:";
    private static final String WIFI_JOINED = "wifijoin:";
    // not one the app added (those count up from 0), so the app's own choice is still joined
    private static final int JOINED_NETWORK_ID = -1;
    private static final int SLOTS = 2;
    private static final int SUB_ID = 1;
    private static final int LEVEL = -50;
    private static final int FREQUENCY = 2412;

    /** True when the run names a SIM state: the device is a phone, its mobile network is supported. */
    private static boolean sHasModem;

    private final Application mApp;
    private final List<String> mWifiInRange = new ArrayList<>();
    private final Set<BroadcastReceiver> mScanServed = new HashSet<>();

    HostRadio(Application app) {
        mApp = app;
        sHasModem = false;
    }

    /**
     * Takes a run's radio word: wifi:SSID,SSID, wifijoin:SSID (the phone is on that Wi-Fi network from the
     * start) or sim:absent|pin|ready.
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
        if (arg.startsWith(WIFI_JOINED)) {
            WifiJoin.join(mApp, arg.substring(WIFI_JOINED.length()), JOINED_NETWORK_ID);
            return true;
        }
        if (arg.startsWith(SIM)) {
            phone(arg.substring(SIM.length()));
            return true;
        }
        return false;
    }

    private ShadowWifiManager wifi() {
        return Shadows.shadowOf(mApp.getSystemService(WifiManager.class));
    }

    private void phone(String state) {
        int simState;
        if ("absent".equals(state)) {
            simState = TelephonyManager.SIM_STATE_ABSENT;
        } else if ("pin".equals(state)) {
            simState = TelephonyManager.SIM_STATE_PIN_REQUIRED;
        } else if ("ready".equals(state)) {
            simState = TelephonyManager.SIM_STATE_READY;
        } else {
            throw new IllegalArgumentException("sim state: absent, pin or ready, not " + state);
        }
        sHasModem = true;
        ShadowTelephonyManager telephony = Shadows.shadowOf(mApp.getSystemService(TelephonyManager.class));
        telephony.setPhoneCount(SLOTS);
        telephony.setActiveModemCount(SLOTS);
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        telephony.setSimState(0, simState);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        if (simState != TelephonyManager.SIM_STATE_ABSENT) {
            Shadows.shadowOf(mApp.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                    .setId(SUB_ID).setSimSlotIndex(0).buildSubscriptionInfo());
        }
    }

    /**
     * Does the system's part once: reports the scan results to each receiver newly waiting for them (sent with
     * the permission it asks of senders; the system holds all).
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
        return isSent;
    }

    /**
     * The connectivity service of the host's device: a mobile network is supported on a phone (a run that
     * names a SIM state), as Robolectric otherwise answers for every network type (not supported).
     */
    @Implements(ConnectivityManager.class)
    public static class PhoneConnectivity extends ShadowConnectivityManager {
        /**
         * Whether the device supports the network type.
         *
         * @param networkType the type
         * @return true for the mobile network on a phone
         */
        @Implementation
        protected boolean isNetworkSupported(int networkType) {
            return sHasModem && networkType == ConnectivityManager.TYPE_MOBILE;
        }
    }
}
