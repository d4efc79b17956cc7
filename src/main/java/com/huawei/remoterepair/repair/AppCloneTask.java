/*
 * Turns a remote request into per-package app-clone changes, installing each requested app into a
 * cloned-profile user (creating that profile when none exists) or uninstalling it from there, as
 * the request state asks. performRepairTaskResult drives the flow: init loads the main user's
 * default and other app lists and marks those already present in the clone space, then each
 * package is routed to performRepairTask or recorded as failed or unsupported. Outcomes build up
 * in three comma-separated buffers that become one JSON string at the end. The static sCloneUserId
 * carries the clone profile's user id across instances and calls, holding -1000 when no id is
 * known.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.UserManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.IPackageDeleteObserverEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.BuildEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.parsetask.AppCloneInfoData;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppCloneUtils;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.util.List;
import java.util.Map;

public class AppCloneTask extends RepairTask {
    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * User flag of a cloned profile
     */
    public static final int FLAG_CLONED_PROFILE = 67108864;

    /**
     * Minimum EMUI SDK level that supports app cloning
     */
    public static final int EMUI_SDK_LEVEL_NINETEEN = 19;

    private static final String TAG = AppCloneTask.class.getSimpleName();

    /**
     * Failed packages as "pkg:code" entries joined by commas; every failure here carries the same
     * code.
     */
    private StringBuffer mBufferFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    /**
     * Successful packages as bare names joined by commas, with no code.
     */
    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);
    /**
     * Packages that are not installed, as "pkg:code" entries joined by commas.
     */
    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);
    /**
     * Shared by every instance. init adopts an existing clone profile's id, openAppCloneSwitch
     * stores the id it installed into, and a failed profile creation resets it to -1000; deletion
     * and the clone-space app query both target this id.
     */
    private static int sCloneUserId = -1000;

    /**
     * Requested package names captured at construction; when null, performRepairTaskResult fails
     * before any other work.
     */
    private List<String> mPackageList;
    private List<AppCloneInfoData> mMainUserRecommendAppCloneInfoDataList;
    private List<AppCloneInfoData> mMainUserOtherAppCloneInfoDataList;

    /**
     * Completion callback for deletePackageAsUser: after the superclass handling it calls
     * notifyDataForHwSystemManager. A RemoteException is only logged, and the outcome never
     * reaches the result buffers, because success was already recorded when the delete was
     * requested.
     */
    private IPackageDeleteObserverEx mIpackageDeleteObserverEx = new IPackageDeleteObserverEx() {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            try {
                super.packageDeleted(packageName, returnCode);
                AppCloneUtils.notifyDataForHwSystemManager(mContext);
            } catch (RemoteException e) {
                Log.e(TAG, "packageDeleted failed: ");
            }
        }
    };

    public AppCloneTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        mPackageList = data.getAssociatedItems();
    }

    /**
     * Loads both main-user lists and sets an entry's checked flag when the clone-space list
     * contains an equal entry, so afterwards checked means "already cloned". For example, if the
     * clone space holds only app X, only X's entry becomes checked, in whichever list it sits.
     */
    private void init() {
        // 主用户中都有哪些默认应用
        mMainUserRecommendAppCloneInfoDataList = AppCloneUtils.getDefaultAppList(mContext);

        // 主用户中有哪些非默认应用
        mMainUserOtherAppCloneInfoDataList = AppCloneUtils.getAppListWithoutDefault(mContext);

        // 获取 隔离空间内安装了哪些应用
        int cloneUserID = AppCloneUtils.getClonedProfileUserId(mContext);
        // The reported id is adopted only when isClonedProfile confirms it; otherwise sCloneUserId
        // keeps its earlier value, which may still be -1000.
        if (AppCloneUtils.isClonedProfile(mContext, cloneUserID)) {
            // 用已存在的空间id
            if (cloneUserID != sCloneUserId) {
                sCloneUserId = cloneUserID;
            }
        }

        List<AppCloneInfoData> cloneSpacePackageList =
            AppCloneUtils.getAppListFormUser(mContext, sCloneUserId);

        // 设置list中默认应用的开关
        if (mMainUserRecommendAppCloneInfoDataList != null
            && mMainUserRecommendAppCloneInfoDataList.size() > 0) {
            for (AppCloneInfoData data : mMainUserRecommendAppCloneInfoDataList) {
                if (cloneSpacePackageList.contains(data)) {
                    data.setChecked(true);
                }
            }
        }

        // 设置list中非默认应用的开关
        if (mMainUserOtherAppCloneInfoDataList != null
            && mMainUserOtherAppCloneInfoDataList.size() > 0) {
            for (AppCloneInfoData data : mMainUserOtherAppCloneInfoDataList) {
                if (cloneSpacePackageList.contains(data)) {
                    data.setChecked(true);
                }
            }
        }
    }

    /**
     * Returns a fail result for a null list and an unsupported result below SDK level 19.
     * Otherwise each package is sorted: for [a, b, c], where a is not installed, b is installed
     * but in neither main-user list, and c is in a list, the unsupported buffer gets
     * "a:147202000", the failed buffer gets "b:199201000", and c goes to performRepairTask.
     */
    @Override
    protected String performRepairTaskResult() {
        if (mPackageList == null) {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        if (BuildEx.VERSION.EMUI_SDK_INT >= EMUI_SDK_LEVEL_NINETEEN) {
            // 得到主用户中都有哪些应用，空间中有哪些应用以及默认应用的安装情况
            init();
            // map.get below is reached only after isAppContains accepts the package, and
            // performRepairTask dereferences its argument, so the map needs an entry for every
            // package those lists contain.
            Map<String, AppCloneInfoData> map = AppCloneUtils.getCloneAppMap(mPackageList,
                mMainUserRecommendAppCloneInfoDataList, mMainUserOtherAppCloneInfoDataList);

            AppInstalledSingle appInstallInstance = AppInstalledSingle.getInstance();
            appInstallInstance.clearList();
            for (String pkgName : mPackageList) {
                if (appInstallInstance.isAppInstalled(mContext, pkgName)) {
                    if (AppCloneUtils.isAppContains(pkgName, mMainUserRecommendAppCloneInfoDataList,
                        mMainUserOtherAppCloneInfoDataList)) {
                        performRepairTask(map.get(pkgName));
                    } else {
                        appendFailed(pkgName);
                    }
                } else {
                    appendUnsupportPackage(pkgName);
                }
            }
            return RepairResultToJsonUtil.generateToJson(mBufferFail.toString(),
                mBufferSuccess.toString(), mBufferUnsupport.toString());
        } else {
            return RepairResultToJsonUtil
                .writeFailOrUnsupportResultToJson("unsupport", "199201000");
        }
    }

    /**
     * State 1 with the app not yet cloned installs it into the clone profile, and state 0 with it
     * cloned deletes it from there and clears the flag. Every other combination, such as state 1
     * with the app already cloned or a state other than 0 or 1, is recorded as success with no
     * change.
     */
    private void performRepairTask(AppCloneInfoData appCloneInfoData) {
        String pkgName = appCloneInfoData.getPackageName();
        boolean checkState = appCloneInfoData.getChecked();
        if (mData.getState() == 1 && !checkState) {
            openAppCloneSwitch(pkgName, appCloneInfoData);
        } else if (mData.getState() == 0 && checkState) {
            // Deletes from the profile held in sCloneUserId under the cloned-profile flag; success
            // is appended right away instead of waiting for packageDeleted.
            PackageManagerEx.deletePackageAsUser(mContext.getPackageManager(),
                appCloneInfoData.getPackageName(), mIpackageDeleteObserverEx, FLAG_CLONED_PROFILE,
                sCloneUserId);
            appCloneInfoData.setChecked(false);
            appendPackageStatus(true, appCloneInfoData.getPackageName());
        } else {
            appendPackageStatus(true, appCloneInfoData.getPackageName());
        }
    }

    /**
     * When a clone profile exists, the already-installed package is installed into it, and a
     * return of 1 counts as success and marks the entry cloned; otherwise a profile is created
     * first. Either exception marks the package failed and skips the notify call, since that call
     * sits at the end of the try block.
     */
    private void openAppCloneSwitch(String pkgName, AppCloneInfoData appCloneInfoData) {
        try {
            int localCloneUserId = AppCloneUtils.getClonedProfileUserId(mContext);
            if (AppCloneUtils.isCloneProfileExisted(mContext)) {
                int ret = PackageManagerEx.installExistingPackageAsUser(mContext.getPackageManager(),
                    pkgName, localCloneUserId);
                if (ret == 1) {
                    appCloneInfoData.setChecked(true);
                    appendPackageStatus(true, pkgName);
                } else {
                    appendPackageStatus(false, pkgName);
                }
                // Stored whether the install succeeded or not, so later deletes and init use the
                // id just read.
                sCloneUserId = localCloneUserId;
            } else {
                createCloneProfileAndAppendPackage(pkgName, appCloneInfoData);
            }
            AppCloneUtils.notifyDataForHwSystemManager(mContext);
        } catch (PackageManager.NameNotFoundException e) {
            appendPackageStatus(false, pkgName);
            Log.e(TAG, "installExistingPackageAsUser failed");
        } catch (RemoteException ex) {
            appendPackageStatus(false, pkgName);
            Log.e(TAG, "startUserInBackground failed");
        }
    }

    /**
     * Creates a profile named from a string resource, with the cloned-profile flag, under the
     * current user. A null result fails the package and resets sCloneUserId to -1000. Otherwise
     * the new user is started in the background, and then the package is installed into it, with 1
     * meaning success. On success sCloneUserId is left unchanged here. If the user service is not
     * a UserManager, nothing is appended for the package.
     */
    private void createCloneProfileAndAppendPackage(String pkgName,
        AppCloneInfoData appCloneInfoData) throws RemoteException,
        PackageManager.NameNotFoundException {
        Object userManager = mContext.getSystemService(Context.USER_SERVICE);
        if (userManager instanceof UserManager) {
            String name = mContext.getResources().getString(R.string.rr_repair_app_twin);
            UserInfoEx userInfo = UserManagerEx
                .createProfileForUser((UserManager) userManager, name, FLAG_CLONED_PROFILE,
                    ContextEx.getUserId(mContext));
            if (userInfo == null) {
                appendPackageStatus(false, pkgName);
                sCloneUserId = -1000;
                return;
            }

            ActivityManagerEx.startUserInBackground(userInfo.getUserInfoId());
            int ret = PackageManagerEx.installExistingPackageAsUser(mContext.getPackageManager(),
                pkgName, userInfo.getUserInfoId());
            Log.i(TAG, ret + "");
            if (ret == 1) {
                appendPackageStatus(true, pkgName);
                appCloneInfoData.setChecked(true);
            } else {
                appendPackageStatus(false, pkgName);
            }
        }
    }

    /**
     * A comma goes before every entry but the first, giving "a:147202000,b:147202000".
     */
    private void appendUnsupportPackage(String pgName) {
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(pgName).append(":")
                .append("147202000");
        } else {
            mBufferUnsupport.append(pgName).append(":")
                .append("147202000");
        }
    }

    private void appendPackageStatus(boolean isSuccess, String pgName) {
        if (isSuccess) {
            appendSuccessPackage(pgName);
        } else {
            appendFailed(pgName);
        }
    }

    private void appendSuccessPackage(String pgName) {
        if (mBufferSuccess.length() > 0) {
            mBufferSuccess.append(",").append(pgName);
        } else {
            mBufferSuccess.append(pgName);
        }
    }

    /**
     * Same layout as the unsupported buffer, with the failure code, for example
     * "a:199201000,b:199201000".
     */
    private void appendFailed(String pgName) {
        if (mBufferFail.length() > 0) {
            mBufferFail.append(",").append(pgName).append(":")
                .append("199201000");
        } else {
            mBufferFail.append(pgName).append(":")
                .append("199201000");
        }
    }
}
