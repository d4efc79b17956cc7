/*
 * Wraps the process's original Instrumentation and undoes the stub substitution when the activity
 * is created. newActivity looks for the component stored under the original extra by
 * HwAmsInvocationHandler. Without it the call goes straight to the wrapped instance. With it, the
 * intent is pointed back at that component, that class is created through the wrapped instance,
 * and the activity's mResources field is set to the resources PluginManager returns.
 */
package com.huawei.hwdetectrepair.pluginmanager.hook;

import static com.huawei.hwdetectrepair.pluginmanager.constant.PluginConstants.FIELD_ORIGINAL_INTENT;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hwdetectrepair.pluginmanager.PluginManager;
import com.huawei.hwdetectrepair.pluginmanager.reflect.Reflector;

/**
 * hook activity.
 * <p>
 * newActivity will be call when startActivity.
 */
public class HwInstrmentation extends Instrumentation {
    private static final String TAG = "HwInstrmentation";
    private Instrumentation mBase;

    public HwInstrmentation(Instrumentation base) {
        mBase = base;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Log.i(TAG, "newActivity");
        // Only intents rewritten by HwAmsInvocationHandler carry this extra.
        ComponentName componentName = intent.getParcelableExtra(FIELD_ORIGINAL_INTENT);
        if (componentName == null) {
            return mBase.newActivity(cl, className, intent);
        }
        intent.setComponent(componentName);
        Log.i(TAG, "original:" + componentName);
        Log.i(TAG, "CLS:" + componentName.getClassName());

        // The stub class name passed in is ignored; the stored component's class is created with
        // the same class loader.
        Activity activity = mBase.newActivity(cl, componentName.getClassName(), intent);
        // Makes getIntent return the intent that now names the original component.
        activity.setIntent(intent);
        // getInstance is called with null, which works only because setup already created the
        // singleton.
        Reflector.on(activity).field("mResources").set(PluginManager.getInstance(null).getResources());
        return activity;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Runs the base Instrumentation implementation on this wrapper rather than delegating to
        // mBase.
        super.callActivityOnCreate(activity, icicle);
    }
}
