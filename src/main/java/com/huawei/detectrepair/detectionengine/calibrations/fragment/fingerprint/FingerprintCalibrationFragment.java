/*
 * Runs the calibration of an in-screen fingerprint sensor. On creation it checks that the sensor
 * exists, has a valid position and can open the authentication manager; it then reads the display
 * and physical screen sizes and builds a fixed list of three MMI steps. The layout puts an icon
 * and a round border over the sensor position, scaled from physical to display pixels. Each start
 * press runs the next step through the test manager, and a handler then polls its result code
 * every 200 ms. The handler repaints, moves on, or ends with success or failure. The outcome is
 * saved as result, fault and advice extras when the item finishes.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.huawei.detectrepair.detectionengine.calibrations.MaskDialog;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.utils.FingerprintTestManager;
import com.huawei.displayengine.DisplayEngineInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import huawei.android.hardware.fingerprint.FingerprintManagerEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Fingerprint calibrations
 *
 */
public class FingerprintCalibrationFragment extends CalibrationBaseFragment {
    private static final String TAG = "FpCalibrationFragment";

    /**
     * Keys and feature names passed to DisplayEngineInterface when reading local HBM support and
     * writing the grayscale value.
     */
    private static final String DATA_TYPE_MMIE_LOCAL_HBM = "DATA_TYPE_MMIE_LOCAL_HBM";

    private static final String EFFECT_TYPE_LOCAL_HBM_INFO = "EFFECT_TYPE_LOCAL_HBM_INFO";

    private static final String FEATURE_AMOLED = "FEATURE_AMOLED";

    private static final String SUPPORT = "Support";

    private static final String GRAYSCALE = "Grayscale";

    /**
     * Message codes for CalibrateHandler. Each one triggers a single fragment action on the thread
     * that created the handler.
     */
    private static final int MSG_GET_TEST_RESULT = 1;

    private static final int MSG_UPDATE_UI_COMPLETE = 2;

    private static final int MSG_UPDATE_COUNTDOWN_HINT = 3;

    private static final int MSG_FINGERPRINT_REBOOTED = 4;

    private static final int MSG_CALIBRATION_TIMEOUT = 5;

    /**
     * Serves two purposes. As the starting mResult it matches no case in saveCalibrationResult, so
     * nothing is saved. As the return value of the reboot call, it means the early "rebooted"
     * message is not posted.
     */
    private static final int RESULT_FP_SERVICE_REBOOT = -1;

    /**
     * Once mCurrentCalibrateCount reaches this value, a failure hides the retry button and
     * restarts the fingerprint service. A countdown timeout forces the count to this value.
     */
    private static final int CALIBRATION_MAX_NUM = 5;

    /**
     * Seconds shown in the countdown hint during steps 23 and 24. The hint ticks down once every
     * 1000 ms.
     */
    private static final int COUNT_DOWN = 15;

    private static final int COVER_BOARD_ALPHA = 255;

    private static final int MMI_TEST_OPERATION_SUCCESS = 0;

    /**
     * Result codes returned by the poll call and dispatched in checkTestResult. Any other value
     * counts as a failure.
     */
    private static final int MMI_TESTING = 2;

    private static final int MMI_TEST_SUCCESS = 1;

    private static final int MMI_TEST_UPDATE_TRANSPARENCY = 3;

    private static final int MMI_UPDATE_LOCAL = 6;

    /**
     * Delay after a repaint before code 908 is sent to the test manager.
     */
    private static final long TIME_VIEW_INVALIDATED = 35;

    private static final int POSITION_LENGTH = 2;

    /**
     * Settings.Global keys for the physical panel resolution. They fall back to 1440x2880 when the
     * keys are absent.
     */
    private static final String APS_INIT_WIDTH = "aps_init_width";

    private static final String APS_INIT_HEIGHT = "aps_init_height";

    private static final long TIME_FINGERPRINT_REBOOT = 5000;

    private static final int DENSITY_DEFAULT_WIDTH = 1440;

    private static final int DENSITY_DEFAULT_HEIGHT = 2880;

    /**
     * Values of the "Support" entry from the display engine. Either value switches the test
     * manager into mode 1.
     */
    private static final int LOCAL_HBM_MODE = 1;

    private static final int TWICE_HBM_MODE = 2;

    /**
     * Stays 0 until initFingerHbmMode reads a support value. While it is 0, restoreHbmState does
     * nothing.
     */
    private int mTestMode = 0;

    private CalibrateHandler mHandler;

    private FingerprintTestManager mFingerprintTestManager = new FingerprintTestManager();

    /**
     * Ordered steps. mTestIndex indexes into this list, and the start and poll codes of each step
     * come from here.
     */
    private List<MmiTestItem> mMmiTestList = new ArrayList<>(10);

    private MaskDialog mDialog;

    private LinearLayout mRootLlt;

    private ImageView mFpAreaIv;

    private CalibrationViewHelper mProcessingViewHelper = new CalibrationViewHelper();

    private HwButton mSkipBtn;

    private View mCalibrateView;

    private CalibrationIndenterBorderView mBorderView;

    /**
     * Outcome saved on finish: 0 passed, 1 failed, 2 skipped. The starting value saves nothing.
     */
    private int mResult = RESULT_FP_SERVICE_REBOOT;

    private int mPhysicalScreenWidth = 0;

    private int mPhysicalScreenHeight = 0;

    private int mDisplayScreenWidth = 0;

    private int mDisplayScreenHeight = 0;

    /**
     * Sensor rectangle in physical pixels as reported by FingerprintManagerEx. Its centre is
     * scaled to display pixels in setFingerprintArea.
     */
    private Rect mAreaRect;

    /**
     * Lowest y that description layouts may reach, derived from the border position. A value of 0
     * means no limit has been computed, and no clamping happens.
     */
    private int mMaxCalibrationAreaTop = 0;

    private FingerprintCalibrationAreaView mAreaView;

    private FingerprintScreenParam mScreenParam;

    private boolean mIsSupportCalibration = false;

    /**
     * Index of the running step. A value of -1 means no step has started, and only then does a
     * start press count as a new attempt.
     */
    private int mTestIndex = -1;

    /**
     * Delay between polls of a step's result code.
     */
    private long mIntervalOfGetResult = 200;

    /**
     * Number of attempts the user has started from step one. It is compared against
     * CALIBRATION_MAX_NUM on failure.
     */
    private int mCurrentCalibrateCount = 0;

    private int mCurrentCountdown = COUNT_DOWN;

    private DisplayEngineInterface mDisplayEngineInterface = new DisplayEngineInterface();

    /**
     * OnCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler holds the fragment weakly, so queued messages do not keep a destroyed
        // fragment alive.
        mHandler = new CalibrateHandler(this);
        // Runs before any view exists, so support, screen sizes and the step list are ready when
        // initView reads them.
        initExtra();
    }

    private void initExtra() {
        // step 1. check support fingerprint calibration?
        mIsSupportCalibration = isSupportFingerprint();
        // When the device is unsupported nothing else is set up. mScreenParam stays null, and the
        // start button just finishes the item.
        if (mIsSupportCalibration) {
            // step 2. restore the state of hbm is off.
            restoreHbmState();
            // step 3. get screen parameter
            initScreenParameter();
            // step 4. init mmi test list
            initMmiTestList();
            // A NoSuchMethodError from the HBM calls is logged and swallowed, so calibration goes
            // on without local HBM setup.
            try {
                // step 5. init fingerprint local hbm mode
                initFingerHbmMode();
            } catch (NoSuchMethodError e) {
                Log.i(TAG, "NoSuchMethodError");
            }
        }
    }

    /**
     * Returns true only when all four checks pass. The last check opens the authentication
     * manager, which onDestroy releases.
     */
    private boolean isSupportFingerprint() {
        PackageManager packageManager = mActivity.getPackageManager();
        if (packageManager == null || !packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            Log.w(TAG, "Un support fingerprint feature");
            return false;
        }
        // step 1: check if fingerprint in screen
        if (!FingerprintManagerEx.hasFingerprintInScreen()) {
            Log.w(TAG, "No fingerprint in screen");
            return false;
        }
        // step 2: get hardware position info
        mAreaRect = FingerprintManagerEx.getFingerprintRect();
        // A left edge of -1 is taken to mean the position is not available.
        if (mAreaRect == null || mAreaRect.left == -1) {
            Log.w(TAG, "No valid hardware position info");
            return false;
        }

        // step 3: open AuthenticationManager
        if (!mFingerprintTestManager.openAuthenticationManager(1)) {
            Log.e(TAG, "AuthenticationManager open fail");
            return false;
        }
        return true;
    }

    private void initScreenParameter() {
        // getRealSize includes the system bars, so the display size here is the full panel in
        // current display pixels.
        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        if (display == null) {
            return;
        }
        Point wmSize = new Point();
        display.getRealSize(wmSize);
        mDisplayScreenWidth = wmSize.x;
        mDisplayScreenHeight = wmSize.y;

        // A stored 0 falls back to the display width, so the scale factor becomes 1. For example,
        // display 1080 with physical 1440 gives a scale of 0.75.
        mPhysicalScreenWidth = Settings.Global.getInt(
            mActivity.getContentResolver(), APS_INIT_WIDTH, DENSITY_DEFAULT_WIDTH);
        if (mPhysicalScreenWidth == 0) {
            mPhysicalScreenWidth = mDisplayScreenWidth;
        }
        mPhysicalScreenHeight = Settings.Global.getInt(
            mActivity.getContentResolver(), APS_INIT_HEIGHT, DENSITY_DEFAULT_HEIGHT);
        if (mPhysicalScreenHeight == 0) {
            mPhysicalScreenHeight = mDisplayScreenHeight;
        }
    }

    private void initMmiTestList() {
        // configure the test item
        mMmiTestList.add(new MmiTestItem(23, 32));
        mMmiTestList.add(new MmiTestItem(24, 32));
        mMmiTestList.add(new MmiTestItem(21, 32));
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.site_fingerprint_calibration, null, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mActivity.setActionBarTitle(mActivity.getString(R.string.fingerprint_calibration_title), false);

        mFpAreaIv = view.findViewById(R.id.iv_fp_area);
        mRootLlt = view.findViewById(R.id.root_llt);
        // The skip button is the helper's second pre-start button.
        mSkipBtn = mCalibrationViewHelper.getSecondPreBtn();

        View space = view.findViewById(R.id.space);
        mCalibrationViewHelper.setViewVisibility(space, View.GONE);
        // setPreStartView hides the skip button, so its visibility is restored on the next line.
        setPreStartView(true);
        mCalibrationViewHelper.setViewVisibility(mSkipBtn, View.VISIBLE);
        if (mIsSupportCalibration) {
            // Posted so the parent layout is measured and placed on screen before margins are
            // derived from its size and location.
            mFpAreaIv.post(() -> setFingerprintArea());
        }
    }

    /**
     * True shows the first, flesh-coloured prompt. False shows the black prompt used after step 23
     * passes. Either way the skip button is hidden, and the border is recoloured once it exists.
     */
    private void setPreStartView(boolean isInitFingerprint) {
        mCalibrationViewHelper.showPreStartView();
        int imageId = isInitFingerprint ? R.drawable.calibration_fingerprint_flesh :
            R.drawable.calibration_fingerprint_black;
        mCalibrationViewHelper.setTopIllustration(imageId);
        String content = mActivity.getString(isInitFingerprint ? R.string.fingerprint_calibration_start_flesh :
            R.string.fingerprint_calibration_start_black);
        mCalibrationViewHelper.setHintText(content);
        mCalibrationViewHelper.setViewVisibility(mSkipBtn, View.GONE);
        if (mBorderView != null) {
            int borderColor = isInitFingerprint ? R.color.calibration_border_flesh : R.color.calibration_border_black;
            mBorderView.setColor(getResources().getColor(borderColor, null));
        }
    }

    /**
     * Scales the sensor centre into display pixels. For example, a 1080x2340 display, a 1440x3120
     * physical panel and a centre at (720, 2800) give a scale of 0.75 and a centre of (540, 2100).
     */
    private void setFingerprintArea() {
        float scaleWidth = 1.0F;
        if (mPhysicalScreenWidth != 0) {
            scaleWidth = (float) mDisplayScreenWidth / mPhysicalScreenWidth;
        }
        float scaleHeight = 1.0F;
        if (mPhysicalScreenHeight != 0) {
            scaleHeight = (float) mDisplayScreenHeight / mPhysicalScreenHeight;
        }
        float centerX = mAreaRect.centerX() * scaleWidth;
        float centerY = mAreaRect.centerY() * scaleHeight;
        saveScreenParam(scaleWidth, scaleHeight, centerX, centerY);

        // If the icon's parent is not a View, size and location stay 0 and margins are measured
        // from the screen origin.
        int height = 0;
        int width = 0;
        int[] fingerLocation = new int[POSITION_LENGTH];
        int layoutTop = 0;
        int layoutLeft = 0;
        ViewParent viewParent = mFpAreaIv.getParent();
        if (viewParent instanceof View) {
            View layoutView = (View) viewParent;
            height = layoutView.getHeight();
            width = layoutView.getWidth();

            layoutView.getLocationOnScreen(fingerLocation);
            layoutLeft = fingerLocation[0];
            layoutTop = fingerLocation[1];
        }
        setFingerprintAreaInner(layoutLeft, layoutTop, width, height);
        setIndenterBorder(layoutLeft, layoutTop, width, height);
    }

    private void saveScreenParam(float scaleWidth, float scaleHeight, float centerX, float centerY) {
        mScreenParam = new FingerprintScreenParam();
        mScreenParam.setPhysicalScreenWidth(mPhysicalScreenWidth);
        mScreenParam.setPhysicalScreenHeight(mPhysicalScreenHeight);
        mScreenParam.setDisplayScreenWidth(mDisplayScreenWidth);
        mScreenParam.setDisplayScreenHeight(mDisplayScreenHeight);
        mScreenParam.setScreenScaleX(scaleWidth);
        mScreenParam.setScreenScaleY(scaleHeight);
        mScreenParam.setFpDisplayCenterX(centerX);
        mScreenParam.setCenterY(centerY);
    }

    private void setFingerprintAreaInner(int leftBorder, int topBorder, int parentWidth, int parentHeight) {
        // The radius is half the icon size. The margins make the icon's square centre on the
        // scaled sensor centre.
        float iconRadius = getResources().getDimensionPixelSize(R.dimen.ic_fingeprint_size) * 0.5F;
        Rect fingerImageViewRect = getMarginRectToParent(leftBorder, topBorder, parentWidth, parentHeight, iconRadius);

        mFpAreaIv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams ivLayoutParams  = mFpAreaIv.getLayoutParams();
        if (ivLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivLayoutParams;
            layoutParams.setMargins(fingerImageViewRect.left, fingerImageViewRect.top,
                fingerImageViewRect.right, fingerImageViewRect.bottom);
            mFpAreaIv.setLayoutParams(layoutParams);
        }
    }

    private void setIndenterBorder(int leftBorder, int topBorder, int parentWidth, int parentHeight) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm == null) {
            return;
        }
        // Converts xdpi to the physical-panel scale and makes the border radius 10 mm. For
        // example, xdpi 400, widthPixels 1080 and physical width 1440 give 300 dpi, and 300 / 25.4
        // * 10 gives about 118 px.
        float dpi = 0f;
        if (mPhysicalScreenWidth != 0) {
            dpi = (dm.xdpi * dm.widthPixels) / mPhysicalScreenWidth;
        }
        float borderRadius = (dpi / 25.4F) * 10.0F;
        // The radius is zero when the physical width or xdpi is zero. In that case no border is
        // added and mMaxCalibrationAreaTop stays 0.
        if (borderRadius == 0f) {
            return;
        }
        Rect borderRectToParent = getMarginRectToParent(leftBorder, topBorder, parentWidth, parentHeight, borderRadius);
        ViewParent viewParent = mFpAreaIv.getParent();
        if (viewParent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The horizontal start is the sensor centre minus half the gap between screen width
            // and root layout width, minus the radius. It does not use the parent's screen
            // location.
            layoutParams.setMarginStart((int) (mScreenParam.getFpDisplayCenterX() -
                (mDisplayScreenWidth - mRootLlt.getWidth()) * 0.5F - borderRadius));
            layoutParams.topMargin = borderRectToParent.top;

            mBorderView = new CalibrationIndenterBorderView(mActivity, borderRadius,
                getResources().getColor(R.color.calibration_border_flesh, null));
            mBorderView.setLayoutParams(layoutParams);
            ((RelativeLayout) viewParent).addView(mBorderView);
            // The border top minus the space left below the border. For example, parent height
            // 2000, border top 1600 and radius 118 leave 164 px below, so the limit is 1436.
            mMaxCalibrationAreaTop = Math.round(borderRectToParent.top -
                (((RelativeLayout) viewParent).getHeight() - borderRectToParent.top - borderRadius - borderRadius));
            // Posted so the button and description layouts have their laid-out positions before
            // they are compared with the limit.
            mBorderView.post(() ->checkFingerprintArea());
        }
    }

    /**
     * Returns margins, not coordinates. Left and top are the distances from the parent's left and
     * top edges to a square of the given radius around the sensor centre; right and bottom are the
     * distances from the square's far edges to the parent's right and bottom edges. For example,
     * centre (540, 2100), radius 50, parent at (0, 200) and size 1080x2000 give (490, 1850, 490,
     * 50).
     */
    private Rect getMarginRectToParent(int leftBorder, int topBorder, int parentWidth, int parentHeight, float radius) {
        float fingerCoverAreaLeft = mScreenParam.getFpDisplayCenterX() - radius;
        float fingerCoverAreaTop = mScreenParam.getFpDisplayCenterY() - radius;
        float fingerCoverAreaRight = mScreenParam.getFpDisplayCenterX() + radius;
        float fingerCoverAreaBottom = mScreenParam.getFpDisplayCenterY() + radius;

        int left = Math.round(fingerCoverAreaLeft - leftBorder);
        int top = Math.round(fingerCoverAreaTop - topBorder);
        int right = Math.round(parentWidth - (fingerCoverAreaRight - leftBorder));
        int bottom = Math.round(parentHeight - (fingerCoverAreaBottom - topBorder));

        return new Rect(left, top, right, bottom);
    }

    /**
     * Works only when both layouts use RelativeLayout parameters.
     */
    private void checkFingerprintArea() {
        View rootView = mCalibrationViewHelper.getRootView();
        LinearLayout imgLayout = rootView.findViewById(R.id.layout_button);
        LinearLayout textLayout = rootView.findViewById(R.id.layout_desc);
        if (imgLayout == null || textLayout == null) {
            return;
        }
        ViewGroup.LayoutParams imgLayoutParams = imgLayout.getLayoutParams();
        ViewGroup.LayoutParams textLayoutParams = textLayout.getLayoutParams();
        if (!(imgLayoutParams instanceof RelativeLayout.LayoutParams) ||
            !(textLayoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams imgLayoutParamsNew = (RelativeLayout.LayoutParams) imgLayoutParams;
        // Only when a limit exists and the button block's bottom plus its bottom margin passes it,
        // the description's height is cut. The new height is the limit, minus the button block's
        // height and top margin, minus the description's top.
        if (mMaxCalibrationAreaTop != 0 &&
            (imgLayout.getBottom() + imgLayoutParamsNew.bottomMargin) > mMaxCalibrationAreaTop) {
            int buttonHeightMax = mMaxCalibrationAreaTop - imgLayout.getHeight() - imgLayoutParamsNew.topMargin;
            RelativeLayout.LayoutParams textLayoutParamsNew = (RelativeLayout.LayoutParams) textLayoutParams;
            textLayoutParamsNew.height = buttonHeightMax - textLayout.getTop();
            textLayout.setLayoutParams(textLayoutParamsNew);
        }
    }

    @Override
    public void onClick(View view) {
        // The first pre-start button starts or continues calibration. The second one skips. The
        // two result buttons retry or finish.
        int viewId = view.getId();
        if (viewId == R.id.btn_pre_first) {
            if (!mIsSupportCalibration) {
                Log.w(TAG, "Un support Calibration");
                finishTestItem();
                return;
            }
            // A new attempt is counted and the result reset only from index -1. Pressing start at
            // the black prompt after step 23 therefore continues with step 24 without counting
            // another attempt.
            if (mTestIndex == -1) {
                mResult = RESULT_FP_SERVICE_REBOOT;
                mCurrentCalibrateCount++;
            }
            calibrate();
        } else if (viewId == R.id.btn_pre_second) {
            // A skip is saved as result 2.
            mResult = 2;
            finishTestItem();
        } else if (viewId == R.id.btn_result_first) {
            // Retry rewinds to before the first step, so the next start counts as a new attempt.
            mTestIndex = -1;
            setPreStartView(true);
        } else if (viewId == R.id.btn_result_second) {
            finishTestItem();
        } else {
            Log.d(TAG, "unknown view");
        }
    }

    private void calibrate() {
        // Drops any poll still queued for the previous step, so it cannot read results against the
        // new index.
        mHandler.removeMessages(MSG_GET_TEST_RESULT);
        mTestIndex++;
        // Moving past the last step finishes the item with whatever mResult holds.
        if (mTestIndex >= mMmiTestList.size()) {
            finishTestItem();
            return;
        }
        int methodResult = mMmiTestList.get(mTestIndex).getType();
        setCalibrateView(methodResult);
        // call mmi
        calibrateInner(methodResult);
    }

    private void setCalibrateView(int methodResult) {
        initCalibrateView();
        mCalibrationViewHelper.hidePreStartView();
        // Step 21 shows a fully opaque striped cover. Steps 23 and 24 set the illustration and
        // border colour, and restart the countdown at 15.
        switch (methodResult) {
            case 21:
                mAreaView.setCoverBoardAlpha(COVER_BOARD_ALPHA);
                mAreaView.setIsDrawStripe(true);
                mAreaView.invalidate();
                break;
            case 23:
                mCurrentCountdown = COUNT_DOWN;
                mProcessingViewHelper.setTopIllustration(R.drawable.calibration_fingerprint_flesh);
                mAreaView.setBorderColor(getResources().getColor(R.color.calibration_border_flesh, null));
                mAreaView.setIsDrawStripe(false);
                mAreaView.invalidate();
                updateCountdownHint();
                break;
            case 24:
                mCurrentCountdown = COUNT_DOWN;
                mProcessingViewHelper.setTopIllustration(R.drawable.calibration_fingerprint_black);
                mAreaView.setBorderColor(getResources().getColor(R.color.calibration_border_black, null));
                updateCountdownHint();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the current value, then decrements. For example, starting at 15 the hint shows 15 down
     * to 1. After 1 is shown the count reaches 0, and a timeout is queued 5000 ms later instead of
     * another tick.
     */
    private void updateCountdownHint() {
        SpannableStringBuilder hint = getSpannableStringBuilder(R.plurals.fingerprint_calibration_tip,
            mCurrentCountdown);
        mProcessingViewHelper.setHintText(hint);
        mCurrentCountdown--;
        if (mCurrentCountdown > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN_HINT, 1000);
        } else {
            Log.w(TAG, "countdown end, error happen");
            mHandler.sendEmptyMessageDelayed(MSG_CALIBRATION_TIMEOUT, TIME_FINGERPRINT_REBOOT);
        }
    }

    /**
     * Removes only the countdown and poll messages. A queued timeout or reboot message survives
     * this call.
     */
    private void stopSendMsg() {
        if (mHandler.hasMessages(MSG_UPDATE_COUNTDOWN_HINT)) {
            mHandler.removeMessages(MSG_UPDATE_COUNTDOWN_HINT);
        }
        if (mHandler.hasMessages(MSG_GET_TEST_RESULT)) {
            mHandler.removeMessages(MSG_GET_TEST_RESULT);
        }
    }

    private void initCalibrateView() {
        // The full-screen dialog and its layout are built once and reused for every step.
        if (mDialog == null) {
            mDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
            mCalibrateView = View.inflate(mActivity, R.layout.site_fingerprint_calibrating, null);
            mDialog.setContentView(mCalibrateView);
        }
        showCalibrateView(mDialog);
        if (mCalibrateView != null) {
            // The processing helper is re-initialised on the reused layout for each step.
            mProcessingViewHelper.initView(mActivity, mCalibrateView, null);
            mProcessingViewHelper.setCalibratingHintTextColor();
            LinearLayout buttonLayout = mCalibrateView.findViewById(R.id.layout_button);
            mProcessingViewHelper.setViewVisibility(buttonLayout, View.GONE);

            View space = mCalibrateView.findViewById(R.id.space);
            mCalibrationViewHelper.setViewVisibility(space, View.GONE);

            // Aligns the dialog's top area with the base screen's top layout, using its height and
            // top.
            mProcessingViewHelper.updateCalibratingTopView(mCalibrationViewHelper.getTopLayoutHeight(),
                mCalibrationViewHelper.getTopLayoutTop());
            addCalibrationArea();
            checkCalibrationArea();
        }
    }

    private void showCalibrateView(Dialog dialog) {
        // Does nothing when the dialog is already up or the activity is finishing or destroyed.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        dialog.show();
    }

    private void setCalibrationAreaStripe() {
        if (mAreaView == null) {
            return;
        }
        Optional<CalibrationInfo> optional = CalibrationLoader.getInstance()
            .getCalibrationInfo("cal_fingerprint");
        if (!optional.isPresent()) {
            return;
        }
        String pixelConfigure = optional.get().getExtra("striped_pixel_rounding");
        Log.d(TAG, "pixelConfigure:" + pixelConfigure);
        // Stripe pixel rounding is turned on only when the configured string contains the device's
        // short product name.
        if (!TextUtils.isEmpty(pixelConfigure) && pixelConfigure.contains(Utils.getProductNameShort())) {
            mAreaView.setStripePixelRounding(true);
        }
    }

    private void addCalibrationArea() {
        FrameLayout calibratingLayout = mCalibrateView.findViewById(R.id.layout_calibrating);
        if (calibratingLayout == null || mScreenParam == null) {
            Log.w(TAG, "Calibrating View or mScreenParam is null");
            return;
        }
        // Codes 904, 903 and 902 are queried on every step. Their results are stored as the
        // backlight colour, highlight colour and highlight size that the area view is built with.
        mScreenParam.setBackLightColor(mFingerprintTestManager.mmiFingerprintTest(mActivity, 904));
        mScreenParam.setHighLightColor(mFingerprintTestManager.mmiFingerprintTest(mActivity, 903));
        mScreenParam.setHighLightSize(mFingerprintTestManager.mmiFingerprintTest(mActivity, 902));
        // Removes the previous area view, so each step draws a fresh view with the values just
        // read.
        if (mAreaView != null) {
            calibratingLayout.removeView(mAreaView);
        }
        mAreaView = new FingerprintCalibrationAreaView(mActivity, mScreenParam);
        setCalibrationAreaStripe();
        calibratingLayout.addView(mAreaView);
        // Runs the clamp again after the new area view is laid out, since the first call runs
        // before layout.
        mAreaView.post(() -> checkCalibrationArea());
    }

    private void checkCalibrationArea() {
        LinearLayout textLayout = mCalibrateView.findViewById(R.id.layout_desc);
        if (textLayout == null) {
            return;
        }
        ViewGroup.LayoutParams textLayoutParams = textLayout.getLayoutParams();
        if (!(textLayoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams textLayoutParamsNew = (RelativeLayout.LayoutParams) textLayoutParams;
        // When the description block's bottom passes the limit, its height becomes the limit minus
        // its top, plus the base screen's top-layout offset.
        if (mMaxCalibrationAreaTop != 0 && textLayout.getBottom() > mMaxCalibrationAreaTop) {
            textLayoutParamsNew.height = mMaxCalibrationAreaTop - textLayout.getTop() +
                mCalibrationViewHelper.getTopLayoutTop();
            textLayout.setLayoutParams(textLayoutParamsNew);
        }
    }

    private void calibrateInner(int methodResult) {
        // call mmi
        int ret = mFingerprintTestManager.mmiFingerprintTest(mActivity, methodResult);
        // A negative return from the start call fails the step at once, and no poll is scheduled.
        if (ret < 0) {
            Log.e(TAG, methodResult + " test fail, result:" + ret);
            setCalibrationResult(false);
            return;
        }
        Log.d(TAG, "begin check " + methodResult);
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
    }

    private void getTestResult() {
        // Guards the index in case a poll arrives after the list is exhausted.
        if (mTestIndex >= mMmiTestList.size()) {
            Log.e(TAG, "test index error:" + mTestIndex);
            finishTestItem();
            return;
        }
        int methodResult = mMmiTestList.get(mTestIndex).getType();
        // Each step's result is read through its paired poll code, which is 32 for all configured
        // steps.
        int getResultMethodResult = mMmiTestList.get(mTestIndex).getGetResultType();
        int ret = mFingerprintTestManager.mmiFingerprintTest(mActivity, getResultMethodResult);
        checkTestResult(methodResult, ret);
    }

    private void initFingerHbmMode() {
        // 1. Get current lib state.
        Bundle bundle = new Bundle();
        int resultCode = mDisplayEngineInterface.getEffect(FEATURE_AMOLED, EFFECT_TYPE_LOCAL_HBM_INFO, bundle);
        Log.i(TAG, "initFingerHbmMode, resultCode : " + resultCode);
        // Support is read only when getEffect returns 0. Otherwise mTestMode stays 0 and no HBM
        // mode is set.
        if (resultCode == 0) {
            mTestMode = bundle.getInt(SUPPORT);
            Log.i(TAG, "initFingerHbmMode, mTestMode : " + mTestMode);
        }
        // 2. Set lib state
        if (mTestMode == LOCAL_HBM_MODE || mTestMode == TWICE_HBM_MODE) {
            mFingerprintTestManager.setFingerHbmMode(getActivity(), LOCAL_HBM_MODE);
        }
    }

    private void restoreHbmState() {
        // Writes grayscale 0 only in the HBM modes, through a new DisplayEngineInterface instance.
        if (mTestMode == LOCAL_HBM_MODE || mTestMode == TWICE_HBM_MODE) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt(GRAYSCALE, 0);
            DisplayEngineInterface displayEngineInterface = new DisplayEngineInterface();
            displayEngineInterface.setData(DATA_TYPE_MMIE_LOCAL_HBM, bundle);
        }
    }

    private void checkTestResult(int methodResult, int ret) {
        // Codes 2, 3 and 6 keep polling, the last two after repainting. Code 1 ends the step.
        // Every other value, including 0 and negatives, fails the attempt.
        switch (ret) {
            case MMI_TEST_SUCCESS:
                Log.d(TAG, methodResult + " check pass, result:" + ret);
                mmiTestSuccess(methodResult);
                restoreHbmState();
                break;
            case MMI_TESTING:
                mmiTesting();
                break;
            case MMI_TEST_UPDATE_TRANSPARENCY:
                mmiTestUpdateTransparency();
                break;
            case MMI_UPDATE_LOCAL:
                mmiTestUpdateLocalLayout();
                break;
            default:
                Log.d(TAG, methodResult + " check fail, result:" + ret);
                mmiTestFail();
                break;
        }
    }

    private void mmiTestUpdateLocalLayout() {
        updateLocalLayout();
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
    }

    private void updateLocalLayout() {
        // Code 914 returns the grayscale to pass to the display engine. A missing setData method
        // is logged, and the ready message is still queued.
        int localHbm = mFingerprintTestManager.mmiFingerprintTest(mActivity, 914);
        Log.i(TAG, "updateLocalHbm, localHbm : " + localHbm);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(GRAYSCALE, localHbm);
        try {
            mDisplayEngineInterface.setData(DATA_TYPE_MMIE_LOCAL_HBM, bundle);
        } catch (NoSuchMethodError error) {
            Log.i(TAG, "NoSuchMethodError");
        }
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI_COMPLETE, TIME_VIEW_INVALIDATED);
    }

    private void mmiTesting() {
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
    }

    private void mmiTestUpdateTransparency() {
        updateHighLightAlpha();
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEST_RESULT, mIntervalOfGetResult);
    }

    private void updateHighLightAlpha() {
        // get the alpha of high light
        int alpha = mFingerprintTestManager.mmiFingerprintTest(mActivity, 907);
        Log.d(TAG, "updateHighLightAlpha:" + alpha);
        mAreaView.setCoverBoardAlpha(alpha);
        mAreaView.invalidate();
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI_COMPLETE, TIME_VIEW_INVALIDATED);
    }

    private void mmiTestSuccess(int methodResult) {
        // Step 21 ends the whole calibration as passed. Step 23 stops the countdown and polling,
        // closes the dialog and waits at the black prompt for the user. Step 24 starts the next
        // step with no user action.
        switch (methodResult) {
            case 21:
                Log.d(TAG, "calibration pass");
                // Step 21 success also clears a timeout still pending from a countdown.
                if (mHandler.hasMessages(MSG_CALIBRATION_TIMEOUT)) {
                    mHandler.removeMessages(MSG_CALIBRATION_TIMEOUT);
                }
                setCalibrationResult(true);
                break;
            case 23:
                stopSendMsg();
                setPreStartView(false);
                mDialog.dismiss();
                break;
            case 24:
                calibrate();
                break;
            default:
                break;
        }
    }

    private void mmiTestFail() {
        setCalibrationResult(false);
        restoreHbmState();
    }

    private void setCalibrationResult(boolean isSuccess) {
        // Stops the countdown and polling first, so no stale tick or poll runs behind the result
        // screen.
        stopSendMsg();
        if (!isSuccess) {
            mResult = 1;
            mCalibrationViewHelper.showFailResult();
            // Retry stays available until five attempts have failed. After that, retry is hidden,
            // finishing is disabled and the service is restarted. A timeout sets the count to
            // five, so it always takes this branch.
            if (mCurrentCalibrateCount >= CALIBRATION_MAX_NUM) {
                View firstResultBtn = mCalibrationViewHelper.getFirstResultBtn();
                mCalibrationViewHelper.setViewVisibility(firstResultBtn, View.GONE);
                View secondResultBtn = mCalibrationViewHelper.getSecondResultBtn();
                secondResultBtn.setEnabled(false);
                // The 5000 ms fallback is queued before the reboot starts, so a reboot that
                // reports back can remove it and re-enable the button at once.
                mHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_REBOOTED, TIME_FINGERPRINT_REBOOT);
                rebootFingerprint();
            }
            mDialog.dismiss();
            return;
        }
        mResult = 0;
        // Success also restarts the service, and the finish button stays disabled until the reboot
        // message arrives.
        mHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_REBOOTED, TIME_FINGERPRINT_REBOOT);
        mCalibrationViewHelper.showSuccessResult();
        View secondBtn = mCalibrationViewHelper.getSecondResultBtn();
        secondBtn.setEnabled(false);
        rebootFingerprint();
        mDialog.dismiss();
    }

    private void rebootFingerprint() {
        // Code 25 runs on a pool thread. The result reaches the fragment only as a handler
        // message, which is handled on the thread that created the handler.
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            // call mmi
            int ret = mFingerprintTestManager.mmiFingerprintTest(mActivity, 25);
            Log.d(TAG, "reboot fingerprint:" + ret);
            // When the call returns -1, only the 5000 ms fallback re-enables the button.
            if (ret != RESULT_FP_SERVICE_REBOOT) {
                if (mHandler.hasMessages(MSG_FINGERPRINT_REBOOTED)) {
                    Log.d(TAG, "remove delay msg");
                    mHandler.removeMessages(MSG_FINGERPRINT_REBOOTED);
                }
                mHandler.sendEmptyMessage(MSG_FINGERPRINT_REBOOTED);
            }
        });
    }

    private void finishTestItem() {
        // The result must be saved before the base class finishes the item.
        saveCalibrationResult();
        finishTestItem("cal_fingerprint");
    }

    private void saveCalibrationResult() {
        String fault = null;
        String advice = null;
        // Results 0, 1 and 2 each map to a fault and advice pair. Any other result writes no
        // extras at all.
        switch (mResult) {
            case 0:
                fault = "848001027";
                advice = "548001027";
                break;
            case 1:
                fault = "848001028";
                advice = "548001028";
                break;
            case 2:
                fault = "848001029";
                advice = "548001029";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(fault)) {
            return;
        }
        CalibrationResultSaver.getInstance().addExtra("cal_fingerprint",
            "cal_fingerprint_result", String.valueOf(mResult));
        CalibrationResultSaver.getInstance().addExtra("cal_fingerprint",
            "cal_fingerprint_fault", fault);
        CalibrationResultSaver.getInstance().addExtra("cal_fingerprint",
            "cal_fingerprint_advice", advice);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clears every queued message, so no poll, tick or timeout reaches the fragment after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mFingerprintTestManager != null) {
            // Releases the manager that isSupportFingerprint opened.
            mFingerprintTestManager.releaseAuthenticationManager();
        }
    }

    /**
     * Builds the plural hint for the given quantity and colours the first occurrence of the
     * formatted number with the theme's link colour.
     */
    private SpannableStringBuilder getSpannableStringBuilder(int pluralResId, int quantity) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        theme.resolveAttribute(android.R.attr.textColorLink, typedValue, true);
        int hotColor = getResources().getColor(typedValue.resourceId, null);
        String plurals = getResources().getQuantityString(pluralResId, quantity, quantity);
        String hotStr  = getResources().getString(R.string.dt_number, quantity);
        int start = plurals.indexOf(hotStr);
        int end = start + hotStr.length();
        SpannableStringBuilder builderTip = new SpannableStringBuilder(plurals);
        // indexOf returns -1 when the number text is not inside the plural string. The text is
        // then returned without a span.
        if (start >= 0 && end <= plurals.length()) {
            ForegroundColorSpan clTip = new ForegroundColorSpan(hotColor);
            builderTip.setSpan(clTip, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builderTip;
    }

    /**
     * A start code and the code polled for its result, as used by calibrate and getTestResult.
     */
    private static class MmiTestItem {
        private int mType;

        private int mGetResultType;

        private MmiTestItem(int type, int getResultType) {
            mType = type;
            mGetResultType = getResultType;
        }

        public int getType() {
            return mType;
        }

        public int getGetResultType() {
            return mGetResultType;
        }
    }

    /**
     * Dispatches delayed and posted messages back to the fragment. It holds only a weak reference,
     * so it stops once the fragment is collected.
     */
    private static class CalibrateHandler extends Handler {
        private WeakReference<FingerprintCalibrationFragment> mReference;

        private CalibrateHandler(FingerprintCalibrationFragment calibrationFragment) {
            mReference = new WeakReference<>(calibrationFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FingerprintCalibrationFragment calibrationFragment = mReference.get();
            // Messages that arrive after the fragment is gone are ignored.
            if (calibrationFragment == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_TEST_RESULT:
                    calibrationFragment.getTestResult();
                    break;
                case MSG_UPDATE_UI_COMPLETE:
                    // Sent 35 ms after a repaint, telling the test manager the new frame is shown.
                    calibrationFragment.mFingerprintTestManager.mmiFingerprintTest(
                        calibrationFragment.mActivity, 908);
                    break;
                case MSG_UPDATE_COUNTDOWN_HINT:
                    calibrationFragment.updateCountdownHint();
                    break;
                case MSG_FINGERPRINT_REBOOTED:
                    // Re-enables finishing once the fingerprint service has rebooted or the
                    // fallback delay has passed.
                    calibrationFragment.mCalibrationViewHelper.getSecondResultBtn().setEnabled(true);
                    break;
                case MSG_CALIBRATION_TIMEOUT:
                    calibrationFragment.stopSendMsg();
                    // Forcing the count to the maximum makes the failure path hide retry and
                    // restart the service.
                    calibrationFragment.mCurrentCalibrateCount = CALIBRATION_MAX_NUM;
                    calibrationFragment.setCalibrationResult(false);
                    break;
                default:
                    break;
            }
        }
    }
}
