/*
 * Sends raw binder transactions for per-UID network policy. The one read (code 203) writes the UID
 * and reads an int reply. The three writes (200 set, 201 add, 202 remove) share changeHwUidPolicy
 * and send the UID, the policy and the caller's package name. Each call obtains its parcels and
 * recycles them in finally.
 */
package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * Per-UID network policy of the vendor "netpolicy" service, reached through the binder that the
 * caller looked up. Without a binder, reads answer 0 and writes do nothing.
 */
public class HwNetworkPolicyManager {
    private static final String TAG = "HwNetworkPolicyManager";

    private static final int TRANSCODE_SET_HWUIDPOLICY = 200;

    private static final int TRANSCODE_ADD_HWUIDPOLICY = 201;

    private static final int TRANSCODE_REMOVE_HWUIDPOLICY = 202;

    private static final int TRANSCODE_GET_HWUIDPOLICY = 203;

    private final Context mContext;

    private final IBinder mBinder;

    public HwNetworkPolicyManager(Context context, IBinder binder) {
        mContext = context;
        mBinder = binder;
    }

    /**
     * Reads the policy of the UID.
     *
     * @param uid the UID
     * @return the policy, 0 when unknown
     */
    public int getHwUidPolicy(int uid) {
        // A missing binder gives 0, the same value as a failed transaction, so callers cannot tell
        // the two apart.
        if (mBinder == null) {
            return 0;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(uid);
            mBinder.transact(TRANSCODE_GET_HWUIDPOLICY, data, reply, 0);
            // The first int the service wrote into the reply is returned as the policy.
            return reply.readInt();
        } catch (RemoteException e) {
            Log.e(TAG, "get uid policy fail");
            return 0;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void setHwUidPolicy(int uid, int policy) {
        changeHwUidPolicy(uid, policy, TRANSCODE_SET_HWUIDPOLICY);
    }

    public void addHwUidPolicy(int uid, int policy) {
        changeHwUidPolicy(uid, policy, TRANSCODE_ADD_HWUIDPOLICY);
    }

    public void removeHwUidPolicy(int uid, int policy) {
        changeHwUidPolicy(uid, policy, TRANSCODE_REMOVE_HWUIDPOLICY);
    }

    private void changeHwUidPolicy(int uid, int policy, int code) {
        // mContext is needed too, because its package name goes into the parcel.
        if (mBinder == null || mContext == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInt(uid);
            data.writeInt(policy);
            data.writeString(mContext.getOpPackageName());
            // A null reply and flags 0 send the change without reading anything back; only a
            // RemoteException is caught and logged.
            mBinder.transact(code, data, null, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "change uid policy fail");
        } finally {
            data.recycle();
        }
    }
}
