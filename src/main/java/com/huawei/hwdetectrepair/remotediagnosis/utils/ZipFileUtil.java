/*
 * Provides static file helpers for remote diagnosis: checking, creating, copying and deleting
 * files and directories, gzip decompression, zip extraction with entry-count and size limits, zip
 * creation, and reading text in fixed line blocks. Public methods that touch the file system,
 * except checkExist, first canonicalize their paths and require them to lie under one of the
 * allowlisted roots; otherwise they return early with false, an empty string, an empty list or
 * nothing. I/O exceptions are caught and logged inside each public method. Several copy loops
 * reuse one static 4 MiB buffer. A static bad-zip flag is cleared by doUncompressFile and
 * canUnZipLogFile, set by canUnZipLogFile failures and by a missing archive in unZipFolder, and
 * read through getBadZipFileTag.
 */
package com.huawei.hwdetectrepair.remotediagnosis.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.utils.AndroidUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFileUtil {
    public static final String ATTACHED_ZIP_TEMP_DIC = "unencrypt";

    private static final int BUFFER_END = -1;
    private static final int DEFAULT_SIZE = 6;
    // Zip压缩包内存储待上传附件的目录名称
    private static final String DIC_NAME_IN_ZIP = "attached";
    /**
     * Any entry name containing this substring is rejected by isEntryPathValid, so copied entries
     * cannot point above the archive root.
     */
    private static final String DOT_AND_SLASH = "../";
    private static final int FILE_BLOCK_LINES = 50;
    private static final String FILE_END_GZ = "gz";
    /**
     * Part count used by isEntryPathValid: "attached/a.log" splits into exactly 2 parts with
     * "attached" first, so it is dropped when an archive is copied.
     */
    private static final int FILE_LENGTH = 2;
    // 读取文件行数发生异常时返回该错误码
    private static final int FILE_LINE_ERR = -1;
    private static final int FILE_SIZE_FOUR_KB = 4096;
    private static final int FILE_SIZE_KB = 1024;
    private static final int FILE_SIZE_TEN = 10;
    private static final double FLOAT_ROUNDING = 0.5;
    /**
     * 4096 * 1024 = 4,194,304 bytes. It sizes BUFFERS, the BufferedReader in readBigFile and each
     * block's StringBuffer.
     */
    private static final int INIT_BUFFER = 4096 * 1024;
    private static final int INIT_BYTE = 1024;
    private static final int INIT_NUMBER = 16;
    private static final String LOG_REMOTE_PATH = "data/log/remote_debug";
    private static final String LOG_TEMP = "logtemp";
    private static final String SIZE_KB = "KB";
    private static final String SIZE_M = "M";
    private static final String SLASH = "/";
    private static final char STRING_DOT = '.';
    private static final String STRING_EMPTY = "";
    private static final String STR_ZIP_IOEXCEPTION = "zipFiles IOException";
    private static final String TAG = "ZipFileUtil";
    // 远程诊断使用的应用数据路径
    private static final String UNZIP_ORIGIN_PATH = "data/data/com.huawei.hwdetectrepair";
    private static final String UTF_8 = "UTF-8";

    /**
     * One array reused as the read buffer by appendContentInner, copy, zipFiles and zipFileWrite.
     * Its contents are meaningful only between a read and the write that follows it.
     */
    private static final byte[] BUFFERS = new byte[INIT_BUFFER];

    /**
     * Roots that every checked path must lie under. Entries may lack a leading slash, which is why
     * isInAllowList also tests each root with "/" prepended.
     */
    private static List<String> sAllowLists = new ArrayList<>(DEFAULT_SIZE);

    /**
     * True after canUnZipLogFile fails, or after unZipFolder cannot find its archive. It is reset
     * only by doUncompressFile and canUnZipLogFile.
     */
    private static boolean sIsBadZipFile;

    static {
        // Filled once at class load. The app data directory is resolved from the application
        // context at that moment.
        sAllowLists.add(LOG_REMOTE_PATH);
        sAllowLists.add(AndroidUtils.getAppDataDir(BaseApplication.getAppContext()));
        // 增加远程诊断的日志存放路径
        sAllowLists.add(UNZIP_ORIGIN_PATH);
    }

    private ZipFileUtil() {
    }

    /**
     * 检查文件/文件夹是否存在
     *
     * @param dir 文件/文件夹路径
     * @return true 存在 ;false 不存在
     */
    public static boolean checkExist(String dir) {
        // Null or empty input counts as absent. No allowlist check is applied here.
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.exists();
    }

    /**
     * 压缩文件
     *
     * @param src     源文件
     * @param dest    压缩后文件
     * @param files   要压缩的文件
     * @param replace 是否增量压缩
     * @return 成功/失败
     */
    public static boolean isAddFilesToZip(String src, String dest, String[] files, boolean replace) {
        // Both paths are canonicalized through FileUtil before the empty and allowlist checks, so
        // those checks see the canonical form.
        src = FileUtil.getCanonicalPath(src);
        dest = FileUtil.getCanonicalPath(dest);
        if (files == null || files.length <= 0 || TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)
            || !isInAllowList(new String[] {src, dest})) {
            return false;
        }

        // dest is opened for writing only after src opens as an archive. With replace, the old
        // entries are streamed out first and the new files are appended after them.
        try (ZipFile zipFile = new ZipFile(src); FileOutputStream fos = new FileOutputStream(dest);
            ZipOutputStream zos = new ZipOutputStream(fos)) {
            // copy zipFile to zos if needed
            if (replace) {
                copyContentFromZipFile(zipFile, zos);
            }
            appendContent(zos, files);
            // The value is only returned once closing succeeds, since a close failure lands in the
            // catch blocks below and gives false. Per-entry failures inside the helpers are only
            // logged.
            return true;
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "isAddFilesToZip No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, "isAddFilesToZip IO error");
        }
        return false;
    }

    private static boolean isInAllowList(String path) {
        return isInAllowList(new String[] {path});
    }

    /**
     * Every path must match at least one root, so an empty array passes. Example:
     * "/data/log/remote_debug/x.zip" fails against "data/log/remote_debug" but matches
     * "/data/log/remote_debug".
     */
    private static boolean isInAllowList(String[] paths) {
        for (String path : paths) {
            boolean isInWhiteList = false;
            for (String allowPath : sAllowLists) {
                // Paths are canonicalized again here, so callers passing raw paths, such as
                // deleteFile, are compared in canonical form.
                String canonicalPath = FileUtil.getCanonicalPath(path);
                if (isUnderDir(canonicalPath, allowPath) || isUnderDir(canonicalPath, "/" + allowPath)) {
                    isInWhiteList = true;
                    break;
                }
            }
            if (!isInWhiteList) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUnderDir(String path, String dir) {
        // Appending the slash before the prefix test keeps "/data/log/remote_debug2" from counting
        // as under "/data/log/remote_debug". The equals branch lets the root itself pass.
        return path.equals(dir) || path.startsWith(dir.endsWith(SLASH) ? dir : dir + SLASH);
    }

    private static void copyContentFromZipFile(ZipFile zipFile, ZipOutputStream zos) {
        if (zipFile == null || zos == null) {
            Log.e(TAG, "input is null");
            return;
        }
        //Zip解压的文件个数不超过5000个，单个文件大小不超过500M
        int countZipFile = 0;
        for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
            ZipEntry zipEntry = entries.nextElement();
            // A fresh entry carrying only the name is written, so size, CRC and method are
            // recomputed by ZipOutputStream. getInputStream below locates the source data by that
            // name.
            ZipEntry zipEntry2 = new ZipEntry(zipEntry.getName());
            if (!isEntryPathValid(zipEntry2)) {
                continue;
            }
            ++countZipFile;
            // Rejected names are not counted. The 5001st accepted entry, directories included,
            // ends the copy and every later entry is dropped.
            if (countZipFile <= 5000) {
                try {
                    zos.putNextEntry(zipEntry2);
                } catch (IOException exception) {
                    // 文件无法在ZipOutputStream中创建
                    Log.e(TAG, "copyContentFromZipFile putNextEntry error");
                    // If putNextEntry fails, for example on a duplicate name, no data or
                    // closeEntry is written for that entry.
                    continue;
                }
                if (!zipEntry2.isDirectory()) {
                    try (InputStream inputStream = zipFile.getInputStream(zipEntry2)) {
                        copy(inputStream, zos);
                    } catch (IOException exception) {
                        Log.e(TAG, "copy error");
                    }
                }
                try {
                    zos.closeEntry();
                } catch (IOException exception) {
                    Log.e(TAG, "closeEntry error");
                }
            } else {
                Log.e(TAG, "Too Many zip files, stop unzip.");
                break;
            }
        }
    }

    /**
     * Rejects names containing "../". It also rejects direct children of the "attached" folder, so
     * an incremental copy drops previously attached files before new ones are added under that
     * folder.
     */
    private static boolean isEntryPathValid(ZipEntry zipEntry) {
        String name = zipEntry.getName();
        if (name != null) {
            if (name.contains(DOT_AND_SLASH)) {
                return false;
            }

            String[] split = name.split(SLASH);
            // "attached/sub/x.log" has 3 parts and is kept. "attached/" splits to one part,
            // because split drops the trailing empty string, and is kept.
            if (split.length == FILE_LENGTH && DIC_NAME_IN_ZIP.equals(split[0])) {
                return false;
            }
        }

        return true;
    }

    private static void appendContent(ZipOutputStream zos, String[] files) {
        for (String file : files) {
            // Null and empty paths are skipped silently. The other files are still added.
            if (file == null || file.isEmpty()) {
                continue;
            }
            appendContentInner(zos, file);
        }
    }

    private static void appendContentInner(ZipOutputStream zos, String file) {
        String fileName = getFileName(file);
        ZipEntry zipEntry = new ZipEntry(fileName);
        InputStream inputStream = null;
        try {
            // The entry is opened before the source file. If the file cannot be opened, the
            // archive still gets an empty entry under this name, and the finally block closes it.
            zos.putNextEntry(zipEntry);
            File src = new File(file);
            inputStream = new FileInputStream(src);
            int len;
            while ((len = inputStream.read(BUFFERS)) != BUFFER_END) {
                zos.write(BUFFERS, 0, len);
            }
        } catch (IOException exception) {
            Log.e(TAG, "appendContent IO error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    Log.e(TAG, "IO exception");
                }
            }
            if (zos != null) {
                try {
                    zos.closeEntry();
                } catch (IOException exception) {
                    Log.e(TAG, "IO exception");
                }
            }
        }
    }

    /**
     * Only the last path segment is kept: "/data/log/remote_debug/a/b.log" becomes
     * "attached/b.log". Two inputs with the same file name map to the same entry name.
     */
    private static String getFileName(String file) {
        String[] split = file.split(SLASH);
        String name = STRING_EMPTY;
        int length = split.length;
        if (length > 0) {
            name = split[length - 1];
        }
        // 需要上传的文件加在解压目录DIC_NAME_IN_ZIP下
        return DIC_NAME_IN_ZIP + File.separator + name;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        if (input == null || output == null) {
            Log.e(TAG, "input is null");
            return;
        }
        int readCount;
        // 限制单个压缩文件最大为500M
        int maxSize = 500 * FILE_SIZE_KB * FILE_SIZE_KB;
        int count = 0;
        while ((readCount = input.read(BUFFERS)) != -1) {
            count += readCount;
            // The check runs before writing, so the read that crosses the limit is discarded. The
            // entry keeps only the earlier reads, and the rest of the input is left unread.
            if (count > maxSize) {
                Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                break;
            }
            output.write(BUFFERS, 0, readCount);
        }
    }

    /**
     * 创建文件夹
     *
     * @param dirPath 文件夹路径
     * @return true 创建成功/存在文件夹; false 创建失败.
     */
    public static boolean createDirIfNotExist(String dirPath) {
        dirPath = FileUtil.getCanonicalPath(dirPath);
        if (TextUtils.isEmpty(dirPath) || !isInAllowList(dirPath)) {
            return false;
        }

        File dir = new File(dirPath);
        // Returns true whenever something exists at the path, even a regular file.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     */
    public static void deleteFile(String filePath) {
        // Only an existing regular file is removed. An existing directory is left in place with no
        // log.
        if (TextUtils.isEmpty(FileUtil.getCanonicalPath(filePath)) || !isInAllowList(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(TAG, "delete File is not exist!");
        } else if (file.isFile() && !file.delete()) {
            Log.e(TAG, "delete file failed in deleteFile");
        }
    }

    /**
     * 文件复制
     *
     * @param source 源
     * @param dest   目标
     */
    public static void copyFileUsingStream(File source, File dest) {
        // Both files must already exist. The copy truncates dest and writes source into it from
        // the start.
        if (!copyFileUsingStreamCheck(source, dest)) {
            return;
        }

        try (InputStream inputStream = new FileInputStream(source);
            OutputStream outputStream = new FileOutputStream(dest)) {
            byte[] buffer = new byte[FILE_SIZE_TEN * INIT_BYTE];
            int length;
            // 以字节流写文件
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "file not found");
        } catch (IOException e) {
            Log.i(TAG, "io exception in copyFileUsingStream");
        }
    }

    private static boolean copyFileUsingStreamCheck(File source, File dest) {
        if (source == null || !source.exists() || dest == null || !dest.exists()) {
            Log.e(TAG, "source or dest file is empty");
            return false;
        }

        String[] paths = {FileUtil.getCanonicalPath(source), FileUtil.getCanonicalPath(dest)};
        if (!isInAllowList(paths)) {
            return false;
        }

        return true;
    }

    /**
     * 删除文件,或者删除文件夹以及文件夹下的所有文件
     *
     * @param dir            文件路径
     * @param isDeleteFolder true 同时删除文件夹本身; false 只删除文件夹下的文件.
     * @return true 删除成功;false 删除失败.
     */
    public static boolean deleteDir(File dir, boolean isDeleteFolder) {
        // The directory itself must pass the allowlist. Each child is rechecked when
        // deleteChildrenDir calls back into this method.
        if (dir == null || !dir.exists() || !isInAllowList(FileUtil.getCanonicalPath(dir))) {
            return false;
        }

        boolean isDelete = true;
        if (dir.isDirectory()) {
            // 文件夹删除，单独一个函数处理
            isDelete = deleteChildrenDir(dir, isDeleteFolder);
        } else {
            // 文件直接删除
            isDelete = dir.delete();
        }
        if (!isDelete) {
            Log.i(TAG, "delete failure");
        }
        return isDelete;
    }

    /**
     * The flag is passed down, so with false, nested directories are kept too and only files
     * anywhere below are removed. The first failed child stops the walk and leaves later children
     * untouched.
     */
    private static boolean deleteChildrenDir(File dir, boolean isDeleteFolder) {
        String[] children = dir.list();
        if (children == null || children.length == 0) {
            if (isDeleteFolder) {
                return dir.delete();
            } else {
                return true;
            }
        }

        for (String child : children) {
            // 递归删除目录中的子目录下
            boolean success = deleteDir(new File(dir, child), isDeleteFolder);
            if (!success) {
                return false;
            }
        }
        // 如果删除所有子文件的情况下，整个文件夹也需要删除
        if (isDeleteFolder) {
            return dir.delete();
        } else {
            return true;
        }
    }

    /**
     * gz文件解压
     *
     * @param fileSource the source
     * @return 解压后文件路径，解压失败时返回空串
     */
    public static String doUncompressFile(String fileSource) {
        // The flag is cleared but never set in this method. It only reflects later calls to
        // canUnZipLogFile or unZipFolder.
        sIsBadZipFile = false;
        fileSource = FileUtil.getCanonicalPath(fileSource);
        // Example: "/data/log/remote_debug/a.log.gz" yields extension "gz" (case-insensitive). The
        // output path drops it, giving ".../a.log" beside the source.
        String fileExtension = getExtension(fileSource);
        if (!fileExtension.equalsIgnoreCase(FILE_END_GZ)) {
            Log.e(TAG, "it's not zip file");
            return STRING_EMPTY;
        }

        if (!isInAllowList(fileSource)) {
            return STRING_EMPTY;
        }

        String fileDest = getGzFileName(fileSource);

        // The output file is created before GZIPInputStream reads the gzip header. An invalid
        // header therefore reaches the IOException branch, which deletes the created output. A
        // FileNotFoundException leaves any output in place.
        try (FileInputStream fin = new FileInputStream(fileSource);
            FileOutputStream out = new FileOutputStream(fileDest);
            GZIPInputStream gZIPInputStream = new GZIPInputStream(fin)) {
            writeOutputStream(gZIPInputStream, out);
            return fileDest;
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "doUncompressFile file not found");
        } catch (IOException exception) {
            Log.e(TAG, "doUncompressFile IOException");
            deleteFile(fileDest);
        }
        return STRING_EMPTY;
    }

    private static void writeOutputStream(GZIPInputStream gZIPInputStream, FileOutputStream out) throws IOException {
        byte[] bytes = new byte[INIT_BYTE];
        int read;
        // GZIPInputStream returns -1 at end of data, which ends the loop.
        while ((read = gZIPInputStream.read(bytes)) > 0) {
            out.write(bytes, 0, read);
        }
    }

    /**
     * 解压
     *
     * @param zipPath  源文件路径
     * @param unZipDir 解压后文件路径
     * @param maxNum   最大解压文件个数
     * @param maxSize  最大解压文件大小
     */
    public static void unZipFolder(String zipPath, String unZipDir, int maxNum, int maxSize) {
        zipPath = FileUtil.getCanonicalPath(zipPath);
        unZipDir = FileUtil.getCanonicalPath(unZipDir);
        String[] paths = {zipPath, unZipDir};
        // Both the archive and the target directory must be allowlisted. maxNum and maxSize are
        // passed through unchanged to the loop.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(unZipDir) || !isInAllowList(paths)) {
            return;
        }

        unZipLoop(zipPath, unZipDir, maxNum, maxSize);
    }

    private static void unZipLoop(String zipPath, String unZipDir, int maxNum, int maxSize) {
        try (FileInputStream fileInput = new FileInputStream(zipPath);
            ZipInputStream zipInput = new ZipInputStream(fileInput)) {
            ZipEntry zipEntry;
            // 解压的文件个数不超过maxNum个，单个文件大小不超过maxSize
            int countZipFile = 0;
            while ((zipEntry = zipInput.getNextEntry()) != null) {
                // ZipUtils maps the entry name to a path under unZipDir. An empty Optional means
                // the name was rejected, and only that entry is skipped.
                Optional<String> validFileName = ZipUtils.sanitzeFileName(zipEntry.getName(), unZipDir);
                if (!validFileName.isPresent()) {
                    Log.e(TAG, "unZipFolder() sanitze file fail, handle next file");
                    continue;
                }

                String fileName = validFileName.get();
                File unzipFile = new File(fileName);
                // Directory entries do not count toward maxNum. With maxNum 3, the fourth file
                // entry stops extraction, and the files already written stay on disk.
                if (zipEntry.isDirectory()) {
                    Log.i(TAG, "file mkdirs status " + unzipFile.mkdirs());
                } else {
                    ++countZipFile;
                    if (countZipFile > maxNum) {
                        Log.e(TAG, "Too Many zip files, stop unzip.");
                        break;
                    }
                    unzipSingleFile(zipInput, unzipFile, maxSize);
                }
            }
        } catch (FileNotFoundException exception) {
            // Only a missing archive marks the file bad here. Other IOExceptions and
            // IllegalArgumentExceptions just end the loop with whatever was already extracted.
            sIsBadZipFile = true;
            Log.e(TAG, "unZipFolder No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, "unZipFolder IOException");
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "unZipFolder IllegalArgumentException");
        }
    }

    /**
     * Parent directories are created first. Breaking out early leaves the rest of the entry
     * unread, and ZipInputStream.getNextEntry skips past it.
     */
    private static void unzipSingleFile(ZipInputStream zipInput, File unzipFile, int maxSize) throws IOException {
        createFileIfNotExist(unzipFile);
        try (FileOutputStream out = new FileOutputStream(unzipFile)) {
            int len;
            byte[] bytes = new byte[INIT_BYTE];
            int count = 0;
            // 读取压缩条目的内容，写入解压后的文件
            while ((len = zipInput.read(bytes)) != -1) {
                count += len;
                // Trace with maxSize 2048 and a 3000-byte entry read in 1024-byte chunks: 1024 and
                // 2048 are written, then 3000 exceeds the limit, so the file holds 2048 bytes.
                if (count > maxSize) {
                    Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                    break;
                }
                out.write(bytes, 0, len);
                out.flush();
            }
        } catch (IOException ioe) {
            Log.e(TAG, "unzipSingleFile IOException");
        }
    }

    /**
     * zip 压缩
     *
     * @param src    源文件
     * @param zipDir 压缩后路径
     */
    public static void zipFolder(String src, String zipDir) {
        // zipDir is the path of the zip file to write, not a directory. src may be a single file
        // or a directory tree.
        src = FileUtil.getCanonicalPath(src);
        zipDir = FileUtil.getCanonicalPath(zipDir);
        String[] paths = {src, zipDir};
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(zipDir) || !isInAllowList(paths)) {
            return;
        }

        try (FileOutputStream outZipFile = new FileOutputStream(zipDir);
            ZipOutputStream out = new ZipOutputStream(outZipFile)) {
            zipFiles(src, out);
        } catch (IOException exception) {
            Log.e(TAG, "zipFolder IOException");
        }
    }

    private static void zipFiles(String path, ZipOutputStream out) {
        if (out == null) {
            return;
        }
        File file = new File(path);
        FileInputStream inZip = null;
        try {
            // 是文件则直接添加ZIP
            if (file.isFile()) {
                // Entry names are taken from the text after the first "logtemp" plus one
                // separator. For example, ".../logtemp/a/b.txt" becomes "a/b.txt", so src is
                // expected to lie inside a logtemp directory.
                int index = path.indexOf(LOG_TEMP);
                int separatorLength = File.separator.length();
                int dirLength = LOG_TEMP.length();
                String entryName = path.substring(index + dirLength + separatorLength);
                ZipEntry zipEntry = new ZipEntry(entryName);
                inZip = new FileInputStream(file);
                // Entries are not closed explicitly here. The next putNextEntry, or closing the
                // stream in zipFolder, closes the current entry.
                out.putNextEntry(zipEntry);
                int len;
                while ((len = inZip.read(BUFFERS)) != BUFFER_END) {
                    out.write(BUFFERS, 0, len);
                }
            } else {
                zipDirFiles(file, path, out);
            }
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "zipFiles No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, STR_ZIP_IOEXCEPTION);
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException exception) {
                    Log.e(TAG, STR_ZIP_IOEXCEPTION);
                }
            }
        }
    }

    private static void zipDirFiles(File file, String path, ZipOutputStream out) throws IOException {
        // 如果是目录空文件夹的情况需要新建文件夹
        String[] children = file.list();
        // An unlistable directory contributes nothing.
        if (children == null) {
            return;
        }
        if (children.length <= 0) {
            // Only an empty directory gets its own entry, named by its last path segment plus "/".
            // Directories with children are represented only by their files.
            ZipEntry zipEntry = new ZipEntry(file.getName() + File.separator);
            out.putNextEntry(zipEntry);
        }
        // 递归压缩子目录下的文件
        int size = children.length;
        for (int index = 0; index < size; index++) {
            // Children are reached by string concatenation and recursion through zipFiles, so
            // nested directories are walked depth-first.
            String child = path + File.separator + children[index];
            zipFiles(child, out);
        }
    }

    /**
     * 文件压缩
     *
     * @param srcFile 源文件
     * @param zipDir  压缩后路径
     * @param zipName 压缩文件名称
     */
    public static void zipFile(String srcFile, String zipDir, String zipName) {
        zipDir = FileUtil.getCanonicalPath(zipDir);
        srcFile = FileUtil.getCanonicalPath(srcFile);
        // srcFile must be a regular file, otherwise nothing happens. zipDir is the output archive
        // file and zipName the single entry's name inside it.
        if (TextUtils.isEmpty(zipDir) || TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(zipName) || !isInAllowList(
            new String[] {srcFile, zipDir})) {
            return;
        }
        File file = new File(srcFile);
        if (file.isFile()) {
            try {
                // Creates parent directories and an empty file at zipDir. zipFileWrite then
                // truncates and rewrites that file.
                createFileIfNotExist(zipDir);
            } catch (IOException exception) {
                Log.e(TAG, "zipFile IOException");
                return;
            }
            zipFileWrite(file, zipDir, zipName);
        }
    }

    private static void zipFileWrite(File file, String zipDir, String zipName) {
        ZipEntry zipEntry = new ZipEntry(zipName);
        try (FileOutputStream fos = new FileOutputStream(zipDir);
            ZipOutputStream zos = new ZipOutputStream(fos)) {
            try (FileInputStream inStream = new FileInputStream(file)) {
                zos.putNextEntry(zipEntry);
                int len;
                while ((len = inStream.read(BUFFERS)) != -1) {
                    zos.write(BUFFERS, 0, len);
                }
            }
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "zipFiles No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, STR_ZIP_IOEXCEPTION);
        }
    }

    private static void createFileIfNotExist(String zipDir) throws IOException {
        File logFile = new File(zipDir);

        createFileIfNotExist(logFile);
    }

    private static void createFileIfNotExist(File logFile) throws IOException {
        if (logFile == null || logFile.exists()) {
            return;
        }
        if (logFile.getParentFile() != null) {
            // 先创建父级目录，再创建文件
            boolean mkdir = logFile.getParentFile().mkdirs();
            // createNewFile is called inside this log expression, so removing the log line would
            // stop the file from being created. mkdirs returns false when the parent already
            // exists, which is not treated as an error.
            Log.i(TAG, "createFileIfNotExist mkdir " + mkdir + ",createNewFile " + logFile.createNewFile());
        }
    }

    /**
     * 读取大文件
     *
     * @param filePath 文件路径
     * @return 各个分段内容，分段读取解决oom问题
     */
    public static List<String> readBigFile(String filePath) {
        // Returns an empty list for disallowed, missing or unreadable paths. Otherwise it returns
        // blocks of up to 50 lines each.
        filePath = FileUtil.getCanonicalPath(filePath);
        List<String> resultList = new ArrayList<>(INIT_NUMBER);
        if (TextUtils.isEmpty(filePath) || !isInAllowList(filePath)) {
            return resultList;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, "file is null");
            return resultList;
        }

        try (FileInputStream fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader, INIT_BUFFER)) {
            // 文件行数
            long totalLines = getTotalLines(filePath);
            // A -1 from getTotalLines is its error code and yields an empty list. Counting reopens
            // the file through a separate default-charset reader, so the file is read twice.
            if (totalLines < 0) {
                return resultList;
            }
            return addListsData(totalLines, reader);
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "readBigFile No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, "readBigFile IOException");
        }
        return resultList;
    }

    private static List<String> addListsData(long totalLines, BufferedReader reader) throws IOException {
        List<String> resultList = new ArrayList<>(INIT_NUMBER);
        StringBuffer sb;
        String line;
        int blocks = (int) Math.ceil((double) totalLines / FILE_BLOCK_LINES + FLOAT_ROUNDING);
        for (int blockIndex = 0; blockIndex <= blocks; blockIndex++) {
            sb = new StringBuffer(INIT_BUFFER);
            // Each block concatenates its lines with no separators. After end of file, readLine
            // keeps returning null, so the trailing blocks are empty strings.
            for (long lineIndex = 0; lineIndex < FILE_BLOCK_LINES; lineIndex++) {
                line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                }
            }
            resultList.add(new String(sb));
        }
        return resultList;
    }

    /**
     * 获取文件大小信息
     *
     * @param fileSize 文件大小
     * @return  字符串
     */
    public static String getFileSize(long fileSize) {
        String filePrint;
        // The megabyte branch applies only above 1,048,576 bytes. For example, 1536 gives
        // "1.50KB", 1048576 gives "1024.00KB" and 3145728 gives "3.00M". Locale.ROOT keeps the
        // decimal point a dot.
        if ((double) fileSize > FILE_SIZE_KB * FILE_SIZE_KB) {
            double numerator = (double) fileSize / (FILE_SIZE_KB * FILE_SIZE_KB);
            filePrint = String.format(Locale.ROOT, "%.2f", numerator) + SIZE_M;
        } else {
            filePrint = String.format(Locale.ROOT, "%.2f", (double) fileSize / FILE_SIZE_KB) + SIZE_KB;
        }
        return filePrint;
    }

    /**
     * 获得指定文件的行数
     *
     * @param filePath 文件的路径
     * @return 文件的行数(范围在 [0,Integer.MAX_VALUE]内), 异常的时候则是-1
     */
    private static int getTotalLines(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        // Counts readLine results, so a last line without a newline still counts. For example,
        // "a\nb" gives 2, "a\n" gives 1 and an empty file gives 0.
        try (FileReader fileReader = new FileReader(filePath); BufferedReader br = new BufferedReader(fileReader);
            LineNumberReader lineNumberReader = new LineNumberReader(br)) {
            // 将指定的文件转换为行读取器
            // 文件的总行数
            int totalLines = 0;
            // 读取一行的内容(字符串)
            String line = lineNumberReader.readLine();
            while (line != null) {
                totalLines++;
                line = lineNumberReader.readLine();
            }
            return totalLines;
        } catch (FileNotFoundException exception) {
            Log.e(TAG, "getTotalLines No such file, please check!");
        } catch (IOException exception) {
            Log.e(TAG, "getTotalLines IOException");
        }
        // 表示发生了异常
        return FILE_LINE_ERR;
    }

    private static String getExtension(String str) {
        if (null == str) {
            return STRING_EMPTY;
        }
        int i = str.lastIndexOf(STRING_DOT);
        String ext = STRING_EMPTY;
        // A dot at index 0 or as the last character yields "". The last dot anywhere in the string
        // is used, so "x.tar.gz" gives "gz".
        if ((i > 0) && (i < (str.length() - 1))) {
            ext = str.substring(i + 1);
        }
        return ext;
    }

    private static String getGzFileName(String str) {
        if (null == str) {
            return STRING_EMPTY;
        }
        int i = str.lastIndexOf(STRING_DOT);
        String ext = STRING_EMPTY;
        // Cuts at the last dot: "a.log.gz" gives "a.log". A name with no usable dot gives "".
        if ((i > 0) && (i < (str.length() - 1))) {
            ext = str.substring(0, i);
        }
        return ext;
    }

    /**
     * 获取是否解压zip文件有问题的标志位
     *
     * @return 解压的zip文件是否有问题
     */
    public static boolean getBadZipFileTag() {
        // Reports the flag left by the most recent canUnZipLogFile, unZipFolder or
        // doUncompressFile call.
        return sIsBadZipFile;
    }

    /**
     * 判断是否可以解压日志文件
     *
     * @param zipPath 解压日志文件路径
     */
    public static void canUnZipLogFile(String zipPath) {
        zipPath = FileUtil.getCanonicalPath(zipPath);
        if (TextUtils.isEmpty(zipPath) || !isInAllowList(zipPath)) {
            // A disallowed or empty path is marked bad without opening anything.
            sIsBadZipFile = true;
            return;
        }

        sIsBadZipFile = false;
        try (FileInputStream zipFile = new FileInputStream(zipPath);
            ZipInputStream zipInput = new ZipInputStream(zipFile);
            ZipFile zipFile1 = new ZipFile(zipPath)) {
            // The results are not used. The probe is that both opening ZipFile, which reads the
            // central directory, and reading the first local header succeed. Any failure lands in
            // a catch block and marks the file bad.
            zipInput.getNextEntry();
            zipFile1.entries();
        } catch (FileNotFoundException e) {
            sIsBadZipFile = true;
            Log.e(TAG, "unZipFolder FileNotFound");
        } catch (IOException error) {
            Log.e(TAG, "open zipfile error");
            sIsBadZipFile = true;
        }
    }
}
