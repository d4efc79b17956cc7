/*
 * The lifecycle callbacks that BaseHostService passes to its proxy; an empty onBind result means
 * no binder.
 */
package com.huawei.hwdetectrepair.proxy.service;

import android.content.Intent;
import android.os.IBinder;

import java.util.Optional;

/**
 * basic service proxy interface
 */
public interface ServiceProxy {

    void onCreate();

    void onDestroy();

    Optional<IBinder> onBind(Intent intent);

    int onStartCommand(Intent intent, int flags, int startId);
}
