/*
 * Downloads plugin packages one at a time on a single worker thread. enqueue() adds PluginDetails
 * to a blocking deque, and run() takes them in order. download() fetches each one over HTTPS into
 * a "_temp" file, and FileTools.replaceFile then copies it to the final name. Each reported
 * package goes through notifyDownloadError, which counts distinct package names and calls
 * onComplete when that count equals the value given to setTaskCount. init(callback) clears the
 * count, stores the callback and, if needed, recreates the executor and starts the worker. close()
 * interrupts the worker and drops the callback.
 */
package com.huawei.hwdetectrepair.updatemanager;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * 下载调度类
 *
 */
public class DownloadTaskDispatcher implements Runnable {


    private static final int INIT_DEQUE_CAPACITY = 40;

    private static final String FIELD_USER_AGENT = "User-Agent";

    private static final String VALUE_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 5.0; " + "Windows NT; DigExt)";

    private static final String TAG = "DownloadTaskDispatcher";

    private static final int HTTP_RESPONSE_CODE_SUCCESS = 200;

    private static final int BUFFER_SIZE = 10 * 1024;

    private static final int EOF = -1;

    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    /**
     * Unbounded queue; enqueue() fills it and the worker loop in run() drains it.
     */
    private LinkedBlockingDeque<PluginDetails> mQueue;

    private ExecutorService mExecutorService;

    private UpdateCallback mCallback;

    /**
     * Distinct package names reported since the last init(); its size is compared against
     * mTaskCount to detect completion.
     */
    private List<String> mUpdatedPacakages = new ArrayList<>(INIT_DEQUE_CAPACITY);

    /**
     * Expected number of packages. With a value of 3, for example, onComplete fires when the third
     * distinct package is reported.
     */
    private int mTaskCount;

    /**
     * Ensures run() is submitted only once per executor; close() resets it so a later init() can
     * start a new worker.
     */
    private boolean mIsstarted;

    public DownloadTaskDispatcher() {
        mQueue = new LinkedBlockingDeque<>();
        createNewExecutorService();
    }

    public void start() {
        // After close() the executor is null, so start() refuses until createNewExecutorService()
        // has run; checkShutdown() calls the two in that order.
        if (mExecutorService == null || mExecutorService.isShutdown() || mExecutorService.isTerminated()) {
            Log.e(TAG, "The executor is shutdown or terminated");
            return;
        }
        // Checking and setting the flag under the same lock stops two callers from submitting two
        // worker loops.
        synchronized (this) {
            if (mIsstarted) {
                return;
            }
            mIsstarted = true;
        }
        try {
            mExecutorService.execute(this);
        } catch (RejectedExecutionException rejectedExecutionException) {
            Log.e(TAG, "Thread Pool is full");
        }

    }

    private void createNewExecutorService() {
        if (mExecutorService == null || mExecutorService.isShutdown() ||
                 mExecutorService.isTerminated()) {
            // Uses one thread, a task queue of 40, and DiscardPolicy, which silently drops
            // submissions the pool cannot accept.
            mExecutorService = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(
                    INIT_DEQUE_CAPACITY), new ThreadPoolExecutor.DiscardPolicy());
            Log.i(TAG, "new ThreadPoolExecutor");
        }
    }

    private void checkShutdown() {
        createNewExecutorService();
        start();
    }

    public void init(UpdateCallback callback) {
        checkShutdown();
        mUpdatedPacakages.clear();
        this.mCallback = callback;
    }

    /**
     * notify the callback of a download result
     *
     * @param pluginDetails plugin details
     * @param ex            ex, null on success
     */
    public void notifyDownloadError(PluginDetails pluginDetails, Exception ex) {
        if (pluginDetails == null) {
            return;
        }

        // Package names are deduplicated, so reporting the same package twice does not move the
        // completion count forward.
        if (pluginDetails != null && !mUpdatedPacakages.contains(pluginDetails.getPackageName())) {
            mUpdatedPacakages.add(pluginDetails.getPackageName());
        }

        if (mCallback != null) {
            mCallback.onUpdate(mTaskCount, pluginDetails.getIndex(), pluginDetails, ex);
        }

        // Because this is an equality check, onComplete fires once when the count is reached. With
        // a task count of 2, the first package gives size 1 and no completion; the second gives
        // size 2 and onComplete.
        if (mUpdatedPacakages.size() == mTaskCount) {
            if (mCallback != null) {
                mCallback.onComplete();
            }
        }
    }

    public void enqueue(PluginDetails pluginDetails) {
        if (pluginDetails == null) {
            return;
        }
        mQueue.offer(pluginDetails);
    }

    public void setTaskCount(int taskCount) {
        this.mTaskCount = taskCount;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take() blocks until an item arrives. The interrupt from shutdownNow() in close()
                // ends the loop through the catch below.
                PluginDetails pluginDetails = mQueue.take();
                download(pluginDetails);
            } catch (InterruptedException e) {
                Log.e(TAG, "run(), InterruptedException");
                break;
            }
        }
    }

    public void close() {
        // Items still waiting in mQueue stay there and are downloaded by the next worker that is
        // started.
        mExecutorService.shutdownNow();
        mExecutorService = null;
        synchronized (this) {
            mIsstarted = false;
        }
        // Clearing the callback makes any later notifyDownloadError calls report nothing.
        mCallback = null;
    }

    private HttpsURLConnection getConnection(String url) throws IOException {
        URL urlObject = new URL(url);
        URLConnection urlConnection = urlObject.openConnection();

        // A URL that does not open an HTTPS connection gives null, so a plain http URL is never
        // downloaded.
        if (urlConnection instanceof HttpsURLConnection) {
            return (HttpsURLConnection) urlConnection;
        } else {
            return null;
        }
    }

    private void download(PluginDetails pluginDetails) {
        // Details missing a file name or URL are dropped without any report to the callback.
        if (pluginDetails == null || TextUtils.isEmpty(pluginDetails.getFileName()) || TextUtils.isEmpty(
                pluginDetails.getFullUrl())) {
            return;
        }

        File file = null;
        HttpsURLConnection connection;
        InputStream in = null;
        OutputStream out = null;
        String apkName = pluginDetails.getFileName();
        // The download is written to fileName + "_temp"; a leftover temp file from an earlier
        // attempt is removed first.
        file = new File(apkName + "_temp");
        if (file.exists()) {
            file.delete();
        }

        try {
            connection = getConnection(pluginDetails.getFullUrl());
            if (connection == null) {
                Log.e(TAG, "open connection fail");
                return;
            }

            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setRequestProperty(FIELD_USER_AGENT, VALUE_USER_AGENT);
            in = connection.getInputStream();
            // getInputStream() is called before the status is read. HttpsURLConnection throws
            // IOException there for error statuses, so those go to the catch block rather than the
            // else branch.
            int responseCode = connection.getResponseCode();

            if (responseCode == HTTP_RESPONSE_CODE_SUCCESS) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int size;
                // createNewFile() returns false if the file already exists; this is reported as a
                // failure for the package.
                if (!file.createNewFile()) {
                    notifyDownloadError(pluginDetails, new IllegalStateException("create a apk " + "file fail"));
                    return;
                }
                out = new FileOutputStream(file);
                size = in.read(buffer);

                while (size != EOF) {
                    out.write(buffer, 0, size);
                    size = in.read(buffer);
                }
                out.flush();
                // replace file;
                FileTools.closeStream(out);
                FileTools.replaceFile(file, apkName);
                // A null exception marks this package as downloaded successfully.
                notifyDownloadError(pluginDetails, null);
            } else {
                IllegalStateException ex = new IllegalStateException("status code is " + responseCode);
                notifyDownloadError(pluginDetails, ex);
            }
        } catch (IOException e) {
            Log.e(TAG, "download IOException");
            // delete temp file
            file.delete();
            notifyDownloadError(pluginDetails, e);
        } finally {
            // The input stream is closed on every path, including the early returns.
            FileTools.closeStream(in);
        }

    }
}
