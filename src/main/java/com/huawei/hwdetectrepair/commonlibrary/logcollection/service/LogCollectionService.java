/*
 * Collects device logs into a directory under the storage path, compresses it into a zip and
 * records each outcome through LogStatusRecorder. Each intent is handled on the IntentService
 * worker thread. onHandleIntent resolves the storage path, creates the directories and calls
 * startCollectLog, which queues the requested log sets and hands off to the copy and compress
 * steps. Copying is bounded by a 50-second deadline and a 32 MiB budget shared across all sources.
 * Static fields keep the storage paths and the last remote zip name for the getters. A non-remote
 * run ends with a local "ltaCompressFinish" broadcast.
 */
package com.huawei.hwdetectrepair.commonlibrary.logcollection.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.LogCollectionParamEX;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.LogCompressUtil;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.LogStatusRecorder;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogCollectionService extends IntentService {
    private static final String TAG = "LogCollectionService";

    private static final String SEPARATOR = "_";

    private static final String REMOTE_LOG_ZIP = "_REMOTE_Log.zip";

    private static final String ZIP_PATH =
            File.separator + "data" + File.separator + "log" + File.separator + "remote_debug";

    private static final String COULD_NOT_CREATE = "Could not create ";

    private static final String COMPRESSION_STARTED_FOR = "Compression started for:";

    private static final String ALL_VALID_LOGS_ARE_SUCCESSFULLY_COMPRESSED_ENCRYPTED =
            "All valid logs are successfully compressed & encrypted";

    private static final String LOGS_LST_FILE_IS_MISSING_EMPTY_OR_NO_LOGS_REQUESTED =
            "logs.lst file is Missing/Empty or no logs requested";

    private static final String FAILED = " failed";

    private static final String COMPRESSION_FOR = "Compression for:";

    public static final String FULL_ZIP_PATH = ZIP_PATH + File.separator + "hwdetectrepair";

    private static final String NO_FILE_WAS_NOTHING_TO_COMPRESS = "no file was nothing to compress/";

    private static final String ENCRYPT_BEGIN = "Encrypt begin";

    private static final String ENCRYPTION_PASS = "Encryption pass.";

    private static final String ENCRYPTION_FAIL = "Encryption fail.";

    private static final String STRING_SEPARATOR = "/";

    private static final String COM_HUAWEI_ANDROID_LTA = "/com.huawei.android.lta/";

    private static final String DATA_SYSTEM_DROPBOX = "data/system/dropbox";

    private static final String SYSTEM_BOOT = "system_boot@";

    private static final String SYSTEM_LAST_KMSG = "system_last_kmsg@";

    private static final String DATA_APP_CRASH = "data_app_crash@";

    private static final String SYSTEM_APP_CRASH = "system_app_crash@";

    private static final String SYSTEM_APP_WTF = "system_app_wtf@";

    private static final String EVENT_LOG = "event_log@";

    private static final String EVENT_DATA = "event_data@";

    private static final String APP_POWER = "app_power@";

    private static final long THREAD_SLEEP_TIME = 1000;

    private static final int INIT_LIST_SIZE = 10;

    /**
     * The storage root and the derived log path are static, so the getters see them across service
     * instances. The log path is set only once onHandleIntent finds a non-empty storage directory.
     */
    private static String sStorageDirectory;

    private static String sLogStoragePath;

    /**
     * Holds the name of the most recent remote zip, rebuilt on every compression run. Before any
     * run, the getter returns this default.
     */
    private static String sRemoteCompressFile = "REMOTE_Log.zip";

    private String[] mTpDataLists;

    /**
     * Chooses the remote output folder. It also skips the empty-zip check, the rename step and the
     * completion broadcast.
     */
    private boolean mIsRemoteDiagnosis = false;

    /**
     * Holds the requested log sets in copy order: contents, then tp data, then either the MTK list
     * or the LogService priority list.
     */
    private List<String[]> mValidFileList = new ArrayList<>(INIT_LIST_SIZE);

    public LogCollectionService() {
        super("LogCollectionService");
    }

    public static String getRemoteCompressFile() {
        return sRemoteCompressFile;
    }

    public static String getStorageDirectory() {
        return sStorageDirectory;
    }

    public static void setStorageDirectory(String mStorageDirectory) {
        LogCollectionService.sStorageDirectory = mStorageDirectory;
    }

    public static String getLogStoragePath() {
        return sLogStoragePath;
    }

    public static void setLogStoragePath(String mLogStoragePath) {
        LogCollectionService.sLogStoragePath = mLogStoragePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            Log.w(TAG, "intent is null");
            return;
        }
        // Only the exact extra value "remote_diagonsis" turns on remote mode. Any other value, or
        // no extras at all, leaves the flag as it was.
        if (intent.getExtras() != null && "remote_diagonsis".equals(intent.getStringExtra("extra"))) {
            mIsRemoteDiagnosis = true;
        }

        FileUtils.setStoragePath();
        // The directory is read after FileUtils.setStoragePath runs. When it is null or empty,
        // nothing is collected, but a local run still waits and broadcasts.
        String storageDir = getStorageDirectory();
        if (storageDir != null && !"".equals(storageDir)) {
            setLogStoragePath(storageDir + COM_HUAWEI_ANDROID_LTA);
            FileUtils.makedirs(getLogStoragePath(), LogCollectionParamEX.BUG_REPORT_PATH,
                    "transfer.detail.log", LogCollectionParamEX.REMOTE_DIAGONSIS_DIR);

            startCollectLog();
            LogStatusRecorder.isWriteToStatusFile();
        }

        // Local runs wait one second before announcing completion. Remote runs send no broadcast
        // here.
        if (!mIsRemoteDiagnosis) {
            /**
             * 休眠一秒后发送压缩完成广播
             */
            letThreadSleep(THREAD_SLEEP_TIME);
            Intent intent1 = new Intent("ltaCompressFinish");
            intent1.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent1);
        }
    }

    /**
     * An interrupt is logged and ends the sleep early; the caller then goes on to broadcast
     * anyway.
     */
    private void letThreadSleep(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        }
    }

    /**
     * 收集日志的开始方法，collect logs is started from here
     */
    private void startCollectLog() {
        String chipType = PlatformUtils.getChipType();
        // Collection is abandoned only when the contents list is empty on a non-MTK chip. On MTK
        // this check is skipped, so the MTK priority list can still be gathered.
        if (LogCollectionParamEX.LST_CONTENTS.length < 1 && !"MTK".equals(chipType)) {
            /**
             * 没有需要收集的日志，记录状态
             */
            LogStatusRecorder.isUpdatedLogFile(LOGS_LST_FILE_IS_MISSING_EMPTY_OR_NO_LOGS_REQUESTED);
            LogStatusRecorder.updateError("1000");
            return;
        }
        // Each configured list passes through validateRequestedLogs, and only what it returns is
        // later copied.
        String[] contentsLists = LogStatusRecorder.validateRequestedLogs(LogCollectionParamEX.LST_CONTENTS);
        String[] logServicePriority = LogStatusRecorder.validateRequestedLogs(
                LogCollectionParamEX.LST_LOGSERVICE_PRIORITY);
        String[] logDataPriorityMtk = LogStatusRecorder.validateRequestedLogs(
                LogCollectionParamEX.LST_LOGDATA_PRIORITY_MTK);
        mTpDataLists = LogStatusRecorder.validateRequestedLogs(LogCollectionParamEX.LST_TP_DATAS);
        mValidFileList.add(contentsLists);
        mValidFileList.add(mTpDataLists);
        // Three lists are queued in all: contents, tp data, and one chip-specific list chosen from
        // PlatformUtils.getChipType.
        if ("MTK".equals(chipType)) {
            mValidFileList.add(logDataPriorityMtk);
        } else {
            mValidFileList.add(logServicePriority);
        }

        String logDir = getLogStoragePath() + "logs" + STRING_SEPARATOR;
        // Status "2000" is recorded only when copying and compression both report success. A
        // failed directory creation records "3000" and skips copying entirely.
        if (FileUtils.isMakeDir(logDir)) {
            Log.d(TAG, "create log dir success");
            if (isEncryptAndCompressFile(logDir)) {
                LogStatusRecorder.updateError("2000");
                LogStatusRecorder.isUpdatedLogFile(ALL_VALID_LOGS_ARE_SUCCESSFULLY_COMPRESSED_ENCRYPTED);
            }
        } else {
            LogStatusRecorder.updateError("3000");
            LogStatusRecorder.isUpdatedLogFile(COULD_NOT_CREATE + logDir);
        }
    }

    private boolean isEncryptAndCompressFile(String logDir) {
        // The deadline is elapsedRealtime plus 50 000 ms, so it counts time since boot and ignores
        // wall-clock changes. copyLogsToSdCard stops copying once it has passed.
        long endTime = SystemClock.elapsedRealtime() + 50 * 1000;
        boolean copyResult = isCopiedLogBasePriority(logDir, endTime);
        // The remote name joins product id, system version, the getShaSerialNumber value and the
        // current time with "_", e.g. P_V_S_T_REMOTE_Log.zip. It is stored even on local runs,
        // which write logs.zip instead.
        sRemoteCompressFile = DeviceInfo.getProductId() + SEPARATOR + DeviceInfo.getSystemVersionEx() + SEPARATOR
                + DeviceInfo.getShaSerialNumber() + SEPARATOR + DeviceInfo.getCurrentTime() + REMOTE_LOG_ZIP;
        String outputFile = mIsRemoteDiagnosis
                ? LogCollectionParamEX.REMOTE_DIAGONSIS_DIR + File.separator + sRemoteCompressFile
                : getLogStoragePath() + "logs.zip";
        return isCompressedFileAndEncrypt(logDir, outputFile, copyResult);
    }

    /**
     * Copies the zip to encryptionFile, deletes the original, then renames the copy back to the
     * original name, so the data ends at compressTempFile. Errors are only logged, and the method
     * returns true on every path.
     */
    private boolean isRenameFile(String compressTempFile, String encryptionFile) {
        FileUtils.copyFile(compressTempFile, encryptionFile);
        File compressedFile = new File(compressTempFile);
        File encryptionFileTemp = new File(encryptionFile);

        if (!compressedFile.delete()) {
            Log.e(TAG, "delete file error!");
        }

        if (!encryptionFileTemp.renameTo(compressedFile)) {
            Log.e(TAG, "rename error!");
        }
        return true;
    }

    private boolean isCompressedFileAndEncrypt(String logDir, String outputFile, boolean copyResult) {
        // Runs the compressor over the log directory, then deletes that directory whatever the
        // compression result was.
        LogStatusRecorder.isUpdatedLogFile(COMPRESSION_STARTED_FOR + logDir);
        LogCompressUtil logCompressUtil = new LogCompressUtil();
        // 压缩结果
        boolean compressResult = logCompressUtil.isCompressed(logDir, outputFile);
        // 拷贝结果且压缩成功
        boolean result = compressResult && copyResult;
        // 压缩结束，删除源目录
        FileUtils.deleteDirOrFile(new File(logDir));
        // Remote runs skip the empty check and the rename, and return compressResult && copyResult
        // directly.
        if (!mIsRemoteDiagnosis) {
            // An empty or missing zip (File.length gives 0 for both) records "1000" and is deleted
            // before returning false.
            File outputFiles = new File(outputFile);
            // 文件内容没有大小为空文件、删除调此文件
            if (outputFiles.length() < 1) {
                LogStatusRecorder.isUpdatedLogFile(NO_FILE_WAS_NOTHING_TO_COMPRESS);
                LogStatusRecorder.updateError("1000");
                boolean isDelete = outputFiles.delete();
                Log.d(TAG, "delete result = " + isDelete);
                return false;
            }
            if (!compressResult) {
                LogStatusRecorder.updateError("3000");
                LogStatusRecorder.isUpdatedLogFile(COMPRESSION_FOR + logDir + FAILED);
                return false;
            }
            LogStatusRecorder.isUpdatedLogFile(ENCRYPT_BEGIN);
            // isRenameFile leaves the data back at outputFile, so the recorded size is read from
            // outputFile, not from enLogs.zip.
            String encryptionFile = getLogStoragePath() + "enLogs.zip";
            if (isRenameFile(outputFile, encryptionFile)) {
                LogStatusRecorder.updateFileSize(new File(outputFile).length());
                LogStatusRecorder.isUpdatedLogFile(ENCRYPTION_PASS);
            } else {
                LogStatusRecorder.updateError("3000");
                LogStatusRecorder.isUpdatedLogFile(ENCRYPTION_FAIL);
                return false;
            }
        }
        return result;
    }

    /**
     * 从目录"logs/"下按优先级进行拷贝
     *
     * @param logDir 保存路径
     * @param endTime 拷贝截止时间
     * @return 拷贝结果
     */
    private boolean isCopiedLogBasePriority(String logDir, long endTime) {
        // The budget is 32 * 1024 * 1024 = 33 554 432 bytes, shared by every source. Each copy
        // call receives the part still unused, and the method returns true as soon as the running
        // total reaches the budget.
        boolean isRet = true;
        // 总的拷贝文件大小32M
        long mTotalCopySize = 32 * 1024 * 1024L;
        long mCopySize = 0L;
        // 拷贝/log/LogService/下的文件
        final String logServicePath = "/log/LogService/";
        // Files directly under /log/LogService/ are copied before the requested lists, so they get
        // the first share of the budget and the deadline. A path that cannot be resolved is logged
        // and skipped.
        File[] filesList = new File(logServicePath).listFiles();
        if (filesList != null) {
            for (int i = 0; i < filesList.length; i++) {
                try {
                    mCopySize += copyLogsToSdCard(endTime, filesList[i].getCanonicalPath(),
                            logDir + FileUtils.getDestName(filesList[i].getCanonicalPath()), mTotalCopySize - mCopySize);
                    if (mCopySize >= mTotalCopySize) {
                        return true;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "get path error");
                }
            }
        }
        // mValidFileList 循环拷贝
        int fileSize = mValidFileList.size();
        // Lists follow the order they were added in startCollectLog, and entries within a list
        // follow array order.
        for (int i = 0; i < fileSize; i++) {
            int filesSize = mValidFileList.get(i).length;
            for (int j = 0; j < filesSize; j++) {
                String srcPath = mValidFileList.get(i)[j];
                String dstPath = logDir + FileUtils.getDestName(mValidFileList.get(i)[j]);
                mCopySize += copyLogsToSdCard(endTime, srcPath, dstPath, mTotalCopySize - mCopySize);
                if (mCopySize >= mTotalCopySize) {
                    return true;
                }
            }
        }
        // 删除临时目录中的tp
        for (int i = 0; i < mTpDataLists.length; i++) {
            // The tp data sources are deleted after copying, but only when the budget was never
            // reached, because the early returns above skip this loop.
            FileUtils.deleteDirOrFile(new File(mTpDataLists[i]));
        }
        return isRet;
    }

    /**
     * 复制日志方法
     *
     * @param endTime   允许的拷贝时间
     * @param sourceDir 源目录
     * @param targetDir 目标目录
     * @param maxSize   最大大小
     * @return 返回总拷贝大小
     */
    private long copyLogsToSdCard(long endTime, String sourceDir, String targetDir, long maxSize) {
        // Past the deadline nothing is copied and 0 is returned. Later sources are then passed
        // over one by one without adding to the total.
        if (SystemClock.elapsedRealtime() > endTime) {
            Log.e(TAG, "LTA onlyCopyLogsToSDCard timeout");
            return 0;
        }
        // 如果目标目录不存在，则创建。
        FileUtils.isMakeDir(targetDir);
        File sourceFile = new File(sourceDir);
        // A single file at least as large as the remaining budget is not copied; returning maxSize
        // makes the caller's total reach the limit. For example, with 30 MiB already counted,
        // maxSize is 2 MiB, so a 3 MiB file returns 2 MiB, the total hits 32 MiB and copying
        // stops.
        if (sourceFile.isFile()) {
            // 判断拷贝大小要不要超过限制
            if (0 != maxSize && sourceFile.length()  >= maxSize) {
                return maxSize;
            }
            FileUtils.copyFile(sourceFile, targetDir);
            long currentCopySize = 0;
            // A maxSize of 0 turns off both the limit check and the counting, so the file is
            // copied but 0 is returned.
            if (0 != maxSize) {
                currentCopySize += sourceFile.length();
            }
            return currentCopySize;
        }

        // list returns null for a missing or unreadable source, which counts as nothing copied.
        String[] fileList = sourceFile.list();
        if (fileList == null) {
            return 0;
        }
        long currentCopySize = 0;
        for (int i = 0; i < fileList.length; i++) {
            String path = sourceDir + File.separator + fileList[i];
            // Avoids a doubled separator when sourceDir already ends with one.
            if (sourceDir.endsWith(File.separator)) {
                path = sourceDir + fileList[i];
            }
            File temp = new File(path);
            if (temp.isFile()) {
                // Ignored files are neither copied nor counted.
                if (isShouldIgnored(temp)) {
                    continue;
                }
                // The check includes what this call has already counted. The file that would reach
                // the remaining budget is not copied, and the whole walk ends with maxSize.
                if (0 != maxSize && temp.length() + currentCopySize >= maxSize) {
                    return maxSize;
                }
                final File targetFile = new File(targetDir + "/" + temp.getName());
                // A file already present in the target is not copied again, but it still counts
                // against the budget.
                if (!targetFile.exists()) {
                    FileUtils.copyFile(temp, targetDir);
                }
                if (0 != maxSize) {
                    currentCopySize += temp.length();
                }
            }
            // 如果是子目录，递归拷贝
            if (temp.isDirectory()) {
                // A subdirectory gets the budget left after this call's own files. Its path is
                // joined with "/", and its result is added to this call's count.
                currentCopySize += copyLogsToSdCard(endTime, sourceDir + "/" + fileList[i],
                        targetDir + "/" + fileList[i], maxSize - currentCopySize);
                if (0 != maxSize && currentCopySize >= maxSize) {
                    return maxSize;
                }
            }
        }

        return currentCopySize;
    }

    /**
     * 判断file的绝对路径中是否有需要忽略的目录
     *
     * @param file File对象
     * @return true，过滤掉/false，不过滤
     */
    private static boolean isShouldIgnored(final File file) {
        // A null file, name or path is treated as ignored.
        if (NullUtil.isNull(file)) {
            return true;
        }
        final String fileName = file.getName();
        final String absolutePath = file.getPath();
        if (NullUtil.isNull(fileName)) {
            return true;
        }
        // Prefixes are matched against the lower-cased name, so letter case does not change the
        // result.
        final String fileNameTolower = fileName.toLowerCase(Locale.ROOT);
        if (NullUtil.isNull(absolutePath)) {
            return true;
        }
        if (file.isFile() && absolutePath.contains(DATA_SYSTEM_DROPBOX)
                && !fileNameTolower.startsWith(DATA_APP_CRASH) && !fileNameTolower.startsWith(SYSTEM_APP_CRASH)) {
            return true;
        } else if (fileNameTolower.startsWith(SYSTEM_BOOT) || fileNameTolower.startsWith(SYSTEM_LAST_KMSG)
                || fileNameTolower.startsWith(SYSTEM_APP_WTF) || fileNameTolower.startsWith(EVENT_LOG)
                || fileNameTolower.startsWith(EVENT_DATA) || fileNameTolower.startsWith(APP_POWER)) {
            return true;
        }
        return false;
    }
}
