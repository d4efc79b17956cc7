/*
 * Runs the Bluetooth check of the detection engine and records its result. initTestBt must run
 * first: it saves the adapter's original on/off state and builds the broadcast filter that
 * startTestBt registers. startTestBt turns the adapter on on a pool thread. Bluetooth broadcasts
 * are forwarded to a Handler on the detection handler thread, and they drive the steps from open
 * to scan to the listener's pass or fail verdict. finishTestBt restores the original adapter state
 * and unregisters the receiver. It then reads Bluetooth history, saves connection charts and
 * scores, and maps the final BtStatus to result codes, fault ids and advice.
 */
package com.huawei.detectrepair.detectionengine.detections.function.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.common.FunctionDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.detectrepair.detectionengine.manager.DetectTaskManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 蓝牙检测项
 *
 */

public class BtDetection extends FunctionDetection {
    private static final String TAG = "BtDetection";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Does no work on the broadcast thread; it wraps each non-null intent as a MSG_BT_BROADCAST
     * message so that all state changes run in order on the LocalHandler looper.
     */
    private BroadcastReceiver mBluetoothReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.d(TAG, "received some broadcast");
            Message msg = mHandler.obtainMessage(MSG_BT_BROADCAST, intent);
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Stays false when the PackageManager is null. startTestBt then skips registering and reports
     * NOT_FOUND.
     */
    private boolean mHasBtSystemFeature = false;
    private String module;
    private IntentFilter mBtFilter;
    /**
     * Gates getBtTestResult: while false the listener is always told the test failed, whatever
     * mBtStatus holds.
     */
    private boolean mIsTestBtScanResult = false;
    private boolean mIsOriginalState;
    /**
     * Holds only distinct, non-null device names seen during discovery. switchScanSuccResult later
     * overwrites them with masked labels.
     */
    private List<String> findBtNameList = new ArrayList<>();
    private static final String MASK_BT_ID = "auto_initial_bluetooth";
    /**
     * Masking prefix read from resources in initTestBt. Stored device names are replaced with it
     * plus a 1-based index, so no real device name reaches the saved results.
     */
    private String mMaskBtName;
    private TaskListenerInterface mListener;
    /**
     * Starts at NOT_FOUND and moves through the enum as the test proceeds. finishTestBt sets it to
     * null after saving, and that null makes a repeated finishTestBt call stop right after
     * restoring the adapter state.
     */
    private BtStatus mBtStatus = BtStatus.NOT_FOUND;
    private Handler mHandler;
    /**
     * A separate copy of the constructor's detectflag. The history-based checks (switch rate,
     * disconnect rate and connect-rate verdict) run only when it is greater than 0.
     */
    private int mNewDetectFlag;
    private boolean mIsDisconnTestResult = false;
    private static final int MSG_BT_BROADCAST = 1;
    private static final int BT_START_DISCOVERY = 6;
    /**
     * Compared against the switch success rate in uploadBtSwitchSuccConnRate: a rate above 5 is
     * only logged as too low.
     */
    private static final int BT_OPEN_FAILED_THRESHOLD = 5;
    private static final int DELAY_TIME = 1000;
    private static final int CONN_NUM_THRESHOLD = 10;
    /**
     * Upper bound of a valid daily connect success rate in saveBtChart; rates outside 0..100 are
     * skipped.
     */
    private static final int CONNECT_SUCC_RATE_THRESHOLD = 100;
    private static final int SUCCESS_CONNRATE_THRESHOLD = 30;
    private static final int LEVEL_TWO = 2;
    private static final int LEVEL_THREE = 3;
    private static final int EMUI_VERSION_O = 8;
    private int mTotalConnectCount;
    private double  mTotalConnectSuccRate;
    /**
     * Ordered roughly by how far the test got. saveTestResult maps each value to a result code;
     * CONNECT_FAIL and CONNECT_SUCC reach only the default branch there.
     */
    private enum BtStatus{
        NOT_FOUND, //设备无蓝牙功能
        OPEN_FAIL, //打开失败
        OPEN_SUCC,
        SCAN_FAIL,
        SCAN_SUCC,
        CONNECT_FAIL,
        CONNECT_SUCC
    }

    /**
     * A null adapter is only logged here, so later calls depend on startTestBt checking the
     * adapter before any adapter method is used.
     */
    public BtDetection(Context context, int detectflag) {
        super(context, detectflag);
        PackageManager packageManager = context.getPackageManager();
        if (null == packageManager) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        } else {
            mHasBtSystemFeature = packageManager.hasSystemFeature("android.hardware.bluetooth");
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_BT_ADAPTER_NULL");
        }
        module = "bt";
        // The handler is bound to the shared detection handler thread. Broadcast handling and the
        // delayed discovery restart therefore run on that thread, not on the pool thread that
        // calls runMethod.
        mHandler = new LocalHandler(DetectTaskManager.getInstance().getDetectionHandlerThreadLooper());
        mNewDetectFlag = detectflag;
    }

    /**
     * 初始化测试任务
     */
    public void initTestBt() {
        // Must be called before startTestBt, because mBtFilter is null until this runs and
        // startTestBt passes it to registerReceiver.
        Log.i(TAG, "Init Test BT");
        // Captured before the test toggles Bluetooth so finishTestBt can put the adapter back the
        // way the user had it.
        mIsOriginalState = SystemOriginalState.getBluetoothState(mContext);
        mBtFilter = new IntentFilter();
        mBtFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBtFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mBtFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mMaskBtName = mContext.getResources().getString(Utils.getString(MASK_BT_ID));
    }

    /**
     * Runs on a ThreadPoolManager thread. For levels below LEVEL_TWO only the open step matters.
     * When enable() is accepted but the adapter is not yet on, nothing is reported here; the
     * STATE_ON broadcast in btStateChanged finishes the test.
     */
    private void runMethod() {
        if(mDetectFlag < LEVEL_TWO){
            //基础和远程项执行该分支
            //只需要去打开一次
            mIsTestBtScanResult = true;
            // Preset to OPEN_FAIL so that a turn-on that never completes still saves as an open
            // failure. Because mIsTestBtScanResult is already true, getBtTestResult then depends
            // only on mBtStatus being OPEN_SUCC.
            mBtStatus = BtStatus.OPEN_FAIL;
            if (!mBluetoothAdapter.isEnabled()) {
                if (!openBluetooth()) {
                    //打开蓝牙失败
                    mBtStatus = BtStatus.OPEN_FAIL;
                    setTestOver();
                }
            } else {
                //蓝牙已经打开则默认为成功
                mBtStatus = BtStatus.OPEN_SUCC;
                setTestOver();
            }
        }else{
            // For LEVEL_TWO and above an enabled adapter starts scanning at once with SCAN_FAIL
            // preset. openBluetooth is called either way: for an enabled adapter it just returns
            // true, and for a disabled one a successful enable() leads to STATE_ON and then to
            // discovery. Only a rejected enable() ends the test here; mIsTestBtScanResult is still
            // false, so the listener gets false.
            if(mBluetoothAdapter.isEnabled()){
                //蓝牙打开是成功，则开始扫描
                mBtStatus = BtStatus.SCAN_FAIL;
                startBluetoothDiscovery();
            }else{
                //打开蓝牙失败
                mBtStatus = BtStatus.OPEN_FAIL;
            }
            //如果蓝牙尚未开启，则再次开启一次
            if (!openBluetooth()) {
                //打开蓝牙失败
                mBtStatus = BtStatus.OPEN_FAIL;
                setTestOver();
            }
        }
    }

    /**
     * Called only from LocalHandler, so the three handled actions never run at the same time as
     * one another.
     */
    private void broadcastHandle(Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            Log.i(TAG, "### Bluetooth State has changed ##");
            btStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF));
        } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            Log.i(TAG, "### Bluetooth ACTION_FOUND ##");
            // Reading the device parcel can throw BadParcelableException; it is logged and that
            // found event is dropped without changing status.
            try {
                BluetoothDevice btDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                btFoundDevice(btDevice);
            } catch (BadParcelableException e) {
                Log.i(TAG, "BadParcelableException");
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent
                .getAction())) {
            Log.i(TAG, "### Bluetooth ACTION_DISCOVERY_FINISHED ##");
            discoveryFinished();
        } else {
            Log.i(TAG, "unknown action");
        }
    }

    /**
     * Only STATE_ON is acted on; the other states are just logged. Below LEVEL_TWO the test ends
     * as OPEN_SUCC, otherwise discovery starts with SCAN_FAIL as the status until a device is
     * found.
     */
    private void btStateChanged(int btState) {
        printBtState(btState);
        if (btState == BluetoothAdapter.STATE_ON) { // 蓝牙在开状态
            Log.i(TAG, "### Bluetooth State is open ##");
            if(mDetectFlag < LEVEL_TWO){
                //基础和远程项执行该分支
                //只需要去打开一次
                Log.d(TAG, "Self and Remote detection receive open succ.");
                mBtStatus = BtStatus.OPEN_SUCC;
                setTestOver();
                return;
            }
            mBtStatus = BtStatus.SCAN_FAIL;
            startBluetoothDiscovery();
        }
    }

    /**
     * Any non-null device counts as a successful scan, even one without a name. The name list only
     * grows for named devices, so a scan can be SCAN_SUCC with an empty list.
     */
    private void btFoundDevice(BluetoothDevice btDevice) {
        if (btDevice != null) {
            Log.i(TAG, "Bluetooth device not null");
            mIsTestBtScanResult = true;
            mBtStatus = BtStatus.SCAN_SUCC;
            if (!NullUtil.isNull(btDevice.getName()) && !findBtNameList.contains(btDevice.getName())) {
                findBtNameList.add(btDevice.getName());
            }
            // Called for every found device, so the listener's onTestComplete may be invoked once
            // per ACTION_FOUND broadcast in a single scan.
            setTestOver();
        }
    }

    /**
     * Reports completion unless NullUtil.isNull flags the name list. Otherwise it starts another
     * discovery round, so scanning repeats until a named device turns up or the test is finished
     * from outside.
     */
    private void discoveryFinished() {
        if (!NullUtil.isNull(findBtNameList)) {
            setTestOver();
        } else {
            // 检测途中没有扫描到蓝牙则置为蓝牙扫描失败
            if(mBtStatus == BtStatus.NOT_FOUND ||
                mBtStatus == BtStatus.OPEN_FAIL){
                // Only NOT_FOUND and OPEN_FAIL are lowered to SCAN_FAIL; a status already at
                // SCAN_SUCC, reached through an unnamed device, is kept.
                mBtStatus = BtStatus.SCAN_FAIL;
            }
            startBluetoothDiscovery();
        }
    }

    /**
     * Stores the listener that setTestOver later calls. A device without the Bluetooth feature or
     * without an adapter is reported at once as NOT_FOUND with a false result.
     */
    public void startTestBt(TaskListenerInterface listener) {
        mListener = listener;
        Log.i(TAG, "start to Test BlueTooth");
        if (mHasBtSystemFeature && mBluetoothAdapter != null) {
            // Registered with the ACCESS_COARSE_LOCATION permission string, so only broadcasters
            // holding that permission reach the receiver; found-device events are among the
            // filtered actions.
            mContext.registerReceiver(mBluetoothReciever, mBtFilter, "android.permission.ACCESS_COARSE_LOCATION", null);
            Log.i(TAG, "Register BluetoothReciever!");
            // runMethod runs off the calling thread because it calls adapter enable and discovery
            // methods, while its results come back later through broadcasts.
            ThreadPoolManager.getInstance().execute(() -> {
                Log.d(TAG, "DetectFlag: " + mDetectFlag);
                runMethod();
            });
        } else {
            Log.e(TAG, "This device has no BlueTooth systemFeature.");
            mBtStatus = BtStatus.NOT_FOUND;
            setTestOver();
        }
    }

    /**
     * The context argument is not used; the stored mContext is used throughout.
     */
    public void finishTestBt(Context context) {
        Log.i(TAG, "restore original BT state: " + mIsOriginalState);
        SystemOriginalState.setBluetoothState(mContext, mIsOriginalState);
        // A null status means a previous finishTestBt already saved the results, so a second call
        // only restores the adapter state.
        if (mBtStatus == null) {
            return;
        }
        if (mHasBtSystemFeature) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException. That happens when the feature exists but the adapter
                // was null, so the exception is caught.
                mContext.unregisterReceiver(mBluetoothReciever);
            } catch (IllegalArgumentException e) {
                Log.e(TAG,"Exception happened");
            }
        }
        // Runs before saveTestResult on purpose: it fills mTotalConnectCount and
        // mTotalConnectSuccRate, which saveTestResult reads to decide on
        // doHistoryConnectDetermine.
        if (Utils.isOverEmuiVersion(EMUI_VERSION_O) && !DetectHelper.isFinalTest()) {
            doBtHiviewHistory();
        }
        saveTestResult(mBtStatus);
        if (mBtStatus != null) {
            mBtStatus = null;
        }
    }

    /**
     * Routes two kinds of message: broadcast intents wrapped by the receiver, and the delayed
     * BT_START_DISCOVERY retry posted by startBluetoothDiscovery.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent data = null;
            Log.d(TAG, "msg.what"+msg.what);
            switch (msg.what) {
                case MSG_BT_BROADCAST:
                    if (msg.obj instanceof Intent) {
                        data = (Intent) msg.obj;
                    }
                    if (data == null) {
                        return;
                    }
                    broadcastHandle(data);
                    break;
                // Second half of the restart in startBluetoothDiscovery: discovery is started
                // again one second after the cancel. A failed start is only logged.
                case BT_START_DISCOVERY:
                    if (mBluetoothAdapter.startDiscovery()) {
                        Log.d(TAG, "Bluetooth startDiscovery");
                    } else {
                        Log.d(TAG, "startDiscovery fail!!");
                    }
                    break;
                default:
                    Log.d(TAG, "no involve for this msg");
                    break;
            }
        }

    }

    /**
     * A scan already running is cancelled first and restarted after DELAY_TIME (1000 ms) through
     * the handler. Cancelling also ends the current scan, which can deliver
     * ACTION_DISCOVERY_FINISHED.
     */
    private void startBluetoothDiscovery() {
        if (mBluetoothAdapter.isDiscovering()) {
            Log.d(TAG, "Bluetooth is Discovering, Re-Start Discovery().");
            mBluetoothAdapter.cancelDiscovery();
            mHandler.sendEmptyMessageDelayed(BT_START_DISCOVERY, DELAY_TIME);
        } else {
            if (mBluetoothAdapter.startDiscovery()) {
                Log.d(TAG, "Bluetooth startDiscovery");
            } else {
                Log.d(TAG, "startDiscovery fail!!");
            }
        }
    }
    /**
     * Returns true both when the adapter is already on and when enable() accepts the request. True
     * therefore means only that a turn-on was accepted, not that the adapter is on yet.
     */
    private boolean openBluetooth() {
        Log.i(TAG, "start to open bluetooth");
        if (!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.enable()) {
            Log.i(TAG, "enable false");
            return false;
        }
        return true;
    }

    private void printBtState(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_OFF ###");
                break;
            case BluetoothAdapter.STATE_ON:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_ON ###");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_TURNING_OFF ###");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                Log.v(TAG, "BT State :BluetoothAdapter.STATE_TURNING_ON ###");
                break;
            default:
                break;
        }
    }

    /**
     * Example: at level 1 with mBtStatus OPEN_SUCC the result is true, and with OPEN_FAIL it is
     * false. At level 2 the result is true exactly when a device was found, because only
     * btFoundDevice sets mIsTestBtScanResult there.
     */
    private boolean getBtTestResult() {
        Log.i(TAG, "Get BTTestResult");
        Log.i(TAG, "The mIsTestBtScanResult: " + mIsTestBtScanResult);
        if (mIsTestBtScanResult) {
            if(mDetectFlag < LEVEL_TWO){
                //基础和远程项执行该分支
                return mBtStatus == BtStatus.OPEN_SUCC;
            }else{
                //本地搜索蓝牙项检测直接判定通过
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Requires startTestBt to have stored mListener; it hands the current verdict from
     * getBtTestResult to it.
     */
    private void setTestOver() {
        mListener.onTestComplete(getBtTestResult());
    }

    /**
     * The status picks the base result code and fault entries. History-based checks then add to
     * the entry, and doHistoryConnectDetermine can overwrite the base code with -3.
     */
    private void saveTestResult(BtStatus btStatus) {
        if (btStatus == null) {
            return;
        }
        Log.i(TAG, "save status:" + module + " status:" + btStatus.toString());
        switch (btStatus) {
            case NOT_FOUND:
                DetectResultSaverFactory
                        .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, -1);
                DetectResultSaverFactory
                        .getDetectResultSaver(mDetectFlag).addFaultId(module, "833001004",
                            1);
                ModuleInfo.save(new ModuleInfo(null, module, "NOT_EXISTS"));
                break;
            case OPEN_FAIL:
                DetectResultSaverFactory
                        .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                DetectResultSaverFactory
                        .getDetectResultSaver(mDetectFlag).addFaultAdvice(module, "833001001",
                "533001001", 1);
                ModuleInfo.save(new ModuleInfo(null, module, "OPEN_FAIL"));
                break;
            case OPEN_SUCC:
                handleOpenSuccResult();
                break;
            case SCAN_FAIL:
                DetectResultSaverFactory
                    .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
                DetectResultSaverFactory
                    .getDetectResultSaver(mDetectFlag).addFaultAdvice(module, "833001002",
                "533001002", 3);
                break;
            case SCAN_SUCC:
                switchScanSuccResult();
                break;
            default:
                break;
        }
        // Skipped when no history was read or the history held zero connections, because
        // mTotalConnectCount keeps its default of 0 in those cases.
        if(mNewDetectFlag > 0 && mTotalConnectCount > 0){
            doHistoryConnectDetermine();
        }
        // When set, forces the item's result code to -3 and clears the flag so the override is not
        // applied again.
        if(mIsDisconnTestResult){
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, -3);
            mIsDisconnTestResult = false;
        }
    }
    /**
     * An adapter that opened but never found a device at LEVEL_TWO and above still ends as
     * OPEN_SUCC, and that case is saved as -1 with a fault id instead of a pass.
     */
    private void handleOpenSuccResult(){
        if(mDetectFlag < LEVEL_TWO){
            //基础和远程项执行该分支
            Log.d(TAG, "Self and Remote don't scan bluetooth devices.");
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 0);
        }else{
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, -1);
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addFaultId(module, "833001005", 3);
        }
    }
    /**
     * Example: with three stored names and a mask prefix P, the list becomes "P 1", "P 2", "P 3",
     * and those labels are saved as fault description extras. An empty list saves a different
     * fault id instead.
     */
    private void switchScanSuccResult(){
        DetectResultSaverFactory
            .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 0);
        if(NullUtil.isNull(findBtNameList)){
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addFaultId(module, "833001003", 0);
            return;
        }
        List<String> faultExtraList = new ArrayList<>();
        int size = findBtNameList.size();
        // Only the count of stored names is kept; the real names are cleared from the field itself
        // before saving, so they are gone after this runs.
        findBtNameList.clear();
        for(int i = 0; i < size; i++){
            findBtNameList.add(mMaskBtName + " " + (i + 1));
        }
        faultExtraList.addAll(findBtNameList);
        DetectResultSaverFactory
            .getDetectResultSaver(mDetectFlag).addFaultDescExtra(module, "833001006",
            faultExtraList, 0);
    }
    /**
     * Example: 8 connections get manual-check advice whatever the rate. 12 connections at 45% get
     * the normal fault id, and 12 at 30% get -3 plus advice, since the rate must be strictly above
     * 30.
     */
    private void doHistoryConnectDetermine(){
        if(mTotalConnectCount < CONN_NUM_THRESHOLD){
            //连接次数少于10次,人工介入检查
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addFaultAdvice(module, "833001010",
                "533001010", 3);
        }else if(mTotalConnectSuccRate > SUCCESS_CONNRATE_THRESHOLD){
            //配对成功率大于30%，配对正常
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addFaultId(module, "833001012",0);
        }else{
            //配对成功率不高于30%，判定为异常
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, -3);
            DetectResultSaverFactory
                    .getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                    "833001011", "533001010", 2);
        }
    }
    /**
     * 适用于判断蓝牙模块近几次的原始日志上报可疑
     */
    private void doBtHiviewHistory() {
        // The object is filled in place by HistoryProvide.setBtHiviewInfo, which is called with
        // the value 7. Everything below reads from that filled instance.
        BtHiViewInfo btHiViewInfo = new BtHiViewInfo();
        HistoryProvide.setBtHiviewInfo(mContext, 7, btHiViewInfo);
        if (NullUtil.isNull(btHiViewInfo)) {
            return;
        }
        // The switch-rate check runs before isBtInfoExist is tested, so it is saved even when no
        // pairing history exists.
        if (mNewDetectFlag > 0) {
            //搜索联动，添加切换蓝牙开关后的失败率指标
            uploadBtSwitchSuccConnRate(btHiViewInfo.getBtSwitchTotalCount(), btHiViewInfo.getBtSuccSwitchRate());
        }
        //历史配对数据不存在，直接返回
        if(!btHiViewInfo.isBtInfoExist()){
            return;
        }
        // These two fields are set only when pairing history exists; otherwise they stay 0, which
        // stops doHistoryConnectDetermine from running.
        mTotalConnectCount = btHiViewInfo.getTotalConnectCount();
        mTotalConnectSuccRate = btHiViewInfo.getConnectSuccRate();
        saveBtChart(btHiViewInfo.getBtChartInfoList(), btHiViewInfo.getBtSubChartInfoMap());
        if (mNewDetectFlag > 0) {
            //搜索联动，添加异常断开指标
            uploadDisconn(btHiViewInfo.getBtDeviceDiscRate());
        }
    }
    /**
     * Has no effect on saved results; a disconnect rate above 0.06 only produces a log line.
     */
    private void uploadDisconn(double connDisRate){
        Log.i(TAG, "uploadDisconn() enter. disConnRate = " + connDisRate);
        //异常断开占比大于6%时记录日志
        if(connDisRate > 0.06){
            Log.i(TAG, "disConnRate > 0.06, upload LVL_NFF!!!");
        }
    }
    /**
     * Example: 6 switches save manual-check advice. 20 switches at a rate of 7 are only logged,
     * and 20 at a rate of 3 save a fault id.
     */
    private void uploadBtSwitchSuccConnRate(int totalSwitchCount, final double switchSuccConnRate){
        if(totalSwitchCount < CONN_NUM_THRESHOLD){
            //切换次数过少，建议人工排查
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addFaultAdvice(module, "833001015",
                "533001011", 3);
        }else if(switchSuccConnRate > BT_OPEN_FAILED_THRESHOLD){
            Log.e(TAG, "ConnectSuccRate is too low");
        }else{
            //添加说明项
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addFaultId(module, "833001016",0);
        }
    }
    /**
     * Builds one parent bar chart of daily connect success rates and attaches a child chart for
     * each date that has per-device failure data. The chart is saved only when at least one date
     * passed validation.
     */
    private void saveBtChart(final List<BtHiViewInfo.BtChartInfo> btChartInfoList,
        final Map<String, List<BtHiViewInfo.BtSubChartInfo>> subChartInfoMap){
        if(NullUtil.isNull(btChartInfoList)){
            return;
        }
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        chartOther.setCommonData("", mContext.getString(R.string.bt_chart_tital),
            mContext.getString(R.string.date), "%", "");
        DdtChartOther.ChartItem chartItem = getChartItem(mContext.getString(R.string.bt_chart_tital));
        int size = btChartInfoList.size();
        // The pattern has no integer digit, so 87.5 formats as "87.50" while 0.5 formats as ".50".
        DecimalFormat df = new DecimalFormat(".00");
        for(int i = 0; i < size; i++){
            BtHiViewInfo.BtChartInfo btChartInfo = btChartInfoList.get(i);
            if(NullUtil.isNull(btChartInfo)){
                continue;
            }
            String date = btChartInfo.getDate(); //日期
            if(NullUtil.isNull(date)){
                continue;
            }
            double connectSuccRate = btChartInfo.getConnectSuccRate();//成功率
            int connectSuccTimes = btChartInfo.getConnectSuccTimes(); //成功次数
            int connectTotalTimes = btChartInfo.getConnectTotalTimes(); //总次数
            // Entries with an out-of-range rate, a negative success count or a non-positive total
            // are skipped. Their index is still used up, so labels can have gaps, for example 1,
            // 3, 4.
            if(connectSuccRate < 0 || connectSuccRate > CONNECT_SUCC_RATE_THRESHOLD ||
                connectSuccTimes < 0 || connectTotalTimes <= 0){
                continue;
            }
            // The x label index is the position in the input list plus one, shared by the axis
            // label and the bar data of this date.
            int labelIndex = i + 1;
            chartOther.addCommonxLabel(labelIndex, date);
            //添加列表数据，即图片下文字信息
            DdtChartOther.ChartItem itemInfo = new DdtChartOther.ChartItem();
            String data = mContext.getString(R.string.wifi_connect_times, connectTotalTimes)
                + mContext.getString(R.string.wifi_connect_succ_times, connectSuccTimes);
            itemInfo.setData("id", date).setData("data", data);
            chartOther.addInfoList(itemInfo);
            //添加子statistics数据
            int intentTag = 0;
            // With no sub-chart map, or no entry for this date, the bar keeps intentTag 0 and no
            // child chart is attached.
            if(NullUtil.isNull(subChartInfoMap)){
                chartItem.addItemData(labelIndex, date, intentTag,df.format(connectSuccRate));
                continue;
            }
            if(!subChartInfoMap.containsKey(date)){
                chartItem.addItemData(labelIndex, date, intentTag,df.format(connectSuccRate));
                continue;
            }
            List<BtHiViewInfo.BtSubChartInfo> subBtChartInfoList = subChartInfoMap.get(date);
            Optional<DdtChartOther> subChartOther = getSubInfoChart(date, subBtChartInfoList);
            // A present sub chart marks this bar with intentTag 2 and is attached to the parent
            // chart.
            DdtChartOther chartOtherVar = subChartOther.isPresent() ? subChartOther.get() : null;
            if(!NullUtil.isNull(chartOtherVar)){
                intentTag = 2;
                chartOther.addSubChart(chartOtherVar);
            }
            chartItem.addItemData(labelIndex, date, intentTag, df.format(connectSuccRate));
        }
        if(chartItem.hasData()){
            chartOther.addItemDataList(chartItem);
            DetectResultSaverFactory
                .getDetectResultSaver(mDetectFlag).addChart(module, chartOther);
        }
    }
    /**
     * Builds a child chart with four stacked bar series per device: timeout, user, device and
     * other errors, with type tags 0 to 3. Device names are replaced by the mask prefix plus the
     * device's 1-based position.
     */
    private Optional<DdtChartOther> getSubInfoChart(String tabName,
        List<BtHiViewInfo.BtSubChartInfo> subBtChartInfoList){
        if(NullUtil.isNull(subBtChartInfoList)){
            return Optional.empty();
        }
        // The tab name is the date, so each child chart can be matched to the parent bar of the
        // same date.
        DdtChartOther chartOther = new DdtChartOther("ItemChild");
        chartOther.setCommonData(tabName, mContext.getString(R.string.bt_fail_title)
            + "(" + tabName + ")", "", mContext.getString(R.string.times), "");
        //定义四中类型的bar柱状条
        DdtChartOther.ChartItem timeOutChartItem = getComposeChartItem(mContext.getString(R.string.bt_error_time_out));
        DdtChartOther.ChartItem userChartItem = getComposeChartItem(mContext.getString(R.string.bt_error_user));
        DdtChartOther.ChartItem deviceChartItem = getComposeChartItem(mContext.getString(R.string.bt_error_dev));
        DdtChartOther.ChartItem otherChartItem = getComposeChartItem(mContext.getString(R.string.bt_error_other));
        int size = subBtChartInfoList.size();
        for(int i = 0; i < size; i++){
            BtHiViewInfo.BtSubChartInfo btSubChartInfo = subBtChartInfoList.get(i);
            if(NullUtil.isNull(btSubChartInfo) || NullUtil.isNull(btSubChartInfo.getDeviceName())){
                continue;
            }
            //规避蓝牙名称的隐私保护，统一转化
            String btDeviceName = mMaskBtName + " " +(i + 1);//名称
            int timeOutErrNum = btSubChartInfo.getTimeOutErrNum();//连接超时次数
            int deviceErrNum = btSubChartInfo.getDeviceErrNum(); //设备退出配对次数
            int userErrNum = btSubChartInfo.getUserErrNum(); //用户退出配对次数
            int otherErrNum = btSubChartInfo.getOtherErrNum();//其他类型错误
            int labelIndex = i +1;
            // A device with any negative error count is skipped entirely, so its label and all
            // four bars are left out together.
            if(timeOutErrNum < 0 || deviceErrNum < 0 || userErrNum < 0 || otherErrNum < 0){
                continue;
            }
            //添加标签信息
            chartOther.addCommonxLabel(labelIndex, btDeviceName);
            //添加四种指标数据信息
            timeOutChartItem.addItemData(labelIndex, btDeviceName,0, timeOutErrNum + "");
            userChartItem.addItemData(labelIndex, btDeviceName, 1, userErrNum + "");
            deviceChartItem.addItemData(labelIndex, btDeviceName, 2, deviceErrNum + "");
            otherChartItem.addItemData(labelIndex, btDeviceName, 3, otherErrNum + "");
            //添加列表数据，即图片下文字信息
            DdtChartOther.ChartItem itemInfo = new DdtChartOther.ChartItem();
            String data = mContext.getString(R.string.bt_time_out_times, timeOutErrNum)
                + mContext.getString(R.string.bt_user_times, userErrNum)
                + mContext.getString(R.string.bt_device_times, deviceErrNum)
                + mContext.getString(R.string.bt_other_times, otherErrNum);
            itemInfo.setData("id", btDeviceName).setData("data", data);
            chartOther.addInfoList(itemInfo);
        }
        chartOther.addItemDataList(timeOutChartItem);
        chartOther.addItemDataList(userChartItem);
        chartOther.addItemDataList(deviceChartItem);
        chartOther.addItemDataList(otherChartItem);
        // The chart is never null here, so the Optional is present whenever the input list passed
        // the null check, even if every device was skipped.
        return Optional.ofNullable(chartOther);
    }
    /**
     * Plain bar item used for the parent success-rate chart; the legend text comes from the
     * caller.
     */
    private DdtChartOther.ChartItem getChartItem(final String itemData){
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", itemData)
            .setData("type", "bar_chart")
            .setData("tips", "true");
        return chartItem;
    }
    /**
     * Same fields as getChartItem but with type compose_bar_chart, so the four error series are
     * drawn stacked in the child chart.
     */
    private DdtChartOther.ChartItem getComposeChartItem(final String itemData){
        DdtChartOther.ChartItem composeChartItem = new DdtChartOther.ChartItem();
        composeChartItem.setData("legend", itemData)
            .setData("type", "compose_bar_chart")
            .setData("tips", "true");
        return composeChartItem;
    }
}
