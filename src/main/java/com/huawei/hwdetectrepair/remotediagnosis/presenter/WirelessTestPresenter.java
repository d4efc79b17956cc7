/*
 * Runs a remote wireless test session on a private HandlerThread, taking items one at a time. MMI
 * items go through interactive detection and the rest through the automatic engine of
 * DetectTaskManager. Each engine callback posts startAllDetectEngine back to the work thread, so
 * mDetectList and mDoubleCheckItemList act as shared queues consumed from their heads. Items
 * listed for a double check run once in normal order and again once mDoubleCheckItemCount reaches
 * zero. When both queues are empty, a DMD run (outside final test), the XML result save and
 * optional log upload end the session through onDetectFinished. attachDetectUi must be called
 * before initialize or startDetections, since the view is used without a null check.
 */
package com.huawei.hwdetectrepair.remotediagnosis.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationAllResultSave;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ChargingUtil;
import com.huawei.detectrepair.detectionengine.utils.DoubleCheckUtil;
import com.huawei.detectrepair.detectionengine.utils.FoldStateUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.LockDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.LoadDetectActivityListener;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.ui.WirelessTestActivity;
import com.huawei.hwdetectrepair.remotediagnosis.utils.LogUploadManager;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Business logic presenter of wireless test
 *
 */
public class WirelessTestPresenter implements RemotePresenterInterface {
    private static final String TAG = "WirelessTestPresenter";

    /**
     * Message codes handled by WorkHandler: INITIALIZE_STATUS leads to START_DETECT_MESSAGE, and
     * an empty queue leads to START_DMD_MESSAGE and then MSG_CAPTURE_UPLOAD_LOG.
     */
    private static final int START_DETECT_MESSAGE = 0;

    private static final int START_DMD_MESSAGE = 1;

    private static final int MSG_CAPTURE_UPLOAD_LOG = 2;

    private static final int INITIALIZE_STATUS = 3;

    /**
     * Initial capacities only; the lists grow past them, e.g. mAllMmiList can hold up to 23 names
     * with a capacity of 15.
     */
    private static final int INI_LIST_SIZE = 10;

    private static final int MMI_LIST_SIZE = 15;

    private static final int DETECTION_LIST_SIZE = 35;

    private static final String ITEM_FRONT_CAMERA = "front_camera";

    private static final String ITEM_FINGER_TOUCH = "finger_touch";

    private static final String ITEM_LCD_DISPLAY = "lcd_display";

    private static final String ITEM_LOUD_SPEAKER = "loud_speaker";

    private static final String ULTRA_SOUND = "ultra_sound";

    private static final String ITEM_TELEPHONE_RECEIVER = "telephone_receiver";

    private static final String ITEM_MICRO_PHONE = "micro_phone";

    private static final String ITEM_FLASH_LIGHT = "flash_light";

    private static final String ITEM_VIBRATOR = "vibrator";

    private static final String ITEM_REAR_CAMERA = "rear_camera";

    private static final String ITEM_FINGER_PRINT = "finger_print";

    private static final String ITEM_PROXIMITY_MMI = "proximity_mmi";

    private static final String ITEM_LIGHT_MMI = "light_mmi";

    private static final String ITEM_HALL = "hall";

    private static final String ITEM_KEYBOARD = "keyboard";

    private static final String ITEM_NFC = "nfc";

    private static final String ITEM_INDICATOR_LED = "indicator_led";

    private static final String ITEM_EARPHONE = "earphone";

    public static final String WE_CHAT_BLACK_SCREEN = "Wechat_BlackScreen";

    private static final String DMD_TEST = "dmd";

    /**
     * Passed for all three arguments of CommonUtils.setGestureNavigation when the fold tip dialog
     * is shown.
     */
    private static final int GESTURE_NAV_MODE_FORCE_DISABLE = 2;

    private LogUploadManager mLogUploadManager;

    private RemoteViewInterface mWirelessTestView;

    /**
     * Queue of pending items; startMmiDetection and startSpecificDetectEngine remove its head,
     * which is the item picked to run next.
     */
    private List<String> mDetectList;

    private Handler mWorkHandler;

    private HandlerThread mHandlerThread;

    private WirelessTestActivity mActivity;

    private String mCurrentTaskName;

    private long mStartTime;

    /**
     * Names that isMmiTest treats as MMI items; filled once in the constructor according to device
     * capability checks.
     */
    private List<String> mAllMmiList = new ArrayList<>(MMI_LIST_SIZE);

    private List<String> mDetectNameList;

    /**
     * Items to run a second time; trimmed to the current queue by initDoubleCheckItemList and
     * drained from its head by startMmiDetection.
     */
    private List<String> mDoubleCheckItemList = new ArrayList<>(INI_LIST_SIZE);

    /**
     * Double-check items still to be met in the main queue; the second pass only starts once this
     * is zero.
     */
    private int mDoubleCheckItemCount;
    /**
     * Written into the result XML when lock detection is on; stays null unless
     * setLockDetectConfigVer was called.
     */
    private String mConfigVersion;

    /**
     * Read with a default of true, so a device without this property is treated as having an LED.
     */
    private static final String SUPPORT_LED = "ro.config.hw_support_led";

    /**
     * Constructor
     *
     * @param activity Instance of wireless test activity
     */
    public WirelessTestPresenter(WirelessTestActivity activity) {
        // mActivity must be set first, because initMmiList passes it to the charging support
        // check.
        mActivity = activity;
        mLogUploadManager = new LogUploadManager(mActivity);
        initMmiList();
        initWorkHandler();
        DetectTaskManager.getInstance().init();
        DetectTaskManager.getInstance().reset();
    }

    /**
     * set lock detect config version
     *
     * @param version config version
     */
    public void setLockDetectConfigVer(String version) {
        mConfigVersion = version;
    }

    /**
     * The front camera is left out on devices that do not need it tested, and charging and
     * image_sticking are added only where supported; any name absent here goes to the automatic
     * engine.
     */
    private void initMmiList() {
        if (!isNeedRemoveFrontCameraItem()) {
            mAllMmiList.add(ITEM_FRONT_CAMERA);
        }
        mAllMmiList.add(ITEM_FINGER_TOUCH);
        mAllMmiList.add(ITEM_LCD_DISPLAY);
        mAllMmiList.add(ITEM_LOUD_SPEAKER);
        mAllMmiList.add(ULTRA_SOUND);
        mAllMmiList.add("special_finger_touch");
        mAllMmiList.add(ITEM_TELEPHONE_RECEIVER);
        mAllMmiList.add(ITEM_MICRO_PHONE);
        mAllMmiList.add(ITEM_FLASH_LIGHT);
        mAllMmiList.add(ITEM_VIBRATOR);
        mAllMmiList.add(ITEM_REAR_CAMERA);
        mAllMmiList.add(ITEM_FINGER_PRINT);
        mAllMmiList.add(ITEM_PROXIMITY_MMI);
        mAllMmiList.add(ITEM_LIGHT_MMI);
        mAllMmiList.add(ITEM_HALL);
        mAllMmiList.add(ITEM_KEYBOARD);
        mAllMmiList.add(ITEM_NFC);
        mAllMmiList.add(ITEM_INDICATOR_LED);
        mAllMmiList.add(ITEM_EARPHONE);
        mAllMmiList.add("battery_cover");
        mAllMmiList.add("pen_detection");
        if (ChargingUtil.isSupportChargingMmiDetect(mActivity)) {
            mAllMmiList.add("charging");
        }
        if (DevicesInfoUtils.isDevicesNeedImageStickingTest()) {
            mAllMmiList.add("image_sticking");
        }
    }

    private void initWorkHandler() {
        // The thread is started and its Looper fetched right away; getLooper waits until the
        // thread has prepared it. Starting the same Thread twice is not allowed, so this runs only
        // from the constructor.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG);
        }
        mHandlerThread.start();
        if (mWorkHandler == null) {
            mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Set the start time of wireless test
     *
     * @param startTime the start time
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public void attachDetectUi(RemoteViewInterface view) {
        mWirelessTestView = view;
    }

    @Override
    public void startDetections(List<String> detectionList) {
        // The list object itself is handed to the work thread, where startWirelessDetect makes it
        // the queue and removes items from it, so the caller's list is changed.
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(START_DETECT_MESSAGE, detectionList);
            mWorkHandler.sendMessage(message);
        }
    }

    @Override
    public List<String> startInteractionDetection(List<String> detectItems, Activity activity,
        String noticeMessage, int mode, int neededDetectCount) {
        // Not used in this flow; interactive items are started from startMmiDetection instead.
        return Collections.emptyList();
    }

    @Override
    public String getNextDetectItemName() {
        // Peeks without removing; a null or empty queue gives an empty name.
        if (mDetectList != null && mDetectList.size() > 0) {
            return mDetectList.get(0);
        }
        return "";
    }

    @Override
    public void startDetection(String detectionName) {
        // not use this method
    }

    /**
     * Run all-detection process on work thread
     */
    public void startDetectOnWorkThread() {
        // Steps run as posted tasks so that engine callbacks hand the next item to the work thread
        // rather than running it on the thread that called them.
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    startAllDetectEngine();
                }
            });
        }
    }

    /**
     * This method implements the main work of the entire detection
     * process. Determine if the mmi detection or automatic detection needs to
     * be triggered
     */
    public void startAllDetectEngine() {
        // Null means neither START_DETECT_MESSAGE nor INITIALIZE_STATUS has set the queue yet.
        if (mDetectList == null) {
            Log.e(TAG, "mDetectTaskList is null");
            return;
        }
        // End of session: outside final test the DMD run is queued and saving happens in
        // DmdDetectionCallBack; otherwise results are saved here and finish code 0 is reported.
        if (mDetectList.isEmpty() && mDoubleCheckItemList.isEmpty()) {
            if (!DetectHelper.isFinalTest()) {
                if (mWorkHandler != null) {
                    Message message = mWorkHandler.obtainMessage(START_DMD_MESSAGE);
                    mWorkHandler.sendMessage(message);
                    return;
                }
            }
            stopFaultTreeAndSaveXml();
            mWirelessTestView.onDetectFinished(0);
            return;
        }
        boolean isDoubleCheck;
        String itemName;
        // Example: queue [lcd_display, vibrator], double-check [lcd_display], count 1. The first
        // call takes lcd_display from the queue and the count drops to 0, the next takes
        // lcd_display from the double-check list as a recheck, then vibrator runs from the queue.
        if (mDoubleCheckItemCount == 0 && !mDoubleCheckItemList.isEmpty()) {
            itemName = mDoubleCheckItemList.get(0);
            isDoubleCheck = true;
        } else {
            if (mDetectList.isEmpty()) {
                Log.e(TAG, "mDetectList is null");
                return;
            }
            itemName = mDetectList.get(0);
            isDoubleCheck = false;
        }
        // Returning here leaves the item at the head and the counter untouched, so the same item
        // is picked again on the next call.
        if (DoubleCheckUtil.isNeedSwitchSmallScreen(mActivity) && FoldStateUtil.isFullScreenState()) {
            showFoldTipDialog();
            return;
        }
        // Counts a double-check item met during the normal pass; the head itself is removed later
        // by the start methods.
        if (!mDetectList.isEmpty() && mDoubleCheckItemList.contains(mDetectList.get(0))) {
            mDoubleCheckItemCount--;
        }
        // Set before dispatch so getCurrentTaskName reports the item now running.
        mCurrentTaskName = itemName;
        if (isMmiTest(itemName)) {
            Log.i(TAG, "Detection item : " + itemName + ", Detection Type : MMI");
            startMmiDetection(isDoubleCheck);
        } else {
            Log.i(TAG, "Detection item : " + itemName + ", Detection Type : Automatic");
            // On this branch the item is not removed from the queue and no engine starts; the
            // activity handler gets a fixed message code instead.
            if (WE_CHAT_BLACK_SCREEN.equalsIgnoreCase(itemName)
                && TetonScreenUtil.isTetonExpand()) {
                Log.d(TAG, "detect Wechat_BlackScreen in expand TET, show dialog");
                mActivity.getHandler().sendEmptyMessage(10);
            } else {
                startSpecificDetectEngine(itemName);
            }
        }
    }

    private void showFoldTipDialog() {
        // The pending item stays queued while the tip is shown and gesture navigation is set.
        int titleStringId = R.string.dt_mmi_check_fold_screen_tip;
        TetonScreenUtil.showFoldTipDialog(mActivity, titleStringId);
        CommonUtils.setGestureNavigation(mActivity, GESTURE_NAV_MODE_FORCE_DISABLE,
                GESTURE_NAV_MODE_FORCE_DISABLE, GESTURE_NAV_MODE_FORCE_DISABLE);
    }

    /**
     * Determine whether the detection item should start with Mmi detection
     *
     * @param itemName Detection item name
     * @return true if the item is an MMI detection item
     */
    public boolean isMmiTest(String itemName) {
        // Exact, case-sensitive match against mAllMmiList.
        return mAllMmiList.contains(itemName);
    }

    /**
     * Trigger detection engine
     *
     * @param itemName Detection item name
     */
    public void startSpecificDetectEngine(String itemName) {
        if (NullUtil.isNull(mDetectList)) {
            Log.e(TAG, "mDetectList is null or empty");
            return;
        }
        // Removes the head on the basis that startAllDetectEngine picked itemName from it; the
        // engine gets a one-item list and a DetectionCallBack expecting one completion.
        mDetectList.remove(0);
        Utils.setSideDetectionFlag(5);
        List<String> autoDetectionList = new ArrayList<>(1);
        autoDetectionList.add(itemName);
        DetectTaskManager.getInstance().startDetections(autoDetectionList,
            new DetectionCallBack(autoDetectionList.size()),
            2);
    }

    /**
     * Trigger DMD detection engine
     */
    private void startDmdTest() {
        Log.i(TAG, "startDmdTest() ");
        // Without a task manager instance, the DMD step is skipped and the flow goes straight to
        // log capture without saving the result XML.
        if (DetectTaskManager.getInstance() != null) {
            Utils.setSideDetectionFlag(5);
            List<String> autoDetectionList = new ArrayList<>();
            autoDetectionList.add(DMD_TEST);
            DetectTaskManager.getInstance().startDetections(autoDetectionList,
                new DmdDetectionCallBack(autoDetectionList.size()),
                2);
        } else {
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(MSG_CAPTURE_UPLOAD_LOG);
            }
        }
    }

    private void stopFaultTreeAndSaveXml() {
        CalibrationAllResultSave.addCalibrationResult();
        // save detect config version to xml for lock detect
        if (LockDetection.getIsLockDetection()) {
            SaveResultManager.getInstance().saveLockDetectConfigVer(
                2, mConfigVersion);
        }
        // Elapsed whole seconds, truncated: a start at 1000 ms and a save at 61999 ms give 60.
        long usedTime = (System.currentTimeMillis() - mStartTime) / 1000L;
        // Saves to the remote result path with mode 2 and the side-detection type.
        SaveResultManager.getInstance()
            .totalTime(usedTime)
            .filePath(ParametersUtils.getRemoteResultFilePath())
            .saveXml(mActivity, 2,
                DetectResultSaver.DetectionType.SIDE_DETECTION_TYPE);
    }


    private void startWirelessDetect(Message message) {
        // The message list becomes the queue itself; mDetectNameList keeps a copy taken after the
        // front camera removal.
        if (message.obj instanceof List<?>) {
            mDetectList = (List<String>) message.obj;
            if (isNeedRemoveFrontCameraItem()) {
                mDetectList.remove(ITEM_FRONT_CAMERA);
            }
            // Must come after the front camera removal, since retainAll compares against the
            // queue.
            initDoubleCheckItemList();
            mDetectNameList = new ArrayList<>(DETECTION_LIST_SIZE);
            mDetectNameList.addAll(mDetectList);
            startAllDetectEngine();
        }
    }

    private void initDoubleCheckItemList() {
        mDoubleCheckItemList = DoubleCheckUtil.getDoubleScreenCheckItem(
            mActivity, 2);
        // Keeps only double-check items that are queued, e.g. [lcd_display, finger_touch] against
        // a queue holding only lcd_display leaves one item and a count of 1.
        mDoubleCheckItemList.retainAll(mDetectList);
        mDoubleCheckItemCount = mDoubleCheckItemList.size();
        Log.i(TAG, "mDoubleCheckItemCount = " + mDoubleCheckItemCount);
        if (DoubleCheckUtil.isNeedDoubleScreenCheck(
            mActivity, 2)) {
            DoubleCheckUtil.restoreScreenStatus(mActivity);
            // Each double-checked item is displayed twice, so 3 items save a total of 6.
            DoubleCheckUtil.saveDisplayTotalCount(
                mActivity, mDoubleCheckItemCount * 2);
        }
    }

    private void startLogCaptureAndUpload() {
        Log.i(TAG, "start capture and upload log");
        // Finish code 0 after generating and uploading the zip, 1 when no upload is needed or no
        // manager exists; both run on the work thread.
        if (mLogUploadManager != null && mLogUploadManager.judgeNeedUpload()) {
            mLogUploadManager.generateZipFiles();
            mLogUploadManager.uploadZipLogFiles();
            mWirelessTestView.onDetectFinished(0);
        } else {
            mWirelessTestView.onDetectFinished(1);
        }
    }

    /**
     * Counts completions for one engine run; only an onFinished seen after all completions moves
     * on to the next item.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DetectionCallBack(int testCount) {
            mCallCount = new AtomicInteger(testCount);
        }

        @Override
        public void onDetectionBegin(String detectionName) {
            Log.i(TAG, "Begin detection");
            // The DMD item is not shown as progress in the view.
            if (DMD_TEST.equals(detectionName)) {
                return;
            }
            mWirelessTestView.updateDetectProcess(detectionName);
        }

        @Override
        public void onDetectionComplete(String detectionName, ResultRecord result) {
            // Each completed item lowers the count that onFinished checks for zero.
            mCallCount.decrementAndGet();
        }

        @Override
        public void onFinished() {
            // If fewer completions than items were reported, nothing further is posted from here.
            if (mCallCount.get() != 0) {
                return;
            }
            if (mActivity == null) {
                return;
            }
            // A finishing activity ends the chain: nothing is posted, so no results are saved on
            // this path.
            if (!mActivity.isFinishing()) {
                startDetectOnWorkThread();
            }
        }
    }

    /**
     * Listener passed to startInteractionDetection for one MMI item; the flag records whether the
     * item came from the double-check list.
     */
    class MmiCallBack implements LoadDetectActivityListener {
        private boolean mIsDoubleCheck;

        MmiCallBack(boolean isDoubleCheckItem) {
            mIsDoubleCheck = isDoubleCheckItem;
        }

        @Override
        public void error(String detectItem, int errorCode) {
            // The failed item was already removed, so this goes on to the next step through the
            // normal detection flow.
            startDetectOnWorkThread();
        }
    }

    /**
     * Listener for the DMD run that ends the session: once all completions are in, results are
     * saved and log upload is queued.
     */
    class DmdDetectionCallBack implements DetectionListenerInterface {
        private AtomicInteger mCallCount;

        DmdDetectionCallBack(int testCount) {
            mCallCount = new AtomicInteger(testCount);
        }

        @Override
        public void onDetectionBegin(String detectionName) {
            Log.i(TAG, "Begin detection");
        }

        @Override
        public void onDetectionComplete(String detectionName, ResultRecord result) {
            mCallCount.decrementAndGet();
        }

        @Override
        public void onFinished() {
            Log.i(TAG, "DmdDetectionCallBack onFinished..");
            if (mCallCount.get() != 0) {
                return;
            }
            stopFaultTreeAndSaveXml();
            // Upload runs as a separate work-thread message after the XML has been saved.
            mWorkHandler.sendEmptyMessage(MSG_CAPTURE_UPLOAD_LOG);
        }
    }

    /**
     * Runs every message on mHandlerThread, so session start, the DMD step and log upload share
     * one thread.
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case START_DETECT_MESSAGE:
                    startWirelessDetect(message);
                    break;
                case START_DMD_MESSAGE:
                    startDmdTest();
                    break;
                case MSG_CAPTURE_UPLOAD_LOG:
                    startLogCaptureAndUpload();
                    break;
                case INITIALIZE_STATUS:
                    // Same queue handling as startWirelessDetect; setStatusAndDecryFaultTree then
                    // resends the list through START_DETECT_MESSAGE.
                    if (message.obj instanceof List<?>) {
                        mDetectList = (List<String>) message.obj;
                        if (isNeedRemoveFrontCameraItem()) {
                            mDetectList.remove(ITEM_FRONT_CAMERA);
                        }
                    }
                    setStatusAndDecryFaultTree();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hand the test items to the work thread for initialization
     *
     * @param detectList test items
     */
    public void initialize(List<String> detectList) {
        // Entry point of a session; with no work handler the call does nothing.
        if (mWorkHandler != null) {
            Message message = mWorkHandler.obtainMessage(INITIALIZE_STATUS);
            message.obj = detectList;
            mWorkHandler.sendMessage(message);
        }
    }

    /**
     * quit work handler
     */
    public void releaseHandler() {
        if (mWorkHandler != null) {
            // Drops pending messages and posted steps before the looper quits; a message already
            // running still completes.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Trigger MMI detection engine
     *
     * @param isDoubleCheck Determine whether to recheck the screen
     */
    public void startMmiDetection(boolean isDoubleCheck) {
        // Guards against the chosen queue being empty.
        if (!isDoubleCheck && mDetectList.isEmpty()) {
            Log.i(TAG, "mDetectList size is 0");
            return;
        }
        if (isDoubleCheck && mDoubleCheckItemList.size() == 0) {
            Log.i(TAG, "mDoubleCheckItemList size is 0");
            return;
        }
        String detection;
        // Removal happens before the engine starts, so the error callback moves on to the
        // following item.
        if (isDoubleCheck) {
            detection = mDoubleCheckItemList.get(0);
            mDoubleCheckItemList.remove(0);
        } else {
            detection = mDetectList.get(0);
            mDetectList.remove(0);
        }

        // determine whether it supports led
        if (ITEM_INDICATOR_LED.equals(detection)
            && !SystemPropertiesEx.getBoolean(SUPPORT_LED, true)) {
            SaveResultManager.getInstance().addDetectionResult(
                "led", "845006004", 3,
                -1);
            startAllDetectEngine();
            return;
        }
        Utils.setSideDetectionFlag(5);
        // Mode 2 as in the other engine calls; MmiCallBack continues the session on error.
        DetectTaskManager.getInstance().startInteractionDetection(detection, mActivity,
            2, new MmiCallBack(isDoubleCheck));
    }

    /**
     * Get current detection task name
     *
     * @return task name
     */
    public String getCurrentTaskName() {
        return mCurrentTaskName;
    }

    private boolean isNeedRemoveFrontCameraItem() {
        return DevicesInfoUtils.isUnnecessaryTestFrontCamera();
    }

    private void setStatusAndDecryFaultTree() {
        if (mActivity != null) {
            // Stores the current auto-brightness setting before detection; commit writes
            // synchronously, so it is saved before any item runs.
            SharedPreferences.Editor preferEditor = mActivity.getSharedPreferences(
                "current_preferences", Context.MODE_PRIVATE).edit();
            preferEditor.putBoolean("autobrightness_original_status",
                Utils.isAutoBrightness(mActivity.getContentResolver()));
            preferEditor.commit();
        }
        Utils.setSideDetectionFlag(5);
        // Runs on the work thread, so the queued START_DETECT_MESSAGE is handled only after this
        // message returns.
        startDetections(mDetectList);
    }
}
