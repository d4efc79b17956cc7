/*
 * Carries a diagnosis service's calls between processes over Android binder. Stub.asInterface
 * gives a caller either the service object itself, when it lives in the same process, or a Proxy.
 * The Proxy writes the interface token and the arguments into a Parcel, sends them under a
 * numbered transaction and reads back an exception marker followed by the result. On the service
 * side, Stub.onTransact checks the token, reads the arguments in the same order the Proxy wrote
 * them, calls the abstract method and writes the reply. Callbacks and the returned WebConnector
 * cross as strong binders, and a null object crosses as a null binder.
 */
package com.huawei.diagnosis.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the diagnosis service app (action com.huawei.diagnosis.DETECT_REPAIR_SERVICE) that DiagnosisEngine binds in pluggable mode.
 */
public interface IDetectRepairServiceInterface extends IInterface {
    /**
     * Token that each proxy call writes first and each onTransact case checks with
     * enforceInterface. It is also the key that queryLocalInterface uses in asInterface, so both
     * processes must use this exact string or calls are refused.
     */
    String DESCRIPTOR = "com.huawei.diagnosis.api.IDetectRepairServiceInterface";

    String getSdkVersion() throws RemoteException;

    List<String> getDetectCapability(String remoteDevice) throws RemoteException;

    List<String> getRepairCapability(String remoteDevice) throws RemoteException;

    /**
     * The list crosses with writeStringList, and the listener crosses as a binder that the service
     * rebuilds with IDetectRepairCallback.Stub.asInterface.
     */
    int getRepairInfo(List<String> infoItems, IDetectRepairCallback listener, String remoteDevice, String extra) throws RemoteException;

    int startDetection(List<String> type, int scene, IDetectRepairCallback listener, String remoteDevice, String extra) throws RemoteException;

    /**
     * Unlike the list-based starts, type and arg are single strings, and the callback is a
     * TaskCallback rather than an IDetectRepairCallback.
     */
    int startTask(String type, String arg, TaskCallback callback, String remoteDevice, String extra) throws RemoteException;

    int cancelDetection(String remoteDevice) throws RemoteException;

    int startRepair(List<String> type, int scene, IDetectRepairCallback listener, String remoteDevice, String extra) throws RemoteException;

    int cancelRepair(String remoteDevice) throws RemoteException;

    /**
     * Takes no remoteDevice or extra, so its parcel holds only the log range string and the
     * callback binder.
     */
    int collectLog(String logRangeInfo, ILogCollectionCallback callback) throws RemoteException;

    /**
     * The connector comes back as a binder, and a null result from the service reaches the caller
     * as null.
     */
    WebConnector createWebConnector(String uniqueTag, boolean needPush) throws RemoteException;

    /**
     * Puts remoteDevice before the listener, whereas startTask puts its callback before
     * remoteDevice. Each proxy and its onTransact case must keep their own order.
     */
    int checkPluginUpdateInfo(List<String> apkNames, String remoteDevice, TaskCallback listener, String extra) throws RemoteException;

    int updatePlugins(List<String> apkNames, String remoteDevice, TaskCallback listener, String extra) throws RemoteException;

    /**
     * The boolean result crosses as an int, 1 for true and 0 for false.
     */
    boolean cancelUpdatePlugins(int updateTaskId, String extra) throws RemoteException;

    /**
     * autoUpdate is sent as 1 or 0, and the service reads any non-zero value as true.
     */
    int registerAutoUpdate(String remoteDevice, boolean autoUpdate) throws RemoteException;

    /**
     * Binder side of IDetectRepairServiceInterface.
     */
    abstract class Stub extends Binder implements IDetectRepairServiceInterface {
        /**
         * Transaction codes, one per method. The proxy sends them and onTransact switches on them,
         * so caller and service must agree on every value. Numbering starts at 1, which equals
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getSdkVersion = 1;
        static final int TRANSACTION_getDetectCapability = 2;
        static final int TRANSACTION_getRepairCapability = 3;
        static final int TRANSACTION_getRepairInfo = 4;
        static final int TRANSACTION_startDetection = 5;
        static final int TRANSACTION_startTask = 6;
        static final int TRANSACTION_cancelDetection = 7;
        static final int TRANSACTION_startRepair = 8;
        static final int TRANSACTION_cancelRepair = 9;
        static final int TRANSACTION_collectLog = 10;
        static final int TRANSACTION_createWebConnector = 11;
        static final int TRANSACTION_checkPluginUpdateInfo = 12;
        static final int TRANSACTION_updatePlugins = 13;
        static final int TRANSACTION_cancelUpdatePlugins = 14;
        static final int TRANSACTION_registerAutoUpdate = 15;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it to
            // callers in the same process, so their calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder, local or remote.
         *
         * @param obj the binder
         * @return the interface, null for a null binder
         */
        public static IDetectRepairServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Inside the service's own process, the binder is the Stub itself and is returned as
            // it is. For a binder from another process, queryLocalInterface yields null and the
            // binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDetectRepairServiceInterface ? (IDetectRepairServiceInterface) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing the interface name, so the
                // other side can learn which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSdkVersion: {
                    // Every case checks the token before reading arguments, and a mismatch throws
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getSdkVersion();
                    // The reply starts with a no-exception marker that the proxy's readException
                    // consumes before it reads the result. If the implementation throws, this
                    // method is left before the marker is written.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDetectCapability: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives back null when the proxy wrote null, so the implementation
                    // may receive a null remoteDevice.
                    List<String> _result = getDetectCapability(data.readString());
                    reply.writeNoException();
                    // A null list is written as length -1, and the proxy's createStringArrayList
                    // turns that back into null rather than an empty list.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getRepairCapability: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getRepairCapability(data.readString());
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getRepairInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in exactly the order Proxy.getRepairInfo writes: item list, listener
                    // binder, remoteDevice, then extra. Reordering either side would shift every
                    // later field.
                    int _result = getRepairInfo(data.createStringArrayList(), IDetectRepairCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startDetection: {
                    data.enforceInterface(DESCRIPTOR);
                    // Order: type list, scene int, listener binder, remoteDevice, extra.
                    // startRepair uses the same layout.
                    int _result = startDetection(data.createStringArrayList(), data.readInt(), IDetectRepairCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startTask: {
                    data.enforceInterface(DESCRIPTOR);
                    // Order: type, arg, callback binder, remoteDevice, extra. It matches
                    // Proxy.startTask.
                    int _result = startTask(data.readString(), data.readString(), TaskCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelDetection: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single remoteDevice string is the only argument. cancelRepair below has
                    // the same shape.
                    int _result = cancelDetection(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startRepair: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = startRepair(data.createStringArrayList(), data.readInt(), IDetectRepairCallback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelRepair: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = cancelRepair(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_collectLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // Order: log range string, then callback binder.
                    int _result = collectLog(data.readString(), ILogCollectionCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_createWebConnector: {
                    data.enforceInterface(DESCRIPTOR);
                    // needPush arrives as an int, and any non-zero value reads as true.
                    WebConnector _result = createWebConnector(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    // A null connector goes back as a null binder. Otherwise its binder is sent,
                    // and the caller's WebConnector.Stub.asInterface wraps it.
                    reply.writeStrongBinder(_result == null ? null : _result.asBinder());
                    return true;
                }
                case TRANSACTION_checkPluginUpdateInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Order: apkNames, remoteDevice, listener binder, extra. updatePlugins below
                    // shares this layout.
                    int _result = checkPluginUpdateInfo(data.createStringArrayList(), data.readString(), TaskCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_updatePlugins: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = updatePlugins(data.createStringArrayList(), data.readString(), TaskCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_cancelUpdatePlugins: {
                    data.enforceInterface(DESCRIPTOR);
                    // The task id is read as an int first, then extra.
                    boolean _result = cancelUpdatePlugins(data.readInt(), data.readString());
                    reply.writeNoException();
                    // The boolean result is encoded as 1 or 0 for Proxy.cancelUpdatePlugins.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerAutoUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // The remoteDevice string comes first, then the flag as an int.
                    int _result = registerAutoUpdate(data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller side of a remote IDetectRepairServiceInterface.
         */
        private static class Proxy implements IDetectRepairServiceInterface {
            /**
             * The remote binder that every call goes through. asBinder hands it out so the proxy
             * can itself be passed across a binder again.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getSdkVersion() throws RemoteException {
                // Each call takes two pooled Parcels, one for the request and one for the reply.
                // The finally block recycles both even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call two-way: transact blocks until the service has written
                    // the reply.
                    mRemote.transact(TRANSACTION_getSdkVersion, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply. Otherwise it
                    // skips the no-exception marker, so the result is read from the right
                    // position.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getDetectCapability(String remoteDevice) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(remoteDevice);
                    mRemote.transact(TRANSACTION_getDetectCapability, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the service's writeStringList, so a null list sent back arrives as
                    // null.
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getRepairCapability(String remoteDevice) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(remoteDevice);
                    mRemote.transact(TRANSACTION_getRepairCapability, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getRepairInfo(List<String> infoItems, IDetectRepairCallback listener, String remoteDevice, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(infoItems);
                    // A null listener is sent as a null binder, which the service side turns back
                    // into null.
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    _data.writeString(remoteDevice);
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_getRepairInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startDetection(List<String> type, int scene, IDetectRepairCallback listener, String remoteDevice, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(type);
                    // scene goes between the list and the listener to match the read order in
                    // onTransact.
                    _data.writeInt(scene);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    _data.writeString(remoteDevice);
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_startDetection, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startTask(String type, String arg, TaskCallback callback, String remoteDevice, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeString(arg);
                    // The callback is written before remoteDevice, matching the
                    // TRANSACTION_startTask case.
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    _data.writeString(remoteDevice);
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_startTask, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cancelDetection(String remoteDevice) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(remoteDevice);
                    mRemote.transact(TRANSACTION_cancelDetection, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int startRepair(List<String> type, int scene, IDetectRepairCallback listener, String remoteDevice, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(type);
                    _data.writeInt(scene);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    _data.writeString(remoteDevice);
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_startRepair, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cancelRepair(String remoteDevice) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(remoteDevice);
                    mRemote.transact(TRANSACTION_cancelRepair, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int collectLog(String logRangeInfo, ILogCollectionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(logRangeInfo);
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // Sends only the range string and the callback binder, with no device or
                    // extra.
                    mRemote.transact(TRANSACTION_collectLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public WebConnector createWebConnector(String uniqueTag, boolean needPush) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uniqueTag);
                    // needPush is encoded as 1 or 0.
                    _data.writeInt(needPush ? 1 : 0);
                    mRemote.transact(TRANSACTION_createWebConnector, _data, _reply, 0);
                    _reply.readException();
                    // WebConnector.Stub.asInterface leaves a null binder as null and wraps a
                    // binder from another process in a WebConnector Proxy.
                    return WebConnector.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int checkPluginUpdateInfo(List<String> apkNames, String remoteDevice, TaskCallback listener, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(apkNames);
                    _data.writeString(remoteDevice);
                    // Unlike startTask, the listener follows remoteDevice here, as the
                    // TRANSACTION_checkPluginUpdateInfo case expects.
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_checkPluginUpdateInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int updatePlugins(List<String> apkNames, String remoteDevice, TaskCallback listener, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(apkNames);
                    _data.writeString(remoteDevice);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_updatePlugins, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cancelUpdatePlugins(int updateTaskId, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(updateTaskId);
                    _data.writeString(extra);
                    mRemote.transact(TRANSACTION_cancelUpdatePlugins, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true.
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerAutoUpdate(String remoteDevice, boolean autoUpdate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(remoteDevice);
                    // autoUpdate is encoded as 1 or 0 for the service's non-zero test.
                    _data.writeInt(autoUpdate ? 1 : 0);
                    mRemote.transact(TRANSACTION_registerAutoUpdate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
