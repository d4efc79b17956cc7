package com.huawei.hwdetectrepair.fielddiagnosis.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.huawei.detectrepair.detectionengine.detections.function.wifi.WifiAdmin;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;

/**
 * wifi connection
 *
 */
public class WifiUtils {
    /**
     * activity implements this calllback to start new activity to connect wifi-ap
     *
     */
    public interface QrCodeScanSuccessCallBack {
        /**
         * called when wifi is enabled while connecting
         */
        void startWaitingActivity();
    }

    /**
     * activity implements this callback to pop dialog when connect to wifi-ap fail
     *
     */
    public interface ConnectWifiFailCallBack {
        /**
         * called when connecting to the wifi-ap fails
         */
        void startConnectWifiFailDialog();
    }

    /**
     * activity implements this calllback to finish activity
     */
    public interface ConnectSucListener {
        /**
         * call back function when we get connect sucess broadcast
         */
        void onConnectSuccess();

        /**
         * finish activity when fragment call back
         */
        void finishActivity();
    }

    /**
     * tag
     */
    public static final String TAG = "WifiUtils";

    /**
     * CONNECT_SUCC is also the default for the supplicant error extra. An intent without that
     * extra therefore never counts as an authentication failure.
     */
    private static final int CONNECT_FAIL = -1;

    private static final int CONNECT_SUCC = 0;

    /**
     * Delays in milliseconds. 2000 ms is 2 s and 45000 ms is 45 s.
     */
    private static final int DELAYED_TIME = 2000;

    private static final int DELAYED_LONG_TIME = 45000;

    /**
     * Volatile so the unlocked check in getInstance sees a fully built instance.
     */
    private static volatile WifiUtils sInstance;

    private Context mContext;

    private WifiManager mWifiManager;

    private QrCodeScanSuccessCallBack mScanSucCallback;

    private ConnectWifiFailCallBack mConnectFailCallback;

    private ConnectSucListener mConnectSuccListener;

    /**
     * Starts empty. isWiFiConnectedToAp needs a non-empty current SSID equal to this, so no
     * network matches until a QR code is parsed.
     */
    private String mSsid = "";

    private String mPassword;

    private boolean mIsStartConnected = false;

    /**
     * Main-looper handler for the connect timeout. removeCallback cancels only runnables posted
     * here, not those posted through a separate Handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A single Runnable instance, so removeCallbacks can find it again.
     */
    private Runnable mDialogRunnable = this::popConnectFailDialog;

    // times of wifi util's registered
    private int mRegisterCount;

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Log.e(TAG, "action is null");
                return;
            }
            Log.i(TAG, "receive broadcast action " + action);
            int wifiState;
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    if (isWiFiConnectedToAp()) {
                        changeStatusWhileConnected();
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    // This only acts once a connect has started. It then shows the waiting screen
                    // and retries the connect with the 45 s timeout.
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED && mIsStartConnected) {
                        if (mScanSucCallback != null) {
                            mScanSucCallback.startWaitingActivity();
                            connectHotSpotWithTimeOut(mSsid, mPassword);
                        }
                    }
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    wifiState = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, CONNECT_SUCC);
                    if (wifiState == WifiManager.ERROR_AUTHENTICATING) {
                        Log.e(TAG, "wifi password error!");
                        if (mConnectFailCallback != null && mIsStartConnected) {
                            // only while connecting wifi, deal with the pwd error
                            mHandler.postDelayed(mDialogRunnable, DELAYED_TIME);
                        }
                    }
                    break;
                default:
                    Log.i(TAG, "do not deal with this action");
                    break;
            }
        }
    };

    private WifiUtils(Context context) {
        // The application context is kept because the singleton outlives any activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * get instance of wifiUtils
     *
     * @param context Context
     * @return WifiUtils
     */
    public static WifiUtils getInstance(Context context) {
        if (sInstance == null) {
            // The lock is WifiUtil.class. Any other path that creates the instance must lock on
            // the same object.
            synchronized (WifiUtil.class) {
                if (sInstance == null) {
                    // Only the first caller's context is used. Later contexts are ignored.
                    sInstance = new WifiUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * set connect success callback by methods from activity
     *
     * @param qrCodeScanSuccessCallBack QrCodeScanSuccessCallBack
     */
    public void setScanSucCallback(QrCodeScanSuccessCallBack qrCodeScanSuccessCallBack) {
        this.mScanSucCallback = qrCodeScanSuccessCallBack;
    }

    /**
     * remove callback
     */
    public void removeScanSucCallback() {
        this.mScanSucCallback = null;
    }

    /**
     * set callback to popup dialog when connecting to the wifi-ap fails
     *
     * @param callback ConnectWifiFailCallBack
     */
    public void setConnectFailCallback(ConnectWifiFailCallBack callback) {
        mConnectFailCallback = callback;
    }

    /**
     * register broadcast for deal with the connect status
     */
    public void registerWifiReceiver() {
        IntentFilter mWifiIntentFilter = new IntentFilter();
        mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // The count rises on every register. Unregister only takes effect when it falls back to 0.
        // Example: register twice and unregister once leaves the count at 1, and the receiver
        // stays registered.
        mRegisterCount++;
        // Only broadcasters holding this permission are delivered to this receiver.
        mContext.registerReceiver(mWifiReceiver, mWifiIntentFilter,
                "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
        Log.i(TAG, "register WifiUtils broadcast receiver");
    }

    /**
     * unregister broadcast
     */
    public void unregisterWifiReceiver() {
        Log.i(TAG, "unregister wifi receiver");
        if (mWifiReceiver != null) {
            if (--mRegisterCount > 0) {
                return;
            }
            try {
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "receiver has unregistered");
            }
        }
    }

    /**
     * remove message callback
     */
    public void removeCallback() {
        Log.i(TAG, "remove dialog time out callback");
        mHandler.removeCallbacks(mDialogRunnable);
    }

    /**
     * connect WiFi ssid with pwd
     *
     * @param ssid ssid
     * @param pwd pwd
     * @return int connect status
     */
    public int connectHotSpot(String ssid, String pwd) {
        // A null or empty SSID returns -1 and leaves mIsStartConnected unchanged.
        if (ssid == null || ssid.length() == 0) {
            return -1;
        }
        // Set before connecting so the receiver reacts to the resulting broadcasts.
        mIsStartConnected = true;
        if (!isWiFiConnectedToAp()) {
            WifiAdmin wifiAdmin = new WifiAdmin(mContext);
            wifiAdmin.connectWifiSSID(ssid, pwd);
        } else {
            // Already on the target network, so success is reported after 2 s and no new connect
            // is issued.
            wifiAlreadyConnected();
        }
        return 0;
    }

    private void wifiAlreadyConnected() {
        // already connected: report success after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeStatusWhileConnected();
            }
        }, DELAYED_TIME);
    }

    /**
     * set timer to decide popup dialog to let user check the reason
     *
     * @param ssid ssid
     * @param pwd pwd
     */
    public void connectHotSpotWithTimeOut(String ssid, String pwd) {
        // here to show the connect situation
        Log.i(TAG, "connect WiFi-Dongle status: " + connectHotSpot(ssid, pwd));
        // The timeout is armed even when connectHotSpot returned -1.
        mHandler.postDelayed(mDialogRunnable, DELAYED_LONG_TIME); // 45 seconds
    }

    /**
     * enable wifi.open wifi if wifi is not enable.
     */
    public void enableWifi() {
        if (mContext == null) {
            Log.e(TAG, "context is null in enableWifi");
        }
        WifiAdmin wifiAdmin = new WifiAdmin(mContext);
        if (!wifiAdmin.isEnable()) {
            wifiAdmin.openWifi();
        }
    }

    /**
     * obtain ssid&pwd from qrcode
     *
     * @param qrcodeInfo qrcodeInfo
     * @return String[] ssid&pwd
     */
    public String[] getWifiInfoFromQrcode(String qrcodeInfo) {
        if (qrcodeInfo == null || qrcodeInfo.length() == 0) {
            return new String[]{};
        }
        Log.i(TAG, "getWifiInfoFromQrcode");
        String[] infoData = new String[]{"", ""};
        // The string is split at the first comma. "Lab,pa,ss" gives SSID "Lab" and password
        // "pa,ss". Without a comma an empty array comes back and mSsid keeps its old value.
        if (!qrcodeInfo.contains(",")) {
            return new String[]{};
        } else {
            int first = qrcodeInfo.indexOf(",");
            // mSsid and mPassword keep surrounding spaces. Only the returned array is trimmed, and
            // SSID matching uses the untrimmed mSsid.
            mSsid = qrcodeInfo.substring(0, first);
            infoData[0] = mSsid.trim();
            mPassword = qrcodeInfo.substring(first + 1);
            infoData[1] = mPassword.trim();
            return infoData;
        }
    }

    /**
     * get wifi current connected ssid
     *
     * @return current wifi connected ssid
     */
    private String getCurrentConnectedSsid() {
        if (!isWifiConnected()) {
            return "";
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = "";
        if (info != null) {
            ssid = info.getSSID();
            // ssid may be wrapped in double quotes
            if (ssid != null && ssid.charAt(0) == '"'
                    && ssid.charAt(ssid.length() - 1) == '"') {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            if (ssid == null) {
                return "";
            }
        }
        return ssid;
    }

    private boolean isWifiConnected() {
        boolean isConnect = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = null;
        Network defaultNetwork = null;
        Network[] networks = cm.getAllNetworks();
        // The first network of wifi type is taken. Only its connected state decides the result.
        for (Network network : networks) {
            info = DataDetectCase.getNetworkInfo(cm, network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                defaultNetwork = network;
                break;
            }
        }
        if (defaultNetwork == null) {
            return false;
        }
        info = DataDetectCase.getNetworkInfo(cm, defaultNetwork);
        if (info != null && info.isConnected()) {
            isConnect = true;
        }
        return isConnect;
    }

    /**
     * judge if wifi is enable
     *
     * @return boolean
     */
    public boolean isWifiEnable() {
        if (mWifiManager == null) {
            Log.e(TAG, "wifiManager is null in isWifiEnable");
            return false;
        }
        return mWifiManager.isWifiEnabled();
    }

    /**
     * reset mIsStartConnected for activity maybe finish & restart.
     */
    public void reset() {
        mIsStartConnected = false;
    }

    // judge if connect fail by reason of pwd after DELAYED_LONG_TIME
    private void popConnectFailDialog() {
        // At timeout, an established connection wins over the failure dialog.
        if (isWiFiConnectedToAp()) {
            changeStatusWhileConnected();
        } else {
            Log.i(TAG, "popConnectFailDialog");
            // mConnectFailCallback must be set before the timeout fires.
            mConnectFailCallback.startConnectWifiFailDialog();
            mIsStartConnected = false;
        }
    }

    /**
     * judge if wifi is connected to the ap from the qrcode
     *
     * @return is connected to the wifi-ap
     */
    public boolean isWiFiConnectedToAp() {
        String currentSsid = getCurrentConnectedSsid();
        return !TextUtils.isEmpty(currentSsid) && currentSsid.equals(mSsid);
    }

    // to deal with the event that connect success.
    private void changeStatusWhileConnected() {
        Log.i(TAG, "wifi has connected to ap.");
        // The flag is cleared and the timeout cancelled before the listener is notified, so a late
        // timeout cannot pop the fail dialog.
        mIsStartConnected = false;
        removeCallback();
        // activity realized this func.
        if (mConnectSuccListener != null) {
            mConnectSuccListener.onConnectSuccess();
        }
    }

    /**
     * get whether connecting to the wifi-ap has started
     *
     * @return is connecting status
     */
    public boolean isStartConnected() {
        return mIsStartConnected;
    }

    /**
     * register broadcast listener to finish activity
     *
     * @param connectSucListener listener
     */
    public void registerConnectSucListener(ConnectSucListener connectSucListener) {
        mConnectSuccListener = connectSucListener;
    }

    /**
     * unregister connect success broadcast listener
     */
    public void unregisterConnectSucListener() {
        mConnectSuccListener = null;
    }

    /**
     * finish activity
     */
    public void closeWaitingActivity() {
        if (mConnectSuccListener != null) {
            mConnectSuccListener.finishActivity();
            // The listener is dropped after finishing, so a second call does nothing.
            mConnectSuccListener = null;
        }
    }

    /**
     * while qr connect test
     * backup and disable smart network status.
     */
    public void backupAndDisableSmartNetwork() {
        ContentResolver cr = mContext.getContentResolver();
        final String key = "smart_network_switching";
        // This is -1 when the setting is absent, and it is stored as is.
        int smartNetworkStatus = Settings.System.getInt(cr, key, -1);
        Log.i(TAG, "get original smart network status: " + smartNetworkStatus);
        Utils.setPreferenceValue(mContext, "current_preferences",
                "smart_network_original_status", smartNetworkStatus);
        // The setting is switched off only when it was exactly 1. Any other value is left
        // untouched.
        if (smartNetworkStatus == 1) {
            Settings.System.putInt(cr, key, 0);
        }
    }

    /**
     * reset smart network status after test end.
     */
    public void resetOriginalSmartNetworkStatus() {
        int originStatus = Utils.getPreferenceValue(mContext, "current_preferences",
                "smart_network_original_status");
        // -1 means nothing was backed up or it was already restored.
        if (originStatus == -1) {
            Log.i(TAG, "smart network status not changed.");
            return;
        }
        ContentResolver cr = mContext.getContentResolver();
        final String key = "smart_network_switching";
        Settings.System.putInt(cr, key, originStatus);
        // The backup is reset to -1 so a second restore does nothing.
        Utils.setPreferenceValue(mContext, "current_preferences",
                "smart_network_original_status", -1);
    }
}
