/*
 * Manages the on-disk cache used for offline uploads and the periodic JobScheduler jobs that run
 * the upload services. An itemId of 3 selects the smartnotify directory and any other value
 * selects selfservice. A DetectionType of SMART_NOTIFY_TYPE selects job id -100000 and the
 * smart-notify service, and every other type selects id 0 and the regular service. Cache files are
 * named by millisecond timestamp. They are listed newest-first by modification time, trimmed to
 * the five newest, and deleted once older than 30 days. setJobInfo consults isJobInfoExist before
 * scheduling, so the ids in both methods must stay in step.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.connection.OfflineUploadService;
import com.huawei.hwdetectrepair.commonlibrary.connection.SmartNotifyOfflineUploadService;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 缓存文件工具类
 */
public class OfflineCacheFileUtils {
    private static final String TAG = "OfflineCacheFileUtils";

    // 30天对应的小时数
    private static final int DAYS_30_TO_HOUR = 30 * 24;

    private OfflineCacheFileUtils() {}

    /**
     * 判断JobInfo 是否存在
     */
    public static boolean isJobInfoExist(JobScheduler jobScheduler, DetectResultSaver.DetectionType type) {
        if (null == jobScheduler) {
            return false;
        }
        // These ids must match the ones getJobInfo builds. The package check confirms the pending
        // job belongs to this app's service.
        int id = DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE == type ? -100000 : 0;
        JobInfo jobInfo = jobScheduler.getPendingJob(id);
        return jobInfo != null && "com.huawei.hwdetectrepair".equals(jobInfo.getService().getPackageName());
    }

    /**
     * 获取缓存文件列表，并按照时间倒序排序
     */
    public static File[] getSortCacheFiles(Context context, int itemId) {
        // This path has no trailing separator, unlike getCacheDir, but it names the same directory
        // for the same itemId.
        String cacheFilePath = context.getFilesDir() +
            ((itemId == 3) ? "/smartnotify" : "/selfservice");
        File dir = new File(cacheFilePath);
        if (!dir.exists()) {
            // A missing directory gives an empty array. If listFiles fails it returns null, which
            // is passed through, so callers must handle both.
            return new File[0];
        }
        File[] subFile = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only regular files are kept; subdirectories are never sorted or counted.
                return pathname.isFile();
            }
        });
        if (subFile != null) {
            sortCacheDir(subFile); // 按时间更新排序
        }
        return subFile;
    }

    /**
     * 判断缓存文件是否已过期，如果已过期删除该缓存文件
     */
    public static boolean isDeletedFileOverdue(String filePath) {
        File originFile = new File(filePath);
        if (!originFile.exists()) {
            return false;
        }
        // Age is measured from the last-modified time, not the creation time, and is compared
        // through DateUtil's formatted date strings against 720 hours.
        String timeBegin = DateUtil.getDateString(originFile.lastModified());
        String timeEnd = DateUtil.getCurrentDateString();
        boolean isOverDate = DateUtil.isAfterCertainHours(timeBegin, timeEnd, DAYS_30_TO_HOUR);
        if (isOverDate) { // 删除缓存文件
            boolean isDelete = originFile.delete();
            if (!isDelete) {
                Log.e(TAG, "delete file failed");
            } else {
                Log.d(TAG, "delete file success");
            }
            // Returns true whenever the file was overdue, even if the delete failed, so the result
            // means "expired" rather than "removed".
            return true;
        }
        return false;
    }

    /**
     * 获取缓存文件目录路径
     */
    public static String getCacheDir(Context context, int itemId) {
        if (itemId == 3) {
            return context.getFilesDir() + "/smartnotify" + File.separator;
        } else {
            return context.getFilesDir() + "/selfservice" + File.separator;
        }
    }

    /**
     * 获取缓存文件名称
     */
    public static String getCacheFileName(String cacheDir, int itemId) {
        if (itemId == 3) {
            // The millisecond suffix orders names in time. Two calls within the same millisecond
            // produce the same name.
            return cacheDir + "smartnotify_upload_cache_" + System.currentTimeMillis();
        } else {
            return cacheDir + "selfservice_upload_cache_" + System.currentTimeMillis();
        }
    }
     /**
     * 删除多余缓存文件，最多保留5个缓存文件
     */
    public static void deleteOldCacheFileToFiveFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }
        File[] subFile = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        if (subFile == null) {
            return;
        }
        // Example: with 8 files, the array is sorted newest-first and indices 5, 6 and 7, the
        // three oldest, are deleted. Five or fewer files are left untouched.
        if (subFile.length > 5) {
            // 如果缓存文件个数大于5，则清除多余文件
            OfflineCacheFileUtils.sortCacheDir(subFile); // 按时间更新排序
            for (int i = 5; i < subFile.length; i++) {
                if (subFile[i].delete()) {
                    Log.i(TAG, "delete cache file " + i);
                } else {
                    Log.i(TAG, "not delete cache file " + i);
                }
            }
        }
    }
    /**
     * 缓存文件排序
     *
     * @param file 缓存文件
     */
    private static void sortCacheDir(File[] file) {
        Arrays.sort(file, new Comparator<File>() {
            @Override
            public int compare(File file, File otherFile) {
                // The arguments are reversed to give descending order, so the most recently
                // modified file comes first.
                return Long.compare(otherFile.lastModified(), file.lastModified());
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                // Arrays.sort uses only compare, so these overrides do not affect the ordering.
                return false;
            }
        });

    }

    /**
     * 获取JobInfo
     */
    public static JobInfo getJobInfo(Context context, DetectResultSaver.DetectionType type) {
        ComponentName componentName;
        long periodic;
        int id;
        if (DetectResultSaver.DetectionType.SMART_NOTIFY_TYPE == type) {
            componentName = new ComponentName(context,
                SmartNotifyOfflineUploadService.class.getName());
            // 43200000 ms is 12 hours for the smart-notify job; 21600000 ms below is 6 hours for
            // the regular job.
            periodic = 43200000L;
            id = -100000;
        } else {
            componentName = new ComponentName(context, OfflineUploadService.class.getName());
            periodic = 21600000L;
            id = 0;
        }
        // The built job repeats at the chosen period and needs any network connection to run.
        return new JobInfo.Builder(id, componentName)
            .setPeriodic(periodic)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build();
    }

    /**
     * 设置JobInfo
     */
    public static void setJobInfo(Context context, DetectResultSaver.DetectionType type, JobScheduler scheduler) {
        Log.i(TAG, "setJobInfo()");
        // A null scheduler argument falls back to the system JobScheduler service. If that service
        // is not available, nothing is scheduled.
        JobScheduler jobScheduler = scheduler;
        if (jobScheduler == null) {
            Object object = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (!(object instanceof JobScheduler)) {
                Log.e(TAG, "JobScheduler set error");
                return;
            }
            jobScheduler = (JobScheduler) object;
        }
        // JobScheduler.schedule replaces a pending job that has the same id, so skipping here
        // keeps the existing job's period running instead of restarting it.
        if (isJobInfoExist(jobScheduler, type)) {
            Log.i(TAG, "jobInfo is exist");
            return;
        }
        JobInfo jobInfo = getJobInfo(context, type);
        if (jobInfo == null) {
            return;
        }
        if (jobScheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
            Log.i(TAG, "JobScheduler schedule jobInfo fail");
        }
    }
}
