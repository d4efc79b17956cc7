/*
 * Fetches files named by a JSON update response and builds the URL-encoded parameter strings and
 * request signature that such requests use. getLastConfigFile parses the response's status. On 200
 * it calls download, which clears any old copy via filePretreatment, streams the HTTPS body into
 * dir/serverName, and reports success. Only after a successful download does saveVersion record
 * the new version in SharedPreferences. For the fault-tree file, the old copy is removed before
 * downloading, and a failed HTTP status triggers a fault-tree update. fomatForSignature sorts
 * parameters before joining them, while params2UrlWithEncode keeps the map's iteration order.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.SharedPreferences;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.R;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeUpdate;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle the file download
 */
public class FileDownloadUtils {
    /**
     * default value
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * charset utf8
     */
    private static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Compared both with the JSON status field in getLastConfigFile and with the HTTP response
     * code in download.
     */
    private static final int RESULTCODE_SUCCESS = 200;
    private static final int RESULTCODE_LATEST = 304;
    private static final String TAG = "FileDownloadUtils";
    private static final String FAULT_TREE_NAME = "FaultTree.zip";
    /**
     * Size of the copy buffer, so download moves the body in chunks of at most 1024 bytes.
     */
    private static final int BYTE_SIZE = 1024;
    private static final String USER_AGENT_INFO = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";
    /**
     * static for the default connect timeout
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final String USER_AGENT = "User-Agent";
    private static final char AND = '&';
    private static final char EQUAL = '=';
    private static final String STRING_EQUAL = "=";
    private static final String STRING_AND = "&";

    /**
     * Key in the spKey preferences file under which saveVersion stores the latest downloaded
     * version string.
     */
    private static final String NO_ENCRYPT_LAST_VERSION = "no_encrypt_last_version";
    private static final String KEY_STATU = "status";

    /**
     * set the param which is used to generate signature
     *
     * @param maps a map param which uses to filter out
     * @return the sorted param
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    public String fomatForSignature(Map<String, String> maps) throws UnsupportedEncodingException {
        // Copies each map entry into an HttpParams so the pairs can be sorted, and a null or empty
        // map leaves the list empty.
        List<HttpParams> params = new ArrayList<>();
        if (null != maps && !maps.isEmpty()) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                HttpParams nameValuePair = new HttpParams();
                nameValuePair.setKey(entry.getKey());
                nameValuePair.setValue(entry.getValue());
                params.add(nameValuePair);
            }
        }
        // Sorts the list in place in the order HttpParams.compareTo defines, and the returned
        // reference is the same list, so it is not needed here.
        getSortParamName(params);
        StringBuffer content = new StringBuffer();
        for (HttpParams param : params) {
            // Only the value is URL-encoded, not the key, and each pair ends with '&', so a value
            // "x y" is written as "x+y".
            content.append(param.getKey()).append(STRING_EQUAL).append(
                    URLEncoder.encode(param.getValue(), CHARSET_UTF8)).append(STRING_AND);
        }
        // Drops the '&' left after the last pair.
        content.deleteCharAt(content.length() - 1);
        return content.toString();
    }

    private List<HttpParams> getSortParamName(List<HttpParams> params) {
        Collections.sort(params, new Comparator<HttpParams>() {
            @Override
            public int compare(HttpParams params, HttpParams params1) {
                return params.compareTo(params1);
            }
        });
        return params;
    }

    /**
     * calculate the signature for the file downloading
     *
     * @param strategy the wise strategy
     * @param body the http request body
     * @param timeStamp the current time
     * @return the signature
     */
    public Optional<String> getSignature(String strategy, String body, long timeStamp) {
        String signature = null;
        try {
            // Computes the signature from the strategy, a fixed app id string, a work key derived
            // from a raw resource and four strings, the body and the timestamp, then URL-encodes
            // it for use in a request.
            signature = HmacStrBuilder.getAprPostSign(strategy, "YOUR_APP_ID",
                    com.huawei.hwdetectrepair.commonlibrary.connection.signature.SecureUtils.getWorkKey(
                    new KeyBean(R.raw.aa, "user",
                            "feedback", "connection",
                            "color")), body, timeStamp);
            signature = URLEncoder.encode(signature, CHARSET_UTF8);
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "unsupported encoding");
        } catch (GeneralSecurityException ex) {
            Log.e(TAG, "general security");
        }
        // Empty when the HMAC step throws a GeneralSecurityException before signature is set.
        return Optional.ofNullable(signature);
    }

    /**
     * format the param with encode
     *
     * @param map a map param which uses to filter out
     * @return filtered param
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    public String params2UrlWithEncode(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder urlParamsBuilder = new StringBuilder();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // A pair is encoded only when both key and value are non-null, otherwise both are
                // appended as they are.
                if (key != null && value != null) {
                    key = URLEncoder.encode(key, CHARSET_UTF8);
                    value = URLEncoder.encode(value, CHARSET_UTF8);
                }

                urlParamsBuilder.append(key).append(EQUAL).append(value).append(AND);
            }

            // Removes the trailing '&', so {"q":"a&b"} yields "q=a%26b", and a null or empty map
            // yields "".
            urlParamsBuilder.deleteCharAt(urlParamsBuilder.length() - 1);
        }

        return urlParamsBuilder.toString();
    }

    /**
     * get the latest version of the file.
     *
     * @param response   the reponse message to the client
     * @param spKey      sharedPreference key
     * @param dir        the dir for the file
     * @param serverName the file name
     */
    public void getLastConfigFile(String response, String spKey, String dir, String serverName) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int statu = 0;
                // A missing status leaves statu at 0, which falls to the default branch and only
                // logs.
                if (jsonObject.has(KEY_STATU)) {
                    String statuStr = jsonObject.getString(KEY_STATU);
                    if ("Fail".equals(statuStr)) {
                        return;
                    }
                    // A non-numeric status other than "Fail" throws NumberFormatException, which
                    // is caught below.
                    statu = Integer.valueOf(statuStr);
                }

                switch (statu) {
                    case RESULTCODE_SUCCESS:
                        Log.i(TAG, "getLastConfigFile success");
                        // getString throws JSONException when "ver" or "downloadUrl" is absent, so
                        // nothing is downloaded or saved in that case.
                        String latestVersion = jsonObject.getString("ver");
                        String downloadUrl = jsonObject.getString("downloadUrl");

                        // handle the file in the fault tree
                        if (FileDownloadUtils.FAULT_TREE_NAME.equals(serverName)) {
                            FaultTreeUpdate.deleteOriginFile();
                        }
                        if (download(downloadUrl, dir, serverName)) { // download the file
                            // The version is stored only after the file is written, so a failed
                            // download leaves the previous version in place.
                            saveVersion(spKey, latestVersion); // save the version info
                        }
                        break;
                    case RESULTCODE_LATEST:
                        Log.i(TAG, "the file is latest.");
                        break;
                    case 100001:
                        Log.i(TAG, "the file doesn't exist.");
                        break;
                    case 100002:
                        Log.i(TAG, "the request params are wrong.");
                        break;
                    case 100004:
                        Log.i(TAG, "the server is busy or other undefined false.");
                        break;
                    default:
                        Log.i(TAG, "the resultcode is invalid");
                        break;
                }
            } catch (JSONException jsonExcept) {
                Log.e(TAG, "JSONException");
            } catch (NumberFormatException exception) {
                Log.e(TAG, "NumberFormatException");
            }
        } else {
            Log.e(TAG, "receive empty message from wiseopera server...");
        }
    }

    /**
     * save the latest version of the file.
     *
     * @param spKey          key
     * @param latestVersion  the latest version
     */
    private void saveVersion(String spKey, String latestVersion) {
        android.content.Context appContext = BaseApplication.getAppContext();
        SharedPreferences prefs = appContext.getSharedPreferences(spKey, android.content.Context.MODE_PRIVATE);
        // A null version skips the write, and apply() persists asynchronously.
        if (latestVersion != null && prefs != null) {
            prefs.edit().putString(NO_ENCRYPT_LAST_VERSION, latestVersion).apply();
        }
    }

    private boolean download(final String downloadUrl, final String dir, final String serverName) {
        String filePath = dir + File.separator + serverName;
        boolean isDownloadOk = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Runs before the connection opens, so any existing file at filePath is gone even if
            // the download later fails.
            filePretreatment(dir, filePath);
            URL url = new URL(downloadUrl);
            Optional<HttpsURLConnection> conOpt = Utils.safeTypeConvert(url.openConnection(),
                    HttpsURLConnection.class);
            if (!conOpt.isPresent()) {
                Log.e(TAG, "error while convert connection to HttpsURLConnection class.");
                return false;
            }
            HttpsURLConnection conn = conOpt.get();
            // set the user-agent as IE
            conn.setRequestProperty(USER_AGENT, USER_AGENT_INFO); // IE agent

            // set the default connect timeout
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT); // set the connection timeout

            inputStream = conn.getInputStream();
            int responseCode = conn.getResponseCode();

            Log.i(TAG, "the responecode :" + responseCode);
            if (responseCode == RESULTCODE_SUCCESS) {
                byte[] buf = new byte[BYTE_SIZE];
                int realLen = -1;
                fileOutputStream = new FileOutputStream(filePath);
                // Copies until read returns -1 at end of stream, writing only the realLen bytes
                // each read filled.
                while ((realLen = inputStream.read(buf)) != DEFAULT_VALUE) {
                    fileOutputStream.write(buf, 0, realLen);
                }
                fileOutputStream.flush();
                isDownloadOk = true;
                Log.i(TAG, "file download ok");
            } else if (responseCode != RESULTCODE_LATEST) {
                // For the fault-tree file, a status that is neither 200 nor 304 starts a
                // fault-tree update instead.
                if (FileDownloadUtils.FAULT_TREE_NAME.equals(serverName)) {
                    FaultTreeUpdate.getInstance(BaseApplication.getAppContext()).updateFaultTree();
                }
            } else {
                Log.e(TAG, "no response code");
            }
        } catch (MalformedURLException except) {
            Log.e(TAG, "MalformedURLException :");
        } catch (IOException except) {
            Log.e(TAG, "IOException");
        } finally {
            // Both streams are closed without throwing, including when the method returns early or
            // an exception is caught.
            FileUtils.closeFileStreamNotThrow(fileOutputStream);
            FileUtils.closeFileStreamNotThrow(inputStream);
        }
        return isDownloadOk;
    }

    private void filePretreatment(final String dir, final String filePath) {
        File file = new File(dir);
        if (!file.exists()) {
            // mkdir creates only the last path level, so a dir whose parent is missing is not
            // created and the later FileOutputStream then fails with IOException.
            if (!file.mkdir()) {
                Log.i(TAG, "dir make failure");
            }
        }

        // delete the local old file if exist
        File oldFile = new File(filePath);
        if (oldFile.exists()) {
            // Failures to delete are only logged, and the later FileOutputStream overwrites the
            // file anyway.
            if (!oldFile.delete()) {
                Log.i(TAG, "delete failure");
            }
        }
    }
}
