/*
 * Writes one zip archive at a destination path from either a directory tree or a single file.
 * There are two public entry points. isCompressed reports failures through LogStatusRecorder,
 * while isCompressedFiles only logs them. Both choose the directory branch only for an existing
 * directory that has a parent; every other path, including a missing one, is treated as a file.
 * All helpers write the outcome into the instance field mIsCompressedOne, which the entry point
 * then returns. One instance should therefore not be shared by concurrent calls.
 */
package com.huawei.hwdetectrepair.commonlibrary.logcollection.util;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 日志压缩
 */
public class LogCompressUtil {
    private static final int BUFFER = 2048;
    private static final String TAG = "LogCompressUtil";
    private static final int INDEX_ERROR_CODE = -1;
    private static final String INDEX_CHAR = "/";
    private static final String UNABLE_TO_READ_THE_SOURCE_FILE_I_E =
        "Unable to read the source file i.e.";
    private static final String THE_SOURCE_PATH_DOESNT_EXIST = "The source path doesnt exist";
    private static final String NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS =
        "not enough space available to compress";
    /**
     * Set to true as soon as a zip entry is opened, and reset to false by any caught failure or
     * failed space check. It is the value both public methods return.
     */
    private boolean mIsCompressedOne = false;

    /**
     * isCompressed
     *
     * @param dir dir
     * @param destFilePath destFilePath
     * @return boolean
     */
    public boolean isCompressed(String dir, String destFilePath) {
        if (dir == null || destFilePath == null) {
            return false;
        }

        File file = new File(dir);
        // The parent check matters because the directory branch uses the parent's path length as
        // the entry-name prefix. A root directory has no parent, so it goes to the file branch.
        if (file.isDirectory() && file.getParent() != null) {
            // Compress the directory
            compressDirectoryAndRecord(dir, file, destFilePath);
        } else {
            // Compress the file
            compressFileAndRecord(dir, file, destFilePath);
        }

        return mIsCompressedOne;
    }

    /**
     * isCompressedFiles
     *
     * @param dir dir
     * @param destFilePath destFilePath
     * @param isTail isTail
     * @return boolean
     */
    public boolean isCompressedFiles(String dir, String destFilePath, boolean isTail) {
        if (dir == null || destFilePath == null) {
            return false;
        }

        File file = new File(dir);
        if (file.isDirectory() && file.getParent() != null) {
            // Compress the directory
            compressDirectory(dir, file, destFilePath, isTail);
        } else {
            // Compress the file
            compressFiles(dir, destFilePath);
        }

        return mIsCompressedOne;
    }

    private void compressDirectoryAndRecord(String dir, File file, String destFilePath) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(destFilePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zippedOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            // Strips the parent path from each entry name, so the folder's own name stays in the
            // archive. For example, with dir "/data/log/x", the file "/data/log/x/a.txt" becomes
            // the entry "/x/a.txt".
            mIsCompressedOne = isZipSubFolder(zippedOutputStream, file, file.getParent().length());
            if (!mIsCompressedOne) {
                LogStatusRecorder.isUpdatedLogFile(NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS + file.getName());
                LogStatusRecorder.updateError(LogCollectionParamEX.LOGLIST_UPLOAD_ERROR);
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "compressDirectoryAndRecord FileNotFoundException");
            mIsCompressedOne = false;
            LogStatusRecorder.isUpdatedLogFile(THE_SOURCE_PATH_DOESNT_EXIST + dir);
        } catch (IOException ex) {
            Log.e(TAG, "compressDirectoryAndRecord IOException");
            mIsCompressedOne = false;
            LogStatusRecorder.isUpdatedLogFile(UNABLE_TO_READ_THE_SOURCE_FILE_I_E + dir);
        }
    }

    private void compressFileAndRecord(String dir, File file, String destFilePath) {
        // Compares the free space reported with no path argument against the source size before
        // the destination is created. Here an insufficient-space result records both a message and
        // the error code.
        if (LogStatusRecorder.getAvailableSpaceInBytes() < file.length()) {
            LogStatusRecorder.isUpdatedLogFile(
                NOT_ENOUGH_SPACE_AVAILABLE_TO_COMPRESS + file.getName());
            LogStatusRecorder.updateError(LogCollectionParamEX.LOGLIST_UPLOAD_ERROR);
            mIsCompressedOne = false;
            return;
        }

        // A FileNotFoundException can come from opening the destination or from opening the
        // source.
        try (FileOutputStream fileOutputStream = new FileOutputStream(destFilePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zippedOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            byte[] data = new byte[BUFFER];
            int bytesRead;
            try (FileInputStream fis = new FileInputStream(dir);
                 BufferedInputStream bis = new BufferedInputStream(fis, BUFFER)) {
                ZipEntry zipEntry = new ZipEntry(getLastPathComponent(dir));
                zippedOutputStream.putNextEntry(zipEntry);
                // Set before any bytes are copied. A read error during the copy loop is caught
                // below and clears the flag again.
                mIsCompressedOne = true;
                while ((bytesRead = bis.read(data, 0, BUFFER)) != -1) {
                    zippedOutputStream.write(data, 0, bytesRead);
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "compressFileAndRecord FileNotFoundException");
            LogStatusRecorder.isUpdatedLogFile(THE_SOURCE_PATH_DOESNT_EXIST + dir);
            mIsCompressedOne = false;
        } catch (IOException ex) {
            Log.e(TAG, "compressFileAndRecord IOException");
            LogStatusRecorder.isUpdatedLogFile(UNABLE_TO_READ_THE_SOURCE_FILE_I_E + dir);
            mIsCompressedOne = false;
        }
    }

    private void compressDirectory(String dir, File file, String destFilePath, boolean isTail) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(destFilePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zippedOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            // With isTail false, the whole source directory path is stripped instead. For dir
            // "/data/log/x", the file "/data/log/x/a.txt" becomes "/a.txt" and the folder name is
            // dropped.
            if (isTail) {
                mIsCompressedOne = isZipSubFolder(zippedOutputStream, file, file.getParent().length());
            } else {
                mIsCompressedOne = isZipSubFolder(zippedOutputStream, file, dir.length());
            }
        } catch (FileNotFoundException ex) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressDirectory FileNotFoundException");
        } catch (IOException ex) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressDirectory IOException");
        }
    }

    private void compressFiles(String dir, String destFilePath) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(destFilePath);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
             ZipOutputStream zippedOutputStream = new ZipOutputStream(bufferedOutputStream)) {
            byte[] data = new byte[BUFFER];
            int bytesRead;
            try (FileInputStream fis = new FileInputStream(dir);
                 BufferedInputStream bis = new BufferedInputStream(fis, BUFFER)) {
                ZipEntry zipEntry = new ZipEntry(getLastPathComponent(dir));
                zippedOutputStream.putNextEntry(zipEntry);
                mIsCompressedOne = true;
                while ((bytesRead = bis.read(data, 0, BUFFER)) != -1) {
                    zippedOutputStream.write(data, 0, bytesRead);
                }
            }
        } catch (FileNotFoundException ex) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressFiles FileNotFoundException");
        } catch (IOException ex) {
            mIsCompressedOne = false;
            Log.e(TAG, "compressFiles IOException");
        }
    }

    /**
     * Returns the text after the last "/". For example, "/data/a.txt" gives lastIndex 6 and the
     * result "a.txt". A string with no slash is returned whole, and an empty string stays empty.
     */
    private String getLastPathComponent(String dir) {
        String result;
        int lastIndex;
        if (TextUtils.isEmpty(dir) || dir.lastIndexOf(INDEX_CHAR)
            == INDEX_ERROR_CODE) {
            lastIndex = 0;
        } else {
            lastIndex = dir.lastIndexOf(INDEX_CHAR) + 1;
        }
        result = dir.substring(lastIndex);
        return result;
    }

    /**
     * Walks the tree depth-first and zips each regular file in listing order. listFiles returns
     * null for a non-directory or on an I/O error, which yields false. An empty directory yields
     * true with no entries written.
     */
    private boolean isZipSubFolder(ZipOutputStream zos, File fileDirectory, int basePathLength) {
        File[] fileList = fileDirectory.listFiles();
        if (fileList == null) {
            return false;
        }
        for (File sourceFile : fileList) {
            // Recursive
            if (sourceFile.isDirectory()) {
                isZipSubFolder(zos, sourceFile, basePathLength);
            } else {
                // Before each file, requires FieldLogConstant.FIELD_LOG_PATH to exist and to have
                // at least as many free bytes as the file's length. The first file that fails
                // either check ends the whole walk with false, and files already written stay in
                // the archive.
                File sdcard = new File(FieldLogConstant.FIELD_LOG_PATH);
                if (!sdcard.exists()) {
                    return false;
                }
                if (LogStatusRecorder.getAvailableSpaceInBytes(
                    FieldLogConstant.FIELD_LOG_PATH) < sourceFile.length()) {
                    LogStatusRecorder.updateError(
                        LogCollectionParamEX.LOGLIST_UPLOAD_ERROR);
                    return false;
                }
                zipSubFolder(zos, basePathLength, sourceFile);
            }
        }
        // Reached once every file at this level has passed the checks, whether or not any entry
        // was actually written.
        return true;
    }

    // Compressed file
    private void zipSubFolder(ZipOutputStream zipOutputSteam, int basePathLength, File sourceFile) {
        final int byteCount = BUFFER;
        String filePath = sourceFile.getPath();
        byte[] data = new byte[byteCount];
        int count;
        try (FileInputStream fis = new FileInputStream(filePath);
             BufferedInputStream bis = new BufferedInputStream(fis, byteCount)) {
            // Cuts basePathLength characters off the front of the path to form the entry name. A
            // path shorter than that throws IndexOutOfBoundsException, which is caught below.
            String unmodifiedFilePath = filePath.substring(basePathLength);
            ZipEntry entry = new ZipEntry(unmodifiedFilePath);
            zipOutputSteam.putNextEntry(entry);
            mIsCompressedOne = true;
            while ((count = bis.read(data, 0, byteCount)) != -1) {
                zipOutputSteam.write(data, 0, count);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            Log.e(TAG, "IOException or IndexOutOfBoundsException");
        }
    }
}
