/*
 * Drives remote diagnosis tests. The constructor starts a background HandlerThread and initialises
 * DetectTaskManager, and work posted through initialize and startAutoDetections runs on that
 * thread. initialize records the current auto-brightness state in preferences and then calls back
 * with 0. startAutoDetections runs the item list given at construction through DetectTaskManager.
 * Its listener counts completions, reports each one to the attached view, and saves a remote
 * result XML once the count reaches zero. Since the listener uses both the view and the start
 * time, attachDetectUi and setStartTime must be called before detections finish.
 */
package com.huawei.hwdetectrepair.remotediagnosis.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ResourceReleaseUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Presenter for remote diagnosis tests
 *
 */
public class DiagnosisTestPresenter implements RemotePresenterInterface {
    private static final String TAG = DiagnosisTestPresenter.class.getSimpleName();
    private static final int INITIALIZE_STATUS = 2;
    private static final int DEFAULT_MAP_SIZE = 3;
    private static final int START_DETECTION = 3;

    private Context mContext;
    private RemoteViewInterface mDiagnosisTestView;
    private List<String> mDetectItems;
    private HandlerThread mHandlerThread;

    private WorkHandler mWorkHandler;
    private Consumer<Object> mInitCallback;
    private String mDetectionExtraInfoJson;
    /**
     * This holds epoch milliseconds from setStartTime. onFinished subtracts it from the current
     * time, so if it is never set the saved duration is measured from the epoch.
     */
    private long mStartTime;

    public DiagnosisTestPresenter(Context context, List<String> detectItems) {
        mContext = context;
        this.mDetectItems = detectItems;
        initWorkHandler();
        DetectTaskManager.getInstance().init();
    }

    private void initWorkHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive. The null checks guard only object creation.
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    public void releaseHandler() {
        ResourceReleaseUtils.releaseHandlerThread(mHandlerThread, mWorkHandler);
    }

    /**
     * setStartTime
     *
     * @param startTime startTime
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    @Override
    public void attachDetectUi(RemoteViewInterface view) {
        mDiagnosisTestView = view;
    }

    /**
     * 启动全部检测项
     *
     * @param detectItemNames detectItemNames
     */
    @Override
    public void startDetections(List<String> detectItemNames) {
        // The listener's countdown starts at the number of names. An empty list therefore starts
        // at 0, and the first onFinished saves results straight away.
        DetectionListenerInterface listener = new DiagnosisListenerInterface(detectItemNames.size());
        DetectTaskManager.getInstance().startDetections(detectItemNames, listener, 1);
    }

    @Override
    public List<String> startInteractionDetection(List<String> detectItemNames, Activity activity,
        String transaction, int totalLength, int route) {
        // Builds the extra data that DetectTaskManager receives: finishFlag 0, the transaction,
        // the total length, and the JSON from setDetectionExtraInfoJson unless NullUtil reports it
        // null. This method runs on the caller's thread, not the worker.
        Map<String, Object> detectionExtraMessage = new HashMap<>(DEFAULT_MAP_SIZE);
        detectionExtraMessage.put("finishFlag", 0);
        detectionExtraMessage.put("transaction", transaction);
        detectionExtraMessage.put("totalLength", totalLength);
        if (!NullUtil.isNull(mDetectionExtraInfoJson)) {
            detectionExtraMessage.put("detectionExtraMessage", mDetectionExtraInfoJson);
        }
        Log.i(TAG, "startInteractionDetection222");
 return DetectTaskManager.getInstance()
     .startInteractionDetection(detectItemNames, activity, route, detectionExtraMessage);
    }

    /**
     * 初始化获取前一次亮度状态
     *
     * @param callback callback
     */
    public void initialize(Consumer<Object> callback) {
        // The callback is stored before posting so the worker can read it. With no handler nothing
        // is posted, and the callback is never called.
        mInitCallback = callback;
        if (mWorkHandler != null) {
            Message msg = mWorkHandler.obtainMessage(INITIALIZE_STATUS);
            mWorkHandler.sendMessage(msg);
        }
    }

    private void setStatusAndDecryFaultTree() {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "current_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // commit writes synchronously on the worker thread, so the stored flag is saved before
            // mInitCallback runs.
            editor.putBoolean("autobrightness_original_status",
                Utils.isAutoBrightness(mContext.getContentResolver()));
            editor.commit();
        }
    }

    /**
     * 自动执行所有检测项
     */
    public void startAutoDetections() {
        if (null != mWorkHandler) {
            Message msg = mWorkHandler.obtainMessage(START_DETECTION);
            mWorkHandler.sendMessage(msg);
        }
    }

    public void setDetectionExtraInfoJson(String detectionExtraInfoJson) {
        this.mDetectionExtraInfoJson = detectionExtraInfoJson;
    }

    @Override
    public String getNextDetectItemName() {
        return "";
    }

    @Override
    public void startDetection(String detectItemName) {
    }

    private class DiagnosisListenerInterface implements DetectionListenerInterface {
        /**
         * Counts items still to complete. It is atomic so that concurrent decrements are not lost.
         */
        private AtomicInteger mCallCount;

        DiagnosisListenerInterface(int size) {
            mCallCount = new AtomicInteger(size);
        }

        @Override
        public void onDetectionBegin(String itemName) {
            Log.i(TAG, "detect begin -> " + itemName);
        }

        @Override
        public void onDetectionComplete(String detectName, ResultRecord record) {
            // Every call lowers the count by one regardless of name. The view is called without a
            // null check, so attachDetectUi must have run first.
            mCallCount.decrementAndGet();
            Log.i(TAG, "detect complete -> " + detectName);
            mDiagnosisTestView.updateDetectProcess(detectName);
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "onFinished, call:" + mCallCount.get());
            // Results are saved and the view told to stop its animation only at exactly zero. For
            // example, with 3 items and 2 completions the count is 1, and nothing happens.
            if (mCallCount.get() == 0) {
                Log.i(TAG, "finish to save...");
                // The duration is in whole seconds, truncated: a start at 10,000 ms and an end at
                // 75,500 ms give 65.
                long duration = (System.currentTimeMillis() - mStartTime) / 1000L;
                SaveResultManager.getInstance()
                    .totalTime(duration)
                    .filePath(ParametersUtils.getRemoteResultFilePath())
                    .saveXml(mContext, 1, DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);
                mDiagnosisTestView.onDetectFinished(FINISH_STOP_ANIMATION);
            }
        }
    }

    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITIALIZE_STATUS:
                    setStatusAndDecryFaultTree();
                    // This runs on the worker thread after the preferences commit, and 0 is the
                    // only value ever passed.
                    if (mInitCallback != null) {
                        mInitCallback.accept(0);
                    }
                    break;
                case START_DETECTION:
                    // This uses the list given to the constructor, not one supplied at call time.
                    startDetections(mDetectItems);
                    break;
                default:
                    break;
            }
        }
    }
}
