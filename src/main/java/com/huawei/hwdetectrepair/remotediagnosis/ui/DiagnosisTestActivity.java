/*
 * Runs a remote diagnosis session on the device. It starts with the field diagnosis item names,
 * keeps those listed in the remote_detect_item resource, and maps them to detection task names.
 * Interactive items are split out from the automatic ones and run first through the presenter, and
 * their results arrive in onActivityResult. The automatic detections start only after that, or at
 * once when no interactive items exist. Progress callbacks update the rolling progress view. A
 * full wake lock keeps the screen on while the activity is visible, and the item lists and
 * counters survive activity recreation through the saved instance state.
 */
package com.huawei.hwdetectrepair.remotediagnosis.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;
import com.huawei.hwdetectrepair.remotediagnosis.R;
import com.huawei.hwdetectrepair.remotediagnosis.presenter.DiagnosisTestPresenter;
import com.huawei.hwdetectrepair.remotediagnosis.utils.RemoteViewInterface;
import com.huawei.hwdetectrepair.remotediagnosis.view.RollingView;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.taskmanageradapter.saveresult.SaveResultManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Diagnosis test page display class
 *
 */
public class DiagnosisTestActivity extends RemoteViewActivity implements RemoteViewInterface {
    private static final String TAG = "DiagnosisTestActivity";
    private static final String FIELD_DIAGNOSIS = "FieldDiagnosis";
    private static final String ROOT_STATUS = "RootStatus";
    private static final String PREF_FRONT_CAMERA = "front_camera";
    private static final String FRONT_CAMERA_INTERACTION = "front_camera_interaction";
    private static final String BLUETOOTH = "bt";
    private static final String GPS = "gps";
    private static final String DDT_START_TIME = "start_time";
    private static final int DEFAULT_CAPACITY = 10;
    private static final int DEFAULT_ADD_ROOT_SIZE = 1;
    private static final int INTERACTION_SUFFIX = 12;
    /**
     * Index of "bluetooth" in the itemArray built by getRemoteDetectionTasks, so a bare "bt" item
     * is renamed to that entry.
     */
    private static final int BT_LOCATION = 2;
    /**
     * Index of "gps" in the same itemArray.
     */
    private static final int GPS_LOCATION = 8;
    private static final String TOTAL_LENGTH = "total_length";
    private static final String DETECT_INTER_ITEMS = "detect_inter_items";
    private static final String EXCEPTION_INTER_ITEMS = "exception_inter_items";
    private static final String INTERACTION_FLAG = "_interaction";
    private static final String PICTURE_LOCATION = "PictureLocation";
    private static final String PICTURE_INCREASE = "PictureIncrease";
    private static final String BT_BATTERY_COVER = "battery_cover";
    private static final String PICTURE_DAMAGED_TEST = "PictureDamaged";
    private static final String BLUETOOTH_TEST = "bluetooth";
    private static final String PROXIMITY_TEST = "proximity";
    private static final String CHARGING_TEST = "charging";
    private static final String BATTERY_TEST = "battery";
    private static final String GRAVITY_TEST = "gravity";
    private static final String COMPASS_TEST = "compass";
    private static final String LIGHT_TEST = "light";
    private static final String GYROSCOPE_TEST = "gyroscope";
    private static final String VIDEO_PLAY = "VideoPlay";
    private static final String CALL_AUDIO = "callAudio";
    // Used network return failure
    private static final String NO_SERVER = "no_server";
    private static final String URL_TYPE = "url_type";
    private static final String REMOTE_PEN_BLUETOOTH = "pen_bluetooth";
    private static final String RUNNING_TEST_WAKE = "DiagnosisTest:RunningTest_wake";
    /**
     * Interactive items with their "_interaction" suffix removed, plus the gallery, video and
     * battery cover items pulled out of mDetectItems by filterTestItem.
     */
    private List<String> mDetectInterItems = new ArrayList<>(5);
    /**
     * List returned by startInteractionDetection; handleResult only moves on once its size matches
     * mDetectInterItems.
     */
    private List<String> mExceptionInterItems = new ArrayList<>(5);
    /**
     * Pen item names, with the same 12-character tail cut off, sent to the presenter as a JSON
     * array instead of running as normal tasks.
     */
    private ArrayList<String> mPenDetectionItems = new ArrayList<>(DEFAULT_CAPACITY);
    private DiagnosisTestPresenter mDiagnosisTestPresenter;
    /**
     * Item count taken before filterTestItem removes the interactive items, so it is the
     * denominator of the overall progress.
     */
    private int mTotalLength;
    private PowerManager.WakeLock mWakeLock = null;
    private RollingView.OnNumberChangedListener mAnimatorUpdateListener =
            number -> mProgressIndicator.setProgress(number);
    private long mDdtStartTime = 0L;

    /**
     * Turns raw item names into task names. A null input gives an empty list, and an empty array
     * returns at once without the camera check. In the normal case, each item that contains a
     * known name and lacks "_interaction" is replaced by that name. Later entries in itemArray
     * overwrite earlier ones: "battery_cover" first matches "battery" and then "battery_cover", so
     * it keeps "battery_cover". The item "bt" becomes "bluetooth".
     */
    protected List<String> getRemoteDetectionTasks(String[] item) {
        if (item == null) {
            return new ArrayList<>(0);
        }
        if (item.length == 0) {
            return Arrays.asList(item);
        }
        addCameraOtpCheck(item);
        String[] itemArray = { BATTERY_TEST, CHARGING_TEST, BLUETOOTH_TEST, GRAVITY_TEST,
                PROXIMITY_TEST, LIGHT_TEST, COMPASS_TEST, GYROSCOPE_TEST, GPS,
                BT_BATTERY_COVER, CALL_AUDIO };
        List<String> itemResult = new ArrayList<>(Arrays.asList(item));
        for (int i = 0; i < itemArray.length; i++) {
            String name = itemArray[i];
            for (int j = 0; j < item.length; j++) {
                if (item[j].contains(name) && !item[j].contains(INTERACTION_FLAG)) {
                    itemResult.set(j, name);
                } else {
                    if (BLUETOOTH.equals(item[j])) {
                        itemResult.set(j, itemArray[BT_LOCATION]);
                    }
                    if (GPS.equals(item[j])) {
                        itemResult.set(j, itemArray[GPS_LOCATION]);
                    }
                }
            }
        }
        return itemResult;
    }

    /**
     * Skipped on global builds. On the first front or rear camera interactive item, it starts one
     * camera OTP calculation on the detection thread pool, and the break keeps it from starting
     * twice.
     */
    private void addCameraOtpCheck(String[] item) {
        if (CountryUtils.isGlobal()) {
            return;
        }
        for (String key : item) {
            if (key.equals(FRONT_CAMERA_INTERACTION) || key.equals("rear_camera_interaction")) {
                DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
                    CamOtpHandler otpHandler = new CamOtpHandler();
                    otpHandler.startCameraOtpCal(FRONT_CAMERA_INTERACTION,
                            getDetectType());
                });
                break;
            }
        }
    }

    private void addRootCheck() {
        // Copies into a new ArrayList so add works even when mDetectItems is a fixed-size list,
        // such as the Arrays.asList result for an empty input.
        mDetectItems = new ArrayList<>(mDetectItems);
        // Keeps RootStatus from being added twice.
        if (!mDetectItems.contains(ROOT_STATUS)) {
            mDetectItems.add(ROOT_STATUS);
        }
    }

    /**
     * Initialize the interface
     *
     * @param savedInstanceState savedInstance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsBindService = false;
        Intent bindIntent = getIntent();
        if (bindIntent != null && bindIntent.getExtras() != null) {
            // Stays empty if reading the extras throws, so a bad parcel falls through to the
            // normal start path rather than the no-server view.
            String urlType = "";
            try {
                urlType = bindIntent.getStringExtra(URL_TYPE);
                mDdtStartTime = bindIntent.getLongExtra("ddt_test_start_time", 0L);
            } catch (BadParcelableException e) {
                Log.i(TAG, "The BadParcelable is Illegal");
            }
            // The no-server case shows its view and returns before any detection setup or progress
            // listener is installed.
            if (NO_SERVER.equals(urlType)) {
                showNoServerView();
                return;
            }
        }
        // A fresh start runs the whole setup. The order matters: items are filtered before
        // RootStatus is added, the presenter needs the final mDetectItems, and pen items must be
        // collected before addPenDetection reads them.
        if (savedInstanceState == null) {
            if (isDiaSupport()) {
                getWakeLocks();
                initDiaTest(mFieldDiagnosis);
                addRootCheck();
                initPresenter();
                addPenDetection();
                startDetection();
            }
            mRoundProcess.setOnNumberChangedListener(mAnimatorUpdateListener);
        } else {
            // A restore only rebuilds the presenter and rebinds the service. It does not restart
            // detection, so results from a running interactive screen still arrive through
            // onActivityResult.
            Log.i(TAG, "restore savedInstanceState");
            mDetectInterItems = savedInstanceState.getStringArrayList(DETECT_INTER_ITEMS);
            mExceptionInterItems = savedInstanceState.getStringArrayList(EXCEPTION_INTER_ITEMS);
            mTotalLength = savedInstanceState.getInt(TOTAL_LENGTH);
            mFieldDiagnosis = savedInstanceState.getStringArray(FIELD_DIAGNOSIS);
            mDdtStartTime = savedInstanceState.getLong(DDT_START_TIME, 0L);
            ParametersUtils.getInstance().initLogFileDir(this);
            if (mDiagnosisTestPresenter == null) {
                mDiagnosisTestPresenter = new DiagnosisTestPresenter(this, mDetectItems);
                resetResultSaver(mFieldDiagnosis);
                mDiagnosisTestPresenter.attachDetectUi(this);
                mDiagnosisTestPresenter.setStartTime(mDdtStartTime);
            }
            mRoundProcess.setOnNumberChangedListener(mAnimatorUpdateListener);
            bindRemoteService();
        }
    }

    private void initPresenter() {
        mDiagnosisTestPresenter = new DiagnosisTestPresenter(this, mDetectItems);
        mDiagnosisTestPresenter.attachDetectUi(this);
        // The start time comes from mDdtStartTime, read in onCreate, and is 0 when the intent had
        // no value for it.
        if(getIntent() != null) {
            mDiagnosisTestPresenter.setStartTime(mDdtStartTime);
        }
    }

    protected boolean isDiaSupport() {
        // A null or empty item list sends message 5 and stops setup. Otherwise the method always
        // returns true, even when every item turns out to be unsupported.
        if (mFieldDiagnosis == null || mFieldDiagnosis.length <= 0) {
            mHandler.sendEmptyMessage(5);
            return false;
        }
        String[] itemArray = mContext.getResources().getStringArray(R.array.remote_detect_item);
        List<String> unSupportItems = new ArrayList<>(DEFAULT_CAPACITY);
        List<String> detectionItems = new ArrayList<>(DEFAULT_CAPACITY);
        for (String item : mFieldDiagnosis) {
            // The resource array is wrapped as a list on each pass only to use contains.
            if (!Arrays.asList(itemArray).contains(item)) {
                unSupportItems.add(item);
                continue;
            }
            detectionItems.add(item);
        }
        // Shrinks mFieldDiagnosis to the supported items. The items dropped here are reported to
        // SaveResultManager so the result saver still knows about them.
        mFieldDiagnosis = detectionItems.toArray(new String[detectionItems.size()]);
        SaveResultManager.getInstance().setRemoteDiagnosisUnsupportItems(getDetectType(),
                unSupportItems);
        return true;
    }

    private void initDiaTest(String[] itemName) {
        ParametersUtils.getInstance().initLogFileDir(this);
        resetResultSaver(itemName);
        mDetectItems = getRemoteDetectionTasks(mFieldDiagnosis);
        // Taken before filtering. For example, five tasks with two interactive ones give
        // mTotalLength 5 while mDetectItems ends with three.
        mTotalLength = mDetectItems.size();
        filterTestItem(mDetectItems.iterator());
        setRoundProgress();
        bindRemoteService();
        // Records whether Wi-Fi is tested and, if so, its current state, before detection changes
        // anything.
        mIsContainWifi = mDetectItems.contains("wifi");
        if (mIsContainWifi) {
            mIsOriginalState = SystemOriginalState.getWifiState(mContext);
        }
        saveMobileSetting();
    }

    private void addPenDetection() {
        // Returns when no pen items were collected. Otherwise it registers a single pen_bluetooth
        // interactive step that carries all pen items as extra info.
        if (NullUtil.isNull(mPenDetectionItems)) {
            return;
        }
        if (!mDetectInterItems.contains(REMOTE_PEN_BLUETOOTH)) {
            mDetectInterItems.add(REMOTE_PEN_BLUETOOTH);
        }
        JSONArray jsonArray = new JSONArray();
        for (String item : mPenDetectionItems) {
            jsonArray.put(item);
        }
        mDiagnosisTestPresenter.setDetectionExtraInfoJson(jsonArray.toString());
    }

    /**
     * Removes, through the iterator, every item that does not run as an automatic detection. Null
     * names are logged and stay in the list.
     */
    private void filterTestItem(Iterator<String> iterator) {
        while (iterator.hasNext()) {
            String itemName = iterator.next();
            if (itemName == null) {
                Log.e(TAG, "itemName is null");
                continue;
            }

            // On devices that do not need a front camera test, those items are dropped and
            // front_camera_interaction is saved with result -1.
            if (DevicesInfoUtils.isUnnecessaryTestFrontCamera()
                    && itemName.startsWith(PREF_FRONT_CAMERA)) {
                iterator.remove();
                DetectResultSaverFactory.getDetectResultSaver(1)
                        .updateResultOfTestItem(FRONT_CAMERA_INTERACTION,
                                -1, true);
                continue;
            }
            if (DetectHelper.isPenDetection(itemName)) {
                // INTERACTION_SUFFIX is the 12-character length of "_interaction", so
                // "front_camera_interaction" becomes "front_camera".
                mPenDetectionItems.add(itemName.substring(0, itemName.length() - INTERACTION_SUFFIX));
                iterator.remove();
                continue;
            }
            if (itemName.endsWith(INTERACTION_FLAG)) {
                String prefixName = itemName.substring(0, itemName.length() - INTERACTION_SUFFIX);
                mDetectInterItems.add(prefixName);
                // There is no continue here. The checks below cannot remove the same item again,
                // because none of their names end with "_interaction".
                iterator.remove();
            }
            if (itemName.equals(PICTURE_LOCATION)
                    || itemName.equals("GalleryDelete")) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }

            if (itemName.equals(PICTURE_DAMAGED_TEST)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }

            if (itemName.equals(VIDEO_PLAY)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }

            if (itemName.equals(PICTURE_INCREASE)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }
            if (itemName.equals(BT_BATTERY_COVER)) {
                mDetectInterItems.add(itemName);
                iterator.remove();
            }
        }
    }

    protected void resetResultSaver(String[] detectionItems) {
        SaveResultManager.getInstance().resetResultSaver(getDetectType(), detectionItems);
    }

    private void startDetection() {
        // The callback may come off the UI thread, so the choice between interactive and automatic
        // detection is posted to the UI thread.
        mDiagnosisTestPresenter.initialize(initResult -> runOnUiThread(() -> {
            if (mDetectInterItems != null && mDetectInterItems.size() > 0) {
                Log.i(TAG, "mDiagnosisTestPresenter.startInteractionDetection");
                // Interactive items always run before the automatic ones. Automatic detection then
                // continues from handleResult after the interactive screens return.
                mExceptionInterItems = mDiagnosisTestPresenter.startInteractionDetection(
                        mDetectInterItems, this, mTransactionId, mTotalLength,
                        getDetectType());
                Log.i(TAG, "mExceptionInterItems:" + mExceptionInterItems);
            } else {
                Log.i(TAG, "startDiagnosisTest");
                startDiagnosisTest();
            }
        }));
    }

    private void startDiagnosisTest() {
        setStateAndUpdate();
        mDiagnosisTestPresenter.startAutoDetections();
    }

    @Override
    protected void onDetectDoing() {
        showRoundProcessView();
    }

    /**
     * Set detection progress
     *
     * @param itemName item name
     */
    public void setDetectProgress(String itemName) {
        // The finished item's position picks the next name to show. For items [a, b, c], finishing
        // b (index 1) shows c, and with two interactive items and mTotalLength 5 the progress is
        // computed from 1 + 2 = 3 of 5.
        int index = mDetectItems.indexOf(itemName);
        if (index < mDetectItems.size() - 1) {
            String update = mDetectItems.get(index + 1);
            updateProcess(update);
        }
        Utils.calDetectionProgress(index + mDetectInterItems.size(), mTotalLength, mHandler);
    }

    @Override
    protected int getDetectType() {
        // Type 1 selects the result saver, unsupported item list and progress handling used
        // throughout this class.
        return 1;
    }

    private void saveMobileSetting() {
        // Gives -1 when the mobile_data setting is absent.
        mMobileState = Settings.Global.getInt(getContentResolver(),
                "mobile_data", -1);
    }

    /**
     * Monitor key events
     *
     * @param keyCode Button value
     * @param msg Message content
     * @return Judgment result
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back shows the dialog and cancels any running repair task. Returning false reports
            // the key as not consumed.
            showDialog();
            if (mRepairUtils != null) {
                mRepairUtils.cancelTask();
            }
        }
        return false;
    }

    /**
     * Call back the result of the next action of the interactive testing item
     *
     * @param requestCode request code
     * @param resultCode the result code.
     * @param data data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, mExe:" + mExceptionInterItems);
        handleResult(resultCode);
    }

    private void handleResult(int resultCode) {
        // The interactive test is successful, write the results to the xml
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.i(TAG, "handleResult, DETECT:" + mDetectItems.size());
                // Moves on only when both lists have the same size. Any other result code is
                // ignored.
                if (mExceptionInterItems.size() == mDetectInterItems.size()) {
                    // When every remaining detect item is interactive, the results are written
                    // before startNext runs.
                    if (mDetectInterItems.size() == mDetectItems.size()) {
                        saveXml();
                    }
                    startNext();
                }
                break;
            default:
                break;
        }
    }

    private void saveXml() {
        SaveResultManager.getInstance().totalTime(0L)
                .filePath(com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils
                        .getRemoteResultFilePath())
                .saveXml(mContext, 1,
                        DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE);
    }

    private void startNext() {
        Log.i(TAG, "startNext, mDetectItems:" + mDetectItems.size());
        // If RootStatus is the only automatic item left, results are saved and message 1 is sent
        // after 200 ms without starting the automatic run.
        if (mDetectItems.size() == 1 && mDetectItems.contains(ROOT_STATUS)) {
            saveXml();
            mHandler.sendEmptyMessageDelayed(1, 200L);
        } else {
            startDiagnosisTest();
        }
    }

    @Override
    public void onDetectFinished(int code) {
        // The animation stops on the UI thread, while message 1 is delayed 200 ms, matching
        // startNext.
        runOnUiThread(this::stopAnimation);
        mHandler.sendEmptyMessageDelayed(1, 200L);
    }

    @Override
    public void updateDetectProcess(String item) {
        // Updates stop once the user has quit, so no progress is posted to a closing page.
        if (isUserQuit()) {
            return;
        }
        if (getDetectType() == 1) {
            runOnUiThread(() -> setDetectProgress(item));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate already acquires the lock, so the isHeld check stops a second acquire. After
        // onStop has released and cleared it, the lock is acquired again.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            getWakeLocks();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLocks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLocks();

        if (mDiagnosisTestPresenter != null) {
            mDiagnosisTestPresenter.releaseHandler();
        }
    }

    private void getWakeLocks() {
        Object powerService = mContext.getSystemService(Context.POWER_SERVICE);
        if (powerService instanceof PowerManager) {
            PowerManager powerManager = (PowerManager) powerService;
            // FULL_WAKE_LOCK keeps the screen and keyboard backlight on, and ACQUIRE_CAUSES_WAKEUP
            // turns the screen on when the lock is acquired.
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, RUNNING_TEST_WAKE);
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        } else {
            Log.e(TAG, "wakelock error!");
        }
    }

    private void releaseWakeLocks() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            // Clearing the field lets onStart make a new lock the next time the page is shown.
            mWakeLock = null;
        }
    }

    /**
     * Temporary storage of activity data
     *
     * @param outState save the object
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // The lists are declared as List, so they are copied into ArrayList instances as
        // putStringArrayList requires.
        outState.putStringArrayList(DETECT_INTER_ITEMS, new ArrayList<>(mDetectInterItems));
        outState.putStringArrayList(EXCEPTION_INTER_ITEMS, new ArrayList<>(mExceptionInterItems));
        outState.putInt(TOTAL_LENGTH, mTotalLength);
        outState.putStringArray(FIELD_DIAGNOSIS, mFieldDiagnosis);
        outState.putLong(DDT_START_TIME, mDdtStartTime);
        super.onSaveInstanceState(outState);
    }
}
