/*
 * Checks Hall sensors against a configured sensor count and port number, using only the first
 * sensor event received. checkAccessibility reads the configuration; when no Hall sensor is
 * configured, it logs a failed attempt in the preferences and refuses the test. checkSensor splits
 * the event's first value into four on/off bits and stores them in flags. processEventChanged then
 * applies the one-sensor or the two-sensor rule, counts a failure if the rule fails, tells the
 * listener and saves a readable summary of the flags. setTestResult ignores its argument and only
 * marks an overtime when no attempt has been recorded.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.hardware.SensorEvent;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestParameters;

/**
 * Check Hall Sensor
 *
 */
public class HallDetection extends SensorDetection {
    private static final String TAG = "HallDetection";

    private static final int ONE_HALL = 1;
    private static final int TWO_PORT = 2;
    private static final int ONE_PORT = 1;
    private static final int TWO_HALLS = 2;
    /**
     * Bit masks within the event's first value: 1 and 2 are the left north and south, 4 and 8 are
     * the right north and south.
     */
    private static final int LEFT_N = 1;
    private static final int RIGHT_N = 4;
    private static final int LEFT_S = 2;
    private static final int RIGHT_S = 8;
    /**
     * Only the first event is judged; checkSensor ignores every later one once the counter reaches
     * 1.
     */
    private static final int MAX_TEST_TIMES = 1;
    private static final int SENSOR_TYPE_HALL = 10002;

    private int mHallSensorTestTimes = 0;
    /**
     * Summary of the flags, built by whichever check ran last; it is saved as the item's extra
     * string and stays empty if no check ran.
     */
    private String mHallResultString = "";

    /**
     * For each of the four bits, an event sets either the On flag or the Off flag; nothing in this
     * class clears them.
     */
    private boolean mIsLeftNorthOn = false;
    private boolean mIsRightNorthOn = false;
    private boolean mIsLeftSouthOn = false;
    private boolean mIsRightSouthOn = false;
    private boolean mIsLeftNorthOff = false;
    private boolean mIsRightNorthOff = false;
    private boolean mIsLeftSouthOff = false;
    private boolean mIsRightSouthOff = false;
    /**
     * Configured Hall sensor count and port number, reloaded from TestParameters by getHallNum.
     */
    private int mHallNum = 0;
    private int mHallPort = 0;
    private boolean mIsHallDetected = false;

    /**
     * HallDetection Constructor
     *
     * @param context    Context
     * @param detectFlag int
     */
    public HallDetection(Context context, int detectFlag) {
        super(context, detectFlag);
    }

    @Override
    protected boolean checkAccessibility(Context context) {
        if (context == null) {
            return false;
        }

        // Reads the configured count; a count of zero or less leaves the sensor marked as not
        // detected.
        getHallNum();
        if (mHallNum > 0) {
            mIsHallDetected = true;
        }

        if (!mIsHallDetected) {
            // Records the attempt, raises the stored fail count by one and notes the reason, so
            // the missing sensor shows as a failure without any event being read.
            Utils.updateTimesOfTestItem(mContext, "hall");
            Utils.setPreferenceValue(mContext, "ddt_fail_times",
                    "hall", Utils.getPreferenceValue(mContext,
                            "ddt_fail_times", "hall") + 1);
            Utils.setPreferenceStringValue(mContext, "ddt_extra_string",
                    "hall", "Not detected");
        }
        return mIsHallDetected;
    }

    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface
            detectionListenerInterface) {
        if (detectionListenerInterface == null) {
            return;
        }
        if (event == null) {
            return;
        }

        // Only the first event passes this check; its bits are turned into flags and judged at
        // once.
        if (mHallSensorTestTimes < MAX_TEST_TIMES) {
            // The float state is cast to int before masking; for example, 5.0 gives 5, which sets
            // left north and right north On and left south and right south Off.
            int hallState = (int) event.values[0];
            int leftNorth = hallState & LEFT_N;
            int leftSouth = hallState & LEFT_S;
            int rightNorth = hallState & RIGHT_N;
            int rightSouth = hallState & RIGHT_S;

            if (leftNorth == LEFT_N) {
                mIsLeftNorthOn = true;
            } else {
                mIsLeftNorthOff = true;
            }
            if (rightNorth == RIGHT_N) {
                mIsRightNorthOn = true;
            } else {
                mIsRightNorthOff = true;
            }
            if (leftSouth == LEFT_S) {
                mIsLeftSouthOn = true;
            } else {
                mIsLeftSouthOff = true;
            }
            if (rightSouth == RIGHT_S) {
                mIsRightSouthOn = true;
            } else {
                mIsRightSouthOff = true;
            }

            // Judges the flags and reports to the listener; the returned result is not used here.
            processEventChanged(detectionListenerInterface);

            mHallSensorTestTimes++;
        }
    }

    @Override
    protected void setTestResult(int result) {
        // Runs only when the stored attempt count is zero or less and the fail count is zero. It
        // then records an attempt, sets the fail count to -2 and appends an overtime note to the
        // extra string.
        if (Utils.getPreferenceValue(mContext, "ddt_test_times",
                "hall") <= 0 && Utils.getPreferenceValue(mContext,
                "ddt_fail_times", "hall") == 0) {
            Log.i(TAG, "hall sensor overtime occured");

            Utils.updateTimesOfTestItem(mContext, "hall");
            Utils.setPreferenceValue(mContext, "ddt_fail_times",
                    "hall", -2);

            Utils.setPreferenceStringValue(mContext, "ddt_extra_string",
                    "hall", Utils.getPreferenceStringValue(mContext,
                            "ddt_extra_string", "hall") + "Overtime, ");
        }
    }

    private int processEventChanged(SensorDetectionListenerInterface detectionListenerInterface) {
        int result = 0;
        // Reloads the configuration, so the choice below uses the current count and port.
        getHallNum();
        Log.i(TAG, "HallNum:" + mHallNum);

        switch (mHallNum) {
            case ONE_HALL:
                // The one-port check runs first; if it fails, the two-port check runs and its
                // summary replaces the first one.
                if (isOnePortOfOneHallPassed() || isTwoPortsOfOneHallPassed()) {
                    Log.i(TAG, "Hall test pass!");
                } else {
                    Log.i(TAG, "Hall test fail!");
                    // A failure adds one to the stored fail count and sends 1 to the listener; a
                    // pass leaves the count unchanged and sends 0.
                    Utils.setPreferenceValue(BaseApplication.getAppContext(),
                            "ddt_fail_times", "hall",
                            Utils.getPreferenceValue(BaseApplication.getAppContext(),
                                    "ddt_fail_times", "hall") + 1);
                    result = 1;
                }
                detectionListenerInterface.onDetectionComplete(result);
                break;
            case TWO_HALLS:
                if (isTwoHallsTestedPassed()) {
                    Log.i(TAG, "Hall test pass!");
                } else {
                    Log.i(TAG, "Hall test fail!");
                    Utils.setPreferenceValue(mContext,
                            "ddt_fail_times", "hall",
                            Utils.getPreferenceValue(mContext,
                                    "ddt_fail_times", "hall") + 1);
                    result = 1;
                }
                detectionListenerInterface.onDetectionComplete(result);
                break;
            // For any other count the result is -1 and the listener is not called.
            default:
                Log.w(TAG, "Wrong hall number ");
                result = -1;
        }
        // Reached for every count, so an attempt and the summary are stored even when the count is
        // unexpected.
        Utils.updateTimesOfTestItem(BaseApplication.getAppContext(), "hall");
        Log.i(TAG, mHallResultString);
        Utils.setPreferenceStringValue(BaseApplication.getAppContext(),
                "ddt_extra_string", "hall", mHallResultString);

        return result;
    }

    /**
     * Passes when the configured port is 1 and at least one left-north flag is set. After
     * checkSensor has handled an event, one of the two is always set, so with port 1 this returns
     * true.
     */
    private boolean isOnePortOfOneHallPassed() {
        boolean result = false;
        boolean leftOn = false;

        mHallResultString = "OnePort NOn:" +
                mIsLeftNorthOn + " NOff:" + mIsLeftNorthOff;
        if (mHallPort == ONE_PORT) {
            if (mIsLeftNorthOn || mIsLeftNorthOff) {
                leftOn = true;
            }

            if (leftOn) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Passes on port 2 when either left flag is On, or when both left flags are Off. Example:
     * state 2 sets left south On, so leftOn holds; state 0 sets both Off, so leftOff holds.
     */
    private boolean isTwoPortsOfOneHallPassed() {
        boolean result = false;
        boolean leftNorthPortOn = false;
        boolean leftSouthPortOn = false;
        boolean leftNorthPortOff = false;
        boolean leftSouthPortOff = false;
        boolean leftOn = false;
        boolean leftOff = false;

        mHallResultString = "TwoPort NOn:" + mIsLeftNorthOn + " NOff:" +
                mIsLeftNorthOff + " SOn:" + mIsLeftSouthOn +
                " SOff:" + mIsLeftSouthOff;
        if (mHallPort == TWO_PORT) {
            if (mIsLeftNorthOn || mIsLeftSouthOn) {
                leftNorthPortOn = true;
                leftSouthPortOn = true;
            }

            if (mIsLeftNorthOff && mIsLeftSouthOff) {
                leftNorthPortOff = true;
                leftSouthPortOff = true;
            }

            if (leftNorthPortOn || leftSouthPortOn) {
                leftOn = true;
            }
            if (leftNorthPortOff && leftSouthPortOff) {
                leftOff = true;
            }

            if (leftOn || leftOff) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Passes when any left or right flag is On, or when all four Off flags are set. Example: state
     * 0 sets every Off flag, so leftOff and rightOff both hold; state 8 sets right south On, so
     * rightOn holds.
     */
    private boolean isTwoHallsTestedPassed() {
        boolean leftNorthPortOn = false;
        boolean leftSouthPortOn = false;
        boolean rightNorthPortOn = false;
        boolean rightSouthPortOn = false;
        boolean leftNorthPortOff = false;
        boolean leftSouthPortOff = false;
        boolean rightNorthPortOff = false;
        boolean rightSouthPortOff = false;
        boolean leftOn = false;
        boolean rightOn = false;
        boolean leftOff = false;
        boolean rightOff = false;

        mHallResultString = "TwoHall mIsLeftNorthOn:"
                + mIsLeftNorthOn + " mIsRightNorthOn:" + mIsRightNorthOn
                + " mIsLeftSouthOn:" + mIsLeftSouthOn
                + " mIsRightSouthOn:" + mIsRightSouthOn
                + " mIsLeftNorthOff:" + mIsLeftNorthOff
                + " mIsRightNorthOff:" + mIsRightNorthOff
                + " mIsLeftSouthOff:" + mIsLeftSouthOff
                + " mIsRightSouthOff:" + mIsRightSouthOff;

        // An On flag on either pole marks both ports of that side as On.
        if (mIsLeftNorthOn) {
            leftNorthPortOn = true;
            leftSouthPortOn = true;
        }
        if (mIsRightNorthOn) {
            rightNorthPortOn = true;
            rightSouthPortOn = true;
        }
        if (mIsLeftSouthOn) {
            leftNorthPortOn = true;
            leftSouthPortOn = true;
        }
        if (mIsRightSouthOn) {
            rightNorthPortOn = true;
            rightSouthPortOn = true;
        }
        // Off flags are grouped by pole across both sides: north needs left and right north Off
        // together, and south likewise.
        if (mIsLeftNorthOff && mIsRightNorthOff) {
            leftNorthPortOff = true;
            rightNorthPortOff = true;
        }
        if (mIsLeftSouthOff && mIsRightSouthOff) {
            leftSouthPortOff = true;
            rightSouthPortOff = true;
        }

        if (leftNorthPortOn || leftSouthPortOn) {
            leftOn = true;
        }
        if (rightNorthPortOn || rightSouthPortOn) {
            rightOn = true;
        }
        if (leftNorthPortOff && leftSouthPortOff) {
            leftOff = true;
        }
        if (rightNorthPortOff && rightSouthPortOff) {
            rightOff = true;
        }

        if (leftOn || rightOn) {
            return true;
        }
        if (leftOff && rightOff) {
            return true;
        }
        return false;
    }

    /**
     * Fills both mHallNum and mHallPort, which callers read right afterwards.
     */
    private void getHallNum() {
        mHallNum = TestParameters.getItemValueInt("hallSensorNum");
        mHallPort = TestParameters.getItemValueInt("hallSensorPort");
    }

    @Override
    protected int getSensorType() {
        return SENSOR_TYPE_HALL;
    }
}
