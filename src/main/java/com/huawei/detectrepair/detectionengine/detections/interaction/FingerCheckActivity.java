/*
 * Runs a manual touch-panel test in up to three stages: a full-screen grid the user traces with a
 * finger, an accuracy stage, and a timed random-touch stage, each shown as a view inside one
 * FrameLayout. Control passes between stages through the dialog held in mChooseDialog, rebuilt for
 * each stage, and through listener callbacks from the accuracy and random views; pass routes end
 * in setState(2), fail routes in setState(3), and the power key starts a forced failure that
 * depends on the stage. Outcomes are written to the detect result saver under the "tp" item, with
 * fault IDs returned by a FaultBuilder built from mTestFolding. The grid lives in the inner
 * MyView, which is sized by the static sRows and sColumns, paints touched cells into an off-screen
 * bitmap and shows the choose dialog once its border ring and both diagonal bands are filled. A
 * notch width read from a system property marks top-row cells as filled without a touch, and a
 * secure setting changed for that is restored in onDestroy.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.tpview.AccuracyDetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.tpview.ItpTouchListener;
import com.huawei.detectrepair.detectionengine.detections.interaction.tpview.RandomTouchDetectView;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FaultBuilder;
import com.huawei.detectrepair.detectionengine.utils.InkScreenUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

/**
 * 手动点击功能
 */
public class FingerCheckActivity extends CombineBaseActivity {
    /**
     * Zero indexes for the grid's top row and left column; MyView also uses them as the origin
     * when drawing its bitmap and as bounds in isNeedIndex.
     */
    public static final int FIRST_ROW = 0;
    public static final int FIRST_COLUMN = 0;
    private static final String TAG = "FingerCheckActivity";
    /**
     * Grid size of 24 rows by 11 columns; initTestParameter copies these into sRows and sColumns,
     * which every grid formula in MyView reads.
     */
    private static final int ROW_NUM_FIELD = 24;
    private static final int COLUMNS_NUM_FIELD = 11;
    private static final int HALF_DIVIDER = 2;
    private static final int NUM_FOUR = 4;
    /**
     * Used only in getNoTouchCount, as the ratio at or above which the notch covers three top-row
     * cells.
     */
    private static final int YELLOW_COLOR_INDEX_TWO = 2;
    /**
     * Column 5 is the middle of the 11 columns (0 to 10); the notch cells in the top row are
     * centred on it.
     */
    private static final int POINT_NUM_FIVE = 5;
    private static final int POINT_INDEX_TWO = 2;
    private static final int TOUCH_MIN_NUM_TWO = 2;
    /**
     * Rows 11 and 12 are where the two diagonal bands overlap, so ptInPolygon settles which band a
     * touch there fills.
     */
    private static final int POINT_Y_DEFAULT_NUM_ELEVEN = 11;
    private static final int POINT_Y_NUM_TWELVE = 12;
    private static final int DRAW_LINE_TYPE_TWO = 2;
    private static final float SHADOW_LAYER_RADIUS = 6.0f;
    private static final float SHADOW_LAYER_DX = 0.0f;
    private static final float SHADOW_LAYER_DY = 1.0f;
    private static final int COLUMNS_NUM_NINE = 9;
    /**
     * Static grid size, set in initTestParameter; it must be set before getNoTouchCount divides by
     * sColumns and before any MyView is built, or its arrays and cell sizes come out wrong.
     */
    private static int sRows;
    private static int sColumns;
    /**
     * Result codes passed to setResult: back key, pass, choose-dialog failure path via
     * onDetectFail, and the power-key forced failure.
     */
    public static final int DETECTION_QUIT = -2;
    public static final int DETECTION_SUCCEED = 2;
    public static final int DETECTION_FAILED = 3;
    public static final int DETECTION_FORCE_FAILED = 4;
    /**
     * Values of mCurrentFingerCheckStage; handlePowerEvent acts only on the first two, so the
     * random-touch stage has no forced failure.
     */
    private static final int FINGER_CHECK_STAGE_FULL_TOUCH = 0;
    private static final int FINGER_CHECK_STAGE_ACCU_TOUCH = 1;
    private static final int FINGER_CHECK_STAGE_RANDOM_TOUCH = 2;
    private static final int CELL_TEN_TIMES = 10;
    /**
     * Extra strings saved with the "tp" result: the fail and pass ones come from the choose
     * dialog, the force-fail one from handleFullTouchForceFail.
     */
    private static final String FINGER_TOUCH_RESULT_EXTRA_FAIL = "/Touch fail";
    private static final String FINGER_TOUCH_RESULT_EXTRA_FORCE_FAIL = "force fail";
    private static final String FINGER_TOUCH_RESULT_EXTRA_PASS = "/Touch pass";
    /**
     * Secure setting key read and reset in getNoTouchCount and put back by recoveryScreenState.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * System property whose first comma-separated number getNoTouchSize takes as the notch width
     * in pixels; the default yields a width of 0, meaning no notch.
     */
    private static final String SYSTEM_PROPERTIES_NOTCH_SIZE = "ro.config.hw_notch_size";
    private static final int NO_TOUCH_COUNT_NUM_THREE = 3;
    private static final int NO_TOUCH_COUNT_NUM_FIVE = 5;
    /**
     * Raw window flag added as-is in addWindowFlags.
     */
    private static final int WINDOW_FLAG = 0x10000000;
    private static final int REDUCE_CELL_TWO = 2;
    private static final int REDUCE_CELL_THREE = 3;
    private static final int VIEW_SIZE_SEVEN_HUNDRED_TWENTY = 720;
    private static final int FONT_SIZE_NUM_THIRTY = 30;
    private static final String NOTCH_SIZE_DEFAULT_VALUE = "0,0,0,0";
    private static final int RANDOM_TOUCH_DETECT_TIME = 60;
    private static final float DEFAULT_TEXT_SIZE = 15.0f;
    private static final int CELL_MULTIPLE_TWO = 2;
    private static final String LEFT_CURVES = "(";
    private static final String RIGHT_CURVES = ")";
    private static final String POINT = ",";
    private static final String TEXT_COLOR_STRING = "#FFFFFF";
    /**
     * Name of the WindowManager.LayoutParams constant that onCreate reads by reflection.
     */
    private static final String DISPLAY_CUTOUT_MODE_ALWAYS = "LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS";
    // 当前自检阶段
    private int mCurrentFingerCheckStage;
    /**
     * Force-fail gates: the power key does nothing until the user has touched something in the
     * current stage; they are set by the accuracy listener and by MyView painting, and cleared
     * when a configuration change rebuilds the views.
     */
    private boolean mIsAccuracyDetectForceFailAvailable;
    private boolean mIsFullTouchForceFailAvailable;
    // 无触控区域显示点个数，可按1，3，5配置
    private int mNoTouchCount;
    private int mScreenWidth;
    private int mScreenHeight;
    private Paint mPaint;
    private View mTipContainerView;
    private HwColumnLinearLayout mTextViews;
    private FrameLayout mViewContainer;
    private View mView;
    /**
     * Reassigned by each stage: the grid's pass/fail dialog from initChooseDialog, then the
     * random-touch offer in the accuracy listener, then the random-touch confirm dialog.
     */
    private AlertDialog mChooseDialog;
    private AlertDialog mAccuracyTouchConfirmDialog;
    /**
     * Value the notch secure setting had before getNoTouchCount forced it to 0, kept so
     * recoveryScreenState can write it back.
     */
    private int mScreenState;
    /**
     * Set by the full-touch forced failure so MyView.onDraw stops showing the choose dialog after
     * the test has ended.
     */
    private boolean mIsTestFinished;
    private LayoutInflater mInflater;
    private boolean mIsNeedDoubleScreenCheck;
    private boolean mIsExpand;
    /**
     * 0 when no fold check is needed, 1 when expanded, 2 when folded; given to every FaultBuilder
     * to pick the recorded IDs.
     */
    private int mTestFolding;
    private TextView mText;
    private TextView mNotice;
    private boolean mIsFold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every field is reset here rather than relying on defaults, so a recreated activity
        // starts at the full-touch stage with force-fail gates closed and no notch state.
        mIsTestFinished = false;
        mTipContainerView = null;
        mTextViews = null;
        mViewContainer = null;
        mText = null;
        mNotice = null;
        mNoTouchCount = 0;
        mScreenState = 0;
        mCurrentFingerCheckStage = FINGER_CHECK_STAGE_FULL_TOUCH;
        mIsAccuracyDetectForceFailAvailable = false;
        mIsFullTouchForceFailAvailable = false;
        mIsNeedDoubleScreenCheck = false;
        mIsExpand = false;
        mIsFold = false;
        mIsSuitBorder = false;
        // The fold flags and mTestFolding are set before super.onCreate, so they are ready before
        // anything the base class runs.
        initDoubleCheck();
        super.onCreate(savedInstanceState);
        setRingBorder();
        // SDK level above 27 means API 28 or later; the cutout-mode constant is fetched
        // reflectively and ifPresent skips the whole step when the field cannot be found.
        if (Build.VERSION.SDK_INT > 27) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            CompatUtils.getField(WindowManager.LayoutParams.class, DISPLAY_CUTOUT_MODE_ALWAYS).ifPresent(field -> {
                try {
                    // getInt(null) reads the static constant's value, which is then applied to the
                    // window so content may lay out into the display cutout.
                    lp.layoutInDisplayCutoutMode = field.getInt(null);
                    getWindow().setAttributes(lp);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "IllegalArgumentException while get layout!");
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "can not find layout in display cutout mode");
                }
            });
        }
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * Derives the fold mode once: expanded gives mTestFolding 1, folded gives 2, neither gives 0;
     * expanded wins if both report true.
     */
    private void initDoubleCheck() {
        mIsExpand = DoubleCheckUtil.isExpandToFingerTouch(this);
        mIsFold = DoubleCheckUtil.isFoldToFingerTouch(this);
        mIsNeedDoubleScreenCheck = mIsExpand || mIsFold;
        if (!mIsNeedDoubleScreenCheck) {
            mTestFolding = 0;
        } else if (mIsExpand) {
            mTestFolding = 1;
        } else {
            mTestFolding = 2;
        }
    }

    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(this);
        ColumnUtil.setHwColumnLinearLayout(this, mTextViews, true);
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_touch;
    }

    @Override
    public void finish() {
        super.finish();
        DetectHelper.clearHwWindowFlag(getWindow());
        if (mIsNeedDoubleScreenCheck) {
            DoubleCheckUtil.setFoldForFingerTouch(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Power is consumed here and never reaches the base class; back records DETECTION_QUIT and
        // then falls through to the default handling; other keys are only logged.
        Log.i(TAG, "keyCode " + keyCode + " pressed");
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            handlePowerEvent();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(DETECTION_QUIT);
        } else {
            Log.i(TAG, "ignore key event");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses the forced failure for the current stage; in the random-touch stage only a log line
     * is written.
     */
    private void handlePowerEvent() {
        switch (mCurrentFingerCheckStage) {
            case FINGER_CHECK_STAGE_FULL_TOUCH:
                handleFullTouchForceFail();
                break;
            case FINGER_CHECK_STAGE_ACCU_TOUCH:
                handleAccuracyDetectForceFail();
                break;
            default:
                Log.i(TAG, "unknown stage:" + mCurrentFingerCheckStage);
                break;
        }
    }

    /**
     * Records a hardware failure for the grid stage: result 1 for "tp", a fault and advice pair
     * from the builder, the force-fail extra string and a HW_FAIL module entry, then returns
     * DETECTION_FORCE_FAILED.
     */
    private void handleFullTouchForceFail() {
        Log.i(TAG, "handleFullTouchForceFail");
        // Without at least one painted cell or band row in the grid, the power key is ignored.
        if (!mIsFullTouchForceFailAvailable) {
            Log.e(TAG, "handleFullTouchForceFail: mIsFullTouchForceFailAvailable is false");
            return;
        }
        // Set before finishing so a pending MyView redraw cannot show the choose dialog over the
        // failing activity.
        mIsTestFinished = true;
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        detectResultSaver.updateResultOfTestItem("tp", 1);
        FaultBuilder builder = new FaultBuilder(mTestFolding)
                .addPhone("842002004", "542002004")
                .addUnFold("842002027", "542002027")
                .addFold("842002033", "542002033");
        detectResultSaver.addFaultAdvice("tp", builder.getFaultId(), builder.getAdvId(), 1);
        detectResultSaver.addExtraStr("tp", FINGER_TOUCH_RESULT_EXTRA_FORCE_FAIL);
        ModuleInfo.save(new ModuleInfo(null, "tp", "HW_FAIL"));

        setResult(DETECTION_FORCE_FAILED);
        finish();
    }

    /**
     * Records an accuracy-stage failure with result 1 and a fault ID only; the advice ID is empty
     * and, unlike the grid stage, no extra string or module entry is saved.
     */
    private void handleAccuracyDetectForceFail() {
        Log.i(TAG, "handleAccuracyDetectForceFail");
        // Opens only after the accuracy view has reported a normal touch through onTouchedNormal.
        if (!mIsAccuracyDetectForceFailAvailable) {
            Log.e(TAG, "handleAccuracyDetectForceFail: mIsAccuracyDetectForceFailAvailable is false");
            return;
        }

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("tp", 1);
        FaultBuilder builder = new FaultBuilder(mTestFolding)
                .addPhone("842002015", "")
                .addUnFold("842002032", "")
                .addFold("842002038", "");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("tp", builder.getFaultId(), "", 1);
        setResult(DETECTION_FORCE_FAILED);
        finish();
    }

    /**
     * getRealSize gives the full physical display size including system bar areas, matching the
     * fullscreen layout the grid draws over.
     */
    private void initScreenParameter() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    /**
     * mPaint is only used in MyView.onDraw to stroke mPath with round joins and caps.
     */
    private void setPaintParameter() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Must run after initScreenParameter, since getNoTouchCount divides mScreenWidth by sColumns.
     */
    private void initTestParameter() {
        sRows = ROW_NUM_FIELD;
        sColumns = COLUMNS_NUM_FIELD;
        mNoTouchCount = getNoTouchCount();
        ModuleInfo info = new ModuleInfo(null, "tp", "INFO");
        // Logs the grid as "(11,24)", columns then rows, in the module info.
        info.addUniqInfo("[TP Block Counts]:", LEFT_CURVES + sColumns + POINT + sRows + RIGHT_CURVES);
        ModuleInfo.save(info);
    }

    /**
     * Only foldable devices rebuild here: missing dialogs are created, the current stage's view is
     * recreated at the new screen size and restarted from scratch, and the fold dialog is shown or
     * dismissed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mFoldDialog == null) {
                createFoldDialog();
            }
            if (mChooseDialog == null) {
                initChooseDialog();
            }
            // Clearing the container discards all progress, so both force-fail gates close until
            // the user touches the new view.
            if (mViewContainer != null) {
                mViewContainer.removeAllViews();
                mIsFullTouchForceFailAvailable = false;
                mIsAccuracyDetectForceFailAvailable = false;
            }
            initScreenParameter();
            // A fresh grid for the new size; it is only placed on screen if the current stage is
            // full touch.
            mView = new MyView(this, mScreenWidth, mScreenHeight);
            switch (mCurrentFingerCheckStage) {
                case FINGER_CHECK_STAGE_FULL_TOUCH:
                    if (mChooseDialog != null && mChooseDialog.isShowing()) {
                        mChooseDialog.dismiss();
                    }
                    tpTouchCheck();
                    break;
                case FINGER_CHECK_STAGE_ACCU_TOUCH:
                    if (mAccuracyTouchConfirmDialog != null && mAccuracyTouchConfirmDialog.isShowing()) {
                        mAccuracyTouchConfirmDialog.dismiss();
                    }
                    if (mChooseDialog != null && mChooseDialog.isShowing()) {
                        mChooseDialog.dismiss();
                    }
                    detectTpAccuracy();
                    break;
                case FINGER_CHECK_STAGE_RANDOM_TOUCH:
                    if (mChooseDialog != null && mChooseDialog.isShowing()) {
                        mChooseDialog.dismiss();
                    }
                    detectRandomTouch();
                    break;
                default:
                    break;
            }
            // The same rule as initView decides whether the fold prompt should be up after the
            // rebuild.
            if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
                showFoldDialog();
            } else {
                mFoldDialog.dismiss();
            }
        }
        setColumnModify();
    }

    @Override
    protected void initView() {
        // Order matters: screen size first, then grid size and notch count, then the paint used by
        // MyView, then MyView itself.
        initScreenParameter();
        initTestParameter();
        setPaintParameter();
        mView = new MyView(this, mScreenWidth, mScreenHeight);
        mViewContainer = new FrameLayout(this);
        mInflater = LayoutInflater.from(this);
        // When the fold prompt is needed the choose dialog is not built here;
        // onConfigurationChanged creates it later if still null.
        if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
            showFoldDialog();
        } else {
            initChooseDialog();
        }
    }

    @Override
    String getModuleName() {
        return "tp";
    }

    @Override
    protected boolean isSupportForceFail() {
        return true;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void saveDdtResultSaver() {

    }

    @Override
    protected void doForceFailed() {
        // The base class's force-fail request takes the same route as a power-key press.
        handlePowerEvent();
    }

    /**
     * Converts the notch width into a count of top-row cells: with a 1080-pixel screen a cell is
     * 1080 / 11 = 98 pixels (integer division), so a 400-pixel notch gives 400 / 98 = 4 and 5
     * cells, 200 gives 2 and 3 cells, 150 gives 1 and 1 cell.
     */
    public int getNoTouchCount() {
        int noTouchCount = 0;
        int conorWidth = getNoTouchSize();
        if (conorWidth > 0) {
            if (conorWidth / (mScreenWidth / sColumns) >= NUM_FOUR) {
                noTouchCount = NO_TOUCH_COUNT_NUM_FIVE;
            } else if (conorWidth / (mScreenWidth / sColumns) >= YELLOW_COLOR_INDEX_TWO) {
                noTouchCount = NO_TOUCH_COUNT_NUM_THREE;
            } else {
                noTouchCount = 1;
            }
            // Only when a notch exists, the notch secure setting is read into mScreenState and a
            // value of 1 is switched to 0 for the test.
            mScreenState = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            if (mScreenState == 1) {
                Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
            }
        }
        Log.i(TAG, "init screen no touch area," + "size:" + conorWidth + "," + "count:" + noTouchCount);
        return noTouchCount;
    }

    /**
     * Splits the property on commas and parses only the first part; a part that does not parse as
     * an integer is logged and treated as width 0.
     */
    private int getNoTouchSize() {
        String sizeStr = SystemPropertiesEx.get(SYSTEM_PROPERTIES_NOTCH_SIZE, NOTCH_SIZE_DEFAULT_VALUE);
        Log.i(TAG, "sizeStr: " + sizeStr);
        String[] size = sizeStr.trim().split(",");
        int width = 0;
        if (size.length > 0) {
            try {
                width = Integer.parseInt(size[0]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse notouch width error");
            }
        }
        return width;
    }

    /**
     * Inflates the tip overlay without attaching it, fills in the prompt texts, picks the
     * screen-reader prompt when that mode is on, and scales both texts when the display is scaled.
     */
    private void addBackGroupView() {
        if (mInflater != null) {
            mTipContainerView = mInflater.inflate(R.layout.dt_fingerchecktext_layout, mViewContainer, false);
        }
        if (mTipContainerView != null) {
            mText = mTipContainerView.findViewById(R.id.manual_touch);
            mNotice = mTipContainerView.findViewById(R.id.manual_tounch_note);
            if (mNotice != null) {
                mNotice.setText(R.string.dt_mmi_manual_tounch_note);
            }
            mText.setText(ScreenReaderUtil.getScreenReaderMode(this)
                    ? R.string.dt_mmi_tp_touch_screen_reader_tip : R.string.dt_mmi_manual_touch_all);
            if (ViewUtils.isScaled(this)) {
                ViewUtils.updateTextScale(this, mText, DEFAULT_TEXT_SIZE);
                ViewUtils.updateTextScale(this, mNotice, DEFAULT_TEXT_SIZE);
            }
            mTextViews = mTipContainerView.findViewById(R.id.textviews_finger_test);
            setDarkColor();
        }
        setColumnModify();
    }

    /**
     * Applies the special text colours only when the test is started from this app itself, and
     * adds a shadow only when the resolved colour is pure white.
     */
    private void setDarkColor() {
        if (mText == null || mNotice == null) {
            return;
        }
        if (!isTestFromSelf()) {
            return;
        }
        mText.setTextColor(getColor(R.color.dt_finger_check_text_background));
        mNotice.setTextColor(getColor(R.color.dt_finger_check_text_background));
        if (mText.getCurrentTextColor() == Color.parseColor(TEXT_COLOR_STRING)) {
            mText.setShadowLayer(SHADOW_LAYER_RADIUS, SHADOW_LAYER_DX, SHADOW_LAYER_DY,
                    getColor(R.color.dt_finger_check_text_shadowLayer));
            mNotice.setShadowLayer(SHADOW_LAYER_RADIUS, SHADOW_LAYER_DX, SHADOW_LAYER_DY,
                    getColor(R.color.dt_finger_check_text_shadowLayer));
        }
    }

    // 全屏触控
    private void tpTouchCheck() {
        // A View can have only one parent, so mView is detached from any previous container before
        // it is added again.
        addBackGroupView();
        if (mView.getParent() != null) {
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        mViewContainer.addView(mView);
        if (mTextViews != null) {
            mViewContainer.addView(mTextViews);
        }
        // The grid is the bottom layer and the text column is drawn on top of it.
        setContentView(mViewContainer);
    }

    @Override
    protected void addWindowFlags() {
        // Window features must be requested before any content is set, so this runs during window
        // setup rather than in initView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(getWindow());
        super.addWindowFlags();
    }

    @Override
    protected void onDetectReady() {
        // Starts the grid automatically only when mDetectFlag is 0; otherwise the grid waits for
        // startDetect.
        if (mDetectFlag == 0) {
            tpTouchCheck();
        }
    }

    @Override
    protected void onDetectDoing() {
        // Replaces the test screen with the detect-repair layout and its title text.
        setContentView(R.layout.dt_detect_repair);
        TextView textView = findViewById(R.id.tv_tp_range_title);
        textView.setText(R.string.dt_mmi_manual_tp_range_not_touch);
    }

    @Override
    protected void onDetectSucc() {
        setResult(DETECTION_SUCCEED);
        finish();
    }

    @Override
    protected void onDetectFail() {
        setResult(DETECTION_FAILED);
        finish();
    }

    @Override
    protected void initDdtResultSaver() {
        // Marks the "tp" item with -1 before any stage has produced a result.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("tp", -1);
    }

    /**
     * 流程检测开始检测
     */
    @Override
    protected void startDetect() {
        tpTouchCheck();
    }

    @Override
    protected void stopDetect() {
    }

    /**
     * Dialog shown when the grid is complete: "normal" records the pass ID and extra string, then
     * goes to the accuracy stage unless this is a final test, in which case it passes directly;
     * "abnormal" records result 1, a fault and advice pair, and a MANUAL_TEST_NFF entry, then
     * fails.
     */
    private void initChooseDialog() {
        mChooseDialog = new AlertDialog.Builder(this).setTitle(R.string.dt_mmi_bn_dialog_tp_prompt)
                .setMessage(R.string.dt_mmi_bn_dialog_tp_message)
                .setPositiveButton(R.string.dt_mmi_tp_normal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FaultBuilder builder = new FaultBuilder(mTestFolding)
                                .addPhone("842002005", "")
                                .addUnFold("842002028", "")
                                .addFold("842002034", "");
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("tp",
                                FINGER_TOUCH_RESULT_EXTRA_PASS);
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                .addFaultId("tp", builder.getFaultId(), 0);
                        // Final tests stop after the grid; other runs continue with the accuracy
                        // stage.
                        if (!DetectHelper.isFinalTest()) {
                            detectTpAccuracy();
                        } else {
                            setState(2);
                        }
                    }
                }).setNegativeButton(R.string.dt_mmi_tp_abnormal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                .updateResultOfTestItem("tp", 1);
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("tp",
                                FINGER_TOUCH_RESULT_EXTRA_FAIL);
                        FaultBuilder builder = new FaultBuilder(mTestFolding)
                                .addPhone("842002003", "542002003")
                                .addUnFold("842002029", "542002029")
                                .addFold("842002035", "542002035");
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("tp",
                                builder.getFaultId(), builder.getAdvId(), 1);
                        ModuleInfo.save(
                                new ModuleInfo(null, "tp", "MANUAL_TEST_NFF"));
                        setState(3);
                    }
                }).create();
        // The base class hooks the dialog's key events so key presses while it is showing are
        // handled by the activity's rules.
        interceptDialogKeyEvent(mChooseDialog);
    }

    /**
     * Entering state 2 (the pass routes) saves the pass fault ID before the base class reacts to
     * the state.
     */
    @Override
    protected void onStateChanged() {
        switch (mState) {
            case 2:
                saveTpTouchFault();
                break;
            default:
                Log.i(TAG, "unrecognized state : " + mState);
                break;
        }
        super.onStateChanged();
    }

    /**
     * Picks the same pass IDs that the choose dialog passes to FaultBuilder: 842002028 when
     * expanded, 842002034 when folded, 842002005 otherwise.
     */
    private void saveTpTouchFault() {
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpand) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("tp", "842002028", 0);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("tp", "842002034", 0);
            }
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("tp", "842002005", 0);
        }
    }

    /**
     * Swaps the grid for the accuracy view and reuses the tip overlay, with prompt text chosen for
     * ink screens or normal screens.
     */
    private void detectTpAccuracy() {
        mCurrentFingerCheckStage = FINGER_CHECK_STAGE_ACCU_TOUCH;
        // A normal touch opens the power-key gate, an error touch asks the user to confirm, and
        // the end of the stage offers the random-touch test.
        ItpTouchListener accuracyTouchListener = new ItpTouchListener() {
            @Override
            public void onTouchedNormal() {
                Log.i(TAG, "accuracyTouchListener-onTouchedNormal：set mIsAccuracyDetectForceFailAvailable to be true");
                mIsAccuracyDetectForceFailAvailable = true;
            }

            @Override
            public void onTouchedError() {
                onTpTouchError();
            }

            @Override
            public void onDetectEnd() {
                // Replaces mChooseDialog with the random-touch offer: yes starts that stage, no
                // passes the test at once.
                mChooseDialog = new AlertDialog.Builder(FingerCheckActivity.this)
                        .setMessage(
                                getString(R.string.dt_mmi_manual_tp_random_touch_request, RANDOM_TOUCH_DETECT_TIME))
                        .setPositiveButton(getString(R.string.dt_mmi_manual_yes),
                                (dialog, which) -> detectRandomTouch()).setNegativeButton(
                                getString(R.string.dt_mmi_manual_no),
                                (dialog, which) -> setState(2)).create();
                mChooseDialog.show();
            }
        };
        // The view takes height before width, the reverse of MyView's constructor.
        mView = new AccuracyDetectView(mContext, mScreenHeight, mScreenWidth, accuracyTouchListener);
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
            mViewContainer.addView(mView);
            mViewContainer.addView(mTipContainerView);
            if (mNotice != null && mText != null) {
                mNotice.setText(R.string.dt_mmi_manual_tounch_note);
                if (InkScreenUtil.isInkScreen()) {
                    mText.setText(R.string.ink_dt_mmi_nanual_accruaccy_touch_tip);
                } else {
                    mText.setText(R.string.dt_mmi_nanual_accruaccy_touch_tip);
                }
            }
        }
        FingerCheckActivity.this.setContentView(mViewContainer);
    }

    /**
     * Asks whether the wrong spot really was touched: yes records the accuracy fault and advice
     * and fails the test; no only logs, so the stage continues.
     */
    private void onTpTouchError() {
        String message = getString(R.string.dt_mmi_manual_tp_accuracy_touch_confirm);
        if (InkScreenUtil.isInkScreen()) {
            message = getString(R.string.ink_dt_mmi_manual_tp_accuracy_touch_confirm);
        }
        mAccuracyTouchConfirmDialog = new AlertDialog.Builder(FingerCheckActivity.this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.dt_mmi_manual_yes), (dialog, which) -> {
                    FaultBuilder builder = new FaultBuilder(mTestFolding)
                            .addPhone("842002013", "542002013")
                            .addUnFold("842002030", "542002030")
                            .addFold("842002036", "542002036");
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("tp", builder.getFaultId(), builder.getAdvId(), 1);
                    setState(3);
                }).setNegativeButton(getString(R.string.dt_mmi_manual_no), (dialog, which) -> {
                    Log.i(TAG, "user select touched error position");
                }).create();
        mAccuracyTouchConfirmDialog.show();
    }

    /**
     * Starts the timed random-touch stage; any touch report pauses for the confirm dialog, and
     * reaching the end of the countdown passes the test.
     */
    private void detectRandomTouch() {
        mCurrentFingerCheckStage = FINGER_CHECK_STAGE_RANDOM_TOUCH;
        // Normal and error touches both route to the confirm dialog, so every reported touch asks
        // the user.
        ItpTouchListener randomTouchListener = new ItpTouchListener() {
            @Override
            public void onTouchedNormal() {
                onTouchedError();
            }

            @Override
            public void onTouchedError() {
                mChooseDialog.show();
            }

            @Override
            public void onDetectEnd() {
                setState(2);
                Log.i(TAG, "random touch detect done");
            }
        };
        RandomTouchDetectView randomTouchDetectView = new RandomTouchDetectView(mContext, mScreenHeight,
                mScreenWidth, randomTouchListener);
        // Built before the view is shown so the listener can rely on mChooseDialog being this
        // confirm dialog; yes restarts the countdown, no records the random-touch fault and fails.
        mChooseDialog = new AlertDialog.Builder(FingerCheckActivity.this)
                .setMessage(getString(R.string.dt_mmi_manual_tp_random_touch_confirm))
                .setPositiveButton(getString(R.string.dt_mmi_manual_yes), (dialog, which) -> {
                    randomTouchDetectView.startCountDown(mIsNeedDoubleScreenCheck, mIsExpand);
                    Log.i(TAG, "cause by normal touch");
                }).setNegativeButton(getString(R.string.dt_mmi_manual_no), (dialog, which) -> {
                    FaultBuilder builder = new FaultBuilder(mTestFolding)
                            .addPhone("842002014", "542002014")
                            .addUnFold("842002031", "542002031")
                            .addFold("842002037", "542002037");
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("tp", builder.getFaultId(), builder.getAdvId(), 1);
                    setState(3);
                }).create();
        interceptDialogKeyEvent(mChooseDialog);
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
            // The countdown is started as soon as the view is placed; if there is no container
            // nothing is shown and no countdown begins.
            randomTouchDetectView.startCountDown(mIsNeedDoubleScreenCheck, mIsExpand);
            mView = randomTouchDetectView;
            mViewContainer.addView(randomTouchDetectView);
            setContentView(mViewContainer);
        }
    }

    /**
     * Writes mScreenState back only when a notch was found and the setting now differs, undoing
     * the reset made in getNoTouchCount.
     */
    private void recoveryScreenState() {
        if (mNoTouchCount > 0
                && Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0) != mScreenState) {
            Settings.Secure.putInt(getContentResolver(), DISPLAY_NOTCH_STATUS, mScreenState);
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the notch setting and dismisses any showing dialog so none outlives the
        // activity's window.
        recoveryScreenState();
        if (mChooseDialog != null && mChooseDialog.isShowing()) {
            mChooseDialog.dismiss();
        }
        if (mFoldDialog != null && mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
        if (mAccuracyTouchConfirmDialog != null && mAccuracyTouchConfirmDialog.isShowing()) {
            mAccuracyTouchConfirmDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Lazily unused-by-index colour table held as one shared instance: red, blue, yellow.
     */
    private static final class ColorCycle {
        private static final int  COLOR_ARRAY_LEN = 3;
        private static final ColorCycle COLOR_CYCLE = new ColorCycle();
        int[] mColors;

        private ColorCycle() {
            mColors = new int[COLOR_ARRAY_LEN];
            mColors[0] = 0xffff0000; // 红
            mColors[1] = 0xff0000ff; // 蓝
            mColors[2] = 0xffffff00; // 黄
        }

        public static ColorCycle getInstance() {
            return COLOR_CYCLE;
        }

        /**
         * Index wraps by modulo, so any non-negative index maps into the three colours, e.g. 4
         * gives blue.
         */
        int getColor(int index) {
            if (mColors == null) {
                Log.e(TAG, "mColors is null in Cycle,and return white!");
                return Color.WHITE;
            }
            return mColors[index % mColors.length];
        }
    }

    /**
     * State of one grid cell or band row: its fill colour, opaque green, and whether it has been
     * filled.
     */
    private static final class MyPoint {
        int mColor;
        boolean mIsTouch;

        MyPoint() {
            mColor = 0xff00ff00; // 绿
            mIsTouch = false;
        }
    }

    // 自定义View：主要用于触摸
    private class MyView extends View {
        /**
         * Cell size in pixels: screen width over 11 and height over 24, kept as floats so the grid
         * spans the full screen.
         */
        private float mCellWidth;
        private float mCellHight;
        /**
         * mPoints is indexed [row][column]; mSlashPoints is [band][row], band 0 running top-left
         * to bottom-right and band 1 top-right to bottom-left, one entry per grid row.
         */
        private MyPoint[][] mPoints;
        private MyPoint[][] mSlashPoints;
        /**
         * Touched cells and band rows are painted once into this bitmap, which onDraw copies to
         * the screen on every frame.
         */
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private Path mPath;
        private Paint mBitmapPaint;
        /**
         * Shared by frames, guide lines and fills; each drawing method sets the style and colour
         * it needs before use.
         */
        private Paint mUiPaint;
        /**
         * Text size set on mUiPaint in onDraw: 40 when both dimensions exceed 720 pixels,
         * otherwise 30.
         */
        private int fontSize = START_INDEX_FORTY;
        private static final float STROKE_WIDTH = 2.0f;
        private static final int START_INDEX_FORTY = 40;

        MyView(Context context, int width, int height) {
            super(context);
            // Both the width and the height must exceed 720 for the larger size.
            if (width > VIEW_SIZE_SEVEN_HUNDRED_TWENTY && height > VIEW_SIZE_SEVEN_HUNDRED_TWENTY) {
                fontSize = START_INDEX_FORTY;
            } else {
                fontSize = FONT_SIZE_NUM_THIRTY;
            }
            mCellWidth = (float) width / sColumns;
            mCellHight = (float) height / sRows;

            mPoints = new MyPoint[sRows][sColumns];
            // Two bands with one row entry per grid row; only rows 1 to 22 are checked by
            // checkAll.
            mSlashPoints = new MyPoint[2][sRows];

            initState(mPoints, mSlashPoints);
            // ARGB_4444 keeps the full-screen bitmap at two bytes per pixel.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            mCanvas = new Canvas(mBitmap);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mUiPaint = new Paint();

        }

        /**
         * Columns 0 and 1 double as the band index, so the same loop fills both band arrays for
         * every row.
         */
        private void initState(MyPoint[][] points, MyPoint[][] slashPoints) {
            for (int j = 0; j < sColumns; j++) {
                for (int i = 0; i < sRows; i++) {
                    points[i][j] = new MyPoint();
                    if (j < DRAW_LINE_TYPE_TWO) {
                        slashPoints[j][i] = new MyPoint();
                    }
                }
            }
        }

        /**
         * Draws the four edges of the two diagonal bands, each with slope 8 columns over 21 rows,
         * then the short horizontal rungs that split each band into one piece per row.
         */
        private void drawLine(float cellWidth, float cellHight, Canvas canvas) {
            // 画左上到右下的对角线
            canvas.drawLine(cellWidth, POINT_INDEX_TWO * cellHight, (sColumns - REDUCE_CELL_TWO) * cellWidth,
                    (sRows - 1) * cellHight, mUiPaint);
            // 画右上到左下的对角线
            canvas.drawLine(POINT_INDEX_TWO * cellWidth, cellHight, (sColumns - 1) * cellWidth,
                    (sRows - REDUCE_CELL_TWO) * cellHight, mUiPaint);
            // 画左下到右上的对角线
            canvas.drawLine((sColumns - REDUCE_CELL_TWO) * cellWidth, cellHight, cellWidth,
                    (sRows - REDUCE_CELL_TWO) * cellHight, mUiPaint);
            // 画右下到左上的对角线
            canvas.drawLine((sColumns - 1) * cellWidth, POINT_INDEX_TWO * cellHight, POINT_INDEX_TWO * cellWidth,
                    (sRows - 1) * cellHight, mUiPaint);

            // 画水平线
            for (int i = 0; i < sRows; i++) {
                // Rung for row boundary i+1 starts where band 0's piece below it begins; for i = 1
                // the rung runs from 1 cell to about 2.38 cells across at height 2 cells, i.e. one
                // cell plus 8/21 of a cell wide, and the mirrored rung starts at 10 cells.
                float startX = cellWidth + (sColumns - REDUCE_CELL_THREE) * (i - 1) * cellWidth
                        / (sRows - REDUCE_CELL_THREE);
                float stopX = startX + (sColumns - REDUCE_CELL_THREE) * cellWidth / (sRows - REDUCE_CELL_THREE)
                        + cellWidth;
                float leftStartX = CELL_TEN_TIMES * cellWidth
                        - (sColumns - REDUCE_CELL_THREE) * (i - 1) * cellWidth / (sRows - REDUCE_CELL_THREE);
                float leftStopX = leftStartX - (sColumns - REDUCE_CELL_THREE) * cellWidth / (sRows - REDUCE_CELL_THREE)
                        - cellWidth;

                mUiPaint.setStrokeWidth(STROKE_WIDTH);
                // Row 0 lies in the border ring, so no rung is drawn for it.
                if (i != FIRST_ROW) {
                    canvas.drawLine(startX, (i + 1) * cellHight, stopX, (i + 1) * cellHight, mUiPaint);
                    canvas.drawLine(leftStartX, (i + 1) * cellHight, leftStopX, (i + 1) * cellHight,
                            mUiPaint);
                }
            }
        }

        /**
         * 是否在对应的点
         * @param i 当前的行
         * @param j 当前的列
         * @return 标志位
         */
        private boolean isNeedIndex(int i, int j) {
            // True for the outer ring of cells, the ones framed in onDraw.
            if ((i == FIRST_ROW) || (j == FIRST_COLUMN) || (i == sRows - 1) || (j == sColumns - 1)) {
                return true;
            }
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(getResources().getColor(R.color.dt_mmi_lcd_touch_back_black));
            // Paint order: background, stored touches, stroke path, guide lines, then cell frames
            // on top.
            canvas.drawBitmap(mBitmap, FIRST_COLUMN, FIRST_ROW, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
            float cellWidth = mCellWidth;
            float cellHight = mCellHight;
            float mCx = 0;
            float mCy = 0;
            mUiPaint.setColor(getResources().getColor(R.color.dt_mmi_lcd_touch_line));
            mUiPaint.setStrokeWidth(STROKE_WIDTH);
            drawLine(cellWidth, cellHight, canvas);
            mUiPaint.setStrokeWidth(STROKE_WIDTH);
            // mCx restarts at the left for each row while mCy carries down, so each frame lands on
            // its cell.
            for (int i = 0; i < sRows; i++) {
                mCx = FIRST_COLUMN;
                for (int j = 0; j < sColumns; j++) {
                    if (isNeedIndex(i, j)) {
                        // draw frame
                        mUiPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(mCx, mCy, mCx + cellWidth, mCy + cellHight, mUiPaint);
                    }
                    mCx += cellWidth;
                }
                mCy += cellHight;
            }
            mUiPaint.setTextSize(fontSize);
            // Each redraw after a move checks completion; once every required cell is filled the
            // prompts are cleared and the pass/fail dialog appears, unless a forced failure
            // already ended the test.
            if (!mIsTestFinished) {
                if (checkAll()) {
                    if (mText != null) {
                        mText.setText("");
                    }
                    if (mNotice != null) {
                        mNotice.setText("");
                    }
                    mChooseDialog.show();
                }
            }
            mUiPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float cellWidth = mCellWidth;
            float cellHight = mCellHight;
            // Touch coordinates become cell indexes by truncation; with cells of about 98 by 100
            // pixels a touch at (250, 520) is column 2, row 5.
            int x = (int) (event.getX() / cellWidth);
            int y = (int) (event.getY() / cellHight);
            int action = event.getAction();
            switch (action) {
                // Only moves paint, so a tap without movement fills nothing.
                case MotionEvent.ACTION_MOVE:
                    int type = ptInPolygon(event.getX(), event.getY());
                    drawRect(x, y, type);
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Fills the notch cells of the top row centred on column 5 so they count as touched: 5
         * cells cover columns 3 to 7, 3 cover 4 to 6, 1 covers column 5.
         */
        private void handleNoTouchArea(int x, int y) {
            int start = POINT_NUM_FIVE - (mNoTouchCount - 1) / HALF_DIVIDER;
            for (int i = start; i <= POINT_NUM_FIVE + (mNoTouchCount - 1) / HALF_DIVIDER; i++) {
                if (!mPoints[0][i].mIsTouch) {
                    Log.i(TAG, "handleNoTouchArea:" + x + "-" + y + ",i=" + i);
                    mUiPaint.setStyle(Paint.Style.FILL);
                    mUiPaint.setColor(mPoints[0][i].mColor);
                    mUiPaint.setStrokeWidth(STROKE_WIDTH);
                    mCanvas.drawRect(i * mCellWidth, FIRST_ROW, (i + 1) * mCellWidth, mCellHight, mUiPaint);
                    mPoints[0][i].mIsTouch = true;
                }
            }
        }

        /**
         * Fills a border cell: indexes above the grid are clamped to the last row or column,
         * negative ones are ignored, and cells already filled are skipped.
         */
        private void drawCasedLineZero(int x, int y) {
            x = x >= sColumns ? (sColumns - 1) : x;
            y = y >= sRows ? (sRows - 1) : y;
            if (x < 0 || y < 0) {
                Log.i(TAG, "the value of x or y is invalid, just return!");
                return;
            }
            if (!mPoints[y][x].mIsTouch) {
                // A top-row touch near the notch fills the notch cells too; the reach is count / 2
                // + 1 columns from column 5, so with 5 cells any column 2 to 8 triggers it.
                if ((y == 0) && (mNoTouchCount > 0)) {
                    int distance = Math.abs(x - POINT_NUM_FIVE);
                    if (distance <= mNoTouchCount / HALF_DIVIDER + 1) {
                        handleNoTouchArea(x, y);
                    }
                }
                float left = x * mCellWidth;
                float top = y * mCellHight;

                // The last column and row stretch to the screen edge so float rounding cannot
                // leave an unpainted strip.
                float right = (x == sColumns - 1) ? mScreenWidth : left + mCellWidth;
                float bottom = (y == sRows - 1) ? mScreenHeight : top + mCellHight;

                // Interior cells outside both bands reach here with type 0 and are left unpainted.
                boolean isPointOk = isPointOk(x, y);
                if (isPointOk) {
                    Log.i(TAG, "drawCasedLineZero-isPointOk: set mIsFullTouchForceFailAvailable to be true");
                    mIsFullTouchForceFailAvailable = true;
                    mUiPaint.setStyle(Paint.Style.FILL);
                    mUiPaint.setColor(mPoints[y][x].mColor);
                    mUiPaint.setStrokeWidth(STROKE_WIDTH);
                    mCanvas.drawRect(left, top, right, bottom, mUiPaint);
                    mPoints[y][x].mIsTouch = true;
                }
            }
        }

        /**
         * 判断当前点是否需要绘制的多个条件判断
         * @param x 当前的列
         * @param y 当前的行
         * @return 标志位
         */
        private boolean isPointOk(int x, int y) {
            // 第一行
            boolean isFirstConditionInFirstRow = x != 0 && y != 0;
            // 最后一行
            boolean isFirstConditionLastRow = y != sRows - 1 && x != sColumns - 1;
            // 上下的条件和左右的条件都不符合
            return !isFirstConditionInFirstRow || !isFirstConditionLastRow;
        }

        /**
         * Fills band 0's piece in row y once: a quadrilateral one cell plus 8/21 of a cell wide
         * whose left edge shifts right by 8/21 of a cell per row.
         */
        private void drawCasedLineOne(int y) {
            if (mSlashPoints == null || mSlashPoints.length < 1 || y < 0 || y >= mSlashPoints[0].length) {
                return;
            }
            if (!mSlashPoints[0][y].mIsTouch) {
                Path p = new Path();
                // Band width: one cell plus 8/21 of a cell, about 1.38 cells.
                float deltaX = mCellWidth + (sColumns - REDUCE_CELL_THREE) * mCellWidth / (sRows - REDUCE_CELL_THREE);
                // Row 1 and row 22 are the ends of the band, where its piece is anchored to the
                // corner cell at 1 or 10 cells across.
                if (y == POINT_INDEX_TWO - 1) {
                    p.moveTo(mCellWidth, mCellHight);
                    p.lineTo(mCellWidth, POINT_INDEX_TWO * mCellHight);
                    p.lineTo(deltaX + mCellWidth, POINT_INDEX_TWO * mCellHight);
                    p.lineTo(POINT_INDEX_TWO * mCellWidth, mCellHight);
                    p.lineTo(mCellWidth, mCellHight);
                    p.close();
                } else if (y == sRows - POINT_INDEX_TWO) {
                    p.moveTo((sColumns - 1) * mCellWidth, (sRows - 1) * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth, (sRows - POINT_INDEX_TWO) * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth - deltaX, (sRows - POINT_INDEX_TWO) * mCellHight);
                    p.lineTo((sColumns - POINT_INDEX_TWO) * mCellWidth, (sRows - 1) * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth, (sRows - 1) * mCellHight);
                    p.close();
                } else {
                    // General row: for y = 5 the top edge starts at 1 + 24/21, about 2.14 cells,
                    // and the bottom edge at about 2.52 cells.
                    p.moveTo(mCellWidth + (sColumns - REDUCE_CELL_THREE) * (y - REDUCE_CELL_TWO) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE), y * mCellHight);
                    p.lineTo(mCellWidth + (sColumns - REDUCE_CELL_THREE) * (y - 1) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE), (y + 1) * mCellHight);
                    p.lineTo(mCellWidth + (sColumns - REDUCE_CELL_THREE) * (y - 1) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE) + deltaX, (y + 1) * mCellHight);
                    p.lineTo(mCellWidth + (sColumns - REDUCE_CELL_THREE) * (y - REDUCE_CELL_TWO) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE) + deltaX, y * mCellHight);
                    p.lineTo(mCellWidth + (sColumns - REDUCE_CELL_THREE) * (y - REDUCE_CELL_TWO) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE), y * mCellHight);
                    p.close();
                }
                // The row is marked before painting so repeated moves over it do no more work, and
                // any band fill opens the power-key gate.
                mSlashPoints[0][y].mIsTouch = true;
                mUiPaint.setStyle(Paint.Style.FILL);
                mUiPaint.setColor(mSlashPoints[0][y].mColor);
                mCanvas.drawPath(p, mUiPaint);
                Log.i(TAG, "drawCasedLineOne: set mIsFullTouchForceFailAvailable to be true");
                mIsFullTouchForceFailAvailable = true;
            }
        }

        /**
         * Mirror of drawCasedLineOne for band 1, whose right edge starts at 10 cells and shifts
         * left by 8/21 of a cell per row.
         */
        private void drawCasedLineTwo(int y) {
            if (mSlashPoints == null || mSlashPoints.length < 1 || y < 0 || y >= mSlashPoints[1].length) {
                return;
            }
            if (!mSlashPoints[1][y].mIsTouch) {
                Path p = new Path();
                float deltaX = mCellWidth + (sColumns - REDUCE_CELL_THREE) * mCellWidth / (sRows - REDUCE_CELL_THREE);
                if (y == POINT_INDEX_TWO - 1) {
                    p.moveTo((sColumns - POINT_INDEX_TWO) * mCellWidth, mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth - deltaX, POINT_INDEX_TWO * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth, POINT_INDEX_TWO * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth, mCellHight);
                    p.lineTo((sColumns - POINT_INDEX_TWO) * mCellWidth, mCellHight);
                    p.close();
                } else if (y == sRows - POINT_INDEX_TWO) {
                    p.moveTo(mCellWidth, (sRows - POINT_INDEX_TWO) * mCellHight);
                    p.lineTo(mCellWidth, (sRows - 1) * mCellHight);
                    p.lineTo(POINT_INDEX_TWO * mCellWidth, (sRows - 1) * mCellHight);
                    p.lineTo(mCellWidth + deltaX, (sRows - POINT_INDEX_TWO) * mCellHight);
                    p.lineTo(mCellWidth, (sRows - POINT_INDEX_TWO) * mCellHight);
                    p.close();
                    // since there is a intersection, we need to fill it too
                    mPoints[sRows - POINT_INDEX_TWO][sColumns - POINT_INDEX_TWO].mIsTouch = true;
                } else {
                    // General row: for y = 5 the top-right corner is at 10 - 24/21, about 8.86
                    // cells.
                    p.moveTo((sColumns - 1) * mCellWidth - (sColumns - REDUCE_CELL_THREE) * (y - REDUCE_CELL_TWO)
                            * mCellWidth / (sRows - REDUCE_CELL_THREE), y * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth - (sColumns - REDUCE_CELL_THREE) * (y - 1) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE), (y + 1) * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth - (sColumns - REDUCE_CELL_THREE) * (y - 1) * mCellWidth / (
                            sRows - REDUCE_CELL_THREE) - deltaX, (y + 1) * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth - (sColumns - REDUCE_CELL_THREE) * (y - REDUCE_CELL_TWO)
                            * mCellWidth / (sRows - REDUCE_CELL_THREE) - deltaX, y * mCellHight);
                    p.lineTo((sColumns - 1) * mCellWidth - (sColumns - REDUCE_CELL_THREE) * (y - REDUCE_CELL_TWO)
                            * mCellWidth / (sRows - REDUCE_CELL_THREE), y * mCellHight);
                    p.close();
                }
                mSlashPoints[1][y].mIsTouch = true;
                mUiPaint.setColor(mSlashPoints[1][y].mColor);
                mUiPaint.setStyle(Paint.Style.FILL);
                mCanvas.drawPath(p, mUiPaint);
                Log.i(TAG, "drawCasedLineTwo: set mIsFullTouchForceFailAvailable to be true");
                mIsFullTouchForceFailAvailable = true;
            }
        }

        /**
         * Dispatches on the region type from ptInPolygon: 0 border cell, 1 band 0, 2 band 1.
         */
        private void drawRect(int x, int y, int caseT) {
            switch (caseT) {
                case 0:
                    drawCasedLineZero(x, y);
                    break;
                case 1:
                    drawCasedLineOne(y);
                    break;
                case DRAW_LINE_TYPE_TWO:
                    drawCasedLineTwo(y);
                    break;
                default:
                    Log.i(TAG, "nothing be cased !");
                    break;
            }
        }

        /**
         * Complete when band rows 1 to 22 of both bands are filled and the border ring is filled:
         * every column of the top and bottom rows, and columns 0 and 10 of the other rows.
         */
        private boolean checkAll() {
            for (int j = 0; j < mSlashPoints.length; j++) {
                for (int i = 1; i < mSlashPoints[j].length - 1; i++) {
                    if (!mSlashPoints[j][i].mIsTouch) {
                        return false;
                    }
                }
            }
            // Middle rows step by length - 1 = 10, so only their first and last columns are
            // visited.
            int step = 1;
            for (int j = 0; j < mPoints.length; j++) {
                if (j == 0 || j == mPoints.length - 1) {
                    step = 1;
                } else {
                    step = mPoints[j].length - 1;
                }
                for (int i = 0; i < mPoints[j].length; i = i + step) {
                    if (!mPoints[j][i].mIsTouch) {
                        return false;
                    }
                }
            }
            Log.i(TAG, "all points touched");
            return true;
        }

        /**
         * 判断点是否在多边形内，忽略顶点处理
         * @param x
         *            动作点X
         * @param y
         *            动作点Y
         * @return 点类型
         */
        public int ptInPolygon(float x, float y) {
            // Classifies a point by row-relative band edges; with Y = y / cell height in cells,
            // band 0 accepts x from (8Y + 5) / 21 to (8Y + 40) / 21 cells and band 1 from (197 -
            // 8Y) / 21 to (226 - 8Y) / 21 cells; at Y = 5 that is about 2.14 to 3.81 and 7.48 to
            // 8.86.
            int type = 0;
            // 是否在边部
            boolean outSide = false;

            // Anything in the outer ring of cells is type 0, whatever the band tests say.
            outSide = y < mCellHight || y > mCellHight * (sRows - 1);
            outSide |= x < mCellWidth || x > mCellWidth * (sColumns - 1);

            // 左上到右下的对角线下面，右上到左下的对角线上面
            boolean between0 = x <= ((sColumns - REDUCE_CELL_THREE) * y * mCellWidth
                    + (sRows * CELL_MULTIPLE_TWO - sColumns + REDUCE_CELL_THREE) * mCellWidth * mCellHight)
                    / ((sRows - REDUCE_CELL_THREE) * mCellHight);
            // 左上到右下的对角线上面，右上到左下的对角线下面
            boolean between1 = x >= ((sColumns - REDUCE_CELL_THREE) * y * mCellWidth
                    + (sRows - sColumns * POINT_INDEX_TWO + REDUCE_CELL_THREE) * mCellWidth
                    * mCellHight) / ((sRows - REDUCE_CELL_THREE) * mCellHight);
            // 右上到左下的对角线下面，左上到右下的对角线上面
            boolean between2 = x >= ((sRows - REDUCE_CELL_THREE - (sRows - POINT_INDEX_TWO)
                    * (REDUCE_CELL_THREE - sColumns)) * mCellWidth * mCellHight
                    + (REDUCE_CELL_THREE - sColumns) * y * mCellWidth)
                    / ((sRows - REDUCE_CELL_THREE) * mCellHight);
            // 右上到左下的对角线上面，左上到右下的对角线下面
            boolean between3 = x <= ((sRows * POINT_INDEX_TWO - COLUMNS_NUM_NINE
                    - (sRows - POINT_INDEX_TWO) * (REDUCE_CELL_THREE - sColumns) + sColumns)
                    * mCellWidth * mCellHight + (REDUCE_CELL_THREE - sColumns) * y * mCellWidth)
                    / ((sRows - REDUCE_CELL_THREE) * mCellHight);

            // Band 0 is tested first, so a point inside both bands starts as type 1.
            if (outSide) {
                type = 0;
            } else if (between1 && between0) {
                type = 1;
            } else if (between2 && between3) {
                type = DRAW_LINE_TYPE_TWO;
            } else {
                Log.i(TAG, "type: " + type);
                type = 0;
            }
            // In rows 11 and 12 the bands overlap (at Y = 11.5 band 0 spans 4.62 to 6.29 cells and
            // band 1 spans 5.0 to 6.38), so a type-2 point becomes type 1 while band 0's row is
            // unfilled.
            if (type == DRAW_LINE_TYPE_TWO) {
                int i = (int) (y / mCellHight);
                if (i >= 0 && i < mSlashPoints[0].length
                        && (i == POINT_Y_DEFAULT_NUM_ELEVEN || i == POINT_Y_NUM_TWELVE)
                        && !mSlashPoints[0][i].mIsTouch) {
                    type = 1;
                }
            }
            // This runs after the check above, so in rows 11 and 12 a move in either band fills
            // band 1's row first and band 0's row only on a later move.
            if (type == 1) {
                int i = (int) (y / mCellHight);
                if (i >= 0 && i < mSlashPoints[1].length
                        && (i == POINT_Y_DEFAULT_NUM_ELEVEN || i == POINT_Y_NUM_TWELVE)
                        && !mSlashPoints[1][i].mIsTouch) {
                    type = DRAW_LINE_TYPE_TWO;
                }
            }
            return type;
        }
    }
}
