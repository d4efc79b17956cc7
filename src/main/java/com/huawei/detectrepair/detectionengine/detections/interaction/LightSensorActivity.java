/*
 * Runs an interactive ambient-light sensor check: it registers a light-sensor listener, samples
 * readings for about three seconds to derive a bright and a dark threshold, then passes once the
 * user has produced at least one dark and two bright readings. The device layout found in
 * initExtra (sensor below, under the screen, or checked in both fold states) decides which images,
 * window style and sensor type are used. In a fold-state check the current display mode must match
 * the sensor under test; otherwise a non-cancelable tip dialog is shown and sensor events are
 * ignored until onConfigurationChanged sees a matching mode. The state passed to setState is later
 * turned into stored results and fault codes by saveDdtResultSaver, and finish unregisters the
 * listener and removes the pending callback.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.MmiTestHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LightSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {
    /**
     * Delay in ms after registration before samples start being collected, so the first readings
     * are not used.
     */
    private static final int TIMER_ONE_THOUSAND = 1000;

    /**
     * Delay in ms after registration before runnable computes the thresholds and ends the sampling
     * phase.
     */
    private static final int TIMER_THREE_THOUSAND = 3000;

    /**
     * Number of readings above mMaxLimit needed for a pass; one reading at or below mMinLimit is
     * also needed.
     */
    private static final int LIMIT_COUNT = 2;

    private static final String TAG = "LightSensorTest";

    /**
     * Fraction of the sampled average that becomes the upper limit mMaxLimit.
     */
    private static final float AVERAGE_SEVENTY_FIVE_PERCENT = 0.75f;

    /**
     * Fraction (0.35) of the floored average that becomes the lower limit mMinLimit.
     */
    private static final float AVERAGE_THIRTY_PERCENT = 0.35f;

    /**
     * Sensor type registered instead of Sensor.TYPE_LIGHT for the fold-state check that is not the
     * expand case; onSensorChanged accepts events from either type.
     */
    private static final int SENSOR_TYPE_LIGHT1 = 65568;

    /**
     * Average assumed when no positive sample was collected, giving limits of 15 and 7.
     */
    private static final int AVERAGE_TWENTY = 20;

    /**
     * Floor applied to the average before the lower limit is computed, so mMinLimit is never below
     * 3.5.
     */
    private static final int AVERAGE_TEN = 10;

    /**
     * Only the initial capacity; the list is not capped and grows with every sample taken during
     * the sampling phase.
     */
    private static final int LIST_SIZE = 10;

    private static final String EMPTY_STRING = "";

    /**
     * System property giving where the ambient sensor sits; read as an int with AMBIENT_ABOVE as
     * the default.
     */
    private static final String PROPERTY_AMBIENT_POSITION = "ro.config.ambient_position";

    private static final int AMBIENT_ABOVE = 0;

    private static final int AMBIENT_BELOW = 1;

    private static final int AMBIENT_INNER = 2;

    /**
     * Brightness value passed to CommonUtils.setScreenBrightness in the under-screen style.
     */
    private static final int MAX_BRIGHTNESS_HALF = 125;

    private static final int BUTTON_PADDING = 16;

    private static final int WINDOW_FLAG = 0x10000000;

    private SensorManager mSensorManager = null;

    /**
     * Readings strictly above this count as bright; set once by doGetLimit.
     */
    private float mMaxLimit = 0f;

    /**
     * Readings at or below this count as dark; set once by doGetLimit.
     */
    private float mMinLimit = 0f;

    /**
     * Readings collected while mIsInitLimit is true and mIsDelayReady is set; averaged by
     * doGetLimit.
     */
    private List<Float> mLightValueList = new ArrayList<>(LIST_SIZE);

    private Handler mHandler = new Handler();

    /**
     * Dark and bright counters are never reset, so the order of covering and uncovering does not
     * matter.
     */
    private int mLowLimitCount = 0;

    private int mHeightLimitCount = 0;

    /**
     * True during the sampling phase; runnable sets it false, after which checkEventValue counts
     * readings against the limits.
     */
    private boolean mIsInitLimit = true;

    /**
     * Set when the sensor cannot be obtained for registration; saveFailResult then records a
     * separate fault advice.
     */
    private boolean mIsOpenFail = false;

    private boolean mIsBelowLight = false;

    private boolean mIsUnderScreenLight = false;

    private boolean mIsNeedDoubleScreenCheck = false;

    private boolean mIsExpandToLightSensor = false;

    private boolean mIsFoldToLightSensor = false;

    private boolean mIsConfigurationChanged = false;

    /**
     * While true, onSensorChanged drops every event, so neither sampling nor counting happens
     * while the tip dialog is up.
     */
    private boolean mIsShowFoldTipDialog = false;

    /**
     * Set one second after registration; checkEventValue only stores samples once it is true.
     */
    private boolean mIsDelayReady = false;

    private AlertDialog mFoldDialog;

    /**
     * Runs three seconds after registration: it fixes the limits from the samples, ends the
     * sampling phase and switches the image, title and third button to the cover-and-uncover step.
     */
    private Runnable runnable = () -> {
        doGetLimit();
        mIsInitLimit = false;
        // Image priority is sensor below, then under the screen (fold-mode dependent on
        // foldables), then the default approach image.
        if (mIsBelowLight) {
            mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_below);
        } else if (mIsUnderScreenLight) {
            if (HwFoldScreenManagerEx.isFoldable()) {
                setFoldScreenContent();
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen);
            }
        } else {
            mSensorImage.setImageResource(R.drawable.dt_mmi_approch);
        }
        mSensorNotice.setText(EMPTY_STRING);
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);
        String titleStr;
        if (mIsBelowLight) {
            titleStr = mContext.getResources().getString(R.string.dt_mmi_lightsensor_below_countdown);
        } else if (mIsUnderScreenLight) {
            titleStr = mContext.getResources().getString(R.string.dt_mmi_lightsensor_above_countdown);
        } else {
            titleStr = mContext.getResources().getString(R.string.dt_mmi_lightsensor_above_countdown);
        }
        mSensorTitle.setText(titleStr);
        // On tablets an extra countdown notice replaces the empty notice set above.
        if (PlatformUtils.isTablet()) {
            mSensorNotice.setText(
                    mContext.getResources().getString(R.string.dt_mmi_approach_all_countdown));
        }
        hideAppBar(mIsUnderScreenLight);
    };

    /**
     * Checks for the light-sensor feature and SensorManager; if either is missing it sets state -1
     * and returns early, leaving all layout flags false.
     */
    @Override
    protected void initExtra() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
            mSensorManager = Utils.safeTypeConvert(getSystemService(SENSOR_SERVICE),
                    SensorManager.class).orElse(null);
            if (mSensorManager == null) {
                setState(-1);
                Log.e(TAG, "Can not get SENSOR_SERVICE");
                return;
            }
        } else {
            setState(-1);
            Log.i(TAG, "Can not get Sensor.TYPE_LIGHT");
            return;
        }
        // Layout flags are read once here and steer every later branch of detection, display and
        // result saving.
        mIsBelowLight = isBelowLight();
        mIsUnderScreenLight = isUnderScreenLight();
        mIsExpandToLightSensor = DoubleCheckUtil.isExpandToLightSensor(this);
        mIsFoldToLightSensor = DoubleCheckUtil.isFoldToLightSensor(this);
        // A fold-state check applies when the device is set up for either the expand or the fold
        // light-sensor case.
        mIsNeedDoubleScreenCheck =
                mIsExpandToLightSensor || mIsFoldToLightSensor;
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    String getModuleName() {
        return "light_sensor";
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_lightsensor;
    }

    /**
     * Shows the ready image before detection; the fold-state check takes precedence over the below
     * and under-screen layouts, and those two switch to the dark under-screen style.
     */
    @Override
    protected void onDetectReady() {
        Log.i(TAG, "onDetectReady");
        if (mIsNeedDoubleScreenCheck) {
            setUnderScreenStyle();
            mSensorTitle.setTextColor(mContext.getColor(R.color.mgrey_light));
            if (mIsExpandToLightSensor) {
                Log.i(TAG, "Expand Screen LightSensor");
                setSensorContent(R.drawable.dt_mmi_envi_light_screen_tah_init, R.string.dt_mmi_lightsensor_ready);
            } else {
                Log.i(TAG, "Fold Screen LightSensor");
                setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
            }
        } else if (mIsBelowLight) {
            setSensorContent(R.drawable.dt_mmi_envi_light_below_init, R.string.dt_mmi_lightsensor_ready);
        } else if (mIsUnderScreenLight) {
            setUnderScreenStyle();
            mSensorTitle.setTextColor(mContext.getColor(R.color.mgrey_light));
            if (HwFoldScreenManagerEx.isFoldable()) {
                // On a foldable under-screen device the full display mode selects the tah image;
                // any other mode uses the regular init image.
                if (HwFoldScreenManagerEx.getDisplayMode() != HwFoldScreenManagerEx.DISPLAY_MODE_FULL) {
                    setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
                } else {
                    setSensorContent(R.drawable.dt_mmi_envi_light_screen_tah_init, R.string.dt_mmi_lightsensor_ready);
                }
            } else {
                setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
            }
        } else {
            setSensorContent(R.drawable.dt_mmi_envi_light_init, R.string.dt_mmi_lightsensor_ready);
        }
    }

    @Override
    protected void stopDetect() {
    }

    /**
     * In a fold-state check the first configuration change starts the test if the mode now
     * matches, and later changes only show or dismiss the tip dialog; without that check it
     * refreshes the fold image.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
        // 持续隐藏
        hideAppBar(mIsUnderScreenLight);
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
                    startLightSensorTest();
                } else {
                    showFoldTipDialog();
                }
            }
        } else {
            setFoldScreenContent();
        }
    }

    /**
     * Returns true whenever no fold-state check applies; the expand case needs the full display
     * mode and the fold case needs any other mode.
     */
    private boolean isMatchScreenStatus() {
        Log.i(TAG, "isMatchScreenStatus");
        boolean isMatchScreenStatus = true;
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToLightSensor) {
                isMatchScreenStatus =
                        HwFoldScreenManagerEx.getDisplayMode() == HwFoldScreenManagerEx.DISPLAY_MODE_FULL;
            } else {
                isMatchScreenStatus =
                        HwFoldScreenManagerEx.getDisplayMode() != HwFoldScreenManagerEx.DISPLAY_MODE_FULL;
            }
        }
        return isMatchScreenStatus;
    }

    /**
     * Does nothing on non-foldable devices; otherwise the image depends on the display mode and on
     * whether sampling is still running.
     */
    private void setFoldScreenContent() {
        if (!HwFoldScreenManagerEx.isFoldable()) {
            return;
        }
        if (HwFoldScreenManagerEx.getDisplayMode() != HwFoldScreenManagerEx.DISPLAY_MODE_FULL) {
            if (mIsInitLimit) {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_init);
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen);
            }
        } else {
            if (mIsInitLimit) {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen_tah_init);
            } else {
                mSensorImage.setImageResource(R.drawable.dt_mmi_envi_light_screen_tah);
            }
        }
    }

    /**
     * Maps the final state to stored results: 2 pass, 3 fail, -1 sensor unavailable (result -1
     * plus advice), -2 result 0x01; other states only log.
     */
    @Override
    protected void saveDdtResultSaver() {
        switch (mState) {
            case 2:
                savePassResult();
                break;
            case 3:
                saveFailResult();
                break;
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("light_sensor",
                        "845005003", "545005003", 0x03);
                break;
            case -2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("light_sensor", 0x01);
                break;
            default:
                Log.i(TAG, "mState : nothing be cased !");
                break;
        }
        // After a fold-state check the dialog is closed and DoubleCheckUtil is told the
        // light-sensor step ran.
        if (mIsNeedDoubleScreenCheck) {
            dismissFoldDialog();
            DoubleCheckUtil.setFoldForLightSensor(this);
            Log.i(TAG, "setFoldForLightSensor");
        }
    }

    /**
     * Pass result depends on the fold-state case: the expand case writes 0x00, the fold case only
     * adds its fault id and rewrites the result solely when the stored result is already 0x01, so
     * an earlier failure is kept.
     */
    private void savePassResult() {
        Log.i(TAG, "savePassResult");
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToLightSensor) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("light_sensor", 0x00);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("light_sensor",
                        "845005016", 0x00);
            } else {
                // Reads the result stored earlier for the same item before deciding whether to
                // write it again.
                int expandResult =
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                .getResultOfTestItem("light_sensor");
                Log.i(TAG, "expandResult:" + expandResult);
                if (expandResult == 0x01) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .updateResultOfTestItem("light_sensor", 0x01);
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("light_sensor",
                        "845005017", 0x00);
            }
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("light_sensor", 0x00);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("light_sensor",
                    "845005001", 0x00);
        }
    }

    /**
     * Always stores result 0x01; the advice is chosen in this order: sensor-open failure, then the
     * expand or fold case, then the default.
     */
    private void saveFailResult() {
        Log.i(TAG, "saveFailResult");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("light_sensor", 0x01);
        if (mIsOpenFail) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("light_sensor",
                    "845005008",
                    "545005008", 0x01);
        } else if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToLightSensor) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("light_sensor",
                        "845005014",
                        "545005002", 0x01);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("light_sensor",
                        "845005015",
                        "545005002", 0x01);
            }
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("light_sensor",
                    "845005002",
                    "545005002", 0x01);
        }
    }

    /**
     * The third button marks the test as failed by the user; every other click goes to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fourbt_button3) {
            setState(3);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads light calibration results first: one fault code records advice at level 0x01 and sets
     * state -2 without starting the sensor, the other records advice at level 0x00 and continues.
     */
    @Override
    protected void startDetect() {
        String lightCalFault =
                CalibrationResultSaver.getInstance().getExtra("cal_light_sensor",
                        "light_calibration_result_fault");
        String lightCalAdv =
                CalibrationResultSaver.getInstance().getExtra("cal_light_sensor",
                        "light_calibration_result_advice");
        Log.i(TAG, "lightCalFault:" + lightCalFault + ",lightCalAdv:" + lightCalAdv);

        if (TextUtils.equals(lightCalFault, "845005010")) {
            // In the fold case of a fold-state check the calibration advice is not recorded; only
            // a single check or the expand case adds it.
            if (!mIsNeedDoubleScreenCheck || mIsExpandToLightSensor) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("light_sensor", lightCalFault, lightCalAdv, 0x01);
            }
            setState(-2);
            return;
        } else if (TextUtils.equals(lightCalFault, "845005009")) {
            if (!mIsNeedDoubleScreenCheck || mIsExpandToLightSensor) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("light_sensor", lightCalFault, lightCalAdv, 0x00);
            }
        }

        // Starts the sensor only when the display mode fits the case under test; otherwise the
        // dialog waits for onConfigurationChanged.
        if (isMatchScreenStatus()) {
            startLightSensorTest();
        } else {
            showFoldTipDialog();
        }
    }

    private void startLightSensorTest() {
        Log.i(TAG, "run: start test");
        // The fold-state check picks the sensor type by case; a single check always uses
        // Sensor.TYPE_LIGHT.
        if (mIsNeedDoubleScreenCheck) {
            registerScreenLightSensorListener();
        } else {
            registerLightSensorListener();
        }
    }

    /**
     * If registration is refused, the sensor-open failure flag is set and the test fails at once
     * with state 3.
     */
    private void registerScreenLightSensorListener() {
        if (mIsExpandToLightSensor) {
            if (!registerScreenLightSensorListener(Sensor.TYPE_LIGHT)) {
                mIsOpenFail = true;
                setState(3);
            }
        } else {
            if (!registerScreenLightSensorListener(SENSOR_TYPE_LIGHT1)) {
                mIsOpenFail = true;
                setState(3);
            }
        }
    }

    /**
     * Returns false when the sensor type is missing or the handler was cleared by finish; on
     * success it hides the button frame and starts both delays.
     */
    private boolean registerScreenLightSensorListener(int sensorType) {
        Log.i(TAG, "registerScreenLightSensorListener sensorType:" + sensorType);
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        if (sensor != null && mHandler != null) {
            mSensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mSensorButtonFrame.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(runnable, TIMER_THREE_THOUSAND);
            setDelayReady();
            return true;
        }
        return false;
    }

    /**
     * Uses a fresh Handler; this callback is not removed in finish and only sets mIsDelayReady.
     */
    private void setDelayReady() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsDelayReady = true;
                Log.i(TAG, "setDelayReady: " + mIsDelayReady);
            }
        }, TIMER_ONE_THOUSAND);
    }

    /**
     * Same as the fold-state registration but for Sensor.TYPE_LIGHT only, keeps the button frame
     * visible, and fails the test itself when registration is refused.
     */
    private void registerLightSensorListener() {
        Log.i(TAG, "registerLightSensorListener");
        Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (mSensor != null && mHandler != null) {
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
            mHandler.postDelayed(runnable, TIMER_THREE_THOUSAND);
            setDelayReady();
        } else {
            mIsOpenFail = true;
            setState(3);
        }
    }

    /**
     * Averages only positive samples, for example [0, 40, 80] gives 60, so mMaxLimit is 45 and
     * mMinLimit is 21.
     */
    private void doGetLimit() {
        int lightValueListSize = 0;
        float lightValueTotal = 0;
        for (float tmpValue : mLightValueList) {
            if (tmpValue <= 0) {
                continue;
            }
            lightValueListSize++;
            lightValueTotal = lightValueTotal + tmpValue;
        }
        float lightValueAverage;
        // With no positive sample the average is 20, giving mMaxLimit 15 and mMinLimit 7.
        if (lightValueListSize > 0) {
            lightValueAverage = lightValueTotal / lightValueListSize;
        } else {
            lightValueAverage = AVERAGE_TWENTY;
        }
        mMaxLimit = AVERAGE_SEVENTY_FIVE_PERCENT * lightValueAverage;
        // The floor only affects the lower limit; an average of 4 gives mMaxLimit 3 but mMinLimit
        // 3.5, so a reading of 3.2 counts as dark because the dark check runs first.
        lightValueAverage = (lightValueAverage < AVERAGE_TEN ? AVERAGE_TEN : lightValueAverage);
        mMinLimit = AVERAGE_THIRTY_PERCENT * lightValueAverage;
        Log.i(TAG, "mMaxLimit:" + mMaxLimit + ";mMinLimit" + mMinLimit);
    }

    /**
     * Ignores null events, events while the tip dialog is shown, sensors of any other type, and
     * negative readings before passing the value on.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            Log.e(TAG, "event null error");
            return;
        }
        if (event.sensor == null) {
            Log.e(TAG, "event sensor null error");
            return;
        }
        if (mIsShowFoldTipDialog) {
            Log.e(TAG, "ShowFoldTipDialog not check event");
            return;
        }

        float[] values = event.values;
        // For a light sensor values[0] is the ambient light level in lux.
        float thisValue = values[0];
        Log.i(TAG, "values: " + thisValue);
        if (event.sensor.getType() != Sensor.TYPE_LIGHT
                && event.sensor.getType() != SENSOR_TYPE_LIGHT1) {
            Log.i(TAG, "onSensorChanged: Not environmental light sensor");
            return;
        }
        if (thisValue < 0) {
            return;
        }
        checkEventValue(thisValue);
    }

    /**
     * During sampling it only stores readings after the one-second delay; afterwards each reading
     * counts as dark, bright or neither.
     */
    private void checkEventValue(float thisValue) {
        if (!mIsInitLimit) {
            if (thisValue <= mMinLimit) {
                mLowLimitCount = mLowLimitCount + 1;
            } else if (thisValue > mMaxLimit) {
                mHeightLimitCount = mHeightLimitCount + 1;
            } else {
                Log.i(TAG, "event values not match");
            }
            // With limits 45 and 21, readings 60, 10, 50 give bright 1, dark 1, bright 2 and pass;
            // the listener is removed first so no later event changes the state.
            if (mLowLimitCount >= 1 && mHeightLimitCount >= LIMIT_COUNT) {
                if (mSensorManager != null) {
                    mSensorManager.unregisterListener(this);
                    mSensorManager = null;
                }
                setState(2);
            }
        } else {
            if (mIsDelayReady) {
                mLightValueList.add(thisValue);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Unregisters the listener and removes the pending runnable; clearing mHandler also makes both
     * register methods skip registration afterwards.
     */
    @Override
    public void finish() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        if (runnable != null && mHandler != null) {
            mHandler.removeCallbacks(runnable);
            runnable = null;
            mHandler = null;
        }
        super.finish();
    }

    /**
     * A forced failure uses state -2, which saveDdtResultSaver stores as result 0x01 without fault
     * advice.
     */
    @Override
    protected void doForceFailed() {
        setState(-2);
    }

    /**
     * Created once and reused; it cannot be cancelled by touch or back and its key events are
     * intercepted, so only dismissFoldDialog closes it.
     */
    private void initFoldDialog() {
        mFoldDialog = new AlertDialog.Builder(this)
                .create();
        interceptDialogKeyEvent(mFoldDialog);
        mFoldDialog.setCanceledOnTouchOutside(false);
        mFoldDialog.setCancelable(false);
    }

    /**
     * Sets the ignore flag before showing; the message asks for the other screen mode based on the
     * current display mode and is updated even if the dialog is already visible.
     */
    private void showFoldTipDialog() {
        Log.i(TAG, "showFoldTipDialog");
        mIsShowFoldTipDialog = true;
        if (mFoldDialog == null) {
            initFoldDialog();
        }
        String message;
        if (HwFoldScreenManagerEx.getDisplayMode() == HwFoldScreenManagerEx.DISPLAY_MODE_FULL) {
            message = mContext.getResources().getString(R.string.dt_mmi_double_check_main_screen_tip);
        } else {
            message = mContext.getResources().getString(R.string.dt_mmi_double_check_full_screen_tip);
        }
        mFoldDialog.setMessage(message);
        if (!mFoldDialog.isShowing()) {
            mFoldDialog.show();
        }
    }

    /**
     * Clears the ignore flag even when no dialog was ever created, so sensor events are processed
     * again.
     */
    private void dismissFoldDialog() {
        Log.i(TAG, "dismissFoldDialog");
        mIsShowFoldTipDialog = false;
        if (mFoldDialog == null) {
            return;
        }
        if (mFoldDialog.isShowing()) {
            mFoldDialog.dismiss();
        }
    }

    /**
     * True only when the position property equals AMBIENT_BELOW; a missing property counts as
     * above.
     */
    private boolean isBelowLight() {
        int ambientPosition = SystemPropertiesEx.getInt(PROPERTY_AMBIENT_POSITION, AMBIENT_ABOVE);
        Log.i(TAG, "isBelowLight position : " + ambientPosition);
        return ambientPosition == AMBIENT_BELOW;
    }

    /**
     * Every foldable device counts as under-screen regardless of the property; others need
     * AMBIENT_INNER.
     */
    private boolean isUnderScreenLight() {
        if (HwFoldScreenManagerEx.isFoldable()) {
            Log.i(TAG, "isUnderScreenLight by Foldable");
            return true;
        }
        int ambientPosition = SystemPropertiesEx.getInt(PROPERTY_AMBIENT_POSITION, AMBIENT_ABOVE);
        Log.i(TAG, "isUnderScreenLight position : " + ambientPosition);
        return ambientPosition == AMBIENT_INNER;
    }

    /**
     * Applies the dark under-screen look: black action bar, full-screen window flags, black bottom
     * area with fixed brightness and dark-styled third button.
     */
    private void setUnderScreenStyle() {
        darkActionBar();
        setFullScreensFlag();
        setBackgroundLight();
        setButtonAttribute();
    }

    /**
     * Returns silently when the activity has no action bar; the toolbar text is set to the light
     * grey used for the title.
     */
    private void darkActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.envi_light_black)));
        ViewUtils.setToolbarTextColor((Toolbar) findViewById(R.id.hw_toolbar), getColor(R.color.mgrey_light));

    }

    /**
     * Lets content draw behind translucent status and navigation bars and adds further window
     * flags and key handling.
     */
    private void setFullScreensFlag() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.getDecorView().setSystemUiVisibility(16777216);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WINDOW_FLAG);
        DetectHelper.addHwWindowFlag(window);
        MmiTestHelper.handleKeyEvent(this.getWindow());
    }

    /**
     * Blackens the bottom layout and sets the screen brightness to 125.
     */
    private void setBackgroundLight() {
        RelativeLayout relativeLayout = findViewById(R.id.sensor_bottom_layout);
        relativeLayout.setBackgroundColor(getColor(R.color.envi_light_black));
        CommonUtils.setScreenBrightness(this, MAX_BRIGHTNESS_HALF);
    }

    /**
     * Restyles the third result button for the dark background with 16 dp horizontal padding
     * converted to pixels.
     */
    private void setButtonAttribute() {
        mResultButton3.setTextColor(
                mContext.getResources().getColor(R.color.background_normal_text));
        mResultButton3.setBackground(
                mContext.getResources().getDrawable(R.drawable.selector_bg_dark_btn));
        mResultButton3.setPadding(Utils.dip2px(mContext, BUTTON_PADDING), mResultButton3.getTop(),
                Utils.dip2px(mContext, BUTTON_PADDING), mResultButton3.getBottom());
    }
}
