package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * SensorManagerDelegate for sensor detection
 *
 */
public class SensorManagerDelegate {
    private static final String TAG = "SensorManagerDelegate";

    private SensorManager mSensorManager;

    /**
     * This is created eagerly when the class loads, using the application context rather than any
     * caller's context.
     */
    private static SensorManagerDelegate sDelegate = new SensorManagerDelegate();


    private SensorManagerDelegate() {
        mSensorManager = Utils.safeTypeConvert(BaseApplication.getAppContext()

            .getSystemService(Context.SENSOR_SERVICE), SensorManager.class)
            .orElse(null);
    }


    /**
     * The method to get the sensor manager delegate instance
     *
     * @return SensorManagerDelegate
     */
    public static SensorManagerDelegate getInstance() {
        return sDelegate;
    }


    /**
     * The method to register listener for sensor
     *
     * @param sensorType the sensor type
     * @param eventListener the event listener to register
     * @return the result of register
     */
    public boolean isRegisterSensorListener(int sensorType, SensorEventListener eventListener) {
        // The method returns false when the device has no default sensor of this type. Otherwise
        // it returns the registration result from SensorManager.
        boolean result = true;
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            // Events are delivered at the SENSOR_DELAY_UI rate.
            result = mSensorManager.registerListener(eventListener, sensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            Log.e(TAG, "INSTRUMENTS_SENSOR_REGISTER_FAIL " + sensorType);
            result = false;
        }
        return result;
    }

    /**
     * The method to unregister listener for sensor
     *
     * @param sensorType the sensor type
     * @param eventListener the event listener to unregister
     */
    public void unregisterListener(int sensorType, SensorEventListener eventListener) {
        // The default sensor is looked up again for unregistering. If it is absent, this call does
        // nothing.
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            mSensorManager.unregisterListener(eventListener, sensor);
        }
    }
}
