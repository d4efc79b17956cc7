package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the route service (GRS) SDK's client, which asks the vendor's route servers for the
 * URL of a service in the caller's country. Those servers cannot be reached from here: no route is
 * known (an empty URL, or a failed callback), and callers fall back to the URLs they configure.
 */
public class GrsClient {
    /**
     * Code of a query that no route server answered.
     */
    public static final int CODE_NO_ROUTE = -1;

    private static final String TAG = "GrsClient";

    private static final String NO_URL = "";

    private final GrsBaseInfo mBaseInfo;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        mBaseInfo = baseInfo;
    }

    public String synGetGrsUrl(String serviceName, String key) {
        Log.w(TAG, "no route for " + serviceName + " in " + mBaseInfo.getSerCountry());
        return NO_URL;
    }

    public void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        Log.w(TAG, "no route for " + serviceName + " in " + mBaseInfo.getSerCountry());
        callBack.onCallBackFail(CODE_NO_ROUTE);
    }
}
