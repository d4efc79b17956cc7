/*
 * Looks up a user-profile value for a label, first in a private SharedPreferences cache and
 * otherwise from a content provider whose URI ends with the label. The provider row's uriValue
 * column holds JSON. parseJsonStr picks the label's member, and the helper parsers descend into
 * its value member to return the first non-empty string or a ratio or score entry. A successful
 * lookup stores the value under the label together with a single save time. Cached values are
 * served only while that time is less than seven days old, and every failure path returns an empty
 * string.
 */
package com.huawei.hwdetectrepair.smartnotify.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The utils get user's preference interest label.
 *
 */
public class UserProfileUtils {
    private static final String PROFILE_SAVE_TIME = "profile_save_time";

    private static final String TAG = "UserProfileUtils";

    private static final String JSON_VALUE_OBJECT_KEY = "value";

    private static final String OVER_SEAS_RATIO_KEY = "ratio";

    private static final String GAME_PREFERENCE_KEY = "score";

    private static final String USER_PROFILE_PROVIDER_URI = "content://com.huawei.pengine.UserProfileProvider/";

    private static final String STR_REGULAR_PATTERN = "^[0-9A-Za-z_]+$";

    /**
     * Seven days in milliseconds: 7 × 24 × 3,600,000.
     */
    private static final long USER_PROFILE_FREQUENCY_TIME = 604800000L;

    private static final String USER_PROFILE = "user_profile";

    private static final long INITIAL_VALUE = 0;

    private static final String URI_VALUE_KEY = "uriValue";

    private static final int NULL_INDEX = -1;

    private static final int DEFAULT_CAPACITY = 8;

    /**
     * Keys accepted inside an object-valued value member; only ratio and score are read.
     */
    private static List<String> sAllParseKeys = new ArrayList<String>(DEFAULT_CAPACITY);

    static {
        sAllParseKeys.add(OVER_SEAS_RATIO_KEY);
        sAllParseKeys.add(GAME_PREFERENCE_KEY);
    }

    private UserProfileUtils() {
    }

    /**
     * Get user profile value from user profile engine by user labels.
     *
     * @param context the application's context.
     * @param userLabels  the label of user.
     * @return profile value
     */
    public static String getUserProfileValue(Context context, String userLabels) {
        if (context == null || NullUtil.isNull(userLabels)) {
            Log.e(TAG, "context or user_label is null");
            return "";
        }
        // Only letters, digits and underscores pass, so the label cannot add path segments or
        // query text when it is appended to the provider URI.
        if (!Pattern.matches(STR_REGULAR_PATTERN, userLabels)) {
            Log.e(TAG, "user_label is invalid");
            return "";
        }
        String cacheValue = getCacheValue(context, userLabels);
        // The cache is used only when it is fresh and non-empty, so an empty cached value always
        // triggers a provider query.
        if (!isOverSevenDay(context) && !NullUtil.isNull(cacheValue)) {
            return cacheValue;
        }
        return getProfileFromProvider(context, userLabels);
    }

    private static String getProfileFromProvider(Context context, String userLabels) {
        ContentResolver resolver = context.getContentResolver();
        Uri uriValue = Uri.parse(USER_PROFILE_PROVIDER_URI + userLabels);
        if (!ProviderUtil.isUriValid(context, uriValue)) {
            return "";
        }
        // The cursor is closed by try-with-resources. An empty result or a missing uriValue column
        // leads to an empty result without touching the cache.
        try (Cursor cursor = resolver.query(uriValue, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            String strUri = "";
            int columnIndex = cursor.getColumnIndex(URI_VALUE_KEY);
            if (columnIndex != NULL_INDEX) {
                strUri = cursor.getString(columnIndex);
            }
            String profileValue = parseJsonStr(strUri, userLabels);
            // Empty results are not cached, so any earlier cached value and save time stay as they
            // were.
            if (NullUtil.isNull(profileValue)) {
                return "";
            }
            // The save time is one key shared by every label, so refreshing any label restarts the
            // seven-day window for all cached labels.
            saveCacheValue(context, PROFILE_SAVE_TIME, String.valueOf(System.currentTimeMillis()));
            saveCacheValue(context, userLabels, profileValue);
            return profileValue;
        } catch (IllegalStateException illegalStateException) {
            Log.e(TAG, "getUserProfileValue IllegalStateException happens.");
            return "";
        }
    }

    /**
     * Parse json string.
     *
     * @param jsonStr             the json string.
     * @param profileLabel the label of user.
     * @return profile value
     */
    public static String parseJsonStr(String jsonStr, String profileLabel) {
        if (NullUtil.isNull(jsonStr) || NullUtil.isNull(profileLabel)) {
            Log.e(TAG, "the jsonStr or profileLabel is null");
            return "";
        }
        String profileValue = "";
        try {
            JSONObject valueJson = new JSONObject(jsonStr);
            // get throws JSONException when the label is missing; the catch then leaves an empty
            // result. A member that is neither an array nor an object also gives an empty string.
            // Example: the JSON {a: {value: {score: 7}}} with label a gives 7.
            Object resultObject = valueJson.get(profileLabel);
            if (resultObject instanceof JSONArray) {
                JSONArray objectJsonArray = (JSONArray) resultObject;
                profileValue = parseLabelArray(objectJsonArray);
            } else if (resultObject instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) resultObject;
                profileValue = parseValueJson(jsonObject);
            } else {
                profileValue = "";
            }
        } catch (JSONException exception) {
            Log.e(TAG, "parseJsonStr exception occurs");
        }
        Log.i(TAG, "profile_value:" + profileValue);
        return profileValue;
    }

    private static String parseLabelArray(JSONArray objectJsonArray) {
        if (NullUtil.isNull(objectJsonArray)) {
            Log.e(TAG, "objectJsonArray is null");
            return "";
        }
        int length = objectJsonArray.length();
        String value = "";
        for (int index = 0; index < length; index++) {
            // optJSONObject yields null for non-object elements. parseValueJson then returns an
            // empty string and the loop moves on to the next element.
            JSONObject jsonObject = objectJsonArray.optJSONObject(index);
            value = parseValueJson(jsonObject);
            if (!NullUtil.isNull(value)) {
                return value;
            }
        }
        return "";
    }

    private static String parseValueJson(JSONObject jsonObject) {
        if (NullUtil.isNull(jsonObject)) {
            Log.e(TAG, "jsonObject is null");
            return "";
        }
        String value = "";
        // A missing value member gives null from opt and an empty result. A plain value such as a
        // number is turned into text.
        Object dataObject = jsonObject.opt(JSON_VALUE_OBJECT_KEY);
        Log.i(TAG, "dataObject : " + dataObject);
        if (dataObject instanceof JSONArray) {
            JSONArray dataValueArray = (JSONArray) dataObject;
            value = getArrayValue(dataValueArray);
        } else if (dataObject instanceof JSONObject) {
            JSONObject dataValueJson = (JSONObject) dataObject;
            value = getObjectValue(dataValueJson);
        } else {
            if (!NullUtil.isNull(dataObject)) {
                value = dataObject.toString();
            }
        }
        return value;
    }

    private static String getObjectValue(JSONObject dataValueJson) {
        if (NullUtil.isNull(dataValueJson)) {
            Log.e(TAG, "dataValueJson is null");
            return "";
        }
        // Returns the first ratio or score key met in the object's key order; other keys are
        // ignored.
        Iterator<String> dataValueItearator = dataValueJson.keys();
        while (dataValueItearator.hasNext()) {
            String dateValueKey = dataValueItearator.next();
            if (sAllParseKeys.contains(dateValueKey)) {
                return dataValueJson.optString(dateValueKey);
            }
        }
        return "";
    }

    private static String getArrayValue(JSONArray dataValueArray) {
        if (NullUtil.isNull(dataValueArray)) {
            Log.e(TAG, "dataValueArray is null");
            return "";
        }
        int length = dataValueArray.length();
        String value = "";
        for (int index = 0; index < length; index++) {
            // optString turns non-string elements into text, and the first non-empty element wins.
            value = dataValueArray.optString(index);
            if (!NullUtil.isNull(value)) {
                return value;
            }
        }
        return "";
    }

    private static boolean isOverSevenDay(Context context) {
        String strValue = getCacheValue(context, PROFILE_SAVE_TIME);
        // With no save time this reports not expired, leaving the decision to the check on whether
        // the cached value is empty.
        if (NullUtil.isNull(strValue)) {
            return false;
        }
        long currentTamStamp = System.currentTimeMillis();
        long saveTimeStamp;
        try {
            saveTimeStamp = Long.parseLong(strValue);
        } catch (NumberFormatException exception) {
            // An unreadable time is treated as 0, which makes the difference huge and forces a
            // refresh.
            saveTimeStamp = 0;
            Log.e(TAG, "parseLong failed");
        }
        long difTimeStamp = currentTamStamp - saveTimeStamp;
        Log.i(TAG, "difTimeStamp: " + difTimeStamp);
        // Expired when at least seven days have passed, or when the difference is zero or
        // negative, as after the clock is set back.
        return difTimeStamp >= USER_PROFILE_FREQUENCY_TIME || difTimeStamp <= INITIAL_VALUE;
    }

    private static String getCacheValue(Context context, String key) {
        if (context == null || NullUtil.isNull(key)) {
            return "";
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences mSharedPreferences = context.getSharedPreferences(USER_PROFILE, 0);
        return mSharedPreferences.getString(key, "");
    }

    private static void saveCacheValue(Context context, String key, String value) {
        if (context == null || NullUtil.isNull(key)) {
            return;
        }
        SharedPreferences.Editor mSharedPreferencesEditor = context.getSharedPreferences(USER_PROFILE, 0).edit();
        mSharedPreferencesEditor.putString(key, value);
        // commit writes synchronously, so the value is saved before the lookup returns.
        mSharedPreferencesEditor.commit();
    }
}
