package com.huawei.hwdetectrepair.commonlibrary.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * compatibility utils
 *
 */
public class CompatUtils {
    private static final String TAG = "CompatUtils";

    /**
     * Prefix for log lines; the trailing space separates it from the method name.
     */
    private static final String INVOKE_METHOD = "invokeMethod ";

    /**
     * Sentinel returned by objectToInt for anything not an Integer; it cannot be told apart from a
     * real -1.
     */
    private static final int OBJECT_IS_NULL = -1;

    /**
     * Sentinel returned by objectToLong for anything not a Long; it cannot be told apart from a
     * real -1.
     */
    private static final long RESULT_IS_NULL = -1L;

    private CompatUtils() {
    }

    /**
     * get class by class name 兼容处理
     *
     * @param className class name
     * @return class
     */
    public static Optional<Class<?>> getClass(final String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first lookup.
            return Optional.ofNullable(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "className not found:" + className);
            return Optional.empty();
        }
    }

    /**
     * get declared class by class name
     *
     * @param className class name
     * @return class
     */
    public static Optional<Class<?>> getDeclaredClass(final String className) {
        return getClass(className);
    }

    /**
     * to get field
     *
     * @param className class
     * @param fieldName field
     * @return field
     */
    public static Optional<Field> getField(final Class<?> className, final String fieldName) {
        // getField finds public fields, including inherited ones. getDeclaredField below finds any
        // access level, but only on this class itself.
        if (className == null || isEmpty(fieldName)) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(className.getField(fieldName));
        } catch (SecurityException e) {
            Log.i(TAG, fieldName + ", getField occur security error.");
        } catch (NoSuchFieldException e) {
            Log.i(TAG, fieldName + ", getField no such field.");
        }
        return Optional.empty();
    }

    /**
     * to get declared field
     *
     * @param className class
     * @param fieldName field
     * @return field
     */
    public static Optional<Field> getDeclaredField(final Class<?> className, final String fieldName) {
        if (className == null || isEmpty(fieldName)) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(className.getDeclaredField(fieldName));
        } catch (SecurityException e) {
            Log.i(TAG, fieldName + ", getDeclaredField occur security error.");
        } catch (NoSuchFieldException e) {
            Log.i(TAG, fieldName + ", getDeclaredField no such field.");
        }
        return Optional.empty();
    }

    /**
     * to get constructor if use class
     *
     * @param className class
     * @param parameter params
     * @return constructor
     */
    public static Optional<Constructor<?>> getConstructor(final Class<?> className, final Class<?>... parameter) {
        // An empty varargs call looks up the public no-argument constructor. Only an explicit null
        // array gives empty.
        if (className == null || parameter == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(className.getConstructor(parameter));
        } catch (SecurityException e) {
            Log.i(TAG, "getConstructor security error.");
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "getConstructor no such method error.");
        }
        return Optional.empty();
    }

    /**
     * to get class constructor
     *
     * @param clazz     clazz
     * @param parameter parameters
     * @return constructor
     */
    public static Optional<Constructor<?>> getClassConstructor(final Class<?> clazz, final Class<?>... parameter) {
        return getConstructor(clazz, parameter);
    }

    /**
     * to get declared constructor
     *
     * @param constructor constructor
     * @param parameter   args
     * @return instance
     */
    public static Optional<Object> newInstance(final Constructor<?> constructor, final Object... parameter) {

        if (constructor == null) {
            return Optional.empty();
        }
        try {
            // An exception thrown inside the constructor arrives as InvocationTargetException and
            // is logged, not rethrown. Every caught failure gives empty.
            return Optional.ofNullable(constructor.newInstance(parameter));
        } catch (InstantiationException e) {
            Log.i(TAG, "Exception in newInstance: instantiation.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception in newInstance: illegal access.");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception in newInstance: illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, "Exception in newInstance: invocation target.");
        }
        return Optional.empty();
    }

    /**
     * to get class's instance
     *
     * @param clazz     constructor
     * @param parameter args
     * @return class instance
     */
    public static Optional<Object> newClassInstance(final Constructor<?> clazz, final Object... parameter) {
        return newInstance(clazz, parameter);
    }

    /**
     * to invoke method
     *
     * @param object method value
     * @param method method
     * @param args   params
     * @return instance object
     */
    public static Optional<Object> invoke(final Object object, final Method method, final Object... args) {

        // Unlike the lookup helpers, a null method throws here instead of returning empty.
        if (method == null) {
            throw new UnsupportedOperationException();
        }

        Optional<Object> result = Optional.empty();

        try {
            // A null object works only for static methods. A void method or a null result also
            // gives empty, so empty does not mean failure.
            result = Optional.ofNullable(method.invoke(object, args));
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception in invoke: illegal argument; method =" + method.getName());
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception in invoke: illegal access; method=" + method.getName());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "Exception in invoke: invocation target; method=" + method.getName());
        }
        return result;
    }

    /**
     * to get filed value object
     *
     * @param object method value
     * @param field  filed
     * @return obj instance
     */
    public static Optional<Object> getFieldValue(final Object object, final Field field) {
        if (field == null) {
            return Optional.empty();
        }
        try {
            // A null field value maps to empty. An access or argument failure is rethrown below as
            // UnsupportedOperationException, so callers must handle both outcomes.
            return Optional.ofNullable(field.get(object));
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception illegal argument happen in getFieldValue.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception illegal access happen in getFieldValue.");
        }
        // Reached only after one of the caught exceptions.
        throw new UnsupportedOperationException();
    }

    /**
     * set filed value
     *
     * @param object method value
     * @param field  filed
     * @param value  filed value
     */
    public static void setFieldValue(final Object object, final Field field, final Object value) {
        if (field == null) {
            return;
        }

        try {
            // Failures are only logged; the caller gets no signal that the value was not set.
            field.set(object, value);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "Exception illegal argument happen in setFieldValue.");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "Exception illegal access happen in setFieldValue.");
        }
    }

    private static boolean isEmpty(final String content) {
        // Whitespace-only names count as empty.
        return content == null || content.length() == 0 || content.trim().length() == 0;
    }

    /**
     * object to long
     *
     * @param object obj
     * @return to long
     */
    public static long objectToLong(Object object) {
        // Only a boxed Long converts. An Integer is not widened and also yields -1.
        if (object != null && object instanceof java.lang.Long) {
            return (Long) object;
        }
        return RESULT_IS_NULL;
    }

    /**
     * object to int
     *
     * @param object obj
     * @return to int
     */
    public static int objectToInt(Object object) {
        // Only a boxed Integer converts. A Long or Short yields -1.
        if (object != null && object instanceof java.lang.Integer) {
            return (int) object;
        }
        return OBJECT_IS_NULL;
    }

    /**
     * invoke method
     *
     * @param methodName method name
     * @param object     object
     * @param args       args
     * @return result of the invoked method, or true if the invocation failed
     */
    public static Object invokeMethod(String methodName, Object object, Object... args)
            throws UnsupportedOperationException {

        // The overload is chosen by static type: an argument typed as String or Class selects the
        // class-name or static overloads below. This one runs the method on the object's runtime
        // class.
        if ((object == null) || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        } else {
            Method method = getMethod(methodName, object, args);
            try {
                // Access failures are rethrown. Argument and target failures fall through to
                // return true, which a caller cannot tell apart from a method that itself returned
                // true.
                return method.invoke(object, args);
            } catch (IllegalAccessException exp) {
                Log.i(TAG, INVOKE_METHOD + methodName + "occur unsupported operation error.");
                throw new UnsupportedOperationException(exp);
            } catch (IllegalArgumentException inva) {
                Log.i(TAG, INVOKE_METHOD + methodName + " occur illegal argument.");
            } catch (InvocationTargetException inva) {
                Log.i(TAG, INVOKE_METHOD + methodName + " occur invocation target.");
            }
        }
        return true;
    }

    /**
     * invoke method
     *
     * @param methodName method name
     * @param className  class name
     * @param args       args
     * @return result of the invoked method, or true if the invocation failed
     */
    public static Object invokeMethod(String methodName, String className, Object... args)
            throws UnsupportedOperationException {
        try {
            // A null receiver is passed to invoke, so the method must be static. A missing class
            // also ends in true, while a failed method lookup throws
            // UnsupportedOperationException.
            Class<?> clazz = Class.forName(className);
            Method method = getMethod(methodName, clazz, args);
            return method.invoke(null, args);
        } catch (ClassNotFoundException exp) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur class not find.");
        } catch (IllegalAccessException exp) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur unsupported operation error.");
            throw new UnsupportedOperationException(exp);
        } catch (IllegalArgumentException inva) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur illegal argument.");
        } catch (InvocationTargetException inva) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur invocation target.");
        }
        return true;
    }

    /**
     * invoke method
     *
     * @param methodName method name
     * @param clazz      clazz
     * @param args       args
     * @return result of the invoked method, or true if the invocation failed
     */
    public static Object invokeMethod(String methodName, Class<?> clazz, Object... args)
            throws UnsupportedOperationException {
        // A null clazz or a failed lookup throws UnsupportedOperationException before any invoke.
        Method method = getMethod(methodName, clazz, args);
        try {
            return method.invoke(null, args);
        } catch (IllegalAccessException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception illegal access.");
            throw new UnsupportedOperationException(e);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception illegal argument.");
        } catch (InvocationTargetException e) {
            Log.i(TAG, INVOKE_METHOD + methodName + " occur exception invocation target.");
        }
        return true;
    }

    /**
     * to get class method
     *
     * @param className  class
     * @param methodName str
     * @param parameter  params
     * @return method
     */
    public static Optional<Method> getMethod(final Class<?> className, final String methodName,
                                             final Class<?>... parameter) {

        if (className == null || isEmpty(methodName)) {
            return Optional.empty();
        }

        try {
            // Needs an exact public signature, inherited methods included. Unlike the name-based
            // lookups below, failure returns empty instead of throwing.
            return Optional.ofNullable(className.getMethod(methodName, parameter));
        } catch (SecurityException e) {
            Log.i(TAG, methodName + " getMethod, occur security error.");
        } catch (NoSuchMethodException e) {
            Log.i(TAG, methodName + " getMethod, not such method.");
        }
        return Optional.empty();
    }

    /**
     * get method,and check whether exist
     *
     * @param methodName method name
     * @param object     object
     * @param args       method params
     * @return method
     */
    public static Method getMethod(String methodName, Object object, Object[] args)
            throws UnsupportedOperationException {

        if ((object == null) || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        } else {
            return getMethod(methodName, object.getClass(), args);
        }
    }

    /**
     * get method,and check whether exist
     *
     * @param methodName method name
     * @param clazz      class
     * @param args       arguments
     * @return method
     */
    public static Method getMethod(String methodName, Class<?> clazz, Object[] args)
            throws UnsupportedOperationException {
        if ((clazz == null) || isEmpty(methodName)) {
            throw new UnsupportedOperationException();
        }
        // getMethods lists public methods, inherited ones included, in no guaranteed order.
        Method[] methodArray = clazz.getMethods();
        for (Method aMethodArray : methodArray) {
            // Matching is by name and argument count only, so with two overloads of the same arity
            // either may be chosen. Wrong argument types only show up at invoke.
            if (aMethodArray.getName().equals(methodName)) {
                Class<?>[] pType = aMethodArray.getParameterTypes();
                // A null args array matches only zero-parameter methods.
                if (args == null) {
                    if ((pType == null) || (pType.length == 0)) {
                        return aMethodArray;
                    }
                } else if (args.length == pType.length) {
                    return aMethodArray;
                } else {
                    Log.i(TAG, "invalid branch.");
                }
            }
        }
        // No match by name and count throws rather than returning null.
        Log.i(TAG, "invokeMethod occur unsupported operation error.");
        throw new UnsupportedOperationException();
    }
}
