/*
 * Static file helpers for the update downloads. closeStream() closes a stream quietly.
 * replaceFile() copies a temp file over a destination path in 10 KB chunks. On success the source
 * is deleted; on failure the partly written destination is deleted and the IOException is
 * rethrown. In the download classes that exception leads to deleting the temp file and reporting
 * the error to the callback.
 */
package com.huawei.hwdetectrepair.updatemanager;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类
 *
 */
public class FileTools {
    private static final String TAG = "FileTools";

    private static final int EOF = -1;

    private static final int BUFFER_SIZE = 10 * 1024;

    private FileTools() {
    }

    /**
     * Null is ignored, and a failed close is logged instead of thrown, so this can be called from
     * finally blocks without hiding an earlier exception.
     */
    public static void closeStream(Closeable cb) {
        if (cb != null) {
            try {
                cb.close();
            } catch (IOException e) {
                Log.e(TAG, "close IOException");
            }
        }
    }

    /**
     * 替换文件,先删除再copy,最后删除临时文件
     *
     * @param source            源文件对象
     * @param destinationFilePath 目标文件的路径
     * @throws IOException 复制失败
     */
    public static void replaceFile(File source, String destinationFilePath) throws IOException {
        File destinationFile = null;
        boolean isReplaced = false;
        OutputStream out = null;
        InputStream in = null;
        destinationFile = new File(destinationFilePath);
        // 目标文件存在就先删除
        if (destinationFile.exists()) {
            destinationFile.delete();
        }

        try {
            destinationFile.createNewFile();
            out = new FileOutputStream(destinationFile);
            in = new FileInputStream(source);
            byte[] buffer = new byte[BUFFER_SIZE];
            int size = in.read(buffer);

            while (size != EOF) {
                out.write(buffer, 0, size);
                size = in.read(buffer);
            }
            out.flush();
            // Set only after the whole source has been copied and flushed, so the finally block
            // can tell success from failure.
            isReplaced = true;
            Log.i(TAG, "replace ok");
        } catch (IOException e) {
            Log.e(TAG, "createNewFile IOException");
            // Rethrown after logging; the finally block still closes both streams and cleans up.
            throw e;
        } finally {
            FileTools.closeStream(out);
            FileTools.closeStream(in);
            // Exactly one of the two files is deleted: success keeps only the destination, and
            // failure keeps only the source.
            if (isReplaced) {
                Log.i(TAG, "file delete");
                source.delete();
            } else {
                destinationFile.delete();
            }
        }
    }
}
