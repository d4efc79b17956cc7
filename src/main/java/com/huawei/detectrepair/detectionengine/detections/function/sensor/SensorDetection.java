/*
 * Runs one sensor check and turns it into an int result. The check first asks the subclass whether
 * the sensor is supported, then registers a shared listener through SensorManagerDelegate. The
 * calling thread then blocks on mHookLock for up to five seconds. Events of the subclass's sensor
 * type go to checkSensor with a completion callback. That callback stores mResult, unregisters the
 * listener and wakes the waiting thread, so startCheck can return the stored result.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Sensor detection constructor function
 *
 */
public abstract class SensorDetection {
    private static final String TAG = SensorDetection.class.getSimpleName();
    /**
     * Upper bound in milliseconds that startCheck blocks while waiting for the completion
     * callback.
     */
    private static final long WAIT_HOOK_TIME_OUT = 5 * 1000;
    /**
     * save detection result of detection
     */
    protected int mResult = -1;

    protected Context mContext;
    protected int mDetectFlag;

    private final Object mHookLock = new Object();
    /**
     * A single listener instance is used so that the register and unregister calls refer to the
     * same object.
     */
    private SensorEventListener mEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.d(TAG, "sensor changed at : " + event.sensor.getType());
            // Events from other sensor types are only logged, not checked.
            if (event.sensor.getType() == getSensorType()) {
                checkSensor(event, new SensorDetectionListenerInterface() {
                    @Override
                    public void onDetectionComplete(int result) {
                        // Runs on the sensor callback thread. mResult is stored before the waiter
                        // is woken, so startCheck returns the new value.
                        mResult = result;
                        SensorManagerDelegate.getInstance().unregisterListener(getSensorType(), mEventListener);
                        releaseHook();
                    }
                });
            }
        }
    };

    /**
     * construct method
     *
     * @param context context
     * @param flag detect flag
     */
    public SensorDetection(Context context, int flag) {
        mContext = context;
        mDetectFlag = flag;
    }

    /**
     * start check
     *
     * @param context Context
     * @return detect result
     */
    public int startCheck(final Context context) {
        if (!checkAccessibility(context)) {
            Log.w(TAG, "phone does not support gravity sensor, stop detection");
            // On a fresh instance mResult is still -1 here.
            setTestResult(mResult);
            return mResult;
        }

        // Registration fails when the sensor manager has no default sensor of this type or refuses
        // the listener; that failure is reported as 1.
        if (!SensorManagerDelegate.getInstance().isRegisterSensorListener(getSensorType(), mEventListener)) {
            mResult = 1;
            setTestResult(mResult);
            return mResult;
        }

        if (!hookThread()) {
            Log.e(TAG, "waiting sensor callback timeout, detection failed");
            SensorManagerDelegate.getInstance().unregisterListener(getSensorType(), mEventListener);
            // With detect flag 0 the timeout is returned as 1 but not recorded.
            if (mDetectFlag != 0) {
                setTestResult(1);
            }
            return 1;
        }
        return mResult;
    }

    /**
     * get sensor type
     *
     * @return the sensor type
     */
    protected abstract int getSensorType();

    /**
     * check the sensor is supported
     *
     * @param context the context
     * @return the sensor support flag
     */
    protected abstract boolean checkAccessibility(Context context);

    /**
     * check the sensor
     *
     * @param event sensor event
     * @param listener sensor detection listener
     */
    protected abstract void checkSensor(SensorEvent event, SensorDetectionListenerInterface listener);

    /**
     * set detect result
     *
     * @param result detect result
     */
    protected abstract void setTestResult(int result);

    /**
     * Returns true when the wait ended before the timeout, meaning releaseHook was called.
     * Example: a wake after 1200 ms gives true, and a full 5000 ms wait gives false.
     */
    private boolean hookThread() {
        long beginTime = 0;
        long totalTime = 0;
        synchronized (mHookLock) {
            beginTime = System.currentTimeMillis();
            try {
                mHookLock.wait(WAIT_HOOK_TIME_OUT);
            } catch (InterruptedException exception) {
                Log.e(TAG, "thread interrupted");
            }
            long endtime = System.currentTimeMillis();
            totalTime = endtime - beginTime;
        }
        // An interrupt also ends the wait early and therefore counts as success.
        return totalTime < WAIT_HOOK_TIME_OUT;
    }

    private void releaseHook() {
        synchronized (mHookLock) {
            mHookLock.notifyAll();
        }
    }
}
