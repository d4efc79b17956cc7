/*
 * Runs the NFC function check on a private HandlerThread. The public init, start and finish calls
 * only post messages, and NFCDetectionHandler runs them one at a time in the order they were
 * posted. The constructor records whether the device declares the NFC feature and has a default
 * adapter, picks the module name from the flag, starts the thread and builds the
 * NfcFaultTreeDetection helper. Starting hands off to that helper, which records fault-tree
 * advice, and then notifies the listener. Finishing quits the thread and saves mNFCStatus through
 * the saver chosen by the detect flag, so startTestNFC must run before finishTestNFC for that
 * status to reflect the feature check.
 */
package com.huawei.detectrepair.detectionengine.detections.function.nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.common.FunctionDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;

public class NfcDetection extends FunctionDetection {
    /**
     * Nfc Tag
     */
    private static final String TAG = "NFCDetection";

    /**
     * Message Init
     */
    private static final int MSG_INIT_NFC_DETECTION = 101;

    /**
     * Message start
     */
    private static final int MSG_START_NFC_DETECTION = 102;

    /**
     * Message Stop
     */
    private static final int MSG_STOP_NFC_DETECTION = 103;

    /**
     * module name used for remote detection
     */
    public static final String MODULE_NAME_FOR_REMOTE = "nfc_detection";

    /**
     * status of the NFC test
     */
    private enum NFCStatus {
        /**
         * OK stays unless startTestNFC finds no feature or no adapter and sets NA;
         * FAULT_TREE_FAILED has no case in saveTestResult, so nothing is saved for it.
         */
        OK, NA, FAULT_TREE_FAILED
    }

    /**
     * name of the handler thread
     */
    private static final String NFC_HANDLER_THREAD_NAME = "NFCThread";

    /**
     * listener for test result
     */
    private TaskListenerInterface mListener;

    /**
     * boolean for Nfc original state
     */
    private boolean mOriginalState;

    /**
     * flag for check the NFC system feature
     */
    private boolean mHasNFCSystemFeature = false;

    /**
     * flag for get the status of NFC
     */
    private NFCStatus mNFCStatus = NFCStatus.OK;

    /**
     * looper of the creating thread
     */
    private Looper mLooper;

    /**
     * flag to check the request from MMI
     */
    private boolean mReqFromMMI = false;

    /**
     * handler processing the test messages
     */
    private NFCDetectionHandler mHandler = null;
    /**
     * Background thread whose looper serves mHandler; once handleStopNFCDetection quits it, later
     * messages are not handled.
     */
    private HandlerThread mHandlerThread;

    /**
     * Null when the platform returns no default adapter; together with mHasNFCSystemFeature it
     * decides whether the NFC test can run.
     */
    private NfcAdapter mNfcAdapter = null;

    /**
     * Key under which results are saved; switched to MODULE_NAME_FOR_REMOTE when the flag is 1.
     */
    private String moduleName = "nfc";

    private NfcFaultTreeDetection mNfcFaultTreeDetection;

    public NfcDetection(Context context, int flag, FaultTreeInstance faultTreeInstance) {
        super(context, flag);
        // Returning here leaves mHandler null, so every public method afterwards only logs and
        // returns.
        if (context.getSystemService(Context.ACTIVITY_SERVICE) == null) {
            Log.e(TAG, "getSystemService is null");
            return;
        }

        // A missing PackageManager is logged and leaves mHasNFCSystemFeature false, as on a device
        // without NFC.
        final PackageManager pm = mContext.getPackageManager();
        if (pm == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        } else if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            mHasNFCSystemFeature = true;
        }

        // Check NFCAdapter instance
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_NFC_ADAPTER_NULL");
        }

        mDetectFlag = flag;
        // flag 1: remote detection
        if (flag == 1) {
            moduleName = MODULE_NAME_FOR_REMOTE;
        }

        // create a global handler to process the message
        mLooper = Looper.myLooper();
        // The thread must be started before getLooper so that its looper exists; all messages are
        // then handled on this thread rather than the caller's.
        mHandlerThread = new HandlerThread(NFC_HANDLER_THREAD_NAME);
        mHandlerThread.start();
        mHandler = new NFCDetectionHandler(mHandlerThread.getLooper());
        // The helper gets the same flag, so both classes save through the same saver and under the
        // same module name.
        mNfcFaultTreeDetection = new NfcFaultTreeDetection(context, flag, faultTreeInstance);
    }
    /**
     * MMI call this method to init test
     * @param reqFromMMI  request from MMI
     */

    public void initTestNFC(boolean reqFromMMI) {
        if (mHandler == null) {
            Log.e(TAG, "startTestNFC mHandler == null!");
            return;
        }
        // The payload is the MMI flag; the handler later reads the original NFC state on the
        // background thread.
        Message msg = mHandler.obtainMessage(MSG_INIT_NFC_DETECTION, reqFromMMI);
        mHandler.sendMessage(msg);
    }

    /**
     * MMI call this method to start test
     * @param listener for test result
     */
    public void startTestNFC(TaskListenerInterface listener) {
        // The listener is stored before the handler check so that setTestOver can reach it.
        mListener = listener;
        if (mHandler == null) {
            Log.e(TAG, "startTestNFC mHandler == null!");
            return;
        }

        /* support NFC systemFeature,while not, return NA */
        if (!mHasNFCSystemFeature || mNfcAdapter == null) {
            Log.e(TAG, "This device has no NFC systemFeature." + "mHasNFCSystemFeature:"
                    + mHasNFCSystemFeature);
            // Completion is reported at once here, yet the start message is still posted below;
            // handleStartNFCDetection skips the test for the same reason.
            mNFCStatus = NFCStatus.NA;
            setTestOver(true);
        }

        Message msg = mHandler.obtainMessage(MSG_START_NFC_DETECTION);
        mHandler.sendMessage(msg);
    }

    /**
     * The fault-tree check runs first, so its advice is recorded before the listener hears that
     * the test is complete.
     */
    private void startTest() {
        mNfcFaultTreeDetection.startFtaDetect();
        setTestOver(true);
        DetectHelper.isFinalTest();
    }

    /**
     * finish test
     * @param context for finish
     */
    public void finishTestNFC(Context context) {
        if (mHandler == null) {
            Log.e(TAG, "finishTestNFC mHandler == null!");
            return;
        }

        // The stop message queues behind any pending init or start message, so the status is saved
        // only after those have run.
        Message msg = mHandler.obtainMessage(MSG_STOP_NFC_DETECTION);
        mHandler.sendMessage(msg);
    }

    /**
     * Reports completion to the listener stored by startTestNFC, which must be called first; the
     * listener always receives true.
     */
    private void setTestOver(boolean result) {
        mListener.onTestComplete(true);
    }

    /**
     * With OK, flags 0 and 1 save 0, while flag 2 or higher saves -1 plus a level-3 fault id; NA
     * saves -1 and another level-3 fault id. For example, flag 1 with OK saves 0 under
     * nfc_detection.
     */
    private void saveTestResult(NFCStatus status) {
        if (status == null) {
            return;
        }
        Log.i(TAG, "save status, status:" + status.toString());
        switch (status) {
            case OK:
                Log.d(TAG, "nfc test success.");
                if(mDetectFlag < 2) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                            updateResultOfTestItem(moduleName, 0);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                            updateResultOfTestItem(moduleName, -1);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultId(moduleName, "834001005", 3);
                }
                break;
            case NA:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(moduleName, -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultId(moduleName, "832001001", 3);
                break;
            default:
                break;
        }
    }

    private void handleStartNFCDetection() {
        // Rechecked because startTestNFC posts the start message even after reporting NA.
        if (!mHasNFCSystemFeature || mNfcAdapter == null) {
            Log.e(TAG, "handleStartNFCDetection: this device has no NFC systemFeature.");
        } else {
            // Below Android M nothing runs here, and the listener is not notified by this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startTest();
            }
        }
    }

    private void handleStopNFCDetection() {
        // don't accept more message.
        try {
            if (mHandlerThread != null) {
                // Quitting stops further messages from being handled; the rest of this method
                // still runs, because the loop ends only after the current message.
                mHandlerThread.quit();
            }
        } catch (IllegalArgumentException illegalEx) {
            Log.e(TAG, "IllegalArgumentException");
        }
        saveTestResult(mNFCStatus);
    }


    /**
     * Dispatches the three message codes on the background looper; any other code is only logged.
     */
    private class NFCDetectionHandler extends Handler {
        NFCDetectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_NFC_DETECTION:
                    Log.i(TAG, "init to Test NFC");
                    // Runs on the handler thread, so reading the NFC state does not block the
                    // caller.
                    mOriginalState = SystemOriginalState.getNfcState(mContext);
                    Log.i(TAG, "NFC origin openend:" + mOriginalState);
                    if (msg.obj instanceof Boolean) {
                        // Only a Boolean payload is taken; anything else leaves mReqFromMMI at its
                        // previous value.
                        mReqFromMMI = (boolean) msg.obj;
                    }
                    break;
                case MSG_START_NFC_DETECTION:
                    Log.i(TAG, "start to Test NFC");
                    handleStartNFCDetection();
                    break;
                case MSG_STOP_NFC_DETECTION:
                    Log.i(TAG, "stop to Test NFC");
                    handleStopNFCDetection();
                    break;
                default:
                    Log.e(TAG, "do not support this message");
                    break;
            }
        }
    }
}
