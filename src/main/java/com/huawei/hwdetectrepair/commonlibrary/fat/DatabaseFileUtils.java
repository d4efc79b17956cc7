/*
 * Collects database files that match a name pattern from a directory tree and places them in the
 * app's databases directory. Plain files are copied there, and files whose names contain zip have
 * their entries extracted there. getFileList walks the tree and filters names with checkFileName's
 * regular expression. copyDbFile then sends each hit through copyFile or unZipFile, and unZipFile
 * hands each accepted entry to unzipSingleFile. Extraction refuses paths containing .., handles at
 * most 5000 entries and cuts any single entry off near 500 MiB. createTable runs
 * semicolon-separated SQL against a database file given by path.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DatabaseFileUtils {
    private static final String TAG = "DatabaseFileUtils";

    private static final String FILE_ZIP = "zip";

    private static final int INIT_LIST_SIZE = 10;

    private static final String DATABASE = "databases";

    private static final String UPPER_FOLDER = "../";

    private static final String UPPER_DIRECTORY = "..";

    private static final String ISO_8859_1 = "8859_1";

    private static final int BUFF_SIZE = 1024 * 1024;

    /**
     * This is a 500 MiB cap on the bytes written per extracted entry; 500 * 1024 * 1024 =
     * 524288000 still fits in an int.
     */
    private static final int FILE_SIZE_THRESHOLD = 500 * 1024 * 1024;

    private static final int FILE_NUMBER_THRESHOLD = 5000;

    private static final int BYTE_SIZE = 1444;

    private static final String GB_2312 = "GB2312";

    private static final String SEMICOLON_SYMBOL = ";";

    private DatabaseFileUtils() {

    }

    /**
     * get the dir in data dir
     *
     * @return String of db path
     */
    public static String getDatabasePath() {
        StringBuilder stringBuilder = new StringBuilder();

        // The result always ends with a separator, as in <data dir>/databases/, which copyFile and
        // copyDbFile rely on when they append a bare file name.
        stringBuilder.append(CommonUtils.getAppDataDir(BaseApplication.getAppContext()))
                .append(File.separator)
                .append(DATABASE)
                .append(File.separator);

        return stringBuilder.toString();
    }

    /**
     * get file list
     *
     * @param strPathIn directory to search
     * @param strPattern file name pattern
     * @param bloopfile whether to search sub directories
     * @return List<String>
     */
    public static List<String> getFileList(String strPathIn, String strPattern,
                                           boolean bloopfile) {
        if (strPathIn == null || strPattern == null) {
            Log.w(TAG, "getFileList input is null");
            return Collections.emptyList();
        }

        File dir = new File(strPathIn);
        File[] files = dir.listFiles();
        List<String> filelist = new ArrayList<>(INIT_LIST_SIZE);
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list rather than an error.
        if (files == null) {
            return filelist;
        }
        int iarraylen = files.length;
        for (int i = 0; i < iarraylen; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                // Subdirectories are skipped unless bloopfile is set. When it is set, the
                // recursion below resolves each subdirectory to its canonical path and merges its
                // matches, depth first.
                if (!bloopfile) {
                    continue;
                }

                String strFile;
                try {
                    strFile = file.getCanonicalPath();
                } catch (IOException exception) {
                    Log.e(TAG, "get path error");
                    continue;
                }
                List<String> filelist2 = getFileList(strFile, strPattern, bloopfile);
                if (!NullUtil.isNull(filelist2)) {
                    filelist.addAll(filelist2);
                }
            } else {
                String strFileName = file.getName();
                // Pattern and name are both lowercased with the default locale, so matching
                // ignores case; for example, pattern .*\.DB becomes .*\.db and accepts Repair.db.
                if (!checkFileName(strPattern.toLowerCase(Locale.getDefault()),
                        strFileName.toLowerCase(Locale.getDefault()))) {
                    continue;
                }
                String strFile;
                try {
                    strFile = file.getCanonicalPath();
                } catch (IOException exception) {
                    Log.e(TAG, "strFile error");
                    return filelist;
                }
                // Entries are canonical paths, with names as stored on disk.
                filelist.add(strFile);
            }
        }

        return filelist;
    }

    /*
     * unzip the file
     */
    public static List<String> unZipFile(File srcZipFile, String dstPath) {
        List<String> unzipFiles = new ArrayList<>(INIT_LIST_SIZE);
        if (srcZipFile == null || dstPath == null) {
            Log.w(TAG, "unZipFile input is null");
            return unzipFiles;
        }

        // Determine whether the file name contains a vulnerability path
        if (dstPath.contains(UPPER_DIRECTORY) || dstPath.contains(UPPER_FOLDER) ||
                srcZipFile.getName().contains(UPPER_DIRECTORY) ||
                srcZipFile.getName().contains(UPPER_FOLDER)) {
            return unzipFiles;
        }
        File fList = new File(dstPath);
        if (!fList.exists()) {
            boolean result = fList.mkdirs();
            if (!result) {
                return unzipFiles;
            }
        }
        int unzipFileNumber = 0;
        try (ZipFile fZip = new ZipFile(srcZipFile)) {
            Enumeration<? extends ZipEntry> entries = fZip.entries();
            while (entries.hasMoreElements()) {
                // The counter rises before each entry is taken, so entries 1 to 5000 are processed
                // and the 5001st ends the loop.
                unzipFileNumber++;
                if (unzipFileNumber > FILE_NUMBER_THRESHOLD) {
                    Log.e(TAG, "Too Many zip files, stop unzip.");
                    break;
                }
                ZipEntry zipEntry = entries.nextElement();
                String uncompressedFileName = zipEntry.getName();

                // Determine whether the file name contains a vulnerability path
                if (uncompressedFileName.contains(UPPER_DIRECTORY) ||
                        uncompressedFileName.contains(UPPER_FOLDER)) {
                    continue;
                }
                // sanitzeFileName yields the destination path for the entry under dstPath, or an
                // empty Optional when it declines the entry; declined entries are logged and
                // skipped.
                Optional<String> prefixPath = ZipUtils.sanitzeFileName(uncompressedFileName,
                        dstPath);
                if (!prefixPath.isPresent()) {
                    Log.e(TAG, "unZipFile() sanitze file fail, handle next file");
                    continue;
                }
                // The sanitized path's ISO-8859-1 bytes are re-decoded as GB2312 to form the file
                // name that is actually written.
                String unzipFilePath = new String(prefixPath.get().getBytes(ISO_8859_1), GB_2312);
                unzipSingleFile(unzipFilePath, unzipFiles, zipEntry, fZip);
            }
        } catch (IOException | IllegalArgumentException ex) {
            Log.e(TAG, "Exception happened ");
        }

        return unzipFiles;
    }

    private static void unzipSingleFile(String destFileName, List<String> unzipFiles,
                                        ZipEntry zipEntry, ZipFile fZip) throws IOException {
        File destFile = new File(destFileName);
        // An existing file is reused and overwritten. If a missing parent cannot be made, or the
        // file cannot be created, the entry is dropped without being recorded.
        if (!destFile.exists()) {
            final File destFileParent = destFile.getParentFile();
            if (destFileParent == null) {
                return;
            }
            if (!destFileParent.exists()) {
                boolean dirResult = destFileParent.mkdirs();
                if (!dirResult) {
                    return;
                }
            }
            boolean fileResult = destFile.createNewFile();
            if (!fileResult) {
                return;
            }
        }
        // The path is recorded before any bytes are copied, so it stays in the list even if the
        // copy below fails or is cut short.
        unzipFiles.add(destFileName);
        try (InputStream is = fZip.getInputStream(zipEntry);
             OutputStream os = new FileOutputStream(destFile)) {
            if (is == null) {
                return;
            }
            int len;
            byte[] buffer = new byte[BUFF_SIZE];
            int totalLength = 0;
            // The total is checked before each write, so the chunk that would pass 500 MiB is not
            // written and the file keeps only the bytes read before it.
            while ((len = is.read(buffer)) > 0) {
                totalLength = totalLength + len;
                if (totalLength > FILE_SIZE_THRESHOLD) {
                    Log.e(TAG, "Single unzip file is too big, stop unzip current file.");
                    break;
                }
                os.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Exception happened ");
        }
    }

    /*
     * copy the database file
     */
    public static List<String> copyDbFile(String strPathIn, String strPattern) {
        List<String> copyFile = new ArrayList<>(INIT_LIST_SIZE);

        // get file list
        List<String> fileList = getFileList(strPathIn, strPattern, true);
        if (fileList == null || fileList.isEmpty()) {
            return copyFile;
        }

        int fileListLen = fileList.size();
        String dbDir = DatabaseFileUtils.getDatabasePath();
        for (int j = 0; j < fileListLen; j++) {
            String filename = fileList.get(j);
            File fName = new File(filename);
            if (!fName.exists()) {
                continue;
            }
            String fileName2 = fName.getName();
            // Any name containing zip in any case, not only a .zip suffix, is treated as an
            // archive and extracted into the databases directory.
            if (fileName2.toLowerCase(Locale.getDefault()).contains(FILE_ZIP)) {
                List<String> files = unZipFile(fName, dbDir);
                if (files == null || files.size() == 0) {
                    continue;
                }
                int files2len = files.size();
                for (int k = 0; k < files2len; k++) {
                    String tempfiles = files.get(k);
                    File fTemp = new File(tempfiles);
                    String fileName3 = fTemp.getName();
                    // Extracted entries are filtered with strPattern as given, not lowercased, so
                    // this check is case-sensitive, unlike the scan in getFileList.
                    if (checkFileName(strPattern, fileName3)) {
                        copyFile.add(tempfiles);
                    }
                }
            } else {
                // The returned path is built from the source name whether or not copyFile
                // succeeds.
                String dbcopyfile = dbDir + new File(filename.trim()).getName();
                copyFile(filename, dbDir);
                copyFile.add(dbcopyfile);
            }
        }
        return copyFile;
    }

    /*
     * copy file to dest path
     */
    public static boolean copyFile(String srcFILE, String dstPath) {
        if (srcFILE == null || dstPath == null) {
            return false;
        }

        String dstFILE;
        Boolean result = false;
        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            File dstFile = new File(dstPath);
            // dstPath is created with its parents when absent; if that fails, false is returned
            // before any file is opened.
            if (!dstFile.exists()) {
                boolean mkResult = dstFile.mkdirs();
                if (!mkResult) {
                    return false;
                }
            }

            File dfile = new File(srcFILE);
            // The name is appended straight to dstPath, so dstPath must end with a separator; for
            // example, /a/databases/ plus x.db gives /a/databases/x.db.
            dstFILE = dstPath + dfile.getName();
            if (dfile.exists()) {
                input = new FileInputStream(srcFILE);
                output = new FileOutputStream(dstFILE);
                byte[] buf = new byte[BYTE_SIZE];
                while (true) {
                    int size = input.read(buf);
                    if (size == -1) {
                        break;
                    }
                    output.write(buf, 0, size);
                }
            }
            // result is set after the existence check, so a missing source still returns true with
            // nothing copied.
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "copy file error!");
        } finally {
            // Output is closed before input, and a failed close is only logged, so the other
            // stream still gets closed.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException");
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException");
                }
            }
        }
        return result;
    }

    /*
     * check if the file name is ok
     */
    public static boolean checkFileName(String verifyedStr, String str) {
        if (verifyedStr == null || str == null) {
            return false;
        }
        // NFKC folds compatibility forms before matching, so fullwidth letters such as ｄｂ become
        // ASCII db.
        String normalizedStr = Normalizer.normalize(str, Normalizer.Form.NFKC);
        // verifyedStr is a regular expression, trimmed and compiled on every call. matches needs
        // the whole name to fit, so .*\.db accepts a.db but not a.db-journal. An invalid pattern
        // throws PatternSyntaxException to the caller.
        Pattern pattern = Pattern.compile(verifyedStr.trim());
        Matcher matcher = pattern.matcher(normalizedStr);
        return matcher.matches();
    }

    /*
     * create table in database
     */
    public static boolean createTable(String dbfile, String SQLText) {
        if (dbfile == null || SQLText == null) {
            Log.w(TAG, "createTable input is null");
            return false;
        }

        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(dbfile, null, SQLiteDatabase.OPEN_READWRITE);
            // String.split drops trailing empty pieces, so create table a(x);create table b(y);
            // runs exactly two statements.
            String[] splitText = SQLText.split(SEMICOLON_SYMBOL);
            for (int i = 0; i < splitText.length; i++) {
                // Statements run one by one with no surrounding transaction, so any that ran
                // before a failing one stay applied when false is returned.
                db.execSQL(splitText[i]);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "run SQL fail");
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return true;
    }
}
