/*
 * Runs a touch-screen check in which the user traces a circle on a RoundTouchView. The outcome
 * goes out as a local "displayDetectionResult" broadcast rather than through the base class's
 * state machine, whose start, stop and saver hooks are empty here. The view calls touchFinish when
 * the trace is done. For mDetectFlag 2 the user then picks pass or fail from a result layout; for
 * other flags success is reported at once and a tip layout follows a second later. The power key
 * can also end the test. A fold display-mode listener closes the task when the mode is 2 once the
 * tip stage is reached (for flag 2, once DoubleCheckUtil reports it), and mIsCompleteSmallScreen
 * carries that stage from showTipLayout to isNeedFinish.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.TouchViewListener;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.detectrepair.detectionengine.view.DisplayResultLayout;
import com.huawei.detectrepair.detectionengine.view.RoundTouchView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * finger touch circle detection process
 */
public class CircleFingerTouchActivity extends CombineBaseActivity implements TouchViewListener {
    private static final String TAG = "FingerCircleTouchActivity";
    private static final int WINDOW_FLAG = 256 << 20;
    /**
     * Returned by getDetectItemList, so the base class starts with one remaining item.
     */
    private static final int DEFAULT_COUNT = 1;
    private RoundTouchView mRoundTouchView;
    private RelativeLayout mRlContainerTouchView;
    private RelativeLayout mRlTouchFinish;
    private RelativeLayout mFingerCircleTip;
    private RelativeLayout mFingerCircleBody;
    /**
     * Stored "tp" result, read once in initView before this run saves anything; setSuccessResult
     * reports failure when it is 1.
     */
    private int mLastDetectResult = 0;
    /**
     * Set by showTipLayout and read by isNeedFinish for flags other than 2; it stays false until
     * the tip stage.
     */
    private boolean mIsCompleteSmallScreen = false;
    /**
     * Stays null when createFoldDisplayMode fails, and both registration and removal check for
     * null.
     */
    private HwFoldScreenManagerEx.FoldDisplayModeListener mDisplayModeListener;

    /**
     * For flag 2 the decision comes from DoubleCheckUtil instead of the local field. Example: flag
     * 0 and mode 2 after showTipLayout has run gives false for the first term and true for the
     * second, so the task finishes; the same input before the tip stage returns false.
     */
    private boolean isNeedFinish(int mode) {
        boolean isNeedFinishForDoubleCheck = mDetectFlag == 2
                && DoubleCheckUtil.isCompleteSmallScreen(this)
                && mode == 2;
        boolean isNeedFinishForCompleteScreen = mDetectFlag != 2
                && mode == 2
                && mIsCompleteSmallScreen;
        return isNeedFinishForDoubleCheck || isNeedFinishForCompleteScreen;
    }
    @Override
    protected void initView() {
        setContentView(R.layout.dt_finger_touch_circle_detect);
        mRlContainerTouchView = findViewById(R.id.rl_container_touch_view);

        mFingerCircleTip = findViewById(R.id.rl_finger_circle_tip);
        mFingerCircleBody = findViewById(R.id.rl_finger_circle_body);
        // Tapping the overlay body hides both the body and the tip overlay.
        mFingerCircleBody.setOnClickListener(v -> {
            mFingerCircleBody.setVisibility(View.GONE);
            mFingerCircleTip.setVisibility(View.GONE);
        });
        // The flag is handed to the view, and setOnTouchFinish makes this activity receive
        // touchFinish and touchRawXy.
        mRoundTouchView = new RoundTouchView(this, mDetectFlag);
        mRlTouchFinish = findViewById(R.id.rl_finger_check_self_touch_finish);
        mRoundTouchView.setOnTouchFinish(this);
        mRlContainerTouchView.addView(mRoundTouchView);

        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
        this.mLastDetectResult = saver.getResultOfTestItem("tp");
        // If HwFoldScreenManagerEx's classes cannot be loaded, the error is only logged and the
        // listener stays null, so the registration below is skipped.
        try {
            createFoldDisplayMode();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError");
        }
        if (mDisplayModeListener != null) {
            HwFoldScreenManagerEx.registerFoldDisplayMode(mDisplayModeListener);
        }
    }

    private void createFoldDisplayMode() {
        // Runs on each display-mode change; finishAndRemoveTask goes through the override below,
        // which also clears the window flag.
        mDisplayModeListener = mode -> {
            if (isNeedFinish(mode)) {
                finishAndRemoveTask();
            }
        };
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_touch;
    }

    @Override
    public void touchFinish() {
        // For flags other than 2 this shows the finish overlay and reports success at once, then
        // swaps in the tip layout after 1000 ms through the base handler, whose pending callbacks
        // are dropped in the base onDestroy. For flag 2 nothing is reported until the user
        // chooses.
        if (mDetectFlag != 2) {
            mFingerCircleBody.setVisibility(View.VISIBLE);
            mRlTouchFinish.setVisibility(View.VISIBLE);
            mHandler.postDelayed(this::showTipLayout, 1000L);
            setSuccessResult();
        } else {
            showSelectResultLayout();
        }
    }

    @Override
    public void touchRawXy(float x, float y) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * For flag 2, power records a forced failure only when isTouchView returns true and is
     * otherwise ignored; for other flags it opens the pass/fail choice. Volume, home, search and
     * back are consumed here, and only other keys reach the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "keyCode " + keyCode + " pressed");
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            if (mDetectFlag == 2) {
                if (mRoundTouchView.isTouchView()) {
                    saveForceResult();
                }
            } else {
                showSelectResultLayout();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        Log.i(TAG, "ignore key event");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    String getModuleName() {
        return "tp";
    }

    /**
     * Shows the tip, records fault advice and broadcasts 3, the same number as the base class's
     * DETECT_STATE_FAIL.
     */
    private void saveForceResult() {
        showTipLayout();
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
        saver.addFaultAdvice("tp", "842002041", "542002041", 1);
        setDetectResult(3);
    }

    /**
     * If either button is missing the method returns before setContentView, so the choice screen
     * is not shown; when only the fail button is missing the success listener is still attached.
     */
    private void showSelectResultLayout() {
        DisplayResultLayout resultLayout = new DisplayResultLayout(this);
        resultLayout.showCircleResultLayout(mDetectFlag);
        Button successButton = resultLayout.getSuccessButton();
        if (successButton == null) {
            return;
        }
        successButton.setOnClickListener(v -> saveSuccessResult());
        Button failButton = resultLayout.getFailButton();
        if (failButton == null) {
            return;
        }
        failButton.setOnClickListener(v -> saveFailResult());
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(resultLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    /**
     * Fault advice differs by flag: one pair for flag 2, one for all other flags, and for flag 0 a
     * single code with an empty second code, after the "tp" item is marked 1 and an HW_FAIL
     * ModuleInfo is saved. Every path then shows the tip and broadcasts 3.
     */
    private void saveFailResult() {
        if (mDetectFlag == 2) {
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
            saver.addFaultAdvice("tp", "842002035", "542002035", 1);
        } else if (mDetectFlag == 0) {
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
            saver.updateResultOfTestItem("tp", 1, false);
            ModuleInfo info = new ModuleInfo(null, "tp", "HW_FAIL");
            ModuleInfo.save(info);
            saver.addFaultAdvice("tp", "842002003", "", 1);
        } else {
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
            saver.addFaultAdvice("tp", "842002004", "542002004", 1);
        }
        showTipLayout();
        setFailResult();
    }
    @Override
    protected int getDetectItemList() {
        return DEFAULT_COUNT;
    }

    private void setFailResult() {
        setDetectResult(3);
    }

    /**
     * Example: if the stored "tp" result was 1 at initView, even a passed run broadcasts 3; any
     * other stored value gives 2.
     */
    private void setSuccessResult() {
        if (mLastDetectResult == 1) {
            setDetectResult(3);
        } else {
            setDetectResult(2);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it; it does
     * not change the base class's mState.
     */
    private void setDetectResult(int state) {
        Intent intent = new Intent("displayDetectionResult");
        intent.putExtra("DETECTION_NAME", "finger_touch");
        intent.putExtra("DETECTION_STATE", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The stage is marked first so a later fold event can finish the task. For flag 2 each call
     * bumps the saved single-display count, and the tip layout replaces the content only once
     * DoubleCheckUtil reports completion.
     */
    private void showTipLayout() {
        mIsCompleteSmallScreen = true;
        if (mDetectFlag == 2) {
            DoubleCheckUtil.saveSingleDisplayCount(this);
        }
        if (mDetectFlag == 2 && !DoubleCheckUtil.isCompleteSmallScreen(this)) {
            return;
        }
        FrameLayout frameLayout = new FrameLayout(this);
        DisplayResultLayout tipLayout = new DisplayResultLayout(this);
        tipLayout.showExpandTipsLayout();
        frameLayout.addView(tipLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    /**
     * The tip is shown before saving; flag 2 records a fault id with 0, other flags set the "tp"
     * item to 0, and the broadcast state still depends on mLastDetectResult.
     */
    private void saveSuccessResult() {
        showTipLayout();
        if (mDetectFlag == 2) {
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
            saver.addFaultId("tp", "842002034", 0);
        } else {
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(this.mDetectFlag);
            saver.updateResultOfTestItem("tp", 0);
        }
        setSuccessResult();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so mode changes after destruction no longer reach this
        // activity.
        super.onDestroy();
        if (mDisplayModeListener != null) {
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(mDisplayModeListener);
        }
    }

    @Override
    protected void addWindowFlags() {
        // Android requires window features to be requested before content is set. The flags make
        // the status and navigation bars translucent, and super.addWindowFlags runs last.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(3328);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(getWindow());
        super.addWindowFlags();
    }

    @Override
    public void finishAndRemoveTask() {
        // Clears the window flag set by DetectHelper.addHwWindowFlag once the task is removed; the
        // fold listener ends the screen through this path.
        super.finishAndRemoveTask();
        DetectHelper.clearHwWindowFlag(getWindow());
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected void initDdtResultSaver() {
    }
}
