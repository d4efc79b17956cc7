/*
 * Clears notifications and reports the outcome, choosing the mechanism by Android version. When
 * compareVersion does not return -1 against 9.0.0, it asks IHwNotificationManager how many of this
 * app's notifications are clearable and, if any, calls clearAllNotifications. Otherwise
 * cancelNotifications reaches the notification service by reflection, reads this package's active
 * notifications and cancels the clearable ones one by one. Success is the plain string true,
 * failure a fail JSON with code 199201000.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.StatusBarManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationClearTask extends RepairTask {
    private static final String TAG = NotificationClearTask.class.getSimpleName();

    private static final String AS_INTERFACE = "asInterface";

    private static final String GET_SERVICE = "getService";

    private static final String CANCEL_NOTIFICATION_WITH_TAG = "cancelNotificationWithTag";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String ANDROID_APP_NOTIFICATION_MANAGER = "android.app.INotificationManager$Stub";

    private static final String GET_ACTIVE_NOTIFICATIONS = "getActiveNotifications";

    private static final int DEFAULT_VALUE = -1;

    /**
     * A clearable count or active-notification array length equal to this value means there is
     * nothing to clear, which counts as success.
     */
    private static final int EMPTY_ENABLE_CLEAR = 0;

    public NotificationClearTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        String result = String.valueOf(true);
        if (CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "9.0.0") != DEFAULT_VALUE) {
            String pkg = mContext.getPackageName();
            IHwNotificationManager service = HwNotificationManagerEx.getNotificationManager();
            int clearableNum = 0;
            try {
                // The count is requested for this app's own package name, not for all packages.
                clearableNum = service.getClearableNotificationsNum(pkg);
                if (clearableNum == EMPTY_ENABLE_CLEAR) {
                    result = String.valueOf(true);
                } else {
                    // Reports true even when clearAllNotifications does nothing because the
                    // current user is not 0.
                    clearAllNotifications();
                    result = String.valueOf(true);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception");
                result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail", "199201000");
            } catch (SecurityException e) {
                Log.e(TAG, "cancelClearableNotifications Security Exception");
                result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail", "199201000");
            }
        } else {
            boolean repairResult = cancelNotifications();
            if (repairResult) {
                result = String.valueOf(true);
            } else {
                result = RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(
                        "fail", "199201000");
            }

        }
        return result;
    }

    /**
     * Acts only for user 0 and passes -1 to StatusBarManagerEx; for any other user it returns
     * without clearing and without error.
     */
    private void clearAllNotifications() throws RemoteException {
        int currentUser = ActivityManagerEx.getCurrentUser();
        if (currentUser == 0) {
            StatusBarManagerEx.onClearAllNotifications(-1);
        }
    }


    /**
     * Cancels the clearable notifications of this package through the hidden notification service.
     */
    private boolean cancelNotifications() {
        boolean result = false;
        try {
            Class<?> serviceManager = Class.forName(ANDROID_OS_SERVICE_MANAGER);
            Method getService = serviceManager.getMethod(GET_SERVICE, String.class);
            // ServiceManager.getService is static, so null is the receiver; the returned binder is
            // wrapped into an INotificationManager proxy by asInterface.
            Object iBinder = getService.invoke(null, Context.NOTIFICATION_SERVICE);
            Class<?> stubClass = Class.forName(ANDROID_APP_NOTIFICATION_MANAGER);
            Method asInterface = stubClass.getMethod(AS_INTERFACE, IBinder.class);

            Object service = asInterface.invoke(null, iBinder);
            Class<?> managerClass = service.getClass();

            // Only this package's active notifications are requested, and the method is resolved
            // on the proxy's runtime class.
            Method getActiveNotifications = managerClass.getMethod(GET_ACTIVE_NOTIFICATIONS, String.class);
            StatusBarNotification[] activeNotifications = (StatusBarNotification[]) getActiveNotifications.invoke(service, mContext.getPackageName());
            // A null array is taken as a failed read, while an empty one is success with nothing
            // to do.
            if (activeNotifications == null) {
                Log.e(TAG, "Acquisition failed");
                return false;
            }
            if (activeNotifications.length == EMPTY_ENABLE_CLEAR) {
                Log.i(TAG, "No notification");
                return true;
            }

            // If a cancel call throws midway, notifications cancelled before it stay cancelled but
            // the catch blocks below make the method return false.
            cancelStatusBarNotificationWithTag(service, activeNotifications);
            Log.i(TAG, "Clear complete");
            result = true;

        } catch (NoSuchMethodException nsme) {
            Log.e(TAG, "NoSuchMethodException error");
        } catch (IllegalAccessException iae) {
            Log.e(TAG, "IllegalAccessException error");
        } catch (InvocationTargetException ite) {
            Log.e(TAG, "InvocationTargetException error");
        } catch (ClassNotFoundException cnfe) {
            Log.e(TAG, "ClassNotFoundException error");
        }
        return result;
    }

    /**
     * Looks up cancelNotificationWithTag(String, String, int, int) once, then passes package, tag,
     * id and user id for each clearable notification; non-clearable ones stay. Reflective
     * exceptions propagate to cancelNotifications, which turns them into a false result.
     */
    private void cancelStatusBarNotificationWithTag(Object service,
                                                    StatusBarNotification[] activeNotifications)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method cancelNotificationWithTag = service.getClass()
                .getMethod(CANCEL_NOTIFICATION_WITH_TAG,
                        String.class, String.class, int.class, int.class);
        for (StatusBarNotification info : activeNotifications) {
            if (info.isClearable()) {
                cancelNotificationWithTag.invoke(service, info.getPackageName(),
                        info.getTag(), info.getId(), info.getUserId());
            }
        }
    }

}
