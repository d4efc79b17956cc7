package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/**
 * Stand-in for the route service (GRS) SDK's client, which asks the vendor's route servers for the
 * URL of a service in the caller's country. Those servers cannot be reached from here: a local
 * route list answers instead, naming the backend stand-in (stubs/server/BackendServer) for the
 * config server the app asks for, in every country; other services (the camera OTP server) have
 * no route (an empty URL, or a failed callback), and callers give up as they do without one.
 */
public class GrsClient {
    /**
     * Code of a query that no route answered.
     */
    public static final int CODE_NO_ROUTE = -1;

    private static final String TAG = "GrsClient";

    private static final String NO_URL = "";

    /**
     * Service name to the address its routes ("ROOT" and any other key) lead to.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("com.huawei.configserver", BackendServer.URL);
    }

    private final GrsBaseInfo mBaseInfo;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        mBaseInfo = baseInfo;
    }

    public String synGetGrsUrl(String serviceName, String key) {
        String url = ROUTES.get(serviceName);
        if (url == null) {
            Log.w(TAG, "no route for " + serviceName + " in " + mBaseInfo.getSerCountry());
            return NO_URL;
        }
        return url;
    }

    public void ayncGetGrsUrl(String serviceName, String key, IQueryUrlCallBack callBack) {
        // Here the callback runs before this returns, on the caller's thread; the SDK's
        // asynchronous query answers later.
        String url = synGetGrsUrl(serviceName, key);
        if (url.isEmpty()) {
            callBack.onCallBackFail(CODE_NO_ROUTE);
        } else {
            callBack.onCallBackSuccess(url);
        }
    }
}
