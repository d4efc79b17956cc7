package com.huawei.remoterepair.repairutil;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * associate app tools utils
 */
public class AssociatedAppUtil {
    private static final String TAG = "AssociatedAppUtil";

    private AssociatedAppUtil() {
    }

    /**
     * Check whether any associated app is installed
     *
     * @param context  current context
     * @param data data
     * @return 2 if at least one associated app is installed, else 0
     */
    public static int filterForApp(Context context, RemoteRepairData data) {
        // The return value means 0 when no associated app is installed and 2 when at least one is.
        if (context == null) {
            return 0;
        }

        List<String> associatedItems = data.getAssociatedItems();
        if (NullUtil.isNull(associatedItems)) {
            return 0;
        }

        int count = 0;
        for (String item : associatedItems) {
            // An item counts as installed when its name lookup did not fall back to the
            // "unsupport" prefix. A label that itself starts with "unsupport" is also counted as
            // missing.
            String applicationName = AppInstalledSingle.getInstance().getApplicationName(context, item);
            // an unknown package gets the "unsupport" prefix
            if (!applicationName.startsWith("unsupport")) {
                count++;
            }
        }

        // Only zero versus non-zero matters, so the actual count is never returned.
        if (count == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Return the package name part before the first ':' of an associate item
     *
     * @param associateItem associate items
     *
     * @return package name
     */
    public static String getPackageName(String associateItem) {
        try {
            if (associateItem != null && associateItem.contains(":")) {
                // The item is split on ':'. For example, "a.b:c:d" gives "a.b" and ":x" gives "".
                // For ":" alone, split drops all empty parts, the array is empty, and ":" is
                // returned.
                String[] items = associateItem.split(":");
                if (items.length > 0) {
                    return items[0];
                }
            }
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "StringIndexOutOfBoundsException");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException");
        }
        // A null item, or one without ':', is returned unchanged.
        return associateItem;
    }
}
