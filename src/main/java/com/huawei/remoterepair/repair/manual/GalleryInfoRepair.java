/*
 * Opens the settings app details page for the gallery app, using the first of two gallery packages
 * when it is installed and the second otherwise.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

public class GalleryInfoRepair extends ManualRepair {
    private static final String PACKAGE = "package:";

    @Override
    Intent createIntent() {
        // Example: with the first gallery package installed the data URI is
        // package:com.android.gallery3d, while the intent itself is restricted to the settings
        // package.
        Uri packageURI = Uri.parse("package:" + getGalleryPackageName());
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
    }

    private String getGalleryPackageName() {
        return Utils.isAppInstalled(mContext,
                "com.android.gallery3d")
                ? "com.android.gallery3d"
                : "com.huawei.photos";
    }

    @Override
    String getPackageName() {
        return "com.android.settings";
    }
}
