/*
 * Exposes notification-manager operations through the INotificationManager binder stub by
 * forwarding each call, through ReflectUtils, to the system notification service's hidden
 * interface. The single instance resolves that interface once, in its constructor: it fetches the
 * notification binder from ServiceManager and wraps it with the static asInterface of
 * android.app.INotificationManager$Stub. Each public method starts from the shared
 * sNotificationStub Optional, invokes the method of the same name on it and casts the reply. An
 * absent stub, a name rejected by ReflectUtils, a null reply or a failed cast all end in a default
 * such as false, 0, null or an empty list. The void setters drop the reply, so their failures are
 * silent.
 */
package com.huawei.hwdetectrepair.utils;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import com.huawei.hwdetectrepair.INotificationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 消息通知单例模式封装公共方法
 *
 */
public class NotificationManagerImpl extends INotificationManager.Stub {
    /**
     * Class whose static asInterface turns the raw notification-service binder into a callable
     * interface object.
     */
    private static final String NOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";

    private static final String AS_INTERFACE = "asInterface";

    /**
     * UID of the Android system process; cancelClearableNotifications acts only for callers
     * running with this UID.
     */
    private static final int SYSTEM_UID = 1000;

    /**
     * Sent as the caller package for the policy-access and interruption-filter calls, so those
     * calls concern this app rather than a package chosen by the caller.
     */
    private static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";

    /**
     * Lock that guards creation of the single instance in getInstance.
     */
    private static final Object SINGLETON_LOCK = new Object();

    /**
     * volatile so that the double-checked getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile NotificationManagerImpl sInstance;

    /**
     * Static, but assigned only by the private constructor, so it is resolved once, when
     * getInstance first builds the instance. If the service or the stub class cannot be found
     * then, it stays empty and is not looked up again.
     */
    private static Optional<Object> sNotificationStub;

    /**
     * 构造函数
     *
     */
    private NotificationManagerImpl() {
        sNotificationStub = getNotificationInterface();
    }

    /**
     * Returns empty when ServiceManager gives no notification binder. Otherwise it calls
     * asInterface with that binder as its only argument, and the result is empty if the Stub class
     * is missing or the call returns null.
     */
    private static Optional<Object> getNotificationInterface() {
        Object service = ReflectUtils.getService(Context.NOTIFICATION_SERVICE).orElse(null);
        if (service == null) {
            return Optional.empty();
        }
        return ReflectUtils.getClass(NOTIFICATION_MANAGER_STUB)
            .flatMap(s -> ReflectUtils.invokeMethod(AS_INTERFACE, s, Arrays.asList(service)));
    }

    /**
     * 获取NotificationManagerImpl单例
     *
     * @return NotificationManagerImpl单例
     */
    public static NotificationManagerImpl getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the locked recheck stops two racing threads from both constructing one.
        if (sInstance == null) {
            synchronized (SINGLETON_LOCK) {
                if (sInstance == null) {
                    sInstance = new NotificationManagerImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Boolean queries such as this one return false on any failure along the chain, so a failed
     * lookup looks the same as a genuine false.
     */
    @Override
    public boolean canShowBadge(String pkg, int uid) {
        return sNotificationStub
            .flatMap(stub -> ReflectUtils.invokeMethod("canShowBadge", stub, Arrays.asList(pkg, uid)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Boolean.class))
            .orElse(false); // exception then false
    }

    @Override
    public boolean areNotificationsEnabledForPackage(String pkg, int uid) {
        return sNotificationStub
            .flatMap(stub -> ReflectUtils.invokeMethod("areNotificationsEnabledForPackage", stub, Arrays.asList(pkg,
                uid)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Boolean.class))
            .orElse(false); // exception then false
    }

    /**
     * Runs only when the stub resolved. The reply is discarded, so the caller gets no sign of
     * whether the setting was applied.
     */
    @Override
    public void setShowBadge(String pkg, int uid, boolean showBadge) {
        sNotificationStub
            .ifPresent(stub -> ReflectUtils.invokeMethod("setShowBadge", stub, Arrays.asList(pkg, uid, showBadge)));
    }

    @Override
    public void setNotificationsEnabledForPackage(String pkg, int uid, boolean enabled) {
        sNotificationStub
            .ifPresent(stub ->
                ReflectUtils.invokeMethod("setNotificationsEnabledForPackage", stub, Arrays.asList(pkg, uid, enabled)));
    }

    @Override
    public void setBubblesAllowed(String pkg, int uid, boolean allowed) {
        sNotificationStub
            .ifPresent(stub -> ReflectUtils.invokeMethod("setBubblesAllowed", stub, Arrays.asList(pkg, uid, allowed)));
    }

    @Override
    public boolean areBubblesAllowedForPackage(String pkg, int uid) {
        return sNotificationStub
            .flatMap(stub -> ReflectUtils.invokeMethod("areBubblesAllowedForPackage", stub, Arrays.asList(pkg, uid)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Boolean.class))
            .orElse(false); // exception then false
    }

    /**
     * The service replies with a ParceledListSlice, so a second reflective getList call unwraps it
     * into a plain List before the cast. The cast uses the raw List type and does not check the
     * element types. Any failure yields an empty list.
     */
    @Override
    public List<NotificationChannel> getNotificationChannelsForPackage(String pkg, int uid, boolean includeDeleted) {
        return sNotificationStub
            .flatMap(stub ->
                ReflectUtils.invokeMethod("getNotificationChannelsForPackage", stub,
                    Arrays.asList(pkg, uid, includeDeleted)))
            .flatMap(obj -> ReflectUtils.invokeMethod("getList", obj, (List) null))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, List.class))
            .orElse(Collections.emptyList()); // exception then emptyList
    }

    @Override
    public void updateNotificationChannelForPackage(String pkg, int uid, NotificationChannel channel) {
        sNotificationStub
            .ifPresent(stub ->
                ReflectUtils.invokeMethod("updateNotificationChannelForPackage", stub, Arrays.asList(pkg, uid, channel))
            );
    }

    /**
     * Unlike the other getters, this one returns null when the channel cannot be fetched or the
     * reply is not a NotificationChannel, so callers must check for null.
     */
    @Override
    public NotificationChannel getNotificationChannelForPackage(String pkg, int uid, String channelId,
        boolean includeDeleted) {
        return sNotificationStub
            .flatMap(stub ->
                ReflectUtils.invokeMethod("getNotificationChannelForPackage", stub,
                    Arrays.asList(pkg, uid, channelId, includeDeleted)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, NotificationChannel.class))
            .orElse(null); // exception then null
    }

    @Override
    public boolean matchesCallFilter(Bundle extras) {
        return sNotificationStub
            .flatMap(stub -> ReflectUtils.invokeMethod("matchesCallFilter", stub, Arrays.asList(extras)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Boolean.class))
            .orElse(false); // exception then false
    }

    /**
     * 获取可清除通知个数
     *
     * @param packageName String 包名
     * @return 当前界面可清除的通知个数
     */
    @Override
    public int getClearableNotificationsNum(String packageName) {
        // getActiveNotifications falls back to an empty array rather than null, so a failed lookup
        // counts as 0.
        StatusBarNotification[] activeNotifications = getActiveNotifications(packageName);
        if (activeNotifications == null) {
            return 0;
        }
        // Starts from the total and subtracts one for each non-clearable entry; for example, 5
        // active notifications of which 2 are non-clearable give 3.
        int count = activeNotifications.length;
        for (StatusBarNotification notification : activeNotifications) {
            if (!notification.isClearable()) {
                count--;
            }
        }
    	return count;
    }

    /**
     * 清理所有可清除通知
     *
     */
    @Override
    public void cancelClearableNotifications(String packageName) {
        // During a binder transaction Binder.getCallingUid returns the remote caller's UID, so
        // only system-process callers can bulk-cancel; every other caller returns with nothing
        // done.
        int callingUid = Binder.getCallingUid();
    	if (callingUid != SYSTEM_UID) {
            return;
        }
        StatusBarNotification[] activeNotifications = getActiveNotifications(packageName);
        if (activeNotifications == null) {
            return;
        }
        // Non-clearable notifications are skipped, and each clearable one is cancelled on its own
        // by package, tag, id and user.
        for (StatusBarNotification notification : activeNotifications) {
            if (!notification.isClearable()) {
                continue;
            }
            cancelNotificationWithTag(notification.getPackageName(), notification.getTag(), notification.getId(),
                notification.getUser().hashCode());
        }
    }

    /**
     * 获取智能助手的通知使用权
     *
     * @return 是否获取通知策略访问权限
     */
    @Override
    public boolean isNotificationPolicyAccessGranted() {
        // Asks about this app's own package, not about a package passed in by the caller, and
        // returns false when the stub or the reply is unavailable.
        return sNotificationStub
            .flatMap(stub ->
                ReflectUtils.invokeMethod("isNotificationPolicyAccessGranted", stub, Arrays.asList(PACKAGE_NAME)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Boolean.class))
            .orElse(false); // exception: no access
    }

    /**
     * 设置勿扰模式
     *
     * @param filter int 过滤的类型，分为全部拦截、部分拦截，部分展示
     */
    @Override
    public void setInterruptionFilter(int filter) {
        // Optional.flatMap runs its function at once, so the reflective call is made here even
        // though the resulting Optional is dropped.
        sNotificationStub
            .flatMap(stub -> ReflectUtils.invokeMethod("setInterruptionFilter", stub, Arrays.asList(PACKAGE_NAME,
                filter)));
    }

    /**
     * Returns an empty array rather than null when the stub, the call or the array cast fails.
     */
    private StatusBarNotification[] getActiveNotifications(String pkg) {
        return sNotificationStub
            .flatMap(stub -> ReflectUtils.invokeMethod("getActiveNotifications", stub, Arrays.asList(pkg)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, StatusBarNotification[].class))
            .orElse(new StatusBarNotification[0]);
    }

    /**
     * Does nothing when the stub is absent, and the reply is discarded.
     */
    private void cancelNotificationWithTag(String pkg, String tag, int id, int userId) {
        sNotificationStub
            .ifPresent(stub ->
                ReflectUtils.invokeMethod("cancelNotificationWithTag", stub, Arrays.asList(pkg, tag, id, userId)));
    }

    /**
     * Returns 0 on failure, which callers cannot tell apart from a real state value of 0.
     */
    @Override
    public int getNotificationStateForPackage(String pkg, int uid) {
        return sNotificationStub
            .flatMap(stub ->
                ReflectUtils.invokeMethod("getNotificationStateForPackage", stub, Arrays.asList(pkg, uid)))
            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Integer.class))
            .orElse(0); // exception then 0
    }

    /**
     * The Stub object is itself the binder handed to clients.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
