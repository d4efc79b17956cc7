/*
 * Drives a field-diagnosis detection session between an attached IFieldDetectView and the shared
 * DetectionManager, and runs setup, log collection and batch starts on a private HandlerThread.
 * The public entry points post INIT_SYSTEM, COLLECT_LOG, START_DETECT or START_DMD messages to
 * WorkHandler, which runs the matching private step on that thread. A batch is held in
 * mTaskItemList and consumed from its head: startAllDetectEngine removes the first item and starts
 * it. The next item starts when DetectionCallBack.onFinished or LoadDetectActivityCallBack.error
 * calls startAllDetectEngine again, so items run one at a time until the list is empty and the
 * view is told the background run finished. Results and status reach the UI only through the
 * attached view.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.listener.IDetectionListener;
import com.huawei.detectrepair.detectionengine.listener.LoadDetectActivityListener;
import com.huawei.detectrepair.detectionengine.records.ResultRecord;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.fielddiagnosis.logger.LtaDetect;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.IFieldDetectView;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * field detect presenter
 */
public class FieldDetectPresenter implements IFieldDetectPresenter {
    /**
     * Message to init field maintenance system
     */
    public static final int INIT_SYSTEM_MESSAGE = 0;

    /**
     * Message for lta detect
     */
    public static final int COLLECT_LOG_MESSAGE = 1;

    /**
     * Message for starting detect
     */
    public static final int START_DETECT_MESSAGE = 2;

    /**
     * Message for starting dmd
     */
    public static final int START_DMD_MESSAGE = 3;

    /**
     * SystemProperties ro.config.hw_support_led
     */
    private static final String SUPPORT_LED = "ro.config.hw_support_led";

    /**
     * local log tag
     */
    private static final String TAG = FieldDetectPresenter.class.getSimpleName();

    /**
     * detection list size
     */
    private static final int DETECTION_LIST_SIZE = 35;

    /**
     * item indicator light.
     */
    private static final String ITEM_INDICATOR_LED = "indicator_led";

    /**
     * HandlerThread instance
     */
    private HandlerThread mHandlerThread;

    /**
     * work handler
     */
    private Handler mWorkHandler;

    /**
     * detect result view
     */
    private IFieldDetectView mFieldDetectView;

    /**
     * the batch mode task list
     */
    private List<FieldDetectionItem> mTaskItemList;

    /**
     * Names of the whole batch, built once before any item is removed, so an item's position and
     * the batch total stay stable while mTaskItemList shrinks.
     */
    private List<String> mDetectNameList;

    /**
     * detect item loader
     */
    private FieldDetectionLoader mDetectionLoader;

    /**
     * detection items, show in the UI
     */
    private List<FieldDetectionItem> mDetectionItems;

    /**
     * context
     */
    private Activity mContext;

    /**
     * Shared engine singleton; every detection start in this class goes through it, with the same
     * trailing mode value 2.
     */
    private DetectionManager mDetectionManager;

    /**
     * Constructor
     *
     * @param context activity
     */
    public FieldDetectPresenter(Activity context) {
        mContext = context;
        mDetectionManager = DetectionManager.getInstance();
        mDetectionLoader = new FieldDetectionLoader(this);
        // Cached items shown in the UI; loadDetectItems reuses them instead of reloading while the
        // list is non-empty.
        mDetectionItems = new ArrayList<FieldDetectionItem>(DETECTION_LIST_SIZE);
        // Starts the worker thread right away, so messages posted by the entry points have a live
        // looper from construction on.
        initWorkHandler();
    }

    @Override
    public void attachDetectUi(IFieldDetectView fieldDetectView) {
        mFieldDetectView = fieldDetectView;
    }

    @Override
    public void startDetection(String detectItem) {
        // Null once unAttachDetectUi has run; the request is then dropped rather than posted to a
        // stopped looper.
        if (mWorkHandler != null) {
            Message eqHandlerMsg = mWorkHandler.obtainMessage(START_DMD_MESSAGE, detectItem);
            mWorkHandler.sendMessage(eqHandlerMsg);
        }
    }

    /**
     * Single-item engine start; its DetectionCallBack also advances the batch queue when the
     * engine reports it finished.
     */
    public void startSpecificDetectEngine(String detectItem) {
        if (mDetectionManager != null) {
            Utils.setSideDetectionFlag(4);
            mDetectionManager.startSpecificDetection(detectItem, new DetectionCallBack(),
                    2);
        }
    }

    private void startDetectEngine(List<String> detectItems) {
        if (mDetectionManager != null) {
            Utils.setSideDetectionFlag(4);
            mDetectionManager.startDetections(detectItems, new DetectionCallBack(),
                    2);
        }
    }

    /**
     * start all detect items
     */
    public void startAllDetectEngine() {
        // A null list means no batch was ever posted, so nothing is reported to the view; an empty
        // list means the batch is done.
        if (mTaskItemList == null) {
            Log.i(TAG, "mDetectionItemList is null");
        } else {
            if (mTaskItemList.size() == 0) {
                backStageDetectionFinished();
            } else {
                // Only the head is inspected; the type decides whether the engine runs it directly
                // (0) or an interactive activity is used (1).
                int itemType = mTaskItemList.get(0).getType();
                String taskName = mTaskItemList.get(0).getDetectName();
                if (itemType == 0) {
                    Log.i(TAG, "Detection item : " + taskName + ", Detection Type : Automatic");
                    // The item is removed before starting, so the onFinished callback that
                    // re-enters this method sees the next item.
                    mTaskItemList.remove(0);
                    startSpecificDetectEngine(taskName);
                } else if (itemType == 1) {
                    Log.i(TAG, "Detection item : " + taskName + ", Detection Type : MMI");
                    startMMIDetection();
                } else {
                    Log.i(TAG, "unknown detection type");
                }
            }
        }
    }

    @Override
    public void startInteractionDetection(String item, final Activity activity, LoadDetectActivityListener listener) {
        if (mDetectionManager != null) {
            Utils.setSideDetectionFlag(4);
            mDetectionManager.startInteractionDetection(item, activity, 2,
                    listener);
        }
    }

    /**
     * The list object itself is passed to the worker and later shrunk by remove calls, so the
     * caller's list is consumed too.
     */
    @Override
    public void startDetections(@NonNull List<FieldDetectionItem> detectItems) {
        if (mWorkHandler != null) {
            Message eqHandlerMsg = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, detectItems);
            mWorkHandler.sendMessage(eqHandlerMsg);
        }
    }

    /**
     * load detection items
     */
    public void loadDetectItems() {
        // Cache hit skips the loader; the view is called back synchronously with the cached list.
        if (mDetectionItems.isEmpty()) {
            mDetectionLoader.startLoadConfigurations();
        } else {
            uiOnItemsLoadComplete();
        }
    }

    private void uiOnItemsLoadComplete() {
        if (mFieldDetectView != null) {
            mFieldDetectView.onItemsLoadComplete(mDetectionItems);
        }
    }

    private void uiUpdateDetectionResul(String detectName, ResultRecord record) {
        if (mFieldDetectView != null) {
            mFieldDetectView.updateDetectionResult(detectName, record);
        }
    }

    /**
     * Unlike the other ui helpers, this has no null check, so a view must be attached before a
     * batch can drain.
     */
    private void backStageDetectionFinished() {
        mFieldDetectView.onBackStageDetectionFinished();
    }

    @Override
    public void onLoadItemComplete(List<FieldDetectionItem> records) {
        // A null result is only logged and the view is never told loading completed.
        if (records == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
        } else {
            Log.d(TAG, "onConfiguration complete, record size : " + records.size());
            // An empty result keeps the previous items, so the view still receives the last
            // non-empty list (or the initial empty one).
            if (records.size() > 0) {
                mDetectionItems = records;
            }
            uiOnItemsLoadComplete();
        }
    }

    /**
     * init system status at first time
     */
    public void initSystemFirstly() {
        if (mWorkHandler != null) {
            Message eqSystemmMsg = mWorkHandler.obtainMessage(INIT_SYSTEM_MESSAGE);
            mWorkHandler.sendMessage(eqSystemmMsg);
        }
    }

    /**
     * Runs on the worker thread; platform info is set only when none is known yet, then saved
     * state and cached info items are reset for a new session.
     */
    private void initSystemStatus() {
        DetectHelper.initSystemState(mContext);
        if (CommonUtils.getProductPlatform() == null) {
            CommonUtils.setPltFormInfo(mContext);
        }
        CommonUtils.resetSharedPrefs(mContext);
        ParametersUtils.clearInfoItemsMap();
        DetectResultSaverFactory.getDetectResultSaver(2).resetFieldInit();
    }

    /**
     * collect log
     */
    public void collectLog() {
        // Log collection is queued only when Hiview logging is not supported and a worker exists;
        // otherwise the step is reported complete at once.
        if (mWorkHandler != null && !CommonUtils.isSupportHiviewLog()) {
            Message ltaMsg = mWorkHandler.obtainMessage(COLLECT_LOG_MESSAGE);
            mWorkHandler.sendMessage(ltaMsg);
        } else {
            ltaDetectComplete();
        }
    }

    private void startLtaDetection() {
        LtaDetect ltaDetect = new LtaDetect(mContext);
        // The receiver is registered before loading starts, so a "ltaCompressFinish" broadcast
        // sent early is not missed.
        collectLogBoradcastRec();
        ltaDetect.onStartLoad();
    }

    private void collectLogBoradcastRec() {
        IntentFilter myLtaIntentFilter = new IntentFilter();
        myLtaIntentFilter.addAction("ltaCompressFinish");
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(
                mBroadcastReceiver, myLtaIntentFilter);
    }

    private void ltaDetectComplete() {
        // Runs on both paths, including the shortcut where the receiver was never registered; an
        // IllegalArgumentException is logged and ignored so the view is still updated.
        try {
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "mBroadcasetReceiver exception");
        }
        if (mFieldDetectView != null) {
            mFieldDetectView.updateLatDection("lat", 2);
        }
    }

    /**
     * Called from the constructor; starting the thread before getLooper lets the looper be
     * obtained for the handler.
     */
    private void initWorkHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * unAttachDetectUi
     */
    public void unAttachDetectUi() {
        // quitSafely lets messages already due run and drops later ones; clearing the handler
        // makes later entry points skip posting.
        if (mHandlerThread != null && mWorkHandler != null) {
            mWorkHandler.getLooper().quitSafely();
            mWorkHandler = null;
        }
        if (mWorkHandler != null) {
            mWorkHandler = null;
        }
    }

    /**
     * Requires mTaskItemList to be set; duplicate names are kept, so lastIndexOf in
     * startMMIDetection returns the last occurrence.
     */
    private void initDetectNameList() {
        mDetectNameList = new ArrayList<String>(DETECTION_LIST_SIZE);
        for (FieldDetectionItem item : mTaskItemList) {
            mDetectNameList.add(item.getDetectName());
        }
    }

    private void startMMIDetection() {
        String taskDetectName = mTaskItemList.get(0).getDetectName();
        mTaskItemList.remove(0);
        // Builds "name-position-total"; for names [a, b, c] and head "b" this gives "b-1-3".
        String detectNameInfo = taskDetectName + "-" + mDetectNameList.lastIndexOf(taskDetectName)
                + "-" + mDetectNameList.size();
        boolean isSp = SystemPropertiesEx.getBoolean(SUPPORT_LED, true);
        // The LED property defaults to true, so only a device that explicitly reports false takes
        // the recorded-fault path.
        if (ITEM_INDICATOR_LED.equals(taskDetectName) && !isSp) {
            String name = "led";
            DetectResultSaverFactory.getDetectResultSaver(2)
                    .addFaultId(name, "845006004", 3);
            DetectResultSaverFactory.getDetectResultSaver(2).
                    updateResultOfTestItem(name, -1);
            mFieldDetectView.updateDetectItem(taskDetectName, -1);
            // No interactive activity runs for this item, so the queue is advanced directly here.
            startAllDetectEngine();
        } else {
            // The view is told which item and position starts before the activity is launched,
            // using the info string built above.
            mFieldDetectView.safeDetectTransaction2PC(1, detectNameInfo);
            startInteractionDetection(taskDetectName, mContext, new LoadDetectActivityCallBack());
        }
    }

    /**
     * the work handler class
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SYSTEM_MESSAGE:
                    initSystemStatus();
                    break;
                case COLLECT_LOG_MESSAGE:
                    startLtaDetection();
                    break;
                case START_DETECT_MESSAGE:
                    // Casts the list posted by startDetections and sets it as the shared queue;
                    // the name list must be built before the first item starts.
                    mTaskItemList = (List<FieldDetectionItem>) msg.obj;
                    initDetectNameList();
                    startAllDetectEngine();
                    break;
                case START_DMD_MESSAGE:
                    String item = (String) msg.obj;
                    startSpecificDetectEngine(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Listens only for the compression-finished action and finishes the log step, which
     * unregisters this receiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("ltaCompressFinish")) {
                ltaDetectComplete();
            }
        }
    };

    /**
     * detect call back
     */
    class DetectionCallBack implements IDetectionListener {
        @Override
        public void onDetectionBegin(String detectItem) {
            Log.d(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String detectItem, ResultRecord result) {
            // Results for the "dmd" item are not forwarded to the view; other results are, as each
            // one completes.
            if (!"dmd".equals(detectItem)) {
                uiUpdateDetectionResul(detectItem, result);
            }
        }

        @Override
        public void onFinished() {
            // Re-enters the queue so the next batch item starts; for a single-item start with no
            // batch list this only logs.
            startAllDetectEngine();
        }
    }

    /**
     * On an interactive item error, the view gets the item's result code and the batch moves on to
     * the next item.
     */
    class LoadDetectActivityCallBack implements LoadDetectActivityListener {
        @Override
        public void error(String detectName, int result) {
            mFieldDetectView.updateDetectItem(detectName, result);
            startAllDetectEngine();
        }
    }
}
