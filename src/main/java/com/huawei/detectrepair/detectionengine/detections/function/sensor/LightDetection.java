/*
 * Checks the ambient light sensor by testing whether readings fall between 0 and 30000. Up to
 * three events are judged under a lock. An in-range reading reports a pass at once, while
 * out-of-range readings are retried until the third, which reports a failure. Each reported result
 * is saved through setTestResult before the listener is told.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Light sensor detection.
 */
public class LightDetection extends SensorDetection {
    /**
     * Counts judged events; events after the third only reset mResult to -1 and report nothing.
     */
    private static final int MAX_TEST_TIMES = 3;
    private static final float MAX_VALUE_ENVIRONMENT_LIGHT = 30000;
    private static final float MIN_VALUE_ENVIRONMENT_LIGHT = 0;
    private static final String TAG = "LightDetection";
    /**
     * Guards the counter and mResult, so concurrent checkSensor calls judge and count events one
     * at a time.
     */
    private final Object mLock = new Object();
    private int mEnvironmentLightSensorTestTimes = 0;
    private int mResult = -1;

    public LightDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface
            detectionListenerInterface) {
        if (detectionListenerInterface == null) {
            return;
        }
        synchronized (mLock) {
            if (event == null) {
                Log.i(TAG, "checkSensor event error");
                // A null event records a failure but does not call the listener.
                mResult = 1;
                setTestResult(mResult);
                return;
            }
            mResult = -1;
            if (mEnvironmentLightSensorTestTimes < MAX_TEST_TIMES) {
                mEnvironmentLightSensorTestTimes++;
                mResult = 0;
                // Both bounds are inclusive, so 0 and 30000 pass. Example: readings 40000, 35000
                // and 120 leave the first two failures unreported and report a pass on the third;
                // 40000 three times reports 1 on the third.
                if (event.values[0] > MAX_VALUE_ENVIRONMENT_LIGHT
                        || event.values[0] < MIN_VALUE_ENVIRONMENT_LIGHT) {
                    mResult = 1;
                }
                if (mResult == 0 || mEnvironmentLightSensorTestTimes == MAX_TEST_TIMES) {
                    // report the result if it is 0 or the test count reached the maximum
                    setTestResult(mResult);
                    detectionListenerInterface.onDetectionComplete(mResult);
                }
            }
        }
    }

    @Override
    protected void setTestResult(int result) {
        // Each case writes the item's result and then its fault entry; any other value writes
        // nothing.
        switch (result) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem("light_sensor", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice("light_sensor", "845005003", "545005003", 3);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem("light_sensor", 0);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultId("light_sensor", "845005001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        updateResultOfTestItem("light_sensor", 1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice("light_sensor", "845005002", "545005002", 1);
                break;
            default:
        }
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }
}
