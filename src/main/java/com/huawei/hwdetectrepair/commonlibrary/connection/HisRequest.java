/*
 * Sends signed HTTPS POST requests carrying JSON to three server endpoints and returns the
 * response body as a string, or "" on the failures it detects. Each public method first resolves
 * its URL, either from the country-based URL service or from the asset configuration, then builds
 * headers with getHeader and passes everything to request. getHeader stamps a formatted date and
 * computes a SHA-256 hex sign over the path after "/api/", the method, that date, the app id and a
 * secret loaded through SecureUtils. request opens the connection, sets timeouts and the method,
 * writes the body, and reads either the input or the error stream depending on the status code.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.SecureUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.GrsUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.UatModeUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HisRequest
 */
public class HisRequest {
    private static final String TAG = "HisRequest";

    private static final String VERTICAL_BAR = "|";

    /**
     * getApi searches for this marker, and the signed path starts at its trailing slash.
     */
    private static final String PATTERN = "/api/";

    /**
     * Milliseconds, used as both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    /**
     * Mask that turns a signed byte into 0..255 before hex conversion; for example, byte -1
     * becomes 255, which is "ff".
     */
    private static final int NUMBER = 255;

    private static final int HEAD_NUM = 2;

    private static final String KEY_CONTENT_TYPE = "Content-Type";

    /**
     * The same date string goes into this header and into the signature, so the two always agree.
     */
    private static final String KEY_DATE = "X-HW-DATE";

    private static final String KEY_ID = "X-HW-ID";

    private static final String KEY_SIGN = "X-HW-SIGN";

    private static final String KEY_SENSOR_ID = "sensorID";

    private static final String KEY_DEVICE_INFO = "keyDeviceInfoUri";

    private static final String KEY_CHECK_LABEL = "checkLabel";

    private static final String KEY_CHECK_LABEL_TEST = "checkLabelTest";

    private static final String APPLICATION_JSON = "application/json";

    /**
     * Produces eight date digits, a literal T, six time digits and a literal Z.
     */
    private static final String FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    private static final String APP_ID = "YOUR_APP_ID";

    private static final String SHA256 = "SHA-256";

    private static final String POST = "POST";

    private HisRequest() {

    }

    /**
     * 公共的生成请求
     *
     * @param urlStr url
     * @param headers 需要添加的头部
     * @param jsonData 数据
     * @return 请求结果
     */
    private static String request(String urlStr, Map<String, String> headers, String jsonData) {
        // Declared outside the try so that finally can disconnect it; it stays null if URL parsing
        // or openConnection throws.
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            URLConnection urlConnection = url.openConnection();
            // A plain http URL opens a connection that is not HTTPS, so it is rejected with ""
            // before anything is sent.
            if (urlConnection instanceof HttpsURLConnection) {
                conn = (HttpsURLConnection) urlConnection;
            } else {
                return "";
            }
            // Settings and headers must be applied before sendRequestBody, because getOutputStream
            // connects and request properties cannot be changed once connected.
            configUrlConnection(conn);
            if (!NullUtil.isNull(headers)) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            sendRequestBody(jsonData, conn);
            int responseCode = conn.getResponseCode();
            return getResponseBody(conn, responseCode);
        } catch (IOException exception) {
            Log.e(TAG, "IOException");
            return "";
        } finally {
            // Runs on every path, including the early return for a connection that is not HTTPS.
            disconnect(conn);
        }
    }

    private static String getResponseBody(HttpsURLConnection conn, int responseCode) throws IOException {
        // Try-with-resources closes the reader on both the success path and the error path.
        try (BufferedReader reader = createReader(responseCode, conn)) {
            StringBuilder response = new StringBuilder();
            String line = reader.readLine();
            // Lines are joined without separators, so line breaks in the body are dropped.
            while (line != null) {
                response.append(line);
                line = reader.readLine();
            }
            // Only 200 counts as success; any other code, including other 2xx codes, returns ""
            // after the body is logged.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "error: " + responseCode + ", " + response);
                return "";
            }
            return response.toString();
        }
    }

    private static void sendRequestBody(String jsonData, HttpsURLConnection conn) throws IOException {
        // When there is no data, output is never enabled and the request goes out with no body.
        if (!NullUtil.isNull(jsonData)) {
            // This must be set before getOutputStream is called, or that call fails on a
            // connection not enabled for output.
            conn.setDoOutput(true);
            try (OutputStreamWriter outputStreamWriter =
                         new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
                outputStreamWriter.write(jsonData);
                outputStreamWriter.flush();
            }
        }
    }

    private static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static BufferedReader createReader(int responseCode, HttpURLConnection conn) throws IOException {
        BufferedReader reader;
        // Codes below 400 read the normal stream; codes of 400 and above use the error stream,
        // because getInputStream throws for those codes.
        if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            InputStream errorStream = conn.getErrorStream();
            // getErrorStream can return null, for example when there is no error body; an empty
            // stream lets the caller read zero lines instead of failing.
            if (errorStream == null) {
                errorStream = new ByteArrayInputStream(new byte[0]);
            }
            reader = new BufferedReader(new InputStreamReader(errorStream));
        }
        return reader;
    }

    private static void configUrlConnection(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        connection.setConnectTimeout(DEFAULT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_TIMEOUT);
        try {
            // A ProtocolException is only logged, and the connection keeps its default method.
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException");
        }
        connection.setUseCaches(false);
    }

    private static String dateFormat() {
        return DateUtil.getNewCurrentDateString(FORMAT);
    }

    /**
     * Loads the work key from the raw resource through SecureUtils, converts it to a UTF-8 string,
     * and zero-fills the byte copy afterwards.
     */
    private static String getSecret() {
        KeyBean bean = new KeyBean(R.raw.bb, "user", "feedback", "connection", "color");
        byte[] tempKey = SecureUtils.getWorkKey(bean);
        String key = new String(tempKey, StandardCharsets.UTF_8);
        Arrays.fill(tempKey, (byte) 0);
        return key;
    }

    private static String generateSign(String api, String date) {
        String secret = getSecret();
        // For path "/v1/otp" and date D, this gives "/v1/otp|POST|D|YOUR_APP_ID|" followed by the
        // secret.
        String stringToSign = api + "|POST|" + date + "|YOUR_APP_ID|" + secret;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SHA256);
            byte[] digest = messageDigest.digest(stringToSign.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexStr = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 32-byte digest gives a
                // 64-character sign; for example, 10 becomes "a" and is padded to "0a".
                String temp = Integer.toHexString(b & NUMBER);
                if (temp.length() == 1) {
                    hexStr.append('0');
                }
                hexStr.append(temp);
            }
            Arrays.fill(digest, (byte) 0);
            return hexStr.toString();
        } catch (NoSuchAlgorithmException exception) {
            // If SHA-256 is unavailable, the sign header is empty and the request is still sent.
            Log.e(TAG, "NoSuchAlgorithmException");
            return "";
        }
    }

    private static String getApi(String urlString) {
        if (urlString == null) {
            return "";
        }
        int index = urlString.indexOf(PATTERN);
        if (index < 0) {
            return "";
        }
        int length = "/api/".length();
        int start = index + length - 1;
        // Because "/api/" was found, start is index+4 and lies inside the string; this check keeps
        // substring from throwing.
        if (start < 0 || start > urlString.length()) {
            return "";
        }
        return urlString.substring(start);
    }

    private static Map<String, String> getHeader(String urlString) {
        Map<String, String> header = new HashMap<>(2);
        header.put(KEY_CONTENT_TYPE, APPLICATION_JSON);
        // The date is read once and shared by the date header and the sign.
        String date = dateFormat();
        header.put(KEY_DATE, date);
        header.put(KEY_ID, APP_ID);
        // Everything after "/api/" is signed, including any suffix appended to the URL.
        String api = getApi(urlString);
        header.put(KEY_SIGN, generateSign(api, date));
        return header;
    }

    /**
     * 按sensorID向服务端请求OTP
     *
     * @param sensorID sensorID
     * @return 返回结果
     */
    public static String downloadOtp(String sensorID) {
        // The country code selects the OTP endpoint, so without one no request is made.
        Optional<String> countryCode = CountryUtils.getCountryCodeShort(BaseApplication.getAppContext());
        if (!countryCode.isPresent()) {
            Log.e(TAG, "get country code failed");
            return "";
        }
        String otpUrl = GrsUtils.getCamOtpUrl(countryCode.get());
        if (TextUtils.isEmpty(otpUrl)) {
            Log.e(TAG, "camotp url is null, do not request");
            return "";
        }
        Map<String, String> header = getHeader(otpUrl);
        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the error is only logged and "{}" is sent without a sensorID.
            jsonObject.put(KEY_SENSOR_ID, sensorID);
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException");
        }
        String json = jsonObject.toString();
        return request(otpUrl, header, json);
    }

    /**
     * 上传关键设备信息
     *
     * @param jsonObject 设备信息
     * @return 上传结果
     */
    public static String reportKeyDeviceInfo(JSONObject jsonObject) {
        if (NullUtil.isNull(jsonObject)) {
            return "";
        }
        // The URL comes from the asset configuration entry for KEY_DEVICE_INFO on every call.
        String urlStr = UrlConfigUtils.getUrlFromAssetsByKey(KEY_DEVICE_INFO);
        Map<String, String> header = getHeader(urlStr);
        return request(urlStr, header, jsonObject.toString());
    }

    /**
     * 获取服务端标签
     *
     * @param jsonData 参数
     * @return 标签结果
     */
    public static String getServerLabel(String jsonData) {
        if (NullUtil.isNull(jsonData)) {
            return "";
        }
        // Label requests are made only on China builds; other builds get "" with no network use.
        if (!Utils.isChinaVersion()) {
            return "";
        }
        // UAT mode switches to the test endpoint's configuration entry.
        String url = UrlConfigUtils.getUrlFromAssetsByKey(
                UatModeUtils.isUatMode() ? KEY_CHECK_LABEL_TEST : KEY_CHECK_LABEL);
        // The device serial is appended directly to the URL, so it also becomes part of the signed
        // path.
        url += CommonUtils.getPropSn();
        Map<String, String> header = getHeader(url);
        return request(url, header, jsonData);
    }
}
