/*
 * Reads and sets a per-app network policy for a one-package request, and reports successes,
 * failures and unsupported packages as JSON. performRepairTaskResult validates the input and calls
 * setNetworkPolicy. For each package, setNetworkPolicy checks support and the uid, then reads,
 * conditionally writes and re-reads the policy. On Android 9.0.0 and later it uses the
 * IHwNetworkPolicyManager from HwNetworkManager. Earlier versions use an HwNetworkPolicyManager
 * built from a binder that is looked up by reflection. mCurrentState is overwritten by each
 * getCurrentState call. The three StringBuilders collect comma-terminated entries, and
 * removeInvalidSplit trims them before they are turned into JSON.
 */
package com.huawei.remoterepair.repair;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.HwNetworkPolicyManager;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.IHwNetworkPolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NetWorkedAppsTask extends RepairTask {
    private static final String TAG = NetWorkedAppsTask.class.getSimpleName();

    private static final String STRING_NET_POLICY = "netpolicy";

    private static final String STRING_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String STRING_GET_SERVICE = "getService";

    private static final int DEFAULT_VALUE = -1;

    /**
     * Used both as requested state 0 (off) and as the value mCurrentState takes when
     * getHwUidPolicy returns NETWORKED_APP_DISABLE.
     */
    private static final int NUMBER_ZERO = 0;

    /**
     * Policy values read back from getHwUidPolicy: 4 maps to state 1 and 3 maps to state 0.
     */
    private static final int NETWORKED_APP_DISABLE = 3;

    private static final int NETWORKED_APP_ENABLE = 4;

    private static final int DEFAULT_BUFFER_SIZE = 128;

    /**
     * POLICY_MOBILE is both the requested "on" state (1) and a policy value passed to
     * setHwUidPolicy. POLICY_WIFI is the flag that is added or removed.
     */
    private static final int POLICY_MOBILE = 1;

    private static final int POLICY_WIFI = 2;

    /**
     * Entries are appended as "package," or "package:code,"; the last comma is removed before
     * output.
     */
    private StringBuilder mSucc = new StringBuilder(DEFAULT_BUFFER_SIZE);

    private StringBuilder mFail = new StringBuilder(DEFAULT_BUFFER_SIZE);

    private StringBuilder mUnsupport = new StringBuilder(DEFAULT_BUFFER_SIZE);

    /**
     * Reassigned on each loop iteration in setNetworkPolicy. It must be set before supportOrNot
     * runs, because supportOrNot uses it.
     */
    private AppInstalledSingle mAppInstalledSingle;

    /**
     * Set by getCurrentState; -1 means the policy read matched neither known value.
     */
    private int mCurrentState = DEFAULT_VALUE;

    public NetWorkedAppsTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        // mContext is used without a null check here.
        PackageManager packageManager = mContext.getPackageManager();
        List<String> associatedItems = mData.getAssociatedItems();

        if (packageManager == null || associatedItems == null)  {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199202000");
        }

        // Only a list holding exactly one item, which must be this package string, proceeds. For
        // example, a two-item list containing it still returns fail 199202000.
        if (associatedItems.contains("com.tencent.mm") && associatedItems.size() == 1) {
            if (PlatformUtils.isDraPlatform()) {
                return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("unsupport",
                        "199207000");
            }

            setNetworkPolicy(associatedItems, packageManager);

            String curSucReason = removeInvalidSplit(mSucc).toString();
            String curFailReason = removeInvalidSplit(mFail).toString();
            String unsupportReason = removeInvalidSplit(mUnsupport).toString();
            // Each string has had its last comma removed, so "a," becomes "a".
            return RepairResultToJsonUtil.generateToJson(curFailReason, curSucReason, unsupportReason);
        } else {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail",
                    "199202000");
        }
    }

    private void setNetworkPolicy(List<String> associatedItems, PackageManager packageManager) {
        for (String packageName : associatedItems) {
            // The singleton is fetched and cleared per package, so each package's lookups start
            // from an empty list.
            mAppInstalledSingle = AppInstalledSingle.getInstance();
            mAppInstalledSingle.clearList();
            if (!supportOrNot(packageName))  {
                addUnsupportString(packageName);
                continue;
            }

            int uid = mAppInstalledSingle.getUid(packageManager, packageName);
            // A uid of -1 means the uid lookup failed. The package is recorded as failed with code
            // 199201000, and no policy call is made.
            if (uid == DEFAULT_VALUE)  {
                mFail.append(packageName)
                        .append(":")
                        .append("199201000")
                        .append(",");
                continue;
            }

            // Version 9.0.0 and later use the interface-based manager. Earlier versions take the
            // reflection path below.
            if (CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), "9.0.0") != -1) {
                IHwNetworkPolicyManager networkPolicyManager = HwNetworkManager.getHwNetworkPolicyManager(mContext);
                getCurrentState(networkPolicyManager, uid);
                // If the policy already matches the requested state, the package counts as a
                // success without any write.
                if (mData.getState() == mCurrentState) {
                    mSucc.append(packageName).append(",");
                } else {
                    doSetValue(networkPolicyManager, uid, mData.getState());
                    getCurrentState(networkPolicyManager, uid);
                    if (mData.getState() == mCurrentState)  {
                        mSucc.append(packageName).append(",");
                    } else {
                        addFailString(packageName);
                    }
                }
            } else {
                HwNetworkPolicyManager networkPolicyManager = getNetworkPolicyManager();
                // A null manager only results from a reflection exception in
                // getNetworkPolicyManager. The package is then recorded as failed without a code.
                if (networkPolicyManager == null) {
                    mFail.append(packageName).append(",");
                    continue;
                }

                getCurrentState(networkPolicyManager, uid);
                if (mData.getState() == mCurrentState) {
                    mSucc.append(packageName).append(",");
                } else {
                    doSetValue(networkPolicyManager, uid, mData.getState());
                    getCurrentState(networkPolicyManager, uid);
                    // The comparison after the second read decides between success and failure,
                    // just as in the branch above.
                    concatenateResult(packageName);
                }
            }
        }
    }

    private void addUnsupportString(String packageName) {
        mUnsupport.append(packageName)
                .append(":")
                .append("147202000")
                .append(",");
    }

    private void addFailString(String packageName) {
        mFail.append(packageName)
                .append(",")
                .append(":")
                .append("199201000");
    }

    private void concatenateResult(String packageName) {
        if (mData.getState() == mCurrentState) {
            mSucc.append(packageName).append(",");
        } else {
            mFail.append(packageName).append(",");
        }
    }

    /**
     * Calls ServiceManager.getService("netpolicy") through reflection. If the result is not an
     * IBinder, a null binder is passed to the constructor. Each reflection exception is logged and
     * leaves the return value null.
     */
    private HwNetworkPolicyManager getNetworkPolicyManager() {
        HwNetworkPolicyManager hwNetworkPolicyManager = null;
        try {
            Class<?> clazz = Class.forName(STRING_SERVICE_MANAGER);
            Method method = clazz.getMethod(STRING_GET_SERVICE, String.class);
            Object object = method.invoke(null, STRING_NET_POLICY);
            IBinder iBinder = object instanceof IBinder ? (IBinder) object : null;
            hwNetworkPolicyManager = new HwNetworkPolicyManager(mContext, iBinder);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }
        return hwNetworkPolicyManager;
    }

    /**
     * Requested state 1 turns the policy on and state 0 turns it off. Any other state is only
     * logged and nothing is written. The following read then cannot match, so the package is
     * recorded as failed.
     */
    private void doSetValue(IHwNetworkPolicyManager networkPolicyManager, int uid, int state) {
        switch (state) {
            case POLICY_MOBILE:
                doTurnOnWithInterface(networkPolicyManager, uid);
                break;
            case NUMBER_ZERO:
                doTurnOffWithInterface(networkPolicyManager, uid);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + state);
                break;
        }
    }

    private void doSetValue(HwNetworkPolicyManager hwNetworkPolicyManager, int uid, int state) {
        switch (state) {
            case POLICY_MOBILE:
                doTurnOn(hwNetworkPolicyManager, uid);
                break;
            case NUMBER_ZERO:
                doTurnOff(hwNetworkPolicyManager, uid);
                break;
            default:
                Log.e(TAG, "Invalid Mode :" + state);
                break;
        }
    }

    /**
     * Sets policy 1 and then adds POLICY_WIFI. The order matters because setHwUidPolicy comes
     * first and the add follows it. getCurrentState treats a read of 3 as state 0.
     */
    private void doTurnOffWithInterface(IHwNetworkPolicyManager networkPolicyManager, int uid) {
        networkPolicyManager.setHwUidPolicy(uid, POLICY_MOBILE);
        networkPolicyManager.addHwUidPolicy(uid, POLICY_WIFI);
    }

    private void doTurnOff(HwNetworkPolicyManager hwNetworkPolicyManager, int uid) {
        hwNetworkPolicyManager.setHwUidPolicy(uid, POLICY_MOBILE);
        hwNetworkPolicyManager.addHwUidPolicy(uid, POLICY_WIFI);
    }

    /**
     * Sets policy 4 and then removes POLICY_WIFI. getCurrentState treats a read of 4 as state 1.
     */
    private void doTurnOnWithInterface(IHwNetworkPolicyManager networkPolicyManager, int uid) {
        networkPolicyManager.setHwUidPolicy(uid, NETWORKED_APP_ENABLE);
        networkPolicyManager.removeHwUidPolicy(uid, POLICY_WIFI);
    }

    private void doTurnOn(HwNetworkPolicyManager hwNetworkPolicyManager, int uid) {
        hwNetworkPolicyManager.setHwUidPolicy(uid, NETWORKED_APP_ENABLE);
        hwNetworkPolicyManager.removeHwUidPolicy(uid, POLICY_WIFI);
    }

    /**
     * Any policy value other than 4 or 3 sets -1, which never equals a requested state of 0 or 1.
     */
    private void getCurrentState(IHwNetworkPolicyManager networkPolicyManager, int uid) {
        int currentUidPolicy = networkPolicyManager.getHwUidPolicy(uid);
        if (currentUidPolicy == NETWORKED_APP_ENABLE) {
            mCurrentState = POLICY_MOBILE;
        } else if (currentUidPolicy == NETWORKED_APP_DISABLE) {
            mCurrentState = NUMBER_ZERO;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }

    private void getCurrentState(HwNetworkPolicyManager hwNetworkPolicyManager, int uid) {
        int currentUidPolicy = hwNetworkPolicyManager.getHwUidPolicy(uid);
        if (currentUidPolicy == NETWORKED_APP_ENABLE) {
            mCurrentState = POLICY_MOBILE;
        } else if (currentUidPolicy == NETWORKED_APP_DISABLE) {
            mCurrentState = NUMBER_ZERO;
        } else {
            mCurrentState = DEFAULT_VALUE;
        }
    }

    /**
     * A package is supported only if it is installed and requests ACCESS_NETWORK_STATE or
     * ACCESS_WIFI_STATE. A null permission list or an unknown package returns false.
     */
    private boolean supportOrNot(String packageName) {
        if (!mAppInstalledSingle.isAppInstalled(mContext, packageName)) {
            return false;
        }

        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    if (Manifest.permission.ACCESS_NETWORK_STATE.equals(permission) || Manifest.permission.ACCESS_WIFI_STATE.equals(permission)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "supportOrNot can not getPackageInfo  ");
        }
        return false;
    }

    /**
     * Removes the last comma, but only when it is past index 0. For example, "a,b," becomes "a,b",
     * while a lone "," is left unchanged. The builder is changed in place and also returned.
     */
    private StringBuilder removeInvalidSplit(StringBuilder builder) {
        int lastIndexOfSplit = builder.lastIndexOf(",");
        if (lastIndexOfSplit > 0)  {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }

        return builder;
    }
}
