/*
 * Runs a stylus pen hardware check as a sequence of fragments that are shown one at a time, and
 * records each step's outcome through DetectResultSaver. initExtra first checks device support,
 * then builds the fragment list according to mDetectFlag; each fragment calls replaceFragment to
 * advance, and the last call writes the overall result and disconnects the pen. Local broadcasts
 * about the pen connection and Bluetooth ACL connect events are routed to the fragment at
 * mCurrentDetection, which is the shared cursor that most methods read. When mDetectFlag is 1, the
 * step list comes from a JSON array, and every result is stored under the step name plus
 * "_interaction".
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenAccDetectionFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenChargeDetectionFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenConnectFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenDetectionBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenDischargeDetectionFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenDoubleClickFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenDrawLineAngleFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenPressureDetectionFragment;
import com.huawei.detectrepair.detectionengine.detections.interaction.fragment.PenWriteDetectionFragment;
import com.huawei.detectrepair.detectionengine.listener.PenDetectionListenerInterface;
import com.huawei.detectrepair.detectionengine.utils.ChargingSupportType;
import com.huawei.detectrepair.detectionengine.utils.StylusPenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * pen detection activity
 */
public class PenDetectionActivity extends CombineBaseActivity implements PenDetectionListenerInterface {
    private static final String TAG = "PenDetectionActivity";

    private Context mContext;

    /**
     * Index of the fragment now shown; it only grows, by one per replaceFragment call, and every
     * callback checks it against mFragments.size() before indexing.
     */
    private int mCurrentDetection = 0;

    private FragmentManager mFm;

    /**
     * Ordered detection steps; whenever the list is filled, index 0 is a PenConnectFragment, so
     * "step 0" means the connection stage.
     */
    private final List<PenDetectionBaseFragment> mFragments = new ArrayList<>(INIT_NUM);

    private int mToorbarNameId = R.string.dt_mmi_pen_detection;
    /**
     * Serial number reported by a fragment through savePenSn; stays empty until then and is
     * written as key info by addPenSnToResult.
     */
    private String mPenSn = "";
    /**
     * Module name for results when mDetectFlag is not 1; replaced by the DETECTION_NAME extra in
     * addFragmentFromSelf.
     */
    private String mDetectionModuleName = "pen_detection";
    /**
     * Step names parsed from mDetectionExtraMessage when mDetectFlag is 1; drives both fragment
     * choice and per-item result updates.
     */
    private ArrayList<String> mPenDetectionItems = new ArrayList<>(INIT_NUM);

    private static final String EMPTY_STRING = "";
    private static final int INIT_NUM = 8;
    /**
     * Suffix appended to each step name to form the result key, e.g. "pen_touch" becomes
     * "pen_touch_interaction".
     */
    private static final String REMOTE_INTERACTION = "_interaction";
    private static final long DELAY_TIME_ONE_THROUSANDS_MILLISECOND = 1000L;
    private static final long DELAY_TIME_TWO_THROUSANDS_MILLISECOND = 2000L;
    /**
     * Receives this app's local pen broadcasts and hands them to dealWithBroadcast.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealWithBroadcast(intent);
        }
    };

    /**
     * Receives system ACL-connected events and gives the connected device to the connection
     * fragment, but only while step 0 is showing.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                Log.e(TAG, "intent or Action is null");
                return;
            }
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                try {
                    // Checks the extra's type before casting, so a missing or non-device extra
                    // ends handling quietly instead of throwing ClassCastException.
                    if (!(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) instanceof BluetoothDevice)) {
                        return;
                    }
                    BluetoothDevice bluetoothDevice =
                            (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (NullUtil.isNull(bluetoothDevice)) {
                        Log.e(TAG, "The bluetoothDevice is null");
                        return;
                    }
                    // Devices with an empty address are ignored, and so is any device that
                    // connects after the connection step has passed.
                    if (bluetoothDevice.getAddress().equals(EMPTY_STRING)
                            || mCurrentDetection != 0) {
                        return;
                    }
                    mFragments.get(mCurrentDetection).setBluetoothDevice(bluetoothDevice);
                    Log.i(TAG, "set Bluetooth Device");
                } catch (BadParcelableException e) {
                    Log.e(TAG, "bluetooth receiver BadParcelableException ");
                    return;
                }
            }
        }
    };

    /**
     * Maps each local broadcast action to a step: a finished connection triggers a delayed
     * firmware-version query, notify data is forwarded to the current fragment after one second,
     * and an unavailable pen shows the fragment's dialog only at step 0. "action.snSuccess" is
     * registered but falls through to the default log.
     */
    private void dealWithBroadcast(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "intent or Action is null");
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "action.connectSuccess":
                sendDelayData(StylusPenUtil.DATA_QUERY_FIRMWARE_VERSION);
                break;
            case "action.notify.Success":
                // The intent is captured by the Runnable and its byte extra is read only when the
                // delay expires; by then mCurrentDetection may point to a different step than when
                // the broadcast arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] data = intent.getByteArrayExtra("data");
                        dealWithNotifyData(data);
                    }
                }, DELAY_TIME_ONE_THROUSANDS_MILLISECOND);
                break;
            case "action.pen_unavailable":
                int currentDetectionPosition = mCurrentDetection;
                if (currentDetectionPosition != 0) {
                    return;
                }
                mFragments.get(currentDetectionPosition).showUnsupportDialog();
                break;
            default:
                Log.e(TAG, "Unexpected value: ");
        }
    }

    /**
     * Writes the given bytes to the pen after a two-second delay on a new Handler, which binds to
     * the calling thread's Looper.
     */
    private void sendDelayData(final byte[] data) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StylusPenUtil.writeData(data);
            }
        }, DELAY_TIME_TWO_THROUSANDS_MILLISECOND);
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * Records one step's outcome: an earlier fault with the same detectId is removed first, so a
     * retried step does not leave stale faults. With flag 1, the module result is updated before
     * the zero check. A result of 0 stops after the removal, and any non-zero result adds fault
     * advice under getModuleName().
     */
    @Override
    public void saveDdtResultSaver(String detectId, String faultId, int result) {
        ArrayList<String> faultIds = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getFaultIds(getModuleName());
        if (!NullUtil.isNull(faultIds) && faultIds.contains(detectId)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .removeFault(getModuleName(), detectId);
        }
        if (mDetectFlag == 1) {
            updateResultOfRemoteTestItem(result);
        }
        if (result == 0) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(getModuleName(), detectId, faultId, result);
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    /**
     * Order matters: getRemoteMessage must fill mPenDetectionItems before initFragment reads it.
     * Each support check ends the run with completeDetection(-1) before any fragment or toolbar is
     * created.
     */
    @Override
    protected void initExtra() {
        getRemoteMessage();
        if (!isSupportStylus() || !Utils.isPad()) {
            completeDetection(-1);
            return;
        }
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            completeDetection(-1);
            return;
        }
        if (!ChargingSupportType.getInstance().isSupportPenDetection()) {
            Log.i(TAG, "pad is not support");
            completeDetection(-1);
            return;
        }
        initFragment();
        initToorBar();
    }

    /**
     * The flag picks the step list: 2 adds all eight fragments, 1 adds those named in the parsed
     * JSON, and any other value uses the DETECTION_NAME intent extra. The FragmentManager is
     * stored before the first step is shown.
     */
    private void initFragment() {
        if (mDetectFlag == 2) {
            addFragmentFromSide();
        } else if (mDetectFlag == 1) {
            addFragmentFromRemote();
        } else {
            addFragmentFromSelf();
        }
        mFm = getFragmentManager();
        showFragment();
    }

    /**
     * Builds a connection step followed by the steps for one named test, for example "pen_write"
     * gives connect, line angle, pressure and write. An unknown name leaves only the connection
     * step with the Bluetooth title. A missing extra leaves the list empty.
     */
    private void addFragmentFromSelf() {
        Intent intent = getIntent();
        if (NullUtil.isNull(intent) || !intent.hasExtra("DETECTION_NAME")) {
            return;
        }
        String detectionName = intent.getStringExtra("DETECTION_NAME");
        mFragments.add(new PenConnectFragment());
        mToorbarNameId = R.string.pen_self_bluetooth;
        mDetectionModuleName = detectionName;
        switch (detectionName) {
            case "pen_write":
                mToorbarNameId = R.string.pen_self_write;
                mFragments.add(new PenDrawLineAngleFragment());
                mFragments.add(new PenPressureDetectionFragment());
                mFragments.add(new PenWriteDetectionFragment());
                break;
            case "pen_accelerate":
                mToorbarNameId = R.string.pen_self_acceleration;
                mFragments.add(new PenAccDetectionFragment());
                break;
            case "pen_touch":
                mToorbarNameId = R.string.pen_self_touch;
                mFragments.add(new PenDoubleClickFragment());
                break;
            case "pen_charging":
                mToorbarNameId = R.string.pen_self_charge;
                mFragments.add(new PenChargeDetectionFragment());
                mFragments.add(new PenDischargeDetectionFragment());
                break;
            default:
                Log.i(TAG, "other type");
        }
    }

    /**
     * The connection step is always added. The other steps are appended in a fixed order, whatever
     * the order of the JSON array, and each name adds its fragments only once even if it appears
     * more than once.
     */
    private void addFragmentFromRemote() {
        mFragments.add(new PenConnectFragment());
        if (NullUtil.isNull(mDetectionExtraMessage)) {
            return;
        }
        if (NullUtil.isNull(mPenDetectionItems)) {
            return;
        }
        if (mPenDetectionItems.contains("pen_charging")) {
            mFragments.add(new PenChargeDetectionFragment());
            mFragments.add(new PenDischargeDetectionFragment());
        }

        if (mPenDetectionItems.contains("pen_front")) {
            mFragments.add(new PenDrawLineAngleFragment());
        }

        if (mPenDetectionItems.contains("pen_touch")) {
            mFragments.add(new PenDoubleClickFragment());
        }

        if (mPenDetectionItems.contains("pen_press")) {
            mFragments.add(new PenPressureDetectionFragment());
        }

        if (mPenDetectionItems.contains("pen_accelerate")) {
            mFragments.add(new PenAccDetectionFragment());
        }

        if (mPenDetectionItems.contains("pen_write")) {
            mFragments.add(new PenWriteDetectionFragment());
        }
    }

    private void addFragmentFromSide() {
        mFragments.add(new PenConnectFragment());
        mFragments.add(new PenChargeDetectionFragment());
        mFragments.add(new PenDischargeDetectionFragment());
        mFragments.add(new PenDrawLineAngleFragment());
        mFragments.add(new PenDoubleClickFragment());
        mFragments.add(new PenPressureDetectionFragment());
        mFragments.add(new PenAccDetectionFragment());
        mFragments.add(new PenWriteDetectionFragment());
    }

    /**
     * Only acts when mDetectFlag is 1. A null message ends the detection with -1. A parse failure
     * is only logged, which leaves whatever items were added before the bad element.
     */
    private void getRemoteMessage() {
        if (mDetectFlag != 1) {
            return;
        }
        if (NullUtil.isNull(mDetectionExtraMessage)) {
            completeDetection(-1);
            return;
        }
        try {
            JSONArray json = new JSONArray(mDetectionExtraMessage);
            if (NullUtil.isNull(json)) {
                Log.e(TAG, "json array is null");
                return;
            }
            // json.getString can throw for an element that is not a string, and that throw also
            // lands in the catch below.
            for (int i = 0; i < json.length(); i++) {
                mPenDetectionItems.add(json.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "mDetectionExtraMessage parse fail");
        }
    }

    /**
     * Marks the module as -1 first, so an interrupted run stays recorded as not completed until
     * replaceFragment or completeDetection overwrites it.
     */
    @Override
    protected void initDdtResultSaver() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(getModuleName(), -1);
        if (isFromSupportSingleManual()) {
            RepairIdMap.initRepairMap(mContext);
            resetSaver(Collections.singletonList(getModuleName()), this);
        }
    }

    @Override
    protected int getActionBarTitle() {
        return mToorbarNameId;
    }

    @Override
    protected void initScreenOrientation() {
        Log.i(TAG, "initScreenOrientation");
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    /**
     * Shows the fragment at mCurrentDetection, or does nothing when the list is empty.
     */
    private void showFragment() {
        if (mCurrentDetection >= mFragments.size()) {
            return;
        }
        FragmentTransaction transaction = mFm.beginTransaction();
        transaction.replace(R.id.pen_fragment_container, mFragments.get(mCurrentDetection));
        transaction.commit();
    }

    /**
     * Pen-protocol actions go through LocalBroadcastManager, and ACL connection uses a normal
     * system registration; onDestroy must release each one the same way it was registered.
     */
    private void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.connectSuccess");
        intentFilter.addAction("action.snSuccess");
        intentFilter.addAction("action.notify.Success");
        intentFilter.addAction("action.pen_unavailable");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver,
                intentFilter);
        IntentFilter bluetoothfilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        this.registerReceiver(mBluetoothReceiver, bluetoothfilter);
    }

    @Override
    protected void initView() {
        mContext = this;
        DetectHelper.addHwWindowFlag(getWindow());
        setContentView(R.layout.activity_pen_detection);
        registerBluetoothReceiver();
    }

    private boolean isSupportStylus() {
        return mContext.getPackageManager().hasSystemFeature("huawei.android.hardware.stylus");
    }

    /**
     * Skips pen connection for null, empty or all-zero addresses; any other address starts
     * StylusPenUtil.connect with the supplied device.
     */
    @Override
    public void onMacRead(String macAddress, BluetoothDevice device) {
        if (macAddress == null || "".equals(macAddress)) {
            Log.e(TAG, "onMacRead is empty");
            return;
        }
        if (macAddress.equals("00:00:00:00:00:00")) {
            return;
        }
        StylusPenUtil.connect(mContext, device);
    }

    /**
     * Advances to the next step, or finishes at the last one. For example, with three fragments,
     * calls at index 0 and 1 move forward, and the call at index 2 finishes. Flag 1 then records
     * per-item results and saves XML. Otherwise any recorded fault gives result 3, and no faults
     * gives module result 0 and completeDetection(2). The pen is disconnected in every finishing
     * path.
     */
    @Override
    public void replaceFragment() {
        if (mCurrentDetection >= mFragments.size()) {
            return;
        }
        if (mCurrentDetection == mFragments.size() - 1) {
            if (mDetectFlag == 1) {
                updateResultOfRemoteTestItem();
                saveXmlResult();
            } else {
                if (!NullUtil.isNull(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .getFaultIds(getModuleName()))) {
                    completeDetection(3);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem(getModuleName(), 0);
                    completeDetection(2);
                }
            }
            StylusPenUtil.disconnect();
            return;
        }
        mCurrentDetection++;
        mFm.beginTransaction().replace(R.id.pen_fragment_container, mFragments.get(mCurrentDetection))
                .commit();
    }

    /**
     * With flag 1, results are written to the remote saver. When isFromSupportSingleManual()
     * holds, a result of -1 hides the result screen, any other result passes the saved
     * self-detection list back, and the activity then finishes. In the remaining cases the state
     * is set and the pen serial is added.
     */
    @Override
    public void completeDetection(int result) {
        if (mDetectFlag == 1) {
            setRemoteResult(result);
            saveXmlResult();
        } else {
            if (isFromSupportSingleManual()) {
                if (result == -1) {
                    mIsShowResult = false;
                    setResultForBack(result);
                } else {
                    setResultForSelfDetection();
                }
                finish();
            } else {
                setState(result);
                addPenSnToResult();
            }
        }
    }

    @Override
    public void savePenSn(String sn) {
        mPenSn = sn;
    }

    /**
     * The serial is always written to saver 2, whatever mDetectFlag is, and only when
     * isTestFromDdt() is true.
     */
    private void addPenSnToResult() {
        if (!isTestFromDdt()) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(2)
                .addKeyInfo("penSN", mPenSn);
    }

    /**
     * For each requested item, sets its result to 1 if any fault id is stored under its
     * "_interaction" key, and to 0 otherwise.
     */
    private void updateResultOfRemoteTestItem() {
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        if (mDetectFlag != 1 || saver == null) {
            return;
        }
        for (String remoteDetectionName : mPenDetectionItems) {
            if (saver.getFaultIds(remoteDetectionName + REMOTE_INTERACTION).size() != 0) {
                saver.updateResultOfTestItem(remoteDetectionName + REMOTE_INTERACTION, 1);
            } else {
                saver.updateResultOfTestItem(remoteDetectionName + REMOTE_INTERACTION, 0);
            }
        }
    }

    private static final String RECORD_LIST_FLAG = "resultList";

    /**
     * Returns the self-detection list to the caller with result code 12. The list is attached only
     * when it is a non-empty ArrayList, so the caller may receive just "detectClass".
     */
    private void setResultForSelfDetection() {
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(0);
        if (NullUtil.isNull(saver)) {
            return;
        }
        SelfResultSaver selfResultSaver = Utils.safeTypeConvert(saver, SelfResultSaver.class)
                .orElse(null);
        if (NullUtil.isNull(selfResultSaver)) {
            return;
        }
        List<SelfDetectResult> resultList = selfResultSaver.getSelfDetectionResult();
        Intent intent = getIntent();
        if (NullUtil.isNull(intent)) {
            Log.e(TAG, "intent is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("detectClass", getModuleName());
        if (resultList instanceof ArrayList && !resultList.isEmpty()) {
            bundle.putSerializable(RECORD_LIST_FLAG, (ArrayList) resultList);
        }
        intent.putExtras(bundle);
        setResult(12, intent);
    }

    /**
     * Only -1 and 3 set the Bluetooth item; other codes are logged. Items that already have a
     * result are left alone. Any other item gets -1, or, for 3, a fault advice and result 1. So
     * when the run stops early, only the steps not yet reached are filled in.
     */
    private void setRemoteResult(int result) {
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        if (NullUtil.isNull(saver)) {
            return;
        }
        if (result == -1) {
            saver.updateResultOfTestItem("pen_bluetooth_interaction", -1);
        } else if (result == 3) {
            saver.updateResultOfTestItem("pen_bluetooth_interaction", 1);
        } else {
            Log.e(TAG, "unexpected status");
        }
        if (NullUtil.isNull(mPenDetectionItems)) {
            return;
        }
        for (String remoteDetectionName : mPenDetectionItems) {
            if (saver.hasTestResult(remoteDetectionName + REMOTE_INTERACTION)) {
                continue;
            }
            if (result == 3) {
                saver.addFaultAdvice(remoteDetectionName + REMOTE_INTERACTION,
                        "850001001", "550001001",
                        1);
                saver.updateResultOfTestItem(remoteDetectionName + REMOTE_INTERACTION,
                        1);
            } else {
                saver.updateResultOfTestItem(remoteDetectionName + REMOTE_INTERACTION, -1);
            }
        }
    }

    /**
     * Keeps a failure sticky for the charging module: once "pen_charging_interaction" holds 1, a
     * later call with 0 cannot clear it. Every other module takes the given result directly.
     */
    private void updateResultOfRemoteTestItem(int result) {
        if ("pen_charging_interaction".equals(getModuleName())
                && DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getResultOfTestItem("pen_charging_interaction") == 1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    updateResultOfTestItem(getModuleName(), 1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    updateResultOfTestItem(getModuleName(), result);
        }
    }

    @Override
    public int getDetecFlag() {
        return mDetectFlag;
    }

    /**
     * Delivers pen notify bytes to whichever step is current when the delayed task runs.
     */
    private void dealWithNotifyData(byte[] data) {
        if (mCurrentDetection >= mFragments.size()) {
            return;
        }
        mFragments.get(mCurrentDetection).notifyData(data);
    }

    /**
     * Back in self-test ends the run with -1 and consumes the key. The power key is always
     * consumed and forwarded to the current step. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isTestFromSelf()) {
                    completeDetection(-1);
                    return true;
                } else {
                    break;
                }
            case KeyEvent.KEYCODE_POWER:
                if (mCurrentDetection < mFragments.size()) {
                    mFragments.get(mCurrentDetection).powerKeyDown();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In self-test, any menu item, including home/up, ends the run with -1.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isTestFromSelf()) {
            completeDetection(-1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title comes from mToorbarNameId, which addFragmentFromSelf may have changed, so this
     * must run after initFragment. The up button is hidden when isTestFromDdt() is true.
     */
    private void initToorBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.setHwToolbarMarginStart(this, toolbar);
        ViewUtils.initActionBar(getActionBar(), getString(mToorbarNameId));
        if (getActionBar() != null && isTestFromDdt()) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * With flag 1, the name follows the current step, so a result saved during a step goes to that
     * step's "_interaction" key, and past the last index the name is empty.
     */
    @Override
    String getModuleName() {
        if (mDetectFlag == 1) {
            return mCurrentDetection < mFragments.size() ?
                    mFragments.get(mCurrentDetection).getRemoteDetectionName() + REMOTE_INTERACTION : EMPTY_STRING;
        } else {
            return mDetectionModuleName;
        }
    }

    /**
     * Touch events are also passed to the pressure step when it is current, and are always
     * dispatched normally as well.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCurrentDetection < mFragments.size() && "pen_press"
                .equals(mFragments.get(mCurrentDetection).getRemoteDetectionName())) {
            mFragments.get(mCurrentDetection).onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each receiver is set to null after unregistering, so a repeated call does not unregister
     * twice. The pen is disconnected even if the run never finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocalReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    mLocalReceiver);
            mLocalReceiver = null;
        }
        if (mBluetoothReceiver != null) {
            unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiver = null;
        }
        mDetectionExtraMessage = null;
        StylusPenUtil.disconnect();
    }
}
