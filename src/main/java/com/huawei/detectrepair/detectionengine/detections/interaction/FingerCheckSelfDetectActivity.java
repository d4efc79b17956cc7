/*
 * Runs the touch-screen check: a 5-column by 8-row grid of TouchView cells fills the screen, and
 * down, move and up touches are shifted by the container margin and passed to every cell.
 * touchFinish counts reporting cells until all 40 have reported, then either starts a second pass
 * or posts the result and finishes. On foldables a dialog first asks for the required screen
 * state. On main-screen products the second pass instead launches CircleFingerTouchActivity when
 * folded and waits for its result broadcast, and unfolding then reports the combined result. The
 * power key can force a failure, and a secure notch setting is cleared on creation and restored in
 * finish.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.display.ColorSettingsDetection;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.TouchView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.TouchViewListener;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Touch screen self-check activity
 *
 */
public class FingerCheckSelfDetectActivity extends CombineBaseActivity implements TouchViewListener {
    private static final String TAG = "FingerCheckSelf";

    /**
     * Capacity of the cell list, equal to TOUCH_VIEW_ROW times TOUCH_VIEW_COLUMN: 8 × 5 = 40.
     */
    private static final int INIT_LIST_SIZE = 40;

    private static final int TOUCH_VIEW_ROW = 8;

    private static final int TOUCH_VIEW_COLUMN = 5;

    /**
     * Margin in dp, converted to pixels in setTouchView and doubled both for the container size
     * and for the shift applied to touch coordinates.
     */
    private static final float TOUCH_VIEW_CONTAINER_MARGIN = 6.0f;

    /**
     * Delay before the second pass starts or before the success result is posted.
     */
    private static final long TIME_DELAY = 500;

    /**
     * Delay that keeps the terminate image visible before the failure is reported when the
     * force-fail dialog is hidden.
     */
    private static final long TIME_DELAY_TWO_SECOND = 2000;

    private static final int MARGIN_DOUBLE = 2;

    private static final float DEFAULT_TEXT_SIZE = 15.0F;

    private static final int WINDOW_FLAG = 268435456;

    private static final String FINGER_TOUCH = "finger_touch";

    /**
     * Secure setting whose prior value is saved in mScreenState, set to 0 while the check runs,
     * and restored in finish.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    private static final String DISPLAY_CUTOUT_MODE_ALWAYS = "LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS";

    /**
     * Boolean key read from mExtraInfoJson; when true, the power key fails the test without
     * asking.
     */
    private static final String EXTRA_KEY_HIDE_NEGATIVEBUTTON = "hideNegativeButton";

    /**
     * Phone type prefix that, together with mDetectFlag 1, turns off the second pass.
     */
    private static final String PHONE_TYPE_BAL = "BAL";

    private RelativeLayout mRlContainerTouchView;

    private RelativeLayout mRlTouchTip;

    private RelativeLayout mRlTouchFinish;

    private ImageView mIvTouchFinish;

    private TextView mTvTouchFinish;

    /**
     * Pixel margin set in setTouchView; until then it is 0, so onTouchEvent applies no shift.
     */
    private int mMarginPx;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Cells reported done in the current pass; reset to 0 in setTouchView and before a second
     * pass.
     */
    private int mTouchFinishCount;

    /**
     * Set once success is being posted; from then on the force-fail and fold dialogs are not
     * shown.
     */
    private boolean mIsTouchFinishState = false;

    /**
     * Guard for initTouchView; cleared on configuration change and after the second-pass grid is
     * built, so the next initTouchView rebuilds the grid at the new screen size.
     */
    private boolean mIsShowTouchView = false;

    private AlertDialog mForceFailDialog;

    private List<TouchView> mTouchViewList;

    /**
     * Prior notch setting, restored in finish; stays 0 if reading it fails.
     */
    private int mScreenState = 0;

    private boolean mIsNeedRepeat = false;

    /**
     * Starts true and is only ever cleared: by the force-fail paths or by a circle result other
     * than 2.
     */
    private boolean mIsDetectSuccess = true;

    /**
     * True during the first pass, which expects the full-screen fold state, and false for the
     * second; isNeedShowDialog compares it with the actual state.
     */
    private boolean mIsFullScreenCheck = true;

    private TextView mTvFingerCheckSelfTouchNotice;

    /**
     * Stage of the fold flow: 1 during the first pass, 0 once the circle activity is launched, 3
     * after its result broadcast, 2 once the unfold has been handled.
     */
    private int mDetectStatus = 1;

    /**
     * Set when a main-screen product finishes its first pass; folding only launches the circle
     * activity after this.
     */
    private boolean mIsCompleteMainScreen = false;

    private boolean isCircleScreenFinish = false;

    /**
     * Set once the unfold has been handled, so the fold listener and onResume cannot report and
     * finish a second time.
     */
    private boolean isIgnoreExpand = false;

    private HwFoldScreenManagerEx.FoldableStateListener mFoldStateListener;

    /**
     * Sets fold display mode 3, then starts the circle test on display 1, passing mDetectFlag
     * under the key detctFlag; its outcome comes back through the displayDetectionResult
     * broadcast.
     */
    private void startCircleFingerTouchActivity() {
        Intent intent = new Intent(this, CircleFingerTouchActivity.class);
        intent.setFlags(WINDOW_FLAG);
        intent.putExtra("detctFlag", mDetectFlag);
        HwFoldScreenManagerEx.setDisplayMode(3);
        ActivityOptions options = ActivityOptions.makeBasic().setLaunchDisplayId(1);
        startActivity(intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already false while the base class's
        // onCreate runs.
        mIsSuitBorder = false;
        super.onCreate(savedInstanceState);
        // BAL phones under detect flag 1 always run a single pass; other devices ask
        // DoubleCheckUtil whether finger_touch needs a second pass.
        if (Utils.getPhoneType().startsWith(PHONE_TYPE_BAL) && mDetectFlag == 1) {
            mIsNeedRepeat = false;
        } else {
            mIsNeedRepeat = DoubleCheckUtil.isNeedCheckAgain(this, FINGER_TOUCH);
        }
        setRingBorder();
        setNotchState();
        // On API 28 and later, the cutout-mode constant is read from its static field by
        // reflection, so getInt takes null; if the field is absent the window keeps its default
        // mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Optional<Field> field = CompatUtils.getField(WindowManager.LayoutParams.class, DISPLAY_CUTOUT_MODE_ALWAYS);
            field.ifPresent((cutoutModeField) -> {
                try {
                    lp.layoutInDisplayCutoutMode = cutoutModeField.getInt(null);
                    getWindow().setAttributes(lp);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "can not find layout in display cutout mode");
                }
            });
        }
        registerDetectionResultReceiver();
        // If the fold manager class is missing at run time, NoClassDefFoundError leaves
        // mFoldStateListener null, so nothing is registered here or unregistered in onDestroy.
        try {
            createFoldableStateListener();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError");
        }
        if (mFoldStateListener != null) {
            HwFoldScreenManagerEx.registerFoldableState(mFoldStateListener, 1);
        }
    }

    private void createFoldableStateListener() {
        // A missing fold_state reads as 0 and matches neither branch. State 2 in stage 1 after the
        // main-screen pass sets stage 0 before launching, so repeated fold callbacks start only
        // one circle activity. State 1 in stage 3 handles the unfold once.
        mFoldStateListener = bundle -> {
            if (bundle == null) {
                Log.i(TAG, "Bundle extra is null, return.");
                return;
            }
            int curState = bundle.getInt("fold_state", 0);
            if (mDetectStatus == 1 && curState == 2 && mIsCompleteMainScreen) {
                Log.i(TAG, "onListenerFold");
                mDetectStatus = 0;
                startCircleFingerTouchActivity();
            }
            if (mDetectStatus == 3 && curState == 1 && !isIgnoreExpand) {
                Log.i(TAG, "onListenerExpand");
                screenChangeToExpande();
            }
        };
    }

    /**
     * Sets stage 2 and display mode 2, then reports from mIsDetectSuccess, which the circle result
     * may already have cleared, and finishes.
     */
    private void screenChangeToExpande() {
        mDetectStatus = 2;
        TetonScreenUtil.dismissFoldDialog();
        HwFoldScreenManagerEx.setDisplayMode(2);
        if (mIsDetectSuccess) {
            setTouchSuccessIntent();
        } else {
            setTouchFailIntent();
        }
        isIgnoreExpand = true;
        finish();
    }

    private void registerDetectionResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("displayDetectionResult");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. A missing DETECTION_STATE defaults to
     * 2 and leaves success intact; any other value marks failure. Either way the stage moves to 3
     * so the next unfold reports.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.i(TAG, "onBroadcastReceiver circleScreen test finish");
            int detectState = intent.getIntExtra("DETECTION_STATE", 2);
            if (detectState != 2) {
                mIsDetectSuccess = false;
            }
            isCircleScreenFinish = true;
            mDetectStatus = 3;
        }
    };

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setActionBarPadding(this);
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    /**
     * Records -1 for module tp in the saver chosen by mDetectFlag.
     */
    @Override
    protected void initDdtResultSaver() {
        String moduleName = "tp";
        int resultValue = -1;
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(moduleName, resultValue);
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    /**
     * On a foldable in the wrong screen state, the fold dialog is shown instead of the grid; the
     * grid is then built from onConfigurationChanged once the state matches.
     * ColorSettingsDetection runs only for a self test that is not a quick or result-less run.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.dt_finger_check_self_detect);
        mRlContainerTouchView = findViewById(R.id.rl_finger_check_self_container_touch_view);
        mRlTouchTip = findViewById(R.id.rl_finger_check_self_touch_tip);
        mRlTouchFinish = findViewById(R.id.rl_finger_check_self_touch_finish);
        mIvTouchFinish = findViewById(R.id.iv_finger_check_self_touch_finish);
        mTvTouchFinish = findViewById(R.id.tv_finger_check_self_touch_finish);
        TextView tvTouchTip = findViewById(R.id.tv_finger_check_self_touch_tip);
        mTvFingerCheckSelfTouchNotice = findViewById(R.id.tv_finger_check_self_touch_notice);
        tvTouchTip.setText(getString(ScreenReaderUtil.getScreenReaderMode(this)
                ? R.string.dt_mmi_tp_touch_screen_reader_tip : R.string.dt_mmi_tp_touch_tip));
        if (ViewUtils.isScaled(this)) {
            ViewUtils.updateTextScale(this, tvTouchTip, DEFAULT_TEXT_SIZE);
            ViewUtils.updateTextScale(this, mTvFingerCheckSelfTouchNotice, DEFAULT_TEXT_SIZE);
        }
        if (HwFoldScreenManagerEx.isFoldable() && isNeedShowDialog()) {
            showFoldDialogOpen();
        } else {
            initTouchView();
        }
        if (isTestFromSelf() && !isEnterFromQuickIntelligent()) {
            new ColorSettingsDetection().startCheck(mContext, mDetectFlag, "tp");
        }
    }

    /**
     * True for quick intelligent detection or when results are not shown; it decides whether
     * outcomes go through setResultForBack alone or through the saver paths.
     */
    private boolean isEnterFromQuickIntelligent() {
        return isQuickIntelligentDetection() || !mIsShowResult;
    }

    /**
     * Example: in the first pass (mIsFullScreenCheck true) on a folded device, the first test is
     * true and the dialog shows. In the second pass (false) while still unfolded, the second test
     * is true.
     */
    private boolean isNeedShowDialog() {
        if (mIsFullScreenCheck && !FoldStateUtil.isFullScreenState()) {
            return true;
        }
        if (!mIsFullScreenCheck && FoldStateUtil.isFullScreenState()) {
            return true;
        }
        return false;
    }

    /**
     * get the action bar title
     *
     * @return the title id
     */
    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_touch;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    String getModuleName() {
        return "tp";
    }

    /**
     * After the base finish, restores the saved notch setting and clears the extra window flag
     * added in addWindowFlags.
     */
    @Override
    public void finish() {
        super.finish();
        recoveryNotchState();
        DetectHelper.clearHwWindowFlag(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        }
        if (mFoldStateListener != null) {
            HwFoldScreenManagerEx.unregisterFoldableState(mFoldStateListener);
        }
    }

    /**
     * requestWindowFeature must run before any content is set, so this precedes setContentView in
     * initView. The flags lay the grid out under translucent system bars in immersive mode and
     * keep the screen on.
     */
    @Override
    protected void addWindowFlags() {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(getWindow());
        super.addWindowFlags();
    }

    /**
     * Power opens the force-fail path. Volume, home, search and back are consumed so they cannot
     * leave or disturb the test; other keys fall through to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "keyCode " + keyCode + " pressed");
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            showForceFailDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        Log.i(TAG, "ignore key event");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any open force-fail dialog is dismissed, and the show guard is cleared so the grid is
     * rebuilt for the new screen size. Foldables rebuild only when the fold state matches the
     * current pass, tablets always rebuild, and other devices keep the existing grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mForceFailDialog != null && mForceFailDialog.isShowing()) {
            mForceFailDialog.dismiss();
        }
        mIsShowTouchView = false;
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (isNeedShowDialog()) {
                showFoldDialogOpen();
            } else {
                dismissFoldDialog();
                initTouchView();
            }
        } else if (PlatformUtils.isTablet()) {
            initTouchView();
        } else {
            Log.i(TAG, "ignore configuration change");
        }
    }

    /**
     * Old cells must be removed first because setTouchView adds 40 new ones; screen size is read
     * before the layout is computed.
     */
    private void initTouchView() {
        if (!mIsShowTouchView) {
            // must remove all views
            mRlContainerTouchView.removeAllViews();
            getScreenWidthHeight();
            showTouchViewLayout();
        }
    }

    /**
     * Raw coordinates are shifted by twice the margin, e.g. 18 px becomes 36, matching the amount
     * taken off the container size. The base result is always returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX() - (mMarginPx * MARGIN_DOUBLE);
        float rawY = event.getRawY() - (mMarginPx * MARGIN_DOUBLE);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                touchRawXy(rawX, rawY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs once per cell completion and fires when the count reaches the list size (40). A pending
     * second pass starts after 500 ms on mHandler; otherwise the finish layout shows and success
     * is posted 500 ms later.
     */
    @Override
    public void touchFinish() {
        mTouchFinishCount++;
        if (mTouchFinishCount == mTouchViewList.size()) {
            if (mIsNeedRepeat) {
                mHandler.postDelayed(() -> nextTouchDetection(), TIME_DELAY);
            } else {
                mIsTouchFinishState = true;
                showTouchFinishLayout();
                // touch finish after 500ms
                new Handler().postDelayed(() -> setTouchSuccessIntent(), TIME_DELAY);
            }
        }
    }

    /**
     * Main-screen products only mark the first pass complete and show the fold tip; the fold
     * listener then launches the circle test. Other devices reset for a second pass that expects
     * the non-full-screen state and rebuild the grid.
     */
    private void nextTouchDetection() {
        if (FoldStateUtil.isMainScreenProduct()) {
            mIsCompleteMainScreen = true;
            TetonScreenUtil.showFoldTipDialog(this, R.string.dt_mmi_check_fold_screen_tip);
        } else {
            mIsNeedRepeat = false;
            mTouchFinishCount = 0;
            mIsFullScreenCheck = false;
            mRlContainerTouchView.removeAllViews();
            showTouchViewLayout();
            // Cleared after the rebuild so that, once the fold dialog leads to a configuration
            // change, initTouchView rebuilds the grid at the new screen size.
            mIsShowTouchView = false;
            showFoldDialogOpen();
        }
    }

    /**
     * Passes the shifted point to each cell in order; a null entry stops the loop, so the cells
     * after it get nothing.
     */
    @Override
    public void touchRawXy(float rawX, float rawY) {
        for (TouchView touchView : mTouchViewList) {
            if (touchView == null) {
                return;
            }
            touchView.touchRawXy(rawX, rawY);
        }
    }

    private void getScreenWidthHeight() {
        mScreenWidth = Utils.getScreenWidth(this);
        mScreenHeight = Utils.getScreenHeight(this);
    }

    /**
     * Builds the cells and marks the grid as shown, then shows the touch tip and hides the finish
     * layout.
     */
    private void showTouchViewLayout() {
        mRlContainerTouchView.setVisibility(View.VISIBLE);
        setTouchView();
        mIsShowTouchView = true;
        mRlTouchTip.setVisibility(View.VISIBLE);
        mRlTouchFinish.setVisibility(View.INVISIBLE);
    }

    private void showTouchFinishLayout() {
        mRlTouchTip.setVisibility(View.INVISIBLE);
        mRlTouchFinish.setVisibility(View.VISIBLE);
    }

    /**
     * Example: for a 1080 × 2340 screen with an 18 px margin, the container is 1044 × 2304 and
     * each cell 208 × 288. Cell i=1, j=2 spans x 208–416 and y 576–864. Integer division leaves
     * 1044 − 5×208 = 4 px at the right edge outside any cell.
     */
    private void setTouchView() {
        mTouchFinishCount = 0;
        mTouchViewList = new ArrayList<TouchView>(INIT_LIST_SIZE);
        mMarginPx = Utils.dip2px(this, TOUCH_VIEW_CONTAINER_MARGIN);
        int containerWidth = mScreenWidth - (mMarginPx * MARGIN_DOUBLE);
        int containerHeight = mScreenHeight - (mMarginPx * MARGIN_DOUBLE);

        int viewWidth = containerWidth / TOUCH_VIEW_COLUMN;
        int viewHeight = containerHeight / TOUCH_VIEW_ROW;
        for (int i = 0; i < TOUCH_VIEW_COLUMN; i++) {
            for (int j = 0; j < TOUCH_VIEW_ROW; j++) {
                TouchView touchView = new TouchView(this);
                int rawXLeft = viewWidth * i;
                int rawXRight = viewWidth * (i + 1);
                int rawYTop = viewHeight * j;
                int rawYBottom = viewHeight * (j + 1);
                touchView.setRectXy(rawXLeft, rawYTop, rawXRight, rawYBottom);
                mRlContainerTouchView.addView(touchView);
                mTouchViewList.add(touchView);
            }
        }
    }

    /**
     * Reports the current outcome rather than always a pass, since mIsDetectSuccess may have been
     * cleared, then finishes.
     */
    private void setTouchSuccessIntent() {
        if (isEnterFromQuickIntelligent()) {
            saveQuickFinishResult();
        } else {
            saveUnQuickFinishResult();
        }
        finish();
    }

    /**
     * Quick runs report 2 for pass and 3 for failure through setResultForBack.
     */
    private void saveQuickFinishResult() {
        if (mIsDetectSuccess) {
            setResultForBack(2);
        } else {
            setResultForBack(3);
        }
    }

    private void saveUnQuickFinishResult() {
        // A pass reports as the other manual tests do: flag 1 takes code 2, the manual list a pass through
        // setResultForBack.
        if (mIsDetectSuccess && mDetectFlag == 1) {
            setResult(2);
        } else if (mIsDetectSuccess) {
            setResultForBack(2);
        } else {
            setFailResult();
        }
    }

    /**
     * Quick runs report 3 through setResultForBack; others go through setFailResult. Both then
     * finish.
     */
    private void setTouchFailIntent() {
        if (isEnterFromQuickIntelligent()) {
            setResultForBack(3);
        } else {
            setFailResult();
        }
        finish();
    }

    /**
     * Flag 1 reports result 4. Other flags mark tp as failed in the saver, save a HW_FAIL
     * ModuleInfo, add fault advice under the fixed module number with empty advice text, and
     * report 3.
     */
    private void setFailResult() {
        if (mDetectFlag == 1) {
            setResult(4);
        } else {
            String imeName = "tp";
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            saver.updateResultOfTestItem(imeName, 1, false);
            ModuleInfo.save(new ModuleInfo(null, imeName, "HW_FAIL"));
            String moduleNum = "842002003";
            String advice = "";
            saver.addFaultAdvice(imeName, moduleNum, advice, 1);
            setResult(3);
        }
    }

    private void initForceFailDialog() {
        // The negative button, labelled with dt_mmi_check_yes, keeps the current outcome. The
        // positive button, labelled with dt_mmi_check_no, marks failure. With a second pass
        // pending, either one moves on to it instead of reporting.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    mForceFailDialog.dismiss();
                    if (mIsNeedRepeat) {
                        nextTouchDetection();
                    } else {
                        setTouchSuccessIntent();
                    }
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    mForceFailDialog.dismiss();
                    mIsDetectSuccess = false;
                    if (mIsNeedRepeat) {
                        nextTouchDetection();
                    } else {
                        setTouchFailIntent();
                    }
                    break;
                default:
                    Log.i(TAG, "ForceFailDialog which error");
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dt_mmi_touch_title);
        builder.setPositiveButton(R.string.dt_mmi_check_no, listener);
        builder.setNegativeButton(R.string.dt_mmi_check_yes, listener);
        mForceFailDialog = builder.create();
        interceptDialogKeyEvent(mForceFailDialog);
    }

    /**
     * Does nothing once success is being posted. With the hide-negative-button extra, the test
     * fails without a dialog: a pending second pass still starts, otherwise the terminate screen
     * shows for 2 s before the failure is reported. The dialog is otherwise created on first use
     * and reused.
     */
    private void showForceFailDialog() {
        if (mIsTouchFinishState) {
            return;
        }
        boolean isHideNegativeButton = mExtraInfoJson != null
                && mExtraInfoJson.optBoolean(EXTRA_KEY_HIDE_NEGATIVEBUTTON);
        if (isHideNegativeButton) {
            mIsDetectSuccess = false;
            if (mIsNeedRepeat) {
                nextTouchDetection();
                return;
            }
            mIvTouchFinish.setImageResource(R.drawable.dt_self_check_tp_terminate);
            mTvTouchFinish.setText(R.string.dt_mmi_tp_touch_terminate);
            showTouchFinishLayout();
            new Handler().postDelayed(this::setTouchFailIntent, TIME_DELAY_TWO_SECOND);
            return;
        }
        if (mForceFailDialog == null) {
            initForceFailDialog();
            mForceFailDialog.show();
        } else {
            mForceFailDialog.show();
        }
    }

    /**
     * Skipped once success is being posted. mFoldDialog is created on first use; its message asks
     * for the full screen when the device is not in that state, and for the main screen otherwise.
     */
    private void showFoldDialogOpen() {
        if (mIsTouchFinishState) {
            return;
        }
        if (mFoldDialog == null) {
            createFoldDialog();
        }
        int dialogTip = !FoldStateUtil.isFullScreenState()
                ? R.string.dt_mmi_double_check_full_screen_tip : R.string.dt_mmi_double_check_main_screen_tip;
        mFoldDialog.setMessage(mContext.getString(dialogTip));
        mFoldDialog.show();
    }

    private void dismissFoldDialog() {
        if (mFoldDialog == null) {
            return;
        }
        mFoldDialog.dismiss();
    }

    /**
     * Saves the current value (0 if unset) and then writes 0. If the read fails, mScreenState
     * stays 0; any failure is only logged.
     */
    private void setNotchState() {
        try {
            mScreenState = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        } catch (RuntimeException e) {
            Log.e(TAG, "set display_notch_status error");
        }
    }

    /**
     * Writes back the value saved by setNotchState; a failure is only logged.
     */
    private void recoveryNotchState() {
        try {
            Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, mScreenState);
        } catch (RuntimeException e) {
            Log.e(TAG, "put display_notch_status error");
        }
    }

    /**
     * If the circle result arrived while this activity was paused and the unfold has not been
     * handled yet, a foldable reports the combined result and finishes on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.isCircleScreenFinish && !this.isIgnoreExpand && HwFoldScreenManagerEx.isFoldable()) {
            screenChangeToExpande();
        }
    }
}
