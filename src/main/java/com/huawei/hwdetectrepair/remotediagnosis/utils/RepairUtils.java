package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hwdetectrepair.commonlibrary.utils.VariableParams;

/**
 * Keeps the verify code of the remote task in progress, until the task is cancelled.
 */
public final class RepairUtils {
    private static final String PREFERENCES_NAME = "remote_task";

    private static final RepairUtils INSTANCE = new RepairUtils();

    private Context mContext;

    private RepairUtils() {
    }

    public static RepairUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the verify code the remote task was started with.
     *
     * @param context the context
     * @param code the verify code
     */
    public synchronized void saveVerifyCode(Context context, String code) {
        if (context == null) {
            return;
        }
        // The application context is kept so that the singleton never holds an activity;
        // cancelTask reuses it.
        mContext = context.getApplicationContext();
        getPreferences().edit().putString(VariableParams.VERIFY_CODE, code).apply();
    }

    /**
     * Forgets the verify code when the user leaves the task.
     */
    public synchronized void cancelTask() {
        // Before any code is saved there is no context, so a cancel then does nothing.
        if (mContext != null) {
            getPreferences().edit().remove(VariableParams.VERIFY_CODE).apply();
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
