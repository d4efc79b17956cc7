/*
 * Turns auto-start on or off for each installed app in the repair data by sending all the changes
 * to the multi-task manager as a single batch. Per package, only the first policy slot is set, to
 * the requested state; the other slots stay unset. Since one batch call decides the outcome, every
 * installed package is first written to both the success and fail buffers, and the losing buffer
 * is cleared afterwards. Packages that are not installed go to unsupported.
 */
package com.huawei.remoterepair.repair;

import android.app.mtm.IMultiTaskManagerService;
import android.app.mtm.iaware.HwAppStartupSetting;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * it is used to repair autostart repair for detection
 *
 */
public class AppLaunchManageTask extends RepairTask {
    private static final String TAG = "AppLaunchManageTask";

    private static final String STRING_MULTI_TASK = "multi_task";

    private static final int AS_UNSET = -1;

    /**
     * Shared four-slot arrays handed to every HwAppStartupSetting. Only slot 0 of mPolicies is
     * ever changed, to 0 or 1, and -1 means unset.
     */
    private int[] mPolicies = new int[]{AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    private int[] mModifiers = new int[]{AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    private int[] mShows = new int[]{AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    private static final int DEFAULT_BUFFER_SIZE = 128;

    private StringBuffer mBufferFail = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private IMultiTaskManagerService mImultiTaskManager;

    private List<String> mListPackages;

    /**
     * Collects one setting per installed package; it is cleared at the start of each run and sent
     * in one update call.
     */
    private List<HwAppStartupSetting> mListHwAppStartupSettings = new ArrayList<>(
            DEFAULT_BUFFER_SIZE);

    /**
     * the constructor of AppLaunchManageTask
     *
     * @param context    the context of context
     * @param repairData the RemoteRepairData
     */
    public AppLaunchManageTask(Context context, RemoteRepairData repairData) {

        super(context, repairData);
        mPreProcessor = new SuperSavePreProcessor(repairData, context);
        mListPackages = repairData.getAssociatedItems();
    }

    private void appendUnsupportPackage(String packageName) {
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(packageName).append(":")
                    .append("147202000");
        } else {
            mBufferUnsupport.append(packageName).append(":")
                    .append("147202000");
        }
    }

    private void appendSuccessPackage(String packageName) {
        if (mBufferSuccess.length() > 0) {
            mBufferSuccess.append(",").append(packageName);
        } else {
            mBufferSuccess.append(packageName);
        }
    }

    private void appendFailed(String packageName) {
        if (mBufferFail.length() > 0) {
            mBufferFail.append(",").append(packageName).append(":").append("199201000");
        } else {
            mBufferFail.append(packageName).append(":").append("199201000");
        }
    }

    /**
     * Execute repairing operation and process result
     *
     * @return : the result of AppStartupSettings
     */
    @Override
    protected String performRepairTaskResult() {
        boolean result = false;
        mListHwAppStartupSettings.clear();

        // Turns the Optional into a null reference so that a missing service takes the same fail
        // path as a missing package list.
        mImultiTaskManager = getMultiTaskManagerService().orElseGet(() -> null);
        if (mListPackages == null || mImultiTaskManager == null) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        for (String packageName : mListPackages) {
            if (appInstalledSingle.isAppInstalled(mContext, packageName)) {
                performRepairTaskManually(packageName);
                // Each package goes into both buffers here because success is only known after the
                // batch call below.
                appendFailed(packageName);
                appendSuccessPackage(packageName);
            } else {
                appendUnsupportPackage(packageName);
            }
        }

        try {
            // A RemoteException leaves result false, so every installed package is reported as
            // failed.
            result = mImultiTaskManager.updateAppStartupSettings(mListHwAppStartupSettings, false);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException");
        }

        if (result) {
            // Clearing one buffer leaves all installed packages with the same outcome. For
            // example, with packages A and B installed and the update returning true, the result
            // is success "A,B" and an empty fail list.
            mBufferFail.setLength(0);
        } else {
            mBufferSuccess.setLength(0);
        }

        return RepairResultToJsonUtil
                .generateToJson(mBufferFail.toString(), mBufferSuccess.toString(),
                        mBufferUnsupport.toString());
    }

    /**
     * A state other than 0 or 1 adds no setting, but the package is still written to both result
     * buffers by the caller.
     */
    private void performRepairTaskManually(String packageName) {
        HwAppStartupSetting hwAppStartupSetting;
        if (mData.getState() == 1) {
            mPolicies[0] = 1;
            hwAppStartupSetting = new HwAppStartupSetting(packageName, mPolicies, mModifiers,
                    mShows);
            mListHwAppStartupSettings.add(hwAppStartupSetting);
        } else if (mData.getState() == 0) {
            mPolicies[0] = 0;
            hwAppStartupSetting = new HwAppStartupSetting(packageName, mPolicies, mModifiers,
                    mShows);
            mListHwAppStartupSettings.add(hwAppStartupSetting);
        } else {
            Log.e(TAG, "repair state error");
        }
    }

    /**
     * Looks up the "multi_task" binder and returns it wrapped, or an empty Optional if the service
     * is not registered.
     */
    private Optional<IMultiTaskManagerService> getMultiTaskManagerService() {
        IBinder binder = ServiceManagerEx.getService(STRING_MULTI_TASK);
        Optional<IMultiTaskManagerService> multiTskMngerService;
        if (binder != null) {
            multiTskMngerService = Optional
                    .ofNullable(IMultiTaskManagerService.Stub.asInterface(binder));
        } else {
            Log.i(TAG, "multiTskMngerService null service");
            multiTskMngerService = Optional.empty();
        }
        return multiTskMngerService;
    }
}
