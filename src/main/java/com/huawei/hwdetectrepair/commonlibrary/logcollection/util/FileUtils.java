/*
 * Prepares and clears the directories used for log collection, copies files and folders, and asks
 * an external log collection service, through explicit intents, to capture or upload log archives.
 * Capture requests name a target path built from DeviceInfo values. The callers then poll the file
 * system, because the service writes the archive on its own and no reply is read here.
 * getDetectLogZip treats an archive as finished once its length stays the same between two checks
 * one second apart, while generateNffReportZipFile deletes the given report archive as soon as the
 * new file appears. Errors are logged and swallowed, so callers learn of failure only from return
 * values or missing files.
 */
package com.huawei.hwdetectrepair.commonlibrary.logcollection.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogFilePath;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.RefStartServiceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Zip包及生成目录辅助类
 *
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private static final String FILE_SEPARATOR = "/";

    /**
     * No real file length equals -1, so the first measured size can never count as unchanged.
     */
    private static final long DEFAULT_FILE_LENGTH = -1L;

    /**
     * Buffer size for copyFile(String, String); the File overload uses its own 5120-byte buffer.
     */
    private static final int MAX_FILE_BUFF_LEN = 1024;

    /**
     * 等待文件生成次数
     */
    private static final int WAIT_TIMES = 10;

    /**
     * 线程睡眠时间
     */
    private static final int THREAD_SLEEP_TIME = 50;

    private static final int STRING_START_POSITION = 0;

    /**
     * Number of trailing characters trimmed from the temp folder path before the prefix test.
     */
    private static final int STRING_END_SUB_VALUE = 1;

    private static final long THREAD_SLEEP_ONE_THOUSAND = 1000;

    /**
     * With one-second sleeps, the size poll gives up after about 40 seconds.
     */
    private static final int LOG_ZIP_CYCLE_NUMBER = 40;

    private static final String SEPARATOR = "_";

    private static final String STRING_EMPTY = "";

    /**
     * 设置存储路径
     */
    public static void setStoragePath() {
        // When external storage is not mounted, the storage directory is left as it was.
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // 外部存储未挂载
            return;
        }
        // On API levels up to JELLY_BEAN there is no per-user path, so the shared external root is
        // used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            Log.d(TAG, "API LEVEl LESS");
            LogCollectionService.setStorageDirectory(STRING_EMPTY + Environment.getExternalStorageDirectory());
            Log.d(TAG, "sStorageDirectory Environment" + Environment.getExternalStorageDirectory());
            return;
        }
        try {
            Log.d(TAG, "API LEVEl MORE");
            // getCurrentUser is static, so the receiver passed to invoke is ignored.
            Method getCurrentUser = Class.forName("android.app.ActivityManager")
                    .getDeclaredMethod("getCurrentUser");
            int curUser = (Integer) getCurrentUser.invoke(getCurrentUser);
            Class<?> userEnvClass = Class.forName("android.os.Environment$UserEnvironment");
            Constructor<?> envConstructor = userEnvClass.getConstructor(int.class);
            // An Environment$UserEnvironment built for the current user id gives that user's
            // external storage root instead of the shared one.
            Object env = envConstructor.newInstance(curUser);
            Method getExternalPath = env.getClass().getMethod("getExternalStorageDirectory");
            Object externalStorageDirectory = getExternalPath.invoke(env);
            LogCollectionService.setStorageDirectory(STRING_EMPTY + externalStorageDirectory);
            Log.d(TAG, "sStorageDirectory UserEnvironemt" + externalStorageDirectory);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "ExceptionOccured");
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        }
    }

    /**
     * 生成log文件目录
     *
     * @param pathStr        log 文件路径
     * @param tempPathStr    temp文件路径
     * @param lastModifiyStr log最近修改路径
     * @param detectStr      detect Log最近修改路径
     */
    public static void makedirs(String pathStr, String tempPathStr, String lastModifiyStr, String detectStr) {
        // Only the first two paths are checked for null; lastModifiyStr is appended to pathStr, so
        // it is treated as relative to it.
        if (pathStr == null || tempPathStr == null) {
            Log.w(TAG, "makeDirs input is null");
            return;
        }
        File file = new File(pathStr);
        // 生成文件夹之前，先删除文件夹
        deleteDirOrFile(file);
        // Old contents are deleted before recreating so each collection starts from an empty log
        // folder.
        File tempFile = new File(tempPathStr);
        deleteDirOrFile(tempFile);
        File lastModifyFile = new File(pathStr + lastModifiyStr);
        deleteDirOrFile(lastModifyFile);
        // Only pathStr and detectStr are recreated; the temp and last-modified paths stay deleted.
        isMakeDir(pathStr);
        isMakeDir(detectStr);
    }

    /**
     * 生成文件夹
     *
     * @param pathStr 文件夹路径
     * @return 是否生成
     */
    public static boolean isMakeDir(String pathStr) {
        // Returns true only when this call created the folder; an existing folder also gives
        // false, so false does not mean failure.
        if (pathStr == null) {
            return false;
        }
        File file = new File(pathStr);
        boolean result = false;
        if (!file.exists()) {
            result = file.mkdirs();
            Log.d(TAG, "log mkdir succeed : " + result);
        }
        return result;
    }

    /**
     * 创建文件
     *
     * @param fileStr 支持带路径
     * @return 返回创建的文件
     */
    public static File makeFiles(String fileStr) {
        // An existing file is returned unchanged. createNewFile does not create parent folders, so
        // a missing parent causes an IOException, which is logged, and the File object is still
        // returned.
        File file = new File(fileStr);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException ioException) {
            Log.e(TAG, "basic io exception in updateLogFile");
        }
        return file;
    }

    /**
     * 删除File文件夹或文件
     *
     * @param dir 需要删除文件夹
     */
    public static void deleteDirOrFile(File dir) {
        // Depth-first: children are removed before their folder, because File.delete fails on a
        // non-empty folder.
        if (dir == null) {
            Log.w(TAG, "deleteDirOrFile input is null");
            return;
        }
        if (!dir.isDirectory()) {
            dir.delete();
            return;
        }
        // listFiles gives null when the folder cannot be read; the folder delete is still
        // attempted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirOrFile(file);
            }
        }
        Log.d(TAG, "delete succeed : " + dir.delete());
    }

    /**
     * 获取最新的文件所在的相对路径
     *
     * @param pathStr 路径字符串
     * @return 最新的文件所在的相对路径
     */
    public static String getDestName(String pathStr) {
        // Examples: "/a/b/c" that is a folder or missing gives "c/"; an existing file
        // "/a/b/log.txt" gives "b/"; an existing file path with no separator gives null.
        if (pathStr == null) {
            return null;
        }
        String[] fileArray = pathStr.split(FILE_SEPARATOR);
        File file = new File(pathStr);
        if (!file.isFile()) {
            return fileArray[fileArray.length - 1] + FILE_SEPARATOR;
        } else {
            if (fileArray.length < 2) {
                return null;
            }
            return fileArray[fileArray.length - 2] + FILE_SEPARATOR;
        }
    }

    /**
     * 给予最大文件或文件夹权限
     *
     * @param dir 文件夹
     */
    public static void maximizeFileAccessPermission(String dir) {
        String path;
        File dirFile = new File(dir);
        File[] listFile;
        // 检验传入的 file 路径
        path = FileUtil.getCanonicalPath(dirFile);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 只允许修改wifi临时目录下的权限
        String wifiTempFolder = FieldLogConstant.WIFI_TEMP_FOLDER_PATH;
        // Dropping the last character of WIFI_TEMP_FOLDER_PATH lets the folder itself pass the
        // prefix test, not only its contents.
        String wifiTempFolderWithoutSep = wifiTempFolder.substring(0, wifiTempFolder.length()
                - STRING_END_SUB_VALUE);
        if (!path.startsWith(wifiTempFolderWithoutSep)) {
            Log.e(TAG, "give permission error");
            return;
        }
        dirFile = new File(path);
        if (!dirFile.exists()) {
            Log.e(TAG, "file not exist");
            return;
        }
        listFile = dirFile.listFiles();
        if (dirFile.isDirectory() && !NullUtil.isNull(listFile)) {
            for (File file : listFile) {
                // Each child is canonicalised and checked again in the recursive call, and
                // children are handled before their parent.
                maximizeFileAccessPermission(FileUtil.getCanonicalPath(file));
            }
        }
        // 增加读写和执行权限，对所有用户有效
        dirFile.setWritable(true, false);
        dirFile.setReadable(true, false);
        dirFile.setExecutable(true, false);
    }

    /**
     * 拷贝文件到指定路径
     *
     * @param file       原始文件
     * @param targetPath 拷贝目标路径
     */
    public static void copyFile(File file, String targetPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            // The target is a folder: the copy keeps the source's file name inside targetPath, and
            // FileOutputStream overwrites any existing file of that name.
            fos = new FileOutputStream(targetPath + FILE_SEPARATOR + file.getName().toString());
            byte[] buffer = new byte[5120];
            int num;
            while ((num = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, num);
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "input output has exception");
        } finally {
            // Both streams are closed in finally, even when opening the output stream failed.
            closeFileStreamNotThrow(fos);
            closeFileStreamNotThrow(fis);
        }
    }

    /**
     * copy file
     *
     * @param src  source file
     * @param dest target file
     */
    public static void copyFile(String src, String dest) {
        // Here dest is a full file path, not a folder.
        if (src == null || dest == null) {
            return;
        }
        File file = new File(src);
        // 拷贝的文件不存在，就直接返回
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return;
        }

        File destFile = new File(dest);
        // 目标文件已存在，就默认删除并覆盖
        if (destFile.exists()) {
            // If the old target cannot be deleted, nothing is copied and the old file stays.
            if (!destFile.delete()) {
                return;
            }
        }
        FileInputStream fileInputStream = null;
        OutputStream out = null;
        try {
            fileInputStream = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[MAX_FILE_BUFF_LEN];

            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, byteRead);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "copy file IOException!");
        } finally {
            closeFileStreamNotThrow(fileInputStream);
            closeFileStreamNotThrow(out);
        }
    }

    /**
     * copy folder
     *
     * @param src  source folder
     * @param dest target folder
     */
    public static void copyDir(String src, String dest) {
        if (NullUtil.isNull(src) || NullUtil.isNull(dest)) {
            return;
        }
        // Copies only one level: each entry goes to copyFile(File, String), which opens it as a
        // file, so sub-folders are not walked.
        File srcFolder = new File(src);
        File destFolder = new File(dest);
        File[] files = srcFolder.listFiles();
        if (!destFolder.exists()) {
            // mkdir creates only the last level, so the parent of dest must already exist.
            destFolder.mkdir();
        }
        if (NullUtil.isNull(files)) {
            return;
        }

        for (File file : files) {
            copyFile(file, dest);
        }
    }

    /**
     * Is a file or not
     *
     * @param file file
     * @return Is a file or not
     */
    public static boolean isFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Create directory if it does not exist
     *
     * @param dir The path of directory
     * @return Whether the directory exists or was created successfully
     */
    public static boolean createOrExistsDir(String dir) {
        if (NullUtil.isNull(dir)) {
            return false;
        }
        File file = new File(dir);
        // A path that exists as a plain file gives false rather than being replaced.
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * close file stream
     *
     * @param closeable any {@link Closeable}, such as an input or output stream
     */
    public static void closeFileStreamNotThrow(Closeable closeable) {
        // Close errors are logged, not thrown, so a finally block can go on to close the second
        // stream.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "File Stream IOException");
            }
        }
    }

    /**
     * 发送日志上传请求
     *
     * @param context         activity
     * @param connectLastTime 用户选择的最近时间
     * @param fileName        文件名，用来作为上传字段
     */
    public static void uploadDetectLogZip(Context context, int connectLastTime, String fileName) {
        // Sends the request and returns; the upload's outcome is never observed here.
        Log.d(TAG, "uploadDetectLogZip connecttype is : " + connectLastTime);
        try {
            // The explicit ComponentName makes the request go only to the named log collection
            // service.
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_UPLOAD_LOG");
            // 日志上传所需要的文件名字段
            intent.putExtra("uploadFileName", fileName);
            intent.putExtra("uploadFileType", 2);
            intent.putExtra("uploadTime", connectLastTime);
            ComponentName componentName = new ComponentName(
                    "com.huawei.hiview",
                    "com.huawei.lcagent.service.LogCollectService");
            intent.setComponent(componentName);
            RefStartServiceUtil.startServiceAsUserReflect(context, intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "IllegalArgument exception");
        }
        return;
    }

    /**
     * 等待zip包生成完成并返回文件名
     *
     * @param context         activity
     * @param connectLastTime 用户选择的最近时间
     * @return Optional<String> DetectLogZip file name
     */
    public static Optional<String> getDetectLogZip(Context context, int connectLastTime) {
        Log.d(TAG, "getDetectLogZip connectType is : " + connectLastTime);
        // In the global region no capture request is sent at all.
        if (CountryUtils.isGlobal()) {
            Log.d(TAG, "country is global,return null");
            return Optional.empty();
        }
        long lastSize = DEFAULT_FILE_LENGTH;
        // The capture request goes out first; the loop below then waits for the service to write
        // the file.
        String tempFileName = getDetectLogZipInner(context, connectLastTime);
        File file = new File(tempFileName);
        // Example trace: lengths seen as 0, 4096, 8192, 8192 return on the fourth check. A file
        // that never appears, or keeps growing for 40 checks, gives an empty result.
        for (int i = 0; i < LOG_ZIP_CYCLE_NUMBER; i++) {
            if (file.exists()) {
                long size = file.length();
                // 文件大小不再变化视为生成完成
                if (lastSize == size) {
                    // Only the file name after the last '/' is returned, not the full path.
                    return Optional.ofNullable(tempFileName.substring(tempFileName.lastIndexOf('/') + 1));
                }
                lastSize = size;
            }
            try {
                Thread.sleep(THREAD_SLEEP_ONE_THOUSAND);
            } catch (InterruptedException ex) {
                Log.e(TAG, "thread error");
            }
        }
        Log.i(TAG, "FIELD_DETECT_LOG_ZIP or FIELD_DETECT_LOG_ZIP_TOSERVER not exist");
        return Optional.empty();
    }

    /**
     * 返回Zip包详细位置，为拷贝到指定地址
     *
     * @param context         activity
     * @param connectLastTime 用户选择的最近时间
     * @return Zip包详细位置
     */
    private static String getDetectLogZipInner(Context context, int connectLastTime) {
        // The path is built before the intent is sent, so it is returned even when sending fails
        // and the caller polls it anyway.
        String tempFileName = STRING_EMPTY;
        try {
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_CAPTURE_LOG");
            tempFileName = getLogZipDir(connectLastTime);
            intent.putExtra("metricId", 401);
            intent.putExtra("filePath", tempFileName);
            intent.putExtra("maxFileSizeBytes", 52428800L);
            ComponentName componentName = new ComponentName(
                    "com.huawei.hiview",
                    "com.huawei.lcagent.service.LogCollectService");
            intent.setComponent(componentName);
            RefStartServiceUtil.startServiceAsUserReflect(context, intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "IllegalArgument exception");
        }
        return tempFileName;
    }

    /**
     * 获取NFF Zip包生成位置
     *
     * @param context          activity
     * @param nffReportZipFile NFF 原始Zip包路径
     */
    public static void generateNffReportZipFile(Context context, File nffReportZipFile) {
        String tempFileName = STRING_EMPTY;
        try {
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_CAPTURE_LOG");
            intent.putExtra("metricId", 402);
            //获取对应的wifi保存日志地址
            tempFileName = FieldLogFilePath.getInstance().createWifiZipFilePath();
            intent.putExtra("filePath", tempFileName);
            intent.putExtra("maxFileSizeBytes", 52428800L);
            ComponentName componentName = new ComponentName(
                    "com.huawei.hiview",
                    "com.huawei.lcagent.service.LogCollectService");
            intent.setComponent(componentName);
            RefStartServiceUtil.startServiceAsUserReflect(context, intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "IllegalArgument exception");
        }
        File file = new File(tempFileName);
        // Up to 10 checks 50 ms apart, about half a second. Only existence is tested, not
        // completeness; the original report archive is deleted only once the new file shows up,
        // and is kept otherwise.
        for (int i = 0; i < WAIT_TIMES; ++i) {
            if (file.exists()) {
                FileUtils.deleteDirOrFile(nffReportZipFile);
                return;
            }
            try {
                Thread.sleep(THREAD_SLEEP_TIME);
            } catch (InterruptedException ex) {
                Log.e(TAG, "thread error");
            }
        }
    }

    private static String getLogZipDir(int connectLastTime) {
        String tempFileName;
        // Example: product "P", version "V", hash "H" and time "T" give "P_V_H_T_NFF_Log.zip". The
        // version may contain a space when a patch version is added.
        tempFileName = DeviceInfo.getProductId()
                + SEPARATOR + DeviceInfo.getSystemVersionEx()
                + SEPARATOR + DeviceInfo.getShaSerialNumber()
                + SEPARATOR + DeviceInfo.getCurrentTime()
                + SEPARATOR + "NFF_Log.zip";
        // A value of 0 selects the fielddetect folder; any other value selects the hwdetectrepair
        // folder.
        if (connectLastTime == 0) {
            tempFileName = "/data/log/remote_debug/fielddetect/" + tempFileName;
        } else {
            tempFileName = "/data/log/remote_debug/hwdetectrepair/" + tempFileName;
        }
        return tempFileName;
    }
}
