/*
 * Turns an asynchronous check into a blocking performDetection. It calls performBegin, starts
 * asynPerformDetection on a new named thread, then waits on a one-count latch until onTestComplete
 * releases it or a minute passes. performEnd and getResult then run on the calling thread whatever
 * the outcome of the wait, so getResult must cope with a detection that has not finished.
 */
package com.huawei.diagnosis.pluginsdk;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 需要异步执行检测动作的检测项可以继承该类
 * 需要在asynPerformDetection方法中完成检测动作，结果存在成员对象中，通过getResult获取，在DetectionTaskCallback.onDetectComplete中回调。
 *
 */
public abstract class AsynDetectionTask extends DetectionTask implements TaskListenerInterface {

    private static final String TAG = "AsynDetectionTask";

    private static final long WAIT_MILLS = 60 * 1000;

    private Detection mDetection;

    /**
     * Single-use: once counted down it stays open, so a later performDetection on the same
     * instance returns without waiting.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);



    public AsynDetectionTask(Context context) {
        super(context);
    }

    @Override
    public DetectionResult performDetection() {
        performBegin();
        // Links the helper, when one is present, to this task so that its completion call counts
        // down the latch.
        if(mDetection != null) {
            mDetection.initTaskListener(this);
        }
        long startTime = System.currentTimeMillis();

        Thread thread = new Thread("AsynDetectionTask-"+ this.getClass().getSimpleName()){
            @Override
            public void run() {
                asynPerformDetection();
            }
        };
        thread.start();
        try {
            // Returns after 60 000 ms even without a countdown. An interrupt is only logged, and
            // the method still goes on to performEnd and getResult.
            mCountDownLatch.await(WAIT_MILLS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "countdownLatch wait, InterruptedException");
        }
        long useTime = System.currentTimeMillis() - startTime;
        Log.i(TAG, mTaskId + " take time: " + useTime);
        performEnd();
        return getResult();
    }

    /**
     *  表示异步检测任务开始执行
     */
    public abstract void performBegin();

    /**
     *  执行检测动作
     */
    public abstract void asynPerformDetection();

    /**
     *  异步获取检测结果
     */
    public abstract DetectionResult getResult();

    /**
     *  表示异步检测任务执行结束
     */
    public abstract void performEnd();

    // Override TaskListenerInterface begin
    @Override
    public void onTestBegin(String items) {

    }

    @Override
    public void onTestComplete(boolean completeResult) {
        // 表示检测结果已就绪
        mCountDownLatch.countDown();
    }

    // Override TaskListenerInterface end
}
