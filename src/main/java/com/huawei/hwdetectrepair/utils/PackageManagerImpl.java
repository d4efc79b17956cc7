/*
 * Implements the IPackageManager binder stub by forwarding each call to PackageManagerEx helpers,
 * using the application context's PackageManager where the helper needs one. The single instance
 * is created lazily on the first getInstance call, and any context passed on later calls is
 * ignored. The delete and cache-clear calls are asynchronous: they wrap the caller's
 * IPackageManagerCallback in an observer that reports the package name and a success flag when the
 * system finishes.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.content.pm.IPackageDataObserverEx;
import com.huawei.android.content.pm.IPackageDeleteObserverEx;
import com.huawei.hwdetectrepair.IPackageManager;
import com.huawei.hwdetectrepair.IPackageManagerCallback;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;

/**
 * PackageManagerImpl类
 *
 */
public class PackageManagerImpl extends IPackageManager.Stub {
    private static final String TAG = "PackageManagerImpl";

    /**
     * Delete return code treated as success; every other code is reported to the callback as
     * false.
     */
    private static final int DELETE_SUCCEEDED = 1;

    private static final Object SINGLETON_LOCK = new Object();

    /**
     * volatile so that the double-checked getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile PackageManagerImpl sInstance;

    /**
     * Precondition: the first getInstance call must pass a non-null context, because the delete,
     * cache, install and query methods call mContext.getPackageManager().
     */
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private PackageManagerImpl(Context context) {
        if (context != null) {
            // The application context is kept instead of the given one, so the singleton does not
            // hold a short-lived component such as an Activity.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * 获取PackageManagerImpl单例
     *
     * @param context 上下文
     * @return PackageManagerImpl 单例
     */
    public static PackageManagerImpl getInstance(Context context) {
        // Double-checked locking: only the first caller's context is used to build the instance.
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    sInstance = new PackageManagerImpl(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The notch and aspect-ratio methods pass their arguments straight through; only the
     * aspect-ratio ones return the helper's boolean result.
     */
    @Override
    public void setAppUseNotchMode(String pkgName, int mode) {
        PackageManagerEx.setAppUseNotchMode(pkgName, mode);
    }

    @Override
    public boolean setApplicationMaxAspectRatio(String pkgName, float aspectRatio) {
        return PackageManagerEx.setApplicationMaxAspectRatio(pkgName, aspectRatio);
    }

    @Override
    public boolean setApplicationAspectRatio(String pkgName, String mode, float aspectRatio) {
        return PackageManagerEx.setApplicationAspectRatio(pkgName, mode, aspectRatio);
    }

    /**
     * The observer maps the integer return code to a boolean, where only DELETE_SUCCEEDED (1)
     * gives true. A null callback is allowed: the deletion still runs and its result is dropped.
     */
    @Override
    public void deletePackageAsUser(String packageName, final IPackageManagerCallback observer, int userId, int flags) {
        IPackageDeleteObserverEx deleteObserver = new IPackageDeleteObserverEx() {
            @Override
            public void packageDeleted(String packageName, int returnCode) throws RemoteException {
                if (observer == null) {
                    return;
                }
                observer.onResult(packageName, returnCode == DELETE_SUCCEEDED);
            }
        };
        // Fully qualified because the PackageManagerEx imported above is a different class, the
        // one used for the notch and aspect-ratio calls.
        com.huawei.android.content.pm.PackageManagerEx.deletePackageAsUser(mContext.getPackageManager(), packageName,
            deleteObserver, userId, flags);
    }

    /**
     * Passes the system's success flag straight to the callback; a null callback is allowed and
     * the cache is still cleared.
     */
    @Override
    public void deleteApplicationCacheFiles(String packageName, final IPackageManagerCallback observer) {
        IPackageDataObserverEx dataObserver = new IPackageDataObserverEx() {
            public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                if (observer == null) {
                    return;
                }
                observer.onResult(packageName, succeeded);
            }
        };
        com.huawei.android.content.pm.PackageManagerEx.deleteApplicationCacheFiles(mContext.getPackageManager(),
            packageName, dataObserver);
    }

    /**
     * Returns the helper's result, or 0 when the package name is not found or an argument is
     * rejected, with the reason only logged.
     */
    @Override
    public int installExistingPackageAsUser(String pkgName, int userId) {
        try {
            return com.huawei.android.content.pm.PackageManagerEx.installExistingPackageAsUser(
                mContext.getPackageManager(), pkgName, userId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "install package fail, package name not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "install package fail, Invalid argument");
        }
        return 0;
    }

    /**
     * Returns the helper's list of activities that match the intent for the given user, unchanged.
     */
    @Override
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        return com.huawei.android.content.pm.PackageManagerEx.queryIntentActivitiesAsUser(
            mContext.getPackageManager(), intent, flags, userId);
    }
}
