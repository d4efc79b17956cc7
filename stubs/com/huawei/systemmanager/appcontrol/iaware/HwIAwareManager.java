package com.huawei.systemmanager.appcontrol.iaware;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.mtm.IMultiTaskManagerService;
import android.app.mtm.iaware.HwAppStartupSetting;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.huawei.systemmanager.appcontrol.iaware.appmng.AppCleanParamEx;
import com.huawei.systemmanager.appcontrol.iaware.appmng.IAppCleanCallbackEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system-manager SDK's entry to the multi-task (iAware) service: its client hands
 * on to the framework's "multi_task" binder service (IMultiTaskManagerService). Where that service is
 * not registered (every host), each call fails with a RemoteException, which callers already handle.
 * Cleaning apps stops each named app's background processes through the framework's ActivityManager
 * and then answers the callback with the request.
 */
public class HwIAwareManager {
    private static final String SERVICE_MULTI_TASK = "multi_task";

    private static final IMultiTaskManager MULTI_TASK_MANAGER = new MultiTaskManager();

    private HwIAwareManager() {
    }

    public static IMultiTaskManager getMultiTaskManager() {
        return MULTI_TASK_MANAGER;
    }

    /**
     * Client that looks the service up on each call.
     */
    private static final class MultiTaskManager implements IMultiTaskManager {
        @Override
        public List<HwAppStartupSettingEx> retrieveAppStartupSettings(List<String> packageNames,
            HwAppStartupSettingFilterEx filter) throws RemoteException {
            List<HwAppStartupSetting> settings = service().retrieveAppStartupSettings(packageNames,
                filter == null ? null : filter.getFilter());
            if (settings == null) {
                return null;
            }
            List<HwAppStartupSettingEx> result = new ArrayList<>(settings.size());
            for (HwAppStartupSetting setting : settings) {
                result.add(new HwAppStartupSettingEx(setting));
            }
            return result;
        }

        @Override
        public void requestAppCleanWithCallback(AppCleanParamEx param, IAppCleanCallbackEx callback)
            throws RemoteException {
            ActivityManager manager = ActivityThread.currentApplication().getSystemService(ActivityManager.class);
            for (String packageName : param.getStringList()) {
                manager.killBackgroundProcesses(packageName);
            }
            callback.onCleanFinish(param);
        }

        private static IMultiTaskManagerService service() throws RemoteException {
            IMultiTaskManagerService service = IMultiTaskManagerService.Stub.asInterface(
                ServiceManager.getService(SERVICE_MULTI_TASK));
            if (service == null) {
                throw new RemoteException(SERVICE_MULTI_TASK + " service not available");
            }
            return service;
        }
    }
}
