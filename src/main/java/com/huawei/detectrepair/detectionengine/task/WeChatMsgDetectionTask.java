/*
 * Starts the WeChat message detection on the async path without reporting completion itself. It
 * sets its own wait time and passes finishTest on to the detection.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.WeChatMsgDetection;

/**
 * 微信消息提醒
 *
 */
public class WeChatMsgDetectionTask extends AsyncDetectionTask {
    /**
     * 3000 ms, returned by getWaitTime.
     */
    private static final long WAIT_TIME = 3 * 1000;

    private WeChatMsgDetection mDetection = null;

    public WeChatMsgDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void finishTest() {
        // Skipped when no detection has been created yet.
        if (mDetection == null) {
            return;
        }
        mDetection.finishTest();
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new WeChatMsgDetection(mContext, mDetectFlag);
        // No onTestComplete call is made here.
        mDetection.startDetection();
    }

    @Override
    protected long getWaitTime() {
        return WAIT_TIME;
    }
}
