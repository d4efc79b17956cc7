/*
 * Runs one field detection session and ties together a bound connection service, a detection
 * presenter and the FieldDetectFragment that lists the detection items. onCreate binds the
 * service, takes wake locks, records the start time, raises brightness to full, registers local
 * broadcast receivers and a fold-state listener, and then adds the fragment. Detection results
 * come back through the "displayDetectionResult" broadcast or through onActivityResult. They
 * update the fragment's items and start the next detection. mDetectStatus is shared between the
 * fold listener and the result receiver and moves the run through its small-screen and main-screen
 * phases. setDetectResult saves the results, compresses the logs, signals the service, shows the
 * finish button and unbinds. onStop and onDestroy release the locks and restore the system states.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui;

import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationAllResultSave;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.audio.recording.RecordHelper;
import com.huawei.detectrepair.detectionengine.detections.function.battery.BatteryCheckDdt;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.InkScreenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogUtils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.fielddiagnosis.communication.ConnectManagerService;
import com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice.ConnectManagerServiceAppStoreProxy;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.presenter.FieldDetectPresenterImpl;
import com.huawei.hwdetectrepair.fielddiagnosis.util.TestUtils;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FieldDetectActivity extends BaseFieldDetectActivity implements ServiceConnection {
    /**
     * field detect TAG
     */
    private static final String TAG = "FieldDetectActivity";

    /**
     * Passed as the brightness on every fold callback while the status is 1, and as the side
     * detection flag in onDestroy.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final int HALL_SWITCH_ON = 1;
    /**
     * Last argument to setGestureNavigation, applied each time the window gains focus.
     */
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 0x2;
    /**
     * onServiceConnected keeps a binder only from a component whose short class name ends with
     * this text.
     */
    private static final String SERVICE_CLASS_NAME = "ConnectManagerService";

    private static final String RUNNING_TEST_WAKE = "RunningTest_wake";
    private static final String RUNNING_TEST_PARTIAL = "RunningTest_partial";
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * Detection names that, when reported in a result broadcast, also start the next detection,
     * unless the small-screen phase is already finished (status 3).
     */
    private static final ArrayList<String> DETECT_SMALL_SCREEN
            = new ArrayList<>(Arrays.asList("finger_touch", "lcd_display"));


    private Context mContext;
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mPartialLock = null;
    /**
     * Set to true by the background task in testCanceled after a one-second sleep. Tasks that
     * start later see true and return at once.
     */
    private boolean mIsThreadFinished = false;
    /**
     * Raw binder used for the transact calls. It is null before the connection and after a
     * disconnect, and then those calls send nothing.
     */
    private IBinder mServiceBinder = null;
    private ConnectManagerServiceAppStoreProxy mService = null;
    private HwFoldScreenManagerEx.FoldableStateListener mFoldListener;
    private FieldDetectPresenterImpl mDetectPresenter = null;
    /**
     * Result of bindService. It is cleared after unbinding in setDetectResult so the service is
     * not unbound a second time.
     */
    private boolean mIsBinded = false;
    private BroadcastReceiver mHallSersonReceiver;
    private BroadcastReceiver mLogGotReceiver;
    /**
     * Only the first configuration change during the Wechat_BlackScreen task can restart that
     * engine.
     */
    private boolean mIsFirstConfigurationChanged = true;
    private HwButton mFinishButton;
    private FieldDetectFragment mDetectFragment;
    /**
     * Read from the launching intent's ddt_test_start_time extra, 0 when the extra is absent.
     * setDetectResult derives the XML total time from it.
     */
    private long mStartTime;
    // 0: small screen pre-detect, 1: all screen, 2: main screen, 3: small screen finished
    private int mDetectStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestUtils.setIsRunningTest(true);
        TestUtils.setIsPinDialogActivityRunning(false);
        // A failed bind is only logged, so mIsBinded stays false and setDetectResult skips
        // unbinding.
        try {
            Intent ipcService = new Intent();
            ipcService.setClass(this, ConnectManagerService.class);
            mIsBinded = bindService(ipcService, this, BIND_AUTO_CREATE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "service not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "service unregistered");
        }
        // The application context, unlike the activity, does not leak through the wake locks,
        // receivers and preference calls that use mContext.
        mContext = getApplicationContext();
        ParametersUtils.getInstance().initLogFileDir(mContext);
        setContentView(R.layout.field_detect_activity);

        // The presenter must exist before initSystemFirstly, which delegates to it, and before
        // initView, which attaches it to the fragment.
        mDetectPresenter = new FieldDetectPresenterImpl(this);
        getWakeLocks(mContext);
        initSystemFirstly();
        CommonUtils.setScreenBrightness(this, MAX_BRIGHTNESS);
        initHallSersonReceiver();
        registerDetectionResultReceiver();
        // When the fold manager classes are not present, NoClassDefFoundError leaves mFoldListener
        // null and registration is skipped.
        try {
            createFoldableStateListener();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError");
        }
        if (mFoldListener != null) {
            HwFoldScreenManagerEx.registerFoldableState(mFoldListener, 1);
        }
        initView();
        DetectTaskManager.getInstance().init();
    }

    private void createFoldableStateListener() {
        // Example: at status 1, a fold state of 2 with a small-screen switch needed sets status 0
        // and starts the next detection. At status 3, a fold state of 1 sets full brightness,
        // status 2 and display mode 2, then starts the next detection. Other combinations only
        // adjust brightness at status 1.
        mFoldListener = extra -> {
            if (extra == null) {
                Log.i(TAG, "Bundle extra is null, return.");
                return;
            }
            // A missing key gives 0, which matches neither fold value tested below, so nothing
            // moves on.
            int foldState = extra.getInt("fold_state", 0);
            if (mDetectStatus == 1) {
                setScreenBrightnessOnMain(DEFAULT_VALUE);
                if (DoubleCheckUtil.isNeedSwitchSmallScreen(this) && foldState == 2) {
                    mDetectStatus = 0;
                    mDetectFragment.startNextDetect();
                    Log.i(TAG, "start detect small screen");
                }
            }
            if (mDetectStatus == 3 && foldState == 1) {
                setScreenBrightnessOnMain(MAX_BRIGHTNESS);
                mDetectStatus = 2;
                TetonScreenUtil.dismissFoldDialog();
                HwFoldScreenManagerEx.setDisplayMode(2);
                mDetectFragment.startNextDetect();
                Log.i(TAG, "switch to detect main screen");
            }
        };
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // This check runs first, so once the small screen is complete its items no longer
            // start another detection here.
            if (DoubleCheckUtil.isCompleteSmallScreen(context)) {
                mDetectStatus = 3;
            }
            String detectionName = intent.getStringExtra("DETECTION_NAME");
            if ((detectionName != null) && DETECT_SMALL_SCREEN.contains(detectionName)
                    && (mDetectStatus != 3)) {
                Log.i(TAG, "next detection:");
                startInteratcionDetection(intent);
            }
            detectionName = intent.getStringExtra("DETECTION_NAME");
            int detectionState = intent.getIntExtra("DETECTION_STATE", 0);
            mDetectFragment.updateDetectItem(detectionName, detectionState);
        }
    };

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process. The receiver is
     * removed in onDestroy.
     */
    private void registerDetectionResultReceiver() {
        IntentFilter detectionIntentFilter = new IntentFilter();
        detectionIntentFilter.addAction("displayDetectionResult");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, detectionIntentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column layout is refreshed on every change. The rest applies only while
        // Wechat_BlackScreen is the current task.
        setColumn();
        String currentItemName = mDetectPresenter.getCurrentTaskName();
        if (!"Wechat_BlackScreen".equalsIgnoreCase(currentItemName)) {
            return;
        }
        if (mIsFirstConfigurationChanged) {
            // The flag is cleared even when the screen is not a Teton fold, so later changes never
            // restart the engine.
            mIsFirstConfigurationChanged = false;
            if (TetonScreenUtil.isTetonFold()) {
                Log.d(TAG, "Screen has been fold first time, dismissFoldDialog");
                TetonScreenUtil.dismissFoldDialog();
                mDetectPresenter.startSpecificDetectEngine("Wechat_BlackScreen");
            }
        }
    }

    private void setColumn() {
        ColumnUtil.getDisplayMetrics(mContext);
        View finishDetectButton = findViewById(R.id.layout_column_ok);
        ColumnUtil.setHwColumnLinearLayout(mContext, finishDetectButton, false);
        ColumnUtil.setSingleButtonWidth(mFinishButton);
    }

    private void initView() {
        initActionBar();//cause protectfield,do not need to set the actionbar title
        mFinishButton = findViewById(R.id.field_finish_button);
        mFinishButton.setOnClickListener((v) -> {
                finishDetection();
        });
        android.app.FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // An existing fragment is reused, and the presenter is attached before the transaction
        // commits.
        if (mDetectFragment == null) {
            mDetectFragment = new FieldDetectFragment();
        }
        mDetectFragment.attachPresenter(mDetectPresenter);
        ft.add(R.id.field_fragment_container, mDetectFragment);
        ft.commit();
        // keep the finish button disabled until the test log has been got
        if ((DetectHelper.getTestFlag() == 0) && !CommonUtils.isDetectInterupt(mContext)) {
            mFinishButton.setEnabled(false);
            // Any broadcast with this action enables the button. No intent contents are checked.
            mLogGotReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(TAG, "make finish button enable");
                    mFinishButton.setEnabled(true);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.hwdetectrepair.HIVIEW_LOG_GOT");
            LocalBroadcastManager.getInstance(this).registerReceiver(mLogGotReceiver, filter);
        }
        setColumn();
    }

    private void initHallSersonReceiver() {
        mHallSersonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager calls receivers on the main thread, so this Handler posts
                // to the main looper. The hall state is restored 3000 ms later from the stored
                // "hall_value", or HALL_SWITCH_ON when none is stored.
                Handler restoreDelayHandler = new Handler();
                restoreDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SystemOriginalState
                                .setHallState(mContext, CommonUtils.getPartialApparatusValue(
                                        mContext, "hall_value", HALL_SWITCH_ON));
                    }
                }, 3000);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("restoreHallAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(mHallSersonReceiver, filter);
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.hw_toolbar);
        setActionBar(toolbar);
        ViewUtils.configHwToolbar(getActionBar(), toolbar);
    }


    /**
     * To get system power service ,the method shall be invoked when before
     * executing tests.
     *
     * @param context the context
     */
    public void getWakeLocks(Context context) {
        // Called from onCreate and onRestart and undone by releaseWakeLocks in onStop. Each call
        // creates new lock objects and replaces the fields. The full lock with
        // ACQUIRE_CAUSES_WAKEUP turns the screen on. The partial lock keeps the CPU running.
        Log.i(TAG, "get wake locks");
        if (context == null) {
            return;
        }
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        if (pm == null) {
            Log.e(TAG, "ERROR CODE : DDT_POWERMANAGER_NULL");
            return;
        }
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                RUNNING_TEST_WAKE);
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        mPartialLock = pm
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RUNNING_TEST_PARTIAL);
        if (mPartialLock != null) {
            mPartialLock.acquire();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus loss is ignored. Each time focus returns, gesture navigation is set again.
        if (!hasFocus) {
            return;
        }
        CommonUtils.setGestureNavigation(mContext, 2,
                2, GESTURE_NAV_MODE_FORCE_DISABLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released both locks, so they are taken again when the activity comes back.
        getWakeLocks(mContext);
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLocks();
        Log.deleleDdtLog();
        CommonUtils.restoreSystemStates(mContext);
        // The button becomes visible only in setDetectResult, so a finished run closes when it
        // leaves the screen instead of staying in the background.
        if (mFinishButton.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "All detection tasks have been completed. End and exit.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "FieldDetectActivity onDestroy");
        if (mLogGotReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogGotReceiver);
        }
        if (mHallSersonReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHallSersonReceiver);
        }
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
        if (mFoldListener != null) {
            HwFoldScreenManagerEx.unregisterFoldableState(mFoldListener);
        }
        // Clears the interrupt flag that initView checked when deciding whether to disable the
        // finish button.
        CommonUtils.setDetectInterupt(this, false);
        releaseWakeLocks();
        // The presenter is detached from this UI and dropped so it holds no reference to the
        // destroyed activity.
        if (mDetectPresenter != null) {
            mDetectPresenter.unAttachDetectUi();
            mDetectPresenter = null;
        }
        Log.deleleDdtLog();
        CommonUtils.restoreSystemStates(mContext);
        Utils.setSideDetectionFlag(DEFAULT_VALUE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        Log.i(TAG, "requestCode :" + requestCode);
        Log.i(TAG, "resultCode :" + resultCode);
        // The request and result codes are only logged. Any returning activity advances detection,
        // even one with null data.
        startInteratcionDetection(data);
    }

    private void startInteratcionDetection(Intent data) {
        if (mDetectFragment == null) {
            Log.e(TAG, "DetectionFragment is null!");
            return;
        }

        // Null data skips the item update but still starts the next detection.
        if (data != null) {
            String detectionName = data.getStringExtra("DETECTION_NAME");
            int detectionState = data.getIntExtra("DETECTION_STATE", 0);
            mDetectFragment.updateDetectItem(detectionName, detectionState);
        }
        // An empty detection list means the run is over, so the end time and duration are stored
        // before the final startNextDetect.
        if (mDetectFragment.getDetectionSize() == 0) {
            calTestTime();
        }
        mDetectFragment.startNextDetect();

    }


    private void finishDetection() {
        finish(); // finish the whole activity
    }


    @Override
    public void finish() {
        // Both the finish button and onStop end here, so the session is marked as not running and
        // testCanceled runs on every exit path.
        super.finish();
        TestUtils.setIsRunningTest(false);
        testCanceled();
    }

    /**
     * To release wake lock if necessary.
     */
    public void releaseWakeLocks() {
        Log.i(TAG, "release wake locks");
        // Only a held lock is released and cleared. This makes repeated calls from onStop and
        // onDestroy harmless.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mPartialLock != null && mPartialLock.isHeld()) {
            mPartialLock.release();
            mPartialLock = null;
        }
    }

    /**
     * Configure the start state of system.
     */
    private void initSystemFirstly() {
        if (mDetectPresenter != null) {
            mDetectPresenter.initSystemFirstly();
        }
        // Stored in seconds under ddt_test_start_time, and calTestTime later reads it back to
        // compute the duration. The log line multiplies by 1000 because the date formatter takes
        // milliseconds.
        long ddtTestStartTime = getCurrentTime();
        Utils.setPreferenceLongValue(mContext, "current_preferences",
                "ddt_test_start_time", ddtTestStartTime);
        if (getIntent() != null) {
            try {
                mStartTime = getIntent().getLongExtra("ddt_test_start_time", 0);
            } catch (BadParcelableException e) {
                Log.e(TAG, "BadParcelableException");
            }
        }

        Log.i(TAG,
                "ddt starting time : "
                        + DateUtil.dateLng2Str(ddtTestStartTime * 1000,
                        "yyyy-MM-dd HH:mm:ss"));
    }



    private void testCanceled() {
        CommonUtils.resetSharedPrefs(mContext);
        // Runs on the shared pool after the preferences are reset, so exiting does not wait for
        // the one-second sleep.
        ThreadPoolManager.getInstance().execute(() -> {
                if (!mIsThreadFinished) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "ERROR CODE : DDT_SLEEP_INTERRUPTED");
                    }
                    mIsThreadFinished = true;
                }
            });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is kept for transact calls even when it is not a MyBinder. mService is set
        // only for that binder type.
        if (name.getShortClassName().endsWith(SERVICE_CLASS_NAME)) {
            mServiceBinder = service;
            if (service instanceof ConnectManagerServiceAppStoreProxy.MyBinder) {
                ConnectManagerServiceAppStoreProxy.MyBinder binder =
                        (ConnectManagerServiceAppStoreProxy.MyBinder) service;
                mService = binder.getService();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected");
        mService = null;
        mServiceBinder = null;
    }

    /**
     * trascation 2 pc
     *
     * @param code         code
     * @param logString logString
     */
    public void transaction2Pc(int code, String logString) {
        // The payload is the length followed by the characters: "abc" writes 3 and then a, b, c. A
        // null string sends an empty parcel. FLAG_ONEWAY needs no reply parcel, and the parcel is
        // recycled after the call.
        Parcel data = Parcel.obtain();
        if (data == null) {
            return;
        }
        if (logString != null) {
            data.writeInt(logString.length());
            data.writeCharArray(logString.toCharArray());
        }
        try {
            if (mServiceBinder != null) {
                mServiceBinder.transact(code, data, null, IBinder.FLAG_ONEWAY);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote Error");
        }
        data.recycle();
    }

    /**
     * handle finish test
     */
    public void setDetectResult() {
        // The device results are saved before the XML is written. The XML is written only when the
        // SD card is mounted, with the total time in seconds since mStartTime.
        InkScreenUtil.recoverGestureNavigation(mContext);
        Utils.saveEmmcInfo(); // save emmc result
        CommonUtils.saveAntiThefStatus(); // save antitheft result
        BatteryCheckDdt.saveBatInfo(); // save battery score
        Log.i(TAG, "prepare to create xml result file");
        CalibrationAllResultSave.addCalibrationResult();
        if (CommonUtils.checkSdcardIfMounted()) {
            long timeDuration = (System.currentTimeMillis() - mStartTime) / 1000;
            String xmlFilePath = com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils
                    .getLogFileDir() + Constants.SEPARATOR + "ddt_test_result.xml";
            Log.i(TAG, "filePath:" + xmlFilePath);
            SaveResultManager.getInstance().totalTime(timeDuration).filePath(xmlFilePath)
                    .saveXml(mContext, 2, DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE);

        }
        // compress the log folder
        if (!DetectHelper.isFinalTest()) {
            saveCompressLogFolder();
        }

        Log.i(TAG, "--> start to call clearWindowFlags() to clear flags");

        DetectHelper.restoreOriginalState(mContext);
        // Code 0 with an empty one-way parcel signals the service. The parcel is recycled in
        // finally even if the call throws.
        Parcel data = Parcel.obtain();
        try {
            if (mServiceBinder != null) {
                mServiceBinder.transact(0, data, null, IBinder.FLAG_ONEWAY);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
        // A visible finish button also makes onStop close the activity.
        mFinishButton.setVisibility(View.VISIBLE);
        // Unbinds only when the service object was obtained and the bind is still recorded, then
        // clears the record.
        if (mService != null && mIsBinded) {
            try {
                unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "service unregistered");
            }
            mIsBinded = false;
        }
        TestUtils.setIsRunningTest(false);
    }

    // calculate the test time
    private void calTestTime() {
        // test_finish_flag makes the duration be computed only once per run. Example: a start of
        // 100 s and an end of 460 s store a duration of 360 s.
        int flag = Utils.getPreferenceValue(mContext,
                "current_preferences",
                "test_finish_flag");
        if (flag != 1) {
            Utils.setPreferenceValue(mContext, "current_preferences",
                    "test_finish_flag",
                    1);
            long endTestTime = getCurrentTime();
            Utils.setPreferenceLongValue(mContext, "current_preferences",
                    "ddt_test_end_time", endTestTime);
            long preStartTime = Utils.getPreferenceLongValue(mContext,
                    "current_preferences",
                    "ddt_test_start_time");
            long testDuration = endTestTime - preStartTime;
            Utils.setPreferenceLongValue(mContext, "current_preferences",
                    "ddt_test_duration", testDuration);
        }
    }

    private void saveCompressLogFolder() {

        File detectReport = new File(FieldLogConstant.DETECT_REPORT_FILE);
        File fieldLog = new File(FieldLogConstant.FIELD_LOG_FILE);
        boolean isFilesExists = detectReport.exists() && fieldLog.exists() ? true : false;
        // Nothing is copied unless both the report and the field log exist and the temporary
        // folder can be made. The recorded audio folder is copied and then deleted before the
        // folder is compressed.
        if (isFilesExists && FileUtils.isMakeDir(FieldLogConstant.TEMP_FORDER_PATH)) {
            FileUtils.copyFile(detectReport, FieldLogConstant.TEMP_FORDER_PATH);
            FileUtils.copyFile(fieldLog, FieldLogConstant.TEMP_FORDER_PATH);
            FileUtils.copyDir(RecordHelper.getRecordAudioDir(),
                    FieldLogConstant.TEMP_FORDER_PATH + RecordHelper.getRecordAudioDirName());
            FileUtils.deleteDirOrFile(new File(RecordHelper.getRecordAudioDir()));
            boolean result = FieldLogUtils.isCompressFile(FieldLogConstant.TEMP_FORDER_PATH);
            Log.i(TAG, "saveCompressLogFolder result :" + result);
        } else {
            Log.e(TAG, "isFilesExists : " + isFilesExists);
        }
    }

    private void setScreenBrightnessOnMain(int brightness) {
        // runOnUiThread runs the change at once on the UI thread or posts it there from any other
        // thread, so the fold callback can call this from whichever thread it runs on.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setScreenBrightness(FieldDetectActivity.this, brightness);
            }
        });
    }
}
