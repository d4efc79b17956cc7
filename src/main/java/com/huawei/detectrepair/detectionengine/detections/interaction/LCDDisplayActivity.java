/*
 * Runs an interactive screen-display check: a backlight sub-test is launched for a result, then
 * the user steps through full-screen solid colors, block patterns and a color-strip pattern (or a
 * list of images on ink screens) and reports what was seen. The integer mColorIndex is the shared
 * cursor: startDetect moves it, startLcdTest rebuilds the tips view and picks the ink,
 * small-display or standard sequence, and the inner PaintView draws the pattern and prompt text
 * for that same index. Past the last step, an end dialog (or, on small displays, a pass/fail
 * button layout) turns the user's answer into a state and fault codes. saveDdtResultSaver later
 * merges that state with calibration results, device-specific advice and the result read in
 * initView into the detect result saver. On fold devices, the display-mode listener and the
 * double-check flags decide when the activity may really finish.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.display.ColorSettingsDetection;
import com.huawei.detectrepair.detectionengine.detections.function.picture.util.PictureLostUtils;
import com.huawei.detectrepair.detectionengine.detections.interaction.ink.InkImage;
import com.huawei.detectrepair.detectionengine.detections.interaction.ink.InkImageProvide;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FaultBuilder;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.detectrepair.detectionengine.utils.InkScreenUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.detectrepair.detectionengine.view.DisplayResultLayout;
import com.huawei.detectrepair.detectionengine.view.VerticalScrollView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.List;

/**
 * Test the display of the LCD.
 */
public class LCDDisplayActivity extends CombineBaseActivity {
    private static final String TAG = "LCDDisplayActivity";

    /**
     * Compared case-insensitively with CommonUtils.getRepairMode in startDetect; when it matches,
     * the color-settings check is skipped.
     */
    private static final String VALUE_REPAIR_MODE_OPEN = "true";

    /**
     * Steps of mColorIndex in the standard sequence: 0 shows the start dialog, 1 to 5 are solid
     * colors, 6 and 7 are block patterns on white, 8 is the color-strip pattern, and anything past
     * 8 ends the test. The small-display sequence ends after 6.
     */
    private static final int BACKGROUND_DIALOG = 0;

    private static final int BACKGROUND_GREEN = 1;

    private static final int BACKGROUND_RED = 2;

    private static final int BACKGROUND_BLUE = 3;

    private static final int BACKGROUND_BLACK = 4;

    private static final int BACKGROUND_WHITE = 5;

    private static final int BACKGROUND_BLACK_IN_WHITE = 6;

    private static final int BACKGROUND_WHITE_IN_BLACK = 7;

    private static final int BACKGROUND_COLOR_GRAD = 8;

    /**
     * Number of images fillImageList expects from InkImageProvide; a different count is only
     * logged and the list is still used.
     */
    private static final int INK_IMAGE_SIZE = 7;

    /**
     * Ink prompt steps matched against mColorIndex in showInkPromptMsg; step n displays image n-1
     * of mImages, so these run from 1 to INK_IMAGE_SIZE.
     */
    private static final int INK_BACKGROUND_BLACK = 1;

    private static final int INK_BACKGROUND_WHITE = 2;

    private static final int INK_BACKGROUND_GREY = 3;

    private static final int INK_BACKGROUND_BLACK2 = 4;

    private static final int INK_BACKGROUND_GRAYSCALE = 5;

    private static final int INK_BACKGROUND_CHECKERBOARD = 6;

    private static final int INK_BACKGROUND_WHITE2 = 7;

    /**
     * Brightness applied in initTestParameter, on the 0 to 255 scale setScreenBrightness takes; on
     * ink screens each image later sets its own brightness.
     */
    private static final int SCREEN_MAX_BRIGHTNESS = 255;
    private static final int DEFAULT_TEXT_SIZE = 15;

    /**
     * Request code for LCDBackLightActivity; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int LCD_BACK_LIGHT_CODE = 100;

    /**
     * Theme resource name resolved at runtime in showLcdDiagEnd; if getIdentifier finds nothing it
     * returns 0 and the dialog builder falls back to its default theme.
     */
    private static final String IDENTIFIER = "androidhwext:style/Theme.Emui.Dialog.Alert";

    /**
     * Positions of the end dialog's single-choice items as delivered to setChooseResult; position
     * 0 means normal and each other position selects one fail fault.
     */
    private static final int RESULT_NORMAL = 0x00;

    private static final int RESULT_UNEVEN_FAIL = 0x01;

    private static final int RESULT_POINT_DEFECT_FAIL = 0x02;

    private static final int RESULT_LINE_DEFECT_FAIL = 0x03;

    private static final int RESULT_COLOR_CAST_FAIL = 0x04;

    private static final int RESULT_FLOWERS_SCREEN_FAIL = 0x05;

    /**
     * Minimum gap, in milliseconds, between two accepted ink-screen swipes in switchImage.
     */
    private static final long DEFAULT_SCREEN_CHANGE_DELAY_TIME = 2000L;

    /**
     * Exclusive upper bound for the integer factory date checked in isBeforeNodeTime.
     */
    private static final int NODE_TIME = 20181106;
    /**
     * Prefixes checked by checkDeviceScreen: the two product-name prefixes and the LCD model
     * prefix read from sysfs.
     */
    private static final String PHONE_NAME_LAYA = "laya";
    private static final String PHONE_NAME_LAY = "lya";
    private static final String LCD_SENSOR_BRAND_LG = "LG";
    /**
     * Used to format the resolution record as "(width,height)" in PaintView.init.
     */
    private static final String LEFT_CURVES = "(";
    private static final String RIGHT_CURVES = ")";
    private static final String COMMA_STRING = ",";
    /**
     * Updated on every selection in the end dialog and read once when the confirm button calls
     * setChooseResult.
     */
    private int mCurrentChooseResult = RESULT_NORMAL;

    /**
     * Created in initTestParameter; each addTipsView detaches it from its old parent and adds it
     * to mViewContainer again.
     */
    private PaintView mPaintView = null;

    private LayoutInflater mInflater = null;

    private FrameLayout mViewContainer = null;

    /**
     * Replaced by freshly inflated instances each time addTipsView runs; PaintView.drawText writes
     * to whichever instances are current.
     */
    private TextView mTextViewTips = null;
    private TextView mBottomTextViewTips;
    private TextView mTextViewRoundTips;

    private TextView mTextViewRoundNoticeTips;

    private VerticalScrollView mVerticalScrollView;

    /**
     * Direction of the next step: true moves mColorIndex forward and false moves it back, as
     * applied in startDetect.
     */
    private boolean mIsNext = false;
    /**
     * Set when a new step begins and cleared at the end of PaintView.onDraw, so prompt text is
     * written once per step instead of on every redraw caused by touch moves.
     */
    private boolean mIsShouldShowPrompt = false;
    /**
     * Set once by stopTestItem; later calls only log.
     */
    private boolean mIsShouldStopTest = false;
    /**
     * True after initTestParameter, so switchImage can initialize lazily if a swipe arrives before
     * initView did.
     */
    private boolean mIsHasInit = false;

    private AlertDialog mStartDialog;

    private AlertDialog mEndDialog;

    /**
     * Cleared by checkTetonScreenResult on the failing calibration code; it stops
     * saveDdtResultSaver from skipping the fail write in state 3.
     */
    private boolean mIsScreenCalibrationSuccess = true;
    /**
     * Makes the ColorSettingsDetection check in startDetect run at most once per activity.
     */
    private boolean mIsCheckedColorSetting = false;
    /**
     * Starts one below the dialog step, so the first startDetect increments it to 0 and the start
     * dialog is shown.
     */
    private int mColorIndex = BACKGROUND_DIALOG - 1;

    /**
     * Backlight sub-test outcome set in handleResultCode; it stays false unless state 2 comes
     * back.
     */
    private boolean mIsLcdDetectSuccess;
    private HwFoldScreenManagerEx.FoldDisplayModeListener mDisplayModeListener;

    /**
     * Result of the item as stored before this run, read in initView and reapplied by
     * updateDetectResult.
     */
    private int mLastDetectResult = 0;
    /**
     * Set by initDoubleCheck; the double check is needed when either the expand or the fold leg is
     * active.
     */
    private boolean mIsNeedDoubleScreenCheck = false;
    private boolean mIsExpand = false;
    private boolean mIsFold = false;
    /**
     * Replaced by InkScreenUtil in initTestParameter; it chooses both the step sequence and the
     * prompt set.
     */
    private boolean mIsInkScreen = true;
    private List<InkImage> mImages;
    /**
     * Time of the last accepted ink swipe; it starts at 0, so the first swipe always passes the
     * gap check.
     */
    private long inkTestLastTime;

    /**
     * Set only when the user confirms the normal item; saveDdtResultSaver uses it to tell a
     * backlight-only failure from a reported defect.
     */
    private boolean mIsLcdPointSuccess;
    /**
     * Cached in initView; mIsStartSmallDisplay gates startDetect until the small-display start
     * button is pressed.
     */
    private boolean mIsSmallDisplay = false;
    private boolean mIsStartSmallDisplay = false;
    /**
     * 0 for a single-screen run, 1 for the expand leg and 2 for the fold leg; passed to every
     * FaultBuilder to pick the fault and advice codes.
     */
    private int mTestFolding;

    /**
     * When false, finish() only flags the stop and keeps the activity; the display-mode listener
     * sets it back to true before finishing.
     */
    private boolean mImmediatelyFinish = true;

    /**
     * True only when the small display is active, the small-screen pass is complete and the
     * listener reports display mode 2; any other mode leaves the activity open.
     */
    private boolean isNeedFinish(int displayMode) {
        return FoldStateUtil.isSmallDisplay(LCDDisplayActivity.this)
            && DoubleCheckUtil.isCompleteSmallScreen(LCDDisplayActivity.this)
            && displayMode == 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These run before the base class's onCreate, so the border flag and the fold fields
        // (mIsExpand, mIsNeedDoubleScreenCheck, mImmediatelyFinish, mTestFolding) are already set
        // when base setup runs.
        mIsSuitBorder = false;
        initDoubleCheck();
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
        // Building the listener references HwFoldScreenManagerEx types; where they cannot be
        // loaded, the error is caught, the listener stays null and registration below is skipped.
        try {
            createFoldDisplayMode();
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError");
        }
        // Registered only if the listener was built; onDestroy unregisters it under the same
        // check.
        if (mDisplayModeListener != null) {
            HwFoldScreenManagerEx.registerFoldDisplayMode(mDisplayModeListener);
        }
    }

    private void createFoldDisplayMode() {
        // On a qualifying display-mode change, mImmediatelyFinish is forced true first, because
        // otherwise the overridden finish() would keep the activity alive.
        mDisplayModeListener = displayMode -> {
            if (isNeedFinish(displayMode)) {
                mImmediatelyFinish = true;
                finish();
            }
            Log.i(TAG, TAG + " receive change, displayMode " + displayMode);
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lcdbacklight;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * Derives the double-check leg from DoubleCheckUtil. On a main-screen product in a double
     * check, only the expand leg may finish directly; the fold leg keeps mImmediatelyFinish false
     * until the listener fires. Single-screen runs use mTestFolding 0.
     */
    private void initDoubleCheck() {
        mIsExpand = DoubleCheckUtil.isExpandToLcdDisplay(this);
        mIsFold = DoubleCheckUtil.isFoldToLcdDisplay(this);
        this.mIsNeedDoubleScreenCheck = mIsExpand || mIsFold;
        if (mIsNeedDoubleScreenCheck && FoldStateUtil.isMainScreenProduct()) {
            this.mImmediatelyFinish = mIsExpand;
        }
        if (!mIsNeedDoubleScreenCheck) {
            mTestFolding = 0;
            return;
        }
        if (mIsExpand) {
            mTestFolding = 1;
        } else {
            mTestFolding = 2;
        }
    }

    /**
     * Launches the backlight sub-test first; its state comes back through onActivityResult and
     * handleResultCode, and is combined with the user's choice later. If the activity cannot be
     * found, only a log is written and mIsLcdDetectSuccess stays false.
     */
    @Override
    protected void onDetectReady() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, LCDBackLightActivity.class);
            intent.putExtra("detctFlag", 2);
            startActivityForResult(intent, LCD_BACK_LIGHT_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not go to next act");
        }
    }

    @Override
    protected void onDetectDoing() {}

    /**
     * Writes -1 for the item before the test runs; saveDdtResultSaver overwrites it depending on
     * mState.
     */
    @Override
    protected void initDdtResultSaver() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem("lcd_display", -1);
    }

    @Override
    protected void stopDetect() {}

    /**
     * The device and calibration checks run first because checkTetonScreenResult may raise mState
     * to 3 and clear mIsScreenCalibrationSuccess, both of which the switch below reads.
     */
    @Override
    protected void saveDdtResultSaver() {
        checkDeviceScreen();
        checkTetonScreenResult();
        if (mIsNeedDoubleScreenCheck) {
            DoubleCheckUtil.setFoldForLcdDisplay(this);
            DoubleCheckUtil.saveSingleDisplayCount(this);
        }
        switch (mState) {
            // A pass writes 0 only when the saver does not already hold 1, so a failure stored
            // earlier for this item is not overwritten by this pass.
            case 2:
                if (DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .getResultOfTestItem("lcd_display") != 1) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("lcd_display", 0, false);
                }
                break;
            case 3:
                // On the small display, the result goes out as a local broadcast and the method
                // returns here, skipping updateDetectResult.
                if (FoldStateUtil.isSmallDisplay(this)) {
                    setDetectResult(3);
                    return;
                }
                // With the normal item chosen and calibration passed, state 3 can only come from
                // the backlight sub-test result, so nothing is written here and updateDetectResult
                // is skipped.
                if (this.mIsLcdPointSuccess && this.mIsScreenCalibrationSuccess) {
                    return;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("lcd_display", 1, false);
                break;
            // State -2 writes a failure plus its own fault and advice pair at level 1.
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("lcd_display", 1, false);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("lcd_display", "842001010", "542001010", 1);
                break;
            // State -1, which initView sets on SDK levels below JELLY_BEAN, writes nothing here.
            case -1:
                break;
            default:
                Log.i(TAG, "no state" + mState);
                break;
        }
        updateDetectResult();
    }

    /**
     * Reapplies a failure read at initView, so a 1 from an earlier run survives this run's writes.
     * On the small display it also broadcasts 3 for that case and 2 otherwise.
     */
    private void updateDetectResult() {
        if (mLastDetectResult == 1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("lcd_display", mLastDetectResult);
            if (FoldStateUtil.isSmallDisplay(this)) {
                setDetectResult(3);
            }
        } else {
            if (FoldStateUtil.isSmallDisplay(this)) {
                setDetectResult(2);
            }
        }
    }

    /**
     * Reads two extras stored by the screen calibration. Code "822002004" only adds advice at
     * level 0. Code "822002005" adds advice at level 1 and forces state 3, unless the state is
     * already 3 or -2.
     */
    private void checkTetonScreenResult() {
        String screenCalFault = CalibrationResultSaver.getInstance()
            .getExtra("cal_teton_screen",
                "teton_screen_calibration_result_fault");
        String screenCalAdv = CalibrationResultSaver.getInstance()
            .getExtra("cal_teton_screen",
                "teton_screen_calibration_result_advice");
        Log.i(TAG, "screenCalFault:" + screenCalFault
            + COMMA_STRING + "screenCalAdv:" + screenCalAdv);

        if (TextUtils.equals(screenCalFault, "822002004")) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("lcd_display", screenCalFault,
                    screenCalAdv, 0);
        }
        if (TextUtils.equals(screenCalFault, "822002005")) {
            // A -2 state is kept because its case in saveDdtResultSaver writes its own fault
            // advice, which forcing 3 would drop.
            if (this.mState != 3 && this.mState != -2) {
                this.mState = 3;
            }
            this.mIsScreenCalibrationSuccess = false;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("lcd_display", screenCalFault,
                    screenCalAdv, 1);
        }
    }

    /**
     * Applies only to products matched by isNeedDetectionDevice. An LG-prefixed panel with a
     * factory date before NODE_TIME gets one code pair; every other matched device gets the other
     * pair, both at level 3.
     */
    private void checkDeviceScreen() {
        if (!isNeedDetectionDevice()) {
            return;
        }
        if (isNeedDetectionScreen() && isBeforeNodeTime()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("lcd_display", "842001008",
                    "542001008", 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("lcd_display", "842001009",
                    "542001009", 3);
        }
    }

    /**
     * A null product name counts as no match; otherwise either prefix matches, so "laya..." and
     * "lya..." names both qualify.
     */
    private boolean isNeedDetectionDevice() {
        String productName = Utils.getRoProductName();
        Log.i(TAG, "isNeedDetectionDevice is : " + productName);
        if (NullUtil.isNull(productName)) {
            return false;
        }
        return productName.startsWith(PHONE_NAME_LAYA) || productName.startsWith(PHONE_NAME_LAY);
    }

    private boolean isNeedDetectionScreen() {
        // The panel model is read from the framebuffer sysfs node and trimmed before the prefix
        // test.
        String screenSensor = Utils.readFileByChars("/sys/class/graphics/fb0/lcd_model").trim();
        Log.i(TAG, "isNeedDetectionScreen is : " + screenSensor);
        if (NullUtil.isNull(screenSensor)) {
            return false;
        }
        return screenSensor.startsWith(LCD_SENSOR_BRAND_LG);
    }

    /**
     * A date of zero or below never counts as before the cut-off, so it leads to the second code
     * pair in checkDeviceScreen.
     */
    private boolean isBeforeNodeTime() {
        int date = PictureLostUtils.getFactoryDateToInt();
        return date > 0 && date < NODE_TIME;
    }

    /**
     * Reads the stored result before anything in this run changes it, and caches the small-display
     * flag used by every later branch.
     */
    @Override
    protected void initView() {
        mLastDetectResult = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .getResultOfTestItem("lcd_display");
        this.mIsSmallDisplay = FoldStateUtil.isSmallDisplay(this);
        // Below JELLY_BEAN, no PaintView or inflater is built and the state is set to -1 instead.
        if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            initTestParameter();
        } else {
            setState(-1);
        }
        // The fold dialog takes priority; otherwise small displays get an in-layout start button
        // and other screens get the start dialog.
        if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
            showFoldDialog();
        } else if (mIsSmallDisplay) {
            addStartTipView();
        } else {
            initStartDialog();
        }
    }

    /**
     * Replaces the content with the small-display start layout; if inflation yields nothing, the
     * activity keeps its current content.
     */
    private void addStartTipView() {
        FrameLayout layout = new FrameLayout(this);
        View contentView = LayoutInflater.from(this)
            .inflate(com.huawei.detectrepair.detectionengine.R.layout.dt_display_layout, layout, false);
        if (contentView == null) {
            return;
        }
        Button btnBegin = contentView.findViewById(R.id.lcd_btn_start);
        ViewUtils.updateButtonSize(this, btnBegin);
        // mIsStartSmallDisplay must be set before startDetect, which returns early on small
        // displays otherwise. With mColorIndex set to 0 and mIsNext true, startDetect moves it to
        // 1, the green step.
        btnBegin.setOnClickListener(v -> {
            this.mIsNext = true;
            this.mIsShouldShowPrompt = true;
            mPaintView.invalidate();
            mIsStartSmallDisplay = true;
            mColorIndex = 0;
            startDetect();
        });
        layout.addView(contentView);
        setContentView(layout);
    }

    /**
     * Built once and not shown here; testOtherScreen, testCircleScreen and testInkScreen show it
     * when mColorIndex is 0. Its button sets mIsNext, so startDetect moves the index from 0 to 1.
     */
    private void initStartDialog() {
        if (mStartDialog == null) {
            Log.i(TAG, "show start detect dialog");
            mPaintView.setBackgroundColor(Color.WHITE);
            String startTip = mIsInkScreen ? getString(R.string.ink_dt_mmi_lcd_display_test_tips)
                : getString(R.string.dt_mmi_lcd_display_test_tips);
            mStartDialog = new AlertDialog.Builder(this).setTitle(R.string.dt_mmi_lcd_instructions)
                .setMessage(startTip)
                .setPositiveButton(R.string.dt_mmi_start_check, (dialog, which) -> {
                    mIsNext = true;
                    mIsShouldShowPrompt = true;
                    mPaintView.invalidate();
                    startDetect();
                })
                .create();
            interceptDialogKeyEvent(mStartDialog);
        }
    }

    /**
     * Runs only on foldable devices. Missing dialogs are created, the start or end dialog is shown
     * or hidden to match the display mode when its step is current, PaintView picks up the new
     * screen size, and the test resumes at the current index unless the fold dialog must be shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mStartDialog == null) {
                initStartDialog();
            }
            if (mFoldDialog == null) {
                createFoldDialog();
            }
            if (mColorIndex == BACKGROUND_DIALOG) {
                changeDialogStatus(mStartDialog);
            }
            if (mColorIndex == BACKGROUND_COLOR_GRAD && mEndDialog != null) {
                changeDialogStatus(mEndDialog);
            }
            mPaintView.onConfigChanged();
            if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
                showFoldDialog();
            } else {
                if (mFoldDialog != null) {
                    mFoldDialog.dismiss();
                }
                startLcdTest();
            }
        }
    }

    /**
     * Display mode 1 shows the dialog if it is hidden; any other mode dismisses it if it is
     * showing. Repeated calls in the same mode change nothing.
     */
    private void changeDialogStatus(AlertDialog dialog) {
        if (HwFoldScreenManagerEx.getDisplayMode() == 1
                && !dialog.isShowing()) {
            showDialog(dialog);
        }
        if (HwFoldScreenManagerEx.getDisplayMode() != 1
                && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Other parameters to add a window.
     */
    @Override
    protected void addWindowFlags() {
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // These flags lay the content out under translucent status and navigation bars in
        // immersive mode, so test colors reach the panel edges. The base hook runs last, after the
        // flags are set.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(window);
        super.addWindowFlags();
    }

    /**
     * Sets full brightness, detects an ink screen and loads its images, then builds the PaintView
     * (which records the resolution), the container and the inflater that addTipsView needs.
     */
    private void initTestParameter() {
        Log.i(TAG, "initTestParameter");
        CommonUtils.setScreenBrightness(this, SCREEN_MAX_BRIGHTNESS);
        isInkScreenCheck();
        if (this.mIsInkScreen) {
            fillImageList();
        }
        mPaintView = new PaintView(this);
        mViewContainer = new FrameLayout(this);
        mInflater = LayoutInflater.from(this);
        mIsHasInit = true;
    }

    private void isInkScreenCheck() {
        this.mIsInkScreen = InkScreenUtil.isInkScreen();
    }

    /**
     * A null list or a wrong count is only logged; testInkScreen and switchImage still use
     * mImages.size() as the last step.
     */
    private void fillImageList() {
        mImages = InkImageProvide.getImages();
        if (mImages == null || mImages.size() != INK_IMAGE_SIZE) {
            Log.e(TAG, "ink load pic error");
        }
    }

    /**
     * start test.
     */
    public void startLcdTest() {
        // Checked first because this runs from dialog callbacks and configuration changes that can
        // arrive after finishing has begun.
        if (isDestroyed() || isFinishing()) {
            Log.e(TAG, "activity is abnormal");
            return;
        }
        Log.i(TAG, "startLCDTest, colorIndex: " + this.mColorIndex + ", next: " + this.mIsNext);
        // While the fold dialog is up, the test stays paused; onConfigurationChanged calls back
        // here once it is dismissed.
        if (mFoldDialog != null && mFoldDialog.isShowing()) {
            return;
        }
        // The tips view is rebuilt on every step, so each step starts with freshly inflated text
        // views and PaintView on top of the container.
        addTipsView();
        if (this.mIsInkScreen) {
            testInkScreen();
        } else if (this.mIsSmallDisplay) {
            testCircleScreen();
        } else {
            testOtherScreen();
        }
    }

    /**
     * Small-display sequence: 0 is the dialog, 1 to 5 are solid colors, 6 is the gradient
     * foreground over strips drawn in onDraw, and anything else ends the test with the round
     * result layout.
     */
    private void testCircleScreen() {
        mPaintView.setForeground(null);
        switch (this.mColorIndex) {
            case BACKGROUND_DIALOG:
                mPaintView.setBackgroundColor(Color.WHITE);
                showDialog(mStartDialog);
                break;
            case BACKGROUND_GREEN:
                setBgColorInfo(Color.GREEN);
                break;
            case BACKGROUND_RED:
                setBgColorInfo(Color.RED);
                break;
            case BACKGROUND_BLUE:
                setBgColorInfo(Color.BLUE);
                break;
            case BACKGROUND_BLACK:
                setBgColorInfo(Color.BLACK);
                break;
            case BACKGROUND_WHITE:
                setBgColorInfo(Color.WHITE);
                break;
            case BACKGROUND_BLACK_IN_WHITE:
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                setBgColorInfo(Color.TRANSPARENT);
                break;
            default:
                // Values past 8 are clamped to 8, so a backward swipe from the end lands on 7.
                // Values at or below 8 in this default branch, including 7 and negatives, are left
                // unchanged.
                mColorIndex = mColorIndex > BACKGROUND_COLOR_GRAD ? BACKGROUND_COLOR_GRAD : mColorIndex;
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                showLcdDiagEnd();
                break;
        }
        mPaintView.invalidate();
    }

    /**
     * With 7 images, steps 1 to 7 show images 0 to 6 with each image's brightness, and step 8 is
     * greater than the size, so it ends the test. Step 0 shows the start dialog.
     */
    private void testInkScreen() {
        if (mColorIndex == BACKGROUND_DIALOG) {
            mPaintView.setBackgroundColor(Color.WHITE);
            showDialog(mStartDialog);
        } else if (mColorIndex > mImages.size()) {
            showLcdDiagEnd();
        } else {
            mPaintView.setBackgroundResource(mImages.get(mColorIndex - 1).getResourceId());
            CommonUtils.setScreenBrightness(this, mImages.get(mColorIndex - 1)
                .getBrightness());
            mPaintView.invalidate();
            // Set after invalidate is queued; onDraw runs later on the UI thread and reads it
            // then.
            mIsShouldShowPrompt = true;
        }
    }

    /**
     * Standard sequence; the foreground is cleared first so the gradient drawable from step 8 does
     * not linger after a backward swipe.
     */
    private void testOtherScreen() {
        mPaintView.setForeground(null);
        switch (mColorIndex) {
            case BACKGROUND_DIALOG:
                mPaintView.setBackgroundColor(Color.WHITE);
                showDialog(mStartDialog);
                break;
            case BACKGROUND_GREEN:
                setBgColorInfo(Color.GREEN);
                break;
            case BACKGROUND_RED:
                setBgColorInfo(Color.RED);
                break;
            case BACKGROUND_BLUE:
                setBgColorInfo(Color.BLUE);
                break;
            case BACKGROUND_BLACK:
                setBgColorInfo(Color.BLACK);
                break;
            case BACKGROUND_WHITE:
            // Steps 6 and 7 need only a white base; PaintView.onDraw paints the black block
            // patterns over it.
            case BACKGROUND_WHITE_IN_BLACK:
            case BACKGROUND_BLACK_IN_WHITE:
                setBgColorInfo(Color.WHITE);
                break;
            // The gradient drawable goes in the foreground, and the transparent background lets
            // the strips from onDraw show beneath it.
            case BACKGROUND_COLOR_GRAD:
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                setBgColorInfo(Color.TRANSPARENT);
                break;
            default:
                // Step 9 becomes 8 before the end dialog opens, so a backward swipe then returns
                // to 7 rather than stepping down from 9.
                mColorIndex = mColorIndex > BACKGROUND_COLOR_GRAD ? BACKGROUND_COLOR_GRAD : mColorIndex;
                mPaintView.setForeground(getDrawable(R.drawable.boder_black_white_grad));
                showLcdDiagEnd();
                break;
        }
        mPaintView.invalidate();
    }

    /**
     * Every solid-color step passes through here, which is what arms the prompt text for the next
     * onDraw.
     */
    private void setBgColorInfo(int color) {
        mIsShouldShowPrompt = true;
        mPaintView.setBackgroundColor(color);
    }

    /**
     * Idempotent: the first call sets the flag and later calls return at once. finish() calls it
     * whether or not the activity actually finishes.
     */
    private void stopTestItem() {
        Log.i(TAG, "stopTestItem");
        if (mIsShouldStopTest) {
            Log.i(TAG, "stopTestItem has been called, just return");
            return;
        }
        mIsShouldStopTest = true;
    }

    /**
     * The theme is looked up before the branch but used only by the dialog. Small displays get the
     * button layout instead, and mEndDialog stays as it was.
     */
    private void showLcdDiagEnd() {
        Log.i(TAG, "show end detect dialog");
        Resources resources = this.mContext.getResources();
        int theme = resources.getIdentifier(IDENTIFIER, null, null);
        if (mIsSmallDisplay) {
            showDisplayRound();
        } else {
            // A new dialog is built on every call, with item 0 preselected; a selection updates
            // mCurrentChooseResult and confirm maps it through setChooseResult.
            mEndDialog = new AlertDialog.Builder(this, theme).setTitle(R.string.dt_mmi_lcd_result_confirm)
                .setSingleChoiceItems(R.array.dt_mmi_display_dialog_item, 0, (dialog, which) -> mCurrentChooseResult = which)
                .setPositiveButton(R.string.dt_mmi_alert_dialog_confirm, (dialog, which) -> setChooseResult())
                .create();
            interceptDialogKeyEvent(mEndDialog);
            showDialog(mEndDialog);
        }
    }

    /**
     * Replaces the content with the same layout used at start, hiding the top part and showing the
     * pass and fail buttons, whose handlers set the state and show the tip layout.
     */
    private void showDisplayRound() {
        FrameLayout layout = new FrameLayout(this);
        View contentView = LayoutInflater.from(this)
            .inflate(com.huawei.detectrepair.detectionengine.R.layout.dt_display_layout, layout, false);
        if (contentView == null) {
            return;
        }
        LinearLayout topLayout = contentView.findViewById(R.id.lcd_display_top_layout);
        LinearLayout bottomLayout = contentView.findViewById(R.id.lcd_display_bottom_layout);
        Button btnSuccess = contentView.findViewById(R.id.Lcd_display_success);
        Button btnFail = contentView.findViewById(R.id.Lcd_display_fail);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        btnSuccess.setOnClickListener(v -> saveSuccessResult());
        btnFail.setOnClickListener(v -> saveFailResult());
        ColumnUtil.getDisplayMetrics(this);
        ViewUtils.updateButtonSize(this, btnSuccess);
        ViewUtils.updateButtonSize(this, btnFail);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.lcd_display_layout), true);
        ColumnUtil.setHwColumnLinearLayout(this, findViewById(R.id.ll_btn_frame), false);
        layout.addView(contentView);
        setContentView(layout);
    }

    /**
     * show result of detecting lcd.
     */
    private void showTipLayout() {
        // With detect flag 2, the tip layout is shown only once the small-screen pass is complete;
        // until then the result buttons stay on screen.
        if (mDetectFlag == 2 && !DoubleCheckUtil.isCompleteSmallScreen(this)) {
            return;
        }
        FrameLayout layout = new FrameLayout(this);
        DisplayResultLayout resultLayout = new DisplayResultLayout(this);
        resultLayout.showExpandTipsLayout();
        layout.addView(resultLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    /**
     * A reported failure on the small display adds its own fault pair at level 1 and sets state 3.
     */
    private void saveFailResult() {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(getModuleName(), "842001029",
                "542001029", 1);
        setState(3);
        showTipLayout();
    }

    /**
     * Passing the visual check still gives state 3 when the backlight sub-test did not return
     * state 2.
     */
    private void saveSuccessResult() {
        if (this.mIsLcdDetectSuccess) {
            setState(2);
        } else {
            setState(3);
        }
        showTipLayout();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process with the
     * "displayDetectionResult" action get the item name and state.
     */
    private void setDetectResult(int state) {
        Intent intent = new Intent("displayDetectionResult");
        intent.putExtra("DETECTION_NAME", "lcd_display");
        intent.putExtra("DETECTION_STATE", state);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Maps the end-dialog choice to a state. Normal gives 2 only when the backlight passed and 3
     * otherwise; every fail choice records a level-1 fault built for mTestFolding and gives 3. An
     * unknown value changes nothing.
     */
    private void setChooseResult() {
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        switch (this.mCurrentChooseResult) {
            case RESULT_NORMAL:
                this.mIsLcdPointSuccess = true;
                if (this.mIsLcdDetectSuccess) {
                    setState(2);
                } else {
                    setState(3);
                }
                break;
            case RESULT_UNEVEN_FAIL:
                // FaultBuilder, given mTestFolding, supplies the fault and advice codes sent to
                // the saver from the three registered pairs.
                FaultBuilder failBuilder = new FaultBuilder(mTestFolding)
                        .addPhone("842001003", "542001003")
                        .addUnFold("842001018",
                                "542001018")
                        .addFold("842001024",
                                "542001024");
                saver.addFaultAdvice(getModuleName(), failBuilder.getFaultId(), failBuilder.getAdvId(),
                        1);
                setState(3);
                break;
            case RESULT_POINT_DEFECT_FAIL:
                FaultBuilder pointBuilder = new FaultBuilder(mTestFolding)
                        .addPhone("842001004",
                                "542001004")
                        .addUnFold("842001019",
                                "542001019")
                        .addFold("842001025",
                                "542001025");
                saver.addFaultAdvice(getModuleName(), pointBuilder.getFaultId(), pointBuilder.getAdvId(),
                        1);
                setState(3);
                break;
            case RESULT_LINE_DEFECT_FAIL:
                saveLineDefectFail(saver, getModuleName());
                break;
            case RESULT_COLOR_CAST_FAIL:
                saveColorCaseFail(saver, getModuleName());
                break;
            case RESULT_FLOWERS_SCREEN_FAIL:
                saveFlowerScreenFail(saver, getModuleName());
                break;
            default:
                Log.e(TAG, "not information be saved");
        }
    }

    /**
     * Line-defect failure: codes come from FaultBuilder for the current leg, then state 3.
     */
    private void saveLineDefectFail(DetectResultSaver saver, String moduleName) {
        FaultBuilder lineDefectBuilder = new FaultBuilder(mTestFolding)
                .addPhone("842001005", "542001005")
                .addUnFold("842001020",
                        "542001020")
                .addFold("842001026",
                        "542001026");
        saver.addFaultAdvice(moduleName, lineDefectBuilder.getFaultId(), lineDefectBuilder.getAdvId(),
                1);
        setState(3);
    }

    /**
     * Color-cast failure: same pattern with its own three code pairs.
     */
    private void saveColorCaseFail(DetectResultSaver saver, String moduleName) {
        FaultBuilder colorCastBuilder = new FaultBuilder(mTestFolding)
                .addPhone("842001006", "542001006")
                .addUnFold("842001021",
                        "542001021")
                .addFold("842001027",
                        "542001027");
        saver.addFaultAdvice(moduleName, colorCastBuilder.getFaultId(), colorCastBuilder.getAdvId(),
                1);
        setState(3);
    }

    /**
     * Flower-screen failure: same pattern with its own three code pairs.
     */
    private void saveFlowerScreenFail(DetectResultSaver saver, String moduleName) {
        FaultBuilder flowerScreenBuilder = new FaultBuilder(mTestFolding)
                .addPhone("842001007", "542001007")
                .addUnFold("842001022",
                        "542001022")
                .addFold("842001028",
                        "542001028");
        saver.addFaultAdvice(moduleName, flowerScreenBuilder.getFaultId(),
                flowerScreenBuilder.getAdvId(), 1);
        setState(3);
    }

    @Override
    String getModuleName() {
        return "lcd_display";
    }

    /**
     * get end dialog when LCD diag end.
     *
     * @return 0: dialog exits
     */
    public int getLcdDialogEnd() {
        // Shows the end step first, then reports 0 if an end dialog exists and 1 otherwise. On
        // small displays the dialog is not built by that call, so the result reflects any dialog
        // left from before.
        showLcdDiagEnd();
        return NullUtil.isNull(mEndDialog) ? 1 : 0;
    }

    /**
     * Inflates a new tips layout without attaching it, rebinds the text views, then stacks
     * PaintView and the tips layout in the container and sets it as content. If there is no
     * inflater or inflation fails, the previous views stay.
     */
    private void addTipsView() {
        View showTips = null;
        if (mInflater != null) {
            showTips = mInflater.inflate(com.huawei.detectrepair.detectionengine.R.layout.dt_lcd_text_layout,
                    mViewContainer, false);
        }
        if (showTips == null) {
            return;
        }
        this.mTextViewTips = showTips.findViewById(R.id.tips_show);
        this.mTextViewRoundTips = showTips.findViewById(R.id.round_tips);
        this.mTextViewRoundNoticeTips = showTips.findViewById(R.id.round_notice_tips);
        this.mBottomTextViewTips = showTips.findViewById(R.id.bottom_tips);
        this.mVerticalScrollView = showTips.findViewById(R.id.scrollView);
        // Text is resized to the default size only when the display scaling check reports scaling.
        if (ViewUtils.isScaled(this)) {
            ViewUtils.updateTextScale(this, mTextViewTips, DEFAULT_TEXT_SIZE);
            ViewUtils.updateTextScale(this, mTextViewRoundTips, DEFAULT_TEXT_SIZE);
        }
        if (this.mTextViewTips != null) {
            this.mTextViewTips.setAlpha(1.0f);
            this.mTextViewTips.setGravity(Gravity.CENTER);
            this.mTextViewTips.setTextColor(getResources().getColor(R.color.dt_mmi_lcd_touch_text));
        }
        LinearLayout layout = showTips.findViewById(R.id.round_LinearLayout);
        // Small displays hide the main tip and use the round tip layout with the scroll view,
        // which also carries the swipes there because PaintView passes its touches on.
        if (this.mIsSmallDisplay) {
            mTextViewTips.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            mVerticalScrollView.setVisibility(View.VISIBLE);
        }
        if (this.mBottomTextViewTips != null) {
            this.mBottomTextViewTips.setAlpha(1.0f);
            this.mBottomTextViewTips.setTextColor(getResources().getColor(R.color.dt_mmi_lcd_touch_text));
        }
        LinearLayout mTextviewLcdTest = showTips.findViewById(R.id.textview_lcd_test);
        // A View can have only one parent, so PaintView is removed from its previous container
        // before it is added again.
        if (this.mPaintView.getParent() instanceof ViewGroup && this.mPaintView.getParent() != null) {
            ((ViewGroup) this.mPaintView.getParent()).removeView(this.mPaintView);
        }
        mViewContainer.addView(mPaintView);
        mViewContainer.addView(mTextviewLcdTest);
        setContentView(mViewContainer);
        // Swipes detected by the scroll view feed switchImage with the flags shown; the flag
        // decides the direction exactly as in startDetect.
        this.mVerticalScrollView.setTouchListen(new VerticalScrollView.TouchListen() {
            @Override
            public void onSwipeNext() {
                switchImage(false);
            }

            @Override
            public void onSwipeBefore() {
                switchImage(true);
            }
        });
    }

    /**
     * Moves mColorIndex one step and then redraws through startLcdTest, after the color-settings
     * check has run once.
     */
    @Override
    protected void startDetect() {
        Log.i(TAG, "start detect");
        // On small displays, nothing moves until the start button has set mIsStartSmallDisplay.
        if (!mIsStartSmallDisplay & this.mIsSmallDisplay) {
            return;
        }
        // Forward when mIsNext is set or while still before step 1, so -1 goes to 0 and 0 goes to
        // 1 even on a backward swipe. Small displays never step back below 1; other screens step
        // back, for example from 5 to 4.
        if (this.mIsNext || this.mColorIndex < BACKGROUND_DIALOG + 1) {
            mColorIndex++;
        } else if (mIsSmallDisplay && mColorIndex == BACKGROUND_DIALOG + 1) {
            return;
        } else {
            mColorIndex--;
        }
        // Runs once, and only outside repair mode and when lock detection is off.
        if (!mIsCheckedColorSetting && !VALUE_REPAIR_MODE_OPEN.equalsIgnoreCase(CommonUtils.getRepairMode())
            && !LockDetection.getIsLockDetection()) {
            this.mIsCheckedColorSetting = true;
            ColorSettingsDetection detection = new ColorSettingsDetection();
            detection.startCheck(mContext, mDetectFlag, "lcd_display");
        }
        startLcdTest();
    }

    /**
     * get next image from input parameter true is next, false is before.
     *
     * @param next true: image to next; false: image to before.
     */
    private void switchImage(boolean next) {
        // The direction is stored first, because startDetect reads mIsNext rather than a
        // parameter.
        this.mIsNext = next;
        if (!mIsHasInit) {
            initTestParameter();
        }
        if (mIsInkScreen) {
            long nowTime = System.currentTimeMillis();
            // Example: an accepted swipe at 10000 ms blocks the next until after 12000 ms; a swipe
            // at 11500 ms is dropped and does not reset the timer.
            if (nowTime - inkTestLastTime > DEFAULT_SCREEN_CHANGE_DELAY_TIME) {
                inkTestLastTime = nowTime;
                // Steps are accepted only up to mImages.size(); once the end step is passed,
                // swipes are ignored.
                if (mColorIndex <= mImages.size()) {
                    startDetect();
                }
            }
        } else {
            // Standard screens accept swipes up to step 8 and small displays up to step 6, so the
            // index can go at most one past the last pattern, which triggers the end.
            if (mColorIndex <= BACKGROUND_COLOR_GRAD && !mIsSmallDisplay
                    || (mIsSmallDisplay && this.mColorIndex <= BACKGROUND_BLACK_IN_WHITE)) {
                startDetect();
            }
        }
    }

    /**
     * With mImmediatelyFinish false, the activity stays open and only the stop flag is set; the
     * fold listener later finishes it for real.
     */
    @Override
    public void finish() {
        if (this.mImmediatelyFinish) {
            super.finish();
        }
        stopTestItem();
    }

    /**
     * A missing result intent leaves mIsLcdDetectSuccess unchanged; a missing state extra is read
     * as 3, a failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LCD_BACK_LIGHT_CODE) {
            if (data != null) {
                int state = data.getIntExtra("DETECTION_STATE",
                        3);
                handleResultCode(state);
            }
        }
    }

    /**
     * State 2 marks the backlight as passed, states 3 and -1 mark it as failed, and any other
     * value keeps the previous flag.
     */
    private void handleResultCode(int state) {
        switch (state) {
            case 2:
                mIsLcdDetectSuccess = true;
                break;
            case 3:
            case -1:
                mIsLcdDetectSuccess = false;
                break;
            default:
                Log.i(TAG, "ResultRecord no state" + state);
                break;
        }
    }

    /**
     * Showing dialogs are dismissed so none outlive the window, and the fold listener is
     * unregistered before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (this.mStartDialog != null && this.mStartDialog.isShowing()) {
            this.mStartDialog.dismiss();
        }
        if (this.mFoldDialog != null && this.mFoldDialog.isShowing()) {
            this.mFoldDialog.dismiss();
        }
        if (this.mEndDialog != null && this.mEndDialog.isShowing()) {
            this.mEndDialog.dismiss();
        }
        if (mDisplayModeListener != null) {
            HwFoldScreenManagerEx.unregisterFoldDisplayMode(mDisplayModeListener);
        }
        super.onDestroy();
    }

    private boolean isActivityRunNormal() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Null dialogs and finishing or destroyed activities are skipped, so early steps can call this
     * before a dialog exists.
     */
    private void showDialog(AlertDialog dialog) {
        if (dialog != null && isActivityRunNormal()) {
            dialog.show();
        }
    }

    public boolean isSupportForceExit() {
        return isSupportForceFail();
    }

    /**
     * Implement view.
     */
    public class PaintView extends View {
        /**
         * The block grid is 4 columns by 8 rows for drawRect; swipes shorter than 100 px
         * horizontally are ignored.
         */
        private static final int DIVIDE_WIDTH = 4;
        private static final int DIVIDE_HEIGHT = 8;
        private static final int MIN_SLIDE_DISTANCE = 100;

        /**
         * One entry per grid row as {start column, column count}; a count of 0 draws nothing
         * visible. Row {3, 1} is a black block in the rightmost quarter, and {0, 4} is a
         * full-width black bar.
         */
        private final int[][] mImageBlackInWhites = {{0, 0}, {0, 4}, {3, 1}, {0, 4}, {0, 1}, {0, 4}, {3, 1},
            {0, 4}};

        private final int[][] mImageWhiteInBlacks = {{0, 4}, {0, 0}, {0, 3}, {0, 0}, {1, 3}, {0, 0}, {0, 3},
            {0, 0}};

        /**
         * Eight equal vertical strips for drawColor; the transparent first and last strips leave
         * whatever lies beneath visible at the edges.
         */
        private final int[] mImageColorGrads = {Color.TRANSPARENT, Color.YELLOW, Color.MAGENTA, Color.RED, Color.CYAN,
            Color.GREEN, Color.BLUE, Color.TRANSPARENT};

        private int mHeight;

        private int mWidth;

        private Paint mBgPaint;

        /**
         * Touch positions recorded by onTouchEvent; only mStartTouchX and mEndTouchX feed the
         * swipe distance.
         */
        private float mStartX = 0f;

        private float mEndX = 0f;

        private Context mContext;

        private float mStartTouchX = 0f;

        private float mEndTouchX = 0f;

        PaintView(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        /**
         * Takes the screen size for drawing and saves it as the "[LCD Resolution]" info record,
         * for example "(1080,2400)", each time a PaintView is built.
         */
        private void init() {
            this.mWidth = Utils.getScreenWidth(mContext);
            this.mHeight = Utils.getScreenHeight(mContext);
            ModuleInfo info = new ModuleInfo(null, "lcd_display",
                "INFO");
            info.addUniqInfo("[LCD Resolution]:",
                LEFT_CURVES + mWidth + COMMA_STRING + mHeight + RIGHT_CURVES);
            ModuleInfo.save(info);
            mBgPaint = new Paint();
            this.setOnLongClickListener(onLongClickListener);
        }

        /**
         * Refreshes the size after a fold change, so the next draw fills the new screen.
         */
        private void onConfigChanged() {
            mWidth = Utils.getScreenWidth(mContext);
            mHeight = Utils.getScreenHeight(mContext);
        }

        /**
         * Writes one text and color to the main and round tip views, and only the color to the
         * bottom and notice tips; it relies on addTipsView having bound all four.
         */
        private void drawText(int color, String text) {
            mTextViewTips.setText(text);
            mTextViewTips.setTextColor(color);
            mBottomTextViewTips.setTextColor(color);
            mTextViewRoundNoticeTips.setTextColor(color);
            mTextViewRoundTips.setText(text);
            mTextViewRoundTips.setTextColor(color);
        }

        /**
         * Splits the width evenly across the colors. With a width of 1080 and 8 colors, each strip
         * is 135 px wide: strip 0 covers 0 to 135 and strip 7 covers 945 to 1080. An empty array
         * draws nothing.
         */
        private void drawColor(Canvas canvas, int[] imageColorGrad) {
            int bgColorNum = imageColorGrad.length;
            if (bgColorNum <= 0) {
                return;
            }
            float bgColorWidth = (float) mWidth / bgColorNum;
            for (int i = 0; i < bgColorNum; i++) {
                float bgLeft = i * bgColorWidth;
                float bgRight = bgLeft + bgColorWidth;
                mBgPaint.setColor(imageColorGrad[i]);
                canvas.drawRect(bgLeft, 0, bgRight, mHeight, mBgPaint);
            }
        }

        /**
         * show prompt msg depends on background.
         */
        private void showPromptMsg() {
            // Text colors are chosen to contrast with each background: red on green, green on red,
            // yellow on blue, white on black and black on white.
            switch (mColorIndex) {
                case BACKGROUND_GREEN:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_green));
                    break;
                case BACKGROUND_RED:
                    drawText(Color.GREEN, getString(R.string.dt_mmi_display_bg_red));
                    break;
                case BACKGROUND_BLUE:
                    drawText(Color.YELLOW, getString(R.string.dt_mmi_display_bg_blue));
                    break;
                case BACKGROUND_BLACK:
                    drawText(Color.WHITE, getString(R.string.dt_mmi_display_bg_black));
                    break;
                case BACKGROUND_WHITE:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_white));
                    break;
                case BACKGROUND_BLACK_IN_WHITE:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_black_in_white));
                    break;
                case BACKGROUND_WHITE_IN_BLACK:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_white_in_black));
                    break;
                case BACKGROUND_COLOR_GRAD:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_color_grad));
                    break;
                default:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_prompt));
                    break;
            }
        }

        /**
         * show round prompt msg depends on background.
         */
        private void showRoundPromptMsg() {
            // Round-display prompts for the small-display sequence, where step 6 is the strip
            // pattern rather than a block pattern.
            switch (mColorIndex) {
                case BACKGROUND_GREEN:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_green_round));
                    break;
                case BACKGROUND_RED:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_red_round));
                    break;
                case BACKGROUND_BLUE:
                    drawText(Color.WHITE, getString(R.string.dt_mmi_display_bg_blue_round));
                    break;
                case BACKGROUND_BLACK:
                    drawText(Color.WHITE, getString(R.string.dt_mmi_display_bg_black_round));
                    break;
                case BACKGROUND_WHITE:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_white_round));
                    break;
                case BACKGROUND_BLACK_IN_WHITE:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_color_grad_round));
                    break;
                default:
                    drawText(Color.RED, getString(R.string.dt_mmi_display_bg_prompt));
                    break;
            }
        }

        /**
         * show prompt msg depends on background.
         */
        private void showInkPromptMsg() {
            // Indexed by the same mColorIndex as the ink images, so step n's prompt describes
            // image n-1.
            switch (mColorIndex) {
                case INK_BACKGROUND_BLACK:
                    drawText(Color.WHITE, getString(R.string.ink_dt_mmi_display_bg_black));
                    break;
                case INK_BACKGROUND_WHITE:
                    drawText(Color.BLACK, getString(R.string.ink_dt_mmi_display_bg_white));
                    break;
                case INK_BACKGROUND_GREY:
                    drawText(Color.BLACK, getString(R.string.ink_dt_mmi_display_bg_grey));
                    break;
                case INK_BACKGROUND_BLACK2:
                    drawText(Color.WHITE, getString(R.string.ink_dt_mmi_display_bg_black));
                    break;
                case INK_BACKGROUND_GRAYSCALE:
                    drawText(Color.BLACK, getString(R.string.ink_dt_mmi_display_bg_grey_scale));
                    break;
                case INK_BACKGROUND_CHECKERBOARD:
                    drawText(Color.GRAY, getString(R.string.ink_dt_mmi_display_bg_checkerboard));
                    break;
                case INK_BACKGROUND_WHITE2:
                    drawText(Color.BLACK, getString(R.string.ink_dt_mmi_display_bg_white));
                    break;
                default:
                    drawText(Color.BLACK, getString(R.string.dt_mmi_display_bg_prompt));
                    break;
            }
        }

        /**
         * Ink screens draw nothing here because the image is the background; only the prompt is
         * refreshed. Other screens paint the step's pattern, then write the prompt once if a new
         * step armed the flag.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mIsInkScreen) {
                if (mIsShouldShowPrompt) {
                    showInkPromptMsg();
                }
                mIsShouldShowPrompt = false;
                return;
            }
            switch (mColorIndex) {
                case BACKGROUND_BLACK_IN_WHITE:
                    // On small displays, step 6 is the strip pattern under the gradient
                    // foreground; on other screens it is the black-in-white block pattern.
                    if (mIsSmallDisplay) {
                        drawColor(canvas, mImageColorGrads);
                    } else {
                        drawRect(canvas, mImageBlackInWhites);
                    }
                    break;
                case BACKGROUND_WHITE_IN_BLACK:
                    drawRect(canvas, mImageWhiteInBlacks);
                    break;
                case BACKGROUND_COLOR_GRAD:
                    drawColor(canvas, mImageColorGrads);
                    break;
                default:
                    Log.i(TAG, "no item");
                    break;
            }
            if (mIsShouldShowPrompt) {
                if (mIsSmallDisplay) {
                    mBottomTextViewTips.setVisibility(View.VISIBLE);
                    showRoundPromptMsg();
                } else {
                    showPromptMsg();
                }
            }
            mIsShouldShowPrompt = false;
        }

        /**
         * Each row spans one eighth of the height. On a 1080 by 2400 screen, blocks are 270 by
         * 300, so row 2 with {3, 1} fills x 810 to 1080 and y 600 to 900 in black.
         */
        private void drawRect(Canvas canvas, int[][] images) {
            float blockWidth = (float) mWidth / DIVIDE_WIDTH;
            float blockHeight = (float) mHeight / DIVIDE_HEIGHT;
            for (int i = 0; i < images.length; i++) {
                float left = images[i][0] * blockWidth;
                float top = i * blockHeight;
                float right = left + images[i][1] * blockWidth;
                float bottom = (i + 1) * blockHeight;
                if (images[i][1] <= 0) {
                    mBgPaint.setColor(Color.WHITE);
                } else {
                    mBgPaint.setColor(Color.BLACK);
                }
                canvas.drawRect(left, top, right, bottom, mBgPaint);
            }
        }

        /**
         * Redraws on a long press and returns false, so the press is not reported as consumed.
         */
        private OnLongClickListener onLongClickListener = v -> {
            mPaintView.invalidate();
            return false;
        };

        /**
         * Small displays skip swipe handling here and get their swipes from the scroll view
         * instead. Elsewhere a lift compares the horizontal travel and always forwards the event
         * to View so its click handling still runs.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            if (mIsSmallDisplay) {
                return super.onTouchEvent(motionEvent);
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartTouchX = mStartX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mEndTouchX = mEndX = motionEvent.getX();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!mIsSmallDisplay) {
                        // A lift clears the main tip, so a tap without a swipe hides the prompt; a
                        // swipe that changes step writes a new one.
                        mTextViewTips.setText("");
                    }
                    performClick();
                    mEndTouchX = mEndX = motionEvent.getX();
                    float xDistance = mStartTouchX - mEndTouchX;
                    Log.i(TAG, "xDistance = " + xDistance);
                    // Example: down at x 600 and up at 450 gives a distance of 150, forward; up at
                    // 700 gives -100, back; up at 550 gives 50, ignored.
                    if (Math.abs(xDistance) >= MIN_SLIDE_DISTANCE) {
                        if (xDistance > 0f) {
                            switchImage(true);
                        } else {
                            switchImage(false);
                        }
                    }
                    mStartX = 0F;
                    mEndX = 0F;
                    invalidate();
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(motionEvent);
        }

        /**
         * Called from onTouchEvent on each lift, so click listeners and accessibility click events
         * run through View.
         */
        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
