/*
 * Opens the main gallery activity by explicit component, in the first gallery package if installed
 * and otherwise in the second, with the same class name in both.
 */
package com.huawei.remoterepair.repair.manual;

import android.content.Intent;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

/**
 * 跳转到相册首页
 *
 *
 */
public class GalleryManualRepair extends ManualRepair {
    private static final String CLASS_NAME = "com.huawei.gallery.app.GalleryMain";

    @Override
    Intent createIntent() {
        Intent intent = new Intent();
        if (Utils.isAppInstalled(mContext, "com.android.gallery3d")) {
            intent.setClassName("com.android.gallery3d",
                    CLASS_NAME);
        } else {
            intent.setClassName("com.huawei.photos",
                    CLASS_NAME);
        }
        return intent;
    }

    @Override
    String getPackageName() {
        // getIntent restricts the intent to this package, which is the one createIntent checks
        // first.
        return "com.android.gallery3d";
    }

}
