/*
 * Defines the callback side as a one-call Binder contract, taskBySnResult(int), with the same
 * Stub, Proxy and Default pattern as its counterpart. A holder of the binder calls taskBySnResult
 * on a Proxy, which writes the token and the int and sends transaction 1. The receiving Stub
 * checks the token, reads the int back and runs its own taskBySnResult. Default swallows the call
 * and returns a null binder.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBySnListener extends IInterface {
    public static final String DESCRIPTOR = "com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener";

    public static abstract class Stub extends Binder implements ITaskBySnListener {
        /**
         * Must match the literal 1 used in Proxy.taskBySnResult and in onTransact's switch.
         */
        static final int TRANSACTION_taskBySnResult = 1;

        private static class Proxy implements ITaskBySnListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ITaskBySnListener.DESCRIPTOR;
            }

            public void taskBySnResult(int ifTask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITaskBySnListener.DESCRIPTOR);
                    // The int is the only payload; onTransact must read it with readInt in the
                    // same position for the value to arrive intact.
                    _data.writeInt(ifTask);
                    // Flags 0 makes the call wait for the reply parcel, which readException then
                    // inspects for a remote exception.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally hands both parcels back even if the transaction fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Lets asInterface in this process find the object itself and skip marshalling.
            attachInterface(this, ITaskBySnListener.DESCRIPTOR);
        }

        public static ITaskBySnListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object of the right type is used directly; anything else is wrapped in a
            // Proxy that sends calls over the binder.
            IInterface iin = obj.queryLocalInterface(ITaskBySnListener.DESCRIPTOR);
            if (iin == null || !(iin instanceof ITaskBySnListener)) {
                return new Proxy(obj);
            }
            return (ITaskBySnListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Rejects a call in this code range whose parcel lacks this interface's token before
            // any argument is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ITaskBySnListener.DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    // The reply carries no value, only the no-exception marker that Proxy reads
                    // with readException.
                    taskBySnResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString(ITaskBySnListener.DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public static class Default implements ITaskBySnListener {
        public IBinder asBinder() {
            return null;
        }

        public void taskBySnResult(int ifTask) throws RemoteException {
        }
    }

    void taskBySnResult(int i) throws RemoteException;
}
