package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.CipherOutputStream;

/**
 * File util class
 *
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String DEFAULT_ENCODING_TYPE = "UTF-8";
    private static final int SIZE_FIVE_M = 5;
    private static final int SIZE_TWO = 2;
    private static final String COMMA = ",";
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    private static final int FILE_END_FLAG = -1;
    private static final int BYTE_INIT_SIZE = 1024;
    private static final int MAX_INIT_CAPACITY = 200;

    // valid path characters list, used for checking path
    private static final String PATH_SAVE_LIST =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890-=[];\\',./ ~!@#$%^&*()_+\"{}|:<>?";

    private FileUtil() {
    }

    /**
     * Move a file to another directory, return success or not
     * <p>Move file.
     * <p>Copy the file then delete the file.
     *
     * @param fileObject copy is file.
     * @param newPath    The destination directory after moving.ex: /sdcard/test/
     * @return true means moving file succ, false means fail to move file.
     */
    public static boolean isCutFile(File fileObject, String newPath) {
        // The delete runs only after a successful copy, because && short-circuits. If the copy
        // succeeds but the delete fails, this returns false while the copy stays in newPath.
        return isCopyFile(fileObject, newPath) && fileObject.delete();
    }

    /**
     * copy a file to another directory, return success or not
     *
     * @param fileObject file for copy
     * @param newPath    the destination directory of the copied files. ex: /sdcard/test/
     * @return Information about true copy operation
     */
    public static boolean isCopyFile(File fileObject, String newPath) {
        if (NullUtil.isNull(fileObject) || NullUtil.isNull(newPath)) {
            Log.i(TAG, "the file name is null or newPath is null");
            return false;
        }
        try {
            File fileDirectory = new File(newPath);
            // A failed mkdirs is only logged. Opening the output stream then fails, and the method
            // returns false from the FileNotFoundException branch.
            if (!fileDirectory.exists() && !fileDirectory.mkdirs()) {
                Log.i(TAG, "copyFile dir create fail.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "[copyFile] occur security error.");
            return false;
        }
        int fileContentByte;
        // The target keeps the source's name inside newPath. An existing file of that name is
        // truncated and overwritten.
        try (FileInputStream fileInputStream = new FileInputStream(fileObject);
                FileOutputStream fileOutputStream = new FileOutputStream(
                        newPath + File.separator + fileObject.getName())) {
            // The 5120-byte buffer only sets the chunk size. It does not limit file size.
            byte[] fileContent = new byte[5120];
            // read returns -1 at end of file. Only the count actually read is written, because the
            // last chunk is usually shorter than the buffer.
            while ((fileContentByte = fileInputStream.read(fileContent)) != FILE_END_FLAG) {
                fileOutputStream.write(fileContent, 0, fileContentByte);
            }
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "[copyFile] abnormal");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "[copyFile] occur io exception.");
            return false;
        }
        return true;
    }

    /**
     * write the results of byte-data to file
     *
     * @param path  file path, ex: /sdcard/test/
     * @param buff  byte-data, for writing to file
     * @param write if true, the data is appended to the end of the file
     * @return writing success then return true
     */
    public static boolean isWriteFileByByteSucc(String path, byte[] buff, boolean write) {
        // The result starts true, and every failure path sets it to false. A close failure after a
        // successful write therefore still reports false.
        boolean result = true;
        FileOutputStream fos = null;
        try {
            // When write is true, bytes are appended. When it is false, an existing file is
            // truncated first.
            fos = new FileOutputStream(path, write);
            fos.write(buff);
            fos.flush();
        } catch (FileNotFoundException e) {
            result = false;
            Log.e(TAG, "isWriteFileByByteSucc abnormal");
        } catch (IOException e) {
            result = false;
            Log.e(TAG, "file write io exception.");
        } catch (SecurityException e) {
            result = false;
            Log.e(TAG, "file can not write in. occur Security error.");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    result = false;
                    Log.e(TAG, "isWriteFileByByteSucc occur io exception!");
                }
            }
        }
        return result;
    }

    /**
     * close the stream
     *
     * @param stream io
     */
    public static void closeStream(Closeable stream) {
        // Close errors are swallowed. Use this only for cleanup where a failed close must not
        // change the outcome.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * close the stream
     *
     * @param cos cos
     */
    public static void closeStream(CipherOutputStream cos) {
        // Flush and close each get their own try, so a failed flush is logged and close still
        // runs. Callers whose argument's static type is CipherOutputStream get this overload
        // instead of the Closeable one.
        if (cos != null) {
            try {
                cos.flush();
            } catch (IOException cause) {
                Log.e(TAG, "flush error.");
            }
            try {
                cos.close();
            } catch (IOException cause) {
                // ignore
            }
        }
    }

    /**
     * get canonical path by file name
     *
     * @param fflName File name
     * @return returns file path
     */
    public static String getCanonicalPath(final String fflName) {
        // A null or empty name gives "" without touching the filesystem.
        if (TextUtils.isEmpty(fflName)) {
            return "";
        }
        return getCanonicalPath(new File(fflName));
    }

    /**
     * get canonical path by file object
     *
     * @param file file object
     * @return returns file path
     */
    public static String getCanonicalPath(File file) {
        String filePath = "";
        if (file == null) {
            return filePath;
        }
        try {
            // If resolution throws, filePath stays "" and checkFile returns "".
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath error");
        }
        return checkFile(filePath);
    }

    /**
     * check whether the path is valid. if valid, then return it.
     *
     * @param path file path
     * @return valid path
     */
    private static String checkFile(String path) {
        // Characters not in PATH_SAVE_LIST are dropped one by one, not rejected, and the rest keep
        // their order. For example, "/data/ä.txt" becomes "/data/.txt". The cost is path length
        // times list length per call.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        StringBuffer fileName = new StringBuffer();
        for (int pathIndex = 0; pathIndex < path.length(); pathIndex++) {
            for (int listIndex = 0; listIndex < PATH_SAVE_LIST.length(); listIndex++) {
                if (path.charAt(pathIndex) == PATH_SAVE_LIST.charAt(listIndex)) {
                    fileName.append(PATH_SAVE_LIST.charAt(listIndex));
                    break;
                }
            }
        }
        return fileName.toString();
    }

    /**
     * Change into the file of byte array.
     *
     * @param input InputStream
     * @return a byte array
     */
    public static byte[] toByteArray(InputStream input) {
        // The result is never null. Null input, or an IOException at any point, gives an empty
        // array, because array is assigned only after the whole stream is read. The input stream
        // is not closed here.
        byte[] array = new byte[0];
        if (input == null) {
            return array;
        }
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int bytesRead;
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            while ((bytesRead = input.read(buffer)) != FILE_END_FLAG) {
                output.write(buffer, 0, bytesRead);
            }
            array = output.toByteArray();
        } catch (IOException error) {
            Log.e(TAG, "the byteArray IOException is");
        }
        return array;
    }

    /**
     * Read the comma-separated file as Map
     *
     * @param context             data
     * @param fileName            The file name
     * @param expectedMapCapacity Map capacity
     * @return Mapping relation
     */
    public static Map<String, String> readCommaSeparatedFile(Context context, String fileName, int expectedMapCapacity) {
        // The initial capacity is capped at 200, and the map still grows past that. A negative
        // expectedMapCapacity makes the HashMap constructor throw IllegalArgumentException.
        int maxCapacity = Math.min(expectedMapCapacity, MAX_INIT_CAPACITY);
        Map<String, String> resultMap = new HashMap<>(maxCapacity);
        // Normalizing Unicode Text
        fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        String content;
        String[] keyValue;
        try (InputStream inputStream = context.getAssets().open(fileName);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);) {
            while ((content = bufferedReader.readLine()) != null) {
                // Only lines with exactly one comma are kept. "a,b,c" is skipped, and "a," is also
                // skipped because split drops trailing empty strings. For a duplicate key, the
                // later line wins.
                keyValue = content.split(COMMA);
                if (keyValue.length == SIZE_TWO) {
                    resultMap.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (IOException exception) {
            // After an IOException partway through, the entries read so far are still returned.
            Log.e(TAG, "IOException");
        }
        return resultMap;
    }

    /**
     * read file, and return content
     *
     * @param fileName        file name
     * @param assertsRootPath context used to open the assets
     * @return content of file
     */
    public static Optional<String> getConfigContent(Context assertsRootPath, String fileName) {
        // An empty Optional means null arguments or a failed read. It never means an empty file,
        // which gives Optional.of("").
        if (NullUtil.isNull(assertsRootPath) || NullUtil.isNull(fileName)) {
            return Optional.empty();
        }
        // Normalizing Unicode Text
        fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        String line;
        StringBuilder builder = new StringBuilder();
        try (InputStreamReader inputStreamReader = new InputStreamReader(assertsRootPath.getAssets().open(fileName),
                DEFAULT_ENCODING_TYPE);
                BufferedReader reader = new BufferedReader(inputStreamReader)) {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and lines are joined with no separator, so
                // "a\nb" becomes "ab".
                builder.append(line);
            }
            return Optional.of(builder.toString());
        } catch (IOException e) {
            Log.e(TAG, "partse file error");
            return Optional.empty();
        }
    }

    /**
     * Read file contents line by line and enter them in the list collection
     *
     * @param context  Context
     * @param fileName Read file name
     * @return file content list
     */
    public static List<String> readFileAsListOfString(Context context, String fileName) {
        // A missing asset gives an empty list. A read error partway through keeps the lines read
        // so far.
        List<String> list = CollectionUtils.list();
        fileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        String value;
        try (InputStream inputStream = context.getAssets().open(fileName);
                InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(streamReader)) {
            while ((value = bufferedReader.readLine()) != null) {
                list.add(value);
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException");
        }
        return list;
    }
}
