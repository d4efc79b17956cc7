/*
 * Sends a JSON body by HTTP POST to a given URL on whatever thread runs it, then hands the outcome
 * to a ConnectorCallback. The reply body is kept only for status 200. Any other status, an I/O
 * error, or a URL whose connection is not an HttpURLConnection leaves the result null. The
 * callback, when one was given, is then called once with that result.
 */
package com.huawei.diagnosis.connection;

import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.connection.callback.ConnectorCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a content to a URL on the thread it runs on and hands the server's reply, or null when
 * the post fails, to a callback.
 */
public class ConnectionThread implements Runnable {
    private static final String TAG = "ConnectionThread";

    /**
     * Applied separately as the connect timeout and the read timeout, 30 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private static final String CONTENT_TYPE = "application/json;charset=UTF-8";

    private static final int BUFFER_SIZE = 1024;

    private final String mUrl;

    private final String mContent;

    private final ConnectorCallback mCallback;

    public ConnectionThread(String url, String content, ConnectorCallback callback) {
        mUrl = url;
        mContent = content;
        mCallback = callback;
    }

    @Override
    public void run() {
        String reply = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE);
            // Closing the stream through try-with-resources finishes the request body before
            // getResponseCode waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mContent.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reply = read(connection.getInputStream());
            } else {
                Log.e(TAG, "server answered " + connection.getResponseCode());
            }
        } catch (IOException | ClassCastException e) {
            Log.e(TAG, "post failed");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs on this same thread after disconnect, and it gets null on every
        // failure path.
        if (mCallback != null) {
            mCallback.onServerResponse(reply);
        }
    }

    private static String read(InputStream in) throws IOException {
        // The bytes are gathered first and decoded once as UTF-8, so a multi-byte character split
        // across two 1024-byte reads still decodes correctly. The input stream is closed here.
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
