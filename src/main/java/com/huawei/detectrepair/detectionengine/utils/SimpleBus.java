package com.huawei.detectrepair.detectionengine.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Implement an observer mode simplelistener callback for operating the distribution of objects and objects.
 *
 */
public class SimpleBus {
    /**
     * Consumption power optimization hint.
     */
    public static final String CONSUMPTION_SELECT = "CONSUMPTION_SELECT";

    /**
     * Thermal quality optimization hint.
     */
    public static final String THERMAL_SELECT = "THERMAL_SELECT";

    private static final String TAG = "SimpleBus";
    private static final int DEFAULT_SIZE = 4;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SimpleBus sInstance = null;
    private final Map<String, Listener> mListenerMap = new HashMap<>(DEFAULT_SIZE);

    private SimpleBus() {
    }

    /**
     * Get instance.
     *
     * @return simple bus instance
     */
    public static SimpleBus getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (SimpleBus.class) {
                if (sInstance == null) {
                    sInstance = new SimpleBus();
                }
            }
        }
        return sInstance;
    }

    /**
     * Register the listener which is a kind of {@link Listener}.
     *
     * @param signal the signal to be registered
     * @param listener listener
     */
    public void register(String signal, Listener listener) {
        // Only one listener is kept per signal, so registering the same signal again replaces the
        // earlier listener.
        mListenerMap.put(signal, listener);
    }

    /**
     * Send signal to invoke registered listener.
     *
     * @param signal the signal to be sent.
     */
    public void send(String signal) {
        // An unknown signal logs a warning, while a signal registered with a null listener returns
        // silently below.
        if (!mListenerMap.containsKey(signal)) {
            Log.w(TAG, "signal gets no listener");
            return;
        }

        Listener listener = mListenerMap.get(signal);
        if (listener == null) {
            return;
        }

        listener.invoke();
    }

    /**
     * SimpleBus listener.
     */
    public interface Listener {
        /**
         * When the signal sent, the operation implemented here will be invoked.
         */
        void invoke();
    }
}
