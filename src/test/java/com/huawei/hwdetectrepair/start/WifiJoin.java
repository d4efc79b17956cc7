package com.huawei.hwdetectrepair.start;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Host part: the system's Wi-Fi joining. When the app has asked to connect to a network it added
 * (WifiManager.enableNetwork), the host joins it as the system would: the connection info names it,
 * a connected Wi-Fi network is up, and the network-state broadcast goes out.
 */
public final class WifiJoin {
    private static final int NETWORK_HANDLE = 1;

    private WifiJoin() {
    }

    /**
     * Joins the network the app last asked to connect to, if it is not joined yet.
     *
     * @param context the app's context
     * @return the joined SSID, or null when there was nothing to join
     */
    public static String joinRequested(Context context) {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        Pair<Integer, Boolean> asked = Shadows.shadowOf(wifi).getLastEnabledNetwork();
        WifiInfo current = wifi.getConnectionInfo();
        // && binds tighter than ||. The method returns early with no enable request, or when
        // already on that network with the handshake completed.
        if (asked == null || current != null && current.getNetworkId() == asked.first
                && current.getSupplicantState() == SupplicantState.COMPLETED) {
            return null;
        }
        // An id the app never added has no configuration, so nothing is joined.
        WifiConfiguration config = Shadows.shadowOf(wifi).getWifiConfiguration(asked.first);
        if (config == null) {
            return null;
        }
        join(context, config.SSID, asked.first);
        return config.SSID;
    }

    /**
     * Joins a network: connection info, a connected Wi-Fi network, then the broadcast.
     *
     * @param context the app's context
     * @param ssid network name, quoted as WifiConfiguration holds it or plain
     * @param networkId the network's id in WifiManager
     */
    public static void join(Context context, String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiConfiguration holds the SSID quoted: "\"Home\"" becomes Home.
        Shadows.shadowOf(info).setSSID(ssid.replace("\"", ""));
        Shadows.shadowOf(info).setNetworkId(networkId);
        Shadows.shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = context.getSystemService(WifiManager.class);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, Wi-Fi type, subtype 0, available, and connected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network is added and made active before the broadcast, so receivers that query
        // connectivity see it connected.
        Shadows.shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(NETWORK_HANDLE), network);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }
}
