/*
 * Checks the proximity sensor by looking at whether the first two values of an event are both
 * zero. Before any events are read, startCheck can pass the test at once on some fold-screen
 * setups. Inside checkSensor, a null event fails, and ultrasound support passes without looking at
 * the values. Up to ten events are judged: a non-zero pair passes at once, an all-zero pair is
 * retried until the tenth, and an event with fewer than two values ends the test with -1.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

/**
 * Proximity Detection
 */
public class ProximityDetection extends SensorDetection {
    private static final int PROXIMITY_DETECTION_MAX_NUM = 10;
    private static final String TAG = "ProximityDetection";
    /**
     * Counts judged events; once it reaches 10, every further event reports -1.
     */
    private int mProximityDetectionTimes = 0;

    public ProximityDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface
            detectionListenerInterface) {
        if (detectionListenerInterface == null) {
            return;
        }
        int result;
        if (event == null) {
            Log.i(TAG, "checkSensor event error");
            result = 1;
            setTestResult(result);
            detectionListenerInterface.onDetectionComplete(result);
            return;
        }
        // When Utils.isUltrasoundLightSupport returns true, the values are not read and each event
        // reports a pass.
        if (Utils.isUltrasoundLightSupport(mContext)) {
            result = 0;
            setTestResult(result);
            detectionListenerInterface.onDetectionComplete(result);
            return;
        }
        if (mProximityDetectionTimes < PROXIMITY_DETECTION_MAX_NUM) {
            mProximityDetectionTimes++;
            if (event.values.length > 1) {
                Log.e(TAG, "event sucesse");
                // Example: values (0, 0) fail but are retried, while (5.0, 0) passes at once;
                // after ten (0, 0) events, the tenth reports 1.
                if ((event.values[0] == 0) && (event.values[1] == 0)) {
                    result = 1;
                    Log.e(TAG, "event values error");
                } else {
                    result = 0;
                }
                // report the result if it is 0 or the detection count reached the maximum
                if ((result == 0) || (mProximityDetectionTimes == PROXIMITY_DETECTION_MAX_NUM)) {
                    setTestResult(result);
                    detectionListenerInterface.onDetectionComplete(result);
                }
            } else {
                // Fewer than two values ends the test with -1 straight away, with no retry.
                Log.e(TAG, "event error");
                result = -1;
                setTestResult(result); // return result
                detectionListenerInterface.onDetectionComplete(result);
            }
        } else {
            // Reached once ten events have been judged, so each later event records and reports -1
            // again.
            setTestResult(-1);
            detectionListenerInterface.onDetectionComplete(-1);
        }
    }

    @Override
    protected void setTestResult(int result) {
        // The values -1, 0 and 1 add a fault entry with last argument 3, 0 and 1; any other value
        // adds none but is still written as the item's result.
        switch (result) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultId("proximity_sensor", "845002003", 3);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultId("proximity_sensor", "845002001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice("proximity_sensor", "845002002", "545002002", 1);
                break;
            default:
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                updateResultOfTestItem("proximity_sensor", result);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_PROXIMITY;
    }

    @Override
    public int startCheck(Context context) {
        // When the display mode is 1 and TetonScreenUtil reports support, 0 is stored in mResult,
        // recorded and returned without running the base startCheck.
        if (HwFoldScreenManagerEx.getDisplayMode() == 1) {
            if (TetonScreenUtil.isSupportTetonScreen()) {
                mResult = 0;
                setTestResult(mResult); // return result
                return mResult;
            }
        }
        return super.startCheck(context);
    }
}
