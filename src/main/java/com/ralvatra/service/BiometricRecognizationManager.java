/*
 * Wraps a system biometric binder service on the client side: open looks the service up by name,
 * checks that it is enabled and registers a callback binder, after which instance methods forward
 * requests tagged with that binder. Service events arrive on the binder stub, are reposted to a
 * Handler on the opener's looper, and handleMessage dispatches them to the capture, enrol or
 * identify callback stored most recently. A death recipient reports service crashes to the
 * identify or enrol callback. Remote failures are logged and mapped to fallback values instead of
 * being thrown, and release unregisters the client and the death link.
 */
package com.ralvatra.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class BiometricRecognizationManager {
    /**
     * Status codes returned by several methods; -1 is also the fallback most methods return on a
     * RemoteException.
     */
    public static final int BIO_ERR_FAIL = -1;
    public static final int BIO_ERR_HARDWARE = -4;
    public static final int BIO_ERR_ID_NOT_EXIST = -5;
    public static final int BIO_ERR_NOT_ENROLLED = -3;
    public static final int BIO_ERR_NOT_SUPPORT = -2;
    public static final int BIO_OK = 0;
    /**
     * Authentication types; open accepts only BR_TYPE_FINGERPRINT.
     */
    public static final int BR_TYPE_FINGERPRINT = 1;
    public static final int BR_TYPE_IRIS = 3;
    public static final int BR_TYPE_MAX = 4;
    public static final int BR_TYPE_VOICEPRINT = 2;
    /**
     * Reasons passed to EnrolCallback.onEnrollmentFailed; ENROL_FAILED_FPSERVICE_CRASHED is raised
     * locally by the death recipient, and the rest arrive from the service as arg1.
     */
    public static final int ENROL_FAILED_ALREADYEXISTTEMPLATE = 1002;
    public static final int ENROL_FAILED_CAPTURE_IMAGE_ERROR = 1006;
    public static final int ENROL_FAILED_ENROLING = 1005;
    public static final int ENROL_FAILED_FINGER_LOW_COVERAGE = 1008;
    public static final int ENROL_FAILED_FINGER_MOVED = 1012;
    public static final int ENROL_FAILED_FINGER_SAME_AREA = 1011;
    public static final int ENROL_FAILED_FPSERVICE_CRASHED = 1010;
    public static final int ENROL_FAILED_GENERIC_ERROR = 1009;
    public static final int ENROL_FAILED_IMAGE_LOW_QUALITY = 1007;
    public static final int ENROL_FAILED_INTERRUPTEXCEPTION = 1004;
    public static final int ENROL_FAILED_IOEXCEPTION = 1003;
    public static final int ENROL_FAILED_TEMPLATEISNULL = 1001;
    /**
     * Reasons passed to IdentifyCallback.onNoMatch; IDENTIFY_FAILED_FPSERVICE_CRASHED is raised
     * locally on service death, and the rest arrive from the service as arg1.
     */
    public static final int IDENTIFY_FAILED_CAPTURE_IMAGE_ERROR = 2006;
    public static final int IDENTIFY_FAILED_FPSERVICE_CRASHED = 2101;
    public static final int IDENTIFY_FAILED_ISIDENTIFYING = 2005;
    public static final int IDENTIFY_FAILED_IS_BEING_PREEMPTED = 2102;
    public static final int IDENTIFY_NOMATCH = 2001;
    public static final int IDENTIFY_NOMATCH_GENERIC_ERROR = 2007;
    public static final int IDENTIFY_NOMATCH_INTERRUPTEXCEPTION = 2004;
    public static final int IDENTIFY_NOMATCH_IOEXCEPTION = 2003;
    public static final int IDENTIFY_NOMATCH_TEMPLATEISNULL = 2002;
    /**
     * Message types the service sends through the client binder, switched on in
     * EventHandler.handleMessage; depending on the type, arg1 carries a progress value, an id or a
     * reason.
     */
    public static final int MSG_ARG_IDENTIFY_UPDATED = 1;
    public static final int MSG_ENROLMENT_DONE = 5;
    public static final int MSG_ENROLMENT_FAILED = 8;
    public static final int MSG_ENROL_PROGRESS = 4;
    public static final int MSG_FINGER_PRESENT = 2;
    public static final int MSG_FINGER_UP = 3;
    public static final int MSG_GUIDE_ENROL_PROGRESS = 9;
    public static final int MSG_IDENTIFY_MATCH = 6;
    public static final int MSG_IDENTIFY_NO_MATCH = 7;
    public static final int MSG_WAITING_FINGER = 1;
    /**
     * Privacy modes are bit flags: ALL is 7, the OR of OWNER 1, GUEST 2 and OWNER_CREATE_FOR_GUEST
     * 4.
     */
    public static final int PRIVACY_MODE_ALL = 7;
    public static final int PRIVACY_MODE_GUEST = 2;
    public static final int PRIVACY_MODE_OWNER = 1;
    public static final int PRIVACY_MODE_OWNER_CREATE_FOR_GUEST = 4;
    private static final String TAG = "BiometricRecognizationManager";
    public static final boolean VIBRATOR_SWITCH_DISABLE = false;
    public static final boolean VIBRATOR_SWITCH_ENABLE = true;
    /**
     * Type selector for setVibratorSwitch.
     */
    public static final int VIBRATOR_SWITCH_TYPE_ALL = 0;
    public static final int VIBRATOR_SWITCH_TYPE_ENROLL = 2;
    public static final int VIBRATOR_SWITCH_TYPE_IDENTIFY = 1;
    /**
     * Callbacks are kept until replaced; no method here clears them, so handleMessage and the
     * death recipient always use the most recently stored ones.
     */
    private CaptureCallback mCaptureCallback;
    private EnrolCallback mEnrolCallback;
    /**
     * Set only after the service accepts the client in the constructor; the client stub posts
     * every event through it.
     */
    private EventHandler mEventhHandler;
    private IFingerprintClient mClient;
    private IdentifyCallback mIdentifyCallback;
    private IFingerprintService mService;
    /**
     * Runs on a binder thread rather than the handler's looper. An identify callback, once set,
     * takes precedence, so a crash during enrolment after an earlier identify is reported as
     * IDENTIFY_FAILED_FPSERVICE_CRASHED.
     */
    private IBinder.DeathRecipient mFpServiceDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "xFinger--fp service binderDied");
            if (mIdentifyCallback != null) {
                mIdentifyCallback.onNoMatch(IDENTIFY_FAILED_FPSERVICE_CRASHED);
                Log.d(TAG, "xFinger--send msg to app-IDENTIFY_FAILED_FPSERVICE_CRASHED");
            } else if (mEnrolCallback != null) {
                mEnrolCallback.onEnrollmentFailed(ENROL_FAILED_FPSERVICE_CRASHED);
                Log.d(TAG, "xFinger--send msg to app-ENROL_FAILED_FPSERVICE_CRASHED");
            } else {
                Log.e(TAG, "xFinger--no callback to send msg to app");
            }
        }
    };

    public interface CaptureCallback {
        void onCaptureCompleted();

        void onInput();

        void onWaitingForInput();
    }

    public interface EnrolCallback {
        void onEnrolled(int id);

        void onEnrollmentFailed(int errorCode);

        void onGuideProgress(GuideData guideData);

        void onProgress(int progress);
    }

    public interface IdentifyCallback {
        void onIdentified(int id, boolean updated);

        void onNoMatch(int reason);
    }

    /**
     * Moves service events onto the looper captured in open, so callbacks run on that thread and
     * not on a binder thread.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        
        public void handleMessage(Message msg) {
            // Stays true unless a match message carries an arg2 other than BR_TYPE_FINGERPRINT.
            boolean updated = true;
            switch (msg.what) {
                // Each case checks its own callback and silently drops the event when that
                // callback is null.
                case MSG_WAITING_FINGER /*1*/:
                    if (mCaptureCallback != null) {
                        mCaptureCallback.onWaitingForInput();
                        return;
                    }
                    return;
                case MSG_FINGER_PRESENT /*2*/:
                    Log.d(TAG, "xFinger--onInput :MSG_FINGER_PRESENT in BiometricRecognizationManager");
                    if (mCaptureCallback != null) {
                        mCaptureCallback.onInput();
                        return;
                    }
                    return;
                case MSG_FINGER_UP /*3*/:
                    Log.d(TAG, "xFinger--onCaptureCompleted :MSG_FINGER_UP in BiometricRecognizationManager");
                    if (mCaptureCallback != null) {
                        mCaptureCallback.onCaptureCompleted();
                        return;
                    }
                    return;
                // arg1 is the progress value here, and the enrolled id for MSG_ENROLMENT_DONE.
                case MSG_ENROL_PROGRESS /*4*/:
                    if (mEnrolCallback != null) {
                        mEnrolCallback.onProgress(msg.arg1);
                        return;
                    }
                    return;
                case MSG_ENROLMENT_DONE /*5*/:
                    if (mEnrolCallback != null) {
                        mEnrolCallback.onEnrolled(msg.arg1);
                        return;
                    }
                    return;
                case MSG_IDENTIFY_MATCH /*6*/:
                    if (mIdentifyCallback != null) {
                        IdentifyCallback callback = mIdentifyCallback;
                        int id = msg.arg1;
                        // Example: arg2 of 1 reports updated true; arg2 of 0 or 2 reports false.
                        if (msg.arg2 != BR_TYPE_FINGERPRINT) {
                            updated = false;
                        }
                        callback.onIdentified(id, updated);
                        return;
                    }
                    return;
                // arg1 is the no-match reason, one of the IDENTIFY_ codes.
                case MSG_IDENTIFY_NO_MATCH /*7*/:
                    if (mIdentifyCallback != null) {
                        mIdentifyCallback.onNoMatch(msg.arg1);
                        Log.d("", "xFinger--MSG_IDENTIFY_NO_MATCH:arg1 = " + msg.arg1);
                        return;
                    }
                    return;
                case MSG_ENROLMENT_FAILED /*8*/:
                    if (mEnrolCallback != null) {
                        mEnrolCallback.onEnrollmentFailed(msg.arg1);
                        return;
                    }
                    return;
                // msg.obj is the GuideData posted by onDataMessage; packageGuideData fills in its
                // rectangles and mask list in place before that same object is handed to
                // onGuideProgress.
                case MSG_GUIDE_ENROL_PROGRESS /*9*/:
                    if (mEnrolCallback != null) {
                        GuideData gd = (GuideData) msg.obj;
                        packageGuideData(gd);
                        Log.d(TAG, "MSG_GUIDE_ENROL_PROGRESS guidedProgress: " + gd.guidedProgress);
                        if (gd.guidedLastTouchArray != null && gd.guidedLastTouchArray.length > 0) {
                            Log.d(TAG, "MSG_GUIDE_ENROL_PROGRESS guidedLastTouchArray[0]: " + gd.guidedLastTouchArray[0]);
                        }
                        if (gd.guidedNextTouchArray != null && gd.guidedNextTouchArray.length > 0) {
                            Log.d(TAG, "MSG_GUIDE_ENROL_PROGRESS guidedNextTouchArray[0]: " + gd.guidedNextTouchArray[0]);
                        }
                        mEnrolCallback.onGuideProgress((GuideData) msg.obj);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds the client stub first because the service's open needs it. Only on a true result does
     * it store the handler and link to death; a false result throws a RuntimeException, which the
     * static open does not catch.
     */
    private BiometricRecognizationManager(IFingerprintService service, Looper looper, int authenticationType) throws RemoteException {
        this.mService = service;
        EventHandler eventhHandler = new EventHandler(looper);
        this.mClient = new IFingerprintClient.Stub() {
            // Both stub methods run on binder threads and only enqueue a Message carrying the type
            // and its arguments.
            public void onMessage(int messageType, int arg1, int arg2) throws RemoteException {
                BiometricRecognizationManager.this.mEventhHandler.sendMessage(BiometricRecognizationManager.this.mEventhHandler.obtainMessage(messageType, arg1, arg2));
            }

            @Override
            public void onDataMessage(int messageType, GuideData msgData) throws RemoteException {
                BiometricRecognizationManager.this.mEventhHandler.sendMessage(BiometricRecognizationManager.this.mEventhHandler.obtainMessage(messageType, msgData));
            }
        };
        if (this.mService.open(this.mClient, authenticationType)) {
            this.mEventhHandler = eventhHandler;
            service.asBinder().linkToDeath(this.mFpServiceDeathRecipient, 0);
            return;
        }
        Log.e(TAG, "xFinger--error open failed:authenticationType = " + authenticationType);
        throw new RuntimeException();
    }

    /**
     * Returns null for any type other than 1, when the service is missing or disabled, when the
     * calling thread has no Looper, or on a RemoteException. The calling thread's looper becomes
     * the thread for all callbacks. A RuntimeException from a refused open propagates to the
     * caller.
     */
    public static BiometricRecognizationManager open(int authenticationType) {
        if (authenticationType == 1) {
            IFingerprintService service = getFingerprintService();
            if (service != null) {
                try {
                    if (service.getEnable(authenticationType)) {
                        Looper looper = Looper.myLooper();
                        if (looper == null) {
                            Log.e(TAG, "xFinger--error:BiometricRecognizationManager open failed: looper is null!");
                            return null;
                        }
                        return new BiometricRecognizationManager(service, Looper.myLooper(), authenticationType);
                    }
                    Log.e(TAG, "xFinger--error:the fingerprint service is disabled, you should enable the fingerprint service!");
                    return null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG, "xFinger--error:can't get fingerprint service!");
            return null;
        }
        return null;
    }

    /**
     * Converts raw arrays in place: last-touch into touch rect kind 1, next-touch into kind 2, and
     * the mask array into a list whose count is length / 8 by integer division, so 20 entries give
     * 2. Null or empty arrays are skipped.
     */
    public void packageGuideData(GuideData tempGd) {
        if (tempGd.guidedLastTouchArray != null && tempGd.guidedLastTouchArray.length > 0) {
            tempGd.setTouchRect(tempGd.guidedLastTouchArray, 1);
        }
        if (tempGd.guidedNextTouchArray != null && tempGd.guidedNextTouchArray.length > 0) {
            tempGd.setTouchRect(tempGd.guidedNextTouchArray, 2);
        }
        if (tempGd.guidedMaskArray != null && tempGd.guidedMaskArray.length > 0) {
            tempGd.setMaskList(tempGd.guidedMaskArray, tempGd.guidedMaskArray.length / 8);
        }
    }

    public void setCaptureCallback(CaptureCallback captureCallback) {
        this.mCaptureCallback = captureCallback;
    }

    /**
     * Unlinking happens only after release succeeds; a RemoteException from release leaves the
     * death recipient linked. The handler and callbacks are left in place.
     */
    public void release() {
        if (this.mClient != null) {
            try {
                this.mService.release(this.mClient);
                this.mService.asBinder().unlinkToDeath(this.mFpServiceDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes a null description and privacy mode 1, the value of PRIVACY_MODE_OWNER.
     */
    public int startEnrol(EnrolCallback enrolCallback, int id) {
        Log.i(TAG, "xFinger--startEnrol:id = " + id);
        return startEnrol(enrolCallback, id, null, (int) MSG_WAITING_FINGER);
    }

    /**
     * Stores the callback before the remote call so that events arriving at once are routed.
     * BIO_OK means only that the request was sent; results come through the callback. On a
     * RemoteException the callback stays stored and -1 is returned.
     */
    public int startEnrol(EnrolCallback enrolCallback, int id, String description, int privacy_mode) {
        Log.i(TAG, "xFinger--startEnrol:id = " + id + ",description = " + description + ",mode = " + privacy_mode);
        if (enrolCallback == null) {
            throw new NullPointerException();
        }
        this.mEnrolCallback = enrolCallback;
        try {
            this.mService.startEnrol(this.mClient, id, description, privacy_mode);
            return BIO_OK;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns a zero-length array on RemoteException.
     */
    public byte[] getIdentifySignedData() {
        try {
            return this.mService.getIdentifySignedData(this.mClient);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new byte[BIO_OK];
        }
    }

    /**
     * An empty array on RemoteException looks the same as having no enrolled ids.
     */
    public int[] getIds() {
        try {
            return this.mService.getIds(this.mClient);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new int[BIO_OK];
        }
    }

    /**
     * privacy_mode takes the PRIVACY_MODE_ flags.
     */
    public int[] getIds(int privacy_mode) {
        try {
            return this.mService.getIdsByPrivacyMode(this.mClient, privacy_mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new int[BIO_OK];
        }
    }

    public boolean setPrivacyMode(int id, int privacy_mode) {
        try {
            return this.mService.setPrivacyMode(this.mClient, id, privacy_mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 on RemoteException, which matches none of the PRIVACY_MODE_ flags.
     */
    public int getPrivacyMode(int id) {
        try {
            return this.mService.getPrivacyMode(this.mClient, id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return BIO_OK;
        }
    }

    /**
     * Both ids and the callback must be non-null; an empty ids array is passed on as it is.
     */
    public int startIdentify(IdentifyCallback identifyCallback, int[] ids) {
        Log.e(TAG, "xFinger--startIdentify");
        if (ids == null || identifyCallback == null) {
            throw new NullPointerException();
        }
        this.mIdentifyCallback = identifyCallback;
        try {
            this.mService.startIdentify(this.mClient, ids);
            return BIO_OK;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Works like the other overload but sends the signature with the ids; the signature is passed
     * on without a null check.
     */
    public int startIdentify(IdentifyCallback identifyCallback, int[] ids, byte[] signature) {
        if (ids == null || identifyCallback == null) {
            throw new NullPointerException();
        }
        this.mIdentifyCallback = identifyCallback;
        try {
            this.mService.startIdentifyForSign(this.mClient, ids, signature);
            return BIO_OK;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Asks the service to cancel the client's current operation; callbacks stay registered, so
     * late events still reach them.
     */
    public void abort() {
        try {
            this.mService.cancel(this.mClient);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false covers both a refusal by the service and a RemoteException.
     */
    public boolean deleteTemplateData(int fingerprintId) {
        try {
            return this.mService.removeData(this.mClient, fingerprintId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Static and independent of any opened instance; returns an empty array when the service is
     * missing or unreachable.
     */
    public static int[] getSupportedTypes() {
        IFingerprintService service = getFingerprintService();
        if (service == null) {
            return new int[BIO_OK];
        }
        try {
            return service.getAuthenticateSupportTypes();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new int[BIO_OK];
        }
    }

    /**
     * Returns the service's status, or -1 when the service is missing or a RemoteException occurs.
     */
    public static int setEnabled(int authenticationType, boolean isEnable) {
        IFingerprintService service = getFingerprintService();
        if (service == null) {
            return -1;
        }
        try {
            return service.setEnable(authenticationType, isEnable);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean getEnabled(int authenticationType) {
        IFingerprintService service = getFingerprintService();
        if (service == null) {
            return false;
        }
        try {
            return service.getEnable(authenticationType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1 on RemoteException; other values come from the service.
     */
    public int getDeviceState() {
        try {
            return this.mService.getAuthenticationState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Unlike most instance calls, this one is not tagged with the client binder.
     */
    public int setAssociation(String appPkgName, boolean enabled) {
        try {
            return this.mService.setAssociation(appPkgName, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean getAssociation(String appPkgName) {
        try {
            return this.mService.getAssociation(appPkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getDescription(int id) {
        try {
            return this.mService.getDescription(this.mClient, id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int setDescription(int id, String description) {
        try {
            return this.mService.setDescription(this.mClient, id, description);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns 1, the value of MSG_WAITING_FINGER, on RemoteException, unlike the -1 used
     * elsewhere.
     */
    public int setFingerPrintProperty(String property, int value) {
        Log.d(TAG, "xFinger--setProperty:property = " + property + " , value = " + value);
        try {
            return this.mService.setServiceProperty(property, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return MSG_WAITING_FINGER;
        }
    }

    /**
     * Registers all three callbacks before starting a combined enrol-and-identify run, so capture,
     * enrolment and identify events can all be dispatched during it.
     */
    public int startEnrolAndIdentifyForMMITest(CaptureCallback captureCallback, EnrolCallback enrolCallback, IdentifyCallback identifyCallback) {
        Log.e(TAG, "xFinger--startEnrolAndIdentifyTest()");
        if (captureCallback == null || enrolCallback == null || identifyCallback == null) {
            throw new NullPointerException();
        }
        this.mCaptureCallback = captureCallback;
        this.mEnrolCallback = enrolCallback;
        this.mIdentifyCallback = identifyCallback;
        try {
            this.mService.startEnrolAndIdentify(this.mClient);
            return BIO_OK;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns false when there is no service or on a RemoteException; type is one of the
     * VIBRATOR_SWITCH_TYPE_ values.
     */
    public boolean setVibratorSwitch(int type, boolean enable) {
        boolean ret = false;
        if (this.mService != null) {
            try {
                ret = this.mService.setVibratorSwitch(this.mClient, type, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns 0 when there is no service or on a RemoteException.
     */
    public long getVibratorTime() {
        long ret = 0;
        if (this.mService != null) {
            try {
                ret = this.mService.getVibratorTime(this.mClient);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * asInterface yields null when no binder is registered under this name, which the static
     * callers check for.
     */
    private static IFingerprintService getFingerprintService() {
        return IFingerprintService.Stub.asInterface(ServiceManager.getService("fingerprints_service"));
    }
}
