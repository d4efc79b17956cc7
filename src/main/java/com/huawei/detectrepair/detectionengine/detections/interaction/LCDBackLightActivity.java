/*
 * Runs a manual LCD backlight check: the screen brightness steps through a timed sequence, then
 * pass, fail and retry buttons appear and the user's verdict is stored. A LcdBackLightHandler
 * drives the sequence. Each message's what code names either a brightness level (ink screens) or
 * the sweep step (other screens), and each step posts the next until the sequence ends. The screen
 * kind (ink, small display, fold state) is read in onCreate and picks the layout, the notice text,
 * the sequence and the fault ids saved on failure. finish clears and drops the handler, so later
 * posts are skipped.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FaultBuilder;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.detectrepair.detectionengine.utils.InkScreenUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * lcd back lightActivity
 *
 */
public class LCDBackLightActivity extends CombineBaseActivity implements View.OnClickListener {
    /**
     * The ink sequence ends when brightness 0 is requested a third time, that is, when mInkTestNun
     * first exceeds this value.
     */
    private static final int INK_TEST_NUM = 2;
    private static final int LIGHT_LEVELS = 10;
    /**
     * Brightness change per sweep tick; from a start of 230 the sweep runs 230, 205, ... 5, 0, 25,
     * ... 250, 255.
     */
    private static final int LIGHT_SPACE = 25;
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * MIN, MID and MAX double as handler what codes for the ink sequence, so they must stay
     * distinct from SET_BACK_LIGHT_ON and OFF_BACK_LIGHT.
     */
    private static final int MID_BRIGHTNESS = 128;
    private static final int MIN_BRIGHTNESS = 0;
    private static final int SET_BACK_LIGHT_ON = 1;
    private static final int OFF_BACK_LIGHT = 2;
    /**
     * Pause between ink levels, against DELAY_TIME between sweep ticks.
     */
    private static final long DEFAULT_LIGHT_LEVEL_CHANGE_DELAY_TIME = 2000L;
    private static final String TAG = "LCDBackLightActivity";
    private static final int DELAY_TIME = 100;
    private static final int LIST_SIZE = 10;
    private static final int DEFAULT_TEXT_SIZE = 15;
    private TextView mDescription;
    private TextView mNotice;
    /**
     * The next level the sweep applies; setBrightness also stores the next ink level here.
     */
    private int mBrightness = MAX_BRIGHTNESS;
    /**
     * Counts how often the sweep hit a bound (0 or 255). The sweep stops at 255 only once this
     * count is above zero, so the first pass down to 0 is not cut short.
     */
    private int mCycleCount = 0;
    /**
     * Sweep direction: false lowers brightness, true raises it; it flips at each bound.
     */
    private boolean mIsAddBright = false;
    private HwColumnLinearLayout mBtnFrame;
    private LinearLayout mRoundBottomLayout;
    private LinearLayout mLcdSelectResultLayout;
    private HwColumnLinearLayout mBackStartLayout;
    private HwColumnLinearLayout mBackDetectionLayout;
    private RelativeLayout mLcdStartLayout;
    private Handler mHandler = new LcdBackLightHandler(this);
    private Button mLcdStartButton;
    private boolean mIsNeedDoubleScreenCheck = false;
    private boolean mIsExpand = false;
    private boolean mIsFold = false;
    /**
     * 0 when no double-screen check is needed, 1 when expanded, 2 when folded; passed to
     * FaultBuilder on failure.
     */
    private int mTestFolding;
    private HwColumnLinearLayout mBtnStartFrame;
    private List<HwButton> mVerticalButtons;
    /**
     * Number of times brightness 0 was requested in the current ink run; startDetect resets it.
     */
    private int mInkTestNun = 0;
    private boolean mIsInkScreen = false;
    private boolean mIsSmallDisplay = false;
    /**
     * Set by the start button; until then startDetect does nothing on a small display.
     */
    private boolean mIsStartSmallLcd = false;

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    String getModuleName() {
        return "lcd_display";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView reads mIsInkScreen and the double-check flags, so they are set before the base
        // onCreate; after it, mBtnStartFrame (assigned in initView) is used directly.
        mIsSuitBorder = false;
        isInkScreenCheck();
        initDoubleCheck();
        mIsSmallDisplay = FoldStateUtil.isSmallDisplay(this);
        super.onCreate(savedInstanceState);
        setRingBorder();
        // Small displays swap the bottom bar for the round bottom layout, show the start button
        // frame and hide the action bar.
        if (mIsSmallDisplay) {
            mBtnStartFrame.setVisibility(View.VISIBLE);
            LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.lcd_bottom_layout);
            bottomLayout.setVisibility(View.GONE);
            mRoundBottomLayout = (LinearLayout) findViewById(R.id.lcd_round_bottom_layout);
            mRoundBottomLayout.setVisibility(View.VISIBLE);
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
    }

    private void initDoubleCheck() {
        mIsExpand = DoubleCheckUtil.isExpandToLcdDisplay(this);
        mIsFold = DoubleCheckUtil.isFoldToLcdDisplay(this);
        // If both checks hold, expand wins and mTestFolding becomes 1.
        mIsNeedDoubleScreenCheck = mIsExpand || mIsFold;
        if (!mIsNeedDoubleScreenCheck) {
            mTestFolding = 0;
        } else if (mIsExpand) {
            mTestFolding = 1;
        } else {
            mTestFolding = 2;
        }
    }

    private void isInkScreenCheck() {
        mIsInkScreen = InkScreenUtil.isInkScreen();
    }

    private void setRingBorder() {
        BorderUiUtils.setRingArea(findViewById(R.id.lcd_bottom_layout), this);
        BorderUiUtils.setActionBarPadding(this);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lcd_display_test;
    }

    @Override
    protected void onDetectDoing() {
    }

    @Override
    protected void onDetectReady() {
        // Hides the verdict buttons and restores the running text and notice, matching the state
        // initView leaves.
        mBtnFrame.setVisibility(View.GONE);
        mDescription.setText(R.string.dt_mmi_lcdbacklight_testing);
        mNotice.setVisibility(View.VISIBLE);
        if (mIsInkScreen) {
            mNotice.setText(R.string.ink_dt_mmi_lcdbacklight_noitce);
        } else {
            mNotice.setText(R.string.dt_mmi_lcdbacklight_noitce);
        }
    }

    @Override
    protected void initDdtResultSaver() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("lcd_display", -1);
    }

    @Override
    protected void saveDdtResultSaver() {
        // mState 2 is the pass verdict and 3 the fail verdict, as set by onClick; other states
        // save nothing.
        switch (mState) {
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("lcd_display",
                        0, false);
                break;
            case 3:
                // The fault and advice ids recorded below come from this builder, which is keyed
                // by mTestFolding.
                FaultBuilder builder = new FaultBuilder(mTestFolding)
                        .addPhone("842001002", "542001002")
                        .addUnFold("842001017", "542001017")
                        .addFold("842001023", "542001023");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                        "lcd_display", 1,
                        false);
                String mResultString = "HW_FAIL";
                ModuleInfo moduleInfo = new ModuleInfo(null, "lcd_display",
                        mResultString);
                ModuleInfo.save(moduleInfo);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("lcd_display",
                        builder.getFaultId(), builder.getAdvId(), 1);
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_mmi_lcd_backlight);
        initAppbar();
        mDescription = findViewById(R.id.tv_lcd_desc);
        mNotice = findViewById(R.id.tv_lcd_notice);
        mDescription.setText(R.string.dt_mmi_lcdbacklight_testing);
        if (mIsInkScreen) {
            mNotice.setText(R.string.ink_dt_mmi_lcdbacklight_noitce);
        } else {
            mNotice.setText(R.string.dt_mmi_lcdbacklight_noitce);
        }
        // Scaled display settings get the text size reset to DEFAULT_TEXT_SIZE for both lines.
        if (ViewUtils.isScaled(this)) {
            ViewUtils.updateTextScale(this, mDescription, DEFAULT_TEXT_SIZE);
            ViewUtils.updateTextScale(this, mNotice, DEFAULT_TEXT_SIZE);
        }
        mBtnFrame = findViewById(R.id.ll_btn_frame);
        mLcdSelectResultLayout = findViewById(R.id.lcd_select_result_layout);
        mBackStartLayout = findViewById(R.id.back_start_Layout);
        mBackDetectionLayout = findViewById(R.id.back_detection_Layout);
        mLcdStartLayout = findViewById(R.id.lcd_start_layout);
        mLcdStartButton = findViewById(R.id.lcd_btn_start);
        mBtnStartFrame = findViewById(R.id.ll_btn_start_frame);
        HwButton passButton = findViewById(R.id.fourbt_button1);
        HwButton failButton = findViewById(R.id.fourbt_button2);
        HwButton againButton = findViewById(R.id.fourbt_button3);
        // LIST_SIZE is only the initial capacity; three buttons are added.
        mVerticalButtons = new ArrayList<HwButton>(LIST_SIZE);
        mVerticalButtons.add(passButton);
        mVerticalButtons.add(failButton);
        mVerticalButtons.add(againButton);
        passButton.setText(R.string.dt_mmi_manual_yes);
        failButton.setText(R.string.dt_mmi_manual_no);
        againButton.setText(R.string.dt_mmi_lcdbacklight_again);
        Button successBtn = findViewById(R.id.btn_success);
        Button failBtn = findViewById(R.id.btn_fail);
        ViewUtils.updateButtonSize(this, mLcdStartButton);
        ViewUtils.updateButtonSize(this, successBtn);
        ViewUtils.updateButtonSize(this, failBtn);
        successBtn.setOnClickListener(this);
        failBtn.setOnClickListener(this);
        passButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        mLcdStartButton.setOnClickListener(this);
        // The fold dialog is shown at once when the device is in the wrong fold state for this
        // check.
        if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
            showFoldDialog();
        }
        setColumnModify();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mBtnFrame, false);
        ColumnUtil.setHwColumnLinearLayout(this, mBtnStartFrame, false);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.lcd_backlight_layout), true);
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.fourbt_button1));
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.fourbt_button2));
        ColumnUtil.setSingleButtonWidth((TextView) findViewById(R.id.fourbt_button3));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsSmallDisplay) {
            updateContentLayout();
        }
    }

    /**
     * When the start block plus the button frame would not fit, the start block is pinned to the
     * top and the buttons are placed below it. Example: round margin 24 plus start height 600
     * gives 624; margin 16 plus frame 200 gives 216; 840 exceeds a 800 px screen, so topMargin
     * becomes 16 + 624 = 640. If either layout is not in a RelativeLayout, nothing changes.
     */
    private void updateContentLayout() {
        RelativeLayout.LayoutParams backStartParams = mBackStartLayout.getLayoutParams() instanceof
                RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) mBackStartLayout.getLayoutParams() :
                null;
        if (backStartParams == null) {
            return;
        }
        RelativeLayout.LayoutParams buttonParams = mBtnStartFrame.getLayoutParams() instanceof
                RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) mBtnStartFrame.getLayoutParams() :
                null;
        if (buttonParams == null) {
            return;
        }
        float mRoundContentTB = this.getResources().getDimension(R.dimen.dt_mmi_round_margin_tb);
        float marginL = this.getResources().getDimension(R.dimen.dt_mmi_margin_l);
        int startLayoutHegin = (int) mRoundContentTB + mBackStartLayout.getHeight();
        int bottomLayoutHegin = (int) marginL + mBtnStartFrame.getHeight();
        if (startLayoutHegin + bottomLayoutHegin > Utils.getScreenHeight(this)) {
            backStartParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            backStartParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.topMargin = (int) marginL + startLayoutHegin;
        }
        mBackStartLayout.setLayoutParams(backStartParams);
        mBtnStartFrame.setLayoutParams(buttonParams);
    }

    private void initAppbar() {
        setActionBar(findViewById(R.id.hw_toolbar));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On foldable devices every configuration change re-checks the fold state. A wrong state
        // shows the dialog; a correct one dismisses it and restarts the sequence with the buttons
        // hidden.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mFoldDialog == null) {
                createFoldDialog();
            }
            if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
                showFoldDialog();
            } else {
                if (mFoldDialog != null) {
                    mFoldDialog.dismiss();
                }
                mDescription.setText(R.string.dt_mmi_lcdbacklight_testing);
                mNotice.setVisibility(View.VISIBLE);
                mBtnFrame.setVisibility(View.INVISIBLE);
                startDetect();
            }
        }
        // The button widths are recomputed for all devices because the window width may have
        // changed.
        FoldScreenUtils.updateButtonListViewWidth(findViewById(R.id.ll_btn_frame), mVerticalButtons);
        setColumnModify();
        ViewUtils.setButtonMinWidth(mVerticalButtons);
    }

    @Override
    protected void startDetect() {
        Log.i(TAG, "start detect");
        // Non-short-circuit &, which gives the same result here since both sides are plain
        // booleans.
        if (mIsSmallDisplay & !mIsStartSmallLcd) {
            return;
        }
        // The ink path starts at level 0 through the handler. The sweep path starts at 230 but is
        // held back while the fold dialog is showing.
        if (mIsInkScreen) {
            mInkTestNun = 0;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MIN_BRIGHTNESS);
            }
        } else {
            mBrightness = 230;
            if (mHandler != null) {
                if (mFoldDialog != null && mFoldDialog.isShowing()) {
                    return;
                }
                mHandler.sendEmptyMessage(SET_BACK_LIGHT_ON);
            }
        }
    }

    private void setBackLightOn() {
        // The level is applied before the end test, so 255 is shown when the verdict UI appears.
        CommonUtils.setScreenBrightness(this, mBrightness);
        // 测试背光亮度为255
        if (mBrightness == MAX_BRIGHTNESS && mCycleCount != 0 && mCycleCount > 0) {
            if (mIsSmallDisplay) {
                mRoundBottomLayout.setBackgroundColor(mContext.getColor(R.color.dt_display_bg_color));
                mLcdSelectResultLayout.setVisibility(View.VISIBLE);
                mLcdStartLayout.setVisibility(View.GONE);
            } else {
                mBtnFrame.setVisibility(View.VISIBLE);
                mNotice.setVisibility(View.GONE);
            }
            mDescription.setText(mIsSmallDisplay ? R.string.dt_mmi_lcdbacklight_round_result :
                    R.string.dt_mmi_lcdbacklight_result);
            mNotice.setVisibility(View.GONE);
            return;
        }
        Log.i(TAG, "screen show dark");
        if (mIsAddBright) {
            mBrightness += LIGHT_SPACE;
        } else {
            mBrightness -= LIGHT_SPACE;
        }
        // Overshoot is clamped: 5 - 25 = -20 becomes 0 and the direction turns upward; 250 + 25 =
        // 275 becomes 255 and the direction turns downward.
        if (mBrightness < MIN_BRIGHTNESS) {
            mCycleCount++;
            mIsAddBright = true;
            mBrightness = MIN_BRIGHTNESS;
        } else if (mBrightness >= MAX_BRIGHTNESS) {
            mIsAddBright = false;
            mCycleCount++;
            mBrightness = MAX_BRIGHTNESS;
        } else {
            Log.i(TAG, "brightness not case");
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(SET_BACK_LIGHT_ON, DELAY_TIME);
        }
    }

    private void setBackLightOff() {
        // Raises the level one step and hands control back to the sweep tick.
        mBrightness += LIGHT_SPACE;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(SET_BACK_LIGHT_ON, DELAY_TIME);
        }
    }

    /**
     * Ink sequence step: 0 leads to 128, 128 to 255 and 255 to 0, each after
     * DEFAULT_LIGHT_LEVEL_CHANGE_DELAY_TIME. Two full rounds run; the third request for 0 sets
     * mInkTestNun to 3, which shows the verdict instead, and the screen stays at 255.
     */
    private void setBrightness(int brightness) {
        if (brightness == 0) {
            mInkTestNun++;
        }
        if (mInkTestNun > INK_TEST_NUM) {
            mBtnFrame.setVisibility(View.VISIBLE);
            mDescription.setText(R.string.dt_mmi_lcdbacklight_result);
            mNotice.setVisibility(View.GONE);
            return;
        }
        CommonUtils.setScreenBrightness(this, brightness);
        switch (brightness) {
            case MIN_BRIGHTNESS:
                mBrightness = MID_BRIGHTNESS;
                break;
            case MID_BRIGHTNESS:
                mBrightness = MAX_BRIGHTNESS;
                break;
            case MAX_BRIGHTNESS:
                mBrightness = MIN_BRIGHTNESS;
                break;
            default:
                Log.i(TAG, "ink brightness not case");
                break;
        }
        mHandler.sendEmptyMessageDelayed(mBrightness, DEFAULT_LIGHT_LEVEL_CHANGE_DELAY_TIME);
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_success || viewId == R.id.fourbt_button1) {
            setState(2);
        } else if (viewId == R.id.btn_fail || viewId == R.id.fourbt_button2) {
            setState(3);
        } else if (viewId == R.id.fourbt_button3) {
            // Retry hides the verdict buttons and returns to state 1 so the test runs again.
            mBtnFrame.setVisibility(View.INVISIBLE);
            setState(1);
        } else if (viewId == R.id.lcd_btn_start) {
            // The start button switches the small display from the start screen to the running
            // screen and lets startDetect proceed.
            mBtnFrame.setVisibility(View.GONE);
            mBtnStartFrame.setVisibility(View.GONE);
            mBackStartLayout.setVisibility(View.GONE);
            mBackDetectionLayout.setVisibility(View.VISIBLE);
            mRoundBottomLayout.setBackgroundColor(mContext.getColor(R.color.dt_common_white));
            mIsStartSmallLcd = true;
            setState(1);
        } else {
            Log.i(TAG, "ignore view");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Null events and auto-repeats are consumed without action.
        if (event == null || event.getRepeatCount() > 0) {
            return true;
        }
        Log.i(TAG, "onKeyDown, keyCode:" + keyCode + ", event:" + event);
        // Volume up is swallowed so it does nothing during the check; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        if (mHandler != null) {
            // Pending level changes are dropped. The null handler then stops startDetect,
            // setBackLightOn and setBackLightOff from posting more.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mFoldDialog != null && mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so queued delayed messages do not keep a finished activity alive;
     * a cleared reference makes messages no-ops.
     */
    private static class LcdBackLightHandler extends Handler {
        WeakReference<LCDBackLightActivity> mActivity;

        LcdBackLightHandler(LCDBackLightActivity activity) {
            mActivity = new WeakReference<LCDBackLightActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LCDBackLightActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Level codes go to the ink step and the two control codes to the sweep; any other
            // code is logged.
            switch (msg.what) {
                case MIN_BRIGHTNESS:
                    activity.setBrightness(MIN_BRIGHTNESS);
                    break;
                case MID_BRIGHTNESS:
                    activity.setBrightness(MID_BRIGHTNESS);
                    break;
                case MAX_BRIGHTNESS:
                    activity.setBrightness(MAX_BRIGHTNESS);
                    break;
                case SET_BACK_LIGHT_ON:
                    activity.setBackLightOn();
                    break;
                case OFF_BACK_LIGHT:
                    activity.setBackLightOff();
                    break;
                default:
                    Log.i(TAG, "Brightness value is error");
                    break;
            }
        }
    }
}
