package com.huawei.detectrepair.detectionengine.common;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;

/**
 * Function test base class
 */
public abstract class FunctionDetection {
    /**
     * Both fields are set once in the constructor. The default startDetection overloads do
     * nothing, so a subclass must override the overload it is started through.
     */
    protected Context mContext;
    protected int mDetectFlag;

    /**
     * class construction
     *
     * @param context    context
     * @param detectFlag detection flag
     */
    public FunctionDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * Start the function test.
     *
     * @param listener callback ListenerInterface
     */
    public void startDetection(TaskListenerInterface listener) {
    }

    /**
     * Start the function test.
     */
    public void startDetection() {
    }
}
