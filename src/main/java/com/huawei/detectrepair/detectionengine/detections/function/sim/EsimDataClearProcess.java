/*
 * Clears the device's eSIM profiles and reports the result through an EsimDataClearListener.
 * clearData starts a private handler thread and checks that the platform and hardware support
 * eSIM. It then registers a receiver, switches slots when needed, reads the EID and asks
 * HwTelephonyManager to reset the eUICC memory, passing a PendingIntent. The completion broadcast
 * posts a success message. A failure message, posted with a 10 s delay in clearData's finally
 * block, serves as a timeout. Both messages run on the handler thread, which calls finishProcess
 * to notify the listener, stop the thread and unregister the receiver.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sim;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.text.TextUtils;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.detectrepair.detectionengine.utils.EsimUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

public class EsimDataClearProcess {
    private static final String TAG = "EsimDataClearProcess";

    /**
     * Action of the broadcast that the reset request's PendingIntent sends back; the receiver
     * below is registered for this same action.
     */
    private static final String CLEAR_ACTION = "HW_DDT_DETECT_CLEAR_ESIM_DATA_ACTION";

    private static final long ESIM_CLEAR_TIME = 100L;

    private static final long ESIM_SWITCH_TIME = 2000L;

    /**
     * Delay after which a pending failure message ends the process if no completion broadcast has
     * arrived first.
     */
    private static final long ESIM_FAIL_OUT_TIME = 10000L;

    private static final int RESET_OPTION_DELETE_OPERATIONAL_PROFILES = 1;

    private static final int RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS = 4;

    private static final String CLEAR_MSG_THREAD_NAME = "CLEAR_MSG_THREAD";

    private static final int REQUEST_CODE_CLEAR = 10;

    private static final int SHIFT_NUMBER = 2;

    private static final int MSG_ESIM_CLEAR_SUCC = 101;

    private static final int MSG_ESIM_CLEAR_FAIL = 102;

    private Context mContext = null;

    private EsimDataClearListener mClearListener = null;

    private HandlerThread mClearMsgThread = null;

    private Handler mClearMsgHandler = null;

    /**
     * Any broadcast with the clear action counts as success; the intent's extras and result code
     * are not inspected, and the work is handed over to the message thread.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "clear eSim data succ");
            sendClearSuccMsg();
        }
    };

    private void initParameter(Context context, EsimDataClearListener listener) {
        mContext = context;
        mClearListener = listener;
        startClearMsgThread();
    }

    /**
     * Posts from the receiver and from clearData all land on this one looper, so success and
     * timeout are handled one at a time and never race each other.
     */
    private void startClearMsgThread() {
        mClearMsgThread = new HandlerThread(CLEAR_MSG_THREAD_NAME);
        mClearMsgThread.start();
        mClearMsgHandler = new Handler(mClearMsgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i(TAG, "handleMessage msg:" + msg.what);
                switch (msg.what) {
                    case MSG_ESIM_CLEAR_SUCC:
                        // Cancels the delayed timeout posted by clearData so that no failure is
                        // reported after the success.
                        removeMessages(MSG_ESIM_CLEAR_FAIL);
                        finishProcess(true);
                        break;
                    case MSG_ESIM_CLEAR_FAIL:
                        finishProcess(false);
                        break;
                    default:
                        Log.e(TAG, "ClearMsgHandler handleMessage msg error");
                        break;
                }
            }
        };
    }

    private void stopClearMsgThread() {
        if (mClearMsgThread == null) {
            mClearMsgHandler = null;
            return;
        }
        try {
            mClearMsgThread.quitSafely();
            // finishProcess normally runs on this very thread from handleMessage, and a thread
            // joining itself would never return, so the join is skipped there and the looper
            // simply stops after the current message.
            if (Thread.currentThread() != mClearMsgThread) {
                mClearMsgThread.join();
            }
            mClearMsgThread = null;
            mClearMsgHandler = null;
        } catch (InterruptedException e) {
            Log.e(TAG, "stopClearMsgThread error");
        }
    }

    private void sendClearSuccMsg() {
        if (mClearMsgHandler != null) {
            mClearMsgHandler.sendEmptyMessage(MSG_ESIM_CLEAR_SUCC);
        } else {
            Log.e(TAG, "sendClearMsgSucc null error");
        }
    }

    private void sendClearFailMsg() {
        if (mClearMsgHandler != null) {
            // Posted with a delay, so it acts as a timeout rather than an immediate failure; if
            // finishProcess or the unsupported-device path has already cleared the handler,
            // nothing is posted and only an error is logged.
            mClearMsgHandler.sendEmptyMessageDelayed(MSG_ESIM_CLEAR_FAIL, ESIM_FAIL_OUT_TIME);
        } else {
            Log.e(TAG, "sendClearMsgFail null error");
        }
    }

    /**
     * Reports through the listener, either directly or later from the message thread. An EMUI
     * version check failure, repair mode, or missing eSIM support is reported as success, since
     * there is nothing to clear.
     */
    public void clearData(Context context, EsimDataClearListener listener) {
        if (context == null) {
            Log.e(TAG, "clearData context null error");
            listener.clearFail();
            return;
        }
        initParameter(context, listener);
        if (!EsimUtil.isOverEmui10() || CommonUtils.isRepairMode()) {
            Log.i(TAG, "emui version or repair mode unsupported");
            listener.clearSucc();
            return;
        }
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            Object systemService = context.getSystemService("euicc");
            EuiccManager euiccManager = null;
            if (systemService instanceof EuiccManager) {
                euiccManager = (EuiccManager) systemService;
            }
            if (!checkEsimSupported(euiccManager, hwTelephonyManager)) {
                stopClearMsgThread();
                listener.clearSucc();
                return;
            }
            // Registered before the reset request so that the completion broadcast has a receiver
            // when it arrives.
            registerReceiver(context);
            int esimType = EsimUtil.getEsimType();
            switchEsimSlots(esimType, hwTelephonyManager);
            // The EID is read only after the slot switch; an empty or absent EID ends the process
            // at once as a failure.
            String esimIdStr = "";
            if (euiccManager != null) {
                esimIdStr = euiccManager.getEid();
            }
            Log.i(TAG, "esimIdStr");
            if (!TextUtils.isEmpty(esimIdStr)) {
                resetEsimMemory(context, hwTelephonyManager, esimIdStr);
            } else {
                finishProcess(false);
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException :");
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException :");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException :");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        } finally {
            // Runs on every path, including caught exceptions, so an error ends as a failure after
            // the timeout unless a success message arrives first.
            sendClearFailMsg();
        }
    }

    private void switchEsimSlots(int esimType, HwTelephonyManager hwTelephonyManager)
        throws InterruptedException, NoClassDefFoundError, NoSuchMethodError {
        if (hwTelephonyManager == null) {
            Log.e(TAG, "switchEsimSlots hwTelephonyManager null error");
            return;
        }
        // Only sub-switch eSIM types get slot 1 switched to the eUICC before the reset; the 2 s
        // sleep gives the switch time and blocks the caller's thread.
        if (EsimUtil.isSubSwitchType(esimType)) {
            boolean isCurrentUseEsim = hwTelephonyManager.isEuicc(1);
            Log.i(TAG, "isCurrentUseEsim:" + isCurrentUseEsim);
            if (!isCurrentUseEsim) {
                Log.i(TAG, "isEsimSwitchSuccess:" +
                    hwTelephonyManager.switchSlots(EsimUtil.SWITCH_ESIM_ON));
                Thread.sleep(ESIM_SWITCH_TIME);
            }
        }
    }

    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(CLEAR_ACTION);
        // Limits the broadcast to this app's package, so the receiver registered for CLEAR_ACTION
        // is the one that gets it.
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, REQUEST_CODE_CLEAR, intent, SHIFT_NUMBER);
    }

    private void resetEsimMemory(Context context, HwTelephonyManager hwTelephonyManager, String esimIdStr)
        throws InterruptedException, NoClassDefFoundError, NoSuchMethodError {
        // The options are bit flags: 1 | 4 = 5, requesting both deletion of operational profiles
        // and a reset of the default SM-DP address.
        int resetOption = RESET_OPTION_DELETE_OPERATIONAL_PROFILES | RESET_OPTION_RESET_DEFAULT_SMDP_ADDRESS;
        PendingIntent pendingIntent = getPendingIntent(context);
        // This only issues the request; the outcome arrives later as the PendingIntent broadcast.
        hwTelephonyManager.resetMemory(esimIdStr, resetOption, pendingIntent);
        Thread.sleep(ESIM_CLEAR_TIME);
    }

    private boolean checkEsimSupported(EuiccManager euiccManager, HwTelephonyManager hwTelephonyManager)
        throws NoExtAPIException {
        // A false result makes clearData report success without clearing, so each failed check
        // here means there is nothing to clear.
        if (euiccManager == null || hwTelephonyManager == null) {
            Log.i(TAG, "device manager unsupported");
            return false;
        }
        int esimType = EsimUtil.getEsimType();
        Log.i(TAG, "esimType:" + esimType);
        if (!EsimUtil.isHasEsimHardWare(esimType)) {
            Log.i(TAG, "esimType unsupported");
            return false;
        }
        if (!euiccManager.isEnabled()) {
            Log.i(TAG, "euiccManager unsupported");
            return false;
        }
        return true;
    }

    private void registerReceiver(Context context) {
        IntentFilter clearFilter = new IntentFilter(CLEAR_ACTION);
        context.registerReceiver(mBroadcastReceiver, clearFilter, "com.huawei.hwdetectrepair.BROADCAST_ACCESS", null);
    }

    private void unregisterReceiver(Context context) {
        if (context == null || mBroadcastReceiver == null) {
            return;
        }
        context.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The listener is called before teardown; teardown stops the thread and unregisters the
     * receiver using the context saved by initParameter.
     */
    private void finishProcess(boolean isSuccess) {
        if (mClearListener == null) {
            Log.e(TAG, "finishProcess Listener null error");
            return;
        }
        if (isSuccess) {
            mClearListener.clearSucc();
        } else {
            mClearListener.clearFail();
        }
        stopClearMsgThread();
        unregisterReceiver(mContext);
    }
}
