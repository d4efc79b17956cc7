/*
 * Runs a manual finger-touch test on a full-screen slider, then asks the user whether touch
 * behaved normally and records the answer. On devices that need a second check, the first round
 * expects the full-screen state and the second expects the other state. isNeedShowDialog compares
 * mIsFullScreenCheck with the current fold state; when they differ, a fold prompt is shown instead
 * of the slider. The flow runs from slider completion to onTouchFinish, then the choose dialog,
 * then saveSuccessResult or saveFailResult, which either end the test through setState or start
 * the next round through testNextScreenFingerTouch. The power key counts as a forced failure
 * through handlePowerEvent.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.TouchStatusListener;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.detectrepair.detectionengine.utils.ScreenUtil;
import com.huawei.detectrepair.detectionengine.view.SliderLayout;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * Display activity of finger touch detect
 *
 */
public class SpecialFingerTouchActivity extends CombineBaseActivity implements TouchStatusListener {
    private static final String TAG = "SpecialFingerTouchActivity";
    private static final int DETECT_ITEM_SIZE = 1;
    private static final int WINDOW_FLAG = 0x10000000;
    private static final float DEFAULT_TEXT_SIZE = 15f;
    private static final String FINGER_TOUCH_RESULT_EXTRA_FAIL = "/Touch fail";
    private static final String FINGER_TOUCH_RESULT_EXTRA_PASS = "/Touch pass";
    private static final String FINGER_TOUCH_RESULT_EXTRA_FORCE_FAIL = "force fail";
    private AlertDialog mChooseDialog;
    private RelativeLayout mRlContainer;
    private RelativeLayout mRlTouchTip;
    /**
     * True for the first round, which expects the full-screen state. testNextScreenFingerTouch
     * sets it to false and nothing sets it back to true.
     */
    private boolean mIsFullScreenCheck = true;
    /**
     * Cleared by the power key or by an abnormal answer, and read only at the end of the second
     * round. For example, if the first round fails and the second passes, the final state is 3,
     * not 2.
     */
    private boolean mIsDetectSuccess = true;
    private SliderLayout mSliderLayout;
    /**
     * Decides whether a result ends the test or moves on to a second round.
     */
    private boolean mIsCheckTwoScreen = false;
    private String mModuleName = "special_finger_touch";
    /**
     * Passed to the fold prompt; set true once the choose dialog is shown, and reset to false when
     * a new round starts.
     */
    private boolean mIsTouchFinishState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        // A second screen is checked only when the double-check utility asks for it and the
        // product is not a main-screen product.
        mIsCheckTwoScreen = DoubleCheckUtil.isNeedCheckAgain(this, "finger_touch") && !FoldStateUtil.isMainScreenProduct();
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setActionBarPadding(this);
        // Notch state changed here is restored in finish.
        ScreenUtil.setNotchState(getContentResolver());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_finger_side_special_detect);
        mRlContainer = findViewById(R.id.rl_container);
        mRlTouchTip = findViewById(R.id.rl_touch_tip);
        TextView tipView = findViewById(R.id.tv_touch_tip);
        TextView noticeView = findViewById(R.id.tv_touch_notice);
        if (ViewUtils.isScaled(this)) {
            ViewUtils.updateTextScale(this, tipView, DEFAULT_TEXT_SIZE);
            ViewUtils.updateTextScale(this, noticeView, DEFAULT_TEXT_SIZE);
        }
        // On a foldable in the wrong state, only the prompt is shown and no slider is created.
        // initTouchView runs later, from onConfigurationChanged or a new round.
        if (HwFoldScreenManagerEx.isFoldable() && isNeedShowDialog()) {
            ScreenUtil.showFoldDialogOpen(this, mIsTouchFinishState);
        } else {
            initTouchView();
        }

    }

    private void initTouchView() {
        // Removes any earlier slider so that repeated calls, on configuration change or in a new
        // round, replace it instead of stacking a second one.
        mRlContainer.removeAllViews();
        mRlContainer.setVisibility(View.VISIBLE);
        mRlTouchTip.setVisibility(View.VISIBLE);
        mSliderLayout = new SliderLayout(this);
        mRlContainer.addView(mSliderLayout);
    }

    /**
     * Example: in the first round (true) while the device is not in full-screen state, this
     * returns true; in the second round (false) while the device is in full-screen state, it also
     * returns true. Otherwise it returns false.
     */
    private boolean isNeedShowDialog() {
        if (mIsFullScreenCheck && !FoldStateUtil.isFullScreenState()) {
            return true;
        } else if (!mIsFullScreenCheck && FoldStateUtil.isFullScreenState()) {
            return true;
        }
        return false;
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_touch;
    }

    @Override
    String getModuleName() {
        return mModuleName;
    }

    @Override
    protected void addWindowFlags() {
        // The platform requires window features to be requested before setContentView, which
        // initView calls.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final int flags =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(getWindow());
        super.addWindowFlags();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "keyCode " + keyCode + " pressed");
        // The power key is consumed here and never reaches super; when the slider allows it, the
        // key records a forced failure.
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            handlePowerEvent();
            return true;
        } else {
            Log.i(TAG, "ignore key event");
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Any open choose dialog is dropped on configuration change; mIsTouchFinishState keeps its
        // value and is passed to the fold prompt.
        if (mChooseDialog != null && mChooseDialog.isShowing()) {
            mChooseDialog.dismiss();
        }
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (isNeedShowDialog()) {
                ScreenUtil.showFoldDialogOpen(this, mIsTouchFinishState);
            } else {
                TetonScreenUtil.dismissFoldDialog();
            }
            // On foldables the slider is always rebuilt, even while the prompt is shown, so touch
            // progress made before the change starts over.
            initTouchView();
        }
    }

    private void handlePowerEvent() {
        // The power key is ignored only when a slider exists and is not in touch view; with no
        // slider yet, the failure is still recorded.
        if (mSliderLayout != null && !mSliderLayout.isTouchView()) {
            return;
        }

        mIsDetectSuccess = false;
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        ModuleInfo info;
        detectResultSaver.updateResultOfTestItem(mModuleName, DETECT_ITEM_SIZE);
        // Single-screen check: record the fault and end with state 3. Two-screen first round:
        // record the fault and move on to the second round. Second round: record its own fault and
        // end with state 3.
        if (!mIsCheckTwoScreen) {
            if (FoldStateUtil.isMainScreenProduct()) {
                detectResultSaver.addFaultAdvice(mModuleName, "842002049", "542002049", DETECT_ITEM_SIZE);
            } else {
                detectResultSaver.addFaultAdvice(mModuleName, "842002048", "542002048", DETECT_ITEM_SIZE);
            }
            detectResultSaver.addExtraStr(mModuleName, FINGER_TOUCH_RESULT_EXTRA_FORCE_FAIL);
            // This path saves the status "HW_FAIL", while an abnormal answer in the dialog saves
            // "MANUAL_TEST_NFF".
            info = new ModuleInfo(null, mModuleName, "HW_FAIL");
            ModuleInfo.save(info);
            setState(3);
        } else if (mIsFullScreenCheck) {
            detectResultSaver.addFaultAdvice(mModuleName, "842002049", "542002049", DETECT_ITEM_SIZE);
            detectResultSaver.addExtraStr(mModuleName, FINGER_TOUCH_RESULT_EXTRA_FORCE_FAIL);
            info = new ModuleInfo(null, mModuleName, "HW_FAIL");
            ModuleInfo.save(info);
            testNextScreenFingerTouch();
        } else {
            detectResultSaver.addFaultAdvice(mModuleName, "842002050", "542002050", DETECT_ITEM_SIZE);
            detectResultSaver.addExtraStr(mModuleName, FINGER_TOUCH_RESULT_EXTRA_FORCE_FAIL);
            info = new ModuleInfo(null, mModuleName, "HW_FAIL");
            ModuleInfo.save(info);
            setState(3);
        }
    }

    private void showChooseDialog() {
        // Set before the dialog is built, so a configuration change after this point passes true
        // to the fold prompt.
        mIsTouchFinishState = true;
        initChooseDialog();
        if (mChooseDialog != null) {
            mChooseDialog.show();
        }
    }

    private void initChooseDialog() {
        mChooseDialog = new AlertDialog.Builder(SpecialFingerTouchActivity.this)
                .setMessage(R.string.dt_mmi_special_tp_touch_dialog_titile)
                .setPositiveButton(R.string.dt_mmi_tp_normal, (dialog, which) -> saveSuccessResult())
                .setNegativeButton(R.string.dt_mmi_tp_abnormal, ((dialog, which) -> saveFailResult()))
                .create();
        interceptDialogKeyEvent(mChooseDialog);
    }

    @Override
    public void finish() {
        // The notch state and the extra window flag are undone only after super.finish.
        super.finish();
        ScreenUtil.recoveryNotchState(getContentResolver());
        final Window window = getWindow();
        DetectHelper.clearHwWindowFlag(window);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the slider, which then calls onTouchFinish through
        // TouchStatusListener.
        return mSliderLayout.onTouchEvent(event);
    }

    @Override
    public void onItemTouchFinish() {
    }

    @Override
    public void onTouchFinish() {
        showChooseDialog();
    }

    /**
     * Has the same branch shape as handlePowerEvent but uses other fault codes and status
     * "MANUAL_TEST_NFF". The fail note is added before branching, so each round records it.
     */
    private void saveFailResult() {
        mIsDetectSuccess = false;
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectResultSaver.updateResultOfTestItem(mModuleName, DETECT_ITEM_SIZE);
        detectResultSaver.addExtraStr(mModuleName, FINGER_TOUCH_RESULT_EXTRA_FAIL);
        ModuleInfo info;
        if (!mIsCheckTwoScreen) {
            if (FoldStateUtil.isMainScreenProduct()) {
                detectResultSaver.addFaultAdvice(mModuleName, "842002046", "542002046", DETECT_ITEM_SIZE);
            } else {
                detectResultSaver.addFaultAdvice(mModuleName, "842002045", "542002045", DETECT_ITEM_SIZE);
            }
            info = new ModuleInfo(null, mModuleName, "MANUAL_TEST_NFF");
            ModuleInfo.save(info);
            setState(3);
        } else if (mIsFullScreenCheck) {
            detectResultSaver.addFaultAdvice(mModuleName, "842002046", "542002046", DETECT_ITEM_SIZE);
            info = new ModuleInfo(null, mModuleName, "MANUAL_TEST_NFF");
            ModuleInfo.save(info);
            testNextScreenFingerTouch();
        } else {
            detectResultSaver.addFaultAdvice(mModuleName, "842002047", "542002047", DETECT_ITEM_SIZE);
            info = new ModuleInfo(null, mModuleName, "MANUAL_TEST_NFF");
            ModuleInfo.save(info);
            setState(3);
        }
    }

    /**
     * Passes record a fault id with count 0 and leave mIsDetectSuccess unchanged, so only the
     * second round's final state depends on earlier failures.
     */
    private void saveSuccessResult() {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectResultSaver.addExtraStr(mModuleName, FINGER_TOUCH_RESULT_EXTRA_PASS);
        if (!mIsCheckTwoScreen) {
            if (FoldStateUtil.isMainScreenProduct()) {
                detectResultSaver.addFaultId(mModuleName, "842002043", 0);
            } else {
                detectResultSaver.addFaultId(mModuleName, "842002042", 0);
            }
            setState(2);
        } else if (mIsFullScreenCheck) {
            detectResultSaver.addFaultId(mModuleName, "842002043", 0);
            testNextScreenFingerTouch();
        } else {
            detectResultSaver.addFaultId(mModuleName, "842002044", 0);
            if (mIsDetectSuccess) {
                setState(2);
            } else {
                setState(3);
            }
        }
    }

    /**
     * Switches to the second round. The finish flag is reset so the fold prompt, if needed,
     * appears as a prompt shown before touching.
     */
    private void testNextScreenFingerTouch() {
        mIsFullScreenCheck = false;
        mIsTouchFinishState = false;
        if (HwFoldScreenManagerEx.isFoldable() && isNeedShowDialog()) {
            ScreenUtil.showFoldDialogOpen(this, mIsTouchFinishState);
        } else {
            initTouchView();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    @Override
    protected int getDetectItemList() {
        // One detect item, the same count used for every result-saver call above.
        return DETECT_ITEM_SIZE;
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected void stopDetect() {
    }
}
