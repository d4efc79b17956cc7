/*
 * Checks a remote server for a newer self-service configuration archive and, if one is offered,
 * downloads it, unpacks it into the app data directory and records its version. A public call to
 * updateConfig queues updateConfigInner on a thread pool. That method builds a sorted, URL-encoded
 * parameter string, signs it with a timestamp and posts it with up to three tries. A status 200
 * reply leads to a download, then an unzip guarded against parent-directory entries and oversized
 * output. The singleton's fields (base URL, callback, latest flag) are shared by every update run,
 * and the callback gets one ConfigUpdateResult at the end.
 */
package com.huawei.hwdetectrepair.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.HttpParams;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.HmacStrBuilder;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.KeyBean;
import com.huawei.hwdetectrepair.commonlibrary.connection.signature.SecureUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.commonlibrary.utils.UrlConfigUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Self Service Config update class
 *
 */
public class SelfServiceConfigUpdate {
    private Context mContext;
    /**
     * Root under which the config folder, the downloaded zip and the unpacked files live; set once
     * from the first context given to getInstance.
     */
    private String mAppDirectory;

    // configure file name
    private String mFileId = "selfservice";
    /**
     * HTTP verb used by setConnectParams for the version query.
     */
    private String mMethod = "POST";
    private String mBaseUrl;
    /**
     * Set by isFetchSelfServiceZip when the server reports 304, then read by isRenewSelfServiceZip
     * to count "already latest" as success; reset at the start of every parse.
     */
    private boolean mIsConfigFileLatest = false;
    /**
     * Replaced on each updateConfig call and read only when the background run finishes, so the
     * callback set most recently is the one that gets the result.
     */
    private ConfigUpdateCallback mUpdateCallback;
    private static volatile SelfServiceConfigUpdate sSelfServiceConfigUpdateInstance;

    /**
     * Substrings that make a zip file name or an entry name be skipped during unpacking.
     */
    private static final String UPPER_FOLDER = "../";
    private static final String UPPER_DIRECTORY = "..";
    private static final String TAG = "SelfServiceConfigUpdate";
    private static final String UPDATE_CONFIG_THREAD_NAME = "updateConfig";
    private static final String USER_AGENT = "User-Agent";
    private static final String USER_AGENT_INFO = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";
    /**
     * SharedPreferences file holding the stored version, keyed by mFileId.
     */
    private static final String LOCAL_CONFIG =  "self_service";

    private static final String REQUEST_METHOD = "/idap/getLatestVersion";
    private static final String ZIP_FILE_FOLDER = "config";
    private static final String ZIP_FILENAME = "SelfService.zip";
    /**
     * Version sent when nothing is stored yet, so a first run always asks for the full file.
     */
    private static final String DEFAULT_LOCAL_VERSION = "0";
    // set the application id
    private static final String DEFAULT_APP_ID = "<APP_ID>";

    private static final int LIST_SIZE = 10;
    private static final int DEFAULT_TIME_OUT = 5000;
    private static final int BUFFER_OF64 = 64;
    private static final int STRING_SIZE = 16;
    private static final int INDEX_NULL = -1;
    private static final int ONE_KB1024 = 1024;
    private static final int STREAM_END = -1;
    /**
     * Per-entry unpack limit: 10 * 1024 * 1024 = 10485760 bytes; an entry whose running total
     * passes this aborts the whole unzip.
     */
    private static final long MAX_TOTAL_FILE_SIZE = 10 * 1024 * 1024;
    private static final int EIGHT_KB8192 = 8 * 1024;

    private static final String UTF_8_ENCODE = "UTF-8";
    // number of request attempts
    private static final int RETRY_TIMES = 3;

    /**
     * Private so getInstance is the only way to build it; the base URL read from assets can later
     * be replaced through baseUrl.
     */
    private SelfServiceConfigUpdate(Context context) {
        mContext = context;
        mAppDirectory = CommonUtils.getAppDataDir(context);
        mBaseUrl = UrlConfigUtils.getUrlFromAssetsByKey("smartNotifyConfigFileUrl");
    }

    /**
     * singleton obtain self service config instance.
     *
     * @param context object for context
     * @return SelfServiceConfigUpdate object for self service config update
     */
    public static SelfServiceConfigUpdate getInstance(Context context) {
        // Double-checked locking on the volatile field, so only the first caller's context is kept
        // and later contexts are ignored.
        if (sSelfServiceConfigUpdateInstance == null) {
            synchronized (SelfServiceConfigUpdate.class) {
                if (sSelfServiceConfigUpdateInstance == null) {
                    sSelfServiceConfigUpdateInstance = new SelfServiceConfigUpdate(context);
                }
            }
        }
        return sSelfServiceConfigUpdateInstance;
    }

    /**
     * Set the base Url
     *
     * @param url base url
     * @return SelfServiceConfigUpdate object
     */
    public SelfServiceConfigUpdate baseUrl(String url) {
        // Returns this so the call can be chained before updateConfig; the new URL is used by
        // later version queries.
        mBaseUrl = url;
        return this;
    }

    /**
     * Update the configuration file, and set the callback listener
     *
     * @param callback object for call back
     */
    public void updateConfig(ConfigUpdateCallback callback) {
        mUpdateCallback = callback;
        // The network and file work run off the caller's thread; the result comes back only
        // through the callback.
        ThreadPoolManager.getInstance().execute(this::updateConfigInner);
    }

    private void updateConfigInner() {
        // getLocalVersion falls back to "0" for a missing key, so null appears here only when the
        // preferences object itself is absent.
        String localVersion = getLocalVersion().orElse(null);
        if (localVersion == null && mFileId == null) {
            Log.e(TAG, "failed to get local version while update self service config.");
            finishUpdateConfig(new ConfigUpdateResult(false, null));
            return;
        }
        // Stays null if encoding fails; tryRenewSelfServiceZip then opens the connection without
        // writing a body.
        String content = null;
        try {
            List<Pair<String, String>> parameterList = generatePairList(mFileId, localVersion);
            String params = generateParamString(parameterList);
            // The same timestamp goes into the signature and into the body so the two can be
            // matched.
            long timestamp = System.currentTimeMillis();
            String signature = generateSignature(params, timestamp);
            // For a param string p, signature s and time t the body is
            // "p&signature=s&timestamp=t".
            content = params + "&signature=" + signature + "&timestamp=" + timestamp;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unsupported encoding.");
        }
        // Result is true for a fresh download-and-unzip or for a 304 "already latest" reply, false
        // for everything else.
        boolean result = isRenewSelfServiceZip(content);
        finishUpdateConfig(new ConfigUpdateResult(result, null));
    }

    private boolean isRenewSelfServiceZip(String content) {
        // Only a null or empty response leads to another try; any non-empty reply ends the loop on
        // that attempt.
        for (int i = 0; i < RETRY_TIMES; i++) {
            String str = tryRenewSelfServiceZip(content);
            if (NullUtil.isNull(str)) {
                Log.e(TAG, "response is null");
                continue;
            }
            // Parses the reply and, on status 200, downloads the zip; only after a successful
            // download is it unpacked.
            if (isFetchSelfServiceZip(str)) {
                unzipFile();
                return true;
            } else if (mIsConfigFileLatest) {
                return true;
            }
            // A non-empty reply that is neither a download nor a 304 is final and not retried.
            return false;
        }
        return false;
    }

    private boolean isFetchSelfServiceZip(String str) {
        // Reset on every call so a 304 from an earlier run cannot count for this one.
        mIsConfigFileLatest = false;
        // 如果收到服务端返回消息为空直接退出不走更新流程
        if (str == null || str.isEmpty()) {
            Log.e(TAG, "receive empty response message from server.");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            int statusCode = 0;
            // Without a "status" key statusCode stays 0 and falls to the default branch, giving
            // false.
            if (jsonObject.has("status")) {
                String statusStr = jsonObject.getString("status");
                // "Fail" is handled before parsing; any other non-numeric text raises
                // NumberFormatException, which is caught below and gives false.
                if (statusStr == null || statusStr.equalsIgnoreCase("Fail")) {
                    return false;
                }
                statusCode = Integer.parseInt(statusStr);
            }

            // These codes come from the JSON body, not the HTTP status; tryRenewSelfServiceZip
            // only returns a body for HTTP 200.
            switch (statusCode) {
                case 200:
                    String downloadUrl = jsonObject.getString("downloadUrl");
                    String version = jsonObject.getString("ver");
                    // Both keys are required; if either is absent getString throws JSONException
                    // and the method returns false.
                    return isDownloadZip(downloadUrl, version);
                case 400:
                    Log.i(TAG, "request args error");
                    break;
                case 404:
                    Log.i(TAG, "file not found");
                    break;
                case 304:
                    Log.i(TAG, "file not updated, no need to download.");
                    // Does not return true here; the caller reads the flag to treat this reply as
                    // success.
                    mIsConfigFileLatest = true;
                    break;
                case 500:
                    Log.i(TAG, "server internal error");
                    break;
                default:
                    Log.i(TAG, "undefined error");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json exception occurs");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return false;
    }

    private boolean isDownloadZip(String downloadUrl, String version) {
        boolean result = false;

        // Target folder <app data dir>/config, created on demand; creation failure stops the
        // download before any connection opens.
        File appDirectoryFile = new File(mAppDirectory + File.separator + ZIP_FILE_FOLDER);
        if (!appDirectoryFile.exists() && !appDirectoryFile.mkdirs()) {
            Log.i(TAG, "mkdirs failed");
            return false;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(downloadUrl);
            URLConnection urlConnection = url.openConnection();
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection connection = (HttpURLConnection) urlConnection;
                connection.setRequestProperty(USER_AGENT, USER_AGENT_INFO);
                connection.setConnectTimeout(DEFAULT_TIME_OUT);
                // The input stream is taken before the response code is read; for an HTTP error
                // status this call throws IOException, which ends in the catch below.
                inputStream = connection.getInputStream();
                int responseCode = connection.getResponseCode();
                Log.i(TAG, "the response code from download url is " + responseCode);
                String sharedPath = mAppDirectory + File.separator + ZIP_FILE_FOLDER +
                        File.separator + ZIP_FILENAME;
                // Only an HTTP 200 body is written; the zip at config/SelfService.zip is
                // overwritten each time.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    byte[] buffer = new byte[ONE_KB1024];
                    int length = 0;
                    outputStream = new FileOutputStream(sharedPath);
                    // Copies in 1024-byte chunks until read returns -1.
                    while ((length = inputStream.read(buffer)) != STREAM_END) {
                        outputStream.write(buffer, 0, length);
                    }

                    outputStream.flush();
                    Log.i(TAG, "file download ok");
                    result = true;
                    // The version is saved once the bytes are written and before unpacking, so a
                    // failed unzip still leaves the new version stored.
                    updateLocalVersion(version);
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException");
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            // Both streams are closed on every path, including exceptions.
            FileUtil.closeStream(outputStream);
            FileUtil.closeStream(inputStream);
        }
        return result;
    }

    private void updateLocalVersion(String version) {
        // apply writes in the background; the value is read back by getLocalVersion under the same
        // key.
        mContext.getSharedPreferences(LOCAL_CONFIG, Context.MODE_PRIVATE)
                .edit()
                .putString(mFileId, version)
                .apply();
    }

    private String tryRenewSelfServiceZip(String content) {
        String responseFromServer = null;
        OutputStream out = null;
        OutputStreamWriter writer = null;
        InputStream in = null;
        InputStreamReader reader = null;
        int responseCode;
        BufferedReader bufferedReader = null;
        try {
            // Query URL is the base URL plus the fixed path; a missing base URL gives the literal
            // "null" prefix and a MalformedURLException.
            URL url = new URL(mBaseUrl + REQUEST_METHOD);
            URLConnection urlConnection = url.openConnection();
            // Only HTTPS connections are used; any other scheme yields a null response, which the
            // caller retries.
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
                setConnectParams(connection);

                // write request body
                if (content != null) {
                    out = connection.getOutputStream();
                    writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                    writer.append(content);
                    writer.flush();
                }

                // get response code
                responseCode = connection.getResponseCode();
                Log.i(TAG, "WiseOpera network connect status: " + responseCode);
                // Non-200 HTTP codes are only logged, and the method returns null.
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    resultCodeError(responseCode);
                } else {
                    in = connection.getInputStream();
                    reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    bufferedReader = new BufferedReader(reader);
                    // Body is read with a size cap; see getStringBuilder.
                    responseFromServer = getStringBuilder(bufferedReader).toString();
                    Log.i(TAG, "response from server succeeds.");
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "url trans failed for");
        } catch (IOException e) {
            Log.e(TAG, "reading or writing to server failed for");
        } finally {
            // Runs on success and on failure so every stream opened so far is closed.
            closeStreamAndWrite(bufferedReader, out, in, reader, writer);
        }
        return responseFromServer;
    }

    private StringBuilder getStringBuilder(BufferedReader bufferedReader) throws IOException {
        char[] chars = new char[BUFFER_OF64];
        boolean isFinish = true;
        StringBuilder buffer = new StringBuilder(STRING_SIZE);
        int readLength;
        // Reads 64 chars at a time and stops after the chunk that brings the UTF-8 size of the
        // text to 4194304 bytes or more, so the result can slightly exceed that size.
        while ((readLength = bufferedReader.read(chars)) != -1 && isFinish) {
            buffer.append(chars, 0, readLength);
            // Recomputes the full byte count on each chunk; the check is on encoded bytes, not on
            // chars.
            isFinish = buffer.toString().getBytes(StandardCharsets.UTF_8).length < 4194304;
        }
        return buffer;
    }

    private void resultCodeError(int responseCode) {
        switch (responseCode) {
            case 400:
                Log.i(TAG, "the request params are wrong.");
                break;
            case 404:
                Log.i(TAG, "the config doesn't exist.");
                break;
            case 304:
                Log.i(TAG, "the file is latest.");
                break;
            case 500:
                Log.i(TAG, "the server is busy or other undefined false.");
                break;
            default:
                Log.i(TAG, "the response code is invalid.");
        }
    }

    /**
     * Both input and output are enabled because the query posts a body and reads a JSON reply;
     * connect and read each time out after 5000 ms.
     */
    private void setConnectParams(HttpsURLConnection connection) throws ProtocolException {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod(mMethod);
        connection.setConnectTimeout(DEFAULT_TIME_OUT);
        connection.setReadTimeout(DEFAULT_TIME_OUT);
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("Charset", UTF_8_ENCODE);
    }

    /**
     * Each stream may be null if an earlier step failed, so every close is done separately.
     */
    private void closeStreamAndWrite(BufferedReader bufferedReader, OutputStream out,
                                     InputStream inputStream, InputStreamReader inputStreamReader,
                                     OutputStreamWriter outputStreamWriter) {
        FileUtil.closeStream(bufferedReader);
        FileUtil.closeStream(inputStream);
        FileUtil.closeStream(inputStreamReader);
        FileUtil.closeStream(out);
        // Closed last and by hand so a failing close is logged here rather than hidden.
        if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.e(TAG, "output stream write close failed.");
            }
        }
    }

    /**
     * get version from share preference
     *
     * @return the version configured in file
     */
    private Optional<String> getLocalVersion() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(LOCAL_CONFIG,
                Context.MODE_PRIVATE);
        // Returns empty only if the preferences object is null; otherwise the stored value or "0".
        return Optional.ofNullable(sharedPreferences)
                .map(pre -> pre.getString(mFileId, DEFAULT_LOCAL_VERSION));
    }

    /**
     * Unpacks into the config folder and then deletes the zip whether or not unpacking succeeded.
     */
    private void unzipFile() {
        String appDirectory = mAppDirectory + File.separator + ZIP_FILE_FOLDER;
        String targetzip = appDirectory + File.separator + ZIP_FILENAME;
        File file = new File(targetzip);
        unzipFileImpl(file, appDirectory);
        // A failed delete is only logged; the next download overwrites the same path.
        if (file.exists() && !file.delete()) {
            Log.i(TAG, "remove zip file failed.");
        }
    }

    private void unzipFileImpl(File file, String appDirectory) {
        // Zip Path Traveling Vulnerability Check
        if (isCurrentFolder(file, appDirectory)) {
            // A zip path or folder containing ".." is not opened at all.
            return;
        }
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped because every file is written flat into the config
                // folder.
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                // Entries whose names hold ".." are dropped without writing anything.
                if (entryName.contains(UPPER_DIRECTORY) || entryName.contains(UPPER_FOLDER)) {
                    continue;
                }
                // Keeps only the part from the last slash, e.g. "a/b/c.json" becomes "/c.json",
                // which File(parent, child) resolves to appDirectory/c.json.
                int index = entryName.lastIndexOf("/");
                if (index != INDEX_NULL) {
                    entryName = entryName.substring(index);
                }
                // NFKC folds compatibility characters into their plain forms before the path is
                // resolved.
                String fileName = Normalizer.normalize(entryName, Normalizer.Form.NFKC);
                // An IOException from the path check or from writing ends the loop, so entries
                // after it are not unpacked.
                File outPutFile = new File(sanitizeFileName(fileName, appDirectory));
                // Creates the empty target first; a creation failure is only logged and
                // FileOutputStream then tries to create it itself.
                isFileExists(outPutFile);
                saveToFile(zipFile, entry, outPutFile);
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip file exception");
        }
    }

    /**
     * Resolves the name against the target folder and rejects it with IOException when the
     * canonical path does not start with that folder's path.
     */
    private String sanitizeFileName(String fileName, String appDirectory) throws IOException {
        String canonicalFileName = new File(appDirectory, fileName).getCanonicalPath();
        if (!canonicalFileName.startsWith(appDirectory)) {
            throw new IOException("Path Traversal vulnerability: ...");
        }
        return canonicalFileName;
    }

    private void saveToFile(ZipFile zipFile, ZipEntry entry,
                            File outPutFile) throws IOException {
        // Running byte count for this single entry; each entry is measured on its own.
        long total = 0L;
        int readBytes = 0;
        try (OutputStream out = new FileOutputStream(outPutFile);
             InputStream in = zipFile.getInputStream(entry)) {
            // Prevent zip decompression bombs
            byte[] bytes = new byte[EIGHT_KB8192];
            // readBytes starts at 0, so the first pass writes nothing and the first real read
            // happens at the end of the loop.
            while (readBytes != -1) {
                total += readBytes;
                // Checked before writing the chunk just read, e.g. with a 10485760-byte limit an
                // entry fails once its running total passes that number.
                zipBombCheck(total);
                out.write(bytes, 0, readBytes);
                // After -1 the loop exits without writing, so the end marker is never passed to
                // write.
                readBytes = in.read(bytes);
            }
        }
    }

    /**
     * Despite the name, this creates the file when it is missing and returns nothing.
     */
    private void isFileExists(File outPutFile) throws IOException {
        if (!outPutFile.exists() && !outPutFile.createNewFile()) {
            Log.e(TAG, "create file failed.");
        }
    }

    /**
     * Throw an exception When the value of total is too large.
     *
     * @param total file size which has been decomposed
     */
    private void zipBombCheck(long total) throws IOException {
        // Thrown as IOException so unzipFileImpl's catch ends the whole unpack.
        if (total > MAX_TOTAL_FILE_SIZE) {
            throw new IOException("Zip Bomb! File size is too large. ...");
        }
    }

    /**
     * True means the path is not used: either the folder path or the zip file name contains "..".
     */
    private boolean isCurrentFolder(File file, String appDirectory) {
        boolean zipPathCheck = appDirectory.contains(UPPER_DIRECTORY)
                || appDirectory.contains(UPPER_FOLDER);
        boolean zipEntryCheck = file.getName().contains(UPPER_DIRECTORY)
                || file.getName().contains(UPPER_FOLDER);
        return zipPathCheck || zipEntryCheck;
    }

    /**
     * Always three pairs: app id, file id and the local version.
     */
    private List<Pair<String, String>> generatePairList(String fileId, String version) {
        List<Pair<String, String>> list = new ArrayList<>(LIST_SIZE);
        list.add(new Pair<>("appID", DEFAULT_APP_ID));
        list.add(new Pair<>("fileId", fileId));
        list.add(new Pair<>("ver", version));
        return list;
    }

    /**
     * Wraps each pair in HttpParams and orders them with HttpParams.compareTo before joining, so
     * the signed string has a fixed order.
     */
    private String generateParamString(List<Pair<String, String>> list) throws UnsupportedEncodingException {
        List<HttpParams> paramsList = new ArrayList<>(LIST_SIZE);
        for (Pair<String, String> pair : list) {
            HttpParams params = new HttpParams();
            params.setKey(pair.first);
            params.setValue(pair.second);
            paramsList.add(params);
        }
        // Sorting happens before both signing and sending, so the body and the signature see the
        // same order.
        paramsList.sort((opt1, opt2) -> opt1.compareTo(opt2));
        return concatHttpParams(paramsList);
    }

    /**
     * Signs the request path, app id, parameter string and timestamp with a work key; returns null
     * when encoding or key handling fails.
     */
    private String generateSignature(String content, long timestamp) {
        String signature = null;
        try {
            byte[] workKey = SecureUtils.getWorkKey(new KeyBean(
                    R.raw.aa, "user", "feedback", "connection", "color"));
            signature = HmacStrBuilder.getAprPostSign(REQUEST_METHOD, DEFAULT_APP_ID,
                    workKey, content, timestamp);
            // URL-encoded because the signature is placed inside the form-encoded body.
            signature = URLEncoder.encode(signature, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unsupported encoding");
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "general security");
        }
        return signature;
    }

    /**
     * Joins each pair as key=encodedValue separated by "&"; e.g. keys a and b with values "1" and
     * "x y" give "a=1&b=x+y".
     */
    private String concatHttpParams(List<HttpParams> paramList) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer(STRING_SIZE);
        for (HttpParams params : paramList) {
            buffer.append(params.getKey())
                    .append("=")
                    .append(URLEncoder.encode(params.getValue(), UTF_8_ENCODE))
                    .append("&");
        }

        // Drops the trailing "&"; this requires a non-empty list, which generatePairList always
        // supplies.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    private void finishUpdateConfig(ConfigUpdateResult result) {
        // Without a callback the result is dropped after logging; the result argument is never
        // null from the callers shown.
        if (mUpdateCallback == null || result == null) {
            Log.e(TAG, "finish update config without callback.");
            return;
        }

        mUpdateCallback.call(result);
    }
}
