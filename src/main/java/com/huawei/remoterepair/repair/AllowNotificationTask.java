/*
 * Turns the notification permission of each listed package on (state 1) or off (state 0) and
 * reports per-package results as JSON. performRepairTaskResult picks one of two paths by Android
 * version. From 9.0.0 upward it uses IHwNotificationManager; below that it reaches the system
 * notification service by reflection through ServiceManager and INotificationManager.Stub. Each
 * path reads the current setting and writes only when it differs from the target, then reads it
 * again to confirm. Outcomes go into three comma-joined StringBuffers, with uninstalled packages
 * listed as unsupported, and these are passed to RepairResultToJsonUtil.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.AppInstalledSingle;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AllowNotificationTask extends RepairTask {

    private static final String TAG = AllowNotificationTask.class.getSimpleName();

    private static final String ANDROID_APP_NOTIFICATION_MANAGER = "android.app.INotificationManager" + "$Stub";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String AS_INTERFACE = "asInterface";

    private static final String GET_SERVICE = "getService";

    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";

    private static final String SET_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "setNotificationsEnabledForPackage";

    private static final int DEFAULT_BUFFER_SIZE = 4 * 32;

    private static final int DEFAULT_VALUE = -1;

    /**
     * Holds the latest check for the package being handled and is overwritten for each package, so
     * it carries no state across the loop.
     */
    private boolean mIsCurrentState;

    /**
     * Entries are joined with commas and have no trailing comma; fail and unsupported entries
     * carry a ":code" suffix.
     */
    private StringBuffer mBufferFail = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mBufferSuccess = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private StringBuffer mBufferUnsupport = new StringBuffer(DEFAULT_BUFFER_SIZE);

    private List<String> mPackageList;

    public AllowNotificationTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
        // Read once at construction; a null list makes performRepairTaskResult return fail
        // 199202000.
        mPackageList = data.getAssociatedItems();
    }

    /**
     * True goes to the success list and false goes to the fail list with 199201000.
     */
    private void appendPackageStatus(boolean repairResult, String packageName) {
        if (repairResult) {
            appendSuccessPackage(packageName);
        } else {
            appendFailed(packageName);
        }
    }

    /**
     * The separating comma is added only when the buffer already has text, so packages a then b
     * give "a:147202000,b:147202000".
     */
    private void appendUnsupportPackage(String packageName) {
        if (mBufferUnsupport.length() > 0) {
            mBufferUnsupport.append(",").append(packageName).append(":")
                    .append("147202000");
        } else {
            mBufferUnsupport.append(packageName).append(":").append("147202000");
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
            mBufferFail.append(",").append(packageName).append(":")
                    .append("199201000");
        } else {
            mBufferFail.append(packageName).append(":").append("199201000");
        }
    }

    /**
     * Returns false when the manager or context is null, the package is not found, a
     * RemoteException occurs, or the re-read disagrees with the target. Returns true with no write
     * when the setting already matches, or when the state is neither 0 nor 1. Example: state 0
     * with notifications enabled calls doTurnOff; a re-read of false is negated to true, so the
     * package counts as success.
     */
    private boolean hasPerformRepairTask(String packageName) {
        IHwNotificationManager iHwNm = HwNotificationManagerEx.getNotificationManager();
        int uid;
        if (iHwNm == null || mContext == null) {
            return false;
        }
        try {
            // The uid is fetched first because the manager's read and write calls take the package
            // name together with its uid.
            uid = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
        try {
            mIsCurrentState = iHwNm.areNotificationsEnabledForPackage(packageName, uid);
            if (mData.getState() == 1 && !mIsCurrentState) {
                doTurnOn(iHwNm, packageName, uid);
                mIsCurrentState = hasStatusNotifications(iHwNm, uid, packageName);
                return mIsCurrentState;
            } else if (mData.getState() == 0 && mIsCurrentState) {
                doTurnOff(iHwNm, packageName, uid);
                mIsCurrentState = !hasStatusNotifications(iHwNm, uid, packageName);
                return mIsCurrentState;
            }
        } catch (RemoteException e) {
            Log.e(TAG, " RemoteException");
            return false;
        }
        return true;
    }

    /**
     * Same decision rules as hasPerformRepairTask, but through the reflection helpers, which
     * swallow their errors. A failed read returns false, so state 1 tries to enable, re-reads
     * false and reports failure. State 0 sees false as already matching and returns true.
     */
    private boolean hasPerformRepairTaskFitSystem(String packageName) {
        int uid;
        try {
            uid = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
        mIsCurrentState = hasStatusNotifications(packageName, uid);
        if (mData.getState() == 1 && !mIsCurrentState) {
            setNotificationsEnabledForPackage(packageName, uid, true);
            mIsCurrentState = hasStatusNotifications(packageName, uid);
            return mIsCurrentState;
        } else if (mData.getState() == 0 && mIsCurrentState) {
            setNotificationsEnabledForPackage(packageName, uid, false);
            mIsCurrentState = !hasStatusNotifications(packageName, uid);
            return mIsCurrentState;
        }
        return true;
    }

    private void doTurnOn(IHwNotificationManager iHwNm, String packageName, int uid) throws RemoteException {
        iHwNm.setNotificationsEnabledForPackage(packageName, uid, true);
    }

    private void doTurnOff(IHwNotificationManager iHwNm, String packageName, int uid) throws RemoteException {
        iHwNm.setNotificationsEnabledForPackage(packageName, uid, false);
    }

    @Override
    protected String performRepairTaskResult() {
        AppInstalledSingle appInstalledSingle = AppInstalledSingle.getInstance();
        appInstalledSingle.clearList();
        if (mPackageList == null) {
            return RepairResultToJsonUtil
                    .writeFailOrUnsupportResultToJson("fail", "199202000");
        }
        // A compareVersion result of -1 means older than 9.0.0; equal or newer versions take the
        // IHwNotificationManager path.
        if (CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "9.0.0") != DEFAULT_VALUE) {
            for (String packageName : mPackageList) {
                if (appInstalledSingle.isAppInstalled(mContext, packageName)) {
                    boolean repairResult = hasPerformRepairTask(packageName);
                    appendPackageStatus(repairResult, packageName);
                } else {
                    appendUnsupportPackage(packageName);
                }
            }
            return RepairResultToJsonUtil
                    .generateToJson(mBufferFail.toString(), mBufferSuccess.toString(),
                            mBufferUnsupport.toString());
        } else {
            // Older versions use the reflection path, which needs no IHwNotificationManager
            // instance.
            for (String packageName : mPackageList) {
                if (appInstalledSingle.isAppInstalled(mContext, packageName)) {
                    boolean repairResult = hasPerformRepairTaskFitSystem(packageName);
                    appendPackageStatus(repairResult, packageName);
                } else {
                    appendUnsupportPackage(packageName);
                }
            }
            return RepairResultToJsonUtil
                    .generateToJson(mBufferFail.toString(), mBufferSuccess.toString(),
                            mBufferUnsupport.toString());
        }

    }

    /**
     * A thin wrapper, so the before and after reads use the same call. A RemoteException passes up
     * to hasPerformRepairTask, which treats it as failure.
     */
    private boolean hasStatusNotifications(IHwNotificationManager iHwNm, int uid, String packageName)
            throws RemoteException {
        return iHwNm.areNotificationsEnabledForPackage(packageName, uid);
    }

    /**
     * Fetches the "notification" binder with ServiceManager.getService and wraps it with
     * INotificationManager.Stub.asInterface. It then calls
     * areNotificationsEnabledForPackage(String, int) on the result. Each of the four caught
     * reflection errors returns false, which callers cannot tell apart from notifications being
     * off.
     */
    private boolean hasStatusNotifications(String packgeName, int uid) {

        Method getService, asInterface, arePolicyMethod;
        Object iNotMs;
        try {

            getService = Class.forName(ANDROID_OS_SERVICE_MANAGER).getMethod(GET_SERVICE, String.class);

            iNotMs = getService.invoke(null, "notification");
            asInterface = Class.forName(ANDROID_APP_NOTIFICATION_MANAGER).getMethod(AS_INTERFACE, IBinder.class);
            Object iNotificationManager = asInterface.invoke(null, iNotMs);

            // The method is looked up on the runtime class of the object that asInterface
            // returned.
            arePolicyMethod = iNotificationManager.getClass()
                    .getMethod(ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE, String.class, int.class);
            return (boolean) arePolicyMethod.invoke(iNotificationManager, packgeName, uid);

        } catch (NoSuchMethodException nsex) {
            Log.e(TAG, "NoSuchMethodException error");
            return false;
        } catch (IllegalAccessException iaex) {
            Log.e(TAG, "IllegalAccessException error");
            return false;
        } catch (InvocationTargetException itex) {
            Log.e(TAG, "InvocationTargetException error");
            return false;
        } catch (ClassNotFoundException cn) {
            Log.e(TAG, "ClassNotFoundException error");
            return false;
        }
    }

    /**
     * Uses the same lookup chain as the reflective read, then calls
     * setNotificationsEnabledForPackage(String, int, boolean). Failures are only logged, so
     * callers learn the outcome only by reading the state again.
     */
    private void setNotificationsEnabledForPackage(String packageName, int uid, boolean enable) {
        Method getService, asInterface, setEnableMethod;
        Object iNotMs;
        try {

            getService = Class.forName(ANDROID_OS_SERVICE_MANAGER).getMethod(GET_SERVICE, String.class);

            iNotMs = getService.invoke(null, "notification");
            asInterface = Class.forName(ANDROID_APP_NOTIFICATION_MANAGER).getMethod(AS_INTERFACE, IBinder.class);
            Object iNotificationManager = asInterface.invoke(null, iNotMs);

            setEnableMethod = iNotificationManager.getClass()
                    .getMethod(SET_NOTIFICATIONS_ENABLED_FOR_PACKAGE, String.class, int.class, boolean.class);
            setEnableMethod.invoke(iNotificationManager, packageName, uid, enable);

        } catch (NoSuchMethodException nsex) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException iaex) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException itex) {
            Log.e(TAG, "InvocationTargetException error");
        } catch (ClassNotFoundException cn) {
            Log.e(TAG, "ClassNotFoundException error");
        }
    }
}
