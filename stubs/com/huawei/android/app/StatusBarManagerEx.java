package com.huawei.android.app;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.statusbar.IStatusBarService;

/**
 * Stand-in for the vendor framework's StatusBarManagerEx: hands on to the framework's status bar
 * service and StatusBarManager.
 */
public class StatusBarManagerEx {
    /**
     * Clears all notifications of the user, as the status bar's "clear all" does; nothing happens
     * where no status bar service runs.
     */
    public static void onClearAllNotifications(int userId) throws RemoteException {
        IStatusBarService service = IStatusBarService.Stub.asInterface(
            ServiceManager.getService(Context.STATUS_BAR_SERVICE));
        if (service != null) {
            service.onClearAllNotifications(userId);
        }
    }

    public void disable(Context context, int what) {
        StatusBarManager manager = context.getSystemService(StatusBarManager.class);
        if (manager != null) {
            manager.disable(what);
        }
    }
}
