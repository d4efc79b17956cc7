package com.huawei.android.os;

import android.os.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the vendor framework's FileUtilsEx: hands on to android.os.FileUtils.
 */
public class FileUtilsEx {
    private FileUtilsEx() {
    }

    public static String readTextFile(File file, int max, String ellipsis) throws IOException {
        return FileUtils.readTextFile(file, max, ellipsis);
    }
}
