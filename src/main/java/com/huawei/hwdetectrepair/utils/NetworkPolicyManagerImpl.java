package com.huawei.hwdetectrepair.utils;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.INetworkPolicyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Adaptive networkpolicymanager
 *
 *
 */
public class NetworkPolicyManagerImpl extends INetworkPolicyManager.Stub {
    private static final String NETWORK_POLICY_SERVICE = "netpolicy";

    private static final String NETWORK_MANAGER_STUB = "android.net.INetworkPolicyManager$Stub";

    private static final Object SINGLETON_LOCK = new Object();

    private static final String AS_INTERFACE = "asInterface";

    private static volatile NetworkPolicyManagerImpl sInstance;

    /**
     * Resolved only when the singleton is constructed. If the service or the stub class is
     * unavailable then, it stays empty and every call below falls back to its default.
     */
    private static Optional<Object> sNetworkPolicyManagerStub;

    private NetworkPolicyManagerImpl() {
        sNetworkPolicyManagerStub = getAsInterface();
    }

    /**
     * Turns the raw "netpolicy" service object into an interface through the static
     * Stub.asInterface, called reflectively on the class. Returns empty when the service or class
     * cannot be found.
     */
    private static Optional<Object> getAsInterface() {
        Optional<Object> serviceOptional = ReflectUtils.getService(NETWORK_POLICY_SERVICE);
        Object service = serviceOptional.orElse(null);
        if (service == null) {
            return Optional.empty();
        }
        Optional<Class<?>> classOptional = ReflectUtils.getClass(NETWORK_MANAGER_STUB);
        return classOptional.flatMap(cls -> {
            return ReflectUtils.invokeMethod(AS_INTERFACE, cls, Arrays.asList(service));
        });
    }

    public static NetworkPolicyManagerImpl getInstance() {
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    sInstance = new NetworkPolicyManagerImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Gets the Policy that applies to an application when it is in the background.
     *
     * @param uid application uid
     * @return applications are in the background and adapt to the Policy
     * @throws RemoteException Remote launch exception
     */
    @Override
    public int getUidPolicy(int uid) throws RemoteException {
        // Returns 0 when the interface is unavailable or the call does not yield an Integer, the
        // same value as a real policy of 0.
        Optional<Object> result = sNetworkPolicyManagerStub.flatMap(obj -> {
            return ReflectUtils.invokeMethod("getUidPolicy", obj, Arrays.asList(uid));
        });
        return result.flatMap(object -> {
            return ReflectUtils.safeTypeConvert(object, Integer.class);
        }).orElse(0);
    }

    /**
     * Setting Policy applies to background restricted applications.
     *
     * @param uid application uid
     * @param policy adapting Policy
     * @throws RemoteException Remote launch exception
     */
    @Override
    public void setUidPolicy(int uid, int policy) throws RemoteException {
        // Silently does nothing when the interface is unavailable.
        sNetworkPolicyManagerStub.ifPresent(obj -> {
            ReflectUtils.invokeMethod("setUidPolicy", obj, Arrays.asList(uid, policy));
        });
    }

    /**
     * Sets it to be restricted against the background data.
     *
     * @param restrictBackground Whether background data restrictions are needed
     * @throws RemoteException Remote launch exception
     */
    @Override
    public void setRestrictBackground(boolean restrictBackground) throws RemoteException {
        // Silently does nothing when the interface is unavailable.
        sNetworkPolicyManagerStub.ifPresent(obj -> {
            ReflectUtils.invokeMethod("setRestrictBackground", obj, Arrays.asList(restrictBackground));
        });
    }

    /**
     * Obtains whether there are restrictions on the background data.
     *
     * @return whether restricted background data is enabled
     * @throws RemoteException Remote launch exception
     */
    @Override
    public boolean getRestrictBackground() throws RemoteException {
        Optional<Object> result = sNetworkPolicyManagerStub.flatMap(obj -> {
            // A null argument list is passed because getRestrictBackground takes no parameters.
            return ReflectUtils.invokeMethod("getRestrictBackground", obj, (List) null);
        });
        // Returns false when the interface is unavailable or the call does not yield a Boolean.
        return result.flatMap(object -> {
            return ReflectUtils.safeTypeConvert(object, Boolean.class);
        }).orElse(false);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
