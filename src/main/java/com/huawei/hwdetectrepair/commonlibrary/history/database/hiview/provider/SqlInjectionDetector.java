package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.provider;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL injection detector.
 *
 */
public class SqlInjectionDetector {
    /**
     * Characters that are treated as suspicious in sql parameters.
     */
    private static final String PATTERN_STRING =
            "[-|;|,|/|\\(|\\)|\\[|\\]|}|{|%|@|*|!|\']";

    /**
     * Any single occurrence of these characters rejects the whole parameter, including '-', '|',
     * ';', ',', '/', brackets, braces, '%', '@', '*', '!' and the single quote. For example, "_id
     * asc" passes, while "name LIKE '%a%'" and "_id, file_name" are refused.
     */
    private static final String TAG = "SqlInjectionDetector";

    private SqlInjectionDetector() {
    }

    /**
     * Check whether given parameter causes sql injection.
     *
     * @param parameter parameter to check
     * @return boolean
     */
    public static boolean isSafeParameter(String parameter) {
        // A null parameter means no selection or sort order, so it counts as acceptable.
        if (parameter == null) {
            return true;
        }

        return !isSuspectedSqlInjection(parameter);
    }

    /**
     * Check whether given parameter causes sql injection.
     *
     * @param projectArray projectArray to check
     * @param parameter parameter to check
     * @return boolean
     */
    public static boolean isSafeParameter(String[] projectArray, String parameter) {
        if (projectArray != null) {
            for (String project : projectArray) {
                // Each projection entry is checked on its own; null entries are skipped, and one
                // bad entry rejects the whole request.
                if (project != null && isSuspectedSqlInjection(project)) {
                    return false;
                }
            }
        }
        return isSafeParameter(parameter);
    }

    /**
     * check injections using regular expression match.
     *
     * @param parameterInput parameterInput
     * @return boolean
     */
    private static boolean isSuspectedSqlInjection(String parameterInput) {
        if (parameterInput == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(PATTERN_STRING);
        Matcher matcher = pattern.matcher(parameterInput.subSequence(0, parameterInput.length()));
        if (matcher.find()) {
            Log.e(TAG, "Suspected sql injection:" + parameterInput);
            return true;
        } else {
            return false;
        }
    }
}
