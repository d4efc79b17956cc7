package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Releases what a screen or task holds.
 */
public class ResourceReleaseUtils {
    private ResourceReleaseUtils() {
    }

    /**
     * Drops the handler's pending messages and ends its thread.
     */
    public static void releaseHandlerThread(HandlerThread handlerThread, Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }
}
