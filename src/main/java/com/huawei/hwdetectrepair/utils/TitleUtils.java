/*
 * Tells whether an item key has its own title and resolves a title to a string resource id through
 * a comma-separated mapping file named title.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * TitleUtils
 */
public class TitleUtils {
    private static final String FILE_NAME = "title";
    private static final String TYPE = "string";
    private static final int LINE = 11;
    /**
     * The literal item names used by the app-message, contact, SMS and app-crash init methods of
     * SelfDetectionTestItem.
     */
    private static final String[] ARRAY = {"app_message", "ContactDetection", "SMSDetection", "AppCrash"};

    private TitleUtils() {
    }

    /**
     * Check whether is exist
     *
     * @param title String
     * @return boolean
     */
    public static boolean isCustomTitle(String title) {
        return Arrays.asList(ARRAY).contains(title);
    }

    /**
     * Get title resource id
     *
     * @param context Context
     * @param title   String
     * @return int
     */
    public static int getTitleResId(Context context, String title) {
        // The file is read again on every call, and LINE is passed through unchanged.
        Map<String, String> map = FileUtil.readCommaSeparatedFile(context, FILE_NAME, LINE);
        String name = map.get(title);
        if (name != null) {
            // getIdentifier returns 0 when no string resource has that name, the same value
            // returned for titles absent from the map.
            return context.getResources().getIdentifier(name, TYPE, context.getPackageName());
        }
        return 0;
    }
}
