/*
 * Packs a log source into a zip and publishes it under a name kept by the FieldLogFilePath
 * singleton, then lets other callers wait for that zip. isCompressFile compresses into the fixed
 * temporary zip from FieldLogConstant and removes the source. On success it copies the temp zip to
 * a ".part" file, which is renamed to the registered name. getApkLogZip reads that name back from
 * the same singleton, so createUsbEncryptionFilePath must have run first. It then polls until the
 * file appears.
 */
package com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.LogCompressUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;

import java.io.File;
import java.util.Optional;

/**
 * 获取日志工具类
 *
 */
public class FieldLogUtils {
    private static final String TAG = "FieldLogUtils";

    /**
     * Together with WAIT_TIMES, this bounds getApkLogZip to 10 checks 100 ms apart, about one
     * second in all.
     */
    private static final int SLEEP_TIME = 100;

    private static final int WAIT_TIMES = 10;

    private FieldLogUtils() {
    }

    /**
     * 调用compressedFile方法压缩文件
     *
     * @param sourceFile 待压缩的日志文件
     * @return 压缩的结果
     */
    public static boolean isCompressFile(String sourceFile) {
        // The target path is fixed and stored before compressing, so a caller polling
        // getUsbEncryptionFile sees the same name. The zip is moved to it, complete, only when
        // compression reports success.
        boolean result = false;
        final String compressTempFile = FieldLogConstant.USB_COMPRESS_FILE;
        final String encryptionFile = FieldLogFilePath.getInstance().createUsbEncryptionFilePath();
        if (isCompressedFile(sourceFile, compressTempFile)) {
            result = isRenameFile(compressTempFile, encryptionFile);
            Log.i(TAG, "usb connection compressFile result : " + result);
        }
        return result;
    }

    /**
     * 压缩指定文件
     *
     * @param srcDirPath      要压缩的文件路径
     * @param destinationPath 压缩目标zip
     * @return 压缩的结果
     */
    public static boolean isCompressedFile(String srcDirPath, String destinationPath) {
        LogCompressUtil logCompressUtil = new LogCompressUtil();
        // 压缩文件
        boolean compressResult = logCompressUtil.isCompressedFiles(srcDirPath, destinationPath, false);
        // 压缩结束，删除源文件
        FileUtils.deleteDirOrFile(new File(srcDirPath));
        // The source is already deleted here, whatever compressResult was. File.length gives 0 for
        // a missing file too, so a missing or empty zip is removed and reported as false even when
        // the compressor reported success.
        File outputFile = new File(destinationPath);
        // 文件内容没有大小为空文件、删除调此文件
        if (outputFile.length() < 1) {
            boolean isZipDelete = outputFile.delete();
            Log.d(TAG, "compressLogs delete succeed : " + isZipDelete);
            return false;
        }
        return compressResult;
    }

    /**
     * 等待并获取apk日志压缩文件路径
     *
     * @return apk日志压缩zip，不存在则返回空
     */
    public static Optional<String> getApkLogZip() {
        // 判断国别和emui
        if (CountryUtils.isGlobal() || CommonUtils.getEmuiVersion() <= 8.0) {
            // Global builds and EMUI 8.0 or older get an empty result at once, without waiting.
            Log.w(TAG, "country is global,return null");
            return Optional.empty();
        }
        // 路径地址
        String apkZipFile = FieldLogFilePath.getInstance().getUsbEncryptionFile();
        // The stored name is read instead of rebuilt, because the name includes
        // DeviceInfo.getCurrentTime and rebuilding it could give another name.
        File usbLogFile = new File(apkZipFile);
        for (int i = 0; i < WAIT_TIMES; i++) {
            if (usbLogFile.exists()) {
                return Optional.ofNullable(apkZipFile);
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // An interrupt is only logged. The loop goes on to the next check, so the call
                // still ends after at most ten attempts.
                Log.e(TAG, "thread error");
            }
        }
        return Optional.empty();
    }

    /**
     * 删除文件或目录。
     *
     * @param file 文件或目录
     */
    public static void deleteDirOrFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        // Children are removed first because a directory can only be deleted once it is empty.
        // listFiles returns null for a plain file, hence the null check.
        if (file.isDirectory() && files != null) {
            for (File f : files) {
                deleteDirOrFile(f);
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "delete file error!");
        }
    }

    /**
     * 文件重命名
     *
     * @param compressTempFile 原始名称
     * @param encryptionFile   重命名名称
     * @return T/F
     */
    private static boolean isRenameFile(String compressTempFile, String encryptionFile) {
        // Copying to a ".part" name and renaming afterwards means the final name only appears once
        // the copy is complete, which is the name getApkLogZip waits for.
        String partFile = encryptionFile + ".part";
        FileUtils.copyFile(compressTempFile, partFile);
        boolean isRenamed = new File(partFile).renameTo(new File(encryptionFile));
        // The temp zip is deleted even when the rename fails, and the result reflects only the
        // rename.
        File compressedFile = new File(compressTempFile);
        if (!compressedFile.delete()) {
            Log.w(TAG, "delete file error!");
        }
        return isRenamed;
    }
}
