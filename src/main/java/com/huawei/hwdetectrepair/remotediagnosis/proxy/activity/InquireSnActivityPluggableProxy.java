package com.huawei.hwdetectrepair.remotediagnosis.proxy.activity;

import android.app.Activity;

import com.huawei.hwdetectrepair.proxy.activity.ForwardActivityProxy;

/**
 * It is used to enable the forwarding of InquireSnActivity.java to topicapp.
 */
public class InquireSnActivityPluggableProxy extends ForwardActivityProxy {
    /**
     * Together with task type 0, this name identifies the forwarded task. No intent data is passed
     * along, so the extra is always empty.
     */
    private static final String TASK_NAME = "inquiresn";
    private static final String TAG = "InquireSnActivity";
    private static final String EMPTY_STR = "";

    /**
     * Construct a new activity proxy by the required activity.
     *
     * @param activity activity instance.
     */
    public InquireSnActivityPluggableProxy(Activity activity) {
        super(activity);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected int getTaskType() {
        return 0;
    }

    @Override
    protected String getExtra() {
        return EMPTY_STR;
    }
}
