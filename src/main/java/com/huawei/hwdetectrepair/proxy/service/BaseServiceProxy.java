/*
 * Base for service proxies that passes Context operations on to the real Service that hosts them,
 * such as binding, shared preferences, starting activities and stopSelf. Each proxy builds its own
 * DiagnosisDeviceInfo from the platform device type, and subclasses hand it to the diagnosis SDK.
 * By default onBind gives no binder and onStartCommand returns 0.
 */
package com.huawei.hwdetectrepair.proxy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;

import com.huawei.diagnosis.api.DiagnosisDeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.Optional;

/**
 * basic service proxy
 */
public abstract class BaseServiceProxy implements ServiceProxy {

    protected Service mRealService;
    /**
     * Built when the proxy is constructed, so the device type is read once for each proxy
     * instance.
     */
    protected DiagnosisDeviceInfo mDiagnosisDeviceInfo = new DiagnosisDeviceInfo(PlatformUtils.getDeviceType(),
            1);

    public BaseServiceProxy(Service service) {
        this.mRealService = service;
    }

    public Context getApplicationContext() {
        return mRealService.getApplicationContext();
    }

    public Resources getResources() {
        return mRealService.getResources();
    }

    public void setTheme(int theme) {
        mRealService.setTheme(theme);
    }

    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return mRealService.bindService(service, conn, flags);
    }

    public void unbindService(ServiceConnection conn) {
        mRealService.unbindService(conn);
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return mRealService.getSharedPreferences(name, mode);
    }

    public void stopSelf() {
        mRealService.stopSelf();
    }

    public void startActivity(Intent intent) {
        mRealService.startActivity(intent);
    }

    /**
     * An empty Optional makes BaseHostService.onBind return null, so a client that binds gets no
     * interface.
     */
    @Override
    public Optional<IBinder> onBind(Intent intent) {
        return Optional.empty();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

}
