/*
 * Defines a Binder interface of thirteen calls and supplies both ends of its wire format. The
 * calls take strings, ints, string lists and callback binders, and return an int, a long or a
 * string. A client gets an IHiview from Stub.asInterface: in the same process that is the Stub
 * itself, otherwise a Proxy that writes the descriptor token and the arguments into a Parcel,
 * transacts with the method's code and reads back the exception status and result. Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the concrete implementation and
 * writes status and result. Default answers every call with zero or null and does no IPC.
 */
package android.os;

import java.util.List;

public interface IHiview extends IInterface {
    /**
     * Every Proxy call writes this token first, and onTransact checks it. The Stub also registers
     * itself under this string, so queryLocalInterface can find it in the same process. Both sides
     * must use the exact same string.
     */
    String DESCRIPTOR = "android.os.IHiview";

    /**
     * Each method declares RemoteException because, when reached through a Proxy, it is a
     * cross-process call that can fail in transit.
     */
    int CancelDistributedRdebugProcess(List<String> devicelist, IDistributedLogCallback callback) throws RemoteException;

    int CancelRdebugProcess() throws RemoteException;

    int CaptureDistributeDeviceDebugLog(List<String> devices, int flag, ICaptureDistributedLogCallback callback) throws RemoteException;

    int CaptureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException;

    int CloseDistributedRemoteDebug(List<String> devicelist, int logType, IDistributedLogCallback callback) throws RemoteException;

    int CloseRemoteDebug(int flag) throws RemoteException;

    String GetDistributedDeviceInfo() throws RemoteException;

    int GetMaxSizeOfLogFile() throws RemoteException;

    long GetValueByType(int type) throws RemoteException;

    int PostDistributedDeviceDebugCmd(List<String> devices, String cmdObj, int logtype, IDistributedLogCallback callback) throws RemoteException;

    int PostRemoteDebugCmd(String commandInfo) throws RemoteException;

    int UploadDistributedLogFile(String crid, int module, int mode, int filemode, IUploadDistributedLogCallback callback) throws RemoteException;

    int UploadLogFile(String crid, int module, int mode, IUploadLogCallback callback) throws RemoteException;

    /**
     * Server-side base class: a concrete service extends Stub and implements the thirteen methods,
     * and incoming transactions reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements IHiview {
        /**
         * One code per method. Proxy and onTransact must use the same number for a method. All
         * codes lie between 4002 and 4014, inside FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION,
         * so every call passes the interface token check.
         */
        static final int TRANSACTION_CancelDistributedRdebugProcess = 4013;
        static final int TRANSACTION_CancelRdebugProcess = 4006;
        static final int TRANSACTION_CaptureDistributeDeviceDebugLog = 4010;
        static final int TRANSACTION_CaptureRemoteDebugLog = 4003;
        static final int TRANSACTION_CloseDistributedRemoteDebug = 4012;
        static final int TRANSACTION_CloseRemoteDebug = 4005;
        static final int TRANSACTION_GetDistributedDeviceInfo = 4014;
        static final int TRANSACTION_GetMaxSizeOfLogFile = 4007;
        static final int TRANSACTION_GetValueByType = 4008;
        static final int TRANSACTION_PostDistributedDeviceDebugCmd = 4009;
        static final int TRANSACTION_PostRemoteDebugCmd = 4002;
        static final int TRANSACTION_UploadDistributedLogFile = 4011;
        static final int TRANSACTION_UploadLogFile = 4004;

        /**
         * A Stub is itself the Binder, so the object handed to other processes is this instance.
         */
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process, so their calls skip parceling.
            attachInterface(this, IHiview.DESCRIPTOR);
        }

        public static IHiview asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around null.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IHiview.DESCRIPTOR);
            // If the binder is a local object implementing IHiview, calls go straight to it.
            // Otherwise, for example for a binder received from another process, a new Proxy wraps
            // it and each call becomes a transact.
            return (iin == null || !(iin instanceof IHiview)) ? new Proxy(obj) : (IHiview) iin;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IHiview.DESCRIPTOR;
            // Every IHiview code falls in this range, so a parcel whose leading token is not
            // DESCRIPTOR makes enforceInterface throw before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // The framework's descriptor query is answered with the bare descriptor string, with
            // no exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == TRANSACTION_CancelDistributedRdebugProcess) {
                // A list sent as null (length -1) comes back from createStringArrayList as null.
                // The callback binder is converted by IDistributedLogCallback.Stub.asInterface.
                int _result = CancelDistributedRdebugProcess(data.createStringArrayList(), IDistributedLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            } else if (code == TRANSACTION_CancelRdebugProcess) {
                int _result2 = CancelRdebugProcess();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            } else if (code == TRANSACTION_CaptureDistributeDeviceDebugLog) {
                // The order list, int, binder matches the writes in
                // Proxy.CaptureDistributeDeviceDebugLog.
                int _result3 = CaptureDistributeDeviceDebugLog(data.createStringArrayList(), data.readInt(), ICaptureDistributedLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result3);
                return true;
            } else if (code == TRANSACTION_CaptureRemoteDebugLog) {
                int _result4 = CaptureRemoteDebugLog(ICaptureLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result4);
                return true;
            } else if (code == TRANSACTION_CloseDistributedRemoteDebug) {
                int _result5 = CloseDistributedRemoteDebug(data.createStringArrayList(), data.readInt(), IDistributedLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result5);
                return true;
            } else if (code == TRANSACTION_CloseRemoteDebug) {
                // The single int read here is the flag written by Proxy.CloseRemoteDebug.
                int _result6 = CloseRemoteDebug(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result6);
                return true;
            } else if (code == TRANSACTION_GetDistributedDeviceInfo) {
                // This is the only code whose reply carries a string; the Proxy reads it with
                // readString, and a null string survives the round trip as null.
                String deviceInfo = GetDistributedDeviceInfo();
                reply.writeNoException();
                reply.writeString(deviceInfo);
                return true;
            } else if (code == TRANSACTION_GetMaxSizeOfLogFile) {
                int _result7 = GetMaxSizeOfLogFile();
                reply.writeNoException();
                reply.writeInt(_result7);
                return true;
            } else if (code == TRANSACTION_GetValueByType) {
                // This is the only long-valued call. writeLong here pairs with readLong in the
                // Proxy, and reading it as an int would misread the reply.
                long _result8 = GetValueByType(data.readInt());
                reply.writeNoException();
                reply.writeLong(_result8);
                return true;
            } else if (code == TRANSACTION_PostDistributedDeviceDebugCmd) {
                // The order list, string, int, binder matches Proxy.PostDistributedDeviceDebugCmd.
                int _result9 = PostDistributedDeviceDebugCmd(data.createStringArrayList(), data.readString(), data.readInt(), IDistributedLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result9);
                return true;
            } else if (code == TRANSACTION_PostRemoteDebugCmd) {
                int _result10 = PostRemoteDebugCmd(data.readString());
                reply.writeNoException();
                reply.writeInt(_result10);
                return true;
            } else if (code == TRANSACTION_UploadDistributedLogFile) {
                // Three ints follow crid in the order module, mode, filemode. They are positional,
                // so swapping two writes in the Proxy would silently swap the values rather than
                // fail.
                int _result11 = UploadDistributedLogFile(data.readString(), data.readInt(), data.readInt(), data.readInt(), IUploadDistributedLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result11);
                return true;
            } else if (code == TRANSACTION_UploadLogFile) {
                // IUploadLogCallback.Stub.asInterface returns null for a null binder, so a null
                // callback sent by the Proxy reaches UploadLogFile as null.
                int _result12 = UploadLogFile(data.readString(), data.readInt(), data.readInt(), IUploadLogCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result12);
                return true;
            } else {
                // Codes not handled above go to Binder.onTransact, which deals with the
                // framework's own codes and otherwise returns false.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the Stub lives elsewhere. Each method builds a
         * request parcel, performs a transact on mRemote and decodes the reply.
         */
        private static class Proxy implements IHiview {
            /**
             * The remote Stub's binder. It is set once in the constructor and returned by
             * asBinder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface, android.os.IHiview
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor that the Stub checks and registers under.
             */
            public String getInterfaceDescriptor() {
                return IHiview.DESCRIPTOR;
            }

            @Override // android.os.IHiview
            public int PostRemoteDebugCmd(String commandInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    _data.writeString(commandInfo);
                    // transact can throw RemoteException, for example when the remote process has
                    // died; the finally block still recycles both parcels.
                    this.mRemote.transact(Stub.TRANSACTION_PostRemoteDebugCmd, _data, _reply, 0);
                    // This must come before readInt, because the Stub writes the exception header
                    // first; readException throws the remote exception if one was recorded.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels return to the pool on every path, including exceptions, and
                    // must not be touched after recycle.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int CaptureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    // writeStrongInterface sends the callback's binder, or null when callback is
                    // null, so the service can call back into this process.
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_CaptureRemoteDebugLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int UploadLogFile(String crid, int module, int mode, IUploadLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    // The write order crid, module, mode, callback must match the reads in
                    // onTransact's UploadLogFile branch.
                    _data.writeString(crid);
                    _data.writeInt(module);
                    _data.writeInt(mode);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_UploadLogFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int CloseRemoteDebug(int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    _data.writeInt(flag);
                    this.mRemote.transact(Stub.TRANSACTION_CloseRemoteDebug, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int CancelRdebugProcess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_CancelRdebugProcess, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int GetMaxSizeOfLogFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_GetMaxSizeOfLogFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public long GetValueByType(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_GetValueByType, _data, _reply, 0);
                    _reply.readException();
                    // readLong pairs with writeLong in the Stub's GetValueByType branch; all other
                    // int-returning calls use readInt.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int PostDistributedDeviceDebugCmd(List<String> devices, String cmdObj, int logtype, IDistributedLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    // writeStringList writes the element count and then each string; a null list
                    // is written as count -1.
                    _data.writeStringList(devices);
                    _data.writeString(cmdObj);
                    _data.writeInt(logtype);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_PostDistributedDeviceDebugCmd, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int CaptureDistributeDeviceDebugLog(List<String> devices, int flag, ICaptureDistributedLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    _data.writeStringList(devices);
                    // The flag int goes between the list and the callback, the order onTransact
                    // reads them.
                    _data.writeInt(flag);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_CaptureDistributeDeviceDebugLog, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int UploadDistributedLogFile(String crid, int module, int mode, int filemode, IUploadDistributedLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    _data.writeString(crid);
                    _data.writeInt(module);
                    _data.writeInt(mode);
                    // filemode is the third int, after module and mode, matching the Stub's read
                    // order.
                    _data.writeInt(filemode);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_UploadDistributedLogFile, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int CloseDistributedRemoteDebug(List<String> devicelist, int logType, IDistributedLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    _data.writeStringList(devicelist);
                    _data.writeInt(logType);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_CloseDistributedRemoteDebug, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public int CancelDistributedRdebugProcess(List<String> devicelist, IDistributedLogCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    // Only the list and callback are sent, with no int between them, unlike
                    // CloseDistributedRemoteDebug.
                    _data.writeStringList(devicelist);
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(Stub.TRANSACTION_CancelDistributedRdebugProcess, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IHiview
            public String GetDistributedDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHiview.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_GetDistributedDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    // The result can be null, since writeString and readString carry a null
                    // string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation with no Binder behind it. Every int method returns 0, GetValueByType
     * returns 0L and GetDistributedDeviceInfo returns null, so a caller cannot tell these from
     * real zero results.
     */
    public static class Default implements IHiview {
        @Override // android.os.IHiview
        public int CancelDistributedRdebugProcess(List<String> devicelist, IDistributedLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int CancelRdebugProcess() throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int CaptureDistributeDeviceDebugLog(List<String> devices, int flag, ICaptureDistributedLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int CaptureRemoteDebugLog(ICaptureLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int CloseDistributedRemoteDebug(List<String> devicelist, int logType, IDistributedLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int CloseRemoteDebug(int flag) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public String GetDistributedDeviceInfo() throws RemoteException {
            return null;
        }

        @Override // android.os.IHiview
        public int GetMaxSizeOfLogFile() throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public long GetValueByType(int type) throws RemoteException {
            return 0L;
        }

        @Override // android.os.IHiview
        public int PostDistributedDeviceDebugCmd(List<String> devices, String cmdObj, int logtype, IDistributedLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int PostRemoteDebugCmd(String commandInfo) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int UploadDistributedLogFile(String crid, int module, int mode, int filemode, IUploadDistributedLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IHiview
        public int UploadLogFile(String crid, int module, int mode, IUploadLogCallback callback) throws RemoteException {
            return 0;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // No binder backs a Default, so it cannot be passed to another process.
            return null;
        }
    }
}
