/*
 * Defines four callbacks that a detection or repair task reports across processes over Binder.
 * Each carries a task id string, and every one except onCancel carries a second string. Stub is
 * the receiving side: a subclass implements the four methods, and onTransact unpacks each incoming
 * Parcel and dispatches it to them. Proxy is the sending side that asInterface returns for a
 * binder in another process. It writes the same fields in the same order and sends them one-way,
 * so the caller neither waits for nor learns the receiver's outcome.
 */
package com.huawei.diagnosis.api;

public interface IDetectRepairCallback extends android.os.IInterface {
    void onComplete(String taskId, String detectResults) throws android.os.RemoteException;

    void onCancel(String taskId) throws android.os.RemoteException;

    void onProcess(String taskId, String progress) throws android.os.RemoteException;

    void onStart(String taskId, String params) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IDetectRepairCallback {
        /**
         * Proxy writes this descriptor as the interface token, and enforceInterface in onTransact
         * checks it. Both processes must use the identical string, or every call is rejected
         * before it reaches the callback methods.
         */
        private static final String DESCRIPTOR = "com.huawei.diagnosis.api.IDetectRepairCallback";

        /**
         * The transaction codes select the method in onTransact and must match the codes used by
         * the peer process. Renumbering one side would deliver each call to a different method.
         */
        static final int TRANSACTION_onCancel = 2;

        static final int TRANSACTION_onProcess = 3;

        static final int TRANSACTION_onStart = 4;

        static final int TRANSACTION_onComplete = 1;

        public Stub() {
            // Registers this object as the local implementation of DESCRIPTOR, so asInterface in
            // the same process returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when queryLocalInterface finds
         * an implementation in this process, and otherwise a Proxy that forwards each call over
         * the binder.
         */
        public static IDetectRepairCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDetectRepairCallback))) {
                return ((IDetectRepairCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
            // Each case reads the Parcel fields in exactly the order Proxy wrote them. No reply is
            // written for the four callbacks because Proxy sends them one-way with a null reply
            // Parcel. Unknown codes fall back to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onComplete:
                    // enforceInterface throws if the token at the head of the Parcel differs from
                    // DESCRIPTOR, so a mismatched caller never reaches onComplete.
                    data.enforceInterface(DESCRIPTOR);
                    String completeTaskId = data.readString();
                    String detectResults = data.readString();
                    this.onComplete(completeTaskId, detectResults);
                    return true;
                case TRANSACTION_onCancel:
                    data.enforceInterface(DESCRIPTOR);
                    String cancelTaskId = data.readString();
                    this.onCancel(cancelTaskId);
                    return true;
                case TRANSACTION_onProcess:
                    data.enforceInterface(DESCRIPTOR);
                    String taskId = data.readString();
                    String progress = data.readString();
                    this.onProcess(taskId, progress);
                    return true;
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    String strTaskID = data.readString();
                    String strParam = data.readString();
                    this.onStart(strTaskID, strParam);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDetectRepairCallback {
            /**
             * Shared by every Proxy of this interface in the process. It is set once through
             * setDefaultImpl and consulted only when transact returns false.
             */
            public static IDetectRepairCallback sDefaultImpl;

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onComplete(String taskId, String detectResults) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskId);
                    _data.writeString(detectResults);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply Parcel is needed. An exception thrown by the remote onComplete never
                    // reaches this caller.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onComplete, _data, null, FLAG_ONEWAY);
                    // A false status hands the call to the default implementation in this process.
                    // If no default is set, the call has no further effect.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onComplete(taskId, detectResults);
                        return;
                    }
                } finally {
                    // Recycled in finally, so the pooled Parcel is returned even when transact
                    // throws or the default-implementation branch returns early.
                    _data.recycle();
                }
            }

            @Override
            public void onCancel(String taskId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskId);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onCancel, _data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onCancel(taskId);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProcess(String taskId, String progress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskId);
                    _data.writeString(progress);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onProcess, _data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onProcess(taskId, progress);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStart(String taskId, String params) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(taskId);
                    _data.writeString(params);
                    boolean status = mRemote.transact(Stub.TRANSACTION_onStart, _data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onStart(taskId, params);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is stored. A null argument or any later call
         * returns false and leaves the stored one unchanged.
         */
        public static boolean setDefaultImpl(IDetectRepairCallback impl) {
            if (((Proxy.sDefaultImpl == null) && (impl != null))) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDetectRepairCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null. It can serve as the fallback passed to
     * setDefaultImpl.
     */
    class Default implements IDetectRepairCallback {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onComplete(String taskId, String detectResults) throws android.os.RemoteException {
        }

        @Override
        public void onCancel(String taskId) throws android.os.RemoteException {
        }

        @Override
        public void onProcess(String taskId, String progress) throws android.os.RemoteException {
        }

        @Override
        public void onStart(String taskId, String params) throws android.os.RemoteException {
        }
    }
}
