/*
 * Serves system property reads as the binder stub of ISystemProperties, forwarding each key lookup
 * to SystemPropertiesEx and the per-user read to SettingsEx.System. One shared instance is created
 * lazily and keeps the application context for that per-user read.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.hwdetectrepair.ISystemProperties;

/**
 * system property implement
 * PackageName: com.huawei.hwdetectrepair.utils
 */
public class SystemPropertiesImpl extends ISystemProperties.Stub {
    private static final String TAG = SystemPropertiesImpl.class.getSimpleName();

    private static final Object SINGLETON_LOCK = new Object();

    private static volatile SystemPropertiesImpl sInstance = null;

    private Context mContext;

    private SystemPropertiesImpl(Context context) {
        if (context != null) {
            // Holding the application context keeps the long-lived singleton from retaining a
            // shorter-lived one; a null context leaves mContext null, and getIntForUser then
            // throws NullPointerException.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; only the first
     * caller's context is used and later arguments are ignored.
     */
    public static SystemPropertiesImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    sInstance = new SystemPropertiesImpl(context);
                }
            }
        }

        return sInstance;
    }

    @Override
    public String get(String key) {
        return SystemPropertiesEx.get(key);
    }

    @Override
    public int getInt(String key, int def) {
        return SystemPropertiesEx.getInt(key, def);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return SystemPropertiesEx.getBoolean(key, def);
    }

    @Override
    public long getLong(String key, long def) {
        return SystemPropertiesEx.getLong(key, def);
    }

    @Override
    public int getIntForUser(String key, int def, int userHandle) throws RemoteException {
        // The only method that needs mContext, whose content resolver it uses to read the setting
        // for the given user handle.
        return SettingsEx.System.getIntForUser(mContext.getContentResolver(), key, def, userHandle);
    }
}
