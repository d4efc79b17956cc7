/*
 * Extracts a zip file into a directory and returns the paths it chose to write. upZipFile rejects
 * ".." in the directory or zip name, creates the directory, and walks the entries. Per entry,
 * doUpZipFile takes the next element from the shared enumeration, normalizes its name, and checks
 * it with sanitzeFileName against the target directory. It then re-decodes the name, creates the
 * file and copies the bytes. Limits are 64 entries and 200 MiB of data per entry.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩解压工具类。
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";
    private static final String CHARSET_NAME_GB2312 = "GB2312";
    private static final String CHARSET_NAME_8859_1 = "8859_1";

    private static final int BUFF_SIZE = 1024 * 1024;
    private static final int ZIP_FILE_SIZE_THRESHOLD = 200 * 1024 * 1024;
    private static final int ZIP_FILE_NUM_THRESHOLD = 64;
    private static final int DEFAULT_SIZE = 10;

    private static final String OMIT_SEPARATOR = "../";
    private static final String OMIT = "..";
    private ZipUtils() {}

    /**
     * 释放zipFile到指定目录
     *
     * @param zipFile zip文件
     * @param descDir 目标文件夹
     * @return 释放的文件列表
     */
    public static List<String> upZipFile(File zipFile, String descDir) {
        List<String> unzipFileList = new ArrayList<>(DEFAULT_SIZE);
        // This is a plain substring test, so a name like "a..b" is rejected too. Rejection returns
        // the empty list, not null.
        if (descDir.contains(OMIT) || (descDir.contains(OMIT_SEPARATOR))) {
            return unzipFileList;
        }
        if (zipFile.getName().contains(OMIT) || (zipFile.getName().contains(OMIT_SEPARATOR))) {
            return unzipFileList;
        }

        File pathFile = new File(descDir);

        if (!pathFile.exists() && !pathFile.mkdirs()) {
            return unzipFileList;
        }
        // ZipFile 用于读取zip文件
        try (ZipFile zip = new ZipFile(zipFile)) {
            // 依次读取条目信息，最多处理ZIP_FILE_NUM_THRESHOLD个条目
            int count = 0;
            // The loop header never advances the enumeration; each doUpZipFile call takes exactly
            // one element. The count is checked before that call, so a 65th entry breaks the loop
            // unread and at most 64 entries are processed.
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements();) {
                count++;
                if (count > ZIP_FILE_NUM_THRESHOLD) {
                    Log.i(TAG, "zipFile contains too many files,stop unzip");
                    break;
                }
                doUpZipFile(descDir, unzipFileList, zip, entries);
            }
        } catch (IOException e) {
            Log.e(TAG, "io exception happened.");
        }
        return unzipFileList;
    }

    private static void doUpZipFile(String descDir, List<String> unzipFileList, ZipFile zip,
        Enumeration<?> entries) {
        String currentEntryName;
        ZipEntry zipEntry = Utils.safeTypeConvert(entries.nextElement(), ZipEntry.class).orElse(null);
        if (zipEntry == null) {
            return;
        }
        // NFKC folds compatibility characters before the checks. For example, two fullwidth full
        // stops become ".." and are then rejected by sanitzeFileName.
        currentEntryName = Normalizer.normalize(zipEntry.getName(), Normalizer.Form.NFKC);
        // 对当前zipEntry进行检测
        Optional<String> fileNameOptional = sanitzeFileName(currentEntryName, descDir);
        if (fileNameOptional.isPresent() && !"".equals(fileNameOptional.get())) {
            String fileName = fileNameOptional.get();
            File currentFile = null;
            // 防止中文目录，解压缩后成为乱码
            try {
                // The name's 8859_1 bytes are reinterpreted as GB2312 text, and the result is used
                // as the output path.
                fileName = new String(fileName.getBytes(CHARSET_NAME_8859_1), CHARSET_NAME_GB2312);
                currentFile = new File(fileName);
                // The path is recorded before the file is created or written, so the list can
                // include entries whose extraction later fails.
                unzipFileList.add(fileName);
                // Extraction is abandoned only when the file is new and could not be created. An
                // existing file is opened below and overwritten.
                if (!currentFile.exists() && isDestDirExist(currentFile)) {
                    return;
                }
            } catch (IOException e) {
                Log.e(TAG, "io exception happened.");
                return;
            }
            try (InputStream is = zip.getInputStream(zipEntry);
                OutputStream fos = new FileOutputStream(currentFile)) {
                if (is == null) {
                    return;
                }
                // 定义缓冲区
                byte[] buf = new byte[BUFF_SIZE];
                int readByte = 0;
                int totalByte = 0;
                // 保存读取的长度
                while ((readByte = is.read(buf)) > 0) {
                    totalByte += readByte;
                    // The total is checked before writing. With 1 MiB reads, 200 full chunks bring
                    // the total to exactly the threshold and are all written. The 201st chunk
                    // pushes it over and is dropped, so the file keeps 200 MiB.
                    if (totalByte > ZIP_FILE_SIZE_THRESHOLD) {
                        Log.i(TAG, "file is too big to unzip");
                        break;
                    }
                    // 写到指定的文件夹当中
                    fos.write(buf, 0, readByte);
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException happened.");
            }
        }
    }

    /**
     * 每个entry文件创建前，先创建它的父目录，如果不存在就新建
     *
     * @param currentFile 当前文件
     * @return 创建失败，返回true
     * @throws IOException IO异常
     */
    private static boolean isDestDirExist(File currentFile) throws IOException {
        File parentFile = currentFile.getParentFile();
        if (parentFile != null && (!parentFile.exists())) {
            if (!parentFile.mkdirs()) {
                // Returns true for failure, despite the method name.
                return true;
            }
        }
        return !currentFile.createNewFile();
    }

    /**
     * 判断欲解压的条目是否式无效文件名
     *
     * @param zipEntryName zip条目名
     * @param destDirectory Zip条目解压输出的文件夹
     * @return 条目合法时返回其规范路径，否则返回空Optional
     */
    public static Optional<String> sanitzeFileName(String zipEntryName, String destDirectory) {
        if (TextUtils.isEmpty(destDirectory) || TextUtils.isEmpty(zipEntryName)
            || zipEntryName.contains(OMIT_SEPARATOR) || zipEntryName.contains(OMIT)) {
            Log.e(TAG, "sanitzeFileName() input is null or contains invalid string");
            return Optional.empty();
        }
        try {
            // The canonical form resolves "." segments and symbolic links. For example,
            // destination /data/out with entry sub/a.txt gives /data/out/sub/a.txt, which passes
            // the prefix check.
            String firstValidity = new File(destDirectory, zipEntryName).getCanonicalPath();
            if (!firstValidity.startsWith(new File(destDirectory).getCanonicalPath())) {
                Log.e(TAG, "sanitzeFileName() File is outside extraction target directory.");
                return Optional.empty();
            }

            // 验证目的地址的文件合法性，如果合法返回当前路径，如果不合法返回空
            return Optional.ofNullable(firstValidity);
        } catch (IOException e) {
            Log.e(TAG, "sanitzeFileName() IOException");
        }
        return Optional.empty();
    }
}
