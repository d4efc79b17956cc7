/*
 * Judges the accelerometer by the size of one reading. checkSensor computes sqrt(x²+y²+z²), treats
 * all zeros or a size outside 9.8 ± 5 as VALUE_FAIL (result 1) and anything else as VALUE_SUCC
 * (result 0). It stores rounded values, calls saveStatus and passes the result to the listener.
 * setTestResult ignores its argument and records a timeout. Each save method writes the item
 * result, picks fault and advice ids by mDetectFlag and saves a ModuleInfo status unless
 * mDetectFlag is 1.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;

/**
 * Gravity detection
 */
public class GravityDetection extends SensorDetection {
    private static final String TAG = "GravityDetection";

    /**
     * NUM_HUNDRED rounds values to two decimals. BASE_VALUE ± RANGE gives the accepted size band
     * of 4.8 to 14.8.
     */
    private static final int NUM_HUNDRED = 100;
    private static final double BASE_VALUE = 9.8;
    private static final double RANGE = 5;
    private static final String SYMBOL_SLASH = "/";

    /**
     * LCD BG item enum
     */
    private enum LcdBgItemEnum {
        /**
         * Gravity
         */
        GRAVITY(0),
        /**
         * HALL
         */
        HALL(1);

        /**
         * itemIndex is the slot this item uses in mSensorValues.
         */
        private final int itemIndex;

        LcdBgItemEnum(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    /**
     * Sensor detection status
     */
    private enum SensorStatus {
        /**
         * This class sets only VALUE_FAIL, VALUE_SUCC and VALUE_TIMEOUT; the other states are
         * handled by saveStatus when they are passed in.
         */
        NOT_FOUND,
        OPEN_FAIL,
        OPEN_SUCC,
        REG_FAIL,
        VALUE_FAIL,
        VALUE_TIMEOUT,
        VALUE_SUCC
    }

    /**
     * One text slot per LcdBgItemEnum item; only the GRAVITY slot is written here.
     */
    private String[] mSensorValues = new String[LcdBgItemEnum.values().length];

    /**
     * Holds the latest status and starts as NOT_FOUND until an event or a timeout changes it.
     */
    private SensorStatus mGravityStatus = SensorStatus.NOT_FOUND;

    private String mModule = "gravity_sensor";

    public GravityDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        // The test is available only when the device declares an accelerometer.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    @Override
    protected void checkSensor(SensorEvent values, SensorDetectionListenerInterface listener) {
        if (listener == null) {
            return;
        }
        // A null event counts as a value failure and is reported to the listener as 1.
        if (values == null) {
            Log.i(TAG, "checkSensor event error");
            mGravityStatus = SensorStatus.VALUE_FAIL;
            saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
            listener.onDetectionComplete(1);
            return;
        }

        double sensorX = values.values[0];
        double sensorY = values.values[1];
        double sensorZ = values.values[2];

        // Magnitude of the vector; for example (0, 0, 9.81) gives 9.81, which is inside the band,
        // while (0, 0, 20) gives 20 > 14.8 and fails.
        double mCon = Math.sqrt((sensorX * sensorX + sensorY * sensorY + sensorZ * sensorZ));

        // Each component is rounded as Math.round(v*100)/100f; for example 9.806 becomes 981, then
        // 9.81, giving text like "(0.0,0.0,9.81)".
        mSensorValues[LcdBgItemEnum.GRAVITY.getItemIndex()] = "("
                + Math.round(sensorX * NUM_HUNDRED) / (float) NUM_HUNDRED
                + "," + Math.round(sensorY * NUM_HUNDRED) / (float) NUM_HUNDRED + ","
                + Math.round(sensorZ * NUM_HUNDRED) / (float) NUM_HUNDRED + ")";

        int result = 0;
        // An all-zero reading is checked first and fails whatever its size.
        if (sensorX == 0.0 && sensorY == 0.0 && sensorZ == 0.0) {
            mGravityStatus = SensorStatus.VALUE_FAIL;
            result = 1;
        } else if (mCon > BASE_VALUE + RANGE) {
            mGravityStatus = SensorStatus.VALUE_FAIL;
            result = 1;
        } else if (mCon < BASE_VALUE - RANGE) {
            mGravityStatus = SensorStatus.VALUE_FAIL;
            result = 1;
        } else {
            mGravityStatus = SensorStatus.VALUE_SUCC;
            result = 0;
        }

        // Builds "x/y/z/size" with two decimals, such as "0.0/0.0/9.81/9.81", and stores it under
        // key "gravity_sensor" in "ddt_extra_string".
        String tmpGravityData = Math.round(sensorX * NUM_HUNDRED) / (float) NUM_HUNDRED
                + SYMBOL_SLASH + Math.round(sensorY * NUM_HUNDRED) / (float) NUM_HUNDRED
                + SYMBOL_SLASH + Math.round(sensorZ * NUM_HUNDRED) / (float) NUM_HUNDRED
                + (SYMBOL_SLASH + Math.round(mCon * NUM_HUNDRED) / (float) NUM_HUNDRED);
        Utils.setPreferenceStringValue(BaseApplication.getAppContext(),
                "ddt_extra_string", "gravity_sensor",
                tmpGravityData);

        Log.i(TAG, "gravity overtime occured");
        saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
        listener.onDetectionComplete(result);
    }

    @Override
    protected void setTestResult(int result) {
        // The result argument is not used: a timeout is always recorded, and the listener is not
        // called.
        Log.i(TAG, "gravity overtime occured");
        mGravityStatus = SensorStatus.VALUE_TIMEOUT;
        saveStatus(mModule, LcdBgItemEnum.GRAVITY, mGravityStatus);
    }

    /**
     * OPEN_SUCC reaches the default branch, so it saves nothing.
     */
    private void saveStatus(String module, LcdBgItemEnum itemEnum, SensorStatus status) {
        switch (status) {
            case NOT_FOUND:
                saveNotFound(module);
                break;
            case OPEN_FAIL:
                saveOpenFail(module);
                break;
            case REG_FAIL:
                saveRegFail(module);
                break;
            case VALUE_FAIL:
                saveValueFail(module);
                break;
            case VALUE_TIMEOUT:
                saveValueTimeout(module);
                break;
            case VALUE_SUCC:
                saveValueSucc(module, itemEnum);
                break;
            default:
                break;
        }
    }

    /**
     * The item result is -1 with level 3 advice; mDetectFlag 0 selects fault id 845001001 and any
     * other flag selects 845001005.
     */
    private void saveNotFound(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, -1);
        if (mDetectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "845001001", "545001005", 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "845001005", "545001005", 3);
        }

        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "NOT_EXISTS"));
        }
    }

    /**
     * Uses the same fault and advice ids for every flag.
     */
    private void saveOpenFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(module, "845001001", "545001001", 1);
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "OPEN_FAIL"));
        }
    }

    /**
     * Records the failed result and the REG_FAIL status but adds no fault advice.
     */
    private void saveRegFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "REG_FAIL"));
        }
    }

    /**
     * Flag 0 uses the shared level 3 ids; any other flag uses value fault ids at level 1, and the
     * status is saved as OUT_OF_RANGE.
     */
    private void saveValueFail(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
        if (mDetectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "845001001", "545001005", 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "845001002", "545001002", 1);
        }

        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "OUT_OF_RANGE"));
        }
    }

    /**
     * Flag 0 uses the shared level 3 ids; any other flag uses timeout ids at level 1.
     */
    private void saveValueTimeout(String module) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 1);
        if (mDetectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "845001001", "545001005", 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "845001003", "545001003", 1);
        }

        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, module, "TIME_OUT"));
        }
    }

    /**
     * Adds the reading text that checkSensor stored for this item as the "[Values]:" info; the
     * ModuleInfo is built for every flag but saved only when mDetectFlag is not 1.
     */
    private void saveValueSucc(String module, LcdBgItemEnum itemEnum) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, 0);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultId(module, "845001004", 0);
        ModuleInfo moduleInfo = new ModuleInfo(null, module, "INFO");
        moduleInfo.addUniqInfo("[Values]:", mSensorValues[itemEnum.getItemIndex()]);
        if (mDetectFlag != 1) {
            ModuleInfo.save(moduleInfo);
        }
    }

    @Override
    protected int getSensorType() {
        // The accelerometer type is used for this test's sensor.
        return Sensor.TYPE_ACCELEROMETER;
    }
}
