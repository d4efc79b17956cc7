package com.huawei.libcore.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stand-in for the vendor's output stream of a file on external storage: a plain FileOutputStream.
 */
public class ExternalStorageFileOutputStream extends FileOutputStream {
    public ExternalStorageFileOutputStream(File file, boolean isAppend) throws FileNotFoundException {
        super(file, isAppend);
    }
}
