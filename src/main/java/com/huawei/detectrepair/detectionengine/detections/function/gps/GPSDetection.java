/*
 * Runs a GNSS satellite check and records its verdict, fault codes, advice and signal charts
 * through the detect result saver. Public methods only post messages to a handler on a private
 * thread, so init, start, timeout and stop run one after another there. initTestGPS must run
 * before startTestGPS, because the init message sets the GPS feature flag, the GNSS callback, the
 * original GPS setting and the MMI flag. Start switches GPS on, registers satellite and location
 * listeners, schedules a timeout and may analyse history. A qualifying satellite report or the
 * timeout then ends the test, reports pass or fail to the listener and removes the listeners.
 */
package com.huawei.detectrepair.detectionengine.detections.function.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationManagerEx;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DbHelper;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.common.FunctionDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ServicePackageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Gps detection function class
 */
public class GPSDetection extends FunctionDetection implements LocationListener {
    /**
     * tag for log
     */
    private static final String TAG = "GPSDetection";

    /**
     * ignore state
     */
    private static final String IGNORE_STATE = "2";

    /**
     * Satellite Signal Strength test threshold in 28
     */
    private static final double NORMAL_SV_CN0 = 28.0;

    /**
     * Carrier-to-noise density in dB-Hz at or above which a satellite counts as good; a satellite
     * at 36 dB-Hz counts as both normal and good, one at 30 dB-Hz only as normal.
     */
    private static final double GOOD_SV_CN0 = 35.0;

    // Maximum cycle times
    private static final int MAX_LOOP_TIME = 10;

    /**
     * indicates init GPS test
     */
    private static final int MSG_INIT_GPS_DETECTION = 101;

    /**
     * indicates start GPS test
     */
    private static final int MSG_START_GPS_DETECTION = 102;

    /**
     * indicates stop gps test
     */
    private static final int MSG_STOP_GPS_DETECTION = 103;

    /**
     * indicates finish gps test
     */
    private static final int MSG_FINISH_SV_SEARCHING = 104;

    /**
     * Detection duration,unit:s,for self detection
     */
    private static final int DETECTION_DURATION_SEC = 5;

    /**
     * Detection duration,unit:s,for remote detection
     */
    private static final int DETECTION_DURATION_SEC_REMOTE = 30;

    /**
     * Detection duration,unit:s,for MMI detection
     */
    public static final int DETECTION_DURATION_SEC_MMI = 60;

    /**
     * Emui version P: 9.0
     */
    private static final int EMUI_VERSION_P = 9;

    /**
     * Second Millisecond Switch
     */
    private static final int SECOND_MILLI_SECOND_SWITCH = 1000;

    /**
     * Switch of the value to enable high precision startup
     */
    private static final int ENABLE_HIGH_ACCURACY_STARTUP = 1;

    /**
     * Two values compare result less than integer
     */
    private static final int LESS_THAN = -1;

    // good rate,rate > GOOD_RAT_THRESHOLD
    private static final double GOOD_RAT_THRESHOLD = 0.2;

    // bad rate,rate > BAD_RAT_THRESHOLD
    private static final double BAD_RAT_THRESHOLD = 0.8;

    // bad incar rate,rate > BAD_INCAR_RAT_THRESHOLD
    private static final double BAD_INCAR_RAT_THRESHOLD = 0.8;

    // The last 30 days
    private static final int MONITOR_DAYS = 30;

    // init gps error count threshold
    private static final int INIT_ERR_CNT_THRESHOLD = 10;

    // init gps error days
    private static final int ERROR_DAYS = 3;

    // number of visible satellites (>=28 dB-Hz)
    private int mNormalSvCount;

    // number of visible satellites (>=35 dB-Hz)
    private int mGoodSvCount;

    // good sv quality number threshold
    private static final int OUTDOOR_GOOD_SV_CNT_THRESHOLD = 2;

    // normal sv quality number threshold
    private static final int OUTDOOR_NORMAL_SV_CNT_THRESHOLD = 6;

    // valid navigation number threshold
    private static final int VALID_NAV_CNT_THRESHOLD = 10;

    // valid position number threshold
    private static final int VALID_POS_CNT_THRESHOLD = 10;

    /**
     * Queried on the init message for the GPS system feature; null when the context has no package
     * manager, which the constructor only logs.
     */
    private PackageManager mPM = null;

    /**
     * Set true only by the init message; openGPS, closeGPS and handleStartGPSDetection all check
     * it, so a start without a prior init is handled as a device without GPS.
     */
    private boolean mHasGPSSystemFeature = false;

    /**
     * GPS setting read on the init message and written back at the end of handleStopGPSDetection.
     */
    private boolean mOriginalState;

    /**
     * True once GPS is on and fine location is granted, or once any satellite report arrives;
     * getGPSTestResult and the timeout handler branch on it.
     */
    private boolean mTestGPSOpenResult = false;

    // gps test result
    private boolean mTestGPSResult;

    // nff result from the history check
    private boolean mTestGPSNFFResult = false;

    /**
     * Set only when a satellite report passes the outdoor thresholds in MMI or quick mode;
     * setTestOver then records the item as passed with no advice.
     */
    private boolean mTestGPSRealTimeResult = false;

    /**
     * Null when the location service can't be obtained as a LocationManager; the constructor logs
     * that case.
     */
    private LocationManager mLocationManager = null;

    /**
     * Keeps stopGpsTest to one run, since both a satellite report and the timeout can call it.
     */
    private boolean hasStopped = false;

    /**
     * When true, setTestOver and handleStopGPSDetection switch GPS off through closeGPS.
     */
    private boolean mOriginGPSOpened = false;

    /**
     * Phase of the detection, assigned on open failure and on satellite activity.
     */
    private enum GPSStatus {
        /**
         * Gps status
         */
        NOT_FOUND, OPEN_FAIL, OPEN_SUCC, ANALYSIS_FAIL, ANALYSIS_SUCC
    }

    /**
     * Created on the init message, registered in startTest and unregistered in setTestOver or
     * handleStopGPSDetection.
     */
    private GnssStatusListener mGnssListener;

    private GPSStatus mGPSStatus = GPSStatus.NOT_FOUND;

    /**
     * Set by startTestGPS; setTestOver and handleStartGPSDetection call onTestComplete on it, so
     * it must be non-null by the time the start message is handled.
     */
    private TaskListenerInterface mListener;

    /**
     * Filled by LocationManagerEx.gnssDetect only for MMI runs on EMUI 9 or later; otherwise stays
     * empty.
     */
    private ArrayList<String> mRepairIds = new ArrayList<>();

    /**
     * Set from the init message; selects the 60 second timeout, the real-time pass rule in
     * getGPSTestResult and the no-callback cleanup on stop.
     */
    private boolean mReqFromMMI = false;

    /**
     * History verdict: -1 until computed, 0 from most history paths, -3 for poor history or too
     * many init errors; stopGpsTest writes it as the item result and derives the NFF flag from it.
     */
    private int mHistoryResult = -1;

    /**
     * Handler bound to mHandlerThread; every public entry point posts to it, so the steps never
     * overlap each other.
     */
    private GPSDetectionHandler mHandler = null;

    // looper of the creating thread; detection messages are handled on mHandlerThread
    private Looper mLooper;
    /**
     * Started in the constructor and quit by exitThread; openGPS sleeps on it for up to ten
     * seconds.
     */
    private HandlerThread mHandlerThread;

    /**
     * GPS detection constructor
     *
     * @param context    Context
     * @param detectFlag current detect flag
     */
    public GPSDetection(Context context, int detectFlag) {
        // Lets FunctionDetection keep the context and detect flag used below as mContext and
        // mDetectFlag.
        super(context, detectFlag);
        // A null package manager is only logged here.
        mPM = mContext.getPackageManager();
        if (mPM == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_PACKAGEMANAGER_NULL");
        }
        // Resolves the location service, or null when it can't be obtained as a LocationManager.
        mLocationManager = Utils
                .safeTypeConvert(mContext.getSystemService(Context.LOCATION_SERVICE), LocationManager.class)
                .orElse(null);
        if (mLocationManager == null) {
            Log.e(TAG, "ERROR CODE : INSTRUMENTS_GPS_MANAGER_NULL");
        }
        // Looper.myLooper returns null when the constructing thread has no looper;
        // handleStopGPSDetection skips the quit in that case.
        mLooper = Looper.myLooper();
        // The thread must be started before getLooper, which waits until its looper exists;
        // otherwise the handler could not be built.
        mHandlerThread = new HandlerThread("LocationThread");
        mHandlerThread.start();
        // From here on all detection work runs on LocationThread, not on the caller's thread.
        mHandler = new GPSDetectionHandler(mHandlerThread.getLooper());
    }

    /**
     * get gps system feature
     *
     * @return gps system feature
     */
    public boolean isHasGPSSystemFeature() {
        // Meaningful only after the init message has been handled; false before that.
        return mHasGPSSystemFeature;
    }

    /**
     * init detection
     *
     * @param reqFromMMI sign of MMI
     */
    public void initTestGPS(boolean reqFromMMI) {
        // mHandler is assigned in the constructor, so this guard only logs and returns if that
        // assignment did not happen.
        if (mHandler == null) {
            Log.e(TAG, "startTestGPS mHandler == null!");
            return;
        }
        // The MMI flag travels boxed as the message object and is read back in the init case
        // through an instanceof check.
        Message message = mHandler.obtainMessage(MSG_INIT_GPS_DETECTION, reqFromMMI);
        mHandler.sendMessage(message);
    }

    /**
     * Start detection
     *
     * @param listener detection listener
     */
    public void startTestGPS(TaskListenerInterface listener) {
        // Stored before the null check, so the listener is kept even when no start message is
        // sent.
        mListener = listener;
        if (mHandler == null) {
            Log.e(TAG, "startTestGPS mHandler == null!");
            return;
        }
        // Posted behind any earlier init message, so the init state is set before startTest reads
        // it.
        Message message = mHandler.obtainMessage(MSG_START_GPS_DETECTION);
        mHandler.sendMessage(message);
    }

    /**
     * get satellite status
     *
     * @return get satellite status
     */
    public boolean getSatellite() {
        // True only after a satellite report met the outdoor thresholds in MMI or quick mode.
        return mTestGPSRealTimeResult;
    }

    /**
     * True when stopGpsTest found a history result other than -1, -3 or 1; getGPSTestResult uses
     * it for non-MMI runs.
     */
    public boolean getTestGPSNFFResult() {
        return mTestGPSNFFResult;
    }

    /**
     * Runs on the handler thread: switches GPS on, checks permission, registers listeners,
     * schedules the timeout and then, outside final test and quick mode, analyses history.
     */
    private void startTest() {
        // gnssDetect is called only for MMI runs on EMUI 9 or later; other runs keep an empty
        // repair list.
        if (mReqFromMMI && CommonUtils.getEmuiVersion() >= EMUI_VERSION_P) {
            mRepairIds = LocationManagerEx.gnssDetect(null);
        }

        // May block for up to ten seconds while GPS is being enabled.
        boolean isGPSOpen = openGPS();
        if (!isGPSOpen) {
            mGPSStatus = GPSStatus.OPEN_FAIL;
            mTestGPSOpenResult = false;
            // The listener gets false here because mTestGPSOpenResult is false, whether or not
            // this is a final test.
            setTestOver(true);
            return;
        } else {
            // Fails when fine location is denied, because the satellite callback and GPS updates
            // need it.
            if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.M
                    && mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "not has permission ACCESS_FINE_LOCATION");
                // Item result -1 and advice with level 3 are recorded before the listener is told
                // the test failed.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("gps", -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        "831001014", "531001014", 3);
                mGPSStatus = GPSStatus.OPEN_FAIL;
                mTestGPSOpenResult = false;
                setTestOver(true);
                return;
            } else {
                mTestGPSOpenResult = true;
            }
        }
        // From here, satellite reports in GnssStatusListener decide when the test ends, unless the
        // timeout fires first.
        mLocationManager.registerGnssStatusCallback(mGnssListener);
        // Each provider whose name contains "gps" gets updates every 1000 ms with no minimum
        // distance; onLocationChanged ignores the fixes.
        List<String> providers = mLocationManager.getAllProviders();
        if (!NullUtil.isNull(providers)) {
            for (String provider : providers) {
                if (provider.contains("gps")) {
                    mLocationManager.requestLocationUpdates(provider, SECOND_MILLI_SECOND_SWITCH, 0, this);
                }
            }
        }
        // The timeout is scheduled before any history work, so it counts from this point.
        handlerSendMessage();
        // final test no need to check the history data
        if (DetectHelper.isFinalTest()) {
            return;
        }

        // if quickDetect mode, don't check history, just ignore it.
        if (mDetectFlag == 1) {
            return;
        }
        doHistoryCheck();
    }

    /**
     * Chooses the timeout: 60 s (60000 ms) for MMI, 30 s (30000 ms) for quick mode, otherwise 5 s
     * (5000 ms); MMI wins even when quick mode is also set.
     */
    private void handlerSendMessage() {
        Message message = mHandler.obtainMessage(MSG_FINISH_SV_SEARCHING);
        if (mReqFromMMI) {
            mHandler.sendMessageDelayed(message, DETECTION_DURATION_SEC_MMI * SECOND_MILLI_SECOND_SWITCH);
        } else {
            if (mDetectFlag == 1) {
                mHandler.sendMessageDelayed(message, DETECTION_DURATION_SEC_REMOTE * SECOND_MILLI_SECOND_SWITCH);
            } else {
                mHandler.sendMessageDelayed(message, DETECTION_DURATION_SEC * SECOND_MILLI_SECOND_SWITCH);
            }
        }
    }

    /**
     * Sets mHistoryResult from Hiview or JSON history and adds the ignore advice when isNotify is
     * true.
     */
    private void doHistoryCheck() {
        // Analyse the Gps History
        // if curent emui version is higher than 8,then we check history by Hiview,
        // otherwise we check history by dif json xml
        if (Utils.isOverEmuiVersion(8)) {
            // check history by Hiview
            mHistoryResult = doHiviewHistory();
        } else {
            // On the older branch, detect flag 0 skips history, so mHistoryResult keeps its
            // current value.
            if (mDetectFlag != 0) {
                // check history by dif json xml
                mHistoryResult = doJsonHistory();
            }
        }

        // Check whether to IGNORE the warning
        if (isNotify()) {
            // Advice 831001024 is added only when isNotify finds that fault stored with UserAdvice
            // "2".
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001024", "531001024", 3);
        }
        // In quick mode a result still at -1 is forced to -3, which stopGpsTest maps to no NFF.
        if (mDetectFlag == 1 && mHistoryResult == -1) {
            mHistoryResult = -3;
        }

        Log.d(TAG, "historyResult :" + mHistoryResult);
    }

    /**
     * stop detection process
     *
     * @param context the global info about an application environment
     */
    public void finishTestGPS(Context context) {
        // Posted behind any pending messages, so a queued start runs before the stop; the context
        // argument is not read.
        if (mHandler == null) {
            Log.e(TAG, "finishTestGPS mHandler == null!");
            return;
        }
        Message message = mHandler.obtainMessage(MSG_STOP_GPS_DETECTION);
        mHandler.sendMessage(message);
    }

    /**
     * stop thread
     */
    public void exitThread() {
        // quitSafely lets messages that are already due run but drops delayed ones such as a
        // pending timeout; later posts to mHandler are no longer delivered.
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    /**
     * Returns true only when the device has GPS and the setting reads as enabled within about ten
     * seconds; each failure path records its own result and advice first.
     */
    private boolean openGPS() {
        Log.i(TAG, "start to open GPS");
        if (!mHasGPSSystemFeature) {
            Log.i(TAG, "there is no GPS");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                    -1);
            // Missing hardware records item result -1 with fault 833001004.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "833001004", 3);
            return false;
        }

        // confirm high accuracy startup, then enable gps
        Settings.Secure.putInt(mContext.getContentResolver(), "high_accuracy_startup_comfirm",
                ENABLE_HIGH_ACCURACY_STARTUP);
        // Turns the GPS setting on even if it was already on; the original value is restored in
        // handleStopGPSDetection.
        SystemOriginalState.setGpsState(mContext, true);

        // wait for enable success, at most 10 tries of one second
        int i = 0;
        // Polls once a second and gives up after ten sleeps; an interrupted sleep skips i++, so it
        // does not count toward the ten.
        while (!SystemOriginalState.getGpsState(mContext)) {
            try {
                Thread.sleep(SECOND_MILLI_SECOND_SWITCH);
                i++;
                if (i == MAX_LOOP_TIME) {
                    break;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "thread interrupted");
            }
        }

        // gps cant open successfully
        if (!SystemOriginalState.getGpsState(mContext)) {
            Log.i(TAG, "GPS SETTING OPEN FAIL");
            // Open failure records item result 1 and advice with level 1.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                    1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001006", "531001006", 1);
            return false;
        }
        return true;
    }

    /**
     * Switches GPS off when the hardware exists; both paths return false and callers ignore the
     * value.
     */
    private boolean closeGPS(Context context) {
        Log.i(TAG, "start to close GPS");
        if (!mHasGPSSystemFeature) {
            Log.i(TAG, "This device has no GPS systemFeature");
            return false;
        }

        // disable GPS
        SystemOriginalState.setGpsState(mContext, false);
        return false;
    }

    /**
     * Final test returns the open flag alone; otherwise a failed open gives false, MMI runs return
     * the real-time flag and other runs return the NFF flag. For example, a non-MMI run with GPS
     * open and history 0 has NFF true and returns true.
     */
    private boolean getGPSTestResult() {
        Log.i(TAG, "The mTestGPSOpenResult: " + mTestGPSOpenResult + ", mTestGPSNFFResult: " + mTestGPSNFFResult
                + ", mTestGPSRealTimeResult: " + mTestGPSRealTimeResult + ", isFinalTest: "
                + DetectHelper.isFinalTest());
        // gps final case do not do history check,if open succ ,then result is true
        if (DetectHelper.isFinalTest()) {
            return mTestGPSOpenResult;
        }
        if (!mTestGPSOpenResult) {
            mTestGPSResult = false;
        } else {
            if (mTestGPSRealTimeResult && mReqFromMMI) {
                mTestGPSResult = true;
            } else if (!mTestGPSRealTimeResult && mReqFromMMI) {
                mTestGPSResult = false;
            } else if (mTestGPSNFFResult && !mReqFromMMI) {
                mTestGPSResult = true;
            } else {
                mTestGPSResult = false;
            }
        }
        return mTestGPSResult;
    }

    /**
     * repair ids
     *
     * @return repair ids
     */
    public ArrayList<String> getGPSRepairIds() {
        // The copy keeps callers from changing mRepairIds; clone of an ArrayList is shallow.
        Log.d(TAG, "The mRepairIds " + mRepairIds);
        return (ArrayList<String>) mRepairIds.clone();
    }

    /**
     * Ends the test: optionally calls the listener, records a real-time pass and removes the
     * listeners and the pending timeout.
     */
    private void setTestOver(boolean toCallback) {
        if (toCallback) {
            // The result is computed at this moment, so the flags must already be set before
            // setTestOver is called.
            mListener.onTestComplete(getGPSTestResult());
        }
        // if real-time test succeed, mark result succeed and no advice
        if (mTestGPSRealTimeResult) {
            // A real-time pass overrides the item result with 0 and adds fault 831001011 with
            // level 0.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                    0);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001011", 0);
        }

        // Unregistering and removing the timeout stop further satellite reports from calling
        // setTestOver again and keep handleFinishSvSearching from running after a pass.
        mLocationManager.unregisterGnssStatusCallback(mGnssListener);
        mLocationManager.removeUpdates(this);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_FINISH_SV_SEARCHING);
        }

        if (mOriginGPSOpened) {
            closeGPS(mContext);
        }
    }

    /**
     * Analyses the run once, writes the item result, sets the NFF flag and then ends the test
     * through setTestOver.
     */
    private void stopGpsTest() {
        // Turn off detection only once
        if (!hasStopped) {
            // Location updates stop before the analysis, which may take time reading history.
            mLocationManager.removeUpdates(this);

            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001009", 0);
            // Quick mode checks the counts from the last satellite report first and reads history
            // only if those counts fail.
            if (mDetectFlag == 1) {
                // Analyse if the current result is good
                boolean isGood = doCurrentCheck();
                if (!isGood) {
                    Log.w(TAG, "doCurrentCheck is false , so to check history");
                    doHistoryCheck();
                }
            }
            if (!DetectHelper.isFinalTest()) {
                // Outside final test the item result is the history value, e.g. -3 for poor
                // history or 0 for usable history; final test always records 0.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem("gps", mHistoryResult);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                        0);
            }
            hasStopped = true;
            mGPSStatus = GPSStatus.OPEN_SUCC;
            mTestGPSOpenResult = true;
            // NFF is false for -1, -3 and 1 and true for anything else, e.g. 0.
            if (mHistoryResult == -1 || mHistoryResult == -3 || mHistoryResult == 1) {
                mTestGPSNFFResult = false;
            } else {
                mTestGPSNFFResult = true;
            }

            setTestOver(true);
        }
    }

    /**
     * Grades JSON history by use count, use days and peak CN0, returning -3 only for well-used GPS
     * whose peak CN0 stayed below 30, and 0 in every other case.
     */
    private int doJsonHistory() {
        GpsJsonInfo gpsJsonInfo = new GpsJsonInfo();
        // HistoryProvide fills the object passed in rather than returning a new one.
        HistoryProvide.setGpsJsonInfo(mContext, gpsJsonInfo);
        if (NullUtil.isNull(gpsJsonInfo)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001016", "531001016", 3);
            return 0;
        }
        List<GpsJsonInfo.GpsChartInfo> gpsChartInfoList = gpsJsonInfo.getChartInfoList();
        // Sorts the chart list in place and adds a bar chart of its newest entries.
        saveGpsChartInfo(gpsChartInfoList);

        int useTotalTimes = gpsJsonInfo.getUseTotalTimes();
        int useTotalDays = gpsJsonInfo.getUseTotalDays();
        int maxCn0 = gpsJsonInfo.getMaxCn0();
        // No recorded use gives advice 831001016 and result 0.
        if (useTotalTimes <= 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001016", "531001016", 3);
            return 0;
        }
        // Fewer than 50 uses is too little history to fail: a peak CN0 of 30 or more adds fault
        // 831001010, anything lower adds advice 831001017, and both return 0.
        if (useTotalTimes < 50) {
            if (maxCn0 >= 30) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                        "831001010", 0);
                return 0;
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        "831001017", "531001017", 3);
                return 0;
            }
        }

        // With 50 or more uses but fewer than 10 days the same rule applies, with advice 831001018
        // for a low peak.
        if (useTotalDays < 10) {
            if (maxCn0 >= 30) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                        "831001010", 0);
                return 0;
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        "831001018", "531001018", 3);
                return 0;
            }
        }

        // Enough history: a peak of 30 or more gives 0, a lower one gives -3. For example, 120
        // uses over 15 days with a peak of 25 returns -3 with advice level 1.
        if (maxCn0 >= 30) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001011", 0);
            return 0;
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001012", "531001012", 1);
            return -3;
        }
    }

    /**
     * Reads Hiview history for the last 30 days with 3 error days, falling back to JSON history
     * when no peak CN0 is present.
     */
    private int doHiviewHistory() {
        GpsHiViewInfo gpsHiViewInfo = new GpsHiViewInfo();
        HistoryProvide.setGpsHiviewInfo(mContext, MONITOR_DAYS, ERROR_DAYS, gpsHiViewInfo);
        if (NullUtil.isNull(gpsHiViewInfo)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001016", "531001016", 3);
            Log.d(TAG, "doHiviewHistory GPS_NOT_USED");
            return 0;
        }
        // Without a peak CN0 value the Hiview data can't be graded, so JSON history decides
        // instead.
        if (!gpsHiViewInfo.hasMaxCn0()) {
            return doJsonHistory();
        }
        List<GpsJsonInfo.GpsChartInfo> gpsChartInfoList = gpsHiViewInfo.getChartInfoList();
        saveGpsChartInfo(gpsChartInfoList);
        return getGpsResult(gpsHiViewInfo);
    }

    /**
     * Chooses a history result and fault code by rates in branch order; the overload below may
     * still replace them.
     */
    private int getGpsResult(GpsHiViewInfo gpsHiViewInfo) {
        int initErrorCount = gpsHiViewInfo.getInitErrorCount();
        int useTotalTimes = gpsHiViewInfo.getUseTotalTimes();
        int useValidTimes = gpsHiViewInfo.getUseValidTimes();
        int navValidTimes = gpsHiViewInfo.getNavValidTimes();
        double goodTimesRate = gpsHiViewInfo.getGoodTimesRate();
        double badTimesRate = gpsHiViewInfo.getBadTimesRate();
        double inCarBadTimesRate = gpsHiViewInfo.getInCarBadTimesRate();

        int historyResult = 0;
        String faultId = "";
        String faultAdvice = "";
        // No use at all gives result 0 with advice 831001016.
        if (useTotalTimes <= 0) {
            historyResult = 0;
            faultId = "831001016";
            faultAdvice = "531001016";
        } else if ((useValidTimes < VALID_POS_CNT_THRESHOLD) && (navValidTimes < VALID_NAV_CNT_THRESHOLD)) {
            historyResult = 0;
            faultId = "831001017";
            faultAdvice = "531001017";
        } else if (goodTimesRate > GOOD_RAT_THRESHOLD) {
            faultId = "831001019";
        } else if (badTimesRate <= BAD_RAT_THRESHOLD) {
            if (inCarBadTimesRate > BAD_INCAR_RAT_THRESHOLD) {
                faultId = "831001021";
                faultAdvice = "531001021";
                historyResult = 0;
            } else {
                faultId = "831001020";
                historyResult = 0;
            }
        } else {
            // Reached only when the good rate is at most 0.2 and the bad rate exceeds 0.8, e.g.
            // 0.1 and 0.9.
            historyResult = -3;
            faultId = "831001012";
            faultAdvice = "531001012";
        }
        return getGpsResult(historyResult, initErrorCount, faultId, faultAdvice);
    }

    /**
     * Records the chosen fault, or swaps it for 831001013 when init errors exceed 10 and the
     * result was not already -3. For example, result 0 with 12 init errors returns -3 with
     * 831001013, while result -3 with 12 errors keeps its own fault.
     */
    private int getGpsResult(int historyResult, int initErrorCount, String faultId, String faultAdvice) {
        if ((historyResult != -3) && (initErrorCount > INIT_ERR_CNT_THRESHOLD)) {
            historyResult = -3;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001013", "531001013", 2);
        } else {
            if (historyResult == -3) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        faultId, faultAdvice, 2);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                        faultId, faultAdvice, 0);
            }
        }
        return historyResult;
    }

    /**
     * Quick-mode check of the last satellite report, passing with more than 6 normal and more than
     * 2 good satellites: 7 and 3 pass, 6 and 5 fail.
     */
    private boolean doCurrentCheck() {
        if (!mTestGPSOpenResult) {
            return false;
        }

        if ((mNormalSvCount > OUTDOOR_NORMAL_SV_CNT_THRESHOLD) && (mGoodSvCount > OUTDOOR_GOOD_SV_CNT_THRESHOLD)) {
            // The first chart point carries the normal count and the second the good count.
            GpsJsonInfo.GpsChartInfo charInfo = new GpsJsonInfo.GpsChartInfo();
            charInfo.setMaxCn0(mNormalSvCount);
            charInfo.setDate("CN0/35");

            GpsJsonInfo.GpsChartInfo charInfo1 = new GpsJsonInfo.GpsChartInfo();
            charInfo1.setMaxCn0(mGoodSvCount);
            charInfo1.setDate("CN0/28");

            List<GpsJsonInfo.GpsChartInfo> chartList = new ArrayList<GpsJsonInfo.GpsChartInfo>();
            chartList.add(charInfo);
            chartList.add(charInfo1);
            DdtChartOther chartParm1 = new DdtChartOther("ItemParent");
            chartParm1.setCommonData("", mContext.getString(R.string.gps_title_rt_test),
                    mContext.getString(R.string.gps_rt_xtitle), mContext.getString(R.string.gps_signal_intensity_count),
                    "");
            DdtChartOther.ChartItem chart1 = new DdtChartOther.ChartItem();
            chart1.setData("legend", mContext.getString(R.string.gps_signal_intensity)).setData("type", "line_chart")
                    .setData("tips", "true");
            // Adds a reference line at 30 to the real-time chart.
            chartParm1.addStandLine("30", mContext.getString(R.string.comm_signal_reference_line), "1");
            addChart(chartList, chartParm1, chart1);
            // A passing check records fault 831001011 with level 0; a failing one adds advice
            // 831001023 with level 3.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultId("gps",
                    "831001011", 0);
            return true;
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001023", "531001023", 3);
            return false;
        }
    }

    /**
     * Date descending order Comparator
     */
    static class TimeComparator implements Comparator {
        /**
         * Orders entries newest first: months are compared as integers, with the larger month
         * first, and equal months are ordered by the larger day. For example, day 12 sorts before
         * day 5 of the same month. A null or non-chart argument returns -1, and a month that is
         * not a number makes Integer.parseInt throw.
         */
        public int compare(Object object1, Object object2) {
            if (object1 == null || object2 == null) {
                return LESS_THAN;
            }
            GpsJsonInfo.GpsChartInfo cal1 = (object1 instanceof GpsJsonInfo.GpsChartInfo)
                    ? (GpsJsonInfo.GpsChartInfo) object1 : null;
            GpsJsonInfo.GpsChartInfo cal2 = (object2 instanceof GpsJsonInfo.GpsChartInfo)
                    ? (GpsJsonInfo.GpsChartInfo) object2 : null;
            if (cal1 == null || cal2 == null) {
                return LESS_THAN;
            } else {
                int month1 = Integer.parseInt(cal1.getMonth());
                int month2 = Integer.parseInt(cal2.getMonth());
                if (month1 == month2) {
                    return new Double(cal2.getDay()).compareTo(new Double(cal1.getDay()));
                } else {
                    return new Double(cal2.getMonth()).compareTo(new Double(cal1.getMonth()));
                }
            }
        }
    }

    /**
     * Sorts the history newest first, writes the sorted order back into the caller's list, and
     * charts up to ten entries.
     */
    private void saveGpsChartInfo(List<GpsJsonInfo.GpsChartInfo> inputList) {
        if (NullUtil.isNull(inputList)) {
            return;
        }
        List<GpsJsonInfo.GpsChartInfo> rightOrderList = new ArrayList<GpsJsonInfo.GpsChartInfo>();
        // Sorting a copy and then refilling inputList leaves the history object's own list newest
        // first as well.
        rightOrderList.addAll(inputList);
        Collections.sort(rightOrderList, new TimeComparator());
        inputList.clear();
        inputList.addAll(rightOrderList);
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        chartOther.setCommonData("", mContext.getString(R.string.gps_title), mContext.getString(R.string.gps_xtitle),
                mContext.getString(R.string.gps_signal_intensity), "");
        DdtChartOther.ChartItem chartItems = new DdtChartOther.ChartItem();
        chartItems.setData("legend", mContext.getString(R.string.gps_signal_intensity)).setData("type", "bar_chart")
                .setData("tips", "true");
        chartOther.addStandLine("30", mContext.getString(R.string.comm_signal_reference_line), "1");
        // Adds the chart only if at least one entry has a date.
        addChart(rightOrderList, chartOther, chartItems);
    }

    /**
     * Takes the first ten entries at most, which are the newest after sorting, and plots them
     * oldest to newest.
     */
    private void addChart(List<GpsJsonInfo.GpsChartInfo> rightOrderList, DdtChartOther chartOther,
            DdtChartOther.ChartItem chartItems) {
        final int showEntriesCount = 10;
        int entriesCount = rightOrderList.size() < showEntriesCount ? rightOrderList.size() : showEntriesCount;
        GpsJsonInfo.GpsChartInfo temp;
        // Runs backward so x positions rise with time: with 3 entries, index 2 gets x 1 and index
        // 0 gets x 3.
        for (int i = entriesCount - 1; i >= 0; i--) {
            temp = rightOrderList.get(i);
            // Skipped entries leave their x position unused rather than shifting later points.
            if (NullUtil.isNull(temp)) {
                continue;
            }
            String xLabel = temp.getDate();
            if (NullUtil.isNull(xLabel)) {
                continue;
            }
            chartOther.addCommonxLabel(entriesCount - i, xLabel);
            chartItems.addItemData(entriesCount - i, xLabel, 0, temp.getMaxCn0() + "");
        }

        // add for other chart
        chartOther.addItemDataList(chartItems);
        // A chart with no points is not saved.
        if (chartItems.hasData()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("gps", chartOther);
        }
    }

    /**
     * callback function of GPS
     */
    public class GnssStatusListener extends GnssStatus.Callback {
        /**
         * Any satellite report marks GPS as open. In MMI or quick mode the test ends only once a
         * report meets the outdoor thresholds, otherwise waiting for the next report or the
         * timeout; in other modes the first report ends the test through stopGpsTest.
         */
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            mGPSStatus = GPSStatus.OPEN_SUCC;
            mTestGPSOpenResult = true;
            // real time test with open_gps,nff with history check
            // quickdetect mode,will only check current number
            if (mReqFromMMI || mDetectFlag == 1) {
                boolean isOutdoor = getSatelliteStatus(status);
                if (isOutdoor) {
                    mTestGPSRealTimeResult = true;
                    setTestOver(true);
                }
            } else {
                stopGpsTest();
            }
        }

        /**
         * Start, first fix and stop events are ignored; only satellite status drives the test.
         */
        @Override
        public void onStarted() {
        }

        @Override
        public void onFirstFix(int ttffMillis) {
        }

        @Override
        public void onStopped() {
        }
    }

    /**
     * Fixes and provider changes are ignored; the result comes from satellite status alone.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * repair ids
     */
    public static class GPSREPARIEIDS {
        /**
         * gps switch ignore
         */
        public static final String REPAIR_SETTING_GPS_SWITCH_ON = "REPAIR_SETTING_GPS_SWITCH_ON";

        /**
         * wlan scan switch ignore
         */
        public static final String REPAIR_SETTING_WLAN_SCAN_SWITCH_ON = "REPAIR_SETTING_WLAN_SCAN_SWITCH_ON";

        /**
         * gps mode switch ignore
         */
        public static final String REPAIR_SETTING_GPS_MODE_SWITCH_VALUE1 =
                "REPAIR_SETTING_GPS_MODE_SWITCH_VALUE1";
    }

    /**
     * Counts satellites at 28 dB-Hz or more and at 35 dB-Hz or more; true when over 6 are normal
     * and over 2 are good, e.g. 8 and 3 is true, 8 and 2 is false.
     */
    private boolean getSatelliteStatus(GnssStatus status) {
        if (status == null) {
            return false;
        }
        int svCount = status.getSatelliteCount();
        int i = 0;
        int normalSvCount = 0;
        int goodSvCount = 0;
        // A status with zero satellites skips the loop and returns false.
        for (i = 0; i < svCount; i++) {
            double cn0 = status.getCn0DbHz(i);
            if (cn0 >= NORMAL_SV_CN0) {
                normalSvCount++;
            }
            if (cn0 >= GOOD_SV_CN0) {
                goodSvCount++;
            }
            // In quick mode the fields follow the running counts, so after the loop they hold this
            // report's totals for doCurrentCheck.
            if (mDetectFlag == 1) {
                mNormalSvCount = normalSvCount;
                mGoodSvCount = goodSvCount;
            }
        }
        Log.d(TAG, "getSatelliteStatus GT20: " + normalSvCount + ", GT30: " + goodSvCount);
        if ((normalSvCount > OUTDOOR_NORMAL_SV_CNT_THRESHOLD) && (goodSvCount > OUTDOOR_GOOD_SV_CNT_THRESHOLD)) {
            // enough satellites with normal and good signal strength
            return true;
        }
        return false;
    }

    /**
     * On devices without GPS the listener gets false directly; below Android M nothing runs and no
     * completion is reported.
     */
    private void handleStartGPSDetection() {
        if (!mHasGPSSystemFeature) {
            Log.e(TAG, "This device has no GPS systemFeature.");
            mListener.onTestComplete(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startTest();
            }
        }
    }

    /**
     * Ends the run on request: closes GPS when flagged, cleans up listeners, and always restores
     * the GPS setting captured on init.
     */
    private void handleStopGPSDetection() {
        // stop GPS detecting
        // Close GPS after detection if it was opened by the detection
        if (mOriginGPSOpened) {
            closeGPS(mContext);
        }
        // MMI runs clean up without calling the listener again. Other runs drop the location
        // listeners and quit the creating thread's looper, and an IllegalArgumentException from
        // that is only logged.
        if (mReqFromMMI) {
            // MMI cleanup goes through setTestOver without a second listener callback.
            setTestOver(false);
        } else {
            mLocationManager.unregisterGnssStatusCallback(mGnssListener);
            mLocationManager.removeUpdates(this);
            try {
                if (mLooper != null) {
                    // Quits the looper of the thread that built this object, which ends that
                    // thread's message loop.
                    mLooper.quit();
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
            }
        }

        // Restore the original state of GPS automatically
        Log.i(TAG, "restore original GPS state:" + mOriginalState);
        // Runs on both branches, so the setting returns to its init-time value even after a failed
        // test.
        SystemOriginalState.setGpsState(mContext, mOriginalState);
    }

    /**
     * Timeout handler: when GPS is open the run is analysed through stopGpsTest; otherwise an open
     * failure is recorded and reported. For example, an MMI run with no qualifying report reaches
     * stopGpsTest and the listener gets false because the real-time flag is still false.
     */
    private void handleFinishSvSearching() {
        // analyse gps detection result.
        if (mTestGPSOpenResult) {
            // timely detecting
            Log.i(TAG, "Timely Detectting!");
            stopGpsTest();
        } else {
            // gps open failed
            Log.i(TAG, "OPEN FAIL!");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("gps",
                    1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("gps",
                    "831001006", "531001006", 1);
            mGPSStatus = GPSStatus.OPEN_FAIL;
            mTestGPSOpenResult = false;
            setTestOver(true);
        }
    }

    /**
     * True only when the fault-state provider holds a 831001024 row whose UserAdvice is "2"; an
     * invalid URI, an empty cursor or an SQL error gives false.
     */
    private boolean isNotify() {
        String sqlSelection = "faultname" + "=?";
        Uri uri = ServicePackageUtil.getHiCareStateUri("831001024");
        if (!ProviderUtil.isUriValid(mContext, uri)) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            DbHelper dbHelper = new DbHelper(mContext);
            // Filters on faultname, and the loop checks the value again before reading UserAdvice.
            cursor = dbHelper.query(uri, null, sqlSelection, new String[]{"831001024"}, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    String faultName = cursor.getString(cursor.getColumnIndex("faultname"));
                    if ((faultName != null) && "831001024".equals(faultName)) {
                        String userAdvice = cursor.getString(cursor.getColumnIndex("UserAdvice"));
                        // Any matching row with "2" is enough; later rows cannot reset the result.
                        if (IGNORE_STATE.equals(userAdvice)) {
                            result = true;
                        }
                    }
                }
            } else {
                Log.e(TAG, "cursor null, can not get notify state");
            }
        } catch (SQLException sqlException) {
            Log.e(TAG, "sql exception");
        } finally {
            // The cursor is closed on every path, including after an SQL error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Runs every detection step on LocationThread in the order the messages were posted.
     */
    private class GPSDetectionHandler extends Handler {
        GPSDetectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case MSG_INIT_GPS_DETECTION:
                    Log.i(TAG, "init to Test GPS");
                    // The feature flag is only ever set to true here, never cleared.
                    if (mPM.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                        // the system has GPS
                        mHasGPSSystemFeature = true;
                    }
                    // A new callback is made on every init message; setTestOver and
                    // handleStopGPSDetection unregister whichever one is current.
                    mGnssListener = new GnssStatusListener();
                    // get original GPS state
                    mOriginalState = SystemOriginalState.getGpsState(mContext);
                    // A missing or non-Boolean object leaves the MMI flag unchanged.
                    if (inputMessage.obj instanceof Boolean) {
                        mReqFromMMI = (boolean) inputMessage.obj;
                    }
                    break;
                case MSG_START_GPS_DETECTION:
                    Log.i(TAG, "start to Test GPS");
                    handleStartGPSDetection();
                    break;
                case MSG_STOP_GPS_DETECTION:
                    Log.i(TAG, "stop to Test GPS");
                    handleStopGPSDetection();
                    break;
                case MSG_FINISH_SV_SEARCHING:
                    handleFinishSvSearching();
                    break;
                default:
                    Log.e(TAG, "do not support this message");
                    break;
            }
        }
    }
}
