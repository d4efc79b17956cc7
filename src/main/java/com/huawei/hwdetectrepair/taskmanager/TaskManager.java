/*
 * Provides a two-thread executor and a dedicated handler thread for subclasses, and forwards
 * messages posted to that handler to the subclass hook startTaskInner. initializeThread creates
 * the executor and the handler thread lazily, so repeated calls reuse them. It then takes the
 * single semaphore permit on the calling thread and posts MSG_INIT_LOAD_CONFIG, and the handler
 * thread gives the permit back when it processes that message. A later call therefore waits until
 * the earlier init message has been handled. MSG_START_DETECTIONS carries its payload in msg.obj,
 * and startTaskInner runs on the handler thread in order with the other messages.
 */
package com.huawei.hwdetectrepair.taskmanager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TaskManager
 */
public abstract class TaskManager {
    private static final int THREAD_COUNT = 2;
    private static final int WORK_QUEUE_CAPACITY = 50;
    private static final String TAG = "TaskManager";

    public static final int MSG_START_DETECTIONS = 1;
    public static final int MSG_INIT_LOAD_CONFIG = 2;
    protected ExecutorService mExecutorService;
    protected HandlerThread mHandlerThread;
    protected Handler mHandler;
    protected Context mAppContext;
    protected String mFile;
    protected Semaphore mSemaphore = new Semaphore(1);

    /**
     * init task manager
     */
    public void initializeThread() {
        //初始化线程
        if (mExecutorService == null) {
            // Core and maximum sizes match, so the pool keeps exactly two threads. Up to 50 tasks
            // wait in the bounded queue, and with the default rejection policy any further execute
            // throws RejectedExecutionException.
            mExecutorService = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 1,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<>(WORK_QUEUE_CAPACITY));
        }

        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            // The handler is bound to the new thread's looper, so handleMessage never runs on the
            // caller's thread.
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }

        try {
            mSemaphore.acquire(1);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
        mHandler.sendEmptyMessage(MSG_INIT_LOAD_CONFIG);
    }

    private class LocalHandler extends Handler {

        LocalHandler(Looper looper) {
            super(looper);
        }

        /**
         * 在handler线程中处理启动检测任务和初始化配置的消息
         *
         * @param msg 待处理的消息
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case MSG_START_DETECTIONS:
                    Object obj = msg.obj;
                    startTaskInner(obj);
                    break;
                case MSG_INIT_LOAD_CONFIG:
                    mSemaphore.release();
                    break;
                default:
                    break;
            }
        }
    }

    abstract public void startTaskInner(Object obj);
}
