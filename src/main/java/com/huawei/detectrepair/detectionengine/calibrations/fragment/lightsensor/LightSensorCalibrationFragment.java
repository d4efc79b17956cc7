/*
 * Runs an after-sale calibration of the ambient light sensor. onStart reads a sysfs node that
 * decides whether calibration applies and which product type and tip rectangle to use, then
 * registers listeners on the light and magnetic sensors. On foldable devices that need a
 * particular fold state, it waits for a matching display mode before showing the start dialog.
 * Tapping start opens a full-screen processing dialog and, one second later, gives
 * AmbientLightUtil a CSV path; its callbacks move the drawn block, set brightness, and report
 * errors or the final calibration array. Most outcomes end in showCalibrationResultLayout, and
 * finishDetect releases resources and records the result extras.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.lightsensor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationViewHelper;
import com.huawei.detectrepair.detectionengine.calibrations.MaskDialog;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.environment.AmbientLigthConfig;
import com.huawei.environment.ICalibrationResultCallback;
import com.huawei.environment.entity.BeiJingALEntry;
import com.huawei.environment.entity.ShowPicInfo;
import com.huawei.environment.utils.AmbientLightUtil;
import com.huawei.environment.widget.AmbientLightCalibrationWidget;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

/**
 * mActivity and finishTestItem come from the base class chain; this class supplies the layout
 * through getInitView and drives the rest from onStart.
 */
public class LightSensorCalibrationFragment extends CalibrationBaseFragment {
    private static final String TAG = "LightSensorCalibrationFragment";

    /**
     * A node value of exactly this string means no calibration is needed, so getLightCalibrateInfo
     * returns false and onStart finishes the test at once.
     */
    private static final String CALIBRATION_NO_NEED = "0";

    /**
     * Settings.Global keys for the width and height the calibration block coordinates are
     * expressed in; scaleWidthPixels and scaleHeightPixels divide by them.
     */
    private static final String APS_INIT_WIDTH = "aps_init_width";

    private static final String APS_INIT_HEIGHT = "aps_init_height";

    /**
     * Fixed tip rectangle loaded by checkElleType, used when the node holds a single character or
     * a rectangle whose four values sum to zero or less.
     */
    private static final float ELLE_LEFT_TOP_X = 672.0f;

    private static final float ELLE_LEFT_TOP_Y = 0.0f;

    private static final float ELLE_RIGHT_BOTTOM_X = 753.0f;

    private static final float ELLE_RIGHT_BOTTOM_Y = 82.0f;

    /**
     * Minimum field count of the comma-separated node: index 0 is the product type and indices 1
     * to 4 are the rectangle; an optional field at this same index holds the raw gamma mode.
     */
    private static final int PRODUCT_TYPE_ARRAY_LIMIT = 5;

    private static final int RESULT_ARRAY_FIRST = 1;

    private static final int RESULT_ARRAY_SECOND = 2;

    private static final int RESULT_ARRAY_THIRD = 3;

    private static final String SPLIT_TAG = ",";

    private static final int RESULT_ARRAY_FOURTH = 4;

    /**
     * Value inserted into the start tip text when mGammaMode is -1 or 0; TIP_TIME_LONG is used for
     * any other mode.
     */
    private static final int TIP_TIME = 30;

    private static final int TIP_TIME_LONG = 60;

    /**
     * Fallback for the aps_init settings; a stored value equal to this is treated as unset, so
     * block coordinates are then used without scaling.
     */
    private static final int DEFAULT_SCREEN_SIZE = 1;

    /**
     * Delay in milliseconds (100 seconds) before mRunnableTimeOut reports the calibration as
     * failed.
     */
    private static final int MAX_TEST_TIME = 100000;

    /**
     * Passed to setBrightness when calibration ends, in place of a level supplied by the
     * onUpdateCurrentBrightnessLevel callback.
     */
    private static final int BRIGHT_RESTORE = -1;

    private static final int DOUBLE_VALUE = 2;

    private static final double HALF_VALUE = 0.5;

    private CalibrationViewHelper mStartRootViewHelper;

    private MaskDialog mCalibrationDialog;

    private float mLeftTopX;

    private float mLeftTopY;

    private float mRightBottomX;

    private float mRightBottomY;

    private AmbientLigthConfig.TimeType mTimeType;

    private AmbientLigthConfig.ProductType mProductType;

    private AmbientLightCalibrationWidget mSimpleSquareView;

    /**
     * Stays -1 unless the node has a sixth field; setBjEntryLcdType then remaps it, 0 to 1, 1 to 2
     * and anything else to 0, before showStartLayout reads it.
     */
    private int mGammaMode = -1;

    /**
     * Created only by setBjEntryLcdType; when non-null, startLightCalibration passes it to
     * setProductType along with mProductType.
     */
    private BeiJingALEntry mBeiJingEntry = null;

    private TipSquareView mTipView;

    private DisplayMetrics mDisplayMetrics;

    private int mApsInitWidth = DEFAULT_SCREEN_SIZE;

    private int mApsInitHeight = DEFAULT_SCREEN_SIZE;

    /**
     * Allows one retry: the first failure calls showFailResult(true) and clears this flag, so
     * later failures call showFailResult(false).
     */
    private boolean mIsNeedCalibrationAgain = true;

    /**
     * Outcome flag written by the timeout and by each error or final-result callback;
     * showCalibrationResultLayout and finishDetect both read it, so it must be set before either
     * runs.
     */
    private boolean mIsLightSensorUnderScreenSuccess = false;

    /**
     * Created when the fragment is constructed, so the timeout runs on that thread's looper.
     */
    private Handler mHandlerTimeOut = new Handler();

    /**
     * Brightness captured in showStartLayout and written back by showCalibrationResultLayout after
     * the per-step brightness changes.
     */
    private int mScreenBrightness;

    private AmbientLightUtil mAmbientLightUtil;

    private SensorManager mSensorManager;

    /**
     * Ensures setProductType and the callback registration happen once, so a retry through
     * showCalibrationLayout does not register a second callback.
     */
    private boolean mIsPrepared = false;

    /**
     * True when either fold flag is set; it gates the fold dialog in onConfigurationChanged,
     * isMatchScreenStatus and finishDetect.
     */
    private boolean mIsNeedDoubleScreenCheck = false;

    private boolean mIsExpandToLightSensor = false;

    private boolean mIsFoldToLightSensor = false;

    /**
     * Distinguishes the first configuration change, which may still need to show the start layout,
     * from later ones, which only show or hide the fold tip dialog.
     */
    private boolean mIsConfigurationChanged = false;

    private AlertDialog mFoldDialog;

    /**
     * Sensor events are ignored; the registrations only keep the light and magnetic sensors
     * enabled until onStop or finishDetect unregisters them.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Fires if no result arrives within MAX_TEST_TIME and marks the calibration as failed.
     */
    private Runnable mRunnableTimeOut = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "test runnable time out");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    };

    private void startTimeOutRunnable() {
        Log.i(TAG, "startTimeOutRunnable");
        mHandlerTimeOut.postDelayed(mRunnableTimeOut, MAX_TEST_TIME);
    }

    private void stopTimeOutRunnable() {
        Log.i(TAG, "stopTimeOutRunnable");
        // removeCallbacks is a no-op when nothing is pending, so this is called on every result
        // path without checking whether the timeout was posted.
        mHandlerTimeOut.removeCallbacks(mRunnableTimeOut);
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_light_sensor_calibration, null, false);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
    }

    /**
     * Responds to fold changes only when a double-screen check is needed. The first change either
     * shows the start layout if the mode now matches or shows the tip dialog; later changes only
     * dismiss or show the dialog, so the start layout is not stacked again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        if (mIsNeedDoubleScreenCheck) {
            Log.i(TAG, "mIsConfigurationChanged:" + mIsConfigurationChanged);
            if (mIsConfigurationChanged) {
                if (isMatchScreenStatus()) {
                    dismissFoldDialog();
                } else {
                    showFoldTipDialog();
                }
            } else {
                mIsConfigurationChanged = true;
                if (isMatchScreenStatus()) {
                    dismissFoldDialog();
                    showStartLayout();
                } else {
                    showFoldTipDialog();
                }
            }
        }
    }

    /**
     * With a double-screen check, expand devices require display mode 1 and fold devices require
     * any other mode; without the check every state matches.
     */
    private boolean isMatchScreenStatus() {
        Log.i(TAG, "isMatchScreenStatus");
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToLightSensor) {
                return HwFoldScreenManagerEx.getDisplayMode() == 1;
            } else {
                return HwFoldScreenManagerEx.getDisplayMode() != 1;
            }
        }
        return true;
    }

    private void initFoldDialog() {
        mFoldDialog = new AlertDialog.Builder(mActivity).create();
        mFoldDialog.setCanceledOnTouchOutside(false);
        mFoldDialog.setCancelable(false);
    }

    /**
     * The dialog is built lazily and cannot be cancelled, so it stays until dismissFoldDialog
     * runs; its message is chosen from the current display mode and refreshed on each call.
     */
    private void showFoldTipDialog() {
        Log.i(TAG, "showFoldTipDialog");
        if (mFoldDialog == null) {
            initFoldDialog();
        }
        String tip;
        if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            tip = mActivity.getResources().getString(R.string.dt_mmi_double_check_main_screen_tip);
        } else {
            tip = mActivity.getResources().getString(R.string.dt_mmi_double_check_full_screen_tip);
        }
        mFoldDialog.setMessage(tip);
        if (!mFoldDialog.isShowing()) {
            mFoldDialog.show();
        }
    }

    private void dismissFoldDialog() {
        Log.i(TAG, "dismissFoldDialog");
        if (mFoldDialog == null) {
            return;
        }
        if (mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the node or a required sensor is unavailable, finishDetect runs with the success
        // flag still false, so a failure result is recorded.
        if (!initSensor()) {
            finishDetect();
            return;
        }
        if (isMatchScreenStatus()) {
            showStartLayout();
        } else {
            showFoldTipDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listeners are removed on every stop; onStart registers them again through initSensor.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
    }

    /**
     * Returns false at the first missing prerequisite: an unusable node, no SensorManager, a
     * missing light, magnetic or uncalibrated magnetic sensor, or no AmbientLightUtil. Listeners
     * registered before a later failure stay registered until onStop or finishDetect removes them.
     */
    private boolean initSensor() {
        if (!getLightCalibrateInfo()) {
            return false;
        }
        mIsExpandToLightSensor = DoubleCheckUtil.isExpandToLightSensor(mActivity);
        Log.i(TAG, "mIsExpandToLightSensor:" + mIsExpandToLightSensor);
        mIsFoldToLightSensor = DoubleCheckUtil.isFoldToLightSensor(mActivity);
        Log.i(TAG, "mIsFoldToLightSensor:" + mIsFoldToLightSensor);
        mIsNeedDoubleScreenCheck = mIsExpandToLightSensor || mIsFoldToLightSensor;
        Object object = mActivity.getSystemService(Context.SENSOR_SERVICE);
        if (object instanceof SensorManager) {
            mSensorManager = (SensorManager) object;
        }
        if (mSensorManager == null) {
            Log.e(TAG, "mSensorManager get null");
            return false;
        }
        Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor == null) {
            Log.e(TAG, "lightSensor get null");
            return false;
        }
        mSensorManager.registerListener(mSensorEventListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
        Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor == null) {
            Log.e(TAG, "magneticSensor get null");
            return false;
        }
        mSensorManager.registerListener(mSensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
        Sensor magneticUncalSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        if (magneticUncalSensor == null) {
            Log.e(TAG, "magneticUncalSensor get null");
            return false;
        }
        mSensorManager.registerListener(mSensorEventListener, magneticUncalSensor, SensorManager.SENSOR_DELAY_FASTEST);

        mAmbientLightUtil = AmbientLightUtil.getInstance(mActivity);
        if (mAmbientLightUtil == null) {
            Log.e(TAG, "mAmbientLightUtil get null");
            return false;
        }
        // The time type is fixed to the 30-second variant; startLightCalibration passes it to
        // AmbientLightUtil.start.
        mTimeType = AmbientLigthConfig.TimeType.TIME_30S;
        mDisplayMetrics = getResources().getDisplayMetrics();
        // A missing setting yields DEFAULT_SCREEN_SIZE, which the scaling methods treat as no
        // scaling.
        mApsInitWidth = Settings.Global.getInt(mActivity.getContentResolver(), APS_INIT_WIDTH,
                DEFAULT_SCREEN_SIZE);
        mApsInitHeight = Settings.Global.getInt(mActivity.getContentResolver(), APS_INIT_HEIGHT,
                DEFAULT_SCREEN_SIZE);
        return true;
    }

    /**
     * Saves brightness, shows the start dialog with the tip rectangle drawn over its root, and
     * wires the buttons. Both the first button and the first result button (retry) start the
     * calibration, while the second result button closes the dialog and finishes the test.
     */
    private void showStartLayout() {
        Log.i(TAG, "showStartLayout");
        mScreenBrightness = Utils.getScreenBrightness(mActivity.getContentResolver());
        final MaskDialog startDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
        View view = View.inflate(mActivity, R.layout.light_sensor_calibration_start, null);
        startDialog.setContentView(view);
        startDialog.show();
        RelativeLayout rootLayout = view.findViewById(R.id.rl_light_calibration_root);
        mTipView = new TipSquareView(mActivity);
        mTipView.setRectXy(mLeftTopX, mLeftTopY, mRightBottomX, mRightBottomY);
        rootLayout.addView(mTipView);
        mTipView.setVisibility(View.VISIBLE);
        mStartRootViewHelper = new CalibrationViewHelper();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.btn_pre_first) {
                    showCalibrationLayout();
                } else if (id == R.id.btn_result_first) {
                    showCalibrationLayout();
                } else if (id == R.id.btn_result_second) {
                    startDialog.dismiss();
                    finishDetect();
                } else {
                    Log.e(TAG, "unknown button");
                }
            }
        };
        mStartRootViewHelper.initView(mActivity, view, onClickListener);
        mStartRootViewHelper.setTopIllustration(R.drawable.calibration_light_sensor_start);
        mStartRootViewHelper.setHintText(mActivity.getString(R.string.light_calibration_start));
        // A raw node gamma of 1 is remapped to 2, so it selects TIP_TIME_LONG here; without a
        // sixth field the remapped value is 0 and TIP_TIME is shown.
        if (mGammaMode == -1 || mGammaMode == 0) {
            mStartRootViewHelper.setNoticeText(getString(R.string.light_calibration_tip, TIP_TIME));
        } else {
            mStartRootViewHelper.setNoticeText(getString(R.string.light_calibration_tip, TIP_TIME_LONG));
        }
        ViewUtils.setButtonMinWidth(mStartRootViewHelper.getPreBtnList());
        // Posted so that the button layout has been measured and getHeight returns a real value.
        view.post(() -> checkButtonLayoutArea());
    }

    /**
     * Sets the description area to half the screen height minus the button block. For example, a
     * 2400 screen height, a 200 button height, a 16 top margin and a 24 bottom margin counted
     * twice give 1200 - (200 + 16 + 48) = 936.
     */
    private void checkButtonLayoutArea() {
        View rootLayout = mStartRootViewHelper.getRootView();
        LinearLayout descLayout = rootLayout.findViewById(R.id.layout_desc);
        LinearLayout btnLayout = rootLayout.findViewById(R.id.layout_button);
        if (btnLayout == null || descLayout == null) {
            return;
        }
        ViewGroup.LayoutParams paramsDesc = descLayout.getLayoutParams();
        ViewGroup.LayoutParams paramsBtn = btnLayout.getLayoutParams();
        if ((paramsDesc instanceof LinearLayout.LayoutParams) && (paramsBtn instanceof LinearLayout.LayoutParams)) {
            LinearLayout.LayoutParams descParam = (LinearLayout.LayoutParams) paramsDesc;
            LinearLayout.LayoutParams btnParam = (LinearLayout.LayoutParams) paramsBtn;
            descParam.height = (int) (Utils.getScreenHeight(mActivity) * HALF_VALUE)
                    - (btnLayout.getHeight() + btnParam.topMargin + btnParam.bottomMargin * DOUBLE_VALUE);
            descLayout.setLayoutParams(descParam);
        }
    }

    /**
     * A new processing dialog is made on each attempt; calibration starts one second after it is
     * shown, which leaves time for the widget to be laid out.
     */
    private void showCalibrationLayout() {
        mCalibrationDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
        View view = View.inflate(mActivity, R.layout.light_sensor_calibration_processing, null);
        mCalibrationDialog.setContentView(view);
        mCalibrationDialog.show();
        mSimpleSquareView = view.findViewById(R.id.light_calibration_widget);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startLightCalibration();
            }
        }, 1000);
    }

    /**
     * On API level 31 or higher a separate utility call is used that does not take the activity;
     * both receive BRIGHT_RESTORE at the end.
     */
    private void setBrightness(int brightness) {
        if (CommonUtils.getSdkVersion() >= 31) {
            LightSensorCalibrationUtil.setHideBackgroundLightVersionS(brightness);
        } else {
            LightSensorCalibrationUtil.setHideBackgroundLight(mActivity, brightness);
        }
    }

    /**
     * Each callback method only forwards to a private handler in this class, so all outcome logic
     * lives in those handlers.
     */
    private void registerStateCallBack() {
        ICalibrationResultCallback registCallback = new ICalibrationResultCallback() {
            @Override
            public void onPostFinalCalibrationResult(int[] result) {
                postFinalCalibrationResult(result);
            }

            @Override
            public void onPostImportCSVResult(boolean result) {
                postImportCsvResult(result);
            }

            @Override
            public void onPostLinkSelectionResult(
                    int currentLink, boolean result) {
                postLinkSelectionResult(currentLink, result);
            }

            @Override
            public void onPostRGBDataState(boolean result) {
                postRgbDataState(result);
            }

            @Override
            public void onUpdateBlockPosition(ShowPicInfo showPicInfo) {
                updateBlockPosition(showPicInfo);
            }

            @Override
            public void onUpdateCurrentBrightnessLevel(int currentBrightness) {
                setBrightness(currentBrightness);
            }

            @Override
            public void onPostSingleCalibrationState(int currentLink,
                    AmbientLigthConfig.CalibrationSate state, int[] value) {
                postSingleCalibrationState(currentLink, state, value);
            }
        };
        if (mAmbientLightUtil != null) {
            mAmbientLightUtil.registCalibrationStateCallBack(registCallback);
        }
    }

    /**
     * A null array fails at once. Otherwise the array is written, and 500 ms later it is compared
     * against what the node reads back; success needs both the write and the comparison to pass.
     * If AmbientLightUtil is null, no result layout is shown and only the timeout can end the run.
     */
    private void postFinalCalibrationResult(final int[] finalResult) {
        if (finalResult == null) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "onPostFinalCalibrationResult fail");
            showCalibrationResultLayout();
            return;
        }
        if (mAmbientLightUtil == null) {
            Log.e(TAG, "AmbientLightUtil null in calibration result post");
            return;
        }
        final boolean isWriteSucc = mAmbientLightUtil.writeNVData(finalResult, null);
        Log.i(TAG, "isWriteSucc:" + isWriteSucc);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isReadWriteSucc = LightSensorCalibrationUtil.getLightCalibrationCompareResult(finalResult);
                Log.i(TAG, "writeNV and readNV:" + isReadWriteSucc);
                mIsLightSensorUnderScreenSuccess = isReadWriteSucc && isWriteSucc;
                showCalibrationResultLayout();
            }
        }, 500);
    }

    /**
     * Only a failed import ends the run; a successful import is ignored and calibration continues.
     */
    private void postImportCsvResult(boolean result) {
        if (!result) {
            Log.i(TAG, "onPostImportCSVResult fail");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    private void postLinkSelectionResult(int currentLink, boolean result) {
        if (!result) {
            Log.i(TAG, "onPostLinkSelectionResult error,"
                    + "currentLink:" + currentLink);
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    /**
     * Here a true value is the failure signal, the opposite of the other boolean callbacks.
     */
    private void postRgbDataState(boolean result) {
        if (result) {
            Log.i(TAG, "onPostRGBDataState is null:" + "/sys/class/sensors/als_sensor/als_calibrate_under_tp");
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    /**
     * Position and size are scaled to the current display, while the unscaled width is also passed
     * to the widget together with the colours and side flag.
     */
    private void updateBlockPosition(ShowPicInfo showPicInfo) {
        float x = scaleWidthPixels(showPicInfo.upLeft_x);
        float y = scaleHeightPixels(showPicInfo.upLeft_y);
        float width = scaleWidthPixels(showPicInfo.width);
        float height = scaleHeightPixels(showPicInfo.height);
        mSimpleSquareView.updatSquareMsg(x, y, width, height,
                showPicInfo.showRgb, showPicInfo.backRgb,
                showPicInfo.sideRgb,
                showPicInfo.width, showPicInfo.sideFlag);
    }

    /**
     * Scales linearly from the aps_init width to the current width: with widthPixels 1080, an init
     * width of 1440 and x 720, the result is 1080 * 720 / 1440 = 540. Foldable devices and an
     * unset init width keep x as it is, and a zero init width or missing metrics give 0.
     */
    private float scaleWidthPixels(float x) {
        if (mDisplayMetrics == null || mApsInitWidth == 0) {
            return 0.0f;
        }
        if (FoldScreenUtils.isFoldable()) {
            return x;
        }
        if (mApsInitWidth == DEFAULT_SCREEN_SIZE) {
            return x;
        }
        return mDisplayMetrics.widthPixels * x / mApsInitWidth;
    }

    private float scaleHeightPixels(float y) {
        if (mDisplayMetrics == null || mApsInitHeight == 0) {
            return 0.0f;
        }
        if (FoldScreenUtils.isFoldable()) {
            return y;
        }
        if (mApsInitHeight == DEFAULT_SCREEN_SIZE) {
            return y;
        }
        return mDisplayMetrics.heightPixels * y / mApsInitHeight;
    }

    /**
     * Only the ERRO state ends the run; any other state is ignored.
     */
    private void postSingleCalibrationState(int currentLink,
            AmbientLigthConfig.CalibrationSate state,
            int[] value) {
        if (state == AmbientLigthConfig.CalibrationSate.ERRO) {
            Log.i(TAG, "onPostSingleCalibrationState error,"
                    + "currentLink: " + currentLink);
            mIsLightSensorUnderScreenSuccess = false;
            showCalibrationResultLayout();
        }
    }

    /**
     * Starts the timeout first, so that failures found here also go through
     * showCalibrationResultLayout, which cancels it. The CSV data is copied into the app data
     * directory and the copied path is passed to start.
     */
    private void startLightCalibration() {
        startTimeOutRunnable();
        String csvDestPath = CommonUtils.getAppDataDir(mActivity);
        if (csvDestPath == null) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "getCanonicalPath error");
            showCalibrationResultLayout();
            return;
        }
        String csvPath = mAmbientLightUtil.copyCSVData2Sdcard(csvDestPath);
        if (TextUtils.isEmpty(csvPath)) {
            mIsLightSensorUnderScreenSuccess = false;
            Log.e(TAG, "importConfigFile fail");
            showCalibrationResultLayout();
            return;
        }
        if (!mIsPrepared) {
            if (mBeiJingEntry != null) {
                mAmbientLightUtil.setProductType(mProductType, mBeiJingEntry);
            } else {
                mAmbientLightUtil.setProductType(mProductType);
            }
            registerStateCallBack();
            mIsPrepared = true;
        }
        mAmbientLightUtil.start(csvPath, mTimeType);
    }

    /**
     * Cancels the timeout and restores brightness before choosing a layout. The saved brightness
     * is written as the app brightness after the hidden backlight value is reset.
     */
    private void showCalibrationResultLayout() {
        stopTimeOutRunnable();
        setBrightness(BRIGHT_RESTORE);
        Utils.setAppBrightness(mActivity.getContentResolver(), mScreenBrightness);
        // The tip rectangle is hidden so that it does not cover the result screen shown in the
        // start dialog.
        if (mTipView != null) {
            mTipView.setVisibility(View.INVISIBLE);
        }
        if (mIsLightSensorUnderScreenSuccess) {
            showResultSuccLayout();
        } else {
            showResultFailLayout();
        }
    }

    /**
     * Dismisses the processing dialog in both branches; only the retry option passed to
     * showFailResult differs.
     */
    private void showResultFailLayout() {
        if (mIsNeedCalibrationAgain) {
            mIsNeedCalibrationAgain = false;
            mCalibrationDialog.dismiss();
            mStartRootViewHelper.showFailResult(true);
        } else {
            mCalibrationDialog.dismiss();
            mStartRootViewHelper.showFailResult(false);
        }
    }

    private void showResultSuccLayout() {
        mCalibrationDialog.dismiss();
        mStartRootViewHelper.showSuccessResult();
    }

    /**
     * Releases sensors, AmbientLightUtil resources and the fold dialog, then records fault and
     * advice codes chosen by the success flag before finishTestItem closes the item.
     */
    private void finishDetect() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        if (mAmbientLightUtil != null) {
            mAmbientLightUtil.releaseSrc();
        }
        if (mIsNeedDoubleScreenCheck) {
            dismissFoldDialog();
        }
        if (mIsLightSensorUnderScreenSuccess) {
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_fault", "845005009");
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_advice", "545005009");
        } else {
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_fault", "845005010");
            CalibrationResultSaver.getInstance().addExtra("cal_light_sensor",
                    "light_calibration_result_advice", "545005010");
        }
        finishTestItem("cal_light_sensor");
    }

    /**
     * An empty value or the no-need marker rejects calibration, a one-character value such as "1"
     * or "2" selects a fixed rectangle through checkElleType, and longer values are parsed as a
     * comma list.
     */
    private boolean getLightCalibrateInfo() {
        String node = "/sys/class/sensors/als_sensor/als_calibrate_after_sale";
        String resultArray = Utils.readFileByChars(node);
        Log.i(TAG, "getLightCalibrateInfo result: " + resultArray);
        if (TextUtils.isEmpty(resultArray)) {
            return false;
        } else if (TextUtils.equals(resultArray, CALIBRATION_NO_NEED)) {
            return false;
        } else if (resultArray.length() == 1) {
            return checkElleType(resultArray);
        } else if (resultArray.length() > 1) {
            return checkLightCalibrationNode(resultArray);
        } else {
            return false;
        }
    }

    /**
     * Spaces are removed before splitting. For example, "4, 10, 20, 110, 90, 1" gives the
     * rectangle 10,20 to 110,90 and a raw gamma of 1; because type 4 is neither "2" nor "3", the
     * type becomes ALL_PRODUCTS and setBjEntryLcdType(4) remaps the gamma to 2.
     */
    private boolean checkLightCalibrationNode(String nodeValue) {
        nodeValue = nodeValue.replaceAll(" ", "");
        String[] nodeFields = nodeValue.split(SPLIT_TAG);
        if (nodeFields.length < PRODUCT_TYPE_ARRAY_LIMIT) {
            return false;
        }
        try {
            mLeftTopX = Float.parseFloat(nodeFields[RESULT_ARRAY_FIRST]);
            mLeftTopY = Float.parseFloat(nodeFields[RESULT_ARRAY_SECOND]);
            mRightBottomX = Float.parseFloat(nodeFields[RESULT_ARRAY_THIRD]);
            mRightBottomY = Float.parseFloat(nodeFields[RESULT_ARRAY_FOURTH]);
            if (nodeFields.length > PRODUCT_TYPE_ARRAY_LIMIT) {
                mGammaMode = Integer.parseInt(nodeFields[PRODUCT_TYPE_ARRAY_LIMIT]);
            }
            Log.i(TAG, "getLightCalibrateInfo rectXY: "
                    + mLeftTopX + "," + mLeftTopY + "," + mRightBottomX + "," + mRightBottomY + "," + mGammaMode);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getLightCalibrateInfo resultArray error");
            return false;
        }
        // A rectangle summing to zero or less falls back to the fixed rectangle, with the product
        // type taken from field 0 alone.
        if ((mLeftTopX + mLeftTopY + mRightBottomX + mRightBottomY) <= 0) {
            return checkElleType(nodeFields[RESULT_ARRAY_FIRST - 1]);
        }
        // Types "2" and "3" return without creating mBeiJingEntry, so they need no LCD model node
        // and leave mGammaMode unmapped.
        if (TextUtils.equals(nodeFields[RESULT_ARRAY_FIRST - 1], "2")) {
            mProductType = AmbientLigthConfig.ProductType.ANNA_AMS_3701;
            return true;
        }
        if (TextUtils.equals(nodeFields[RESULT_ARRAY_FIRST - 1], "3")) {
            mProductType = AmbientLigthConfig.ProductType.ANNA_STK_32670;
            return true;
        }
        int proType;
        try {
            proType = Integer.parseInt(nodeFields[RESULT_ARRAY_FIRST - 1]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "checkLightCalibrationNode NumberFormatException");
            return false;
        }
        mProductType = AmbientLigthConfig.ProductType.ALL_PRODUCTS;
        return setBjEntryLcdType(proType);
    }

    /**
     * Loads the fixed rectangle even when it then returns false. Only "1" and "2" are accepted,
     * and each also requires setBjEntryLcdType to read the LCD model.
     */
    private boolean checkElleType(String resultArray) {
        mLeftTopX = ELLE_LEFT_TOP_X;
        mLeftTopY = ELLE_LEFT_TOP_Y;
        mRightBottomX = ELLE_RIGHT_BOTTOM_X;
        mRightBottomY = ELLE_RIGHT_BOTTOM_Y;
        try {
            if (TextUtils.equals(resultArray, "1")) {
                mProductType = AmbientLigthConfig.ProductType.ELLE_APDS_9253;
                return setBjEntryLcdType(Integer.parseInt(resultArray));
            } else if (TextUtils.equals(resultArray, "2")) {
                mProductType = AmbientLigthConfig.ProductType.ELLE_AMS_3701;
                return setBjEntryLcdType(Integer.parseInt(resultArray));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, " int parse exception.");
        }
        return false;
    }

    /**
     * The entry is replaced on every call. The method fails if the LCD model node reads as null,
     * and in that case mGammaMode is left unmapped.
     */
    private boolean setBjEntryLcdType(int proType) {
        mBeiJingEntry = new BeiJingALEntry();
        mBeiJingEntry.setProType(proType);
        String lcdNode = "/sys/class/graphics/fb0/lcd_model";
        String lcdType = Utils.readFileByChars(lcdNode);
        Log.i(TAG, "setLcdType result: " + lcdType);
        if (NullUtil.isNull(lcdType)) {
            return false;
        }
        mBeiJingEntry.setLcdTypeStr(lcdType);
        switch (mGammaMode) {
            case 0:
                mGammaMode = 1;
                break;
            case 1:
                mGammaMode = 2;
                break;
            default:
                mGammaMode = 0;
                break;
        }
        Log.i(TAG, "mGammaMode: " + mGammaMode);
        mBeiJingEntry.setGammaMode(mGammaMode);
        return true;
    }
}
