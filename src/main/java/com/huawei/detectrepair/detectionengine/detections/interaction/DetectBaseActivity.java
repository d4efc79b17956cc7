/*
 * Abstract base activity for interactive detection screens that sets up the window, orientation,
 * action bar, gesture navigation and key handling from a detect flag read from the launching
 * intent, and reports each outcome back to whoever started it. onCreate reads the intent extras
 * first, then binds the connection service used for schedule uploads, and either binds the support
 * service (when a jobId extra is present) or runs the feature check at once. Outcomes pass through
 * setResultForBack, which maps a detection state to an activity result and, for support-service
 * starts, to a broadcast or result bundle via callBackSupportService. For flag 1 the chain instead
 * continues through saveResultToXml, which starts the next interaction item or finishes once the
 * list is exhausted. Subclasses supply the title, module name, feature check and forced-failure
 * behaviour.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.detectrepair.detectionengine.DetectionSupportBinder;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService;
import com.huawei.hwdetectrepair.commonlibrary.connection.ConnectionService.ServerConnector;
import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detect base activity
 *
 */
public abstract class DetectBaseActivity extends Activity {
    private static final String TAG = "DetectBaseActivity";

    /**
     * System property set to "true" on every resume while isTestFromDdt holds.
     */
    private static final String SYSTEM_PROPERTIES_MMI = "sys.config.mmitest";

    /**
     * Property read on a search key press; only when it is "true" during an isTestFromDdt run is
     * the key consumed.
     */
    private static final String MMI_TEST_PROPERTIES = "mmi.keyboard.handlesearch";

    private static final String FALSE = "false";

    private static final String TRUE = "true";

    /**
     * Brightness passed to CommonUtils.setScreenBrightness in onCreate when the detection flag is
     * 2 and the side detection flag is 4.
     */
    private static final int MAX_BRIGHTNESS = 255;

    /**
     * Extra window flag added by addWindowFlagInternal together with the keyguard and
     * keep-screen-on flags.
     */
    private static final int WINDOW_FLAG = 0x10000000;

    /**
     * Initial capacity for the map built in saveResultToXml, which always holds three entries plus
     * an optional fourth.
     */
    private static final int DEFAULT_MAP_SIZE = 3;

    /**
     * These three values are passed to CommonUtils.setGestureNavigation by initGestureNavigation
     * as force state, gesture state and mode.
     */
    private static final int GESTURE_NAV_MODE_DEFAULT = 0;

    private static final int GESTURE_NAV_MODE_FORCE_ENABLE = 1;

    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;

    private static final int BUILD_VERSION_O = 6;

    /**
     * Class and static field names resolved by reflection in addWindowFlagInternal; the two field
     * values are ORed and handed to MmiTestHelper.handleKeyEvent.
     */
    private static final String CLASS_NAME_ABS_LAYOUT_PARAMS = "android.view.AbsLayoutParams";

    private static final String KEY_EVENT_PASS_TO_USER_HOME =
            "FLAG_KEYEVENT_PASS_TO_USER_HOME";

    private static final String IMMERSIVE_GESTURE_ISOLATED =
            "SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED";

    /**
     * Broadcast action and extras sent by minNavigationBar, used only for isTestFromDdt runs
     * before Lollipop.
     */
    private static final String HUAWEI_NAVIGATION_BAR_STATUS_CHANGE =
            "com.huawei.navigationbar.statuschange";
    private static final String HUAWEI_MIN_NAVIGATION_BAR = "minNavigationBar";
    private static final String HUAWEI_FORCE_MIN_NAVIGATION_BAR = "forceMinNavigationBar";
    /**
     * Extra set to true on the local destroy broadcast sent when the user confirms leaving through
     * the back dialog.
     */
    private static final String DESTROY_DIAGNOSIS_ACTIVITY = "destroy_result";
    /**
     * Simple class names of subclasses for which initGestureNavigation forces all three gesture
     * values to disabled, whatever the detect flag.
     */
    private static final ArrayList<String> SHIELD_GESTURES_ACTIVITY_LIST = new ArrayList<>(
            Arrays.asList("FingerCheckActivity", "FingerCheckSelfDetectActivity",
                    "SpecialFingerTouchActivity"));

    /**
     * result cancel
     */
    protected static final int RESULT_CANCEL = -3;

    // HiCare cancel the request.
    private static final String CANCEL = "cancel";

    /**
     * Result strings placed in the manual-result broadcast by callBackSupportService, chosen from
     * the detection state.
     */
    private static final String FAIL = "fail";

    private static final String UNSUPPORT = "unsupport";

    private static final String UNDETECT = "un_detect";

    private static final String SUCCESS = "success";

    /**
     * Application context set in onCreate; used for screen-on checks and gesture navigation.
     */
    protected Context mContext;

    /**
     * Total detect size from setTotalDetectSize; starts at -1, and handleBindServiceConnected
     * reports an init error only when it is exactly 0.
     */
    protected int mDetectSize = -1;

    /**
     * Read from the "totalLength" extra; paired with mInterItemsListIndex to compute the progress
     * that is uploaded.
     */
    protected int mDetectionTotalLength;

    /**
     * Interaction item names and the position after the launching item; saveResultToXml finishes
     * the chain when the position equals the list size.
     */
    protected List<String> mInterItems = new ArrayList<>(5);
    protected int mInterItemsListIndex = 0;

    /**
     * Set to 0 when the intent has no extras, otherwise from the "detctFlag" extra with 2 as
     * default; isTestFromSelf checks 0, isTestFromDdt checks 2, and isRemoteOrSideDetect accepts 1
     * or 2.
     */
    protected int mDetectFlag;

    // whether use the border ui.
    protected boolean mIsSuitBorder = true;

    private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";

    private static final String DETECT_SUPPORT_SERVICE =
            PACKAGE_NAME + ".DetectSupportService";

    private static final String ACTION_BROAD_CAST_RESULT =
            PACKAGE_NAME + ".manual_detect_result";

    private static final String DESTROY_ACTIVITY_ACTION = "destroyActivity";

    private static final String RECORD_LIST_FLAG = "resultList";
    private static final String JOB_ID = "jobId";
    private static final String TRANSACTION_ID = "transactionid";
    private static final String RESULT = "result";

    /**
     * Refreshed from the "jobId" extra on each isStartFromSupportService call; non-null marks a
     * support-service start.
     */
    protected String mJobId;

    /**
     * Taken from the "transaction" extra; setModule generates one only when it is still empty.
     */
    protected String mTransactionId;
    /**
     * Set by setModule and written as "detectClass" into the bundle built by buildResultData.
     */
    private String mModule;

    /**
     * whether to show the result page
     */
    boolean mIsShowResult = true;

    // flag to distinguish detect canceled by click keyback and detect canceled by system app
    boolean mIsCancel = false;

    /**
     * True only when bindService for the support service returned true; both unbind paths check
     * and clear it so the connection is unbound at most once.
     */
    private boolean mIsBindSupportService = false;

    /**
     * Set when the support service connects and cleared on disconnect; while null,
     * callBackSupportService reports nothing except for state 6.
     */
    protected DetectionSupportBinder mSupportBinder;
    protected ServiceConnection mSupportConnection;

    /**
     * Remaining item count; setResultForBack calls back the support service only when it is at
     * most 1 (or on state -1), and finishes hidden-result runs under the same bound.
     */
    protected int mRemainderCount;

    // remote detection extra update
    protected String mDetectionExtraMessage;

    /**
     * extra info parsed from the intent
     */
    protected JSONObject mExtraInfoJson;
    /**
     * From the "DETECT_MODE" extra, normalised to an empty string when absent; "QUICK" together
     * with flag 0 marks quick intelligent detection.
     */
    private String mDetectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags come from Utils; only this exact combination raises the screen to maximum
        // brightness.
        if (Utils.getDetectionFlag() == 2
                && Utils.getSideDetectionFlag() == 4) {
            CommonUtils.setScreenBrightness(this, MAX_BRIGHTNESS);
        }

        // The border check reads mIsSuitBorder here, so a subclass must change it before calling
        // super.onCreate for the change to apply.
        if (mIsSuitBorder) {
            BorderUiUtils.setRingArea(this.getWindow().getDecorView(), this);
        }

        mContext = getApplicationContext();
        // Must run before the orientation and window steps below, because they all read
        // mDetectFlag set here.
        getExtraInformation();

        initScreenOrientation();
        initActionBar();
        addWindowFlags();
        // Default result 2 stands if the activity closes before setResultForBack or another path
        // overrides it.
        setResult(2);
        // The connection service is bound on every start; uploadSchedule depends on the binder it
        // delivers.
        bindRemoteService();
        // With a jobId the feature check waits until the support binder connects
        // (handleBindServiceConnected); otherwise it runs now.
        if (isStartFromSupportService()) {
            bindSupportService();
        } else {
            checkFeature();
        }
        // The status bar state set here is restored to 0 in onDestroy for the same condition.
        if (isTestFromDdt()) {
            DetectHelper.setStatusBarStatus(this, 0x00010000);
        }
    }

    protected void initScreenOrientation() {
        // Landscape support for the flag or a translucent theme leaves orientation to the system;
        // otherwise portrait is locked. It is re-applied on every configuration change.
        if (ViewUtils.isSupportLandscape(mDetectFlag) || isTranslucent()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isTranslucent() {
        // Reads windowIsTranslucent from the current theme, false when unset; the TypedArray is
        // recycled before returning.
        int[] attrs = new int[] { android.R.attr.windowIsTranslucent };
        TypedArray typedArray = this.getTheme().obtainStyledAttributes(attrs);
        boolean translucent = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return translucent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Terms status is true only while resumed; onPause sets it back to false.
        PhoneInfoUtils.setTermsStatus(true);
        // Before Lollipop the navigation bar is minimised while resumed for isTestFromDdt runs;
        // onPause sends the reverse broadcast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTestFromDdt()) {
            minNavigationBar(true);
        }
        if (isTestFromDdt()) {
            SystemPropertiesEx.set(SYSTEM_PROPERTIES_MMI, TRUE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PhoneInfoUtils.setTermsStatus(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isTestFromDdt()) {
            minNavigationBar(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initScreenOrientation();
    }

    /**
     * when window focus change, set the gesture navigation.
     *
     * @param hasFocus if window of activity has foucs
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gesture navigation is re-applied each time the window regains focus, not only once at
        // creation.
        if (hasFocus) {
            initGestureNavigation();
        }
    }

    /**
     * init Action Bar.
     *
     */
    private void initActionBar() {
        // The title resource comes from the subclass through getActionBarTitle.
        ViewUtils.initActionBar(getActionBar(), getActionBarTitle());
    }

    @Override
    public void setActionBar(Toolbar toolbar) {
        super.setActionBar(toolbar);
        // Configuration runs after super so getActionBar already returns the bar backed by the new
        // toolbar.
        ViewUtils.configHwToolbar(this.getActionBar(), toolbar);
    }

    /**
     * get action bar title
     *
     * @return title res id
     */
    protected abstract int getActionBarTitle();

    /**
     * bind connection service
     */
    private void bindRemoteService() {
        // mConnection must exist before bindService is called with it; BIND_AUTO_CREATE creates
        // the service if it is not running.
        initConnection();
        Intent serverIntent = new Intent(this, ConnectionService.class);
        bindService(serverIntent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * initialize connector to connection service.
     */
    private void initConnection() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If the binder is not a ServerConnector the result is null and uploads are
                // skipped, though mIsBindService still becomes true.
                mConnectionService = Utils.safeTypeConvert(service,
                        ServerConnector.class).orElse(null);
                mIsBindService = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both stops uploadSchedule and keeps onDestroy from unbinding a lost
                // connection.
                mConnectionService = null;
                mIsBindService = false;
            }
        };
    }

    /**
     * get extra information for parent class
     */
    private void getExtraInformation() {
        Intent intent = getIntent();
        // A null intent returns before the mode normalisation below, leaving mDetectFlag 0,
        // mDetectMode null and DetectHelper's mode untouched.
        if (intent == null) {
            return;
        }
        // No extras also returns early: the flag is 0, mDetectMode stays null and
        // DetectHelper.setDetectMode is not called.
        if (intent.getExtras() == null) {
            mDetectFlag = 0;
            return;
        }
        try {
            // The key is spelled "detctFlag"; with extras present but this key missing, the flag
            // defaults to 2.
            mDetectFlag = intent.getIntExtra("detctFlag", 2);
            // All three extras are required; the index is shifted to the next item's position, so
            // a launching index of 0 gives 1.
            if (intent.hasExtra("interactionIndex")
                    && intent.hasExtra("interactionBundle")
                    && intent.hasExtra("totalLength")) {
                mDetectionTotalLength = intent.getIntExtra("totalLength", 0);
                mTransactionId = intent.getStringExtra("transaction");
                mInterItemsListIndex = intent.getIntExtra(
                        "interactionIndex", 0) + 1;
                Bundle bundle = intent.getBundleExtra("interactionBundle");
                if (bundle != null && bundle
                        .containsKey("interactionList")) {
                    mInterItems = bundle.getStringArrayList(
                            "interactionList");
                } else {
                    Log.i(TAG, "No DetectItems!");
                }
            } else {
                Log.i(TAG, "No DetectItems!");
            }
            mDetectMode = intent.getStringExtra("DETECT_MODE");
            // The intent extra sets the default, and an "isShowResult" key inside extraInfo JSON
            // overrides it.
            mIsShowResult = intent.getBooleanExtra("isShowResult", true);
            mExtraInfoJson = getDetectionExtra(intent);
            if (mExtraInfoJson.has("isShowResult")) {
                mIsShowResult = mExtraInfoJson.optBoolean("isShowResult", mIsShowResult);
            }
            getDetectionExtraMessage(intent);
        } catch (ArrayIndexOutOfBoundsException exception) {
            Log.e(TAG, "Data error!");
        } catch (BadParcelableException exception) {
            Log.i(TAG, "The BadParcelable is Illegal");
        }
        // Normalised so the TextUtils comparison in isQuickIntelligentDetection never sees null on
        // this path.
        if (mDetectMode == null) {
            mDetectMode = "";
        }
        // Flag 0 with mode "QUICK" sets detect mode 1; flag 1 sets 2; every other case, including
        // flag 2, sets 0.
        if (isQuickIntelligentDetection()) {
            DetectHelper.setDetectMode(1);
        } else if (mDetectFlag == 1) {
            DetectHelper.setDetectMode(2);
        } else {
            DetectHelper.setDetectMode(0);
        }
    }

    private void getDetectionExtraMessage(Intent intent) {
        if (intent.hasExtra("detectionExtraMessage")) {
            mDetectionExtraMessage = intent.getStringExtra(
                    "detectionExtraMessage");
        }
    }

    /**
     * Returns an empty JSONObject when the extra is missing, empty or not valid JSON, so callers
     * can query it without a null check.
     */
    private JSONObject getDetectionExtra(Intent intent) {
        try {
            String extraInfoString = intent.getStringExtra("extraInfo");
            if (!TextUtils.isEmpty(extraInfoString)) {
                return new JSONObject(extraInfoString);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "parse extra info error!");
        }
        return new JSONObject();
    }

    /**
     * set result for back to last activity
     *
     * @param requestCode request code
     */
    protected void setResultForBack(int requestCode) {
        // The support service hears only about the last remaining item or a cancel (-1);
        // callBackSupportService finishes the activity itself.
        if (isStartFromSupportService()) {
            if (mRemainderCount <= 1 || requestCode == -1) {
                try {
                    callBackSupportService(requestCode);
                } catch (RemoteException e) {
                    Log.e(TAG, "setResultForBack RemoteException");
                }
            }
        }
        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        // The state is stored in the launching intent as "DETECTION_STATE" and that intent is
        // returned as result data.
        intent.putExtra("DETECTION_STATE", requestCode);
        // States -1 and 6 return -1 for remote or side runs and 2 otherwise, then finish; 2 maps
        // to 0, 3 to 1, 4 to 4. State 5 from onNoFeature only records the extra here.
        switch (requestCode) {
            case -1:
            case 6:
                if (isRemoteOrSideDetect()) {
                    setResult(-1, intent);
                } else {
                    setResult(2, intent);
                }
                finish();
                break;
            case 2:
                setResult(0, intent);
                break;
            case 3:
                setResult(1, intent);
                break;
            case 4:
                setResult(4, intent);
                break;
            default:
                Log.i(TAG, "nothing be cased in set result for backward.");
                break;
        }
        // When results are hidden and this is the last remaining item, the activity finishes even
        // for states the switch leaves open.
        if (!mIsShowResult && mRemainderCount <= 1) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home-up button does nothing during isTestFromDdt runs.
            if (isTestFromDdt()) {
                return true;
            }
            // A support-service start first reports a cancel (-1), which finishes the activity
            // before the branch below.
            if (isStartFromSupportService()) {
                try {
                    callBackSupportService(-1);
                } catch (RemoteException e) {
                    Log.e(TAG, "onOptionsItemSelected RemoteException");
                }
            }
            Log.i(TAG, "custom your behave");
            // Flag 1 asks the user to confirm leaving; other flags finish directly.
            if (mDetectFlag == 1) {
                showKeyBackDialog();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown , keyCode = " + keyCode);
        // Repeat events are consumed, so a held key acts only on its first press.
        if (event.getRepeatCount() > 0) {
            Log.i(TAG, "Key is long pressed don't handle it");
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isHandleBackKeyDown()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_HOME:
                // App switch, headset hook and home are swallowed during isTestFromDdt runs and
                // passed on otherwise.
                if (isTestFromDdt()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_POWER:
                if (isHandlePowerKeyDown()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_SEARCH:
                // The search key is swallowed only when the property reads "true" and
                // isTestFromDdt holds.
                if (TRUE.equals(MmiTestHelper.getMmiTestProperties(MMI_TEST_PROPERTIES, FALSE))
                        && isTestFromDdt()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            default:
                Log.i(TAG, "nothing be cased in key down event.");
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Consumes power presses only for isTestFromDdt with the screen on; doForceFailed runs only
     * when the subclass opts in. With the screen off the key passes through.
     */
    private boolean isHandlePowerKeyDown() {
        if (!isTestFromDdt()) {
            return false;
        }
        Log.i(TAG, "force failed");
        if (Utils.isScreenOn(mContext)) {
            if (isSupportForceFail()) {
                doForceFailed();
            }
            return true;
        }
        return false;
    }

    /**
     * isTestFromDdt always consumes back; flag 1 with the screen on shows the confirmation dialog;
     * otherwise a support-service start reports a cancel and default back handling continues.
     */
    private boolean isHandleBackKeyDown() {
        if (isTestFromDdt()) {
            return true;
        }
        if (Utils.isScreenOn(mContext)
                && mDetectFlag == 1) {
            showKeyBackDialog();
            return true;
        }
        if (isStartFromSupportService()) {
            try {
                callBackSupportService(-1);
            } catch (RemoteException e) {
                Log.e(TAG, "isHandleBackKeyDown RemoteException");
            }
        }
        return false;
    }

    /**
     * is use need force fail
     *
     * @return true need false no need
     */
    protected boolean isSupportForceFail() {
        // Subclasses override this to make a power press force the detection to fail; the default
        // refuses.
        return false;
    }

    /**
     * force the detection to fail
     */
    protected abstract void doForceFailed();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the status bar state set in onCreate under the same condition.
        if (isTestFromDdt()) {
            DetectHelper.setStatusBarStatus(this, 0);
        }
        // Each connection is unbound only if its flag shows it is still bound.
        unbindSupportService();
        if (mIsBindService) {
            unbindService(mConnection);
        }
    }

    /**
     * is test from ddt
     *
     * @return true if ddt detect
     */
    protected boolean isTestFromDdt() {
        // Flag 2 also selects the window flags, key blocking and navigation handling in this
        // class.
        return mDetectFlag == 2;
    }

    protected boolean isTestFromSelf() {
        return mDetectFlag == 0;
    }

    /**
     * start from self, no remote service, quick and intelligent.
     * @return intelligentQuickDetection result
     */
    protected boolean isQuickIntelligentDetection() {
        // Both conditions must hold; TextUtils.equals also copes with a null mode.
        return TextUtils.equals(mDetectMode, "QUICK")
                && mDetectFlag == 0;
    }

    protected final boolean isRemoteOrSideDetect() {
        return mDetectFlag == 1
                || mDetectFlag == 2;
    }

    /**
     * add window flags
     */
    protected void addWindowFlags() {
        // The extra window flags apply only to isTestFromDdt runs.
        if (!isTestFromDdt()) {
            return;
        }
        addWindowFlagInternal();
    }

    /**
     * add the window flags used in ddt test
     */
    protected void addWindowFlagInternal() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // These flags let the window show over the lock screen and dismiss the keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        MmiTestHelper.handleKeyEvent(window);
        window.addFlags(WINDOW_FLAG);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This visibility value is later replaced, not merged, if hideNavigation is called.
        window.getDecorView().setSystemUiVisibility(0x01000000);
        DetectHelper.addHwWindowFlag(window);
        // The extra key-event flags are looked up by reflection only above the version threshold.
        if (Utils.isOverEmuiVersion(BUILD_VERSION_O) && isTestFromDdt()) {
            try {
                Class<?> localClz = Class.forName(CLASS_NAME_ABS_LAYOUT_PARAMS);
                Optional<Field> passToUserHome = CompatUtils.getField(
                        localClz, KEY_EVENT_PASS_TO_USER_HOME);
                Optional<Field> immersive = CompatUtils.getField(
                        localClz, IMMERSIVE_GESTURE_ISOLATED);
                Field fieldPassToUserHome = passToUserHome.orElse(null);
                Field fieldImmersive = immersive.orElse(null);
                // If either field is missing the method returns, leaving the flags above in place
                // and skipping the second handleKeyEvent call.
                if (fieldPassToUserHome == null || fieldImmersive == null) {
                    Log.e(TAG, "get AbsLayoutParams view field error!");
                    return;
                }
                // getInt(null) reads a static field's value; the two values are combined with a
                // bitwise OR.
                int flagPassToUserHome = fieldPassToUserHome.getInt(null);
                int flagImmersive = fieldImmersive.getInt(null);
                MmiTestHelper.handleKeyEvent(window, flagPassToUserHome | flagImmersive);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ClassNotFoundException get AbsLayoutParams view class!");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException get value of instance field of type!");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException get value of instance field of type!");
            }
        }
    }

    /**
     * hide navigation
     */
    protected void hideNavigation() {
        // setSystemUiVisibility replaces the whole value, so any visibility flags set earlier are
        // dropped.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Flag 0 or 1 gives mode 1, any other flag mode 2; a listed class forces all three to 2,
     * otherwise force and gesture states are 0. For example, flag 0 in another class sends (0, 0,
     * 1).
     */
    private void initGestureNavigation() {
        int mode;
        int forceState;
        int gestureState;
        // self and remote detection allow gestures, others shield them
        if (mDetectFlag == 0
                || mDetectFlag == 1) {
            mode = GESTURE_NAV_MODE_FORCE_ENABLE;
        } else {
            mode = GESTURE_NAV_MODE_FORCE_DISABLE;
        }
        if (SHIELD_GESTURES_ACTIVITY_LIST.contains(getClass().getSimpleName())) {
            forceState = GESTURE_NAV_MODE_FORCE_DISABLE;
            gestureState = GESTURE_NAV_MODE_FORCE_DISABLE;
            mode = GESTURE_NAV_MODE_FORCE_DISABLE;
        } else {
            forceState = GESTURE_NAV_MODE_DEFAULT;
            gestureState = GESTURE_NAV_MODE_DEFAULT;
        }
        CommonUtils.setGestureNavigation(mContext, forceState, gestureState, mode);
    }

    /**
     * close navigation
     *
     * @param closeOrOpen if do not show navigation, use true, otherwise use false
     */
    private void minNavigationBar(boolean closeOrOpen) {
        // Both extras carry the same boolean; the permission restricts the broadcast to receivers
        // that hold it.
        Intent closeNaviBar = new Intent(HUAWEI_NAVIGATION_BAR_STATUS_CHANGE);
        closeNaviBar.putExtra(HUAWEI_MIN_NAVIGATION_BAR, closeOrOpen);
        closeNaviBar.putExtra(HUAWEI_FORCE_MIN_NAVIGATION_BAR, closeOrOpen);
        sendBroadcast(closeNaviBar, "com.huawei.ddtTest.permission.MY_BROADCAST");
    }

    /**
     * to init alert dialog
     */
    private void showKeyBackDialog() {
        // Both buttons share mKeyBackListener, which distinguishes them by the button id.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dt_dialog_option_dialog)
                .setPositiveButton(R.string.rd_common_yes_new, mKeyBackListener)
                .setNegativeButton(R.string.dt_mmi_camera_cancel, mKeyBackListener).create();
        dialog.show();
    }

    /**
     * click back key to show alert dialog.
     */
    private DialogInterface.OnClickListener mKeyBackListener = (dialogInterface, which) -> {
        // Positive: broadcast the destroy request, set RESULT_CANCEL, mark the cancel, finish,
        // then dismiss. Negative: dismiss only.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // to trans signal to the detection activity for stopping others
                destroyAllDiagnostic();
                // when cancel is operated, set cancel result.
                setResult(RESULT_CANCEL);
                mIsCancel = true;
                finish();
                // fall through to dismiss the dialog
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
    };

    /**
     * broadcast that the detection activities should be destroyed
     */
    private void destroyAllDiagnostic() {
        // Sent through LocalBroadcastManager, so only receivers in this process get it.
        Intent intent = new Intent();
        intent.putExtra(DESTROY_DIAGNOSIS_ACTIVITY, true);
        intent.setAction(DESTROY_ACTIVITY_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected boolean isStartFromSupportService() {
        // Reads the jobId on each call, so mJobId always reflects the current intent, and becomes
        // null again if the extra is absent.
        Intent intent = getIntent();
        if (intent != null) {
            mJobId = intent.getStringExtra(JOB_ID);
        }
        return mJobId != null;
    }

    /**
     * base function to check whether have the feature.
     */
    private boolean checkFeature() {
        // A missing feature is reported through onNoFeature before returning false.
        if (!hasFeature()) {
            onNoFeature();
            return false;
        }
        return true;
    }

    /**
     * check whether have the feature.
     *
     * @return default is true
     */
    protected boolean hasFeature() {
        // Subclasses override this to declare that the device lacks the feature; the default
        // reports it present.
        return true;
    }

    /**
     * connect to detect support service
     */
    private void bindSupportService() {
        // The connection object is created once and reused on later binds.
        if (mSupportConnection == null) {
            mSupportConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    handleBindServiceConnected(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mSupportBinder = null;
                }
            };
        }
        Intent intent = new Intent();
        intent.setAction(DETECT_SUPPORT_SERVICE);
        // Setting the package makes the action-based service intent explicit, which bindService
        // requires from Lollipop on.
        intent.setPackage(PACKAGE_NAME);
        // A false return means no binding exists, so neither unbind path will run.
        mIsBindSupportService = bindService(intent, mSupportConnection, Context.BIND_AUTO_CREATE);
    }

    private void handleBindServiceConnected(IBinder service) {
        // A binder of another type leaves mSupportBinder null, so later callbacks are skipped.
        mSupportBinder = Utils.safeTypeConvert(service,
                DetectionSupportBinder.class).orElse(null);
        // The feature check runs on connect; an init error is raised only if the feature exists
        // and setTotalDetectSize(0) was called before this point.
        if (checkFeature() && mDetectSize == 0) {
            onInitDetectError();
        }
    }

    private void unbindSupportService() {
        if (mIsBindSupportService) {
            unbindService(mSupportConnection);
            mIsBindSupportService = false;
        }
    }

    private void callBackSupportService(int state) throws RemoteException {
        // With no binder every state but 6 returns without unbinding or finishing; state 6 always
        // continues.
        if (mSupportBinder == null && state != 6) {
            Log.w(TAG, "support service null");
            return;
        }
        // 2 reports success, 3 fail, -1 and 4 cancel, 5 unsupport, 6 un_detect; other states are
        // logged yet still unbind and finish.
        switch (state) {
            case 2:
                startNextManualTask(mJobId, SUCCESS);
                break;
            case 3:
                startNextManualTask(mJobId, FAIL);
                break;
            case -1:
            case 4:
                startNextManualTask(mJobId, CANCEL);
                break;
            case 5:
                startNextManualTask(mJobId, UNSUPPORT);
                break;
            case 6:
                startNextManualTask(mJobId, UNDETECT);
                break;
            default:
                Log.i(TAG, "nothing be cased in callback HiCare.");
                break;
        }
        // Unbinding here clears the flag so onDestroy does not unbind a second time.
        if (mIsBindSupportService) {
            unbindService(mSupportConnection);
            mIsBindSupportService = false;
        }
        finish();
    }

    private void startNextManualTask(String jobId, String result) {
        Intent intent = new Intent();
        intent.putExtra("isShowResult", mIsShowResult);
        int code;
        // A single manual start finishes without a result on cancel, else returns the result
        // bundle with code 12; other starts broadcast the job result and return code -1.
        if (isFromSupportSingleManual()) {
            if (CANCEL.equals(result)) {
                finish();
                return;
            }
            intent.putExtras(buildResultData());
            code = 12;
        } else {
            intent.setAction(ACTION_BROAD_CAST_RESULT);
            intent.putExtra(JOB_ID, jobId);
            intent.putExtra(RESULT, result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            code = -1;
        }
        setResult(code, intent);
    }

    /**
     * build result data.
     */
    private Bundle buildResultData() {
        Bundle bundle = new Bundle();
        // The list is attached only when the saver is a SelfResultSaver and the list is an
        // ArrayList, which can go into the bundle as a Serializable.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory
                .getDetectResultSaver(0);
        if (detectResultSaver instanceof SelfResultSaver) {
            SelfResultSaver saver = (SelfResultSaver) detectResultSaver;
            List<SelfDetectResult> list = saver.getSelfDetectionResult();
            if (list instanceof ArrayList) {
                bundle.putSerializable(RECORD_LIST_FLAG, (ArrayList<SelfDetectResult>) list);
            }
        }
        if (!TextUtils.isEmpty(mTransactionId)) {
            bundle.putString(TRANSACTION_ID, mTransactionId);
        }
        bundle.putString("detectClass", mModule);
        return bundle;
    }

    protected boolean isFromSupportSingleManual() {
        // Needs all three: single manual self detect for this module, a jobId, and flag 0.
        return DetectHelper.isSingleManualSelfDetect(getModuleName())
                && isStartFromSupportService()
                && mDetectFlag == 0;
    }

    abstract String getModuleName();

    public void setModule(String module) {
        // A transaction id is generated only when none was provided through the intent.
        if (TextUtils.isEmpty(mTransactionId)) {
            mTransactionId = Utils.getDetectNumber(0).orElse(null);
        }
        mModule = module;
    }

    protected void resetSaver(List<String> remain, Activity activity) {
        // Does nothing for an empty list or null activity; resets saver 0 only when the activity
        // is a DetectBaseActivity started from the support service.
        if (remain.isEmpty() || activity == null) {
            return;
        }
        DetectBaseActivity baseActivity = null;
        if (activity instanceof DetectBaseActivity) {
            baseActivity = (DetectBaseActivity) activity;
        }
        if (baseActivity != null && baseActivity.isStartFromSupportService()) {
            DetectResultSaver detectResultSaver = DetectResultSaverFactory
                    .getDetectResultSaver(0);
            detectResultSaver.resetResultSaver(remain);
        }
    }

    private ServerConnector mConnectionService;
    private ServiceConnection mConnection;
    private boolean mIsBindService = false;

    /**
     * onNoFeature
     */
    private void onNoFeature() {
        // Support-service starts report state 5; flag 1 records result -1 for the module, uploads
        // progress and continues the chain; anything else reports -1, which finishes.
        if (isStartFromSupportService()) {
            setResultForBack(5);
        } else {
            if (mDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(getModuleName(),
                                -1, true);
                uploadSchedule(Utils.getDetectionProgress(mInterItemsListIndex - 1,
                        mDetectionTotalLength));
                saveResultToXml();
            } else {
                setResultForBack(-1);
            }
        }
    }

    /**
     * The upload response is only logged; any text containing "Succ" counts as success.
     */
    private ConnectorCallback mServiceScheduleCallback = response -> {
        if (response != null && response.contains("Succ")) {
            Log.i("DetectBaseActivityprocess", "response upload Schedule Result success");
        } else {
            Log.i("DetectBaseActivityprocess", "response upload ScheduleResult fail");
        }
    };

    private void uploadSchedule(String schedule) {
        // Upload is skipped when the connection service has not connected or NullUtil.isNull
        // reports the schedule.
        if (mConnectionService != null && !NullUtil.isNull(schedule)) {
            mConnectionService.uploadDetectSchedule(mTransactionId, schedule,
                    mServiceScheduleCallback);
        }
    }

    /**
     * set the total detect size
     *
     * @param detectSize total detect size
     */
    public void setTotalDetectSize(int detectSize) {
        mDetectSize = detectSize;
    }

    /**
     * initial detection failed.
     */
    private void onInitDetectError() {
        // State 3 returns activity result 1 and may notify the support service.
        setResultForBack(3);
    }

    void saveXmlResult() {
        // Only flag 1 runs save and continue; other flags return without side effects.
        if (mDetectFlag != 1) {
            return;
        }
        uploadSchedule(Utils.getDetectionProgress(mInterItemsListIndex - 1,
                mDetectionTotalLength));
        saveResultToXml();
    }

    /**
     * store the result to the xml file.
     */
    private void saveResultToXml() {
        // Launched with interactionIndex 2 in a three-item list, the position is 3 and equals the
        // size, so the chain ends with -1; at index 1 the position is 2 and the next item starts.
        if (mInterItemsListIndex == mInterItems.size()) {
            setResult(-1);
            finish();
        } else {
            Map<String, Object> infoMap = new HashMap<>(DEFAULT_MAP_SIZE);
            infoMap.put("totalLength", mDetectionTotalLength);
            infoMap.put("finishFlag", mInterItemsListIndex);
            infoMap.put("transaction", mTransactionId);
            if (!NullUtil.isNull(mDetectionExtraMessage)) {
                infoMap.put("detectionExtraMessage",
                        mDetectionExtraMessage);
            }
            DetectionManager.getInstance().startInteractionDetection(mInterItems,
                    this, mDetectFlag, infoMap);
        }

        // The XML file is written in both branches, after the next item has been started or finish
        // has been requested.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .saveResultXmlFile(ParametersUtils.getRemoteResultFilePath(),
                        Utils.getPreferenceLongValue(this,
                                "current_preferences",
                                "ddt_test_duration"),
                        0L,
                        this,
                        DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);
    }
}
