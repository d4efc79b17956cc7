package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Reflection util.
 *
 */
public class ReflectionUtils {

    private static final String TAG = ReflectionUtils.class.getSimpleName();

    private ReflectionUtils() {
    }

    /**
     * get class by name.
     *
     * @param name class name.
     * @return class.
     */
    public static Optional<Class<?>> getClass(String name) {
        try {
            // Class.forName also initialises the class when it is first loaded.
            return Optional.ofNullable(Class.forName(name));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "className not found:" + name);
        }
        return Optional.empty();
    }

    /**
     * get public method by name.
     *
     * @param cls        class declaring the method.
     * @param methodName method name.
     * @param parTypes   parameter types.
     * @return name method.
     */
    public static Optional<Method> getMethod(
            Class<?> cls, String methodName, Class<?>... parTypes) {
        if (cls == null || TextUtils.isEmpty(methodName)) {
            return Optional.empty();
        }
        try {
            // getMethod finds only public methods, including inherited ones. The parameter types
            // must match exactly.
            return Optional.ofNullable(cls.getMethod(methodName, parTypes));
        } catch (SecurityException | NoSuchMethodException e) {
            Log.e(TAG, "Security error or no such method.");
        }
        return Optional.empty();
    }

    /**
     * get declared field by name.
     *
     * @param cls    class declaring the field.
     * @param fdName field name.
     * @return name field.
     */
    public static Optional<Field> getDeclaredField(Class<?> cls, String fdName) {
        if (cls == null || TextUtils.isEmpty(fdName)) {
            return Optional.empty();
        }
        try {
            // getDeclaredField looks only in cls itself, not in superclasses, and does not make
            // the field accessible.
            return Optional.ofNullable(cls.getDeclaredField(fdName));
        } catch (SecurityException | NoSuchFieldException e) {
            Log.e(TAG, "Security error or no such method.");
        }
        return Optional.empty();
    }

    /**
     * invoke method object by parameters
     *
     * @param obj    the object's method will be invoked.
     * @param method method.
     * @param args   parameters required by method
     * @return object.
     */
    public static Optional<Object> invoke(Object obj, Method method, Object... args) {
        if (method != null) {
            try {
                // An empty result means the call failed, the method returned null, or the method
                // is void. These cases are not distinguished.
                return Optional.ofNullable(method.invoke(obj, args));
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                // An exception thrown by the invoked method is logged only by name here and is not
                // rethrown.
                Log.e(TAG, "failed to invoke, method is " + method.getName());
            }
        }
        return Optional.empty();
    }

    /**
     * invoke method object by parameters
     *
     * @param obj the object's method will be invoked.
     * @param method method.
     * @return object.
     */
    public static Optional<Object> invoke(Object obj, Method method) {
        if (method != null) {
            try {
                // Same as the varargs overload, for methods that take no arguments.
                return Optional.ofNullable(method.invoke(obj));
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                Log.e(TAG, "failed to invoke, method is " + method.getName());
            }
        }
        return Optional.empty();
    }


}
