package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * tool class for reading node values
 *
 */
public class NodeUtil {
    private static final String EMPTY_STRING = "";

    private static final String TAG = "NodeUtil";

    private NodeUtil() {
    }

    /**
     * get Node value
     *
     * @param nodePath node path
     * @return node value
     */
    public static String getNodeValue(String nodePath) {
        // The content is trimmed before the check, so whitespace or a trailing newline read from
        // the node is dropped.
        String value = Utils.readFileByChars(nodePath).trim();
        // Whenever NullUtil reports the value as null, callers receive an empty string instead.
        if (NullUtil.isNull(value)) {
            Log.e(TAG, "get current error.");
            value = EMPTY_STRING;
        }

        return value;
    }
}
