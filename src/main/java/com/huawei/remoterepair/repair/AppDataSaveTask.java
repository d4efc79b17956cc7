/*
 * Sets each requested installed app's background-data policy on metered networks, then reads it
 * back to judge the outcome. When CompareVersionUtil.isLowerVersion("8.1.0") is false it uses the
 * INetworkPolicyManager from HwNetworkManager; otherwise it calls android.net.NetworkPolicyManager
 * by reflection on the "netpolicy" system service. Results build up in three comma-separated
 * buffers that become one JSON string at the end.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppDataSaveTask extends RepairTask {
    private static final String TAG = AppDataSaveTask.class.getSimpleName();

    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final int POLICY_NONE = 0;
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;

    /**
     * Returned by getUidPolicy when the reflective read fails. Any other read-back counts as
     * success, so a state-0 request that sets 0 and reads 0 succeeds: success means the read
     * worked, not that it matched.
     */
    private static final int DEFAULT_VALUE = -1;
    private static final String STRING_GET_UID_POLICY = "getUidPolicy";
    private static final String STRING_SET_UID_POLICY = "setUidPolicy";
    private static final String STRING_NETWORK_POLICY_MANAGER = "android.net.NetworkPolicyManager";
    private static final String STRING_NET_POLICY = "netpolicy";

    private StringBuffer mSucc = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mFail = new StringBuffer(DEFAULT_BUFFER_SIZE);
    private StringBuffer mUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    public AppDataSaveTask(Context context, RemoteRepairData remoteRepairData) {
        super(context, remoteRepairData);
        mPreProcessor = new SuperSavePreProcessor(remoteRepairData, context);
    }

    /**
     * Missing items give the plain string "false" rather than JSON, and the DRA platform gives an
     * unsupported result before any package is checked. Each installed package is then repaired,
     * and each uninstalled one is recorded as "pkg:147202000" among the unsupported.
     */
    @Override protected String performRepairTaskResult() {
        List<String> associatedItems = mData.getAssociatedItems();
        if (NullUtil.isNull(associatedItems)) {
            return String.valueOf(false);
        }
        if (PlatformUtils.isDraPlatform()) {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                "unsupport",
                "199207000");
        }
        int policy = POLICY_NONE;
        // Any nonzero state, such as 1 or 2, selects the allow policy; only 0 keeps POLICY_NONE.
        if (mData.getState() != 0) {
            // 开启
            policy = POLICY_ALLOW_METERED_BACKGROUND;
        }

        // 判断不安装包名
        AppInstalledSingle appInstallInstance = AppInstalledSingle.getInstance();
        appInstallInstance.clearList();
        for (String pkgName : associatedItems) {
            if (appInstallInstance.isAppInstalled(mContext, pkgName)) {
                getRepairResult(policy, appInstallInstance, pkgName);

            } else {
                Log.e(TAG, "not install");
                addUnsupportPackageName(pkgName, "147202000");
            }
        }
        return RepairResultToJsonUtil.generateToJson(mFail.toString(), mSucc.toString(), mUnsupport.toString());
    }

    /**
     * The uid comes from the installed-app singleton. On either path an IllegalArgumentException
     * while setting the policy is recorded as unsupported with "199201000" rather than as failed,
     * and the read-back runs only when the set did not throw.
     */
    private void getRepairResult(int policy, AppInstalledSingle appInstallInstance, String pkgName) {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            addFailPackageName(pkgName);
            return;
        }
        int uid = appInstallInstance.getUid(packageManager, pkgName);
        if (!CompareVersionUtil.isLowerVersion("8.1.0")) {
            INetworkPolicyManager networkPolicyManager = HwNetworkManager.getNetworkPolicyManager(mContext);
            if (networkPolicyManager == null) {
                addFailPackageName(pkgName);
                return;
            } else {
                try {
                    networkPolicyManager.setUidPolicy(uid, policy);
                } catch (IllegalArgumentException e) {
                    addUnsupportPackageName(pkgName, "199201000");
                    return;
                }
                int result = networkPolicyManager.getUidPolicy(uid);
                addResultPackageName(result, pkgName);
            }
        } else {
            // A missing class is only logged here; the null check below then fails the package.
            Class networkPolicyMgrClazz = null;
            try {
                networkPolicyMgrClazz = Class.forName(STRING_NETWORK_POLICY_MANAGER);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ClassNotFoundException error");
            }
            if (networkPolicyMgrClazz == null) {
                addFailPackageName(pkgName);
                return;
            }
            try {
                setUidPolicy(policy, networkPolicyMgrClazz, uid);
            } catch (IllegalArgumentException | InvocationTargetException e) {
                addUnsupportPackageName(pkgName, "199201000");
                return;
            }

            int result = getUidPolicy(networkPolicyMgrClazz, uid);
            addResultPackageName(result, pkgName);
        }
    }

    private void addResultPackageName(int result, String pkgName) {
        if (result != DEFAULT_VALUE) {
            addSuccessPackageName(pkgName);
        } else {
            addFailPackageName(pkgName);
        }
    }

    /**
     * Packages are joined by commas, giving "a,b"; failures follow the same rule with a
     * ":199201000" suffix.
     */
    private void addSuccessPackageName(String pkgName) {
        if (mSucc.length() > 0) {
            mSucc = mSucc.append(",");
        }
        mSucc = mSucc.append(pkgName);
    }

    private void addFailPackageName(String pkgName) {
        if (mFail.length() > 0) {
            mFail = mFail.append(",");
        }
        mFail = mFail.append(pkgName).append(":").append("199201000");
    }

    /**
     * The code is supplied by the caller: "147202000" for apps that are not installed, "199201000"
     * when setting the policy throws.
     */
    private void addUnsupportPackageName(String pkgName, String msg) {
        if (mUnsupport.length() > 0) {
            mUnsupport = mUnsupport.append(",");
        }
        mUnsupport = mUnsupport.append(pkgName).append(":").append(msg);
    }

    /**
     * Looks up setUidPolicy(int, int) and invokes it on the "netpolicy" service with uid first and
     * policy second, the reverse of this method's parameter order. Lookup and access failures are
     * only logged, while InvocationTargetException goes to the caller.
     */
    private void setUidPolicy(int policy, Class networkPolicyMgrClazz, int uid)
        throws InvocationTargetException {
        try {
            Method setUidPolicy = networkPolicyMgrClazz
                .getMethod(STRING_SET_UID_POLICY, Integer.TYPE, Integer.TYPE);
            setUidPolicy.invoke(mContext.getSystemService(STRING_NET_POLICY), uid, policy);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error:NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "error:IllegalAccessException");
        }
    }

    /**
     * Starts at -1 and keeps it on any reflective failure; otherwise it unboxes the Integer that
     * the invoked getUidPolicy returns.
     */
    private int getUidPolicy(Class networkPolicyMgrClazz, int uid) {
        int result = DEFAULT_VALUE;
        try {
            Method getUidPolicy =
                networkPolicyMgrClazz.getMethod(STRING_GET_UID_POLICY, Integer.TYPE);
            result = (Integer) getUidPolicy.invoke(mContext.getSystemService(STRING_NET_POLICY), uid);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error:NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "error:IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "error:InvocationTargetException");
        }
        return result;
    }
}
