package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Stand-in for the vendor framework's ServiceManagerEx: hands on to android.os.ServiceManager, so a
 * service that is not there answers null.
 */
public class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }

    public static IBinder checkService(String name) {
        return ServiceManager.checkService(name);
    }
}
