package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

/**
 * creates country record
 *
 */
public class CountryRecord {
    /**
     * service name defined as the package name of the service
     */
    private static final String HWDETECTREPAIR_SERVICE_NAME = "com.huawei.hwdetectrepair";
    private static final String TAG = "CountryRecord";
    private static final String STRING_EMPTY = "";
    private static final String SPLIT_REGEX = "-";

    private static final int DEFAULT_STRING_BUILDER_SIZE = 128;

    private static final String CODE_PRINT = "mCode : ";
    private static final String LOCALE_PRINT = "mLocale : ";
    private static final String URL_PRINT = "mUrl : ";
    private static final String OPTA_PRINT = "mOpta : ";
    private static final String FLAG_PRINT = "mFlag : ";
    private static final String COMMA_PRINT = ", ";
    /**
     * app name passed to GRS, with a test suffix in UAT mode
     */
    public static final String APP_NAME = UatModeUtils.isUatMode() ? "HwdetectrepairTest" : "Hwdetectrepair";
    private String mCode;
    private String mLocale;
    private String mUrl;
    private String mOpta;
    private String mFlag;
    /**
     * Stays empty until setKey is called; getUrl passes it as the key of the GRS lookup.
     */
    private String mKey = STRING_EMPTY;

    /**
     * constructor of CountryRecord
     *
     * @param code  the country code
     * @param local the local
     * @param url   the url of the app
     * @param opta  the opta path
     */
    public CountryRecord(String code, String local, String url, String opta) {
        // The flag starts empty with this constructor.
        this(code, local, url, opta, STRING_EMPTY);
    }

    /**
     * constructor of CountryRecord
     *
     * @param code  the country code
     * @param local the local
     * @param url   the url of the app
     * @param opta  the opta path
     * @param flag  the global flag
     */
    CountryRecord(String code, String local, String url, String opta, String flag) {
        // Unlike the setters, the constructor stores null or empty values exactly as given.
        mCode = code;
        mLocale = local;
        mUrl = url;
        mOpta = opta;
        mFlag = flag;
    }

    /**
     * to get the key
     *
     * @return the key of record
     */
    public String getKey() {
        return mKey;
    }

    /**
     * to set the key
     *
     * @param key The key to set the record by
     */
    public void setKey(String key) {
        mKey = key;
    }

    /**
     * set country code.
     *
     * @param code country code
     */
    public void setCode(String code) {
        // Null or empty input is ignored, so the setters can never clear a field.
        if (code != null && !code.isEmpty()) {
            mCode = code;
        }
    }

    /**
     * set Locale.
     *
     * @param locale Locale
     */
    public void setLocale(String locale) {
        if (locale != null && !locale.isEmpty()) {
            mLocale = locale;
        }
    }

    /**
     * set Url.
     *
     * @param url URL address
     */
    public void setUrl(String url) {
        if (url != null && !url.isEmpty()) {
            mUrl = url;
        }
    }

    /**
     * set global flag
     *
     * @param flag global flag
     */
    public void setFlag(String flag) {
        if (flag != null && !flag.isEmpty()) {
            mFlag = flag;
        }
    }

    /**
     * get country code.
     *
     * @return country code
     */
    public String getCode() {
        return mCode;
    }

    /**
     * get Locale.
     *
     * @return Locale
     */
    public String getLocale() {
        return mLocale;
    }

    /**
     * get native Url.
     *
     * @return URL address
     */
    public String getNativeUrl() {
        return mUrl;
    }

    /**
     * get opta path
     *
     * @return String
     */
    public String getOpta() {
        return mOpta;
    }

    /**
     * get global flag
     *
     * @return String
     */
    public String getFlag() {
        return mFlag;
    }

    /**
     * get Url. If it is in Uat mode, return the native url, else get it from
     * GRS SDK and fall back to the native url.
     *
     * @return String url
     */
    public String getUrl() {
        // In UAT mode GRS is skipped entirely and the native URL is returned.
        if (UatModeUtils.isUatMode()) {
            Log.i(TAG, "is test mode !");
            return getNativeUrl();
        }

        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(APP_NAME);
        String locale = getLocale();
        if (!TextUtils.isEmpty(locale)) {
            // The last hyphen-separated part becomes the serving country: "en-GB" gives "GB". A
            // locale without hyphens is used whole.
            String[] tmpArray = locale.split(SPLIT_REGEX);
            // split drops trailing empty strings, so a locale made only of hyphens, such as "-",
            // yields an empty array and no country is set.
            if (tmpArray != null && tmpArray.length > 0) {
                int len = tmpArray.length;
                grsBaseInfo.setSerCountry(tmpArray[len - 1]);
            }
        }
        // The SDK is initialized on every call, before the lookup, with the country chosen above.
        GrsApi.grsSdkInit(BaseApplication.getAppContext(), grsBaseInfo);
        String grsUrl = GrsApi.synGetGrsUrl(HWDETECTREPAIR_SERVICE_NAME, getKey());
        // A null or empty GRS answer falls back to the native URL.
        if (!TextUtils.isEmpty(grsUrl)) {
            Log.i(TAG, "get url by GRS success.");
            return grsUrl;
        }
        return getNativeUrl();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        // The output includes the native URL, and every field is followed by ", ", including the
        // last.
        sb.append(CODE_PRINT).append(mCode).append(COMMA_PRINT);
        sb.append(LOCALE_PRINT).append(mLocale).append(COMMA_PRINT);
        sb.append(URL_PRINT).append(mUrl).append(COMMA_PRINT);
        sb.append(OPTA_PRINT).append(mOpta).append(COMMA_PRINT);
        sb.append(FLAG_PRINT).append(mFlag).append(COMMA_PRINT);
        return sb.toString();
    }
}
