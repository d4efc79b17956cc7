/*
 * Reads and changes device settings (airplane mode, Bluetooth, Wi‑Fi, GPS location mode, NFC,
 * screen brightness, the cover setting and the Wi‑Fi hotspot) and checks whether a log process is
 * running. Every method is static and keeps no state between calls. The Bluetooth, Wi‑Fi, GPS and
 * NFC readers and setters return false when the context is null or the device lacks the matching
 * system feature. Those setters report only that a request was sent, not that the state really
 * changed. The log check starts a ps command and scans its output for a process path.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;

/**
 * SystemOriginalState
 *
 */
public class SystemOriginalState {
    /**
     * 信号灯开启
     */
    private static final boolean IS_SIGN_TURN_ON = true;

    /**
     * 信号灯关闭
     */
    private static final boolean IS_SIGN_TURN_OFF = false;

    /**
     * Written to Settings.Secure.LOCATION_MODE by setGpsState to turn location on;
     * LOCATION_MODE_OFF is written to turn it off.
     */
    private static final int LOCATION_MODE_ON = 3;

    private static final String TAG = "SystemOriginalState";

    private static final int LOCATION_MODE_OFF = 0;

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Process paths searched for in ps output; any output line containing one of them counts as
     * that log service running.
     */
    private static final String LOGCAT_SERVICE = "/system/bin/logcat";

    private static final String KMSG_LOG_SERVICE = "/system/bin/kmsgcat";

    /**
     * The only two commands isExecuteShell will run; any other command string makes it return
     * false without starting a process.
     */
    private static final String PS_LOGCAT = "ps logcat";

    private static final String PS_KMSG_LOG = "ps kmsg";

    /**
     * Names of the NfcAdapter methods that invokeNfc looks up and calls by reflection.
     */
    private static final String NFC_ENABLE = "enable";

    private static final String NFC_DISABLE = "disable";

    /**
     * Settings.Global key shared by getHallState and setHallState.
     */
    private static final String COVER_ENABLED = "cover_enabled";

    private SystemOriginalState() {
    }

    /**
     * if Airplane mode is enabled or not before testing
     *
     * @param context context
     * @return boolean
     */
    public static boolean getAirplaneState(Context context) {
        if (context == null) {
            return false;
        }
        // Only a mode value of exactly 1 counts as on; any other value is reported as off.
        boolean isAirOn = (Utils.getAirPlaneMode(context) == 1);
        if (isAirOn) {
            Log.i(TAG, "airplane's original state is on");
            return true;
        }
        return false;
    }

    /**
     * if bluetooth is enabled or not before testing
     *
     * @param context context
     * @return boolean
     */
    public static boolean getBluetoothState(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Without the Bluetooth feature the adapter is never queried and the state is reported as
        // off.
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Log.i(TAG, "bluetooth's original state is on.");
                return true;
            }
        }
        return false;
    }

    /**
     * set Bluetooth State
     *
     * @param context   context
     * @param isOpenBlu isOpenBlu
     * @return boolean
     */
    public static boolean setBluetoothState(Context context, boolean isOpenBlu) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return false;
            }
            // The enable or disable result is not checked, so true means only that the adapter
            // exists and the request was sent.
            if (isOpenBlu) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
            return true;
        }
        return false;
    }

    /**
     * if wifi is enabled or not before testing
     *
     * @param context context
     * @return boolean
     */
    public static boolean getWifiState(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            // An empty result from safeTypeConvert becomes null here and is then reported as Wi‑Fi
            // off.
            WifiManager wifiManager = Utils.safeTypeConvert(
                    context.getSystemService(Context.WIFI_SERVICE), WifiManager.class).orElse(null);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                Log.i(TAG, "wifi's original state is on.");
                return true;
            }
        }
        return false;
    }

    /**
     * set Wifi State
     *
     * @param context  context
     * @param isOpenWi isOpenWi
     * @return boolean
     */
    public static boolean setWifiState(Context context, boolean isOpenWi) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            WifiManager wifiManager = Utils.safeTypeConvert(
                    context.getSystemService(Context.WIFI_SERVICE), WifiManager.class).orElse(null);
            if (wifiManager == null) {
                return false;
            }
            if (isOpenWi) {
                wifiManager.setWifiEnabled(true);
            } else {
                wifiManager.setWifiEnabled(false);
            }
            return true;
        }
        return false;
    }

    /**
     * if gps is enabled or not before testing
     *
     * @param context context
     * @return boolean
     */
    public static boolean getGpsState(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            LocationManager lm = Utils.safeTypeConvert(
                    context.getSystemService(Context.LOCATION_SERVICE), LocationManager.class)
                    .orElse(null);
            // Only the GPS provider is checked, so location that is on without GPS still reports
            // false.
            if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.i(TAG, "gps's original state is on.");
                return true;
            }
        }
        return false;
    }

    /**
     * set GPS State
     *
     * @param context  context
     * @param isOpenGp isOpenGp
     * @return boolean
     */
    public static boolean setGpsState(Context context, boolean isOpenGp) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            // Location is switched through the secure LOCATION_MODE setting; the putInt result is
            // ignored, so true only means the device has GPS.
            if (isOpenGp) {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        LOCATION_MODE_ON);
            } else {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        LOCATION_MODE_OFF);
            }
            return true;
        }
        return false;
    }

    /**
     * get Original Brightness
     *
     * @param context context
     * @return int
     */
    public static int getOriginalBrightness(Context context) {
        // Reads the brightness value from the context's content resolver through Utils.
        return Utils.getScreenBrightness(context.getContentResolver());
    }

    /**
     * getLogcatState
     *
     * @return boolean
     */
    public static boolean getLogcatState() {
        // Checks for logcat first and runs the kmsg check only when logcat is not found, so each
        // call starts at most two ps processes.
        boolean ret = isExecuteShell(PS_LOGCAT, LOGCAT_SERVICE);
        if (!ret) {
            ret = isExecuteShell(PS_KMSG_LOG, KMSG_LOG_SERVICE);
        }
        Log.i(TAG, "whether logcat service is on ? " + ret);
        return ret;
    }

    /**
     * getNfcState
     *
     * @param context context
     * @return boolean
     */
    public static boolean getNfcState(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean isHaveNfc = (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_NFC));
        if (isHaveNfc) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * setNfcState
     *
     * @param context context
     * @param isOpen  isOpen
     * @return boolean
     */
    public static boolean setNfcState(Context context, boolean isOpen) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean isHaveNfc = (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_NFC));
        if (isHaveNfc) {
            // Returns true once the reflective call has been attempted; errors inside invokeNfc
            // are only logged.
            invokeNfc(context, isOpen);
            return true;
        }
        return false;
    }

    /**
     * Calls NfcAdapter.enable or disable by reflection through CompatUtils.getMethod. If the
     * method is not found, nothing happens. Invocation errors are logged with the same message
     * whichever direction was asked.
     */
    private static void invokeNfc(Context context, boolean isOpen) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter != null) {
            String methodName = isOpen ? NFC_ENABLE : NFC_DISABLE;
            CompatUtils.getMethod(NfcAdapter.class, methodName)
                    .ifPresent(method -> {
                        try {
                            method.invoke(nfcAdapter);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            Log.e(TAG, "enable nfc error");
                        }
                    });
        }
    }

    /**
     * is log service on
     *
     * @param inputDumpIndex inputDumpIndex
     * @param statusContent  statusContent
     * @return boolean
     */
    private static boolean isExecuteShell(String inputDumpIndex, String statusContent) {
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            if (!PS_LOGCAT.equals(inputDumpIndex) && !PS_KMSG_LOG.equals(inputDumpIndex)) {
                return false;
            }
            // Runs ps with the given argument; its standard output is read line by line as UTF-8.
            Process ps = Runtime.getRuntime().exec(inputDumpIndex);
            ir = new InputStreamReader(ps.getInputStream(), CHARSET_NAME);
            input = new LineNumberReader(ir);
            String line;
            line = input.readLine();
            // Stops at the first empty line or at end of stream, because TextUtils.isEmpty treats
            // the null from readLine as empty. Example: for "ps logcat", the first line containing
            // /system/bin/logcat returns true at once.
            while (!TextUtils.isEmpty(line)) {
                Log.i(TAG, "dump service is " + line);
                if (line.contains(statusContent)) {
                    return true;
                }
                line = input.readLine();
            }
        } catch (IOException ex) {
            Log.e(TAG, "ERROR CODE :  line number reader exception.");
        } finally {
            // The finally block closes both readers, and it also runs after the early return
            // inside the loop.
            try {
                if (ir != null) {
                    ir.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "ERROR CODE :  line number reader exception.");
            }
        }
        return false;
    }

    /**
     * getHallState
     *
     * @param context context
     * @return int
     */
    public static int getHallState(Context context) {
        // 1 is returned both for a null context and when cover_enabled has never been set.
        if (context == null) {
            Log.e(TAG, "Failed to get the smart cover mode");
            return 1;
        }
        return Settings.Global.getInt(context.getContentResolver(),
                COVER_ENABLED, 1);
    }

    /**
     * setHallState
     *
     * @param context  context
     * @param hallType hallType
     * @return boolean
     */
    public static boolean setHallState(Context context, int hallType) {
        if (context == null) {
            Log.e(TAG, "Failed to set the smart cover mode");
            return false;
        }
        // Returns the Settings.Global.putInt result, so false can also mean the write failed.
        return Settings.Global.putInt(context.getContentResolver(),
                COVER_ENABLED, hallType);
    }

    /**
     * stopWifiAp
     *
     * @param context context
     */
    public static void stopWifiAp(Context context) {
        if (context == null) {
            return;
        }
        // The WifiManager is null when the service is not of that type, and it is passed to
        // WifiManagerEx unchanged.
        WifiManager wifiManager = Utils.safeTypeConvert(
                context.getSystemService(Context.WIFI_SERVICE), WifiManager.class).orElse(null);
        WifiManagerEx.stopSoftAp(wifiManager);
    }

    /**
     * check wifi ap is enable
     *
     * @param context context
     * @return boolean
     */
    public static boolean isWifiApEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Object wifiService = context.getSystemService(Context.WIFI_SERVICE);
        try {
            WifiManager wifiManager = Utils.safeTypeConvert(
                    wifiService, WifiManager.class).orElse(null);
            // NoSuchMethodError is caught so that a missing WifiManagerEx method on the running
            // platform reports false instead of failing.
            return WifiManagerEx.isWifiApEnabled(wifiManager);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "isWifiApEnabled error");
            return false;
        }
    }
}
