package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.remotelog.manager.LogCollectManager;

import java.io.File;

/**
 * After a wireless or final test: packs its result file into the remote log folder and hands the
 * package to the system log service (hiview), which uploads it.
 */
public class LogUploadManager {
    private static final String TAG = "LogUploadManager";

    private static final String LOG_DIR = "/data/log/remote_debug/captlogs/";

    private static final String ZIP_PREFIX = "wireless_test_";

    private static final String ZIP_SUFFIX = ".zip";

    /**
     * Upload at once, whatever the network.
     */
    private static final int UPLOAD_NOW = 1;

    private final Context mContext;

    /**
     * Empty until generateZipFiles runs. uploadZipLogFiles sends whatever name it holds, so the
     * zip must be made first.
     */
    private String mZipName = "";

    public LogUploadManager(Context context) {
        mContext = context;
    }

    /**
     * Whether there is a result to send and a network to send it on.
     *
     * @return true when the upload can go
     */
    public boolean judgeNeedUpload() {
        String resultPath = ParametersUtils.getRemoteResultFilePath();
        // All three must hold: a path is known, a regular file is at it, and a network is
        // connected.
        return resultPath != null && new File(resultPath).isFile() && Utils.isNetworkConnected(mContext);
    }

    /**
     * Packs the result file.
     */
    public void generateZipFiles() {
        // The name is the prefix, the current time in milliseconds and ".zip", so a later run does
        // not reuse an earlier package name.
        mZipName = ZIP_PREFIX + System.currentTimeMillis() + ZIP_SUFFIX;
        ZipFileUtil.zipFile(ParametersUtils.getRemoteResultFilePath(), LOG_DIR + mZipName, mZipName);
    }

    /**
     * Hands the package to the log service for upload.
     */
    public void uploadZipLogFiles() {
        // Only the package name is passed, not its path. The return code is only logged, and a
        // failure is not retried.
        int ret = new LogCollectManager().uploadLog(mZipName, UPLOAD_NOW, null);
        Log.i(TAG, "upload " + mZipName + " ret " + ret);
    }
}
