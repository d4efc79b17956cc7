/*
 * Talks to the app market in two ways: a signed HTTPS query for an app's information, and
 * content-provider calls that read or enable the automatic-update setting. The query path builds a
 * parameter map and signs a fixed, alphabetically ordered, URL-encoded subset of it with a work
 * key from SecureUtils. It adds the Base64 signature as nspKey and hands the map to
 * HttpsNetworkConnector with a URL read from assets. The provider path acquires an unstable client
 * for a fixed content URI, only when ProviderUtil accepts the URI, and closes it after one call.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpCallBack;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpsNetworkConnector;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.SecureUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 提供向应用市场发起请求的服务的util
 */
public class AppStoreInfoUtils {
    /**
     * 自动更新状态获取失败
     */
    public static final int AUTO_UPDATE_ERROR_STATUS = 0x80000000;

    /**
     * These are status values the provider may return under KEY_STATUS. They are zero or small
     * negatives, so none equals the error value 0x80000000, which is Integer.MIN_VALUE.
     */
    public static final int AUTO_UPDATE_PROTOCOL_NOT_AGREED = -1;

    public static final int AUTO_UPDATE_OFF_AND_NEVER_REMIND = -2;

    public static final int AUTO_UPDATE_UN_SUPPORT_FREE_TIME = -3;

    public static final int AUTO_UPDATE_OFF = 0;

    private static final String TAG = "AppStoreInfoUtils";

    private static final int INITIAL_MAP_SIZE = 16;

    private static final String SPID_VALUE = "rom_000001";

    private static final String HMAC_SHA_256 = "HmacSHA256";

    private static final String CHINESE_LANGUAGE_CODE = "zh";

    private static final String ENGLISH_LOCALE_CODE = "65";

    private static final String AND = "&";

    private static final String EQUAL = "=";

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * These patterns are applied after URL encoding: a plus sign becomes %20, and an asterisk,
     * which URLEncoder leaves as is, becomes %2A.
     */
    private static final String REGEX_PLUS = "\\+";

    private static final String REPLACEMENT_20 = "%20";

    private static final String REGEX_STAR = "\\*";

    private static final String REPLACEMENT_STAR = "%2A";

    private static final String REGEX_2B = "%2B";

    private static final String EMPTY = "";

    private static final int DEFAULT_BUFFER_SIZE = 128;

    private static final String METHOD_GET_AUTO_UPDATE_STATUS = "method.getAutoUpdateStatus";

    private static final String APP_UPDATE_URI = "content://com.huawei.appmarket.provider.MANAGE_APP_UPDATE";

    /**
     * 用于与应用市场进行交互的key
     */
    private static final String KEY_STATUS = "status";

    private static final String METHOD_ENABLE_AUTO_UPDATE = "method.enableAutoUpdate";

    private AppStoreInfoUtils() {}

    /**
     * 从应用市场同步查询该App的报名信息
     *
     * @param context  context of the activity
     * @param packageName  a string contain the packageName of the app
     * @param callback  Callback for post http request
     */
    public static void syncQueryInfoFromAppStore(Context context, String packageName, HttpCallBack callback) {
        // A null locale means no locale entry is added to the request or to the signed data.
        syncQueryInfoFromAppStore(context, packageName, null, callback);
    }

    /**
     * 从应用市场同步查询该App的报名信息
     *
     * @param context  context of the activity
     * @param packageName  a string contain the packageName of the app
     * @param locale  locale string
     * @param callback  Callback for post http request
     */
    public static void syncQueryInfoFromAppStore(Context context, String packageName, String locale,
        HttpCallBack callback) {
        // Parameters, including the signature, are built before the URL check. A missing
        // appInfoCheckUrl therefore returns without contacting the server and without invoking the
        // callback.
        Map<String, String> params = getParams(context, packageName, locale);
        HttpsNetworkConnector httpsNetworkConnector = new HttpsNetworkConnector(context);
        String baseUrl = UrlConfigUtils.getUrlFromAssetsByKey("appInfoCheckUrl");
        if (TextUtils.isEmpty(baseUrl)) {
            Log.e(TAG, "url is empty");
            return;
        }
        httpsNetworkConnector.queryInfoFromAppStore(baseUrl, params, callback);
    }

    /**
     * ts and salt are fetched from Utils on each call and both are part of the signed data.
     */
    private static Map<String, String> getParams(Context context, String packageName, String locale) {
        Map<String, String> params = new HashMap<>(INITIAL_MAP_SIZE);

        String timestamp = Utils.getTimeStamp();
        String salt = Utils.getSalt();

        params.put("spid", SPID_VALUE);
        params.put("ts", timestamp);
        params.put("salt", salt);
        params.put("method", "openservice.external.queryAppInfoByPkg");
        params.put("packageName", packageName);

        if (!NullUtil.isNull(locale)) {
            params.put("locale", locale);
        }
        // The signature is computed while nspKey is absent from the map, so nspKey is not part of
        // what it signs. If signing fails, the empty string is still sent as nspKey.
        String nspKey = getNspKeyForAogw(params, context);
        params.put("nspKey", nspKey);

        return params;
    }

    private static String getNspKeyForAogw(Map<String, String> paramMap, Context context) {
        // Without a map or a context no signature can be made, and an empty nspKey is returned.
        if (paramMap == null || context == null) {
            Log.e(TAG, "Invalid params for getNspKey()");
            return EMPTY;
        }
        String data = getOriginalDataForAogw(paramMap);
        String nspKey = EMPTY;
        try {
            // The key is a work key that SecureUtils derives from a raw resource and these string
            // arguments. An empty work key leaves nspKey empty.
            KeyBean keyBean = new KeyBean(R.raw.dd, "settings", "theme", "motion", "weather");
            String workKey = new String(SecureUtils.getWorkKey(keyBean), CHARSET_UTF8);
            if (workKey.length() != 0) {
                // Utils.getSignatures receives the canonical string's UTF-8 bytes, the work key's
                // bytes and the HmacSHA256 algorithm name. Its result is Base64-encoded without
                // line breaks.
                byte[] macKey = Utils.getSignatures(data.getBytes(CHARSET_UTF8), workKey.getBytes(CHARSET_UTF8),
                    HMAC_SHA_256);
                nspKey = new String(Base64.encode(macKey, Base64.NO_WRAP), CHARSET_UTF8);
            }
        } catch (NoSuchAlgorithmException exp) {
            // Each of these failures is only logged, and the caller still receives the empty
            // nspKey.
            Log.e(TAG, "getNspKeyForAogw NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException exp) {
            Log.e(TAG, "getNspKeyForAogw UnsupportedEncodingException");
        } catch (InvalidKeyException exp) {
            Log.e(TAG, "getNspKeyForAogw InvalidKeyException");
        }
        return nspKey;
    }

    /**
     * Builds the canonical string that is signed: key=value pairs in the fixed order of
     * appendParams, joined by &, with values URL-encoded as UTF-8. Example: packageName "a b*"
     * encodes to a+b*, and the replacements below turn it into a%20b%2A.
     */
    private static String getOriginalDataForAogw(Map<String, String> paramMap) {
        StringBuffer stringBuffer = new StringBuffer(DEFAULT_BUFFER_SIZE);

        if (paramMap != null) {
            appendParams(paramMap, stringBuffer);
        }

        String dataStr = stringBuffer.toString().substring(0, stringBuffer.length());
        return dataStr.replaceAll(REGEX_2B, REPLACEMENT_20).replaceAll(REGEX_PLUS, REPLACEMENT_20)
            .replaceAll(REGEX_STAR, REPLACEMENT_STAR);
    }

    /**
     * Keys are appended in alphabetical order, and nspKey is not among them. A key that is absent,
     * or whose value NullUtil.isNull reports as null, is skipped.
     */
    private static void appendParams(Map<String, String> paramMap, StringBuffer stringBuffer) {
        concatenateStr(paramMap, "locale", stringBuffer);
        concatenateStr(paramMap, "method", stringBuffer);
        concatenateStr(paramMap, "packageName", stringBuffer);
        concatenateStr(paramMap, "salt", stringBuffer);
        concatenateStr(paramMap, "spid", stringBuffer);
        concatenateStr(paramMap, "ts", stringBuffer);
    }

    private static void concatenateStr(Map<String, String> paramMap, String key, StringBuffer stringBuffer) {
        if (NullUtil.isNull(paramMap) || NullUtil.isNull(key) || NullUtil.isNull(stringBuffer)) {
            return;
        }
        try {
            if (paramMap.containsKey(key) && !NullUtil.isNull(paramMap.get(key))) {
                // The & separator is written before a pair unless NullUtil.isNull reports the
                // buffer's current text as null.
                if (!NullUtil.isNull(stringBuffer.toString())) {
                    stringBuffer.append(AND);
                }
                stringBuffer.append(key).append(EQUAL).append(URLEncoder.encode(paramMap.get(key), CHARSET_UTF8));
            }
        } catch (UnsupportedEncodingException exp) {
            Log.e(TAG, "getOriginalDataForAogw, UnsupportedEncodingException");
        }
    }

    /**
     * 将系统locale code映射到归一化的locale code
     *
     * @param rawLocale Original language info.
     */
    public static String getLocaleCode(String rawLocale) {
        // Only a locale beginning with "zh" maps to the empty code. Any other locale maps to
        // ENGLISH_LOCALE_CODE, so "zh_CN" gives "" and "fr_FR" gives the English code.
        if (NullUtil.isNull(rawLocale)) {
            return EMPTY;
        }
        if (rawLocale.startsWith(CHINESE_LANGUAGE_CODE)) {
            return EMPTY;
        } else {
            return ENGLISH_LOCALE_CODE;
        }
    }

    private static Optional<ContentProviderClient> getAppGalleryProvider(Context context) {
        Uri uri = Uri.parse(APP_UPDATE_URI);
        // When ProviderUtil rejects the URI, no client is acquired. An unstable client is used, so
        // a crash of the provider's process does not take this process down. Both callers close
        // the client through try-with-resources.
        if (!ProviderUtil.isUriValid(context, uri)) {
            return Optional.empty();
        }
        return Optional.ofNullable(context.getContentResolver().acquireUnstableContentProviderClient(uri));
    }

    /**
     * Get the status of automatic update.
     * returns 0, status off and prompt. returns -1, protocol not agree and off. returns -2, status off turn off and never prompt.
     * returns -3, don't support frees and closing. returns -2147483648, status error.
     *
     * @param context Context of activity
     * @return the status of automatic update.
     */
    public static int getAutoUpdateStatus(Context context) {
        if (context == null) {
            Log.w(TAG, "getAutoUpdateStatus context is null!");
            return AUTO_UPDATE_ERROR_STATUS;
        }
        // The error value is the default. It is kept when the provider is absent, returns no
        // Bundle, lacks the status key, or the call throws.
        int autoUpdateStatus = AUTO_UPDATE_ERROR_STATUS;
        // try-with-resources accepts a null resource and skips closing it, so a missing provider
        // falls through to the default.
        try (ContentProviderClient client = getAppGalleryProvider(context).orElse(null);) {
            Bundle bundle = null;
            if (client != null) {
                bundle = client.call(METHOD_GET_AUTO_UPDATE_STATUS, null, null);
            }
            if (bundle != null) {
                autoUpdateStatus= bundle.getInt(KEY_STATUS, AUTO_UPDATE_ERROR_STATUS);
            }
        } catch (RemoteException exception) {
            Log.e(TAG, "getAutoUpdateStatus exception!");
        } catch (BadParcelableException e) {
            // A malformed Bundle from the provider is also treated as the error value here.
            Log.i(TAG, "The BadParcelable is Illegal");
        }
        Log.i(TAG, "getAutoUpdateStatus =" + autoUpdateStatus);
        return autoUpdateStatus;
    }

    /**
     * Enable automatic update.
     *
     * @param context Context of activity
     */
    public static void enableAutoUpdate(Context context) {
        if (context == null) {
            Log.w(TAG, "enableAutoUpdate context is null!");
            return;
        }
        // The call's result Bundle is ignored and a RemoteException is only logged, so callers
        // cannot tell whether updating was enabled.
        try (ContentProviderClient client = getAppGalleryProvider(context).orElse(null);) {
            if (client != null) {
                client.call(METHOD_ENABLE_AUTO_UPDATE, null, null);
            }
        } catch (RemoteException exception) {
            Log.e(TAG, "enableAutoUpdate exception!");
        }
    }
}
