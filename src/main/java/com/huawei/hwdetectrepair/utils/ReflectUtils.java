/*
 * Wraps Java reflection on hidden platform APIs behind Optional results and an allow-list. Callers
 * resolve a class by name, fetch service binders from ServiceManager, invoke instance or static
 * methods through CompatUtils.invokeMethod, and cast replies with safeTypeConvert. Each step turns
 * a missing class, a rejected name, a null return or a failed cast into Optional.empty, so a
 * flatMap chain stops at the first failure. Both invokeMethod overloads refuse any method name not
 * in sValidMethods and any target class not in sValidClasses.
 */
package com.huawei.hwdetectrepair.utils;

import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * ReflectUtils 类
 *
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String METHOD_GET_SERVICE = "getService";

    /**
     * 校验代码中如果使用了该工具类，允许调用的方法。
     *
     * <p>注意：校验只保证方法名在该列表内，不保证参数个数和类型。</p>
     */
    private static List<String> sValidMethods = Arrays.asList(
        "injectInputEvent",
        "getOpPackageName",
        "getUidPolicy",
        "setUidPolicy",
        "setRestrictBackground",
        "getRestrictBackground",
        "canShowBadge",
        "setShowBadge",
        "areNotificationsEnabledForPackage",
        "setNotificationsEnabledForPackage",
        "setBubblesAllowed",
        "areBubblesAllowedForPackage",
        "getNotificationChannelsForPackage",
        "updateNotificationChannelForPackage",
        "getNotificationChannelForPackage",
        "matchesCallFilter",
        "getActiveNotifications",
        "cancelNotificationWithTag",
        "isNotificationPolicyAccessGranted",
        "setInterruptionFilter",
        "getList",
        "checkService",
        "asInterface",
        METHOD_GET_SERVICE,
        "getSupported",
        "transact",
        "verifySuccess",
        "releaseTemporaryStorage",
        "release",
        "writeInterfaceToken",
        "writeInt32",
        "readInt32",
        "writeString",
        "readString",
        "readStringVector",
        "createDisplay"
    );

    /**
     * 校验代码中如果使用了该工具类，允许调用的类。
     */
    private static List<String> sValidClasses = Arrays.asList(
        ANDROID_OS_SERVICE_MANAGER,
        "android.app.INotificationManager$Stub",
        "android.app.INotificationManager$Stub$Proxy",
        "android.content.pm.ParceledListSlice",
        "android.net.INetworkPolicyManager$Stub",
        "android.net.INetworkPolicyManager$Stub$Proxy",
        "android.hardware.input.InputManager",
        "android.content.Context",
        "com.huawei.displayengine.DisplayEngineManager",
        "android.os.HwRemoteBinder",
        "android.os.HwParcel",
        "android.os.HwBinder",
        "android.view.SurfaceControl"
    );

    private ReflectUtils() {
    }

    /**
     * 获取指定名称的系统服务.
     *
     * @param service 指定服务名
     * @return 查找结果
     */
    public static Optional<Object> getService(String service) {
        // Calls the static ServiceManager.getService with the given name; the result is empty if
        // ServiceManager cannot be loaded or the call returns null.
        return ReflectUtils.getClass(ANDROID_OS_SERVICE_MANAGER)
            .flatMap(s -> ReflectUtils.invokeMethod(METHOD_GET_SERVICE, s, Arrays.asList(service)));
    }

    /**
     * 获取一个类.
     *
     * @param className 类名
     * @return 类
     */
    public static Optional<Class<?>> getClass(String className) {
        try {
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException is turned into an empty result, with the missing name
            // logged.
            Log.e(TAG, "className not found:" + className);
            return Optional.empty();
        }
    }

    /**
     * 获取指定字段名称的值.
     *
     * @param clazz 指定类
     * @param fieldName 指定字段名称
     * @param targetClass 类型
     * @param <T> 类型
     * @return 查找结果
     */
    public static <T> Optional<T> getFieldValue(Class<?> clazz, String fieldName, Class<T> targetClass) {
        // A null class or a blank field name returns empty without any reflection.
        if (clazz == null || isEmpty(fieldName)) {
            return Optional.empty();
        }

        try {
            // getField finds only public fields, inherited ones included. Passing clazz to
            // field.get works for static fields because the object argument is ignored for them.
            final Field field = clazz.getField(fieldName);
            final Object value = field == null ? null : field.get(clazz);
            // A value of the wrong type yields empty through safeTypeConvert, which logs the
            // target type.
            return value == null ? Optional.empty() : safeTypeConvert(value, targetClass);
        } catch (IllegalAccessException e) {
            Log.e(TAG, fieldName + ", getField occur illegal access error.");
        } catch (SecurityException e) {
            Log.e(TAG, fieldName + ", getField occur security error.");
        } catch (NoSuchFieldException e) {
            Log.e(TAG, fieldName + ", getField no such field.");
        }

        return Optional.empty();
    }

    private static boolean isEmpty(String data) {
        // True for null, empty and whitespace-only strings; for example "  " trims to length 0 and
        // counts as empty.
        return data == null || data.length() == 0 || data.trim().length() == 0;
    }

    /**
     * 调用对象的方法.
     *
     * @param name 方法名称
     * @param object 指定对象
     * @param args 参数表
     * @param <T> 对象类型
     * @return 调用方法返回值
     */
    public static <T> Optional<Object> invokeMethod(String name, T object, List<?> args) {
        // The allow-list check uses the runtime class of the object, not the declared type T.
        if (object == null || isInvalidMethod(name, object.getClass())) {
            return Optional.empty();
        }
        // A null args list is passed on as a null array rather than an empty one. A null reply,
        // which void methods also produce, becomes an empty Optional.
        return Optional.ofNullable(
            CompatUtils.invokeMethod(name, object, args == null ? null : args.toArray()));
    }

    /**
     * 调用类的静态方法.
     *
     * @param name 方法名称
     * @param clazz 指定类
     * @param args 参数表
     * @return 调用方法的返回值
     */
    public static Optional<Object> invokeMethod(String name, Class<?> clazz, List<?> args) {
        // The static overload checks the given class itself against the allow-list.
        if (isInvalidMethod(name, clazz)) {
            return Optional.empty();
        }
        return Optional.ofNullable(
            CompatUtils.invokeMethod(name, clazz, args == null ? null : args.toArray()));
    }

    /**
     * 将指定对象类型的转换为另一种类型.
     *
     * @param object 指定对象
     * @param clazz 指定class类型
     * @param <S> 指定对象类型
     * @param <T> 指定class类型
     * @return 转换后的类型对象
     */
    public static <S, T> Optional<T> safeTypeConvert(S object, Class<T> clazz) {
        // Null input gives empty without logging.
        if (object == null) {
            return Optional.empty();
        }
        T result = null;
        try {
            // Class.cast accepts subclasses and implementations. Otherwise the ClassCastException
            // is logged and empty is returned; for example, an Integer converted with
            // Boolean.class gives empty.
            result = clazz.cast(object);
        } catch (ClassCastException e) {
            Log.e(TAG, "safeTypeConvert error: " + clazz.getSimpleName());
        }
        return Optional.ofNullable(result);
    }

    private static boolean isInvalidMethod(String name, Class clazz) {
        // Compared with Class.getName, so nested classes must be listed in binary form with "$".
        // Instance calls made on a binder proxy need the Stub$Proxy name on the list, not only the
        // Stub name. A listed method name is accepted on every listed class.
        boolean result = clazz == null
            || isEmpty(name)
            || !sValidMethods.contains(name)
            || !sValidClasses.contains(clazz.getName());
        if (result) {
            // Any rejection is logged at info level with the method name only.
            Log.i(TAG, "invalid method name:" + name);
        }
        return result;
    }
}
