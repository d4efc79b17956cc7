package com.huawei.hwdetectrepair.commonlibrary.history.filesystem;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;

import java.io.File;
import java.io.IOException;

/**
 * Read data from file node
 *
 */

public class ObtainDataFromFileNode {
    private static final String TAG = "ObtainDataFromFileNode";

    private static final String STRING_EMPTY = "";

    private FileOpenHelper.ReverseReader mReverseReader = null;

    /**
     * Reading from the end of the file
     *
     * @param fileNode fileNode
     */
    public ObtainDataFromFileNode(File fileNode) {
        // A null file or a failed canonical path leaves the reader null. Then readLine always
        // returns "" and closeFile does nothing.
        if (fileNode != null) {
            try {
                mReverseReader = new FileOpenHelper.ReverseReader(fileNode.getCanonicalPath());
            } catch (IOException ex) {
                Log.e(TAG, "IOException while get file Path!");
            }
        }
    }

    /**
     * readline
     *
     * @return result, STRING_EMPTY is absence of the expectation
     */
    public String readLine() {
        String result = STRING_EMPTY;
        if (mReverseReader != null) {
            // Lines come from the end of the file backwards, one per call.
            result = mReverseReader.readLine();
        }
        return result;
    }

    /**
     * close this file
     */
    public void closeFile() {
        if (mReverseReader != null) {
            mReverseReader.closeFile();
        }
    }
}
