/*
 * Runs the communication detection (SIM, service state and calls) asynchronously and reports
 * completion to a TaskListenerInterface. init registers a broadcast receiver and posts
 * MESSAGE_START_CHECK to a LocalHandler on its own HandlerThread. Unsupported environments finish
 * after a one-second delay with onTestComplete(false); otherwise the detect items are sent to
 * DetectService. The receiver collects each DetectResult broadcast until the count reaches the
 * number of items sent. The handler then unregisters, computes the summary code with
 * RealTimeDetectOfCallAndSignal and reports onTestComplete(true). The category list and that code
 * are static, read elsewhere through getDetectCategory and getDetectResult.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DetectService;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SimTest {
    private final static String TAG = "SimTest";

    /**
     * Delay in milliseconds before an unsupported run reports completion.
     */
    private final static int UNSUPPORTED_CHECK_TIMEOUT = 1000;
    private final static int MESSAGE_START_CHECK = 0;
    private final static int MESSAGE_HARDWARE_CHECK = 5;
    private final static int MESSAGE_SAVE_HARDWARE_RESULT = 6;
    private final static int MESSAGE_UNSUPPORTED_CHECK = 7;
    private final static int CARD_NUM = 2;
    private final static int DETECT_FALG = 2;

    private Context mContext;
    /**
     * Zero until MESSAGE_HARDWARE_CHECK sets it; the receiver compares the collected results
     * against it.
     */
    private int totalTestItems = 0;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private TaskListenerInterface mDetectionListener;
    private CommunicationReceiver receiver = null;

    /**
     * Static, so the values outlive this instance and are shared with
     * RealTimeDetectOfCallAndSignal and other callers; the list is null until the first hardware
     * check.
     */
    private static List<String> sDetectCategoryList;
    private static int sCommunicationResult;

    private List<DetectResult> mDetectResultLists = new ArrayList<>();


    /**
     * Registered for both progress and result actions but reacts only to results; a broadcast
     * without extras is ignored.
     */
    public class CommunicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("teledetect.intent.action.DETECT_RESULT".equals(intent.getAction())) {
                Log.d(TAG, " CommunicationReceiver onReceive");

                Bundle data = intent.getExtras();
                if (data == null) {
                    return;
                }

                DetectResult result = data.getParcelable("detect_result");
                mDetectResultLists.add(result);

                // Once every started item has reported, saving is handed to the handler thread
                // rather than done inside onReceive.
                if (mDetectResultLists.size() >= totalTestItems) {
                    mHandler.sendEmptyMessage(MESSAGE_SAVE_HARDWARE_RESULT);
                }
            }
        }
    }

    private class LocalHandler extends Handler {

        LocalHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {

            // Minimum SDK level for a supported run.
            final int swuigGracefulVersion = 23;

            switch (msg.what) {
                case MESSAGE_START_CHECK:
                    if (DetectUtil.isMtkPlatform() || CommonUtils.getSdkVersion() < swuigGracefulVersion) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UNSUPPORTED_CHECK, UNSUPPORTED_CHECK_TIMEOUT);
                    } else {
                        mHandler.sendEmptyMessage(MESSAGE_HARDWARE_CHECK);
                    }
                    break;

                case MESSAGE_HARDWARE_CHECK:
                    // When both slots hold a ready SIM whose operator passes DetectUtil's card
                    // check, the run ends as unsupported after the delay.
                    if (isBothChinaTelecomSim() && !DetectUtil.isMtkPlatform()) {
                        // Keeps 1 or -3 from an earlier run; any other previous value becomes -1.
                        if (sCommunicationResult != 1 && sCommunicationResult != -3) {
                            sCommunicationResult = -1;
                            Log.i(TAG, "BothChinaTelecomSim return: ");
                        }
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UNSUPPORTED_CHECK, UNSUPPORTED_CHECK_TIMEOUT);
                        return;
                    }
                    if (CommonUtils.getEmuiVersion() < 9.0) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UNSUPPORTED_CHECK, UNSUPPORTED_CHECK_TIMEOUT);
                    } else {
                        Log.d(TAG, "final result: " + sCommunicationResult);
                        // The category list is stored statically before starting, because
                        // RealTimeDetectOfCallAndSignal later reads it through getDetectCategory
                        // to decide on call advice.
                        sDetectCategoryList = DetectItem.getDetectCategory(true, true, DetectUtil.isUserDataEnabled(mContext));
                        ArrayList<DetectItem> itemList = DetectItem.getDetectItemByCategory(sDetectCategoryList);
                        // Must be set before results arrive, or the receiver's count check would
                        // compare against a stale value.
                        totalTestItems = itemList.size();
                        Intent intent = new Intent();
                        intent.setClass(mContext, DetectService.class);
                        // Explicit component and package, so the service is started only within
                        // this app.
                        intent.setPackage(mContext.getPackageName());
                        intent.putParcelableArrayListExtra("DetectItem", itemList);
                        mContext.startService(intent);
                    }
                    break;

                case MESSAGE_UNSUPPORTED_CHECK:
                    Log.i(TAG, "unsupported check complete");
                    // Unregisters the receiver created by init; both completion messages do this.
                    mContext.unregisterReceiver(receiver);
                    mDetectionListener.onTestComplete(false);
                    break;

                case MESSAGE_SAVE_HARDWARE_RESULT:
                    mContext.unregisterReceiver(receiver);
                    // Builds the summary code from all collected results and stores it statically
                    // for getDetectResult.
                    sCommunicationResult = new RealTimeDetectOfCallAndSignal(mContext, mDetectResultLists).getDetectTotalResult();
                    Log.d(TAG, "final result2: " + sCommunicationResult);
                    mDetectionListener.onTestComplete(true);
                    break;
            }
        }
    }

    private boolean isBothChinaTelecomSim() {
        // Index i is the slot checked by the loop over CARD_NUM slots.
        boolean[] isChinaTelecomSim = new boolean[2];
        for (int i = 0; i < CARD_NUM; i++) {
            if (DetectUtil.getSimState(mContext, i) == TelephonyManager.SIM_STATE_READY && DetectUtil.isChinaTelcomCard(HwTelephonyManager.getSimOperator(i))) {
                isChinaTelecomSim[i] = true;
            }
        }
        if (isChinaTelecomSim[0] && isChinaTelecomSim[1]) {
            return true;
        }
        return false;
    }

    public void init(TaskListenerInterface listener) {
        Log.i(TAG, " enter into init");
        // The thread and handler are created once and reused by later init calls.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new LocalHandler(mHandlerThread.getLooper());
        }
        mDetectionListener = listener;

        // Drops results of a previous run so the count check starts from zero.
        mDetectResultLists.clear();
        // Dynamically register broadcast
        receiver = new CommunicationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("teledetect.intent.action.DETECT_PROGRESS");
        filter.addAction("teledetect.intent.action.DETECT_RESULT");
        // Only broadcasters holding this permission can deliver to the receiver.
        mContext.registerReceiver(receiver, filter, "com.huawei.ddtTest.permission.MY_BROADCAST", null);

        // Posted after registration so no result broadcast can arrive before the receiver exists.
        mHandler.sendEmptyMessage(MESSAGE_START_CHECK);
    }

    public static List<String> getDetectCategory() {
        return sDetectCategoryList;
    }

    /**
     * Summary code from the last completed run, or the value set in the operator branch.
     */
    public static int getDetectResult() {
        return sCommunicationResult;
    }

    public SimTest(Context context) {
        mContext = context;
    }
}
