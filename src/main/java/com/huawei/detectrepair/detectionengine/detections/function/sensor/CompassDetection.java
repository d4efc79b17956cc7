/*
 * Judges the magnetic field sensor by whether its readings change, through the SensorDetection
 * hooks it overrides. checkSensor compares each valid event against every earlier stored sample.
 * It reports pass (0) to the listener when one differs in x, y or z, then stores a copy of the
 * event's values. The first event only seeds the list. setTestResult maps -1, 0 and 1 to fault ids
 * and records the result under "compass_sensor".
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;

/**
 * Compass detection
 */
public class CompassDetection extends SensorDetection {
    private static final String TAG = "CompassDetection";
    /**
     * ARRAY_LENGTH is the starting list capacity, ARRAY_INDEX is the index of the third (z)
     * component, and VALUE_LENGTH is the minimum number of components an event must have.
     */
    private static final int ARRAY_LENGTH = 10;
    private static final int ARRAY_INDEX = 2;
    private static final int VALUE_LENGTH = 3;

    /**
     * Grows by one for each accepted event and is never cleared here.
     */
    private ArrayList<SensorData> mCompassDatas = new ArrayList<>(ARRAY_LENGTH);

    public CompassDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        // The test is available only when the device declares the compass feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    @Override
    protected void checkSensor(SensorEvent values, SensorDetectionListenerInterface listener) {
        if (listener == null) {
            return;
        }
        // checkSensor only ever reports 0; no failure is reported from here.
        int result = 0;
        if (values == null) {
            return;
        }
        // Events of another type, or with fewer than three components, are ignored and not stored.
        if (values.sensor == null || values.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD || values.values == null
                || values.values.length < VALUE_LENGTH) {
            return;
        }

        // Stored samples are compared until one differs from it, so one event triggers
        // onDetectionComplete at most once.
        for (int i = 0, size = mCompassDatas.size(); i < size; i++) {
            // z is only compared when the stored sample has it
            boolean equalFlag = mCompassDatas.get(i).values.length <= ARRAY_INDEX
                    || values.values[ARRAY_INDEX] == mCompassDatas.get(i).values[ARRAY_INDEX];
            // For example, a stored sample of (1.0, 2.0, 3.0) and a new one of (1.0, 2.0, 3.5)
            // differ in z, so a pass is reported. A later differing event reports again, because
            // the list keeps growing.
            if ((values.values[0] == mCompassDatas.get(i).values[0])
                    && (values.values[1] == mCompassDatas.get(i).values[1])
                    && equalFlag) {
                continue;
            }
            setTestResult(0);
            result = 0;
            listener.onDetectionComplete(result);
            break;
        }

        try {
            // Copies the values instead of keeping the event's own array, so each stored sample
            // keeps the numbers it had when it arrived.
            SensorData tmpData = new SensorData(values.values.length);
            System.arraycopy(values.values, 0, tmpData.values, 0, values.values.length);
            mCompassDatas.add(tmpData);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Compass event value copy IndexOutOfBoundsException");
        } catch (ArrayStoreException e) {
            Log.e(TAG, "Compass event value copy ArrayStoreException");
        }
    }

    @Override
    protected void setTestResult(int result) {
        // -1 adds fault id 845003003 at level 3, 0 adds 845003001 at level 0 and 1 adds fault
        // advice at level 1. Any other value adds no fault but is still written as the item
        // result.
        switch (result) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("compass_sensor", "845003003", 3);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId("compass_sensor", "845003001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice("compass_sensor", "845003002", "545003002", 1);
                break;
            default:
                break;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("compass_sensor", result);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }

    /**
     * Record sensor values, for discard same value report
     */
    private class SensorData {
        /**
         * Holds one copy of an event's values, as long as that event's array.
         */
        protected float[] values;

        SensorData(int length) {
            values = new float[length];
        }
    }
}
