/*
 * Defines the Binder contract for one remote call, repairItem, which takes a task ID, a list of
 * string parameters, a server address and a signature and returns whether the repair was started.
 * A client passes the service's IBinder to Stub.asInterface and gets either the in-process Stub
 * itself or a Proxy. Proxy.repairItem writes the interface token and the four arguments into a
 * Parcel and sends transaction TRANSACTION_repairItem. On the service side, Stub.onTransact checks
 * the token, reads the arguments back in the same order, calls the concrete repairItem and writes
 * the boolean back as an int. Default is a no-op implementation that reports false.
 */
package com.huawei.remoterepair;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 项目名称：Remote Repair
 * 类名称：IRepairAidlInterface
 */
public interface IRepairAidlInterface extends IInterface {
    /**
     * The proxy writes this as the interface token and onTransact checks it with enforceInterface,
     * so both processes must use exactly this string or every call is rejected.
     */
    String DESCRIPTOR = "com.huawei.remoterepair.IRepairAidlInterface";

    /**
     * 开始修复具体的项
     * @param taskId 请求的任务ID
     * @param param 需要的参数
     * @param cloudIp 云端的IP地址
     * @param taskSign 任务签名
     * @return 发起成功，否则false
     */
    boolean repairItem(String taskId, List<String> param, String cloudIp, String taskSign) throws RemoteException;

    /**
     * 设备远程修复接口的REMOTE端口实现
     */
    abstract class Stub extends Binder implements IRepairAidlInterface {
        /**
         * FIRST_CALL_TRANSACTION + 0 is the first user-defined code; Proxy and onTransact must use
         * the same value.
         */
        static final int TRANSACTION_repairItem = (FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand back the stub directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRepairAidlInterface interface, generating a
         * proxy if needed.
         *
         * @param obj 远程BINDER对象
         * @return 返回该接口的对象
         */
        public static IRepairAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process, in which case calls skip
            // parceling altogether.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRepairAidlInterface))) {
                return ((IRepairAidlInterface) iin);
            }
            // A remote binder is wrapped in a new Proxy on every call.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel dataIn, Parcel dataOut, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                // enforceInterface throws SecurityException when the token the caller wrote does
                // not match DESCRIPTOR.
                dataIn.enforceInterface(descriptor);
            }
            // The interface query code lies outside the call range, so it is answered without a
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                dataOut.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_repairItem: {
                    // Reads must mirror the writes in Proxy.repairItem exactly: string, string
                    // list, string, string. A null list written by the caller comes back as null.
                    String taskId = dataIn.readString();
                    List<String> info = dataIn.createStringArrayList();
                    String ip = dataIn.readString();
                    String sign = dataIn.readString();
                    boolean result = repairItem(taskId, info, ip, sign);
                    // The no-exception header goes first so the caller's readException passes,
                    // then true or false is sent as 1 or 0.
                    dataOut.writeNoException();
                    dataOut.writeInt(result ? 1 : 0);
                    return true;

                }
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, dataIn, dataOut, flags);
        }

        private static class Proxy implements IRepairAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public boolean repairItem(String taskId, List<String> param, String serverIp, String sign) throws RemoteException {
                Parcel dataIn = Parcel.obtain();
                Parcel dataOut = Parcel.obtain();
                boolean result = false;
                try {
                    dataIn.writeInterfaceToken(DESCRIPTOR);
                    dataIn.writeString(taskId);
                    dataIn.writeStringList(param);
                    dataIn.writeString(serverIp);
                    dataIn.writeString(sign);
                    // Flags 0 make this a blocking two-way call that returns once the remote
                    // onTransact has filled dataOut.
                    mRemote.transact(Stub.TRANSACTION_repairItem, dataIn, dataOut, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    dataOut.readException();
                    result = dataOut.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    dataOut.recycle();
                    dataIn.recycle();
                }
                return result;
            }
        }
    }

    class Default implements IRepairAidlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean repairItem(String taskId, List<String> param, String ip, String sign) throws RemoteException {
            return false;
        }
    }
}
