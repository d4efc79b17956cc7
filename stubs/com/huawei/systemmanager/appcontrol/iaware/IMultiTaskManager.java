package com.huawei.systemmanager.appcontrol.iaware;

import android.os.RemoteException;

import com.huawei.systemmanager.appcontrol.iaware.appmng.AppCleanParamEx;
import com.huawei.systemmanager.appcontrol.iaware.appmng.IAppCleanCallbackEx;

import java.util.List;

/**
 * Stand-in for the system-manager SDK's client of the multi-task (iAware) service.
 */
public interface IMultiTaskManager {
    List<HwAppStartupSettingEx> retrieveAppStartupSettings(List<String> packageNames,
        HwAppStartupSettingFilterEx filter) throws RemoteException;

    void requestAppCleanWithCallback(AppCleanParamEx param, IAppCleanCallbackEx callback) throws RemoteException;
}
