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
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Utilities of file operation.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int INIT_SIZE = 16;
    private static final int FILE_SIZE_KB = 1024;
    private static final int FILE_SIZE_TEN = 10;
    private static final String SIZE_KB = "KB";
    private static final String SIZE_M = "M";
    private static final int INIT_BYTE = 1024;
    private static final String STRING_EMPTY = "";
    private static final char STRING_DOT = '.';

    private FileUtils() {
    }

    /**
     * File whether exist.
     *
     * @param filePath File path
     * @return true exist
     */
    public static boolean isFileExistOrCreated(String filePath) {
        // Also returns true when the path already exists as a directory.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }

        try {
            // Returns false if the file appeared in the meantime. A missing parent directory
            // throws and ends up as false.
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "create new file error");
            return false;
        }
    }

    /**
     * create dir.
     *
     * @param filePath filePath
     * @return true - success, false - fail
     */
    public static boolean createDirIfNotExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdirs also creates missing parents. An existing regular file at this path still
            // counts as success.
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Delete file
     *
     * @param filePath File path
     * @throws SecurityException for Security
     */
    public static void deleteFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i(TAG, "delete File is not exist!");
            return;
        }
        // Only regular files are removed; a directory at this path is left alone.
        if (file.isFile() && !file.delete()) {
            Log.e(TAG, "delete file failed in deleteFile");
        }
    }

    /**
     * delete dir or file
     *
     * @param file: dir or file path
     */
    public static void deleteDirOrFile(File file) {
        if (file == null) {
            Log.w(TAG, "deleteDirOrFile input is null");
            return;
        }
        File[] files;
        // Anything that is not a directory, including a path that does not exist, is deleted
        // directly. A failure is only logged.
        if (!file.isDirectory()) {
            if (!file.delete()) {
                Log.w(TAG, "delete file fail");
            }
            return;
        }
        files = file.listFiles();
        // listFiles gives null on an I/O error. Then the children are skipped, and deleting a
        // non-empty directory fails below.
        if (files != null) {
            for (File f : files) {
                deleteDirOrFile(f);
            }
        }
        // Children go first, because a directory can only be deleted once it is empty.
        if (!file.delete()) {
            Log.w(TAG, "delete dir fail");
        }
    }

    /**
     * Get file name before extension
     *
     * @param file file name
     * @return file name before extension
     */
    public static String getGzFileName(String file) {
        if (file == null) {
            return STRING_EMPTY;
        }
        // Examples: "log.gz" gives "log", "a.tar.gz" gives "a.tar". "log", ".gz" and "log." all
        // give "".
        int index = file.lastIndexOf(STRING_DOT);
        if (index > 0 && index < file.length() - 1) {
            return file.substring(0, index);
        }
        return STRING_EMPTY;
    }

    /**
     * Read lines from file.
     *
     * @param filePath file path
     * @return lines of the file, empty on failure
     */
    public static List<String> readLinesInFile(String filePath) {
        // Empty path, missing file and read error all give an empty list, so callers cannot tell
        // them apart.
        if (TextUtils.isEmpty(filePath)) {
            return Collections.emptyList();
        }
        List<String> content = new ArrayList<>(INIT_SIZE);
        File file = new File(filePath);
        if (!file.exists()) {
            return Collections.emptyList();
        }
        // Reading is limited to 256 MB.
        try (FileInputStream in = new FileInputStream(filePath);
             LimitInputStream inputStream = new LimitInputStream(in, 268435456L);
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            // The FileInputStream is its own resource because LimitInputStream does not close the
            // stream it wraps.
            String line;
            // Past the limit, the reader sees end of stream. Lines beyond 256 MB are dropped, and
            // the last line kept may be cut short.
            while ((line = bufferedReader.readLine()) != null) {
                content.add(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "readLineFile IOException");
            return Collections.emptyList();
        }
        return content;
    }

    /**
     * Write lines to file
     *
     * @param filePath file path
     * @param content file content
     */
    public static void writeLinesInFile(String filePath, String content) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content)) {
            return;
        }
        File file = new File(filePath);
        // An existing file is appended to. Each call adds the content followed by one line
        // separator.
        boolean append = file.exists();
        if (!isFileExistOrCreated(filePath)) {
            return;
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file, append);
             OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)) {
            writer.write(content);
            writer.write(System.lineSeparator());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeLineFile no such file");
        } catch (IOException e) {
            Log.e(TAG, "writeLineFile IOException");
        }
    }

    /**
     * Copy file.
     *
     * @param src source file
     * @param dest target file
     */
    public static void copyFileUsingStream(File src, File dest) {
        if (src == null || !src.exists()) {
            Log.e(TAG, "source file is empty");
            return;
        }
        // The destination must already exist. It is not created here, and its old content is
        // replaced.
        if (dest == null || !dest.exists()) {
            Log.e(TAG, "dest file is empty");
            return;
        }
        String srcPath = FileUtil.getCanonicalPath(src);
        String destPath = FileUtil.getCanonicalPath(dest);
        // The copy stops when NullUtil.isNull reports either canonical path.
        if (NullUtil.isNull(destPath, srcPath)) {
            Log.e(TAG, "is not safe path");
            return;
        }

        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destPath)) {
            int len;
            // 1024 * 10 = 10240-byte buffer.
            byte[] buf = new byte[INIT_BYTE * FILE_SIZE_TEN];
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "file not found");
        } catch (IOException e) {
            Log.i(TAG, "io exception in copyFileUsingStream");
        }
    }

    /**
     * Get file size. The unit is M.
     *
     * @param size file size.
     * @return A string with units.
     */
    public static String getFileSize(long size) {
        // The maximum file display is M. If it is more than M, use M as the unit.
        if (size > FILE_SIZE_KB * FILE_SIZE_KB) {
            // Example: 1572864 gives "1.50M". Exactly 1048576 is not greater, so it shows as
            // "1024.00KB".
            double fileSize = (double) size / (FILE_SIZE_KB * FILE_SIZE_KB);
            return String.format(Locale.ROOT, "%.2f", fileSize) + SIZE_M;
        }

        // Example: 512 gives "0.50KB". Locale.ROOT keeps '.' as the decimal separator.
        double fileSize = (double) size / FILE_SIZE_KB;
        return String.format(Locale.ROOT, "%.2f", fileSize) + SIZE_KB;
    }

    /**
     * Get extension
     *
     * @param file file name
     * @return extension
     */
    public static String getExtension(String file) {
        if (file == null) {
            return STRING_EMPTY;
        }
        // Examples: "a.tar.gz" gives "gz". ".bashrc", "log." and "log" give "".
        int index = file.lastIndexOf(STRING_DOT);
        if (index > 0 && index < file.length() - 1) {
            return file.substring(index + 1);
        }
        return STRING_EMPTY;
    }

    /**
     * delete dir.
     *
     * @param dir File path type
     * @param deleteDir Wheter to delete dir
     * @return Whether to delete successfully
     */
    public static boolean deleteDir(File dir, boolean deleteDir) {
        // A missing path counts as a failed delete.
        if (dir == null || !dir.exists()) {
            return false;
        }

        boolean result;
        if (dir.isDirectory()) {
            // When deleteDir is false, the flag is passed down, so all regular files go but every
            // directory, nested ones included, is kept.
            result = deleteChildrenDir(dir, deleteDir);
        } else {
            result = dir.delete();
        }

        if (!result) {
            Log.i(TAG, "delete failure");
        }

        return result;
    }

    private static boolean deleteChildrenDir(File dir, boolean deleteDir) {
        String[] files = dir.list();
        if (files == null || files.length == 0) {
            // An empty directory only counts as deleted when deleteDir is true. Otherwise it is
            // kept and counted as success.
            return deleteDir ? dir.delete() : true;
        }

        for (String loop : files) {
            File delFile = new File(dir, loop);
            if (!deleteDir(delFile, deleteDir)) {
                // Stop at the first child that fails to delete.
                return false;
            }
        }

        return deleteDir ? dir.delete() : true;
    }
}
