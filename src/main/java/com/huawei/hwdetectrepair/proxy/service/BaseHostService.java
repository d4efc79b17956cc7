/*
 * Hosts a ServiceProxy inside a real Android Service and passes each lifecycle callback on to it.
 * Subclasses pick the proxy in initProxy, which runs in onCreate before any other callback reaches
 * the proxy.
 */
package com.huawei.hwdetectrepair.proxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * basic host service
 */
public abstract class BaseHostService extends Service {
    private static final String TAG = "BasetHostService";
    private ServiceProxy mProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        mProxy = initProxy();
        mProxy.onCreate();
    }

    protected abstract ServiceProxy initProxy();

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProxy.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mProxy.onBind(intent).orElse(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent returns 0 at once and never reaches the proxy.
            return 0;
        }
        // The proxy's own return value is thrown away; the platform gets the base Service result.
        mProxy.onStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
