/*
 * Wraps common file-system tasks behind path-based static helpers: existence and permission
 * checks, reading and writing text or bytes, creating, listing, deleting and copying files. Nearly
 * every path-based helper first passes its path through getCanonicalPath, so checks and I/O act on
 * the resolved path. A second group copies files into fixed log folders: copyFileToTempDir first
 * ensures the temp folder exists, launches chmod/chown commands through executeShell, then streams
 * the source through the ContentResolver in copyFile. startCaptureLog and startUploadLog send
 * explicit intents to a log collection service and run as the owner user. Failures are logged and
 * reported through boolean or empty results rather than thrown.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.fieldlog.FieldLogConstant;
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
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    /**
     * Chunk size for moveLogfileToCaptLogs only; isCopyFileSuccess and copyFile use FILE_BUFF_LEN
     * instead.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Value that read() returns once the stream is exhausted.
     */
    private static final int END_OF_FILE = -1;

    private static final int FILE_BUFF_LEN = 1024;

    /**
     * Used only as the starting capacity of the StringBuilder in readStrFromFile, which grows past
     * it as needed.
     */
    private static final int INIT_LIST_SIZE = 10;

    // 读取结果超过100M不读
    private static final int MAX_STRING_LENGTH = 100 * 1024 * 1024;

    private static final String EMPTY_STRING = "";

    private static final String TAG = "FileUtils";

    private static final String SHELL_COMMAND_770 = "chmod 770 ";

    private static final String SHELL_COMMAND_SYSTEM_LOG = "chown :log ";

    private static final String NFF_REPORT_NAME = "_NFF_Report";

    // wifi测试写入文件夹路径
    private static final String UPLOAD_FILE_PATH_WIFI = "/data/log/remote_debug/wifiauto";

    private static final String UPLOAD_FILE_PATH_NOW = "/data/log/remote_debug/captlogs";

    /**
     * Each entry is one command with the temp folder path appended after the space; executeShell
     * runs them in array order.
     */
    private static final String[] SHELL_COMMAND_TEMP_FOLDER = {
        SHELL_COMMAND_770 + FieldLogConstant.WIFI_TEMP_FOLDER_PATH,
        SHELL_COMMAND_SYSTEM_LOG + FieldLogConstant.WIFI_TEMP_FOLDER_PATH
    };

    // 音频内容写入文件夹
    private static final String AUDIO_RECORD_DIR = "audio";

    /**
     * The target path joins WIFI_TEMP_FOLDER_PATH and AUDIO_RECORD_DIR with no separator added,
     * the same string copyFileToTempDir uses for the audio folder.
     */
    private static final String[] SHELL_COMMAND_AUDIO_DIR = {
        SHELL_COMMAND_770 + FieldLogConstant.WIFI_TEMP_FOLDER_PATH
            + AUDIO_RECORD_DIR, SHELL_COMMAND_SYSTEM_LOG
            + FieldLogConstant.WIFI_TEMP_FOLDER_PATH + AUDIO_RECORD_DIR
    };

    /**
     * Only static helpers, so no instances are made.
     */
    private FileUtils() {
        // No logic in constructor
    }

    /**
     * 判断文件是否存在
     * 
     * @param filePath File path
     * @return boolean
     */
    public static boolean isFileExists(String filePath) {
        // A null or empty path, or one whose resolution fails, reaches File as EMPTY_STRING; the
        // same holds for the checks below.
        File file = new File(getCanonicalPath(filePath));
        return file.exists();
    }

    /**
     * 判断文件是否可读
     * 
     * @param filePath File path
     * @return boolean
     */
    public static boolean canRead(String filePath) {
        File file = new File(getCanonicalPath(filePath));
        return file.canRead();
    }

    /**
     * 判断文件是否可写
     * 
     * @param filePath File path
     * @return boolean
     */
    public static boolean canWrite(String filePath) {
        File file = new File(getCanonicalPath(filePath));
        return file.canWrite();
    }

    /**
     * 判断是否为文件
     * 
     * @param filePath File path
     * @return boolean
     */
    public static boolean isFile(String filePath) {
        File file = new File(getCanonicalPath(filePath));
        return file.isFile();
    }

    /**
     * 判断是否为文件夹
     * 
     * @param filePath File path
     * @return boolean
     */
    public static boolean isDirectory(String filePath) {
        File file = new File(getCanonicalPath(filePath));
        return file.isDirectory();
    }

    /**
     * 按内容输出文件
     * 
     * @param filePath File path
     * @param charsetName String
     * @return String
     */
    public static String readStrFromFile(String filePath, String charsetName) {
        String charsetUse = charsetName;
        if (TextUtils.isEmpty(charsetUse)) {
            // A null or empty charset falls back to UTF-8; a Charset's string form is its
            // canonical name.
            charsetUse = String.valueOf(StandardCharsets.UTF_8);
        }
        if (filePath == null) {
            Log.w(TAG, "readFileByChars input is null");
            return EMPTY_STRING;
        }
        File file = new File(getCanonicalPath(filePath));
        // A missing or unreadable file returns EMPTY_STRING without opening a stream.
        if (!file.exists() || !file.canRead()) {
            return EMPTY_STRING;
        }
        StringBuilder fileContent = new StringBuilder(
            INIT_LIST_SIZE);
        try (FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, charsetUse);
            BufferedReader bufferedReader = new BufferedReader(isr)) {
            int read;
            while ((read = bufferedReader.read()) != END_OF_FILE) {
                char ch = (char) read;
                // The cap counts chars, not bytes: 100 * 1024 * 1024 = 104857600 chars, after
                // which the loop stops and the truncated text is returned.
                if (fileContent.length() >= MAX_STRING_LENGTH) { // check len
                    Log.w(TAG, "read byte input too long");
                    break;
                }
                fileContent.append(ch);
            }
        } catch (IOException e) {
            // Text already read before the error is still returned.
            Log.e(TAG, "read string from file error");
        }
        return fileContent.toString();
    }

    /**
     * Write file
     * 
     * @param filePath String
     * @param str String
     * @return boolean
     */
    public static boolean writeStrIntoFile(String filePath, String str) {
        // str must be non-null; it is encoded as UTF-8 and replaces the file's contents because
        // isAppend is false.
        return writeByteIntoFile(filePath, str.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * 按内容写入文件
     * 
     * @param filePath File path
     * @param content content
     * @param isAppend is append
     * @return boolean
     */
    public static boolean writeByteIntoFile(String filePath, byte[] content, boolean isAppend) {
        boolean writeFlag = false;
        if (content == null || filePath == null) {
            return writeFlag;
        }

        File destFile = new File(getCanonicalPath(filePath));
        // No file is created here, so the caller must create it first, for example with
        // createNewFile.
        if (!destFile.exists()) {
            Log.i(TAG, "file not exists");
            return false;
        }
        if (!destFile.canWrite()) {
            Log.e(TAG, "destFile write denied");
            return false;
        }
        try {
            // With isAppend true the bytes follow the existing content; with false the file is
            // truncated first.
            try (FileOutputStream fos = new FileOutputStream(destFile, isAppend)) {
                fos.write(content);
                fos.flush();
            }
            // Set only after the stream has been written, flushed and closed without an exception.
            writeFlag = true;
        } catch (IllegalCharsetNameException e) {
            Log.e(TAG, "illegal charsetName when write to file");
        } catch (IOException e) {
            Log.e(TAG, "write to file fail");
        }
        return writeFlag;
    }

    /**
     * 创建文件夹
     * 
     * @param filePath Folder path
     * @return boolean
     */
    public static boolean makeDirs(String filePath) {
        boolean isExists = false;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File folder = new File(getCanonicalPath(filePath));
        // Returns true only when this call created the folder; an already existing folder and a
        // failed mkdirs both give false.
        if (!folder.exists()) {
            isExists = folder.mkdirs();
        }
        return isExists;
    }

    /**
     * 创建文件 先判断文件是否存在，如果不存在则创建文件，否则不创建
     * 
     * @param filePath File path
     * @return boolean
     */
    public static boolean createNewFile(String filePath) {
        boolean isCreate = false;
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File value = new File(getCanonicalPath(filePath));
            // Same rule as makeDirs: true only if this call created the file; an existing file or
            // an IOException gives false.
            if (!value.exists()) {
                // 创建文件
                isCreate = value.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "create new file error");
        }
        return isCreate;
    }

    /**
     * 获取文件大小
     * 
     * @param filePath File filePath
     * @return long
     */
    public static long getFileLength(String filePath) {
        File file = new File(getCanonicalPath(filePath));
        // File.length returns 0 when the file does not exist.
        return file.length();
    }

    /**
     * 获取文件列表
     * 
     * @param filePath File filePath
     * @return file paths
     */
    public static String[] getFileList(String filePath) {
        File file = new File(getCanonicalPath(filePath));
        String[] subFilesList = file.list();
        // list() returns null when the path is not a directory or cannot be read, giving an empty
        // array.
        if (subFilesList == null) {
            return new String[] {};
        }
        String[] subFilesPathList = new String[subFilesList.length];

        for (int i = 0; i < subFilesList.length; i++) {
            // 获取子文件的绝对路径
            subFilesPathList[i] = filePath + File.separator + subFilesList[i];
        }
        return subFilesPathList;
    }

    /**
     * 删除文件或文件夹
     * 
     * @param file File to delete
     * @return Whether delete success
     */
    public static boolean deleteDirOrFile(File file) {
        if (file == null || !file.exists()) {
            Log.w(TAG, "deleteDirOrFile is not existed");
            return false;
        }
        // Children are removed depth-first because File.delete fails on a non-empty folder; a
        // child's failure is ignored, so the result reflects only this file's own delete.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File deleteFile : files) {
                    deleteDirOrFile(deleteFile);
                }
            }
        }
        return file.delete();
    }

    /**
     * 将wifiauto目录下的日志文件复制到captlogs目录
     *
     * @param fileName fileName
     */
    public static void moveLogfileToCaptLogs(String fileName) {
        // Source and destination share fileName, under the wifiauto and captlogs folders.
        File mSrcFile = new File(UPLOAD_FILE_PATH_WIFI + File.separator, fileName);
        if (mSrcFile.exists()) {
            Log.i(TAG, "mSrcFile exist");
            File mDestDir = new File(UPLOAD_FILE_PATH_NOW);
            if (!mDestDir.exists() || !mDestDir.isDirectory()) {
                // The mkdirs result is only logged; if the folder is still missing, opening the
                // output throws and is caught below.
                Log.i(TAG, "mkdir captlogs result : " + mDestDir.mkdirs());
            }
            File mDestFile = new File(UPLOAD_FILE_PATH_NOW + File.separator, fileName);

            String src = FileUtil.getCanonicalPath(mSrcFile);
            String dst = FileUtil.getCanonicalPath(mDestFile);
            // Aborts without copying when NullUtil.isNull flags the resolved paths.
            if (NullUtil.isNull(src, dst)) {
                Log.e(TAG, "is not safe path");
                return;
            }

            // The source file is copied and left in place; an existing destination is overwritten.
            try (InputStream mInputStream = new FileInputStream(src);
                OutputStream mOutputStream = new FileOutputStream(dst)) {
                byte[] dataBuf = new byte[BUFFER_SIZE];
                int nCurSize = -1;
                while ((nCurSize = mInputStream.read(dataBuf)) >= 0) {
                    mOutputStream.write(dataBuf, 0, nCurSize);
                }
                // ownerOnly false grants read access to all users, not just the owner; the return
                // value is ignored.
                new File(dst).setReadable(true, false);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "when copy file，file not found Exception");
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
    }

    /**
     * 获取归一化路径
     * 
     * @param filePath filePath
     * @return 返回文件的绝对路径
     */
    public static String getCanonicalPath(String filePath) {
        // Canonical form resolves "." and ".." segments and symbolic links, e.g.
        // "/data/log/../log/a" becomes "/data/log/a" when no links are involved.
        if (TextUtils.isEmpty(filePath)) {
            return EMPTY_STRING;
        }
        String canonicalPath = EMPTY_STRING;
        try {
            canonicalPath = new File(filePath).getCanonicalPath();
        } catch (IOException e) {
            // On failure the method still returns EMPTY_STRING.
            Log.e(TAG, "get Canonical path error");
        }
        return canonicalPath;
    }

    /**
     * 复制文件
     * 
     * @param srcFilePath the path of original file
     * @param destFolder the path of toFolder
     * @return boolean
     */
    public static boolean isCopyFileSuccess(String srcFilePath, String destFolder) {
        boolean copyFlag = false;
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(destFolder)) {
            return copyFlag;
        }
        String srcFile = getCanonicalPath(srcFilePath);
        String destPath = getCanonicalPath(destFolder);
        File fileSrc = new File(srcFile);
        // The source must be an existing, readable regular file, otherwise false.
        if (!fileSrc.exists() || !fileSrc.isFile() || !fileSrc.canRead()) {
            return copyFlag;
        }

        File fileToFolder = new File(destPath);
        if (!fileToFolder.exists()) {
            // mkdir creates only the last path level, so a missing parent folder makes the copy
            // fail here.
            if (!fileToFolder.mkdir()) {
                Log.e(TAG, "check to path failed");
                return copyFlag;
            }
        }
        // The copy keeps the source's name: copying "/a/b.txt" into "/c" writes "/c/b.txt".
        String desFileStr = getCanonicalPath(destPath + File.separator + fileSrc.getName());
        File desFile = new File(desFileStr);
        if (desFile.exists()) {
            // An existing destination is removed first; if that fails the copy is abandoned.
            boolean isDelete = desFile.delete();
            if (!isDelete) {
                Log.e(TAG, "delete destFile error");
                return copyFlag;
            }
        }
        try (FileInputStream inputStream = new FileInputStream(fileSrc);
            FileOutputStream outputStream = new FileOutputStream(desFileStr)) {
            int byteLeng;
            byte[] bufs = new byte[FILE_BUFF_LEN];
            while ((byteLeng = inputStream.read(bufs)) != END_OF_FILE) {
                outputStream.write(bufs, 0, byteLeng);
            }
            // copyFlag becomes true only after all chunks are written and flushed.
            outputStream.flush();
            // 表示复制成功
            copyFlag = true;
        } catch (IOException e) {
            Log.e(TAG, "copy file error");
        }
        return copyFlag;
    }

    /**
     * 拷贝文件到临时文件夹
     * 
     * @param ctx Context
     * @param filePath filePath
     */
    public static void copyFileToTempDir(Context ctx, String filePath) {
        if (ctx == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        // 创建或判断文件夹是否创建
        File workFolder = new File(FieldLogConstant.WIFI_TEMP_FOLDER_PATH);
        // Continues when the folder already exists or mkdirs succeeds.
        if (!workFolder.exists() && !workFolder.mkdirs()) {
            Log.w(TAG, "workFolder is not exist or mkdirs fail");
            return;
        }
        // Runtime.exec starts each command without waiting for it, so these permission changes may
        // still be running while the copy proceeds.
        executeShell(SHELL_COMMAND_TEMP_FOLDER);
        // Text after the last separator, e.g. "/sdcard/rec/a.amr" gives "a.amr"; with no separator
        // lastIndexOf returns -1 and the whole path is used.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        // filePath is parsed as a Uri so copyFile can open it through the ContentResolver.
        Uri fileUri = Uri.parse(filePath);

        // 音频文件拷贝到audio文件夹下
        File toDir = null;
        // Matches "audio" anywhere in filePath, in folder names as well as the file name.
        if (filePath.contains(AUDIO_RECORD_DIR)) {
            toDir = new File(FieldLogConstant.WIFI_TEMP_FOLDER_PATH + AUDIO_RECORD_DIR);
            // 创建或判断文件夹是否创建
            if (!toDir.exists() && !toDir.mkdirs()) {
                Log.w(TAG, "toDir is not exist or mkdirs fail");
                return;
            }
            executeShell(SHELL_COMMAND_AUDIO_DIR);
            // toDir is reused to hold the destination file inside the audio folder, not the folder
            // itself.
            toDir = new File(FieldLogConstant.WIFI_TEMP_FOLDER_PATH + AUDIO_RECORD_DIR
                + File.separator + fileName);
        } else {
            toDir = new File(FieldLogConstant.WIFI_TEMP_FOLDER_PATH + fileName);
        }
        copyFile(ctx, fileUri, toDir);
    }

    /**
     * Start capture log
     *
     * @param ctx Context
     * @param filename (With file path)
     */
    public static void startCaptureLog(Context ctx, String filename) {
        // Returns early when NullUtil.isNull flags either argument.
        if (NullUtil.isNull(ctx) || NullUtil.isNull(filename)) {
            Log.w(TAG, "ctx is null or fileName is null");
            return;
        }
        try {
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_CAPTURE_LOG");
            // metricId is 402 when the name contains NFF_REPORT_NAME and 401 otherwise.
            if (filename.contains(NFF_REPORT_NAME)) {
                intent.putExtra("metricId", 402);
            } else {
                intent.putExtra("metricId", 401);
            }
            intent.putExtra("filePath", filename);
            // 52428800 bytes is 50 * 1024 * 1024.
            intent.putExtra("maxFileSizeBytes", 52428800L);
            intent.setComponent(new ComponentName("com.huawei.hiview",
                "com.huawei.lcagent.service.LogCollectService"));
            // The intent names its component explicitly and is started for UserHandleEx.OWNER
            // through ContextEx.
            ContextEx.startServiceAsUser(ctx, intent, UserHandleEx.OWNER);
        } catch (ActivityNotFoundException ex) {
            // Failures are only logged; the void method gives the caller no signal.
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
    }

    /**
     * Start upload log
     *
     * @param ctx Context
     * @param filename (With file path)
     */
    public static void startUploadLog(Context ctx, String filename) {
        if (NullUtil.isNull(ctx) || NullUtil.isNull(filename)) {
            Log.w(TAG, "ctx is null or fileName is null");
            return;
        }
        try {
            Intent intent = new Intent("com.huawei.lcagent.SUBUSER_UPLOAD_LOG");
            // filename is passed unchanged.
            intent.putExtra("uploadFileName", filename); // Upload file name
            intent.putExtra("uploadFileType", 2); // Upload file type
            intent.putExtra("uploadTime", 1); // Upload times
            intent.setComponent(new ComponentName("com.huawei.hiview",
                "com.huawei.lcagent.service.LogCollectService"));
            ContextEx.startServiceAsUser(ctx, intent, UserHandleEx.OWNER);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Activity not found");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgument exception");
        }
    }

    /*
     * 执行shell命令
     */
    private static void executeShell(String[] cmds) {
        try {
            String[] commandArray = cmds;
            int length = cmds.length;
            for (int i = 0; i < length; i++) {
                String cmd = commandArray[i];
                // exec(String) splits the command on whitespace and runs it directly with no
                // shell; the first IOException skips the remaining commands.
                Runtime.getRuntime().exec(cmd);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException occur");
        }
    }

    private static void copyFile(Context ctx, Uri sourceUri, File dest) {
        // The output is opened, creating or truncating dest, before the null check below, so a
        // null input stream leaves an empty destination file.
        try (InputStream inputStream = ctx.getContentResolver().openInputStream(sourceUri);
            FileOutputStream outputStream = new FileOutputStream(dest);) {
            Log.d(TAG, "openInputStream to copy");
            if (inputStream == null) {
                Log.w(TAG, "inputStream in null");
                return;
            }
            byte[] buffer = new byte[FILE_BUFF_LEN];
            int read;
            // Each chunk is written until read returns END_OF_FILE.
            do {
                read = inputStream.read(buffer);
                if (read != END_OF_FILE) {
                    outputStream.write(buffer, 0, read);
                }
            } while (read != END_OF_FILE);
            outputStream.flush();
        } catch (IOException e) {
            // Errors are only logged, and a partly written destination may remain.
            Log.e(TAG, "copy file error");
        }
    }
}
