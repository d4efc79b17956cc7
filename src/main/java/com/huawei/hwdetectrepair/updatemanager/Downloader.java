/*
 * Downloads one file over HTTPS on the calling thread. It writes into fileName + "_temp" and then
 * copies that file to fileName through FileTools.replaceFile. Results go to the callback's
 * onUpdateConfig, where null means success and an exception describes the failure. Empty arguments
 * and connections that are not HTTPS are also reported through the callback.
 */
package com.huawei.hwdetectrepair.updatemanager;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载的actor类
 *
 */
public class Downloader {
    private static final int TIMEOUT_CONNECT = 5000;

    /**
     * The read timeout is twice the connect timeout.
     */
    private static final int TIMEOUT_READ = 10000;

    private static final String FIELD_USER_AGENT = "User-Agent";

    private static final String VALUE_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)";

    private static final String TAG = "Downloader";

    private static final int HTTP_RESPONSE_CODE_SUCCESS = 200;

    private static final int BUFFER_SIZE = 10 * 1024;

    private static final int EOF = -1;

    private HttpsURLConnection getConnection(String url) throws IOException {
        URL urlObject = new URL(url);
        URLConnection urlConnection = urlObject.openConnection();

        if (urlConnection instanceof HttpsURLConnection) {
            return (HttpsURLConnection) urlConnection;
        } else {
            return null;
        }
    }

    public void download(String fullUrl, String fileName, UpdateCallback callback) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fullUrl)) {
            notifyError(callback, new IllegalArgumentException("file or url is empty"));
            return;
        }

        File file;
        HttpsURLConnection connection;
        InputStream in = null;
        OutputStream out;
        // A leftover temp file is deleted so the new download starts from an empty file.
        file = new File(fileName + "_temp");
        if (file.exists()) {
            file.delete();
        }

        try {
            // The temp file is created before connecting, so the catch block below can delete it
            // whatever step throws.
            file.createNewFile();
            connection = getConnection(fullUrl);
            if (connection == null) {
                Log.e(TAG, "open connection fail");
                notifyError(callback, new IllegalStateException("open connection fail"));
                return;
            }

            connection.setConnectTimeout(TIMEOUT_CONNECT);
            connection.setReadTimeout(TIMEOUT_READ);
            connection.setRequestProperty(FIELD_USER_AGENT, VALUE_USER_AGENT);
            in = connection.getInputStream();

            // Statuses at or above 400 already made getInputStream() throw, so this else branch
            // only sees other statuses that are not 200.
            if (connection.getResponseCode() == HTTP_RESPONSE_CODE_SUCCESS) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int size;

                out = new FileOutputStream(file);
                size = in.read(buffer);

                while (size != EOF) {
                    out.write(buffer, 0, size);
                    size = in.read(buffer);
                }

                // replace file;
                FileTools.closeStream(out);
                FileTools.replaceFile(file, fileName);
                notifyError(callback, null);
            } else {
                // getResponseCode() returns the same cached status as the check above; no second
                // request is made.
                IllegalArgumentException ex = new IllegalArgumentException("status code is " + connection.getResponseCode());
                notifyError(callback, ex);
            }
        } catch (IOException e) {
            Log.e(TAG, "download IOException");
            // delete temp file
            file.delete();
            notifyError(callback, e);
        } finally {
            FileTools.closeStream(in);
        }
    }

    /**
     * Despite its name, this is also used for success, with a null exception.
     */
    private void notifyError(UpdateCallback callback, Exception e) {
        if (callback != null) {
            callback.onUpdateConfig(e);
        }
    }
}
