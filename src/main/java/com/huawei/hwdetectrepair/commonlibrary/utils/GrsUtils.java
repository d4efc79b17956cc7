/*
 * Looks up a service URL for a country through the GRS routing client. getCamOtpUrl only delegates
 * to getUrlByGrs. That method builds a new GrsBaseInfo and client on every call and asks for the
 * address stored under the ROOT key of SERVICE_CAMOTP.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.util.Locale;

/**
 * GrsUtils
 *
 */
public class GrsUtils {
    private static final String APP_NAME = "Hwdetectrepair";
    private static final String SERVICE_CAMOTP = "com.huawei.hwdetectrepair.camotp";
    private static final String KEY_DEFAULT = "ROOT";

    private GrsUtils() {

    }

    /**
     * getUrlByGrs
     *
     * @param serCountry 国家代号
     * @return String
     */
    private static String getUrlByGrs(String serCountry) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        // Locale.ROOT keeps the upper-casing independent of the device locale, so "cn" becomes
        // "CN" everywhere.
        grsBaseInfo.setSerCountry(serCountry.toUpperCase(Locale.ROOT));
        GrsClient client = new GrsClient(BaseApplication.getAppContext(), grsBaseInfo);
        return client.synGetGrsUrl(SERVICE_CAMOTP, KEY_DEFAULT);
    }

    /**
     * getCamOtpUrl
     *
     * @param serCountry 国家代号
     * @return String
     */
    public static String getCamOtpUrl(String serCountry) {
        return getUrlByGrs(serCountry);
    }
}
