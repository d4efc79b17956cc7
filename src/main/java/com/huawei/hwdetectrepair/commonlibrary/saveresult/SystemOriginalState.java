/*
 * Turns Bluetooth, Wi-Fi, GPS location and NFC on or off on request. Each public method follows
 * the same path: it rejects a null context, checks that the PackageManager reports the matching
 * system feature, gets the adapter or service, and then makes the enable or disable call. A true
 * result means only that the request was made; none of the methods checks the value returned by
 * the platform call or waits for the radio to change state. False covers a null context, a missing
 * feature or an adapter that cannot be obtained.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.nfc.NfcAdapterEx;

public class SystemOriginalState {
    private static final String TAG = "SystemOriginalState";

    private SystemOriginalState() {
    }

    public static boolean isSetBluetoothStateSuccess(Context context, boolean isStateEnable) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null || !packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            return false;
        }
        // A null adapter means Bluetooth cannot be controlled here, so the method reports false
        // without making any call.
        BluetoothAdapter bltAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bltAdapter == null) {
            return false;
        }
        if (isStateEnable) {
            bltAdapter.enable();
        } else {
            bltAdapter.disable();
        }
        return true;
    }

    public static boolean isSetWifiStateSuccess(Context context, boolean isStateEnable) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null || !packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            return false;
        }
        return isWifiStateEnable(context, isStateEnable);
    }

    private static boolean isWifiStateEnable(Context context, boolean isStateEnable) {
        // getSystemService returns an Object; the instanceof test turns a missing or unexpected
        // service into false instead of a ClassCastException.
        Object wifiService = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiService instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) wifiService;
            if (wifiManager == null) {
                return false;
            }
            if (isStateEnable) {
                wifiManager.setWifiEnabled(true);
            } else {
                wifiManager.setWifiEnabled(false);
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSetGpsStateSuccess(Context context, boolean isStateEnable) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            if (isStateEnable) {
                // Unlike the NFC path, no exception is caught here, so a failure in the settings
                // write reaches the caller.
                Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
            } else {
                Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, false);
            }
            return true;
        }
        return false;
    }

    public static boolean isSetNfcStateSuccess(Context context, boolean isStateEnable) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            return isNfcStateEnable(context, isStateEnable);
        }
        return false;
    }

    private static boolean isNfcStateEnable(Context context, boolean isStateEnable) {
        // Any IllegalArgumentException or NoExtAPIException raised in this block is logged and
        // reported as false rather than passed to the caller.
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter == null) {
                return false;
            }
            if (isStateEnable) {
                // Enabling and disabling go through the static NfcAdapterEx helpers, which take
                // the adapter as an argument, rather than through methods on the adapter itself.
                NfcAdapterEx.enable(nfcAdapter);
            } else {
                NfcAdapterEx.disable(nfcAdapter);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException while get NFC adapter.");
            return false;
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException while operate NFC.");
            return false;
        }
        return true;
    }
}
