/*
 * Static helper that removes the files at a path. When the path is a directory, it recurses
 * through the directory's children and logs whether each file was deleted.
 */
package com.huawei.hwdetectrepair.taskmanager.xmlresult.util;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.File;

/**
 * 针对文件的操作
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * delete all files
     *
     * @param file file
     */
    public static void deleteFiles(final File file) {
        // A null argument is logged with an error code and otherwise ignored.
        if (file == null) {
            Log.e(TAG, "ERROR CODE : UTILS_FILE_NONEXISTENCE");
            return;
        }

        // 文件不存在
        if (!file.exists()) {
            // A path that does not exist is treated as already removed, without logging.
            return;
        } else {
            // 是文件就直接删除
            if (file.isFile()) {
                Log.i(TAG, "whether succeed to delete file : " + file.delete());
            } else if (file.isDirectory()) {
                // 目录则获取其下的所有文件，然后递归调用
                File[] files = file.listFiles();
                // listFiles() returns null when the listing fails, in which case this directory's
                // contents are left as they are.
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; i++) {
                    deleteFiles(files[i]);
                }
            } else {
                // Reached for paths that exist but are neither a regular file nor a directory.
                Log.e(TAG, "other situation");
            }
        }
    }
}
