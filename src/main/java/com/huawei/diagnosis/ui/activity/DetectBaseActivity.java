/*
 * Base activity for the manual hardware detection screens. onCreate reads the launch extras into
 * mDetectFlag, the remote interaction fields and the detect mode, then sets up the action bar and
 * window flags, sets a default result and checks hasFeature. mDetectFlag drives most of the
 * behaviour: with 2 (DDT) the window is locked, the home, search, power and back keys are
 * intercepted and the status bar is toggled; with 1 (remote), leaving goes through a confirmation
 * dialog; with 0, the on-device screen behaves normally. When a jobId extra is present, results
 * are also sent as a local broadcast of success, fail, cancel or unsupport strings. Subclasses
 * supply the title and doForceFailed, and may override hasFeature and isSupportForceFail.
 */
package com.huawei.diagnosis.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.diagnosis.pluginsdk.DetectionResult;
import com.huawei.diagnosis.pluginsdk.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.PhoneInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 手动硬件检测页面基类
 */
public abstract class DetectBaseActivity extends Activity {
    private static final String TAG = "DetectBaseActivity";

    /**
     * EMUI version threshold passed to Utils.isOverEmuiVersion before the reflective key flags are
     * applied in addWindowFlagInternal.
     */
    private static final int BUILD_VERSION_O = 6;

    private static final String RESULT = "result";

    /**
     * System property set to true in onResume while running under DDT.
     */
    private static final String SYSTEM_PROPERTIES_MMI = "sys.config.mmitest";

    /**
     * Property read through MmiTestHelper with a default of false. When it reads true under DDT,
     * search key presses are consumed.
     */
    private static final String MMI_TEST_PROPERTIES = "mmi.keyboard.handlesearch";

    /**
     * Action of the broadcast sent, with destroy_result set to true, when the user confirms the
     * back dialog.
     */
    private static final String DESTROY_ACTIVITY_ACTION = "destroyActivity";

    /**
     * Activity销毁标志
     */
    private static final String DESTROY_DIAGNOSIS_ACTIVITY = "destroy_result";

    /**
     * Local broadcast action that carries the jobId and result string to the support-service
     * listener.
     */
    private static final String ACTION_BROAD_CAST_RESULT =

            "com.huawei.hwdetectrepair.manual_detect_result";

    /**
     * 远程检测标识符：TRUE
     */
    private static final String TRUE = "true";

    /**
     * 远程检测标识符：FALSE
     */
    private static final String FALSE = "false";

    private static final String FINGER_PRINT_ACTIVITY = "FingerPrintActivity";

    /**
     * Simple class names for which initGestureNavigation passes force-disable for every gesture
     * argument.
     */
    private static final String FINGER_CHECK_ACTIVITY = "FingerCheckActivity";

    private static final String FINGER_CHECK_SELFDETECT_ACTIVITY = "FingerCheckSelfDetectActivity";

    private static final int WINDOW_FLAG = 0x10000000;

    /**
     * Result strings that callBackSupportService maps detection actions to.
     */
    private static final String SUCCESS = "success";

    private static final String FAIL = "fail";

    private static final String CANCEL = "cancel";

    private static final String UNSUPPORT = "unsupport";

    /**
     * Result code set when the user confirms the back dialog. It differs from
     * Activity.RESULT_CANCELED, which is 0.
     */
    protected static final int RESULT_CANCEL = -3;

    /**
     * Names used by reflection in addWindowFlagInternal. If the class or either static field is
     * not found, the extra key flags are skipped.
     */
    private static final String CLASS_NAME_ABS_LAYOUT_PARAMS = "android.view.AbsLayoutParams";

    private static final String KEY_EVENT_PASS_TO_USER_HOME = "FLAG_KEYEVENT_PASS_TO_USER_HOME";

    /**
     * Extras of the broadcast sent by minNavigationBar. Both carry the same boolean.
     */
    private static final String HUAWEI_MIN_NAVIGATION_BAR = "minNavigationBar";

    private static final String HUAWEI_FORCE_MIN_NAVIGATION_BAR = "forceMinNavigationBar";

    private static final String HUAWEI_NAVIGATION_BAR_STATUS_CHANGE =

            "com.huawei.navigationbar.statuschange";

    /**
     * Intent extra whose presence marks a launch from the support service.
     * isStartFromSupportService reads it into mJobId.
     */
    private static final String JOB_ID = "jobId";

    private static final String IMMERSIVE_GESTURE_ISOLATED =

            "SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED";

    /**
     * 支持手势导航的EMUI版本
     */
    private static final double GESTURE_SUPPORT_EMUI_VERSION = 9.1;

    /**
     * Mode values passed to CommonUtils.setGestureNavigation: default, force-enable and
     * force-disable.
     */
    private static final int GESTURE_NAV_MODE_DEFAULT = 0;

    private static final int GESTURE_NAV_MODE_FORCE_ENABLE = 1;

    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;

    /**
     * 检测项总数，默认-1
     */
    protected int mDetectSize = -1;

    /**
     * 检测界面类型
     * 0：表示手机界面使用
     * 1：表示远程检测工具使用
     * 2：表示DDT测试使用
     */
    protected int mDetectFlag;

    /**
     * 远程诊断传递的事务标识，随检测结果返回
     */
    protected String mTransactionId;

    /**
     * 调用交互接口，远程诊断传递，包大小
     */
    protected int mDetectionTotalLength;

    /**
     * 调用交互接口，远程诊断传递，包序列
     */
    protected int mInterItemsListIndex;

    /**
     * 标准检测用户交互数据包，远程诊断在开启检测时会传递Bundle数据包，检测项Item序列
     */
    protected List<String> mInterItems;

    /**
     * 剩余检测项数量
     */
    protected int mRemainderCount;

    /**
     * hiCare请求ID
     */
    protected String mJobId;

    /**
     * 边框UI适配
     */
    protected boolean mIsSuitBorder = true;

    /**
     * Result of the latest detection. A fragment's reported result replaces it, and
     * DetectFragmentActivity presets it when the feature is missing.
     */
    protected DetectionResult mDetectionResult = new DetectionResult();

    /**
     * 从界面设置的检测类型，此类型只有在非远程检测、非设备文件包检测模式下生效。
     */
    private String mDetectMode;

    /**
     * Application context set in onCreate. It is used for screen-state checks and gesture
     * navigation.
     */
    protected Context mContext;

    /**
     * Starts the interaction index at 0 with an empty item list, so a list exists even when no
     * interaction bundle arrives. getExtraInformation may overwrite both.
     */
    public DetectBaseActivity() {
        mInterItemsListIndex = 0;
        mInterItems = new ArrayList<>(5);
    }

    /**
     * 抽象方法：检测项标题设置
     *
     * @return 标题文本
     */
    protected abstract int getActionBarTitle();

    /**
     * 扩展开放接口（针对用户将单点故障检测封装）
     *
     * @param size 检测项个数
     */
    public void setTotalDetectSize(int size) {
        // onCreate reads mDetectSize only once, during the support-service check. A value of 0
        // must therefore be set before super.onCreate reaches that check to trigger
        // onInitDetectError. The default of -1 never triggers it.
        mDetectSize = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 圆角边框设置
        if (mIsSuitBorder) {
            // A subclass can skip border fitting by clearing mIsSuitBorder before super.onCreate
            // runs.
            BorderUiUtils.setRingArea(getWindow().getDecorView(), this);
        }

        mContext = getApplicationContext();
        // Portrait is locked unless the device supports landscape. onConfigurationChanged
        // reapplies the same rule.
        if (!FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // 得到其它数据和ActionBar设置
        getExtraInformation();
        // The extras were read just above. mDetectFlag is now set for addWindowFlags, the feature
        // check and the status bar call that follow.
        initActionBar();

        // 窗口标志added
        addWindowFlags();

        // 添加Fragment之前先设置
        setResult(2);

        // 如果从HiCare启动,先检查Feature是否已经初始化检测项
        if (isStartFromSupportService()) {
            // From the support service, a missing feature is already reported by checkFeature
            // through onNoFeature. When the feature exists, a size of exactly 0 reports a failure
            // through onInitDetectError (action 3). For other launches, checkFeature runs only for
            // its onNoFeature side effect.
            if (checkFeature()) {
                if (mDetectSize == 0) {
                    onInitDetectError();
                }
            }
        } else {
            checkFeature();
        }

        // 远程诊断发出请求后，禁止状态栏下滑，防止逃逸用户
        if (isTestFromDdt()) {
            // onDestroy resets this status value to 0.
            DetectHelper.setStatusBarStatus(this, 65536);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Terms status is true only while the activity is resumed; onPause clears it.
        PhoneInfoUtils.setTermsStatus(true);
        // Below Lollipop under DDT, the navigation bar is minimized on resume and restored on
        // pause through a permission-protected broadcast.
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
        // Applies the same orientation rule as onCreate, with the condition inverted.
        if (FoldScreenUtils.isSupportLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Gesture navigation settings are reapplied each time the window regains focus.
            initGestureNavigation();
        }
    }

    /**
     * 将从其它Activity中传递的值获取，判断是远程检测还是来自手机界面，如果开启是远程诊断开启，得到详细数据包
     */
    private void getExtraInformation() {
        Intent intent = getIntent();
        if (intent == null) {
            // A null intent leaves mDetectMode null and skips the normalization and
            // DetectHelper.setDetectMode below. isQuickIntelligentDetection still returns false,
            // because TextUtils.equals accepts null.
            return;
        }
        // 没有附加数据时视为手机界面检测
        if (intent.getExtras() == null) {
            // With no extras, the launch counts as the on-device screen (flag 0). Returning here
            // skips the same mode steps as the null-intent case.
            mDetectFlag = 0;
            return;
        }
        // When extras exist but lack detctFlag, the flag defaults to 2 (DDT). If unparcelling
        // throws, the catches only log, and fields assigned before the failure keep their values
        // while the rest keep their defaults.
        try {
            // 得到当前是远程检测还是界面检测
            mDetectFlag =
                    intent.getIntExtra("detctFlag", 2);

            // 如果存在交互索引、交互包、所需要检测的长度，验证通过后赋值
            if (intent.hasExtra("interactionIndex")
                    && intent.hasExtra("interactionBundle")
                    && intent.hasExtra("totalLength")) {
                // All three keys must be present before any interaction field is set. Otherwise
                // the index stays 0 and the list stays empty.
                mDetectionTotalLength =
                        intent.getIntExtra("totalLength", 0);
                mTransactionId = intent.getStringExtra("transaction");
                mInterItemsListIndex =
                        intent.getIntExtra("interactionIndex", 0);
                // The stored index is one past the incoming one, so it counts the items done
                // including this one. For example, an incoming 2 becomes 3, which
                // sendProgressToServer compares with the list size.
                ++mInterItemsListIndex;

                Bundle bundle = intent.getBundleExtra("interactionBundle");
                if (bundle != null && bundle.containsKey("interactionList")) {
                    mInterItems = bundle.getStringArrayList("interactionList");
                } else {
                    Log.i(TAG, "No DetectItems!");
                }
            } else {
                Log.i(TAG, "No DetectItems!");
            }

            mDetectMode = intent.getStringExtra("DETECT_MODE");
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "Data error!");
        } catch (BadParcelableException ex) {
            Log.i(TAG, "The BadParcelable is Illegal");
        }

        if (mDetectMode == null) {
            // Normalized to an empty string, so later mode comparisons never see null from this
            // path.
            mDetectMode = "";
        }

        // 判断是快检还是普通检测
        if (isQuickIntelligentDetection()) {
            // Quick mode (1) applies only when DETECT_MODE is QUICK and mDetectFlag is 0. Every
            // other combination sets 0.
            DetectHelper.setDetectMode(1);
        } else {
            DetectHelper.setDetectMode(0);
        }
    }

    /**
     * 设置ActionBar标题
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        int title = getActionBarTitle();
        ViewUtils.initActionBar(actionBar, title);
    }

    /**
     * 根据检测状态设置返回结果，从HiCare启动时同时回调检测结果
     *
     * @param action 状态值、动作取值
     */
    protected void setResultForBack(int action) {
        // The support service is notified only for the last remaining item (mRemainderCount of 1
        // or less) or for a cancel (-1). callBackSupportService also calls finish.
        if (isStartFromSupportService() && (mRemainderCount <= 1 || action == -1)) {
            callBackSupportService(action);
        }

        Intent intent = getIntent();
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }

        // DETECTION_STATE carries the raw action, and the result code is mapped: 3 to 1, 4 to 4, 2
        // to 0, and -1 to -1 for remote or DDT or to 2 otherwise. Other actions, including 5, only
        // add the extra. Only the -1 case finishes here.
        intent.putExtra("DETECTION_STATE", action);
        switch (action) {
            case 3:
                setResult(1, intent);
                break;
            case 4:
                setResult(4, intent);
                break;
            case 2:
                setResult(0, intent);
                break;
            case -1:
                if (isRemoteOrSideDetect()) {
                    setResult(-1, intent);
                } else {
                    setResult(2, intent);
                }
                finish();
                break;
            default:
                Log.i(TAG, "nothing be cased in set result for backward.");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Under DDT the up button is consumed with no action. Otherwise a support-service launch
        // is reported as a cancel. Remote mode then shows the confirmation dialog, and other modes
        // finish directly.
        if (item.getItemId() == android.R.id.home) {
            if (isTestFromDdt()) {
                return true;
            }
            if (isStartFromSupportService()) {
                callBackSupportService(-1);
            }
            Log.i(TAG, "custom your behave");
            if (mDetectFlag == 1) {
                showKeyBackDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown , keyCode = " + keyCode);

        // Auto-repeat events from a held key are consumed without action, so only the first press
        // of a key is handled.
        if (event.getRepeatCount() > 0) {
            Log.i(TAG, "Key is long pressed don't handle it");
            return true;
        }

        switch (keyCode) {
            // Under DDT these keys are consumed. In other modes they fall through to the default
            // handling.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_APP_SWITCH:
                if (isTestFromDdt()) {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                if (isHandleBackKeyDown()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_POWER:
                if (isHandlePowerKeyDown()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // Search is consumed only when the MMI property reads true (its default is false)
                // and the test is DDT.
                if (TRUE.equals(MmiTestHelper.getMmiTestProperties(MMI_TEST_PROPERTIES, FALSE))
                        && isTestFromDdt()) {
                    return true;
                }
                break;
            default:
                Log.i(TAG, "nothing be cased in key down event.");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true, which consumes the key, under DDT while the screen is on, whether or not force
     * fail is supported. With the screen off, or outside DDT, the power key falls through.
     */
    private boolean isHandlePowerKeyDown() {
        if (!isTestFromDdt()) {
            return false;
        }

        Log.i(TAG, "force failed");
        if (Utils.isScreenOn(mContext)) {
            // 只有支持force fail的界面才能进入强制F
            if (isSupportForceFail()) {
                doForceFailed();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * DDT consumes back entirely. Remote mode with the screen on asks through the dialog.
     * Otherwise a support-service launch is reported as a cancel and the default back handling
     * still runs.
     */
    private boolean isHandleBackKeyDown() {
        if (isTestFromDdt()) {
            return true;
        }

        if (Utils.isScreenOn(mContext) && mDetectFlag == 1) {
            showKeyBackDialog();
            return true;
        }

        if (isStartFromSupportService()) {
            callBackSupportService(-1);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isTestFromDdt()) {
            // Undoes the status bar setting made in onCreate under DDT.
            DetectHelper.setStatusBarStatus(this, 0);
        }
    }

    /**
     * 判断是否来自DDT测试
     *
     * @return true 来自DDT测试
     */
    protected boolean isTestFromDdt() {
        // mDetectFlag values: 0 is the on-device screen, 1 is remote and 2 is DDT.
        return (mDetectFlag == 2);
    }

    protected boolean isTestFromSelf() {
        return (mDetectFlag == 0);
    }

    /**
     * Quick mode counts only for on-device launches (flag 0).
     */
    protected boolean isQuickIntelligentDetection() {
        return TextUtils.equals(mDetectMode, "QUICK")
                && mDetectFlag == 0;
    }

    /**
     * 返回是否为远程检测，如果是不显示结果
     *
     * @return 是否为远程检测
     */
    protected final boolean isRemoteOrSideDetect() {
        // True for both remote (1) and DDT (2). These launches hide results and set -1 rather than
        // 2 on cancel.
        return (mDetectFlag == 1 || mDetectFlag == 2);
    }

    /**
     * 子类自定义窗口标志，用来保持用户一直处于检测状态（不被别的APP打断）及系统级别屏蔽部分按键，建议子类使用，如果覆写，需要继承此方法，增加规则。
     */
    protected void addWindowFlags() {
        // 如果不是从远程界面打开，则直接返回
        if (!isTestFromDdt()) {
            return;
        }

        addWindowFlagInternal();
    }

    /**
     * 子类自定义窗口标志，用来保持用户一直处于检测状态（不被别的APP打断）及系统级别屏蔽部分按键，如果子类重载了addWindowFlags
     * 可选择是否进入此方法来保持旧与新的功能加载。
     */
    protected void addWindowFlagInternal() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");
            return;
        }
        // 解除键盘锁
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // 在锁屏上显示
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 屏蔽部分按键
        MmiTestHelper.handleKeyEvent(window);

        window.addFlags(WINDOW_FLAG);
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 屏蔽最近任务键
        window.getDecorView().setSystemUiVisibility(16777216);
        DetectHelper.addHwWindowFlag(window);

        // EMUI版本高于6时，通过反射添加按键透传与手势隔离标志
        if (Utils.isOverEmuiVersion(BUILD_VERSION_O) && isTestFromDdt()) {
            try {
                Class<?> absLayoutParams =
                        Class.forName(CLASS_NAME_ABS_LAYOUT_PARAMS);
                Field keyEventPassToUserHome = CompatUtils.getField(absLayoutParams,
                        KEY_EVENT_PASS_TO_USER_HOME).orElse(null);
                Field immersiveGestureIsolated = CompatUtils.getField(absLayoutParams,
                        IMMERSIVE_GESTURE_ISOLATED).orElse(null);

                if (keyEventPassToUserHome == null || immersiveGestureIsolated == null) {
                    Log.e(TAG, "get AbsLayoutParams view field error!");
                    return;
                }

                // getInt(null) reads static fields. A field whose type cannot widen to int throws
                // IllegalArgumentException, which is caught below.
                int keyEventPassToUserHomeValue = keyEventPassToUserHome.getInt(null);
                int immersiveGestureIsolatedValue = immersiveGestureIsolated.getInt(null);

                MmiTestHelper.handleKeyEvent(window,
                        (keyEventPassToUserHomeValue | immersiveGestureIsolatedValue));
            } catch (ClassNotFoundException ex) {
                Log.e(TAG, "ClassNotFoundException get AbsLayoutParams view class!");
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "IllegalArgumentException get value of instance field of type!");
            } catch (IllegalAccessException ex) {
                Log.e(TAG, "IllegalAccessException get value of instance field of type!");
            }
        }
    }

    /**
     * 隐藏导航栏，子类可选择是否使用
     */
    protected void hideNavigation() {
        // setSystemUiVisibility replaces the whole value, so the visibility set in
        // addWindowFlagInternal is overwritten.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void initGestureNavigation() {
        // The device flag is force-enable for on-device and remote launches and force-disable for
        // DDT or any other flag. Other screens pass default for the first two arguments.
        int deviceFlag = GESTURE_NAV_MODE_FORCE_DISABLE;
        if (mDetectFlag == 0 || mDetectFlag == 1) {
            deviceFlag = GESTURE_NAV_MODE_FORCE_ENABLE;
        }
        boolean isFingerCheckTest =
                TextUtils.equals(FINGER_CHECK_ACTIVITY, getClass().getSimpleName())
                        || TextUtils.equals(FINGER_CHECK_SELFDETECT_ACTIVITY,
                        getClass().getSimpleName());
        // Finger-check screens, matched by their exact simple class name, pass force-disable for
        // all three arguments.
        if (isFingerCheckTest) {
            deviceFlag = GESTURE_NAV_MODE_FORCE_DISABLE;
            CommonUtils.setGestureNavigation(mContext, GESTURE_NAV_MODE_FORCE_DISABLE,
                    GESTURE_NAV_MODE_FORCE_DISABLE, deviceFlag);
            return;
        }
        CommonUtils.setGestureNavigation(mContext, GESTURE_NAV_MODE_DEFAULT,
                GESTURE_NAV_MODE_DEFAULT, deviceFlag);
    }

    private void minNavigationBar(boolean isMin) {
        Intent intent = new Intent(HUAWEI_NAVIGATION_BAR_STATUS_CHANGE);
        intent.putExtra(HUAWEI_MIN_NAVIGATION_BAR, isMin);
        intent.putExtra(HUAWEI_FORCE_MIN_NAVIGATION_BAR, isMin);
        // Receivers need the ddtTest broadcast permission.
        sendBroadcast(intent, "com.huawei.ddtTest.permission.MY_BROADCAST");
    }

    /**
     * Positive broadcasts destroyActivity with destroy_result set to true, sets RESULT_CANCEL (-3)
     * and finishes. Negative only closes the dialog.
     */
    private DialogInterface.OnClickListener mKeyBackListener = (dialog, id) -> {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent();
                intent.putExtra(DESTROY_DIAGNOSIS_ACTIVITY, true);
                intent.setAction(DESTROY_ACTIVITY_ACTION);
                sendBroadcast(intent, "com.huawei.ddtTest.permission.MY_BROADCAST");
                setResult(RESULT_CANCEL);
                finish();
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }
    };

    /**
     * 弹出对话框阻止用户进行误操作
     */
    private void showKeyBackDialog() {
        // Both buttons share mKeyBackListener, which branches on the button id.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dt_dialog_option_dialog)
                .setPositiveButton(R.string.rd_common_yes_new, mKeyBackListener)
                .setNegativeButton(R.string.dt_mmi_camera_cancel, mKeyBackListener)
                .create()
                .show();
    }

    /**
     * 强制FAIL的处理，远程检测中亮屏按下电源键且支持强制失败时调用
     */
    protected abstract void doForceFailed();

    /**
     * 是否支持按电源键强制F，默认返回false，子类可重写
     *
     * @return 是否能强制F
     */
    protected boolean isSupportForceFail() {
        return false;
    }

    /**
     * 是否是从HiCare启动
     *
     * @return 是否从HiCare启动
     */
    protected boolean isStartFromSupportService() {
        // Rereads the jobId extra on every call and overwrites mJobId, so the result follows the
        // current intent. A null intent leaves the previous mJobId in place.
        Intent intent = getIntent();
        if (intent != null) {
            mJobId = intent.getStringExtra(JOB_ID);
        }
        return mJobId != null;
    }

    /**
     * check if product support this function.
     *
     * @return true - has , false - not
     */
    protected boolean hasFeature() {
        // Defaults to true. When a subclass returns false, onCreate reports the missing feature
        // through onNoFeature.
        return true;
    }

    /**
     * 初始化检测项就失败了
     */
    protected void onInitDetectError() {
        // Action 3 maps to result code 1 in setResultForBack and to fail for the support service.
        setResultForBack(3);
    }

    private boolean checkFeature() {
        boolean hasFeature = hasFeature();
        if (!hasFeature) {
            onNoFeature();
        }
        return hasFeature;
    }

    /**
     * 手动检测： success, fail, cancel, unsupport
     *
     * @param action 检测结果
     */
    private void callBackSupportService(int action) {
        // Action mapping: 2 to success, -1 and 4 to cancel, 3 to fail, and 5 to unsupport. Other
        // values send nothing, but finish still runs for every action.
        switch (action) {
            case 2:
                startNextManualTask(mJobId, SUCCESS);
                break;
            case -1:
                startNextManualTask(mJobId, CANCEL);
                break;
            case 3:
                startNextManualTask(mJobId, FAIL);
                break;
            case 4:
                startNextManualTask(mJobId, CANCEL);
                break;
            case 5:
                startNextManualTask(mJobId, UNSUPPORT);
                break;
            default:
                Log.i(TAG, "nothing be cased in callback HiCare.");
                break;
        }
        finish();
    }

    private void startNextManualTask(String jobId, String callbackResult) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROAD_CAST_RESULT);
        intent.putExtra(JOB_ID, jobId);
        intent.putExtra(RESULT, callbackResult);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onNoFeature() {
        // Support-service launches report unsupport (5), which broadcasts and finishes. Other
        // launches take the -1 path, which sets the cancel result and finishes.
        if (isStartFromSupportService()) {
            setResultForBack(5);
        } else {
            setResultForBack(-1);
        }
    }
}
