/*
 * Reads and changes per-uid network policy by sending raw binder transactions to the system
 * "netpolicy" service, behind the IHwNetworkPolicyManager stub. One lazily created instance keeps
 * the application context, which set, add and remove need for the caller's package name. Those
 * three all go through changeHwUidPolicy and differ only in transaction code, while the getter
 * sends a uid and reads one int back. The binder is looked up again on every call, and failures
 * are swallowed: the getter returns 0 and the changers do nothing.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hwdetectrepair.IHwNetworkPolicyManager;

import java.util.Optional;

/**
 * Adaptive hwnetworkpolicymanager
 *
 */
public class HwNetworkPolicyManagerImpl extends IHwNetworkPolicyManager.Stub {
    private static final String NETWORK_POLICY_SERVICE = "netpolicy";

    private static final String TAG = "HwNetworkPolicyManagerImpl";

    /**
     * Transaction codes for the netpolicy binder: the set, add and remove codes send uid, policy
     * and package name and expect no reply, and the get code sends a uid and reads an int.
     */
    private static final int TRANSCODE_SET_HWUIDPOLICY = 200;

    private static final int TRANSCODE_ADD_HWUIDPOLICY = 201;

    private static final int TRANSCODE_REMOVE_HWUIDPOLICY = 202;

    private static final int TRANSCODE_GET_HWUIDPOLICY = 203;

    private static final Object SINGLETON_LOCK = new Object();

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile HwNetworkPolicyManagerImpl sInstance;

    private Context mContext;

    private HwNetworkPolicyManagerImpl(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }
    }

    /**
     * Only the first call's context is used, and later calls get the same instance whatever they
     * pass. A null first context leaves mContext null, so every later change call does nothing.
     */
    public static HwNetworkPolicyManagerImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    sInstance = new HwNetworkPolicyManagerImpl(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Used to get an application's current background Policy.
     *
     * @return the application's current background Policy
     */
    @Override
    public int getHwUidPolicy(int uid) {
        Optional<IBinder> binderOptional = ReflectUtils.getService(NETWORK_POLICY_SERVICE)
                .flatMap(object -> ReflectUtils.safeTypeConvert(object, IBinder.class));
        IBinder binder = binderOptional.orElse(null);
        // If the service is missing or is not a binder, policy 0 is reported without any
        // transaction.
        if (binder == null) {
            return 0;
        }
        int policy = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(uid);
            // Flag 0 makes this a blocking call, so the reply is filled before readInt runs.
            binder.transact(TRANSCODE_GET_HWUIDPOLICY, data, reply, 0);
            policy = reply.readInt();
        } catch (RemoteException e) {
            Log.e(TAG, "git uid policy fail");
        } finally {
            if (data != null) {
                data.recycle();
            }
            if (reply != null) {
                reply.recycle();
            }
        }
        return policy;
    }

    /**
     * Used to set the Policy of the application restricted by the background data.
     */
    @Override
    public void setHwUidPolicy(int uid, int policy) {
        changeHwUidPolicy(uid, policy, TRANSCODE_SET_HWUIDPOLICY);
    }

    /**
     * To add a Policy applying Policy to the app's current background.
     */
    @Override
    public void addHwUidPolicy(int uid, int policy) {
        changeHwUidPolicy(uid, policy, TRANSCODE_ADD_HWUIDPOLICY);
    }

    /**
     * To remove a Policy applying Policy to the app's current background.
     */
    @Override
    public void removeHwUidPolicy(int uid, int policy) {
        changeHwUidPolicy(uid, policy, TRANSCODE_REMOVE_HWUIDPOLICY);
    }

    private void changeHwUidPolicy(int uid, int policy, int transactCode) {
        // Without a context no package name can be sent, so the change is dropped silently.
        if (mContext == null) {
            return;
        }
        Optional<IBinder> binderOptional = ReflectUtils.getService(NETWORK_POLICY_SERVICE)
                .flatMap(object -> ReflectUtils.safeTypeConvert(object, IBinder.class));
        IBinder binder = binderOptional.orElse(null);
        if (binder == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            // The write order uid, policy, package name must match the order the service reads for
            // these codes.
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(getOpPackageName(mContext));
            binder.transact(transactCode, data, null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "addHwUidPolicy RemoteException");
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    private String getOpPackageName(Context context) {
        // Calls Context.getOpPackageName by reflection and uses an empty string if the call fails
        // or does not return a String.
        return ReflectUtils.invokeMethod("getOpPackageName", context, null).flatMap(object -> {
            return ReflectUtils.safeTypeConvert(object, String.class);
        }).orElse("");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
