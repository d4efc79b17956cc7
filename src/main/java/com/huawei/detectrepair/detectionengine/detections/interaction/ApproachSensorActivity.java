/*
 * Runs an interactive proximity-sensor test and records its outcome under proximity_sensor.
 * initExtra checks the feature and the sensor, switches on the sysfs switch-mode files that exist,
 * and reads the fold-screen flags. startDetect then registers this activity as a listener once the
 * display mode suits the fold check. onSensorChanged takes the first reading as a baseline and
 * ends with state 2 when a later reading differs. saveDdtResultSaver turns the final state into
 * pass, fail or unsupported records, and finish restores the switch files and unregisters the
 * listener.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

public class ApproachSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {
    private static final String TAG = "ApproachSensorActivity";

    /**
     * Strings written to the switch-mode files: finish writes this one back, and initExtra writes
     * the "1" value below.
     */
    private static final String SWITCH_MODE_OFF = "0";

    private static final String SWITCH_MODE_ON = "1";

    /**
     * Only a placeholder, because the first accepted event always overwrites mInitialValue before
     * any comparison.
     */
    private static final float DEFAULT_VALUE = -1.0f;

    private static final String QCOMM_PS_SWITCH_MODE = "/sys/class/sensors/ps_sensor/ps_switch_mode";

    private static final String APPROACH_FILE_PATH_SWITCH = "/sys/devices/platform/huawei_sensor/ps_switch_mode";

    private static final String APPROACH_TP_SENSOR = "proximity-tp";

    /**
     * On the isBach2Tablet path an event must carry at least this many values, and the reading is
     * taken from index BACH2_EVENT_VALUE instead of index 0.
     */
    private static final int BACH2_EVENT_LENGTH = 3;

    private static final int BACH2_EVENT_VALUE = 2;

    private SensorManager mSensorManager = null;

    private Sensor mProximitySensor;

    /**
     * Once true, mInitialValue holds the baseline reading; nothing resets it, so the baseline
     * survives re-registration after a configuration change.
     */
    private boolean mIsInitialized = false;

    private float mInitialValue = DEFAULT_VALUE;

    /**
     * Set only when no default proximity sensor exists; saveFailResult then picks the open-fail
     * advice ids.
     */
    private boolean mIsOpenFail = false;

    private boolean mIsQcommPsSupportMode = false;

    private boolean mIsApproachSupportMode = false;

    private boolean mIsApproachTpSensor = false;

    private AlertDialog mFoldDialog;

    /**
     * True when either fold flag is set; this gates display-mode matching, the tip dialog and the
     * setFoldForApproachSensor call at save time.
     */
    private boolean mIsNeedDoubleScreenCheck = false;

    // check expand to approach sensor
    private boolean mIsExpandToApproachSensor = false;

    // check fold to approach sensor
    private boolean mIsFoldToApproachSensor = false;

    /**
     * Set on the first onConfigurationChanged call under a double-screen check and logged on later
     * calls.
     */
    private boolean mIsConfigurationChanged = false;

    /**
     * While true, onSensorChanged drops every event, so readings taken while the user is asked to
     * change the screen cannot pass the test.
     */
    private boolean mIsShowFoldTipDialog = false;

    private boolean mIsBach2Tablet = false;

    /**
     * Ends early with state -1 when the proximity feature or SensorManager is missing, and with
     * state 3 when the sensor itself is missing.
     */
    @Override
    protected void initExtra() {
        PackageManager packageManager = mContext.getPackageManager();
        if (NullUtil.isNull(packageManager) || !packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
            setState(-1);
            return;
        }
        mSensorManager = Utils.safeTypeConvert(getSystemService(Context.SENSOR_SERVICE), SensorManager.class).orElse(null);
        if (mSensorManager == null) {
            Log.e(TAG, "get proximity sensor error");
            setState(-1);
            return;
        }
        // A missing sensor counts as a failure (state 3 plus mIsOpenFail), not as unsupported, so
        // saveFailResult records open-fail advice.
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (mProximitySensor == null) {
            Log.e(TAG, "proximity sensor null");
            mIsOpenFail = true;
            setState(3);
            return;
        }

        // Paired with Utils.tryRecoverSwitchValue in finish, as are the two file-specific switches
        // below, which run only if their file exists.
        Utils.trySetSwitchValue();
        mIsQcommPsSupportMode = Utils.isFileExists(QCOMM_PS_SWITCH_MODE);
        Log.i(TAG, "mIsQcommPsSupportMode：" + mIsQcommPsSupportMode);

        mIsApproachSupportMode = Utils.isFileExists(APPROACH_FILE_PATH_SWITCH);
        Log.i(TAG, "mIsApproachSupportMode：" + mIsApproachSupportMode);

        if (mIsQcommPsSupportMode) {
            setQcommSwitchValue();
        }

        if (mIsApproachSupportMode) {
            seApproachSwitchValue();
        }

        mIsBach2Tablet = isBach2Tablet();
        mIsExpandToApproachSensor = DoubleCheckUtil.isExpandToApproachSensor(this);
        Log.i(TAG, "mIsExpandToApproachSensor:" + mIsExpandToApproachSensor);
        mIsFoldToApproachSensor = DoubleCheckUtil.isFoldToApproachSensor(this);
        Log.i(TAG, "mIsFoldToApproachSensor:" + mIsFoldToApproachSensor);
        // Both fold flags come from DoubleCheckUtil at start-up and are not re-read during the
        // test.
        mIsNeedDoubleScreenCheck = mIsExpandToApproachSensor || mIsFoldToApproachSensor;
        mIsApproachTpSensor = isApproachTpSensor();

        Log.i(TAG, "start approach test");
    }

    @Override
    protected int getActionBarTitle() {
        if (Utils.isUltrasoundLightSupport(mContext)) {
            return R.string.dt_mmi_proximity_sensor;
        }
        return R.string.dt_mmi_approach;
    }

    /**
     * A sensor named proximity-tp gets its own image and prompt; the third button is labelled for
     * reporting an error.
     */
    @Override
    protected void onDetectReady() {
        Log.i(TAG, "onDetectReady");
        if (mIsApproachTpSensor) {
            setSensorContent(R.drawable.dt_mmi_approch_tp, R.string.dt_mmi_approach_prompt_tp_countdown);
        } else {
            setSensorContent(R.drawable.dt_mmi_approch, R.string.dt_mmi_approach_prompt_countdown);
        }
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);
    }

    /**
     * The third button lets the user fail the test directly with state 3.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fourbt_button3) {
            setState(3);
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void initDdtResultSaver() {
    }

    /**
     * pass starts at 1. State 2 gives 0 with pass ids, state 3 keeps 1 with fail advice, state -2
     * keeps 1 with no fault id, and other states give -1. Example: the user taps the third button,
     * so state 3 runs saveFailResult and updateResultOfTestItem gets 1.
     */
    @Override
    protected void saveDdtResultSaver() {
        int pass = 1;
        switch (mState) {
            case -2:
                break;
            case 2:
                pass = 0;
                savePassResult();
                break;
            case 3:
                saveFailResult();
                break;
            case -1:
                // Under the expand check neither the fault id nor the item result is written, so
                // only the pass and fail helpers add records.
                if (!mIsExpandToApproachSensor) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultId("proximity_sensor", "845002003", 3);
                }
                pass = -1;
                break;
            default:
                Log.d(TAG, "mState : nothing be cased !");
                pass = -1;
        }
        if (!mIsExpandToApproachSensor) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("proximity_sensor", pass);
        }

        // The tip dialog is closed before DoubleCheckUtil records the hand-off, so it cannot stay
        // on screen after saving.
        if (mIsNeedDoubleScreenCheck) {
            dismissFoldDialog();
            DoubleCheckUtil.setFoldForApproachSensor(this);
            Log.i(TAG, "setFoldForApproachSensor");
        }
    }

    /**
     * Chooses one of three pass ids: an expand check, a fold check, or no double-screen check.
     */
    private void savePassResult() {
        Log.i(TAG, "savePassResult");
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToApproachSensor) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("proximity_sensor", "845002018", 0);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("proximity_sensor", "845002019", 0);
            }
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultId("proximity_sensor", "845002001", 0);
        }
    }

    /**
     * The open-fail case is tested before the proximity-tp case, and the proximity-tp advice is
     * used only outside a double-screen check.
     */
    private void saveFailResult() {
        Log.i(TAG, "saveFailResult");
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToApproachSensor) {
                if (mIsOpenFail) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("proximity_sensor", "845002014", "545002007", 1);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("proximity_sensor", "845002016", "545002002", 1);
                }
            } else {
                if (mIsOpenFail) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("proximity_sensor", "845002015", "545002007", 1);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice("proximity_sensor", "845002017", "545002002", 1);
                }
            }
        } else {
            if (mIsOpenFail) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002007", "545002007", 1);
            } else if (mIsApproachTpSensor) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002008", "545002008", 1);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("proximity_sensor", "845002002", "545002002", 1);
            }
        }
    }

    /**
     * With ultrasound light support the test passes at once without reading the sensor. Under the
     * expand check it ends with state -1; saveDdtResultSaver then writes nothing for
     * proximity_sensor and only records the fold hand-off.
     */
    @Override
    protected void startDetect() {
        Log.i(TAG, "startDetect");
        if (Utils.isUltrasoundLightSupport(mContext)) {
            setState(2);
        } else {
            if (mIsExpandToApproachSensor) {
                setState(-1);
            } else {
                if (isMatchScreenStatus()) {
                    startApproachSensorTest();
                } else {
                    showFoldTipDialog();
                }
            }
        }
    }

    /**
     * Does nothing once onSensorChanged has cleared mSensorManager, so a later configuration
     * change cannot re-register after a pass.
     */
    private void startApproachSensorTest() {
        Log.i(TAG, "startApproachSensorTest");
        if (mSensorManager != null && mProximitySensor != null) {
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * The expand check needs display mode 1, the fold check needs any other mode, and without a
     * double-screen check any mode matches.
     */
    private boolean isMatchScreenStatus() {
        Log.i(TAG, "isMatchScreenStatus");
        if (mIsNeedDoubleScreenCheck) {
            if (mIsExpandToApproachSensor) {
                return HwFoldScreenManagerEx.getDisplayMode() == 1;
            } else {
                return HwFoldScreenManagerEx.getDisplayMode() != 1;
            }
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled and its keys are intercepted, so only dismissFoldDialog
     * closes it.
     */
    private void initFoldDialog() {
        mFoldDialog = new AlertDialog.Builder(this).create();
        interceptDialogKeyEvent(mFoldDialog);
        mFoldDialog.setCanceledOnTouchOutside(false);
        mFoldDialog.setCancelable(false);
    }

    /**
     * The flag is set before anything else so sensor events stop at once. The message follows the
     * current display mode and is refreshed even when the dialog is already showing.
     */
    private void showFoldTipDialog() {
        Log.i(TAG, "showFoldTipDialog");
        mIsShowFoldTipDialog = true;
        if (mFoldDialog == null) {
            initFoldDialog();
        }

        String tip;
        if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            tip = mContext.getResources().getString(R.string.dt_mmi_double_check_main_screen_tip);
        } else {
            tip = mContext.getResources().getString(R.string.dt_mmi_double_check_full_screen_tip);
        }
        mFoldDialog.setMessage(tip);

        if (mFoldDialog.isShowing()) {
            return;
        }
        mFoldDialog.show();
    }

    /**
     * The flag is cleared even when the dialog was never created, so sensor events are accepted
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
     * Rejects null events, other sensor types, empty value arrays, and any event while the tip
     * dialog is up.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            Log.e(TAG, "event null error");
            return;
        }
        Sensor sensor = event.sensor;
        if (sensor == null || sensor.getType() != Sensor.TYPE_PROXIMITY) {
            Log.e(TAG, "event sensor null error");
            return;
        }
        float[] eventValues = event.values;
        if (eventValues == null || eventValues.length < 1) {
            Log.e(TAG, "event value null error");
            return;
        }
        if (mIsShowFoldTipDialog) {
            Log.e(TAG, "ShowFoldTipDialog not check event");
            return;
        }
        float eventVal = event.values[0];
        Log.i(TAG, "eventVal:" + eventVal);

        if (mIsBach2Tablet) {
            if (event.values.length < BACH2_EVENT_LENGTH) {
                Log.e(TAG, "BACH2 event value length < 3");
                return;
            }
            eventVal = event.values[BACH2_EVENT_VALUE];
            Log.i(TAG, "BACH2 eventVal:" + eventVal);
        }

        // The first accepted event only sets the baseline, so a pass needs at least two events.
        if (!mIsInitialized) {
            mInitialValue = eventVal;
            mIsInitialized = true;
        }

        // The comparison is exact. Example: a first value of 5.0 becomes the baseline; a later 0.0
        // differs, so the listener is unregistered, the manager is cleared and state 2 is set.
        // Clearing the manager also stops finish from unregistering a second time.
        if (mInitialValue != eventVal) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager = null;
            }
            setState(2);
        }
    }

    @Override
    protected void stopDetect() {
    }

    /**
     * State -2 is saved with pass left at 1 and no fault id.
     */
    @Override
    protected void doForceFailed() {
        setState(-2);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The switch files are restored under the same flags used to set them, and the listener is
     * removed if no reading change has already removed it.
     */
    @Override
    public void finish() {
        Utils.tryRecoverSwitchValue();
        if (mIsQcommPsSupportMode) {
            recoverQcommSwitchValue();
        }
        if (mIsApproachSupportMode) {
            recoverApproachSwitchValue();
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        super.finish();
    }

    @Override
    String getModuleName() {
        return "proximity_sensor";
    }

    /**
     * Acts only under a double-screen check. Each change re-checks the display mode: a match
     * closes the tip and registers the listener, otherwise the tip is shown or refreshed.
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
                    startApproachSensorTest();
                } else {
                    showFoldTipDialog();
                }
            } else {
                mIsConfigurationChanged = true;
                if (isMatchScreenStatus()) {
                    dismissFoldDialog();
                    startApproachSensorTest();
                } else {
                    showFoldTipDialog();
                }
            }
        }
    }

    /**
     * Exact match of the sensor name against APPROACH_TP_SENSOR; TextUtils.equals also copes with
     * a null name.
     */
    private boolean isApproachTpSensor() {
        if (mProximitySensor == null) {
            Log.e(TAG, "ProximitySensor is null");
            return false;
        }
        String sensorName = mProximitySensor.getName();
        Log.i(TAG, "sensorName = " + sensorName);
        return TextUtils.equals(sensorName, APPROACH_TP_SENSOR);
    }

    /**
     * Writes "1" only when the file holds something else, then logs a fresh read to show what the
     * write produced.
     */
    private void setQcommSwitchValue() {
        String qcommPsSwitch = Utils.readFileByChars(QCOMM_PS_SWITCH_MODE);
        if (!TextUtils.equals(qcommPsSwitch, SWITCH_MODE_ON)) {
            Utils.isWriteStrIntoFile(SWITCH_MODE_ON, QCOMM_PS_SWITCH_MODE);
            Log.i(TAG, "setQcommSwitchValue: " + Utils.readFileByChars(QCOMM_PS_SWITCH_MODE));
        }
    }

    /**
     * Writes "0" whenever the file is not already "0", whatever it held before the test started.
     */
    private void recoverQcommSwitchValue() {
        String qcommPsSwitch = Utils.readFileByChars(QCOMM_PS_SWITCH_MODE);
        if (!TextUtils.equals(qcommPsSwitch, SWITCH_MODE_OFF)) {
            Utils.isWriteStrIntoFile(SWITCH_MODE_OFF, QCOMM_PS_SWITCH_MODE);
            Log.i(TAG, "recoverQcommSwitchValue: " + Utils.readFileByChars(QCOMM_PS_SWITCH_MODE));
        }
    }

    private void seApproachSwitchValue() {
        String approachPsSwitch = Utils.readFileByChars(APPROACH_FILE_PATH_SWITCH);
        if (!TextUtils.equals(approachPsSwitch, SWITCH_MODE_ON)) {
            Utils.isWriteStrIntoFile(SWITCH_MODE_ON, APPROACH_FILE_PATH_SWITCH);
            Log.i(TAG, "setApproachSwitchValue: " + Utils.readFileByChars(APPROACH_FILE_PATH_SWITCH));
        }
    }

    private void recoverApproachSwitchValue() {
        String approachPsSwitch = Utils.readFileByChars(APPROACH_FILE_PATH_SWITCH);
        if (!TextUtils.equals(approachPsSwitch, SWITCH_MODE_OFF)) {
            Utils.isWriteStrIntoFile(SWITCH_MODE_OFF, APPROACH_FILE_PATH_SWITCH);
            Log.i(TAG, "recoverApproachwitchValue: " + Utils.readFileByChars(APPROACH_FILE_PATH_SWITCH));
        }
    }

    /**
     * Requires the system property ro.config.hallcount to equal 1, with 0 used when it is absent,
     * and Utils.isPad() to be true.
     */
    private boolean isBach2Tablet() {
        boolean isBach2Tablet = (CommonUtils.getSystemPropertyInt("ro.config.hallcount", 0) == 1) && Utils.isPad();
        Log.i(TAG,"isBach2Tablet：" + isBach2Tablet);
        return isBach2Tablet;
    }
}
