/*
 * Sits behind the dynamic proxy installed in place of the activity manager object. Every call is
 * forwarded to the original object mBase. For startActivity, when the first Intent argument
 * carries the is_plugin extra set to true, its component is first replaced by the stub activity in
 * the host package and the original component is stored under the original extra. HwInstrmentation
 * reads that extra back when the activity is created.
 */
package com.huawei.hwdetectrepair.pluginmanager.hook;

import static com.huawei.hwdetectrepair.pluginmanager.constant.PluginConstants.FIELD_ORIGINAL_INTENT;
import static com.huawei.hwdetectrepair.pluginmanager.constant.PluginConstants.FIELD_PLUGIN;
import static com.huawei.hwdetectrepair.pluginmanager.constant.PluginConstants.PACKAGE_NAME;
import static com.huawei.hwdetectrepair.pluginmanager.constant.PluginConstants.STUB_ACTIVITY;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * hook ams.
 */
public class HwAmsInvocationHandler implements InvocationHandler {
    private static final String TAG = "HwAmsInvocationHandler";
    private static final String METHOD_START_ACTIVITY = "startActivity";
    private static final String METHOD_BIND_SERVICE = "bindService";

    /**
     * The original manager object that receives every forwarded call.
     */
    private Object mBase;

    public HwAmsInvocationHandler(Object base) {
        mBase = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (METHOD_START_ACTIVITY.equals(method.getName())) {
            return hookStartActivity(method, args);
        } else {
            // other calls go straight to the original service.
            return method.invoke(mBase, args);
        }
    }

    private Object hookStartActivity(Method method, Object[] args) throws Throwable {
        Intent intent = null;
        // Only the first Intent among the arguments is examined; arguments are logged until it is
        // found.
        for (int i = 0; i < args.length; i++) {
            Log.i(TAG, String.valueOf(args[i]));
            if (args[i] instanceof Intent) {
                intent = (Intent) args[i];
                break;
            }
        }

        // No intent or no plugin flag means the call is forwarded untouched.
        if (intent == null) {
            return method.invoke(mBase, args);
        }
        boolean isPlugin = intent.getBooleanExtra(FIELD_PLUGIN, false);
        if (!isPlugin) {
            return method.invoke(mBase, args);
        }

        ComponentName originCmp = intent.getComponent();
        ComponentName stubCmp = new ComponentName(PACKAGE_NAME, STUB_ACTIVITY);
        // The intent is changed in place, so the unchanged args array already carries the stub
        // component when it is forwarded.
        intent.setComponent(stubCmp);
        // The original component travels as a Parcelable extra so newActivity can restore it.
        intent.putExtra(FIELD_ORIGINAL_INTENT, originCmp);
        return method.invoke(mBase, args);
    }
}
