package com.huawei.android.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

/**
 * Stand-in for the vendor framework's ContextEx: hands on to the framework's Context.
 */
public class ContextEx {
    private ContextEx() {
    }

    public static int getUserId(Context context) {
        return context.getUserId();
    }

    public static ComponentName startServiceAsUser(Context context, Intent intent, UserHandle user) {
        return context.startServiceAsUser(intent, user);
    }
}
