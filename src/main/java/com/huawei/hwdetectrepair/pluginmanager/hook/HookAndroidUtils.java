/*
 * Swaps framework objects in the current process for wrappers so plugin activities can be started.
 * hook first replaces the object held in the activity manager's singleton with a dynamic proxy
 * backed by HwAmsInvocationHandler, using ActivityTaskManager fields on API 29 and later and
 * ActivityManager fields below, then replaces ActivityThread's Instrumentation with
 * HwInstrmentation. hookDex builds a DexClassLoader for a file, parented on the application's base
 * class loader, and passes it to DexUtil.insertDex. Each step stops quietly when a Reflector
 * lookup comes back empty or a listed exception is caught; the replacing write is the last step,
 * so an early stop leaves the original object in place.
 */
package com.huawei.hwdetectrepair.pluginmanager.hook;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.hwdetectrepair.pluginmanager.reflect.Reflector;
import com.huawei.hwdetectrepair.pluginmanager.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Optional;

/**
 * hook ams.
 */
public class HookAndroidUtils {
    private static final String TAG = "HookAndroidUtils";
    /**
     * From API 29 activity starts go through ActivityTaskManager rather than ActivityManager, so a
     * different singleton must be patched.
     */
    private static final int SDK_29 = 29;
    /**
     * android.util.Singleton keeps its lazily created object in mInstance; that field is read and
     * overwritten.
     */
    private static final String FIELD_INSTANCE = "mInstance";
    private static final String SINGLETON_CLASS_NAME = "android.util.Singleton";

    private HookAndroidUtils() {

    }

    /**
     * hook ams and Instrumentation activity, then can get start activity event.
     */
    public static void hook() {
        hookAms();
        hookInstrumentation();
    }

    /**
     * hook dex, then you can use class in dex file
     *
     * @param context Context
     * @param dexFile File
     */
    public static void hookDex(Context context, File dexFile) {
        // Nothing to do without both inputs.
        if (context == null || dexFile == null) {
            return;
        }

        Context application = context.getApplicationContext();
        // The base context, and through it the class loader, is reachable only from an
        // Application.
        if (!(application instanceof Application)) {
            return;
        }
        ClassLoader classLoader = ((Application) application).getBaseContext().getClassLoader();
        // Optimized dex output and native libraries go into separate folders under the app data
        // directory.
        File dexDir = new File(Utils.getAppDataDir(context), "dex");
        File libDir = new File(Utils.getAppDataDir(context), "libs");

        try {
            ClassLoader newClassLoader = new DexClassLoader(dexFile.getCanonicalPath(),
                dexDir.getCanonicalPath(), libDir.getCanonicalPath(), classLoader);
            // Receives both loaders and the libs folder; classes are then resolved through
            // whatever DexUtil does with them.
            DexUtil.insertDex(newClassLoader, classLoader, libDir);
        } catch (NoSuchFieldException | IllegalAccessException | IOException e) {
            Log.e(TAG, "NoSuchFieldException | IllegalAccessException | IOException");
        }
    }

    private static void hookInstrumentation() {
        try {
            // currentActivityThread is a static method, so Reflector is called without a target
            // object.
            Optional activityThreadOptional = Reflector.on().with("android.app.ActivityThread")
                .method("currentActivityThread").call();
            if (!activityThreadOptional.isPresent()) {
                return;
            }
            Optional instrumentationOptional = Reflector.on(activityThreadOptional.get())
                .field("mInstrumentation").get();
            if (!instrumentationOptional.isPresent()) {
                return;
            }

            // hook
            Object instrumentationAll = instrumentationOptional.get();
            // Only an actual Instrumentation can be wrapped; anything else is left in place.
            if (instrumentationAll instanceof Instrumentation) {
                HwInstrmentation hwInstrmentation = new HwInstrmentation((Instrumentation) instrumentationAll);
                // The result of the field write is only logged, not checked.
                Log.i(TAG, "hookInstrumentation, ret:" + Reflector.on(activityThreadOptional.get())
                    .field("mInstrumentation").set(hwInstrmentation));
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "IllegalStateException | IllegalArgumentException");
        }
    }

    private static void hookAms() {
        Log.i(TAG, "hoosAms, sdk:" + Build.VERSION.SDK_INT);
        // Picks the hook matching the platform's start path; see SDK_29.
        if (Build.VERSION.SDK_INT >= SDK_29) {
            hookAmsSdk29();
        } else {
            hookAmsSdkBelow29();
        }
    }

    private static void hookAmsSdkBelow29() {
        Log.i(TAG, "hookAms 111 :" + Build.VERSION.SDK_INT);
        try {
            Optional iActivityManagerSingletonOptional = Reflector.on().with("android.app.ActivityManager")
                .field("IActivityManagerSingleton").get();
            // Reflection returns empty if the field is missing or access is blocked, so stop here.
            if (!iActivityManagerSingletonOptional.isPresent()) {
                return;
            }
            Object iActivityManagerSingleton = iActivityManagerSingletonOptional.get();

            Optional iActivityManagerOptional =
                Reflector.on(iActivityManagerSingleton).with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).get();
            if (!iActivityManagerOptional.isPresent()) {
                return;
            }
            Object iActivityManagerObject = iActivityManagerOptional.get();

            Class<?> iActivityManager = Class.forName("android.app.IActivityManager");
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null) {
                Log.e(TAG, "class loader is null");
                return;
            }

            // The proxy implements only IActivityManager and forwards each call to the original
            // object through the handler.
            Object hookAmsObj = Proxy
                .newProxyInstance(classLoader, new Class[] {iActivityManager},
                    new HwAmsInvocationHandler(iActivityManagerObject));
            // From here on every activity manager call in this process passes through
            // HwAmsInvocationHandler.
            Reflector.on(iActivityManagerSingleton).with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).set(hookAmsObj);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "ClassNotFoundException");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.i(TAG, "IllegalArgumentException | IllegalStateException");
        }
    }

    private static void hookAmsSdk29() {
        Log.i(TAG, "hookAms 111 :" + Build.VERSION.SDK_INT);
        try {
            Optional iActivityManagerSingletonOptional = Reflector.on().with("android.app.ActivityTaskManager")
                .field("IActivityTaskManagerSingleton").get();
            // Same as below API 29: reflection returns empty if a field is missing, so stop here.
            if (!iActivityManagerSingletonOptional.isPresent()) {
                return;
            }
            Object iActivityManagerSingleton = iActivityManagerSingletonOptional.get();

            Optional iActivityManagerOptional =
                Reflector.on(iActivityManagerSingleton).with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).get();
            if (!iActivityManagerOptional.isPresent()) {
                return;
            }
            Object iActivityManagerObject = iActivityManagerOptional.get();

            // Same sequence as below API 29, but against the IActivityTaskManager interface.
            Class<?> iActivityManager = Class.forName("android.app.IActivityTaskManager");
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null) {
                Log.e(TAG, "class loader is null");
                return;
            }

            Object hookAmsObj = Proxy.newProxyInstance(classLoader, new Class[] {iActivityManager}, new HwAmsInvocationHandler(iActivityManagerObject));
            Reflector.on(iActivityManagerSingleton).with(SINGLETON_CLASS_NAME).field(FIELD_INSTANCE).set(hookAmsObj);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "ClassNotFoundException");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.i(TAG, "IllegalArgumentException | IllegalStateException");
        }
    }
}
