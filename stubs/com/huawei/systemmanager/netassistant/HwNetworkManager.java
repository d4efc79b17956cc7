package com.huawei.systemmanager.netassistant;

import android.content.Context;
import android.net.NetworkPolicyManager;
import android.os.RemoteException;

/**
 * Stand-in for the system-manager SDK's entry to the network policies. The framework's uid policies
 * and background restriction are handed on to android.net.NetworkPolicyManager. The vendor's own
 * policies exist only in a device's policy service: every call on them fails with a
 * RemoteException, which callers already handle.
 */
public class HwNetworkManager {
    private static final String NOT_AVAILABLE = "vendor network policy not available";

    private HwNetworkManager() {
    }

    public static INetworkPolicyManager getNetworkPolicyManager(Context context) {
        return new FrameworkPolicyClient(context);
    }

    public static IHwNetworkPolicyManager getHwNetworkPolicyManager(Context context) {
        return new VendorPolicyClient();
    }

    /**
     * Hands on to the framework's NetworkPolicyManager.
     */
    private static final class FrameworkPolicyClient implements INetworkPolicyManager {
        private final Context mContext;

        FrameworkPolicyClient(Context context) {
            mContext = context;
        }

        @Override
        public int getUidPolicy(int uid) throws RemoteException {
            return manager().getUidPolicy(uid);
        }

        @Override
        public void setUidPolicy(int uid, int policy) throws RemoteException {
            manager().setUidPolicy(uid, policy);
        }

        @Override
        public boolean getRestrictBackground() throws RemoteException {
            return manager().getRestrictBackground();
        }

        @Override
        public void setRestrictBackground(boolean isRestrict) throws RemoteException {
            manager().setRestrictBackground(isRestrict);
        }

        private NetworkPolicyManager manager() throws RemoteException {
            NetworkPolicyManager manager = mContext == null ? null : NetworkPolicyManager.from(mContext);
            if (manager == null) {
                throw new RemoteException("network policy service not available");
            }
            return manager;
        }
    }

    /**
     * The vendor's policies: not available off a device.
     */
    private static final class VendorPolicyClient implements IHwNetworkPolicyManager {
        @Override
        public int getHwUidPolicy(int uid) throws RemoteException {
            throw new RemoteException(NOT_AVAILABLE);
        }

        @Override
        public void setHwUidPolicy(int uid, int policy) throws RemoteException {
            throw new RemoteException(NOT_AVAILABLE);
        }

        @Override
        public void addHwUidPolicy(int uid, int policy) throws RemoteException {
            throw new RemoteException(NOT_AVAILABLE);
        }

        @Override
        public void removeHwUidPolicy(int uid, int policy) throws RemoteException {
            throw new RemoteException(NOT_AVAILABLE);
        }
    }
}
