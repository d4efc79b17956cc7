package com.huawei.systemmanager.netassistant;

import android.content.Context;
import android.net.NetworkPolicyManager;
import android.util.SparseIntArray;

/**
 * Stand-in for the system-manager SDK's entry to the network policies. The framework's uid policies
 * and background restriction are handed on to android.net.NetworkPolicyManager (no manager: no policy,
 * no restriction, and writes are dropped). The vendor's own per-app policy bits live in a device's
 * policy service; here they are kept in this process, every app starting with none set.
 */
public class HwNetworkManager {
    private static final VendorPolicyClient VENDOR_POLICIES = new VendorPolicyClient();

    private HwNetworkManager() {
    }

    public static INetworkPolicyManager getNetworkPolicyManager(Context context) {
        return new FrameworkPolicyClient(context);
    }

    public static IHwNetworkPolicyManager getHwNetworkPolicyManager(Context context) {
        return VENDOR_POLICIES;
    }

    /**
     * Hands on to the framework's NetworkPolicyManager.
     */
    private static final class FrameworkPolicyClient implements INetworkPolicyManager {
        private final NetworkPolicyManager mManager;

        FrameworkPolicyClient(Context context) {
            mManager = context == null ? null : NetworkPolicyManager.from(context);
        }

        @Override
        public int getUidPolicy(int uid) {
            return mManager == null ? NetworkPolicyManager.POLICY_NONE : mManager.getUidPolicy(uid);
        }

        @Override
        public void setUidPolicy(int uid, int policy) {
            if (mManager != null) {
                mManager.setUidPolicy(uid, policy);
            }
        }

        @Override
        public boolean getRestrictBackground() {
            return mManager != null && mManager.getRestrictBackground();
        }

        @Override
        public void setRestrictBackground(boolean isRestrict) {
            if (mManager != null) {
                mManager.setRestrictBackground(isRestrict);
            }
        }
    }

    /**
     * The vendor's per-app policy bits, kept per uid.
     */
    private static final class VendorPolicyClient implements IHwNetworkPolicyManager {
        private final SparseIntArray mPolicies = new SparseIntArray();

        @Override
        public synchronized int getHwUidPolicy(int uid) {
            return mPolicies.get(uid);
        }

        @Override
        public synchronized void setHwUidPolicy(int uid, int policy) {
            mPolicies.put(uid, policy);
        }

        @Override
        public synchronized void addHwUidPolicy(int uid, int policy) {
            mPolicies.put(uid, mPolicies.get(uid) | policy);
        }

        @Override
        public synchronized void removeHwUidPolicy(int uid, int policy) {
            mPolicies.put(uid, mPolicies.get(uid) & ~policy);
        }
    }
}
