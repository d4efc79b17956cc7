/*
 * Runs a Wi-Fi check on a HandlerThread, driven by broadcasts: it turns Wi-Fi on if needed, scans,
 * may join a configured speed-test network or the nff test network, may run a speed test, and then
 * writes a verdict, fault advice and history charts to the saver chosen by mDetectFlag. Callers
 * construct it, call initTestWifi, then startTestWifi, and finally finishTestWifi. ClientHandler
 * messages and the mWifiReceiver callbacks move the test between steps, and delayed timeout
 * messages bound each step. The test ends through setTestStatus(0), which unregisters the
 * receiver, saves the result, may replace it with a verdict from stored connection history, stops
 * the looper and reports to the listener after a delay. The receiver and stopLooper share mLock so
 * they see a consistent mClientHandler.
 */
package com.huawei.detectrepair.detectionengine.detections.function.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi.WifiUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo.ConnectSuccChartInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo.InternetChartInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo.InterruptedChartInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for testing wlan
 *
 */
public class WifiDetection {
    private static final String TAG = "WifiDetection";

    /**
     * Returned by saveTestResult when the stored verdict is a failure; stopWifiTest then consults
     * history only for mode 0 and skips the later history pass.
     */
    private static final int SAVE_TEST_RESULT_FAIL = -1;

    /**
     * Returned for every non-failing status, so stopWifiTest goes on to the history pass.
     */
    private static final int SAVE_TEST_RESULT_DEFAULT = 0;

    private static final int LOOP_TIME_INIT = 5;

    // initial capacity of the lists and maps
    private static final int DEFAULT_SIZE = 10;

    // average RSSI of the scanned hotspots is too weak
    private static final int RSSI_LEVEL_INVALID = -1;

    // average RSSI below this value is invalid
    private static final int RSSI_INVALID_THRESHOLD = -80;

    // system flag, a valid RSSI value
    private static final int RSSI_LEVEL_VALID = 0;

    // any hotspot at or above this RSSI counts as valid
    private static final int RSSI_VALID_THRESHOLD = -70;

    /**
     * Values carried in msg.arg1 of EVENT_WIFI_SPEED_RESULT_CHECK from the speed-test runnable to
     * setWifiSpeedTestResult.
     */
    private static final int WIFI_SPEED_TEST_FAIL = 0;
    private static final int WIFI_SPEED_TEST_SUCC = 1;

    /**
     * Upper bound for percentage rates; history rates and chart entries above it are treated as
     * invalid and dropped.
     */
    private static final int MAX_CONNECT_SUCC_RATE = 100;

    // signal level at or below this is weak, the speed test is bypassed
    private static final int WEAK_SIGNAL_THRESHOLD = -75;

    private static final String PERCENT_SIGN = "%";

    /**
     * Fixed test network name. Scan results and the connected SSID are matched against it by
     * substring, so any SSID containing it counts.
     */
    private static final String HUAWEI_NFF_TEST_SSID = "huawei_nff_test";
    // wifi test message
    private static final int EVENT_WIFI_INIT_CHECK = 0;

    /**
     * Enables Wi-Fi after EVENT_WIFI_INIT_CHECK finds it off.
     */
    private static final int EVENT_WIFI_OPEN_CHECK = 1;

    /**
     * Posted on a connected network event to compare the SSID with the target networks.
     */
    private static final int EVENT_WIFI_CONNECTED_CHECK = 2;

    /**
     * Queued 500 ms after a speed-test SSID is confirmed, at most once per run.
     */
    private static final int EVENT_WIFI_SPEED_CHECK = 3;

    private static final int EVENT_WIFI_SPEED_RESULT_CHECK = 4;

    /**
     * 15 s bound on opening plus scanning, set by EVENT_WIFI_INIT_CHECK and removed once a connect
     * attempt starts.
     */
    private static final int EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT = 5;

    /**
     * Connect-phase bound, scheduled in ssidMatchCheck with a delay derived from the time already
     * spent.
     */
    private static final int EVENT_WIFI_CONNECT_TEST_TIMEOUT = 6;

    /**
     * 25 s bound on the speed test, armed in doEventWifiSpeedCheck before the runnable starts.
     */
    private static final int EVENT_WIFI_SPEED_TEST_TIMEOUT = 7;

    /**
     * 10 s bound on enabling Wi-Fi; removed when the enabled broadcast arrives.
     */
    private static final int EVENT_WIFI_OPEN_TEST_TIMEOUT = 8;

    /**
     * X-axis label shared by all three history charts.
     */
    private static final String STRING_SSID = "SSID";
    /**
     * Resource names for the numbered mask label; initTestWifi picks one with
     * Utils.isOreoVersionChina and resolves it through Utils.getString.
     */
    private static final String MASK_WIFI_ID = "auto_initial_wifi";
    private static final String MASK_WIFI_ID_O = "auto_initial_wifi_o";

    private static final String STRING_EMPTY = "";
    /**
     * SSIDs containing this text are shown unchanged by getEncName and getMaskName instead of
     * being masked.
     */
    private static final String UNKNOWN_SSID = "unknown ssid";

    /**
     * Stand-line values for the connection success chart; the SERIOUS value is also the limit
     * below which doCheckEnvironment returns -3.
     */
    private static final String STRING_WIFI_CONNECT_SUCC_COMMONLY = "70";
    private static final String STRING_WIFI_CONNECT_SUCC_SERIOUS = "40";

    /**
     * Disconnect-rate stand lines; the SERIOUS value is also the doCheckEnvironment limit, where a
     * rate at or above it returns -3.
     */
    private static final String STRING_WIFI_DISCONNECT_COMMONLY = "15";
    private static final String STRING_WIFI_DISCONNECT_SERIOUS = "40";

    /**
     * Not-online stand lines; the SERIOUS value also serves as the limit on
     * getInternetAccessiFailRate in doCheckEnvironment.
     */
    private static final String STRING_WIFI_NOT_ONLINE_COMMONLY = "100";
    private static final String STRING_WIFI_NOT_ONLINE_SERIOUS = "250";

    /**
     * Receives the final boolean verdict from the timer thread in setTestOver.
     */
    private TaskListenerInterface mListener;

    /**
     * Guards mClientHandler between the broadcast receiver, which calls into the handler, and
     * stopLooper, which clears it.
     */
    private final Object mLock = new Object();

    /**
     * Built in initTestWifi with the three Wi-Fi actions; EVENT_WIFI_INIT_CHECK registers the
     * receiver with it.
     */
    private IntentFilter mWifiFilter;

    /**
     * Wi-Fi state captured in initTestWifi and put back by finishTestWifi for mode 2, and for mode
     * 0 unless isQrCodeUsingWifi holds.
     */
    private boolean mOriginalState;

    private boolean mHasWifiSystemFeature = false;

    /**
     * elapsedRealtime taken when EVENT_WIFI_INIT_CHECK was queued; ssidMatchCheck subtracts it to
     * size the connect timeout.
     */
    private long mStartTimeInitCheck = 0;

    /**
     * Wrapper around the Wi-Fi service. The constructor creates one, and initTestWifi replaces it
     * once the feature check passes.
     */
    private WifiAdmin mWifiAdmin = null;

    private Context mContext;

    /**
     * Speed-test AP settings loaded by updateWifiSpeedTestConfig in mode 2; while null,
     * doEventWifiSpeedCheck stops the test instead of testing.
     */
    private Map<String, String> apInfoMap = null;

    /**
     * Localized label prefix for the numbered SSID masks from getMaskName.
     */
    private String mMaskWifi;
    /**
     * SSID and key of the speed-test AP. A non-empty SSID turns on matching in getWifiInfo and
     * doEventWifiConnectedCheck.
     */
    private String mSpeedTestWifiSsid = null;
    private String mSpeedTestWifiKey = null;

    /**
     * Distinct SSIDs seen across scans since EVENT_WIFI_INIT_CHECK, index-aligned with
     * wifiPotRssiRecordList.
     */
    private List<String> wifiPotList = new ArrayList<>(DEFAULT_SIZE);

    /**
     * Selects the flow. Modes 0, 1 and 2 run the handler-driven test and differ in whether they
     * connect, run the speed test, restore the Wi-Fi state and use history; other values take the
     * receiver-only path in startTestWifi.
     */
    private int mDetectFlag;

    /**
     * Next number for getMaskName labels; initTestWifi resets it to 1.
     */
    private int mIndex;

    /**
     * Built in initTestWifi only when the Wi-Fi feature is present; doEventWifiSpeedCheck hands it
     * to ThreadPoolManager.
     */
    private Runnable wifiSpeedTestThread;

    // Whether wifi has been opened
    private boolean mTestWifiOpenResult = false;

    // If scan result had found wifi pot
    private boolean mTestWifiScanResult = false;

    /**
     * Cached output of getWifiTestResult.
     */
    private boolean mTestWifiResult = false;

    /**
     * Set once the speed check is queued, so repeated connected events don't queue it again.
     */
    private boolean mIsWifiSpeedChecking = false;

    /**
     * Set by getWifiInfo when a scan sees the speed-test SSID; ssidMatchCheck then connects to
     * that network.
     */
    private boolean mIsSpeedTestSsidMatched = false;

    /**
     * Set by getWifiInfo when a scan sees the nff test SSID; ssidMatchCheck joins it when no
     * speed-test match applies.
     */
    private boolean mIsNffTestSsidMatched = false;

    /**
     * True only after initTestWifi passes the feature check. Without it startDdtTest ends at once
     * with NOT_FOUND, and stopWifiTest does not unregister the receiver.
     */
    private boolean mIsWifiDetected = false;

    /**
     * Once true, the receiver stops calling ssidMatchCheck on scan results. It is set when a
     * connect starts, when a target SSID is confirmed, or when the test stops.
     */
    private boolean mIsScanResultMatched = false;

    /**
     * Set when a target SSID is confirmed or the test stops; it keeps sendMessage from posting
     * further connected checks.
     */
    private boolean mIsTargetApConnected = false;

    private boolean mOriginWifiOpened = false;

    /**
     * Written only in the non-DDT path of startTestWifi and returned by getWifiStatus.
     */
    private WirelessStatus mWifiStatus = WirelessStatus.NOT_FOUND;

    /**
     * Maps raw or quote-stripped SSIDs to the masked names shown in charts and fault text.
     * getEncName and getMaskName share it, so a name seen again reuses its label.
     */
    private Map<String, String> mMaskMap = new HashMap<>(DEFAULT_SIZE);

    /**
     * Created by startLooper on the looper of mHandlerThread and set to null by stopLooper; the
     * receiver checks it for null under mLock.
     */
    private ClientHandler mClientHandler = null;

    private HandlerThread mHandlerThread = null;

    /**
     * RSSI from the first sighting of each SSID in wifiPotList, averaged by doCurrentRssiDetect.
     */
    private List<Integer> wifiPotRssiRecordList = new ArrayList<Integer>(DEFAULT_SIZE);

    private PackageManager mPackageManager;
    /**
     * Wlan status
     */
    private enum WirelessStatus {
        /**
         * Default state. saveTestResult stores -1 for it, and startDdtTest keeps it when
         * initTestWifi found no Wi-Fi feature.
         */
        NOT_FOUND,

        /**
         * Set before openWifi is called, so if EVENT_WIFI_OPEN_TEST_TIMEOUT fires first the run is
         * saved as an open failure.
         */
        OPEN_FAIL,

        /**
         * Set by setWifiOpenTestResult when Wi-Fi comes on before any target network was matched.
         */
        OPEN_SUCC,

        SCAN_HOTSPOT_FAIL,

        /**
         * Set by getWifiInfo when a scan returns at least one result.
         */
        SCAN_HOTSPOT_SUCC,

        CONNECT_FAIL,

        /**
         * Set on a connected event in mode 2, when a target SSID is confirmed, or when Wi-Fi comes
         * on after a target match.
         */
        CONNECT_SUCC,

        /**
         * Outcomes from the speed-test runnable, delivered through EVENT_WIFI_SPEED_RESULT_CHECK.
         */
        WIFI_SPEED_TEST_FAIL,

        WIFI_SPEED_TEST_SUCC,
    }

    /**
     * Current test state. The last writer wins, and saveTestResult reads it once when the test
     * stops.
     */
    private WirelessStatus wifiTestResult = WirelessStatus.NOT_FOUND;

    // 0 means the test is stopped
    private int wifiTestStatus = 1;

    /**
     * Count of distinct SSIDs from getWifiInfo, reported by doScanHotSpotSucc.
     */
    private int findWifiCount = 0;

    /**
     * Runs the test steps on the looper of mHandlerThread. Each message either moves the flow
     * forward or, for the four timeout events, ends the test with whatever state wifiTestResult
     * holds.
     */
    protected class ClientHandler extends Handler {
        public ClientHandler(Looper looper) {
            super(looper);
        }

        /**
         * Called from the receiver when Wi-Fi reports enabled. It marks open success, upgrades to
         * CONNECT_SUCC if a target was already matched or connected, and starts a scan so that the
         * scan-results broadcast drives the next step. The state argument is only logged.
         */
        private void setWifiOpenTestResult(int wifiState) {
            Log.d(TAG, "setWifiOpenTestResult: " + wifiState);
            wifiTestResult = WirelessStatus.OPEN_SUCC;
            if (mIsTargetApConnected || mIsScanResultMatched) {
                wifiTestResult = WirelessStatus.CONNECT_SUCC;
            }
            mWifiAdmin.startScan();
        }

        /**
         * Called directly from the receiver on each scan-results broadcast while
         * mIsScanResultMatched is false, so it runs on the receiver's thread inside mLock. If no
         * target SSID has been seen, it passes the scan to getWifiInfo. Once one has been seen, it
         * either finishes because a connection already exists, or starts a connect and swaps the
         * open/scan timeout for a connect timeout.
         */
        private void ssidMatchCheck() {
            Log.i(TAG, "enter ssidMatchCheck ... ");
            if (mIsNffTestSsidMatched || mIsSpeedTestSsidMatched) {
                // Any existing connection counts here; this path does not check the SSID.
                if (mWifiAdmin.isWifiConnected()) {
                    wifiTestResult = WirelessStatus.CONNECT_SUCC;
                    setTestStatus(0);
                    return;
                }
                // The speed-test network is preferred when its SSID was both seen and configured
                // with a non-null key; otherwise the nff network is joined with an empty key.
                if (mIsSpeedTestSsidMatched && !NullUtil.isNull(mSpeedTestWifiSsid)
                        && mSpeedTestWifiKey != null) {
                    mWifiAdmin.connectWifiSSID(mSpeedTestWifiSsid, mSpeedTestWifiKey);
                } else {
                    mWifiAdmin.connectWifiSSID(HUAWEI_NFF_TEST_SSID, "");
                }
                removeMessages(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT);

                // The delay is 15 s plus whatever is left of the first 15 s since startDdtTest,
                // that is 30 s minus the elapsed time. Example: 4000 ms elapsed gives diff 11000
                // and a delay of 26000 ms; 20000 ms elapsed gives diff -5000 and a delay of 10000
                // ms. The clamp to 0 applies only when the elapsed time is negative. Past 30 s the
                // delay becomes negative, which Handler treats as 0.
                long passIntervalTime = SystemClock.elapsedRealtime() - mStartTimeInitCheck;
                long intervalTime = 15000L;
                long diffTime = intervalTime - passIntervalTime;
                diffTime = (diffTime > intervalTime) ? 0 : diffTime;
                intervalTime += diffTime;
                sendEmptyMessageDelayed(EVENT_WIFI_CONNECT_TEST_TIMEOUT, intervalTime);
                Log.i(TAG, "start connect target ap");
                // Keeps the receiver out of ssidMatchCheck while the connect runs; the outcome now
                // arrives through NETWORK_STATE_CHANGED_ACTION.
                mIsScanResultMatched = true;
            } else {
                getWifiInfo();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First step. It clears scan records left from an earlier run and registers the
                // receiver here, so broadcasts arrive only after mClientHandler exists.
                case EVENT_WIFI_INIT_CHECK:
                    wifiPotList.clear();
                    wifiPotRssiRecordList.clear();
                    mContext.registerReceiver(mWifiReceiver, mWifiFilter);
                    // If Wi-Fi is already on, scan now; otherwise turn it on after 500 ms and let
                    // the enabled broadcast start the scan.
                    if (mWifiAdmin.isEnable()) {
                        Log.i(TAG, "wifi is enabled ... trigger new scan");
                        mWifiAdmin.startScan();
                    } else {
                        Log.i(TAG, "wifi is close, will open wifi...");
                        sendEmptyMessageDelayed(EVENT_WIFI_OPEN_CHECK, 500);
                    }
                    Log.i(TAG, "start wifi open and scan action");
                    // Bounds open plus scan; ssidMatchCheck removes it when it starts a connect.
                    sendEmptyMessageDelayed(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT, 15000L);
                    break;
                case EVENT_WIFI_OPEN_CHECK:
                    // Pessimistic default until the enabled broadcast overwrites it.
                    wifiTestResult = WirelessStatus.OPEN_FAIL;
                    mWifiAdmin.openWifi();
                    Log.i(TAG, "check over " + "EVENT_WIFI_OPEN_CHECK");

                    sendEmptyMessageDelayed(EVENT_WIFI_OPEN_TEST_TIMEOUT, 10000L);
                    break;
                case EVENT_WIFI_CONNECTED_CHECK:
                    doEventWifiConnectedCheck();
                    break;
                case EVENT_WIFI_SPEED_CHECK:
                    doEventWifiSpeedCheck();
                    break;
                case EVENT_WIFI_SPEED_RESULT_CHECK:
                    // arg1 is WIFI_SPEED_TEST_SUCC or WIFI_SPEED_TEST_FAIL, set by the speed-test
                    // runnable.
                    Log.i(TAG, "wifi abnormal disconnect : msg.arg1 = " + msg.arg1);
                    setWifiSpeedTestResult(msg.arg1);
                    break;
                // Any timeout ends the test. The saved verdict is whatever wifiTestResult holds at
                // that moment, e.g. OPEN_FAIL after the open timeout or SCAN_HOTSPOT_SUCC after
                // the scan timeout.
                case EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT:
                case EVENT_WIFI_CONNECT_TEST_TIMEOUT:
                case EVENT_WIFI_SPEED_TEST_TIMEOUT:
                case EVENT_WIFI_OPEN_TEST_TIMEOUT:
                    Log.d(TAG, "EVENT TEST TIMEOUT is: " + msg.what
                            + " ;(5@15s/6@10s/7@25s) goto TEST_DONE");
                    setTestStatus(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives scan, Wi-Fi state and network state broadcasts on the main thread. Handler access
     * happens under mLock and is skipped once mClientHandler is null.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "receive broadcast ");
            if (intent == null) {
                Log.i(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Log.i(TAG, "action is null");
                return;
            }
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.i(TAG, "### WIFI SCAN_RESULTS_AVAILABLE_ACTION ###");
                synchronized (mLock) {
                    // Skipped after a connect has started, after a target is confirmed, or after
                    // the test has stopped.
                    if (!mIsScanResultMatched && mClientHandler != null) {
                        mClientHandler.ssidMatchCheck();
                    }
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.i(TAG, "### WIFI_STATE_CHANGED_ACTION ###");
                // A missing extra reads as disabled, so it never counts as an open success.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                synchronized (mLock) {
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED && mClientHandler != null) {
                        Log.i(TAG, "received wifi started broardcast...");

                        mClientHandler.setWifiOpenTestResult(wifiState);
                        // Wi-Fi came up, so the open timeout is no longer needed.
                        if (mClientHandler.hasMessages(EVENT_WIFI_OPEN_TEST_TIMEOUT)) {
                            mClientHandler.removeMessages(EVENT_WIFI_OPEN_TEST_TIMEOUT);
                        }
                    }
                }
                // Runs outside the lock; for the enabled state it also sets mTestWifiOpenResult.
                printWiFiState(wifiState);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                doNetworkStateChangeAction(intent);
            } else {
                Log.i(TAG, "do not deal with this action");
            }
        }
    };

    /**
     * A connected NetworkInfo marks open and scan as passed and, in mode 2, leads to a connected
     * check; any other state triggers a new scan. Parcel and cast errors are caught and logged, so
     * a bad extra does not crash the receiver.
     */
    private void doNetworkStateChangeAction(Intent intent) {
        try {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null == parcelableExtra) {
                return;
            }
            if (!(parcelableExtra instanceof NetworkInfo)) {
                return;
            }
            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
            NetworkInfo.State state = networkInfo.getState();
            Log.i(TAG, "### WIFI NETWORK_STATE_CHANGED  ### "
                    + state.toString());
            if (networkInfo.isConnected()) {
                // A live connection implies Wi-Fi is on and a network exists, so getWifiTestResult
                // reports success from here on.
                mTestWifiOpenResult = true;
                mTestWifiScanResult = true;
                sendMessage();
            } else {
                mWifiAdmin.startScan();
                Log.i(TAG, "getWifiInfo: start new scan");
            }
        } catch (BadParcelableException | ClassCastException exceptionE) {
            Log.e(TAG, "TypeCastException...");
        }
    }

    /**
     * Only mode 2 checks the connected SSID. It records CONNECT_SUCC first, so even a non-target
     * network is saved as connected if the test ends now.
     */
    private void sendMessage() throws ClassCastException {
        if (mDetectFlag == 2) {
            // mIsTargetApConnected stops repeat checks after a target is confirmed or the test has
            // stopped.
            if (mClientHandler != null && !mIsTargetApConnected) {
                wifiTestResult = WirelessStatus.CONNECT_SUCC;
                String ssid = mWifiAdmin.getSsid();
                getWifiOption(ssid);
            }
        }
    }

    /**
     * Posts the SSID check only for a non-empty SSID; doEventWifiConnectedCheck reads the SSID
     * again itself.
     */
    private void getWifiOption(String ssid) {
        if (!NullUtil.isNull(ssid)) {
            mClientHandler.sendEmptyMessage(EVENT_WIFI_CONNECTED_CHECK);
            Log.i(TAG, "wifi connected goto check is match targer SSID ...");
        }
    }

    /**
     * Must run before startTestWifi. It records the state to restore, builds the intent filter and
     * resets mask numbering. Only if the device has the Wi-Fi feature does it set mIsWifiDetected
     * and build the speed-test runnable. Any early return leaves mIsWifiDetected false, so the
     * later test ends at once with NOT_FOUND.
     */
    public void initTestWifi() {

        mOriginalState = SystemOriginalState.getWifiState(mContext);

        mWifiFilter = new IntentFilter();
        mWifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIndex = 1;
        mMaskMap.clear();
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return;
        }
        // Picks which resource name supplies the mask label prefix.
        if (Utils.isOreoVersionChina()) {
            mMaskWifi = mContext.getResources().getString(
                    Utils.getString(MASK_WIFI_ID_O));
        } else {
            mMaskWifi = mContext.getResources().getString(
                    Utils.getString(MASK_WIFI_ID));
        }

        mOriginWifiOpened = mWifiAdmin.isEnable();

        mPackageManager = mContext.getPackageManager();
        if (null == mPackageManager) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
            return;
        }
        if (!mPackageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            Log.e(TAG, "don't has PackageManager.FEATURE_WIFI");
            return;
        }
        mIsWifiDetected = true;
        mWifiAdmin = new WifiAdmin(mContext);
        // Runs on a pool thread: it speed-tests with apInfoMap, then posts the outcome to the
        // handler after 10 ms. If the handler is already gone, it ends the test as connected;
        // setTestStatus ignores that call when the test has already ended.
        wifiSpeedTestThread = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "enter wifiSpeedTestThread ");
                boolean testResult = WifiSpeedTest.getInstance().speedTest(mContext, apInfoMap);
                Log.i(TAG, "enter wifiSpeedTestThread: " + testResult);
                if (mClientHandler == null) {
                    Log.i(TAG, "mClientHandler is null , test down");
                    wifiTestResult = WirelessStatus.CONNECT_SUCC;
                    setTestStatus(0);
                } else {
                    Message msg = Message.obtain(mClientHandler, EVENT_WIFI_SPEED_RESULT_CHECK);
                    msg.arg1 = testResult ? WIFI_SPEED_TEST_SUCC : WIFI_SPEED_TEST_FAIL;
                    mClientHandler.sendMessageDelayed(msg, 10);
                }
            }
        };
    }

    /**
     * Stores only the context, the mode and a WifiAdmin; no receiver or thread starts until
     * startTestWifi.
     */
    public WifiDetection(Context context, int detectFlag) {
        if (mWifiAdmin == null) {
            mWifiAdmin = new WifiAdmin(context);
        }
        mContext = context;
        if (mContext != null) {
            mPackageManager = mContext.getPackageManager();
        }
        if (null == mPackageManager) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        }
        mDetectFlag = detectFlag;
        Log.i(TAG, "mDetectFlag:" + mDetectFlag);

    }

    /**
     * Start to test WiFi
     */
    public void startTestWifi(final TaskListenerInterface listener) {

        // Modes 0, 1 and 2 take the handler-driven flow; startDdtTest keeps the listener and
        // reports through it.
        if (mDetectFlag == 2 || mDetectFlag == 1 || mDetectFlag == 0) {
            startDdtTest(listener);
            return;
        }

        // In other modes the receiver is registered under a broadcast permission only when
        // mHasWifiSystemFeature is set; this path starts no handler and schedules no timeout.
        mListener = listener;
        Log.i(TAG, "Start to test Wifi");
        Log.i(TAG, "current state of Wifi: " + mWifiAdmin.checkState());
        if (!mHasWifiSystemFeature) {
            Log.e(TAG, "This device has no Wifi systemFeature.");
            mWifiStatus = WirelessStatus.NOT_FOUND;
            return;
        }
        Log.i(TAG, "Register mWifiReceiver!");
        mContext.registerReceiver(mWifiReceiver, mWifiFilter,
                "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
    }

    /**
     * Logs each Wi-Fi state; for ENABLED it also sets mTestWifiOpenResult.
     */
    private void printWiFiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                Log.i(TAG, "WIFI_STATE_ENABLING###");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                // update test result success when Wifi is opened
                mTestWifiOpenResult = true;
                Log.i(TAG, "WIFI_STATE_ENABLED###");
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                Log.i(TAG, "WIFI_STATE_DISABLING###");
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                Log.i(TAG, "WIFI_STATE_DISABLED ###");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the RSSI of the current connection; at or below -75 the speed test is skipped.
     * Example: -75 is weak, -74 is not.
     */
    private boolean isWeakSignal() {
        int currentRssi = mWifiAdmin.getSignalLevel();
        Log.e(TAG, "current RSSI : " + currentRssi);
        if (currentRssi <= WEAK_SIGNAL_THRESHOLD) {
            Log.e(TAG, "current RSSI isWeakSignal need bypass the speed test");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports success when any scan returned hotspots or the state is CONNECT_SUCC; other states
     * count only through the scan flag. Example: WIFI_SPEED_TEST_FAIL after a successful scan
     * still returns true.
     */
    public boolean getWifiTestResult() {
        Log.i(TAG, "Get WifiTestResult");
        Log.i(TAG,
                "The mTestWifiOpenResult: " + mTestWifiOpenResult + ";" + "The mTestWifiScanResult"
                        + ": " + mTestWifiScanResult);
        if (mTestWifiScanResult || wifiTestResult.equals(WirelessStatus.CONNECT_SUCC)) {
            mTestWifiResult = true;
        } else {
            mTestWifiResult = false;
        }
        return mTestWifiResult;
    }

    public WirelessStatus getWifiStatus() {
        return mWifiStatus;
    }

    /**
     * Finish test
     */
    public void finishTestWifi(Context context) {
        Log.i(TAG, "Finish the wifiTest");
        // Mode 2 always puts back the recorded Wi-Fi state. Mode 0 does so unless
        // isQrCodeUsingWifi holds, and mode 1 leaves the state as it is.
        if (mDetectFlag == 2) {
            Log.i(TAG, "restore original Wifi state:" + mOriginalState);
            SystemOriginalState.setWifiState(context, mOriginalState);
        } else if (mDetectFlag == 0) {
            if (!WifiUtil.getInstance().isQrCodeUsingWifi()) {
                Log.i(TAG, "restore original Wifi state:" + mOriginalState);
                SystemOriginalState.setWifiState(context, mOriginalState);
            }
        }
        // Ends the test if it is still running; if a timeout or result already ended it, this does
        // nothing.
        setTestStatus(0);
    }

    /**
     * Stops the handler thread first, so queued messages are dropped and the receiver finds no
     * handler. It then reports after 2 s on a Timer thread, and the verdict is computed when the
     * timer fires.
     */
    private void setTestOver(boolean testResult) {
        stopLooper();
        // Delay result notification.
        Timer timerResult = new Timer();
        timerResult.schedule(new TimerTask() {
            @Override
            public void run() {
                mListener.onTestComplete(getWifiTestResult());
            }
        }, 2000);
    }

    /**
     * Maps the runnable's arg1 to a speed-test state and ends the test; stopWifiTest then removes
     * the 25 s timeout.
     */
    private void setWifiSpeedTestResult(int requestCode) {
        Log.i(TAG, "wifi speed test result is : " + requestCode);
        if (requestCode == WIFI_SPEED_TEST_SUCC) {
            wifiTestResult = WirelessStatus.WIFI_SPEED_TEST_SUCC;
            Log.i(TAG, "wifi speed test success");
        } else {
            wifiTestResult = WirelessStatus.WIFI_SPEED_TEST_FAIL;
            Log.i(TAG, "wifi speed test fail");
        }
        setTestStatus(0);
    }

    /**
     * Creates the handler thread once; a later call while it exists reuses it.
     */
    private void startLooper() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("startDdtTest");
            mHandlerThread.start();
            mClientHandler = new ClientHandler(mHandlerThread.getLooper());
            Log.i(TAG, "startLooper");
        }
    }

    /**
     * Clears mClientHandler under mLock first, so a broadcast in flight cannot call into a handler
     * whose looper is quitting, then quits the thread; quit drops messages still queued.
     */
    private void stopLooper() {
        synchronized (mLock) {
            mClientHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            Log.i(TAG, "stopLooper");
        }
    }

    /**
     * Loads the speed-test AP config. A null map leaves the SSID and key unset on a first run, so
     * only the nff network can match and doEventWifiSpeedCheck stops without testing.
     */
    private void updateWifiSpeedTestConfig() {
        WifiSpeedTest.initWifiApInfoForSpeedTest();
        apInfoMap = WifiSpeedTest.getApInfoMap();
        if (apInfoMap == null) {
            Log.d(TAG, "apInfoMap is null");
            return;
        }
        mSpeedTestWifiSsid = apInfoMap.get("ssid");
        mSpeedTestWifiKey = apInfoMap.get("key");
        if (!NullUtil.isNull(mSpeedTestWifiSsid)) {
            Log.e(TAG, "get apInfoMap is : " + "wifiSSID= " + mSpeedTestWifiSsid);
        }
    }

    /**
     * Entry point for modes 0 to 2. It ends at once with NOT_FOUND if initTestWifi found no Wi-Fi
     * feature; otherwise it starts the looper, loads the speed-test config in mode 2 and queues
     * EVENT_WIFI_INIT_CHECK after 500 ms.
     */
    private void startDdtTest(TaskListenerInterface listener) {
        mListener = listener;
        if (!mIsWifiDetected) {
            wifiTestResult = WirelessStatus.NOT_FOUND;
            setTestStatus(0);
            return;
        }
        Log.i(TAG, "Register mWifiReceiver!111");
        startLooper();
        if (mDetectFlag == 2) {
            updateWifiSpeedTestConfig();
        }
        Log.i(TAG, "will send " + "EVENT_WIFI_INIT_CHECK" + " to mClientHandler");
        mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_INIT_CHECK, 500L);
        // Taken right after queuing, so the connect timeout in ssidMatchCheck counts from here,
        // including the 500 ms delay.
        mStartTimeInitCheck = SystemClock.elapsedRealtime();
        Log.i(TAG, "startTimeInitCheck :" + mStartTimeInitCheck);
    }

    /**
     * Runs when the device reports a connection, matching the SSID by substring. The nff network
     * ends the test at once. The speed-test network cancels the scan and connect timeouts and,
     * outside final test, queues one speed check. Any other network leaves the pending timeouts to
     * end the test.
     */
    private void doEventWifiConnectedCheck() {
        Log.i(TAG, "check EVENT_WIFI_CONNECTED_CHECK:");
        wifiTestResult = WirelessStatus.CONNECT_SUCC;
        String ssid = mWifiAdmin.getSsid();
        if (!NullUtil.isNull(ssid) && ssid.contains(HUAWEI_NFF_TEST_SSID)) {
            Log.i(TAG, "nff test ssid matched");
            mIsScanResultMatched = true;
            mIsTargetApConnected = true;
            setTestStatus(0);
        } else if (!NullUtil.isNull(ssid) && !NullUtil.isNull(mSpeedTestWifiSsid)
                && ssid.contains(mSpeedTestWifiSsid)) {
            Log.i(TAG, "speed test ssid matched");
            mClientHandler.removeMessages(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_CONNECT_TEST_TIMEOUT);
            mIsScanResultMatched = true;
            mIsTargetApConnected = true;
            // In final test the connection alone is the result, so the speed test is skipped.
            if (DetectHelper.isFinalTest()) {
                Log.v(TAG, "FinalTest test done");
                setTestStatus(0);
            } else {
                Log.i(TAG, "scan done wifi auto connected, then goto speed test");
                if (!mIsWifiSpeedChecking) {
                    mIsWifiSpeedChecking = true;
                    mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_SPEED_CHECK, 500L);
                }
            }
        } else {
            Log.i(TAG, "wifi connected. but no match any ssid");
        }
    }

    /**
     * The speed test runs only with a runnable, a loaded apInfoMap and a signal above -75;
     * otherwise the test ends with the current state, CONNECT_SUCC from the connected check. The
     * 25 s timeout is armed before the runnable starts, so a hung test still ends.
     */
    private void doEventWifiSpeedCheck() {
        if (wifiSpeedTestThread == null) {
            Log.i(TAG, "wifiSpeedTestThread is null, goto test down");
            wifiTestResult = WirelessStatus.CONNECT_SUCC;
            setTestStatus(0);
        } else {
            if (apInfoMap == null) {
                Log.d(TAG, "SpeedTest: apInfoMap is null; test stop");
                setTestStatus(0);
            } else if (isWeakSignal()) {
                Log.d(TAG, "current RSSI isWeakSignal; test stop");
                setTestStatus(0);
            } else {
                Log.i(TAG, "wifiSpeedTestThread will start ...");
                mClientHandler.sendEmptyMessageDelayed(EVENT_WIFI_SPEED_TEST_TIMEOUT, 25000L);
                Log.i(TAG, "timer3 25s start for connect doing speed test ...");
                ThreadPoolManager.getInstance().execute(wifiSpeedTestThread);
            }
        }
    }

    /**
     * Only 0 is acted on, and only on the first change. The stop, save and report sequence
     * therefore runs once per instance, even when a timeout, a result and finishTestWifi all
     * arrive.
     */
    private void setTestStatus(int status) {
        if (wifiTestStatus == status) {
            return;
        }
        wifiTestStatus = status;
        switch (wifiTestStatus) {
            case 0:
                stopWifiTest();
                setTestOver(true);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels every timeout, then sets both match flags so late broadcasts start no new scan check
     * or SSID check.
     */
    private void stopWifiTest() {
        if (mClientHandler != null) {
            mClientHandler.removeMessages(EVENT_WIFI_OPEN_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_OPEN_SCAN_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_CONNECT_TEST_TIMEOUT);
            mClientHandler.removeMessages(EVENT_WIFI_SPEED_TEST_TIMEOUT);
        }

        Log.i(TAG, "stop wifi Test, mIsWifiDetected : " + mIsWifiDetected);
        mIsScanResultMatched = true;
        mIsTargetApConnected = true;
        if (mIsWifiDetected) {
            try {
                // unregisterReceiver throws IllegalArgumentException if the receiver was never
                // registered, for example when the test stopped before EVENT_WIFI_INIT_CHECK ran.
                mContext.unregisterReceiver(mWifiReceiver);
                Log.i(TAG, " unregisterReceiver mWifiReceiver");
            } catch (IllegalArgumentException exceptionE) {
                Log.e(TAG, "IllegalArgumentException" + " wifi unregisterReceiver fail");
            }
        }

        // The live result is saved first; connection history may override it afterwards.
        int result = saveTestResult();
        // After a failing save, only mode 0 consults history when the version check passes. It
        // overwrites only when the stored wifi result is not 1 and history gave a verdict other
        // than -1.
        if (result == SAVE_TEST_RESULT_FAIL) {
            Log.d(TAG, "saveTestResult fail");
            if (Utils.isOverEmuiVersion(8) && mDetectFlag == 0) {
                int testResult = doWifiHiviewHistory();
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getResultOfTestItem("wifi") != 1
                        && -1 != testResult) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem("wifi", testResult);
                }
            }
            return;
        }
        // For non-zero modes (mode 1 always, others only outside final test), history replaces the
        // saved result unless the stored result is already 1 or history returned -1.
        if (Utils.isOverEmuiVersion(8) && mDetectFlag != 0
                && (!DetectHelper.isFinalTest() || mDetectFlag == 1)) {

            int doWifiHiviewHistory = doWifiHiviewHistory();
            if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .getResultOfTestItem("wifi") == 1
                    || doWifiHiviewHistory == -1) {
                return;
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("wifi", doWifiHiviewHistory);
        }
    }

    /**
     * Adds the connected network's masked name and current RSSI as extra text for the connection
     * advice.
     */
    private void getWifiConnInfo() {
        int rSSIValue = mWifiAdmin.getSignalLevel();
        List<String> ssidList = new ArrayList<String>(DEFAULT_SIZE);
        ssidList.add(getMaskName(mWifiAdmin.getSsid()));
        ssidList.add(STRING_EMPTY + rSSIValue);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                "wifi", "830001014", "530001014", 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                "wifi", "830001014", ssidList, 0);
    }

    /**
     * Writes the verdict for wifiTestResult. It returns SAVE_TEST_RESULT_FAIL only for a failed
     * run: open failure in every mode, and scan, connect or speed-test failure in mode 2 only.
     */
    private int saveTestResult() {
        Log.i(TAG, "save wifi result:" + wifiTestResult.toString());
        int retSaveResult = SAVE_TEST_RESULT_DEFAULT;
        switch (wifiTestResult) {
            // Stores -1 with a fault id rather than a failure and returns the default code, so for
            // non-zero modes the history step can still replace it.
            case NOT_FOUND:
                /***********************************************************************
                 * INSTRUMENTS:Did not find Wifi
                 **********************************************************************/
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                        "wifi", "830001010", 3);
                break;

            case OPEN_FAIL:
                /***********************************************************************
                 * INSTRUMENTS:Wifi open fail
                 **********************************************************************/
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi", "830001001", "530001001", 1);

                retSaveResult = SAVE_TEST_RESULT_FAIL;
                break;

            case OPEN_SUCC:
                doOpenSucc();
                break;
            case SCAN_HOTSPOT_FAIL:
                return doScanHotSpotFail();

            case SCAN_HOTSPOT_SUCC:
                doScanHotSpotSucc();
                break;

            case CONNECT_FAIL:
                return doWifiConnectFail();

            // A connection is stored as 0, together with the network's masked name and RSSI.
            case CONNECT_SUCC:
                /***********************************************************************
                 * INSTRUMENTS:Wifi opened/scanned success
                 **********************************************************************/
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", 0);
                getWifiConnInfo();
                break;

            // A passed speed test is stored the same way as a plain connection.
            case WIFI_SPEED_TEST_SUCC:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "wifi", 0);
                getWifiConnInfo();
                break;

            case WIFI_SPEED_TEST_FAIL:
                return doWifiSpeedTestFail();

            default:
                break;
        }
        return retSaveResult;
    }

    /**
     * Wi-Fi came on, but no scan result was processed before the test ended; stored as 0 with a
     * fault id.
     */
    private void doOpenSucc() {
        /***********************************************************************
         * INSTRUMENTS:Wifi open success
         **********************************************************************/
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "wifi", 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                "wifi", "830001011", 3);
    }

    /**
     * Only mode 2 treats this as a failure; other modes store nothing and return the default code.
     */
    private int doScanHotSpotFail() {
        int retSaveResult = SAVE_TEST_RESULT_DEFAULT;
        /***********************************************************************
         * INSTRUMENTS:scan hot spot fail
         **********************************************************************/
        if (mDetectFlag == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "wifi", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi", "830001003", "530001003", 1);
            retSaveResult = SAVE_TEST_RESULT_FAIL;
        }

        return retSaveResult;
    }

    /**
     * Stored as 0 with the distinct-SSID count from findWifiCount as extra text.
     */
    private void doScanHotSpotSucc() {
        /***********************************************************************
         * INSTRUMENTS:scan hot spot success
         **********************************************************************/
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "wifi", 0);

        List<String> ssidList = new ArrayList<String>(DEFAULT_SIZE);
        ssidList.add(STRING_EMPTY + findWifiCount);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                "wifi", "830001015", "530001015", 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                "wifi", "830001015", ssidList, 0);
        if (!mTestWifiScanResult) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi", "830001016", "530001016", 0);
        }
    }

    /**
     * Only mode 2 stores a connect failure; other modes store nothing and return the default code.
     */
    private int doWifiConnectFail() {
        int retSaveResult = SAVE_TEST_RESULT_DEFAULT;
        /***********************************************************************
         * INSTRUMENTS:connect fail
         **********************************************************************/
        if (mDetectFlag == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "wifi", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi", "830001005", "530001003", 1);
            retSaveResult = SAVE_TEST_RESULT_FAIL;
        }

        return retSaveResult;
    }

    /**
     * Only mode 2 stores a speed-test failure; other modes store nothing and return the default
     * code.
     */
    private int doWifiSpeedTestFail() {
        int retSaveResult = SAVE_TEST_RESULT_DEFAULT;
        /***********************************************************************
         * INSTRUMENTS:speed test fail
         **********************************************************************/
        if (mDetectFlag == 2) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "wifi", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi", "830001018", "530001018", 1);
            retSaveResult = SAVE_TEST_RESULT_FAIL;
        }

        return retSaveResult;
    }

    /**
     * Handles one scan. Null results are ignored without a rescan, an empty list triggers a
     * rescan, and a non-empty list marks SCAN_HOTSPOT_SUCC. Target SSIDs are flagged by substring
     * so that the next scan broadcast connects through ssidMatchCheck. Modes 0 and 1 end the test
     * after the first non-empty scan; mode 2 keeps rescanning.
     */
    private void getWifiInfo() {
        List<ScanResult> scanResultList = mWifiAdmin.getScanResults();
        if (scanResultList == null) {
            Log.i(TAG, "WIFI " + "SCAN_RESULTS is NULL!");
            return;
        } else if (scanResultList.size() == 0) {
            Log.i(TAG, "WIFI " + "SCAN_RESULTS size is 0");
            mWifiAdmin.startScan();
            return;
        } else if (scanResultList.size() > 0) {
            Log.i(TAG, "scanResult count: " + scanResultList.size());
            wifiTestResult = WirelessStatus.SCAN_HOTSPOT_SUCC;
            mTestWifiScanResult = true;
            Log.i(TAG, "mTestWifiScanResult" + " is true");
        }

        for (ScanResult wifiResult : scanResultList) {
            // Dedup is by SSID across scans, so the first RSSI seen for a name is the one kept.
            if (!wifiPotList.contains(wifiResult.SSID)) {
                findWifiCount++;
                wifiPotList.add(wifiResult.SSID);
                wifiPotRssiRecordList.add(wifiResult.level);
            }
            if (!NullUtil.isNull(mSpeedTestWifiSsid)
                    && wifiResult.SSID.contains(mSpeedTestWifiSsid)) {
                mIsSpeedTestSsidMatched = true;
                Log.i(TAG, "find speedTestWifiSsid: " + mSpeedTestWifiSsid);
            }
            if (wifiResult.SSID.contains(HUAWEI_NFF_TEST_SSID)) {
                mIsNffTestSsidMatched = true;
                Log.i(TAG, "find huawei_nff_test_SSID: " + HUAWEI_NFF_TEST_SSID);
            }
        }
        if (mTestWifiScanResult) {
            if (mDetectFlag == 1
                    || mDetectFlag == 0) {
                Log.i(TAG, "the current detect type is: " + mDetectFlag + " goto test down");
                setTestStatus(0);
                return;
            }
        }
        // Each rescan raises another scan-results broadcast; once a match is flagged,
        // ssidMatchCheck connects instead of calling back here.
        mWifiAdmin.startScan();
        Log.i(TAG, "getWifiInfo: start new scan");
    }

    /**
     * Checks the RSSIs kept by getWifiInfo. Any value at or above -70 makes the result valid at
     * once; otherwise an integer average below -80 is invalid. Example: [-85, -90] sums to -175
     * and averages -87 after truncation, giving RSSI_LEVEL_INVALID; [-75, -78] averages -76 and
     * stays valid. An empty list counts as valid.
     */
    private int doCurrentRssiDetect() {
        int rSSIValue = RSSI_LEVEL_VALID;
        int rssiValueSum = 0;

        int wifiPotRssiRecordSize = wifiPotRssiRecordList.size();
        Log.d(TAG, "doCurrentRssiDetect size" + wifiPotRssiRecordSize);
        for (int i = 0; i < wifiPotRssiRecordSize; i++) {
            int rssiValue = wifiPotRssiRecordList.get(i);
            Log.i(TAG, "CurrentRssiAveLevel: " + rssiValue);
            if (rssiValue >= RSSI_VALID_THRESHOLD) {
                return RSSI_LEVEL_VALID;
            }
            rssiValueSum += rssiValue;
        }
        if (wifiPotRssiRecordSize > 0) {
            int rssiValueAveLevel = rssiValueSum / wifiPotRssiRecordSize;
            Log.i(TAG, "getCurrentRssiAveLevel: rssiValueAveLevel/size: " + rssiValueAveLevel);
            if (rssiValueAveLevel < RSSI_INVALID_THRESHOLD) {
                rSSIValue = RSSI_LEVEL_INVALID;
            }
        }
        return rSSIValue;
    }

    /**
     * Builds a history verdict. It returns -1 when no history exists or its rates are out of
     * range; otherwise it returns the first non-zero result of the hardware, software and
     * environment checks, in that order. Callers skip the update on -1.
     */
    private int doWifiHiviewHistory() {
        WifiHiViewInfo wifiHiviewInfo = new WifiHiViewInfo();
        int testResult = -1;
        HistoryProvide.setWifiHiviewInfo(mContext, 30, wifiHiviewInfo);
        if (NullUtil.isNull(wifiHiviewInfo) || !wifiHiviewInfo.isWifiInfoExist()) {
            Log.i(TAG, "wifiHiviewInfo null.");
            return testResult;
        }

        double connectSuccRate = wifiHiviewInfo.getConnectSuccRate();
        // Success and interruption rates must lie in 0..100; the internet-fail rate only needs to
        // be non-negative.
        if (connectSuccRate < 0 || connectSuccRate > MAX_CONNECT_SUCC_RATE) {
            Log.i(TAG, "connectSuccRate is exception");
            return testResult;
        }

        double interruptedRate = wifiHiviewInfo.getInterruptedRate();
        if (interruptedRate < 0 || interruptedRate > MAX_CONNECT_SUCC_RATE) {
            Log.i(TAG, "interruptedRate is exception");
            return testResult;
        }

        double internetAccessiFailRate = wifiHiviewInfo.getInternetAccessiFailRate();
        if (internetAccessiFailRate < 0) {
            Log.i(TAG, "internetAccessiFailRate is exception");
            return testResult;
        }

        testResult = doCheckHardwareException(wifiHiviewInfo);
        if (testResult != 0) {
            return testResult;
        }

        testResult = doCheckSoftException(wifiHiviewInfo);
        if (testResult != 0) {
            return testResult;
        }

        return doCheckEnvironment(wifiHiviewInfo);
    }

    /**
     * Returns 1 when the link-down count exceeds 12 or the buck failure count exceeds 3. Both add
     * the same advice, with a trailing argument of 2 in mode 2 and 1 otherwise; if neither
     * applies, the check moves on to doCheckRssiException.
     */
    private int doCheckHardwareException(WifiHiViewInfo wifiHiviewInfo) {
        long wifiExceptionDsmPcieLinkdownCount = wifiHiviewInfo
                .getWifiExceptionDsmWifiPcieLinkdownFailCount();
        if (wifiExceptionDsmPcieLinkdownCount > 12L) {
            Log.i(TAG, "FAIL "
                    + "wifiHiviewInfo.getWifiExceptionDsmWifiPcieLinkdownFailCount"
                    + "(909030024): "
                    + wifiExceptionDsmPcieLinkdownCount);
            if (mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001025",
                        "530001025",
                        2);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001025",
                        "530001025",
                        1);
            }
            return 1;
        }

        long wifiExceptionDsm1103BuckCount = wifiHiviewInfo
                .getWifiExceptionDsm1103BuckFailCount();
        if (wifiExceptionDsm1103BuckCount > 3L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsm1103BuckFailCount(909030034): "
                    + wifiExceptionDsm1103BuckCount);
            if (mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001025",
                        "530001025",
                        2);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001025",
                        "530001025",
                        1);
            }
            return 1;
        }

        return doCheckRssiException(wifiHiviewInfo);
    }

    /**
     * When getTotalMatchRssiDurationLevelRate is at least 80, the verdict depends on the mode: 0
     * returns 1, 1 returns -3, and other modes check the RSSIs from this run's scans, returning 1
     * if invalid or -3 if valid. Below 80 it adds advice listing getExcepSsids and returns 0, so
     * the next check runs.
     */
    private int doCheckRssiException(WifiHiViewInfo wifiHiviewInfo) {
        long totalMatchRssiDurationLevelRate = wifiHiviewInfo.getTotalMatchRssiDurationLevelRate();
        if (totalMatchRssiDurationLevelRate >= 80L) {
            if (mDetectFlag == 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi", "830001021",
                        "530001021", 1);
                return 1;
            } else if (mDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001020",
                        "530001020",
                        2);
                return -3;
            } else {
                // With no scan in this run the list is empty, which counts as valid and leads to
                // -3.
                if (doCurrentRssiDetect() == RSSI_LEVEL_INVALID) {
                    Log.i(TAG, "RSSI_LEVEL_INVALID . " + "wifiHiviewInfo.getTotalMatchRssiDurationLevelRate"
                            + "(909010004): "
                            + totalMatchRssiDurationLevelRate);
                    if (mDetectFlag == 2) {
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                                "wifi",
                                "830001021",
                                "530001021",
                                2);
                    } else {
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                                "wifi",
                                "830001021",
                                "530001021",
                                1);
                    }
                    return 1;
                } else {
                    Log.i(TAG, "RSSI_LEVEL_VALID but nff check fail. " + "wifiHiviewInfo"
                            + ".getTotalMatchRssiDurationLevelRate(909010004): "
                            + totalMatchRssiDurationLevelRate);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                            "wifi",
                            "830001020",
                            "530001020",
                            2);
                    return -3;
                }
            }
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi", "830001019",
                    "530001019",
                    0);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                    "wifi", "830001019",
                    wifiHiviewInfo.getExcepSsids(), 0);
        }

        return 0;
    }

    /**
     * Returns 1 for firmware download failures above 4, halt failures above 10 or FEM errors above
     * 15, checked in that order. The first two vary their advice argument by mode like the
     * hardware check; the third always uses 1.
     */
    private int doCheckSoftException(WifiHiViewInfo wifiHiviewInfo) {
        long wifiExceptionDsmDownloadFwCount = wifiHiviewInfo
                .getWifiExceptionDsmDownloadFwFailCount();
        if (wifiExceptionDsmDownloadFwCount > 4L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsmDownloadFwFailCount(909030033): " + wifiExceptionDsmDownloadFwCount);
            if (mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi", "830001026",
                        "530001026", 2);
            } else  {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi", "830001026",
                        "530001026", 1);
            }
            return 1;
        }

        long wifiExceptionDsm1103HaltFailCount = wifiHiviewInfo
                .getWifiExceptionDsm1103HaltFailCount();
        if (wifiExceptionDsm1103HaltFailCount > 10L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsm1103HaltFailCount(909030035): "
                    + wifiExceptionDsm1103HaltFailCount);
            if (mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi", "830001026",
                        "530001026", 2);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi", "830001026",
                        "530001026", 1);
            }
            return 1;
        }

        long wifiExceptionDsmWifiFemErrorCount = wifiHiviewInfo.getWifiExceptionDsmWifiFemErrorCount();
        if (wifiExceptionDsmWifiFemErrorCount > 15L) {
            Log.i(TAG, "FAIL wifiHiviewInfo.getWifiExceptionDsmWifiFemErrorCount(909030036): "
                    + wifiExceptionDsmWifiFemErrorCount);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi", "830001017",
                    "530001017", 1);
            return 1;
        }

        return 0;
    }

    /**
     * Works in two halves. With fewer than 3 connected SSIDs it adds a fault id and keeps -1 as a
     * tentative result; otherwise it saves the success and disconnect charts and returns -3 when
     * the success rate is below 40 or the disconnect rate is at least 40. The second half does the
     * same for connection duration and the not-online rate, where 250 or more returns -3. Example:
     * a success rate of 35.0 returns -3 before the second half runs.
     */
    private int doCheckEnvironment(WifiHiViewInfo wifiHiviewInfo) {
        int testResult = 0;

        if (wifiHiviewInfo.getConnectTotalSsidCnt() < 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "wifi",
                    "830001012",
                    null, 3);
            testResult = -1;
        } else {
            saveWifiConnectSuccChart(wifiHiviewInfo.getConnectSuccChartInfoList());
            saveWifiInterruptedChart(wifiHiviewInfo.getInterruptedChartInfoList());

            // The limits are parsed from the same strings as the chart stand lines, so each
            // verdict and its drawn serious line stay in step.
            if (wifiHiviewInfo.getConnectSuccRate() < Double
                    .parseDouble(STRING_WIFI_CONNECT_SUCC_SERIOUS)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001006",
                        "530001006",
                        2);
                return -3;
            }

            if (wifiHiviewInfo.getInterruptedRate() >= Double
                    .parseDouble(STRING_WIFI_DISCONNECT_SERIOUS)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001007",
                        "530001007",
                        2);
                return -3;
            }
        }

        if (wifiHiviewInfo.getConnectDuraSsidCnt() < 3) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                    "wifi", "830001008",
                    3);
            // Combines the tentative -1 from the first half with this -1 through
            // CommonUtils.checkTestResult; only a result other than 0 or -1 returns early.
            testResult = CommonUtils.checkTestResult(testResult, -1);
            if (testResult != 0 && testResult != -1) {
                return testResult;
            }
        } else {
            saveWifiInternetChart(wifiHiviewInfo.getInternetChartInfoList());
            if (wifiHiviewInfo.getInternetAccessiFailRate() >= Double
                    .parseDouble(STRING_WIFI_NOT_ONLINE_SERIOUS)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                        "wifi",
                        "830001009",
                        "530001009",
                        2);
                return -3;
            }
        }

        return testResult;
    }

    /**
     * Sorts descending by getConnectTotalTimes, so the chart lists the networks with the most
     * attempts first.
     */
    static class ConnectTotalComparator implements Comparator<WifiHiViewInfo.ConnectSuccChartInfo> {
        @Override
        public int compare(WifiHiViewInfo.ConnectSuccChartInfo a,
                           WifiHiViewInfo.ConnectSuccChartInfo b) {
            return Double.compare(b.getConnectTotalTimes(), a.getConnectTotalTimes());
        }
    }

    /**
     * Sorts descending by getConnectSuccTimes.
     */
    static class ConnectedComparator implements Comparator<WifiHiViewInfo.InterruptedChartInfo> {
        @Override
        public int compare(WifiHiViewInfo.InterruptedChartInfo a,
                           WifiHiViewInfo.InterruptedChartInfo b) {
            return Double.compare(b.getConnectSuccTimes(), a.getConnectSuccTimes());
        }
    }

    /**
     * Sorts descending by getConnectTotalDuration.
     */
    static class ConnectedDuralComparator implements Comparator<WifiHiViewInfo.InternetChartInfo> {
        @Override
        public int compare(WifiHiViewInfo.InternetChartInfo a,
                           WifiHiViewInfo.InternetChartInfo b) {
            return Double.compare(b.getConnectTotalDuration(), a.getConnectTotalDuration());
        }
    }

    /**
     * Charts the disconnect rate for up to five networks with the most successful connections.
     * Entries that are null, lack an SSID, or have negative counts, non-positive totals or
     * negative rates are skipped. Positions follow the sorted index, so a skipped entry leaves its
     * x slot empty. Names are masked here with getEncName, while the other two charts use
     * getMaskName. The chart is saved only if at least one bar was added.
     */
    private void saveWifiInterruptedChart(List<InterruptedChartInfo> interruptedChartList) {
        if (NullUtil.isNull(interruptedChartList)) {
            return;
        }

        DdtChartOther wifInterruptedChart = getDisconnectedChart();

        // sort reorders the caller's list in place.
        interruptedChartList.sort(new ConnectedComparator());
        int listSize = interruptedChartList.size();
        if (listSize > 5) {
            listSize = 5;
        }
        ChartItem interruptedRateChart = getChartItem(
                mContext.getString(R.string.wifi_disconnect_rate_rate));
        for (int i = 0; i < listSize; i++) {
            InterruptedChartInfo chartInfo = interruptedChartList.get(i);
            if (NullUtil.isNull(chartInfo)) {
                continue;
            }
            String ssid = chartInfo.getSsid();
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            String encSsid = getEncName(ssid);
            int connectSuccTimes = chartInfo.getConnectSuccTimes();
            int interruptedTimes = chartInfo.getInterruptedTimes();
            if (connectSuccTimes < 0 || interruptedTimes < 0) {
                continue;
            }
            int connectTotalTimes = chartInfo.getConnectTotalTimes();
            double interruptedRate = chartInfo.getInterruptedRate();
            if (connectTotalTimes <= 0 || interruptedRate < 0) {
                continue;
            }

            // The x position is i + 1 in the sorted order, shared by the label, the bar and the
            // info entry.
            wifInterruptedChart.addCommonxLabel(i + 1, encSsid);
            interruptedRateChart.addItemData(i + 1, encSsid, 0, STRING_EMPTY + interruptedRate);

            ChartItem interruptedInfo = new ChartItem();
            String dataString = mContext.getString(R.string.wifi_connect_succ_times,
                    connectSuccTimes) + mContext.getString(R.string.wifi_connect_fail_times,
                    interruptedTimes);
            interruptedInfo.setData("id", encSsid).setData("data", dataString);
            wifInterruptedChart.addInfoList(interruptedInfo);
        }

        if (interruptedRateChart.hasData()) {
            wifInterruptedChart.addItemDataList(interruptedRateChart);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(
                    "wifi", wifInterruptedChart);
        }
    }

    /**
     * Builds the disconnect chart frame with stand lines from the two DISCONNECT constants.
     */
    private DdtChartOther getDisconnectedChart() {
        DdtChartOther wifiDisconnectedChart = new DdtChartOther("ItemParent");
        wifiDisconnectedChart.setCommonData("", mContext.getString(R.string.wifi_disconnect_rate_title),
                STRING_SSID, PERCENT_SIGN, STRING_EMPTY);
        wifiDisconnectedChart.addStandLine(STRING_WIFI_DISCONNECT_COMMONLY,
                mContext.getString(R.string.comm_signal_commonly), "0");
        wifiDisconnectedChart.addStandLine(STRING_WIFI_DISCONNECT_SERIOUS,
                mContext.getString(R.string.comm_signal_serious), "1");
        return wifiDisconnectedChart;
    }

    /**
     * Strips double quotes and returns names containing UNKNOWN_SSID unchanged; any other name is
     * half-masked and stored in mMaskMap. A later getMaskName call for the same quote-free SSID
     * then returns this half-masked form instead of a numbered label.
     */
    private String getEncName(String ssid) {
        String encSsid = ssid.replace("\"", "");
        if (encSsid == null) {
            return STRING_EMPTY;
        }
        if (encSsid.contains(UNKNOWN_SSID)) {
            return encSsid;
        }
        String encName = getEncWifiName(encSsid);
        mMaskMap.put(encSsid, encName);
        return encName;
    }

    // keeps the first half of the name and masks the rest with '*'
    private String getEncWifiName(String ssid) {
        // Keeps the first length/2 characters and replaces the rest with '*'. Example: "HomeNet"
        // (7 characters) keeps "Hom" and adds 4 stars, giving "Hom****". A name of one character,
        // or an empty name, becomes a single "*".
        int length = ssid.length();
        String encName = "*";
        if (length > 1) {
            int firstStringNum = length / 2;
            encName = ssid.substring(0, firstStringNum);
            for (int i = 0; i < length - firstStringNum; i++) {
                encName += "*";
            }
        }

        return encName;
    }

    /**
     * Gives each SSID a stable numbered label: the first new name gets mMaskWifi plus " 1", the
     * next " 2", and so on. Null becomes empty, names containing UNKNOWN_SSID pass through, and
     * known names reuse their mMaskMap entry. Numbering restarts only when initTestWifi resets
     * mIndex and clears the map.
     */
    private String getMaskName(String ssid) {
        if (ssid == null) {
            return STRING_EMPTY;
        }
        if (ssid.contains(UNKNOWN_SSID)) {
            return ssid;
        }
        if (mMaskMap.containsKey(ssid)) {
            return mMaskMap.get(ssid);
        }

        String maskName = mMaskWifi + " " + mIndex;
        mIndex++;
        mMaskMap.put(ssid, maskName);
        return maskName;
    }

    /**
     * Charts the not-online rate for up to five networks with the longest connection time. It uses
     * the same skip rules and slot behaviour as the disconnect chart and saves the chart only if a
     * bar was added.
     */
    private void saveWifiInternetChart(List<InternetChartInfo> internetChartList) {
        if (NullUtil.isNull(internetChartList)) {
            return;
        }

        DdtChartOther wifInternetChart = new DdtChartOther("ItemParent");
        wifInternetChart.setCommonData("", mContext.getString(R.string.wifi_not_online_rate_title),
                STRING_SSID, mContext.getString(R.string.wifi_not_online_unit), STRING_EMPTY);
        wifInternetChart.addStandLine(STRING_WIFI_NOT_ONLINE_COMMONLY,
                mContext.getString(R.string.comm_signal_commonly),
                "0");
        wifInternetChart.addStandLine(STRING_WIFI_NOT_ONLINE_SERIOUS,
                mContext.getString(R.string.comm_signal_serious), "1");

        internetChartList.sort(new ConnectedDuralComparator());
        int listSize = internetChartList.size();
        if (listSize > 5) {
            listSize = 5;
        }
        ChartItem internetRateChart = getChartItem(
                mContext.getString(R.string.wifi_not_online_rate));
        for (int i = 0; i < listSize; i++) {
            InternetChartInfo chartInfo = internetChartList.get(i);
            if (NullUtil.isNull(chartInfo)) {
                continue;
            }
            String ssid = chartInfo.getSsid();
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            String maskName = getMaskName(ssid);
            double connectTotalDuration = chartInfo.getConnectTotalDuration();
            int internetAccessiFailTimes = chartInfo.getInternetAccessiFailTimes();
            double internetRate = chartInfo.getInternetRate();
            // Networks with zero or negative connection duration are left out of the chart.
            if (connectTotalDuration <= 0 || internetAccessiFailTimes < 0 || internetRate < 0) {
                continue;
            }

            wifInternetChart.addCommonxLabel(i + 1, maskName);
            internetRateChart.addItemData(i + 1, maskName, 0, STRING_EMPTY
                    + internetChartList.get(i).getInternetRate());

            ChartItem interruptedInfo = new ChartItem();
            // The ".0" pattern gives one decimal digit and no forced integer digit, so 12.34
            // becomes "12.3" and 0.5 becomes ".5".
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            String dataString = mContext.getString(R.string.wifi_connect_time_count,
                    decimalFormat.format(connectTotalDuration)) + mContext.getString(
                    R.string.wifi_not_online_times, internetAccessiFailTimes);
            interruptedInfo.setData("id", maskName).setData("data", dataString);
            wifInternetChart.addInfoList(interruptedInfo);
        }

        if (internetRateChart.hasData()) {
            wifInternetChart.addItemDataList(internetRateChart);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(
                    "wifi", wifInternetChart);
        }
    }

    /**
     * Charts the connection success rate for up to five networks with the most attempts. Rates
     * outside 0..100, negative success counts and non-positive totals are skipped, and the chart
     * is saved only if a bar was added.
     */
    private void saveWifiConnectSuccChart(List<ConnectSuccChartInfo> connectSuccChartList) {
        if (NullUtil.isNull(connectSuccChartList)) {
            return;
        }

        DdtChartOther wifiConnectSuccChart = new DdtChartOther("ItemParent");
        wifiConnectSuccChart.setCommonData("",
                mContext.getString(R.string.wifi_connect_succ_rate_title), STRING_SSID,
                PERCENT_SIGN, STRING_EMPTY);
        wifiConnectSuccChart.addStandLine(STRING_WIFI_CONNECT_SUCC_COMMONLY,
                mContext.getString(R.string.comm_signal_commonly),
                "0");
        wifiConnectSuccChart.addStandLine(STRING_WIFI_CONNECT_SUCC_SERIOUS,
                mContext.getString(R.string.comm_signal_serious), "1");

        // Sorted in place, so the history object's list order changes too.
        connectSuccChartList.sort(new ConnectTotalComparator());
        int listSize = connectSuccChartList.size();
        if (listSize > 5) {
            listSize = 5;
        }
        ChartItem connectSuccRateChart = getChartItem(
                mContext.getString(R.string.wifi_connect_succ_rate));
        for (int i = 0; i < listSize; i++) {
            ConnectSuccChartInfo chartInfo = connectSuccChartList.get(i);
            if (NullUtil.isNull(chartInfo)) {
                continue;
            }

            String ssid = chartInfo.getSsid();
            if (NullUtil.isNull(ssid)) {
                continue;
            }
            String maskName = getMaskName(ssid);

            double connectSuccRate = chartInfo.getConnectSuccRate();
            if (connectSuccRate > MAX_CONNECT_SUCC_RATE || connectSuccRate < 0) {
                continue;
            }

            int connectSuccTimes = chartInfo.getConnectSuccTimes();
            int connectTotalTimes = chartInfo.getConnectTotalTimes();
            if (connectSuccTimes < 0 || connectTotalTimes <= 0) {
                continue;
            }

            wifiConnectSuccChart.addCommonxLabel(i + 1, maskName);
            connectSuccRateChart.addItemData(i + 1, maskName, 0, STRING_EMPTY
                    + connectSuccRate);

            ChartItem interruptedInfo = new ChartItem();
            String dataString = mContext.getString(R.string.wifi_connect_times,
                    connectTotalTimes) + mContext.getString(R.string.wifi_connect_succ_times,
                    connectSuccTimes);
            interruptedInfo.setData("id", maskName).setData("data", dataString);
            wifiConnectSuccChart.addInfoList(interruptedInfo);
        }

        if (connectSuccRateChart.hasData()) {
            wifiConnectSuccChart.addItemDataList(connectSuccRateChart);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(
                    "wifi",
                    wifiConnectSuccChart);
        }
    }

    /**
     * Creates a bar-chart series with the given legend and tips on; each chart method fills one
     * with addItemData and attaches it only when it holds data.
     */
    private ChartItem getChartItem(String legend) {
        ChartItem chartItem = new ChartItem();
        chartItem.setData("legend", legend)
                .setData("type", "bar_chart").setData("tips", "true");
        return chartItem;
    }

    private ChartItem getComposeChartItem(String legend) {
        ChartItem chartItem = new ChartItem();
        chartItem.setData("legend", legend)
                .setData("type", "compose_bar_chart").setData("tips", "true");
        return chartItem;
    }
}
