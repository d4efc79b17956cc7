/*
 * Resolves an app-private result directory and two XML file paths, keeps them in static fields,
 * and writes or deletes files there. initResultFileDir must run first: it stores the application
 * context, which getAppDataDir and getAppName read, and only it fills the paths returned by the
 * two getters. saveXmlStringToXmlFile removes any existing file, then writes the string as UTF-8.
 * deleteFiles clears a file, or a directory's files recursively. Errors are logged and never
 * thrown.
 */
package com.huawei.diagnosis.remote;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class ResultFileUtils {

    /**
     * DIAGNOSIS_DETECT_RESULT_PATH
     */
    private static final String DIAGNOSIS_DETECT_RESULT_PATH = "diagnosis_detect_result.xml";

    /**
     * DIAGNOSIS_REPAIR_RESULT_PATH
     */
    private static final String DIAGNOSIS_REPAIR_RESULT_PATH = "diagnosis_repair_result.xml";

    private static final String TAG = "FileUtils";

    private static final String BACK_SLASH = "/";

    private static final String FILE_STR = "files";

    /**
     * Set only by initResultFileDir; the private helpers dereference it without a null check.
     */
    private static Context sContext;

    private static String sFileDir = "";

    /**
     * Stay "" until setResultFilePath runs, so callers see empty paths before a successful init.
     */
    private static String sDetectResultPath = "";

    private static String sRepairResultPath = "";

    private ResultFileUtils() {
    }

    /**
     * init ResultFileDir
     *
     * @param context context    void
     */
    public static void initResultFileDir(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        sContext = context.getApplicationContext();
        if (sContext == null) {
            Log.e(TAG, "sContext is null");
            return;
        }
        // The directory is resolved once per process; later calls reuse it but still rebuild both
        // result paths.
        if (sFileDir.isEmpty()) {
            File filesDir = sContext.getFilesDir();
            if (filesDir != null) {
                try {
                    // Canonical form resolves symlinks and relative parts; if that fails, the app
                    // data directory plus "/files" is used instead.
                    sFileDir = filesDir.getCanonicalPath();
                } catch (IOException e) {
                    sFileDir = ResultFileUtils.getAppDataDir() + BACK_SLASH + FILE_STR;
                }
            } else {
                sFileDir = ResultFileUtils.getAppDataDir() + BACK_SLASH + FILE_STR;
            }
        }
        if (sFileDir.isEmpty()) {
            Log.e(TAG, "sFileDir is empty");
            return;
        }
        setResultFilePath();
    }

    /**
     * saveXmlStringToXmlFile
     *
     * @param myDocument   myDocument    void
     * @param xmlFilePath  xmlFilePath
     */
    public static void saveXmlStringToXmlFile(String myDocument, String xmlFilePath) {
        // Both arguments must be non-null. An empty document or path is rejected with a log entry
        // and nothing is written.
        if (myDocument.isEmpty() || xmlFilePath.isEmpty()) {
            Log.e(TAG, "input parameters invalid");
            return;
        }

        File xmlFile = new File(xmlFilePath);
        // If the path names a directory, only its contents are removed, so the stream below fails
        // with FileNotFoundException, which is logged.
        ResultFileUtils.deleteFiles(xmlFile);

        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferWriter = null;
        try {
            fileOutputStream = new FileOutputStream(xmlFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
            bufferWriter = new BufferedWriter(outputStreamWriter);
            bufferWriter.write(myDocument);
            bufferWriter.flush();

        } catch (FileNotFoundException exception) {
            Log.e(TAG, "writeFile fail");
        } catch (IOException exception) {
            Log.e(TAG, "writeFile IOException");
        } finally {
            // Closed outermost first; closing the BufferedWriter also closes the streams it wraps,
            // and closing those again does nothing.
            closeFileStream(bufferWriter);
            closeFileStream(outputStreamWriter);
            closeFileStream(fileOutputStream);
        }
    }

    /**
     * delete Xml File
     *
     * @param fileName fileName
     */
    public static void deleteXmlFile(String fileName) {
        if (fileName == null) {
            return;
        }
        File xmlFile = new File(fileName);
        ResultFileUtils.deleteFiles(xmlFile);
    }

    /**
     * deleteFiles
     *
     * @param rootFile rootFile    void
     */
    public static void deleteFiles(File rootFile) {
        if (rootFile == null) {
            Log.e(TAG, "file is null");
            return;
        }
        if (rootFile.exists()) {
            if (rootFile.isFile()) {
                // The boolean from delete is only logged, so a file that could not be removed goes
                // unreported to the caller.
                Log.i(TAG, "delete:" + rootFile.delete());
            } else if (rootFile.isDirectory()) {
                // listFiles returns null on an I/O error, in which case nothing below this
                // directory is touched. The directory itself is never removed.
                File[] files = rootFile.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    deleteFiles(file);
                }
            } else {
                Log.e(TAG, "other situation");
            }
        }
    }

    /**
     * Swallows the close failure after logging, so the finally block still attempts the remaining
     * streams.
     */
    private static void closeFileStream(Closeable target) {
        if (target != null) {
            try {
                target.close();
            } catch (IOException e) {
                Log.e(TAG, "File Stream IOException");
            }
        }
    }

    private static String getAppDataDir() {
        // getDataDir exists from API 24 (N). Earlier releases use the parent of the files
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return sContext.getDataDir().getPath();
        } else {
            return sContext.getFilesDir().getParent();
        }
    }

    private static String getAppName() {
        String app = "";
        try {
            PackageManager pm = sContext.getPackageManager();
            if (pm != null) {
                // Reads the app's display label; "" is returned when the package manager is null
                // or the package lookup fails.
                app = pm.getPackageInfo(sContext.getPackageName(), 0)
                    .applicationInfo.loadLabel(pm)
                    .toString();
            }
        } catch (PackageManager.NameNotFoundException namNotFoundException) {
            Log.e(TAG, "get app name fail");
        }
        return app;
    }

    private static void setResultFilePath() {
        // String.replace substitutes every "files" in the path with the label. For example,
        // "/data/user/0/com.x/files" with label "Diag" becomes "/data/user/0/com.x/Diag". With an
        // empty label it becomes "/data/user/0/com.x/", and the result paths then contain a double
        // slash.
        String dataPath = sFileDir.replace(FILE_STR, getAppName());
        sDetectResultPath = dataPath + "/" + DIAGNOSIS_DETECT_RESULT_PATH;
        sRepairResultPath = dataPath + "/" + DIAGNOSIS_REPAIR_RESULT_PATH;
        try {
            File testFile = new File(dataPath);
            File file = testFile.getCanonicalFile();
            // mkdirs also creates missing parents; its result is only logged.
            if (!file.exists()) {
                Log.i(TAG, "mkdir:" + file.mkdirs());
            }
        } catch (IOException e) {
            Log.e(TAG, "ResultPath create dirs exception");
        }
    }

    /**
     * getDetectResultFilePath
     *
     * @return String
     */
    public static String getDetectResultFilePath() {
        return sDetectResultPath;
    }

    /**
     * getRepairResultFilePath
     *
     * @return String
     */
    public static String getRepairResultFilePath() {
        return sRepairResultPath;
    }
}
