package com.huawei.libcore.io;

import java.io.File;

/**
 * Stand-in for the vendor's file on external storage (an SD card reached through the vendor's
 * storage layer): a plain java.io.File at the path.
 */
public class ExternalStorageFile extends File {
    private static final long serialVersionUID = 1L;

    public ExternalStorageFile(String path) {
        super(path);
    }
}
