/*
 * Runs a diagnosis of one selected app, whose name and package are read from shared preferences
 * and reported under the module id "SingleAppDetection". If the app is still installed, five
 * detections are built and four are started; the worker thread then blocks on a private listener
 * until the app crash detection calls back or 60000 ms pass. After that, one summary value is
 * written for the module and passed to onTestComplete. A missing selection and an uninstalled app
 * each end the run early with onTestComplete(false).
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppCrashDetection;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppShapedScreenCheck;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.PermissionCheck;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppBasicInfoDetection;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.KnownFaultDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The task of third part app detection
 *
 */
public class SingleAppDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SingleAppDetectionTask";
    private static final String FAULT_ID_APP_UNINSTALLED = "847001029";
    private static final String ADVICE_ID_APP_UNINSTALLED = "547001029";
    private static final int INITIAL_SIZE = 2;

    /**
     * Set only by saveFinalResult: 1 if any detection found a fault, -1 if all four list results
     * are -1, otherwise 0.
     */
    private int mFinalResult;               // final result of third part app detection task
    private String mModule;                 // module id

    private String mSingleAppPackage;       // single third part app information
    private String mSingleAppName;

    private AppCrashDetection mAppCrashDetection;           // app crash detection
    private AppShapedScreenCheck mShapedScreenCheck;        // app shaped screen check
    private PermissionCheck mPermissionCheck;                // permission check
    private AppBasicInfoDetection mBasicInfoDetection;      // app basic info detection
    private KnownFaultDetection mKnownFaultDetection;       // check the app whether in known fault

    /**
     * Constructor for single app detection task
     *
     * @param context    context
     * @param taskId     task id
     * @param detectFlag detection flag
     */
    public SingleAppDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        // Every result saver call and every detection uses this id as its key, so it must be set
        // before anything below runs.
        mModule = "SingleAppDetection";
        mSingleAppName = Utils.getPreferenceStringValue(
            mContext,
            "SingleAppInfo",
            "singleAppName");
        mSingleAppPackage = Utils.getPreferenceStringValue(
            mContext,
            "SingleAppInfo",
            "singleAppPackage");

        // Both values are required; if either is missing, the module result is set to -1 and the
        // task completes with false.
        if (!NullUtil.isNull(mSingleAppPackage) && !NullUtil.isNull(mSingleAppName)) {
            // Checked before any detection is built, so an uninstalled app skips initialDetections
            // and leaves all detection fields null.
            if (!isAppInstalled(mContext, mSingleAppPackage)) {
                saveAppUninstalledFault();
                onTestComplete(false);
            } else {
                // Must run before the start calls below, because the detection fields are null
                // until it assigns them.
                initialDetections();

                mShapedScreenCheck.startDetection();
                mPermissionCheck.startPermissionDetection(mModule);
                mBasicInfoDetection.startDetection();
                mKnownFaultDetection.startDetection();

                TaskListener taskListener = new TaskListener();
                // The listener is registered before the crash detection starts, so its completion
                // callback can reach onTestComplete of this listener.
                mAppCrashDetection.initAppCrash(taskListener);
                mAppCrashDetection.startAppCrashDetection();
                // blocks until the app crash detection completes or times out
                taskListener.onTestBegin(null);

                // Runs after the wait returns, whether it was woken by the crash callback or hit
                // the 60000 ms limit, and reads the results that all five detections hold at that
                // moment.
                saveFinalResult();
                // Called only after saveFinalResult has read the permission result.
                mPermissionCheck.resetResources();
            }
        } else {
            // no app has been selected
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, -1);
            onTestComplete(false);
        }
    }

    /**
     * Records the uninstalled-app fault with the app name as its one extra, attaches the matching
     * advice id and marks the module result 1; the caller then reports failure.
     */
    private void saveAppUninstalledFault() {
        List<String> faultExtra = new ArrayList<>(INITIAL_SIZE);
        faultExtra.add(mSingleAppName);

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
            mModule,
            FAULT_ID_APP_UNINSTALLED,
            faultExtra,
            3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
            mModule,
            FAULT_ID_APP_UNINSTALLED,
            ADVICE_ID_APP_UNINSTALLED,
            3);

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, 1);
    }

    /**
     * Initial all the detection item
     */
    private void initialDetections() {
        mShapedScreenCheck = new AppShapedScreenCheck(mContext,
            mDetectFlag, mModule, mSingleAppPackage);
        mBasicInfoDetection = new AppBasicInfoDetection(mContext,
            mDetectFlag, mModule, mSingleAppPackage, mSingleAppName);
        mKnownFaultDetection = new KnownFaultDetection(mContext,
            mDetectFlag, mModule, mSingleAppPackage);
        mAppCrashDetection = new AppCrashDetection(mContext,
            mDetectFlag, mFaultTreeInstance, mModule, mSingleAppPackage);
        mPermissionCheck = new PermissionCheck(mContext,
            mDetectFlag, mFaultTreeInstance, mSingleAppPackage);
    }

    /**
     * Summary the results of all detection items
     */
    private void saveFinalResult() {
        List<Integer> detectionResults = new ArrayList<>(INITIAL_SIZE);

        // Only these four results go into the list; the permission result is kept apart so it can
        // raise a fault but takes no part in the all -1 test.
        detectionResults.add(mBasicInfoDetection.getResult());
        detectionResults.add(mKnownFaultDetection.getResult());
        detectionResults.add(mAppCrashDetection.getResult());
        detectionResults.add(mShapedScreenCheck.getResult());
        int permissionCheckResult = mPermissionCheck.getResult();

        // A 1 anywhere wins. For example, list [0, -1, 0, 0] with permission 1 gives 1, and list
        // [-1, -1, -1, -1] with permission 0 gives -1.
        if (detectionResults.contains(1)
                || permissionCheckResult == 1) {
            mFinalResult = 1;
        } else {
            if (isNa(detectionResults)) {
                mFinalResult = -1;
            } else {
                // Any mix of 0 and -1 that is not all -1 lands here, for example [0, -1, -1, -1]
                // with permission 0.
                mFinalResult = 0;
            }
        }

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mFinalResult);
        // Only 0 counts as success; both 1 and -1 complete the task with false.
        if (mFinalResult == 0) {
            onTestComplete(true);
        } else {
            onTestComplete(false);
        }
    }

    /**
     * Returns true only when every entry is -1; one value other than -1 makes it false.
     */
    private boolean isNa(List<Integer> detectionResults) {
        boolean allNa = true;
        for (Integer result : detectionResults) {
            if (result.intValue() != -1) {
                allNa = false;
            }
        }
        return allNa;
    }

    private boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // Flags 0 ask for basic package info only; an unknown package throws
            // NameNotFoundException, which is logged and treated as not installed.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
    }

    /**
     * Bridges the crash detection callback to the blocked worker thread: the worker waits in
     * onTestBegin and the callback thread wakes it from onTestComplete through the shared lock.
     */
    private class TaskListener implements TaskListenerInterface {
        private final Object mAsyncLock = new Object();

        @Override
        public void onTestBegin(String taskId) {
            try {
                synchronized (mAsyncLock) {
                    // Returns when notified or after at most 60000 ms; an interrupt is logged and
                    // also just returns, so the caller goes on to summarise in each case.
                    mAsyncLock.wait(60000L);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException");
            }
        }

        @Override
        public void onTestComplete(boolean result) {
            // The crash result is saved and its resources are released before the waiting thread
            // is woken, so saveFinalResult sees the saved result.
            if (mAppCrashDetection != null) {
                mAppCrashDetection.saveResultForSingleAppDetection(result);
                mAppCrashDetection.resetResources();
            }
            synchronized (mAsyncLock) {
                mAsyncLock.notifyAll();
            }
        }
    }
}
