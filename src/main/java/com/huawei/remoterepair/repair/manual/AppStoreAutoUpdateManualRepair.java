/*
 * Turns on app store auto update, opening the store's protocol page first when the status calls
 * for it. repair records the application context and, when given an Activity, keeps it in
 * mActivity; checkAutoUpdateStatus then either enables auto update at once or launches the
 * protocol intent through the base repair. The launch uses request code 0, so
 * ManualRepair.onActivityResult routes the result to cmdActivityResult, which enables auto update
 * when the page returns 1001.
 */
package com.huawei.remoterepair.repair.manual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.AppStoreInfoUtils;

public class AppStoreAutoUpdateManualRepair extends ManualRepair {
    private static final String ACTION_JUMP_TO_APPGALLERY_PROTOCOL =
                    "com.huawei.appmarket.intent.action.PROTOCOL";
    private static final String TAG = "AppStoreAutoUpdateManualRepair";
    private static final int RESULT_AGREED_PPGALLERY_PROTOCOL = 1001;
    /**
     * Set only when repair receives an Activity and never cleared, so a later call with another
     * context reuses the earlier one; while it is null, super.repair returns without launching.
     */
    private Activity mActivity;

    @Override
    Intent createIntent() {
        return new Intent(ACTION_JUMP_TO_APPGALLERY_PROTOCOL);
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public void repair(Context context) {
        if (context == null) {
            return;
        }

        mContext = context.getApplicationContext();
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

        checkAutoUpdateStatus();
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE_JUMP_TO_APPGALLERY_PROTOCOL;
    }

    @Override
    protected void cmdActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_AGREED_PPGALLERY_PROTOCOL) {
            AppStoreInfoUtils.enableAutoUpdate(mContext);
        }
    }

    private void checkAutoUpdateStatus() {
        int status = AppStoreInfoUtils.getAutoUpdateStatus(mContext);
        Log.i(TAG, "checkAutoUpdateStatus status:" + status);
        switch (status) {
            case -2:
            case 0:
                AppStoreInfoUtils.enableAutoUpdate(mContext);
                break;
            case -1:
                // protocol not agreed yet: open the protocol page first
                super.repair(mActivity);
                break;
            default:
                Log.i(TAG, "no something!");
                break;
        }
    }

    @Override
    String getPackageName() {
        return "com.huawei.appmarket";
    }

}
