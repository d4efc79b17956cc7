package com.huawei.hwdetectrepair.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.IHiview;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.remotelog.utils.ZipFileUtils;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingEx;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingFilterEx;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.appmng.AppCleanParamEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The privileged helpers behind PrivilegeApiService: each does one system operation for an
 * authorized caller, or answers "not available" where the device lacks the service.
 */
public class CommonUtils {
    private static final String TAG = "PrivilegeCommonUtils";

    private static final String SERVICE_HIVIEW = "hiview";

    private static final String INPUT_MANAGER = "android.hardware.input.InputManager";

    private static final int INJECT_MODE_ASYNC = 0;

    private static final int CLEAN_TYPE = 1;

    private static final int INIT_SIZE = 10;

    private static BroadcastReceiver sNatReceiver;

    private CommonUtils() {
    }

    /**
     * Asks the system manager to clean the given apps for the current user.
     *
     * @param pkgNames packages to clean
     */
    public static void requestAppCleanWithCallback(List<String> pkgNames) {
        // A null or empty list asks for nothing.
        if (pkgNames == null || pkgNames.isEmpty()) {
            return;
        }
        List<AppCleanParamEx.AppCleanInfo> infos = new ArrayList<>(pkgNames.size());
        for (String pkgName : pkgNames) {
            // Each package is cleaned for the user in the foreground when the list is built.
            infos.add(new AppCleanParamEx.AppCleanInfo(pkgName, ActivityManagerEx.getCurrentUser(), CLEAN_TYPE));
        }
        try {
            HwIAwareManager.getMultiTaskManager().requestAppCleanWithCallback(AppCleanParamEx.getCleanParam(infos),
                cleanParam -> Log.i(TAG, "app clean finished"));
        } catch (RemoteException e) {
            Log.e(TAG, "requestAppClean failed");
        }
    }

    /**
     * Bytes the package's uid has sent and received since boot.
     *
     * @param context context
     * @param packageName the package
     * @return the bytes, or -1 when unknown
     */
    public static long getNetworkTrafficStats(Context context, String packageName) {
        try {
            // Traffic is counted per uid, so packages sharing a uid are counted together.
            int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
            long received = TrafficStats.getUidRxBytes(uid);
            long sent = TrafficStats.getUidTxBytes(uid);
            // If either direction is unsupported the total is unknown and -1 is returned, not a
            // partial sum.
            if (received == TrafficStats.UNSUPPORTED || sent == TrafficStats.UNSUPPORTED) {
                return TrafficStats.UNSUPPORTED;
            }
            // Bytes since boot in both directions; the count starts again at zero after a reboot.
            return received + sent;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found");
            return TrafficStats.UNSUPPORTED;
        }
    }

    /**
     * Whether the package may use data in the background.
     *
     * @param context context
     * @param packageName the package
     * @return true if allowed
     */
    public static boolean hasBackgroundDataAccess(Context context, String packageName) {
        return AppMsgReceiveUtil.hasBackgroundDataAccess(context, packageName);
    }

    /**
     * The hiview service, or null where it is not registered.
     *
     * @return the service
     */
    public static IHiview getHiView() {
        // checkService does not wait for the service. When it is not registered, the result is
        // null.
        return IHiview.Stub.asInterface(ServiceManagerEx.checkService(SERVICE_HIVIEW));
    }

    /**
     * Injects one key event through the input manager.
     *
     * @param context context
     * @param keycode key code
     * @param keyaction KeyEvent.ACTION_DOWN or ACTION_UP
     * @return true if the event was injected
     */
    public static boolean injectKeyEvent(Context context, int keycode, int keyaction) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no repeat and no meta state, and the source
        // is the keyboard.
        KeyEvent event = new KeyEvent(now, now, keyaction, keycode, 0, 0, KeyEvent.KEYCODE_UNKNOWN, 0, 0,
            InputDevice.SOURCE_KEYBOARD);
        try {
            // InputManager.getInstance and injectInputEvent are reached by reflection. Injecting
            // needs the INJECT_EVENTS permission.
            Class<?> inputManagerClass = Class.forName(INPUT_MANAGER);
            Object inputManager = inputManagerClass.getMethod("getInstance").invoke(null);
            Method inject = inputManagerClass.getMethod("injectInputEvent", android.view.InputEvent.class,
                int.class);
            // In async mode the call returns once the event is queued, so true does not mean an
            // app has handled it.
            Object result = inject.invoke(inputManager, event, INJECT_MODE_ASYNC);
            // Any result that is not a Boolean counts as not injected.
            return result instanceof Boolean && (Boolean) result;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
            | InvocationTargetException e) {
            Log.e(TAG, "inject key event failed");
            return false;
        }
    }

    /**
     * Copies srcPath's entries and the given files (under the attachment folder) into zipFilePath.
     *
     * @param context context
     * @param zipFilePath the zip to write
     * @param srcPath the zip to copy from
     * @param addDateFiles files to add
     * @param addSystem whether the system entries of srcPath are kept
     */
    public static void addAttachmentsIntoZip(Context context, String zipFilePath, String srcPath,
        String[] addDateFiles, boolean addSystem) {
        if (!addSystem) {
            ZipFileUtils.setIsAddSystemLog(false);
        }
        // The added files go under ZipFileUtils.DIC_NAME_IN_ZIP.
        ZipFileUtils.addFilesToZip(srcPath, zipFilePath, addDateFiles, ZipFileUtils.DIC_NAME_IN_ZIP);
    }

    /**
     * Copies srcPath's entries and the given logs (under a folder named uniqueMark) into zipFilePath.
     *
     * @param zipFilePath the zip to write
     * @param srcPath the zip to copy from
     * @param addlog logs to add
     * @param uniqueMark folder of the logs in the zip
     */
    public static void addLogsIntoZip(String zipFilePath, String srcPath, String[] addlog, String uniqueMark) {
        ZipFileUtils.addFilesToZip(srcPath, zipFilePath, addlog, uniqueMark);
    }

    /**
     * Sets a system property that SecureUtils allows; others are refused.
     *
     * @param key property key
     * @param value property value
     */
    public static void setSystemProperty(String key, String value) {
        // Keys outside SecureUtils' allow list are dropped without any error to the caller.
        if (!SecureUtils.isSystemPropertyAllowed(key)) {
            return;
        }
        SystemPropertiesEx.set(key, value);
    }

    /**
     * Switches Wi-Fi.
     *
     * @param context context
     * @param isEnabled on or off
     * @return true if the request was accepted
     */
    public static boolean setWifiEnabled(Context context, boolean isEnabled) {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // A device without a Wi-Fi manager answers false.
        return wifiManager != null && wifiManager.setWifiEnabled(isEnabled);
    }

    /**
     * Switches Bluetooth.
     *
     * @param isEnabled on or off
     * @return true if the request was accepted
     */
    public static boolean setBluetoothEnabled(boolean isEnabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Enabling and disabling Bluetooth run asynchronously, so true means the change started,
        // not that it is done.
        return isEnabled ? adapter.enable() : adapter.disable();
    }

    public static boolean isSupportDisplayFeature(int featureMask) {
        return Utils.isSupportDisplayFeature(featureMask);
    }

    /**
     * Path of this app's package file.
     *
     * @param context context
     * @return the path
     */
    public static String getPrivilegeAppPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /**
     * Starts logging network changes, which the NAT checks of a caller follow.
     *
     * @param context context
     */
    public static synchronized void registerNatReceiver(Context context) {
        // Only one receiver exists per process; a second call does nothing until
        // unRegisterNatReceiver.
        if (sNatReceiver != null) {
            return;
        }
        sNatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                Log.i(TAG, "network changed: " + intent.getAction());
            }
        };
        // The application context is used both here and when unregistering, so the receiver
        // outlives the caller and can still be removed.
        context.getApplicationContext().registerReceiver(sNatReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Stops what registerNatReceiver started.
     *
     * @param context context
     */
    public static synchronized void unRegisterNatReceiver(Context context) {
        if (sNatReceiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(sNatReceiver);
        // The field is cleared so that registerNatReceiver can register again.
        sNatReceiver = null;
    }

    public static boolean isExitContactInRecycleBin(Context context) {
        return CommonDetectUtil.isExitContactInRecycleBin(context);
    }

    /**
     * Changing start-up settings needs the system manager, which this build cannot reach.
     *
     * @param pkgNames packages
     * @param operation the setting
     * @param isEnabled on or off
     * @return false: not done
     */
    public static boolean updateAppStartupSettings(List<String> pkgNames, int operation, boolean isEnabled) {
        // The result is false for any arguments, and no setting changes.
        Log.e(TAG, "update app startup settings not available");
        return false;
    }

    /**
     * Packages that have a start-up setting.
     *
     * @return the packages, empty when the service is not available
     */
    public static List<String> retrieveAppStartupSettings() {
        List<String> packages = new ArrayList<>(INIT_SIZE);
        try {
            List<HwAppStartupSettingEx> settings = HwIAwareManager.getMultiTaskManager()
                .retrieveAppStartupSettings(null, new HwAppStartupSettingFilterEx());
            // A null answer or a RemoteException gives an empty list, never null.
            if (settings != null) {
                for (HwAppStartupSettingEx setting : settings) {
                    packages.add(setting.getPackageName());
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "retrieve app startup settings failed");
        }
        return packages;
    }

    /**
     * The HiSilicon chip id is kept in the device's secure storage, which this build cannot read.
     *
     * @return empty: not available
     */
    public static List<String> readHisiChipIdInfo() {
        Log.e(TAG, "chip id not available");
        // The list is immutable, so callers cannot add to it.
        return Collections.emptyList();
    }

    public static boolean isUltrasoundLightSupport(Context context) {
        return Utils.isUltrasoundLightSupport(context);
    }
}
