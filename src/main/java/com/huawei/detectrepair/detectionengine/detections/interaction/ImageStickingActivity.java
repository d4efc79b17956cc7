/*
 * Runs a screen afterimage check. It turns the dimming switch off and sets full brightness. It
 * then shows a white view during a countdown of 30 or 60 seconds, followed by a dark gray view
 * with two buttons for the user's verdict. On foldable devices that need a double-screen check, a
 * fold dialog blocks the test: onConfigurationChanged cancels the countdown while the dialog is
 * needed and rebuilds the timer from the seconds left once it is not. The answer is stored under
 * "image_sticking", taking account of the result stored before the run.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ColumnUtil;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FaultBuilder;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Image sticking test: shows a white screen during a countdown, then a dark gray screen
 * on which the user reports whether an afterimage is visible.
 */
public class ImageStickingActivity extends CombineBaseActivity {
    private static final String TAG = "AfterimageActivity";

    /**
     * Milliseconds per countdown step, and the divisor that turns remaining milliseconds into
     * whole seconds.
     */
    private static final int TIME_WAITING_DELAY = 1000;
    private static final String SECONDS = "s";
    /**
     * Settings.System key of the dimming switch that is turned off for the test and written back
     * afterwards.
     */
    private static final String BRIGHTNESS_DIMMING = "hw_dc_brightness_dimming_switch";

    /**
     * Fallback returned by Settings.System.getInt when the key is absent; only
     * SETTINGS_ITEM_STATE_ON counts as on.
     */
    private static final int SETTINGS_ITEM_STATE_UNKNOWN = -1;
    private static final int SETTINGS_ITEM_STATE_ON = 1;
    private static final int WINDOW_FLAG = 0x10000000;
    /**
     * Upper-case short product names that get the shorter countdown; the match is exact, not by
     * prefix.
     */
    private static final String[] FULL_SCREEN_PRODUCT = {"BAL"};
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * Countdown lengths in seconds, chosen once in the constructor.
     */
    private static final int BALI_RANDOM_TOUCH_DETECT_TIME = 30;
    private static final int RANDOM_TOUCH_DETECT_TIME = 60;
    private static final int INIT_SIZE = 2;
    /**
     * Channel values for the three backgrounds: 255 for the white view, 48 behind the layout and
     * 44 for the result view.
     */
    private static final int RGB_255 = 255;
    private static final int RGB_44 = 44;
    private static final int RGB_48 = 48;

    /**
     * create view when detect start
     */
    private View mBeforeView;

    /**
     * create view when detect finish
     */
    private View mAfterView;

    /**
     * fail button
     */
    private HwButton mBtnError;

    /**
     * success button
     */
    private HwButton mBtnNormal;

    /**
     * Show the countdown
     */
    private TextView mTvTipCutdownTime;

    /**
     * Screen start prompt information
     */
    private TextView mTvTipStart;

    /**
     * Screen end prompt information
     */
    private TextView mTvTipEnd;

    /**
     * Recreated rather than restarted after a fold interruption, because a CountDownTimer keeps
     * the duration it was built with; the new one starts from mRemainTime.
     */
    private CountDownTimer mCountDownTimer;

    private LinearLayout mLlAfterImage;

    /**
     * Value of the dimming switch read before the test; 1 means it was on and must be written
     * back.
     */
    private int mBrightness;

    /**
     * Seconds still to count down; updated on each tick and set to 0 when the timer finishes.
     */
    private int mRemainTime;

    private List<HwButton> mResultButtonList;

    /**
     * True when DoubleCheckUtil reports that this run is for the expanded or the folded screen.
     */
    private boolean mIsNeedDoubleScreenCheck = false;

    private boolean mIsExpand = false;

    private boolean mIsFold = false;

    /**
     * 0 for a normal run, 1 for the expanded screen, 2 for the folded screen; passed to
     * FaultBuilder to pick the fault and advice ids.
     */
    private int mTestFolding;

    /**
     * False while a run stopped by the fold dialog still needs restarting; true otherwise,
     * including before any start.
     */
    private boolean mIsDetectEnd = true;

    /**
     * Result stored for "image_sticking" before this run, read once in onCreate.
     */
    private int mLastDetectResult = 0;

    public ImageStickingActivity() {
        // The product check runs at construction, so the countdown length is fixed before any view
        // exists.
        mRemainTime = isBaliDevices() ? BALI_RANDOM_TOUCH_DETECT_TIME : RANDOM_TOUCH_DETECT_TIME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        // The fold flags are computed before super.onCreate, so they are already set when initView
        // and startDetect test them.
        initDoubleCheck();
        super.onCreate(savedInstanceState);
        setRingBorder();
        // closeEyesMode stores the switch value in mBrightness before turning it off;
        // recoverSetting relies on that stored value.
        closeEyesMode();
        // Read before any answer is given, so saveResultSuccess can keep an earlier failure.
        mLastDetectResult = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getResultOfTestItem("image_sticking");
    }

    @Override
    protected void onDestroy() {
        recoverSetting();
        super.onDestroy();
    }

    private void setRingBorder() {
        BorderUiUtils.setDisplaySideMode(getWindow());
    }

    @Override
    String getModuleName() {
        return "image_sticking";
    }

    @Override
    protected int getActionBarTitle() {
        // do nothing
        return 0;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    @Override
    protected void addWindowFlags() {
        // requestWindowFeature has to be called before content is set, which is why these calls
        // come first. The immersive, translucent-bar and keep-screen-on flags keep a full-screen
        // view for the whole countdown.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(getWindow());
        super.addWindowFlags();
    }

    @Override
    protected void initDdtResultSaver() {
        // do nothing
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_image_sticking);
        // Built from mRemainTime, which the constructor already set; startDetect later starts it.
        createCountDownTimer();
        mLlAfterImage = (LinearLayout) findViewById(R.id.ll_after_image);
        mBeforeView = findViewById(R.id.view_before);
        mAfterView = findViewById(R.id.view_after);
        mTvTipCutdownTime = findViewById(R.id.tv_tip_cutdown_time);
        mTvTipStart = findViewById(R.id.tv_tip_after_image_start);
        mTvTipEnd = findViewById(R.id.tv_tip_after_image_end);
        mTvTipEnd.setVisibility(View.GONE);
        mTvTipCutdownTime = findViewById(R.id.tv_tip_cutdown_time);
        mBtnError = findViewById(R.id.btn_key_exist_image_stick);
        mBtnNormal = findViewById(R.id.btn_key_without_image_stick);
        // The bottom area holding the answer buttons stays hidden until onDetectEnd shows it, so
        // no answer can be given before the countdown ends.
        findViewById(R.id.rl_bottom_content).setVisibility(View.GONE);
        mLlAfterImage.setBackgroundColor(Color.rgb(RGB_48, RGB_48, RGB_48));
        mBeforeView.setBackgroundColor(Color.rgb(RGB_255, RGB_255, RGB_255));
        mAfterView.setBackgroundColor(Color.rgb(RGB_44, RGB_44, RGB_44));
        mResultButtonList = new ArrayList<>(INIT_SIZE);
        mBeforeView.setVisibility(View.GONE);
        mTvTipEnd.setVisibility(View.GONE);
        mResultButtonList.add(mBtnError);
        mResultButtonList.add(mBtnNormal);
        setColumnModify();
        // Full brightness (255) for the length of the test.
        CommonUtils.setScreenBrightness(this, MAX_BRIGHTNESS);
        setButtonClick();
        // If the device is in the wrong posture for the required check, the dialog is shown and
        // mIsDetectEnd marks the run as pending, so onConfigurationChanged starts it once the
        // posture fits.
        if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
            showFoldDialog();
            mIsDetectEnd = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only foldable devices react here; other devices just redo the column layout below.
        if (HwFoldScreenManagerEx.isFoldable()) {
            if (mFoldDialog == null) {
                createFoldDialog();
            }
            if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
                showFoldDialog();
                mIsDetectEnd = false;
                // Stops the countdown; mRemainTime keeps the last whole second shown, so the
                // rebuilt timer resumes there.
                mCountDownTimer.cancel();
            } else {
                if (mFoldDialog != null) {
                    mFoldDialog.dismiss();
                }
                // Restarts only an interrupted run; a configuration change with no pending run
                // leaves the timer alone.
                if (!mIsDetectEnd) {
                    mIsDetectEnd = true;
                    createCountDownTimer();
                    startDetect();
                }
            }
        }
        // Column widths depend on the current display metrics, so they are recomputed after every
        // configuration change.
        setColumnModify();
    }

    private void createCountDownTimer() {
        // Total time is mRemainTime seconds in 1000 ms steps: for 60 seconds the timer lasts 60000
        // ms and ticks about once per second.
        mCountDownTimer = new CountDownTimer(mRemainTime * TIME_WAITING_DELAY, TIME_WAITING_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, formatted for the current locale: 59400 ms gives 59, and the
                // text shows "59s".
                String secondsStr = NumberFormat.getInstance().format(millisUntilFinished / TIME_WAITING_DELAY);
                mRemainTime = (int) millisUntilFinished / TIME_WAITING_DELAY;
                mTvTipCutdownTime
                        .setText(getString(R.string.image_sticking_countdown_tips, secondsStr + SECONDS));
            }

            @Override
            public void onFinish() {
                // No time is left, so a timer rebuilt after a later fold change ends at once.
                mRemainTime = 0;
                // Switches from the white view to the dark result view.
                onDetectEnd();
            }
        };
    }

    @Override
    protected void saveDdtResultSaver() {
        // Only double-screen runs record the fold state and a single-display count through
        // DoubleCheckUtil; a normal run saves nothing here.
        if (mIsNeedDoubleScreenCheck) {
            DoubleCheckUtil.setFoldForImageSticking(this);
            DoubleCheckUtil.saveSingleDisplayCount(this);
        }
    }

    private void setColumnModify() {
        ColumnUtil.getDisplayMetrics(mContext);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.after_image_time_tip_layout), true);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.after_image_start_tip_layout), true);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.after_image_end_tip_layout), true);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_btn_error_layout), false);
        ColumnUtil.setHwColumnLinearLayout(mContext, findViewById(R.id.keyboard_btn_key_layout), false);
        ColumnUtil.setSingleButtonWidth(mBtnNormal);
        ColumnUtil.setSingleButtonWidth(mBtnError);
        ViewUtils.setButtonMinWidth(mResultButtonList);
    }

    @Override
    protected void stopDetect() {
        // do nothing
    }

    private void closeEyesMode() {
        // Reads the dimming switch with -1 as the default when the key is missing; only the value
        // 1 is treated as on and switched to 0.
        mBrightness = Settings.System.getInt(getContentResolver(), BRIGHTNESS_DIMMING, SETTINGS_ITEM_STATE_UNKNOWN);
        if (mBrightness != SETTINGS_ITEM_STATE_UNKNOWN && isSettingOn(mBrightness)) {
            if (Settings.System.putInt(mContext.getContentResolver(), BRIGHTNESS_DIMMING, 0)) {
                Log.i(TAG, "close checkEyeComfortMode");
            }
        } else {
            Log.i(TAG, "checkEyeComfortMode is off");
        }
    }

    private void recoverSetting() {
        // Writes back only when the switch was on at the start, so an off or missing switch is
        // never created or changed.
        if (isSettingOn(mBrightness)) {
            Settings.System.putInt(mContext.getContentResolver(), BRIGHTNESS_DIMMING, mBrightness);
        }
    }

    @Override
    protected void startDetect() {
        // While the fold dialog is needed, no countdown starts; onConfigurationChanged calls this
        // again once the posture fits.
        if (DoubleCheckUtil.isNeedShowDialog(mIsExpand, mIsNeedDoubleScreenCheck)) {
            return;
        }
        // The white view appears first, then the countdown starts; onDetectEnd later swaps it for
        // the gray view.
        mBeforeView.setVisibility(View.VISIBLE);
        mTvTipStart.setText(getString(R.string.image_sticking_start_tips));
        mCountDownTimer.start();
    }

    private void onDetectEnd() {
        // Hides the white view and the start tips, and shows the gray view with the end tip and
        // the answer buttons.
        mBeforeView.setVisibility(View.GONE);
        mTvTipCutdownTime.setVisibility(View.GONE);
        mTvTipStart.setVisibility(View.GONE);
        mAfterView.setVisibility(View.VISIBLE);
        mTvTipEnd.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_bottom_content).setVisibility(View.VISIBLE);
        mTvTipEnd.setText(getString(R.string.image_sticking_end_tips));
    }

    private void initDoubleCheck() {
        mIsExpand = DoubleCheckUtil.isExpandToImageSticking(this);
        mIsFold = DoubleCheckUtil.isFoldToImageSticking(this);
        // A run needs the double-screen check when either the expanded or the folded check is due;
        // the expanded check wins when both are reported.
        mIsNeedDoubleScreenCheck = mIsExpand || mIsFold;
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

    private void setButtonClick() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimming switch is restored as soon as the user answers, before the result is
                // saved.
                recoverSetting();
                int id = v.getId();
                if (id == R.id.btn_key_without_image_stick) {
                    saveResultSuccess();
                } else if (id == R.id.btn_key_exist_image_stick) {
                    saveResultError();
                } else {
                    Log.i(TAG, "button onclick invalid");
                }
            }
        };
        mBtnNormal.setOnClickListener(listener);
        mBtnError.setOnClickListener(listener);
    }

    private boolean isBaliDevices() {
        // The short product name is upper-cased with the default locale and then matched against
        // FULL_SCREEN_PRODUCT; a match gives 30 seconds instead of 60.
        String productName = Utils.getProductNameShort().toUpperCase(Locale.getDefault());
        Log.i(TAG, "productName:" + productName);
        return Arrays.asList(FULL_SCREEN_PRODUCT).contains(productName);
    }

    private void saveResultSuccess() {
        // If the stored image_sticking result was 1, a "no sticking" answer keeps that failure (writes
        // 1 to image_sticking) and ends in state 3. Otherwise it writes 0 to image_sticking and ends in
        // state 2.
        if (mLastDetectResult == 1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("image_sticking", 1);
            setState(3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("image_sticking", 0);
            setState(2);
        }
    }

    private void saveResultError() {
        // mTestFolding selects among the phone, unfolded and folded id pairs; each pair holds a
        // fault id and an advice id.
        FaultBuilder builder = new FaultBuilder(mTestFolding)
                .addPhone("842006001", "542006001")
                .addUnFold("842006002", "542006002")
                .addFold("842006003", "542006003");
        // The item is set to 1 and fault advice is added before the state is set to 3.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                "image_sticking", 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("image_sticking", builder.getFaultId(), builder.getAdvId(), 1);
        setState(3);
    }

    private boolean isSettingOn(int value) {
        // A missing value (-1) and 0 both count as off.
        return value == SETTINGS_ITEM_STATE_ON;
    }
}
