/*
 * Packs files into zip archives, unpacks zip and gzip archives, and reads text files in fixed line
 * blocks, logging failures instead of throwing them. Most public methods resolve their paths
 * through FileUtil.getCanonicalPath and stop early when the result is empty. unZipFolder, its
 * per-entry helpers and canUnZipLogFile also require the path to start with a prefix from the
 * static allow set, which addAllowPath extends. Copying entries out of an existing zip and
 * extracting a zip stop after 5000 entries, and both cut off any single entry past 500 MiB. The 4
 * MiB BUFFERS array is shared by the zip-writing methods, and the sIsAddSystemLog flag set through
 * setIsAddSystemLog affects only the next addFilesToZip call.
 */
package com.huawei.hwdetectrepair.remotelog.utils;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipFileUtil工具类
 *
 */
public class ZipFileUtils {
    /**
     * 单个zip文件最大500M
     */
    private static final int ZIP_FILE_SIZE_THRESHOLD = 500 * 1024 * 1024;

    /**
     * 单次解压缩的文件数超过5000
     */
    private static final int ZIP_FILE_NUMBER_THRESHOLD = 5000;

    /**
     * 压缩和复制文件时的buffer
     */
    private static final byte[] BUFFERS = new byte[1024 * 1024 * 4];

    /**
     * 汇聚所有日志的压缩包时用的临时文件夹，该文件夹会压缩到zip里，却被命名为attached目录
     */
    public static final String DIC_NAME_IN_ZIP = "attached";

    /**
     * 汇聚所有日志时使用的补充目录
     */
    private static final String LOG_TEMP = "logtemp";

    /**
     * 文件的GZ后缀
     */
    private static final String FILE_END_GZ = "gz";

    /**
     * 斜杠标识
     */
    private static final String SLASH = "/";

    /**
     * 读取大文件时的缓冲区大小
     */
    private static final int INIT_BUFFER = 1024 * 1024 * 4;

    /**
     * TAG
     */
    private static final String TAG = "ZipFileUtil";

    /**
     * 路径不安全
     */
    private static final String IS_NOT_SAFE_PATH = "is not safe path";

    /**
     * Starting capacity for the line-block lists that readBigFile and addListData build.
     */
    private static final int INIT_NUMBER = 16;

    /**
     * 初始长度
     */
    private static final int INIT_BYTE = 1024;

    /**
     * End-of-stream value returned by InputStream.read; the copy loops compare read results
     * against it.
     */
    private static final int BUFFER_END = -1;

    /**
     * Segment count that marks a name such as attached/a.log as a file directly under the attached
     * folder; isEntryPathValid drops such entries.
     */
    private static final int FILE_LENGTH = 2;

    private static final String STRING_EMPTY = "";

    /**
     * unZipFolder stops at the first entry whose name contains this text, which also covers the
     * ../ check before it.
     */
    private static final String DOT = "..";

    private static final String DOT_AND_SLASH = "../";

    /**
     * Size of the 1 KiB buffers used by the gzip loop and the per-entry extraction loop.
     */
    private static final int FILE_SIZE_KB = 1024;

    private static final int FILE_SIZE_FOUR_KB = FILE_SIZE_KB * 4;

    /**
     * Initial capacity of the allow set, which holds two entries before any addAllowPath call.
     */
    private static final int DEFAULT_SIZE = 4;

    /**
     * 获取大文件时，以行为单位，每50条截断一次
     */
    private static final int FILE_BLOCK_LINES = 50;

    /**
     * Path prefixes checked by isInAllowSet. They are stored without a leading slash so that both
     * a relative path and an absolute one such as /data/log/remote_debug/x.zip match. The set only
     * grows.
     */
    private static HashSet<String> sAllowSet = new HashSet<>(DEFAULT_SIZE);

    static {
        sAllowSet.add("data/log/remote_debug");
        sAllowSet.add("data/data/com.huawei.hwdetectrepair");
    }

    /**
     * When true, addFilesToZip first copies the entries of the source zip. addFilesToZip sets it
     * back to true after each call, so setting it to false skips the copy for one call only.
     */
    private static boolean sIsAddSystemLog = true;

    private ZipFileUtils() {
    }

    /**
     * 往已存在的压缩文件中添加文件
     *
     * @param zipPath 压缩文件路径或者要压缩的文件夹路径
     * @param outFile 生成的压缩文件路径
     * @param files   要添加的文件
     * @param dirName 在压缩包中的目录，如果添加多个文件，一般建议放在带有目录名字的文件夹下
     */
    public static void addFilesToZip(String zipPath, String outFile, String[] files, String dirName) {
        // A null or empty file array makes the call a no-op and leaves the flag untouched.
        if ((files != null) && (files.length > 0)) {
            String path;
            path = FileUtil.getCanonicalPath(outFile);
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, IS_NOT_SAFE_PATH);
                return;
            }
            // The old zip is read through ZipFile while a new archive is written to outFile. Old
            // entries are copied first and the new files are then appended under dirName, giving
            // one combined archive.
            try (ZipFile zipFile = new ZipFile(zipPath); ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(path))) {
                if (sIsAddSystemLog) {
                    copyContentFromZipFile(zipFile, zipOut);
                }
                appendContent(zipOut, files, dirName);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "AddFilesToZip no such file");
            } catch (IOException e) {
                Log.e(TAG, "AddFilesToZip IO error");
            }
            // This reset runs whether the copy succeeded or logged an error, which ends the
            // one-call effect of setIsAddSystemLog(false).
            setIsAddSystemLog(true);
        }
    }

    /**
     * 设置是否添加系统日志（只生效一次）
     *
     * @param isAddSystemLog isAddSystemLog
     */
    public static void setIsAddSystemLog(boolean isAddSystemLog) {
        sIsAddSystemLog = isAddSystemLog;
    }

    /**
     * Rewrites each accepted entry of zipFile into zipOutputStream under the same name. Entries
     * rejected by isEntryPathValid are skipped and do not count toward the 5000-entry limit. An
     * entry whose putNextEntry fails is skipped, while a failed data copy still closes the entry,
     * leaving it empty or partial.
     */
    private static void copyContentFromZipFile(ZipFile zipFile, ZipOutputStream zipOutputStream) {
        int fileNum = 0;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            // Only the entry name is carried over to the new entry.
            ZipEntry zipEntry = new ZipEntry(entries.nextElement().getName());
            if (!isEntryPathValid(zipEntry)) {
                continue;
            }
            fileNum++;
            // The 5001st accepted entry ends the copy; entries already written stay in the output.
            if (fileNum <= ZIP_FILE_NUMBER_THRESHOLD) {
                try {
                    zipOutputStream.putNextEntry(zipEntry);
                } catch (IOException e) {
                    Log.e(TAG, "copyContentFromZipFile putNextEntry error");
                    continue;
                }
                // A directory entry gets a header only and no data.
                if (!zipEntry.isDirectory()) {
                    try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
                        copy(inputStream, zipOutputStream);
                    } catch (IOException e) {
                        Log.e(TAG, "copy error");
                    }
                }
                try {
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    Log.e(TAG, "closeEntry error");
                }
            } else {
                Log.e(TAG, "Too Many zip files, stop unzip.");
                break;
            }
        }
    }

    /**
     * 过滤空名、含../的条目以及attached目录下的直接文件
     *
     * @param zipEntry 待验证路径的zipEntry
     * @return 可以复制返回true，其余返回false
     */
    private static boolean isEntryPathValid(ZipEntry zipEntry) {
        String entryName = zipEntry.getName();
        if (TextUtils.isEmpty(entryName)) { // empty值
            return false;
        }

        // Rejects names that climb out of their folder, such as logs/../x.
        if (entryName.contains(DOT_AND_SLASH)) { // 目录跳转
            return false;
        }

        // Example: attached/a.log splits into two segments with attached first, so it is dropped.
        // attached/sub/a.log (three segments) and app/a.log are kept.
        String[] arr = entryName.split(SLASH);
        return (arr.length != FILE_LENGTH) || !DIC_NAME_IN_ZIP.equals(arr[0]);
    }

    /**
     * 新建zip包。并把指定文件复制到zip包中的指定目录下
     *
     * @param paths   文件路径数组
     * @param zipPath 生成的压缩包路径
     * @return 是否成功
     */
    public static boolean zipFiles(String[] paths, String zipPath) {
        // Writes a fresh archive, replacing any file at zipPath, with each path stored under
        // attached/ by its last name segment. The result is the success flag from appendContent.
        if ((paths == null) || (paths.length <= 0)) {
            return false;
        }

        String path = FileUtil.getCanonicalPath(zipPath);
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, IS_NOT_SAFE_PATH);
            return false;
        }

        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(path))) {
            return appendContent(zipOutputStream, paths, DIC_NAME_IN_ZIP);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "AddFilesToZip no such file");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "AddFilesToZip IO error");
            return false;
        }
    }

    /**
     * Streams each file into its own entry named dirName, a separator and the last name segment.
     * Empty paths are skipped. The first unresolvable path or I/O error returns false and leaves
     * the remaining paths unwritten, while entries already written are kept. Two paths with the
     * same last segment give a duplicate entry name, which ZipOutputStream rejects with a
     * ZipException that ends the loop.
     */
    private static boolean appendContent(ZipOutputStream zipOutputStream, String[] paths, String dirName) {
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String fileName = getFileName(path, dirName);
            ZipEntry ze = new ZipEntry(fileName);
            String filePath = FileUtil.getCanonicalPath(path);
            if (TextUtils.isEmpty(filePath)) {
                Log.e(TAG, IS_NOT_SAFE_PATH);
                return false;
            }
            // The file is opened before putNextEntry, so a missing file returns false without
            // leaving an empty entry.
            try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                zipOutputStream.putNextEntry(ze);
                int count = fileInputStream.read(BUFFERS);
                while (count != BUFFER_END) {
                    zipOutputStream.write(BUFFERS, 0, count);
                    count = fileInputStream.read(BUFFERS);
                }
            } catch (IOException e) {
                Log.e(TAG, "appendContent IO error");
                return false;
            }
            try {
                zipOutputStream.closeEntry();
            } catch (IOException e) {
                Log.e(TAG, "closeEntry error");
                return false;
            }
        }
        return true;
    }

    /**
     * getFileName
     *
     * @param url      url
     * @param fileName fileName
     * @return fileName
     */
    private static String getFileName(String url, String fileName) {
        // Example: url /sdcard/log/a.txt with fileName attached gives attached/a.txt on Android.
        // split drops trailing empty strings, so /sdcard/log/ yields log. An empty url gives one
        // empty segment and the name attached/.
        String[] strArray = url.split(SLASH);
        int length = strArray.length;
        String objName = STRING_EMPTY;
        if (length > 0) {
            objName = strArray[length - 1];
        }
        return fileName + File.separator + objName;
    }

    /**
     * copy
     *
     * @param input  input
     * @param output output
     * @throws IOException  IOException
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        // Null streams are logged and ignored rather than thrown.
        if ((input == null) || (output == null)) {
            Log.e(TAG, "input is null");
            return;
        }

        int bytesRead;
        int totalBytesRead = 0;
        while ((bytesRead = input.read(BUFFERS)) != BUFFER_END) {
            totalBytesRead += bytesRead;
            // The check runs before the write, so the chunk that crosses 500 MiB is dropped. For
            // example, after 499 MiB a further 4 MiB read ends the copy with 499 MiB written.
            if (totalBytesRead > ZIP_FILE_SIZE_THRESHOLD) {
                Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                break;
            }
            output.write(BUFFERS, 0, bytesRead);
        }
    }

    /**
     * 解压gz文件
     *
     * @param srcFilePath 源路径
     * @return 解压后的文件路径，文件不存在、路径不合法或解压失败时返回空串
     */
    public static String unZipGzFile(String srcFilePath) {
        // 获取无后缀的输入输出文件名，打开输入输出流
        if (!FileUtils.getExtension(srcFilePath).equalsIgnoreCase(FILE_END_GZ)) {
            Log.e(TAG, "it's not zip file");
            return STRING_EMPTY;
        }
        // The output path comes from FileUtils.getGzFileName applied to the canonical source path;
        // an empty result is returned as the failure value.
        String filePath = FileUtil.getCanonicalPath(srcFilePath);
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, IS_NOT_SAFE_PATH);
            return STRING_EMPTY;
        }
        String descFilePath = FileUtils.getGzFileName(filePath);
        if (TextUtils.isEmpty(descFilePath)) {
            return descFilePath;
        }
        // The three streams close in reverse order of opening when the block exits.
        try (FileInputStream fin = new FileInputStream(filePath); GZIPInputStream gzin = new GZIPInputStream(fin);
             FileOutputStream fout = new FileOutputStream(descFilePath)) {
            byte[] buffer = new byte[FILE_SIZE_KB];
            int num;
            // Copies 1 KiB at a time, with no size limit, until the gzip stream reports no more
            // data.
            while ((num = gzin.read(buffer)) > 0) {
                fout.write(buffer, 0, num);
            }
            return descFilePath;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "doUncompressFile file not found");
            return STRING_EMPTY;
        } catch (IOException e) {
            Log.e(TAG, "doUncompressFile IOException");
            // Deletes the partly written output, so a failed run leaves no truncated result
            // behind.
            FileUtils.deleteDirOrFile(new File(descFilePath));
        }
        return STRING_EMPTY;
    }

    /**
     * 解压文件夹
     *
     * @param zipPath        待解压的压缩包路径
     * @param descDirPathArg 解压出的文件夹路径
     */
    public static void unZipFolder(String zipPath, String descDirPathArg) {
        // Both the archive and the target folder must canonicalize to a path under an allowed
        // prefix; otherwise nothing is extracted.
        String zipFilePath = FileUtil.getCanonicalPath(zipPath);
        String descDirPath = FileUtil.getCanonicalPath(descDirPathArg);
        if (!isInAllowSet(zipFilePath) || !isInAllowSet(descDirPath)) {
            return;
        }
        int fileNum = 0;
        try (FileInputStream zipIn = new FileInputStream(zipFilePath);
             ZipInputStream in = new ZipInputStream(zipIn)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                // A name with .. anywhere, even a file like a..b.txt, stops the whole extraction,
                // and the entries before it stay written.
                if (name.contains(DOT_AND_SLASH) || name.contains(DOT)) { // 目录跳转，..
                    break;
                }
                fileNum++;
                // The limit counts every entry, directories included; the 5001st entry returns
                // before any of it is written.
                if (fileNum > ZIP_FILE_NUMBER_THRESHOLD) {
                    Log.e(TAG, "unzip too many files, stop");
                    return;
                }
                if (entry.isDirectory()) {
                    // A directory name ends with a slash, which is cut off before the path is
                    // built; for example, logs/app/ becomes logs/app.
                    createZipDirectory(descDirPath, name.substring(0, name.length() - 1));
                } else {
                    unzipSingleFile(in, descDirPath, name);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "unZipFolder no such file");
        } catch (IOException e) {
            // This catch is also reached when sanitizeFileName finds an entry that resolves
            // outside the target folder, so such an entry ends the whole extraction.
            Log.e(TAG, "unZipFolder IOException");
        } catch (IllegalArgumentException e) {
            // ZipInputStream throws IllegalArgumentException for an entry name it cannot decode in
            // its charset.
            Log.e(TAG, "argument exception when unZip folder");
        }
    }

    /**
     * createZipDirectory
     *
     * @param descDirPath descDirPath
     * @param name        name
     * @throws IOException IOException
     */
    private static void createZipDirectory(String descDirPath, String name) throws IOException {
        String descPath;
        // Resolves the entry inside descDirPath, then checks the result against the allow set
        // again.
        descPath = sanitizeFileName(name, descDirPath);
        if (!isInAllowSet(descPath)) {
            return;
        }
        File dirFile = new File(descPath);
        // mkdirs also returns false when the folder already exists, so that case is logged too.
        if (!dirFile.mkdirs()) {
            Log.e(TAG, "unZipFolder mkdir fail");
        }
    }

    /**
     * unzipSingleFile
     *
     * @param zipIn zipIn
     * @param descDirPath descDirPath
     * @param name  name
     * @throws IOException  IOException
     */
    private static void unzipSingleFile(ZipInputStream zipIn, String descDirPath, String name) throws IOException {
        String descPath = sanitizeFileName(name, descDirPath);
        if (!isInAllowSet(descPath)) {
            return;
        }
        // The parent and the file are created before writing; an existing file is reopened and
        // overwritten.
        File childFile = new File(descPath);
        if (!createParentAndSelf(childFile)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(childFile);) {
            byte[] buffer = new byte[FILE_SIZE_KB];
            int readLen = zipIn.read(buffer);
            int totalBytesRead = 0;
            while (readLen != BUFFER_END) {
                totalBytesRead += readLen;
                // Same cut-off as copy: the chunk that would pass 500 MiB is not written and the
                // rest of the entry is skipped. getNextEntry in unZipFolder then moves past the
                // unread bytes.
                if (totalBytesRead > ZIP_FILE_SIZE_THRESHOLD) {
                    Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                    break;
                }
                out.write(buffer, 0, readLen);
                out.flush();
                readLen = zipIn.read(buffer);
            }
        } catch (IOException e) {
            Log.e(TAG, "unzipSingleFile IOException");
        }
    }

    /**
     * 防止../目录穿越
     *
     * @param singleZipEntryName singleZipEntryName
     * @param intendedDir        intendedDir
     * @return 规范后的文件路径
     * @throws IOException IOException
     */
    private static String sanitizeFileName(String singleZipEntryName, String intendedDir) throws IOException {
        // An empty name or folder yields empty text, which isInAllowSet rejects because every
        // stored prefix is non-empty.
        if (TextUtils.isEmpty(singleZipEntryName) || TextUtils.isEmpty(intendedDir)) {
            return STRING_EMPTY;
        }
        // Example: intendedDir /data/log/remote_debug/out and entry a/../../x resolve to
        // /data/log/remote_debug/x, which fails the prefix test and throws.
        String canonicalPath = new File(intendedDir, singleZipEntryName).getCanonicalPath();
        if (canonicalPath.startsWith(intendedDir)) {
            return canonicalPath;
        } else {
            throw new IOException("Path Traversal vulnerability");
        }
    }

    /**
     * Returns true when the file already exists or was created. Only one missing parent level is
     * created with mkdir, so an entry two folders deep whose folders were not listed earlier
     * returns false and is skipped.
     */
    private static boolean createParentAndSelf(File file) {
        if (file.exists()) {
            return true;
        }

        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return false;
        }

        if (!parentFile.exists()) {
            if (!parentFile.mkdir()) {
                return false;
            }
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createParentAndSelf error");
        }
        return false;
    }

    /**
     * 压缩指定的文件夹
     *
     * @param srcPath     可以是文件夹路径，也可以是文件路径
     * @param zipFilePath 生成的压缩包名字及路径
     */
    public static void zipFolder(String srcPath, String zipFilePath) {
        // Only the target is canonicalized; srcPath is used as given, and its form decides the
        // entry names built in zipFiles.
        String zipPath = FileUtil.getCanonicalPath(zipFilePath);
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(zipPath)) {
            return;
        }
        try (FileOutputStream outputStream = new FileOutputStream(zipPath);
             ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
            // Walks folders recursively and writes each file as one entry. Errors are logged per
            // file and do not stop the walk.
            zipFiles(srcPath, zipOut);
        } catch (IOException e) {
            Log.e(TAG, "zipFolder IOException");
        }
    }

    /**
     * 具体压缩操作，压缩包内的条目名是logtemp之后的相对路径。比如/sdcard/logtemp/app/YYYY-MM-DD
     *
     * @param path   文件夹或者文件路径
     * @param zipOut 生成的zip包
     */
    private static void zipFiles(String path, ZipOutputStream zipOut) {
        if (TextUtils.isEmpty(path) || zipOut == null) {
            return;
        }
        File srcFile = new File(path);
        // Anything that is not a regular file is treated as a folder, including a missing path.
        // For a missing path zipDirFiles gets no listing and returns.
        if (!srcFile.isFile()) {
            zipDirFiles(srcFile, path, zipOut);
        } else {
            try (FileInputStream in = new FileInputStream(srcFile)) {
                // The entry name is the text starting 2 characters after logtemp. Example: with
                // srcPath /sdcard/logtemp/ the walk builds /sdcard/logtemp//app/x.log, and
                // skipping logtemp plus 2 characters leaves app/x.log.
                int index = path.indexOf(LOG_TEMP) + LOG_TEMP.length() + 2;
                String entryName = path.substring(index);
                ZipEntry ze = new ZipEntry(entryName);
                zipOut.putNextEntry(ze);
                // Starting at 0 makes the first write empty; the loop then alternates read and
                // write until the end of the stream.
                int count = 0;
                while (count != BUFFER_END) {
                    zipOut.write(BUFFERS, 0, count);
                    count = in.read(BUFFERS);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "zipFiles No such file, please check!");
            } catch (IOException e) {
                Log.e(TAG, "zipFiles IOException");
            }
        }
    }

    private static void zipDirFiles(File file, String path, ZipOutputStream zipOut) {
        String[] list = file.list();
        if (list == null) {
            return;
        }
        // An empty folder becomes an entry named by its full path, so it still appears in the
        // archive.
        if (list.length <= 0) {
            ZipEntry zipEntry = new ZipEntry(path);
            try {
                zipOut.putNextEntry(zipEntry);
            } catch (IOException e) {
                Log.e(TAG, "put next entry error");
            }
        }
        // Each child is joined with the separator and passed back to zipFiles, which gives a
        // depth-first walk.
        for (String listFile : list) {
            zipFiles(path + File.separator + listFile, zipOut);
        }
    }

    /**
     * 压缩单个文件
     *
     * @param srcPath  文件路径
     * @param zipPath  压缩包路径
     * @param fileName 压缩包内的条目名
     */
    public static void zipFile(String srcPath, String zipPath, String fileName) {
        // The archive holds exactly one entry, named fileName, and any existing content at zipPath
        // is replaced.
        if (!FileUtils.isFileExistOrCreated(zipPath)) {
            return;
        }
        String srcFile = FileUtil.getCanonicalPath(srcPath);
        String destFile = FileUtil.getCanonicalPath(zipPath);
        if (NullUtil.isNull(srcFile, destFile)) {
            Log.e(TAG, "is not safe path");
            return;
        }
        try (FileInputStream in = new FileInputStream(srcFile);
             FileOutputStream outputStream = new FileOutputStream(destFile);
             ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
            ZipEntry ze = new ZipEntry(fileName);
            zipOut.putNextEntry(ze);
            int count = in.read(BUFFERS);
            while (count != BUFFER_END) {
                zipOut.write(BUFFERS, 0, count);
                count = in.read(BUFFERS);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "zipFile no such file");
        } catch (IOException e) {
            Log.e(TAG, "zipFile IO error");
        }
    }

    /**
     * 读取大文件
     *
     * @param path path
     * @return content
     */
    public static List<String> readBigFile(String path) {
        // Returns an empty list for an empty path, a missing or empty file, or an unresolvable
        // path. After an I/O error during reading it returns the empty list created before the
        // read.
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }
        File file = new File(path);
        if (!file.exists() || (file.length() == 0L)) {
            return Collections.emptyList();
        }
        String filePath = FileUtil.getCanonicalPath(path);
        if (NullUtil.isNull(filePath)) {
            Log.e(TAG, IS_NOT_SAFE_PATH);
            return Collections.emptyList();
        }
        List<String> contentList = new ArrayList<>(INIT_NUMBER);
        // 去除BuffferedReader自带的8K限制
        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             LimitInputStream inputStream = new LimitInputStream(fileInputStream, 1 << 28);
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(reader, INIT_BUFFER)) {
            // The file stream is wrapped in LimitInputStream with the argument 1 << 28
            // (268,435,456) and decoded as UTF-8.
            contentList = addListData(bufferedReader);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readBigFile no such file");
        } catch (IOException e) {
            Log.e(TAG, "readBigFile IO error");
        }
        return contentList;
    }

    private static List<String> addListData(BufferedReader bufferedReader) throws IOException {
        String string;
        List<String> contentList = new ArrayList<>(INIT_NUMBER);
        StringBuilder builder = new StringBuilder(INIT_BUFFER);
        int readLine = 0;
        while ((string = bufferedReader.readLine()) != null) {
            readLine++;
            if (readLine > FILE_BLOCK_LINES) {
                contentList.add(builder.toString());
                builder = new StringBuilder(INIT_BUFFER);
                readLine = 1;
            }
            builder.append(string);
        }

        String content = builder.toString();
        if (!TextUtils.isEmpty(content)) {
            contentList.add(content);
        }

        return contentList;
    }

    /**
     * 检查文件能否作为zip包正常打开
     *
     * @param filePath filePath
     * @return boolean
     */
    public static boolean canUnZipLogFile(String filePath) {
        // Returns true only when the canonical path is allowed and both ZipInputStream and ZipFile
        // open it and read the first entry or the entry list without an IOException. The ZipFile
        // constructor throws ZipException, an IOException, when the file has no readable central
        // directory.
        String path = FileUtil.getCanonicalPath(filePath);

        if (TextUtils.isEmpty(path) || !isInAllowSet(path)) {
            return false;
        }

        try (FileInputStream in = new FileInputStream(path);
             ZipInputStream zipIn = new ZipInputStream(in);
             ZipFile zipFile = new ZipFile(path)) {
            zipIn.getNextEntry();
            zipFile.entries();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "unZipLogFile no such file");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "unZipLogFile IO error");
            return false;
        }

        return true;
    }

    /**
     * 增加允许操作的路径，防止在任意位置进行压缩解压缩操作
     *
     * @param path 待添加的允许路径
     */
    public static void addAllowPath(String path) {
        // isInAllowSet matches prefixes as text, with or without a leading slash. Empty text is
        // ignored, so the set never holds a prefix that matches every path.
        if (!TextUtils.isEmpty(path)) {
            sAllowSet.add(path);
        }
    }

    /**
     * Example: /data/data/com.huawei.hwdetectrepair/files/a.zip matches the stored prefix once the
     * slash is added. A path that matches no prefix logs a warning and returns false.
     */
    private static boolean isInAllowSet(String path) {
        for (String allow : sAllowSet) {
            if (path.startsWith(allow) || path.startsWith(SLASH + allow)) {
                return true;
            }
        }
        Log.w(TAG, "path is not allowed");
        return false;
    }
}
