package com.huawei.android.os;

import android.os.AsyncResult;

/**
 * Stand-in for the vendor framework's AsyncResultEx: a view of the framework's android.os.AsyncResult
 * that a radio request hands back in Message.obj.
 */
public class AsyncResultEx {
    private final AsyncResult mResult;

    private AsyncResultEx(AsyncResult result) {
        mResult = result;
    }

    /**
     * Wraps a message's obj; null when it is no AsyncResult.
     */
    public static AsyncResultEx from(Object obj) {
        return obj instanceof AsyncResult ? new AsyncResultEx((AsyncResult) obj) : null;
    }

    public Throwable getException() {
        return mResult.exception;
    }

    public Object getResult() {
        return mResult.result;
    }
}
