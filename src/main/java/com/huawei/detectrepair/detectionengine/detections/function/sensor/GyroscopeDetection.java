/*
 * Checks a gyroscope by watching whether its readings change. The x, y and z values of each
 * gyroscope event are compared with every reading kept so far. If none of them differ, a copy of
 * the event is appended to the list. The first event that differs from a stored reading records a
 * pass through setTestResult(0) and tells the listener. The list is then set to null, so later
 * events stop at the null check and no second result is reported.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;

public class GyroscopeDetection extends SensorDetection {
    private static final String TAG = "GyroscopeDetection";
    /**
     * Events with fewer than three values are ignored, because x, y and z at indexes 0, 1 and 2
     * are all read.
     */
    private static final int VALUE_LENGTH = 3;
    private static final int ARRAY_LENGTH = 10;
    private static final int ARRAY_INDEX = 2;

    /**
     * Holds copies of every reading seen before a change; 10 is only the starting capacity, and
     * the list can grow past it.
     */
    private ArrayList<SensorData> mGyroscopeDatas = new ArrayList<SensorData>(ARRAY_LENGTH);

    public GyroscopeDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature("android.hardware.sensor.gyroscope");
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface
            detectionListenerInterface) {
        Log.d(TAG, "GyroscopeDetection checkSensor start");
        if (detectionListenerInterface == null) {
            return;
        }
        if (event == null) {
            return;
        }
        if ((event.sensor != null) && (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) &&
        (event.values != null) && (event.values.length >= VALUE_LENGTH)) {
            int zFlag;
            // Null once a pass has been reported, so every later event stops here.
            if (mGyroscopeDatas == null) {
                return;
            }
            int gyroscopeDataSize = mGyroscopeDatas.size();
            for (int index = 0; index < gyroscopeDataSize; index++) {
                zFlag = 0;
                // z is compared only when the stored copy has at least three values; the current
                // event has them because of the length check above.
                if (mGyroscopeDatas.get(index).values.length > ARRAY_INDEX) {
                    zFlag = (event.values[ARRAY_INDEX] != mGyroscopeDatas.get(index).values[ARRAY_INDEX]) ? 1 : 0;
                }
                // Example: a stored reading (0.0, 0.0, 0.0) and an event (0.0, 0.02, 0.0) differ
                // in y, so the test passes on this event and the loop ends.
                if ((event.values[0] != mGyroscopeDatas.get(index).values[0])
                        || (event.values[1] != mGyroscopeDatas.get(index).values[1])
                        || (zFlag != 0)) {
                    setTestResult(0);
                    Log.d(TAG, "GyroscopeDetection checkSensor end...");
                    detectionListenerInterface.onDetectionComplete(0);
                    mGyroscopeDatas = null;
                    return;
                }
            }
            try {
                // Copies the values into a new array of the same length, so the stored reading
                // does not share the event's array.
                SensorData values = new SensorData(event.values.length);
                System.arraycopy(event.values, 0, values.values, 0, event.values.length);
                mGyroscopeDatas.add(values);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Gyroscope event value copy IndexOutOfBoundsException ");
            } catch (ArrayStoreException e) {
                Log.e(TAG, "Gyroscope event value copy ArrayStoreException");
            }
        }
    }

    @Override
    protected void setTestResult(int result) {
        // The values -1, 0 and 1 each add a fault entry, with last argument 3, 0 and 1; any other
        // value adds none but is still written as the item's result below.
        switch (result) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultId("gyroscope_sensor", "845004003", 3);
                break;
            case 0:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultId("gyroscope_sensor", "845004001", 0);
                break;
            case 1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                        addFaultAdvice("gyroscope_sensor", "845004002", "545004002", 1);
                break;
            default:
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                updateResultOfTestItem("gyroscope_sensor", result);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }

    private class SensorData {
        SensorData(int i) {
            this.values = new float[i];
        }

        protected float[] values;
    }
}
