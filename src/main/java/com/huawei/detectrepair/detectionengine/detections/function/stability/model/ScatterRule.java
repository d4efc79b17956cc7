/*
 * Holds one scatter condition (a step, a threshold and a comparison operator that RulesCheck
 * applies to a scatter count) plus a list of hung-step values. getHungSteps rounds a value up to
 * one of those values.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Collections;
import java.util.List;

/**
 * 散度规则
 */
public class ScatterRule {
    private static final String TAG = ScatterRule.class.getSimpleName();

    private static final int ERROR_VALUE = 0;

    private List<Integer> mHungSteps;

    /**
     * The setters keep the earlier value when parsing fails, so step and threshold stay 0 unless a
     * valid number arrives.
     */
    private int mStep = ERROR_VALUE;

    private int mThreshold = ERROR_VALUE;

    private String mLogic;

    /**
     * step
     *
     * @param step step
     */
    public void setStep(String step) {
        try {
            mStep = Integer.parseInt(step);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * threshold
     *
     * @param val threshold
     */
    public void setThreshold(String val) {
        try {
            mThreshold = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
    }

    /**
     * logic
     *
     * @param logic logic
     */
    public void setLogic(String logic) {
        mLogic = logic;
    }

    public int getStep() {
        return mStep;
    }

    public int getThreshold() {
        return mThreshold;
    }

    public String getLogic() {
        return mLogic;
    }

    /**
     * The list is stored by reference, so the sort in getHungSteps reorders the caller's list.
     */
    public void setHungSteps(List<Integer> hungSteps) {
        mHungSteps = hungSteps;
    }

    /**
     * get hung steps
     *
     * @param step step
     * @return hung steps number
     */
    public int getHungSteps(double step) {
        if ((mHungSteps == null) || (mHungSteps.size() < 1)) {
            Log.e(TAG, "mHungSteps is null or size is 0");
            return 0;
        }

        // Sorting in place lets the last element be the largest and makes the loop below find the
        // smallest entry at or above step.
        Collections.sort(mHungSteps);

        // Example: values [5, 1, 10] sort to [1, 5, 10]; step 3 gives 5, and step 12 is capped to
        // 10.
        if (step >= mHungSteps.get(mHungSteps.size() - 1)) {
            return mHungSteps.get(mHungSteps.size() - 1);
        }

        for (int number : mHungSteps) {
            if (step <= number) {
                return number;
            }
        }

        return 0;
    }
}
