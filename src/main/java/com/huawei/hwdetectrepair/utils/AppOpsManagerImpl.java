/*
 * Serves the IAppOpsManager binder calls on top of the system AppOpsManager. One call sets the
 * system-alert-window op mode for a uid and package, and the other reports whether that op is
 * currently allowed. The single instance keeps the application context of the first caller's
 * context. Each call looks up the AppOpsManager again, and does nothing or returns false when the
 * service is not available.
 */
package com.huawei.hwdetectrepair.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.RemoteException;

import com.huawei.android.app.AppOpsManagerEx;
import com.huawei.hwdetectrepair.IAppOpsManager;

/**
 * AppOpsManagerImpl
 *
 */
public class AppOpsManagerImpl extends IAppOpsManager.Stub{
    private Context mContext;
    private static volatile AppOpsManagerImpl sInstance = null;
    private static final Object SINGLETON_LOCK = new Object();

    private AppOpsManagerImpl(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * get the singleton's instance of {@link AppOpsManagerImpl}.
     * @param context Context
     * @return the singleton's instance of {@link AppOpsManagerImpl}.
     */
    public static AppOpsManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances; any context passed in later calls is ignored.
                if (sInstance == null) {
                    sInstance = new AppOpsManagerImpl(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void setAppOpsManagerExMode(int uid, String packageName, int mode) throws RemoteException {
        AppOpsManager sAppOpsManager = getAppOpsManager();
        if (sAppOpsManager != null) {
            // op 24 is the system alert window op
            AppOpsManagerEx.setMode(sAppOpsManager, 24, uid, packageName, mode);
        }
    }

    @Override
    public boolean getDrawOnTopStatus(int uid, String pkg) throws RemoteException {
        AppOpsManager sAppOpsManager = getAppOpsManager();
        if (sAppOpsManager != null) {
            // noteOpNoThrow returns a mode instead of throwing, and any mode other than
            // MODE_ALLOWED, such as ignored or errored, gives false.
            return AppOpsManager.MODE_ALLOWED == sAppOpsManager.noteOpNoThrow(
                    AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    uid,
                    pkg);
        }
        return false;
    }

    private AppOpsManager getAppOpsManager() {
        AppOpsManager sAppOpsManager = null;
        Object appOpsService = mContext.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsService instanceof AppOpsManager) {
            sAppOpsManager = (AppOpsManager) appOpsService;
        }
        return sAppOpsManager;
    }
}
