/*
 * Saves one detect or repair result as a cache file and schedules an upload job for it.
 * saveResultCacheFile checks its inputs, and getResultJson builds a JSON record from the params
 * and the result file they point to. That record is Base64-encoded and written to a new
 * timestamped file under the app's files directory, in upload_cache. The directory is then cut
 * down to its ten newest files, and a JobScheduler job for OfflineUploadService is scheduled that
 * needs any network. The prune and the schedule run after the write attempt, even when the write
 * failed.
 */
package com.huawei.hwdetectrepair.taskmanager.repair.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.huawei.hwdetectrepair.commonlibrary.connection.CommitDetectResultParams;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.OfflineUploadService;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cache utils
 *
 */
public class CacheUtils {
    private static final String STRING_UTF_8 = "UTF-8";
    private static final String TAG = "CacheUtils";

    private CacheUtils() {
    }

    /**
     * save result json file
     *
     * @param params  CommitDetectResultParams
     * @param context context
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void saveResultCacheFile(
            CommitDetectResultParams params, Context context) {
        // A null params or context returns before any file is created or any job is scheduled.
        if (params == null) {
            Log.e(TAG, "CommitDetectResultParams is null");
            return;
        }
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        int detectType = params.getDetectType();
        // Only detect types 3 and 0 need CountryUtils.isSameUrl to be true. Every other type skips
        // this check and is always cached.
        if ((detectType == 3 ||
                detectType == 0) && !CountryUtils.isSameUrl(context)) {
            Log.e(TAG, "cust and site aren't same");
            return;
        }
        JSONObject json = getResultJson(params, context);
        String encodeJson = null;
        try {
            // The flags give the URL-safe alphabet ('-' and '_'), no line breaks and no trailing
            // '='. For example, the empty object "{}" (bytes 0x7B 0x7D) encodes to "e30" instead
            // of "e30=".
            byte[] barray = Base64.encode(json.toString().getBytes
                    (STRING_UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            encodeJson = new String(barray, STRING_UTF_8);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "not support the encoding : utf-8");
        }
        // The stream stays null until it is opened, so the finally block only closes a stream that
        // was actually opened.
        FileOutputStream writeStream = null;
        try {
            // A failed create throws IOException, which the catch below logs.
            File cacheFile = getCacheStream(context).orElseThrow(
                    () -> new IOException("create cache file failed"));
            writeStream = new FileOutputStream(cacheFile);
            if (encodeJson != null) {
                writeStream.write(encodeJson.getBytes(STRING_UTF_8));
            }
        } catch (IOException e) {
            Log.e(TAG, "write cache file failed");
        } finally {
            if (writeStream != null) {
                FileUtil.closeStream(writeStream);
            }
        }
        // Pruning and scheduling run whether or not the write succeeded, because the IOException
        // is caught above.
        deleteOldCacheFileToTenFiles(getCacheDir(context));
        setJobInfo();
    }

    /**
     * This uses the application context, not the caller's. The fixed job id 0 means each call
     * schedules the same job id, so JobScheduler replaces any pending job with that id instead of
     * queueing another one.
     */
    private static void setJobInfo() {
        Context context = BaseApplication.getAppContext();
        Object service = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobScheduler jobScheduler = null;
        if (service instanceof JobScheduler) {
            jobScheduler = (JobScheduler) service;
        }
        if (jobScheduler == null) {
            return;
        }
        ComponentName component = new ComponentName(
                context, OfflineUploadService.class.getName());
        JobInfo jobInfo = new JobInfo.Builder(0, component)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
        jobScheduler.schedule(jobInfo);
    }

    /**
     * The operate value picks the key names: "1" gives DetResults, DetectionDate and DetCloseDate,
     * and "2" gives the Repair keys. Any other value is only logged, and the record then has no
     * results or dates. A JSONException part-way returns the object as filled so far.
     */
    private static JSONObject getResultJson(
            CommitDetectResultParams params, Context context) {
        String fileName = params.getFileName();
        // The result field holds the text read from the file at the params' upload path, not the
        // path itself.
        String detectResult = FileOpenHelper.readFile(
                params.getUploadFilePath());
        String shaSerialNumber = DeviceInfo.getShaSerialNumber();
        JSONObject json = new JSONObject();
        String operate = params.getOperate();
        try {
            JSONObject results = new JSONObject();
            results.put("filename", fileName);
            results.put("result", detectResult);
            if ("1".equals(operate)) {
                json.put("DetResults", results);
                json.put("DetectionDate", params.getStartTime());
                json.put("DetCloseDate", params.getCloseTime());
            } else if ("2".equals(operate)) {
                json.put("RepairResults", results);
                json.put("RepairDate", params.getStartTime());
                json.put("RepCloseDate", params.getCloseTime());
            } else {
                Log.e(TAG, "error type");
            }
            json.put("Product", Build.PRODUCT);
            json.put("Version", DeviceInfo.getSystemVersionEx());
            json.put("type", params.getType());
            json.put("operate", operate);
            json.put("CreateDate",
                    DateUtil.getCurrentDateString());
            json.put("TransactionId", params.getTransId());
            int detectType = params.getDetectType();
            // Sn is added only when context is non-null and CountryUtils.isGlobal is false for
            // this detect type.
            if (context != null && !CountryUtils.isGlobal(context, detectType)) {
                json.put("Sn", shaSerialNumber);
            }
            // Only detect type 3 records also carry faultCode and handleType.
            if (detectType == 3) {
                json.put("faultCode", params.getFaultCode());
                json.put("handleType", params.getHandleType());
            }
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }
        return json;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Optional<File> getCacheStream(Context context) {
        String cacheFilePath = getCacheDir(context);
        File cacheDir = new File(cacheFilePath);
        cacheFilePath += "selfservice_upload_cache_" + Long.toString(System.currentTimeMillis());
        File cacheFile = new File(cacheFilePath);
        try {
            // A failed mkdirs is only logged. createNewFile then throws IOException for the
            // missing directory, and that path returns empty.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                Log.i(TAG, "make cache dir failed!");
            }
            // This returns false if the name already exists, for example with two saves in the
            // same millisecond. The second save then gets empty and writes nothing.
            boolean result = cacheFile.createNewFile();
            if (!result) {
                Log.e(TAG, "create error!");
                return Optional.empty();
            } else {
                return Optional.of(cacheFile);
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : cacheFile createNewFile exception");
            return Optional.empty();
        }
    }

    private static String getCacheDir(Context context) {
        return context.getFilesDir() + "/upload_cache" + File.separator;
    }

    private static void deleteOldCacheFileToTenFiles(
            String cacheDirPath) {
        if (TextUtils.isEmpty(cacheDirPath)) {
            return;
        }
        File dir = new File(cacheDirPath);
        if (!dir.exists()) {
            return;
        }
        // Only regular files are counted, so subdirectories are never sorted or deleted.
        File[] filterFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        // listFiles returns null when the directory can't be listed. With ten files or fewer there
        // is nothing to remove.
        if (filterFiles == null || filterFiles.length <= 10) {
            return;
        }
        // newest first, so everything past the first ten gets deleted
        Arrays.sort(filterFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Comparing f2 before f1 sorts by descending lastModified, so index 0 is the
                // newest file.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        });
        // For example, with 13 files indices 10, 11 and 12 are deleted: the three oldest. A failed
        // delete is only logged, so more than ten files can remain.
        for (int index = 10; index < filterFiles.length; index++) {
            if (filterFiles[index].delete()) {
                Log.i(TAG, "delete cache file " + index);
            } else {
                Log.e(TAG, "not delete cache file " + index);
            }
        }
    }
}
