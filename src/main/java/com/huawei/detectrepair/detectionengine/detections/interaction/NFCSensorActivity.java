/*
 * Runs an interactive NFC check. initExtra verifies the NFC feature and the adapter, records the
 * original NFC state and switches NFC on if it is off; on EMUI 9.0 or later it also checks the
 * Hisee channel on a background HandlerThread. A BroadcastReceiver stores each adapter state in
 * mNewState and hands it to handleNfcStateChanged on mHandler, which enables foreground dispatch
 * and shows a start dialog once NFC is on. The dialog button starts a 15 second countdown: a tag
 * delivered through onNewIntent passes the test, while the timeout runnable disables NFC and fails
 * it. saveDdtResultSaver turns the final state and flags into saved results, and onStop writes
 * back the recorded NFC state.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.nfc.NfcAdapterCustEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.nfc.NfcFaultTreeDetection;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.UserUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.nfc.NfcAdapterEx;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

/**
 * Its state is shared by main-thread callbacks, the NFC state receiver and the Hisee
 * HandlerThread; startTestHisee runs on that thread and writes mIsHiseeOpenSuccess and
 * mIsSaveHiseeTest, which the main-thread paths read.
 */
public class NFCSensorActivity extends SensorStyleBaseActivity {
    private static final String TAG = "NFCSensorActivity";

    private static final String TREE_TAG = "NFC";

    private static final String BOOT_COMPLETE_ACTION = "android.intent.action.BOOT_COMPLETED";
    private static final String NFC_BOOT_COMPLETE_RECEIVER = "com.android.nfc.NfcBootCompletedReceiver";
    private static final String PACKAGE_NAME = "com.android.nfc";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private TextView mTvSensorWait;
    private LinearLayout mWaitFrame;
    private View mMainFrame;
    private NfcAdapter mNfcAdapter = null;
    private PendingIntent mPendingIntent = null;
    /**
     * Set after the first STATE_ON is handled, so the start dialog is offered at most once, even
     * if several STATE_ON broadcasts arrive or isOpenNfc posts its own call.
     */
    private boolean mIsShowDialog = false;
    /**
     * Starts at TEST_TIMES and drops by one per countdown tick; getSpannableStringBuilder shows
     * mTestTime - 1.
     */
    private int mTestTime = TEST_TIMES;
    private boolean mIsRegister = false;
    private Handler mHandler = new Handler();
    /**
     * Starts true, so Hisee counts as fine unless startTestHisee sees every read fail; it also
     * stays true when that check never runs, as on EMUI below 9.0.
     */
    private boolean mIsHiseeOpenSuccess = true;
    /**
     * Set true by a STATE_ON broadcast or when NFC was already on; saveDdtResultFail reads false
     * here as the open-failure case.
     */
    private boolean mIsOpenSuccess;
    /**
     * Together with mIsHiseeOpenSuccess, selects the Hisee failure branch in saveDdtResultFail
     * instead of the open-failure branch.
     */
    private boolean mIsSaveHiseeTest = false;
    /**
     * Holds the NFC state as it was before startTestOpenNfc changes anything; onStop writes it
     * back through SystemOriginalState.
     */
    private boolean mIsOriginalState = false;
    /**
     * Becomes true once the countdown has started, which stops onConfigurationChanged from showing
     * the start dialog again.
     */
    private boolean mIsOpenTestNfc = false;
    private AlertDialog mDialog;
    private AlertDialog mFullScreenDialog;
    /**
     * Last adapter state seen; it stays STATE_UNKNOWN (0) until a broadcast arrives or isOpenNfc
     * sets it.
     */
    private int mNewState;
    private PackageManager mPackageManager;
    /**
     * Tracked because enableForegroundDispatch only works while the activity is resumed;
     * handleNfcStateChanged checks it before dispatching.
     */
    private boolean mIsResumed;
    /**
     * Created lazily by initHiseeHandler and released together with hiseeHandler in onDestroy.
     */
    private HandlerThread hiseeHandlerThread;
    private Handler hiseeHandler;
    private static final int ACTIONBAR_HEIGHT = 48;
    private static final int STATUS_HEIGHT = 24;
    private static final int MSG_TEST_HISEE = 1;
    private static final String NFC_FELICA_ADAPTER = "com.felicanetworks.felica.FelicaAdapter";
    private static final String NFC_FELICA_ADAPTER_EXTRA = "com.felicanetworks.felicaextra.FelicaAdapterExtra";
    private static final String GET_DEFAULT_ADAPTER = "getDefaultAdapter";
    private static final String GET_DEFAULT_ADAPTER_EXTRA = "get";

    private static final int DELAY_MILLIS_THOUSAND_TEN = 10000;
    /**
     * Equals TEST_TIMES seconds at MS_PER_SEC, so the stop runnable fires together with the last
     * countdown tick.
     */
    private static final int DELAY_MILLIS_THOUSAND_FIFTEEN = 15000;

    private static final int DELAY_TWO_SECONDS = 2000;
    private static final int MS_PER_SEC = 1000;

    private static final int STATE_UNKNOWN = 0;
    /**
     * Serves both as the seconds value in the on-screen notice and as the number of one-second
     * polls in waitForProcessInDetectMode.
     */
    private static final int FIVE_SECONDS = 5;

    // the automatic detection will time out in the number of seconds
    private static final int TEST_TIMES = 15;

    /**
     * Both the number of channel-status reads in startTestHisee and the count of "false" answers
     * needed to call Hisee failed, so every read must fail.
     */
    private static final int HISEE_FAIL_THRESHOLD = 2;

    private static final String NFC_INFO_HISEE_CHANNEL_STATUS = "hisee_channel_status";

    private static final String SYSTEM_PROPERTIES_NFC_CARD_READER = "ro.config.nfc_cardreader";

    /**
     * Sleep between process polls; with FIVE_SECONDS polls, waiting takes about 5000 ms at most.
     */
    private static final int TIME_TO_WAIT_ADAPTER = 1000;

    private static final String GET_NXP_NFC_ADAPTER_METHOD = "getNxpNfcAdapter";
    private static final String GET_NFC_INFO_METHOD = "getNfcInfo";
    private static final String GET_NFC_INFO_PARAMETER = "antenna_area";

    private static final String NXP_NFC_ADAPTER_CLASS = "com.nxp.nfc.NxpNfcAdapter";
    private static final String STRING_ZERO = "0";
    private static final String STRING_ONE = "1";
    private static final String STRING_TWO = "2";
    private static final String STRING_THREE = "3";
    private static final String STRING_FOUR = "4";

    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    private static final int INDEX_FIFTEEN = 15;
    private static final int INDEX_TEN = 10;
    private static final int INDEX_FIVE = 5;

    private static final String PRODUCT_NAME_NEXT = "NEXT";
    private static final String PRODUCT_NAME_NXT = "NXT";
    private static final String PRODUCT_NAME_MHA = "MHA";
    private static final String PRODUCT_NAME_LON = "LON";
    private static final String PRODUCT_NAME_FDR = "FDR";
    private static final String PRODUCT_NAME_MILAN = "MILAN";
    private static final String PRODUCT_NAME_CANNES = "CANNES";
    private static final String PRODUCT_NAME_DUKE = "DUKE";
    private static final String PRODUCT_NAME_STF = "STF";
    private static final String PRODUCT_NAME_CRR = "CRR";
    private static final String PRODUCT_NAME_JAZZ = "JAZZ";
    private static final String PRODUCT_NAME_VTR = "VTR";
    private static final String PRODUCT_NAME_KNIGHT = "KNIGHT";
    private static final String PRODUCT_NAME_VKY = "VKY";
    /**
     * Regular expression for String.split that breaks at an underscore or a hyphen, so "ABC-XYZ"
     * and "ABC_XYZ" both give "ABC" as the first part.
     */
    private static final String PRODUCT_NAME_SPLIT = "_|-";
    private static final double VERSION_P = 9.0;
    private static final double VALUE_HALF = 0.5;
    private static final String PRODUCT_NAME_TAH = "tah";
    /**
     * Compared against UserUtil.getUserId to choose the repair-mode paths in initExtra and
     * checkDetectModeWaiting.
     */
    private static final int REPAIR_MODE_USER_ID = 127;
    private static final String PRODUCT_MODEL_VOG_L0J = "VOG-L0J";
    private static final String PRODUCT_MODEL_CLT_L0J = "CLT-L0J";

    private NfcFaultTreeDetection mNfcFaultTreeDetection;
    /**
     * Timeout posted by startTestNfc 15 s after the button press and cancelled by onNewIntent or
     * onStop. It reflectively disables NFC and fails the test; when Hisee has failed, it sets
     * mIsSaveHiseeTest and calls setState(3) again with the flag set.
     */
    private Runnable mStopDetectionRunnable = () -> {
        isDisableNfc();
        setState(3);
        if (!mIsHiseeOpenSuccess) {
            mIsSaveHiseeTest = true;
            setState(3);
        }
    };

    /**
     * Countdown ticker posted by startTestNfc one second after the button press; it reposts itself
     * on mHandler each second while mTestTime stays positive.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // mTestTime drops by one on every tick, but text is written only while mTestTime - 1
            // is at least zero. From 15 the ticks show 14, 13 and so on down to 0, then the
            // runnable stops rescheduling itself.
            if (mTestTime - 1 >= 0) {
                mSensorNotice.setText(getSpannableStringBuilder());
            }

            mTestTime--;
            if (mTestTime > 0) {
                mHandler.postDelayed(timeRunnable, MS_PER_SEC);
            }
        }
    };

    /**
     * Posted by isOpenNfc ten seconds after asking NFC to turn on; the receiver removes it when
     * STATE_ON arrives.
     */
    private Runnable mNfcEnableTimeOutRunnable = () -> {
        // Zero is not one of the NfcAdapter states, so STATE_UNKNOWN here means no state broadcast
        // has arrived yet. Ten seconds after enabling, that, a state stuck in STATE_TURNING_ON
        // or a return to STATE_OFF counts as an open failure.
        if (mNewState == NfcAdapter.STATE_TURNING_ON || mNewState == STATE_UNKNOWN
                || mNewState == NfcAdapter.STATE_OFF) {
            setState(3);
        }
    };

    /**
     * Registered in startTestOpenNfc for ACTION_ADAPTER_STATE_CHANGED only, and unregistered in
     * onDestroy when mIsRegister is set.
     */
    private final BroadcastReceiver mNfcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NullUtil.isNull(intent)) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "intent is null");
                return;
            }

            String action = intent.getAction();
            com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "action: " + action);
            if (NullUtil.isNull(action)) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "action is null");
                return;
            }

            if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // A broadcast without the state extra is read as STATE_OFF.
                mNewState = intent.getIntExtra(
                        NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG,"mNewState: " + mNewState);
                // Only STATE_ON cancels the enable timeout; every other state leaves the timeout
                // to judge the failure.
                if (mNewState == NfcAdapter.STATE_ON) {
                    mIsOpenSuccess = true;
                    mHandler.removeCallbacks(mNfcEnableTimeOutRunnable);
                }
                // Handling is deferred to mHandler so it runs after onReceive returns, on the
                // thread that created mHandler.
                mHandler.post(() -> handleNfcStateChanged());
            }else{
                com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG,"not to deal with this action");
            }
        }
    };

    @Override
    protected void setView() {
        // setColumnModify must follow setContentView because it looks up views in the inflated
        // layout.
        setContentView(R.layout.dt_mmi_nfc_sensor_layout);
        setColumnModify();
    }

    @Override
    protected void setRingBorder() {
        BorderUiUtils.setRingArea(findViewById(R.id.nfc_bottom_layout), this);
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * Applies column layout to both frames and the three buttons; onConfigurationChanged calls it
     * again so widths follow the new configuration.
     */
    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.ll_main_frame), true);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.ll_wait_frame), true);
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.fourbt_button1));
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.fourbt_button2));
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.fourbt_button3));
        ViewUtils.setEmptyPage(this, findViewById(R.id.remote_base_empty_layout), findViewById(R.id.progress_bar), true);
    }

    /**
     * Passing null filters and tech lists routes every discovered tag to mPendingIntent, and so to
     * this activity. It does nothing until initExtra has set both mNfcAdapter and mPendingIntent,
     * and any exception it throws is only logged.
     */
    private void enableForegroundDispatch() {
        if (!NullUtil.isNull(mNfcAdapter) && !NullUtil.isNull(mPendingIntent)) {
            try {
                mNfcAdapter.enableForegroundDispatch(
                        this, mPendingIntent, null, null);
            } catch (UnsupportedOperationException exception) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "UnsupportedOperation exception");
            } catch (IllegalStateException exception) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "IllegalState exception");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is requested on each resume, because onPause turns it off.
        mIsResumed = true;
        enableForegroundDispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
        // Dispatch is turned off on pause so tags stop coming to this activity while it is in the
        // background; the adapter is looked up again instead of using mNfcAdapter.
        if (NfcAdapter.getDefaultAdapter(this) != null) {
            try {
                NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this);
            } catch (UnsupportedOperationException exception) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "UnsupportedOperation exception");
            } catch (IllegalStateException exception) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "IllegalState exception");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "onDestroy");
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag set in startTestOpenNfc guards the call.
        if (mIsRegister) {
            try {
                unregisterReceiver(mNfcReceiver);
            } catch (IllegalArgumentException iae) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "unregisterReceiver exception");
            }
        }
        ResourceReleaseUtils.releaseHandlerThread(hiseeHandlerThread, hiseeHandler);
        // Only the countdown is removed here; onStop has already removed the stop runnable.
        mHandler.removeCallbacks(timeRunnable);
    }

    @Override
    protected void onRestart() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "onStop");
        // Removing the timeout keeps the test from failing, and NFC from being disabled, after the
        // user leaves the screen.
        mHandler.removeCallbacks(mStopDetectionRunnable);
        // When NFC was off before the test, the Felica read/write P2P mode switched on in
        // isOpenNfc is switched off again before the original state is restored.
        if (mIsOriginalState == false) {
            setFelicaRwP2pMode(false);
        }
        SystemOriginalState.setNfcState(mContext,mIsOriginalState);
        super.onStop();
    }

    @Override
    protected void onStart() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // mPendingIntent relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP, so a dispatched
        // tag arrives here. Any new intent counts as a read: the timeout and the countdown are
        // cancelled, and the result is 2, or 3 when Hisee had failed.
        super.onNewIntent(intent);
        mHandler.removeCallbacks(mStopDetectionRunnable);
        mHandler.removeCallbacks(timeRunnable);
        if (mIsHiseeOpenSuccess == false) {
            mIsSaveHiseeTest = true;
            setState(3);
        } else {
            setState(2);
        }
    }

    /**
     * Swaps the waiting frame for the main frame and fills the notice with FIVE_SECONDS and
     * TEST_TIMES (5 and 15).
     */
    private void setOpenSuccessView() {
        setSensorContent(R.drawable.dt_mmi_nfc, R.string.dt_mmi_nfc_desc);
        mSensorNotice.setText(mContext.getString(
                R.string.dt_mmi_nfc_notice, FIVE_SECONDS, TEST_TIMES));
        mSensorImage.setVisibility(View.VISIBLE);
        mWaitFrame.setVisibility(View.GONE);
        mMainFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Only STATE_ON is acted on; other states are just logged, and the enable timeout decides on
     * failure.
     */
    private void handleNfcStateChanged() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG,"handleNfcStateChanged, mNewState:" + mNewState);
        switch (mNewState) {
            case NfcAdapter.STATE_ON:
                if (NullUtil.isNull(mNfcAdapter)) {
                    com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "mNfcAdapter is null");
                    return;
                }
                // Returning here leaves mIsShowDialog false, so a later STATE_ON while resumed can
                // still show the dialog.
                if (!mIsResumed) {
                    com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "activity is not resumed, "
                            + "will not enable foreground dispatch");
                    return;
                }
                // enable our activity to receive NFC intents whenever we are running
                enableForegroundDispatch();
                setOpenSuccessView();

                Optional<String> productNameOptional = getProductName();
                // "tah" is matched with case-sensitive equals, unlike the equalsIgnoreCase checks
                // in setProductNameImg.
                String productName = productNameOptional.orElse(null);
                if (!mIsShowDialog){
                    if (!NullUtil.isNull(mDialog) && !isFinishing()) {
                        // Uses the same display-mode test as onConfigurationChanged to choose the
                        // full-screen tip over the start dialog.
                        if (HwFoldScreenManagerEx.getDisplayMode() == 1
                                && PRODUCT_NAME_TAH.equals(productName)) {
                            mFullScreenDialog.show();
                        } else {
                            mDialog.show();
                        }
                    }
                    // Set even when no dialog could be shown, so later STATE_ON events never
                    // retry.
                    mIsShowDialog = true;
                }
                break;
            default:
                com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "default State:" + mNewState);
                break;
        }
    }

    @Override
    protected void initExtra() {
        findViewById();

        RelativeLayout topView = (RelativeLayout) findViewById(R.id.rl_top_frame);
        if (topView != null) {
            ViewGroup.LayoutParams params = topView.getLayoutParams();
            // Top frame height is half the screen height minus the action bar and status bar (48 +
            // 24 dp) in pixels; for a 2340 px screen at density 3 this is 1170 - 216 = 954 px.
            params.height = (int) (Utils.getScreenHeight(this) * VALUE_HALF
                    - Utils.dip2px(getApplicationContext(),
                    ACTIONBAR_HEIGHT + STATUS_HEIGHT));
            topView.setLayoutParams(params);
        }
        // Without the NFC system feature the item is reported as not detectable (-1) and nothing
        // else starts.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "do not have nfc feature");
            setState(-1);
            return;
        }
        // The fault tree is parsed under the "NFC" tag before NfcFaultTreeDetection is built from
        // it; startFtaDetect runs only on the path that also opens NFC.
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        faultTreeInstance.parseFaultTreeConfig(TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        mNfcFaultTreeDetection = new NfcFaultTreeDetection(mContext, mDetectFlag,
                faultTreeInstance);
        if (getSystemService(Context.ACTIVITY_SERVICE) == null) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "getSystemService is null");
            return;
        }
        // manager stays null if the service is not an ActivityManager; isProcessRunning then
        // reports false.
        ActivityManager manager = null;
        if (getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
            manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        checkDetectModeWaiting(manager);
        // A missing NFC process is only logged; detection carries on and relies on the adapter
        // check below.
        if (!isProcessRunning(manager, PACKAGE_NAME)) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "process can not start after 5 seconds or "
                    + "EMUI version is too low");
        }
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        // Targets this same activity so foreground dispatch delivers tags to onNewIntent instead
        // of starting a new instance.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // Below Android Q the repair-mode user gets no process start-up wait, so the item is
        // reported as not detectable.
        if (CommonUtils.getSdkVersion() < Build.VERSION_CODES.Q
                && UserUtil.getUserId(getApplicationContext())
                == REPAIR_MODE_USER_ID) {
            setState(-1);
            return;
        }

        // A null adapter on a device that has the NFC feature fails the test (3) rather than
        // marking it not detectable.
        if (NullUtil.isNull(mNfcAdapter)) {
            setState(3);
            return;
        } else {
            if (CommonUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                setState(-1);
            } else {
                openNfcTestAndHiseeTest();
                mNfcFaultTreeDetection.startFtaDetect();
            }
        }
    }

    private void openNfcTestAndHiseeTest() {
        // The dialog must exist before startTestOpenNfc, because its STATE_ON path, whether posted
        // directly or from a broadcast, shows mDialog.
        createDialog();
        interceptDialogKeyEvent(mDialog);
        startTestOpenNfc();
        // The Hisee check runs only when the EMUI version is 9.0 or higher; it is sent as a
        // message so it runs on the Hisee thread, not the UI thread.
        if (Double.compare(CommonUtils.getEmuiVersion(), VERSION_P) >= 0) {
            initHiseeHandler();
            Message message = hiseeHandler.obtainMessage(MSG_TEST_HISEE);
            hiseeHandler.sendMessage(message);
        }
    }

    private void checkDetectModeWaiting(ActivityManager manager) {
        // Only on Android Q or later, and only for the repair-mode user, is the NFC process
        // started and waited for.
        if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.Q
                && UserUtil.getUserId(getApplicationContext())
                == REPAIR_MODE_USER_ID) {
            // start the NFC process and wait for it in repair mode
            waitForProcessInDetectMode(getApplicationContext(), manager);
        }
    }

    private void initHiseeHandler() {
        // The thread and handler are created once; a second call reuses them.
        if (hiseeHandlerThread == null) {
            hiseeHandlerThread =
                    new HandlerThread(this.getClass().getSimpleName());
            hiseeHandlerThread.start();
            hiseeHandler = new ServiceHandler(hiseeHandlerThread.getLooper());
        }
    }

    private void findViewById() {
        mTvSensorWait = (TextView) findViewById(R.id.tv_sensor_wait);
        mWaitFrame = (LinearLayout) findViewById(R.id.ll_wait_frame);
        mMainFrame = findViewById(R.id.ll_main_frame);
    }

    /**
     * Sends BOOT_COMPLETED explicitly to the NFC package's boot receiver, then polls up to
     * FIVE_SECONDS times. It sleeps TIME_TO_WAIT_ADAPTER between polls and stops as soon as the
     * process is listed, so the calling thread blocks for at most about 5 s. An interrupt is only
     * logged, and polling continues.
     */
    private static void waitForProcessInDetectMode(Context context, ActivityManager manager){
        Intent intent = new Intent();
        intent.setAction(BOOT_COMPLETE_ACTION);
        ComponentName nfcBootCompletedReceiverComponent = new ComponentName(PACKAGE_NAME, NFC_BOOT_COMPLETE_RECEIVER);
        intent.setComponent(nfcBootCompletedReceiverComponent);
        context.sendBroadcast(intent);
        com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "send broadcast done!");
        for(int i = 0; i<FIVE_SECONDS; i++) {
            if(!isProcessRunning(manager, PACKAGE_NAME)) {
                try {
                    Thread.sleep(TIME_TO_WAIT_ADAPTER);
                } catch (InterruptedException e) {
                    com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG,
                            "exception occured while sleep to wait for adapter");
                }
            }
            else {
                break;
            }
        }
    }

    /**
     * Matches the process name exactly against the running processes; a null manager or a null
     * process list gives false.
     */
    private static boolean isProcessRunning(ActivityManager manager,String processName) {
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo app : processInfoList) {
                if (TextUtils.equals(app.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createDialog() {
        String product = Build.PRODUCT;
        int messageId = R.string.dt_mmi_nfc_ask_force;
        // Two Build.PRODUCT models get the message variant that mentions a reboot; every other
        // product gets the default message.
        if(PRODUCT_MODEL_VOG_L0J.equals(product) || PRODUCT_MODEL_CLT_L0J.equals(product)) {
            messageId = R.string.dt_mmi_nfc_ask_force_reboot;;
        }

        mDialog = new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.dt_mmi_nfc_start,
                        new DialogInterface.OnClickListener() {
                            // Starts the countdown only when the user confirms, so the tap timing
                            // begins after NFC is on and the dialog is shown.
                            public void onClick(DialogInterface dialog, int which) {
                                startTestNfc();
                            }
                        })
                .create();
        // The full-screen tip has no buttons and cannot be cancelled by back or an outside touch;
        // it is hidden only by onConfigurationChanged.
        mFullScreenDialog = new AlertDialog.Builder(this).create();
        String mainScreenTip = mContext.getResources().getString(R.string.dt_mmi_double_check_main_screen_tip);
        mFullScreenDialog.setMessage(mainScreenTip);
        mFullScreenDialog.setCanceledOnTouchOutside(false);
        mFullScreenDialog.setCancelable(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before createDialog has run, both dialogs are null and only the column layout is
        // refreshed.
        if (NullUtil.isNull(mDialog) || NullUtil.isNull(mFullScreenDialog)) {
            com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "dialogs not created");
        } else if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            mDialog.hide();
            if (!mFullScreenDialog.isShowing()) {
                mFullScreenDialog.show();
            }
        } else {
            mFullScreenDialog.hide();
            // The start dialog is brought back only if the countdown has not started yet.
            if (!mDialog.isShowing() && !mIsOpenTestNfc) {
                mDialog.show();
            }
        }
        setColumnModify();
    }

    private void startTestNfc() {
        // When the system property ro.config.nfc_cardreader is true, tag read/write is enabled
        // first; an IllegalArgumentException from that call is only logged.
        if (SystemPropertiesEx.getBoolean(SYSTEM_PROPERTIES_NFC_CARD_READER, false)) {
            com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "start to Test NFC Open");
            try {
                NfcAdapterCustEx.enableTagRw(this);
            } catch (IllegalArgumentException e) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "NfcAdapter enableTagRw error");
            }
        }
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "checkScreenIsLocked"+CommonUtils.checkScreenIsLocked(mContext));
        setPositionImage();
        // Timeout and first tick are posted at the same moment, so the 15000 ms stop lands with
        // the fifteenth one-second tick.
        mHandler.postDelayed(mStopDetectionRunnable, DELAY_MILLIS_THOUSAND_FIFTEEN);
        mHandler.postDelayed(timeRunnable, MS_PER_SEC);
        mIsOpenTestNfc = true;
    }

    private void setPositionImage() {
        String antennaAreaStr = "";
        try {
            // Reads the antenna area in two reflective steps: NxpNfcAdapter.getNxpNfcAdapter, then
            // getNfcInfo("antenna_area"); a result that is not a String keeps the default value.
            Object nxpNfcAdapter = CompatUtils.invokeMethod(GET_NXP_NFC_ADAPTER_METHOD,
                    NXP_NFC_ADAPTER_CLASS, mNfcAdapter);
            Object nfcInfo = CompatUtils.invokeMethod(GET_NFC_INFO_METHOD, nxpNfcAdapter,
                    GET_NFC_INFO_PARAMETER);
            if (nfcInfo instanceof String) {
                antennaAreaStr = (String) nfcInfo;
            }
        } catch (UnsupportedOperationException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "Fail to getNfcInfo!");
        }

        // When no antenna value is available, padding is chosen from the product name instead.
        if (NullUtil.isNull(antennaAreaStr)) {
            setProductNameImg();
            return;
        }
        // Maps antenna area codes to top padding in pixels for the position hint: "0" to 5, "1"
        // and "4" to 10, "2" to 15, "3" to 0. Any other value falls back to the product name.
        switch (antennaAreaStr) {
            case STRING_ZERO:
                mPositionArea.setPadding(0, INDEX_FIVE, 0, 0);
                break;
            case STRING_ONE:
                mPositionArea.setPadding(0, INDEX_TEN, 0, 0);
                break;
            case STRING_TWO:
                mPositionArea.setPadding(0, INDEX_FIFTEEN, 0, 0);
                break;
            case STRING_THREE:
                mPositionArea.setPadding(0, 0, 0, 0);
                break;
            case STRING_FOUR:
                mPositionArea.setPadding(0, INDEX_TEN, 0, 0);
                break;
            default:
                setProductNameImg();
                break;
        }
    }

    private void setProductNameImg() {
        Optional<String> productNameOptional = getProductName();
        String vProductName = productNameOptional.orElse(null);
        // An empty or missing product name leaves the padding untouched.
        if (TextUtils.isEmpty(vProductName)) {
            return;
        }
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "vProductName:" + vProductName);
        // JAZZ, CRR and KNIGHT get 15 px top padding, the names in isCasedProductName get 0, and
        // any other product keeps its current padding; all matches ignore case.
        if (PRODUCT_NAME_JAZZ.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_CRR.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_KNIGHT.equalsIgnoreCase(vProductName)) {
            mPositionArea.setPadding(0, INDEX_FIFTEEN, 0, 0);
        } else if (isCasedProductName(vProductName)) {
            mPositionArea.setPadding(0, 0, 0, 0);
        } else {
            com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "product not match");
        }
    }

    /**
     * True when the name matches, ignoring case, any of the eleven names in the four groups, for
     * example "nxt" or "Vky".
     */
    private boolean isCasedProductName(String vProductName) {
        boolean nextGroup = (PRODUCT_NAME_NEXT.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_NXT.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_MHA.equalsIgnoreCase(vProductName)
        );
        boolean lonGroup = (PRODUCT_NAME_LON.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_FDR.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_MILAN.equalsIgnoreCase(vProductName));
        boolean cannesGroup = (PRODUCT_NAME_CANNES.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_DUKE.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_STF.equalsIgnoreCase(vProductName));
        boolean vtrGroup = (PRODUCT_NAME_VTR.equalsIgnoreCase(vProductName)
                || PRODUCT_NAME_VKY.equalsIgnoreCase(vProductName));
        return nextGroup || lonGroup || cannesGroup || vtrGroup;
    }

    private Optional<String> getProductName() {
        // Keeps the part of the ro product name before the first underscore or hyphen; the
        // Optional is empty only if the split result is null-like.
        String[] vProductNameStrArr = Utils.getRoProductName().split(PRODUCT_NAME_SPLIT);
        if (!NullUtil.isNull(vProductNameStrArr)) {
            return Optional.ofNullable(vProductNameStrArr[0]);
        }
        return Optional.empty();
    }

    private void startTestOpenNfc() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "start test open NFC");
        // Recorded before isOpenNfc can enable NFC, so onStop restores the user's own setting
        // rather than the test's.
        mIsOriginalState = SystemOriginalState.getNfcState(mContext);
        registerReceiver(mNfcReceiver, new IntentFilter(
                NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
        // Set right after registering so onDestroy knows the receiver needs unregistering.
        mIsRegister = true;
        isOpenNfc();
    }

    /*
     * Check that the nfc status is open
     */
    private void isOpenNfc() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "start to open Nfc");
        // If NFC is off, it is enabled reflectively, a 10 s timeout is armed and Felica read/write
        // P2P mode is switched on. If it is already on, no state broadcast will follow, so
        // STATE_ON is set by hand and handleNfcStateChanged runs after a 2 s delay.
        if (!mNfcAdapter.isEnabled()) {
            isEnableNfc();
            mHandler.postDelayed(mNfcEnableTimeOutRunnable, DELAY_MILLIS_THOUSAND_TEN);
            setFelicaRwP2pMode(true);
        } else {
            mNewState = NfcAdapter.STATE_ON;
            mIsOpenSuccess = true;
            mHandler.postDelayed(() -> handleNfcStateChanged(), DELAY_TWO_SECONDS);
        }
    }

    /**
     * setFelicaRwP2pMode
     * @return True if set mode successfully
     */
    private boolean setFelicaRwP2pMode(boolean isOpen) {
        boolean result = false;
        try {
            // Three reflective calls in a chain: FelicaAdapter.getDefaultAdapter(context),
            // FelicaAdapterExtra.get(adapter), then setRwP2pMode(isOpen). The method returns true
            // only when the last call returns Boolean true; an UnsupportedOperationException is
            // logged and gives false.
            Object felicaAdapter = CompatUtils.invokeMethod(GET_DEFAULT_ADAPTER, NFC_FELICA_ADAPTER, mContext);
            Object felicaAdapterExtra = CompatUtils.invokeMethod(GET_DEFAULT_ADAPTER_EXTRA, NFC_FELICA_ADAPTER_EXTRA, felicaAdapter);
            Object felicaSetRwP2pModeResult = CompatUtils.invokeMethod("setRwP2pMode", felicaAdapterExtra, isOpen);
            if (felicaSetRwP2pModeResult instanceof Boolean) {
                result = (Boolean) felicaSetRwP2pModeResult;
            }
        } catch (UnsupportedOperationException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "[enableFelicaRwP2pMode] Fail to setRwP2pMode in Felica.");
        }
        return result;
    }

    private boolean isEnableNfc() {
        boolean isSuccess = false;
        try {
            // NfcAdapter's enable method is found and called through reflection; if it is missing,
            // or the call throws an access or invocation exception, the method returns false.
            Method method = CompatUtils.getMethod(NfcAdapter.class, ENABLE).orElse(null);
            if (method != null) {
                isSuccess = (boolean) method.invoke(mNfcAdapter);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG,"enable nfc error");
        }
        return isSuccess;
    }

    private boolean isDisableNfc() {
        boolean isSuccess = false;
        try {
            // The same reflective pattern as isEnableNfc, applied to NfcAdapter's disable method.
            Method method = CompatUtils.getMethod(NfcAdapter.class, DISABLE).orElse(null);
            if (method != null) {
                isSuccess = (boolean) method.invoke(mNfcAdapter);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG," disable nfc error");
        }
        return isSuccess;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_nfc_test;
    }

    @Override
    String getModuleName() {
        // Detection flag 1 reports under "nfc_detection"; every other flag uses "nfc".
        if(mDetectFlag == 1){
            return "nfc_detection";
        }
        return "nfc";
    }

    @Override
    protected void onDetectReady() {
        // Shows the progress and waiting frame with the "ready" text and hides the buttons, the
        // image and the main frame.
        mProgressBar.setVisibility(View.VISIBLE);
        mSensorButtonFrame.setVisibility(View.GONE);
        mSensorImage.setVisibility(View.INVISIBLE);
        mWaitFrame.setVisibility(View.VISIBLE);
        mMainFrame.setVisibility(View.GONE);
        mTvSensorWait.setText(R.string.dt_mmi_nfc_ready);
    }

    private void saveDdtResultUndetect() {
        // Below Lollipop the item is marked not detectable (-1), module info NOT_EXISTS is saved
        // and fault 832001001 is added.
        if (CommonUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "nfc", -1);
            com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo.save(
                    new com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo(
                            null, "nfc", "NOT_EXISTS"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                    "nfc",
                    "832001001",
                    3);
        } else {
            mPackageManager = mContext.getPackageManager();
            // From Lollipop on, repair mode ("true" from getRepairMode) on a device with the NFC
            // feature adds fault 832001006 only. Otherwise NOT_EXISTS and fault 832001001 are
            // recorded; both branches then record result -1.
            if ("true".equals(CommonUtils.getRepairMode())
                    && mPackageManager != null
                    && mPackageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                        "nfc",
                        "832001006",
                        3);
            } else {
                com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "ERROR CODE : INSTRUMENTS_NFC_ADAPTER_NULL");
                com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo.save(
                        new com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo(
                                null, "nfc", "NOT_EXISTS"));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId(
                        "nfc",
                        "832001001",
                        3);
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "nfc", -1);
        }
    }

    private void saveDdtResultFail() {
        // First branch: NFC never reached STATE_ON and no Hisee failure was recorded, so OPEN_FAIL
        // is saved with fault/advice 832001007/532001007.
        if (mIsOpenSuccess == false && mIsSaveHiseeTest == false) {
            com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "ERROR CODE : INSTRUMENTS_NFC_OPEN_FAIL");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "nfc", 1);
            com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo.save(
                    new com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo(
                            null, "nfc", "OPEN_FAIL"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "nfc",
                    "832001007",
                    "532001007",
                    1);
        } else if (mIsHiseeOpenSuccess == false && mIsSaveHiseeTest == true) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "nfc", 1);
            com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo.save(
                    new com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo(
                            null, "nfc", "HISEE_FAIL"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "nfc",
                    "832001010",
                    "532001010",
                    1);
        } else {
            // Remaining failures, such as NFC opening but no tag arriving before the timeout,
            // record result 1 with 832001008/532001008 and save no module info.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    "nfc", 1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    "nfc",
                    "832001008",
                    "532001008",
                    1);
        }
    }

    @Override
    protected void saveDdtResultSaver() {
        // mState 2 records result 0 for "nfc", 3 goes to saveDdtResultFail, -1 goes to
        // saveDdtResultUndetect, and any other value saves nothing.
        switch (mState) {
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem("nfc", 0);
                break;
            case 3:
                saveDdtResultFail();
                break;
            case -1:
                saveDdtResultUndetect();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    /**
     * Runs on the Hisee HandlerThread. With no adapter, or when NfcAdapterEx cannot be obtained,
     * it returns and leaves mIsHiseeOpenSuccess true.
     */
    private void startTestHisee() {
        com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "start to Test Hisee");
        if (mNfcAdapter == null) {
            com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "There is no NfcAdapter.");
            return;
        }
        int failTime = 0;
        try {
            NfcAdapterEx nfcAdapterEx = NfcAdapterEx.getNfcAdapterEx(mNfcAdapter);
            if (nfcAdapterEx == null) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "Can not get nfcAdapterEx.");
                return;
            }
            // The channel status is read HISEE_FAIL_THRESHOLD (2) times, and each read that equals
            // "false" counts as a failure.
            for (int i = 0; i < HISEE_FAIL_THRESHOLD; ++i) {
                if (FALSE.equals(nfcAdapterEx.getNfcInfo(NFC_INFO_HISEE_CHANNEL_STATUS))) {
                    ++failTime;
                }
            }
        } catch (UnsupportedOperationException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "NfcAdapterEx get fail, unsupported");
        } catch (IOException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "NfcAdapterEx get io fail");
        }
        // An exception during the reads leaves failTime below the threshold, so Hisee is treated
        // as working; only two "false" reads mark it failed.
        if (failTime == HISEE_FAIL_THRESHOLD) {
            mIsHiseeOpenSuccess = false;
            // If NFC has not opened by now, the test fails at once on the Hisee result; otherwise
            // the flag waits for onNewIntent or the timeout runnable to use it.
            if (mIsOpenSuccess == false) {
                mIsSaveHiseeTest = true;
                setState(3);
                com.huawei.hwdetectrepair.commonlibrary.Log.i(TAG, "Transmit HISEE result");
            }
        }
    }

    private SpannableStringBuilder getSpannableStringBuilder() {
        // For mTestTime 15 the count is 14: the plural text is built for 14, and the formatted
        // number text is found in it and coloured.
        int newTime = mTestTime - 1;
        String waitString = getResources()
                .getQuantityString(
                        R.plurals.dt_mmi_nfc_test_countdown, newTime, newTime);
        String detectTime = getResources().getString(R.string.dt_number, newTime);
        int beginPos = waitString.indexOf(detectTime);
        int endPos = beginPos + detectTime.length();
        SpannableStringBuilder style = new SpannableStringBuilder(waitString);
        Drawable drawable = getResources().getDrawable(
                R.drawable.attr_text_color_secondary_activated, this.getTheme());
        // The highlight is applied only when the theme resource resolves to a ColorDrawable and
        // the number text is found; indexOf returns -1 otherwise, and the text stays plain.
        if (drawable instanceof ColorDrawable) {
            ColorDrawable vColor = (ColorDrawable) drawable;
            int txtColor = vColor.getColor();
            if (beginPos >= 0 && endPos <= waitString.length()) {
                style.setSpan(new ForegroundColorSpan(txtColor), beginPos, endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    /**
     * Handler bound to the Hisee thread's looper, so startTestHisee, triggered by MSG_TEST_HISEE,
     * never blocks the UI thread.
     */
    private class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TEST_HISEE) {
                startTestHisee();
            }
        }
    }

    @Override
    protected boolean isSupportForceFail() {
        // Returns true, so the base activity offers a forced-fail option for this item.
        return true;
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }
}
