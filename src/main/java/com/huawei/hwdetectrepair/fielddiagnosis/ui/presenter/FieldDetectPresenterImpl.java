/*
 * Runs a field diagnosis session: it loads detection items through a FieldDetectionLoader, reports
 * them to an attached view, and posts system init, log collection and detection starts as messages
 * to WorkHandler on a private HandlerThread. A batch start copies the items into a queue and
 * builds a second queue of items that must be checked again on the other screen.
 * startAllDetectEngine then takes one item at a time: automatic items go to DetectTaskManager with
 * a DetectionCallBack, and MMI items open an interactive activity. Within this class the queue
 * moves on again from the activity load-error callback and from the unsupported-LED path.
 * attachDetectUi must run before detection, because backStageDetectionFinished and
 * startMmiDetection call the view directly.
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
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.fielddiagnosis.logger.LtaDetect;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.FieldDetectViewInterface;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;
import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionLoader;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Field detect presenter interface Implementer
 */
public class FieldDetectPresenterImpl implements FieldDetectPresenterInterface {
    /**
     * WE_CHAT_BLACK_SCREEN
     */
    public static final String WE_CHAT_BLACK_SCREEN = "Wechat_BlackScreen";

    /**
     * Initial capacity of the detection lists
     */
    private static final int DETECTION_LIST_SIZE = 35;

    /**
     * DoubleCheckItemList init size
     */
    private static final int INIT_LIST_SIZE = 10;

    /**
     * Also used as the name of the worker HandlerThread.
     */
    private static final String TAG = "FieldDetectPresenterImpl";

    /**
     * Initialize system state
     */
    private static final int INIT_SYSTEM_MESSAGE = 0;

    /**
     * Collect logs
     */
    private static final int COLLECT_LOG_MESSAGE = 1;

    /**
     * Start detect
     */
    private static final int START_DETECT_MESSAGE = 2;

    /**
     * Start a single detection item
     */
    private static final int START_DMD_MESSAGE = 3;

    /**
     * Gesture navigation mode passed when showing the fold tip dialog
     */
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;

    /**
     * System property telling whether the device supports an indicator LED
     */
    private static final String SUPPORT_LED = "ro.config.hw_support_led";

    /**
     * Detection item name of the indicator LED
     */
    private static final String ITEM_INDICATOR_LED = "indicator_led";

    /**
     * Created in the constructor; the message-posting methods do nothing once unAttachDetectUi has
     * set mWorkHandler to null.
     */
    private HandlerThread mHandlerThread;

    private Handler mWorkHandler;

    private Activity mContext;

    /**
     * Replaced only by a non-empty loader result; loadDetectItems reuses it once it is filled.
     */
    private List<FieldDetectionItem> mDetectionItems;

    private FieldDetectionLoader mDetectionLoader;

    private FieldDetectViewInterface mFieldDetectView;

    /**
     * Rebuilt from mTaskItemList at each batch start.
     */
    private List<String> mDetectNameList;

    /**
     * Double - checked components list
     */
    private List<FieldDetectionItem> mDoubleCheckItemList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * The need to double check the component quantities
     */
    private int mDoubleCheckItemCount;

    /**
     * Queue of pending items, consumed from index 0; null until a START_DETECT_MESSAGE has been
     * handled.
     */
    private List<FieldDetectionItem> mTaskItemList;

    /**
     * Set before the chosen item is removed from its queue, so it keeps the name after removal.
     */
    private String mCurrentTaskName;

    /**
     * Each instance starts its own worker thread straight away and resets the shared
     * DetectTaskManager singleton.
     */
    public FieldDetectPresenterImpl(Activity activity) {
        mContext = activity;
        mDetectionLoader = new FieldDetectionLoader(this);
        mDetectionItems = new ArrayList<>(DETECTION_LIST_SIZE);
        initWorkHandler();
        DetectTaskManager.getInstance().reset();
    }

    @Override
    public void attachDetectUi(FieldDetectViewInterface fieldDetectViewInterface) {
        mFieldDetectView = fieldDetectViewInterface;
    }

    @Override
    public void startDetection(String name) {
        if (mWorkHandler != null) {
            // The name travels in Message.obj and is started by startSpecificDetectEngine on the
            // worker thread.
            Message message = mWorkHandler.obtainMessage(START_DMD_MESSAGE, name);
            mWorkHandler.sendMessage(message);
        }
    }

    @Override
    public void startDetections(List<FieldDetectionItem> taskItem) {
        // An empty list returns without posting; the list itself must be non-null, or size()
        // throws NullPointerException.
        if (mWorkHandler == null || taskItem.size() <= 0) {
            return;
        }
        // The message carries an array snapshot; WorkHandler only accepts an obj of type
        // FieldDetectionItem[].
        FieldDetectionItem[] items = taskItem.<FieldDetectionItem>toArray(new FieldDetectionItem[0]);
        Message message = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, items);
        mWorkHandler.sendMessage(message);
    }

    /**
     * Start foreground single detection
     *
     * @param name name
     */
    public void startSpecificDetectEngine(String name) {
        List<String> unoInteractList = new ArrayList<>(1);
        unoInteractList.add(name);
        // The callback count of 1 matches the single name, so DetectionCallBack reports completion
        // after one onDetectionComplete.
        DetectTaskManager.getInstance().startDetections(unoInteractList,
            new DetectionCallBack(unoInteractList.size()), 2);
    }

    /**
     * Start detection Engine
     */
    public void startAllDetectEngine() {
        int detectType;
        String name;
        boolean requiredCheck = false;
        if (mTaskItemList == null) {
            Log.e(TAG, "mDetectionItemList is null");
            return;
        }
        // When both queues are drained, the batch is over and the view is told.
        if (mTaskItemList.isEmpty() && mDoubleCheckItemList.isEmpty()) {
            backStageDetectionFinished();
            return;
        }
        // Double-check items run only once the count reaches 0. Example: tasks [A,B], double list
        // [B], count 1: call one picks A; call two picks B and drops the count to 0; call three
        // finds the task list empty and runs B again with requiredCheck true.
        if (mDoubleCheckItemCount == 0 && !mDoubleCheckItemList.isEmpty()) {
            FieldDetectionItem fieldDetectionItem = mDoubleCheckItemList.get(0);
            detectType = fieldDetectionItem.getType();
            name = fieldDetectionItem.getDetectName();
            requiredCheck = true;
        } else {
            // A non-zero count with an empty task list stops here without notifying the view.
            if (mTaskItemList.isEmpty()) {
                Log.e(TAG, "mTaskItemList is null");
                return;
            }
            FieldDetectionItem fieldDetectionItem = mTaskItemList.get(0);
            detectType = fieldDetectionItem.getType();
            name = fieldDetectionItem.getDetectName();
        }

        // Returns before anything is removed, so the same item stays at the head and is chosen
        // again on the next call.
        if (DoubleCheckUtil.isNeedSwitchSmallScreen(mContext) && FoldStateUtil.isFullScreenState()) {
            showFoldTipDialog();
            return;
        }
        mCurrentTaskName = name;
        // Counts down as each double-check item reaches the head of the main queue.
        if (!mTaskItemList.isEmpty() && mDoubleCheckItemList.contains(mTaskItemList.get(0))) {
            mDoubleCheckItemCount--;
        }
        // Type 0 is removed here before it starts, and type 1 is removed inside startMmiDetection;
        // any other type is only logged, stays at the head and stops the run.
        if (detectType == 0) {
            Log.i(TAG, "Detection item : " + name + ", Detection Type : " + "Automatic");
            if (requiredCheck) {
                mDoubleCheckItemList.remove(0);
            } else {
                mTaskItemList.remove(0);
            }
            checkShowFoldTipDialog(name);
        } else if (detectType == 1) {
            Log.i(TAG, "Detection item : " + name + ", Detection Type : MMI");
            startMmiDetection(name, requiredCheck);
        } else {
            Log.i(TAG, "unknown detection type");
        }
    }

    private void showFoldTipDialog() {
        TetonScreenUtil.showFoldTipDialog(mContext, R.string.dt_mmi_check_fold_screen_tip);
        // Passes the same gesture navigation mode for all three arguments.
        CommonUtils.setGestureNavigation(mContext, GESTURE_NAV_MODE_FORCE_DISABLE,
            GESTURE_NAV_MODE_FORCE_DISABLE, GESTURE_NAV_MODE_FORCE_DISABLE);
    }

    private void checkShowFoldTipDialog(String name) {
        // On an expanded device the WeChat black screen item only shows a tip dialog; its engine
        // is not started here, although the caller has already removed it from the queue.
        if (WE_CHAT_BLACK_SCREEN.equalsIgnoreCase(name) && TetonScreenUtil.isTetonExpand()) {
            Log.d(TAG, "detect Wechat_BlackScreen in expand TET, show dialog");
            TetonScreenUtil.showFoldTipDialog(mContext, R.string.dt_mmi_double_check_main_screen_tip);
        } else {
            startSpecificDetectEngine(name);
        }
    }

    @Override
    public void startInteractionDetection(String name, Activity activity, LoadDetectActivityListener listener) {
        // Passes the same 2 as the other DetectTaskManager calls in this class.
        DetectTaskManager.getInstance().startInteractionDetection(name, activity,
            2, listener);
    }

    @Override
    public void loadDetectItems() {
        // The loader runs only while nothing is cached; otherwise the cached list goes straight to
        // the view.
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

    /**
     * A null record is sent when an item begins, and the real record when it completes.
     */
    private void uiUpdateDetectionResul(String name, ResultRecord record) {
        if (mFieldDetectView != null) {
            mFieldDetectView.updateDetectionResult(name, record);
        }
    }

    private void uiOnItemDetectComplete() {
        if (mFieldDetectView != null) {
            mFieldDetectView.onItemDetectComplete();
        }
    }

    private void backStageDetectionFinished() {
        mFieldDetectView.onBackStageDetectionFinished();
    }

    /**
     * Loader callback: null returns without telling the view, while an empty list keeps the
     * previous items but still notifies it.
     */
    @Override
    public void onLoadItemComplete(List<FieldDetectionItem> record) {
        if (record == null) {
            Log.e(TAG, "onLoadConfigurationComplete, records=null");
            return;
        }
        Log.i(TAG, "onConfiguration complete, record size : " + record.size());
        if (record.size() > 0) {
            mDetectionItems = record;
        }
        uiOnItemsLoadComplete();
    }

    /**
     * Initialize the system first
     */
    public void initSystemFirstly() {
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(INIT_SYSTEM_MESSAGE);
            mWorkHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the worker thread; platform info is set only when missing, and shared prefs, the
     * parameter map and saved results are cleared on every call.
     */
    private void initSystemStatus() {
        DetectHelper.initSystemState(mContext);
        if (CommonUtils.getProductPlatform() == null) {
            CommonUtils.setPltFormInfo(mContext);
        }
        CommonUtils.resetSharedPrefs(mContext);
        ParametersUtils.clearInfoItemsMap();
        SaveResultManager.getInstance().clearUp(2);
    }

    /**
     * Collect logs
     */
    public void collectLog() {
        // Logs are collected only when Hiview logging is unsupported; otherwise, or with no
        // handler, completion is reported at once.
        if (mWorkHandler != null && !CommonUtils.isSupportHiviewLog()) {
            Message message = mWorkHandler.obtainMessage(COLLECT_LOG_MESSAGE);
            mWorkHandler.sendMessage(message);
        } else {
            ltaDetectComplete();
        }
    }

    private void startLtaDetection() {
        LtaDetect ltaDetect = new LtaDetect(mContext);
        // The receiver is registered before loading starts, so a finish broadcast sent during
        // loading still arrives.
        collectLogBoradcastRec();
        ltaDetect.onStartLoad();
    }

    private void collectLogBoradcastRec() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ltaCompressFinish");

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
            .registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Listens on the app-wide LocalBroadcastManager for the "ltaCompressFinish" action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String tagName = intent.getAction();
            if (tagName != null && tagName.equals("ltaCompressFinish")) {
                ltaDetectComplete();
            }
        }
    };

    private void ltaDetectComplete() {
        try {
            // On the immediate-completion path the receiver was never registered, and
            // unregistering then throws IllegalArgumentException, which is caught and logged.
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                .unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "mBroadcasetReceiver exception");
        }
        // log collection finished
        if (mFieldDetectView != null) {
            // Reports the "lat" entry to the view with status 2.
            mFieldDetectView.updateLatDection("lat", 2);
        }
    }

    private void initWorkHandler() {
        // Only the constructor calls this, so start() runs once on each new thread.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }
    /**
     * quitSafely lets messages already due finish; nulling the handler makes later post attempts
     * no-ops.
     */
    public void unAttachDetectUi() {
        if (mHandlerThread != null && mWorkHandler != null) {
            mWorkHandler.getLooper().quitSafely();
            mWorkHandler = null;
        }
        if (mWorkHandler != null) {
            mWorkHandler = null;
        }
    }

    private void initDetectNameList() {
        mDetectNameList = new ArrayList<>(DETECTION_LIST_SIZE);
        for (FieldDetectionItem item : mTaskItemList) {
            mDetectNameList.add(item.getDetectName());
        }
    }

    /**
     * Double screen detection components added to the double inspection list
     *
     * @param taskItemList detect items need do
     */
    private void initDoubleCheckItemList(List<FieldDetectionItem> taskItemList) {
        // Names of the components that need a double-screen check.
        List<String> requiredCheckItem = DoubleCheckUtil.getDoubleScreenCheckItem(mContext,
            2);
        // Each name match adds the item, so a name listed twice adds the same item twice.
        for (FieldDetectionItem item : taskItemList) {
            for (String checkItemName : requiredCheckItem) {
                if (TextUtils.equals(checkItemName, item.getDetectName())) {
                    mDoubleCheckItemList.add(item);
                }
            }
        }
        // The count starts at the full list size, including items left in the list from earlier
        // batches.
        mDoubleCheckItemCount = mDoubleCheckItemList.size();
        Log.i(TAG, "mDoubleCheckItemCount = " + mDoubleCheckItemCount);
        // Two displays are counted per double-check item, e.g. 3 items give a total of 6.
        if (DoubleCheckUtil.isNeedDoubleScreenCheck(
            mContext, 2)) {
            DoubleCheckUtil.restoreScreenStatus(mContext);
            final int singleCount = 2;
            DoubleCheckUtil.saveDisplayTotalCount(mContext, mDoubleCheckItemCount * singleCount);
        }
    }

    /**
     * Check whether there are components to perform
     *
     * @param name            name
     * @param requiredCheck Whether it is a double-check component
     */
    private void startMmiDetection(String name, boolean requiredCheck) {
        // Checks the queue the item came from before removing its head.
        if (!requiredCheck && (mTaskItemList == null || mTaskItemList.isEmpty())) {
            Log.e(TAG, "mTaskItemList size is null or empty");
            return;
        }
        if (requiredCheck && (mDoubleCheckItemList == null || mDoubleCheckItemList.isEmpty())) {
            Log.e(TAG, "mDoubleCheckItemList size is null or empty");
            return;
        }
        if (requiredCheck) {
            mDoubleCheckItemList.remove(0);
        } else {
            mTaskItemList.remove(0);
        }
        // The property defaults to true, so the LED item is skipped only when the property is
        // explicitly false.
        boolean supportLed = CommonUtils.getSystemPropertyBoolean(SUPPORT_LED, true);
        // An unsupported LED gets a fixed result for "led", shows -1 in the view and moves
        // straight on to the next item.
        if (ITEM_INDICATOR_LED.equals(name) && (!supportLed)) {
            SaveResultManager.getInstance().addDetectionResult("led",
                "845006004", 3, -1);
            mFieldDetectView.updateDetectItem(name, -1);
            startAllDetectEngine();
            return;
        }
        // A null record marks the item as started before its activity loads.
        mFieldDetectView.updateDetectionResult(name, null);
        startInteractionDetection(name, mContext, new LoadDetectActivityCallBack());
    }

    /**
     * Load the detect activity callback
     */
    class LoadDetectActivityCallBack implements LoadDetectActivityListener {
        /**
         * On a load failure the view gets the error code and the queue moves on to the next item.
         */
        @Override
        public void error(String name, int errorCode) {
            mFieldDetectView.updateDetectItem(name, errorCode);
            startAllDetectEngine();
        }
    }

    /**
     * Counts expected completions so the view hears only once, when all of them have arrived.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DetectionCallBack(int callCount) {
            mCallCount = new AtomicInteger(callCount);
        }

        @Override
        public void onDetectionBegin(String taskId) {
            Log.i(TAG, "Begin detection");
            // The "dmd" task id produces no view update.
            if ("dmd".equals(taskId)) {
                return;
            } else {
                uiUpdateDetectionResul(taskId, null);
            }
        }

        @Override
        public void onDetectionComplete(String taskId, ResultRecord result) {
            Log.i(TAG, "onDetectionComplete taskId = " + taskId);
            // Decremented for every completion, "dmd" included, before the id is checked.
            mCallCount.decrementAndGet();
            if ("dmd".equals(taskId)) {
                return;
            } else {
                uiUpdateDetectionResul(taskId, result);
            }
        }

        @Override
        public void onFinished() {
            // Example: a count of 1 drops to 0 after one completion, so onFinished then notifies
            // the view.
            if (mCallCount.get() == 0) {
                uiOnItemDetectComplete();
            }
        }
    }

    /**
     * WorkHandler
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Messages run one at a time on the worker thread in the order they were posted, off
            // the UI thread.
            switch (message.what) {
                case INIT_SYSTEM_MESSAGE:
                    initSystemStatus();
                    break;

                case COLLECT_LOG_MESSAGE:
                    startLtaDetection();
                    break;

                case START_DETECT_MESSAGE:
                    // Any other obj type is ignored and no detection starts.
                    if (message.obj instanceof FieldDetectionItem[]) {
                        FieldDetectionItem[] taskItems = (FieldDetectionItem[]) message.obj;
                        // A mutable copy, since the queue is consumed with remove(0).
                        mTaskItemList = new ArrayList<>(Arrays.asList(taskItems));
                        // The double-check list and the name list must exist before
                        // startAllDetectEngine picks the first item.
                        initDoubleCheckItemList(mTaskItemList);
                        initDetectNameList();
                        startAllDetectEngine();
                    }
                    break;

                case START_DMD_MESSAGE:
                    // Expects the String posted by startDetection.
                    String name = (String) message.obj;
                    startSpecificDetectEngine(name);
                    break;

                default:
            }
        }
    }

    /**
     * Null until startAllDetectEngine has picked an item.
     */
    public String getCurrentTaskName() {
        return mCurrentTaskName;
    }
}
