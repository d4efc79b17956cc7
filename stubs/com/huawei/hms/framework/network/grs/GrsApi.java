package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Stand-in for the route service (GRS) SDK's static entry: the client that grsSdkInit set up
 * answers the queries from its local route list (see GrsClient); before it, no route is known.
 */
public class GrsApi {
    private static final String NO_URL = "";

    private static GrsClient sClient;

    private GrsApi() {
    }

    public static synchronized void grsSdkInit(Context context, GrsBaseInfo baseInfo) {
        sClient = new GrsClient(context, baseInfo);
    }

    public static synchronized String synGetGrsUrl(String serviceName, String key) {
        return sClient == null ? NO_URL : sClient.synGetGrsUrl(serviceName, key);
    }

    public static void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        GrsClient client;
        synchronized (GrsApi.class) {
            client = sClient;
        }
        if (client == null) {
            callBack.onCallBackFail(GrsClient.CODE_NO_ROUTE);
        } else {
            client.ayncGetGrsUrl(serviceName, key, callBack);
        }
    }
}
