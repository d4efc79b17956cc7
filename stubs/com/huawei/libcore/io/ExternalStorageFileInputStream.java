package com.huawei.libcore.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the vendor's input stream of a file on external storage: a plain FileInputStream.
 */
public class ExternalStorageFileInputStream extends FileInputStream {
    public ExternalStorageFileInputStream(File file) throws IOException {
        super(file);
    }

    public ExternalStorageFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
