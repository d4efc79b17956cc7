/*
 * Runs a queue of detection items one at a time on a background HandlerThread and reports progress
 * to an attached view. startDetections posts a list to the worker, which keeps a copy of the names
 * and calls startAllDetectEngine. That method takes the head item and runs it either as an
 * interactive (MMI) test or as an automatic test through DetectionManager. The callbacks
 * DetectionCallBack.onFinished and MmiCallBack.error call startAllDetectEngine again, so the queue
 * shrinks by one item per round until it is empty and the view's onDetectFinished is called.
 * attachDetectUi must be called before detection starts, because the view is used without a null
 * check.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.detectrepair.detectionengine.listener.IDetectionListener;
import com.huawei.detectrepair.detectionengine.listener.LoadDetectActivityListener;
import com.huawei.detectrepair.detectionengine.records.ResultRecord;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * message presenter of wireless test
 */
public class WirelessTestPresenter implements IWirelessTestPresenter {
    private static final String TAG = "WirelessTestPresenter";
    private static final String DMD_TEST = "dmd";
    private static final String SUPPORT_LED = "ro.config.hw_support_led";
    private static final String ITEM_INDICATOR_LED = "indicator_led";
    private static final int START_DETECT_MESSAGE = 0;
    private static final int START_DMD_MESSAGE = 1;
    /**
     * Initial capacity only; on non-foldable devices initMmiList adds exactly 15 names, and on
     * foldable devices 12.
     */
    private static final int MMI_LIST_SIZE = 15;
    private static final int DETECTION_LIST_SIZE = 35;
    /**
     * Names run as interactive tests; any name not listed here is run as an automatic detection.
     */
    private List<String> mAllMmiList = new ArrayList<String>(MMI_LIST_SIZE);

    private DetectionManager mDetectionManager;
    private Handler mWorkHandler;
    /**
     * Pending queue; it is the caller's own List object from the message, so removing each started
     * item also empties the caller's list.
     */
    private List<String> mDetectList;
    private HandlerThread mHandlerThread;
    private IWirelessTestView mWiressTestTestView;
    private Activity mActivity;
    /**
     * Copy of the requested names made before the queue is consumed; only read for logging.
     */
    private List<String> mDetectNameList;

    public WirelessTestPresenter(Activity activity) {
        this.mActivity = activity;
        mDetectionManager = DetectionManager.getInstance();
        initMmiList();
        initWorkHandler();
    }

    private void initMmiList() {
        // On foldable devices these three items are left out, so a request for them runs as an
        // automatic detection instead.
        if (!HwFoldScreenManagerEx.isFoldable()) {
            mAllMmiList.add("front_camera");
            mAllMmiList.add("finger_touch");
            mAllMmiList.add("lcd_display");
        }
        mAllMmiList.add("loud_speaker");
        mAllMmiList.add("telephone_receiver");
        mAllMmiList.add("micro_phone");
        mAllMmiList.add("flash_light");
        mAllMmiList.add("vibrator");
        mAllMmiList.add("rear_camera");
        mAllMmiList.add("finger_print");
        mAllMmiList.add("proximity_mmi");
        mAllMmiList.add("light_mmi");
        mAllMmiList.add("keyboard");
        mAllMmiList.add("nfc");
        mAllMmiList.add(ITEM_INDICATOR_LED);
    }

    @Override
    public void attachDetectUi(IWirelessTestView ui) {
        this.mWiressTestTestView = ui;
    }

    @Override
    public void startDetection(String taskName) {
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(START_DMD_MESSAGE, taskName);
            mWorkHandler.sendMessage(message);
        }
    }

    @Override
    public void startDetections(List<String> taskList) {
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, taskList);
            mWorkHandler.sendMessage(message);
        }
    }

    @Override
    public void startInteractionDetection(String tag, Activity activity, LoadDetectActivityListener listener) {
        if (mDetectionManager != null) {
            Utils.setSideDetectionFlag(5);
            mDetectionManager.startInteractionDetection(tag, activity, 2, listener);
        }
    }

    private void initWorkHandler() {
        if (mHandlerThread == null) {
            // The thread is started before getLooper, which waits until the thread's looper
            // exists; every message then runs on this thread.
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    public void startAllDetectEngine() {
        // A null queue only logs, so the view is never told that detection finished.
        if (mDetectList == null) {
            Log.i(TAG, "mDetectTaskList is null");
        } else if (mDetectList.size() == 0) {
            // An empty queue, either at the start or after the last item, ends the run.
            mWiressTestTestView.onDetectFinished();
        } else {
            String detectTaskName = mDetectList.get(0);
            // For MMI items the head stays in the queue here and startMMIDetection removes it;
            // automatic items are removed before they start.
            if (isMmiTest(detectTaskName)) {
                Log.i(TAG, "Detection item : " + detectTaskName + ", Detection Type : MMI");
                startMMIDetection();
            } else {
                Log.i(TAG, "Detection item : " + detectTaskName + ", Detection Type : Automatic");
                mDetectList.remove(0);
                startSpecificDetectEngine(detectTaskName);
            }
        }
    }

    private boolean isMmiTest(String taskName) {
        return mAllMmiList.contains(taskName);
    }

    public void startSpecificDetectEngine(String item) {
        if (mDetectionManager != null) {
            Utils.setSideDetectionFlag(5);
            mDetectionManager.startSpecificDetection(item, new DetectionCallBack(), 2);
        }
    }

    public void startMMIDetection() {
        // get(0) is the first requested name, not the current item; the list is non-empty here
        // because this path is reached only when the queue was non-empty when it was copied.
        Log.i(TAG, "size:" + mDetectNameList.size() + " , " + mDetectNameList.get(0));
        String item = mDetectList.get(0);
        mDetectList.remove(0);
        // The property defaults to true, so the LED is skipped only when the device sets it to
        // false. For a queue of indicator_led and nfc on such a device, a fault and a result of -1
        // are saved under "led", and the direct call below starts nfc without showing any UI.
        if (ITEM_INDICATOR_LED.equals(item) && !SystemPropertiesEx.getBoolean(SUPPORT_LED, true)) {
            String ledItem = "led"; // item of result
            DetectResultSaverFactory.getDetectResultSaver(2)
                    .addFaultId(ledItem, "845006004", 3);
            DetectResultSaverFactory.getDetectResultSaver(2)
                    .updateResultOfTestItem(ledItem, -1);
            startAllDetectEngine();
        } else {
            Utils.setSideDetectionFlag(5);
            DetectionManager.getInstance().startInteractionDetection(
                    item, mActivity, 2, new MmiCallBack());
        }
    }

    /**
     * Only the error path is handled here, so an item that fails to load moves on to the next item
     * and does not stall the queue.
     */
    class MmiCallBack implements LoadDetectActivityListener {
        @Override
        public void error(String tag, int errorId) {
            startAllDetectEngine();
        }
    }

    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DETECT_MESSAGE:
                    // instanceof already rejects null; the element type is not checked, so the
                    // cast is unchecked.
                    if (msg.obj != null && msg.obj instanceof List) {
                        mDetectList = (List<String>) msg.obj;
                        mDetectNameList = new ArrayList<String>(DETECTION_LIST_SIZE);
                        // keep a copy of the task names, mDetectList is consumed while detecting
                        mDetectNameList.addAll(mDetectList);
                        startAllDetectEngine();
                    }
                    break;
                case START_DMD_MESSAGE:
                    // The task name in msg.obj is not read; this message only tells the view that
                    // detection has finished.
                    mWiressTestTestView.onDetectFinished();
                    break;
                default:
                    break;
            }
        }
    }

    class DetectionCallBack implements IDetectionListener {
        @Override
        public void onDetectionBegin(String detectTaskName) {
            Log.d(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String detectTaskName, ResultRecord record) {
            // Completion of the "dmd" item is not reported as progress; every other item updates
            // the view.
            if (!DMD_TEST.equals(detectTaskName)) {
                mWiressTestTestView.updateDetectProcess(detectTaskName);
            }
        }

        @Override
        public void onFinished() {
            // Each finished automatic item advances the queue to the next item.
            startAllDetectEngine();
        }
    }
}
