/*
 * Builds CameraCharacteristics.Key objects for any name and value type through the (String, Class)
 * constructor of CameraCharacteristics$Key, reached by reflection. The class initializer resolves
 * that constructor once. generateCharacteristicsKey then invokes it and returns the key in an
 * Optional, which is empty whenever reflection fails.
 */
package com.huawei.hwdetectrepair.utils;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * Used to generate a hidden CameraCharacteristics Key
 */
public class KeyGenerator {
    private static final String TAG = "KeyGenerator";

    private static final String CHARACTERISTICS_KEY = "android.hardware.camera2.CameraCharacteristics$Key";

    private static final String CAPTURE_REQUEST_KEY = "android.hardware.camera2.CaptureRequest$Key";

    private static final String CAPTURE_RESULT_KEY = "android.hardware.camera2.CaptureResult$Key";

    /**
     * Stays null if the static initializer cannot find or open the constructor, which makes every
     * later generate call return empty.
     */
    private static Constructor sCharacteristicsConstructor;

    private static Constructor sCaptureRequestConstructor;

    private static Constructor sCaptureResultConstructor;

    private KeyGenerator() {
    }

    static {
        try {
            Class characteristicsClass = Class.forName(CHARACTERISTICS_KEY);
            sCharacteristicsConstructor = characteristicsClass.getDeclaredConstructor(String.class, Class.class);
            sCharacteristicsConstructor.setAccessible(true);

        } catch (ExceptionInInitializerError error) {
            // ExceptionInInitializerError is caught before LinkageError because it is a subclass,
            // and Java rejects a subclass catch placed after its superclass.
            Log.e(TAG, "KeyGenerator ExceptionInInitializerError");
        } catch (LinkageError error) {
            Log.e(TAG, "KeyGenerator LinkageError");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "KeyGenerator ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "KeyGenerator NoSuchMethodException");
        } catch (SecurityException e) {
            Log.e(TAG, "KeyGenerator SecurityException");
        }
    }

    /**
     * generate a CameraCharacteristics Key by name and class
     *
     * @param keyStr   name of the key
     * @param classTag value type of the key
     * @return specify key
     */
    public static Optional<CameraCharacteristics.Key> generateCharacteristicsKey(String keyStr, Class classTag) {
        CameraCharacteristics.Key key = null;
        if (sCharacteristicsConstructor != null) {
            try {
                // Each call also resolves the CaptureRequest and CaptureResult key constructors
                // into static fields. If either lookup throws, the catch below leaves the result
                // empty even though the characteristics constructor is available.
                Class captureRequestClass = Class.forName(CAPTURE_REQUEST_KEY);
                sCaptureRequestConstructor = captureRequestClass.getDeclaredConstructor(String.class, Class.class);
                sCaptureRequestConstructor.setAccessible(true);
                Class captureResultClass = Class.forName(CAPTURE_RESULT_KEY);
                sCaptureResultConstructor = captureResultClass.getDeclaredConstructor(String.class, Class.class);
                sCaptureResultConstructor.setAccessible(true);
                // For example, a key name with Integer.class yields a key whose value type is
                // Integer, ready for CameraCharacteristics.get.
                Object keyObject = sCharacteristicsConstructor.newInstance(keyStr, classTag);
                if (keyObject instanceof CameraCharacteristics.Key) {
                    key = (CameraCharacteristics.Key) keyObject;
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "generateCharacteristicsKey IllegalAccessException");
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "generateCharacteristicsKey IllegalArgumentException");
            } catch (InstantiationException e) {
                Log.e(TAG, "generateCharacteristicsKey InstantiationException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "generateCharacteristicsKey InvocationTargetException");
            } catch (ExceptionInInitializerError error) {
                Log.e(TAG, "generateCharacteristicsKey ExceptionInInitializerError");
            } catch (LinkageError error) {
                Log.e(TAG, "KeyGenerator LinkageError");
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "KeyGenerator ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "KeyGenerator NoSuchMethodException");
            } catch (SecurityException e) {
                Log.e(TAG, "KeyGenerator SecurityException");
            }
        }
        // Empty when the constructor is unavailable, when any reflective step throws, or when the
        // new object is not a CameraCharacteristics.Key.
        return Optional.ofNullable(key);
    }
}
