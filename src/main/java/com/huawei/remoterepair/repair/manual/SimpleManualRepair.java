/*
 * Builds the intent a manual repair starts: an explicit component when an activity name is set,
 * else a MAIN/LAUNCHER intent. Both setters turn null into "", so the fields are never null.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens a given activity of a given package, or the package's launcher page when no activity
 * is named.
 */
public class SimpleManualRepair extends ManualRepair {
    private String mPackageName = "";

    private String mActivityName = "";

    public void setPackageName(String packageName) {
        mPackageName = packageName == null ? "" : packageName;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName == null ? "" : activityName;
    }

    @Override
    Intent createIntent() {
        // A null or empty activity name falls through to the launcher intent. mPackageName is not
        // checked here, so setClassName may get "" as the package.
        if (!TextUtils.isEmpty(mActivityName)) {
            Intent intent = new Intent();
            intent.setClassName(mPackageName, mActivityName);
            return intent;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    @Override
    String getPackageName() {
        return mPackageName;
    }
}
