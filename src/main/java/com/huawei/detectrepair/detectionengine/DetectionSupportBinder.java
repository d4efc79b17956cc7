package com.huawei.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the detection support service (action com.huawei.hwdetectrepair.DetectSupportService):
 * starts, follows and cancels diagnosis jobs for a bound client.
 */
public interface DetectionSupportBinder extends IInterface {
    /**
     * Starts a diagnosis job.
     *
     * @param type the command type
     * @param tasks the detection names
     * @param callBack receives the job's result
     * @param triggerMode how the job was triggered
     * @return JSON holding the job id, or the failure
     * @throws RemoteException when the service cannot be reached
     */
    String sendDiagnosisCmd(int type, List tasks, CallBack callBack, String triggerMode) throws RemoteException;

    /**
     * Returns what the service can detect.
     *
     * @return the capabilities
     * @throws RemoteException when the service cannot be reached
     */
    Map getDiagnosisCapability() throws RemoteException;

    /**
     * Returns the progress of a job.
     *
     * @param jobId the job id
     * @return the progress
     * @throws RemoteException when the service cannot be reached
     */
    int getDiagnosisProcess(String jobId) throws RemoteException;

    /**
     * Returns the results of a job.
     *
     * @param jobId the job id
     * @return the results
     * @throws RemoteException when the service cannot be reached
     */
    Map getDiagnosisResult(String jobId) throws RemoteException;

    /**
     * Cancels a job.
     *
     * @param jobId the job id
     * @return the answer as JSON
     * @throws RemoteException when the service cannot be reached
     */
    String cancelDiagnosis(String jobId) throws RemoteException;

    /**
     * Resumes the pending detection once the user has answered the privacy question.
     *
     * @param isPrivacyAgreed whether the user agreed
     * @throws RemoteException when the service cannot be reached
     */
    void resumeDetect(boolean isPrivacyAgreed) throws RemoteException;

    /**
     * Binder side the service returns from onBind; asInterface gives callers in other processes a proxy.
     */
    abstract class Stub extends Binder implements DetectionSupportBinder {
        /**
         * Token written by Proxy.token and checked by enforceInterface. Client and service must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.detectrepair.detectionengine.DetectionSupportBinder";
        /**
         * The codes run 1 to 6 without gaps. The range check in onTransact and the switch's
         * default case rely on that.
         */
        static final int TRANSACTION_SEND_DIAGNOSIS_CMD = 1;
        static final int TRANSACTION_GET_DIAGNOSIS_CAPABILITY = 2;
        static final int TRANSACTION_GET_DIAGNOSIS_PROCESS = 3;
        static final int TRANSACTION_GET_DIAGNOSIS_RESULT = 4;
        static final int TRANSACTION_CANCEL_DIAGNOSIS = 5;
        static final int TRANSACTION_RESUME_DETECT = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder, local or remote.
         *
         * @param obj the binder
         * @return the interface, null for a null binder
         */
        public static DetectionSupportBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof DetectionSupportBinder ? (DetectionSupportBinder) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 6 go to Binder before the token is checked.
            if (code < TRANSACTION_SEND_DIAGNOSIS_CMD || code > TRANSACTION_RESUME_DETECT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Class loader used to rebuild list and map values that are not platform types.
            ClassLoader loader = getClass().getClassLoader();
            switch (code) {
                case TRANSACTION_SEND_DIAGNOSIS_CMD: {
                    int type = data.readInt();
                    List tasks = data.readArrayList(loader);
                    // A null binder gives a null callback, so the job then has no receiver for its
                    // result.
                    CallBack callBack = CallBack.Stub.asInterface(data.readStrongBinder());
                    // Reads type, list, binder, triggerMode, the order in which Proxy writes them.
                    String result = sendDiagnosisCmd(type, tasks, callBack, data.readString());
                    // The header goes before the result because Proxy's readException reads it
                    // first.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_GET_DIAGNOSIS_CAPABILITY: {
                    Map result = getDiagnosisCapability();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_GET_DIAGNOSIS_PROCESS: {
                    int result = getDiagnosisProcess(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_GET_DIAGNOSIS_RESULT: {
                    Map result = getDiagnosisResult(data.readString());
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_CANCEL_DIAGNOSIS: {
                    String result = cancelDiagnosis(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // Reached only for TRANSACTION_RESUME_DETECT, since the range check admits 1 to 6
                // and codes 1 to 5 have their own cases.
                default: {
                    // The boolean travels as an int. Any nonzero value counts as agreed, matching
                    // the 1 or 0 that Proxy writes.
                    resumeDetect(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Caller side in another process: writes each call into a transaction on the remote binder.
         */
        private static class Proxy implements DetectionSupportBinder {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String sendDiagnosisCmd(int type, List tasks, CallBack callBack, String triggerMode)
                throws RemoteException {
                Parcel data = token();
                data.writeInt(type);
                data.writeList(tasks);
                // A null callBack is sent as a null binder, and the service receives a null
                // callback.
                data.writeStrongBinder(callBack == null ? null : callBack.asBinder());
                data.writeString(triggerMode);
                // call recycles data on every path. Only the reply is recycled here.
                Parcel reply = call(TRANSACTION_SEND_DIAGNOSIS_CMD, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Map getDiagnosisCapability() throws RemoteException {
                // The token-only parcel is the whole request, since this call has no arguments.
                Parcel reply = call(TRANSACTION_GET_DIAGNOSIS_CAPABILITY, token());
                try {
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getDiagnosisProcess(String jobId) throws RemoteException {
                Parcel data = token();
                data.writeString(jobId);
                Parcel reply = call(TRANSACTION_GET_DIAGNOSIS_PROCESS, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Map getDiagnosisResult(String jobId) throws RemoteException {
                Parcel data = token();
                data.writeString(jobId);
                Parcel reply = call(TRANSACTION_GET_DIAGNOSIS_RESULT, data);
                try {
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String cancelDiagnosis(String jobId) throws RemoteException {
                Parcel data = token();
                data.writeString(jobId);
                Parcel reply = call(TRANSACTION_CANCEL_DIAGNOSIS, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void resumeDetect(boolean isPrivacyAgreed) throws RemoteException {
                Parcel data = token();
                data.writeInt(isPrivacyAgreed ? 1 : 0);
                // The reply carries no payload and is recycled at once. call has already rethrown
                // any exception from the service.
                call(TRANSACTION_RESUME_DETECT, data).recycle();
            }

            /**
             * Every request starts with the token, which onTransact checks with enforceInterface.
             */
            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and returns the reply past its exception header; the caller recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // The caller owns the returned reply. data is always recycled here, so callers
                // must not touch it after call.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
