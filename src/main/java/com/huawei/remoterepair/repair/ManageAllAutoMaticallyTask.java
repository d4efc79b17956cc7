/*
 * Sets the startup policy of every app returned by the multi-task manager in one batch.
 * performRepairTaskResult obtains the service binder through ServiceManagerEx and retrieves the
 * startup settings. performRepairTaskManually then adds one replacement entry per app to
 * mListHwApps, and the list is submitted with updateAppStartupSettings. A missing service, a null
 * list, a RemoteException or a false update all end in the fail JSON.
 */
package com.huawei.remoterepair.repair;

import android.app.mtm.IMultiTaskManagerService;
import android.app.mtm.iaware.HwAppStartupSetting;
import android.app.mtm.iaware.HwAppStartupSettingFilter;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ManageAllAutoMaticallyTask extends RepairTask {
    private static final String TAG = "ManageAllAutoMaticallyTask";
    private static final int AS_UNSET = -1;
    private static final String STRING_MULTI_TASK = "multi_task";
    /**
     * Initial capacity only; the list can grow beyond 64 entries.
     */
    private static final int DEFAULT_LIST_SIZE = 64;
    private IMultiTaskManagerService mImultiTaskManager;
    private List<HwAppStartupSetting> mListHwApps = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Each array has four slots, all starting at -1 (AS_UNSET); only mPolicies[0] is ever changed,
     * and it is set to the requested state.
     */
    private int[] mPolicies = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};
    private int[] mModifiers = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};
    private int[] mShows = {AS_UNSET, AS_UNSET, AS_UNSET, AS_UNSET};

    public ManageAllAutoMaticallyTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    // Power saving Epecially manage all automatically
    @Override
    protected String performRepairTaskResult() {
        boolean ret = false;
        try {
            // Clearing first keeps entries from an earlier run out of this update.
            mListHwApps.clear();
            // Get MultiTaskManager service obj
            Optional<IMultiTaskManagerService> optional = getMultiTaskManagerService();
            mImultiTaskManager = optional.orElse(null);
            if (mImultiTaskManager == null) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail", "199201000");
            }
            HwAppStartupSettingFilter filter = new HwAppStartupSettingFilter();
            filter.setPolicy(null).setShow(null);
            List<HwAppStartupSetting> listObj = mImultiTaskManager
                    .retrieveAppStartupSettings(null, filter);
            if (listObj == null) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                    "fail", "199201000");
            }
            // An empty list still reaches updateAppStartupSettings with no entries, and the
            // returned boolean decides the result.
            for (HwAppStartupSetting setting : listObj) {
                performRepairTaskManually(setting);
            }
            ret = mImultiTaskManager.updateAppStartupSettings(mListHwApps, false);
        } catch (RemoteException e) {
            Log.e(TAG, "This is a RemoteException");
        }

        if (!ret) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "fail", "199201000");
        }
        return String.valueOf(ret);
    }

    /**
     * For state 1 or 0, adds one entry per non-null setting, keeping its package name and setting
     * policy index 0 to the state. The same three array objects are passed for every entry. Any
     * other state, or a null setting, adds nothing and logs an error.
     */
    private void performRepairTaskManually(HwAppStartupSetting setting) {
        if (mData.getState() == 1 && setting != null) {
            mPolicies[0] = 1;
            HwAppStartupSetting newAppSettingItem = new HwAppStartupSetting(setting.getPackageName(),
                mPolicies, mModifiers, mShows);
            mListHwApps.add(newAppSettingItem);
        } else if (mData.getState() == 0 && setting != null) {
            mPolicies[0] = 0;
            HwAppStartupSetting newAppSettingItem = new HwAppStartupSetting(setting.getPackageName(),
                mPolicies, mModifiers, mShows);
            mListHwApps.add(newAppSettingItem);
        } else {
            Log.e(TAG, "Repair state error");
        }
    }

    // Get MultiTaskManager Service obj
    private Optional<IMultiTaskManagerService> getMultiTaskManagerService() {
        // ofNullable turns a null from asInterface into an empty Optional, so the caller's null
        // check covers both a missing binder and a null interface.
        IBinder multiTaskMngerService = ServiceManagerEx.getService(STRING_MULTI_TASK);
        if (multiTaskMngerService != null) {
            return Optional
                    .ofNullable(IMultiTaskManagerService.Stub.asInterface(multiTaskMngerService));
        } else {
            Log.i(TAG, "multiTskMngerService null service");
        }
        return Optional.empty();
    }
}
