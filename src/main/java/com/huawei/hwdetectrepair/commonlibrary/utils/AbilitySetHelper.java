package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * AbilitySetHelper : Used to get the user selected ability set.
 */
public class AbilitySetHelper {
    /**
     * Reads only the first row of the selected ability set into a map of column name to value.
     */
    private static final String TAG = "AbilitySetHelper";
    private static final int NULL_INDEX = -1;
    private static final int INIT_MAP_SIZE = 16;

    private Context mContext;

    /**
     * constructor function
     *
     * @param context context of the activity
     */
    public AbilitySetHelper(Context context) {
        mContext = context;
    }

    /**
     * queries the ability set the user selected.
     *
     * @return cursor over the ability set, or empty if it cannot be queried.
     */
    private Optional<Cursor> getAbilitySet() {
        // Every failure path yields Optional.empty(), so callers handle a single "no data" case.
        if (mContext == null) {
            Log.e(TAG, "context is null.");
            return Optional.empty();
        }

        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            Log.e(TAG, "resolver null");
            return Optional.empty();
        }

        Cursor cursor = null;
        try {
            // Checking the URI first avoids querying a provider that cannot be resolved.
            if (!ProviderUtil.isUriValid(mContext, ServicePackageUtil.getSmartAbilitySetUri())) {
                return Optional.empty();
            }
            cursor = resolver.query(ServicePackageUtil.getSmartAbilitySetUri(), null, null, null, null);
        } catch (SQLException e) {
            Log.e(TAG, "the cursor has problem.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "URI error.");
        }
        // If the query threw, cursor is still null and the result is empty.
        return Optional.ofNullable(cursor);
    }

    /**
     * read the content in SQLite database and put it in HashMap format
     *
     * @return map store the content/service status
     */
    public Map<String, String> getAbilityMap() {
        Optional<Cursor> cursorTemp = getAbilitySet();
        Cursor cursor = cursorTemp.orElse(null);

        // put the data in the database into the memory map
        Map<String, String> map = new HashMap<>(INIT_MAP_SIZE);
        if (cursor == null) {
            Log.e(TAG, "cursor is null");
            return map;
        }
        try {
            String[] abilityList = cursor.getColumnNames();
            if (abilityList == null || abilityList.length == 0) {
                Log.e(TAG, "columnNames is null");
                return map;
            }

            // Only the first row is read; any further rows are ignored.
            if (!cursor.moveToFirst()) {
                Log.e(TAG, "cursor is empty");
                return map;
            }
            // read the data in the Cursor and write to the map
            for (String ability : abilityList) {
                // Columns whose index cannot be resolved are skipped rather than stored. Stored
                // values can be null.
                if (cursor.getColumnIndex(ability) != NULL_INDEX) {
                    map.put(ability, cursor.getString(cursor.getColumnIndex(ability)));
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "read data from Cursor error!");
        } finally {
            // The cursor is closed on every path once obtained, including the early returns above.
            cursor.close();
        }
        return map;
    }
}
