package com.huawei.cust;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the vendor's lookup of customisation files: a relative path is looked for in the
 * configuration folders of the product, vendor and system partitions, in that order of priority;
 * null when none holds it.
 */
public class HwCfgFilePolicy {
    private static final String ETC = "etc";

    private HwCfgFilePolicy() {
    }

    public static File getCfgFile(String relativePath, int type) {
        File[] roots = {Environment.getProductDirectory(), Environment.getVendorDirectory(),
            Environment.getRootDirectory()};
        for (File root : roots) {
            File file = new File(new File(root, ETC), relativePath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
