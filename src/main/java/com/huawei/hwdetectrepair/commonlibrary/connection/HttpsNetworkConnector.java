/*
 * Sends HTTPS requests to a diagnosis server and to app store endpoints, and reports each outcome
 * through HttpCallBack.succ with the response text or HttpCallBack.fail with a NetError code. For
 * the main upload path, syncUpload first runs a one-time checkURL request that may replace
 * mBaseUrl. It then signs the sorted parameters with a timestamp, builds a form-style body and
 * hands it to syncConnectInner, whose response is read by processRspInfo and getStreamInfo into
 * mResponseInfo. Instances share mutable state (mBaseUrl, mIsUpdatedUrl, mConnection,
 * mResponseInfo), and only the syncUpload family serializes on the instance.
 * resetHttpsUrlConnection installs a process-wide socket factory that strips CBC cipher suites
 * from every later default HttpsURLConnection.
 */
package com.huawei.hwdetectrepair.commonlibrary.connection;

import com.huawei.diagnosis.connection.NetError;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.SecureUtils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要功能是与服务器建立连接和发送请求
 */
public class HttpsNetworkConnector implements NetWorkConnector {
    private static final int LIST_SIZE = 10;
    /**
     * sdk与服务器进行交互时,Header中field中的信息
     */
    private static final String PROPERTY_CHARSET = "Charset";
    private static final String VALUE_PROPERTY_PARAM = "application/json";
    private static final String KEY_CONTENT_TYPE = "Content-Type";
    private static final String KEY_ACCEPT = "Accept";
    private static final String VALUE_ACCEPT = "*/*";
    private static final String TAG = "HttpsNetworkConnector";
    private static final String EMPTY_STRING = "";
    private static final String URL_EXCEPTION_MSG = "Malformed URL Exception";
    private static final String OCCUR_EXCEPTION_MSG = "occur exception";
    private static final String IO_EXCEPTION_MSG = "io error";
    // 向服务器发送消息Msg或者从服务器中读取内容时缓存大小
    private static final int BUFFER_SIZE = 1024;
    // 接收服务器消息的最大字节长度系数，1024 × 1024 × 100（100M）
    private static final int MAX_STREAM_LEN = 1024 * 1024 * 100;
    // 连接超时时间(ms)
    private static final int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    private static final String KEY_CONTENT_LENGTH = "Content-Length";
    private static final String VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String UTF_8 = "utf-8";
    // 连接成功返回的状态码
    private static final int CONNECTION_STATUS_SUCC = 200;
    private static final int INITIAL_CAPACITY_THREE = 3;
    private static final int STRING_BUFFER_SIZE = 16;
    private static final int STRING_BUILDER_SIZE = 16;
    private static final int DEFAULT_LIST_SIZE = 16;
    private static final int DEFAULT_BUFFER_SIZE = 128;
    private static final char AND = '&';
    private static final char EQUAL = '=';
    private static final String DEFAULT_AND = "&";
    /**
     * Put into every syncUpload parameter map as appID and also passed to the signer, so the
     * signed value and the sent value always match.
     */
    private static final String DEFAULT_APP_ID = "900001";
    private static final String QUESTION = "?";
    private static final String DEFAULT_EQUAL = "=";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final int DEFAULT_STRING_BUILD_LEN = 1024;
    private static final String READING_OR_WRITING_TO_SERVER_FAILED = "reading or writing to server failed";
    /**
     * Used only to read the country code during the base URL check.
     */
    private Context mContext;
    /**
     * Set only by syncConnectInner, so the public closeConnection() can disconnect just that
     * request's connection.
     */
    private HttpsURLConnection mConnection;
    /**
     * May be replaced once by the checkURL response; renewFaultTreeConnection and most syncUpload
     * paths append their path to it.
     */
    private String mBaseUrl;
    /**
     * Set true before the check request is sent, so the nested syncUpload call made by
     * checkBaseUrl skips the check instead of recursing.
     */
    private boolean mIsUpdatedUrl;
    /**
     * Holds the body read by the most recent getStreamInfo call and is overwritten on every read,
     * so it is only meaningful right after processRspInfo.
     */
    private String mResponseInfo = EMPTY_STRING;

    /**
     * Request type 3 selects CountryUtils.getUrl(3); any other value falls back to the default
     * URL, and only type 3 logs whether a URL was found.
     */
    public HttpsNetworkConnector(Context context, int request) {
        mContext = context;
        mIsUpdatedUrl = false;
        // 3: smart notify request type
        if (request == 3) {
            mBaseUrl = CountryUtils.getUrl(request);
        } else {
            mBaseUrl = CountryUtils.getUrl();
        }

        if (request == 3) {
            if (mBaseUrl == null || EMPTY_STRING.equals(mBaseUrl)) {
                Log.d(TAG, "smartnotify url for des or upload: no url");
            } else {
                Log.d(TAG, "smartnotify url for des or upload: has url");
            }
        }
    }

    /**
     * 构造方法1
     *
     * @param context 上下文
     * @param baseUrl 服务器地址
     */
    public HttpsNetworkConnector(Context context, String baseUrl) {
        // The base URL is stored as given; a null or empty value makes checkBaseUrl skip the
        // server check.
        mContext = context;
        mBaseUrl = baseUrl;
        mIsUpdatedUrl = false;
    }

    /**
     * 构造方法2
     *
     * @param context 上下文
     */
    public HttpsNetworkConnector(Context context) {
        // Uses the default country URL, the same one a non-3 request type selects.
        this(context, CountryUtils.getUrl());
    }

    /**
     * Runs the URL check at most once per instance, and only when a base URL exists; a failed or
     * timed-out check is not retried because the flag is already set. The country code is sent
     * Base64 encoded in URL-safe form, with no padding and no line wrap. For example, "CN" becomes
     * "Q04" rather than "Q04=". If UTF-8 encoding throws, the raw code is sent instead.
     */
    private void checkBaseUrl() {
        if (!mIsUpdatedUrl && mBaseUrl != null && !mBaseUrl.isEmpty()) {
            mIsUpdatedUrl = true;
            Map<String, String> params = new HashMap<>(INITIAL_CAPACITY_THREE);
            String code = CountryUtils.getCountryCode(mContext);
            try {
                byte[] encodeStr = Base64.encode(code.getBytes(UTF_8),
                        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                code = new String(encodeStr, StandardCharsets.UTF_8);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException");
            }
            params.put("countryCode", code);
            syncUploadCheckUrl(params);
        }
    }

    /**
     * Only a successful response changes anything, through updateBaseUrl; failures and timeouts
     * are logged and leave mBaseUrl unchanged.
     */
    private void syncUploadCheckUrl(Map<String, String> params) {
        try {
            syncUpload("/faultcheck/checkURL", params, new HttpCallBack() {
                @Override
                public void succ(String msg) {
                    updateBaseUrl(msg);
                }

                @Override
                public void fail(NetError error) {
                    Log.e(TAG, "connect server error.");
                }
            });
        } catch (SocketTimeoutException socketTimeout) {
            Log.e(TAG, "Socket Timeout.");
        }
    }

    /**
     * Replaces mBaseUrl only when status equals "Succ" ignoring case and data.url is non-empty.
     * For example, {"status":"succ","data":{"url":"U"}} sets mBaseUrl to "U". A missing "data"
     * object throws JSONException inside getJSONObject, which is caught and logged, and the URL is
     * kept.
     */
    private void updateBaseUrl(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject respon = new JSONObject(response);
                if ("Succ".equalsIgnoreCase(respon.optString("status", ""))) {
                    JSONObject data = respon.getJSONObject("data");
                    String realUrl = data.optString("url", "");
                    if (realUrl == null || realUrl.isEmpty()) {
                        Log.d(TAG, "The url doesn't need to change.");
                        return;
                    }
                    mBaseUrl = realUrl;
                } else {
                    Log.e(TAG, "check url fail.");
                }
            } catch (JSONException e) {
                Log.e(TAG, "can not create json.");
            }
            return;
        }
        Log.d(TAG, "receive empty message from server.");
    }

    /**
     * 提供给同步上报请求调用的函数
     *
     * @param urlPath  路径(不包含服务器的URL)
     * @param params   参数列表
     * @param callBack 状态回调
     * @throws SocketTimeoutException SocketTimeout异常
     */
    @Override
    public void syncUpload(String urlPath, Map<String, String> params, HttpCallBack callBack)
            throws SocketTimeoutException {
        // No extra body data is appended to the signed parameters.
        syncUpload(urlPath, params, null, callBack);
    }

    /**
     * 提供给同步上报请求调用的函数
     *
     * @param urlPath  路径(不包含服务器的URL)
     * @param params   参数列表
     * @param data     报文body体
     * @param callBack 状态回调
     * @throws SocketTimeoutException SocketTimeout异常
     */
    @Override
    public void syncUpload(String urlPath, Map<String, String> params, String data, HttpCallBack callBack)
            throws SocketTimeoutException {
        // Serializes uploads on this instance because they share mBaseUrl and mConnection; the
        // lock is reentrant, so the nested syncUpload call made from checkBaseUrl on the same
        // thread does not deadlock.
        synchronized (HttpsNetworkConnector.this) {
            checkBaseUrl();
            // Snapshot taken after the check so this request uses any URL the server just
            // returned.
            String baseUrl = mBaseUrl;
            long timestamp = System.currentTimeMillis();
            Log.d(TAG, "sync post start, method : " + urlPath + " time : " + timestamp);
            // Mutates the caller's map, so the map must be modifiable; adding appID before
            // formatting puts it into both the signature string and the body.
            params.put("appID", DEFAULT_APP_ID);
            try {
                // Produces sorted key=encodedValue pairs joined by '&', which is the exact text
                // the HMAC covers.
                String paramString = fomatForSignature(params);
                KeyBean keyBean = new KeyBean(R.raw.aa, "user", "feedback", "connection", "color");
                byte[] decryptKey;
                decryptKey = SecureUtils.getWorkKey(keyBean);
                // The same timestamp is later written into the body, so the server can recompute
                // this signature from the body fields and the path.
                String signature = HmacStrBuilder.getAprPostSign(urlPath, DEFAULT_APP_ID, decryptKey, paramString, timestamp);
                // Encoded because the signature sits inside a form-style body; any '+', '/' or '='
                // becomes %2B, %2F or %3D.
                signature = URLEncoder.encode(signature, DEFAULT_CHARSET);
                // These two paths ignore mBaseUrl and always use the CountryUtils URLs, so the
                // checkURL result does not affect them.
                if ("/faultcheck/setRemindDetectionResult".equals(urlPath)) {
                    baseUrl = CountryUtils.getUrl(3) + urlPath;
                } else if ("/faultcheck/setDetectionResult".equals(urlPath)) {
                    baseUrl = CountryUtils.getUrl() + urlPath;
                } else {
                    baseUrl += urlPath;
                }

                // The body is params&signature=..&timestamp=.., with data appended raw at the end.
                // data is neither encoded nor signed. The timestamp must be the same value that
                // went into the signature.
                String urlNow = encodeParamsToUrl(params) + DEFAULT_AND + "signature" + DEFAULT_EQUAL
                        + signature + DEFAULT_AND + "timestamp" + DEFAULT_EQUAL + timestamp;
                if (data != null && !data.isEmpty()) {
                    urlNow = urlNow + DEFAULT_AND + data;
                }
                syncConnectInner(baseUrl, "POST", urlNow, callBack);
            } catch (UnsupportedEncodingException | GeneralSecurityException ex) {
                Log.e(TAG, "generate signature failed");
                NetError netError = new NetError();
                netError.setErrorCode(2);
                netError.setMsg(ex.toString());
                callBack.fail(netError);
            }
        }
    }

    /**
     * Sync download App detail info from AppStore.
     *
     * @param urlPath     Full Url address
     * @param urlEncoding url encoding for AppStore
     * @param callBack    Callback function
     * @throws SocketTimeoutException SocketTimeout
     */
    public void syncUploadAppUpgrade(String urlPath, String urlEncoding, HttpCallBack callBack)
            throws SocketTimeoutException {
        // No base URL check and no signing happen here: urlPath must be a full URL, and
        // urlEncoding is sent unchanged as the body.
        synchronized (HttpsNetworkConnector.this) {
            try {
                syncConnectAppUpgradeInner(urlPath, "POST", urlEncoding, callBack);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "Exception");
                NetError netError = new NetError();
                netError.setErrorCode(2);
                netError.setMsg(OCCUR_EXCEPTION_MSG);
                callBack.fail(netError);
            }
        }
    }

    @Override
    public void syncFaultTree(String url, String method, String body, HttpCallBack callBack)
            throws SocketTimeoutException {
        // Fault tree uploads take the unsynchronized path, which builds its own connection and
        // does not touch mConnection.
        renewFaultTreeConnection(url, method, body, callBack);
    }

    /**
     * 同步向服务器发送HTTPS请求,faultTree 数据上报
     * 接收方法放在同一的层次结构下得注意， 避免出现 FileUtils.closeFileStreamNotThrow(reads); 的多次调用.
     *
     * @param url      HTTPS请求url,路径部分
     * @param method   请求的方法(POST或GET)
     * @param body     请求的body体
     * @param callBack 请求结果回调接口
     */
    private void renewFaultTreeConnection(String url, String method, String body, HttpCallBack callBack) {
        // Appends the given path to mBaseUrl after the one-time check, sets only a connect
        // timeout, and reports through processRspInfo. A malformed URL maps to code 1 and other IO
        // errors map to code 2.
        OutputStreamWriter reads = null;
        NetError error = new NetError();
        // 更换url
        checkBaseUrl();
        try {
            // If mBaseUrl is null, the concatenation yields "null/path", which new URL rejects, so
            // the request fails with code 1.
            url = mBaseUrl + url;
            URL urlConnect = new URL(url);
            // When the conversion yields no HttpsURLConnection, the method returns from inside the
            // try, so no callback is made for this request.
            Optional<HttpsURLConnection> httpsOptional = Utils.safeTypeConvert(urlConnect.openConnection(), HttpsURLConnection.class);
            HttpsURLConnection httpsConnect = httpsOptional.orElse(null);
            if (httpsConnect == null) {
                return;
            }
            httpsConnect.setDoInput(true);
            httpsConnect.setDoOutput(true);

            // 设置HttpsURLConnection的请求方式和参数设置
            httpsConnect.setRequestMethod(method);
            httpsConnect.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            httpsConnect.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);

            // With no body, getResponseCode alone sends the request.
            if (body == null) {
                Log.d(TAG, "WiseOpera network connectStatus : " + httpsConnect.getResponseCode());
                processRspInfo(httpsConnect, callBack);
                return;
            }
            // getOutputStream starts the request and getResponseCode afterwards completes it, so
            // the body must be fully written and flushed before the status is read.
            reads = new OutputStreamWriter(httpsConnect.getOutputStream(), DEFAULT_CHARSET);
            reads.append(body);
            reads.flush();

            Log.d(TAG, "WiseOpera network connectStatus : " + httpsConnect.getResponseCode());
            // 获取接收服务器的返回值
            processRspInfo(httpsConnect, callBack);
        } catch (MalformedURLException e) {
            Log.e(TAG, "url trans failed");
            error.setErrorCode(1);
            error.setMsg(e.toString());
        } catch (IOException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(2);
            error.setMsg(e.toString());
        } finally {
            // Closing is best-effort and never changes the error.
            FileUtils.closeFileStreamNotThrow(reads);
        }
        callBack.fail(error);
    }

    /**
     * 同步向服务器发送HTTPS请求
     * 部分接收方法放在同一的层次结构下得注意， 避免出现 FileUtils.closeFileStreamNotThrow(reads); 的多次调用.
     *
     * @param url      HTTPS请求url,路径部分
     * @param method   请求的方法(POST或GET)
     * @param body     请求的body体
     * @param callBack 请求结果回调接口
     */
    private void syncConnectInner(String url, String method, String body, HttpCallBack callBack)
            throws SocketTimeoutException {
        // Connect and read timeouts are both 5000 ms, and only Accept and Charset headers are set.
        // Errors map as follows: MalformedURLException to code 1, protocol, state or encoding
        // problems to code 3, and any other IOException, including a timeout, to code 2.
        OutputStreamWriter reads = null;
        NetError error = new NetError();

        try {
            Log.i(TAG, "start connection");
            URL urlConnect = new URL(url);
            Optional<HttpsURLConnection> httpsOptional = Utils.safeTypeConvert(urlConnect.openConnection(), HttpsURLConnection.class);
            // Kept in a field so closeConnection() can disconnect it in the finally block, and
            // also from outside.
            mConnection = httpsOptional.orElse(null);
            if (mConnection == null) {
                return;
            }

            // 设置HttpsURLConnection的请求方式和参数设置
            mConnection.setRequestMethod(method);
            mConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            mConnection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);

            mConnection.setDoOutput(true);
            mConnection.setRequestProperty(KEY_ACCEPT, VALUE_ACCEPT);
            mConnection.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);

            if (body == null) {
                Log.i(TAG, "network connectStatus : " + mConnection.getResponseCode());
                processRspInfo(mConnection, callBack);
                return;
            }
            reads = new OutputStreamWriter(mConnection.getOutputStream(), DEFAULT_CHARSET);
            reads.append(body);
            reads.flush();
            // The writer is closed before the response is read; the second close in
            // syncConnectClose has no effect on an already closed writer.
            reads.close();

            Log.i(TAG, "network connectStatus : " + mConnection.getResponseCode());
            // 获取接收服务器的返回值
            processRspInfo(mConnection, callBack);
            // Success returns here, so callBack.fail below runs only after one of the catch
            // blocks; the finally block still runs first.
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "syncConnectInner: url trans failed");
            error.setErrorCode(1);
            error.setMsg(URL_EXCEPTION_MSG);
        } catch (IllegalStateException | ProtocolException | UnsupportedEncodingException e) {
            // 捕获异常并抛出异常类型以及异常的message
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(3);
            error.setMsg(OCCUR_EXCEPTION_MSG);
        } catch (IOException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(2);
            error.setMsg(IO_EXCEPTION_MSG);
        } finally {
            // A failing close can overwrite the error with code 1 before it is reported.
            syncConnectClose(reads, error);
            // Disconnects in every outcome, so nothing can be read from mConnection after this
            // method returns.
            closeConnection();
        }
        callBack.fail(error);
    }

    /**
     * 同步下载安装包, 上报APP版本信息
     * 部分接收方法放在同一的层次结构下得注意， 避免出现 FileUtils.closeFileStreamNotThrow(reads); 的多次调用.
     *
     * @param url      HTTPs request URL
     * @param method   request type, POST/GET
     * @param body     body message
     * @param callBack callback function
     */
    private void syncConnectAppUpgradeInner(String url, String method, String body, HttpCallBack callBack)
            throws SocketTimeoutException {
        // Uses setConnectParams, which sets a JSON content type, turns caches off and sets no read
        // timeout. It calls connect() explicitly before writing. Error codes follow
        // syncConnectInner, but the connection is not disconnected afterwards.
        OutputStreamWriter writes = null;
        NetError error = new NetError();
        try {
            URL urlConnect = new URL(url);
            Optional<HttpsURLConnection> httpsOptional = Utils.safeTypeConvert(urlConnect.openConnection(), HttpsURLConnection.class);
            HttpsURLConnection httpsConnect = httpsOptional.orElse(null);
            if (httpsConnect == null) {
                return;
            }
            setConnectParams(httpsConnect, method);
            httpsConnect.connect();
            if (body == null) {
                processRspInfo(httpsConnect, callBack);
                return;
            }
            writes = new OutputStreamWriter(httpsConnect.getOutputStream(), DEFAULT_CHARSET);
            writes.append(body);
            writes.flush();
            writes.close();
            // Receive returned values from server.
            processRspInfo(httpsConnect, callBack);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: url trans failed");
            error.setErrorCode(1);
            error.setMsg(URL_EXCEPTION_MSG);
        } catch (IllegalStateException | ProtocolException | UnsupportedEncodingException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(3);
            error.setMsg(OCCUR_EXCEPTION_MSG);
        } catch (IOException e) {
            Log.e(TAG, READING_OR_WRITING_TO_SERVER_FAILED);
            error.setErrorCode(2);
            error.setMsg(IO_EXCEPTION_MSG);
        } finally {
            syncConnectClose(writes, error);
        }
        callBack.fail(error);
    }

    /**
     * Any close failure replaces the pending error with code 1 and IO_EXCEPTION_MSG.
     */
    private void syncConnectClose(OutputStreamWriter reads, NetError error) {
        if (reads != null) {
            try {
                reads.close();
            } catch (IOException e) {
                Log.e(TAG, "close stream ex");
                error.setErrorCode(1);
                error.setMsg(IO_EXCEPTION_MSG);
            }
        }
    }

    /**
     * setRequestMethod throws ProtocolException for an unknown method name, which callers report
     * as code 3.
     */
    private void setConnectParams(HttpsURLConnection httpsConnect, String method) throws ProtocolException {
        // 设置HttpsURLConnection的请求方式和参数设置
        httpsConnect.setRequestMethod(method);
        httpsConnect.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

        httpsConnect.setDoOutput(true);
        httpsConnect.setDoInput(true);
        httpsConnect.setUseCaches(false);
        httpsConnect.setRequestProperty(PROPERTY_CHARSET, DEFAULT_CHARSET);
        httpsConnect.setRequestProperty(KEY_CONTENT_TYPE, VALUE_PROPERTY_PARAM);
    }

    /**
     * Entries follow HashMap iteration order unless CountryUtils.isGlobal() is true, in which case
     * they are sorted by key. For example, {b:"x y", a:"1"} sorted gives "a=1&b=x+y". A pair with
     * a null key or value is appended unencoded as "null". An empty or null map yields "". This
     * order can differ from the signature order, which fomatForSignature sorts on its own.
     */
    private String encodeParamsToUrl(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder orderedStingBuilder = new StringBuilder(STRING_BUILDER_SIZE);
        if (params != null && !params.isEmpty()) {
            List<Entry<String, String>> paramList = new ArrayList<>(params.entrySet());
            if (CountryUtils.isGlobal()) {
                // sort paramList
                Collections.sort(paramList, (o1, o2) -> o1.getKey().compareTo(o2.getKey()));
            }
            for (Entry<String, String> param : paramList) {
                String key = param.getKey();
                String value = param.getValue();
                if (key != null && value != null) {
                    key = URLEncoder.encode(key, DEFAULT_CHARSET);
                    value = URLEncoder.encode(value, DEFAULT_CHARSET);
                }
                orderedStingBuilder.append(key).append(EQUAL).append(value).append(AND);
            }
            // Removes the trailing '&' that the loop adds after the last pair.
            orderedStingBuilder.deleteCharAt(orderedStingBuilder.length() - 1);
        }
        return orderedStingBuilder.toString();
    }

    /**
     * Keeps only entries with non-empty values, sorts them with HttpParams.compareTo, and
     * URL-encodes only the values. If appID sorts first, {appID:"900001", q:"a b", e:""} gives
     * "appID=900001&q=a+b". syncUpload always adds a non-empty appID, so at least one pair is
     * present when the trailing '&' is removed.
     */
    private String fomatForSignature(Map<String, String> params) throws UnsupportedEncodingException {
        List<HttpParams> list = new ArrayList<>(LIST_SIZE);
        if (params != null && !params.isEmpty()) {
            for (Entry<String, String> entryTmp : params.entrySet()) {
                HttpParams paramBean = new HttpParams();
                paramBean.setKey(entryTmp.getKey());
                paramBean.setValue(entryTmp.getValue());
                list.add(paramBean);
            }
        }
        getSortParamName(list);
        StringBuffer sbBuffer = new StringBuffer(STRING_BUFFER_SIZE);
        for (HttpParams httpParam : list) {
            if (httpParam != null && !TextUtils.isEmpty(httpParam.getValue())) {
                sbBuffer.append(httpParam.getKey()).append(DEFAULT_EQUAL)
                        .append(URLEncoder.encode(httpParam.getValue(), DEFAULT_CHARSET))
                        .append(DEFAULT_AND);
            }
        }
        // 最后一位是"&",使用删除一位,不把&加入签名
        sbBuffer.deleteCharAt(sbBuffer.length() - 1);
        return sbBuffer.toString();
    }

    /**
     * Sorts the list in place; the returned reference is the same list, and the caller ignores it.
     */
    private List<HttpParams> getSortParamName(List<HttpParams> sortList) {
        Collections.sort(sortList, new Comparator<HttpParams>() {
            @Override
            public int compare(HttpParams o1, HttpParams o2) {
                return o1.compareTo(o2);
            }
        });
        return sortList;
    }

    /**
     * 从AppStore中查询APP更新信息
     *
     * @param url      URL地址
     * @param params   参数
     * @param callBack 回调函数
     */
    public void queryInfoFromAppStore(String url, Map<String, String> params, HttpCallBack callBack) {
        // Sends a GET request with every parameter placed in the query string built by
        // getRequestUrl.
        String method = "GET";
        syncConnectAppStore(url, method, params, callBack);
    }

    /**
     * Uses a plain HttpURLConnection, which also matches HttpsURLConnection, with 5000 ms connect
     * and read timeouts. Exceptions are only logged here. The connection is always disconnected in
     * finally. If params is null, getRequestUrl returns "" and new URL rejects it as malformed.
     */
    private void syncConnectAppStore(String url, String method, Map<String, String> params, HttpCallBack callBack) {
        HttpURLConnection httpURLConnection = null;
        try {
            // Set Url
            String path = getRequestUrl(url, params);
            // Set HttpUrlConnection and its parameters.
            URL urlConnect = new URL(path);
            Optional<HttpURLConnection> httpOptional = Utils.safeTypeConvert(urlConnect.openConnection(), HttpURLConnection.class);
            httpURLConnection = httpOptional.orElse(null);
            if (httpURLConnection == null) {
                return;
            }
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setUseCaches(false);
            // The waiting time for requesting
            httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            // The waiting time for receiving data after file loading
            httpURLConnection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            // Return appStore response msg
            processRspInfo(httpURLConnection, callBack);

        } catch (MalformedURLException loadException) {
            Log.e(TAG, "syncConnectAppStore MalformedURLException");
        } catch (SocketTimeoutException timeoutException) {
            Log.e(TAG, "syncConnectAppStore SocketTimeoutException");
        } catch (IOException ioException) {
            Log.e(TAG, "syncConnectAppStore IOException");
        } finally {
            closeConnection(null, httpURLConnection);
        }
    }

    // 获取url
    public static String getRequestUrl(String url, Map<String, String> queryMap) {
        // Builds the query in a fixed order: spid, ts, method, packageName, salt, an optional
        // locale, and nspKey. Only nspKey is URL-encoded, and an absent key other than locale
        // appears as "null". For example, url "U" with spid 1, ts 2, method m, packageName p, salt
        // s and nspKey "k=" gives "U?spid=1&ts=2&method=m&packageName=p&salt=s&nspKey=k%3D".
        StringBuffer bffUrl = new StringBuffer(DEFAULT_BUFFER_SIZE);
        if (queryMap != null) {
            try {
                bffUrl.append(url).append(QUESTION);
                bffUrl.append("spid").append(EQUAL).append(queryMap.get("spid"));
                bffUrl.append(AND).append("ts").append(EQUAL).append(queryMap.get("ts"));
                bffUrl.append(AND).append("method").append(EQUAL)
                        .append(queryMap.get("method"));
                bffUrl.append(AND).append("packageName").append(EQUAL)
                        .append(queryMap.get("packageName"));
                bffUrl.append(AND).append("salt").append(EQUAL)
                        .append(queryMap.get("salt"));
                if (queryMap.containsKey("locale")) {
                    bffUrl.append(AND).append("locale").append(EQUAL)
                            .append(queryMap.get("locale"));
                }
                bffUrl.append(AND).append("nspKey").append(EQUAL)
                        .append(URLEncoder.encode(queryMap.get("nspKey"), DEFAULT_CHARSET));
                return bffUrl.toString();
            } catch (UnsupportedEncodingException encoder) {
                Log.e(TAG, "getRequestUrl, UnsupportedEncodingException");
            }
        }
        return EMPTY_STRING;
    }

    /**
     * 提供给从酷币查询app安装包路径查询方法
     *
     * @param urlPath  路径(不包含服务器的URL)
     * @param params   参数列表
     * @param callBack 状态回调
     */
    public void queryAppFromStore(String urlPath, Map<String, String> params, HttpCallBack callBack) {
        // Sends a form-encoded POST whose body is built from params by Utils.getRequestBody.
        String method = "POST";
        syncConnectAqvApi(urlPath, method, params, callBack);
    }

    /**
     * Sends a form-urlencoded POST with 5000 ms connect and read timeouts. Content-Length is taken
     * from body.length(), the body is written after connect(), and the reply goes through
     * processRspInfo. The writer and the connection are closed in finally, and the NetError passed
     * to fail carries no code set here.
     */
    private void syncConnectAqvApi(String url, String method, Map<String, String> params, HttpCallBack callBack) {
        OutputStreamWriter writes = null;
        NetError error = new NetError();
        HttpsURLConnection httpsConnect = null;
        try {
            URL urlConnect = new URL(url);
            Optional<HttpsURLConnection> httpsOptional = Utils.safeTypeConvert(urlConnect.openConnection(), HttpsURLConnection.class);
            httpsConnect = httpsOptional.orElse(null);
            if (httpsConnect == null) {
                return;
            }
            httpsConnect.setRequestMethod(method);
            httpsConnect.setUseCaches(false);
            httpsConnect.setDoInput(true);
            httpsConnect.setDoOutput(true);

            httpsConnect.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            httpsConnect.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            httpsConnect.setRequestProperty(KEY_CONTENT_TYPE, VALUE_CONTENT_TYPE);

            String body;
            body = Utils.getRequestBody(params);

            httpsConnect.setRequestProperty(KEY_CONTENT_LENGTH, String.valueOf(body.length()));

            httpsConnect.connect();
            if (body != null) {
                writes = new OutputStreamWriter(httpsConnect.getOutputStream(), DEFAULT_CHARSET);
                writes.append(body);
                writes.flush();
                writes.close();
            }
            // Receive returned values from server.
            processRspInfo(httpsConnect, callBack);
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, " syncConnectAqvApi MalformedURLException");
        } catch (SocketTimeoutException e) {
            Log.e(TAG, " syncConnectAqvApi SocketTimeoutException");
        } catch (IOException e) {
            Log.e(TAG, " syncConnectAqvApi IOException");
        } finally {
            closeConnection(writes, httpsConnect);
        }
        callBack.fail(error);
    }

    /**
     * Accepts null for either argument; a close failure is only logged, and disconnect runs
     * regardless.
     */
    private void closeConnection(OutputStreamWriter reads, HttpURLConnection httpsConnect) {
        if (reads != null) {
            try {
                reads.close();
            } catch (IOException e) {
                Log.e(TAG, "closeConnection output IOException");
            }
        }
        if (httpsConnect != null) {
            httpsConnect.disconnect();
        }
    }

    // 返回值写入buffer
    private boolean getStreamInfo(InputStream inputStream) throws IOException {
        // Reads in 1024-char chunks until end of stream, returning true. It stops with false once
        // more than MAX_STREAM_LEN chars have accumulated. A 2500-char reply reads 1024, 1024 and
        // 452 chars, then gets -1, and returns true. A failing close forces false. mResponseInfo
        // is set even for a truncated read. An exception from read propagates after the close
        // attempt and leaves mResponseInfo unchanged.
        BufferedReader reader = null;
        // 读取返回值的大小超过最大长度则逐弃
        boolean resultAvail;
        reader = new BufferedReader(new InputStreamReader(inputStream, DEFAULT_CHARSET));
        StringBuilder recBuilder = new StringBuilder(DEFAULT_STRING_BUILD_LEN);
        char[] chBytes = new char[BUFFER_SIZE];
        try {
            while (true) {
                int len = reader.read(chBytes);
                if (len > 0) {
                    recBuilder.append(chBytes, 0, len);
                    if (recBuilder.length() > MAX_STREAM_LEN) {
                        resultAvail = false;
                        Log.e(TAG, "Stream out of boundary!");
                        break;
                    }
                } else {
                    resultAvail = true;
                    break;
                }
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // close error, the result is treated as unavailable
                resultAvail = false;
                Log.e(TAG, "IOException occurs while close buffered reader!");
            }
        }
        mResponseInfo = recBuilder.toString();
        return resultAvail;
    }

    /**
     * 该方法要点：利用InputStream 流从请求链接返回的InputStream获取信息，返回至connection，
     * callBack异常error来回发SDK
     *
     * @param connection   HttpUrlconnection
     * @param callBack     callBack
     */
    private void processRspInfo(HttpURLConnection connection, HttpCallBack callBack) {
        // Reads the body only for status 200 and passes it to succ. A body that is too large or
        // fails to close gives code 2, any other status such as 404 gives code 3 without reading
        // the body, and an IOException gives code 2.
        NetError error = new NetError();
        try {
            // 其他200以外都认为是异常
            if (connection.getResponseCode() == CONNECTION_STATUS_SUCC) {
                InputStream inputStream = connection.getInputStream();
                // 成功的场景
                if (getStreamInfo(inputStream)) {
                    callBack.succ(mResponseInfo);
                    return;
                } else {
                    error.setErrorCode(2);
                }
            } else {
                error.setErrorCode(3);
            }
        } catch (IOException e) {
            // 失败的场景
            Log.e(TAG, "IOException occurs while process response msg.");
            error.setErrorCode(2);
        }
        callBack.fail(error);
    }

    /**
     * Disconnects only the connection stored by syncConnectInner; connections opened by the other
     * request methods are not tracked here.
     */
    public void closeConnection() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * Reset the default ssl socket factory so that cipher suites containing CBC are filtered out.
     */
    public static void resetHttpsUrlConnection() {
        // Wraps the current default factory and replaces it process-wide, so only
        // HttpsURLConnections created after this call that use the default factory are affected.
        SocketFactory socketFactory = SSLSocketFactory.getDefault();
        if (socketFactory instanceof SSLSocketFactory) {
            Log.i(TAG, "reset HttpsURLConnection");
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) socketFactory;
            HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSslSocketFactory(sslSocketFactory));
        }
    }

    /**
     * Custom SSLSocketFactory.
     */
    private static class CustomSslSocketFactory extends SSLSocketFactory {
        /**
         * Filtering is by substring, so TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA is dropped while
         * TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 is kept.
         */
        private static final String KEY_WORD_CBC = "CBC";

        /**
         * Delegate that creates the real sockets; this class only narrows their cipher suites.
         */
        private final SSLSocketFactory mFactory;

        CustomSslSocketFactory(SSLSocketFactory factory) {
            mFactory = factory;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // The default and supported lists are both filtered, so callers querying the factory
            // never see a CBC suite.
            return filterCipherSuites(mFactory.getDefaultCipherSuites());
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return filterCipherSuites(mFactory.getSupportedCipherSuites());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Each createSocket variant delegates and then filters the enabled suites on the
            // returned socket, which is what actually limits the handshake.
            return getFilteredSocket(mFactory.createSocket(socket, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return getFilteredSocket(mFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
                UnknownHostException {
            return getFilteredSocket(mFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getFilteredSocket(mFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return getFilteredSocket(mFactory.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Sockets that are not SSLSocket are returned unchanged.
         */
        private Socket getFilteredSocket(Socket socket) {
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledCipherSuites(filterCipherSuites(
                        ((SSLSocket) socket).getEnabledCipherSuites()));
            }
            return socket;
        }

        /**
         * A null or empty input gives an empty array, and null entries are skipped. If every
         * enabled suite contains CBC, the socket ends up with no suites enabled and its handshake
         * cannot succeed.
         */
        private String[] filterCipherSuites(String[] cipherSuites) {
            if (cipherSuites == null || cipherSuites.length == 0) {
                return new String[0];
            }
            List<String> filerSuites = new ArrayList<>(DEFAULT_LIST_SIZE);
            for (String eachSuite : cipherSuites) {
                if (eachSuite == null || eachSuite.contains(KEY_WORD_CBC)) {
                    continue;
                }
                filerSuites.add(eachSuite);
            }
            return filerSuites.toArray(new String[0]);
        }
    }
}
