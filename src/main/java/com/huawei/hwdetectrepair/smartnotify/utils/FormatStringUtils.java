/*
 * Formats only strings that match one of a fixed set of app string resources, and converts int
 * arrays to boxed Integer arrays for use as format arguments. formatString rebuilds the allowed
 * list from the application context on each call, and returns empty when the input is null, not in
 * the list, or lacks arguments for its placeholders.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.smartnotify.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.Optional;

/**
 * 格式转换工具类
 *
 */
public class FormatStringUtils {
    private static final String TAG = "FormatStringUtils";

    private static final int INIT_SIZE = 10;

    private FormatStringUtils() {

    }

    /**
     * 将包含格式化占位符(例如%d)的字符串与用于替换占位符的数组参数组合在一起
     *
     * @param str  string
     * @param args string args
     * @return string
     */
    public static Optional<String> formatString(String str, Object[] args) {
        if (str == null || args == null) {
            return Optional.empty();
        }
        // Matching is full string equality against the resource text as resolved by the
        // application context, so callers must pass the resolved string, not a resource id.
        if (!getFormatStringList().contains(str)) {
            Log.i(TAG, "not format string");
            return Optional.empty();
        }

        String formatStr = null;
        try {
            // Only MissingFormatArgumentException is caught; surplus arguments are ignored by
            // String.format, while other format errors reach the caller.
            formatStr = String.format(str, args);
        } catch (MissingFormatArgumentException e) {
            Log.e(TAG, "format failed");
        }
        return Optional.ofNullable(formatStr);
    }

    /**
     * int数组转换为Integer数组
     *
     * @param array int array
     * @return Integer array
     */
    public static Integer[] convertIntArrayToInteger(int[] array) {
        // A null array yields an empty Integer array rather than null, so the result can go
        // straight into formatString as args.
        return array == null ? new Integer[0] : Arrays.stream(array).boxed()
                .toArray(Integer[]::new);
    }

    private static List<String> getFormatStringList() {
        // Built anew on each call so the texts follow the current resources; the initial capacity
        // of 10 fits the nine entries.
        return new ArrayList<String>(INIT_SIZE) {{
            add(BaseApplication.getAppContext().getString(R.string.smfault_804001003));
            add(BaseApplication.getAppContext().getString(R.string.smadvice_504001003));
            add(BaseApplication.getAppContext().getString(R.string.smfault_804001008));
            add(BaseApplication.getAppContext().getString(R.string.smfault_804002006));
            add(BaseApplication.getAppContext().getString(R.string.smfault_804003030));
            add(BaseApplication.getAppContext().getString(R.string.smadvice_504004007));
            add(BaseApplication.getAppContext().getString(R.string.smadvice_504004007_old));
            add(BaseApplication.getAppContext().getString(R.string.smadvice_504004010));
            add(BaseApplication.getAppContext().getString(R.string.smadvice_504004011));
        }};
    }
}
