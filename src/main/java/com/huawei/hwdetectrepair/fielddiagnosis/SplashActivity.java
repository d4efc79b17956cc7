/*
 * Shows the field-diagnosis start screen: numbered precautions and a detect button that stays
 * disabled until calibration items have been loaded off the main thread. The loader callback
 * stores the list in mCalibrationItems and posts SET_BUTTON_ENDABLED to UiHandler. The handler
 * enables the button and either records device serial data at once or, on a foldable not in
 * full-screen state, first shows a tip dialog whose dismissal records it. Pressing the button
 * launches CalibrationActivity when items exist and returns here through onActivityResult, or goes
 * straight to FieldDetectActivity. The hardware keys listed in onKeyDown are swallowed while this
 * screen is shown.
 */
package com.huawei.hwdetectrepair.fielddiagnosis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toolbar;

import com.huawei.hwdetectrepair.utils.hidl.MmiTestManager;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationActivity;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.FingerprintUtil;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseActivity;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TpLcdSnParser;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.FieldDetectActivity;
import com.huawei.hwdetectrepair.fielddiagnosis.util.WifiUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The splash activity of field diagnosis.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Wake lock timeout in milliseconds; awakeScreen releases the lock right after acquiring it,
     * so this only caps the hold.
     */
    private static final int ACQUIRE_TIMEOUT = 5000;
    private static final int NOTE_ORDER_ONE = 1;
    private static final int NOTE_ORDER_TWO = 2;
    private static final int NOTE_ORDER_THREE = 3;
    private static final int NOTE_ORDER_FOUR = 4;
    private static final int NOTE_ORDER_FIVE = 5;
    private static final String WAKELOCK_TAG = "SplashActivity:bright";
    /**
     * Extra window flag applied as a raw value in addWindowFlags, next to the named LayoutParams
     * flags.
     */
    private static final int WINDOW_FLAG = 268435456;
    /**
     * Passed as all three arguments of setGestureNavigation each time the window regains focus.
     */
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;
    private Context mContext;
    /**
     * Set true once calibration is launched and cleared on every onResume.
     */
    private boolean mIsStartTest = false;
    private HwButton mDetectButton;
    /**
     * Taken when the button is pressed and handed to FieldDetectActivity as the
     * "ddt_test_start_time" extra, also after calibration returns.
     */
    private long mStartTime;
    /**
     * Message code posted by the loader thread and handled by UiHandler to enable the button.
     */
    private static final int SET_BUTTON_ENDABLED = 0;
    /**
     * Built during field initialisation, so the no-argument Handler binds to the looper of the
     * thread constructing the activity, the main thread.
     */
    private UiHandler mUiHandler = new UiHandler(this);
    /**
     * Stays null until the loader callback runs; startTestOrCalibration checks it with
     * NullUtil.isNull to choose between calibration and test.
     */
    private List<CalibrationInfo> mCalibrationItems;
    private AlertDialog mFoldDialog;
    /**
     * True only while the fold tip is up; onConfigurationChanged reads it so that only a shown tip
     * gets dismissed.
     */
    private boolean mIsShowFoldTipDialog = false;

    /**
     * The dialog can be closed neither by back nor by an outside touch, so a configuration change
     * is the only path that closes it.
     */
    private void initFoldDialog() {
        mFoldDialog = new AlertDialog.Builder(this).create();
        mFoldDialog.setCanceledOnTouchOutside(false);
        mFoldDialog.setCancelable(false);
    }

    /**
     * Non-foldable devices and foldables already in full-screen state record serial data directly;
     * only the folded case shows the tip and defers recording to dismissFoldDialog.
     */
    private void showFoldTipDialog() {
        Log.i(TAG, "showFoldTipDialog");
        if (!FoldStateUtil.isScreenFoldable()) {
            addDeviceSnResult();
            return;
        }

        if (FoldStateUtil.isFullScreenState()) {
            addDeviceSnResult();
            return;
        }

        if (mFoldDialog == null) {
            initFoldDialog();
        }

        // The message is set again on every call, so a reused dialog shows the same tip text.
        String tipMessage = getResources().getString(
                com.huawei.detectrepair.detectionengine.R.string.dt_mmi_double_check_full_screen_tip);
        mFoldDialog.setMessage(tipMessage);

        // Guards against a second show() when the tip is already visible.
        if (!mFoldDialog.isShowing()) {
            mFoldDialog.show();
        }
        mIsShowFoldTipDialog = true;
    }

    private void dismissFoldDialog() {
        Log.i(TAG, "dismissFoldDialog");
        // Serial data is recorded before the null check, so it is saved even if the dialog was
        // never created.
        addDeviceSnResult();
        if (mFoldDialog == null) {
            return;
        }
        if (mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
        mIsShowFoldTipDialog = false;
    }

    private void addDeviceSnResult() {
        Log.i(TAG, "addDeviceSnResult");
        // Nothing is recorded when storage is not mounted; the result saver needs it.
        if (!CommonUtils.checkSdcardIfMounted()) {
            Log.e(TAG, "addDeviceSnResult:checkSdcardIfMounted");
            return;
        }

        if (CountryUtils.isSnUploadSupported(this)) {
            DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(2);
            // Defaults stay empty strings when the software cannot read device info, and those
            // empty values are still written below.
            String deviceSn = "";
            String batterySn = "";
            String tpLcdSn = "";
            String tpLcdInfo = "";
            String tpLcdSnStatus = "";

            if (DevicesInfoUtils.isSoftwareSupportGetDeviceInfo()) {
                // The raw TP/LCD info is reduced to its serial, the device serial is parsed from
                // that, and a status is derived from both; the battery serial comes from the main
                // battery info.
                tpLcdInfo = MmiTestManager.displayGetInfo(0);
                TpLcdSnParser parser = new TpLcdSnParser();
                tpLcdSn = parser.getRealTpLcdSn(tpLcdInfo);
                deviceSn = parser.parseTpLcdSn(this, tpLcdSn);
                tpLcdSnStatus = parser.getTpLcdSnStatus(this, tpLcdSn, deviceSn);
                String batteryInfo = MmiTestManager.batteryGetInfo(0, "main");
                batterySn = DevicesInfoUtils.formatBatterySn(batteryInfo);
            }

            detectResultSaver.addDeviceSn(deviceSn, batterySn);
            detectResultSaver.addKeyInfo("RawTpLcdSn", tpLcdSn);
            detectResultSaver.addKeyInfo("TpLcdSnStatus", tpLcdSnStatus);

            // Only non-global builds also record the fingerprint serial and nvcounter.
            if (!CountryUtils.isGlobal()) {
                detectResultSaver.addKeyTypeInfo("FpSn", FingerprintUtil.getFingerprintSn(this));
                detectResultSaver.addKeyInfo("nvcounter", DevicesInfoUtils.getNvCounter());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, which looks up its views; the loader thread starts
        // last so the button and handler exist before the enable message arrives.
        super.onCreate(savedInstanceState);
        LanguageUtil.resetDefaultLanguage(this);
        DetectHelper.setStatusBarStatus(this, 65536);
        setContentView(R.layout.field_activity_splash);
        initActionBar();
        init();
        // Starts the calibration-item load off the main thread.
        mSendMsgThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wakes the screen each time the activity comes back to the foreground.
        awakeScreen();
        mIsStartTest = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain because another window may have changed the gesture
            // navigation mode meanwhile.
            CommonUtils.setGestureNavigation(mContext, GESTURE_NAV_MODE_FORCE_DISABLE,
                    GESTURE_NAV_MODE_FORCE_DISABLE, GESTURE_NAV_MODE_FORCE_DISABLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Column widths are recomputed because display metrics may change with the configuration.
        setColumn();
        // Any configuration change on a foldable while the tip is up, such as unfolding, closes it
        // and records serial data.
        if (FoldScreenUtils.isFoldable() && mIsShowFoldTipDialog) {
            dismissFoldDialog();
        }
    }

    private void setColumn() {
        ColumnUtil.getDisplayMetrics(mContext);
        HwColumnLinearLayout columns = findViewById(R.id.layout_column_content);
        // Only Qualcomm tablets get column type 0; every other device uses ColumnUtil's layout for
        // the content column.
        if (!PlatformUtils.isQcomPlatform() || !PlatformUtils.isTablet()) {
            ColumnUtil.setHwColumnLinearLayout(mContext, columns, true);
        } else {
            columns.setColumnType(0);
        }
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(
                R.id.layout_column_detect), false);
        ColumnUtil.setSingleButtonWidth(mDetectButton);
    }

    private void awakeScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only acts when the screen is off; ACQUIRE_CAUSES_WAKEUP turns it on, and the immediate
        // release leaves keeping it on to the window flags.
        if (powerManager != null && !powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    WAKELOCK_TAG);
            wakeLock.acquire(ACQUIRE_TIMEOUT);
            wakeLock.release();
        }
    }

    private void initActionBar() {
        setActionBar(findViewById(R.id.hw_toolbar));
    }

    private void init() {
        mContext = this.getApplicationContext();
        mDetectButton = findViewById(R.id.detect_button);
        mDetectButton.setEnabled(true);
        // Disabling inside the click handler stops a second tap from launching two activities.
        mDetectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetectButton.setEnabled(false);
                startTestOrCalibration();
            }
        });
        // The button starts disabled; UiHandler enables it once calibration items have loaded.
        mDetectButton.setEnabled(false);
        Log.i(TAG, "set mDetectButton unenable");
        TextView noteOne = findViewById(R.id.note_one);
        // Each precaution gets its order number through a format argument, so the numbering stays
        // in this code rather than in the strings.
        noteOne.setText(getResources().getString(R.string.field_hw_precautions_one,
                NOTE_ORDER_ONE));

        TextView noteTwo = findViewById(R.id.note_two);
        noteTwo.setText(getResources().getString(R.string.field_hw_precautions_two,
                NOTE_ORDER_TWO));

        TextView noteThree = findViewById(R.id.note_three);
        noteThree.setText(getResources().getString(R.string.field_hw_precautions_three_device,
                NOTE_ORDER_THREE));

        TextView noteFour = findViewById(R.id.note_four);
        noteFour.setText(getResources().getString(R.string.field_hw_precautions_four,
                NOTE_ORDER_FOUR));

        TextView noteFive = findViewById(R.id.note_five);
        // The fifth precaution applies only to foldables and is removed from layout otherwise.
        if (FoldScreenUtils.isFoldable()) {
            noteFive.setText(getResources().getString(R.string.field_hw_precautions_five,
                    NOTE_ORDER_FIVE));
            noteFive.setVisibility(View.VISIBLE);
        } else {
            noteFive.setVisibility(View.GONE);
        }
        addWindowFlags();
        // Closes the waiting activity opened through WifiUtils now that this screen is up.
        WifiUtils.getInstance(mContext).closeWaitingActivity();
        setColumn();
    }

    private void addWindowFlags() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "ERROR CODE : KEY_ACTIVITY_WINDOW_NULL");
            return;
        }
        MmiTestHelper.handleKeyEvent(window);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
    }

    private void startTestOrCalibration() {
        // Device status is set before either path, and the start time is taken at the tap so both
        // paths carry the same value.
        ShapeScreenUtil.setDeviceStatus(this);
        mStartTime = System.currentTimeMillis();
        if (NullUtil.isNull(mCalibrationItems)) {
            startTest();
        } else {
            startCalibration();
            mIsStartTest = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys so they cannot leave or disturb the screen; all other
        // keys keep default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "back to splash:" + requestCode + " - " + resultCode);
        switch (requestCode) {
            // Same request code as startCalibration; the test starts whatever result code
            // calibration returns.
            case 818005070:
                startTest();
                break;
            default:
                break;
        }
    }

    private void startTest() {
        // Stored calibration results are cleared unless this is a final test, where they are kept.
        if (!DetectHelper.isFinalTest()) {
            // clear result if needed
            CalibrationResultSaver.resetResultSaver();
        }
        try {
            Intent intent = new Intent(this, FieldDetectActivity.class);
            intent.putExtra("ddt_test_start_time", mStartTime);
            startActivity(intent);
            // Finishing removes the splash from the back stack so returning from the test does not
            // show it again.
            finish();
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    private void startCalibration() {
        try {
            Intent intent = new Intent(this, CalibrationActivity.class);
            startActivityForResult(intent, 818005070);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "activity not found");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the status bar state that onCreate set.
        DetectHelper.setStatusBarStatus(this, 0);
    }

    /**
     * Overrides run to call the loader; the callback receives the calibration item list.
     */
    private HandlerThread mSendMsgThread = new HandlerThread("SplashActivity") {
        @Override
        public void run() {
            CalibrationLoader.getInstance().getAllCalibrationItem(SplashActivity.this, list -> {
                // Runs on the loader's callback thread, so UI work is handed to UiHandler instead
                // of touching views here.
                mCalibrationItems = list;
                mUiHandler.sendMessage(mUiHandler.obtainMessage(SET_BUTTON_ENDABLED));
            });
        }
    };

    /**
     * Holds the activity weakly so a pending message does not keep a destroyed activity alive; as
     * a static class it has no implicit outer reference.
     */
    private static class UiHandler extends Handler {
        private WeakReference<SplashActivity> mReference;

        private UiHandler(SplashActivity activity) {
            super();
            mReference = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mReference.get();
            // The activity has been collected, so there is no button to enable.
            if (activity == null) {
                Log.e(TAG, "UiHandler WeakReference null");
                return;
            }
            switch (msg.what) {
                case SET_BUTTON_ENDABLED:
                    Log.i(TAG, "set mDetectButton enable");
                    activity.mDetectButton.setEnabled(true);
                    // The button is enabled before the fold check, so it is clickable while the
                    // tip is shown.
                    activity.showFoldTipDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
