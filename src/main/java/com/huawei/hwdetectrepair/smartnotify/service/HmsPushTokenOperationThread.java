/*
 * Fetches or deletes this app's HMS push token on its own background thread; the operation is
 * chosen once at construction and run() performs it once. Both operations read the app id from the
 * AGConnect config key "client/app_id" and use the "HCM" scope. A successful fetch does not keep
 * the token. It stores the current date under "get_token_time" in the "last_update_time" record,
 * which SmartNotifyService.updatePushToken checks before starting another fetch.
 */
package com.huawei.hwdetectrepair.smartnotify.service;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.smartnotify.detect.DetectNotifyCheck;

public class HmsPushTokenOperationThread extends Thread {
    private static final String TAG = "HmsPushTokenOperationThread";

    private static final String CLIENT_APP_ID = "client/app_id";

    private static final String THREAD_NAME_GET_DEL_TOKEN = "thread_name_get_delete_Token";

    private static final String HCM = "HCM";

    private Context mContext;

    private MethodType mMethodType;

    public enum MethodType {
        /**
         * 获取token
         */
        OPERATE_METHOD_GET,

        /**
         * 清除token
         */
        OPERATE_METHOD_DELETE
    }

    /**
     * 构造方法
     *
     * @param context    应用上下文
     * @param methodType 操作类型
     */
    HmsPushTokenOperationThread(Context context, MethodType methodType) {
        super(THREAD_NAME_GET_DEL_TOKEN);
        mMethodType = methodType;
        mContext = context;
    }

    @Override
    public void run() {
        // Without a context neither the config lookup nor HmsInstanceId can be built, so the
        // thread ends without doing anything.
        if (mContext == null) {
            return;
        }
        switch (mMethodType) {
            case OPERATE_METHOD_GET:
                getToken();
                break;
            case OPERATE_METHOD_DELETE:
                deleteToken();
                break;
            default:
                Log.i(TAG, "the methodType is invalid.");
        }
    }

    private void getToken() {
        // A fetch needs the network. When offline it returns at once and writes no timestamp, so
        // the next check still finds a refresh due.
        if (!Utils.isNetworkConnected(mContext)) {
            Log.e(TAG, "network is not connected");
            return;
        }
        try {
            Log.i(TAG, "GetPushToken");
            String appId = AGConnectServicesConfig.fromContext(mContext).getString(CLIENT_APP_ID);
            HmsInstanceId instance = HmsInstanceId.getInstance(mContext);
            String pushToken = instance.getToken(appId, HCM);
            // An empty token counts as a failure. No time is recorded, so the throttle will not
            // hold back the next attempt.
            if (TextUtils.isEmpty(pushToken)) {
                Log.e(TAG, "get token is null ");
                return;
            }
            Log.i(TAG, "get token success. ");
            String currentDate = DateUtil.getCurrentDateString();
            DetectNotifyCheck detectNotifyCheck = new DetectNotifyCheck(mContext, "last_update_time");
            // Only a successful fetch reaches this point, so the stored time always marks the last
            // token actually obtained.
            detectNotifyCheck.recordUpdateCurrentTime("get_token_time", currentDate);
            Log.i(TAG, "update get token time. ");
        } catch (ApiException e) {
            Log.e(TAG, "get token failed, " + e.getStatusCode());
        }
    }

    private void deleteToken() {
        try {
            // Unlike the fetch, deletion does not check the network first. An ApiException is only
            // logged with its status code.
            String appId = AGConnectServicesConfig.fromContext(mContext).getString(CLIENT_APP_ID);
            HmsInstanceId instance = HmsInstanceId.getInstance(mContext);
            instance.deleteToken(appId, HCM);
            Log.i(TAG, "deleteToken success.");
        } catch (ApiException e) {
            Log.e(TAG, "deleteToken failed, " + e.getStatusCode());
        }
    }
}
