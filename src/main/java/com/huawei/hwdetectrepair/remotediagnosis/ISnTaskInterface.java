/*
 * Defines a one-call Binder contract, inquireSnTask, which hands an ITaskBySnListener callback to
 * a service. On the client, Stub.asInterface returns the local object when the service runs in the
 * same process, or else a Proxy that writes the call into a Parcel and sends it over transact. On
 * the service, Stub.onTransact checks the interface token, turns the received binder back into a
 * listener and calls the concrete inquireSnTask. Default does nothing and has no binder.
 */
package com.huawei.hwdetectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISnTaskInterface extends IInterface {
    public static final String DESCRIPTOR = "com.huawei.hwdetectrepair.remotediagnosis.ISnTaskInterface";

    public static abstract class Stub extends Binder implements ISnTaskInterface {
        /**
         * Code 1 must stay in step with the transact(1, ...) in Proxy and case 1 in onTransact;
         * changing one alone breaks the call.
         */
        static final int TRANSACTION_inquireSnTask = 1;

        private static class Proxy implements ISnTaskInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISnTaskInterface.DESCRIPTOR;
            }

            public void inquireSnTask(ITaskBySnListener callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISnTaskInterface.DESCRIPTOR);
                    // The listener travels as a binder, so the service can call back into this
                    // process; onTransact unwraps it with ITaskBySnListener.Stub.asInterface.
                    _data.writeStrongInterface(callBack);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply with
                    // writeNoException's counterpart, so remote failures surface here.
                    _reply.readException();
                } finally {
                    // Both parcels are returned to the pool in finally, so they are released even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when the
            // caller shares this process.
            attachInterface(this, ISnTaskInterface.DESCRIPTOR);
        }

        public static ISnTaskInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ISnTaskInterface.DESCRIPTOR);
            // A null or foreign local interface means the binder belongs to another process, so
            // calls must be marshalled through a Proxy.
            if (iin == null || !(iin instanceof ISnTaskInterface)) {
                return new Proxy(obj);
            }
            return (ISnTaskInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must carry the token written by writeInterfaceToken;
            // enforceInterface throws if it is missing or different.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ISnTaskInterface.DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    // A null binder in the parcel gives a null listener, which is passed on to
                    // inquireSnTask as is.
                    inquireSnTask(com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // This code gets only the descriptor string in reply and no interface check.
                case 1598968902:
                    reply.writeString(ISnTaskInterface.DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    public static class Default implements ISnTaskInterface {
        public IBinder asBinder() {
            return null;
        }

        public void inquireSnTask(ITaskBySnListener callBack) throws RemoteException {
        }
    }

    void inquireSnTask(ITaskBySnListener iTaskBySnListener) throws RemoteException;
}
