package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/**
 * Stand-in for the HMS push SDK's token client. Push tokens come from the vendor's mobile services
 * on the device, which a host has not: every request fails with "service missing".
 */
public class HmsInstanceId {
    /**
     * Status code of a call that no mobile-services app is there to answer.
     */
    public static final int STATUS_SERVICE_MISSING = 1;

    private static final String SERVICE_MISSING = "mobile services not available";

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(STATUS_SERVICE_MISSING, SERVICE_MISSING);
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        throw new ApiException(STATUS_SERVICE_MISSING, SERVICE_MISSING);
    }
}
