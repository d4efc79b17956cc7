/*
 * Reads text files, zips files and reads a file backwards line by line. readFile returns an empty
 * string for a missing or unreadable file, a null result or an IOException, and
 * readFileWithoutNewLine builds on it. zipFile takes its sources from getFiles and writes them
 * into a temporary zip in the destination's folder, deleting each source once it is added, then
 * renames the zip to the destination. zipLogFile applies this to the .log files of one folder.
 * ReverseReader keeps an open file and a backwards cursor across readLine calls and must be closed
 * with closeFile.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.huawei.android.os.FileUtilsEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * io operation
 *
 */
public class FileOpenHelper {
    private static final String LOG_FILE_SUFFIX = ".log";

    /**
     * The zip is written under this name and renamed to the destination only after the archive
     * stream is closed.
     */
    private static final String TEMP_FILE_NAME = "just_for_temp.gz";

    private static final String TAG = "FileOpenHelper";

    private static final String EMPTY_STRING = "";

    private static final int FILE_END_FLAG = -1;

    private static final int BYTE_INIT_SIZE = 1024;

    private static final int DEFAULT_SIZE = 10;

    private static final String RANDOM_ACCESS_MODE = "r";

    private static final String REGEX = "\\r|\\n";

    private static final char NEXT_LINE = '\n';

    private static final char RETURN_TO_NEXT = '\r';

    private FileOpenHelper() {
    }

    /**
     * readFile
     *
     * @param path path
     * @return String
     */
    public static String readFile(final String path) {
        try {
            File file = new File(path);
            // Each failure case falls through to the empty string, so callers get "" rather than
            // null.
            if (file.exists() && file.canRead()) {
                String result = FileUtilsEx.readTextFile(file, 0, null);
                if (result != null) {
                    return result;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read file failed.");
        }
        return EMPTY_STRING;
    }

    /**
     * readFile function without new line
     *
     * @param path path
     * @return String
     */
    public static String readFileWithoutNewLine(final String path) {
        String text = readFile(path);
        // Each CR or LF is removed with nothing put in its place, so "a\r\nb" becomes "ab".
        return text.replaceAll(REGEX, EMPTY_STRING);
    }

    /**
     * zipFile
     * rename tmp file to dst after zipping, whether zipping succeeded or not
     *
     * @param src         src
     * @param dst         dst
     * @param fileFilter  fileFilter
     */
    public static void zipFile(final File src, final String dst, FileFilter fileFilter) {
        List<File> files = getFiles(src, dst, fileFilter);
        // getFiles returns an empty list when src is null, absent or neither file nor folder, or
        // when dst is null; nothing is created or renamed then.
        if (files == null) {
            return;
        }
        if (files.size() == 0) {
            return;
        }
        // The temporary file sits in dst's parent folder, so the final rename stays inside one
        // folder.
        File tmpFile = new File(new File(dst).getParent() + File.separator + TEMP_FILE_NAME);
        BufferedInputStream bis = null;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(tmpFile));
            byte[] buf = new byte[BYTE_INIT_SIZE];
            for (File file : files) {
                bis = new BufferedInputStream(new FileInputStream(file));
                try {
                    zos.putNextEntry(new ZipEntry(file.getName()));
                } catch (IOException e) {
                    Log.e(TAG, "zipFile putNextEntry error");
                    // A file whose entry cannot be started is skipped and is not deleted.
                    continue;
                }
                int read;
                while ((read = bis.read(buf)) > 0) {
                    zos.write(buf, 0, read);
                }
                zos.closeEntry();
                bis.close();
                // A source is deleted only after its whole entry is written, so an IOException
                // part way through leaves that file on disk.
                if (!file.delete()) {
                    Log.e(TAG, "delete file failed:" + file.getName());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "zip file got exception.");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close file failed.");
                }
            }
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close file failed.");
                }
            }
            // This runs in finally, so the temporary zip is renamed to dst even after an error and
            // may then hold only the entries written before it.
            if (!tmpFile.renameTo(new File(dst))) {
                Log.e(TAG, "tmp file rename failed.");
            }
        }
    }

    private static List<File> getFiles(final File src, final String dst, FileFilter fileFilter) {
        List<File> fileList = new ArrayList<File>(DEFAULT_SIZE);
        if (src == null || !src.exists() || dst == null) {
            return fileList;
        }
        // A single file is zipped alone. A folder gives only its direct children that pass the
        // filter, with no descent into subfolders.
        if (src.isFile()) {
            fileList.add(src);
        } else if (src.isDirectory()) {
            File[] files = src.listFiles(fileFilter);
            if (files != null) {
                fileList.addAll(Arrays.asList(files));
            }
        } else {
            Log.e(TAG, "src is not file or directory.");
        }

        return fileList;
    }

    /**
     * zipLogFile zip log files under dirPath.
     *
     * @param dirPath dirPath
     * @param zipName zipName
     */
    public static void zipLogFile(String dirPath, String zipName) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        // The archive is written inside dirPath itself, and each .log file it takes is deleted
        // after being zipped.
        zipFile(new File(dirPath),
                dirPath + File.separator + zipName,
                new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(LOG_FILE_SUFFIX);
                    }
                });
    }

    /**
     * reads a file line by line from its end to its start
     */
    public static class ReverseReader {
        RandomAccessFile mRandomAccessFile = null;

        /**
         * Offset where reading began, 0 for a newly opened file; readLine scans only while the
         * cursor is above it.
         */
        long mStart = 0;

        /**
         * Offset of the next byte to examine, moving from the last byte toward 0.
         */
        long mNextEnd = 0;

        long mLen = 0;

        public ReverseReader(String fileName) {
            try {
                mRandomAccessFile = new RandomAccessFile(fileName, RANDOM_ACCESS_MODE);
                mLen = mRandomAccessFile.length();
                mStart = mRandomAccessFile.getFilePointer();
                // For an empty file this is -1, so the seek throws, the error is logged, and
                // isEndofStream is already true.
                mNextEnd = mStart + mLen - 1;
                mRandomAccessFile.seek(mNextEnd);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found.");
            } catch (IOException e) {
                Log.e(TAG, "[ReverseReader] occur io exception.");
            }
        }

        public boolean isEndofStream() {
            // Once the cursor is at 0 or below, readLine's loop does not run and it returns null.
            return mNextEnd <= 0;
        }

        /**
         * readLine from file
         *
         * @return read line
         */
        public String readLine() {
            String line = null;
            // Each pass reads the byte under the cursor, and a CR or LF means the text after it is
            // a whole line. For "ab\ncd", the first call scans 'd', 'c', then the '\n' at 2 and
            // returns "cd" with the cursor at 1. The second call scans 'b', reaches 0 and returns
            // "ab", and a third returns null.
            while (mNextEnd > mStart) {
                if (line != null) {
                    break;
                }
                try {
                    int myChar = mRandomAccessFile.read();
                    if (myChar == NEXT_LINE || myChar == RETURN_TO_NEXT) {
                        // RandomAccessFile.readLine maps each byte to one char. At a trailing
                        // separator it is at end of file and yields null, so a final newline gives
                        // no empty line.
                        line = mRandomAccessFile.readLine();
                    }
                    mNextEnd--;
                    mRandomAccessFile.seek(mNextEnd);
                    if (mNextEnd == 0) {
                        if (line == null) {
                            // No separator was found before offset 0, so the text from offset 0 is
                            // the first line.
                            line = mRandomAccessFile.readLine();
                        } else {
                            // A line was already found here, so the first line is left for the
                            // next call, which reads it from offset 0.
                            int firstChar = mRandomAccessFile.read();
                            if (firstChar != NEXT_LINE && firstChar != RETURN_TO_NEXT) {
                                // Moving the cursor back to 1 keeps the next call's loop running.
                                // If the file starts with a separator, the cursor stays at 0 and
                                // that empty first line is never returned.
                                mNextEnd++;
                            }
                            mRandomAccessFile.seek(0);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "[readLine] occur io exception.");
                }
            }
            return line;
        }

        /**
         * The constructor leaves the file open, so this must be called when reading ends.
         */
        public void closeFile() {
            try {
                if (mRandomAccessFile != null) {
                    mRandomAccessFile.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "[closeFile] occur io exception.");
            }
        }
    }
}
