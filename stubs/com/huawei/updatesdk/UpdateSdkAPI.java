package com.huawei.updatesdk;

import android.content.Context;
import android.util.Log;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for the app-store update SDK. The app store that answers update checks is not there off
 * a device: each check ends in an update-store error, and no update is offered.
 */
public class UpdateSdkAPI {
    /**
     * Code of a check that no app store answered.
     */
    public static final int STORE_NOT_AVAILABLE = -1;

    private static final String TAG = "UpdateSdkAPI";

    private UpdateSdkAPI() {
    }

    public static void checkTargetAppUpdate(Context context, String packageName, CheckUpdateCallBack callBack) {
        Log.w(TAG, "no app store to check " + packageName);
        callBack.onUpdateStoreError(STORE_NOT_AVAILABLE);
    }

    /**
     * Nothing is kept between checks, so nothing is released.
     */
    public static void releaseCallBack() {
    }
}
