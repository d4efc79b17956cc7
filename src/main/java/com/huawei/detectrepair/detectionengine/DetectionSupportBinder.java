package com.huawei.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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
     * Local binder the service returns from onBind.
     */
    abstract class Stub extends Binder implements DetectionSupportBinder {
        private static final String DESCRIPTOR = "com.huawei.detectrepair.detectionengine.DetectionSupportBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
