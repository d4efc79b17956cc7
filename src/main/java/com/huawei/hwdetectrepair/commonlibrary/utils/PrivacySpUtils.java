package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * privacy sharedprefences tool
 *
 */
public class PrivacySpUtils {
    /**
     * Current local document versions. They are compared with the values stored through
     * putAgreement.
     */
    public static final float PRIVACY_LOCAL_VERSION = 3.0f;

    public static final float USER_AGREEMENT_LOCAL_VERSION = 1.0f;

    public static final String PRIVACY_AND_AGREEMENT = "userAgreementAndPrivacy";

    public static final String AGREE_STATUS = "agree_status";

    public static final String PRIVACY_STATEMENT = "PRIVACY_STATEMENT";

    public static final String USER_AGREEMENT = "USER_AGREEMENT";

    public static final String PRIVACY_STATEMENT_TIME = "PRIVACY_STATEMENT_TIME";

    public static final String USER_AGREEMENT_TIME = "USER_AGREEMENT_TIME";

    public static final String APP_VERSION = "APP_VERSION";

    public static final String DISAGREE_USER_AGREEMENT_TIME = "DISAGREE_USER_AGREEMENT_TIME";

    public static final String DISAGREE_PRIVACY_STATEMENT_TIME = "DISAGREE_PRIVACY_STATEMENT_TIME";

    public static final String EMPTY_STRING = "";


    /**
     * Value returned for a key that was never stored. It equals USER_AGREEMENT_LOCAL_VERSION, so
     * an unstored key and a stored 1.0 read the same.
     */
    private static final float NOT_VERSION = 1.0f;

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final SharedPreferences mSharedPreferences;

    public PrivacySpUtils(Context context) {
        // All instances and isPrivacyAgree share this one private preferences file.
        mSharedPreferences = context.getSharedPreferences(PRIVACY_AND_AGREEMENT, Context.MODE_PRIVATE);
    }

    /**
     * Store in sharedpreferences
     *
     * @param key the key
     * @param version the protocal version
     */
    public void putAgreement(String key, float version) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, version);
        // apply() writes to disk asynchronously. The new value is visible to readers in this
        // process at once.
        editor.apply();
    }

    /**
     * Store signature & disagree time in sharedpreferences
     *
     * @param key the key
     * @param version the time
     */
    public void putAgreementTime(String key, String version) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The stored key is key with the value appended, and the value itself is stored under it.
        editor.putString(key + version, version);
        editor.apply();
    }

    /**
     * Store app version in sharedpreferences
     *
     * @param key the key
     * @param version the app version
     */
    public void putAgreementAppVersion(String key, String version) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, version);
        editor.apply();
    }

    public void setAgree(boolean agree) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(AGREE_STATUS, agree);
        editor.apply();
    }

    public boolean isAgree() {
        // Defaults to false until setAgree has been called.
        return mSharedPreferences.getBoolean(AGREE_STATUS, false);
    }

    /**
     * Get value in sharedpreferences
     *
     * @param key the key
     */
    public float getAgreement(String key) {
        return mSharedPreferences.getFloat(key, NOT_VERSION);
    }

    /**
     * Get the current time as a formatted string
     */
    public String getTime() {
        Date date = new Date();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone.
        SimpleDateFormat simplee = new SimpleDateFormat(TIME_FORMAT);

        return simplee.format(date);
    }

    /**
     * Whether the user has agreed to the privacy statement
     *
     * @return boolean
     */
    public static boolean isPrivacyAgree(Context context) {
        // Reads the same file and key as isAgree without needing an instance.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PRIVACY_AND_AGREEMENT, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AGREE_STATUS, false);
    }

}
